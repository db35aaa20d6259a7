/*
 * Treats null, empty and whitespace-only text alike as empty.
 */
package com.fenvitor.player.library.utils;

public class StringUtil {
    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
