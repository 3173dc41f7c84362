/*
 * Holds one article entry of a group offer: its id, count and price map to JSON, while the note
 * stays local. Two items are equal when their article ids match, whatever their count, price or
 * note.
 */
package ch.zalridex.android.model.article;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents one individually offered article inside a group offer.
 */
public class ArticleItem {

    @Expose
    @SerializedName("articleID")
    private long articleId;
    @Expose
    @SerializedName("count")
    public int count;
    @Expose
    @SerializedName("price")
    public double price;
    /**
     * Excluded from Gson in both directions, so the note only lives in memory.
     */
    @Expose(serialize = false, deserialize = false)
    public String note;

    public ArticleItem(long articleId, int count, double price, String note) {
        this.articleId = articleId;
        this.count = count;
        this.price = price;
        this.note = note;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ArticleItem) {
            return ((ArticleItem) o).articleId == articleId;
        }
        return false;
    }
}
