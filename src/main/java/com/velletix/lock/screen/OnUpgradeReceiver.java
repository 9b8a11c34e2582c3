/*
 * Acts only on a broadcast whose data string equals "package:" plus this app's package name; every
 * other broadcast is ignored. When locking is enabled it starts MainService, and it also starts
 * LockScreenService if the screen is off at that moment. Unless "Pin_on_status" is false, it posts
 * the same ongoing notification that BootComRece posts.
 */
package com.velletix.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lockscreen.LockScreenService;
import com.velletix.lockscreen.MainActivity;

public class OnUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String pkgName = intent.getDataString();
            // Package broadcasts carry the package as a "package:" URI, so the comparison includes
            // that prefix. A broadcast with no data, or one naming another package, does nothing.
            if (pkgName != null && pkgName.equals("package:" + context.getPackageName())) {
                SharedPreferences preferences = context.getSharedPreferences("SettingPreference",
                        Context.MODE_PRIVATE);
                // Unlike BootComRece, this starts LockScreenService only when the screen is off,
                // so a screen that is in use is not covered right away.
                if (preferences.getBoolean("check_box", false)) {
                    Intent service = new Intent(context, MainService.class);
                    context.startService(service);

                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Same version split as MainService: isScreenOn below API 20, isInteractive
                    // from API 20 on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isScreenOn() : !powerManager.isInteractive()){
                        Intent lockService = new Intent(context, LockScreenService.class);
                        context.startService(lockService);
                    }
                }

                // Uses the same request code and notification id as BootComRece, so this replaces
                // any notification already shown instead of adding a second one.
                if (preferences.getBoolean("Pin_on_status", true)) {
                    Intent showIntent = new Intent(context.getApplicationContext(), MainActivity.class);

                    PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 62, showIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                            .setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setContentText(context.getString(R.string.notification_message));
                    builder.setAutoCancel(false).setOngoing(true).setContentIntent(pi);

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2711,
                            builder.build());
                }
            }

        }
    }
}
