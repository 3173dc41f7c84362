/*
 * Link parameters built either from a map of extras or by copying an ArticleLink.
 */
package ch.zalridex.android.events.tracking.links;

import android.net.Uri;

import java.util.HashMap;

public class LinkParams {
    private final String title;
    private final Uri uri;
    private final boolean highlighted;
    private HashMap<String, String> extras;

    public LinkParams(HashMap<String, String> extras) {
        // A map-built instance has an empty title, no URI and no highlight.
        this.title = "";
        this.uri = null;
        this.highlighted = false;
        this.extras = extras;
    }

    public LinkParams(ArticleLink link) {
        // The category is not copied, and extras stays null here, so getExtras returns null for
        // link-built instances.
        this.title = link.getTitle();
        this.uri = link.getUri();
        this.highlighted = link.isHighlighted();
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }
}
