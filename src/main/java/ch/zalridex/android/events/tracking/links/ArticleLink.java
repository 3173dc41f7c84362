/*
 * Immutable link entry holding a title, a URI, a highlighted flag and a listing category;
 * LinkParams copies all but the category.
 */
package ch.zalridex.android.events.tracking.links;

import android.net.Uri;

import ch.zalridex.android.listing.Listing;

public class ArticleLink {
    private final String title;
    private final Uri uri;
    private final boolean highlighted;
    private final Listing category;

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public Listing getCategory() {
        return category;
    }

    /**
     * The argument order differs from the field order: highlighted comes first, before title, uri
     * and category.
     */
    public ArticleLink(boolean highlighted, String title, Uri uri, Listing category) {
        this.title = title;
        this.uri = uri;
        this.highlighted = highlighted;
        this.category = category;
    }
}
