package com.velletix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures subsampled so that they are not much larger than the size they are shown at.
 */
public class BitmapDecoder {

	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		setSampleSize(options, width, height);
		return BitmapFactory.decodeFile(path, options);
	}

	/** Reads the stream to its end and closes it. */
	public static Bitmap decodeStream(InputStream input, int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} finally {
			input.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		setSampleSize(options, width, height);
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Halves the picture while both of its sides stay at least as large as asked. A 4000 x 3000
	 * picture asked at 1000 x 700 gets inSampleSize 4, so it decodes at 1000 x 750.
	 */
	private static void setSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}
}
