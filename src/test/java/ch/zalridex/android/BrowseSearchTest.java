package ch.zalridex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.zalridex.android.activity.AddCollectibleItemActivity;
import ch.zalridex.android.activity.FreeGiftActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.TextSearchActivity;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.search.SearchRule;

import org.junit.Test;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse and search: the tabs screen with its home list, categories, text search, filters and free gifts. */
public class BrowseSearchTest extends AppTest {

    private ActivityController<TabsActivity> tabsScreen;

    /** Logs in and follows the launcher to the tabs screen, keeping its controller. */
    private TabsActivity startTabsScreen() {
        login();
        tabsScreen = openTabsScreen();
        TabsActivity tabs = tabsScreen.get();
        waitFor("articles", () -> texts(tabs).contains("Homo faber"));
        return tabs;
    }

    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static List<String> list(Activity activity) {
        return visibleTexts(activity.findViewById(R.id.offers_recycler_view));
    }

    /** Clicks the visible text (or the row holding it) as the user would. */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not in " + texts(activity));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }


    /** Searches from the home tab's search button; the search screen returns its phrase as the app's result. */
    private TextSearchActivity openSearch(TabsActivity tabs) {
        tabs.getSearchButton().performClick();
        assertNotNull("opened with its scene transition", shadowOf(tabs).peekNextStartedActivityForResult().options);
        TextSearchActivity search = follow(tabs, TextSearchActivity.class);
        tabsScreen.pause().stop();
        return search;
    }

    private void returnFrom(TextSearchActivity search, TabsActivity tabs) {
        assertTrue(search.isFinishing());
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        shadowOf(tabs).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        tabsScreen.restart().resume();
    }

