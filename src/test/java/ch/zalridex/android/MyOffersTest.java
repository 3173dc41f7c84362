/*
 * Robolectric tests of the member's own offers. A left swipe switches an offer's status, a right
 * swipe asks before deleting, and the filter panel narrows the list and its count. A status filter
 * survives recreation, a second page is appended on scrolling, and the sell form, the gift banner
 * and an offer card each lead to their offer lists. openMyOffers fills the tabs, root and list
 * fields that adapter, swipe and await read, so a test sets them, through it or by hand, before
 * using those helpers. status asks the server directly through ApiClient, so checks cover what was
 * stored and not only what the list shows.
 */
package ch.zalridex.android;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.zalridex.android.activity.BarcodeScannerActivity;
import ch.zalridex.android.activity.CreateOfferActivity;
import ch.zalridex.android.activity.FreeGiftActivity;
import ch.zalridex.android.activity.MemberOffersActivity;
import ch.zalridex.android.activity.OfferListActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.adapter.FilterOptionAdapter;
import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.adapter.OfferTileAdapter;
import ch.zalridex.android.fragment.MyOffersFragment;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.search.FilterOption;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.ui.FilterPanel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOffersTest extends AppTest {

    /**
     * The screen, decor view and recycler the helpers work on; they are reassigned when a test
     * moves to another screen or a recreated one.
     */
    private TabsActivity tabs;
    private View root;
    private RecyclerView list;

    /**
     * Opens the my-offers tab and waits until both the header with the expected count and a known
     * row are visible. It then takes the recycler from the fragment tagged FRAGMENT_TAG_OFFERS.
     */
    private void openMyOffers(String title) {
        tabs = startTabs();
        root = tabs.getWindow().getDecorView();
        tabs.findViewById(R.id.bottom_bar_button_my_offers).performClick();
        waitFor("my offers", () -> visibleTexts(root).containsAll(Arrays.asList(title, "Asterix der Gallier")));
        list = (RecyclerView) tabs.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS")
                .getView().findViewById(R.id.offers_recycler_view);
    }

    /**
     * Read from list at each call, so after list is reassigned the helpers work on the new
     * screen's adapter.
     */
    private OfferAdapter adapter() {
        return (OfferAdapter) list.getAdapter();
    }

    /** Completes a swipe on the offer's row, as ItemTouchHelper reports it when the finger lifts. */
    private void swipe(long offerId, int direction) {
        // Scrolls the row into view first, since findViewHolderForItemId returns null for rows not
        // laid out; the idle lets that layout pass run.
        list.scrollToPosition(adapter().indexOfOfferId(offerId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper keeps its callback in the private field mCallback. Calling
                // onSwiped on it directly reports a finished swipe in the given direction without
                // any drag.
                ReflectionHelpers.<ItemTouchHelper.Callback>getField(list.getItemDecorationAt(i), "mCallback")
                        .onSwiped(list.findViewHolderForItemId(offerId), direction);
            }
        }
        // Gives the adapter's response to the swipe, and any request it starts, main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Reads the offer as the server has it, with whatever credential Credentials.backendOverride
     * holds at the time. Retrofit's body is null for an unsuccessful response, so a deleted offer
     * gives null.
     */
    private static String status(long offerId) throws IOException {
        Offer offer = ApiClient.getInstance().getService().getOffer(offerId, Credentials.backendOverride).execute().body();
        return offer == null ? null : offer.status;
    }

    /** Waits while the clock runs on, so the panel's slide animations and layout passes take place. */
    private static void showing(String what, BooleanSupplier condition) {
        // Each check first advances the main looper by 16 milliseconds, about one frame, so
        // clock-driven slide animations progress between checks.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until the text is visible under the current root.
     */
    private void await(String text) {
        waitFor(text, () -> visibleTexts(root).contains(text));
    }

    @Test
    public void leftSwipePausesAndActivatesOffers() throws Exception {
        openMyOffers("My offers (3)");
        // Offer 104 goes from active to paused and 105 from paused to active; each change is
        // checked in the list and on the server.
        swipe(104, ItemTouchHelper.LEFT);
        waitFor("paused", () -> "PAUSED".equals(adapter().findOfferById(104).status));
        assertEquals("PAUSED", status(104));
        swipe(105, ItemTouchHelper.LEFT);
        waitFor("activated", () -> "ACTIVE".equals(adapter().findOfferById(105).status));
        assertEquals("ACTIVE", status(105));

        // A left swipe on a sold offer shows the error text and leaves the status SOLD.
        swipe(114, ItemTouchHelper.LEFT);
        await("The offer's status could not be changed.");
        assertEquals("SOLD", adapter().findOfferById(114).status);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Tapping a row opens the edit form, which after its setup time shows the offer's price
        // with two decimals and its description.
        ProfileTradesTest.click(root, "Asterix der Gallier");
        CreateOfferActivity edit = follow(tabs, CreateOfferActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("110.00", ((TextView) edit.findViewById(R.id.post_article_price)).getText().toString());
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).contains("Erstausgabe."));
    }

    @Test
    public void rightSwipeDeletesOnlyAfterConfirmingAndRestoresOnFailure() throws Exception {
        openMyOffers("My offers (3)");
        // A right swipe shows confirm buttons in the row; answering no leaves the offer unselected
        // and unchanged on the server.
        swipe(105, ItemTouchHelper.RIGHT);
        list.findViewHolderForItemId(105).itemView.findViewById(R.id.swipe_delete_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter().findOfferById(105).selected);
        assertEquals("PAUSED", status(105));

        swipe(105, ItemTouchHelper.RIGHT);
        // The right swipe marks the row selected while the confirm buttons are up. Yes then
        // deletes it, the header drops from 3 to 2, and the server no longer returns the offer.
        assertTrue(adapter().findOfferById(105).selected);
        list.findViewHolderForItemId(105).itemView.findViewById(R.id.swipe_delete_yes).performClick();
        waitFor("deleted", () -> adapter().findOfferById(105) == null && visibleTexts(root).contains("My offers (2)"));
        assertNull(status(105));

        // The offer went elsewhere meanwhile: the server refuses, and the row comes back.
        ApiClient.getInstance().getService().deleteOffer(104, Credentials.backendOverride).execute();
        // Offer 104 has just been deleted on the server without the list knowing, and its index is
        // kept so the restored row can be checked against it.
        int index = adapter().indexOfOfferId(104);
        swipe(104, ItemTouchHelper.RIGHT);
        list.findViewHolderForItemId(104).itemView.findViewById(R.id.swipe_delete_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused delete must put the row back at the same index, unselected, and show the
        // error naming the offer.
        waitFor("restored", () -> adapter().indexOfOfferId(104) == index && !adapter().findOfferById(104).selected);
        await("No offer 104");
    }

    @Test
    public void filterPanelNarrowsListAndCount() {
        // status filters are checked against the count first; category filters apply at once
        openMyOffers("My offers (3)");
        View fragment = tabs.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS").getView();
        View filterButton = fragment.findViewById(R.id.my_offers_filter_button);
        // The filter panel is opened only after its options' adapter exists.
        waitFor("filters loaded", () -> ((RecyclerView) fragment.findViewById(R.id.offers_filters_recycler_view)).getAdapter() != null);
        filterButton.performClick();
        showing("filters", () -> visibleTexts(root).containsAll(Arrays.asList("active", "paused", "sold", "Bücher")));
        // Tapping the paused status cuts the count to 1, leaves only the paused row and closes the
        // panel.
        ProfileTradesTest.click(root, "paused");
        showing("My offers (1)", () -> visibleTexts(root).contains("My offers (1)"));
        showing("paused rows", () -> visibleTexts(root).contains("Asterix der Gallier") && !visibleTexts(root).contains("Homo faber"));
        showing("panel closed", () -> fragment.findViewById(R.id.offers_filters_recycler_view).getVisibility() == View.GONE);
        // the filter reload that the narrowed count starts has answered, so it shows no filter button over the open panel
        answered();
        filterButton.performClick();
        showing("filters", () -> visibleTexts(root).contains("Bücher"));
        // After the category tap the header reads 3 again, and a row the status filter had hidden
        // is back.
        ProfileTradesTest.click(root, "Bücher");
        showing("book rows", () -> visibleTexts(root).containsAll(Arrays.asList("My offers (3)", "Homo faber")));

        // a filter load the server refuses (the session ran out) hides the filter button,
        // once the app's own filter load for the count has answered
        answered();
        // backendOverride is static, so requests made from here on use the expired credential. The
        // filter reload is then started directly through the fragment's private filterController,
        // and its refusal must hide the filter button.
        Credentials.backendOverride = "expired";
        ReflectionHelpers.<FilterPanel>getField(tabs.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS"), "filterController").loadFilters();
        showing("button hidden", () -> filterButton.getVisibility() == View.GONE);
    }

    @Test
    public void aStatusFilterOutlivesTheScreenBeingRecreated() {
        login();
        // The screen is built through a controller so it can be recreated later.
        ActivityController<TabsActivity> screen = openTabsScreen();
        root = screen.get().getWindow().getDecorView();
        waitFor("articles", () -> visibleTexts(root).contains("Homo faber"));
        screen.get().findViewById(R.id.bottom_bar_button_my_offers).performClick();
        waitFor("my offers", () -> visibleTexts(root).containsAll(Arrays.asList("My offers (3)", "Asterix der Gallier")));
        View fragment = screen.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS").getView();
        waitFor("filters loaded", () -> ((RecyclerView) fragment.findViewById(R.id.offers_filters_recycler_view)).getAdapter() != null);
        fragment.findViewById(R.id.my_offers_filter_button).performClick();
        showing("filters", () -> visibleTexts(root).contains("paused"));
        ProfileTradesTest.click(root, "paused");
        showing("My offers (1)", () -> visibleTexts(root).contains("My offers (1)"));
        answered();

        // the screen is rotated, then the user pulls the list to refresh it
        screen.recreate();
        // The recreated activity has a new decor view, so root is taken again; the idle lets the
        // restored fragment settle.
        root = screen.get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MyOffersFragment offers = (MyOffersFragment) screen.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS");
        // onRefreshStart is called on the new fragment instance, as a pull to refresh does. The
        // count must stay 1 and the hidden row must stay out of the list, showing that the filter
        // came back from the saved state.
        offers.onRefreshStart();
        answered();
        assertTrue(visibleTexts(root).contains("My offers (1)"));
        assertFalse(visibleTexts(offers.getView().findViewById(R.id.offers_recycler_view)).contains("Homo faber"));
    }

    @Test
    public void theFilterPanelsSeparatorTakesNoTapInARecycledRow() {
        // A paused option and a separator with id Integer.MAX_VALUE and an empty label.
        FilterOption paused = new FilterOption(2, "paused");
        FilterOption separator = new FilterOption(Integer.MAX_VALUE, "");
        List<Integer> searched = new ArrayList<>();
        // The callback records every search type it is asked for, so a click that searches leaves
        // a trace.
        FilterOptionAdapter filters = new FilterOptionAdapter(Arrays.asList(paused, separator), new SearchCallback() {
            public void onSearch(String keyword, int type, int sort, boolean revertSort) { searched.add(type); }
            public void onFiltersChanged(ArrayList<SearchFilter> changed) { }
        });
        FilterOptionAdapter.CategoryViewHolder row = filters.createSectionViewHolder(new FrameLayout(ZalridexApp.getInstance()), 0);
        // The same holder is bound first to the paused option and then to the separator, as
        // recycling does; a click after that must start no search, so the list must stay empty.
        filters.bindSectionViewHolder(row, 0);
        filters.bindSectionViewHolder(row, 1);
        row.itemView.performClick();
        assertEquals(new ArrayList<Integer>(), searched);
    }

    @Test
    public void offersOfOneListingFromTheSellForm() throws Exception {
        // The camera permission is granted in advance so the barcode scanner can open.
        shadowOf(ZalridexApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        tabs = startTabs();
        tabs.findViewById(R.id.bottom_bar_button_sell).performClick();
        waitFor("categories", () -> visibleTexts(tabs.getWindow().getDecorView()).contains("Bücher"));
        ProfileTradesTest.click(tabs.getWindow().getDecorView(), "Bücher");
        BarcodeScannerActivity scanner = follow(tabs, BarcodeScannerActivity.class);
        ((BeepManager) ReflectionHelpers.getField(scanner, "beepManager")).setBeepEnabled(false);
        ((BarcodeCallback) ReflectionHelpers.getField(((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner))
                .getBarcodeView(), "callback"))
                .barcodeResult(new BarcodeResult(new Result("9783518368541", null, null, BarcodeFormat.EAN_13), null));
        // With the beep off and an EAN-13 result handed straight to the scanner's callback, the
        // lookup gets time to finish and start the sell form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("lookup", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        CreateOfferActivity create = follow(scanner, CreateOfferActivity.class);
        root = create.getWindow().getDecorView();
        // The sell form tells how many offers the member already has for the scanned article;
        // tapping that text opens their list.
        await("You already have 2 offer(s) for this article.");
        ProfileTradesTest.click(root, "You already have 2 offer(s) for this article.");
        OfferListActivity offerList = follow(create, OfferListActivity.class);
        root = offerList.getWindow().getDecorView();
        // list now points at the offer list's recycler, so adapter and swipe work on this screen.
        list = (RecyclerView) offerList.findViewById(R.id.offer_list_recycler);
        assertEquals("Offers for Homo faber", offerList.getTitle().toString());
        // The list holds the two offers the hint counted, and a left swipe pauses one here as
        // well.
        assertEquals(2, adapter().getItemCount());
        swipe(104, ItemTouchHelper.LEFT);
        waitFor("paused", () -> "PAUSED".equals(adapter().findOfferById(104).status));
        assertEquals("PAUSED", status(104));
    }

    @Test
    public void secondPageIsAppendedWhenScrolledToTheEnd() throws Exception {
        StringBuilder items = new StringBuilder();
        // Fifty bulk items. articleID cycles through 1, 2 and 3 by 1 + i % 3, and the price runs
        // from 10 to 59, so item 0 is article 1 at 10 and item 49 is article 2 at 59.
        for (int i = 0; i < 50; i++) {
            items.append(i == 0 ? "" : ",").append("{\"articleID\":").append(1 + i % 3).append(",\"count\":1,\"price\":").append(10 + i).append("}");
        }
        String token = login();
        // The bulk offer is posted straight through the app's OkHttp call factory to category 11,
        // with the session token in the query; closing the response releases it.
        ApiClient.getInstance().getRetrofit().callFactory().newCall(new Request.Builder().url(backend.getBaseUrl() + "category/11/bulkoffer?u=" + token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"description\":\"Stapel\",\"articles\":[" + items + "]}"))
                .build()).execute().close();
        // The header counts the three existing offers plus the fifty new ones: 53.
        openMyOffers("My offers (53)");
        // The first page holds 49 entries. Each later check scrolls to the last item, which asks
        // for the next page, until more than 49 are there.
        waitFor("first page", () -> adapter().getOffers().size() == 49);
        waitFor("second page", () -> {
            list.scrollToPosition(adapter().getItemCount() - 1);
            return adapter().getOffers().size() > 49;
        });
        List<Long> shown = new ArrayList<>();
        for (Object offer : adapter().getOffers()) {
            // Placeholder entries are skipped, so only real offers are compared.
            if (!((Offer) offer).placeholder) shown.add(((Offer) offer).id);
        }
        List<Long> expected = new ArrayList<>();
        // The server's own list is fetched in one call. Comparing the ordered ids checks that the
        // second page was appended after the first, with nothing missing or repeated.
        for (Offer offer : ApiClient.getInstance().getService().getMyOffers(0, 100, token, null, null).execute().body()) {
            expected.add(offer.id);
        }
        assertEquals(expected, shown);
    }

    @Test
    public void freeGiftTileOpensItsOffer() {
        tabs = startTabs();
        // After the gift banner shows, its list leads from a gift tile to that gift's offers,
        // which show it as free.
        waitFor("banner", () -> tabs.findViewById(R.id.free_gift_message_container).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.free_gift_message_container).performClick();
        FreeGiftActivity gifts = follow(tabs, FreeGiftActivity.class);
        root = gifts.getWindow().getDecorView();
        await("Weihnachten 2020 (Einzelmarke)");
        ProfileTradesTest.click(root, "Weihnachten 2020 (Einzelmarke)");
        OffersForArticleActivity offer = follow(gifts, OffersForArticleActivity.class);
        waitFor("the gift", () -> visibleTexts(offer.getWindow().getDecorView()).containsAll(Arrays.asList("Free", "Geschenk.")));
    }

    @Test
    public void memberOffersFromAnOfferCard() {
        TabsActivity tabs = startTabs();
        ProfileTradesTest.click(tabs.getWindow().getDecorView(), "Der Schatten des Windes");
        OffersForArticleActivity offers = follow(tabs, OffersForArticleActivity.class);
        View page = offers.getWindow().getDecorView();
        waitFor("offers", () -> visibleTexts(page).contains("marco "));
        ProfileTradesTest.click(page, "marco ");
        // The member screen is built from the intent the offers screen started, through its own
        // controller so it can be recreated.
        ActivityController<MemberOffersActivity> screen = Robolectric.buildActivity(MemberOffersActivity.class,
                shadowOf(offers).getNextStartedActivity()).setup();
        View start = screen.get().getWindow().getDecorView();
        waitFor("member's offers", () -> visibleTexts(start).containsAll(Arrays.asList("marco", "Kind of Blue", "Inception")));
        // An article this seller does not offer must be absent.
        assertFalse(visibleTexts(start).contains("The Hobbit"));

        // turned or brought back: the list is rebuilt from the saved state, still as this member's tiles
        MemberOffersActivity member = screen.recreate().get();
        View memberRoot = member.getWindow().getDecorView();
        // After recreate, pending main-looper work runs before the restored list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(memberRoot).containsAll(Arrays.asList("Kind of Blue", "Inception")));
        // The restored list must still use OfferTileAdapter, and tapping one of its tiles opens
        // that tile's article offers.
        assertTrue(((RecyclerView) memberRoot.findViewById(R.id.offers_recycler_view)).getAdapter() instanceof OfferTileAdapter);
        ProfileTradesTest.click(memberRoot, "Inception");
        OffersForArticleActivity article = follow(member, OffersForArticleActivity.class);
        waitFor("offer of the tile", () -> visibleTexts(article.getWindow().getDecorView()).contains("Blu-ray."));
    }
}
