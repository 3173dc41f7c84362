/*
 * Posts app notifications on the "all_notifications" channel and, on Android O and later, creates
 * that channel before each post. showNotification records every id it posts in a shared static
 * list, and cancelNotifications cancels and removes only ids found in that list.
 * showSimpleNotification uses the platform builder and is not recorded, so it must be removed
 * through cancelNotification. Posting again with an existing id replaces the visible notification.
 */
package ch.zalridex.android.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ch.zalridex.android.R;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationHelper {

    /**
     * Shared by all callers. Each showNotification call adds one entry, and entries leave only
     * through cancelNotifications for their id.
     */
    private static final ArrayList<NotificationEntry> pendingNotifications = new ArrayList<>();

    /**
     * Pairs the id and message of a notification posted by showNotification.
     */
    private static class NotificationEntry {
        final int notificationId;
        final String message;

        public NotificationEntry(int notificationId, String message) {
            this.notificationId = notificationId;
            this.message = message;
        }
    }

    /**
     * Matches are collected first and removed after the loop, because removing from the list
     * during a for-each would throw ConcurrentModificationException. An id with several entries is
     * cancelled once per entry, and an id with no entry cancels nothing.
     */
    public static void cancelNotifications(Context context, int notificationId) {
        ArrayList<NotificationEntry> entries = new ArrayList<>();
        for (NotificationEntry entry : pendingNotifications) {
            if (entry.notificationId == notificationId) {
                entries.add(entry);
                cancelNotification(context, notificationId);
            }
        }
        pendingNotifications.removeAll(entries);
    }

    /**
     * The channel id must equal the one given to both builders, or Android O and later drop the
     * notification. Creating an existing channel again only updates its name and description, so
     * calling this before every post is allowed.
     */
    private static void createNotificationChannel(Context context) {
        String name = context.getResources().getString(R.string.notification_channel_name);
        String description = context.getResources().getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("all_notifications", name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(context.getResources().getColor(R.color.colorPrimary));
        channel.enableVibration(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public static void showNotification(Context context, String title, String message, int icon, PendingIntent pendingIntent, int notificationId) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The sound and default importance apply to the builder directly on versions before O;
        // from O on, the channel's settings decide.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "all_notifications")
                        .setContentTitle(title)
                        .setContentText(message)
                        .setTicker(message)
                        .setSmallIcon(icon)
                        .setSound(sound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }
        mBuilder.setAutoCancel(true);
        if (pendingIntent != null) {
            mBuilder.setContentIntent(pendingIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // The entry is recorded before notify, so cancelNotifications can find this id afterward.
        pendingNotifications.add(new NotificationEntry(notificationId, message));
        ArrayList<NotificationEntry> reversedList = new ArrayList<>(pendingNotifications);
        Collections.reverse(reversedList);
        // BigTextStyle lets a long message expand past the single collapsed line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(message);

        mBuilder.setStyle(style);

        notificationManager.notify(notificationId, mBuilder.build());
    }

    public static void showSimpleNotification(Context context, String message, int icon, PendingIntent pendingIntent, int notificationId) {
        // setChannelId is called only on O and later, since the method does not exist on older
        // platform versions.
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        mBuilder.setSmallIcon(icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
            mBuilder.setChannelId("all_notifications");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }
        mBuilder.setAutoCancel(true);
        if (pendingIntent != null) {
            mBuilder.setContentIntent(pendingIntent);
        }
        NotificationManagerCompat.from(context).notify(notificationId, mBuilder.build());
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notificationId);
    }
}
