/*
 * Two strings read from the JSON keys "offers" and "users", which stay empty rather than null when
 * a key is missing.
 */
package ch.zalridex.android.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserOffers {

    @SerializedName("offers")
    @Expose
    public String offers = "";

    @SerializedName("users")
    @Expose
    public String users = "";
}
