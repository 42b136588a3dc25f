package com.evdetor.earphonedisableheaset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.evdetor.earphonedisableheaset.RateUS.AppRater;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its launcher does and works it as a user would. The app keeps its state in
 * static fields, which outlive one test in Robolectric, so each test starts them as a new process
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    AudioManager audio;

    @Before
    public void startProcess() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        MainActivity.skipSplashDelay = false;
        MainActivity.serviceEnabled = true;
        MainActivity.lastVolume = 0;
        NotificationService.serviceState = 0;
        NotificationService.speakerMode = false;
        NotificationService.startPending = 0;
        AppRater.dayCount = 1;
    }

    /** Opens the app from the launcher and starts the MainActivity that SplashScreen asks for after 3 s. */
    MainActivity launch() {
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launchIntent).setup().get();
        idleFor(3);
        return next(splash, MainActivity.class);
    }

    /** Starts the activity that the given one asked for, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A user's tap: only an enabled view takes it. */
    static void tap(View view) {
        if (view.isEnabled()) {
            view.performClick();
        }
        idle();
    }

    void plugWiredHeadset() {
        audio.setWiredHeadsetOn(true);
    }

    static void connectBluetoothHeadset() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    int color(int colorId) {
        return app.getColor(colorId);
    }

    String pref(String file, String key) {
        return app.getSharedPreferences(file, 0).getString(key, null);
    }
}
