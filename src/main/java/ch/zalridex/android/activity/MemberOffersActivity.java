/*
 * Shows the offers of one member, named by the username extra, in a fragment under a toolbar with
 * a back arrow. Without a non-empty username the problem is logged to Crashlytics and the activity
 * finishes.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.fragment.MyOffersFragment;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class MemberOffersActivity extends NavigationActivity implements ScreenCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        if (getIntent() != null) {
            String username = getIntent().getStringExtra("ch.zalridex.android.extra_username");
            if (username != null && !username.isEmpty()) {
                // The fragment is added only on a fresh start. After recreation the fragment
                // manager restores the existing one, so adding it again would stack a second copy.
                if (savedInstanceState == null) {
                    MyOffersFragment myOffersFragment = MyOffersFragment.newInstanceForMember(username);
                    FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                    fragmentManager.add(R.id.offers_fragment_container, myOffersFragment, "FRAGMENT_TAG_OFFERS");
                    fragmentManager.commitAllowingStateLoss();
                }
                // The username doubles as the screen title, set through the ScreenCallback
                // override below.
                setTitle(username);
                TypefaceHelper.typeface(this);
            } else {
                Crashlytics.logException(new IllegalStateException("NO USERNAME PASSED IN INTENT"));
                finish();
            }
        } else {
            Crashlytics.logException(new IllegalStateException("NO USERNAME PASSED IN INTENT"));
            finish();
        }
    }

    @Override
    public void setProgressVisible(boolean b) {

    }

    @Override
    public void setTitle(String username) {
        setScreenTitle(username);
    }

    @Override
    public NavigationActivity getActivity() {
        return this;
    }
}
