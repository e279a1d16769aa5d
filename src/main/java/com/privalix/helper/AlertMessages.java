/*
 * Shows a one-button alert saying the device has no internet connection, built on the Context
 * passed in at construction; tapping OK only closes it.
 */
package com.privalix.helper;

import android.app.AlertDialog;
import android.content.Context;

public class AlertMessages {
    private final Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }

    /**
     * show() opens a window, so the stored context has to be able to host one, such as an
     * Activity, and the call belongs on the UI thread.
     */
    public void showErrornInConnection() {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
