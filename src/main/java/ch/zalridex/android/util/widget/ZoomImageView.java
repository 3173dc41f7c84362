/*
 * A single matrix carries the fit, then the zoom, then the pan. zoom tracks the scale on top of
 * the fitted size. setZoom rebuilds the matrix from the fit, while pinches and drags post onto it.
 * applyMatrix then shifts it so the image stays centred or fills the view, and installs it. A new
 * drawable or a new view size reruns setZoom, which keeps the zoom factor but centres the image
 * again and drops any pan.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and lets the user pinch to zoom (1x to 4x) and drag the zoomed
 * image. While zoomed it reports that it can scroll, so parents leave the drag to it.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Scale on top of the fitted image, kept between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total zoom is clamped first, and the step is what is left of it: at zoom
                // 3.5 a pinch factor of 1.5 would give 5.25, which is clamped to 4, so the step is
                // 4 / 3.5, about 1.14.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Zooms around the view's centre; 1 shows the whole image.
     */
    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        // fitImage resets the matrix, so any earlier pan is discarded and the zoom is reapplied
        // around the centre.
        fitImage();
        matrix.postScale(this.zoom, this.zoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setZoom(zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can start, follow and end a pinch while the
        // code below only handles drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only while zoomed and not pinching. The last position is still updated,
                // so the image doesn't jump when a drag takes over after a pinch.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, drag tracking moves on to another one: if pointer 0
                // lifted, pointer 1 is used, otherwise pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only at the fitted size, so letting go after panning
                // a zoomed image is not a click.
                if (zoom <= 1f)
                    performClick();
                break;
        }
        // Always claims the event, so the view keeps getting the rest of every gesture.
        return true;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        RectF bounds = imageBounds();
        if (zoom <= 1f || bounds == null)
            return false;
        // The 0.5 px margin absorbs float rounding. A positive direction asks whether image is
        // hidden below the view, a negative one whether image is hidden above it.
        return direction > 0 ? bounds.bottom > getHeight() + 0.5f : bounds.top < -0.5f;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (zoom <= 1f || bounds == null)
            return false;
        return direction > 0 ? bounds.right > getWidth() + 0.5f : bounds.left < -0.5f;
    }

    private void fitImage() {
        matrix.reset();
        Drawable drawable = getDrawable();
        // With no drawable, no size yet or no intrinsic size, the matrix is left as the identity.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // Scales to fit while keeping the aspect ratio, and centres: a 1000x500 image in a 400x400
        // view scales by 0.4 to 400x200, with its top at 100.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return null;
        // The image's own rectangle mapped through the matrix gives where it lies on screen.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the zoomed image covering the view: no empty border is dragged into sight.
     */
    private void applyMatrix() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centred. A wider one has a gap at an edge pulled
            // shut: with a 400 px view and an 800 px image at left 50, dx is -50.
            if (bounds.width() <= getWidth())
                dx = (getWidth() - bounds.width()) / 2f - bounds.left;
            else if (bounds.left > 0)
                dx = -bounds.left;
            else if (bounds.right < getWidth())
                dx = getWidth() - bounds.right;
            // The same rule vertically.
            if (bounds.height() <= getHeight())
                dy = (getHeight() - bounds.height()) / 2f - bounds.top;
            else if (bounds.top > 0)
                dy = -bounds.top;
            else if (bounds.bottom < getHeight())
                dy = getHeight() - bounds.bottom;
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}
