/*
 * Article data read from and written to JSON through Gson annotations, passed between Android
 * components as a Parcelable, and also Serializable. Most fields map one-to-one to JSON keys;
 * myOffers, distance and city are only read, and the three marker flags carry no Gson annotations.
 * The parcel constructor and writeToParcel must handle the fields in the same order, so adding a
 * field means changing both. fromResponse builds an article from an OfferRequest, while
 * createFavorite and createPinned produce default articles that each carry a single marker flag.
 */
package ch.zalridex.android.model.article;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.offer.OfferSummary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Article implements Parcelable, Serializable {

    @SerializedName("id")
    @Expose
    public long articleId;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("images")
    @Expose
    public List<String> images = new ArrayList<>();

    @SerializedName("minPrice")
    @Expose
    public double minPrice;

    @SerializedName("minPriceMoney")
    @Expose
    public double minPriceMoney;

    @SerializedName("offersCount")
    @Expose
    public int offersCount;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("externalLink")
    @Expose
    public StringPair externalLink;

    /**
     * Starts as an empty list so that fromResponse can append pairs to it straight away.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<StringPair> data = new ArrayList<>();

    @SerializedName("onWishlist")
    @Expose
    public boolean onWishlist;

    @SerializedName("promoOfferAllowed")
    @Expose
    public boolean promoOfferAllowed;

    @SerializedName("offerDescription")
    @Expose
    public ArrayList<String> offerDescription = new ArrayList<>();

    @SerializedName("promo")
    @Expose
    public boolean promo;

    @SerializedName("type")
    @Expose
    public int type;

    /**
     * Read from JSON but, under these Expose settings, left out when an article is written to
     * JSON; distance and city below follow the same rule.
     */
    @SerializedName(value = "myOffers")
    @Expose(serialize = false, deserialize = true)
    public ArrayList<OfferSummary> myOffers;

    @SerializedName(value = "distance")
    @Expose(serialize = false, deserialize = true)
    public String distance;

    @SerializedName(value = "city")
    @Expose(serialize = false, deserialize = true)
    public String city;

    @SerializedName("wishlistCount")
    @Expose()
    public int wishlistCount;

    /**
     * This flag and the two below are not part of the parcel, so an article recreated from a
     * parcel always has all three set to false.
     */
    public boolean isFavoriteFlag;

    public boolean isPinnedFlag;

    public boolean isHiddenFlag;

    /**
     * Sets the three marker flags to false explicitly; the list fields start out empty through
     * their initializers.
     */
    public Article() {
        isFavoriteFlag = false;
        isPinnedFlag = false;
        isHiddenFlag = false;
    }

    /**
     * Shallow copy: the images, data, offerDescription and myOffers lists and the externalLink
     * object are shared with the source, so changing a list in one article also changes it in the
     * other.
     */
    public Article(Article article) {
        this.articleId = article.articleId;
        this.title = article.title;
        this.images = article.images;
        this.minPrice = article.minPrice;
        this.minPriceMoney = article.minPriceMoney;
        this.offersCount = article.offersCount;
        this.description = article.description;
        this.externalLink = article.externalLink;
        this.data = article.data;
        this.onWishlist = article.onWishlist;
        this.promoOfferAllowed = article.promoOfferAllowed;
        this.offerDescription = article.offerDescription;
        this.promo = article.promo;
        this.type = article.type;
        this.myOffers = article.myOffers;
        this.distance = article.distance;
        this.city = article.city;
        this.isFavoriteFlag = article.isFavoriteFlag;
        this.isHiddenFlag = article.isHiddenFlag;
        this.isPinnedFlag = article.isPinnedFlag;
        this.wishlistCount = article.wishlistCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, including minPriceMoney at
     * the end rather than next to minPrice; reordering either side shifts every value that
     * follows.
     */
    protected Article(Parcel in) {
        articleId = in.readLong();
        title = in.readString();
        images = in.createStringArrayList();
        minPrice = in.readDouble();
        offersCount = in.readInt();
        description = in.readString();
        externalLink = in.readParcelable(StringPair.class.getClassLoader());
        data = in.createTypedArrayList(StringPair.CREATOR);
        onWishlist = in.readByte() != 0;
        promoOfferAllowed = in.readByte() != 0;
        offerDescription = in.createStringArrayList();
        promo = in.readByte() != 0;
        type = in.readInt();
        myOffers = in.createTypedArrayList(OfferSummary.CREATOR);
        distance = in.readString();
        city = in.readString();
        wishlistCount = in.readInt();
        minPriceMoney = in.readDouble();
    }

    /**
     * Used by Android to rebuild articles from a parcel and to allocate arrays of them.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is stored as one byte, 1 for true and 0 for false, and the parcel constructor
     * reads any nonzero byte back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(articleId);
        dest.writeString(title);
        dest.writeStringList(images);
        dest.writeDouble(minPrice);
        dest.writeInt(offersCount);
        dest.writeString(description);
        dest.writeParcelable(externalLink, flags);
        dest.writeTypedList(data);
        dest.writeByte((byte) (onWishlist ? 1 : 0));
        dest.writeByte((byte) (promoOfferAllowed ? 1 : 0));
        dest.writeStringList(offerDescription);
        dest.writeByte((byte) (promo ? 1 : 0));
        dest.writeInt(type);
        dest.writeTypedList(myOffers);
        dest.writeString(distance);
        dest.writeString(city);
        dest.writeInt(wishlistCount);
        dest.writeDouble(minPriceMoney);
    }

    /**
     * Copies title and images from the request, with the images list shared rather than copied,
     * maps details to description and published to promoOfferAllowed; every other field keeps its
     * default.
     */
    public static Article fromResponse(OfferRequest item) {
        Article article = new Article();
        article.title = item.title;
        article.images = item.images;
        article.description = item.details;

        // Only the first value of each entry is kept.
        for (KeyValueList value: item.articles) {
            // Skips entries whose value list is null or empty or whose first value is null; for
            // example, key "size" with ["M", "L"] adds the pair ("size", "M"), while [null, "L"]
            // adds nothing.
            if (value.values != null && !value.values.isEmpty() && value.values.get(0) != null) {
                article.data.add(new StringPair(value.key, value.values.get(0)));
            }
        }

        article.promoOfferAllowed = item.published;

        return article;
    }

    /**
     * Returns a default article in which only isFavoriteFlag is set.
     */
    public static Article createFavorite() {
        Article article = new Article();
        article.isFavoriteFlag = true;
        return article;
    }

    /**
     * Returns a default article in which only isPinnedFlag is set.
     */
    public static Article createPinned() {
        Article article = new Article();
        article.isPinnedFlag = true;
        return article;
    }
}
