/*
 * Lets the user pick one numbered position from a grid of toggles, then confirm with a Next
 * button. showGrid builds a white panel sized from the screen width, fills it with format.height
 * rows of format.width toggles, and adds the button below it. The toggles list is shared by
 * showGrid and both listeners and is reset on each showGrid call. onCheckedChanged unchecks the
 * other toggles whenever one is checked. onClick reports the number of the first checked toggle
 * through onCount. The listener must be set before showGrid, which reports the step title to it.
 */
package ch.zalridex.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.SettingsCallback;
import ch.zalridex.android.model.media.ProductDetails;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.StampToggleView;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class FourthStepController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final ViewGroup container;
    /**
     * Holds the toggles in creation order, which is also the order of their numbers, so onClick's
     * search is row by row.
     */
    private final ArrayList<CompoundButton> toggles = new ArrayList<>();
    private SettingsCallback listener;

    public FourthStepController(ViewGroup container) {
        this.container = container;
    }

    public void showGrid(ProductDetails.Format format) {
        listener.onIndex(R.string.title_webstamp_forth_step);
        container.removeAllViews();
        // The toggles are rebuilt from scratch, so stale entries from an earlier grid are dropped
        // before any new ones are added.
        toggles.clear();
        Context context = container.getContext();
        LinearLayout layout = new LinearLayout(context);
        // The panel is 0.6 of the screen width wide and √2 times that tall; on a 1080 px screen
        // that is 648 px by (int) 916.4 = 916 px.
        layout.setLayoutParams(new LinearLayout.LayoutParams((int)(ViewUtils.getScreenWidth() * 0.6f), (int)(ViewUtils.getScreenWidth() * 0.6f * Math.sqrt(2))));
        ((LinearLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams)layout.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        int padding = (int) context.getResources().getDimension(R.dimen.half_small_margin);
        layout.setPadding(padding, padding, padding, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Toggles are numbered row by row from 1, so the cell in row y and column x gets y * width
        // + x + 1; in a grid 2 wide and 3 high the bottom-right cell is 6.
        int counter = 1;
        // The density is cast to int before doubling, so a density of 2.625 gives 2 * 2 = 4 px per
        // side, not 5.
        int margins = 2 * (int) ViewUtils.getDensity();
        for (int y = 0; y < format.height; y++) {
            // Height 0 with weight 1 makes every row take an equal share of the panel's height;
            // the cells below do the same for width within a row.
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            rowLayoutParams.weight = 1.0f;
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int x = 0; x < format.width; x++) {
                StampToggleView toggleView = new StampToggleView(context);
                // Only toggle 1 starts checked; this runs before the change listener is attached,
                // so it triggers no unchecking pass.
                toggleView.setChecked(counter == 1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                layoutParams.setMargins(margins, margins, margins, margins);
                toggleView.setLayoutParams(layoutParams);
                Drawable drawable = context.getResources().getDrawable(R.drawable.stamp_position_toggle);
                // mutate gives each toggle its own drawable state, so state changes on one toggle
                // do not leak into others that loaded the same resource.
                drawable.mutate();
                toggleView.setBackgroundDrawable(drawable);
                // The tag is the Integer number before the increment, which onClick later reads
                // back with an int cast.
                toggleView.setTag(counter ++);
                toggleView.setId(IdGenerator.nextId());
                toggleView.setOnCheckedChangeListener(this);
                toggles.add(toggleView);
                rowLayout.addView(toggleView);
            }
            layout.addView(rowLayout);
        }
        container.addView(layout);
        // button
        View button = LayoutInflater.from(context).inflate(R.layout.apply_filters_button, container, false);
        ((CircularProgressButton) button.findViewById(R.id.circular_button_green)).setIdleText(context.getString(R.string.action_next));
        ((CircularProgressButton) button.findViewById(R.id.circular_button_green)).setOnClickListener(this);
        container.addView(button);
        TypefaceHelper.typeface(container);
    }

    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check triggers the loop; the setChecked(false) calls it makes re-enter with
        // isChecked false and do nothing, so the recursion stops after one level.
        if (isChecked) {
            for (CompoundButton compoundButton : toggles) {
                if (compoundButton != buttonView) {
                    compoundButton.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 marks that no toggle is checked, and in that case onCount is not called.
        int checked = -1;
        for (CompoundButton toggleView : toggles) {
            if (toggleView.isChecked()) {
                checked = (int)toggleView.getTag();
                break;
            }
        }
        if (checked != -1) {
            listener.onCount(checked);
        }
    }
}
