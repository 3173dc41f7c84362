/*
 * Shows a thank-you screen that fills an address card from the current config and lists more
 * offers from the member named in the intent. setupContent builds the whole view from an intent
 * and runs on creation and on each new intent, after onNewIntent has removed the earlier offers
 * fragment by its tag. As the ScreenCallback it lets callers replace the heading text and ignores
 * progress requests.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.databinding.TransactionDetailsAddressCardBinding;
import ch.zalridex.android.fragment.MyOffersFragment;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.DeviceInfo;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class ThankYouActivity extends NavigationActivity implements ScreenCallback {

    private TextView moreArticlesTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent(getIntent());
    }


    private void setupContent(Intent data) {
        // Setting the layout again replaces every view, so the title field, binding and close
        // listener are rebuilt on each call.
        setContentView(R.layout.activity_thank_you);

        String username = data.getStringExtra("ch.zalridex.android.extra_username");

        TransactionDetailsAddressCardBinding binding = TransactionDetailsAddressCardBinding.bind(findViewById(R.id.transaction_details_address_card_root));
        binding.setTransaction(UserProfile.flattenAddress(ConfigManager.getConfig()));
        binding.setListener(DeviceInfo.getInstance());
        binding.setStarred(true);
        // Pushes the bound values onto the views now rather than on the next frame.
        binding.executePendingBindings();

        moreArticlesTitle = findViewById(R.id.more_articles_title);
        moreArticlesTitle.setText(getString(R.string.more_articles_from, username));

        MyOffersFragment offers = MyOffersFragment.newInstanceForMember(username);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fixed tag is what onNewIntent uses to find and remove this fragment.
        transaction.replace(R.id.offers_fragment_container, offers, "FRAGMENT_TAG_OFFERS");
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // that the change can be lost on restore.
        transaction.commitAllowingStateLoss();

        findViewById(R.id.close_button).setOnClickListener(view -> finish());

        TypefaceHelper.typeface(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Removal commits in its own transaction before setupContent fills the container again.
        Fragment detailsFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_OFFERS");
        if (detailsFragment != null) {
            transaction.remove(detailsFragment);
            transaction.commitAllowingStateLoss();
        }
        setupContent(intent);
    }

    @Override
    public void setProgressVisible(boolean loading) {
    }

    @Override
    public void setTitle(String title) {
        // Depends on setupContent having assigned moreArticlesTitle; before that the field is
        // null.
        moreArticlesTitle.setText(title);
    }

    @Override
    public NavigationActivity getActivity() {
        return this;
    }
}
