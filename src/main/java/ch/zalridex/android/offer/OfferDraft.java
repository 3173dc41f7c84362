/*
 * Holds an offer that is still being written: the @Expose fields form its JSON, while draftId,
 * article and note carry no serialization annotations. Offer.fromDraft converts a draft into an
 * Offer. Parcel reads mirror the writes field for field, and equals and hashCode use the same
 * eight fields, so equal drafts give equal hash codes.
 */
package ch.zalridex.android.offer;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.Article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OfferDraft implements Parcelable, Serializable {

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
    @SerializedName("offerData")
    public ArrayList<OfferAttribute> offerData = new ArrayList<>();

    @Expose
    @SerializedName("reference")
    public String reference;

    /**
     * Stores the promotion as a plain int key, unlike Offer, which wraps it in a PromoOption.
     */
    @Expose
    @SerializedName("promoOption")
    public int promoOption;

    @Expose
    @SerializedName("articleID")
    public long articleId;

    @Expose
    @SerializedName("buyerPickup")
    public boolean buyerPickup;

    /**
     * draftId is not written to the Parcel, so an unparcelled draft has draftId 0.
     */
    public long draftId;
    public Article article;
    public String note;

    /**
     * Leaves every field at its default except offerData, which starts as an empty list.
     */
    public OfferDraft() {}

    private OfferDraft(Parcel in) {
        amount = in.readInt();
        price = in.readDouble();
        description = in.readString();
        // Overwrites the field initializer, and is null if the writer held a null list.
        offerData = in.createTypedArrayList(OfferAttribute.CREATOR);
        reference = in.readString();
        promoOption = in.readInt();
        articleId = in.readLong();
        buyerPickup = in.readByte() != 0;
        article = in.readParcelable(Article.class.getClassLoader());
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeDouble(price);
        dest.writeString(description);
        dest.writeTypedList(offerData);
        dest.writeString(reference);
        dest.writeInt(promoOption);
        dest.writeLong(articleId);
        dest.writeByte((byte) (buyerPickup ? 1 : 0));
        dest.writeParcelable(article, flags);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferDraft> CREATOR = new Creator<OfferDraft>() {
        @Override
        public OfferDraft createFromParcel(Parcel in) {
            return new OfferDraft(in);
        }

        @Override
        public OfferDraft[] newArray(int size) {
            return new OfferDraft[size];
        }
    };

    /**
     * Compares amount, price, promoOption, articleId, buyerPickup, description, offerData and
     * reference; draftId, article and note don't count, so drafts that differ only there are
     * equal.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OfferDraft that = (OfferDraft) o;

        if (amount != that.amount) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hash below.
        if (Double.compare(that.price, price) != 0) return false;
        if (promoOption != that.promoOption) return false;
        if (articleId != that.articleId) return false;
        if (buyerPickup != that.buyerPickup) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        // List equality calls OfferAttribute.equals, which that class does not override, so
        // attributes match only when they are the same instances.
        if (offerData != null ? !offerData.equals(that.offerData) : that.offerData != null)
            return false;
        return reference != null ? reference.equals(that.reference) : that.reference == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = amount;
        temp = Double.doubleToLongBits(price);
        // Folds the 64 price bits into 32; for example, amount=2 and price=0.0 give bits 0, so
        // result becomes 31*2+0=62.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (offerData != null ? offerData.hashCode() : 0);
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        result = 31 * result + promoOption;
        result = 31 * result + (int) (articleId ^ (articleId >>> 32));
        result = 31 * result + (buyerPickup ? 1 : 0);
        return result;
    }
}
