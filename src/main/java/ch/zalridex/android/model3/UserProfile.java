/*
 * Member profile that arrives as JSON through Gson and passes between Android components as a
 * parcel, carrying rating counts, balances, flags, contact fields and a nested Address. The Parcel
 * constructor reads every field in the order writeToParcel writes it, with booleans as single
 * bytes and fullAddress going through Address's own Parcelable code. empty() builds a blank
 * default profile, and isAddressValid defers to Address.isComplete. flattenAddress copies the
 * nested address into the flat name and street fields of a new profile.
 */
package ch.zalridex.android.model3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class UserProfile implements Parcelable {
    @Expose
    @SerializedName(value = "nickname")
    public String nickname;

    @Expose
    @SerializedName(value = "ratingAbsolute")
    public int ratingAbsolute;

    @Expose
    @SerializedName(value = "ratingPercentage")
    public double ratingPercentage;

    @Expose
    @SerializedName(value = "avgDeliveryTime")
    public double avgDeliveryTime;

    @Expose
    @SerializedName(value = "employee")
    public boolean employee;

    @Expose
    @SerializedName(value = "identified")
    public boolean identified;

    @Expose
    @SerializedName(value = "angel")
    public boolean angel;

    @Expose
    @SerializedName(value = "helper")
    public boolean helper;

    @Expose
    @SerializedName(value = "icon")
    public String icon;

    @Expose
    @SerializedName(value = "pointsBalance")
    public double pointsBalance;

    @Expose
    @SerializedName(value = "moneyBalance")
    public double moneyBalance;

    @Expose
    @SerializedName(value = "creditLimit")
    public double creditLimit;

    @Expose
    @SerializedName(value = "email")
    public String email;

    /**
     * Single-line address; flattenAddress fills it with the postal code, a space and the city.
     */
    @Expose
    @SerializedName(value = "address")
    public String address;

    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "firstName")
    public String firstName;

    @Expose
    @SerializedName(value = "lastName")
    public String lastName;

    @Expose
    @SerializedName(value = "company")
    public String company;

    @Expose
    @SerializedName(value = "careOf")
    public String careOf;

    @Expose
    @SerializedName(value = "street")
    public String street;

    @Expose
    @SerializedName(value = "poBox")
    public String poBox;

    @Expose
    @SerializedName(value = "freeGiftCount")
    public int freeGiftCount;

    /**
     * Structured address; isAddressValid and flattenAddress both start from this object and both
     * handle it being null.
     */
    @Expose
    @SerializedName(value = "fullAddress")
    public Address fullAddress;

    @Expose
    @SerializedName(value = "freeGiftExpiration")
    public String freeGiftExpiration;

    @Expose
    @SerializedName(value = "nicknameLocked")
    public boolean nicknameLocked;

    @Expose
    @SerializedName(value = "nameLocked")
    public boolean nameLocked;

    @Expose
    @SerializedName(value = "ratingPositive")
    public int ratingPositive;

    @Expose
    @SerializedName(value = "ratingNeutral")
    public int ratingNeutral;

    @Expose
    @SerializedName(value = "ratingNegative")
    public int ratingNegative;

    /**
     * Held as memberId in Java but read from and written to the JSON key id.
     */
    @Expose
    @SerializedName(value = "id")
    public long memberId;

    @Expose
    @SerializedName(value = "intercom")
    public Map<String, String> intercom;

    /**
     * Starts as an empty list, so the list is non-null until JSON or a parcel replaces it.
     */
    @Expose
    @SerializedName(value = "stars")
    public List<Integer> stars = new ArrayList<>();

    @Expose
    @SerializedName(value = "country")
    public String country = "";

    public UserProfile() {
        // empty
    }

    /**
     * Read order mirrors writeToParcel field for field, including the trailing country, stars and
     * intercom; any added field must go at the same position on both sides.
     */
    protected UserProfile(Parcel in) {
        nickname = in.readString();
        ratingAbsolute = in.readInt();
        ratingPercentage = in.readDouble();
        avgDeliveryTime = in.readDouble();
        // Each boolean travels as one byte: 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        employee = in.readByte() != 0;
        identified = in.readByte() != 0;
        angel = in.readByte() != 0;
        helper = in.readByte() != 0;
        icon = in.readString();
        pointsBalance = in.readDouble();
        moneyBalance = in.readDouble();
        creditLimit = in.readDouble();
        email = in.readString();
        address = in.readString();
        title = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        company = in.readString();
        careOf = in.readString();
        street = in.readString();
        poBox = in.readString();
        freeGiftCount = in.readInt();
        // Passing Address's class loader lets the parcel find Address.CREATOR when rebuilding the
        // nested object; a null written for fullAddress reads back as null.
        fullAddress = in.readParcelable(Address.class.getClassLoader());
        freeGiftExpiration = in.readString();
        nicknameLocked = in.readByte() != 0;
        nameLocked = in.readByte() != 0;
        ratingPositive = in.readInt();
        ratingNeutral = in.readInt();
        ratingNegative = in.readInt();
        memberId = in.readLong();
        country = in.readString();
        // stars and intercom come back through generic list and map readers, so their element
        // types depend on what writeList and writeMap stored.
        stars = in.readArrayList(Integer.class.getClassLoader());
        intercom = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeInt(ratingAbsolute);
        dest.writeDouble(ratingPercentage);
        dest.writeDouble(avgDeliveryTime);
        dest.writeByte((byte) (employee ? 1 : 0));
        dest.writeByte((byte) (identified ? 1 : 0));
        dest.writeByte((byte) (angel ? 1 : 0));
        dest.writeByte((byte) (helper ? 1 : 0));
        dest.writeString(icon);
        dest.writeDouble(pointsBalance);
        dest.writeDouble(moneyBalance);
        dest.writeDouble(creditLimit);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(company);
        dest.writeString(careOf);
        dest.writeString(street);
        dest.writeString(poBox);
        dest.writeInt(freeGiftCount);
        // Writes the nested address along with its class name so readParcelable can pick the right
        // creator; flags are passed on unchanged.
        dest.writeParcelable(fullAddress, flags);
        dest.writeString(freeGiftExpiration);
        dest.writeByte((byte) (nicknameLocked ? 1 : 0));
        dest.writeByte((byte) (nameLocked ? 1 : 0));
        dest.writeInt(ratingPositive);
        dest.writeInt(ratingNeutral);
        dest.writeInt(ratingNegative);
        dest.writeLong(memberId);
        dest.writeString(country);
        dest.writeList(stars);
        dest.writeMap(intercom);
    }

    /**
     * Looks only at fullAddress; the flat name, street and address fields play no part.
     */
    public boolean isAddressValid() {
        if (fullAddress == null) return false;
        return fullAddress.isComplete();
    }

    /**
     * Builds a profile with empty strings rather than null, both lock flags true, country "ch" and
     * an empty Address. creditLimit and memberId keep their default of 0, stars stays the empty
     * list and intercom stays null.
     */
    public static UserProfile empty() {
        UserProfile o = new UserProfile();
        o.nickname = "";
        o.ratingAbsolute = 0;
        o.ratingPercentage = 0;
        o.avgDeliveryTime = 0;
        o.employee = false;
        o.identified = false;
        o.angel = false;
        o.helper = false;
        o.icon = "";
        o.pointsBalance = 0;
        o.moneyBalance = 0;
        o.email = "";
        o.address = "";
        o.title = "";
        o.firstName = "";
        o.lastName = "";
        o.company = "";
        o.careOf = "";
        o.street = "";
        o.poBox = "";
        o.freeGiftCount = 0;
        o.freeGiftExpiration = "";
        o.fullAddress = new Address();
        o.nicknameLocked = true;
        o.nameLocked = true;
        o.ratingPositive = 0;
        o.ratingNeutral = 0;
        o.ratingNegative = 0;
        o.country = "ch";
        return o;
    }

    // Copies the structured address into a new profile's flat fields; returns the source unchanged if it has none.
    public static UserProfile flattenAddress(UserProfile source) {
        // The new profile starts from field defaults, so nickname, ratings, balances and flags are
        // not copied from source, and country becomes the empty string. The address's phone and
        // state are not carried over.
        UserProfile flattened = new UserProfile();
        if (source.fullAddress != null) {
            flattened.title = source.fullAddress.title;
            flattened.firstName = source.fullAddress.firstName;
            flattened.lastName = source.fullAddress.lastName;
            flattened.street = source.fullAddress.street;
            flattened.poBox = source.fullAddress.poBox;
            // Example: postal code "8000" and city "Zurich" give "8000 Zurich"; a null part shows
            // up as the text null through string concatenation.
            flattened.address = source.fullAddress.postalCode + " " + source.fullAddress.city;
            flattened.email = source.fullAddress.email;
            flattened.careOf = source.fullAddress.careOf;
            source = flattened;
        }
        return source;
    }
}
