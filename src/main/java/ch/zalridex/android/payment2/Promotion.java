/*
 * Describes a price promotion that arrives from JSON or is made locally by createCustom, and that
 * passes between Android components as a Parcelable. The custom flag is kept out of JSON but
 * written to the parcel, so a locally made promotion stays marked as custom across components. The
 * parcel constructor reads the eight fields in the order writeToParcel writes them.
 */
package ch.zalridex.android.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promotion implements Parcelable {

    public Promotion() {
    }

    public Promotion(Parcel in) {
        id = in.readLong();
        description = in.readString();
        price = in.readDouble();
        freeItem = in.readDouble();
        action = in.readString();
        discount = in.readDouble();
        bestPrice= in.readByte() != 0;
        custom= in.readByte() != 0;
    }

    @Expose
    @SerializedName(value = "id")
    public long id;

    @Expose
    @SerializedName(value = "description")
    public String description;

    @Expose
    @SerializedName(value = "price")
    public double price;

    @Expose
    @SerializedName(value = "freeItem")
    public double freeItem;

    @Expose
    @SerializedName(value = "action")
    public String action;

    @Expose
    @SerializedName(value = "discount")
    public double discount;

    @Expose
    @SerializedName(value = "bestPrice")
    public boolean bestPrice;

    /**
     * True only for promotions from createCustom, or from a parcel that carried true; promotions
     * parsed from JSON keep false.
     */
    @Expose(serialize = false,deserialize = false)
    public boolean custom=false;


    /**
     * Sets only description, price and the custom flag; id, freeItem and discount stay 0, action
     * stays null and bestPrice stays false.
     */
    public static Promotion createCustom(String description,double price) {
        Promotion promotion= new Promotion();
        promotion.custom = true;
        promotion.description = description;
        promotion.price = price;
        return promotion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(description);
        parcel.writeDouble(price);
        parcel.writeDouble(freeItem);
        parcel.writeString(action);
        parcel.writeDouble(discount);
        parcel.writeByte((byte) ( bestPrice ? 1 : 0));
        parcel.writeByte((byte) ( custom ? 1 : 0));
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
