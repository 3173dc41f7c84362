/*
 * Wraps a single string read from the JSON key "content".
 */
package ch.zalridex.android.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentField {

    @SerializedName("content")
    @Expose
    public String content;
}
