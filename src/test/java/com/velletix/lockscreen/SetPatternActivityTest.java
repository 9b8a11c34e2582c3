/*
 * Tests SetPatternActivity by drawing strokes through TestSupport.draw: two matching drawings must
 * store the encoded pattern, set RESULT_OK and finish. Different drawings must store nothing and
 * show the mismatch hint. open idles once so the grid is laid out before any stroke.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.internal.Cell;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetPatternActivityTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

    private SetPatternActivity open() {
        SetPatternActivity activity = Robolectric.setupActivity(SetPatternActivity.class);
        idle();
        return activity;
    }

    @Test
    public void twoMatchingDrawingsStoreTheEncodedPattern() {
        SetPatternActivity activity = open();
        View grid = activity.findViewById(R.id.pattern);
        // The first drawing is only held for comparison, so the activity stays open.
        TestSupport.draw(grid, 0, 0, 1, 1, 2, 2, 2, 1);
        assertFalse(activity.isFinishing());
        TestSupport.draw(grid, 0, 0, 1, 1, 2, 2, 2, 1);

        // The expected value comes from PatternEncoder for a 3-wide grid, not a literal, so the
        // test follows the encoder.
        assertEquals(PatternEncoder.encode(Arrays.asList(new Cell(0, 0), new Cell(1, 1), new Cell(2, 2), new Cell(2, 1)), 3),
                preferences.getString("Pattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differentDrawingsStoreNothingAndStartOver() {
        SetPatternActivity activity = open();
        View grid = activity.findViewById(R.id.pattern);
        // A top row and then a left column differ, so nothing is stored and the hint shows the
        // mismatch.
        TestSupport.draw(grid, 0, 0, 1, 0, 2, 0);
        TestSupport.draw(grid, 0, 0, 0, 1, 0, 2);

        assertNull(preferences.getString("Pattern", null));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.pattern_mismatch),
                ((TextView) activity.findViewById(R.id.pattern_hint)).getText().toString());
    }

    @Test
    public void cellsOfALargerGridKeepTheirOwnCodes() {
        SetPatternActivity activity = open();
        LockPatternView grid = (LockPatternView) activity.findViewById(R.id.pattern);
        // draw reads the grid length, so after this the strokes use cells a quarter of the width.
        grid.setGridLength(4);
        TestSupport.draw(grid, 1, 0);
        TestSupport.draw(grid, 0, 3);

        // Two different cells must count as a mismatch, so nothing is stored; this fails if the
        // 4-wide grid's encoding gives (1,0) and (0,3) the same code.
        assertNull(preferences.getString("Pattern", null));
    }
}
