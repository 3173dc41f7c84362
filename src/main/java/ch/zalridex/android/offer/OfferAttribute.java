/*
 * Describes one key/value attribute of an offer together with the values permitted for it; it is
 * read from JSON and moved between components as a Parcelable or Serializable.
 */
package ch.zalridex.android.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfferAttribute implements Parcelable, Serializable {

    @Expose
    @SerializedName("key")
    public String key;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("allowedValues")
    public List<String> allowedValues = new ArrayList<>();

    /**
     * The only constructor is private and takes a Parcel, so code outside the class gets instances
     * from CREATOR or from reflective deserialization.
     */
    private OfferAttribute(Parcel in) {
        key = in.readString();
        value = in.readString();
        // Replaces the initializer's empty list, and becomes null if a null list was written.
        allowedValues = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeStringList(allowedValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferAttribute> CREATOR = new Creator<OfferAttribute>() {
        @Override
        public OfferAttribute createFromParcel(Parcel in) {
            return new OfferAttribute(in);
        }

        @Override
        public OfferAttribute[] newArray(int size) {
            return new OfferAttribute[size];
        }
    };
}
