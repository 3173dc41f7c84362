/*
 * Drives a five-tab bottom navigation bar inside a given root view: the constructor looks up every
 * tab view and registers itself as their click handler, and each tap goes through onClick to one
 * of the select methods. A select method either reports a reselection or recolors all five labels
 * and icons, with only the chosen tab highlighted, and notifies the listener. Both paths then
 * record the tab in selectedTab and move the backdrop highlight to its horizontal bounds. The
 * profile tab also carries a badge; setBadgeCount shows or hides it, and selecting the profile tab
 * clears it.
 */
package ch.zalridex.android.ui;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.FontPaths;
import ch.zalridex.android.callback.BottomBarListener;
import ch.zalridex.android.util.widget.BadgeDrawable;
import ch.zalridex.android.util.widget.TabColoringImageView;

public class BottomBarController implements View.OnClickListener {

    /**
     * Tab currently shown as selected; null until the first select call, so the first call always
     * takes the recoloring path and reports a selection rather than a reselection.
     */
    private View selectedTab;
    private final BottomBarListener listener;
    private final View rootView;

    /**
     * Looked up in initViews but not read anywhere else in this class.
     */
    private FrameLayout bottomBarContainer;

    private LinearLayout articlesTab;
    private ImageView articlesIcon;
    private TextView articlesLabel;

    private LinearLayout wishlistTab;
    private ImageView wishlistIcon;
    private TextView wishlistLabel;

    private LinearLayout myOffersTab;
    private ImageView myOffersIcon;
    private TextView myOffersLabel;

    private LinearLayout sellTab;
    private ImageView sellIcon;
    private TextView sellLabel;

    private LinearLayout profileTab;
    private ImageView profileIcon;
    private TextView profileLabel;
    /**
     * Image view that holds the count badge drawn by setBadgeCount; it stays gone while the count
     * is zero.
     */
    private ImageView profileBadge;

    /**
     * Every view field is assigned here, and the select methods dereference them without null
     * checks, so the root view must contain all of these ids before the controller is built.
     */
    private void initViews() {
        bottomBarContainer = rootView.findViewById(R.id.bottom_bar_container);
        articlesTab = rootView.findViewById(R.id.bottom_bar_button_top_articles);
        articlesIcon = rootView.findViewById(R.id.bottom_bar_button_top_articles_icon);
        articlesLabel = rootView.findViewById(R.id.bottom_bar_button_top_articles_text);

        wishlistTab = rootView.findViewById(R.id.bottom_bar_button_wishlist);
        wishlistIcon = rootView.findViewById(R.id.bottom_bar_button_wishlist_icon);
        wishlistLabel = rootView.findViewById(R.id.bottom_bar_button_wishlist_text);

        myOffersTab = rootView.findViewById(R.id.bottom_bar_button_my_offers);
        myOffersIcon = rootView.findViewById(R.id.bottom_bar_button_my_offers_icon);
        myOffersLabel = rootView.findViewById(R.id.bottom_bar_button_my_offers_text);

        sellTab = rootView.findViewById(R.id.bottom_bar_button_sell);
        sellIcon = rootView.findViewById(R.id.bottom_bar_button_sell_icon);
        sellLabel = rootView.findViewById(R.id.bottom_bar_button_sell_text);

        profileTab = rootView.findViewById(R.id.bottom_bar_button_profile);
        profileIcon = rootView.findViewById(R.id.bottom_bar_button_profile_icon);
        profileLabel = rootView.findViewById(R.id.bottom_bar_button_profile_text);
        profileBadge = rootView.findViewById(R.id.bottom_bar_button_profile_badge);

        // All five tabs share this one listener; onClick tells them apart by identity.
        articlesTab.setOnClickListener(this);
        wishlistTab.setOnClickListener(this);
        myOffersTab.setOnClickListener(this);
        sellTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
    }

    public BottomBarController(View rootView, BottomBarListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        // Runs last because initViews reads rootView, which has to be assigned first.
        initViews();
    }

