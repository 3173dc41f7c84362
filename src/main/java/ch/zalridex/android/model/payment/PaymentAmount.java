/*
 * Pairs a numeric amount with its display text. Gson fills it from JSON, and it is passed between
 * Android components as a Parcelable. The parcel constructor reads the double and then the string,
 * mirroring writeToParcel, so both must change together.
 */
package ch.zalridex.android.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentAmount implements Parcelable {

    @SerializedName("amount")
    @Expose
    public double amount;

    @SerializedName("text")
    @Expose
    public String text;

    /**
     * Reached through CREATOR or a subclass, since no public constructor is declared.
     */
    protected PaymentAmount(Parcel in) {
        amount = in.readDouble();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild instances from a parcel and size arrays for them.
     */
    public static final Creator<PaymentAmount> CREATOR = new Creator<PaymentAmount>() {
        @Override
        public PaymentAmount createFromParcel(Parcel in) {
            return new PaymentAmount(in);
        }

        @Override
        public PaymentAmount[] newArray(int size) {
            return new PaymentAmount[size];
        }
    };
}
