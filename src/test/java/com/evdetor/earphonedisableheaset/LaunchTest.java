/*
 * Checks start-up: SplashScreen records today's date, schedules the repeating reminder alarm and
 * hands off to MainActivity after three seconds, or at once when the app closed itself. Another
 * test fires the scheduled alarm to check that a reminder is posted only when the saved date is
 * not today's. Each test starts from the static state that AppTestBase resets.
 */
package com.evdetor.earphonedisableheaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherStartsSplashWhichRecordsTodaySetsTheDailyAlarmAndOpensMainAfterThreeSeconds() {
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launchIntent.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launchIntent).setup().get();

        // The splash animation is already running once setup() returns, before any time passes.
        assertTrue(((AnimationDrawable) splash.findViewById(R.id.splash_img).getBackground()).isRunning());
        // This must match AlarmReceiver's format exactly. With any other format, reminders would
        // also fire on days the app was opened.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()), pref("noticheck", "noti"));
        // peekNextScheduledAlarm returns the earliest scheduled alarm without removing it.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Splitting the three seconds into 2 + 1 shows that nothing starts early and that
        // MainActivity starts once the full delay has passed.
        idleFor(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        next(splash, MainActivity.class);
    }

    @Test
    public void dailyAlarmSetAfterElevenFirstFiresTomorrow() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 15:xx.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes the local hour 15. With utcHour 10, (15 - 10 + 36) % 24 - 12
        // = 5, giving "GMT+5". With utcHour 20, it gives -5, giving "GMT-5". The +36 keeps the
        // left side of % positive, and the -12 keeps the offset between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            // 11:00 has already passed today, so the first trigger must fall within the next 24
            // hours rather than in the past.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the zone is restored even if an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void splashOpensMainAtOnceAfterTheAppClosedItself() {
        // Sets the flag that the back key sets when the main screen closes the app.
        MainActivity.skipSplashDelay = true;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With the flag set, the splash finishes during setup instead of waiting.
        assertTrue(splash.isFinishing());
        next(splash, MainActivity.class);
    }

    @Test
    public void dailyAlarmRemindsOnlyOnADayTheAppWasNotOpened() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The splash has just saved today's date, so this first firing must post nothing.
        alarm.operation.send();
        idle();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // commit() writes synchronously, so the receiver reads the older date and sees that the
        // app has not been opened today.
        app.getSharedPreferences("noticheck", 0).edit().putString("noti", "01-01-2000").commit();
        alarm.operation.send();
        idle();
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Tapping the reminder opens SplashScreen, which saves today's date again.
        assertEquals(SplashScreen.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
