/*
 * Declares an empty final class that has no members.
 */
package com.cocos.game;

public final class AppUtils {
}
