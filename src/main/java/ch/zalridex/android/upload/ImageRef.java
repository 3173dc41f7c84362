/*
 * Image location that Gson reads from a JSON "url" key.
 */
package ch.zalridex.android.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageRef {

    @Expose
    @SerializedName("url")
    public String url;
}
