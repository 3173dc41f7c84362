/*
 * Runs a four-step webstamp product picker in which each step controller reports its choice back
 * through the SettingsCallback methods. Choices accumulate in the pending MediaReference and their
 * names in the summary fields. start loads step one, onBaseProduct loads step two, onProduct loads
 * step three, and onDetails either shows the fourth step's grid when the detail has a format or
 * opens the print preview. After a preview opens, the last chosen field is reset to null, so
 * undoLastStep, which walks back by checking which fields are still null, returns to an earlier
 * step. setActivity must be called before a choice reaches the preview, or onCount and the
 * format-less onDetails path open nothing.
 */
package ch.zalridex.android.ui;

import android.view.View;
import android.widget.TextView;

import ch.zalridex.android.activity.WebstampActivity;
import ch.zalridex.android.callback.SettingsCallback;
import ch.zalridex.android.model.media.BaseProduct;
import ch.zalridex.android.model.media.MediaReference;
import ch.zalridex.android.model.media.Product;
import ch.zalridex.android.model.media.ProductDetails;

public class WebstampPresenter implements SettingsCallback {
    private final FirstStepController firstStep;
    private final SecondStepController secondStep;
    private final ThirdStepController thirdStep;
    /**
     * Null fields mark steps not chosen yet, which undoLastStep depends on.
     */
    private final MediaReference pending = new MediaReference();
    /**
     * True when the last detail choice had a format and so led to the fourth step. undoLastStep
     * steps back from the fourth step only when it is set.
     */
    private boolean hasDocument=false;
    private final FourthStepController fourthStep;
    private WebstampActivity activity;
    /**
     * Names shown in the preview summary; each is reset to "" when its step is undone.
     */
    private String baseName="", productName="", detailsName="";
    private TextView statusText;
    private View containerView;

    public WebstampPresenter(FirstStepController firstStep, SecondStepController secondStep,
                             ThirdStepController thirdStep, FourthStepController fourthStep) {
        this.firstStep = firstStep;
        this.thirdStep = thirdStep;
        this.secondStep = secondStep;
        this.fourthStep = fourthStep;

        firstStep.setListener(this);
        secondStep.setListener(this);
        thirdStep.setListener(this);
        fourthStep.setListener(this);
    }

    public void setActivity(WebstampActivity webstampActivity) {
        activity = webstampActivity;
    }

    public void setStatusView(TextView textView) {
        statusText = textView;
    }

    public void setContainerView(View view) {
        containerView = view;
    }

    public void start() {
        firstStep.loadStep();
    }

    @Override
    public void onBaseProduct(BaseProduct item) {
        pending.product = item.id;
        baseName = item.name;
        secondStep.loadStep(item.id);
    }

    @Override
    public void onProduct(Product item) {
        pending.mediaType = item.id;
        productName = item.name;
        thirdStep.loadStep(item.id);
    }

    @Override
    public void onDetails(ProductDetails item) {
        if (item != null) {
            pending.media = item.id;
            detailsName = item.name;
            hasDocument = item.format != null;

            if (hasDocument) {
                fourthStep.showGrid(item.format);
            } else {
                if (activity != null) {
                    // Opens the preview with a MediaReference built from pending, then clears
                    // media, so an undo from here goes back to the second step.
                    activity.openPrintPreview(new MediaReference(pending), buildSummary());
                    pending.media = null;
                }
            }
        } else {
            // A null detail clears its name, so the summary's details line stays empty and no
            // comma follows the product name.
            detailsName = "";
            activity.openPrintPreview(new MediaReference(pending), buildSummary());
        }
    }

    @Override
    public void onCount(Integer position) {
        // After the preview the position is cleared, so an undo goes back to the third step, since
        // hasDocument is true. If no activity is set, the position stays set.
        pending.position = position;
        if (activity != null) {
            activity.openPrintPreview(new MediaReference(pending), buildSummary());
            pending.position = null;
        }
    }

    /**
     * An int passed to TextView.setText is read as a string resource id, not shown as a number.
     */
    @Override
    public void onIndex(int text) {
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    @Override
    public void onEnabled(boolean visible) {
        // Ignored until setContainerView has been called.
        if (containerView != null) {
            if (visible) {
                containerView.setVisibility(View.VISIBLE);
            } else {
                containerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: product 5, mediaType 8, media null clears mediaType, reloads step two with 5 and
     * returns true. Returns false when nothing is chosen or when no listed state matches, such as
     * a position still set.
     */
    public boolean undoLastStep() {
        if (pending.product != null) {
            if (pending.mediaType == null) {
                pending.product = null;
                baseName = "";
                firstStep.loadStep();
                return true;
            } else if (pending.media == null) {
                pending.mediaType = null;
                productName = "";
                secondStep.loadStep(pending.product);
                return true;
            } else if (pending.position == null && hasDocument) {
                pending.media = null;
                detailsName = "";
                thirdStep.loadStep(pending.mediaType);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: baseName "Letter", productName "Priority", detailsName "A4" gives "Letter,
     * \nPriority, \nA4". With no details it gives "Letter, \nPriority\n".
     */
    private String buildSummary() {
        return baseName+", " +
                "\n" +
                productName+ (detailsName.isEmpty() ? "" : ", ") +
                "\n" +
                detailsName;
    }
}
