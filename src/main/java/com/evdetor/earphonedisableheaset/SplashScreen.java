/*
 * Shows an animated splash screen and records today's date in the "noticheck" preferences. It then
 * schedules a daily repeating alarm aimed at AlarmReceiver and forwards to MainActivity, either at
 * once or after a delay.
 */
package com.evdetor.earphonedisableheaset;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashScreen extends AppCompatActivity {

    ImageView splashImage;
    Handler splashHandler;
    private void openMainActivity(){
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // initialize views...
        splashImage = findViewById(R.id.splash_img);
        splashImage.setBackgroundResource(R.drawable.splash_animation);
        // The cast holds only because splash_animation was set as the background just above and is
        // an animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) splashImage.getBackground();
        animationDrawable.start();

        Calendar calendar = Calendar.getInstance();

        // The date is formatted as zero-padded day-month-year before the calendar fields are
        // changed below, so it is today's date even when the alarm moves to tomorrow.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy"); //date
        String currentDate = simpleDateFormat.format(calendar.getTime());

        SharedPreferences notificationsCountPref = getSharedPreferences("noticheck",MODE_PRIVATE);
        SharedPreferences.Editor notiEditor = notificationsCountPref.edit();
        notiEditor.putString("noti", currentDate);
        // commit() writes synchronously, so the date is on disk before the activity moves on.
        notiEditor.commit();

        // The trigger is the next 11:00:00: today, or tomorrow once that time has passed. It then
        // repeats every INTERVAL_DAY.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent;
        // From API 31, a PendingIntent must declare its mutability. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent on every launch, so setRepeating
        // replaces the earlier alarm instead of adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        // When skipSplashDelay is set, MainActivity opens immediately; otherwise it opens after a 3000
        // ms delay, unless the splash screen is closed first.
        if (MainActivity.skipSplashDelay){
            startActivity(new Intent(SplashScreen.this,MainActivity.class));
            finish();
        }
        else {
            // The no-argument Handler uses the current thread's looper, which in onCreate is the
            // main thread.
            splashHandler = new Handler();
            splashHandler.postDelayed(() -> openMainActivity(),3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only in the delayed branch, hence the null check. A null token
        // removes every pending callback and message it holds.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
    }
}
