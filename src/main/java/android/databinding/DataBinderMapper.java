/*
 * Maps each data-bound layout of the app to its generated binding class. getLayoutId turns a root
 * view's tag into a layout resource id, and getDataBinder turns that id plus the inflated view
 * into a binding by calling the matching class's static bind with the given component. Both
 * methods test the same layouts, one equality check after another. A layout added to one method
 * must also be added to the other, or a tag resolves to an id that gets no binding. An unknown tag
 * gives 0 and an unknown id gives null.
 */
package android.databinding;

import ch.zalridex.android.R;
import ch.zalridex.android.databinding.*;

/**
 * The layout-to-binding mapper that the data-binding compiler would generate for this app (the
 * runtime's DataBindingUtil creates one and asks it for the binding of each data-bound layout).
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    /**
     * Holds no state, so one instance can answer every lookup.
     */
    public DataBinderMapper() {
    }

    /**
     * Walks the chain of id comparisons until one matches. For example, the id of card_rating
     * returns CardRatingBinding.bind(view, bindingComponent). The view must be the root of that
     * layout.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        if (layoutId == R.layout.activity_add_collectable_item) {
            return AddCollectableItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.article_card_buy) {
            return ArticleCardBuyBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.article_card_simple_view) {
            return ArticleCardSimpleViewBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.article_card_trade_view) {
            return ArticleCardTradeViewBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.article_card_trade_view_open_item) {
            return ArticleCardTradeViewOpenItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.card_article_horizontal) {
            return CardArticleHorizontalBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.card_offer_tile) {
            return CardOfferTileBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.card_profile_view) {
            return CardProfileViewBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.card_rating) {
            return CardRatingBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.category_header) {
            return CategoryHeaderBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.category_item) {
            return CategoryItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.collectable_selected_item) {
            return CollectableSelectedItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.content_activity_profile) {
            return ContentActivityProfileBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.content_add_custom_article) {
            return ContentAddCustomArticleBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.content_post_item) {
            return ContentPostItemBinding.bind(view, bindingComponent);
        }
        // Binding class names do not always follow the layout name: card_offer_for_article binds
        // through OfferForArticleCardBinding, and card_offer_offer_view binds through
        // OfferViewBinding.
        if (layoutId == R.layout.card_offer_for_article) {
            return OfferForArticleCardBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.card_offer_offer_view) {
            return OfferViewBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.payment_method_item) {
            return PaymentMethodItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.point_package_item) {
            return PointPackageItemBinding.bind(view, bindingComponent);
        }
        // The two transaction_details layouts drop "View" from their binding names.
        if (layoutId == R.layout.transaction_details_address_card_view) {
            return TransactionDetailsAddressCardBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.transaction_details_card_view) {
            return TransactionDetailsCardBinding.bind(view, bindingComponent);
        }
        // konto_item binds through AccountItemBinding, not a class named after the layout.
        if (layoutId == R.layout.konto_item) {
            return AccountItemBinding.bind(view, bindingComponent);
        }
        // Any id not listed above gets null. That includes the 0 that getLayoutId returns for an
        // unknown tag.
        return null;
    }

    /**
     * Returns null for every layout and view array, so a layout with several root views never gets
     * a binding here.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // no layout of this app has a merge root
        return null;
    }

    /**
     * Expects the tag form "layout/<layout name>_0" and compares it exactly and case-sensitively.
     * For example, "layout/card_rating_0" gives R.layout.card_rating, while "layout/card_rating_1"
     * or "Layout/card_rating_0" gives 0.
     */
    int getLayoutId(String tag) {
        // Checked first because every later test calls equals on the tag itself.
        if (tag == null) {
            return 0;
        }
        if (tag.equals("layout/activity_add_collectable_item_0")) {
            return R.layout.activity_add_collectable_item;
        }
        if (tag.equals("layout/article_card_buy_0")) {
            return R.layout.article_card_buy;
        }
        if (tag.equals("layout/article_card_simple_view_0")) {
            return R.layout.article_card_simple_view;
        }
        if (tag.equals("layout/article_card_trade_view_0")) {
            return R.layout.article_card_trade_view;
        }
        if (tag.equals("layout/article_card_trade_view_open_item_0")) {
            return R.layout.article_card_trade_view_open_item;
        }
        if (tag.equals("layout/card_article_horizontal_0")) {
            return R.layout.card_article_horizontal;
        }
        if (tag.equals("layout/card_offer_tile_0")) {
            return R.layout.card_offer_tile;
        }
        if (tag.equals("layout/card_profile_view_0")) {
            return R.layout.card_profile_view;
        }
        if (tag.equals("layout/card_rating_0")) {
            return R.layout.card_rating;
        }
        if (tag.equals("layout/category_header_0")) {
            return R.layout.category_header;
        }
        if (tag.equals("layout/category_item_0")) {
            return R.layout.category_item;
        }
        if (tag.equals("layout/collectable_selected_item_0")) {
            return R.layout.collectable_selected_item;
        }
        if (tag.equals("layout/content_activity_profile_0")) {
            return R.layout.content_activity_profile;
        }
        if (tag.equals("layout/content_add_custom_article_0")) {
            return R.layout.content_add_custom_article;
        }
        if (tag.equals("layout/content_post_item_0")) {
            return R.layout.content_post_item;
        }
        if (tag.equals("layout/card_offer_for_article_0")) {
            return R.layout.card_offer_for_article;
        }
        if (tag.equals("layout/card_offer_offer_view_0")) {
            return R.layout.card_offer_offer_view;
        }
        if (tag.equals("layout/payment_method_item_0")) {
            return R.layout.payment_method_item;
        }
        if (tag.equals("layout/point_package_item_0")) {
            return R.layout.point_package_item;
        }
        if (tag.equals("layout/transaction_details_address_card_view_0")) {
            return R.layout.transaction_details_address_card_view;
        }
        if (tag.equals("layout/transaction_details_card_view_0")) {
            return R.layout.transaction_details_card_view;
        }
        if (tag.equals("layout/konto_item_0")) {
            return R.layout.konto_item;
        }
        // Android never assigns 0 as a resource id, so 0 stands for "no data-bound layout".
        return 0;
    }

    String convertBrIdToString(int id) {
        // the bindings use their own variable ids (no shared BR class), so there is no name table
        return null;
    }
}
