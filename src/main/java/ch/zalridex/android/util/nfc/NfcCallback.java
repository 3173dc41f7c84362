/*
 * Callbacks a card read reports through: start, parsed card, error message or unsupported tag.
 */
package ch.zalridex.android.util.nfc;

import com.github.devnied.emvnfccard.model.EmvCard;

public interface NfcCallback {

    void onReadStarted();
    void onCardRead(EmvCard state);
    void onError(String errorMessage);
    void onCardUnsupported();
}
