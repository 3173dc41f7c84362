/*
 * Adds the card alias and the expiry month and year, as strings under the keys expm and expy, to
 * the base payment result.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardPaymentResult extends PaymentResult {

    public CardPaymentResult(){}

    @SerializedName("alias") @Expose
    public String alias;

    @SerializedName("expm") @Expose
    public String expiryMonth;


    @SerializedName("expy") @Expose
    public String expiryYear;
}
