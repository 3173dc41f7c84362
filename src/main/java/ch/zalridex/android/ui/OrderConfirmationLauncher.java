package ch.zalridex.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import ch.zalridex.android.activity.OrderConfirmationDialogActivity;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.DialogUtils;

/**
 * Loads the user profiles and launches the order confirmation dialog for a selected offer
 */
public class OrderConfirmationLauncher {

    private final AppCompatActivity activity;
    private ProgressDialog progressDialog;

    public OrderConfirmationLauncher(AppCompatActivity activity) {
        this.activity = activity;
    }

    // Public entry point to load the user profiles and launch confirmation
    public void launchOrderConfirmation(Offer offer) {
        // Each call creates a new dialog and replaces the field. A dialog from an earlier call
        // that is still open is no longer referenced.
        progressDialog = DialogUtils.createProgressDialog(activity);
        progressDialog.show();

        // Load user profiles then proceed
        ConfigManager.fetchConfig(loaded -> startConfirmationActivity(offer, ConfigManager.getConfig()));
    }

    /**
     * Runs from the config callback whatever its result. The profiles are read from ConfigManager
     * at that moment.
     */
    private void startConfirmationActivity(Offer offer, UserProfile config) {
        Intent intent = new Intent(activity, OrderConfirmationDialogActivity.class);
        intent.putExtra("ch.zalridex.android.extra_offer", offer);
        intent.putExtra("ch.zalridex.android.extra_user_profiles", config);

        try {
            // Any error from dismissing is ignored, so the activity still starts.
            progressDialog.dismiss();
        } catch (Exception ignored) {}

        try {
            // The result comes back to the activity with request code 11. A failed launch is
            // ignored without any notice.
            activity.startActivityForResult(intent, 11);
        } catch (Exception ignored) {}
    }
}
