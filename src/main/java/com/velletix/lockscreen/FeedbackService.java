/*
 * Posts one rating notification whose tap starts the intent from MainActivity.storeIntent, then
 * stops itself; all its work happens in onStartCommand, and it cannot be bound.
 */
package com.velletix.lockscreen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.lovepatternlock.pro.R;

/**
 * Asks for a rating with a notification whose tap opens this app's store page, then stops.
 */
public class FeedbackService extends Service {

    /**
     * A fixed id, so a newer prompt replaces one still showing, and LockScreenServiceTest finds
     * the notification by it.
     */
    static final int NOTIFICATION_ID = 2712;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // FLAG_UPDATE_CURRENT makes a repeated start refresh the extras of the existing pending
        // intent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, MainActivity.storeIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.rate_title))
                .setContentText(getString(R.string.rate_content))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        // The service stops as soon as the notification is posted, and START_NOT_STICKY keeps the
        // system from restarting it.
        stopSelf();
        return START_NOT_STICKY;
    }
}
