/*
 * Wraps a single string that Gson maps to and from the JSON field text.
 */
package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextValue {

    @Expose
    @SerializedName("text")
    private String text = "";

    public TextValue(String text) {
        this.text = text;
    }
}