    /**
     * A tap on the tab that is already selected only fires the reselect callback and skips
     * recoloring, because the colors are already correct; the backdrop is still refreshed on both
     * paths.
     */
    public void selectArticles() {
        if (selectedTab == articlesTab) {
            listener.onArticlesReselected();
        } else {
            // Colors are read from resources on every selection, not cached, so they follow the
            // current resource configuration.
            int highlightColor = rootView.getResources().getColor(R.color.zalridexGreen);
            int normalColor = rootView.getResources().getColor(R.color.white);

            myOffersLabel.setTextColor(normalColor);
            articlesLabel.setTextColor(highlightColor);
            wishlistLabel.setTextColor(normalColor);
            sellLabel.setTextColor(normalColor);
            profileLabel.setTextColor(normalColor);

            // mutate() gives this icon its own drawable state before the filter is applied;
            // drawables loaded from the same resource otherwise share state, and tinting one could
            // tint the others. SRC_IN keeps the icon's shape and replaces its color.
            myOffersIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            articlesIcon.getDrawable().mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            wishlistIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            sellIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            profileIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

            listener.onArticlesSelected();
        }

        // Assigned after the listener call, so inside the listener selectedTab still refers to the
        // previously selected tab.
        selectedTab = articlesTab;
        // getLeft and getRight are relative to the tab's parent and are zero before layout, so a
        // selection made before the first layout pass puts the highlight at an empty range.
        updateBackdrop(selectedTab.getLeft(), selectedTab.getRight());
    }

    /**
     * Same flow as selectArticles, with the wishlist tab as the highlighted one and the wishlist
     * callbacks.
     */
    public void selectWishlist() {
        if (selectedTab == wishlistTab) {
            listener.onWishlistReselected();
        } else {
            int highlightColor = rootView.getResources().getColor(R.color.zalridexGreen);
            int normalColor = rootView.getResources().getColor(R.color.white);

            myOffersLabel.setTextColor(normalColor);
            articlesLabel.setTextColor(normalColor);
            wishlistLabel.setTextColor(highlightColor);
            sellLabel.setTextColor(normalColor);
            profileLabel.setTextColor(normalColor);

            myOffersIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            articlesIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            wishlistIcon.getDrawable().mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            sellIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            profileIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

            listener.onWishlistSelected();
        }

        selectedTab = wishlistTab;
        updateBackdrop(selectedTab.getLeft(), selectedTab.getRight());
    }

    /**
     * Same flow as selectArticles, with the my-offers tab highlighted and the my-offers callbacks.
     */
    public void selectMyOffers() {
        if (selectedTab == myOffersTab) {
            listener.onMyOffersReselected();
        } else {
            int highlightColor = rootView.getResources().getColor(R.color.zalridexGreen);
            int normalColor = rootView.getResources().getColor(R.color.white);

            myOffersLabel.setTextColor(highlightColor);
            articlesLabel.setTextColor(normalColor);
            wishlistLabel.setTextColor(normalColor);
            sellLabel.setTextColor(normalColor);
            profileLabel.setTextColor(normalColor);

            myOffersIcon.getDrawable().mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            articlesIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            wishlistIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            sellIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            profileIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

            listener.onMyOffersSelected();
        }

        selectedTab = myOffersTab;
        updateBackdrop(selectedTab.getLeft(), selectedTab.getRight());
    }

    /**
     * Same flow as selectArticles, with the sell tab highlighted and the sell callbacks.
     */
    public void selectSell() {
        if (selectedTab == sellTab) {
            listener.onSellReselected();
        } else {
            int normalColor = rootView.getResources().getColor(R.color.white);
            int highlightColor = rootView.getResources().getColor(R.color.zalridexGreen);

            myOffersLabel.setTextColor(normalColor);
            articlesLabel.setTextColor(normalColor);
            wishlistLabel.setTextColor(normalColor);
            sellLabel.setTextColor(highlightColor);
            profileLabel.setTextColor(normalColor);

            myOffersIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            articlesIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            wishlistIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            sellIcon.getDrawable().mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            profileIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

            listener.onSellSelected();
        }

        selectedTab = sellTab;
        updateBackdrop(selectedTab.getLeft(), selectedTab.getRight());
    }

