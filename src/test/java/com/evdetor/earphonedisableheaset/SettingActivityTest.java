/*
 * Robolectric tests for the settings screen reached from the main screen's close button. They
 * check its effects on device state: the notification stream's mute, the boot receiver's enabled
 * state, stored preference strings and the interstitial shown on leaving. Each test opens settings
 * through openSettings, taps views, then reads state back through the package manager, audio
 * manager, shared preferences and Robolectric shadows. The AdStandIn stub answers "no ad" unless a
 * test hands it an ad before settings opens.
 */
package com.evdetor.earphonedisableheaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends AppTestBase {

    /**
     * Taps the main screen's close button and returns the SettingActivity that tap starts.
     */
    private SettingActivity openSettings(MainActivity main) {
        tap(MainActivity.closeButton);
        return next(main, SettingActivity.class);
    }

    /**
     * Gives one of PackageManager's COMPONENT_ENABLED_STATE constants for the boot receiver, so a
     * test can tell enabled from disabled.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, startappwhenbootsup.class));
    }

    @Test
    public void notificationSoundSwitchMutesAndUnmutesAndIsReappliedOnStart() {
        MainActivity main = launch();
        Switch sound = openSettings(main).findViewById(R.id.disablenotisoundswitch);
        tap(sound);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        assertEquals("true", pref("notdissound", "dissound"));
        tap(sound);
        assertEquals(false, audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        assertEquals("false", pref("notdissound", "dissound"));

        // The stream is unmuted at this point, so the mute asserted below can only come from
        // settings reading "true" back from this preference when it reopens.
        app.getSharedPreferences("notdissound", 0).edit().putString("dissound", "true").commit();
        sound = openSettings(main).findViewById(R.id.disablenotisoundswitch);
        assertTrue(sound.isChecked());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void autoStartSwitchEnablesTheBootReceiverWhichOpensTheAppAtBoot() {
        plugWiredHeadset();
        MainActivity main = launch();
        Switch autoStart = openSettings(main).findViewById(R.id.autostartswitch);
        tap(autoStart);
        // One tap must enable the receiver, write "true" to two preference files and leave the
        // main screen's toggle checked.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertEquals("true", pref("autostart", "rebootstart"));
        assertEquals("true", pref("notallowshard", "show"));
        assertTrue(MainActivity.toggleSwitch.isChecked());

        // Sends the boot broadcast and lets it run. The started activity must be the splash screen
        // with FLAG_ACTIVITY_NEW_TASK, which Android requires for a start from a non-activity
        // context.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        tap(autoStart);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertEquals("false", pref("autostart", "rebootstart"));
    }

    @Test
    public void autoStartOnAVivoPhoneAsksOnceForTheVendorPermission() {
        // Faking the vivo brand makes the switch raise a dialog whose positive button opens an
        // activity in the com.iqoo.secure package.
        ShadowBuild.setBrand("vivo");
        SettingActivity settings = openSettings(launch());
        Switch autoStart = settings.findViewById(R.id.autostartswitch);
        tap(autoStart);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("com.iqoo.secure", shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());

        // Turning the switch off and on again must build no second dialog, so the latest dialog is
        // still the same object.
        tap(autoStart);
        tap(autoStart);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsAServedInterstitialAndClosesSettings() {
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        // With no ad served, the stub answers "no ad", so back must finish settings directly.
        tap(settings.findViewById(R.id.back_btn));
        assertTrue(settings.isFinishing());

        Activity[] shownIn = new Activity[1];
        AdStandIn.serveInterstitialAd(new InterstitialAd() {
            public void show(Activity activity) { shownIn[0] = activity; }
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { }
        });
        // The ad is handed over before settings reopens, so that screen's load receives it.
        settings = openSettings(main);
        tap(settings.findViewById(R.id.back_btn));
        // Settings must finish even though this fake ad ignores its callback and never reports
        // dismissal.
        assertSame(settings, shownIn[0]);
        assertTrue(settings.isFinishing());
    }
}
