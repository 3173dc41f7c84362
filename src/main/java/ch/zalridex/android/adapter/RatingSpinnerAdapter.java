package ch.zalridex.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.zalridex.android.R;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

/**
 * Spinner adapter over three fixed rating codes, 1, 2 and 3. Each position is drawn as a label
 * whose color styleRating picks from the code. The closed view adds a text prefix and a down
 * arrow. The drop-down shows only the colored label and bolds the row at selectedPosition.
 */
public class RatingSpinnerAdapter implements SpinnerAdapter {

    /**
     * Only getDropDownView reads this, comparing it with the row position. It starts at 0, so the
     * first rating is bold until a caller sets it.
     */
    public int selectedPosition;
    private final Context context;

    private final ArrayList<Integer> ratings;


    public RatingSpinnerAdapter(Context context) {
        this.context = context;
        ratings = new ArrayList<>();

        // Insertion order fixes positions: position 0 holds 1 (positive), 1 holds 2 (neutral), 2
        // holds 3 (negative). styleRating switches on these values, so any other value gets an
        // empty label.
        ratings.add(1);
        ratings.add(2);
        ratings.add(3);
    }

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return this.ratings.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any i outside 0 to 2.
     */
    public Integer getRating(int i) {
        return this.ratings.get(i);
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return getRating(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the rating code itself, not the position. For example, position 2 gives id 3.
        return getRating(position);
    }

    /**
     * Whether the items in the data set have unique identifiers or not.
     *
     * @return True if the same id always refers to the same object.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout file.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every row starts from
        // the layout defaults.
        LayoutInflater inflater = LayoutInflater.from(context);

        View retval = inflater.inflate(R.layout.item_with_right_text, parent, false);
        TextView main = retval.findViewById(R.id.item_text);

        // The closed view reads as the short text, then ": ", then the colored rating word. Only
        // the appended span carries a color of its own.
        Spannable parsed = styleRating(context, this.getRating(position));

        SpannableStringBuilder span = new SpannableStringBuilder();

         span.append(context.getResources().getString(R.string.transaction_confirm_receive_rating_short_text));
        span.append(": ");
        span.append(parsed);

        main.setText(span);

        // This is the base color for the unspanned prefix. The ForegroundColorSpan on the rating
        // word takes precedence over it.
        main.setTextColor(context.getResources().getColor(R.color.blackLight));
        TypefaceHelper.typeface(main);

        ImageView rightArrow = retval.findViewById(R.id.item_right_arrow);
        rightArrow.setImageResource(R.drawable.ic_arrow_down);

        return retval;
    }

    /**
     * Get the type of View that will be created by {@link #getView} for the specified item.
     *
     * @param position The position of the item within the adapter's data set whose view type we
     *                 want.
     * @return An integer representing the type of View. Two views should share the same type if one
     * can be converted to the other in {@link #getView}. Note: Integers must be in the
     * range 0 to {@link #getViewTypeCount} - 1. {@link AdapterView#ITEM_VIEW_TYPE_IGNORE}
     * can also be returned.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * <p>
     * Returns the number of types of Views that will be created by
     * {@link #getView}. Each type represents a set of views that can be
     * converted in {@link #getView}. If the adapter always returns the same
     * type of View for all items, this method should return 1.
     * </p>
     * <p>
     * This method will only be called when when the adapter is set on the the
     * {@link AdapterView}.
     * </p>
     *
     * @return The number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * @return true if this adapter doesn't contain any data.  This is used to determine
     * whether the empty view should be displayed.  A typical implementation will return
     * getCount() == 0 but since getCount() includes the headers and footers, specialized
     * adapters might want a different behavior.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Each call builds a new SpannableString, so getDropDownView can add a bold or normal span
     * without touching another row's text. Codes outside 1 to 3 reach the empty fallback below.
     */
    private Spannable styleRating(Context context, int rating) {
        switch (rating) {
            case 1: {
                String str = context.getResources().getString(R.string.transaction_rating_positive);
                SpannableString retval = new SpannableString(str);
                retval.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zalridexGreen)), 0,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return retval;
            }

            case 2: {
                String str = context.getResources().getString(R.string.transaction_rating_neutral);
                SpannableString retval = new SpannableString(str);
                retval.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return retval;
            }

            case 3: {
                String str = context.getResources().getString(R.string.transaction_rating_negative);
                SpannableString retval = new SpannableString(str);
                retval.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return retval;
            }
        }

        // This is the fallback for any code other than 1, 2 or 3. It has no text and no color
        // span.
        return new SpannableString("");



    }

    /**
     * Returns a {@link View} that shows the rating at the given position in the
     * drop down popup. The rating at {@link #selectedPosition} is shown in bold.
     *
     * @param position    The position of the item from which the {@link View} will be
     *                    returned
     * @param convertView the recycled view to populate.
     * @param parent      The parent ViewGroup that is used for inflation.
     * @return A {@link View} corresponding to the data at the specified position.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View retval = inflater.inflate(R.layout.item_with_right_text, parent, false);
        TextView main = retval.findViewById(R.id.item_text);
        Spannable parsed = styleRating(context,this.getRating(position));

        // Only the row equal to selectedPosition is bold. Every other row gets an explicit NORMAL
        // style span.
        if (position == selectedPosition) {
            parsed.setSpan(new StyleSpan(Typeface.BOLD),0,parsed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            parsed.setSpan(new StyleSpan(Typeface.NORMAL),0,parsed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Unlike getView, this row has no prefix and no base text color, only the styled rating
        // word.
        main.setText(parsed);

        TypefaceHelper.typeface(main);

        View rightArrow = retval.findViewById(R.id.item_right_arrow);
        // INVISIBLE rather than GONE keeps the arrow's space in the row, so drop-down rows keep
        // the same layout as the closed view.
        rightArrow.setVisibility(View.INVISIBLE);

        return retval;
    }
}
