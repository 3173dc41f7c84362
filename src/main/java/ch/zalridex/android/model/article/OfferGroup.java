package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents a group offer configuration object. This type of offer
 * contains a group of individually selected articles.
 */
public class OfferGroup {

    /**
     * Each entry is one selected article with its own count and price.
     */
    @Expose
    @SerializedName("articles")
    public ArrayList<ArticleItem> articles;
    @Expose
    @SerializedName("description")
    public String description;
    /**
     * Read from and written to the JSON key "offerData".
     */
    @Expose
    @SerializedName("offerData")
    public ArrayList<StringPair> offerEntries;
}
