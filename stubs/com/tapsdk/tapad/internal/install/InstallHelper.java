// Stand-in for the Tap ad kit (ad service): the install result callback.
package com.tapsdk.tapad.internal.install;

public class InstallHelper {
    public interface InstallCallback {
        void onResult(boolean success);
    }
}
