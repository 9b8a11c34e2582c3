/*
 * Tests MyApplication.onCreate by running it again with a chosen device locale and stored
 * language, then checking the stored "KEY_SELECTED_LANGUAGE", the default locale and the strings
 * loaded. A last test checks that onLowMemory lets weakly held memory go.
 */
package com.velletix.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lock.screen.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Robolectric builds the application named in the manifest and runs its onCreate before each
     * test, so this cast needs MyApplication to be that class.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

    /**
     * Clears the stored language so onCreate takes the first-run path, and returns what that path
     * stored for the given device locale.
     */
    private String firstRunLanguage(Locale device) {
        Locale.setDefault(device);
        preferences.edit().clear().commit();
        app.onCreate();
        return preferences.getString("KEY_SELECTED_LANGUAGE", null);
    }

    @Test
    public void launchStartsMainServiceAndStoresThenAppliesTheLanguage() {
        // This process's start, on an English device.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("en", preferences.getString("KEY_SELECTED_LANGUAGE", null));

        // A Vietnamese device keeps "vi"; German is not one of the choices and falls back to "en".
        assertEquals("vi", firstRunLanguage(new Locale("vi")));
        assertEquals("en", firstRunLanguage(Locale.GERMAN));

        // A stored choice wins over the device locale: onCreate sets it as the default locale, so
        // resources resolve in Vietnamese.
        preferences.edit().putString("KEY_SELECTED_LANGUAGE", "vi").commit();
        app.onCreate();
        assertEquals(new Locale("vi"), Locale.getDefault());
        assertEquals("Khóa Hình Trái Tim", app.getString(R.string.app_name));
    }

    @Test
    public void lowMemoryReleasesWhatNothingHolds() {
        // A 1 MiB array held only weakly; the assert passes only if onLowMemory leads to a
        // collection that clears it.
        WeakReference<byte[]> unused = new WeakReference<>(new byte[1 << 20]);
        app.onLowMemory();
        assertNull(unused.get());
    }
}
