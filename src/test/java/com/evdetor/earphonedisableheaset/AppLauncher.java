/*
 * Follows the real start-up path under Robolectric. It resolves the launcher activity from the
 * manifest and runs it. It then advances the main looper so the splash's delayed hand-off fires,
 * builds the activity that was started and prints the main screen's state. The screen is read
 * through MainActivity's static view fields, so the printing works only after that MainActivity
 * has been set up.
 */
package com.evdetor.earphonedisableheaset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does, and prints what the main
 * screen shows. Not one of the tests: the README's start command runs it on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity from the manifest, so the launch follows the
        // manifest even if that activity changes. If no launcher is declared the result is null
        // and the next line throws.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher activity: " + launchIntent.getComponent().getClassName());
        // The class is loaded by name, so whichever activity the manifest names is the one run.
        // setup() drives it through create, start and resume.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class), launchIntent).setup().get();
        // Robolectric's main looper runs delayed posts only when its clock is advanced. Three
        // seconds is the splash delay, so without this no activity would be started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // getNextStartedActivity returns null if nothing was started, and the next line would then
        // throw.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("After 3 s it starts: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs what MainActivity posted during setup, such as showing the introduction dialog,
        // before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + main.getString(R.string.app_name) + " main screen");
        System.out.println("Introduction dialog: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "shown" : "not shown"));
        System.out.println("Service switch: " + (MainActivity.toggleSwitch.isChecked() ? "on" : "off"));
        printButton(main, "Speaker", MainActivity.speakerButton);
        printButton(main, "Headphone", MainActivity.headphoneButton);
        printButton(main, "Bluetooth", MainActivity.bluetoothButton);
    }

    private static void printButton(Activity activity, String name, ImageView button) {
        // This assumes each button's background is a plain ColorDrawable. Any other drawable
        // throws ClassCastException here.
        int color = ((ColorDrawable) button.getBackground()).getColor();
        // Compares resolved ARGB ints, so any colour other than red or greey is reported as "not
        // highlighted".
        String shade = color == activity.getColor(R.color.red) ? "highlighted (red)"
                : color == activity.getColor(R.color.greey) ? "greyed" : "not highlighted";
        System.out.println(name + " button: " + (button.isEnabled() ? "enabled" : "disabled") + ", " + shade);
    }
}
