/*
 * Drives MainActivity as a user would. It covers the first-start introduction, the service switch
 * and its once-a-second headset check, the three audio-route buttons, call-volume syncing, the
 * test sound, the overflow menu's share, rate, privacy and introduction items, the back key, and
 * the native ad slot. Views are reached through MainActivity's static fields, so they belong to
 * whichever MainActivity was set up last. Results are read from Robolectric's shadows: toasts,
 * dialogs, started activities and services, audio state and shared preferences.
 */
package com.evdetor.earphonedisableheaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Succeeds only with a wired or Bluetooth headset present; without one the switch flips back
     * off.
     */
    private void turnServiceOn() {
        tap(MainActivity.toggleSwitch);
        assertTrue(MainActivity.toggleSwitch.isChecked());
    }

    /**
     * The overflow menu is opened from privacyButton. An id that is not in the popup's layout
     * gives null, and the caller's tap then throws.
     */
    private View popupItem(MainActivity main, int id) {
        tap(MainActivity.privacyButton);
        return main.popupWindow.getContentView().findViewById(id);
    }

    /**
     * Sends both key-down and key-up so the activity sees a whole press, as the platform's back
     * handling acts on key-up.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void introductionShowsOnTheFirstStartOnlyOkClosesItAndTheMenuShowsItAgain() {
        MainActivity main = launch();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The introduction is shown on the very first start.
        assertTrue(intro.isShowing());
        tap(intro.findViewById(R.id.okbtnintro));
        assertFalse(intro.isShowing());

        main = launch();
        // The latest dialog is still the first one, so the second start did not show the
        // introduction again.
        assertSame(intro, ShadowDialog.getLatestDialog());

        tap(popupItem(main, R.id.introductionmenu));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The menu item builds a new dialog each time rather than reopening the old one.
        assertNotSame(intro, ShadowDialog.getLatestDialog());
        // Choosing a menu item also closes the popup.
        assertFalse(main.popupWindow.isShowing());
    }

    @Test
    public void serviceSwitchWithAHeadsetStartsTheServiceIsRestoredOnTheNextStartAndStopsIt() {
        plugWiredHeadset();
        launch();
        turnServiceOn();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The switch state is saved as the string "true" or "false", and the next start reads it
        // back from here.
        assertEquals("true", pref("notallowshard", "show"));
        assertTrue(MainActivity.speakerButton.isEnabled() && MainActivity.bluetoothButton.isEnabled());
        // A wired headset is present, so the headphone route is the one highlighted.
        assertEquals(color(R.color.red), background(MainActivity.headphoneButton));

        launch();
        // A relaunch restores the switch from the saved string and starts the service again.
        assertTrue(MainActivity.toggleSwitch.isChecked());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Empties Robolectric's queue of stopped services so the next assertion sees only the stop
        // caused by the tap below.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        tap(MainActivity.toggleSwitch);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("false", pref("notallowshard", "show"));
        assertFalse(MainActivity.headphoneButton.isEnabled());
        // With the service off, the route buttons are disabled and shown grey.
        assertEquals(color(R.color.greey), background(MainActivity.headphoneButton));
    }

    @Test
    public void serviceSwitchWithNoHeadsetFlipsBackOffAndThePollTurnsItOffWhenTheHeadsetGoes() {
        launch();
        tap(MainActivity.toggleSwitch);
        assertFalse(MainActivity.toggleSwitch.isChecked());
        // With no headset present, the switch flips back, a toast explains why and no service is
        // started.
        assertEquals("Head phone or Bluetooth Not connected", ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("notallowshard", "show"));
        assertNull(shadowOf(app).getNextStartedService());

        connectBluetoothHeadset();
        turnServiceOn();
        // The headset check runs about once a second, so one second later the switch is still on.
        idleFor(1);
        assertTrue(MainActivity.toggleSwitch.isChecked());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        idleFor(1);
        // Once the Bluetooth headset disconnects, the next check turns the switch off and disables
        // the buttons.
        assertFalse(MainActivity.toggleSwitch.isChecked());
        assertFalse(MainActivity.speakerButton.isEnabled());
        assertEquals("false", pref("notallowshard", "show"));
    }

    @Test
    public void pollStopsWhenTheMainScreenIsDestroyed() {
        // The activity is destroyed before its first check runs. The preference written afterwards
        // stays "true", which shows the check no longer runs.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        app.getSharedPreferences("notallowshard", 0).edit().putString("show", "true").commit();
        idleFor(2);
        assertEquals("true", pref("notallowshard", "show"));
    }

    @Test
    public void speakerRouteTurnsSpeakerphoneOnAndSetsMusicToTheScaledCallVolume() {
        plugWiredHeadset();
        launch();
        turnServiceOn();
        // The call volume is set before the speaker tap because the tap copies it into the music
        // stream.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        tap(MainActivity.speakerButton);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // 4 of the call stream's 7 steps is 8 of the music stream's 15.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(color(R.color.red), background(MainActivity.speakerButton));
        assertEquals(color(R.color.purple_200), background(MainActivity.headphoneButton));
        tap(MainActivity.speakerButton);
        // Tapping the speaker a second time must not register a second volume observer; exactly
        // one stays registered.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void headphoneRouteNeedsAWiredHeadsetAndIsSavedWhileTheServiceIsOn() {
        connectBluetoothHeadset();
        launch();
        turnServiceOn();
        tap(MainActivity.headphoneButton);
        // A Bluetooth headset alone does not allow the headphone route. The toast is shown,
        // nothing is saved and the highlight stays on Bluetooth.
        assertEquals("Headphone not attach", ShadowToast.getTextOfLatestToast());
        assertNull(pref("bluetoothorheadphon", "check"));
        assertEquals(color(R.color.red), background(MainActivity.bluetoothButton));

        plugWiredHeadset();
        // The speakerphone is turned on first to show that the headphone route turns it off.
        audio.setSpeakerphoneOn(true);
        tap(MainActivity.headphoneButton);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // The chosen route is saved under bluetoothorheadphon/check as "headphone" or "bluetooth".
        assertEquals("headphone", pref("bluetoothorheadphon", "check"));
        assertEquals(color(R.color.red), background(MainActivity.headphoneButton));
        assertEquals(color(R.color.purple_200), background(MainActivity.bluetoothButton));
    }

    @Test
    public void bluetoothRouteNeedsAConnectedHeadsetAndTurnsScoOn() {
        plugWiredHeadset();
        launch();
        turnServiceOn();
        tap(MainActivity.bluetoothButton);
        assertEquals("Bluetooth not connect", ShadowToast.getTextOfLatestToast());
        // With only a wired headset, the Bluetooth route is refused and SCO stays off.
        assertFalse(audio.isBluetoothScoOn());

        connectBluetoothHeadset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The headset profile proxy that the Bluetooth route asks the adapter for is provided
        // here.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        tap(MainActivity.bluetoothButton);
        // The headset's audio was asked for through the profile proxy, which was then closed.
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
        assertEquals("Bluetooth ON", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals("bluetooth", pref("bluetoothorheadphon", "check"));
        assertEquals(color(R.color.red), background(MainActivity.bluetoothButton));
    }

    @Test
    public void callVolumeChangeResyncsTheMusicVolume() {
        plugWiredHeadset();
        launch();
        turnServiceOn();
        tap(MainActivity.speakerButton);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        // Only a change of the volume_voice setting triggers a resync. Call step 2 gives 2 × 15 /
        // 7 = 4.28, stored as 4; like the 8 above (8.57), the result is truncated, not rounded.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);
        idle();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // A change of another system setting reaches the same observer but leaves the music volume
        // at 10.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("screen_brightness"), null);
        idle();
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void testSoundPlaysTheDefaultRing() {
        MediaPlayer[] created = new MediaPlayer[1];
        // Any data source is reported as playable, 400 ms long with no preparation delay, so the
        // default ring can start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Keeps the player the app creates so the test can check that it is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        launch();
        tap(MainActivity.testSoundButton);
        assertTrue(created[0].isPlaying());
    }

    @Test
    public void testSoundThatCannotBePlayedLeavesTheScreenUp() {
        MainActivity main = launch();
        tap(MainActivity.testSoundButton);
        // No media info is supplied, so Robolectric cannot play the ring, and the screen must stay
        // open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        MainActivity main = launch();
        tap(popupItem(main, R.id.share_app));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
        assertFalse(main.popupWindow.isShowing());
    }

    @Test
    public void rateDialogStarsPickTheEmojiAndTheRatingGoesToMailOrTheStore() {
        MainActivity main = launch();
        tap(popupItem(main, R.id.rate_app));
        Dialog rate = ShadowDialog.getLatestDialog();
        TextView rateButton = rate.findViewById(R.id.rateusbtn);
        tap(rateButton);
        // With no stars filled in, rating is refused with a toast and the dialog stays open.
        assertEquals("Fill the stars", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2);
        // Setting the rating swaps the emoji image and the button text at once, with no tap
        // needed.
        assertEquals(R.drawable.emoji_2, shadowOf(((ImageView) rate.findViewById(R.id.rateimg)).getDrawable()).getCreatedFromResId());
        assertEquals("Leave us some feedback", rateButton.getText().toString());
        tap(rateButton);
        // A low rating opens a chooser that wraps a SENDTO mail intent to the developer's address.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.account_email_id), mail.getDataString());
        assertFalse(rate.isShowing());

        tap(popupItem(main, R.id.rate_app));
        rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals(R.drawable.emoji_5, shadowOf(((ImageView) rate.findViewById(R.id.rateimg)).getDrawable()).getCreatedFromResId());
        tap(rate.findViewById(R.id.rateusbtn));
        // A top rating opens the store app's page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        tap(popupItem(main, R.id.rate_app));
        rate = ShadowDialog.getLatestDialog();
        tap(rate.findViewById(R.id.laterbtn));
        assertFalse(rate.isShowing());
        // Later closes the dialog without starting anything.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void highRatingOpensTheStoreWebPageWhenNoStoreAppIsThere() {
        String page = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only a browser can handle the web store page. Because checkActivities(true) makes
        // startActivity throw for an intent nothing resolves, the market: link fails.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(app).checkActivities(true);
        MainActivity main = launch();
        tap(popupItem(main, R.id.rate_app));
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        tap(rate.findViewById(R.id.rateusbtn));
        // A rating of 4 counts as high, and the app falls back to the web page when the market:
        // link fails.
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOffersTheRatingFirstThenClosesTheAppWithin24Hours() {
        MainActivity main = launch();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The first back press offers the rating dialog instead of closing the app.
        pressBack(main);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(intro, rate);
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        tap(rate.findViewById(R.id.laterbtn));

        pressBack(main);
        assertTrue(main.isFinishing());
        // The second press closes the app and sets the flag, so the next splash opens the main
        // screen at once.
        assertTrue(MainActivity.skipSplashDelay);

        // Moves the stored launch time 25 hours into the past, past the 24-hour window.
        app.getSharedPreferences("app_rater", 0).edit()
                .putLong("launch_date_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        main = launch();
        pressBack(main);
        // Once more than 24 hours have passed, back offers the rating again rather than closing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheBundledPageAndBackClosesIt() throws Exception {
        MainActivity main = launch();
        tap(popupItem(main, R.id.privacy_app));
        PrivacyPolicyActivity privacy = next(main, PrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/JNGdev_Privacy_Policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webView_privacy)).getLastLoadedUrl());
        // open() throws if the asset is absent, so this checks the page is really bundled.
        app.getAssets().open("JNGdev_Privacy_Policy.html").close();
        tap(privacy.findViewById(R.id.backbtnprivacy));
        // The screen's own back button closes the privacy page.
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void nativeAdSlotKeepsItsPlaceholderWithoutAnAdAndShowsAServedAd() {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nativeexit).getVisibility());
        // With no ad served, the placeholder text stays visible and the ad slot stays empty.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildCount());

        // The ad has no icon, price, advertiser or media.
        AdStandIn.serveNativeAd(new NativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public Image getIcon() { return null; }
            public String getPrice() { return null; }
            public String getStore() { return "Store"; }
            public Double getStarRating() { return 4.5; }
            public String getAdvertiser() { return null; }
            public MediaContent getMediaContent() { return null; }
            public void destroy() { }
        });
        // A fresh launch is needed because the ad is shown only when a new screen loads it.
        main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.tv_nativeexit).getVisibility());
        NativeAdView ad = (NativeAdView) ((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildAt(0);
        assertEquals("Headline", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((Button) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.ad_stars)).getRating(), 0f);
        // A missing price only hides the price view, keeping its space, while a missing icon
        // removes the icon view from the layout.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.ad_price).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_app_icon).getVisibility());
    }
}
