/*
 * Hosts one of two screens, depending on whether the launching intent carries the barcode results
 * extra: a pager over those articles, or a single OffersForArticleFragment. Both share one layout,
 * and each mode hides the other's container. For two fragment tags, the pager's selected page is
 * written into a static array owned by OffersFragment or WishlistFragment, so those classes see
 * the last page chosen here. Results for request code 11 may close this screen, and all other
 * results go to the attached fragments.
 */
package ch.zalridex.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.ArticlePagerAdapter;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.fragment.OffersFragment;
import ch.zalridex.android.fragment.WishlistFragment;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.HtmlUtils;

import java.util.ArrayList;

public class OffersForArticleActivity extends NavigationActivity implements ScreenCallback {

    /**
     * A one-element static array so that it can point at another class's array. It is reassigned
     * only for the two tags below. Otherwise it keeps whatever array it last held, which at first
     * is the initial {-1}.
     */
    private static int[] selectedPageHolder = {-1};
    private String title = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIntentContent(getIntent());
    }

    private void showIntentContent(final Intent externalIntent) {
        // The layout is set before the null check, so a null intent still leaves the host layout
        // in place with neither mode set up.
        setContentView(R.layout.offers_for_article_host);
        if (externalIntent == null) return;

        if (externalIntent.hasExtra("ch.zalridex.android.extra_barcode_results")) {
            if (externalIntent.hasExtra("ch.zalridex.android.extra_fragment_to_show_tag")) {
                // Only these two tags change the holder or the title. Any other tag leaves both as
                // they were.
                switch (externalIntent.getStringExtra("ch.zalridex.android.extra_fragment_to_show_tag")) {
                    case "FRAGMENT_TAG_TOP_ARTICLES":
                        selectedPageHolder = OffersFragment.pendingScrollPosition;
                        break;
                    case "FRAGMENT_TAG_WISHLIST":
                        selectedPageHolder = WishlistFragment.pendingPosition;
                        title = getString(R.string.title_activity_wishlist);
                        break;
                }
            }
            showBarcodeResults(externalIntent.getParcelableArrayListExtra("ch.zalridex.android.extra_barcode_results"),
                    externalIntent.getIntExtra("ch.zalridex.android.extra_article_index", 0),
                    externalIntent.getStringExtra("ch.zalridex.android.extra_username"));
        } else {
            showOffersForArticleFragment(externalIntent);
        }
    }

    private void showBarcodeResults(final ArrayList<Article> results, final int startIndex, final String username) {
        final ViewPager offersPager = findViewById(R.id.offers_pager);
        offersPager.setVisibility(View.VISIBLE);
        // Only the last element is checked: if its articleId is 0L, it is dropped before the
        // adapter is built and gets no page.
        if (results.get(results.size() - 1).articleId == 0L) {
            results.remove(results.size() - 1);
        }
        findViewById(R.id.offers_fragment_container).setVisibility(View.GONE);
        final ArticlePagerAdapter adapter = ArticlePagerAdapter.create(results, getSupportFragmentManager(), username);
        adapter.setScreenTitle(title);
        offersPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                // Each selection overwrites index 0, so the aliased array in OffersFragment or
                // WishlistFragment holds the page selected last.
                selectedPageHolder[0] = position;
            }
        });
        // The pager keeps one page on each side of the current page alive. setCurrentItem follows
        // setAdapter so that startIndex refers to the adapter's pages.
        offersPager.setOffscreenPageLimit(1);
        offersPager.setAdapter(adapter);
        offersPager.setCurrentItem(startIndex);
    }

    private void showOffersForArticleFragment(Intent externalIntent) {
        findViewById(R.id.offers_pager).setVisibility(View.GONE);
        findViewById(R.id.offers_fragment_container).setVisibility(View.VISIBLE);
        final OffersForArticleFragment offersForArticleFragment = new OffersForArticleFragment();
        final Bundle args = new Bundle();
        // Missing extras pass through as null, or as 0 for the article id and the notification id.
        args.putParcelable("ch.zalridex.android.extra_article", externalIntent.getParcelableExtra("ch.zalridex.android.extra_article"));
        args.putLong("ch.zalridex.android.extra_article_id", externalIntent.getLongExtra("ch.zalridex.android.extra_article_id", 0L));
        args.putString("ch.zalridex.android.extra_username", externalIntent.getStringExtra("ch.zalridex.android.extra_username"));
        args.putParcelable("ch.zalridex.android.extra_free_gift_offer", externalIntent.getParcelableExtra("ch.zalridex.android.extra_free_gift_offer"));
        args.putInt("ch.zalridex.android.extra_notification_id", externalIntent.getIntExtra("ch.zalridex.android.extra_notification_id", 0));
        offersForArticleFragment.setArguments(args);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.offers_fragment_container, offersForArticleFragment, "FRAGMENT_TAG_OFFERS_FOR_ARTICLE");
        // commitAllowingStateLoss lets the replace run even after the activity's state was saved,
        // but the change may then be missing when that state is restored.
        ft.commitAllowingStateLoss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For request 11, a cancel becomes this activity's result and returns before the fragments
        // see it. RESULT_OK starts ThankYouActivity when a non-empty username came back, then
        // returns RESULT_OK and finishes. Any other result code for 11 falls through to the
        // fragments.
        if (requestCode == 11) {
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                return;
            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    final String username = data.getStringExtra("ch.zalridex.android.extra_username");
                    if (!HtmlUtils.isEmpty(username)) {
                        final Intent intent = new Intent(this, ThankYouActivity.class);
                        intent.putExtra("ch.zalridex.android.extra_username", username);
                        startActivity(intent);
                    }
                }
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        // An exception from any fragment ends the loop and is dropped, so the fragments after it
        // do not get the result.
        try {
            for (final Fragment f : getSupportFragmentManager().getFragments()) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public NavigationActivity getActivity() {
        return this;
    }

    /**
     * Both ScreenCallback hooks do nothing here. In barcode mode the title reaches the pager
     * adapter through setScreenTitle instead.
     */
    @Override
    public void setProgressVisible(final boolean loading) {
    }

    @Override
    public void setTitle(final String text) {
    }
}
