// Stand-in for the Cocos engine (host program): holds the running game activity.
package com.cocos.lib;

import android.app.Activity;

public class GlobalObject {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity running) {
        activity = running;
    }
}
