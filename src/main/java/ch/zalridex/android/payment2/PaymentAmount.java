/*
 * Builds a JSON payment body for either a package or a free amount. Each constructor sets one of
 * packageId and amount and nulls the other, so under Gson's default of dropping null fields the
 * body holds package or amount, never both, next to paymentMethod.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentAmount {

    public PaymentAmount(long packageId,long paymentMethodId) {
        this.packageId=packageId;
        this.paymentMethod=paymentMethodId;
        amount=null;
    }

    public PaymentAmount(double amount,long paymentMethod) {
        this.amount=amount;
        this.paymentMethod=paymentMethod;
       this.packageId=null;
    }

    @SerializedName("package") @Expose
    private Long packageId;

    @SerializedName("amount") @Expose
    private Double amount;

    @SerializedName("paymentMethod") @Expose
    private long paymentMethod;
}
