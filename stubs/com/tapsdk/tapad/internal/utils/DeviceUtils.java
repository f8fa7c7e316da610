// Stand-in for the Tap ad kit (ad service): no device here is flagged for notification issues.
package com.tapsdk.tapad.internal.utils;

public class DeviceUtils {
    public static boolean hasApi27NotificationIssue() {
        return false;
    }

    public static boolean hasCustomViewIssue() {
        return false;
    }
}
