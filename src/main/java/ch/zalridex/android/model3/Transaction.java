/*
 * Gson model of one account entry with its date, action, detail text, related trade id, amount of
 * change and resulting balance.
 */
package ch.zalridex.android.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Transaction {
    @Expose
    @SerializedName(value = "date")
    public String date;

    @Expose
    @SerializedName(value = "action")
    public String action;

    @Expose
    @SerializedName(value = "detail")
    public String detail;

    @Expose
    @SerializedName(value = "trade")
    public long trade;

    @Expose
    @SerializedName(value = "change")
    public double change;

    @Expose
    @SerializedName(value = "balance")
    public double balance;

    @Expose(serialize = false, deserialize = false)
    public transient boolean pending = false;

    public Transaction(boolean pending) {
        this.pending = pending;
    }
}
