/*
 * Exercises NotificationService, which keeps a foreground notification whose four buttons switch
 * the audio route or stop the service. Tests start the service from the intent that MainActivity's
 * switch queued. They fire each button's broadcast as the status bar would, then check audio
 * state, toasts, the icons the notification shows and how MainActivity's buttons are highlighted.
 */
package com.evdetor.earphonedisableheaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class NotificationServiceTest extends AppTestBase {

    /** The PendingIntent that the notification's button holds, as the status bar fires it. */
    private void fire(String action, int requestCode) throws Exception {
        // FLAG_NO_CREATE returns null unless the service already made a PendingIntent with this
        // action and request code, so send() fails if either one differs.
        PendingIntent.getBroadcast(app, requestCode, new Intent(action), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        idle();
    }

    /** The icon that the status bar shows in the notification's button. */
    private int shownIcon(Notification notification, int buttonId) {
        // Inflates the RemoteViews as the status bar would, applying the icon changes recorded in
        // them.
        View shown = notification.contentView.apply(app, null);
        return shadowOf(((ImageView) shown.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routeNotificationSwitchesTheRouteAndItsCloseStopsTheService() throws Exception {
        plugWiredHeadset();
        launch();
        tap(MainActivity.toggleSwitch);
        NotificationService service = startService();
        assertEquals(1005, shadowOf(service).getLastForegroundNotificationId());
        // Only this app may send the buttons' actions.
        int buttonReceivers = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Counts only receivers for a single action ending in ".notification", which are the
            // notification's buttons.
            if (receiver.intentFilter.countActions() == 1 && receiver.intentFilter.getAction(0).endsWith(".notification")) {
                // Each button receiver must carry RECEIVER_NOT_EXPORTED.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                buttonReceivers++;
            }
        }
        // There are four button receivers: speaker, headphone, Bluetooth and close.
        assertEquals(4, buttonReceivers);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(1005);
        assertEquals(R.layout.status_bar, notification.contentView.getLayoutId());
        // A wired headset is present, so the headphone icon shows as active.
        assertEquals(R.drawable.icheadphonenot, shownIcon(notification, R.id.notheadphone));
        assertEquals(color(R.color.red), background(MainActivity.headphoneButton));
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);
        idle();
        // The service also keeps the music volume in step with the call volume: step 2 becomes 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        fire("action.spicker.notification", 1020);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(color(R.color.red), background(MainActivity.speakerButton));
        assertEquals("Speaker On", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icsoundnot, shownIcon(notification, R.id.notspicker));

        fire("action.bluetooth.notification", 1022);
        assertEquals("Bluetooth Not Connect", ShadowToast.getTextOfLatestToast());
        // With no Bluetooth headset, the button is refused and the speaker route stays on.
        assertTrue(audio.isSpeakerphoneOn());

        // Robolectric keeps the plugged-in state in setWiredHeadsetOn, which the speaker route cleared.
        plugWiredHeadset();
        fire("action.headphone.notification", 1021);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(color(R.color.red), background(MainActivity.headphoneButton));

        fire("action.cancel.notification", 1023);
        // Closing resets the saved switch and auto-start preferences, turns the switch off, stops
        // the service, removes its notification and returns the audio mode to normal.
        assertEquals("false", pref("notallowshard", "show"));
        assertEquals("false", pref("autostart", "rebootstart"));
        assertFalse(MainActivity.toggleSwitch.isChecked());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notificationManager).getNotification(1005));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void systemDoesNotRestartTheServiceWithoutTheMainScreen() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A null intent is accepted. START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    }

    private NotificationService startService() {
        // Uses the exact intent MainActivity queued, so any extras it carries reach
        // onStartCommand. The one-second idle lets the service's delayed start-up work run.
        NotificationService service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        idleFor(1);
        return service;
    }

    @Test
    public void serviceStartTakesTheConnectedHeadsetUnlessSpeakerWasChosen() {
        connectBluetoothHeadset();
        launch();
        tap(MainActivity.toggleSwitch);
        Notification notification = shadowOf(startService()).getLastForegroundNotification();
        // With only a Bluetooth headset, starting the service turns SCO on and highlights
        // Bluetooth.
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(R.drawable.icbluetoothnot, shownIcon(notification, R.id.notblutooth));
        assertEquals(color(R.color.red), background(MainActivity.bluetoothButton));

        plugWiredHeadset();
        tap(MainActivity.speakerButton);
        // The speaker route cleared the wired-headset state, so it is set again. The restarted
        // service still keeps speaker, because that route was chosen.
        plugWiredHeadset();
        notification = shadowOf(startService()).getLastForegroundNotification();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.icsoundnot, shownIcon(notification, R.id.notspicker));
        assertEquals(color(R.color.red), background(MainActivity.speakerButton));
    }
}
