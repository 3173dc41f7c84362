/*
 * Supplies a Spinner with one entry per calendar day from the first purchase date up to today,
 * preceded by a placeholder entry with time 0 that asks the user to choose. The constructor
 * truncates the start day, today and yesterday to midnight, and formatDate later compares each
 * entry against today and yesterday to label it. getView draws the closed spinner with a label
 * prefix and a down arrow, while getDropDownView bolds the entry at selectedPosition, which
 * callers set. A single Calendar serves as scratch space for both the constructor loop and
 * formatDate.
 */
package ch.zalridex.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.zalridex.android.R;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateSpinnerAdapter implements SpinnerAdapter {

    /**
     * Scratch calendar reused by the constructor loop and by every formatDate call; its value
     * between calls means nothing.
     */
    private final Calendar workCalendar;
    private final ArrayList<Date> dates;
    private final Context context;
    private final Calendar yesterday;
    private final Calendar today;
    /**
     * Set from outside and read only by getDropDownView to bold the matching entry; it starts at
     * 0, the placeholder.
     */
    public int selectedPosition;
    /**
     * Day.month.year, a dash and the German weekday name, used for every day other than today and
     * yesterday.
     */
    private final SimpleDateFormat longDateFormat = new SimpleDateFormat("dd.MM.yyyy - EEEE", Locale.GERMAN);
    /**
     * Used together with a today or yesterday suffix instead of the weekday.
     */
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yyyy");


    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    /**
     * firstPurchaseDate is a millisecond timestamp; one entry is added for each day from it
     * through today.
     */
    public DateSpinnerAdapter(Context context, long firstPurchaseDate, long today) {
        workCalendar = Calendar.getInstance();
        this.context = context;
        dates = new ArrayList<>();

        yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // Midnight one day back; DAY_OF_YEAR arithmetic rolls back correctly across a year
        // boundary.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);


        this.today = Calendar.getInstance();
        this.today.set(Calendar.HOUR_OF_DAY, 0);
        this.today.set(Calendar.MINUTE, 0);
        this.today.set(Calendar.SECOND, 0);
        this.today.set(Calendar.MILLISECOND, 0);

        // Placeholder entry shown as the "please select" prompt
        dates.add(new Date(0));
        // Truncated to midnight so each entry lands on a day boundary and compares with today day
        // by day.
        workCalendar.setTimeInMillis(firstPurchaseDate);
        workCalendar.set(Calendar.HOUR_OF_DAY, 0);
        workCalendar.set(Calendar.MINUTE, 0);
        workCalendar.set(Calendar.SECOND, 0);
        workCalendar.set(Calendar.MILLISECOND, 0);

        // A do-while adds the start day even if it lies after today. Example: a first purchase two
        // days before today gives the placeholder plus three days, count 4.
        do {
            dates.add(workCalendar.getTime());
            workCalendar.add(Calendar.DAY_OF_YEAR, 1);
        } while (workCalendar.getTimeInMillis() <= this.today.getTimeInMillis());
    }

    /**
     * No-op because the date list never changes after construction, so there is nothing to notify.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return dates.size();
    }

    public Date getDate(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The timestamp serves as the id, so the placeholder's id is 0.
        return dates.get(position).getTime();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates a new view on every call and ignores the view passed in for reuse.
        view = LayoutInflater.from(context).inflate(R.layout.item_with_right_text, viewGroup, false);
        TextView textView = view.findViewById(R.id.item_text);
        // The short-text label, a colon and formatDate's output; at the placeholder position this
        // is the label followed by the please-select text.
        CharSequence text = view.getResources().getString(R.string.transaction_confirm_receive_date_short_text) + ": " + formatDate(getDate(position));
        textView.setText(new SpannableString(text));
        textView.setTextColor(context.getResources().getColor(R.color.blackLight));
        TypefaceHelper.typeface(textView);
        ImageView imageView = view.findViewById(R.id.item_right_arrow);
        imageView.setImageResource(R.drawable.ic_arrow_down);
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
        // Never empty, since the constructor adds the placeholder and at least one day.
        return false;
    }

    private String formatDate(Date item) {
        String text;
        // Time 0 marks the placeholder added in the constructor.
        if (item.getTime() == 0)
            text = context.getString(R.string.transaction_confirm_reception_date_please_select);
        else {
            workCalendar.setTime(item);
            // Matching year and day-of-year identifies the same calendar day regardless of the
            // time of day.
            if (workCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && workCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                text = shortDateFormat.format(item) + " - " + context.getString(R.string.today);
            } else if (workCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && workCalendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                text = shortDateFormat.format(item) + " - " + context.getString(R.string.yesterday);
            } else
                text = longDateFormat.format(item);
        }
        return text;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_with_right_text, viewGroup, false);
        TextView textView = view.findViewById(R.id.item_text);
        SpannableString str = new SpannableString(formatDate(getDate(position)));
        // Only the entry at selectedPosition is bold; until a caller sets it, the default 0 bolds
        // the placeholder.
        if(position == selectedPosition){
            str.setSpan(new StyleSpan(Typeface.BOLD),0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            str.setSpan(new StyleSpan(Typeface.NORMAL),0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(str);
        TypefaceHelper.typeface(textView);
        // INVISIBLE keeps the arrow's space, so drop-down text lines up with the text in the
        // closed view.
        view.findViewById(R.id.item_right_arrow).setVisibility(View.INVISIBLE);
        return view;
    }
}
