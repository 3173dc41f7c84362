package ch.zalridex.android.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A checkable tile for choosing a stamp; its background drawable shows the checked state.
 */
public class StampToggleView extends CompoundButton {

    public StampToggleView(Context context) {
        super(context);
    }

    public StampToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
