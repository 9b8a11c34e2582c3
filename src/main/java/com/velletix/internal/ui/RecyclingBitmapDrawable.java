package com.velletix.internal.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap that belongs to the RecyclingImageView showing it, which recycles it once it is no
 * longer shown.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}
}
