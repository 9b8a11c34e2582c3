/*
 * Tests the app's manifest receivers for boot and package-replaced broadcasts. broadcast finds the
 * receivers through the package manager and calls onReceive directly and in turn, so their effects
 * are in place when it returns. With the lock switched on in setup, the tests check which services
 * are started, in order, and whether notification 2711 is posted.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.nextStartedService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;

import com.velletix.lock.screen.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Switches the lock on and forgets the MainService start made at application launch, so
     * nextStartedService sees only what the broadcast starts.
     */
    @Before
    public void lockIsOn() {
        app.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).edit().putBoolean("check_box", true).commit();
        shadowOf(app).clearStartedServices();
    }

    /**
     * Delivers the broadcast to the receivers the manifest declares for it, as the system does
     * (Robolectric's own delivery leaves out the filters' data schemes).
     */
    private void broadcast(Intent intent) throws Exception {
        // Each receiver is made through its no-argument constructor, so one without it makes this
        // throw.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }

    @Test
    public void bootStartsTheLockAndRepostsTheNotification() throws Exception {
        // Boot starts MainService and then LockScreenService, in that order, and posts
        // notification 2711.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainService.class.getName(), nextStartedService());
        assertEquals(LockScreenService.class.getName(), nextStartedService());
        assertNotNull(shadowOf(notifications).getNotification(2711));
    }

    @Test
    public void updateOfThisPackageRestartsTheServicesAndLocksIfTheScreenIsOff() throws Exception {
        // An update of another package starts nothing and posts nothing.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.other")));
        assertNull(nextStartedService());
        assertNull(shadowOf(notifications).getNotification(2711));

        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // An update of this package while the screen is on, as Robolectric reports by default,
        // restarts MainService only and reposts 2711.
        broadcast(replaced);
        assertEquals(MainService.class.getName(), nextStartedService());
        assertNull(nextStartedService());
        assertNotNull(shadowOf(notifications).getNotification(2711));

        // With the screen off, the same broadcast also starts LockScreenService, so the device is
        // locked.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        broadcast(replaced);
        assertEquals(MainService.class.getName(), nextStartedService());
        assertEquals(LockScreenService.class.getName(), nextStartedService());
    }
}
