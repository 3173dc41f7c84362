/*
 * Robolectric tests of the Sell flows: selling by barcode, posting an own article with a photo,
 * selling several collectible items as one offer, and editing an own offer. Each test starts from
 * the tabs screen with the logged-in demo user and drives real activities by clicking their views.
 * follow is used to get each activity the previous screen started. Results are checked against the
 * backend's own offer list through myOffers and offered, which use the token the app holds in
 * Credentials.backendOverride, so they are only called after startTabs. Asynchronous work is
 * awaited by polling with waitFor and by advancing the main looper's fake clock.
 */
package ch.zalridex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import ch.zalridex.android.activity.AddCollectibleItemActivity;
import ch.zalridex.android.activity.AddOpenArticleActivity;
import ch.zalridex.android.activity.BarcodeScannerActivity;
import ch.zalridex.android.activity.CreateOfferActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.adapter.DropDownAdapter;
import ch.zalridex.android.adapter.UploadImageAdapter;
import ch.zalridex.android.databinding.ContentAddCustomArticleBinding;
import ch.zalridex.android.model.article.Category;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.service.BackgroundIntercom;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling: by barcode, an own article with a photo, collectible items; all from the Sell tab. */
public class SellingTest extends AppTest {

    /** The Sell tab of the tabs screen, after the start with the demo user. */
    private static TabsActivity sellTab() {
        // The same activity is returned after the tab switch, so callers tap and follow from this
        // instance.
        TabsActivity tabs = startTabs();
        tabs.findViewById(R.id.bottom_bar_button_sell).performClick();
        return tabs;
    }



    /**
     * The list is fetched synchronously on the test thread, and only the first page is read:
     * offset 0, at most 48 offers. An offer beyond that page is not seen by offered.
     */
    private static List<Offer> myOffers() throws IOException {
        return ApiClient.getInstance().getService().getMyOffers(0, 48, Credentials.backendOverride, null, null).execute().body();
    }

    /**
     * The title and the price must both match, and the price is compared exactly as a double. For
     * example, offered("Homo faber", 85) is true only once an offer of that article priced 85.0
     * exists.
     */
    private static boolean offered(String title, double price) throws IOException {
        return myOffers().stream().anyMatch(o -> o.article.title.equals(title) && o.price == price);
    }

