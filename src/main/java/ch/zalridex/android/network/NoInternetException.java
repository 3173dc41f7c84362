/*
 * IOException with a fixed message, thrown when no network is available.
 */
package ch.zalridex.android.network;

import java.io.IOException;

public class NoInternetException extends IOException {

    @Override
    public String getMessage() {
        return "No Internet connection";
    }
}
