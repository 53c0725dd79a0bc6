package com.ss.videoarch.liveplayer.log;

/**
 * Stand-in for the player's log helper. It writes to standard output, since android.util.Log
 * needs the device's native logger.
 */
public class MyLog {
    public static void i(String tag, String msg) {
        System.out.println("I/" + tag + ": " + msg);
    }
}