    @Test
    public void sellAnArticleFoundByItsBarcode() throws IOException {
        // The camera permission is granted so that the scanner does not take the denied path that
        // the no-camera test checks.
        shadowOf(ZalridexApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // A package with this name is registered with the shadow PackageManager, so the app sees
        // it as installed when it decides on the share switch.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(ZalridexApp.getInstance().getPackageManager()).installPackage(facebook);
        TabsActivity tabs = sellTab();
        // This category opens the barcode scanner rather than a form.
        tap(tabs, "Bücher");
        BarcodeScannerActivity scanner = follow(tabs, BarcodeScannerActivity.class);
        // The camera and the speaker are devices: the scan reaches the code through its barcode callback.
        ((BeepManager) ReflectionHelpers.getField(scanner, "beepManager")).setBeepEnabled(false);
        // The private callback is pulled out of the inner barcode view by reflection. Results can
        // then be fed straight in as if a code had been decoded.
        CompoundBarcodeView camera = scanner.findViewById(R.id.barcode_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        // An EAN-13 that no article has comes first. It must produce the error text and no started
        // screen.
        callback.barcodeResult(new BarcodeResult(new Result("7640000123457", null, null, BarcodeFormat.EAN_13), null));
        // The main looper's fake clock is moved 600 ms, so work the scanner posted or delayed
        // after a result can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("unknown barcode", () -> visibleTexts(scanner.getWindow().getDecorView()).contains("No article has the barcode 7640000123457"));
        // The unknown code must not open anything. It is peeked rather than taken, so the queue
        // stays intact for the next step.
        assertNull(shadowOf(scanner).peekNextStartedActivity());
        // The same callback is reused for a known code, and this one must lead to a started
        // screen.
        callback.barcodeResult(new BarcodeResult(new Result("9783518368541", null, null, BarcodeFormat.EAN_13), null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("lookup", () -> shadowOf(scanner).peekNextStartedActivity() != null);

        // The lookup's result opens the offer form, already filled with the article's title.
        CreateOfferActivity create = follow(scanner, CreateOfferActivity.class);
        assertTrue(visibleTexts(create.getWindow().getDecorView()).contains("Homo faber"));
        // Sharing is offered only below API level 30, whatever the number of offers.
        assertFalse(((Switch) create.findViewById(R.id.post_article_share_facebook_switch)).isChecked());
        TextView price = create.findViewById(R.id.post_article_price);
        // A price of 0.5 is outside the allowed range. Posting then puts the range error on the
        // field itself, and the form stays open.
        price.setText("0.5");
        create.findViewById(R.id.post_article_post_button).performClick();
        assertEquals(create.getString(R.string.error_invalid_pricerange), String.valueOf(price.getError()));
        assertFalse(create.isFinishing());

        // With a valid price, a description and the small turbo option switched on, posting
        // finishes the form at once. The offer is then checked on the server.
        price.setText("85");
        ((TextView) create.findViewById(R.id.post_article_additional_info_edittext)).setText("Kaum gelesen.");
        create.findViewById(R.id.post_article_small_turbo_switch).performClick();
        create.findViewById(R.id.post_article_post_button).performClick();
        assertTrue(create.isFinishing());
        // waitFor takes a lambda that cannot throw IOException, so a network failure is rethrown
        // as an AssertionError and fails the test.
        waitFor("offer created", () -> {
            try {
                return offered("Homo faber", 85);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // The offer is found by its price of 85. The wait above guarantees that it exists, so
        // get() does not fail here.
        Offer created = myOffers().stream().filter(o -> o.price == 85).findFirst().get();
        assertEquals("Kaum gelesen.", created.description);
        // Turning on the small turbo switch is expected to store promotion option key 1.
        assertEquals("1", String.valueOf(created.promoOption.key));
    }

    @Test
    public void postAnOwnArticleWithAPhoto() throws IOException {
        // The storage permission lets the gallery choice proceed without a permission prompt.
        shadowOf(ZalridexApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload job needs a network; the device reports one (the Robolectric default does not
        // always survive the earlier test classes).
        shadowOf(ZalridexApp.getInstance().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TabsActivity tabs = sellTab();
        // This category opens the free-form article screen rather than the scanner.
        tap(tabs, "Diverses");
        AddOpenArticleActivity open = follow(tabs, AddOpenArticleActivity.class);

        // The photo: from the gallery, through the square crop, then up through the background service.
        tap(open, "Add photo");
        // The gallery choice in the photo dialog starts the picker activity. Its result is
        // supplied below.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_gallery).performClick();
        // An 8 by 8 PNG is written to the cache directory to serve as the picked photo.
        File photo = new File(open.getCacheDir(), "helm.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Started activities are taken in order, so the first one is the gallery, answered with
        // the photo's file URI. The second one is the crop, answered with the output URI under
        // UCrop's extra.
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        // The crop result makes the screen start the upload service. Its intent must carry the
        // category id.
        Intent upload = shadowOf(open).getNextStartedService();
        assertNotNull("the upload names its category", upload.getParcelableExtra("ch.zalridex.android.extra_category_id"));
        // The service is created once and kept running. Each later upload intent is delivered to
        // the same instance with the next start id: 1, 2, then 3.
        ServiceController<BackgroundIntercom> service = Robolectric.buildService(BackgroundIntercom.class, upload).create().startCommand(0, 1);
        // A second photo handed to the open screen (the camera shortcut) takes the next free slot.
        File second = new File(open.getCacheDir(), "helm-back.png");
        // A copy of the first file gives a second, distinct photo.
        Files.copy(photo.toPath(), second.toPath());
        // onNewIntent is protected, so it is invoked by reflection with the photo-path extra.
        ReflectionHelpers.callInstanceMethod(open, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent().putExtra("ch.zalridex.android.extra_photo_path", Uri.fromFile(second))));
        // The new photo starts another upload, handed to the running service as start id 2.
        service.withIntent(shadowOf(open).getNextStartedService()).startCommand(0, 2);
        // The form's data binding is looked up from its root view, which gives typed access to its
        // fields and adapter.
        ContentAddCustomArticleBinding form = DataBindingUtil.getBinding(open.findViewById(R.id.post_custom_article_root));
        // Empty slots in the image list are skipped. The wait ends when every filled slot has an
        // uploaded URI.
        waitFor("photos uploaded", () -> ((UploadImageAdapter) form.imageRecycler.getAdapter()).getItems().stream()
                .filter(item -> !item.isEmpty()).allMatch(item -> item.uploadedUri != null));

        // A price alone is not enough: posting shows the empty-additional-info error.
        form.priceInput.setText("40");
        form.postButton.performClick();
        assertTrue(visibleTexts(open.getWindow().getDecorView()).contains(open.getString(R.string.error_empty_additional_info)));

        form.titleInput.setText("Velohelm Grösse L");
        // The description is edited in a separate input, opened from the layout and confirmed with
        // the toolbar checkmark.
        form.descriptionLayout.performClick();
        ((TextView) open.findViewById(R.id.post_article_additional_info_edittext)).setText("Kaum getragen.");
        open.findViewById(R.id.toolbar_checkmark_button).performClick();
        form.postButton.performClick();
        // Posting starts the service once more, as start id 3. The screen finishes only after that
        // command is handled.
        service.withIntent(shadowOf(open).getNextStartedService()).startCommand(0, 3);
        waitFor("article posted", open::isFinishing);
        // The service is destroyed so that it does not outlive the test.
        service.destroy();
        Offer posted = myOffers().stream().filter(o -> o.article.title.equals("Velohelm Grösse L")).findFirst().get();
        assertEquals(40, posted.price, 0);
        // Both photos must be on the posted article. Each one must be stored as an http URL, not
        // as a local file URI.
        assertEquals(2, posted.article.images.size());
        assertTrue(posted.article.images.stream().allMatch(image -> image.startsWith("http")));
    }

    @Test
    public void sellSeveralCollectibleItemsAsOneOffer() throws IOException {
        TabsActivity tabs = sellTab();
        // Collections sit under this category; tapping one opens the item screen.
        tap(tabs, "Sammeln");
        tap(tabs, "Briefmarken 2020");
        AddCollectibleItemActivity add = follow(tabs, AddCollectibleItemActivity.class);
        // The item list's adapter is set asynchronously, so the test waits for it before
        // searching.
        waitFor("the items", () -> ((RecyclerView) add.findViewById(R.id.list)).getAdapter() != null);
        TextView search = add.findViewById(R.id.collectable_search_field);
        TextView price = add.findViewById(R.id.price);
        View addItem = add.findViewById(R.id.collectable_add_item_button);
        // Typing "Pro" narrows the list so the wanted item can be tapped by its name.
        search.setText("Pro");
        tap(add, "Pro Patria 2020 (Satz)");
        // A price of 0 is refused with the same range error used by the offer form.
        price.setText("0");
        addItem.performClick();
        assertTrue(visibleTexts(add.getWindow().getDecorView()).contains(add.getString(R.string.error_invalid_pricerange)));
        price.setText("2.5");
        ((TextView) add.findViewById(R.id.amount)).setText("3");
        addItem.performClick();
        search.setText("Weih");
        tap(add, "Weihnachten 2020 (Einzelmarke)");
        price.setText("1.5");
        addItem.performClick();
        // Prices are shown with two decimals and the Points suffix: 2.5 appears as 2.50 Points.
        assertTrue(visibleTexts(add.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("3x", "2.50 Points", "1x", "1.50 Points")));

        // Posting finishes the screen and opens the tabs on the offers fragment. Each item becomes
        // its own offer on the server.
        add.findViewById(R.id.collectable_post_button).performClick();
        waitFor("posted", add::isFinishing);
        assertEquals("FRAGMENT_TAG_OFFERS", follow(add, TabsActivity.class).getIntent().getStringExtra("ch.zalridex.android.extra_fragment_to_show_tag"));
        assertTrue(offered("Pro Patria 2020 (Satz)", 2.5) && offered("Weihnachten 2020 (Einzelmarke)", 1.5));
    }

    @Test
    public void editAnOwnOfferFromItsArticle() {
        TabsActivity tabs = sellTab();
        // The top-articles tab lists the demo article. Its offers screen offers an edit action for
        // the user's own offer.
        tabs.findViewById(R.id.bottom_bar_button_top_articles).performClick();
        tap(tabs, "Homo faber");
        OffersForArticleActivity offers = follow(tabs, OffersForArticleActivity.class);
        tap(offers, "Edit offer");
        CreateOfferActivity edit = follow(offers, CreateOfferActivity.class);
        ((TextView) edit.findViewById(R.id.post_article_price)).setText("88");
        // Switching to paused and saving finishes the editor. The server must then report offer
        // 104 at price 88 with status PAUSED.
        edit.findViewById(R.id.post_article_pause_switch).performClick();
        edit.findViewById(R.id.post_article_save_button).performClick();
        assertTrue(edit.isFinishing());
        waitFor("offer edited and paused", () -> {
            try {
                return myOffers().stream().anyMatch(o -> o.id == 104 && o.price == 88 && "PAUSED".equals(o.status));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void scannerOpenedWithoutTheCameraShowsItsNoticeAndIgnoresAnEmptyNumber() {
        // Opened without the camera permission (a shortcut, or a restart after it was taken back), then refused.
        startTabs();
        // The scanner is built directly from an explicit intent instead of through the Sell tab.
        // The tabs are started first so the app has a logged-in state.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class,
                new Intent(ZalridexApp.getInstance(), BarcodeScannerActivity.class)).setup().get();
        // The permission callback is called by hand with a refusal for the camera.
        scanner.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.barcode_scanner_no_camera_permission).getVisibility());
        ((EditText) scanner.findViewById(R.id.barcode_scanner_number_edittext)).onEditorAction(EditorInfo.IME_NULL);
        assertEquals(0, ((CircularProgressButton) scanner.findViewById(R.id.barcode_scanner_confirm_button)).getProgress());
    }

    @Test
    public void itemSearchMatchesATypedUmlaut() {
        // The click callback does nothing, because only filtering is checked here.
        DropDownAdapter items = new DropDownAdapter(category -> { });
        Category pass = new Category();
        pass.name = "Glückwunsch 2020";
        Category christmas = new Category();
        christmas.name = "Weihnachten 2020";
        items.setItems(new ArrayList<>(Arrays.asList(pass, christmas)));
        // The Filter computes its results off the main thread and publishes them on it. Each poll
        // therefore idles the main looper until only the name with the umlaut is left.
        items.getFilter().filter("Glü");
        waitFor("one match", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return items.getItemCount() == 1;
        });
    }
}
