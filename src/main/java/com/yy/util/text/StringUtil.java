/*
 * Null-safe emptiness check for any CharSequence; null counts as empty.
 */
package com.yy.util.text;

public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
