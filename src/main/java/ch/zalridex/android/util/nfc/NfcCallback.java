package ch.zalridex.android.util.nfc;

import com.c.a.a.d.c_2;

/**
 * Receives the outcome of one NfcReader.readTag call.
 */
public interface NfcCallback {

    void onReadStarted();
    void onCardRead(c_2 state);
    void onError(String errorMessage);
    void onCardUnsupported();
}
