package ch.zalridex.android.util.widget.progressbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circular progress button with an icon left of its text.
 */
public class CircularProgressButton extends com.dd.CircularProgressButton {

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The library keeps a new idle text for the next state change; an idle button shows it at once. */
    @Override
    public void setIdleText(String text) {
        super.setIdleText(text);
        if (getProgress() == IDLE_STATE_PROGRESS) {
            setText(text);
        }
    }

    public void setLeftDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
