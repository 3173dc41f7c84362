/*
 * Listener for bind, update and removal events on list holders and bind events on card holders,
 * with a default onReset that hands the listener itself to ListenerHelper.attach.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.adapter.ArticleCardAdapter;
import ch.zalridex.android.adapter.ArticleListAdapter;

public interface ConfigListener {
    void onItemUpdated(ArticleListAdapter.ArticleListViewHolder holder);
    void onItemBound(ArticleListAdapter.ArticleListViewHolder holder);
    void onCardBound(ArticleCardAdapter.ArticleCardViewHolder holder);
    void onItemRemoved(ArticleListAdapter.ArticleListViewHolder holder);
    /**
     * Implementations that don't override this pass themselves to ListenerHelper.attach.
     */
    default void onReset() {
        ListenerHelper.attach(this);
    }
}
