/*
 * Feeds a Spinner with three fixed swipe actions, each stored as an integer code. The collapsed
 * view wraps the action's label in the offer_again string and italicises its tail. Each drop-down
 * row shows the label alone, bold for the entry at selectedPosition and normal for the others.
 * Item ids are the action codes themselves.
 */
package ch.zalridex.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import ch.zalridex.android.R;

import java.util.ArrayList;

/**
 * This adapter populates data for the swipe action spinner.
 */
public class SwipeActionSpinnerAdapter implements SpinnerAdapter {

    private final Context context;
    private final ArrayList<Integer> actions;

    /**
     * Public and set by the caller; no code shown here changes it. It starts at 0, the first
     * action.
     */
    public int selectedPosition;

    public SwipeActionSpinnerAdapter(Context context) {
        this.context = context;

        // action codes: 4 = activate, 2 = pause, -1 = delete
        actions = new ArrayList<>();
        actions.add(4);
        actions.add(2);
        actions.add(-1);
    }

    /**
     * The action list never changes after construction, so observers are ignored.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return getAction(position);
    }

    public Integer getAction(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the action code itself; for example, position 2 gives -1. hasStableIds still
        // reports false.
        return getAction(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_with_right_text, parent, false);
        TextView titleView = view.findViewById(R.id.item_text);

        // The action label becomes the format argument of offer_again.
        String text = parent.getResources().getString(R.string.offer_again,
                getActionLabel(getAction(position)));
        SpannableString spannableString = new SpannableString(text);
        // Italics run from one character before the last "(" to the end of the text, so the
        // formatted text must contain "(". For example, in "X (Y)" the "(" is at index 2, so the
        // span covers " (Y)" from index 1.
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), text.lastIndexOf("(") - 1,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
        titleView.setTextColor(context.getResources().getColor(R.color.blackLight));
        TypefaceHelper.typeface(titleView);

        ImageView arrowView = view.findViewById(R.id.item_right_arrow);
        // The collapsed view shows a down arrow, while drop-down rows hide theirs.
        arrowView.setImageResource(R.drawable.ic_arrow_down);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Any code other than the three listed maps to an empty label.
     */
    private String getActionLabel(int action) {
        String actionLabel;
        switch (action) {
            case 4:
                actionLabel = context.getString(R.string.swipe_activate);
                break;
            case 2:
                actionLabel = context.getString(R.string.swipe_pause);
                break;
            case -1:
                actionLabel = context.getString(R.string.swipe_delete);
                break;
            default:
                actionLabel = "";
        }
        return actionLabel;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_with_right_text, parent, false);
        TextView titleView = view.findViewById(R.id.item_text);

        SpannableString spannableString = new SpannableString(
                getActionLabel(getAction(position)));
        // Every row gets an explicit style span, so only the row at selectedPosition is bold.
        if (position == selectedPosition) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(spannableString);
        TypefaceHelper.typeface(titleView);

        View arrowView = view.findViewById(R.id.item_right_arrow);
        // INVISIBLE keeps the arrow's space in the layout, so drop-down labels line up the same
        // way the collapsed view's label does.
        arrowView.setVisibility(View.INVISIBLE);

        return view;
    }

}
