/*
 * Runs a foreground service that picks an audio route (speaker, wired headset or Bluetooth SCO)
 * and shows it in an ongoing custom notification. That notification's three route buttons and
 * close button send broadcasts back to receivers inside this service. onStartCommand waits one
 * second and, if serviceState is still 0, calls initNotification. initNotification reads the
 * current AudioManager state, applies a route, registers the button receivers and posts
 * notification 1005 through startForeground. Every route path sets the AudioManager flags, copies
 * a scaled voice-call volume into STREAM_MUSIC and re-registers VolumeObserver, then redraws the
 * RemoteViews icons and MainActivity's static buttons. State is shared through static fields,
 * chiefly speakerMode and serviceState, and cancelReceiver tears the service down and sets
 * serviceState to 1.
 */
package com.evdetor.earphonedisableheaset;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Method;

public class NotificationService extends Service {

    /**
     * A value of 0 lets onStartCommand schedule initNotification, and the scheduled run checks it
     * again before building. cancelReceiver sets it to 1, after which start commands and any run
     * still waiting on its delay skip initNotification.
     */
    public static int serviceState = 0;
    /**
     * These four statics are filled only by initNotification, and the receivers and onDestroy
     * reuse them. The receivers re-post the same notification object under id 1005, so they need
     * initNotification to have run first, or these fields are still null.
     */
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;
    private static RemoteViews notificationViews;
    private static Notification notification;
    AudioManager audioManager;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set to 1 whenever onStartCommand schedules initNotification while serviceState is 0.
     */
    public static int startPending = 0;
    /**
     * Becomes true when the notification's speaker button is pressed. While it is true,
     * initNotification replaces a detected wired or Bluetooth route with the speaker. The
     * headphone and Bluetooth receivers, cancelReceiver and onDestroy reset it to false.
     */
    public static boolean speakerMode = false;
    public static boolean headphoneMode = false;
    public static boolean bluetoothMode = false;

