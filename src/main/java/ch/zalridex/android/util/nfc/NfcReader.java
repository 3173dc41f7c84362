/*
 * Connects NFC foreground dispatch to an activity and reads EMV payment cards from IsoDep tags
 * that arrive in intents. The activity turns dispatch on and off with resumeForegroundDispatch and
 * pauseForegroundDispatch, which Android expects in onResume and onPause. readTag takes the Tag
 * from an intent and starts an NfcTask: performRead connects on a background thread, reads the
 * card with EmvTemplate and records failure, and onPostExecute reports to the NfcCallback on the
 * main thread.
 */
package ch.zalridex.android.util.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.model.EmvCard;
import com.github.devnied.emvnfccard.model.enums.CardStateEnum;
import com.github.devnied.emvnfccard.parser.EmvTemplate;
import com.github.devnied.emvnfccard.utils.AtrUtils;

import java.io.IOException;
import java.util.Collection;

import fr.devnied.bitlib.BytesUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class NfcReader {

    private final Activity activity;

    private final NfcAdapter adapter;
    private final PendingIntent pendingIntent;

    /**
     * Dispatch covers only TECH_DISCOVERED intents for tags that offer IsoDep.
     */
    private final static IntentFilter[] intentFilters = new IntentFilter[]{
            new IntentFilter("android.nfc.action.TECH_DISCOVERED")
    };
    private final static String[][] techLists = new String[][]{new String[]{IsoDep.class.getName()}};

    /**
     * getDefaultAdapter returns null on devices without NFC hardware, which yields false here.
     */
    public static boolean isNfcSupported(Context context) {
        boolean supported = false;
        try {
            supported = NfcAdapter.getDefaultAdapter(context) != null;
        } catch (UnsupportedOperationException e) {
        }

        return supported;
    }

    /**
     * Calls isEnabled on the adapter directly, so callers check isNfcSupported first.
     */
    public static boolean isNfcEnabled(Context context) {
        boolean enabled = false;
        try {
            enabled = NfcAdapter.getDefaultAdapter(context).isEnabled();
        } catch (UnsupportedOperationException use) {
        }

        return enabled;
    }

    public NfcReader(Activity activity) {
        this.activity = activity;

        adapter = NfcAdapter.getDefaultAdapter(this.activity);
        // Relaunches this activity's own class with SINGLE_TOP, so a running instance gets the tag
        // intent instead of a new instance being stacked.
        pendingIntent = PendingIntent.getActivity(this.activity, 0,
                new Intent(this.activity, this.activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    public void pauseForegroundDispatch() {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    public void resumeForegroundDispatch() {
        if (adapter != null) {
            adapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
        }
    }

    /**
     * An intent with no tag extra starts nothing and calls no callback.
     */
    public void readTag(Intent intent, NfcCallback callback) {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            new NfcTask() {
                private final IsoDepProvider provider = new IsoDepProvider();
                private boolean failed;
                private EmvCard state;
                private IsoDep isoDep;
                private byte[] tagBytes;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Empties the provider log so it holds only this read.
                    provider.getLog().setLength(0);
                    callback.onReadStarted();
                }

                @Override
                protected void performRead() {
                    isoDep = IsoDep.get(tag);

                    // onCardUnsupported runs on the background thread, and onPostExecute still
                    // runs afterwards with state null and failed false.
                    if (isoDep == null) {
                        callback.onCardUnsupported();
                        return;
                    }

                    failed = false;
                    try {
                        isoDep.connect();
                        // Read right after connect, because getTagBytes returns null on an
                        // unconnected IsoDep.
                        tagBytes = getTagBytes(isoDep);

                        provider.setIsoDep(isoDep);
                        EmvTemplate parser = EmvTemplate.Builder().setProvider(provider)
                                .setConfig(EmvTemplate.Config().setContactLess(true)).build();
                        state = parser.readEmvCard();
                        if (state != null) {
                            state.setAtrDescription(parseTag(tagBytes));
                        }
                    } catch (IOException e) {
                        // Only IOException sets failed; other exceptions reach
                        // NfcTask.doInBackground, which logs them, and onPostExecute ignores that
                        // result.
                        failed = true;
                    } finally {
                        IOUtils.closeQuietly(isoDep);
                    }
                }

                public Collection<String> parseTag(byte[] bytes) {
                    return AtrUtils.getDescriptionFromAts(BytesUtils.bytesToString(bytes));
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Failed reads, unknown cards, cards with a number and locked cards each get
                    // their own callback; a card in any other state without a number gets no
                    // callback.
                    if (!failed) {
                        if (state != null) {
                            if (StringUtils.isNotBlank(state.getCardNumber())) {
                                callback.onCardRead(state);
                            } else if (state.getState() == CardStateEnum.LOCKED) {
                                callback.onError("NFC is locked on your card");
                            }
                        } else {
                            callback.onError("Card not known");
                        }
                    } else {
                        callback.onError("Can't communicate with card.");
                    }
                }

                // Historical bytes exist for NfcA-based tags and the higher-layer response for
                // NfcB-based ones; either may be null.
                private byte[] getTagBytes(IsoDep isoDep) {
                    byte[] data = null;
                    if (isoDep.isConnected()) {
                        data = isoDep.getHistoricalBytes();
                        if (data == null) {
                            data = isoDep.getHiLayerResponse();
                        }
                    }
                    return data;
                }
            }.execute();
        }
    }
}
