/*
 * Shows a swipeable full-screen pager of the images whose paths come in the intent, and reports
 * the last page selected back to the caller as the activity result. A PullBackLayout drives a
 * pull-to-dismiss gesture: pull progress fades the background and slides the close button out, and
 * a finished pull ends with the shared transition, as the close button does.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.ImagePagerAdapter;
import ch.zalridex.android.util.widget.PullBackLayout;

import java.util.ArrayList;

public class FullScreenGalleryActivity extends LocalizedBaseActivity implements PullBackLayout.PullListener {

    private ViewPager photoPager;
    private View backgroundView;
    private View closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event on open, with the event name sent exactly as written.
        ZalridexApp.getInstance().getAnalytics().logEvent("andoird_full_screen_photo_open", null);
        setContentView(R.layout.activity_full_screen_gallery);
        backgroundView = findViewById(R.id.full_screen_background);
        photoPager = findViewById(R.id.pager);
        PullBackLayout puller = findViewById(R.id.puller);
        puller.setCallback(this);
        ArrayList<String> photoPaths = getIntent().getStringArrayListExtra("ch.zalridex.android.extra_photo_path");
        // Without a photo list the pager has no adapter, and only the close button works.
        if (photoPaths != null){
            photoPager.setAdapter(new ImagePagerAdapter(photoPaths));
            photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //return the currently shown image position
                    Intent intent = new Intent();
                    intent.putExtra("ch.zalridex.android.extra_image_item_id", position);
                    setResult(Activity.RESULT_OK, intent);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Starts at the index passed in the intent, or at 0 when the extra is absent.
            photoPager.setCurrentItem(getIntent().getIntExtra("ch.zalridex.android.extra_image_item_id", 0));
        }

        closeButton = findViewById(R.id.full_screen_close);
        closeButton.setOnClickListener(view -> supportFinishAfterTransition());
    }

    @Override
    public void onPullStarted() {
        //no-op
    }

    @Override
    public void onPullProgress(float progress) {
        // Example: at progress 0.25 the background alpha is 0.75 and the close button moves right
        // by half its width.
        backgroundView.setAlpha(1f - progress);
        closeButton.setTranslationX(2 * closeButton.getWidth() * progress);
    }

    @Override
    public void onPullCanceled() {

    }

    @Override
    public void onDismissed() {
        supportFinishAfterTransition();
    }
}
