/*
 * Registered by MainService, this starts LockScreenService when the screen turns off and no call
 * is active. It tracks screen state in the static screenOn flag.
 */
package com.velletix.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velletix.lockscreen.LockScreenService;

public class ScreenStateReceiver extends BroadcastReceiver {
    SharedPreferences preferences;

    public ScreenStateReceiver(SharedPreferences preferences) {
        this.preferences = preferences;
    }
    /**
     * Static, so every instance shares it. It starts true and is set to false on each SCREEN_OFF.
     */
    public static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;

            // Skips locking when MainService is not running or its callState shows a call in
            // progress.
            if (MainService.getInstance() != null && MainService.getInstance().callState == MainService.CallState.STATE_NORMAL) {
                Intent lockService = new Intent(context, LockScreenService.class);
                context.startService(lockService);
            }

        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {


        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // A SCREEN_ON that follows a SCREEN_OFF only resets the flag. LockScreenService is
            // started here only when SCREEN_ON arrives while the flag is already true.
            if (!screenOn) screenOn = true;
            else {
                Intent lockService = new Intent(context, LockScreenService.class);
                context.startService(lockService);
            }
        }

    }
}
