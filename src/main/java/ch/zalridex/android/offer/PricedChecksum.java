/*
 * Extends the checksum body with a price; Gson includes superclass fields, so the JSON carries
 * both "checksum" and "price".
 */
package ch.zalridex.android.offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PricedChecksum extends ChecksumRequest {

    @Expose
    @SerializedName("price")
    private double price;

    public PricedChecksum(String checksum, double price) {
        super(checksum);
        this.price = price;
    }
}
