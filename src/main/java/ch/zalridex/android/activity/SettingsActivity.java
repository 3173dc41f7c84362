/*
 * Builds a settings screen: onCreate sets up the toolbar with a back arrow and empties the item
 * container, and each helper then inflates one row, styles it, appends it to the ViewGroup it is
 * given and wires its clicks. Rows appear in the order the helpers are called, because each one
 * appends with addView. The container field is filled only in onCreate, so helpers passed that
 * field must run after it.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.ActionBarHelper;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class SettingsActivity extends NavigationActivity {

    /**
     * The list container found in onCreate; it is emptied there, so no rows from the layout file
     * remain before the helpers append new ones.
     */
    ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation icon calls onBackPressed, so it behaves like the system back
        // key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(getTitle()));

        container = findViewById(R.id.settings_item_list_container);
        container.removeAllViews();
    }

    /**
     * Appends a white row with a label and a switch; status sets the starting state, and listener
     * hears later changes.
     */
    void addSwitchItem(ViewGroup container, String title, CompoundButton.OnCheckedChangeListener listener, boolean status) {

        View item = getLayoutInflater().inflate(R.layout.item_with_switch, null);
        item.setBackgroundColor(getResources().getColor(R.color.white));

        TextView textView = item.findViewById(R.id.item_text);
        textView.setText(title);

        Switch itemSwitch = item.findViewById(R.id.item_switch);
        // The state is set before the listener is attached, so the starting status does not reach
        // the listener as if the user had flipped it.
        itemSwitch.setChecked(status);
        itemSwitch.setOnCheckedChangeListener(listener);

        ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);

        container.addView(item);

        // A tap anywhere on the row clicks the switch, which toggles it and so fires the listener
        // attached above.
        item.setOnClickListener((view) -> itemSwitch.performClick());
    }

    void addTitleItem(ViewGroup container, String text) {

        View item = getLayoutInflater().inflate(R.layout.trades_title_text, null);

        TextView title = item.findViewById(R.id.trades_header_title);
        title.setText(text);
        title.setTextColor(getResources().getColor(R.color.blackLight));

        container.addView(item);
    }

    /**
     * Appends a fixed-height row with a right-pointing arrow, hiding the editor part of the shared
     * layout; the icon is returned so the caller can change it later.
     */
    ImageView addArrowItem(ViewGroup container, String title, View.OnClickListener onClickListener) {

        View item = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
        item.setBackgroundColor(getResources().getColor(R.color.white));

        TextView textView = item.findViewById(R.id.item_text);
        textView.setTextColor(getResources().getColor(R.color.black));
        item.findViewById(R.id.item_edit_text_layout).setVisibility(View.GONE);

        ImageView imageView = item.findViewById(R.id.item_right_icon_outer);
        imageView.setImageResource(R.drawable.ic_arrow_right);
        imageView.setVisibility(View.VISIBLE);

        textView.setText(title);

        item.findViewById(R.id.item_sizing_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.list_element_size)));

        ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);

        container.addView(item);

        item.setOnClickListener(onClickListener);

        return imageView;
    }

    /**
     * Appends a text-only row whose height follows its content, up to 99 lines, with the icon and
     * editor hidden.
     */
    void addTextItem(ViewGroup container, Spannable text, View.OnClickListener onClickListener) {

        View item = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
        item.setBackgroundColor(getResources().getColor(R.color.white));

        TextView textView = item.findViewById(R.id.item_text);
        textView.setMaxLines(99);
        textView.setTextColor(getResources().getColor(R.color.black));
        item.findViewById(R.id.item_edit_text_layout).setVisibility(View.GONE);

        ImageView imageView = item.findViewById(R.id.item_right_icon_outer);
        imageView.setVisibility(View.GONE);

        textView.setText(text);

        View sizingContainer = item.findViewById(R.id.item_sizing_container);
        sizingContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = (int) getResources().getDimension(R.dimen.icon_padding_default);
        // Padding goes on the top, right and bottom; the left padding is zero.
        sizingContainer.setPadding(0, padding, padding, padding);

        ViewUtils.setMarginsExceptBottom(item, R.dimen.small_margin);

        container.addView(item);

        // A null listener leaves the row without a click handler.
        if(onClickListener != null) {
            item.setOnClickListener(onClickListener);
        }
    }

    void styleGroup(ViewGroup group) {
        ViewUtils.addSeparator(group);
    }

    /**
     * When the current layout has no toolbar_progress view, this does nothing.
     */
    void setProgressVisible(boolean visible) {
        if(findViewById(R.id.toolbar_progress) != null) {
            if (visible) {
                findViewById(R.id.toolbar_progress).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.toolbar_progress).setVisibility(View.GONE);
            }
        }
    }
}
