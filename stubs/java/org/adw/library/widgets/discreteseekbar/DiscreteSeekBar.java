// Stand-in for AnderWeb's discreteSeekBar library (not served to this build): a horizontal seek bar
// over whole values from min to max; dragging moves the thumb and reports each change.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private OnProgressChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nothing is read from attrs beyond what View itself takes, so dsb_min, dsb_max, dsb_value and
     * the colour attributes set in layout XML are ignored here, unlike the library, which applies
     * them.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.DKGRAY);
        setMinimumHeight((int) (thumbRadius * 3));
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        setProgress(value, false);
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        setProgress(value, false);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return value;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int progress, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, progress));
        if (clamped != value) {
            value = clamped;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(valueAt(event.getX()), true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        if (width <= 0) {
            return value;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        return min + Math.round(fraction * (max - min));
    }

    /**
     * Only a grey track and a dark thumb are drawn, whereas the library also shows a floating
     * bubble with the current value while the thumb is dragged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, right, y, trackPaint);
        float fraction = max == min ? 0f : (value - min) / (float) (max - min);
        canvas.drawCircle(left + fraction * (right - left), y, thumbRadius, thumbPaint);
    }
}
