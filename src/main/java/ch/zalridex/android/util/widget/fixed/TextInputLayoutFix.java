package ch.zalridex.android.util.widget.fixed;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * TextInputLayout that drops its error line when the error is cleared, so no empty gap stays
 * under the field.
 */
public class TextInputLayoutFix extends TextInputLayout {

    public TextInputLayoutFix(Context context) {
        super(context);
    }

    public TextInputLayoutFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        setErrorEnabled(error != null);
    }
}
