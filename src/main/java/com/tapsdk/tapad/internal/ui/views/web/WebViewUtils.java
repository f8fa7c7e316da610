/*
 * Declares an empty final class with no members.
 */
package com.tapsdk.tapad.internal.ui.views.web;

public final class WebViewUtils {
}
