/*
 * Describes a stored card as read from JSON and passed between Android components as a Parcelable.
 * The parcel constructor, reached through CREATOR, reads the five fields in the same order that
 * writeToParcel writes them, ending with commission.
 */
package ch.zalridex.android.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditCard implements Parcelable {

    /**
     * Because this package-private constructor is the only one declared, code outside this package
     * cannot build a card directly.
     */
    CreditCard(Parcel parcel){
        id=parcel.readLong();
        maskedCC=parcel.readString();
        code=parcel.readString();
        expiration=parcel.readString();
        commission= parcel.readDouble();
    }

    @Expose
    @SerializedName(value = "id")
    public long id;

    @Expose
    @SerializedName(value = "maskedCC")
    public String maskedCC="";

    @Expose
    @SerializedName(value = "code")
    public String code="";

    @Expose
    @SerializedName(value = "expiration")
    public String expiration="";

    /**
     * PaymentMethod.fromCard copies this value into the method's own commission.
     */
    @Expose
    @SerializedName(value = "commission")
    public double commission=0;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(maskedCC);
        parcel.writeString(code);
        parcel.writeString(expiration);
        parcel.writeDouble(commission);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };


}
