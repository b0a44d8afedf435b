package com.obtetec.javasdk;

/**
 * The SDK's log. e always prints to standard error, i prints to standard out only while DEBUG is
 * true.
 */
public class T {

    public static boolean DEBUG = false;

    public static void e(String msg) {
        System.err.println(msg);
    }

    public static void e(Throwable e) {
        e.printStackTrace();
    }

    public static void i(String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }
}
