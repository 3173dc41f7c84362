/*
 * Address record with eleven string fields that travels in two forms: as JSON through Gson, using
 * the annotated names, and as an Android parcel. For parcels, writeToParcel and the Parcel
 * constructor must handle the fields in the same order. isComplete tells whether the five fields a
 * postal address needs are filled. equals and hashCode compare every field and tolerate null, so
 * instances can serve as set members or map keys.
 */
package ch.zalridex.android.model3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ch.zalridex.android.util.HtmlUtils;

@SuppressWarnings("unused")
public class Address implements Parcelable {
    /**
     * Each field starts as an empty string, so a freshly built Address holds no null until JSON or
     * a parcel supplies one.
     */
    @Expose
    @SerializedName(value = "title")
    public String title = "";

    @Expose
    @SerializedName(value = "firstName")
    public String firstName = "";

    @Expose
    @SerializedName(value = "lastName")
    public String lastName = "";

    @Expose
    @SerializedName(value = "street")
    public String street = "";

    @Expose
    @SerializedName(value = "poBox")
    public String poBox = "";

    @Expose
    @SerializedName(value = "postalCode")
    public String postalCode = "";

    @Expose
    @SerializedName(value = "city")
    public String city = "";

    @Expose
    @SerializedName(value = "phone")
    public String phone = "";

    @Expose
    @SerializedName(value = "email")
    public String email = "";

    @Expose
    @SerializedName(value = "careOf")
    public String careOf = "";

    @Expose
    @SerializedName(value = "state")
    public String state = "";

    public Address() { /* empty */ }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering only one side
     * would shift every later value into the wrong field.
     */
    Address(Parcel in) {
        title = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        street = in.readString();
        poBox = in.readString();
        postalCode = in.readString();
        city = in.readString();
        phone = in.readString();
        email = in.readString();
        careOf = in.readString();
        state = in.readString();
    }

    /**
     * Used by Android to rebuild Address objects, including when one is nested inside UserProfile
     * and read through readParcelable.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(street);
        dest.writeString(poBox);
        dest.writeString(postalCode);
        dest.writeString(city);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(careOf);
        dest.writeString(state);
    }

    /**
     * True only when first name, last name, street, city and postal code all count as non-empty
     * under HtmlUtils.isEmpty; title, PO box, phone, email, care-of and state are not required.
     */
    public boolean isComplete() {
        return !HtmlUtils.isEmpty(firstName) && !HtmlUtils.isEmpty(lastName) && !HtmlUtils.isEmpty(street)
                && !HtmlUtils.isEmpty(city) && !HtmlUtils.isEmpty(postalCode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // plain Address.
        if (o == null || getClass() != o.getClass()) return false;

        Address address = (Address) o;

        // Each field test treats two nulls as equal and a null against a non-null value as
        // unequal.
        if (title != null ? !title.equals(address.title) : address.title != null)
            return false;
        if (firstName != null ? !firstName.equals(address.firstName) : address.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(address.lastName) : address.lastName != null)
            return false;
        if (street != null ? !street.equals(address.street) : address.street != null) return false;
        if (poBox != null ? !poBox.equals(address.poBox) : address.poBox != null) return false;
        if (postalCode != null ? !postalCode.equals(address.postalCode) : address.postalCode != null)
            return false;
        if (city != null ? !city.equals(address.city) : address.city != null) return false;
        if (phone != null ? !phone.equals(address.phone) : address.phone != null) return false;
        if (email != null ? !email.equals(address.email) : address.email != null) return false;
        if (state != null ? !state.equals(address.state) : address.state != null) return false;
        return careOf != null ? careOf.equals(address.careOf) : address.careOf == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, starting from title. An empty string hashes to
        // 0, so a default Address with every field empty hashes to 0. careOf and state come in the
        // opposite order to equals, which is harmless because both methods use the same set of
        // fields.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (poBox != null ? poBox.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (careOf != null ? careOf.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }
}
