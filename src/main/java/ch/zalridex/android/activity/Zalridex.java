/*
 * Launch screen that picks the next activity from stored state and starts it after a delay.
 * Without an access token it opens onboarding immediately when the first-run check says so, and
 * otherwise targets login. With a token it installs the token as Credentials.backendOverride,
 * refreshes articles, sets up Intercom and targets the tabs screen. onResume schedules run one
 * second later and onPause cancels it; before opening the tabs screen, run restores the cached tab
 * data.
 */
package ch.zalridex.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ch.zalridex.android.R;
import ch.zalridex.android.ItemPartitioner;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.model.article.ArticleRepository;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.ui.StartupDataLoader;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.IntercomHelper;
import ch.zalridex.android.util.cache.CacheUtils;

import com.crashlytics.android.Crashlytics;

import io.intercom.android.sdk.Intercom;

/**
 * Activity used to identify the run state of the app, and to conditionally start another activity.
 */
public class Zalridex extends LocalizedBaseActivity implements Runnable {

    /**
     * Created anew in each onResume; run and onPause remove pending callbacks through it.
     */
    private Handler handler;
    /**
     * Target chosen in onCreate; run checks its class to decide whether cached data must be
     * restored first.
     */
    private Intent nextIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide intercom in-app messages
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        // An empty token means no logged-in user; isEmpty needs the stored value to be non-null.
        if (accessToken.isEmpty()) {
            // When this returns true, onboarding starts right away and the activity finishes
            // without waiting for run.
            if (AppPreferences.consumeFirstRunInfoScreen(this)) {
                nextIntent = new Intent(this, OnboardingActivity.class);
                startActivity(nextIntent);
                finish();
            } else {
                nextIntent = new Intent(this, LoginActivity.class);
            }
        } else {
            Credentials.backendOverride = accessToken;
            nextIntent = new Intent(this, TabsActivity.class);
            ArticleRepository.getInstance().refresh(ItemPartitioner.getItemsFor(true));
            IntercomHelper.initIntercom(getApplication());
        }
        // The flags start the target in a new task and clear the existing task, so this screen is
        // not left on the back stack.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //clear cached data if cache limit is > 10MB
        if (CacheUtils.getDirectorySize(CacheUtils.getCacheDirectory(this)) > 10 * 1024 * 1024){
            CacheUtils.clearCache(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // run fires 1000 ms after each resume; onPause removes it if the screen goes away first.
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        if (handler != null){
            // Removes any other queued copy of this runnable so the hand-off happens only once.
            handler.removeCallbacks(this);
        }
        // Only the tabs target waits for cached data; every other target starts at once.
        if (nextIntent.getComponent().getClassName().equals(TabsActivity.class.getName())){
            //set skip update extra for the tabs screen
            nextIntent.putExtra("ch.zalridex.extra_skip_update", true);
            final StartupDataLoader loader = StartupDataLoader.create(this);
            //restore previous tabs cached data
            loader.restoreFromCache(new MessageCallback() {
                @Override
                public void onDismiss() {
                    // isFinishing guards against starting anything after the screen has already
                    // closed.
                    if (!isFinishing()) {
                        startActivity(nextIntent);
                        finish();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (!isFinishing()){
                        try {
                            // Shows the connection error dialog whatever the message says, and
                            // confirming it finishes the activity; an exception while showing it
                            // is logged to Crashlytics and the screen stays open.
                            DialogUtils.showHtmlDialog(Zalridex.this, getString(R.string.error_internet_connection), (DialogInterface.OnClickListener) (dialog, which) -> finish());
                        } catch (Exception e){
                            Crashlytics.logException(e);
                        }
                    }
                }
            });
        } else {
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null){
            handler.removeCallbacks(this);
        }
    }
}
