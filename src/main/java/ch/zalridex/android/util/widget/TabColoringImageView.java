/*
 * setHighlightRange stores two x positions in the view's pixels and asks for a redraw. onDraw
 * paints the image first and then a rectangle in the primary colour over the full height between
 * those positions.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import ch.zalridex.android.R;

/**
 * The bottom bar's backdrop: paints a highlight between two x positions, under the chosen tab.
 */
public class TabColoringImageView extends ImageView {

    private final Paint paint = new Paint();
    private int highlightLeft;
    private int highlightRight;

    public TabColoringImageView(Context context) {
        this(context, null);
    }

    public TabColoringImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setHighlightRange(int left, int right) {
        highlightLeft = left;
        highlightRight = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the rectangle covers the image in that range. With left not below
        // right, including the starting 0 and 0, nothing shows.
        canvas.drawRect(highlightLeft, 0, highlightRight, getHeight(), paint);
    }
}
