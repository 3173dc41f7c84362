/*
 * Lower and upper price bounds from JSON; it is Serializable because Offer's Parcel code writes it
 * with writeSerializable.
 */
package ch.zalridex.android.offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceRange implements Serializable {

    @Expose
    @SerializedName("lower")
    public double lower;

    @Expose
    @SerializedName("upper")
    public double upper;
}
