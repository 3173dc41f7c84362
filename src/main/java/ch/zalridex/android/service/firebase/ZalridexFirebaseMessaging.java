/*
 * Turns incoming Firebase data messages into notifications that open a screen when tapped.
 * Intercom pushes go to Intercom's client. Every other message is routed by its numeric "type"
 * field, checked against the matching push preference, and turned into one or more intents
 * carrying the relevant trade, article or offer id. Each type uses its own fixed notification id,
 * which also becomes the PendingIntent request code, so a newer message of the same type updates
 * the extras of the existing PendingIntent. Both showNotification overloads end in the array
 * version, which also logs an analytics event.
 */
package ch.zalridex.android.service.firebase;

import android.app.PendingIntent;
import android.content.Intent;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.FreeGiftActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.RatingsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.model.payment.PaymentAmount;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.HtmlUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

public class ZalridexFirebaseMessaging extends FirebaseMessagingService {

    /**
     * One client instance serves both the Intercom detection and the hand-off below.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // Intercom messages are handled only by Intercom's client and never reach the type switch.
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(getApplication(), data);
        } else {
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");

            // Stays -1 when "type" is missing or not an integer (parseInt throws on null too),
            // which sends the message to the default branch.
            int notificationType = -1;
            try {
                notificationType = Integer.parseInt(remoteMessage.getData().get("type"));
            } catch (Exception ignored) {
            }
            switch (notificationType) {
                case 0:
                    if (AppPreferences.PushSettings.isPushEnabled(this)) {
                        try {
                            // Long.valueOf throws NumberFormatException for a missing or
                            // non-numeric tradeID; the catch drops the message, so no notification
                            // is shown.
                            long tradeId = Long.valueOf(remoteMessage.getData().get("tradeID"));
                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
                            // The id travels both as an extra and as the notification id.
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 645);
                            showNotification(title, body, intent, 645);
                        } catch (NumberFormatException exception) {
                        }
                    }
                    break;
                case 1:
                    // Mirrors case 0, but gated by the sent preference and using id 649.
                    if (AppPreferences.PushSettings.isSentEnabled(this)) {
                        try {
                            long tradeId = Long.valueOf(remoteMessage.getData().get("tradeID"));
                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 649);
                            showNotification(title, body, intent, 649);
                        } catch (NumberFormatException exception) {
                        }
                    }
                    break;
                case 2:
                    if (AppPreferences.PushSettings.isReceptionEnabled(this)) {
                        try {
                            Intent tabsIntent = new Intent(this, TabsActivity.class);
                            // RatingsActivity is last in the array, so it is the one opened, with
                            // TabsActivity below it in the back stack; only the tabs intent
                            // carries the notification id.
                            Intent ratingsIntent = new Intent(this, RatingsActivity.class);

                            tabsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            tabsIntent.putExtra("ch.zalridex.android.extra_notification_id", 646);
                            showNotification(title, body, new Intent[]{tabsIntent, ratingsIntent}, 646);
                        } catch (NumberFormatException exception) {
                        }
                    }
                    break;
                case 3:
                    // Same tradeID handling as case 0, gated by the address-change preference,
                    // with id 648.
                    if (AppPreferences.PushSettings.isAddressChangeEnabled(this)) {
                        try {
                            long tradeId = Long.valueOf(remoteMessage.getData().get("tradeID"));
                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 648);
                            showNotification(title, body, intent, 648);
                        } catch (NumberFormatException exception) {
                        }
                    }
                    break;
                case 4:
                    if (AppPreferences.PushSettings.isPriceReductionEnabled(this)) {
                        try {
                            // Price reductions point at an article rather than a trade; a missing
                            // or bad articleID drops the message.
                            long articleId = Long.valueOf(remoteMessage.getData().get("articleID"));
                            Intent intent = new Intent(this, OffersForArticleActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_article_id", articleId);
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 647);
                            showNotification(title, body, intent, 647);
                        } catch (NumberFormatException exception) {
                        }
                    }
                    break;
                case 5:
                    if (AppPreferences.PushSettings.isProposalEnabled(this)) {
                        // The broad catch also covers malformed info JSON, so a bad payload
                        // suppresses the whole notification rather than just the extra.
                        try {
                            long offerId = Long.valueOf(remoteMessage.getData().get("offerID"));
                            // Optional JSON payload; when present it is parsed with Gson into a
                            // PaymentAmount extra.
                            String info = remoteMessage.getData().get("info");

                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("ch.zalridex.android.extra_offer_id", offerId);
                            if (info != null) {
                                intent.putExtra("ch.zalridex.android.ex_propal_info", new Gson().fromJson(info, PaymentAmount.class));
                            }

                            intent.putExtra("ch.zalridex.android.extra_notification_id", 651);
                            showNotification(title, body, intent, 651);
                        } catch (Exception exception) {
                        }
                    }
                    break;
                case 6:
                    if (AppPreferences.PushSettings.isFreeGiftEnabled(this)) {
                        try {
                            // Needs no id from the data, so only the preference can stop it.
                            Intent intent = new Intent(this, FreeGiftActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 652);
                            showNotification(title, body, intent, 652);
                        } catch (Exception exception) {
                        }
                    }
                    break;
                default:
                    // Covers unknown types and messages whose type could not be read, gated by the
                    // general push preference like case 0 and sharing its id 645.
                    if (AppPreferences.PushSettings.isPushEnabled(this)) {
                        try {
                            // If the title or body is empty, try using Firebase's notification payload
                            if (HtmlUtils.isEmpty(title)) {
                                // getNotification() returns null for pure data messages; the
                                // resulting NullPointerException lands in the catch below.
                                title = remoteMessage.getNotification().getTitle();
                            }
                            if (HtmlUtils.isEmpty(body)) {
                                body = remoteMessage.getNotification().getBody();
                            }

                            // If tradeID is missing or not numeric, this throws and the catch
                            // shows the notification without a trade id.
                            long tradeId = Long.valueOf(remoteMessage.getData().get("tradeID"));
                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
                            intent.putExtra("ch.zalridex.android.extra_notification_id", 645);
                            showNotification(title, body, intent, 645);
                        } catch (NumberFormatException | NullPointerException exception) {
                            // Other notification - no tradeId -> just show a notification
                            Intent intent = new Intent(this, TabsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Fallback notification with id 650 and no notification-id extra;
                            // title or body may still be empty if the notification payload was
                            // absent.
                            showNotification(title, body, intent, 650);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wraps a single intent so every path shares the array version.
     */
    private void showNotification(String title, String text, Intent intent, int id) {
        showNotification(title, text, new Intent[]{intent}, id);
    }

    private void showNotification(String title, String text, Intent[] intents, int id) {
        // An empty array shows nothing and logs no analytics event.
        if (intents.length == 0) {
            return;
        }

        // The notification id doubles as the PendingIntent request code; with FLAG_UPDATE_CURRENT,
        // an existing PendingIntent with that code and matching intents keeps its identity but
        // takes the new extras.
        NotificationHelper.showNotification(this, title, text, R.drawable.ic_logo,
                PendingIntent.getActivities(this, id, intents, PendingIntent.FLAG_UPDATE_CURRENT), id);
        // Analytics is logged only when the application instance and its analytics object both
        // exist, and only after the notification call has returned.
        if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
            ZalridexApp.getInstance().getAnalytics().logEvent("android_notification_received", null);
        }
    }
}
