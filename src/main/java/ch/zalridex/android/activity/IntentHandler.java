package ch.zalridex.android.activity;

import android.content.Intent;

import ch.zalridex.android.model.payment.PaymentAmount;

/**
 * Opens the part of the tabs screen that the starting intent asks for: the sell tab for the
 * "sell" shortcut, an offer from a push, a trade in the profile, or a tab by its fragment tag.
 */
class IntentHandler {

    private final TabsActivity tabsActivity;

    IntentHandler(TabsActivity tabsActivity) {
        this.tabsActivity = tabsActivity;
    }

    /**
     * Returns false when the intent asks for nothing, so the caller shows the default tab.
     */
    boolean handleIntent(Intent intent) {
        if (intent == null) return false;

        if ("action_sell_item".equals(intent.getAction())) {
            tabsActivity.showSell();
            return true;
        }

        if (intent.hasExtra("ch.zalridex.android.extra_offer_id")) {
            tabsActivity.showArticles();
            PaymentAmount pendingPayment = intent.getParcelableExtra("ch.zalridex.android.ex_propal_info");
            tabsActivity.openOfferById(intent.getLongExtra("ch.zalridex.android.extra_offer_id", 0L), pendingPayment);
            return true;
        }

        if (intent.hasExtra("ch.zalridex.android.extra_trade_id") || intent.hasExtra("ch.zalridex.android.extra_notification_id")) {
            tabsActivity.showProfile(intent.getExtras());
            return true;
        }

        String tag = intent.getStringExtra("ch.zalridex.android.extra_fragment_to_show_tag");
        if (tag == null) return false;
        if (tag.equalsIgnoreCase("FRAGMENT_TAG_TOP_ARTICLES")) {
            tabsActivity.showArticles();
        } else if (tag.equalsIgnoreCase("FRAGMENT_TAG_WISHLIST")) {
            tabsActivity.getBottomBarController().selectWishlist();
        } else if (tag.equalsIgnoreCase("FRAGMENT_TAG_OFFERS")) {
            tabsActivity.showMyOffers();
        } else if (tag.equalsIgnoreCase("FRAGMENT_TAG_PROFILE")) {
            tabsActivity.showProfile(null);
        } else if (tag.equalsIgnoreCase("CATEGORY_SELECTION_FRAGMENT")) {
            tabsActivity.showSell();
        } else {
            return false;
        }
        return true;
    }
}
