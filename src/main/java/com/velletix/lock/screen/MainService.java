/*
 * A long-lived service that keeps a ScreenStateReceiver registered for screen on and off
 * broadcasts. It also tracks the phone's call state so that receiver can skip locking during a
 * call. It publishes itself through a static instance, which is set near the end of onCreate and
 * cleared in onDestroy; ScreenStateReceiver reads callState through it. On creation it starts
 * LockScreenService right away if the screen is already off and locking is enabled. onStartCommand
 * returns START_STICKY, so the system recreates the service after killing it.
 */
package com.velletix.lock.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velletix.util.CallStateCallback;
import com.velletix.util.Logger;
import com.velletix.lockscreen.LockScreenService;

public class MainService extends Service {
    private ScreenStateReceiver screenReceiver;
    private CallStateCallback callListener;
    private SharedPreferences preferences = null;

    /**
     * Null before onCreate sets it and after onDestroy clears it, so every caller must check for
     * null, as ScreenStateReceiver does.
     */
    private static MainService instance = null;

    public static MainService getInstance() {
        return instance;
    }

    public enum CallState {
        STATE_NORMAL,
        STATE_OUTGOING,
        STATE_INCOMMING
    }

    /**
     * Written by the call callbacks below and read by ScreenStateReceiver. It starts as
     * STATE_NORMAL, so locking on screen-off is allowed until a call event arrives.
     */
    public CallState callState = CallState.STATE_NORMAL;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        Logger.log("CREAETE SERVICE");
        super.onCreate();
        preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);

        // Screen on and off broadcasts reach only receivers registered in code, so this receiver
        // lives only as long as the service and is unregistered in onDestroy.
        screenReceiver = new ScreenStateReceiver(preferences);
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);

        // An ended or missed call in either direction returns callState to STATE_NORMAL. Only a
        // ringing or active incoming call, or an outgoing call, holds back the lock on screen-off.
        callListener = new CallStateCallback() {
            @Override
            public void onIncomingCall() {
                callState = CallState.STATE_INCOMMING;
            }

            @Override
            public void onOutgoingCall() {
                callState = CallState.STATE_OUTGOING;
            }

            @Override
            public void onIncomingCallEnded() {
                callState = CallState.STATE_NORMAL;
            }

            @Override
            public void onOutgoingCallEnded() {
                callState = CallState.STATE_NORMAL;
            }

            @Override
            public void onMissedCall() {
                callState = CallState.STATE_NORMAL;
            }
        };

        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        instance = this;

        // The service is put in the foreground, with a bare Notification, only on API 17 and
        // below. onDestroy calls stopForeground under the same version check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1000, notification);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isScreenOn is used below API 20 and isInteractive from API 20 on. If the screen is
        // already off when the service starts, no SCREEN_OFF broadcast will follow, so the lock is
        // started here directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isScreenOn() : !powerManager.isInteractive()){
            if (preferences.getBoolean("check_box", false)) {
                Intent lockService = new Intent(this, LockScreenService.class);
                startService(lockService);
            }
        }

    }


    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stopForeground(true);
        }

        if (callListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
                    PhoneStateListener.LISTEN_NONE);
        }

        super.onDestroy();
        // Cleared last, so ScreenStateReceiver no longer finds this service once it is torn down.
        instance = null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
