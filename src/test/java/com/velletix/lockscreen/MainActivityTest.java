/*
 * Robolectric tests of the main settings screen, each driving MainActivity through its clicks and
 * dialogs and then checking what lands in the "SettingPreference" file, in the notification shade,
 * or in the activities and services it starts. Robolectric gives each test a fresh application, so
 * a stored value exists only if the app or the test wrote it during that test. Values a test needs
 * at start are committed before setupActivity, so the activity's onCreate reads them. Activities
 * that MainActivity launches are only recorded, so the tests build them by hand from the recorded
 * intent and pass any result back.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lock.screen.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file name the screen reads, so commits here are visible to the activity, and the
     * asserts read what the activity wrote.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
    /**
     * The shadow of this manager records posted notifications by id, so 2711 can be looked up and
     * found missing once cancelled.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static CheckBox checkBox(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    @Test
    public void mainScreenShowsEveryControlWithItsStoredState() {
        // commit writes synchronously, so the activity built on the next line already sees these
        // four values.
        preferences.edit().putString("Pattern", "\0\4\10").putBoolean("check_box", true)
                .putBoolean("Pin_on_status", false).putBoolean("KEY_HIDE_STATUS_BAR", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getSupportActionBar().isShowing());
        // isShown also needs every ancestor to be visible, so a control inside a hidden container
        // fails here.
        for (int id : new int[] {R.id.enable, R.id.enable_pin_on_status, R.id.hide_statusbar, R.id.btn_set_pattern,
                R.id.btn_personalize, R.id.btn_custom_pattern, R.id.btn_set_pattern_photo, R.id.btn_custom_language,
                R.id.btn_more_free_app, R.id.btn_privacy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(checkBox(activity, R.id.enable).isChecked());
        assertFalse(checkBox(activity, R.id.enable_pin_on_status).isChecked());
        assertFalse(checkBox(activity, R.id.hide_statusbar).isChecked());
    }

    @Test
    public void pinOnStatusPostsAndCancelsNotification2711AndHideStatusBarIsStored() {
        // Nothing is stored, so the screen runs on its defaults, and those pin notification 2711.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A first run pins the notification.
        assertNotNull(shadowOf(notifications).getNotification(2711));

        // Unticking cancels 2711 and stores false; the getBoolean default of true makes the assert
        // fail if nothing was written.
        checkBox(activity, R.id.enable_pin_on_status).performClick();
        assertNull(shadowOf(notifications).getNotification(2711));
        assertFalse(preferences.getBoolean("Pin_on_status", true));

        // A single click storing false shows this box also started ticked.
        checkBox(activity, R.id.hide_statusbar).performClick();
        assertFalse(preferences.getBoolean("KEY_HIDE_STATUS_BAR", true));
    }

    @Test
    public void enablingWithoutAPatternSetsOneFirstThenStartsTheLock() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Forgets starts made while launching the app, so the asserts below see only what the
        // enable click starts.
        shadowOf(app).clearStartedServices();
        CheckBox enable = checkBox(activity, R.id.enable);
        // No pattern is stored here, so ticking asks for one first: SetPatternActivity is launched
        // for a result with request code 11 and no service is started yet.
        enable.performClick();

        ShadowActivity.IntentForResult setPattern = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetPatternActivity.class.getName(), setPattern.intent.getComponent().getClassName());
        assertEquals(11, setPattern.requestCode);
        assertNull(TestSupport.nextStartedService());

        // Built from the recorded intent, as the system would launch it; the idle lets layout give
        // the grid the size that draw needs to find cell centres.
        SetPatternActivity patternScreen = Robolectric.buildActivity(SetPatternActivity.class, setPattern.intent)
                .setup().get();
        idle();
        // The same top-row stroke, cells (0,0), (1,0), (2,0), drawn twice; two matching drawings
        // store the pattern and set RESULT_OK, as SetPatternActivityTest shows.
        TestSupport.draw(patternScreen.findViewById(R.id.pattern), 0, 0, 1, 0, 2, 0);
        TestSupport.draw(patternScreen.findViewById(R.id.pattern), 0, 0, 1, 0, 2, 0);
        // Hands the pattern screen's result code back to MainActivity, which then ticks enable and
        // starts MainService.
        shadowOf(activity).receiveResult(setPattern.intent, shadowOf(patternScreen).getResultCode(), null);

        assertTrue(enable.isChecked());
        assertEquals(MainService.class.getName(), TestSupport.nextStartedService());

        // Unticking stops the same service.
        enable.performClick();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void languagePickedAppliesOnOkAndIsRestoredOnCancel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_custom_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 1 and then cancelling must leave the stored language as MyApplication set
        // it at launch, "en" on the English test device.
        shadowOf(dialog).clickOnItem(1);
        dialog.cancel();
        idle();
        assertEquals("en", preferences.getString("KEY_SELECTED_LANGUAGE", null));

        controller.get().findViewById(R.id.btn_custom_language).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        // OK applies item 1, which stores "vi" and relabels this screen's buttons in Vietnamese
        // without restarting it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("vi", preferences.getString("KEY_SELECTED_LANGUAGE", null));
        Button personalize = (Button) controller.get().findViewById(R.id.btn_personalize);
        assertEquals("Tùy chỉnh", personalize.getText().toString());
    }

    @Test
    public void moreAppsOpensTheStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_more_free_app).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The more-apps button opens a view intent on the developer's store page.
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", store.getDataString());
    }

    @Test
    public void privacyPolicyLoadsTheBundledPage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btn_privacy).performClick();
        // Robolectric only records the intent the privacy button started, so the activity is built
        // from it here.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        WebView webView = (WebView) privacy.findViewById(R.id.webView);
        // The WebView shadow renders nothing and only records the URL it was asked to load.
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // Reads the asset itself to prove the page the URL names is bundled and is the privacy
        // policy.
        try (InputStream page = app.getAssets().open("privacy.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }

    @Test
    public void backAsksForARatingOnceADayHasPassedUntilRated() {
        // On the first day, back finishes at once and no rating dialog is shown.
        MainActivity firstDay = Robolectric.setupActivity(MainActivity.class);
        firstDay.onBackPressed();
        assertTrue(firstDay.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moves the test clock forward a day, then opens a new screen.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        MainActivity nextDay = Robolectric.setupActivity(MainActivity.class);
        nextDay.onBackPressed();
        // Now back shows the rating dialog and keeps the activity open.
        assertFalse(nextDay.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this package's store details through a market URI and then
        // finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(nextDay).getNextStartedActivity().getDataString());
        assertTrue(nextDay.isFinishing());

        // After rating, back finishes without asking even two days later.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }
}
