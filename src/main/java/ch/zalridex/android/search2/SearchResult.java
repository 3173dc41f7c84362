/*
 * Search response holding the matching offers, the categories available for narrowing, and the
 * selected category id. Because it is Parcelable, it can be handed between Android components,
 * with each Offer flattened through Offer's own Parcel format.
 */
package ch.zalridex.android.search2;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.offer.Offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult implements Parcelable {

    @SerializedName("offers")
    @Expose
    public ArrayList<Offer> offers = new ArrayList<>();

    @SerializedName("availableCategories")
    @Expose
    public ArrayList<KeyValue> availableCategories = new ArrayList<>();

    @SerializedName("selectedCategory")
    @Expose
    public int selectedCategory;

    /**
     * The only declared constructor reads a Parcel, so other instances come from CREATOR or from
     * reflective deserialization.
     */
    private SearchResult(Parcel in) {
        // Either list is null if a null list was written, and parcelled offers lose their index
        // because Offer does not write it.
        offers = in.createTypedArrayList(Offer.CREATOR);
        availableCategories = in.createTypedArrayList(KeyValue.CREATOR);
        selectedCategory = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(offers);
        dest.writeTypedList(availableCategories);
        dest.writeInt(selectedCategory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
