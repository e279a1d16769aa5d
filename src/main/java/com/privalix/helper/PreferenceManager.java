/*
 * A static wrapper over the app's default SharedPreferences that stores the pin and the
 * verification flag and reads the mobile number. init must run first, or every accessor throws
 * NullPointerException on the null field.
 */
package com.privalix.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in its default SharedPreferences. */
public class PreferenceManager {
    private static SharedPreferences preferences;

    /** Called where the app starts, before any other method here. */
    public static void init(Context context) {
        // Keeping the application context means the static field never holds on to an Activity.
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPin() {
        // A pin that was never saved reads as an empty string, not null.
        return preferences.getString("pin", "");
    }

    public static void setPin(String pin) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        preferences.edit().putString("pin", pin).apply();
    }

    public static String getMobile() {
        return preferences.getString("mobile", "");
    }

    public static void setIsVarified(String isVarified) {
        preferences.edit().putString("isVarified", isVarified).apply();
    }
}
