/*
 * Image view that makes itself square from the side it measured, width or height, chosen by the
 * first SquareImageView style attribute or by setUseWidth. Height is the default.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ch.zalridex.android.R;

public class SquareImageView extends AppCompatImageView {

    private boolean useWidth;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SquareImageView, 0, 0);
        try {
            useWidth = ta.getBoolean(0, false);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first so the chosen side respects the parent's limits; a 300x200
        // measure with useWidth becomes 300x300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int size = useWidth ? width : height;

        setMeasuredDimension(size, size);
    }

    /**
     * Requests no new layout, so the change shows on the next measure pass.
     */
    public void setUseWidth(boolean useWidth) {
        this.useWidth = useWidth;
    }
}
