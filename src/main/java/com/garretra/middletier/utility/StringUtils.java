/*
 * Null and zero-length strings count as empty; whitespace-only strings do not.
 */
package com.garretra.middletier.utility;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return ((text == null) || (text.length() == 0));
    }
}
