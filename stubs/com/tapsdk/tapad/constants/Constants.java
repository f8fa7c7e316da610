// Stand-in for the Tap ad kit (ad service): its switch values.
package com.tapsdk.tapad.constants;

public class Constants {
    public static class SwitchValue {
        public static final int ENABLED = 1;
    }
}
