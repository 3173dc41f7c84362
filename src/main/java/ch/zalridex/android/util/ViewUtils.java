/*
 * Groups static layout helpers: a cache of screen size and density filled by init, margin and
 * padding setters driven by dimension resources, and builders that create and insert styled
 * header, message, filter-indicator and spinner views. Each margin helper replaces the view's
 * layout params with fresh LinearLayout params of MATCH_PARENT width and WRAP_CONTENT height, so
 * earlier params are discarded. Dimensions are cast from float to int, which truncates: 12.7 px
 * becomes 12.
 */
package ch.zalridex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.FavoriteCallback;
import ch.zalridex.android.model.article.KeyValuePair;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.ui.SpinnerTextAdapter;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

/**
 * Screen values are cached statically. init must run before any getter, and again if the display
 * metrics change.
 */
public class ViewUtils
{
    private static Point screenSize;
    private static float density;

    /**
     * Replaces the cached values on every call. Width and height are in pixels, and density is the
     * display's scale factor.
     */
    public static void init(final DisplayMetrics displayMetrics)
    {
        screenSize = new Point();
        screenSize.x = displayMetrics.widthPixels;
        screenSize.y = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static int getScreenWidth()
    {
        if (screenSize == null)
            throw new IllegalStateException("You must call init(DisplayMetrics displayMetrics)");
        return screenSize.x;
    }

    public static int getScreenHeight()
    {
        if (screenSize == null)
            throw new IllegalStateException("You must call init(DisplayMetrics displayMetrics)");
        return screenSize.y;
    }

    /**
     * Checks screenSize because init sets screenSize and density together.
     */
    public static float getDensity()
    {
        if (screenSize == null)
            throw new IllegalStateException("You must call init(DisplayMetrics displayMetrics)");
        return density;
    }

    /**
     * Sets left, top and right margins to the dimension and the bottom margin to 0.
     */
    public static  void setMarginsExceptBottom(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(px, px, px, 0);
        v.setLayoutParams(params);
    }

    /**
     * Single-line mode with horizontal scrolling turned off lets long text wrap on screen, up to
     * 40 lines, while Enter acts as the Done action instead of inserting a newline.
     */
    public static void configureEditText(EditText editText)
    {
        editText.setSingleLine(true);
        editText.setMaxLines(40);
        editText.setHorizontallyScrolling(false);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public static void setUniformMargins(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(px, px, px, px);
        v.setLayoutParams(params);
    }

    public static void setBottomMargin(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, px);
        v.setLayoutParams(params);
    }

    /**
     * Padding is set on all four sides and existing layout params are left alone, unlike the
     * margin helpers.
     */
    public static void setPadding(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        v.setPadding(px, px, px, px);
    }

    public static void setHorizontalMargins(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(px, 0, px, 0);
        v.setLayoutParams(params);
    }

    public static void setVerticalMargins(final View v, final int dimenResource)
    {
        final int px = (int)v.getResources().getDimension(dimenResource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, px, 0, px);
        v.setLayoutParams(params);
    }

    /**
     * Inserts a small grey header at index 0, so it appears above everything already in the
     * container. There is no null-context check.
     */
    public static View addHeaderView(Context context, final ViewGroup containerView, final String text)
    {
        final TextView headerView = new TextView(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final int headerMargins = (int)context.getResources().getDimension(R.dimen.small_margin);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_smaller));
        headerView.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
        headerView.setTextColor(context.getResources().getColor(R.color.blackLight));
        headerView.setPadding(headerMargins, headerMargins, headerMargins, headerMargins);
        headerView.setText(text);
        containerView.addView(headerView, 0);
        TypefaceHelper.typeface(headerView);
        return headerView;
    }

    /**
     * Same as addHeaderView, but with the default font size and the message padding. Returns null
     * for a null context and adds nothing.
     */
    public static View addMessageView(Context context, final ViewGroup containerView, final String text)
    {
        if (context == null)
            return null;
        final TextView headerView = new TextView(context);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final int headerMargins = (int)context.getResources().getDimension(R.dimen.message_view_padding_vertical);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_default));
        headerView.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
        headerView.setTextColor(context.getResources().getColor(R.color.blackLight));
        headerView.setPadding(headerMargins, headerMargins, headerMargins, headerMargins);
        headerView.setText(text);
        containerView.addView(headerView, 0);

        TypefaceHelper.typeface(headerView);
        return headerView;
    }

    /**
     * Inflates one indicator for the filter. Its delete icon reports the filter to
     * callback.onFilterRemoved. The label lists the keys of allowedValues.
     */
    public static View createFilterIndicatorView(final ViewGroup root, final SearchFilter filter, final FavoriteCallback callback)
    {
        final View view = LayoutInflater.from(root.getContext()).inflate(R.layout.filter_indicator_listing_item, root, false);
        ((ImageView)view.findViewById(R.id.filter_indicator_delete_button)).setOnClickListener(v -> callback.onFilterRemoved(filter));
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filter.name);
        stringBuilder.append(": ");
        // Each key is followed by ", ", so for keys A and B the label is "Name: A, B, " until the
        // two deleteCharAt calls trim it to "Name: A, B". With no allowed values, the same calls
        // remove ": " and the label is just the name.
        for (final KeyValuePair element : filter.allowedValues)
        {
            stringBuilder.append(element.key);
            stringBuilder.append(", ");
        }
        // delete last comma
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        final String dataString = stringBuilder.toString();
        final TextView textView = view.findViewById(R.id.filter_indicator_item_text);
        textView.setText(dataString);
        TypefaceHelper.typeface(textView);
        return view;
    }

    /**
     * Combines two sources and takes the larger: the system status_bar_height dimension, and the
     * top of the window's visible frame. If the dimension is not found, result stays 0 and the
     * frame top alone decides. A frame top of 0 with a 63 px dimension gives 63.
     */
    public static int getStatusBarHeight(final Activity activity)
    {
        final Resources res = activity.getResources();
        int result = 0;
        final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = res.getDimensionPixelSize(resourceId);
        }
        final Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        return Math.max(visibleFrame.top, result);
    }

    public static void addSeparator(ViewGroup container)
    {
        // The separator is inflated with the container as parent but attachToRoot false, then
        // added explicitly, so it receives the container's layout params.
        container.addView(LayoutInflater.from(container.getContext()).inflate(R.layout.separator_view, container, false));
    }

    /**
     * Returns null when values is null or empty. Otherwise, text is inserted as item 0 of a copy
     * of the list, so the caller's list is not changed and every real value shifts up one position
     * in the listener.
     */
    public static Spinner createSpinner(Context context, final ArrayList<String> values, String text, final AdapterView.OnItemSelectedListener listener)
    {
        Spinner spinner = null;
        if ((values != null) && !values.isEmpty())
        {
            spinner = (Spinner)LayoutInflater.from(context).inflate(R.layout.blank_spinner, null);
            ArrayList<String> data = new ArrayList<>(values);
            data.add(0, text);
            SpinnerTextAdapter adapter = new SpinnerTextAdapter(data, text);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(listener);
        }
        return spinner;
    }
}
