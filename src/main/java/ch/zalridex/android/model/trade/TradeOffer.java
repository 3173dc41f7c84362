/*
 * Model of one trade offer with its article, currency, price and openStatus code. Gson reads it
 * from JSON, it is passed between components as a Parcelable, and it is also marked Serializable.
 * The parcel constructor reads id, article, currency, price and openStatus in the same order
 * writeToParcel writes them, so any added field must go into both at the same position. TradeBook
 * sorts instances by the openStatus value.
 */
package ch.zalridex.android.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zalridex.android.model.article.Article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TradeOffer implements Parcelable, Serializable {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("article")
    public Article article;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("price")
    public double price;

    @Expose
    @SerializedName("openStatus")
    public int openStatus;

    /**
     * Leaves article and currency null and price and openStatus at zero until they are assigned or
     * filled from JSON.
     */
    public TradeOffer(long id) {
        this.id = id;
    }

    private TradeOffer(Parcel in) {
        id = in.readLong();
        // The article was written as a nested parcelable, so reading it back needs Article's class
        // loader to recreate it.
        article = in.readParcelable(Article.class.getClassLoader());
        currency = in.readString();
        price = in.readDouble();
        openStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(article, flags);
        dest.writeString(currency);
        dest.writeDouble(price);
        dest.writeInt(openStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild offers from a parcel through the private constructor.
     */
    public static final Creator<TradeOffer> CREATOR = new Creator<TradeOffer>() {
        @Override
        public TradeOffer createFromParcel(Parcel in) {
            return new TradeOffer(in);
        }

        @Override
        public TradeOffer[] newArray(int size) {
            return new TradeOffer[size];
        }
    };
}
