/*
 * Models one offer as it arrives from JSON and as it passes between Android components as a
 * Parcelable. Gson fills the @SerializedName fields, while the transient fields hold client-side
 * list state (selection, placeholder, completeness, position, rank, score) that JSON skips.
 * Besides the Gson path, instances come from the copy constructor, from an OfferRequest via
 * fromSummary, from an OfferDraft via fromDraft, or from a Parcel. The Parcel constructor must
 * read values in exactly the order writeToParcel writes them, and that order differs from the
 * declaration order. isValid and isFree are checks that callers run on a finished offer.
 */
package ch.zalridex.android.offer;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.model3.UserProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Offer implements Parcelable {

    @Expose
    @SerializedName("amount")
    public int amount;

    @Expose
    @SerializedName("price")
    public double price;

    @Expose
    @SerializedName("priceMoney")
    public double priceMoney;

    @Expose
    @SerializedName("priceProposal")
    public PriceRange priceProposal;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("buyerPickup")
    public boolean buyerPickup;

    @Expose
    @SerializedName("condition")
    public String condition;

    @Expose
    @SerializedName("delivery")
    public String delivery;

    @Expose
    @SerializedName("offerData")
    public List<OfferAttribute> offerData;

    @Expose
    @SerializedName("reference")
    public String reference;

    @Expose
    @SerializedName("article")
    public Article article;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("owner")
    public UserProfile owner;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("articleOwner")
    public boolean articleOwner;

    @Expose
    @SerializedName("maxImages")
    public long maxImages;

    @Expose
    @SerializedName("promoOption")
    public PromoOption promoOption;

    @Expose
    @SerializedName("promoDiscount")
    public boolean promoDiscount;

    @Expose
    @SerializedName("cheapest")
    public boolean cheapest;

    @Expose
    @SerializedName("category")
    public int category;

    @Expose
    @SerializedName("orderAllowed")
    public boolean orderAllowed;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("checksum")
    public String checksum;

    @Expose
    @SerializedName("distance")
    public String distance;

    @Expose
    @SerializedName("missingPointsCost")
    public double missingPointsCost;

    /**
     * Sent as "articleID", separately from the nested article object; zero means unset, and then
     * isValid depends only on complete or price.
     */
    @Expose
    @SerializedName("articleID")
    public long articleId = 0L;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("isRemote")
    public boolean isRemote;

    /**
     * Gson's default exclusion rules skip transient fields, yet selected, placeholder, complete,
     * rank and score still travel through the Parcel.
     */
    public transient boolean selected;

    public transient boolean placeholder;

    public transient boolean complete;

    /**
     * index is not serialized, parcelled or copied by the copy constructor, so a copied or
     * unparcelled offer gets -1 from this initializer whatever the source held.
     */
    public transient int index = -1;
    public transient int rank = -1;
    public transient double score = 0.0;

    /**
     * Starts with an empty, mutable attribute list instead of null; the articleId assignment
     * repeats its field initializer.
     */
    public Offer() {
        offerData = new ArrayList<>();
        articleId = 0L;
    }

    public Offer(boolean placeholder) {
        offerData = new ArrayList<>();
        articleId = 0L;
        this.placeholder = true;
    }

    /**
     * Shallow copy: offerData, article, owner, promoOption and priceProposal are shared with
     * other, so changing the list or those objects affects both offers; index is not copied.
     */
    public Offer(Offer other) {
        amount = other.amount;
        price = other.price;
        description = other.description;
        buyerPickup = other.buyerPickup;
        condition = other.condition;
        delivery = other.delivery;
        offerData = other.offerData;
        reference = other.reference;
        article = other.article;
        id = other.id;
        owner = other.owner;
        status = other.status;
        articleOwner = other.articleOwner;
        maxImages = other.maxImages;
        promoOption = other.promoOption;
        promoDiscount = other.promoDiscount;
        cheapest = other.cheapest;
        category = other.category;
        orderAllowed = other.orderAllowed;
        message = other.message;
        checksum = other.checksum;
        distance = other.distance;
        missingPointsCost = other.missingPointsCost;
        priceProposal = other.priceProposal;
        articleId = other.articleId;
        title = other.title;
        image = other.image;
        selected = other.selected;
        placeholder = other.placeholder;
        complete = other.complete;
        rank = other.rank;
        score = other.score;
        priceMoney = other.priceMoney;
        isRemote = other.isRemote;
    }

    /**
     * Creates a blank offer tagged with a position; for example, withIndex(3) gives index 3 with
     * every other field at its default.
     */
    public static Offer withIndex(int i) {
        Offer offer = new Offer();
        offer.index = i;
        return offer;
    }

    /**
     * Maps an OfferRequest onto a new offer and leaves the unset fields at their constructor
     * defaults; categoryId is cast to int, which loses range if the value does not fit, and the
     * offers list is assigned rather than copied.
     */
    public static Offer fromSummary(OfferRequest offerRequest) {
        Offer offer = new Offer();
        offer.amount = offerRequest.amount;
        offer.price = offerRequest.price;
        offer.description = offerRequest.description;
        offer.offerData = offerRequest.offers;
        offer.reference = offerRequest.reference;
        offer.category = (int) offerRequest.categoryId;
        offer.buyerPickup = offerRequest.buyerPickup;
        offer.status = offerRequest.sourceId;
        return offer;
    }

    /**
     * Turns a saved draft into an offer, using the draft's id as the offer id and sharing its
     * offerData list; condition, delivery, owner and the promotion stay at their defaults.
     */
    public static Offer fromDraft(OfferDraft draft) {
        Offer offer = new Offer();
        offer.amount = draft.amount;
        offer.price = draft.price;
        offer.description = draft.description;
        offer.offerData = draft.offerData;
        offer.reference = draft.reference;
        offer.article = draft.article;
        offer.buyerPickup = draft.buyerPickup;
        offer.status = draft.note;
        offer.id = draft.draftId;
        return offer;
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them; adding or reordering a field
     * in one method but not the other corrupts every later value.
     */
    public Offer(Parcel in) {
        amount = in.readInt();
        price = in.readDouble();
        description = in.readString();
        buyerPickup = in.readByte() != 0;
        condition = in.readString();
        delivery = in.readString();
        // createTypedArrayList returns null when a null list was written, so offerData can be null
        // after unparcelling.
        offerData = in.createTypedArrayList(OfferAttribute.CREATOR);
        reference = in.readString();
        article = in.readParcelable(Article.class.getClassLoader());
        id = in.readLong();
        owner = in.readParcelable(UserProfile.class.getClassLoader());
        status = in.readString();
        articleOwner = in.readByte() != 0;
        maxImages = in.readLong();
        promoOption = in.readParcelable(PromoOption.class.getClassLoader());
        promoDiscount = in.readByte() != 0;
        cheapest = in.readByte() != 0;
        category = in.readInt();
        orderAllowed = in.readByte() != 0;
        message = in.readString();
        checksum = in.readString();
        distance = in.readString();
        missingPointsCost = in.readDouble();
        articleId = in.readLong();
        title = in.readString();
        image = in.readString();
        selected = in.readByte() != 0;
        placeholder = in.readByte() != 0;
        complete = in.readByte() != 0;
        rank = in.readInt();
        score = in.readDouble();
        priceMoney = in.readDouble();
        // priceProposal travels through Java serialization, so PriceRange must stay Serializable;
        // a null value comes back as null.
        priceProposal = (PriceRange) in.readSerializable();
        isRemote = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeDouble(price);
        dest.writeString(description);
        dest.writeByte((byte) (buyerPickup ? 1 : 0));
        dest.writeString(condition);
        dest.writeString(delivery);
        // Each attribute is written with OfferAttribute.writeToParcel, which matches the CREATOR
        // used on the read side.
        dest.writeTypedList(offerData);
        dest.writeString(reference);
        dest.writeParcelable(article, flags);
        dest.writeLong(id);
        dest.writeParcelable(owner, flags);
        dest.writeString(status);
        dest.writeByte((byte) (articleOwner ? 1 : 0));
        dest.writeLong(maxImages);
        dest.writeParcelable(promoOption, flags);
        dest.writeByte((byte) (promoDiscount ? 1 : 0));
        dest.writeByte((byte) (cheapest ? 1 : 0));
        dest.writeInt(category);
        dest.writeByte((byte) (orderAllowed ? 1 : 0));
        dest.writeString(message);
        dest.writeString(checksum);
        dest.writeString(distance);
        dest.writeDouble(missingPointsCost);
        dest.writeLong(articleId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (placeholder ? 1 : 0));
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeInt(rank);
        dest.writeDouble(score);
        dest.writeDouble(priceMoney);
        dest.writeSerializable(priceProposal);
        dest.writeByte((byte) (isRemote ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    /**
     * True if complete is set, or price is exactly -1, or articleId is non-zero with title and
     * image both present; && binds before ||, so complete=false, price=10, articleId=5, title="x",
     * image=null yields false.
     */
    public boolean isValid() {
        return complete || price == -1 || articleId != 0 && title != null && image != null;
    }

    /**
     * A free gift costs no points; the offer cards then show the claim button instead of a price.
     */
    public boolean isFree() {
        // Exact double comparison: 0.0 and -0.0 count as free, 0.01 does not.
        return price == 0;
    }
}