    /**
     * Same flow as the other select methods, but it also ends by clearing the profile badge,
     * whether the tab was newly selected or reselected.
     */
    public void selectProfile() {

        if (selectedTab == profileTab) {
            listener.onProfileReselected();
        } else {
            int normalColor = rootView.getResources().getColor(R.color.white);
            int highlightColor = rootView.getResources().getColor(R.color.zalridexGreen);

            myOffersLabel.setTextColor(normalColor);
            articlesLabel.setTextColor(normalColor);
            wishlistLabel.setTextColor(normalColor);
            sellLabel.setTextColor(normalColor);
            profileLabel.setTextColor(highlightColor);

            myOffersIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            articlesIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            wishlistIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            sellIcon.getDrawable().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            profileIcon.getDrawable().mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);

            listener.onProfileSelected();
        }

        selectedTab = profileTab;
        updateBackdrop(selectedTab.getLeft(), selectedTab.getRight());
        // Passing zero takes the hide branch of setBadgeCount, so opening the profile tab always
        // removes the badge.
        setBadgeCount(0);
    }

    @Override
    public void onClick(View v) {

        // The checks are separate ifs rather than an else chain; each tab is a distinct view, so a
        // click matches at most one of them. A view that is not one of the five tabs does nothing.
        if (v == myOffersTab) {
            selectMyOffers();
        }

        if (v == sellTab) {
            selectSell();
        }

        if (v == profileTab) {
            selectProfile();
        }

        if (v == wishlistTab) {
            selectWishlist();
        }

        if (v == articlesTab) {
            selectArticles();
        }
    }

    /**
     * Zero hides the badge. Any other value, negatives included, builds and shows a new drawable.
     * For example, 5 shows a number-style badge, and 1200 is above 999, so it switches to the text
     * style with the fixed overflow text.
     */
    public void setBadgeCount(int count) {
        if (count == 0) {
            profileBadge.setVisibility(View.GONE);
        } else {
            // The typeface is loaded from assets on every non-zero call and is not cached.
            Typeface typeface = Typeface.createFromAsset(rootView.getContext().getAssets(),
                    FontPaths.getLightFontPath());
            // getDimension returns pixels as a float; the cast truncates it, so 13.5px becomes 13.
            int textSize = (int) rootView.getResources().getDimension(R.dimen.bottom_bar_text_small);

            BadgeDrawable.BadgeDrawableBuilder badgeBuilder = new BadgeDrawable.BadgeDrawableBuilder()
                    .setShape(BadgeDrawable.STYLE_NUMBER)
                    .setBackgroundColor(rootView.getResources().getColor(R.color.orange))
                    .setCount(count)
                    .setTextColor(rootView.getResources().getColor(R.color.white))
                    .setTextSize(textSize)
                    .setTypeface(typeface);

            if (count > 999) {
                // The builder setters return the builder, so this call overrides the number shape
                // set above. It only takes effect because build() runs after this check.
                badgeBuilder.setShape(BadgeDrawable.STYLE_TEXT).setOverflowText("99+");
            }

            BadgeDrawable badgeDrawable = badgeBuilder.build();

            profileBadge.setImageDrawable(badgeDrawable);
            profileBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The backdrop is looked up on each call rather than kept in a field. invalidate() asks it to
     * redraw with the new range.
     */
    private void updateBackdrop(int left, int right) {
        TabColoringImageView backdrop = rootView.findViewById(R.id.bottom_bar_button_backdrop);
        backdrop.setHighlightRange(left, right);
        backdrop.invalidate();
    }
}
