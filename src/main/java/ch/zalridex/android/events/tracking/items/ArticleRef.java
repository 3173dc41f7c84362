/*
 * Immutable holder for a single article id, set once at construction.
 */
package ch.zalridex.android.events.tracking.items;

public class ArticleRef {
    private final long articleId;

    public ArticleRef(long articleId) {
        this.articleId = articleId;
    }

    public long getArticleId() {
        return articleId;
    }
}
