// Stand-in for the Tap ad kit (ad service): a size string such as "12.5MB".
package com.tapsdk.tapad.internal.utils;

public class FileSizeUtils {
    public static boolean isValidSize(String size) {
        return size != null && size.matches("\\d+(\\.\\d+)?\\s*[KMGT]?B");
    }
}
