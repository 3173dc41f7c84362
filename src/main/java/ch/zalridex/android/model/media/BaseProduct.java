/*
 * Holds the integer id and name shared by product types, filled from JSON by Gson through the
 * serialized keys.
 */
package ch.zalridex.android.model.media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseProduct {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("name")
    public String name;

}
