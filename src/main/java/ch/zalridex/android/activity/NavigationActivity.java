package ch.zalridex.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.model.payment.PaymentAmount;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.search2.SearchResult;
import ch.zalridex.android.util.FacebookShare;

/**
 * Base of the app's screens: the toolbar title and back button, and the members that open the
 * other screens.
 */
public abstract class NavigationActivity extends LocalizedBaseActivity {

    private static final int REQUEST_CAMERA_PERMISSION = 97;

    /**
     * The title is kept as the activity title too, so getTitle returns it.
     */
    public void setScreenTitle(String title) {
        setTitle((CharSequence) title);
        View titleView = findViewById(R.id.toolbar_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        View backButton = findViewById(R.id.toolbar_back_button);
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public Context getAttachedContext() {
        return this;
    }

    /**
     * Opens the barcode scanner once the camera may be used. A refusal opens it with the camera
     * disabled.
     */
    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openBarcodeScanner(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void openBarcodeScanner(boolean cameraDisabled) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        intent.putExtra("ch.zalridex.android.extra_camera_is_disabled", cameraDisabled);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openBarcodeScanner(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook share dialog reports its outcome through the share's callback manager.
        if (FacebookShare.getCallbackManager() != null) {
            FacebookShare.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the edit form of an offer. A pending payment carries the price to suggest and its
     * message.
     */
    public void openOffer(Offer offer, View sharedView, PaymentAmount pendingPayment) {
        Intent intent = new Intent(this, CreateOfferActivity.class);
        intent.putExtra("ch.zalridex.android.extra_offer", (Parcelable) offer);
        putPendingPayment(intent, pendingPayment);
        if (sharedView != null) {
            startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(sharedView, 0, 0,
                    sharedView.getWidth(), sharedView.getHeight()).toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the edit form of an offer for an article of an open category (type 3).
     */
    public void openAddOpenArticle(Offer offer, Listing listing, PaymentAmount pendingPayment) {
        Intent intent = new Intent(this, AddOpenArticleActivity.class);
        intent.putExtra("ch.zalridex.android.extra_offer", (Parcelable) offer);
        intent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) listing);
        putPendingPayment(intent, pendingPayment);
        startActivity(intent);
    }

    private void putPendingPayment(Intent intent, PaymentAmount pendingPayment) {
        if (pendingPayment != null) {
            intent.putExtra("ch.zalridex.android.extra_info_message", pendingPayment.text);
            intent.putExtra("ch.zalridex.android.extra_price", pendingPayment.amount);
        }
    }

    /**
     * Opens the form for a new offer in the category: open articles (type 3) are posted with
     * photos, the others are chosen from the category's items.
     */
    public void openCreateOffer(Listing category, View sharedView) {
        Intent intent = new Intent(this, category != null && category.type == 3 ? AddOpenArticleActivity.class : AddCollectibleItemActivity.class);
        intent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) category);
        startActivity(intent);
    }

    /**
     * Opens the free gifts at the given page position of the search result.
     */
    public void openFreeGiftAt(int x, int y, SearchResult result) {
        Intent intent = new Intent(this, FreeGiftActivity.class);
        intent.putExtra("ch.zalridex.android.extra_free_gift_object", (Parcelable) result);
        intent.putExtra("ch.zalridex.android.extra_coordinate_x", x);
        intent.putExtra("ch.zalridex.android.extra_coordinate_y", y);
        startActivity(intent);
    }

    public void openFreeGifts() {
        startActivity(new Intent(this, FreeGiftActivity.class));
    }

    /**
     * Switches the tabs screen to the tab with the given fragment tag.
     */
    public void openTabsFragment(String tag) {
        Intent intent = new Intent(this, TabsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ch.zalridex.android.extra_fragment_to_show_tag", tag);
        startActivity(intent);
    }

    /**
     * Opens a server page: 87 is help, 88 the terms.
     */
    public void openWebPage(int page) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("ch.zalridex.android.extra_screen_title", getString(page == 88 ? R.string.tos_activity_title : R.string.help_activity_title));
        intent.putExtra("ch.zalridex.android.extra_page_to_load", page);
        startActivity(intent);
    }

    public void openProfileSettings() {
        startActivity(new Intent(this, ProfileSettingsActivity.class));
    }

    public void openPushSettings() {
        startActivity(new Intent(this, PushSettingsActivity.class));
    }

    public void openContactSupport() {
        startActivity(new Intent(this, ContactSupportActivity.class));
    }

    public void openExchangeFees() {
        startActivity(new Intent(this, ExchangeFeesActivity.class));
    }

    public void openLoadMoney() {
        startActivity(new Intent(this, LoadMoneyActivity.class));
    }

    public void openBuyPoints() {
        startActivity(new Intent(this, BuyPointsActivity.class));
    }

    public void openRatings() {
        startActivity(new Intent(this, RatingsActivity.class));
    }

    public void openAccountSettings() {
        startActivity(new Intent(this, KontoActivity.class));
    }

    /**
     * Opens login as the only screen, as after logging out.
     */
    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
