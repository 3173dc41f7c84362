/*
 * Extends the inherited id and name with a nested format object, whose width and height Gson reads
 * from the format key.
 */
package ch.zalridex.android.model.media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductDetails extends BaseProduct {

    @Expose
    @SerializedName("format")
    public Format format;

    /**
     * Declared as a non-static inner class, so each Format belongs to an enclosing ProductDetails
     * instance.
     */
    public class Format {

        @Expose
        @SerializedName("width")
        public int width;

        @Expose
        @SerializedName("height")
        public int height;
    }
}
