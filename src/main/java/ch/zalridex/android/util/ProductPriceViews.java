/*
 * Fills up to two product rows, each with a title, a cost line and a description, from the first
 * two entries of the static ConfigLoader.items list, and hides any row that has no entry. The six
 * text views come through the constructor. Dividers and footers are optional and are hidden only
 * if setOptionalViews was called before bindPrices. Views are only ever set to GONE here, so a row
 * hidden by one bind stays hidden after a later bind.
 */
package ch.zalridex.android.util;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.R;
import ch.zalridex.android.model.service.ServiceInfo;

public class ProductPriceViews {

    private final TextView firstTitle;
    private final TextView firstCost;
    private final TextView firstDescription;
    private final TextView secondTitle;
    private final TextView secondCost;
    private final TextView secondDescription;

    /**
     * These may stay null, and the hide methods skip null views.
     */
    private View firstDivider;
    private View firstFooter;
    private View secondDivider;
    private View secondFooter;

    public ProductPriceViews(TextView firstTitle, TextView firstCost, TextView firstDescription,
                             TextView secondTitle, TextView secondCost, TextView secondDescription) {
        this.firstTitle = firstTitle;
        this.firstCost = firstCost;
        this.firstDescription = firstDescription;
        this.secondTitle = secondTitle;
        this.secondCost = secondCost;
        this.secondDescription = secondDescription;
    }


    public void bindPrices() {
        if (ConfigLoader.items != null && ! ConfigLoader.items.isEmpty()) {
            // first item
            try {
                ServiceInfo sInfo = ConfigLoader.items.get(0);
                firstTitle.setText(sInfo.getTitle());
                // The text joins the cost string, the duration, the for_append string and the
                // price with spaces, then parses the result as HTML so any markup in those parts
                // is rendered. Both rows take their resources from firstTitle.
                firstCost.setText(Html.fromHtml(firstTitle.getResources().getString(R.string.cost) + " "
                        + sInfo.getDuration() + " " + firstTitle.getResources().getString(R.string.for_append) + " " + sInfo.getPrice()));
                firstDescription.setText(Html.fromHtml(sInfo.getDescription()));
            } catch (IndexOutOfBoundsException e) {
                hideFirstRow();
            }

            // second item
            try {
                // With a single configured item, get(1) throws IndexOutOfBoundsException, and only
                // the second row is hidden.
                ServiceInfo sInfo = ConfigLoader.items.get(1);
                secondTitle.setText(sInfo.getTitle());
                secondCost.setText(Html.fromHtml(firstTitle.getResources().getString(R.string.cost) + " "
                        + sInfo.getDuration() + " " + firstTitle.getResources().getString(R.string.for_append) + " " + sInfo.getPrice()));
                secondDescription.setText(Html.fromHtml(sInfo.getDescription()));
            } catch (IndexOutOfBoundsException e) {
                hideSecondRow();
            }
        } else {
            // A null or empty list hides both rows, along with any optional views that were set.
            hideAll();
        }
    }

    private void hideSecondRow() {
        secondTitle.setVisibility(View.GONE);
        secondCost.setVisibility(View.GONE);
        secondDescription.setVisibility(View.GONE);
        if (secondDivider != null) {
            secondDivider.setVisibility(View.GONE);
        }
        if (secondFooter != null) {
            secondFooter.setVisibility(View.GONE);
        }
    }

    private void hideAll() {
        hideFirstRow();
        hideSecondRow();
    }

    private void hideFirstRow() {
        firstTitle.setVisibility(View.GONE);
        firstCost.setVisibility(View.GONE);
        firstDescription.setVisibility(View.GONE);
        if (firstDivider != null) {
            firstDivider.setVisibility(View.GONE);
        }
        if (firstFooter != null) {
            firstFooter.setVisibility(View.GONE);
        }
    }

    public void setOptionalViews(View firstDivider, View firstFooter, View secondDivider, View secondFooter) {
        this.firstDivider = firstDivider;
        this.firstFooter = firstFooter;
        this.secondDivider = secondDivider;
        this.secondFooter = secondFooter;
    }

}
