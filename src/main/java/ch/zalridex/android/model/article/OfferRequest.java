/*
 * Describes an offer to send to the backend: exposed fields form the JSON body, while sourceId,
 * storedImages, published, confirmed, seller and version stay on the device. An instance is built
 * from an Article for a new offer, or from an existing Offer through fromResponse. It can pass
 * between Android components as a Parcel or as a Serializable. The Parcel constructor and
 * writeToParcel must list every field in the same order.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.OfferAttribute;
import ch.zalridex.android.offer.PromoOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfferRequest implements Parcelable, Serializable {

    @Expose
    @SerializedName("amount")
    public int amount;
    @Expose
    @SerializedName("price")
    public double price;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("details")
    public String details;
    @Expose
    @SerializedName("offerData")
    public ArrayList<OfferAttribute> offers = new ArrayList<>();
    @Expose
    @SerializedName("reference")
    public String reference;
    @Expose
    @SerializedName("promoOption")
    public int promoOption;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("articleData")
    public ArrayList<KeyValueList> articles = new ArrayList<>();
    @Expose
    @SerializedName("categoryID")
    public long categoryId;
    @Expose
    @SerializedName("images")
    public List<String> images = new ArrayList<>();
    @Expose
    @SerializedName("buyerPickup")
    public boolean buyerPickup;
    @Expose
    @SerializedName("newImages")
    public List<String> newImages = new ArrayList<>();
    @Expose
    @SerializedName("removedImages")
    public List<Integer> removedImageIds = new ArrayList<>();
    @Expose
    @SerializedName("replacementImages")
    public List<KeyValue> replacementImages = new ArrayList<>();
    /**
     * Filled by fromResponse with the offer's status and never sent as JSON.
     */
    @Expose(serialize = false, deserialize = false)
    public String sourceId;
    @Expose(serialize = false, deserialize = false)
    public List<String> storedImages = new ArrayList<>();
    @Expose(serialize = false, deserialize = false)
    public boolean published;
    @Expose(serialize = false, deserialize = false)
    public boolean confirmed;
    @Expose(serialize = false, deserialize = false)
    private Listing seller;
    /**
     * Starts at -1; apart from the Parcel round trip, nothing in this class assigns another value.
     */
    @Expose(serialize = false, deserialize = false)
    public long version = -1;

    public OfferRequest() {}

    /**
     * Create a new offer request based on a given article.
     *
     * @param article     The article to offer.
     * @param price       The price the seller wants to charge.
     * @param promo       The promo option.
     * @param categoryId  The category of the offer.
     * @param buyerPickup A flag that indicates if the buyer should pickup the article.
     * @param amount      The amount to offer.
     */
    public OfferRequest(final Article article, double price, PromoOption promo,
                        int categoryId, boolean buyerPickup, int amount) {
        this.amount = amount;
        this.price = price;
        this.description = article.description;
        this.details = article.description;
        // Replaces the list from the field initializer with null and leaves reference null, so a
        // request built here carries no offer attributes; details repeats the description.
        this.offers = null;
        this.reference = null;
        // promoOption stays 0 when no promo is given.
        if (promo != null) {
            this.promoOption = promo.key;
        }
        this.title = article.title;
        // Each data pair becomes a KeyValueList holding one value, e.g. key color with value red
        // gives key color with values [red]. Unlike fromResponse, pairs with null parts are not
        // skipped.
        if (article.data != null) {
            for (final StringPair entry : article.data) {
                final KeyValueList list = new KeyValueList();
                list.key = entry.key;
                list.values.add(entry.value);
                this.articles.add(list);
            }
        }
        this.categoryId = categoryId;
        // Assigns the article's own image list, so later changes to either list show in both.
        this.images = article.images;
        this.buyerPickup = buyerPickup;
        this.published = article.promoOfferAllowed;
    }

    /**
     * Copies the editable parts of an existing offer. offerData goes into a new list, while
     * categoryId, promoOption and the other image lists keep their defaults.
     */
    public static OfferRequest fromResponse(final Offer offer) {
        final OfferRequest offerRequest = new OfferRequest();
        offerRequest.amount = offer.amount;
        offerRequest.price = offer.price;
        offerRequest.offers = new ArrayList<>(offer.offerData);
        offerRequest.reference = offer.reference;
        offerRequest.buyerPickup = offer.buyerPickup;
        offerRequest.title = offer.article.title;
        offerRequest.articles = new ArrayList<>();
        for (final StringPair data : offer.article.data) {
            // Pairs missing a key or a value are dropped, so three pairs with one null value yield
            // two entries.
            if (data.value == null || data.key == null) {
                continue;
            }
            offerRequest.articles.add(new KeyValueList(
                    data.key, Collections.singletonList(data.value)));
        }
        offerRequest.description = offer.article.description;
        offerRequest.images = offer.article.images;
        offerRequest.sourceId = offer.status;
        return offerRequest;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from single
     * bytes, where any non-zero byte means true.
     */
    private OfferRequest(Parcel in) {
        amount = in.readInt();
        price = in.readDouble();
        description = in.readString();
        details = in.readString();
        // A list written as null, such as offers from the article constructor, comes back as null
        // rather than empty.
        offers = in.createTypedArrayList(OfferAttribute.CREATOR);
        reference = in.readString();
        promoOption = in.readInt();
        title = in.readString();
        articles = in.createTypedArrayList(KeyValueList.CREATOR);
        categoryId = in.readLong();
        images = in.createStringArrayList();
        buyerPickup = in.readByte() != 0;
        newImages = in.createStringArrayList();
        // readList fills an existing list, so the list is created first; the Integer class loader
        // resolves the boxed ids.
        removedImageIds = new ArrayList<>();
        in.readList(removedImageIds, Integer.class.getClassLoader());
        replacementImages = in.createTypedArrayList(KeyValue.CREATOR);
        sourceId = in.readString();
        storedImages = in.createStringArrayList();
        published = in.readByte() != 0;
        confirmed = in.readByte() != 0;
        // seller needs Listing's class loader to be recreated.
        seller = in.readParcelable(Listing.class.getClassLoader());
        version = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeDouble(price);
        dest.writeString(description);
        dest.writeString(details);
        dest.writeTypedList(offers);
        dest.writeString(reference);
        dest.writeInt(promoOption);
        dest.writeString(title);
        dest.writeTypedList(articles);
        dest.writeLong(categoryId);
        dest.writeStringList(images);
        dest.writeByte((byte) (buyerPickup ? 1 : 0));
        dest.writeStringList(newImages);
        // removedImageIds goes out as a generic list because it holds boxed integers rather than
        // Parcelable or String items.
        dest.writeList(removedImageIds);
        dest.writeTypedList(replacementImages);
        dest.writeString(sourceId);
        dest.writeStringList(storedImages);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeByte((byte) (confirmed ? 1 : 0));
        dest.writeParcelable(seller, flags);
        dest.writeLong(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild requests and request arrays from a Parcel.
     */
    public static final Creator<OfferRequest> CREATOR = new Creator<OfferRequest>() {
        @Override
        public OfferRequest createFromParcel(Parcel in) {
            return new OfferRequest(in);
        }

        @Override
        public OfferRequest[] newArray(int size) {
            return new OfferRequest[size];
        }
    };
}
