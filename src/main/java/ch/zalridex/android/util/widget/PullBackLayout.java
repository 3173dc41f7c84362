/*
 * Frame layout that lets the user drag its child straight down to dismiss it, using
 * ViewDragHelper. The child moves only vertically and never above its resting top. The
 * PullListener hears when a drag starts, the progress as top divided by height, and whether the
 * release dismisses or cancels; a cancel animates the child back through computeScroll. If a
 * ZoomImageView is nested inside, interception yields to it while it can still scroll in the
 * finger's direction.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;

    private PullListener listener;
    private float lastTouchY;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The sensitivity 0.125 multiplies the default touch slop by 8 (1 / 0.125), so a drag must
        // travel further before the child is captured.
        dragHelper = ViewDragHelper.create(this, 0.125f, new DragCallback());

        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setCallback(PullListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ZoomImageView imageView = findZoomImageView(this);

        // Let a zoomed image scroll on its own before the drag helper takes the gesture
        boolean scrollView = false;
        if (imageView != null) {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    scrollView = false;
                    lastTouchY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A finger moving down gives a negative dy: lastTouchY 500 and a new y of 520
                    // give -20, which asks whether the image can still scroll toward its top.
                    int dy = (int) (lastTouchY - ev.getY());
                    scrollView = imageView.canScrollVertically(dy);
                    lastTouchY = ev.getY();
                    break;

                default:
                    scrollView = false;
                    break;
            }
        }

        // ACTION_DOWN always reaches the drag helper, because scrollView is false for it, so the
        // helper has the gesture's start.
        return !scrollView ? dragHelper.shouldInterceptTouchEvent(ev) : false;
    }

    /**
     * Depth-first search that returns the first ZoomImageView found, or null.
     */
    private ZoomImageView findZoomImageView(ViewGroup parent) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                ZoomImageView view = findZoomImageView((ViewGroup) child);
                if (view != null) {
                    return view;
                }
            } else if (child instanceof ZoomImageView) {
                return (ZoomImageView) child;
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased and posts another frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Clamping at 0 stops the child from being dragged above its start.
            return Math.max(0, top);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero vertical range together with a zero horizontal range lets the helper drag
            // only vertically.
            return getHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (listener != null) {
                listener.onPullStarted();
            }
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            if (listener != null) {
                // Progress is 0 at rest; for example, top 400 in a 1600-pixel-high layout gives
                // 0.25.
                float progress = (float) top / getHeight();
                listener.onPullProgress(progress);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int threshold;
            // A fast downward fling lowers the bar: in a 1200-pixel-high layout the child must
            // pass 200 pixels after a fling, otherwise 400.
            if (yvel > minFlingVelocity) {
                threshold = getHeight() / 6;
            } else {
                threshold = getHeight() / 3;
            }

            if (releasedChild.getTop() > threshold) {
                if (listener != null) {
                    // On dismissal the child is not settled back and stays where it was released.
                    listener.onDismissed();
                }
            } else {
                if (listener != null) {
                    listener.onPullCanceled();
                }

                dragHelper.settleCapturedViewAt(0, 0);
                // invalidate triggers computeScroll, which runs the settle animation.
                invalidate();
            }
        }
    }

    public interface PullListener {
        void onPullStarted();

        void onPullProgress(float progress);

        void onPullCanceled();

        void onDismissed();
    }
}
