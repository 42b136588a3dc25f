/*
 * Runs a settings screen with two switches. One mutes or unmutes the notification stream. The
 * other enables or disables the startappwhenbootsup component. onCreate starts the ad loads,
 * restores both switches from string preferences before any listener is attached, and then applies
 * the restored state once. Each listener saves the new value, updates its cached Boolean and calls
 * the matching helper. Turning auto-start on for the first time may show a brand-specific dialog
 * that opens a system auto-start screen, and a stored flag stops that prompt from running again.
 * Both exits go through onBackPressed, which tries to show the preloaded interstitial and then
 * finishes.
 */
package com.evdetor.earphonedisableheaset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SettingActivity extends AppCompatActivity {
    Switch disableSoundSwitch;
    /**
     * Static, so it can be reached without an instance; it is reassigned on every onCreate.
     */
    public static Switch autoStartSwitch;
    ImageView backButton;
    CardView settingCard1, settingCard2;
    /**
     * Mirrors the "checkpermission" preference: "notopen" until the auto-start prompt block has
     * run once, then "open".
     */
    String permissionState = "notopen";
    /**
     * Raw stored strings; only the exact values "true" and "false" are acted on when restoring.
     */
    String dissoundValue,rebootStartValue;
    /**
     * Boxed caches of the two switch states, set in onCreate before the final block unboxes them,
     * so they are never null there.
     */
    Boolean soundDisabled,autoStartEnabled;
    AudioManager audioManager;
    private FrameLayout adContainer;
    private AdView bannerAd;
    /**
     * Stays null until the load callback delivers an ad, and is set back to null when loading
     * fails.
     */
    private InterstitialAd interstitialAd;
    String adLogTag = "Full_ads";

    /**
     * Marks the component enabled; DONT_KILL_APP keeps the app's running process alive while the
     * component state changes, and the setting persists in the package manager.
     */
    private void enableBootReceiver() {
        // 1. Build component name
        PackageManager p = getPackageManager();
        ComponentName componentName = new ComponentName(this, startappwhenbootsup.class);  // Broadcast Reciver component

        getApplicationContext().getPackageManager().getComponentEnabledSetting(componentName);

        // 2. Enable it
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }
    /**
     * Flags 0 means no volume panel is shown. ADJUST_MUTE keeps the stream's stored level, so
     * ADJUST_UNMUTE can bring it back.
     */
    private void muteStreams() {
        // Muting streams
        if (audioManager.isWiredHeadsetOn() || audioManager.isSpeakerphoneOn() || isBluetoothHeadsetConnected()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                }
        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        }
    /**
     * Undoes the mute on the notification stream, again with flags 0 so no volume UI appears.
     */
    private void unmuteStreams() {

        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
    }
    /**
     * Turns the display width from pixels into dp and asks the ads SDK for an anchored adaptive
     * banner for the current orientation. For example, 1080 px at density 2.75 gives 392.7, which
     * becomes 392 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The int cast truncates toward zero, so the banner is never wider than the screen's dp
        // width.
        int adWidth = (int) (widthPixels / density);

        // Return a banner ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Returns false when the device has no Bluetooth adapter. Only STATE_CONNECTED counts as
     * connected.
     */
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null
                && BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    }
    /**
     * Needs bannerAd to exist already. The size is set before loadAd because an AdView must have
     * its size before it makes a request.
     */
    private void loadBannerAd() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getBannerAdSize();

        // Set the adaptive ad size to the ad view.
        bannerAd.setAdSize(adSize);

        // Start loading the ad.
        bannerAd.loadAd(adRequest);
    }
    /**
     * Loads asynchronously. Until onAdLoaded runs, interstitialAd is null, so a back press that
     * comes early shows no ad.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                        getString(R.string.interstitial),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.i(adLogTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(adLogTag, "onAdLoaded");
                    }
                }
        );
    }
    /**
     * Counterpart of enableBootReceiver: it sets the same component to disabled, again without
     * killing the app.
     */
    private void disableBootReceiver() {

        PackageManager p = getPackageManager();
        ComponentName componentName = new ComponentName(this, startappwhenbootsup.class);  // Broadcast Reciver component

        getApplicationContext().getPackageManager().getComponentEnabledSetting(componentName);

        // 2. Disable it
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Shows the ad only if one has loaded; otherwise it just logs. It never requests a new ad, so
     * each activity instance has at most the one ad loaded in onCreate.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    ;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    ;
                }
            });
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }
    /**
     * The back-button click listener also lands here, so both ways out share the same
     * show-ad-then-finish path.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Started first so that the interstitial has the most time to load before the user leaves.
        loadInterstitialAd();

        //ads process
        adContainer = findViewById(R.id.ad_view_container);
        // The banner view is created in code and added to its container before loadBannerAd reads
        // the window metrics to size it.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner));
        adContainer.addView(bannerAd);
        loadBannerAd();


        // initialize views...
        disableSoundSwitch = findViewById(R.id.disablenotisoundswitch);
        autoStartSwitch = findViewById(R.id.autostartswitch);
        backButton = findViewById(R.id.back_btn);
        settingCard1 = findViewById(R.id.linersetting1);
        settingCard2 = findViewById(R.id.linersetting2);

        //adding card bg drawable...
        settingCard1.setBackgroundResource(R.drawable.cardborder);
        settingCard2.setBackgroundResource(R.drawable.cardborder);

        //status bar color...
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself, hence this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(Color.parseColor("#FF000000"));

        //requesting Audio manager service...
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        //shared pref to store the values ...
        SharedPreferences disSoundPref = getSharedPreferences("notdissound",MODE_PRIVATE);
        SharedPreferences.Editor disSoundEditor = disSoundPref.edit();
        SharedPreferences allowShardPref = getSharedPreferences("notallowshard",MODE_PRIVATE);
        SharedPreferences.Editor allowShardEditor = allowShardPref.edit();
        SharedPreferences startWhenBootPref = getSharedPreferences("autostart",MODE_PRIVATE);
        SharedPreferences.Editor startWhenBootEditor = startWhenBootPref.edit();
        SharedPreferences permissionCheckPref = getSharedPreferences("permissioncheck",MODE_PRIVATE);
        SharedPreferences.Editor permissionChkEditor = permissionCheckPref.edit();
        // On a first run nothing is stored, so the default "notopen" lets the auto-start prompt
        // run once.
        permissionState = permissionCheckPref.getString("checkpermission","notopen");


        //getting value and setting according to the shared pref..
        dissoundValue = disSoundPref.getString("dissound","");
        rebootStartValue = startWhenBootPref.getString("rebootstart","");

        // Any other stored value, including nothing saved yet, leaves the switch at its layout
        // default. This runs before the listeners are attached, so restoring does not save, show a
        // toast, or mute.
        if (dissoundValue.equals("true")){
            disableSoundSwitch.setChecked(true);
        }else if(dissoundValue.equals("false")){
            disableSoundSwitch.setChecked(false);
        }
        if (rebootStartValue.equals("true")){
            autoStartSwitch.setChecked(true);
        }else if (rebootStartValue.equals("false")){
            autoStartSwitch.setChecked(false);
        }

        // Read after the restore, so the caches hold the stored state or, if none was stored, the
        // layout default.
        soundDisabled = disableSoundSwitch.isChecked();
        autoStartEnabled = autoStartSwitch.isChecked();

        //back button click lister..
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //disable notification sound switch listener
        disableSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store String.valueOf(isChecked), which is "true" or "false", the
                // same strings read back in onCreate. apply() writes to disk asynchronously.
                if (isChecked){
                    disSoundEditor.putString("dissound", String.valueOf(isChecked));
                    disSoundEditor.apply();
                    soundDisabled = disableSoundSwitch.isChecked();
                    // Turning the switch on mutes at once, without waiting for a restart or for
                    // the final block in onCreate.
                    muteStreams();
                    Toast.makeText(SettingActivity.this, "Disable notification sound while using headPhone,speaker" + " and bluetooth",Toast.LENGTH_LONG).show();
                }else {
                    disSoundEditor.putString("dissound", String.valueOf(isChecked));
                    disSoundEditor.apply();
                    soundDisabled = disableSoundSwitch.isChecked();
                    unmuteStreams();
                    Toast.makeText(SettingActivity.this, "Enable notification sound while using headphone,speaker" +
                            " and bluetooth",Toast.LENGTH_LONG).show();
                }
            }
        });
        autoStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning auto-start on saves "true", enables the component, checks MainActivity's
                // static toggleSwitch, and stores "show" as "true" in the "notallowshard" file.
                if (isChecked){
                    startWhenBootEditor.putString("rebootstart", String.valueOf(isChecked));
                    startWhenBootEditor.apply();
                    autoStartEnabled = autoStartSwitch.isChecked();
                    enableBootReceiver();
                    Toast.makeText(SettingActivity.this, "Auto start app when bootsUp",Toast.LENGTH_SHORT).show();
                    MainActivity.toggleSwitch.setChecked(true);
                    allowShardEditor.putString("show", String.valueOf(isChecked));
                    allowShardEditor.apply();

                    // The prompt block runs only while the in-memory flag is still "notopen".
                    if (permissionState.equals("notopen")){
                        String brand = Build.BRAND;
                        // The first and third checks use Build.BRAND and the second uses
                        // Build.MANUFACTURER, all ignoring case. A device that matches none of
                        // them gets no dialog but still has the flag set below.
                        if (brand.equalsIgnoreCase("vivo")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setMessage("Allow Auto Start Permission");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.autoStartAllowed = true;
                                    // Tries three settings targets in turn. When a target is
                                    // absent, startActivity throws and the next one is tried; if
                                    // all three fail, only a stack trace is printed and nothing
                                    // opens.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                                        startActivity(intent);
                                        Toast.makeText(SettingActivity.this, "Please enable app to auto start",Toast.LENGTH_SHORT).show();
                                    }catch (Exception e){
                                        try{
                                            Intent intent = new Intent();
                                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                            startActivity(intent);
                                            Toast.makeText(SettingActivity.this, "Please enable app to auto start",Toast.LENGTH_SHORT).show();
                                        }catch (Exception ex){
                                            try{
                                                Intent intent = new Intent();
                                                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                                startActivity(intent);
                                                Toast.makeText(SettingActivity.this, "Please enable app to auto start",Toast.LENGTH_LONG).show();
                                            }catch (Exception exception){
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setMessage("Allow Auto Start Permission");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.autoStartAllowed = true;
                                    // Same fallback chain as the first branch, with three
                                    // different targets. If all of them fail, the exceptions are
                                    // dropped silently.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setClassName("com.oppo.safe",
                                                    "com.oppo.safe.permission.startup.StartupAppListActivity");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            try {
                                                Intent intent = new Intent();
                                                intent.setClassName("com.coloros.safecenter",
                                                        "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                                startActivity(intent);
                                            } catch (Exception exception) {
                                            }
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else if (brand.equalsIgnoreCase("POCO")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setMessage("Allow AutoStart Permission");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.autoStartAllowed = true;
                                    // Opens the public app-details screen for this package. If no
                                    // activity handles it, the code falls back to the general
                                    // application list. Only ActivityNotFoundException is caught
                                    // here.
                                    try{
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                        Toast.makeText(SettingActivity.this, "Please enable app to auto start",
                                                Toast.LENGTH_LONG).show();
                                    } catch (ActivityNotFoundException e) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                        Toast.makeText(SettingActivity.this, "Please enable app to auto start",Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                            }
                        // This runs right after show() returns, before the user answers, so
                        // choosing Deny or having no matching brand also marks the prompt as done.
                        // Reading the value back keeps permissionState in step, so turning the
                        // switch off and on again skips the prompt.
                        permissionChkEditor.putString("checkpermission", "open");
                        permissionChkEditor.apply();
                        permissionState = permissionCheckPref.getString("checkpermission","");
                    }
                }else {
                    // Turning auto-start off saves "false" and disables the component. It leaves
                    // MainActivity's toggleSwitch and the "show" value unchanged.
                    startWhenBootEditor.putString("rebootstart", String.valueOf(isChecked));
                    startWhenBootEditor.apply();
                    autoStartEnabled = autoStartSwitch.isChecked();
                    disableBootReceiver();
                    Toast.makeText(SettingActivity.this, "Stop application",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Applies the restored state on every onCreate, so the stream mute and the component state
        // match the saved settings even when no switch is touched. Each else-if tests the exact
        // complement, so exactly one branch runs.
        if (soundDisabled){
            muteStreams();
        } else if (!soundDisabled){
            unmuteStreams();
        }
        if (autoStartEnabled){
            enableBootReceiver();
        } else if (!autoStartEnabled) {
            disableBootReceiver();
        }
    }
}
