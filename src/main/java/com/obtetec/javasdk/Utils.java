/*
 * True for null or a zero-length string; a string of spaces counts as non-empty.
 */
package com.obtetec.javasdk;

public class Utils {

    public static boolean strIsEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;
    }
}
