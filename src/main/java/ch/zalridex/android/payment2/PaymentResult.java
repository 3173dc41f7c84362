/*
 * Holds the payment reference, amount, currency and signature parsed from JSON, and exposes the
 * private amount only through getAmount.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PaymentResult {

    public PaymentResult()
    {
    }

    @SerializedName("refno") @Expose
    public String refno;

    @SerializedName("amount") @Expose
    private double amount;

    @SerializedName("currency") @Expose
    public String currency;

    @SerializedName("signature") @Expose
    public String signature;

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 yields 0.1
     * rather than its long binary expansion.
     */
    public BigDecimal getAmount(){
        return BigDecimal.valueOf(amount);
    }

}
