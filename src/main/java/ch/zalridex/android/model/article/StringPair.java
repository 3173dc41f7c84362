/*
 * Pairs two strings, mapped to JSON as key and value and passed between Android components as a
 * Parcel. OfferRequest turns each pair into a one-value list entry.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StringPair implements Parcelable, Serializable {

    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("value")
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Package-private; reads key then value, the same order writeToParcel uses, so both must
     * change together.
     */
    StringPair(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Android's Parcelable contract to recreate pairs and pair arrays.
     */
    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel in) {
            return new StringPair(in);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };


}
