/*
 * Drives an article's offers screen through the app's real screens and the in-process backend.
 * openArticle logs in through startTabs, clicks a title on the home list and follows the
 * OffersForArticleActivity it started. page then finds the pager fragment whose article argument
 * has the wanted id, and row scrolls that page's offer list to a position and waits for its view
 * holder. The tests act on rows, dialogs and data-binding cards, and wait on the main looper for
 * the backend's answers. The last test opens no screen and carries an offer through a copy and a
 * parcel.
 */
package ch.zalridex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.activity.ArticleDetailsActivity;
import ch.zalridex.android.activity.FullScreenGalleryActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.auth.LoginRequest;
import ch.zalridex.android.databinding.OfferForArticleCardBinding;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.PriceRange;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article opened from the home tab: its offers, details and gallery, sharing and reporting it, and a price
 * proposal for one of its offers.
 */
public class ArticleTest extends AppTest {


    @Test
    public void articleFromHomeShowsOffersDetailsAndGallery() {
        OffersForArticleActivity offers = openArticle("Der Schatten des Windes", 1L, "Leichte Gebrauchsspuren.");
        View page = page(offers, 1L);
        // Checks that article 1 is the page in view, and not only a page the pager has built.
        assertEquals(page, currentPage(offers));
        // The cheaper of the two offers comes first; the other follows below it.
        assertTrue(visibleTexts(row(page, 2)).contains("Gut erhalten."));

        // The next page is the next article of the home list, with the user's own offer to edit instead of order.
        ((ViewPager) offers.findViewById(R.id.offers_pager)).setCurrentItem(1);
        // ViewPager also builds pages next to the current one, so article 3's view can exist
        // before its offers load; the wait below is on its text, not on the view.
        View next = page(offers, 3L);
        waitFor("next article", () -> visibleTexts(next).contains("Schullektüre mit Notizen."));
        assertTrue(visibleTexts(next).contains(offers.getString(R.string.action_edit_offer)));
        // The user's own offer shows an edit action and no order action.
        assertFalse(visibleTexts(next).contains("Order"));

        // Row 0 holds the article itself, not an offer: its attribute line opens the details and
        // its image opens the gallery.
        click(row(page, 0), "Sprache: Deutsch");
        ArticleDetailsActivity details = follow(offers, ArticleDetailsActivity.class);
        assertTrue(visibleTexts(details.getWindow().getDecorView()).containsAll(
                Arrays.asList("Sprache", "Deutsch", "Autor", "Carlos Ruiz Zafón", "Roman von Carlos Ruiz Zafón.")));

        row(page, 0).findViewById(R.id.article_image).performClick();
        FullScreenGalleryActivity gallery = follow(offers, FullScreenGalleryActivity.class);
        // The gallery has one page because this article has one image.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());
        gallery.findViewById(R.id.full_screen_close).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareAndReportArticle() {
        OffersForArticleActivity offers = openArticle("Der Schatten des Windes", 1L, "Leichte Gebrauchsspuren.");
        View page = page(offers, 1L);

        // The toolbar's share button asks for this article's link (not article 0's) and offers it to share.
        page.findViewById(R.id.offers_for_article_share_button).performClick();
        // The chooser starts only after the link comes back from the backend, so the test waits
        // for it rather than reading it at once.
        waitFor("share chooser", () -> shadowOf(offers).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(offers).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected link is the base URL with its "Service.svc/" part replaced by "article/1",
        // so a base ending ".../Service.svc/" gives ".../article/1".
        assertEquals(backend.getBaseUrl().replace("Service.svc/", "article/1"), share.getStringExtra(Intent.EXTRA_TEXT));

        // A blank reason only closes the dialog; a reason is sent and thanked for.
        Dialog blank = report(page, "   ");
        // The dialog closes, and no thanks text appears, so nothing was sent.
        assertFalse(blank.isShowing());
        assertFalse(visibleTexts(offers.getWindow().getDecorView()).contains(offers.getString(R.string.report_article_success_message)));
        report(page, "Falscher Autor");
        waitFor("report sent", () -> visibleTexts(offers.getWindow().getDecorView()).contains(offers.getString(R.string.report_article_success_message)));
    }

    /**
     * Row 5 of the offer list opens the report dialog. Idling the looper runs the button's handler
     * and any posted work, and the dialog is returned so the caller can check that it closed.
     */
    private static Dialog report(View page, String reason) {
        row(page, 5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.post_article_additional_info_edittext)).setText(reason);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void proposePrice() throws Exception {
        OffersForArticleActivity offers = openArticle("Abbey Road", 6L, "Remastered.");
        OfferForArticleCardBinding card = DataBindingUtil.getBinding(row(page(offers, 6L), 1));
        // The tertiary button opens the price slider, and the card's label shows the price for the
        // slider position.
        card.tertiaryButton.performClick();
        card.slider.setProgress(10);
        assertTrue(visibleTexts(card.getRoot()).contains("225.00 Points"));
        card.primaryButton.performClick();
        // The button's progress stands for its state: 100 once the proposal is accepted, 1 while a
        // request runs (asserted below) and 0 again after a refusal.
        waitFor("proposal accepted", () -> card.primaryButton.getProgress() == 100);

        // Meanwhile the seller changes the offer: the next proposal is refused and the card is reset.
        String seller = ApiClient.getInstance().getService().login(new LoginRequest("anna@zalridex.local", "anna1234")).execute().body().token;
        // The edit goes through the app's own OkHttp client but not through its screens, so the
        // card still holds the old offer. The seller's token goes in the u parameter.
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory();
        try (Response edited = http.newCall(new Request.Builder().url(backend.getBaseUrl() + "offer/106/edit?u=" + seller)
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"price\": 260}")).build()).execute()) {
            assertTrue(edited.isSuccessful());
        }
        // Runs two seconds of the main looper's timed work before the second proposal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        card.tertiaryButton.performClick();
        card.slider.setProgress(5);
        card.primaryButton.performClick();
        assertEquals(1, card.primaryButton.getProgress());
        waitFor("proposal refused", () -> card.primaryButton.getProgress() == 0);
        // After the refusal the tertiary button is shown again, so the user can make a new
        // proposal.
        assertEquals(View.VISIBLE, card.tertiaryButton.getVisibility());
    }

