/*
 * Carries a single lastUpdate number read from or written to JSON under the key lastUpdate.
 */
package ch.zalridex.android.listing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListingUpdate {
    public ListingUpdate(){

    }

    @SerializedName(value = "lastUpdate")@Expose
    public long lastUpdate;
}
