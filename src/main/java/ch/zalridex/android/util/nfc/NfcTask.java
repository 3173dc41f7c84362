package ch.zalridex.android.util.nfc;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs a read in the background and returns the exception it threw, or null.
 */
abstract class NfcTask extends AsyncTask<Void, Void, Object> {

    /**
     * Any Exception from performRead is logged and returned rather than rethrown, so onPostExecute
     * still runs.
     */
    @Override
    protected Object doInBackground(Void... params) {
        Exception error = null;
        try {
            performRead();
        } catch (Exception e) {
            error = e;
            Log.e(NfcTask.class.getName(), error.getMessage(), error);
        }

        return error;
    }

    protected abstract void performRead();
}