    @Test
    public void leavingTheArticleBeforeAProposalIsAnsweredIsNoFault() {
        OffersForArticleActivity offers = openArticle("Abbey Road", 6L, "Remastered.");
        OfferForArticleCardBinding card = DataBindingUtil.getBinding(row(page(offers, 6L), 1));
        card.tertiaryButton.performClick();
        card.slider.setProgress(10);
        card.primaryButton.performClick();
        // Removes every fragment while the proposal is still in flight. commitNow applies the
        // removal at once, before the answer can arrive.
        android.support.v4.app.FragmentTransaction leave = offers.getSupportFragmentManager().beginTransaction();
        for (Fragment f : offers.getSupportFragmentManager().getFragments()) leave.remove(f);
        leave.commitNow();
        // The test passes if the late answer runs on the main looper without throwing once its
        // screen is gone.
        answered();
    }

    @Test
    public void anOfferKeepsItsPricesItsRemoteFlagAndItsOwnersStarsThroughCopiesAndParcels() {
        Offer offer = new Offer();
        offer.priceMoney = 12.5;
        offer.priceProposal = new PriceRange();
        offer.priceProposal.lower = 8;
        offer.isRemote = true;
        offer.article = new Article();
        offer.article.minPriceMoney = 9.5;
        offer.owner = new UserProfile();
        offer.owner.stars = new ArrayList<>(Arrays.asList(4, 2));
        Parcel parcel = Parcel.obtain();
        // Writes a copy, not the offer itself, so the check covers both the copy constructor and
        // the parcel code.
        new Offer(offer).writeToParcel(parcel, 0);
        // Rewinds the parcel; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        Offer read = Offer.CREATOR.createFromParcel(parcel);
        assertEquals(12.5, read.priceMoney, 0);
        assertEquals(8, read.priceProposal.lower, 0);
        assertTrue(read.isRemote);
        // minPriceMoney is read through a further Article copy, which also checks the Article copy
        // constructor.
        assertEquals(9.5, new Article(read.article).minPriceMoney, 0);
        assertEquals(Arrays.asList(4, 2), read.owner.stars);
    }

    /** Opens the article from the home list and waits until its page shows the text. */
    private static OffersForArticleActivity openArticle(String title, long articleId, String shown) {
        TabsActivity tabs = startTabs();
        click(tabs.getWindow().getDecorView(), title);
        OffersForArticleActivity offers = follow(tabs, OffersForArticleActivity.class);
        waitFor(shown, () -> visibleTexts(page(offers, articleId)).contains(shown));
        return offers;
    }

    /** The page that the pager shows. */
    private static View currentPage(OffersForArticleActivity offers) {
        // A page is in view when its left edge equals the pager's scroll offset. With page width
        // W, page 1 has left W and scrollX W. While the pager is between pages, no child matches
        // and the method returns null.
        ViewPager pager = offers.findViewById(R.id.offers_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The row at the position of the page's offer list, scrolled into view. */
    static View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.offers_for_article_recycler);
        // scrollToPosition only requests a scroll; the view holder exists after a later layout
        // pass on the looper, hence the wait.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the pager's page that shows the article with the given id. */
    static View page(OffersForArticleActivity offers, long articleId) {
        waitFor("page", () -> findPage(offers, articleId) != null);
        return findPage(offers, articleId);
    }

    /**
     * Fragments without arguments are skipped. A match needs a view, since a fragment can be added
     * before its view is created.
     */
    private static View findPage(OffersForArticleActivity offers, long articleId) {
        for (Fragment f : offers.getSupportFragmentManager().getFragments()) {
            Article article = f.getArguments() == null ? null : f.getArguments().getParcelable("ch.zalridex.android.extra_article");
            if (article != null && article.articleId == articleId && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the visible text, as a finger on it would. */
    static void click(View root, String text) {
        // Unlike tap, this does not wait for the text. A missing text, or one with no clickable
        // container, fails at once.
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to click at " + text);
        }
        view.performClick();
        // Runs the work the click posted to the main looper, such as starting an activity, before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
