/*
 * JSON body naming a package and a payment method id, with an optional amount that stays null
 * unless assigned.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentRequest {

    public PaymentRequest()
    {
    }


    @SerializedName("package") @Expose
    public long packageId;

    @SerializedName("paymentMethod") @Expose
    public long paymentMethod;

    @SerializedName("amount") @Expose
    public Double amount=null;
}
