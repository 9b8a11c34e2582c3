package com.velletix.internal.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that recycles the bitmap of a RecyclingBitmapDrawable when it stops showing it:
 * when another drawable replaces it, or when the view leaves its window.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		if (previous != drawable && previous instanceof RecyclingBitmapDrawable)
			((RecyclingBitmapDrawable) previous).getBitmap().recycle();
	}
}
