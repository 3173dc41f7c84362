/*
 * Wraps an EditText in a Runnable whose run selects all of its text, so the selection can run as a
 * deferred task.
 */
package ch.zalridex.android.activity;

import android.widget.EditText;

final class SelectAllRunnable implements Runnable {

    private final EditText editText;

    private SelectAllRunnable(EditText editText) {
        this.editText = editText;
    }

    static Runnable of(EditText editText) {
        return new SelectAllRunnable(editText);
    }

    @Override
    public void run() {
        editText.selectAll();
    }
}
