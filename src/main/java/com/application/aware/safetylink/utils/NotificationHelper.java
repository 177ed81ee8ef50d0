package com.application.aware.safetylink.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;

/**
 * Posts the timer warning and overdue notifications, which the user can swipe away.
 */
public final class NotificationHelper {

    private static final String CHANNEL_TIMERS = "SafetyLinkTimers";

    private NotificationHelper() {
    }

    /**
     * Posts (or replaces) notification notificationId: title and shortMessage when collapsed,
     * message when expanded, and a tap opens redirectActivity. The signed-on login is shown as the
     * sub-text. With updateNow the notification is only re-worded: it is posted silently, and only
     * while it is still showing, so a notification the user cleared does not come back.
     *
     * @param largeIcon may be null for none
     */
    public static void clearableNotification(SharedPreferences userSharedPrefs, String title, String message,
                                             String shortMessage, @Nullable Bitmap largeIcon, int notificationId,
                                             Context context, Class<?> redirectActivity, boolean updateNow) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (updateNow && !isShowing(notificationManager, notificationId)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again changes nothing.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_TIMERS,
                    context.getString(R.string.notification_channel_timers), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, redirectActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_TIMERS)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(shortMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSubText(userSharedPrefs.getString(UserOptions.USER_LOGIN, null))
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOnlyAlertOnce(updateNow)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, flags));
        notificationManager.notify(notificationId, builder.build());
    }

    private static boolean isShowing(NotificationManager notificationManager, int notificationId) {
        // Before API 23 the active notifications cannot be read, so it is assumed to be showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }
}
