/*
 * Shows a screen for routing call-style audio to the speaker, a wired headset or a Bluetooth
 * headset, with a switch that starts or stops NotificationService and a native ad slot. onCreate
 * binds the views into static fields, restores the switch from the "show" preference, paints the
 * current route and starts a 1000 ms poll that greys the route buttons and stops the service when
 * no headset is connected. Each route button sets AudioManager routing, copies a scaled voice-call
 * volume to the music stream and registers VolumeObserver, which keeps both streams in step
 * afterwards. Static fields here and in NotificationService carry the shared state:
 * serviceEnabled, the button references and the mode flags. onDestroy frees the ad, ends the poll
 * and unregisters the SCO receiver.
 */
package com.evdetor.earphonedisableheaset;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Method;

/**
 * Activity for the main screen. It keeps its buttons in static fields so the poll runnable and the
 * listeners reach them through the class name. The lint suppression covers the whole class.
 */
@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned to the running activity partway through onCreate and not cleared in onDestroy.
     */
    public static MainActivity instance;
    /**
     * The button fields are assigned from the layout in onCreate. The poll, updateServiceState and
     * the click listeners all write their enabled state, icon and background colour, so each holds
     * the view of the most recently created activity.
     */
    public static ImageView bluetoothButton;
    public static ImageView closeButton;
    public static ImageView headphoneButton;
    public static ImageView privacyButton;
    public static ImageView speakerButton;
    public static SwitchCompat toggleSwitch;
    public static ImageView testSoundButton;
    public static Boolean skipSplashDelay = false;
    /**
     * Starts true but is overwritten in onCreate from the switch's checked state. It gates whether
     * the route buttons start NotificationService and whether the poll re-enables the buttons.
     */
    public static Boolean serviceEnabled = true;
    /**
     * Copied once when the class loads, so later writes to skipSplashDelay do not change it.
     */
    public static Boolean autoStartAllowed = skipSplashDelay;
    /**
     * The system AudioManager, set in onCreate before the poll and the listeners that read it are
     * created.
     */
    AudioManager audioManager;
    CardView bluetoothCard;
    CardView headphoneCard;
    ImageView closeIcon;
    RelativeLayout mainLayout;
    ImageView secondLayout;
    /**
     * Placeholder layout whose height onCreate picks from the screen height. onNativeAdLoaded
     * hides it once an ad arrives, so it stays visible if no ad loads.
     */
    LinearLayout nativeExitLayout;
    /**
     * The ad now on screen. A newer ad destroys it before replacing it, and onDestroy frees
     * whichever ad is current.
     */
    private NativeAd nativeAd;
    NotificationManager notificationManager;
    /**
     * Rebuilt on each showPopupMenu call. The share, rate and privacy handlers dismiss the latest
     * instance.
     */
    PopupWindow popupWindow;
    RelativeLayout serviceBgLayout;
    /**
     * Holds the "show" preference as read at startup: "true", "false", or "" when nothing has been
     * saved.
     */
    String showState;
    CardView speakerCard;
    ImageView thirdLayout;

    /**
     * The last voice-call volume seen by VolumeObserver. It is static, so the value outlives one
     * activity instance, and it starts at 0.
     */
    static int lastVolume;
    /** The one volume observer that the route buttons register, each time after removing it. */
    VolumeObserver volumeObserver = new VolumeObserver(new Handler());
    /** Runs the 1000 ms headset poll, which onDestroy stops. */
    Handler myHandler;
    /**
     * Registered in onCreate and unregistered in onDestroy. Kept as a field so the same instance
     * can be removed.
     */
    BroadcastReceiver scoReceiver;

    /**
     * Applies serviceEnabled to the service and buttons. When on, it sets serviceState to 0,
     * starts the service, enables the three buttons and paints the active route red, checking
     * wired first, then speakerphone, then Bluetooth. When off, it sets serviceState to 1, greys
     * and disables the buttons and stops the service.
     */
    private void updateServiceState() {
        if (serviceEnabled) {
            NotificationService.serviceState = 0;
            startService(new Intent(this, NotificationService.class));
            bluetoothButton.setEnabled(true);
            headphoneButton.setEnabled(true);
            speakerButton.setEnabled(true);
            this.serviceBgLayout.setBackground(getResources().getDrawable(R.drawable.service_bg_press));
            if (this.audioManager.isWiredHeadsetOn()) {
                headphoneButton.setBackgroundColor(getResources().getColor(R.color.red));
                bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            } else if (this.audioManager.isSpeakerphoneOn()) {
                headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                speakerButton.setBackgroundColor(getResources().getColor(R.color.red));
            } else if (!isBluetoothHeadsetConnected()) {
                return;
            } else {
                headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
                bluetoothButton.setBackgroundColor(getResources().getColor(R.color.red));
                speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            }
        } else {
            NotificationService.serviceState = 1;
            bluetoothButton.setEnabled(false);
            headphoneButton.setEnabled(false);
            speakerButton.setEnabled(false);
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.greey));
            headphoneButton.setBackgroundColor(getResources().getColor(R.color.greey));
            speakerButton.setBackgroundColor(getResources().getColor(R.color.greey));
            this.serviceBgLayout.setBackground(getResources().getDrawable(R.drawable.service_bg_unpress));
            stopService(new Intent(this, NotificationService.class));
        }
    }

    // connectAudio is a hidden BluetoothHeadset method, so it is called by reflection
    public static boolean connectHeadsetAudio(BluetoothHeadset headset) {
        // Unboxes the Boolean the hidden method returns. Any reflection failure, including a
        // missing method, is printed and yields false.
        try {
            Method method = BluetoothHeadset.class.getMethod("connectAudio");
            return (Boolean) method.invoke(headset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Subtracts the usable display height from the real one. For example, a real height of 2340 px
     * and a usable height of 2214 px gives 126 px. It returns 0 when the two are equal.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The usable height is saved before getRealMetrics overwrites the same metrics object.
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * Asks the default adapter about the headset profile as a whole, not about any one device.
     */
    private boolean isBluetoothHeadsetConnected() {
        // Only a connected headset profile counts. Devices using
        // only other profiles, such as A2DP alone, count as not connected.
        return BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text contains the app name and the package id,
     * opens the system chooser, then closes the popup menu.
     */
    private void shareApp(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String shareBody = "Easily switch between speaker/earphone/bluetooth audio output device using this amazing application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(i, "Share using"));
        popupWindow.dismiss();
    }

    /**
     * Closes the popup first, then lets AppRater show the rate dialog, passing the dialog layout,
     * the ids of its two buttons and the "main" tag.
     */
    private void rateApp(View view) {
        popupWindow.dismiss();
        com.evdetor.earphonedisableheaset.RateUS.AppRater.showRateDialog(this,
                R.layout.dialog_rate,
                0,
                R.id.laterbtn,
                R.id.rateusbtn,
                "main");
    }

    private void openPrivacyPolicy(View view) {
        popupWindow.dismiss();
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * Inflates the menu layout into a new PopupWindow each time and wires its four entries. Each
     * entry's handler dismisses the window it came from.
     */
    private void showPopupMenu(View view) {
        popupWindow = new PopupWindow(MainActivity.this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.screen_pop_window, null);
        popupWindow.setContentView(convertView);


        LinearLayout share, rate, privacy;

        share = convertView.findViewById(R.id.share_app);
        rate = convertView.findViewById(R.id.rate_app);
        privacy = convertView.findViewById(R.id.privacy_app);

        LinearLayout introductionMenu = convertView.findViewById(R.id.introductionmenu);

        // Opens the intro dialog and then closes the menu behind it.
        introductionMenu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.showIntroDialog();
                MainActivity.this.popupWindow.dismiss();
            }
        });

        share.setOnClickListener(view1 -> {
            shareApp(view1);
        });

        rate.setOnClickListener(view1 -> {
            rateApp(view1);
        });

        privacy.setOnClickListener(view1 -> {
            openPrivacyPolicy(view1);
        });

        // A focusable, outside-touchable popup closes when the user taps outside it or presses
        // back.
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Anchors the menu under the tapped view, 20 px lower and with no horizontal shift.
        popupWindow.showAsDropDown(view, 0, 20);
    }

    /**
     * Runs when the ad loader delivers an ad. The placeholder is hidden either way. If the
     * activity is still live and not being recreated for a configuration change, the old ad is
     * destroyed and the new one is inflated into fl_adplaceholder, replacing any earlier view.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        nativeExitLayout.setVisibility(View.GONE);
        if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }

            this.nativeAd = nativeAd;
            FrameLayout frameLayout = this.findViewById(R.id.fl_adplaceholder);
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateAdView(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        } else {
            // When the activity is finishing, destroyed or recreating, the new ad is destroyed at
            // once, because no view will show it.
            nativeAd.destroy();
        }
    }

    /**
     * Shows the intro layout in an untitled dialog with a transparent window background. The
     * dialog cannot be cancelled, so back and outside taps do nothing and only the OK image closes
     * it.
     */
    private void showIntroDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.introduction);
        dialog.setCancelable(false);
        ((ImageView) dialog.findViewById(R.id.okbtnintro)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dims everything behind the dialog to 90 percent.
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Plays the bundled ring sound through a fresh MediaPlayer on each tap, so quick taps can
     * overlap.
     */
    private void playTestSound() {
        try{
           // MediaPlayer.create returns null if the sound cannot be prepared. The resulting
           // exception on the next line is caught and logged.
           MediaPlayer mp = MediaPlayer.create(MainActivity.this,R.raw.defaultring);
            // Releasing on completion frees each player once its sound ends. The player is not
            // kept in a field.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }catch (Exception exception){
            exception.printStackTrace();
            Log.e("Tag","Exception Play Sound "+exception.getMessage());
        }
    }

    /**
     * Registers every asset view on the ad view, fills each from the ad, then binds the ad.
     * Missing body, call-to-action, price, store, rating or advertiser become INVISIBLE and keep
     * their space. A missing icon becomes GONE and collapses.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            TextView bodyView = (TextView) adView.getBodyView();
            bodyView.setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            Button callToActionView = (Button) adView.getCallToActionView();
            callToActionView.setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            TextView priceView = (TextView) adView.getPriceView();
            priceView.setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            TextView storeView = (TextView) adView.getStoreView();
            storeView.setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            TextView advertiserView = (TextView) adView.getAdvertiserView();
            advertiserView.setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binding comes after the asset views are registered, so the SDK sees the views it should
        // track.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad using the unit id from the native_advanced string. A loaded ad goes
     * to onNativeAdLoaded. On failure only the error text is built, so the placeholder stays as it
     * was.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_advanced));


        builder.forNativeAd(nativeAd -> {
                    onNativeAdLoaded(nativeAd);

        });


        // Video creatives in the ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }






    /**
     * Registers a receiver for SCO audio state updates that reads the state extra, with -100 as
     * the default when the extra is absent.
     */
    private void registerScoReceiver() {
        registerReceiver(scoReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -100);
            }
        }, new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"));
    }

    /**
     * Scales dp by densityDpi / 160, the baseline density. For example, 320 dp at 480 dpi gives
     * 320 × 3 = 960 px. The 160f literal keeps the division in floating point.
     */
    public float dpToPx(float dp) {
        float densityDpi = getResources().getDisplayMetrics().densityDpi;
        return dp * (densityDpi / 160f);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 5, SettingActivity opens only if notification policy access has been
        // granted by then. Any other result is ignored.
        if (requestCode == 5) {
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                startActivity(new Intent(this, SettingActivity.class));
            }
        }

    }

    /**
     * super is not called, so pressing back does not finish the activity here.
     * AppRater.showIfNeeded decides what happens.
     */
    public void onBackPressed() {
        com.evdetor.earphonedisableheaset.RateUS.AppRater.showIfNeeded(MainActivity.this,
                R.layout.dialog_rate,
                0,
                R.id.laterbtn,
                R.id.rateusbtn,
                "main");
    }

    /**
     * Builds the whole screen. The steps are: size the ad slot, start the ad load, bind views,
     * style the status bar, show the intro on first run, reset the audio mode, start the headset
     * poll, paint the detected route, restore the switch, then wire the route buttons and size the
     * header images.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.nativeExitLayout = (LinearLayout) findViewById(R.id.tv_nativeexit);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This adds the navigation bar back, so the full physical height is used for choosing
        // sizes.
        int screenHeight = displayMetrics.heightPixels + getNavigationBarHeight();
        // The ad slot height depends on the screen height. A height above 1920 gets 320 dp.
        // Exactly 1920, or 1280 and below, gets 250 dp. The range 1281 to 1919 gets 300 dp. For
        // example, 2400 → 320, 1920 → 250, 1600 → 300, 1280 → 250.
        if (screenHeight > 1920) {
            this.nativeExitLayout.getLayoutParams().height = ((int) dpToPx(320.0F));
        } else {
            if ((screenHeight >= 1920) || (screenHeight <= 1280)) {
                this.nativeExitLayout.getLayoutParams().height = ((int) dpToPx(250.0F));

            } else {
                this.nativeExitLayout.getLayoutParams().height = ((int) dpToPx(300.0F));
            }

        }


        // The ad arrives later through onNativeAdLoaded, after the views below are bound.
        loadNativeAd();

        toggleSwitch = (SwitchCompat) findViewById(R.id.showhidenotswitch);
        speakerButton = (ImageView) findViewById(R.id.btnspeacker);
        headphoneButton = (ImageView) findViewById(R.id.btnheadphone);
        bluetoothButton = (ImageView) findViewById(R.id.btnbluetooth);
        closeButton = (ImageView) findViewById(R.id.btncloseapp);
        testSoundButton = (ImageView) findViewById(R.id.test_sound);
        this.speakerCard = (CardView) findViewById(R.id.cardspeaker);
        this.headphoneCard = (CardView) findViewById(R.id.cardheadphon);
        // Bound to the same view as closeButton.
        this.closeIcon = (ImageView) findViewById(R.id.btncloseapp);
        this.bluetoothCard = (CardView) findViewById(R.id.cardbluetooth);
        this.serviceBgLayout = (RelativeLayout) findViewById(R.id.serviceBgLayout);


        this.mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        this.secondLayout = (ImageView) findViewById(R.id.secondlayout);
        this.thirdLayout = (ImageView) findViewById(R.id.thirdlayout);

        Window window = getWindow();
        // Drawing system bar backgrounds is what setStatusBarColor
        // needs.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Opaque black. It is applied only on API 21 and above, where setStatusBarColor exists.
        int color = Color.parseColor("#FF000000");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
        GLSurfaceView gLSurfaceView = new GLSurfaceView(getApplicationContext());
        gLSurfaceView.setEGLContextClientVersion(2);
        gLSurfaceView.setPreserveEGLContextOnPause(true);

        // The "show" key here stores the switch state as the strings "true" or "false". The switch
        // listener and the poll write it.
        final SharedPreferences prefs = getSharedPreferences("notallowshard", MODE_PRIVATE);

        final SharedPreferences.Editor showEditor = prefs.edit();

        // The "check" key records the last route picked while the service was enabled, as
        // "headphone" or "bluetooth".
        final SharedPreferences.Editor bluetoothOrHeadphoneEditor = getSharedPreferences("bluetoothorheadphon", MODE_PRIVATE).edit();


        SharedPreferences introPrefs = getSharedPreferences("introdialouge", MODE_PRIVATE);
        final SharedPreferences.Editor introEditor = introPrefs.edit();

        // Stored as a string, and "true" is the default when nothing is saved. So the intro
        // appears on the first launch and "false" is written right after it is shown.
        String isFirstTime = introPrefs.getString("checkintro", "true");

        if (isFirstTime.equals("true")) {
            showIntroDialog();
            introEditor.putString("checkintro", "false");
            introEditor.apply();
        }


        this.showState = prefs.getString("show", "");
        AudioManager systemAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = systemAudioManager;
        // The screen starts in normal mode, without the in-communication routing
        // the buttons set.
        systemAudioManager.setMode(AudioManager.MODE_NORMAL);


        // Polls every 1000 ms until onDestroy, because it re-posts itself at the end of every run.
        myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            public void run() {
                // While either headset is connected, it only re-enables the buttons, and only if
                // the service is on. Colours are left as they are.
                if (MainActivity.this.audioManager.isWiredHeadsetOn() || MainActivity.this.isBluetoothHeadsetConnected()) {
                    if (MainActivity.serviceEnabled) {
                        MainActivity.bluetoothButton.setEnabled(true);
                        MainActivity.headphoneButton.setEnabled(true);
                        MainActivity.speakerButton.setEnabled(true);
                    }
                } else {
                    // With no headset, the poll turns everything off on every tick: it saves
                    // "show" as "false", greys and disables the buttons, unchecks the switch,
                    // restores normal mode and stops the service.
                    showEditor.putString("show", "false");
                    showEditor.apply();
                    MainActivity.bluetoothButton.setEnabled(false);
                    MainActivity.headphoneButton.setEnabled(false);
                    MainActivity.speakerButton.setEnabled(false);
                    MainActivity.bluetoothButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.greey));
                    MainActivity.headphoneButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.greey));
                    MainActivity.speakerButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.greey));
                    // If the switch was on, this unchecks it and fires its listener with false.
                    // That sets serviceEnabled to false and runs updateServiceState.
                    MainActivity.toggleSwitch.setChecked(false);
                    MainActivity.this.serviceBgLayout.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.service_bg_unpress));
                    // Undoes the in-communication mode that the route buttons set.
                    MainActivity.this.audioManager.setMode(AudioManager.MODE_NORMAL);
                    Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
                    MainActivity.this.stopService(serviceIntent);
                }
                // Re-posting at the end of the run keeps the poll going once a second. onDestroy
                // removes it.
                myHandler.postDelayed(this, 1000L);

            }
        }, 1000L);
        instance = this;
        privacyButton = (ImageView) findViewById(R.id.privacy_btn);

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        testSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playTestSound();
            }
        });

        // The three checks run in this order, and a later match overwrites the images and colours
        // of an earlier one, so Bluetooth wins when several are true. updateServiceState runs
        // later and may repaint the backgrounds with wired taking priority.
        if (this.audioManager.isSpeakerphoneOn()) {
            bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
            headphoneButton.setImageResource(R.drawable.headphonedisable);
            speakerButton.setImageResource(R.drawable.speakertransparant);
            headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            speakerButton.setBackgroundColor(getResources().getColor(R.color.red));
        }

        if (this.audioManager.isWiredHeadsetOn()) {
            bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
            speakerButton.setImageResource(R.drawable.speaker_disable);
            headphoneButton.setImageResource(R.drawable.headphontrans);
            headphoneButton.setBackgroundColor(getResources().getColor(R.color.red));
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
        }

        if (isBluetoothHeadsetConnected()) {
            speakerButton.setImageResource(R.drawable.speaker_disable);
            headphoneButton.setImageResource(R.drawable.headphonedisable);
            bluetoothButton.setImageResource(R.drawable.bluetoothtrans);
            headphoneButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.red));
            speakerButton.setBackgroundColor(getResources().getColor(R.color.purple_200));
        }


        privacyButton.setOnClickListener(view ->
        {
            showPopupMenu(view);
        });
        // Registered here and unregistered in onDestroy, so it stays active for the activity's
        // whole lifetime.
        registerScoReceiver();


        // When no value has been saved (""), neither branch runs and the switch keeps the checked
        // state from the layout.
        if (this.showState.equals("true")) {
            toggleSwitch.setChecked(true);
            this.serviceBgLayout.setBackground(getResources().getDrawable(R.drawable.service_bg_press));
        } else if (this.showState.equals("false")) {
            toggleSwitch.setChecked(false);
            this.serviceBgLayout.setBackground(getResources().getDrawable(R.drawable.service_bg_unpress));
        }
        // Syncs the static flag with the switch before the listener is attached. This call does
        // not fire the listener.
        serviceEnabled = toggleSwitch.isChecked();
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning on saves "true" first. If no headset is connected, setChecked(false)
                // below re-enters this listener with false, which saves "false", sets
                // serviceEnabled to false and runs updateServiceState. This branch then finishes
                // by writing "false" again and showing a toast.
                if (isChecked) {
                    showEditor.putString("show", String.valueOf(isChecked));
                    showEditor.apply();
                    if (!MainActivity.this.audioManager.isWiredHeadsetOn() && !MainActivity.this.isBluetoothHeadsetConnected()) {
                        MainActivity.toggleSwitch.setChecked(false);
                        MainActivity.this.serviceBgLayout.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.service_bg_unpress));
                        showEditor.putString("show", "false");
                        showEditor.apply();
                        MainActivity.serviceEnabled = false;
                        Toast.makeText(MainActivity.this, "Head phone or Bluetooth Not connected", Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.serviceEnabled = MainActivity.toggleSwitch.isChecked();
                        MainActivity.this.updateServiceState();
                    }
                } else {
                    // Turning off saves "false", clears serviceEnabled and lets updateServiceState
                    // stop the service and grey the buttons.
                    showEditor.putString("show", String.valueOf(isChecked));
                    showEditor.apply();
                    MainActivity.serviceEnabled = MainActivity.toggleSwitch.isChecked();
                    MainActivity.this.updateServiceState();
                    MainActivity.bluetoothButton.setEnabled(false);
                    MainActivity.headphoneButton.setEnabled(false);
                    MainActivity.speakerButton.setEnabled(false);
                }
            }
        });

        // Applies the restored state once, so the service is started or stopped to match the
        // switch at launch.
        updateServiceState();
        // The speaker button does not check for a connected device. It clears the wired and SCO
        // routes, forces the speakerphone on and enters in-communication mode.
        speakerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // In-communication mode makes the routing below apply to call-style
                // audio.
                MainActivity.this.audioManager.setWiredHeadsetOn(false);
                MainActivity.this.audioManager.stopBluetoothSco();
                MainActivity.this.audioManager.setBluetoothScoOn(false);
                MainActivity.this.audioManager.setSpeakerphoneOn(true);
                MainActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                // Reads the voice-call volume, scales it with VolumeController and
                // writes it to the music stream. Flag 0 means no volume UI is shown.
                int volume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                VolumeController obj = new VolumeController(getApplicationContext());
                volume = obj.scaleVolume(volume);
                // VolumeController.scaleVolume maps the voice-call level before it is written to
                // the music stream.
                MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                MainActivity.speakerButton.setImageResource(R.drawable.speakertransparant);
                MainActivity.headphoneButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                MainActivity.bluetoothButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                MainActivity.speakerButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.red));
                try {
                    // Watches every Settings.System URI and its children for changes, so that
                    // VolumeObserver hears volume changes. The one observer is removed before it
                    // is registered, so taps do not stack it. Any failure to register is ignored.
                    MainActivity.this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                    MainActivity.this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                } catch (Exception e) {
                }

                // speakerMode is set only when the service is on, while the headphone and
                // Bluetooth handlers clear it regardless.
                if (MainActivity.serviceEnabled) {
                    NotificationService.speakerMode = true;
                    Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
                    MainActivity.this.startService(serviceIntent);
                }


            }
        });
        headphoneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Acts only when a wired headset is plugged in. It clears SCO and the
                // speakerphone, marks the wired route and enters in-communication mode, then
                // copies the scaled volume and re-registers the observer as the speaker button
                // does.
                if (MainActivity.this.audioManager.isWiredHeadsetOn()) {
                    NotificationService.speakerMode = false;
                    MainActivity.this.audioManager.setBluetoothScoOn(false);
                    MainActivity.this.audioManager.stopBluetoothSco();
                    MainActivity.this.audioManager.setSpeakerphoneOn(false);
                    MainActivity.this.audioManager.setWiredHeadsetOn(true);
                    MainActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                    int volume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    VolumeController obj = new VolumeController(getApplicationContext());
                    volume = obj.scaleVolume(volume);
                    MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                    try {
                        MainActivity.this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                        MainActivity.this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                    } catch (Exception e) {
                    }

                    Toast.makeText(MainActivity.this.getApplicationContext(), "Headphone on", Toast.LENGTH_LONG).show();
                    MainActivity.bluetoothButton.setImageResource(R.drawable.blurtooth_disable);
                    MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
                    MainActivity.headphoneButton.setImageResource(R.drawable.headphontrans);
                    MainActivity.headphoneButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.red));
                    MainActivity.bluetoothButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                    MainActivity.speakerButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                    // With the service on, it records "headphone" in the route preference and
                    // sends a start request to the service.
                    if (MainActivity.serviceEnabled) {
                        bluetoothOrHeadphoneEditor.putString("check", "headphone");
                        bluetoothOrHeadphoneEditor.apply();
                        Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
                        MainActivity.this.startService(serviceIntent);
                    }
                    // headphoneMode is set even when the service is off.
                    NotificationService.headphoneMode = true;
                    // When NotificationService.startPending is 1, the routing, volume copy and
                    // observer registration run a second time, and the headphone button is kept
                    // enabled and red.
                    if (NotificationService.startPending == 1) {
                        MainActivity.this.audioManager.setBluetoothScoOn(false);
                        MainActivity.this.audioManager.stopBluetoothSco();
                        MainActivity.this.audioManager.setSpeakerphoneOn(false);
                        MainActivity.this.audioManager.setWiredHeadsetOn(true);
                        MainActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                        volume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        obj = new VolumeController(getApplicationContext());
                        volume = obj.scaleVolume(volume);
                        MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                        try {
                            MainActivity.this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                            MainActivity.this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                        } catch (Exception e) {
                        }
                        MainActivity.headphoneButton.setEnabled(true);
                        MainActivity.headphoneButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.red));
                    }
                    MainActivity.headphoneButton.setEnabled(true);
                } else {
                    // Nothing is rerouted when no wired headset is plugged in.
                    Toast.makeText(MainActivity.this, "Headphone not attach", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Acts only while the headset profile reports a connection. It starts SCO, asks the
        // headset proxy to connect audio, turns on the A2DP and SCO routes, clears the
        // speakerphone and wired routes, and enters in-communication mode.
        bluetoothButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.this.isBluetoothHeadsetConnected()) {
                    NotificationService.speakerMode = false;
                    MainActivity.this.audioManager.startBluetoothSco();
                    // Returns at once. The audio connect happens later in the profile listener.
                    MainActivity.this.connectHeadset(true);
                    MainActivity.this.audioManager.setBluetoothA2dpOn(true);
                    MainActivity.this.audioManager.setBluetoothScoOn(true);
                    MainActivity.this.audioManager.setSpeakerphoneOn(false);
                    MainActivity.this.audioManager.setWiredHeadsetOn(false);
                    MainActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                    int volume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    VolumeController obj = new VolumeController(getApplicationContext());
                    volume = obj.scaleVolume(volume);
                    MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                    try {
                        MainActivity.this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                        MainActivity.this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                    } catch (Exception e) {
                    }

                    MainActivity.speakerButton.setImageResource(R.drawable.speaker_disable);
                    MainActivity.headphoneButton.setImageResource(R.drawable.headphonedisable);
                    MainActivity.bluetoothButton.setImageResource(R.drawable.bluetoothtrans);
                    MainActivity.bluetoothButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.red));
                    MainActivity.speakerButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                    MainActivity.headphoneButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.purple_200));
                    // With the service on, it records "bluetooth" in the route preference and
                    // sends a start request to the service.
                    if (MainActivity.serviceEnabled) {
                        bluetoothOrHeadphoneEditor.putString("check", "bluetooth");
                        bluetoothOrHeadphoneEditor.apply();
                        Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
                        MainActivity.this.startService(serviceIntent);
                    }
                    // bluetoothMode is set even when the service is off.
                    NotificationService.bluetoothMode = true;
                    // When NotificationService.startPending is 1, the full Bluetooth routing,
                    // volume copy and observer registration run again, and the Bluetooth button is
                    // kept enabled and red.
                    if (NotificationService.startPending == 1) {
                        MainActivity.this.audioManager.startBluetoothSco();
                        MainActivity.this.connectHeadset(true);
                        MainActivity.this.audioManager.setBluetoothA2dpOn(true);
                        MainActivity.this.audioManager.setBluetoothScoOn(true);
                        MainActivity.this.audioManager.setSpeakerphoneOn(false);
                        MainActivity.this.audioManager.setWiredHeadsetOn(false);
                        MainActivity.this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                        volume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        obj = new VolumeController(getApplicationContext());
                        volume = obj.scaleVolume(volume);
                        MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                        try {
                            MainActivity.this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                            MainActivity.this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                        } catch (Exception e) {
                        }
                        MainActivity.bluetoothButton.setEnabled(true);
                        MainActivity.bluetoothButton.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.red));
                    }
                    Toast.makeText(MainActivity.this, "Bluetooth ON", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Bluetooth not connect", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Opens SettingActivity. It does not close the app.
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                MainActivity.this.startActivity(settingIntent);
            }
        });


        // Measures the same height as at the top of onCreate, using visible height plus navigation
        // bar height.
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
        screenHeight = displayMetrics2.heightPixels + getNavigationBarHeight();
        float thirdLayoutDp;
        // This is true only when the height is exactly 1920 or at most 1280, which selects the smaller
        // sizes (100, 25 and 60 dp). For example, 1280 px is small, while 1600 px and 2000 px get
        // 140, 45 and 70 dp.
        if ((screenHeight <= 1920) && ((screenHeight >= 1920) || (screenHeight <= 1280))) {
            this.mainLayout.getLayoutParams().height = ((int) dpToPx(100.0F));
            this.secondLayout.getLayoutParams().height = ((int) dpToPx(25.0F));
            thirdLayoutDp = 60.0F;
        } else {
            this.mainLayout.getLayoutParams().height = ((int) dpToPx(140.0F));
            this.secondLayout.getLayoutParams().height = ((int) dpToPx(45.0F));
            thirdLayoutDp = 70.0F;
        }
        // The heights change on the existing LayoutParams objects, so requestLayout asks for a new
        // measure pass that applies them.
        this.thirdLayout.getLayoutParams().height = ((int) dpToPx(thirdLayoutDp));
        this.mainLayout.requestLayout();
        this.secondLayout.requestLayout();
        this.thirdLayout.requestLayout();
    }

    protected void onDestroy() {
        // Frees the current ad, stops the headset poll and removes the SCO receiver before the
        // activity is torn down.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        // A null token removes every pending callback and message, ending the poll that would
        // otherwise keep re-posting itself.
        myHandler.removeCallbacksAndMessages(null);
        // Matches the registration made in onCreate.
        unregisterReceiver(scoReceiver);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the platform for the headset profile proxy. The listener receives it later on
     * connection, calls connectAudio through reflection and then closes the proxy.
     */
    public void connectHeadset(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profileType, BluetoothProfile profile) {
                // Only the headset profile connects audio. For any other profile the proxy is simply
                // closed.
                if (profileType == BluetoothProfile.HEADSET) {
                    try {
                        // If this throws, the method returns before the proxy is closed.
                        MainActivity.connectHeadsetAudio((BluetoothHeadset) profile);
                    } catch (Throwable throwable) {
                        return;
                    }
                }
                // Closes the proxy on the normal path, whichever profile type arrived.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profileType, profile);
            }

            public void onServiceDisconnected(int profileType) {
            }
        };
        adapter.getProfileProxy(this, listener, BluetoothProfile.HEADSET);
    }


    /*Volume Observer Class*/
    class VolumeObserver extends ContentObserver {
        /**
         * Callbacks run on the Handler passed in. Here that is the Handler built with the
         * volumeObserver field on the activity's thread.
         */
        VolumeObserver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on any change under Settings.System. It acts only when the voice-call volume
         * differs from lastVolume, asking VolumeController to sync the streams and recording the
         * new level. For example, lastVolume 5 and now 3 gives a difference of 2, so it syncs and
         * stores 3. Changes to unrelated settings leave the difference at 0 and do nothing.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volNow = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // The difference is taken before lastVolume may be reset below, so the first call
            // still sees the change from 0.
            int volSubtract = lastVolume - volNow;
            // On the first call lastVolume is 0. For example, with a current volume of 4 it is set
            // to 4 here, while the difference already computed is -4, so the else-if branch below
            // still runs a sync.
            if (lastVolume == 0) {
                lastVolume = volNow;
            }
            // A lower volume stores the new level before syncing. A higher volume, in the branch
            // below, syncs first and then stores it. Both paths end with lastVolume equal to the
            // current level.
            if (volSubtract > 0) {
                lastVolume = volNow;
                VolumeController obj = new VolumeController(getApplicationContext());
                obj.syncStreamVolume();
            } else if (volSubtract < 0) {
                VolumeController obj = new VolumeController(getApplicationContext());
                obj.syncStreamVolume();

                lastVolume = volNow;
            }
        }
    }
}
