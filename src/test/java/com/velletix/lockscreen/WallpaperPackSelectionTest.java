/*
 * Tests WallpaperPackSelection, whose content view is a ListView: the last item asks the gallery
 * for a photo, and the first picks this app's own pack. The photo test then starts
 * LockScreenService to check that the copied photo is used as the lock background.
 */
package com.velletix.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.velletix.apps.lovepatternlock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPackSelectionTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

    /**
     * The content frame's first child must be the ListView; the photo choice is the last position,
     * and this app's pack the first.
     */
    private static void pick(Activity activity, boolean last) {
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int position = last ? list.getAdapter().getCount() - 1 : 0;
        // No row view is passed, and the row id given is the position.
        list.performItemClick(null, position, position);
    }

    @Test
    public void pickedPhotoIsCopiedStoredAndShownOnTheLock() {
        WallpaperPackSelection activity = Robolectric.setupActivity(WallpaperPackSelection.class);
        pick(activity, true);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(TestSupport.photo("sunset", 48, 32, Color.MAGENTA)));

        // The photo is copied into the app's files directory, its path is stored under BACKGROUND,
        // and the screen finishes.
        String path = preferences.getString("BACKGROUND", null);
        assertTrue(new File(path).exists());
        assertTrue(path.startsWith(activity.getFilesDir().getPath()));
        assertTrue(activity.isFinishing());

        // The lock is on and a pattern is stored, so creating the service shows the lock window.
        preferences.edit().putBoolean("check_box", true).putString("Pattern", "\0\1\2").commit();
        Robolectric.buildService(LockScreenService.class).create();
        List<View> windows = LockScreenServiceTest.windows();
        // The last window in the list is taken as the lock screen.
        ImageView background = (ImageView) windows.get(windows.size() - 1).findViewById(R.id.layout_parent);
        // A width of 48 matches the registered photo, so the copied file is what the lock shows.
        assertEquals(48, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void thisAppsPackRemovesThePhoto() {
        // A photo path already stored, which choosing the app's own pack must drop.
        preferences.edit().putString("BACKGROUND", "/data/photo.png").commit();
        WallpaperPackSelection activity = Robolectric.setupActivity(WallpaperPackSelection.class);
        pick(activity, false);
        assertEquals(activity.getPackageName(), preferences.getString("KEY_SELECTED_SKIN", null));
        assertNull(preferences.getString("BACKGROUND", null));
        assertTrue(activity.isFinishing());
        // The key is removed, not just set to null.
        assertFalse(preferences.contains("BACKGROUND"));
    }
}
