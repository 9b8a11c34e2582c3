/*
 * Lets the user crop the picture named by the "KEY_SOURCE" Uri extra to a fixed square. The crop
 * is scaled to twice "KEY_NODE_DIAMETER" pixels on each side and saved as a PNG in the cache
 * directory under the "KEY_OUTPUT_NAME" name. The image is decoded against the display size before
 * it is shown, and the rotate button turns it by 90 degrees. The crop button builds the scaled
 * bitmap, and saveCroppedImage writes and recycles it. The result code tells the caller whether
 * the file was written.
 */
package com.velletix.lockscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.util.BitmapDecoder;
import com.velletix.util.DisplaySize;
import com.velletix.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends Activity {

	CropImageView cropImageView;
	float				nodeDiameter;
	Bitmap				croppedBitmap;
	Bitmap				imageBitmap;
	private int			aspectRatioX	= 10;
	private int			aspectRatioY	= 10;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getInt returns 0 for a key that is not in the bundle.
		aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");

	}

	String	outputName;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_crop);

		
    	Uri source = getIntent().getParcelableExtra("KEY_SOURCE");
    	outputName = getIntent().getStringExtra("KEY_OUTPUT_NAME");
    	// Falls back to 100 when the extra is absent, which gives a 200 by 200 pixel output.
    	nodeDiameter = getIntent().getFloatExtra("KEY_NODE_DIAMETER", 100);
		
    	Logger.log("SOURCE " + source.toString());
		Logger.log("output " + outputName);
		
		
		cropImageView = findViewById(R.id.CropImageView);

		
		Point size = DisplaySize.getDisplaySize(this);
		try {
			InputStream input = getContentResolver().openInputStream(source);
			// The display width and height are passed to BitmapDecoder as the target size for
			// decoding.
			imageBitmap = BitmapDecoder.decodeStream(input, size.x, size.y);
			cropImageView.setImageBitmap(imageBitmap);
			cropImageView.setGuidelines(2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot find the photo", Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "Cannot find the photo", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Sets the rotate button
		final Button rotateButton = findViewById(R.id.Button_rotate);
		rotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(90);
			}
		});

		// setFixedAspectRatio locks the crop frame to the 10:10 ratio set just before it, which
		// makes the frame square.
		cropImageView.setAspectRatio(10, 10);
		cropImageView.setFixedAspectRatio(true);
		final Button cropButton = findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	
				Bitmap cropped = cropImageView.getCroppedImage();
				if (cropped == null) {
					Toast.makeText(CropActivity.this, "Unknow Error", Toast.LENGTH_SHORT).show();
				} else {
					// The int cast applies to nodeDiameter before the multiplication. A diameter
					// of 45.7 becomes 45, so the output is 90 by 90. Filtering is off.
					croppedBitmap = Bitmap.createScaledBitmap(cropped, (int) nodeDiameter * 2,
							(int) nodeDiameter * 2, false);
					// The unscaled crop is recycled at once; only the scaled croppedBitmap is kept
					// until it is saved.
					cropped.recycle();
					if (saveCroppedImage())
						setResult(RESULT_OK);

				}
				// Finishes on both paths. When cropping returned null or the PNG was not written, no
				// result is set, so the caller sees RESULT_CANCELED.
				finish();
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	
	
	/** Returns whether the PNG was written. */
	private boolean saveCroppedImage() {
		// Writes croppedBitmap to cacheDir/outputName as PNG; PNG is lossless, so the quality of
		// 100 has no effect. The finally block closes the stream and recycles croppedBitmap on
		// every path. croppedBitmap is null afterwards and must be rebuilt before any further
		// save.
		FileOutputStream stream = null;
		boolean saved = false;
		try {
			stream = new FileOutputStream(getCacheDir() + "/" + outputName);
			saved = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		return saved;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // imageBitmap stays null when decoding failed, and recycling is also skipped when the
        // bitmap is already recycled.
        if(imageBitmap != null && ! imageBitmap.isRecycled())
        	imageBitmap.recycle();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
