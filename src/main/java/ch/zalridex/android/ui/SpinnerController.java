/*
 * Keeps a sort spinner's rules in step with the current listing and reports user picks to an
 * OfferSelectCallback. setFilter rebuilds the list from ItemPartitioner, keeping only rules whose
 * appliesTo contains the listing's type, and reattaches the adapter. The selection listener then
 * ignores the first callback after a rebuild and any pick of the position stored in the spinner's
 * tag. setLoading and setEnabled only mark the controller as changed, so the next setFilter
 * rebuilds even when given the same filter.
 */
package ch.zalridex.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import ch.zalridex.android.ItemPartitioner;
import ch.zalridex.android.adapter.SortingSpinnerAdapter;
import ch.zalridex.android.callback.OfferSelectCallback;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.search.SearchRule;

import java.util.ArrayList;

public class SpinnerController {
    private final Spinner spinner;
    private final OfferSelectCallback selectionListener;
    private final ArrayList<SearchRule> items = new ArrayList<>();
    private final SortingSpinnerAdapter adapter = new SortingSpinnerAdapter();
    /**
     * Remembers whether the parent view is shown, so setSpinnerVisible can skip calls that change
     * nothing.
     */
    private boolean spinnerVisible;
    private Listing filter;
    private boolean loading = false;
    private boolean suppressSelection = false;
    /**
     * Set when loading or enabled actually flips; it forces the next setFilter to rebuild and is
     * then cleared.
     */
    private boolean changed;
    private boolean enabled = true;
    private final AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The first callback after setFilter is the spinner's own initial selection; it only
            // arms the listener and is not reported.
            if (!suppressSelection) {
                suppressSelection = true;
                return;
            } else if (spinner.getTag() != null && (Integer) spinner.getTag() == i) {
                return;
            }
            spinner.setTag(i);
            selectionListener.onRuleSelected((SearchRule) adapterView.getAdapter().getItem(i));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    public SpinnerController(OfferSelectCallback selectionListener, Spinner spinner) {
        spinnerVisible = false;
        filter = new Listing();
        this.selectionListener = selectionListener;
        this.spinner = spinner;

        // null differs from the fresh Listing assigned above, so the constructor always builds the
        // full unfiltered list.
        setFilter(null);
        spinner.setOnItemSelectedListener(itemListener);
        // mark as visible so that the call below really hides the parent view
        spinnerVisible = true;
        setSpinnerVisible(false);
    }

    public void setLoading(boolean load) {
        if (load != loading) {
            changed = true;
        }
        loading = load;
    }

    /**
     * Rules with a null appliesTo never match a non-null listing.
     */
    private boolean matchesFilter(SearchRule item, Listing filter) {
        if (item.appliesTo != null) {
            for (int type : item.appliesTo) {
                if (type == filter.type) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setEnabled(boolean enable) {
        if (enable != enabled) {
            changed = true;
        }
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFilter(Listing filter) {
        if (!changed) {
            // Compares references, so an equal but distinct Listing still triggers a rebuild.
            if (this.filter == filter) {
                return;
            }
        } else {
            changed = false;
        }
        this.filter = filter;

        // The listener is detached during the rebuild and reattached with suppressSelection reset,
        // so the first selection after the new adapter is swallowed once.
        spinner.setOnItemSelectedListener(null);
        items.clear();
        if (filter == null) {
            // The enabled flag chooses which rule set ItemPartitioner returns.
            items.addAll(ItemPartitioner.getItemsFor(enabled));
        } else {
            for (SearchRule item : ItemPartitioner.getItemsFor(enabled)) {
                if (matchesFilter(item, filter)) {
                    items.add(item);
                }
            }
        }
        adapter.setItems(items);
        spinner.setAdapter(adapter);
        suppressSelection = false;
        spinner.setTag(null);
        spinner.setOnItemSelectedListener(itemListener);
    }

    private int findPosition(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == itemId) {
                return i;
            }
        }
        // An unknown id falls back to position 0, the first rule.
        return 0;
    }

    /**
     * Shows or hides the spinner's parent, not the spinner itself, so the parent must be a View.
     */
    public void setSpinnerVisible(boolean isSpinnerVisible) {
        // se whether view has to be hidden/shown
        if (spinner == null || isSpinnerVisible == spinnerVisible) {
            return;
        }

        if (isSpinnerVisible) {
            ((View) spinner.getParent()).setVisibility(View.VISIBLE);
            spinnerVisible = true;
        } else {
            ((View) spinner.getParent()).setVisibility(View.GONE);
            spinnerVisible = false;
        }
    }

    public void selectById(int itemId) {
        int position = findPosition(itemId);
        if (spinner.getSelectedItemPosition() != position) {
            // The tag is set before setSelection, so the resulting listener callback matches it
            // and is not reported.
            spinner.setTag(position);
            spinner.setSelection(position);
        }
    }
}
