package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents a single page of articles from the server with the total amount of
 * article entries.
 */
public class ArticlePage {

    @Expose
    @SerializedName("articles")
    public ArrayList<Article> articles;
    /**
     * Counts all entries on the server, not only those in articles.
     */
    @Expose
    @SerializedName("total")
    public int total;
}
