/*
 * Posts the daily-art notification each time this receiver gets a broadcast; on a boot-completed
 * broadcast it first calls AppUtils.scheduleDailyNotification(true, ...) to set the alarm again.
 * The text comes from MainApplication.instance, and tapping the notification opens main_overview
 * with an extra that marks the daily-art alarm.
 */
package com.velvoria.beautiful_art;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.cynoren.util.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The boot branch does not return, so after rescheduling, a boot broadcast also posts the
        // notification below.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // setting alarm after device reboot
            AppUtils.scheduleDailyNotification(true, context);
        }

        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, main_overview.class);
        // With CLEAR_TOP, if main_overview is already in the task, the activities above it are
        // closed and that instance receives the intent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notificationIntent.putExtra("notification_alarm","daily_art");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms and only
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // getting the alarm notification message
        String contentText = MainApplication.instance.getString(R.string.featDailyArt_notification);

        // build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon_tiny);
        builder.setContentTitle(MainApplication.instance.getString(R.string.app_name));
        builder.setContentText(contentText);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText); // expanded text
        builder.setStyle(bigTextStyle);
        // The notification is removed from the shade once the user taps it.
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);

        // The fixed ID 17 means each new daily notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(17, builder.build());
    }
}
