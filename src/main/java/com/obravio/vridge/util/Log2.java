package com.obravio.vridge.util;

import android.util.Log;

/**
 * Static logging facade for the client. Every level goes to the Android log under one tag, so a
 * run can be read with a single filter. trace and notice have no Android level of their own and
 * map to verbose and info.
 */
public class Log2 {
    private static final String TAG = "VRidge";

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void notice(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    // Short forms, as android.util.Log names them.
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
