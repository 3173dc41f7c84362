package ch.zalridex.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.model.trade.TradeBook;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.AppPreferences;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Presents a review request if the user has traded before and the cooldown period has passed
 */
public class ReviewPrompter {

    // Minimum time between two review requests
    private static final long RATING_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(60);

    /**
     * Entrypoint for conditionally prompting the user to rate the app
     */
    public static void promptIfEligible(final Context context) {
        // The local preference checks run first, so the network is used only when a prompt is due.
        if (!shouldPrompt(context)) return;

        // Fetch the user's trades; the prompt is only shown when none are completed or pending
        ApiClient.getInstance()
                .getService()
                .getOpenTrades(Credentials.backendOverride)
                .enqueue(new RetryCallback<ArrayList<TradeOffer>>() {
                    @Override
                    public void onResponse(Call<ArrayList<TradeOffer>> call, Response<ArrayList<TradeOffer>> resp) {
                        // An unsuccessful response shows nothing and records no time, so the next
                        // call checks again.
                        if (!resp.isSuccessful()) return;

                        ArrayList<TradeOffer> trades = resp.body();
                        TradeBook tradeBook = new TradeBook(trades);

                        // Even when the has_traded_before flag is set, the dialog appears only if
                        // the server reports no completed and no pending trades.
                        if (tradeBook.completedTrades.isEmpty() &&
                                tradeBook.pendingTrades.isEmpty()) {
                            showRatingDialog(context);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    /**
     * Shows a rating prompt with positive and negative options
     * Sends the user to the app store or cancels the prompt
     */
    private static void showRatingDialog(final Context context) {
        // Handles the positive and negative buttons
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ZalridexApp.getInstance().getAnalytics().logEvent("and_store_rating_SUCCESS", null);

                    // This compares two constants, so it is always false and the current package
                    // name is used.
                    String appId = "production".equalsIgnoreCase("beta")
                            ? "ch.zalridex.android"
                            : context.getPackageName();

                    // The market URI opens a store app. When no activity handles it, the web store
                    // URL is opened instead.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appId)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ZalridexApp.getInstance().getAnalytics().logEvent("and_store_rating_REFUSED", null);
                    dialog.dismiss();
                    break;
            }
        };

        // Construct alert dialog with localized resources
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The user must pick one of the two buttons. Back and outside taps do not close the
        // dialog.
        builder.setCancelable(false); // Not cancelable
        builder.setPositiveButton(R.string.ask_for_review_positive, listener);
        builder.setNegativeButton(R.string.ask_for_review_negative, listener);
        builder.setTitle(R.string.ask_for_review_title);
        builder.setMessage(R.string.ask_for_review_message);

        // Color the buttons once the dialog is shown
        AlertDialog dialog = builder.create();
        // AlertDialog buttons exist only once the dialog is shown, so they are coloured here.
        dialog.setOnShowListener(d -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(context.getResources().getColor(R.color.zalridexGreen));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(context.getResources().getColor(R.color.gray));
            // The time is recorded when the dialog is shown, so the 60-day cooldown starts
            // whichever button is chosen.
            recordRatingShown(context);
        });

        dialog.show();

        TypefaceHelper.typeface((View) dialog.findViewById(android.R.id.content).getParent());
    }

    /**
     * Checks user preferences to determine if a rating should be shown
     */
    private static boolean shouldPrompt(final Context context) {
        return hasTradedBefore(context) && isRatingDue(context);
    }

    /**
     * Reads from preferences to check if the user has previously traded
     */
    private static boolean hasTradedBefore(final Context context) {
        return AppPreferences.getBoolean(context, "has_traded_before", false);
    }

    /**
     * Marks that the user has completed at least one trade
     */
    public static void markTradedBefore(final Context context) {
        AppPreferences.putBoolean(context, "has_traded_before", true);
    }

    /**
     * Determines if enough time has passed since last rating prompt
     */
    private static boolean isRatingDue(final Context context) {
        // A value of -1 means the dialog was never shown.
        long lastPrompt = AppPreferences.getLong(context, "rating_dialog_last_shown", -1L);
        if (lastPrompt == -1L) return true;

        // 60 days is 5,184,000,000 ms. If the clock is set back, the difference is negative and no
        // prompt is due.
        return System.currentTimeMillis() - lastPrompt >= RATING_INTERVAL_MILLIS;
    }

    /**
     * Records the current time as the last time the rating dialog was shown
     */
    private static void recordRatingShown(final Context context) {
        ZalridexApp.getInstance().getAnalytics().logEvent("and_store_rating_SHOWN", null);
        AppPreferences.putLong(context, "rating_dialog_last_shown", System.currentTimeMillis());
    }
}
