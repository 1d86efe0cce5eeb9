/*
 * Logging entry points whose bodies are empty, so a call writes nothing and costs only the
 * building of its arguments; priority and tag are read by no method here.
 */
package com.dorlavex.transitcore.utilities;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

/**
 * Logging helper. Output is disabled, so most calls do nothing.
 */
public class L {
    private static int priority = Log.ASSERT;
    private static String tag = "MyLog";

    public static void log(String methodName, String str) {
    }

    public static void log(Cursor msg) {
    }

    public static void log(String methodName, Cursor cursor) {
    }

    public static void log(boolean msg) {
    }

    public static void log(String msg, boolean bool) {
    }

    public static void log(int msg) {
    }

    public static void log(String msgKey, int value) {
    }

    public static void log(String msg) {
    }

    public static void log() {
    }

    /**
     * Walks each key of a non-null bundle and passes key:value to log(String, String), whose body
     * is empty, so the strings are built but nothing is written.
     */
    public static void log(String str, Bundle bundle) {
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                String logString = key + ":" + value;
                log(str, logString);
            }
        }
    }


}
