/*
 * Wraps one Integer so it serializes as a JSON object under the key product; only the constructor
 * sets it.
 */
package ch.zalridex.android.model.media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRef {

    @SerializedName("product")
    @Expose
    private Integer product;

    public ProductRef(Integer product) {
        this.product = product;
    }
}
