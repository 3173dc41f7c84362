/*
 * Pairs an integer key with a string value, which can be read from JSON under lower- or upper-case
 * names and passed between Android components as a Parcel.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValue implements Parcelable, Serializable {

    @Expose
    @SerializedName(value = "key", alternate = "Key")
    public int key;

    @Expose
    @SerializedName(value = "value", alternate = "Value")
    public String value;

    public KeyValue() {}

    public KeyValue(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the key before the value, matching the order writeToParcel uses; changing one side
     * without the other would misread the data.
     */
    private KeyValue(Parcel in) {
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

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
