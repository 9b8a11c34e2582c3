/*
 * Settings screen for the lock screen's clock, date and custom text, writing each choice straight
 * into the shared "SettingPreference" store. Each check box mirrors a boolean key. Each colour
 * button opens a ColorPickerDialog seeded with the stored colour, then saves the pick and repaints
 * its swatch view. The custom text box and dialog work together: checking the box opens the
 * dialog, and saving text from the dialog checks the box if it was off.
 */
package com.velletix.lockscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.velletix.apps.lovepatternlock.pro.R;

public class PersonalizeActivity extends AppCompatActivity {
    /**
     * A field because showCustomTextDialog reads and sets it after onCreate returns.
     */
    CheckBox customTextCheckBox;
    SharedPreferences preferences;
    /**
     * The swatch views are fields so the picker callbacks can repaint them after onCreate returns.
     */
    View customTextColorView;
    View dateColorView;
    View clockColorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        setContentView(R.layout.activity_personalize);
        customTextCheckBox = findViewById(R.id.enable_custom_text);
        // A click listener, so the setChecked calls below neither write the key nor open the
        // dialog.
        customTextCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("enable_custom_text", customTextCheckBox.isChecked());
                // apply() exists from API 9; older versions fall back to a synchronous commit().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                }
                // Unchecking only saves false; the stored text is kept.
                if (customTextCheckBox.isChecked()) {
                    showCustomTextDialog();
                }
            }
        });
        // A missing key counts as true, so custom text shows as enabled on first run.
        if (!preferences.getBoolean("enable_custom_text", true)) {
            customTextCheckBox.setChecked(false);
        } else {
            customTextCheckBox.setChecked(true);
        }

        findViewById(R.id.btn_show_custom_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCustomTextDialog();
            }
        });

        CheckBox timeCheckBox = findViewById(R.id.enable_time);
        // A checked-change listener, so the setChecked below may also run it, writing back the
        // value just read.
        timeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("KEY_SHOW_DATE_TIME", isChecked).apply();
            }
        });
        if (preferences.getBoolean("KEY_SHOW_DATE_TIME", true)) {
            timeCheckBox.setChecked(true);
        } else {
            timeCheckBox.setChecked(false);
        }
        clockColorView = findViewById(R.id.clock_color);
        // The swatch starts with the stored colour, or white when none is saved.
        clockColorView.setBackgroundColor(preferences.getInt("KEY_CLOCK_COLOR", Color.WHITE));
        findViewById(R.id.btn_clock_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial colour is read at tap time rather than in onCreate, so it reflects
                // the last pick.
                new ColorPickerDialog(PersonalizeActivity.this, preferences.getInt("KEY_CLOCK_COLOR", Color.WHITE),
                        new ColorPickerDialog.OnColorSelectedListener() {

                            @Override
                            public void onColorSelected(int result) {
                                preferences.edit().putInt("KEY_CLOCK_COLOR", result).apply();
                                clockColorView.setBackgroundColor(result);
                            }
                        }).show();
            }
        });

        CheckBox mode24hCheckbox = findViewById(R.id.enable_24h_mode);
        mode24hCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("KEY_CLOCK_24H", isChecked).apply();
            }
        });
        // A missing key gives false, so the clock starts in 12-hour mode.
        mode24hCheckbox.setChecked(preferences.getBoolean("KEY_CLOCK_24H", false));

        dateColorView = findViewById(R.id.date_color);
        dateColorView.setBackgroundColor(preferences.getInt("KEY_DATE_COLOR", Color.WHITE));
        findViewById(R.id.btn_date_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(PersonalizeActivity.this, preferences.getInt("KEY_DATE_COLOR", Color.WHITE),
                        new ColorPickerDialog.OnColorSelectedListener() {

                            @Override
                            public void onColorSelected(int result) {
                                preferences.edit().putInt("KEY_DATE_COLOR", result).apply();
                                dateColorView.setBackgroundColor(result);
                            }
                        }).show();
            }
        });

        customTextColorView = findViewById(R.id.custom_text_color);
        customTextColorView.setBackgroundColor(preferences.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));
        findViewById(R.id.btn_custom_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(PersonalizeActivity.this, preferences.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE),
                        new ColorPickerDialog.OnColorSelectedListener() {

                            @Override
                            public void onColorSelected(int result) {
                                preferences.edit().putInt("KEY_CUSTOM_TEXT_COLOR", result).apply();
                                customTextColorView.setBackgroundColor(result);
                            }
                        }).show();
            }
        });

    }

    /**
     * The field is prefilled with the stored text, or the i_love_you string when none is saved;
     * Cancel discards any edits.
     */
    private void showCustomTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.set_custom_text_title));
        final EditText customTextInput = new EditText(this);
        customTextInput.setText(preferences.getString("custom_text", getString(R.string.i_love_you)));
        builder.setView(customTextInput);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("custom_text", customTextInput.getText().toString());
                // Saving text also turns the feature on, and both keys go into one editor so they
                // land in a single write. setChecked does not fire the click listener, so the
                // dialog does not reopen.
                if (!customTextCheckBox.isChecked()) {
                    editor.putBoolean("enable_custom_text", true);
                    customTextCheckBox.setChecked(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

}
