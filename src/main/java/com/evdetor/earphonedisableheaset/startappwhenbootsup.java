package com.evdetor.earphonedisableheaset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver that SettingActivity enables and disables for "Auto start app when bootsUp". It
 * opens the app from SplashScreen, since NotificationService needs MainActivity's buttons.
 */
public class startappwhenbootsup extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent splashIntent = new Intent(context, SplashScreen.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        }
    }
}
