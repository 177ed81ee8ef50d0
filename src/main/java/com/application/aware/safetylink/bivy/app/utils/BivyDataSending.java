/*
 * Keeps one process-wide action type name in a static field that any caller can read or replace,
 * and logs each read and write.
 */
package com.application.aware.safetylink.bivy.app.utils;

import android.util.Log;

public class BivyDataSending {
    /**
     * Empty until setLastActionTypeName is first called, and held only in memory, so it resets
     * whenever the process restarts.
     */
    private static String BIVY_DATA_SENDING_LAST_ACTION_TYPE_NAME = "";

    private static final String TAG = "BivyDataSending";

    public static String getLastActionTypeName() {
        Log.i(TAG, "Bivy-Retrieving last action type: " + BIVY_DATA_SENDING_LAST_ACTION_TYPE_NAME);
        return BIVY_DATA_SENDING_LAST_ACTION_TYPE_NAME;
    }

    public static void setLastActionTypeName(String value) {
        BIVY_DATA_SENDING_LAST_ACTION_TYPE_NAME = value;
        Log.i(TAG, "Bivy-Last action type set: " + value);
    }
}
