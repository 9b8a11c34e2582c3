/*
 * Opens CropActivity with the extras SetCustomImageActivity sends and checks its three outcomes: a
 * crop saved in the cache dir with RESULT_OK, a cancel that saves nothing with RESULT_CANCELED,
 * and an unreadable source that shows a toast. In every case the activity must be finishing.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.velletix.apps.lovepatternlock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * Output name cropped4 and a node diameter of 30; idle runs the work still queued after setup,
     * before any check.
     */
    private static CropActivity open(Uri photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("KEY_SOURCE", photo).putExtra("KEY_OUTPUT_NAME", "cropped4").putExtra("KEY_NODE_DIAMETER", 30f);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void cropSavesASquarePngTwiceTheNodeDiameter() {
        CropActivity activity = open(TestSupport.photo("beach", 200, 120, Color.GREEN));
        activity.findViewById(R.id.Button_rotate).performClick();
        activity.findViewById(R.id.Button_crop).performClick();

        // The crop is left in the cache dir under the output name, the place
        // SetCustomImageActivity moves it from.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "cropped4").getPath());
        // 60 is twice the 30 diameter passed in, on both sides, so the saved crop is square.
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // The centre pixel keeps the colour passed for the photo, even after the rotation.
        assertEquals(Color.GREEN, saved.getPixel(30, 30));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesWithoutACrop() {
        CropActivity activity = open(TestSupport.photo("beach", 200, 120, Color.GREEN));
        activity.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(!new File(activity.getCacheDir(), "cropped4").exists());
    }

    @Test
    public void unreadablePhotoSaysSoAndCloses() {
        // A file path that does not exist, so the source cannot be opened and the activity closes
        // with a toast.
        CropActivity activity = open(Uri.fromFile(new File("/nowhere/photo.png")));
        assertEquals("Cannot find the photo", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
