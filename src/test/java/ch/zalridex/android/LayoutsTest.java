/*
 * Robolectric tests of the app's layouts. Every layout the app defines is inflated in an AppCompat
 * activity, those made for data binding are also bound, and all failures are gathered into one
 * message. A second test binds an offer card and checks that its badge follows the offer's price
 * against the article's lowest price.
 */
package ch.zalridex.android;

import android.databinding.DataBindingUtil;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ch.zalridex.android.databinding.OfferViewBinding;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.offer.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Every layout of the app (all that the code names) inflates in an AppCompat-themed activity; data-bound ones also bind. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // An AppCompat activity supplies the theme attributes the layouts resolve while inflating.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        int count = 0;
        // R.layout's fields include the libraries' layouts; the file check below keeps only those
        // with a file in src/main/res/layout, relative to the working directory.
        for (Field field : R.layout.class.getFields()) {
            // R also holds the libraries' layouts; the app's own are those in its res/layout.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                // With attachToRoot false the parent only supplies layout params, so inflated
                // views never pile up in it.
                View view = LayoutInflater.from(activity).inflate(field.getInt(null), parent, false);
                Object tag = view.getTag();
                // A data-binding layout's root carries a tag that starts with "layout/"; such a
                // view must also bind.
                if (tag instanceof String && ((String) tag).startsWith("layout/")) {
                    assertNotNull("no binding for " + tag, DataBindingUtil.bind(view));
                }
            } catch (Throwable e) {
                // Throwable is caught so assertion errors count as failures too and every layout
                // is still tried.
                failures.add(field.getName() + ": " + e);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Guards against the file check matching nothing, as under another working directory,
        // which would leave the loop empty and let the first assertion pass.
        assertEquals(true, count > 80);
    }

    @Test
    public void anActiveOfferAtItsArticlesLowestPriceShowsItsBadge() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        OfferViewBinding binding = OfferViewBinding.bind(LayoutInflater.from(activity)
                .inflate(R.layout.card_offer_offer_view, new FrameLayout(activity), false));
        Offer offer = new Offer();
        offer.status = "ACTIVE";
        offer.price = 120;
        offer.article = new Article();
        // Price 120 equals the article's lowest price of 120, so the badge shows; at 130 it must
        // hide.
        offer.article.minPrice = 120;
        binding.setOffer(offer);
        // executePendingBindings applies the binding now instead of on the next frame.
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.ratingView.getVisibility());
        offer.price = 130;
        // The same offer is set again after its price changes so the binding re-evaluates it.
        binding.setOffer(offer);
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.ratingView.getVisibility());
    }
}
