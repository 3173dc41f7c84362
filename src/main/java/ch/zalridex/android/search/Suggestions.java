/*
 * Wraps the suggestions array from JSON as a list of string pairs, which stays empty when the key
 * is absent.
 */
package ch.zalridex.android.search;

import ch.zalridex.android.model.article.StringPair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Suggestions {
    @SerializedName(value = "suggestions")@Expose
    public ArrayList<StringPair> suggestions=new ArrayList<>();

}
