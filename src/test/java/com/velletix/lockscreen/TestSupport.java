/*
 * Helpers the screen tests share: draw turns cell coordinates into touch events on a laid-out
 * SetPatternView, idle runs the main looper's queued work, nextStartedService reads recorded
 * service starts one at a time, and photo registers a one-colour PNG behind a content Uri.
 */
package com.velletix.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velletix.internal.widget.SetPatternView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Finger strokes over the heart grid, photos, and the services the app starts. */
final class TestSupport {

    /** Draws through the centres of the given cells (x, y pairs) of a laid out grid view. */
    static void draw(View grid, int... cells) {
        // The view must be a laid-out SetPatternView; at 960 by 1200 with length 3, cells are 320
        // px, and cell (2,0) is touched at (800, 160).
        int cellSize = Math.min(grid.getWidth(), grid.getHeight()) / ((SetPatternView) grid).getGridLength();
        // All events share one down time and event time, so the stroke takes no time.
        long time = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i += 2) {
            x = cellSize * cells[i] + cellSize / 2f;
            y = cellSize * cells[i + 1] + cellSize / 2f;
            // The first cell goes down and the rest move straight between centres, with no points
            // in between.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        // Lifts at the last centre; with no cells only an UP at (0,0) is sent, and an odd count
        // makes cells[i + 1] throw.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the view posts when the stroke ends, so callers can assert right after.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextStartedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // null once no starts are left; each call uses one, so consecutive calls read starts in
        // order.
        return service == null ? null : service.getComponent().getClassName();
    }

    /** A content Uri that resolves to a PNG of one colour. */
    static Uri photo(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels keep the exact colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/photos/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }
}
