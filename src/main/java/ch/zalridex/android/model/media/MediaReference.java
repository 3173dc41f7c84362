/*
 * Carries four nullable integers that link a product, a media type, a media item and a position.
 * Gson reads them from JSON, and they travel between Android components as a Parcelable. The copy
 * constructor duplicates another instance field by field. The parcel constructor restores the four
 * values in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both together.
 */
package ch.zalridex.android.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaReference implements Parcelable {
    @SerializedName("product")
    @Expose
    public Integer product;

    @SerializedName("mediaType")
    @Expose
    public Integer mediaType;

    @SerializedName("media")
    @Expose
    public Integer media;

    @SerializedName("position")
    @Expose
    public Integer position;

    public MediaReference() {
    }

    /**
     * Copies the four boxed values from the given reference; passing null throws a
     * NullPointerException on the first field access.
     */
    public MediaReference(MediaReference mediaReference) {
        this.product = mediaReference.product == null ? null : mediaReference.product;
        this.mediaType = mediaReference.mediaType == null ? null : mediaReference.mediaType;
        this.media = mediaReference.media == null ? null : mediaReference.media;
        this.position = mediaReference.position == null ? null : mediaReference.position;
    }

    // -1 in the parcel stands for a null value
    private MediaReference(Parcel in) {
        // Each readInt consumes the next slot in write order, so a field that really held -1 comes
        // back as null here.
        int aInt = in.readInt();
        product = aInt == -1 ? null : aInt;
        aInt = in.readInt();
        mediaType = aInt == -1 ? null : aInt;
        aInt = in.readInt();
        media = aInt == -1 ? null : aInt;
        aInt = in.readInt();
        position = aInt == -1 ? null : aInt;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(product == null ? -1 : product);
        dest.writeInt(mediaType == null ? -1 : mediaType);
        dest.writeInt(media == null ? -1 : media);
        dest.writeInt(position == null ? -1 : position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Android framework rebuild instances from a parcel through the private constructor,
     * and size arrays for them.
     */
    public static final Creator<MediaReference> CREATOR = new Creator<MediaReference>() {
        @Override
        public MediaReference createFromParcel(Parcel in) {
            return new MediaReference(in);
        }

        @Override
        public MediaReference[] newArray(int size) {
            return new MediaReference[size];
        }
    };
}
