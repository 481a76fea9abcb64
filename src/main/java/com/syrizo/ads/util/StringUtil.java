/*
 * Null, empty and whitespace-only text all count as empty.
 */
package com.syrizo.ads.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
