/*
 * Defers a progress dialog: show posts this Runnable with the delay, run creates an indeterminate
 * dialog, and dismiss cancels the pending post and closes a dialog that is already up. For
 * example, with a 500 ms delay a page that loads in 200 ms never shows the dialog.
 */
package ch.a.a.webclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * A progress dialog shown only when loading lasts longer than the delay.
 */
final class ProgressDelayer implements Runnable {

    ProgressDelayer(Context context, Handler handler, long delayMillis) {

        this.context = context;
        this.handler = handler;
        this.delayMillis = delayMillis;
    }

    void show() {

        handler.postDelayed(this, delayMillis);
    }

    @Override
    public void run() {

        // Null title and message with indeterminate true give a bare spinner.
        dialog = ProgressDialog.show(context, null, null, true);
    }

    void dismiss() {

        // Removing the pending post first keeps the dialog from appearing after loading has
        // already ended.
        handler.removeCallbacks(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private final Context context;
    private final Handler handler;
    private final long delayMillis;
    private ProgressDialog dialog;
}