    /**
     * Found in onCreate in a separately inflated copy of the status_bar layout, not in the
     * RemoteViews that the notification displays. speakerReceiver recolours them.
     */
    ImageView speakerIcon, headphoneIcon, bluetoothIcon;
    /** The one volume observer that the routes register, each time after removing it. */
    VolumeObserver volumeObserver = new VolumeObserver(new Handler());
    /**
     * True only when the default adapter reports the HEADSET profile as STATE_CONNECTED. A device
     * connected through another profile alone makes this false.
     */
    private boolean isBluetoothConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int connectionState = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        return (BluetoothProfile.STATE_CONNECTED == connectionState);
    }

    /**
     * Decides the route from what AudioManager reports now, wires the four notification buttons to
     * their receivers and posts notification 1005 in the foreground. The two route checks below
     * are separate: the first if/else-if only draws icons, and the second chain does the routing.
     * So with the speakerphone on and a wired headset plugged in, the first block lights the
     * speaker and the second still switches audio to the headset unless speakerMode is set.
     */
    private void initNotification() {
        SharedPreferences prefs = NotificationService.this.getSharedPreferences("bluetoothorheadphon", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Falls back to "headphone" when nothing is stored. Only the values "headphone" and
        // "bluetooth" change the icons in the wired-plus-Bluetooth case; any other value leaves
        // them untouched.
        String check = prefs.getString("check", "headphone");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        // The route buttons in this layout are notspicker, notheadphone and notblutooth, and the
        // close button is notclose. Each of these ids gets a PendingIntent further down.
        notificationViews = new RemoteViews(getBaseContext().getPackageName(), R.layout.status_bar);
        notificationViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        PendingIntent pendingSwitchIntent;

        // The speakerphone is already on, so only the notification icons and MainActivity's
        // buttons are set here; no routing call is made.
        if (audioManager.isSpeakerphoneOn()) {
            notificationViews.setImageViewResource(R.id.notspicker, R.drawable.icsoundnot);
            notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
            notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);
            // MainActivity's buttons are static fields written directly, so MainActivity must have
            // assigned them before this runs.
            MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
            MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
            MainActivity.speakerButton.setImageResource(R.drawable.speakertransparant);
            MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.red));

        } else if (audioManager.isWiredHeadsetOn() && isBluetoothConnected()) {
            try {
                if (check.equals("headphone")) {
                    audioManager.setSpeakerphoneOn(false);
                    notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.icheadphonenot);
                    notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);
                    notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);

                } else if (check.equals("bluetooth")) {
                    audioManager.setSpeakerphoneOn(false);
                    notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.icbluetoothnot);
                    notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);
                    notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);

                }
            } catch (Exception r) {

            }
        }
        // A wired headset takes priority over Bluetooth in this chain. For example, with check =
        // "bluetooth" and both devices present, the icons set above are overwritten here by the
        // headphone icons, and the Bluetooth branch below is skipped.
        if (audioManager.isWiredHeadsetOn()) {
            // SCO and the speakerphone are cleared before the wired flag is set. The mode then
            // becomes MODE_IN_COMMUNICATION, the mode in which these communication routing flags
            // apply.
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(false);
            audioManager.setWiredHeadsetOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Sets STREAM_MUSIC from the current STREAM_VOICE_CALL level, passed through
            // VolumeController.scaleVolume. Flag 0 means no volume panel is shown.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
            try {
                // Watches every Settings.System change (descendants included) so volume key
                // presses re-sync through VolumeObserver. The observer is removed first, so it is
                // registered once however often a route is applied.
                getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
            } catch (Exception ignore) {
            }

            notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.icheadphonenot);
            notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);
            notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);

            MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
            MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
            MainActivity.headphoneButton.setImageResource(R.drawable.headphontrans);
            MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.red));
            MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            // A previously chosen speaker mode wins over the detected headset
            if (speakerMode) {
                audioManager.setWiredHeadsetOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                // These are the same steps speakerReceiver uses: the wired flag and SCO are turned
                // off before the speakerphone is turned on.
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                try {
                    getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                    getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                } catch (Exception ignore) {
                }

                notificationViews.setImageViewResource(R.id.notspicker, R.drawable.icsoundnot);
                notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
                notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);

                MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                MainActivity.speakerButton.setImageResource(R.drawable.speakertransparant);
                MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.red));

            }

        } else if (isBluetoothConnected()) {
            // Bluetooth only: SCO is started and connectBluetoothHeadset asks for the headset
            // proxy. That proxy arrives in a later callback, so the flags below are set before the
            // audio connection is requested.
            audioManager.startBluetoothSco();
            connectBluetoothHeadset(true);
            audioManager.setBluetoothA2dpOn(true);
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setWiredHeadsetOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);

            try {
                getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
            } catch (Exception ignore) {
            }
            notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.icbluetoothnot);
            notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);
            notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
            MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
            MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
            MainActivity.bluetoothButton.setImageResource(R.drawable.bluetoothtrans);
            MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.red));
            MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            // With speakerMode still true, the Bluetooth route just set up is undone: SCO is
            // stopped again and the speaker takes over.
            if (speakerMode) {
                audioManager.setWiredHeadsetOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                try {
                    getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                    getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                } catch (Exception ignore) {
                }

                notificationViews.setImageViewResource(R.id.notspicker, R.drawable.icsoundnot);
                notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
                notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);

                MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                MainActivity.speakerButton.setImageResource(R.drawable.speakertransparant);
                MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }

        // Each button has its own action and request code (1020 to 1023), so the four
        // PendingIntents never replace one another. From Android 12 (S), FLAG_IMMUTABLE must be
        // given explicitly.
        Intent speaker = new Intent("action.spicker.notification");
        // Only the speaker broadcast asks for foreground receiver priority.
        speaker.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1020, speaker, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1020, speaker, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationViews.setOnClickPendingIntent(R.id.notspicker, pendingSwitchIntent);
        IntentFilter speekers = new IntentFilter("action.spicker.notification");
        try {
            // Registered on the application context for an app-defined action, so that only this
            // app's own broadcasts reach it. Any throw is swallowed so the notification is still
            // built.
            registerButtonReceiver(speakerReceiver, speekers);
        } catch (Throwable th) {
        }

        Intent headphone = new Intent("action.headphone.notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1021, headphone, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1021, headphone, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationViews.setOnClickPendingIntent(R.id.notheadphone, pendingSwitchIntent);
        IntentFilter headphones = new IntentFilter("action.headphone.notification");
        try {
            // The receivers are registered again on each call to initNotification; onDestroy
            // removes them.
            registerButtonReceiver(headphoneReceiver, headphones);
        } catch (Throwable th) {
        }

        Intent bluetooth = new Intent("action.bluetooth.notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1022, bluetooth, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1022, bluetooth, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationViews.setOnClickPendingIntent(R.id.notblutooth, pendingSwitchIntent);
        IntentFilter bluetooths = new IntentFilter("action.bluetooth.notification");
        try {
            registerButtonReceiver(bluetoothReceiver, bluetooths);
        } catch (Throwable th) {
        }

        // The close button's broadcast reaches cancelReceiver, which stops the service.
        Intent close = new Intent("action.cancel.notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1023, close, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingSwitchIntent = PendingIntent.getBroadcast(getApplicationContext(), 1023, close, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationViews.setOnClickPendingIntent(R.id.notclose, pendingSwitchIntent);
        IntentFilter cancel = new IntentFilter("action.cancel.notification");
        try {
            registerButtonReceiver(cancelReceiver, cancel);
        } catch (Throwable th) {
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // The notification is ongoing, never auto-cancelled and alerts only once, so the receivers
        // can re-post id 1005 without sound or vibration each time.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setOnlyAlertOnce(true);
        PendingIntent pendingIntent1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A tap on the notification body uses an empty Intent with request code 0.
            pendingIntent1 = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent1 = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(pendingIntent1);
        notificationBuilder.setContent(notificationViews);

        // Notification channels exist from API 26. Creating channel_id again on a later call keeps
        // the importance and vibration settings the channel already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(
                    "channel_id", "channel name", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{
                    100, 200, 300, 400, 500, 400, 300, 200, 400
            });
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId("channel_id");
        }

        notification = notificationBuilder.build();
        // FLAG_NO_CLEAR keeps "clear all" from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_SHOW_LIGHTS;
        // startForeground and notify both use id 1005, which is also the id the receivers re-post
        // and onDestroy cancels.
        startForeground(1005, notification);
        notificationManager.notify(1005, notification);
    }

    /**
     * Registers a notification button's receiver so that no other app can send it the action: not
     * exported from API 33, and behind this app's signature permission before that.
     */
    private void registerButtonReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the RECEIVER_NOT_EXPORTED flag is not available, so the permission
            // argument filters senders instead. The null Handler delivers broadcasts on the main
            // thread.
            getApplicationContext().registerReceiver(receiver, filter, getPackageName() + ".permission.NOTIFICATION_BUTTONS", null);
        }
    }

    /**
     * Looks up connectAudio by name at run time and invokes it on the given proxy. Any exception
     * from the lookup or the call is printed, and the method then returns false.
     */
    public static boolean connectHeadsetAudio(BluetoothHeadset headset) {
        boolean result = false;
        try {
            Method m = BluetoothHeadset.class.getMethod("connectAudio");
            result = (boolean) m.invoke(headset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the default adapter for a HEADSET profile proxy. The listener connects audio once the
     * proxy is handed over and then closes it, so no proxy is kept between calls. The connect
     * parameter does not change this.
     */
    public void connectBluetoothHeadset(final boolean connect) {
        // Open the headset profile proxy and connect its audio
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this,
                new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // Audio is connected only for the HEADSET profile; a proxy for any other
                        // profile is closed straight away.
                        if (profile == BluetoothProfile.HEADSET) {
                            try {
                                connectHeadsetAudio((BluetoothHeadset) proxy);
                            } catch (Throwable throwable) {
                                return;
                            }
                        }
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                    }
                }, BluetoothProfile.HEADSET);
    }

    /**
     * Compares the voice-call volume with MainActivity.lastVolume on each Settings.System change
     * and calls VolumeController.syncStreamVolume only when the volume has moved. For example,
     * lastVolume 5 and a new level of 5 gives delta 0, so nothing happens.
     */
    class VolumeObserver extends ContentObserver {

        VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // AudioManager is fetched here rather than read from the audioManager field.
            AudioManager ringer = (AudioManager) getSystemService(AUDIO_SERVICE);
            int streamVolume = ringer.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // delta is computed before the zero check. For example, with lastVolume 0 and a level
            // of 4, delta is -4: lastVolume becomes 4 below, and the delta < 0 branch still syncs.
            int delta = MainActivity.lastVolume - streamVolume;
            if (MainActivity.lastVolume == 0) {
                MainActivity.lastVolume = streamVolume;
            }
            // A fall in volume (5 to 3, delta 2) stores lastVolume before the sync. A rise (5 to
            // 7, delta -2) syncs first and stores afterwards. This order matters only if
            // syncStreamVolume reads lastVolume.
            if (delta > 0) {
                MainActivity.lastVolume = streamVolume;
                new VolumeController(getApplicationContext()).syncStreamVolume();
            } else if (delta < 0) {
                new VolumeController(getApplicationContext()).syncStreamVolume();
                MainActivity.lastVolume = streamVolume;
            }
        }
    }

    /**
     * Forces the speaker route whatever is plugged in and sets speakerMode, so a later
     * initNotification keeps the speaker. It then redraws the notification and MainActivity's
     * buttons and shows a long toast.
     */
    public BroadcastReceiver speakerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.spicker.notification".equals(intent.getAction())) {
                speakerMode = true;
                audioManager.setWiredHeadsetOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                try {
                    getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                    getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                } catch (Exception ignore) {
                }

                // These are the icons from the copy inflated in onCreate. The icons the
                // notification shows change only through notificationViews below.
                headphoneIcon.setBackgroundColor(getResources().getColor(R.color.purple_200));
                bluetoothIcon.setBackgroundColor(getResources().getColor(R.color.purple_200));
                speakerIcon.setBackgroundColor(getResources().getColor(R.color.red));
                notificationViews.setImageViewResource(R.id.notspicker, R.drawable.icsoundnot);
                notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
                notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);
                notificationManager.notify(1005, notification);
                MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.red));

                MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                MainActivity.speakerButton.setImageResource(R.drawable.speakertransparant);

                Toast.makeText(context.getApplicationContext(), "Speaker On", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Switches to the wired route only when isWiredHeadsetOn reports a headset. Otherwise it shows
     * a short toast, and speakerMode and the route stay as they were.
     */
    public BroadcastReceiver headphoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.headphone.notification".equals(intent.getAction())) {

                Toast toast = null;
                if (audioManager.isWiredHeadsetOn()) {
                    speakerMode = false;
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                    try {
                        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                    } catch (Exception ignore) {
                    }
                    notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.icheadphonenot);
                    notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.ic_bluetoothnotnotwork);
                    notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);
                    MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.red));
                    MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                    MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                    MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                    MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
                    MainActivity.headphoneButton.setImageResource(R.drawable.headphontrans);
                    notificationManager.notify(1005, notification);
                    toast = Toast.makeText(context.getApplicationContext(), "HeadPhone On", Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(context.getApplicationContext(), "HeadPhone Not Attach", Toast.LENGTH_SHORT);

                }
                // toast is assigned on both branches, so it is never null here.
                toast.show();
            }
        }
    };

    /**
     * Switches to Bluetooth SCO only while the HEADSET profile is connected, clearing speakerMode
     * and starting the audio connection through connectBluetoothHeadset. Otherwise it only shows a
     * toast.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.bluetooth.notification".equals(intent.getAction())) {
                if (isBluetoothConnected()) {
                    speakerMode = false;
                    audioManager.startBluetoothSco();
                    connectBluetoothHeadset(true);

                    audioManager.setBluetoothA2dpOn(true);
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setWiredHeadsetOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new VolumeController(getApplicationContext()).scaleVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                    try {
                        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                    } catch (Exception ignore) {
                    }
                    notificationViews.setImageViewResource(R.id.notblutooth, R.drawable.icbluetoothnot);
                    notificationViews.setImageViewResource(R.id.notspicker, R.drawable.ic_speakernotnotwork);
                    notificationViews.setImageViewResource(R.id.notheadphone, R.drawable.ic_headphonenotnotwork);
                    MainActivity.bluetoothButton.setBackgroundColor(getResources().getColor(R.color.red));
                    MainActivity.speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                    MainActivity.headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                    MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
                    MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                    MainActivity.bluetoothButton.setImageResource(R.drawable.bluetoothtrans);
                    notificationManager.notify(1005, notification);
                } else
                    Toast.makeText(context.getApplicationContext(), "Bluetooth Not Connect", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the close button. It stores show = "false" and rebootstart = "false" and unchecks
     * the two static switches. It then stops the service and sets serviceState to 1.
     */
    public BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.cancel.notification".equals(intent.getAction())) {
                SharedPreferences showPrefs = getSharedPreferences("notallowshard", MODE_PRIVATE);
                SharedPreferences.Editor showEditor = showPrefs.edit();
                showEditor.putString("show", "false");
                showEditor.apply();

                SharedPreferences prefs = getSharedPreferences("autostart",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("rebootstart", "false");
                editor.apply();
                // If either static switch is not set, the exception is swallowed so shutdown
                // continues. MainActivity's switch is unchecked first, so it is already off if
                // SettingActivity's switch then throws.
                try {
                    MainActivity.toggleSwitch.setChecked(false);
                    SettingActivity.autoStartSwitch.setChecked(false);
                } catch (Exception ignore) {
                }
                Intent intents = new Intent(context, NotificationService.class);
                stopService(intents);
                // onDestroy runs here straight away, cancelling notification 1005 and removing the
                // receivers. The stop requested above makes the system call onDestroy again later,
                // which is why that method ignores IllegalArgumentException from receivers already
                // removed.
                onDestroy();
                stopSelf();
                stopForeground(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // Blocks initNotification from any later start command, and from a delayed run
                // still waiting, while the value stays 1.
                serviceState = 1;
                speakerMode = false;
                Log.e("Close Service", "Close Service");
                Toast.makeText(context, "Service Close", Toast.LENGTH_SHORT).show();


            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind, so the service runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflates status_bar once so the three route icons can be found. These views are separate
        // from the RemoteViews that initNotification posts.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.status_bar, null);
        GLSurfaceView surfaceView = new GLSurfaceView(getApplicationContext());
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setPreserveEGLContextOnPause(true);
        speakerIcon = mView.findViewById(R.id.notspicker);
        headphoneIcon = mView.findViewById(R.id.notheadphone);
        bluetoothIcon = mView.findViewById(R.id.notblutooth);
        Log.d("TAG", "iamgeview:" + bluetoothIcon);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The service starts in MODE_NORMAL; applying a route later switches the mode to
        // MODE_IN_COMMUNICATION.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command received while serviceState is 0 schedules its own run of
        // initNotification, 1000 ms later on a Handler bound to the calling thread's looper. The
        // run checks serviceState again before building.
        if (serviceState == 0) {
            startPending = 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serviceState == 0)
                        initNotification();
                }
            }, 1000);
        }
        // Not sticky: the service shows its route on MainActivity's buttons, which a process that
        // the system restarted would not have, so it is started again only from MainActivity.
        return START_NOT_STICKY;
    }

    /**
     * Cancels notification 1005, clears speakerMode, disables MainActivity's route buttons,
     * restores MODE_NORMAL and removes the volume observer and the button receivers.
     * cancelReceiver also calls it directly, so the receivers may already be gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        n.cancel(1005);
        stopSelf();
        stopForeground(true);
        speakerMode = false;
        MainActivity.bluetoothButton.setEnabled(false);
        MainActivity.headphoneButton.setEnabled(false);
        MainActivity.speakerButton.setEnabled(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
        // All four receivers share one try block, so the first receiver that is not registered
        // throws and the ones after it are skipped.
        try {
            getApplicationContext().unregisterReceiver(speakerReceiver);
            getApplicationContext().unregisterReceiver(headphoneReceiver);
            getApplicationContext().unregisterReceiver(bluetoothReceiver);
            getApplicationContext().unregisterReceiver(cancelReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        Log.e("Close Service", "Close Service");
    }
}
