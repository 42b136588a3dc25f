/*
 * Posts a reminder notification when the daily alarm fires, but returns early if the date saved in
 * noticheck/noti equals today's date. Tapping the notification opens SplashScreen in a new task.
 * On Android 8.0 and later the channel is created before each post. Every post uses the same
 * notification id, so a new reminder replaces an unread one rather than stacking beside it.
 */
package com.evdetor.earphonedisableheaset;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Daily 11:00 alarm that SplashScreen schedules. SplashScreen stores the date it last ran in
 * noticheck/noti, so a reminder is posted only on a day the app was not opened.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences notificationsCountPref = context.getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        // The date is day-month-year, zero-padded and in local time, which is the format
        // SplashScreen writes, so a plain string comparison is enough to detect a day the app was
        // opened.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        // A missing key reads as "", which never equals a formatted date, so a fresh install still
        // gets its first reminder.
        if (currentDate.equals(notificationsCountPref.getString("noti", ""))) {
            return;
        }

        Intent splashIntent = new Intent(context, SplashScreen.class);
        // A receiver's context is not an activity, so an activity can only be started from it in a
        // new task.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // Android 12 and later require every PendingIntent to state its mutability. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent across days.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("Choose where your call audio plays today");
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves the user's settings for it in
            // place, so repeating this on every alarm does no harm.
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "channel_id", "channel name", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id 1006 differs from the 1005 that the route service's notification uses, so a
        // reminder never replaces that notification.
        notificationManager.notify(1006, builder.build());
    }
}
