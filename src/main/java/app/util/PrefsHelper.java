/*
 * Gives static typed access to the private preference file "bsprefer", which is fetched again on
 * every call through SopApplication's context.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.sopcast.android.SopApplication;

/** Reads and writes values in the app's shared preferences. */
public class PrefsHelper {

    /**
     * Needs SopApplication.onCreate to have run first, because before it application is null and
     * getContext throws a NullPointerException.
     */
    private static SharedPreferences prefs() {
        return SopApplication.getContext().getSharedPreferences("bsprefer", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // commit writes synchronously on the calling thread before it returns.
        prefs().edit().putInt(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
