/*
 * Receives single search filters as they are added or removed, plus one call to clear them all.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.search.SearchFilter;

public interface FavoriteCallback {
    void onFilterAdded(SearchFilter filter);
    void onFilterRemoved(SearchFilter filter);
    void onClearAll();
}
