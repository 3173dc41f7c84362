/*
 * Represents a selectable payment option that comes from JSON or is built locally from a saved
 * card, and that passes between Android components as a Parcelable. The card field and the static
 * cashExchangeName are kept out of JSON, while the parcel carries card as a nested Parcelable
 * after the eight scalar fields. fromCard is the only shown code that creates an instance from
 * neither a parcel nor JSON, and it derives name, commission and image from the card.
 */
package ch.zalridex.android.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import ch.task.core.StateRegistry;
import ch.zalridex.android.util.FormatUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethod implements Parcelable{

    /**
     * Being private, this constructor leaves outside code to obtain instances from JSON, CREATOR
     * or fromCard.
     */
    private PaymentMethod(){}

    @Expose
    @SerializedName(value = "id")
    public long id;

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "confirmationMessage")
    public String confirmationMessage;

    @Expose
    @SerializedName(value = "imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName(value = "code")
    public String code;

    @Expose
    @SerializedName(value = "useDatatrans")
    public boolean useDatatrans;

    @Expose
    @SerializedName(value="commission")
    public double commission=0;

    @Expose
    @SerializedName(value="pointsOnly")
    public boolean pointsOnly;

    /**
     * Set only by fromCard or by the parcel; it stays null for methods parsed from JSON because
     * Gson skips it in both directions.
     */
    public @Expose(serialize = false,deserialize = false) CreditCard card;

    public static @Expose(serialize = false,deserialize = false) String cashExchangeName="Cash Exchange";


    /**
     * Read order must match writeToParcel. The card is loaded with CreditCard's class loader, and
     * a card written as null comes back as null.
     */
    private PaymentMethod(Parcel in) {
        id=in.readLong();
        name = in.readString();
        confirmationMessage=in.readString();
        imageUrl=in.readString();
        code=in.readString();
        useDatatrans=in.readByte() !=0;
        commission=in.readDouble();
        pointsOnly=in.readByte()!=0;
        card= in.readParcelable(CreditCard.class.getClassLoader());

    }

    /**
     * writeParcelable records the class name of card before its fields, and writes a null marker
     * when no card is set.
     */
    @Override
     public void writeToParcel(Parcel parcel, int i) {

            parcel.writeLong(id);
            parcel.writeString(name);
            parcel.writeString(confirmationMessage);
            parcel.writeString(imageUrl);
            parcel.writeString(code);
            parcel.writeByte((byte) (useDatatrans ? 1 : 0));
            parcel.writeDouble(commission);
            parcel.writeByte((byte) (pointsOnly ? 1 : 0));
            parcel.writeParcelable(card,i);
    }

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Needs a non-null card, since its commission and maskedCC are read directly, and a null
     * expiration makes String.concat throw. For a formatted code F and an expiration E, name
     * becomes "F (E)". id, code, pointsOnly and useDatatrans keep their defaults.
     */
    public static PaymentMethod fromCard(CreditCard creditCard){
        PaymentMethod method=new PaymentMethod();
        method.card=creditCard;
        method.commission=creditCard.commission;
        method.name= FormatUtils.formatCardCode(creditCard.maskedCC)
                .concat(" (")
                .concat(creditCard.expiration)
                .concat(")");
        // Only Visa and Mastercard get an image, and any other result leaves imageUrl empty.
        StateRegistry registry =StateRegistry.fromCode(creditCard.code);
        // If fromCode returned null, this switch would throw a NullPointerException rather than
        // reach default.
        switch (registry){
            case STANDARD:
                method.imageUrl="https://static.example/images/payment/pic_visacard.gif";
                break;
            case EXTENDED:
                method.imageUrl="https://static.example/images/payment/pic_mastercard.gif";
                break;
            default:
                method.imageUrl="";
                break;
        }
        return method;
    }

}
