/*
 * Pairs an article id with a URL, which Gson reads from the JSON keys "id" and "url".
 */
package ch.zalridex.android.offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticleLink {

    @Expose
    @SerializedName("id")
    public long articleId;

    @Expose
    @SerializedName("url")
    public String url;
}
