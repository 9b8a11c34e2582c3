package com.velletix.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.internal.widget.SetPatternView;

import java.io.File;

/**
 * Puts a photo in a heart: a tapped node asks for a photo, CropActivity crops it into the cache
 * dir, and the crop is moved to files/pattern/cropped<index>, where SetPatternView loads it on this
 * screen and on the lock screen.
 */
public class SetCustomImageActivity extends AppCompatActivity {

    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_CROP = 2;

    SetPatternView patternView;
    /** gridLength * x + y of the tapped node, the split that initNodes and setNodeImage use. */
    int cellIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_custom_image);
        patternView = findViewById(R.id.pattern);
        patternView.setOnPatternListener(new SetPatternView.OnPatternListener() {
            @Override
            public void onCellClicked(int x, int y) {
                cellIndex = patternView.getGridLength() * x + y;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String outputName = "cropped" + cellIndex;
        if (requestCode == REQUEST_PHOTO && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("KEY_SOURCE", data.getData());
            intent.putExtra("KEY_OUTPUT_NAME", outputName);
            intent.putExtra("KEY_NODE_DIAMETER", patternView.getNodeDiameter());
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            File directory = new File(getFilesDir(), "pattern");
            directory.mkdirs();
            File image = new File(directory, outputName);
            if (new File(getCacheDir(), outputName).renameTo(image)) {
                patternView.setNodeImage(image.getPath(), cellIndex);
            }
        }
    }
}
