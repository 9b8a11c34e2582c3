/*
 * Tests the personalize screen through its two dialogs and checkboxes: the custom-text dialog, and
 * the colour picker found by walking its window for SeekBars. Each test checks both the stored
 * preference and what the screen shows afterwards. clickOk idles the main looper after OK, so the
 * work the click posts has run before the asserts.
 */
package com.velletix.lockscreen;

import static com.velletix.lockscreen.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.velletix.apps.lovepatternlock.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalizeActivityTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customTextDialogSavesTheTextAndTicksTheBox() {
        // Stored false so the box starts unticked, whatever the default is.
        preferences.edit().putBoolean("enable_custom_text", false).commit();
        PersonalizeActivity activity = Robolectric.setupActivity(PersonalizeActivity.class);
        CheckBox customText = (CheckBox) activity.findViewById(R.id.enable_custom_text);
        assertFalse(customText.isChecked());

        activity.findViewById(R.id.btn_show_custom_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view must be the EditText itself; the cast fails if it is wrapped in
        // a layout.
        EditText input = (EditText) shadowOf(dialog).getView();
        // With no custom_text stored, the field opens on the default text.
        assertEquals("I love you", input.getText().toString());
        input.setText("Hello you");
        clickOk(dialog);

        assertEquals("Hello you", preferences.getString("custom_text", null));
        assertTrue(preferences.getBoolean("enable_custom_text", false));
        // The box on screen is ticked as well, not only the stored flag.
        assertTrue(customText.isChecked());
    }

    @Test
    public void pickedColourIsStoredAndShownAndClockOptionsAreStored() {
        PersonalizeActivity activity = Robolectric.setupActivity(PersonalizeActivity.class);
        activity.findViewById(R.id.btn_date_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> sliders = new ArrayList<>();
        // Sliders are collected in layout order, which in the picker is red, green, blue.
        collectSliders(picker.getWindow().getDecorView(), sliders);
        // From white: no green, no blue.
        sliders.get(1).setProgress(0);
        sliders.get(2).setProgress(0);
        // White 0xFFFFFFFF with green and blue at 0 gives argb(255, 255, 0, 0), which equals
        // Color.RED.
        clickOk(picker);

        assertEquals(Color.RED, preferences.getInt("KEY_DATE_COLOR", 0));
        // The swatch next to the button takes the new colour as a ColorDrawable background.
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.date_color).getBackground()).getColor());

        // Each click flips one box: 24-hour mode from off to on, the date and time from shown to
        // hidden; each getBoolean default is the opposite of the expected value, so a missing
        // write fails.
        activity.findViewById(R.id.enable_24h_mode).performClick();
        activity.findViewById(R.id.enable_time).performClick();
        assertTrue(preferences.getBoolean("KEY_CLOCK_24H", false));
        assertFalse(preferences.getBoolean("KEY_SHOW_DATE_TIME", true));
    }

    /**
     * Depth-first walk, so sliders come out in the order their parents hold them.
     */
    private static void collectSliders(View view, List<SeekBar> sliders) {
        if (view instanceof SeekBar) {
            sliders.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSliders(((ViewGroup) view).getChildAt(i), sliders);
            }
        }
    }
}
