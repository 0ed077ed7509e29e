/*
 * True only for a non-null string of at least one character.
 */
package com.iflytek.lib.utility;

public class StringUtil {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
