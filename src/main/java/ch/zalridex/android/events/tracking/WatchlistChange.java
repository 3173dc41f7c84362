/*
 * Event carrying an article id and whether it was added, which also logs an analytics event when
 * it is built.
 */
package ch.zalridex.android.events.tracking;

import android.os.Bundle;

import ch.zalridex.android.ZalridexApp;

public class WatchlistChange {

    private final boolean added;
    private final long articleId;

    public WatchlistChange(long articleId, boolean added, boolean wasAdded) {
        this.articleId = articleId;
        this.added = added;

        // Logging happens only when added is true and the app and its analytics are available.
        if (added && ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
            Bundle bundle = new Bundle();

            bundle.putString("article_id", String.valueOf(articleId));

            // The name follows wasAdded: true logs the removed event and false logs the added one.
            String event = wasAdded ?
                    "android_removed_from_merkliste" :
                    "android_added_to_merkliste";

            ZalridexApp.getInstance().getAnalytics().logEvent(event, bundle);
        }
    }

    public boolean isAdded() {
        return added;
    }
}
