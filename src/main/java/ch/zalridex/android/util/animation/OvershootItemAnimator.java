package ch.zalridex.android.util.animation;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * The default item animator, with added rows fading in along the given interpolator.
 */
public class OvershootItemAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public OvershootItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        // set after super, which resets the view's animator to the default interpolator
        holder.itemView.animate().setInterpolator(interpolator);
        return result;
    }
}
