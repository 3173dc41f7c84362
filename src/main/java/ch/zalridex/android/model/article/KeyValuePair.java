/*
 * Pairs a string key with an integer value, mapped to the JSON keys "key" and "value", and parcels
 * them as a string followed by an int.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValuePair implements Parcelable, Serializable {

    @SerializedName("key")
    @Expose
    public String key;

    @SerializedName("value")
    @Expose
    public int value;

    public KeyValuePair() {

    }

    /**
     * Must read in the same order that writeToParcel writes, key first and then value; swapping
     * them would misread the parcel.
     */
    protected KeyValuePair(Parcel in) {
        key = in.readString();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android recreate pairs from a parcel through the protected constructor.
     */
    public static final Creator<KeyValuePair> CREATOR = new Creator<KeyValuePair>() {
        @Override
        public KeyValuePair createFromParcel(Parcel in) {
            return new KeyValuePair(in);
        }

        @Override
        public KeyValuePair[] newArray(int size) {
            return new KeyValuePair[size];
        }
    };
}
