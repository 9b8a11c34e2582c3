package com.velletix.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class DisplaySize {

	/** The size of the default display less the system decorations. */
	public static Point getDisplaySize(Context context) {
		Point size = new Point();
		defaultDisplay(context).getSize(size);
		return size;
	}

	/** The whole size of the default display. */
	public static Point getRealDisplaySize(Context context) {
		Point size = new Point();
		defaultDisplay(context).getRealSize(size);
		return size;
	}

	private static Display defaultDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
