/*
 * Holds one selectable filter choice, made of a numeric key and a display value, plus a local
 * selected state that travels through the parcel and through Java serialization.
 */
package ch.zalridex.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterOption implements Parcelable, Serializable {
    public FilterOption(int key, String value) {
        this.key = key;
        this.value = value;
    }

    private FilterOption(Parcel in) {
        key = in.readInt();
        value = in.readString();
        selected=in.readInt();
    }

    /**
     * When reading, Gson accepts Key or id as well as key, but it writes only key.
     */
    @SerializedName(value = "key",alternate={"Key","id"})@Expose
    public int key;

    @SerializedName(value = "value",alternate={"Value","title"})@Expose
    public String value;

    /**
     * Starts at -1 and carries no JSON annotation, but the parcel keeps it, written after key and
     * value.
     */
    public int selected=-1;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(key);
        parcel.writeString(value);
        parcel.writeInt(selected);
    }

    public static final Parcelable.Creator<FilterOption> CREATOR = new Parcelable.Creator<FilterOption>() {
        @Override
        public FilterOption createFromParcel(Parcel in) {
            return new FilterOption(in);
        }

        @Override
        public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }
    };
}
