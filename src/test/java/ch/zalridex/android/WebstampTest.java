/*
 * Drives stamp ordering end to end through the real activities and the backend: a seller opens a
 * trade card in the profile tab, taps its stamp button, walks the WebstampActivity wizard to
 * WebstampPrintActivity, buys, grants storage, gets the PDF and may hand printing to
 * PrintWatchService. The private helpers run in that order: openTrade reaches the card, openWizard
 * follows the started wizard, choose steps through product, medium type, medium and sheet
 * position, and pick and await find rows by their visible text. Backend state such as the balance
 * and trade 202's webstamp URL is read straight through ApiClient with Credentials.backendOverride
 * to check what the screens did.
 */
package ch.zalridex.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import ch.zalridex.android.activity.LoadMoneyActivity;
import ch.zalridex.android.activity.ProfileSettingsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.WebstampActivity;
import ch.zalridex.android.activity.WebstampPrintActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.model.media.MediaReference;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.offer.ChecksumRequest;
import ch.zalridex.android.payment2.Amount;
import ch.zalridex.android.print.PrintWatchService;
import ch.zalridex.android.util.widget.StampToggleView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebstampTest extends AppTest {

    /** Opens the seller's trade 202 in the profile tab and taps its stamp button, as the user would. */
    private WebstampActivity openWizard() {
        TabsActivity tabs = openTrade();
        tabs.findViewById(R.id.transaction_webstamp_button).performClick();
        // The click only records the start; request code 93 confirms the wizard was started for a
        // result before follow hands back the WebstampActivity.
        assertEquals(93, shadowOf(tabs).peekNextStartedActivityForResult().requestCode);
        return follow(tabs, WebstampActivity.class);
    }

    private TabsActivity openTrade() {
        login();
        TabsActivity tabs = openTabs();
        // The root is taken once, and later lookups on it still see rows added after the tab
        // switch, because findViewById searches the live hierarchy.
        View root = tabs.getWindow().getDecorView();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        pick(root, "Homo faber", "Homo faber");
        // The card's stamp button exists only once the trade detail has loaded, so its presence is
        // polled instead of assumed.
        waitFor("stamp card", () -> root.findViewById(R.id.transaction_webstamp_button) != null);
        return tabs;
    }

    private static void await(View root, String text) {
        try {
            // Wraps waitFor so that a timeout reports every text shown at that moment, which tells
            // which screen the flow actually reached; this relies on waitFor failing with an
            // AssertionError.
            waitFor(text, () -> visibleTexts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + visibleTexts(root));
        }
    }

    /** Waits for a row, then taps the row (or its nearest clickable parent) with the text. */
    private static void pick(View root, String shown, String text) {
        // The waited-for text may differ from the tapped one: waiting for "Einschreiben" proves
        // the product list is loaded before "A-Post" is tapped.
        await(root, shown);
        // A text view inside a row usually has no listener of its own, so the walk climbs parents
        // up to the row that handles the tap.
        View hit = find(root, text);
        while (!hit.hasOnClickListeners()) hit = (View) hit.getParent();
        hit.performClick();
    }


    private static Order trade(long id) throws IOException {
        // Each call runs synchronously on the test thread, so assertions see the backend's record
        // rather than what the screen shows.
        return ApiClient.getInstance().getService().getTrade(id, Credentials.backendOverride).execute().body();
    }

    private static double balance() throws IOException {
        return ApiClient.getInstance().getService().getProfile(Credentials.backendOverride).execute().body().moneyBalance;
    }

    private static AlertDialog downloadedDialog() {
        // The joined text list is searched, so "Print it now?" may sit inside a longer message; a
        // purchase and a re-download from the trade card both end in this dialog.
        waitFor("downloaded", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Print it now?"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Walks the wizard to the print screen: A-Post, labels, 105x74, third position on the sheet. */
    private WebstampPrintActivity choose(WebstampActivity wizard) {
        View root = wizard.getWindow().getDecorView();
        pick(root, "Einschreiben", "A-Post");
        // back undoes one step (products again), it does not leave
        await(root, "Couvert");
        wizard.onBackPressed();
        // The wizard is still alive after back, showing the products again, so A-Post is picked a
        // second time.
        assertTrue(!wizard.isFinishing());
        pick(root, "Einschreiben", "A-Post");
        // Etikette leads on to label sizes and sheet positions, whereas Couvert goes straight to
        // the print screen.
        pick(root, "Couvert", "Etikette");
        await(root, "Etikette 105x74");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Choose the medium", "Etikette 70x38")));
        // A hidden toolbar progress means no request is still pending while the media list is
        // shown.
        assertEquals(View.GONE, root.findViewById(R.id.toolbar_progress).getVisibility());
        pick(root, "Etikette 105x74", "Etikette 105x74");
        await(root, "Choose the position on the sheet");
        List<CompoundButton> toggles = new ArrayList<>();
        collect(root, toggles);
        assertEquals(8, toggles.size());
        // Index 2 is the third toggle in traversal order; checking it must leave the first
        // unchecked.
        toggles.get(2).setChecked(true);
        assertTrue(!toggles.get(0).isChecked());
        root.findViewById(R.id.circular_button_green).performClick();
        Intent preview = shadowOf(wizard).peekNextStartedActivityForResult().intent;
        MediaReference chosen = preview.getParcelableExtra("ch.zalridex.android.extra_webstamp_model");
        // Product 1, medium type 11, medium 112 and position 3 are expected; the toggle at index 2
        // arrives as position 3, so positions count from 1.
        assertEquals(Arrays.asList(1, 11, 112, 3), Arrays.asList(chosen.product, chosen.mediaType, chosen.media, chosen.position));
        assertEquals(202L, preview.getLongExtra("ch.zalridex.android.extra_trade_id", 0));
        WebstampPrintActivity print = follow(wizard, WebstampPrintActivity.class);
        // The preview is ready once the toolbar progress hides again.
        waitFor("preview", () -> print.findViewById(R.id.toolbar_progress).getVisibility() == View.GONE);
        return print;
    }

    private static void collect(View view, List<CompoundButton> toggles) {
        // Depth-first, so toggles are collected in layout order, and that order gives the indexes
        // used in choose.
        if (view instanceof StampToggleView) toggles.add((CompoundButton) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), toggles);
        }
    }

    @Test
    public void sellerBuysAndPrintsStampFromTradeCard() throws IOException {
        WebstampActivity wizard = openWizard();
        WebstampPrintActivity print = choose(wizard);
        assertTrue(visibleTexts(print.getWindow().getDecorView()).toString().contains("Etikette 105x74"));
        View buy = print.findViewById(R.id.webstamp_buy_button);

        // bought, but storage is not granted yet: the download waits for the answer to request 95
        buy.performClick();
        // The permission request comes only after the purchase answer, so its appearance marks the
        // purchase as done.
        waitFor("bought", () -> shadowOf(print).getLastRequestedPermission() != null);
        assertEquals(95, shadowOf(print).getLastRequestedPermission().requestCode);
        // With the 60.00 noted in the low-balance test, 58.90 left means 1.10 was charged.
        assertEquals(58.9, balance(), 0.001);
        assertTrue(trade(202).webstamp.endsWith(".pdf"));
        // The buy button loses its listener once the stamp is bought.
        assertTrue("a bought stamp cannot be bought again", !buy.hasOnClickListeners());

        shadowOf(print.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no system dialog, so the grant is set on the shadow application and
        // the result for request 95 is delivered by hand.
        print.onRequestPermissionsResult(95, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog done = downloadedDialog();
        // The file sits in public Downloads under Zalridex, named by the last path segment of the
        // trade's webstamp URL; a URL ending in x.pdf gives Downloads/Zalridex/x.pdf.
        File pdf = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zalridex"),
                Uri.parse(trade(202).webstamp).getLastPathSegment());
        // The "%PDF" header shows that real PDF bytes were written, not an empty file.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work behind the "print now" button before the started service is
        // looked up on the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PrintWatchService.class.getName(),
                shadowOf(ZalridexApp.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tooLittleBalanceOffersToLoadMoney() throws IOException {
        login();
        // 60.00 money, of which 59.50 go to points: too little for an A-Post envelope (1.10)
        ApiClient.getInstance().getService().convert(new Amount(59.5), Credentials.backendOverride).execute();
        WebstampActivity wizard = openWizard();
        View root = wizard.getWindow().getDecorView();
        pick(root, "Einschreiben", "A-Post");
        pick(root, "Couvert", "Couvert");
        // an envelope has no sheet, so its medium leads straight to the print screen
        pick(root, "C5", "C5");
        WebstampPrintActivity print = follow(wizard, WebstampPrintActivity.class);
        View buy = print.findViewById(R.id.webstamp_buy_button);
        buy.performClick();
        waitFor("refusal", () -> visibleTexts(print.getWindow().getDecorView()).toString().contains("Not enough money"));
        // A refused purchase keeps the listener so the user can buy once the balance is topped up.
        assertTrue("the user may try again", buy.hasOnClickListeners());
        // The load-money row is matched through its string resource for both the wait and the tap.
        pick(print.getWindow().getDecorView(), print.getString(R.string.title_load_money), print.getString(R.string.title_load_money));
        assertEquals(LoadMoneyActivity.class.getName(), shadowOf(print).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boughtStampDownloadsAgainFromTradeCard() throws IOException {
        login();
        MediaReference couvert = new MediaReference();
        couvert.product = 1;
        couvert.mediaType = 12;
        couvert.media = 121;
        // The stamp is bought through the API before any screen opens, with medium type 12 and
        // medium 121 and no position, so trade 202 already carries a stamp; its URL is kept for
        // the final check.
        String url = ApiClient.getInstance().getService().getOrderWebstamp(202, couvert, Credentials.backendOverride).execute().body().url;
        // Granting storage up front lets the stamp button download at once instead of asking for
        // the permission.
        shadowOf(ZalridexApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabsActivity tabs = openTrade();
        tabs.findViewById(R.id.transaction_webstamp_button).performClick();
        // The negative button opens the PDF instead of printing; the idle lets its started
        // activity be recorded.
        downloadedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent carries the very download URL the backend returned for the purchase.
        assertEquals(url, view.getDataString());
    }

    @Test
    public void printWatchStopsAfterSixIdleSeconds() {
        // The service is created but not started; run is called by hand so each check happens at a
        // known clock time.
        ServiceController<PrintWatchService> controller = Robolectric.buildService(PrintWatchService.class).create();
        PrintWatchService service = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.run();
        // After 1 s of idle time the watch keeps running.
        assertTrue(!shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        service.run();
        // After 7 s in all the watch has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void sellerWithoutAddressCompletesItFirstThenTheWizardGoesOn() throws Exception {
        // lena has no address yet; she sells a bike to the demo user
        String lena = login("lena@zalridex.local", "lena1234");
        // The article is posted as raw JSON through Retrofit's own OkHttp client, with the
        // seller's token in the u parameter.
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory();
        long article;
        try (Response created = http.newCall(new Request.Builder().url(backend.getBaseUrl() + "article/create?u=" + lena)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"title\": \"Velo\", \"categoryID\": 4, \"price\": 10}")).build()).execute()) {
            article = new JSONObject(created.body().string()).getLong("id");
        }
        String demo = login();
        long offer = ApiClient.getInstance().getService().getArticleOffers(article, demo).execute().body().get(0).id;
        // The demo user buys the first offer for the article, so the second account becomes the
        // seller of a trade.
        assertTrue(ApiClient.getInstance().getService().buyOffer(offer, new ChecksumRequest(null), demo).execute().isSuccessful());

        login("lena@zalridex.local", "lena1234");
        TabsActivity tabs = openTabs();
        View root = tabs.getWindow().getDecorView();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        pick(root, "Velo", "Velo");
        waitFor("stamp card", () -> root.findViewById(R.id.transaction_webstamp_button) != null);
        tabs.findViewById(R.id.transaction_webstamp_button).performClick();
        // The wizard is built as an ActivityController from the started intent, so it can be
        // paused, stopped and restarted around the settings screen.
        ActivityController<WebstampActivity> wizard = Robolectric.buildActivity(WebstampActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Without an address the wizard opens this prompt during setup instead of the products.
        assertTrue(visibleTexts(prompt.getWindow().getDecorView()).contains(wizard.get().getString(R.string.webstamp_add_address_before_ordering)));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileSettingsActivity settings = follow(wizard.get(), ProfileSettingsActivity.class);
        // Pausing and stopping the wizard mimics the settings screen covering it.
        wizard.pause().stop();

        View form = settings.getWindow().getDecorView();
        // "Switzerland" showing marks the form as loaded.
        await(form, "Switzerland");
        String[][] address = {{"First name", "Lena"}, {"Last name", "Meier"}, {"Street", "Gasse 2"}, {"Postcode", "4051"}, {"City", "Basel"}};
        for (String[] field : address) {
            View row = find(form, field[0]);
            while (row.findViewById(R.id.item_edit_text) == null) row = (View) row.getParent();
            TextView edit = row.findViewById(R.id.item_edit_text);
            // typed, not picked from the street suggestions (whose geocoder lookup would wait on the main thread here)
            if (edit instanceof AutoCompleteTextView) ((AutoCompleteTextView) edit).setText(field[1], false);
            else edit.setText(field[1]);
        }
        find(form, "Save").performClick();
        // the screen closes 2 s after the save, and the wizard, shown again, now starts with the products
        waitFor("saved", () -> {
            // Each poll moves the clock on by 100 ms, so the 2 s delay passes within about 20
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return settings.isFinishing();
        });
        // Restarting and resuming replay the return to the wizard; A-Post showing means the
        // address prompt no longer stops it.
        wizard.restart().resume();
        await(wizard.get().getWindow().getDecorView(), "A-Post");
    }
}
