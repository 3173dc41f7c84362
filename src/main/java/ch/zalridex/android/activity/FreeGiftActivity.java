/*
 * Hosts a MyOffersFragment for claiming a free gift, tagged FRAGMENT_TAG_OFFERS so the fragment
 * manager can return it after the activity is recreated. The intent decides how the fragment is
 * created: a SearchResult extra with x and y coordinates opens a page for that result, otherwise a
 * plain free-gift instance is used. Back is first offered to the fragment, and an OK result from
 * any launched activity finishes this one. ScreenCallback titles go to setScreenTitle.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.fragment.MyOffersFragment;
import ch.zalridex.android.search2.SearchResult;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class FreeGiftActivity extends NavigationActivity implements ScreenCallback {
    private MyOffersFragment offerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.still, R.anim.still);
        setContentView(R.layout.activity_offers);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // Reuses a fragment the manager already holds, so a recreated activity does not add a
        // second copy.
        offerFragment = (MyOffersFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS");

        if (offerFragment == null) {
            if (getIntent() != null && getIntent().hasExtra("ch.zalridex.android.extra_free_gift_object")) {
                SearchResult result = getIntent().getParcelableExtra("ch.zalridex.android.extra_free_gift_object");
                // Both coordinates default to -1 when their extras are absent.
                offerFragment = MyOffersFragment.newInstanceWithPage(getIntent().getIntExtra("ch.zalridex.android.extra_coordinate_x", -1),
                        getIntent().getIntExtra("ch.zalridex.android.extra_coordinate_y", -1),
                        result);
            } else {
                offerFragment = MyOffersFragment.newInstanceFreeGift();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.offers_fragment_container, offerFragment, "FRAGMENT_TAG_OFFERS");
            // commitAllowingStateLoss commits even after state was saved, so the transaction may
            // be lost if the state is restored later.
            transaction.commitAllowingStateLoss();
        }
        setTitle(getString(R.string.claim_free_gift_title));
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started from here that returns RESULT_OK closes this screen too, whatever
        // the request code.
        if (resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (offerFragment != null) {
            if (!offerFragment.handleBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        //no-op
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public NavigationActivity getActivity() {
        return this;
    }
}
