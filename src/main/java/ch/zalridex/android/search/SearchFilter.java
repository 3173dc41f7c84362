/*
 * Describes a named, typed search filter with its list of allowed key-value pairs, read from JSON
 * and passed between Android components as a Parcelable. The parcel constructor reads name, type
 * and the list in the same order that writeToParcel writes them.
 */
package ch.zalridex.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.KeyValuePair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchFilter implements Parcelable, Serializable {

    public SearchFilter(){}

    @SerializedName(value="name")@Expose
    public String name;

    @SerializedName(value="type")@Expose
    public int type;


    @SerializedName(value="allowedValues")@Expose
    public List<KeyValuePair> allowedValues;


    private SearchFilter(Parcel in) {
        name=in.readString();
        type=in.readInt();
        allowedValues=in.createTypedArrayList(KeyValuePair.CREATOR);
    }


    /**
     * Shallow copy: allowedValues is the same list object as in the source, so changes to its
     * entries show up in both filters.
     */
    public SearchFilter(SearchFilter filter) {
        this.name=filter.name;
        this.type=filter.type;
        this.allowedValues=filter.allowedValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(type);
        // A null list is written as a marker that createTypedArrayList turns back into null on
        // reading.
        parcel.writeTypedList(allowedValues);
    }

    public static final Parcelable.Creator<SearchFilter> CREATOR = new Parcelable.Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };

}
