package com.velletix.lockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.internal.Cell;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternEncoder;

import java.util.List;

/**
 * The user draws the new pattern twice. When both match it is stored under "Pattern" and the
 * result is RESULT_OK; when they differ it starts over. Back keeps the stored pattern.
 */
public class SetPatternActivity extends AppCompatActivity {

    LockPatternView patternView;
    TextView hintView;
    /** The first drawing, encoded, while the second is awaited. */
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);
        hintView = findViewById(R.id.pattern_hint);
        patternView = findViewById(R.id.pattern);
        patternView.setPracticeMode(true);
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<Cell> pattern) {
                String encoded = PatternEncoder.encode(pattern, patternView.getGridLength());
                // A touch that met no node is no pattern.
                if (encoded.isEmpty()) {
                    return;
                }
                if (firstPattern == null) {
                    firstPattern = encoded;
                    hintView.setText(R.string.confirm_pattern);
                } else if (firstPattern.equals(encoded)) {
                    SharedPreferences preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
                    preferences.edit().putString("Pattern", encoded).apply();
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else {
                    firstPattern = null;
                    hintView.setText(R.string.pattern_mismatch);
                }
                patternView.clearPattern();
            }

            @Override
            public void onPatternCleared() {
            }
        });
    }
}
