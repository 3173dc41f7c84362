package ch.zalridex.android.util.nfc;

import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.parser.IProvider;

import java.io.IOException;

import fr.devnied.bitlib.BytesUtils;

/**
 * Lets the EMV parser talk to a card over IsoDep, and logs every command and response.
 */
public class IsoDepProvider implements IProvider {

    private IsoDep isoDep;
    private final StringBuilder log = new StringBuilder();

    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public StringBuilder getLog() {
        return log;
    }

    @Override
    public byte[] transceive(byte[] command) throws CommunicationException {
        log.append("send: ").append(BytesUtils.bytesToString(command)).append('\n');
        try {
            byte[] response = isoDep.transceive(command);
            log.append("resp: ").append(BytesUtils.bytesToString(response)).append('\n');
            return response;
        } catch (IOException e) {
            throw new CommunicationException(e.getMessage());
        }
    }

    /**
     * The answer to select: the historical bytes of an NfcA tag, else the hi-layer response of an
     * NfcB tag.
     */
    @Override
    public byte[] getAt() {
        byte[] at = isoDep.getHistoricalBytes();
        return at != null ? at : isoDep.getHiLayerResponse();
    }
}
