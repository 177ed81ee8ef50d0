package com.application.aware.safetylink.core.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog that shows only once delayMs have passed after execute, so quick operations
 * never flash it. Used like an AsyncTask: execute once, cancel to stop waiting or to close it.
 */
public class DelayedProgressDialog {
    private final String message;
    private final DialogInterface.OnCancelListener cancelListener;
    private final int delayMs;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    private boolean cancelled;

    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            // Only a listener can react to the user cancelling, so without one the dialog stays.
            dialog.setCancelable(cancelListener != null);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
        }
    };

    /**
     * @param cancelListener called when the user cancels the shown dialog; null makes it
     *                       not cancelable
     */
    public DelayedProgressDialog(String message, DialogInterface.OnCancelListener cancelListener, int delayMs, Context context) {
        this.message = message;
        this.cancelListener = cancelListener;
        this.delayMs = delayMs;
        this.context = context;
    }

    /**
     * Starts the delay; the arguments are ignored.
     */
    public void execute(Void... unused) {
        handler.postDelayed(show, delayMs);
    }

    /**
     * Stops the delay, or dismisses the dialog when it already shows.
     *
     * @return false when it was already cancelled
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        handler.removeCallbacks(show);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        return true;
    }
}
