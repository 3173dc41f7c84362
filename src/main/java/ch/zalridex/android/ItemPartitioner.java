/*
 * Splits search rules into two static lists: featured (onIndex) and listed (onListings). A rule
 * with both flags lands in both lists, and one with neither is dropped. partition clears and
 * refills the lists in place, so lists returned earlier by getItemsFor show the new contents.
 */
package ch.zalridex.android;

import ch.zalridex.android.search.SearchRule;

import java.util.ArrayList;
import java.util.List;

public class ItemPartitioner {

    private static final List<SearchRule> listedItems = new ArrayList<>();
    private static final List<SearchRule> featuredItems = new ArrayList<>();

    public static List<SearchRule> getItemsFor(boolean featured) {
        return featured ? featuredItems : listedItems;
    }

    public static void partition(List<SearchRule> items) {
        // A null argument throws only after both lists have been cleared.
        featuredItems.clear();
        listedItems.clear();
        for (SearchRule item : items) {
            if (item.onIndex) {
                featuredItems.add(item);
            }

            if (item.onListings) {
                listedItems.add(item);
            }
        }
    }
}
