package ado.com.nax.nax_cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * The messages the app shows the user: short toasts and information dialogs.
 */
public class Notifications {

    /**
     * Callers on worker threads use this too, so the toast is always shown from the main thread.
     */
    public static void showToastMessage(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a dialog with the title and message and an OK button; call it on the main thread.
     */
    public static void showInfoNotification(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
