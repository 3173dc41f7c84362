/*
 * Connects a CustomAutocompleteTextView to a fixed list of StringPair suggestions through a
 * PrefixFilterAdapter, and passes the pair the user picks to a listener. No suggestions appear
 * until bind has been called, and the binder keeps the view and listener it was last given.
 */
package ch.zalridex.android.ui.autocomplete;

import android.view.View;
import android.widget.AdapterView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.CustomAutocompleteTextView;

import java.util.ArrayList;

public class AutocompleteBinder {
    private final ArrayList<StringPair> suggestions;
    private CustomAutocompleteTextView autoCompleteView;
    private OnSuggestionSelectedListener listener;

    private static String lastQuery = "";

    public interface OnSuggestionSelectedListener {
        void onSelected(StringPair suggestion);
    }

    public AutocompleteBinder(ArrayList<StringPair> suggestions) {
        this.suggestions = suggestions;
    }

    public void bind(CustomAutocompleteTextView autoCompleteView, OnSuggestionSelectedListener listener) {
        this.autoCompleteView = autoCompleteView;
        this.listener = listener;


        PrefixFilterAdapter adapter = new PrefixFilterAdapter(this.autoCompleteView.getContext(),
                R.layout.support_simple_spinner_dropdown_item, this.suggestions);

        this.autoCompleteView.setAdapter(adapter);
        // A threshold of 1 starts filtering as soon as one character has been typed.
        this.autoCompleteView.setThreshold(1);

        this.autoCompleteView.setDropDownWidth(ViewUtils.getScreenWidth());

        // The item is read from the adapter at the clicked position, which indexes the filtered
        // list shown in the drop-down and not the original suggestions list.
        this.autoCompleteView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                listener.onSelected((StringPair)  parent.getAdapter().getItem(position)));
    }
}
