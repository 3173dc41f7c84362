/*
 * Single numeric count that Gson reads from a JSON "count" key.
 */
package ch.zalridex.android.offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferCount {

    @Expose
    @SerializedName("count")
    public long count;
}
