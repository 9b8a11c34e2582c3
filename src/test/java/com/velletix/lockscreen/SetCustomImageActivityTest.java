/*
 * Renders a view with NATIVE graphics to read the colour at a cell's centre. The test taps a
 * heart, answers the photo picker with a blue PNG, runs CropActivity on the crop request, feeds
 * its result back, and then checks the saved file, the grid, and the grid of a new
 * LockScreenService.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.velletix.apps.lovepatternlock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetCustomImageActivityTest {

    /**
     * Uses the same cell size as TestSupport.draw on a 3-wide grid: at 900 px wide, cells are 300
     * px, and cell (1,2) is read at (450, 750).
     */
    private static int centreColour(View grid, int x, int y) {
        Bitmap picture = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(picture));
        int cellSize = Math.min(grid.getWidth(), grid.getHeight()) / 3;
        return picture.getPixel(cellSize * x + cellSize / 2, cellSize * y + cellSize / 2);
    }

    @Test
    public void tappedHeartShowsTheCroppedPhoto() {
        SetCustomImageActivity activity = Robolectric.setupActivity(SetCustomImageActivity.class);
        // Layout must run before the grid has a size to tap.
        idle();
        View grid = activity.findViewById(R.id.pattern);
        // A single cell gives DOWN then UP at one point, a tap on heart (1,2).
        TestSupport.draw(grid, 1, 2);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Answers the picker with a 90 by 90 all-blue PNG registered with the content resolver.
        shadowOf(activity).receiveResult(pick.intent, SetCustomImageActivity.RESULT_OK,
                new Intent().setData(TestSupport.photo("face", 90, 90, Color.BLUE)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request names its output "cropped5" for the tapped heart.
        assertEquals("cropped5", crop.intent.getStringExtra("KEY_OUTPUT_NAME"));
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        idle();
        // Cropping saves the file and sets the result code passed back on the next line.
        cropActivity.findViewById(R.id.Button_crop).performClick();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), null);

        assertTrue(new File(activity.getFilesDir(), "pattern/cropped5").exists());
        assertEquals(Color.BLUE, centreColour(grid, 1, 2));
        // A heart with no photo keeps its own colour, rgb(220, 20, 60).
        assertEquals(Color.rgb(220, 20, 60), centreColour(grid, 2, 1));

        // The lock on and a pattern stored, so the service builds its pattern view on create; the
        // photo must show there too.
        activity.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("check_box", true).putString("Pattern", "\0\1\2").commit();
        LockScreenService lock = Robolectric.buildService(LockScreenService.class).create().get();
        idle();
        assertEquals(Color.BLUE, centreColour(lock.patternView, 1, 2));
    }
}
