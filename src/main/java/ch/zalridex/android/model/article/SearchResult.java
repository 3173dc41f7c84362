/*
 * Search response holding the total hit count, the returned articles, categories, filter strings
 * and the sort the server applied.
 */
package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {
    @SerializedName("total")
    @Expose
    public long total;

    @SerializedName("articles")
    @Expose
    public ArrayList<Article> articles;

    @SerializedName("categories")
    @Expose
    public ArrayList<Object> categories;

    @SerializedName("searchFilters")
    @Expose
    public ArrayList<String> searchFilters;

    @SerializedName("appliedSort")
    @Expose
    public int appliedSort;

    /**
     * Starts all three lists empty, so a result whose JSON lacks those keys still has lists to
     * iterate, because Gson fills objects created through this no-argument constructor.
     */
    public SearchResult() {
        articles = new ArrayList<>();
        categories = new ArrayList<>();
        searchFilters = new ArrayList<>();
    }
}
