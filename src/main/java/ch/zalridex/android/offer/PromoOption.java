/*
 * Promotion choice as an int key with a text label, read from JSON and passed through Parcels
 * inside Offer.
 */
package ch.zalridex.android.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoOption implements Parcelable {

    @Expose
    @SerializedName("key")
    public int key;

    @Expose
    @SerializedName("value")
    public String value;

    /**
     * OfferSummary.toOffers calls this with an empty label when only the key is known.
     */
    public PromoOption(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Package-private Parcel constructor that reads key and then value, the same order
     * writeToParcel writes them.
     */
    PromoOption(Parcel in) {
        key = in.readInt();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PromoOption> CREATOR = new Creator<PromoOption>() {
        @Override
        public PromoOption createFromParcel(Parcel in) {
            return new PromoOption(in);
        }

        @Override
        public PromoOption[] newArray(int size) {
            return new PromoOption[size];
        }
    };
}
