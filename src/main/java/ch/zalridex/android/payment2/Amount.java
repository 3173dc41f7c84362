/*
 * Wraps one amount for JSON output under the key amount; the field is private and has no getter.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Amount {

    public Amount(double amount) {
        this.amount=amount;
    }

    @SerializedName("amount") @Expose
    private double amount;
}
