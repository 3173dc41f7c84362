/*
 * Wraps one message string for JSON under the key message. Built through the protected no-argument
 * constructor, it starts as an empty string.
 */
package ch.zalridex.android.model.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TradeMessage {
    @Expose
    @SerializedName("message")
    private String message = "";

    protected TradeMessage() {
    }

    public TradeMessage(String message) {
        this.message = message;
    }

}
