/*
 * attach gives the field an adapter whose filter asks the Geocoder for matches on a worker thread
 * and then replaces the list on publish. Picking an entry casts the adapter item to Address and
 * passes it to the listener. detach unhooks the click listener and the adapter again.
 */
package ch.zalridex.android.network.a;

import android.content.Context;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import ch.zalridex.android.network.places.Address;
import ch.zalridex.android.util.widget.CustomAutocompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Suggests addresses for a street field while the user types, looked up with the platform
 * Geocoder, and hands the picked one to the listener. Without a geocoder on the device the list
 * simply stays empty.
 */
public class AddressAutocomplete {

    public interface AddressListener {
        void onAddressSelected(Address address);
    }

    private static final int MAX_RESULTS = 5;

    private CustomAutocompleteTextView field;

    public void attach(CustomAutocompleteTextView field, final AddressListener listener) {
        this.field = field;
        // Lookups start only once at least three characters are typed.
        field.setThreshold(3);
        field.setAdapter(new SuggestionAdapter(field.getContext()));
        // The adapter is the SuggestionAdapter set on the line above, so the item at the position
        // is one of its Address objects.
        field.setOnItemClickListener((parent, view, position, id) ->
                listener.onAddressSelected((Address) parent.getAdapter().getItem(position)));
    }

    public void detach() {
        // The null check lets detach run before attach or twice in a row.
        if (field != null) {
            field.setOnItemClickListener(null);
            field.setAdapter(null);
            field = null;
        }
    }

    private static class SuggestionAdapter extends ArrayAdapter<Address> {
        private final Geocoder geocoder;

        SuggestionAdapter(Context context) {
            // Starts with a growable list of its own, so publishResults can clear it and add to
            // it.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<Address>());
            geocoder = new Geocoder(context);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                // Runs on the filter's worker thread, so the lookup does not block the UI.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Address> suggestions = new ArrayList<>();
                    // A null constraint yields an empty result, which clears the list.
                    if (constraint != null) {
                        try {
                            // At most MAX_RESULTS matches. Each becomes an Address: house number
                            // into streetNumber, street into route, then region, postal code and
                            // town.
                            List<android.location.Address> found = geocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                            if (found != null) {
                                for (android.location.Address address : found) {
                                    suggestions.add(new Address(address.getSubThoroughfare(), address.getThoroughfare(),
                                            address.getAdminArea(), address.getPostalCode(), address.getLocality()));
                                }
                            }
                        } catch (IOException | IllegalArgumentException e) {
                            // On a lookup failure the suggestions stay empty, so the list is
                            // cleared rather than showing stale entries.
                            e.printStackTrace();
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = suggestions;
                    results.count = suggestions.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Cleared first so each publish shows only this lookup's results, including an
                    // empty one.
                    clear();
                    if (results != null && results.values != null) {
                        addAll((List<Address>) results.values);
                    }
                }
            };
        }
    }
}
