/*
 * Swaps a summary view for an amount editor by sliding one out and the other in, and swaps back
 * when the amount is confirmed. showNumericInput rebuilds the editor in the container and
 * registers this object as its text watcher, so afterTextChanged keeps amount current.
 * confirmInput, called directly or from the keyboard action, hides the editor and hands amount to
 * the listener. The amount field serves both directions: it seeds the editor and is the value
 * reported.
 */
package ch.zalridex.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

class NumericInputWatcher implements TextWatcher {

    private final Context context;

    private final NumericInputListener listener;
    private final ViewGroup container;
    private final View summaryView;

    /**
     * Last parsed value; setAmount seeds it before the editor is shown.
     */
    private int amount;

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Only texts of one to three characters are parsed, so "42" yields 42, while an empty
        // field keeps the previous amount and confirming then reports that old value. The
        // two-character filter on the editor keeps input under the upper bound.
        int length = editable.length();

        // check for valid amount
        if (length > 0 && length < 4) {
            amount = Integer.parseInt(editable.toString());
        }
    }

    public NumericInputWatcher(View summaryView, ViewGroup container, NumericInputListener listener) {

        if(summaryView == null || container == null) {
            throw new IllegalArgumentException("neither parameter can be null");
        }

        this.summaryView = summaryView;
        this.container = container;
        this.listener = listener;
        this.context = this.summaryView.getContext();
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void showNumericInput() {

        buildInputView();

        // The container starts one screen width to the right and slides to zero while the summary
        // slides one width to the left, so both move across together.
        container.setTranslationX(ViewUtils.getScreenWidth());
        container.setVisibility(View.VISIBLE);

        summaryView
                .animate()
                .translationX(-ViewUtils.getScreenWidth())
                .withEndAction(() -> summaryView.setVisibility(View.GONE))
                .start();

        container
                .animate()
                .translationX(0)
                .withEndAction(() -> {
                    // The keyboard and onInputShown wait until the editor has finished sliding in.
                    KeyboardUtils.showKeyboard(container.findViewById(R.id.item_with_numeric_input_edittext));
                    listener.onInputShown();
                })
                .start();
    }

    public void confirmInput() {

        View editText = container.findViewById(R.id.item_with_numeric_input_edittext);

        if (editText != null) {
            KeyboardUtils.hideKeyboard(editText);
        }

        // The summary is placed one screen width to the left before it is made visible, so it
        // slides in from there rather than appearing in place.
        summaryView.setTranslationX(-ViewUtils.getScreenWidth());
        summaryView.setVisibility(View.VISIBLE);

        container
                .animate()
                .translationX(ViewUtils.getScreenWidth())
                .withEndAction(() -> container.setVisibility(View.GONE))
                .start();

        summaryView.animate()
                .translationX(0)
                .withEndAction(() -> {
                    // onAmountSelected follows onInputHidden, and the editor views are removed
                    // only once the summary is back in place.
                    listener.onInputHidden();
                    listener.onAmountSelected(amount);
                    clearContainer();
                })
                .start();
    }

    private void buildInputView() {

        clearContainer();

        container.setBackgroundColor(context.getResources().getColor(R.color.lightGray));

        View numericInput = LayoutInflater.from(context).inflate(R.layout.item_with_numeric_input, null);

        TextView text = numericInput.findViewById(R.id.item_with_numeric_input_text);
        text.setText(R.string.article_amount);

        EditText editText = numericInput.findViewById(R.id.item_with_numeric_input_edittext);
        // The text is set before this watcher is attached, so seeding the editor does not pass
        // through afterTextChanged.
        editText.setText(String.valueOf(amount));
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {

            // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, so Enter on a hardware
            // keyboard also confirms.
            if (i == EditorInfo.IME_ACTION_DONE ||
                    i == EditorInfo.IME_ACTION_UNSPECIFIED) {

                confirmInput();
                return true;
            }
            return false;
        });

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

        ViewUtils.setMarginsExceptBottom(numericInput, R.dimen.small_margin);
        TypefaceHelper.typeface(numericInput);
        numericInput.setBackgroundColor(context.getResources().getColor(R.color.white));
        container.addView(numericInput);
    }

    private void clearContainer() {
        container.removeAllViews();
    }

    public interface NumericInputListener {
        void onInputShown();

        void onAmountSelected(int amount);

        void onInputHidden();
    }
}
