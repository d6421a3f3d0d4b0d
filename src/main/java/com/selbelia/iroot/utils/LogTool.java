/*
 * Thin wrappers over Log.i: the one-argument form always tags with "iroot", and the two-argument
 * form uses the caller's tag.
 */
package com.selbelia.iroot.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogTool {

    private static final String TAG = "iroot";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
