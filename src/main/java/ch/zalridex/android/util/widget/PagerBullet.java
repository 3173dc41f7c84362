/*
 * A vertical layout holds the pager above a row of dot views. The dots are rebuilt from the
 * adapter's count and current item when a page is selected and when setCurrentItem is called.
 * setAdapter doesn't rebuild them, so after setting an adapter or changing its page count, callers
 * need to call updateBullets for the row to match.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ch.zalridex.android.R;

/**
 * A ViewPager with a row of bullets under it, one per page, the current page's bullet
 * highlighted.
 */
public class PagerBullet extends LinearLayout {

    private final ViewPager viewPager;
    private final LinearLayout bulletContainer;

    public PagerBullet(Context context) {
        this(context, null);
    }

    public PagerBullet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new SquareViewPager(context);
        // Gives the pager an id of its own. Fragment-based pager adapters use the container id for
        // their pages, and view state is saved by id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bulletContainer = new LinearLayout(context);
        bulletContainer.setGravity(Gravity.CENTER);
        addView(bulletContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fires only when the selected page changes, not when the adapter's data changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBullets();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        // Rebuilds even when the page doesn't change and no selection event fires. When it does
        // change, the bullets may be rebuilt twice.
        updateBullets();
    }

    public void setBulletsVisible(boolean visible) {
        bulletContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Rebuilds the bullets for the adapter's page count.
     */
    public void updateBullets() {
        // All dots are dropped and recreated, so an adapter of 0 pages, or no adapter, leaves the
        // row empty.
        bulletContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 8 dp: at density 3 the dots are 24 px wide, with 12 px side margins and 24 px above and
        // below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View bullet = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(i == viewPager.getCurrentItem() ? R.color.colorPrimary : R.color.lightGray));
            bullet.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            bulletContainer.addView(bullet, params);
        }
    }
}
