/*
 * Autocomplete field whose suggestion-to-text replacement can be switched off: while
 * itemSelectionOverride is true, picking a suggestion leaves the field's text unchanged. With the
 * default false it behaves like the base view.
 */
package ch.zalridex.android.util.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class CustomAutocompleteTextView extends AppCompatAutoCompleteTextView {

    private boolean itemSelectionOverride = false;

    public CustomAutocompleteTextView(Context context) {
        super(context);
    }

    public CustomAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutocompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemSelectionOverride(boolean itemSelectionOverride) {
        this.itemSelectionOverride = itemSelectionOverride;
    }

    /**
     * The base view calls this when a suggestion is chosen, so skipping super keeps the typed
     * text.
     */
    @Override
    protected void replaceText(CharSequence text) {
        if (!itemSelectionOverride) {
            super.replaceText(text);
        }
    }
}
