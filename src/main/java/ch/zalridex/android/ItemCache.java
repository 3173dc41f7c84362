/*
 * Caches two category trees in static fields and offers depth-first searches over Listing trees.
 * Each tree is loaded lazily from AppPreferences through the application instance on first read.
 * findPath records the chain of ancestors down to a matching id. areRelated compares two such
 * chains, and buildLabel joins the names along one. The setters replace the cached lists directly,
 * and clearPreferences empties the stored copies without touching the in-memory ones.
 */
package ch.zalridex.android;

import android.content.Context;

import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ItemCache {

    private static List<Listing> items;
    private static List<Listing> categories;

    public static List<Listing> getItems() {
        // Only a non-null result stays cached, so a null load is retried on every call.
        if (items == null) {
            items = AppPreferences.getCategoriesFull(ZalridexApp.getInstance());
        }

        return items;
    }

    public static List<Listing> getCategories() {
        if (categories == null) {
            categories = AppPreferences.getCategoriesSmall(ZalridexApp.getInstance());
        }

        return categories;
    }

    public static void setCategories(List<Listing> categories) {
        ItemCache.categories = categories;
    }

    public static void setItems(List<Listing> items) {
        ItemCache.items = items;
    }

    /**
     * Searches in pre-order, trying each node before its children and earlier siblings first. The
     * first match wins when ids repeat. Returns null for a null list or when no id matches.
     */
    public static Listing findItem(List<Listing> categories, int id) {
        if (categories != null) {
            for (Listing item : categories) {
                if (item.id == id) {
                    return item;
                } else if (item.children != null && item.children.size() != 0) {
                    Listing searchResult = findItem(item.children, id);
                    if (searchResult != null) {
                        return searchResult;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Backtracks: each node with children is pushed before descending and removed again if its
     * subtree has no match. On success, path holds the chain from the root to the match. For
     * example, finding id 7 under root id 1 leaves path as [1, 7]. On failure, path ends empty.
     */
    private static Listing findPath(List<Listing> categories, ArrayList<Listing> path, int id) {
        if (categories != null) {
            for (Listing item : categories) {
                if (item.id == id) {
                    path.add(item);
                    return item;
                } else if (item.children != null && item.children.size() != 0) {
                    path.add(item);
                    Listing searchResult = findPath(item.children, path, id);
                    if (searchResult != null) {
                        return searchResult;
                    }
                    path.remove(item);
                }
            }
        }
        return null;
    }

    /**
     * Two ids count as related when their matches share the same parent, or when one match lies on
     * the other's path, as ancestor or as the same node. For example, paths [1,4] and [1,9] share
     * parent 1, so the result is true. Paths [1] and [1,4] are also related, because node 1 is in
     * the second path. Top-level siblings have no parent and are related only through the contains
     * check.
     */
    public static boolean areRelated(List<Listing> categories, int selected, int other) {
        ArrayList<Listing> first = new ArrayList<>();
        ArrayList<Listing> second = new ArrayList<>();
        findPath(categories, first, selected);
        findPath(categories, second, other);
        int firstSize = first.size();
        int secondSize = second.size();
        if (firstSize >= 1 && secondSize >= 1) {
            Listing secondToLast1 = firstSize > 1 ? (Listing) first.get(firstSize - 2) : null;
            Listing secondToLast2 = secondSize > 1 ? (Listing) second.get(secondSize - 2) : null;
            if (secondToLast1 != null && secondToLast2 != null && secondToLast1.id == secondToLast2.id) {
                return true;
            }
        }

        // The sizes are checked again because the block above returns only on a shared parent.
        return firstSize >= 1 && secondSize >= 1 && (first.contains(second.get(secondSize - 1)) || second.contains(first.get(firstSize - 1)));
    }

    private static String joinNames(ArrayList<Listing> categories) {
        StringBuilder path = new StringBuilder();
        for (Listing i : categories) {
            // Spaces are stripped from each name, and the appended separator is empty, so the
            // names are concatenated directly.
            path.append(i.name.replaceAll(" ", "")).append("");
        }
        path.delete(path.length() - "".length(), path.length());
        return path.toString();
    }

    /**
     * An unknown id gives an empty path and an empty label. A top-level category, with a path of
     * size 1, gets allItemsLabel plus ": " as a prefix. The cast to int truncates ids outside the
     * int range.
     */
    public static String buildLabel(long categoryId, String allItemsLabel) {
        ArrayList<Listing> path = new ArrayList<>();
        findPath(getItems(), path, (int) categoryId);

        String output = joinNames(path);

        return (path.size() == 1 ? allItemsLabel + ": " : "") + output;
    }

    /**
     * Only the persisted strings are reset. The cached lists stay in memory until they are
     * replaced through the setters.
     */
    public static void clearPreferences(Context context) {
        AppPreferences.setCategoriesFull(context, "");
        AppPreferences.setCategoriesSmall(context, "");
    }
}
