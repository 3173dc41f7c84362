package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the URL of an image.
 */
public class ImageLink {

    /**
     * Filled from the JSON key "url"; null when the key is absent.
     */
    @Expose
    @SerializedName("url")
    public String url;
}
