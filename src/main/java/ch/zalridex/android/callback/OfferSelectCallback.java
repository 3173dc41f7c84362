/*
 * Receives the SearchRule that was picked.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.search.SearchRule;

public interface OfferSelectCallback {
    void onRuleSelected(SearchRule rule);
}
