/*
 * Wraps one string so Gson serializes it as a JSON object with a single "content" key.
 */
package ch.zalridex.android.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentBody {

    @SerializedName("content")
    @Expose
    private String content;

    public ContentBody(String content) {
        this.content = content;
    }
}
