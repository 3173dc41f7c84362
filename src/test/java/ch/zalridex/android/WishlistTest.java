package ch.zalridex.android;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.fragment.WishlistFragment;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;

import com.like.LikeButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static ch.zalridex.android.ArticleTest.click;
import static ch.zalridex.android.ArticleTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wishlist: toggling an article on its screen through ToggleWishlistJob (whose event reaches the screen), and
 * the wishlist tab: removing a row, its filter and its paging.
 */
public class WishlistTest extends AppTest {

    @Test
    public void toggleOnArticleScreenThenRemoveAndFilterInTheTab() {
        TabsActivity tabs = startTabs();
        click(tabs.getWindow().getDecorView(), "Der Schatten des Windes");
        OffersForArticleActivity offers = follow(tabs, OffersForArticleActivity.class);
        View page = page(offers, 1L);
        waitFor("offers", () -> visibleTexts(page).contains("Leichte Gebrauchsspuren."));
        LikeButton wishlist = page.findViewById(R.id.wishlist_button);
        wishlist.performClick();
        assertTrue(wishlist.isLiked());
        waitFor("toggled", () -> wishlistTotal() == 3);

        // A toggle the server refuses (the session ran out): the job's event reaches the screen, which turns the button back.
        String token = Credentials.backendOverride;
        Credentials.backendOverride = "expired";
        wishlist.performClick();
        assertFalse(wishlist.isLiked());
        waitFor("button turned back", wishlist::isLiked);
        Credentials.backendOverride = token;
        assertEquals(3, wishlistTotal());

        click(tabs.getWindow().getDecorView(), "Wishlist");
        RecyclerView list = wishlistTab(tabs).findViewById(R.id.offers_recycler_view);
        waitFor("wishlist", () -> titles(list).equals(Arrays.asList("The Hobbit", "Abbey Road", "Der Schatten des Windes", "load more")));
        answered(); // the tab loads its first block twice when it opens (onViewCreated and onResume)

        // A row swiped away asks first: "no" keeps it, "yes" takes the article off the wishlist.
        swipe(list, 0).findViewById(R.id.swipe_delete_no).performClick();
        settle("kept", () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_layout).getVisibility() == View.GONE);
        assertEquals("The Hobbit", titles(list).get(0));
        swipe(list, 0).findViewById(R.id.swipe_delete_yes).performClick();
        assertEquals(Arrays.asList("Abbey Road", "Der Schatten des Windes", "load more"), titles(list));
        waitFor("removed", () -> wishlistTotal() == 2);

        // A category filter (wishlist/filters) narrows the list to that category's articles.
        View tab = wishlistTab(tabs);
        waitFor("filters", () -> tab.findViewById(R.id.my_offers_filter_button).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.my_offers_filter_button).performClick();
        settle("filter list", () -> visibleTexts(tab).contains("Musik & Filme"));
        click(tab, "Musik & Filme");
        waitFor("filtered", () -> titles(list).equals(Arrays.asList("Abbey Road")));
    }

    @Test
    public void wishlistTabPagesToTheEnd() throws Exception {
        // 49 articles on the wishlist: two seeded and 47 new ones, so the tab loads them in two blocks of 48.
        String token = login();
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory();
        for (int i = 1; i <= 47; i++) {
            String json = "{\"title\": \"Velo " + i + "\", \"categoryID\": 4, \"price\": 10}";
            long id;
            try (Response created = http.newCall(new Request.Builder().url(backend.getBaseUrl() + "article/create?u=" + token)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
                id = new JSONObject(created.body().string()).getLong("id");
            }
            ApiClient.getInstance().getService().toggleWishlist(id, token).execute();
        }
        TabsActivity tabs = startTabs();
        click(tabs.getWindow().getDecorView(), "Wishlist");
        RecyclerView list = wishlistTab(tabs).findViewById(R.id.offers_recycler_view);
        waitFor("first block", () -> titles(list).size() == 49);
        answered();
        assertEquals(Arrays.asList("The Hobbit", "Abbey Road", "Velo 1"), titles(list).subList(0, 3));
        assertEquals("load more", titles(list).get(48));

        // Scrolling down to the load-more row fetches the next block; at the end the list holds no load-more row.
        settle("second block", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return titles(list).size() == 49 && titles(list).get(48).equals("Velo 47");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(49, titles(list).size());
    }

    /** Swipes the row to the left (the gesture reaches the code through the list's swipe callback); returns the row. */
    private static View swipe(RecyclerView list, int position) {
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        settle("delete prompt", () -> list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the condition while the clock moves on (animations end, the lists lay out their rows). */
    private static void settle(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The titles of the articles that the list holds (the screen shows only the first two). */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Article article : ((ArticleListAdapter) list.getAdapter()).getItems()) {
            titles.add(article.isFavoriteFlag ? "load more" : article.title);
        }
        return titles;
    }

    private static View wishlistTab(TabsActivity tabs) {
        waitFor("wishlist tab", () -> tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WishlistFragment));
        return tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WishlistFragment).findFirst().get().getView();
    }

    private static int wishlistTotal() {
        try {
            return ApiClient.getInstance().getService().getWishlist(0, 48L, null, null, Credentials.backendOverride).execute().body().total;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
