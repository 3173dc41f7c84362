package ch.zalridex.android.callback;

/**
 * Receives the bottom bar's tab choices: a tab chosen anew, or the current tab chosen again.
 */
public interface BottomBarListener {
    void onArticlesSelected();
    void onArticlesReselected();
    void onWishlistSelected();
    void onWishlistReselected();
    void onMyOffersSelected();
    void onMyOffersReselected();
    void onSellSelected();
    void onSellReselected();
    void onProfileSelected();
    void onProfileReselected();
}
