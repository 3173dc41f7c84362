/*
 * Leads a new user through three intro pages, then opens LoginActivity with the register flag and
 * finishes. showPagerRunnable reveals the pager and the next button two seconds after each resume,
 * and onPause cancels it so that it never runs while the screen is paused. The next button and the
 * back key move one page forward or back, and the page listener relabels the button on the last
 * page.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

public class OnboardingActivity extends LocalizedBaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private ViewGroup rootLayout;
    private CircularProgressButton nextButton;
    private final Handler handler = new Handler();
    /**
     * Runs from the handler after a delay, so it checks pager and isFinishing first.
     * beginDelayedTransition animates the visibility changes inside rootLayout.
     */
    private final Runnable showPagerRunnable = new Runnable() {
        @Override
        public void run() {
            if (pager == null) return;
            if (isFinishing()) return;

            TransitionManager.beginDelayedTransition(rootLayout, new AutoTransition());
            pager.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        pager = findViewById(R.id.pager);
        rootLayout = findViewById(R.id.root);
        nextButton = findViewById(R.id.next);
        pager.setAdapter(new OnboardingPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float offset, final int offsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Index 2 is the last of the adapter's three pages. Keep this in step with
                // getCount and onClick.
                if (position == 2) {
                    nextButton.setIdleText(getString(R.string.action_sign_up));
                } else {
                    nextButton.setIdleText(getString(R.string.action_next));
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(showPagerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so returning to the screen runs the reveal again after 2000 ms.
        // The removal in onPause keeps a second post from queueing behind a pending one.
        handler.postDelayed(showPagerRunnable, 2000L);
    }

    @Override
    public void onClick(final View v) {
        if (v == nextButton) {
            // Because this activity finishes after starting LoginActivity, pressing back there
            // does not return to onboarding.
            if (pager.getCurrentItem() == 2) {
                final Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("ch.zalridex.android.extre_show_register", true);
                startActivity(i);
                finish();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the first page. On any other page it steps back one
        // page.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Each page object is its inflated view, which is why isViewFromObject compares by identity
     * and destroyItem casts the object back to a View.
     */
    private class OnboardingPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // getCount returns 3, so position is only 0, 1 or 2 and v is always set. The view is
            // inflated with attachToRoot false and added by hand, because the adapter must add
            // each page to the container itself.
            View v = null;
            switch (position) {
                case 0:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.intro_screen_0, container, false);
                    break;
                case 1:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.intro_screen_1, container, false);
                    break;
                case 2:
                    v = LayoutInflater.from(container.getContext()).inflate(R.layout.intro_screen_2, container, false);
                    break;
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(final Object object) {
            return super.getItemPosition(object);
        }
    }
}
