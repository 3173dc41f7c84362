/*
 * Compact JSON form of one offer (id, price, status, promotion key, cheapest flag), which toOffers
 * expands into full Offer objects for a given article. The fields are private with no getters, so
 * toOffers reads them directly. Parcel reads and writes follow the same five-field order.
 */
package ch.zalridex.android.offer;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.article.Article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfferSummary implements Parcelable, Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("price")
    private double price;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("promoOption")
    private int promoOption;

    @Expose
    @SerializedName("cheapest")
    private boolean cheapest;

    /**
     * Private no-argument constructor; outside code obtains summaries through CREATOR or
     * reflective deserialization.
     */
    private OfferSummary() {}

    private OfferSummary(Parcel in) {
        id = in.readLong();
        price = in.readDouble();
        status = in.readString();
        promoOption = in.readInt();
        cheapest = in.readByte() != 0;
    }

    // Builds the current user's own offers on the given article from the summaries
    public static ArrayList<Offer> toOffers(Article article, List<OfferSummary> offers) {
        ArrayList<Offer> list = new ArrayList<>();
        // A null argument or an empty list yields a new empty list, never null.
        if(article == null || offers == null || offers.isEmpty()) return list;
        for(OfferSummary offer : offers) {
            Offer o = new Offer();
            // Each offer gets its own new Article, and myOffers is set to null on that copy,
            // leaving the passed article's field untouched.
            o.article = new Article(article);
            o.article.myOffers = null;
            o.articleOwner = true;
            // The owner comes from ConfigManager.getConfig() at call time, and articleOwner is
            // forced to true.
            o.owner = ConfigManager.getConfig();
            o.id = offer.id;
            o.price = offer.price;
            o.status = offer.status;
            // Only the numeric key is known here, so the promotion label is left empty.
            o.promoOption = new PromoOption(offer.promoOption, "");
            o.cheapest = offer.cheapest;
            list.add(o);
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(price);
        dest.writeString(status);
        dest.writeInt(promoOption);
        dest.writeByte((byte) (cheapest ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfferSummary> CREATOR = new Creator<OfferSummary>() {
        @Override
        public OfferSummary createFromParcel(Parcel in) {
            return new OfferSummary(in);
        }

        @Override
        public OfferSummary[] newArray(int size) {
            return new OfferSummary[size];
        }
    };
}
