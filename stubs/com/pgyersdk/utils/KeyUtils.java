/*
 * Stand-in for the Pgyer feedback SDK's key helper (not served by any registry).
 */
package com.pgyersdk.utils;

public class KeyUtils {
    /** The API key as given, without surrounding blanks. */
    public static String fromString(String key) {
        return key == null ? null : key.trim();
    }
}
