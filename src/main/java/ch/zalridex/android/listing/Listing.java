/*
 * Holds one listing node that Gson fills from JSON and that passes between Android components as a
 * Parcelable, with nested children forming a tree. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them, and it recurses through CREATOR for each child. The copy
 * constructor clones the child tree but shares the attribute, article and filter lists with its
 * source. Equality and hashing use only id, so listings with the same id are equal whatever their
 * names or children.
 */
package ch.zalridex.android.listing;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.KeyValueList;
import ch.zalridex.android.offer.OfferAttribute;
import ch.zalridex.android.search.SearchFilter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Listing implements Parcelable, Serializable{

    public Listing(){
    }

    /**
     * Each list written as null by writeTypedList comes back as null here, not as an empty list,
     * and each child passes back through this same constructor via CREATOR.
     */
    protected Listing(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        maxImages = in.readInt();
        pickup = in.readByte() != 0;
        offerData = in.createTypedArrayList(OfferAttribute.CREATOR);
        articleData = in.createTypedArrayList(KeyValueList.CREATOR);
        filters = in.createTypedArrayList(SearchFilter.CREATOR);
        children = in.createTypedArrayList(CREATOR);
        active = in.readByte() != 0;
    }

    /**
     * Only the child tree is deep-copied: offerData, articleData and filters stay the same list
     * objects as in the source, so editing one copy's lists changes the other's.
     */
    public Listing(Listing listing) {
        this.id = listing.id;
        this.name = listing.name;
        this.type= listing.type;
        this.maxImages = listing.maxImages;
        this.pickup = listing.pickup;
        this.offerData= listing.offerData;
        this.articleData=listing.articleData;
        this.filters=listing.filters;
        // A null or empty children list is kept as the same reference, so an empty list stays
        // shared between the copies.
        if(listing.children!=null && listing.children.size() >0){
            this.children = new ArrayList<>();
            for(Listing l: listing.children){
                this.children.add(new Listing(l));
            }
        }else{
            this.children=listing.children;
        }

        this.active=listing.active;
    }

    @SerializedName(value="id")@Expose
    public long id;

    @SerializedName(value="name")@Expose
    public String name="";

    @SerializedName(value="type")@Expose
    public int type;

    @SerializedName(value="maxImages")@Expose
    public int maxImages;

    @SerializedName(value="pickup")@Expose
    public boolean pickup=false;

    @SerializedName(value="offerData")@Expose
    public List<OfferAttribute> offerData;

    @SerializedName(value="articleData")@Expose
    public List<KeyValueList> articleData=new ArrayList<>();

    @SerializedName(value="filters")@Expose
    public List<SearchFilter> filters=new ArrayList<>();

    @SerializedName(value="children")@Expose
    public List<Listing> children;

    /**
     * Being transient keeps active out of Gson input and output, so a parsed listing starts as
     * true, while writeToParcel still carries it across components.
     */
    public transient boolean active=true;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeInt(type);
        parcel.writeInt(maxImages);
        parcel.writeByte((byte) (pickup ? 1 : 0));
        parcel.writeTypedList(offerData);
        parcel.writeTypedList(articleData);
        parcel.writeTypedList(filters);
        parcel.writeTypedList(children);
        parcel.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Listing that = (Listing) o;
        // Comparing only id also makes sets and maps treat listings with equal ids as duplicates.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; for id 4294967297 (high word 1, low word 1)
        // the halves cancel and the hash is 0.
        return (int) (id ^ (id >>> 32));
    }

    public static final Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
        @Override
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };
}