    @Test
    public void tabsScreenListsArticlesAndSorts() {
        TabsActivity tabs = startTabsScreen();
        List<String> shown = texts(tabs);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Articles", "Wishlist", "My offers", "Sell", "Profile")));
        assertTrue(shown.toString(), shown.contains("Der Schatten des Windes"));
        // the demo user has open trades: the profile tab carries a badge
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.bottom_bar_button_profile_badge).getVisibility());
        // the seeded free gift expires in the future: the banner counts down (its date parses)
        waitFor("countdown", () -> texts(tabs).stream().anyMatch(t -> t.endsWith(" left")));

        Spinner sort = (Spinner) tabs.findViewById(R.id.sorting_header_spinner);
        assertEquals("Preis absteigend", ((SearchRule) sort.getAdapter().getItem(2)).text);
        sort.setSelection(2);
        waitFor("dearest first", () -> list(tabs).get(0).equals("Kind of Blue"));
    }

    @Test
    public void textSearchSuggestsRemembersAndFindsNothingForNonsense() {
        TabsActivity tabs = startTabsScreen();
        TextSearchActivity search = openSearch(tabs);
        ((EditText) search.findViewById(R.id.toolbar_search_edit_text)).setText("Homo");
        RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.search_results_recycler);
        waitFor("suggestions", () -> visibleTexts(suggestions).contains("Homo faber"));
        suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text).performClick();
        returnFrom(search, tabs);
        waitFor("result", () -> list(tabs).contains("Homo faber") && !list(tabs).contains("Abbey Road"));

        // the second search starts from the last phrase; clearing it brings the recent searches back
        search = openSearch(tabs);
        EditText field = (EditText) search.findViewById(R.id.toolbar_search_edit_text);
        assertEquals("Homo faber", field.getText().toString());
        search.findViewById(R.id.toolbar_clear_button).performClick();
        View recent = search.findViewById(R.id.search_results_recycler);
        waitFor("recent searches", () -> Arrays.asList("Homo faber").equals(visibleTexts(recent)));
        field.setText("qwertz");
        search.findViewById(R.id.toolbar_search_button).performClick();
        returnFrom(search, tabs);
        waitFor("no results", () -> texts(tabs).contains("No articles found.") && list(tabs).isEmpty());
    }

    @Test
    public void categoryListsItsArticlesAndFiltersApplyAndReset() {
        TabsActivity tabs = startTabsScreen();
        tabs.getMenuButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(tabs, "Musik & Filme");
        // the opened category heads its children; choosing the head lists the whole category
        click(tabs, "all Musik & Filme");
        waitFor("category", () -> list(tabs).contains("Inception") && !list(tabs).contains("Homo faber"));
        assertTrue(list(tabs).toString(), list(tabs).containsAll(Arrays.asList("Abbey Road", "Die Schweizermacher")));

        tabs.findViewById(R.id.category_filters_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // each range filter splits into a lower and an upper bound; the list ends with its apply row
        RecyclerView filters = (RecyclerView) tabs.findViewById(R.id.offers_filters_recycler_view);
        assertEquals(Arrays.asList("Format", "Preis von", "Preis bis", "Jahr von", "Jahr bis"), visibleTexts(filters).subList(0, 5));
        assertEquals(6, filters.getAdapter().getItemCount());
        click(tabs, "Format");
        click(tabs, "DVD");
        click(tabs, "Apply filters");
        waitFor("filtered", () -> list(tabs).equals(Arrays.asList("Die Schweizermacher", "80.00 Points", "or 8.00 CHF")));
        assertTrue(texts(tabs).contains("Format: DVD"));

        tabs.findViewById(R.id.filter_indicator_delete_button).performClick();
        waitFor("filter reset", () -> list(tabs).contains("Inception") && !texts(tabs).contains("Format: DVD"));

        // a bound of a range filter other than the price narrows the list as well
        tabs.findViewById(R.id.category_filters_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(tabs, "Jahr von");
        click(tabs, "1970");
        filters.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(tabs, "Apply filters");
        waitFor("from 1970", () -> list(tabs).containsAll(Arrays.asList("Die Schweizermacher", "Inception")) && !list(tabs).contains("Abbey Road"));
    }

    @Test
    public void sellTabCategoriesOpenTheirChildrenAndALeafStartsTheOffer() {
        TabsActivity tabs = startTabsScreen();
        click(tabs, "Sell");
        waitFor("categories", () -> texts(tabs).containsAll(Arrays.asList("Bücher", "Musik & Filme", "Sammeln", "Diverses")));
        click(tabs, "Sammeln");
        waitFor("children", () -> texts(tabs).contains("Briefmarken 2020") && !texts(tabs).contains("Bücher"));
        click(tabs, "Briefmarken 2020");
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AddCollectibleItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(31, ((Listing) next.getParcelableExtra("ch.zalridex.android.extra_category_id")).id);
    }

    @Test
    public void freeGiftBannerOpensTheFreeGifts() {
        TabsActivity tabs = startTabsScreen();
        waitFor("banner", () -> tabs.findViewById(R.id.free_gift_message_container).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.free_gift_message_container).performClick();
        FreeGiftActivity gifts = follow(tabs, FreeGiftActivity.class);
        // the banner hands the gifts it already found to the screen
        assertTrue(gifts.getIntent().hasExtra("ch.zalridex.android.extra_free_gift_object"));
        waitFor("gifts", () -> texts(gifts).containsAll(Arrays.asList("Tim und Struppi: Der Blaue Lotus", "Weihnachten 2020 (Einzelmarke)")));
        assertFalse(texts(gifts).contains("Homo faber"));
        // the category filter offers all categories first
        assertTrue(texts(gifts).contains("All categories"));
    }

    @Test
    public void homeListPagesOnAtItsEndOnceAndStopsAtTheLast() throws Exception {
        // 12 seeded and 40 new articles: a full page of 48 and a second of 4
        String token = login();
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory();
        for (int i = 1; i <= 40; i++) {
            String json = "{\"title\": \"Velo " + i + "\", \"categoryID\": 4, \"price\": 10}";
            http.newCall(new Request.Builder().url(backend.getBaseUrl() + "article/create?u=" + token)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
        }
        TabsActivity tabs = startTabsScreen();
        RecyclerView list = (RecyclerView) tabs.findViewById(R.id.offers_recycler_view);
        // four seeded articles have no price: the first page lists the other 44 and a load-more row
        waitFor("first page", () -> titles(list).size() == 45);
        assertEquals(Arrays.asList("Velo 36", "load more"), titles(list).subList(43, 45));
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            // the finger moves on a little while the load-more row is in full view
            for (int move = 0; move < 2; move++) {
                ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrolled",
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            waitFor("answers", () -> http.dispatcher().runningCallsCount() == 0);
        }
        // the second page follows the first once; the empty third ends the paging: no load-more row is left
        List<String> all = titles(list);
        assertEquals(all.size(), new HashSet<>(all).size());
        int end = all.indexOf("Velo 36") + 1;
        assertEquals(Arrays.asList("Velo 37", "Velo 38", "Velo 39", "Velo 40"), all.subList(end, end + 4));
        assertFalse(all.contains("load more"));
    }

    /** The titles the home list holds, its load-more row as "load more". */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Article article : ((ArticleListAdapter) list.getAdapter()).getItems()) {
            titles.add(article.isFavoriteFlag ? "load more" : article.title);
        }
        return titles;
    }
}
