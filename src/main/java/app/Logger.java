/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package app;

import android.util.Log;

public class Logger {

    public static final String TAG = "SopCast";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
