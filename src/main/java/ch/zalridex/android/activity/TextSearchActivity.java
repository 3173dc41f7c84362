/*
 * Lets the user type a search phrase and returns it to the calling activity as a result, offering
 * either recent searches or server suggestions as tappable rows. Typing drives an afterTextChanged
 * watcher: an empty field shows the stored recent searches, and three or more characters start a
 * suggestion request whose answer replaces the adapter's rows. The keyboard search action, the
 * search button and a tapped row all end in onText, which logs the query, saves it to the history,
 * sets RESULT_OK with the trimmed phrase and finishes. Intent extras may preload a previous phrase
 * and choose the field's hint, which can come from a server call that onPause cancels.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.TextCallback;
import ch.zalridex.android.model2.UserOffers;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.search.Suggestions;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TextSearchActivity extends LocalizedBaseActivity implements TextCallback {

    /**
     * Lets a row holder report a tap by adapter position alone, so the holder needs no reference
     * to the item list.
     */
    private interface PositionClickListener {
        void onPositionClicked(int position);
    }

    /**
     * Holds one row; only the row's label, not the whole item view, receives taps.
     */
    private class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView label;
        private final PositionClickListener clickListener;

        public SearchResultHolder(View itemView, PositionClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            label = itemView.findViewById(R.id.text);
            TypefaceHelper.typeface(label);

            this.label.setOnClickListener(this);
        }

        public void bindText(String text) {
            // Row text is parsed as HTML, so markup inside a value is rendered as styling rather
            // than shown as literal tags.
            label.setText(Html.fromHtml(text));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the layout is changing;
            // onPositionClicked filters such positions out.
            clickListener.onPositionClicked(getAdapterPosition());
        }
    }

    /**
     * Shows StringPair items. The value is what the user sees and the key is the phrase handed to
     * onText.
     */
    public class SearchSuggestionAdapter extends RecyclerView.Adapter implements PositionClickListener {
        private final TextCallback searchListener;
        /**
         * The adapter owns this list; setItems replaces its contents rather than the reference, so
         * the field is never null.
         */
        private final ArrayList<StringPair> items = new ArrayList<>();

        public SearchSuggestionAdapter(TextCallback searchListener) {
            this.searchListener = searchListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((SearchResultHolder) holder, position);
        }

        public SearchResultHolder createItemHolder(ViewGroup parent, int viewType) {
            // The adapter itself is passed as the click listener, so every holder reports back to
            // onPositionClicked; attachToRoot is false because RecyclerView adds the view itself.
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_row_item, parent, false), this);
        }

        public void bindItemHolder(SearchResultHolder holder, int position) {
            holder.bindText(items.get(position).value);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies the caller's rows into the owned list and redraws everything, so later changes to
         * the caller's list do not reach the display.
         */
        public void setItems(ArrayList<StringPair> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void onPositionClicked(int position) {
            // Rejects stale positions such as -1, or an index past the end after setItems has
            // shrunk the list.
            if (items != null && position >= 0 && items.size() > position) {
                // The key, not the displayed value, becomes the search phrase; for recent searches
                // both are the same string.
                searchListener.onText(items.get(position).key);
            }
        }
    }


    /**
     * Pending request for the offer count used in the hint, kept so onPause can cancel it.
     */
    private Call<UserOffers> hintCall;
    /**
     * Latest suggestion request; every text change cancels it before a new one may start.
     */
    private Call<Suggestions> suggestionCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_search);
        TypefaceHelper.typeface(this);

        final EditText text = findViewById(R.id.toolbar_search_edit_text);
        ViewUtils.configureEditText(text);
        text.setHorizontallyScrolling(true);
        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Besides the search action, actionId 0 (unspecified) is accepted, so an Enter key that
        // reports no specific action also submits.
        text.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {
                onText(text.getText().toString());
                return true;
            } else {
                return false;
            }
        });

        final View clearButton = findViewById(R.id.toolbar_clear_button);
        // Clearing the text fires afterTextChanged, which hides this button and brings back the
        // recent searches.
        clearButton.setOnClickListener(v -> text.setText(""));
        // Starts hidden because the field starts empty; afterTextChanged toggles it from then on.
        clearButton.setVisibility(View.GONE);

        findViewById(R.id.toolbar_back_button).setOnClickListener(v -> {
            // Back leaves with RESULT_CANCELED and no extra, unlike onText, which returns the
            // phrase.
            setResult(RESULT_CANCELED);
            android.support.v4.app.ActivityCompat.finishAfterTransition(this);
        });
        findViewById(R.id.toolbar_search_button).setOnClickListener(v -> {
            onText(text.getText().toString());
        });

        // The activity is the adapter's TextCallback, so a tapped row takes the same onText path
        // as typed text.
        final SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.search_results_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // An empty field, for example after the clear button, swaps the rows back to the
                // recent searches.
                if (query.isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                    showRecentSearches(adapter);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Suggestions are requested only from three characters on. A failed or
                // unsuccessful response leaves the current rows as they are. The call for the
                // previous text is cancelled, so its late answer reaches onFailure, not the rows.
                if (suggestionCall != null) {
                    suggestionCall.cancel();
                }
                // length > 2 means "ab" sends nothing while "abc" sends a request.
                if (query.length() > 2) {
                    suggestionCall = ApiClient.getInstance().getService().getSuggestions(query, Credentials.backendOverride);
                    suggestionCall.enqueue(new Callback<Suggestions>() {
                        @Override
                        public void onResponse(Call<Suggestions> call, Response<Suggestions> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                ArrayList<StringPair> result = response.body().suggestions;
                                // Server rows replace whatever is shown, recent searches included.
                                adapter.setItems(result);
                            }
                        }

                        @Override
                        public void onFailure(Call<Suggestions> call, Throwable t) {

                        }
                    });
                }
            }
        });

        Intent data = getIntent();
        if (data != null) {
            // setText below fires the watcher, so a previous phrase longer than two characters
            // immediately requests suggestions; without this extra the recent searches are shown
            // instead.
            if (data.hasExtra("ch.zalridex.android.old_search_phrase")) {
                String oldQuery = data.getStringExtra("ch.zalridex.android.old_search_phrase");
                if (oldQuery != null) {
                    text.setText(oldQuery);
                    //select the previous phrase
                    text.post(text::selectAll);
                }
            } else {
                showRecentSearches(adapter);
            }

            if (data.hasExtra("ch.zalridex.android.search_field_hint")) {
                String hint = data.getStringExtra("ch.zalridex.android.search_field_hint");
                if (hint != null) {
                    // An empty hint extra means the hint is built from the offer count returned by
                    // the server. Any other failure falls back to the "all categories" hint. A
                    // missing or null extra keeps the layout's own hint.
                    if (hint.isEmpty()) {
                        hintCall = ApiClient.getInstance().getService().getInfo(Credentials.backendOverride);
                        hintCall.enqueue(new RetryCallback<UserOffers>() {
                            @Override
                            public void onResponse(Call<UserOffers> call, Response<UserOffers> response) {
                                if (text != null) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        // The offer count from the response is formatted into the
                                        // default_search_hint resource.
                                        String m = getString(R.string.default_search_hint, response.body().offers);
                                        text.setHint(m);
                                    } else {
                                        text.setHint(buildDefaultHint());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                if (text != null) {
                                    text.setHint(buildDefaultHint());
                                }
                            }
                        });
                    } else {
                        // A non-empty hint names the scope: for hint "Books" the result is
                        // action_search, a space, in, a space, then "Books".
                        StringBuilder hintText = new StringBuilder();
                        hintText.append(getString(R.string.action_search)).append(" ").append(getString(R.string.in)).append(" ");
                        hintText.append(hint);
                        text.setHint(hintText.toString());
                    }
                }
            }
        }
    }


    /**
     * Turns stored phrases into rows whose key and value are the same phrase, skipping empty
     * entries and keeping the newest-first order.
     */
    private void showRecentSearches(SearchSuggestionAdapter adapter) {
        ArrayList<String> recentSearches = getRecentSearches();
        ArrayList<StringPair> items = new ArrayList<>();

        for (String q : recentSearches) {
            if (!q.isEmpty()) {
                items.add(new StringPair(q, q));
            }
        }

        adapter.setItems(items);
    }


    /**
     * The stored order is oldest first because saveRecentSearch appends; reversing puts the latest
     * phrase at the top.
     */
    private ArrayList<String> getRecentSearches() {
        String[] array = AppPreferences.getStringArray(this, "recent_searches_array");
        ArrayList<String> result = new ArrayList<>(Arrays.asList(array));
        Collections.reverse(result);
        return result;
    }


    private void saveRecentSearch(String query) {
        if (query != null && !query.isEmpty()) {
            String[] array = AppPreferences.getStringArray(this, "recent_searches_array");
            ArrayList<String> newArray = new ArrayList<>(Arrays.asList(array));
            if (newArray == null) {
                newArray = new ArrayList<>();
            }
            // A phrase already present in any letter case is not saved again, and its place in the
            // list is not refreshed.
            for (String q : newArray) {
                if (q.equalsIgnoreCase(query)) {
                    return;
                }
            }
            // The oldest entry is dropped only when more than five are stored, so the history
            // peaks at six: with five stored, none is removed and the add makes six; with six, one
            // is removed and one added.
            if (newArray.size() > 5) {
                newArray.remove(0);
            }
            // Appended last, so getRecentSearches shows it first after reversing.
            newArray.add(query);
            AppPreferences.putStringArray(this, "recent_searches_array", newArray.toArray(new String[0]));
        }
    }

    @Override
    public void onText(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        ZalridexApp.getInstance().getAnalytics().logEvent("android_search_performed", bundle);

        // The history stores the query as typed while the result carries it trimmed, so " abc" and
        // "abc" become separate history entries.
        saveRecentSearch(query);

        Intent output = new Intent();
        output.putExtra("ch.zalridex.android.extra_search_suggestion", query.trim());
        setResult(RESULT_OK, output);
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Fallback hint joining action_search, in, all and title_categories with single spaces.
     */
    private String buildDefaultHint() {
        StringBuilder hintText = new StringBuilder();
        hintText.append(getString(R.string.action_search)).append(" ").append(getString(R.string.in)).append(" ");
        hintText.append(getString(R.string.all)).append(" ").append(getString(R.string.title_categories));
        return hintText.toString();
    }


    /**
     * Only the hint request is cancelled on pause; a suggestion request in flight is left running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (hintCall != null) {
            hintCall.cancel();
        }
    }
}
