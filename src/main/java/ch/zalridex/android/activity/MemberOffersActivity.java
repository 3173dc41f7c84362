package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v4.a.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.fragment.MyOffersFragment;

import com.crashlytics.android.Crashlytics;
import com.d.a.c_2;

/**
 * Shows the offers of the member named in the username extra. With no intent, or a null or empty
 * username, it logs the error and closes.
 */
public class MemberOffersActivity extends NavigationActivity implements ScreenCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().b(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getIntent() != null) {
            String username = getIntent().getStringExtra("ch.zalridex.android.extra_username");
            if (username != null && !username.isEmpty()) {
                MyOffersFragment myOffersFragment = MyOffersFragment.newInstanceForMember(username);
                FragmentTransaction fragmentManager = getSupportFragmentManager().a();
                // The fragment is added under the tag "FRAGMENT_TAG_OFFERS" in the offers
                // container.
                fragmentManager.a(R.id.offers_fragment_container, myOffersFragment, "FRAGMENT_TAG_OFFERS");
                fragmentManager.d();
                showUsername(username);
                c_2.a(this);
            } else {
                Crashlytics.logException(new IllegalStateException("NO USERNAME PASSED IN INTENT"));
                finish();
            }
        } else {
            Crashlytics.logException(new IllegalStateException("NO USERNAME PASSED IN INTENT"));
            finish();
        }
    }

    /**
     * Loading state reported by the fragment is ignored on this screen.
     */
    @Override
    public void setLoading(boolean b) {

    }

    @Override
    public void showUsername(String username) {
        // The username becomes the screen title.
        setScreenTitle(username);
    }

    @Override
    public NavigationActivity onRetry() {
        return this;
    }
}
