/*
 * Runs a search from a keyword, a type, a sort and a reverse-sort flag, and receives the full
 * filter list whenever it changes.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.search.SearchFilter;

import java.util.ArrayList;

public interface SearchCallback {
    void onSearch(String keyword, int type, int sort, boolean revertSort);
    void onFiltersChanged(ArrayList<SearchFilter> filters);
}
