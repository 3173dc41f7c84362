/*
 * Holds a key with a list of string values, read from JSON, where the list sits under the key
 * "value", and parcelled as a string followed by a string list. Article.fromResponse keeps only
 * the first value of each entry.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyValueList implements Parcelable, Serializable {

    @SerializedName("key")
    @Expose
    public String key;

    @SerializedName("value")
    @Expose
    public List<String> values = new ArrayList<>();

    /**
     * Reads key, then values, matching the order of writeToParcel; it is private, so only CREATOR
     * builds instances this way.
     */
    private KeyValueList(Parcel in) {
        key = in.readString();
        values = in.createStringArrayList();
    }

    /**
     * Leaves key null and values as an empty list.
     */
    public KeyValueList() {

    }

    /**
     * Stores the given list itself, not a copy, so later changes made by the caller show up here.
     */
    public KeyValueList(String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyValueList> CREATOR = new Creator<KeyValueList>() {
        @Override
        public KeyValueList createFromParcel(Parcel in) {
            return new KeyValueList(in);
        }

        @Override
        public KeyValueList[] newArray(int size) {
            return new KeyValueList[size];
        }
    };
}
