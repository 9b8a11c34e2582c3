/*
 * Drives LockScreenService and MainService through Robolectric against the SettingPreference file.
 * Screen-off starts the lock unless a call is ringing or off hook; the lock window shows the
 * stored clock, date, text, colours and background and hides during a ringing call; only the
 * stored pattern unlocks; and ten unlocks a day after the first start FeedbackService, whose
 * notification opens the store. Each test begins with the lock on and the L-shaped pattern stored.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static com.velletix.lockscreen.TestSupport.nextStartedService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lock.screen.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the settings screens write and the lock reads.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Stored with commit, which writes synchronously, before any service of the test is built.
     */
    @Before
    public void lockIsOnWithAnL() {
        // PatternEncoder's codes for the cells (0,0) (0,1) (0,2) (1,2).
        preferences.edit().putBoolean("check_box", true).putString("Pattern", "\0\1\2\5").commit();
        // Forgets services started earlier, so nextStartedService reports only what this test
        // starts.
        shadowOf(app).clearStartedServices();
    }

    /**
     * The views added through the window manager; the lock shows up as one such window.
     */
    static List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Screen off must start expectedService, where null means nothing, and the following screen on
     * must start nothing.
     */
    private void screenOff(String expectedService) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(expectedService, nextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(nextStartedService());
    }

    @Test
    public void screenOffStartsTheLockButNotDuringACall() {
        // MainService is created before the broadcasts and destroyed once the checks are done.
        ServiceController<MainService> mainService = Robolectric.buildService(MainService.class).create();
        screenOff(LockScreenService.class.getName());
        // While the phone rings or is off hook, screen off starts no lock; back at idle it does
        // again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screenOff(null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screenOff(null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screenOff(LockScreenService.class.getName());
        mainService.destroy();
    }

    @Test
    public void lockWindowShowsTheStoredClockDateTextColoursAndBackground() throws Exception {
        // A 40 x 30 PNG stored as the photo background, so its width can be checked on the lock
        // window.
        File photo = new File(app.getFilesDir(), "background");
        try (FileOutputStream output = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        preferences.edit().putBoolean("KEY_CLOCK_24H", true).putInt("KEY_CLOCK_COLOR", Color.RED)
                .putInt("KEY_DATE_COLOR", Color.GREEN).putString("custom_text", "Be mine")
                .putInt("KEY_CUSTOM_TEXT_COLOR", Color.BLUE).putString("BACKGROUND", photo.getPath()).commit();
        Robolectric.buildService(LockScreenService.class).create();

        assertEquals(1, windows().size());
        View window = windows().get(0);
        TextView clock = (TextView) window.findViewById(R.id.hourMinute);
        TextView date = (TextView) window.findViewById(R.id.fullDate);
        TextView customText = (TextView) window.findViewById(R.id.custom_text);
        // Hours of one or two digits are both accepted.
        assertTrue(clock.getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertFalse(date.getText().toString().isEmpty());
        assertEquals("Be mine", customText.getText().toString());
        assertEquals(Color.RED, clock.getCurrentTextColor());
        assertEquals(Color.GREEN, date.getCurrentTextColor());
        assertEquals(Color.BLUE, customText.getCurrentTextColor());
        ImageView background = (ImageView) window.findViewById(R.id.layout_parent);
        // A width of 40 shows that the stored photo, not a wallpaper, is on the background view.
        assertEquals(40, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        // The status bar is hidden by default, so the lock shows its own signal widget.
        assertNotNull(window.findViewById(R.id.signal_widget));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call hides the lock window, and going back to idle shows it again.
        assertEquals(View.GONE, window.getVisibility());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, window.getVisibility());
    }

    @Test
    public void withTheStatusBarShownTheLockHasNoSignalWidgetAndShowsAWallpaper() {
        preferences.edit().putBoolean("KEY_HIDE_STATUS_BAR", false).commit();
        Robolectric.buildService(LockScreenService.class).create();
        assertNull(windows().get(0).findViewById(R.id.signal_widget));
        // Without a stored photo, the background view still has a drawable.
        assertNotNull(((ImageView) windows().get(0).findViewById(R.id.layout_parent)).getDrawable());
    }

    @Test
    public void rightPatternUnlocksAndAWrongOneIsClearedAfterASecond() {
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class).create();
        idle();
        LockScreenService service = lock.get();

        // Coordinates come in x, y pairs; (0,0) (1,0) (2,0) is not the stored pattern.
        TestSupport.draw(service.patternView, 0, 0, 1, 0, 2, 0);
        // The wrong pattern stays on the view for 999 ms and is cleared at 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(service.patternView.hasPattern());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(service.patternView.hasPattern());
        assertFalse(shadowOf(service).isStoppedBySelf());

        TestSupport.draw(service.patternView, 0, 0, 0, 1, 0, 2, 1, 2);
        // The stored pattern makes the service stop itself, and destroying it removes its window.
        assertTrue(shadowOf(service).isStoppedBySelf());
        lock.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void tenUnlocksAfterADayAskForARating() {
        // Before each of the ten unlocks no service has been started yet; the clock jumps 24 hours
        // only after the first.
        for (int unlock = 1; unlock <= 10; unlock++) {
            assertNull(nextStartedService());
            Robolectric.buildService(LockScreenService.class).create().destroy();
            ShadowSystemClock.advanceBy(Duration.ofHours(unlock == 1 ? 24 : 0));
        }
        // The tenth unlock starts FeedbackService.
        assertEquals(FeedbackService.class.getName(), nextStartedService());

        // startCommand runs onStartCommand, which posts the notification.
        FeedbackService service = Robolectric.buildService(FeedbackService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FeedbackService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.rate_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap opens the market details page for this package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
