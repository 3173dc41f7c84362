/*
 * JSON body naming a package and a stored card id, with an optional amount that stays null unless
 * assigned.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentOrder {

    public PaymentOrder()
    {
    }

    @SerializedName("package") @Expose
    public long packageId;

    @SerializedName("creditCard") @Expose
    public long creditCardId;

    @SerializedName("amount") @Expose
    public Double amount=null;
}
