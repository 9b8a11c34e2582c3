/*
 * Restores the app's running state from the "SettingPreference" file when a broadcast arrives.
 * When "check_box" is true it starts both MainService and LockScreenService. Unless
 * "Pin_on_status" is false, it also posts an ongoing notification that opens MainActivity. The two
 * checks are independent, so the notification can appear even while locking is off.
 */
package com.velletix.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lockscreen.LockScreenService;
import com.velletix.lockscreen.MainActivity;

public class BootComRece extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences("SettingPreference",
                Context.MODE_PRIVATE);
        // "check_box" defaults to false, so with no saved setting neither service starts.
        // LockScreenService also checks this flag and a saved pattern again in its own onCreate.
        if (preferences.getBoolean("check_box", false)) {
            Intent service = new Intent(context, MainService.class);
            context.startService(service);

            Intent lockService = new Intent(context, LockScreenService.class);
            context.startService(lockService);

        }

        // Defaults to true, so the notification appears unless the user has turned it off.
        if(preferences.getBoolean("Pin_on_status", true)) {
            Intent showIntent = new Intent(context.getApplicationContext(), MainActivity.class);

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with this request code and
            // updates its extras instead of creating a second one.
            PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 62, showIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.notification_message));
            // With auto-cancel off and ongoing on, tapping the notification leaves it in place.
            // Posting again under the same id replaces it rather than adding another.
            builder.setAutoCancel(false).setOngoing(true).setContentIntent(pi);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2711,
                    builder.build());

        }
    }
}
