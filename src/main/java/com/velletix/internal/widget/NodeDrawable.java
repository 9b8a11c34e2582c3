/*
 * Draws one grid node as a heart picture centred on its cell, with an optional small round shadow
 * and a triangular arrow. The constructor composes the shared heart and heart-border bitmaps into
 * a private bitmap and wraps it in a BitmapDrawable whose bounds sit on the cell centre.
 * loadCustomImage can replace that picture with a user image cut to the heart's shape. setState
 * picks the colour used by the arrow and shadow, setAngle rebuilds the arrow path, and draw paints
 * picture, shadow and arrow in that order. release recycles every bitmap the node holds, including
 * the two heart bitmaps passed in.
 */
package com.velletix.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.velletix.internal.Cell;
import com.velletix.util.Logger;

import java.io.File;

public class NodeDrawable extends Drawable {

	/**
	 * setState uses the state value as an index into this array, so any state passed there must
	 * lie in 0..5. STATE_DEFAULT (5) is never looked up.
	 */
	public static final int[] COLORS = new int[] {
			0x22999999, /* Translucent gray default */
			0xFF00cc00, /* Light green hit */
			0xFF00cccc, /* Light blue active */
			0xFF1111FF, /* Blue on */
			0xFFFFF000, /* Yellow error */
			0xFF999999 /* Gray */
	};

	/**
	 * Only the third entry is used, as the starting shadow colour in the constructor.
	 */
	public static final int[] SHADOW_COLORS = new int[] { COLORS[0], 0x00000000,
			0x22FFFFFF, };

	public static final int STATE_OFF = 0;
	/** Maintain the current color */
	public static final int STATE_DEFAULT = 0x05;

	/**
	 * The composed bitmap is 2*radius on a side but is drawn into bounds only radius wide, so it
	 * appears at half scale.
	 */
	float radius;
	BitmapDrawable drawable;
	ShapeDrawable shadowDrawable;

	protected Cell cell;
	protected int state;
	protected int currentColor;
	protected float angle;
	protected Paint paint;
	protected float tipLength, headLength, headWidth;
	protected Path arrowPath;
	Context context;
	Bitmap composedBitmap;
	Bitmap heartBitmap ;
	Bitmap heartBorderBitmap ;
	public NodeDrawable(Context context, float radius, Cell cell, boolean shadow, Bitmap heartBitmap, Bitmap heartBorderBitmap) {

		this.cell = cell;
		this.state = STATE_OFF;
		this.angle = Float.NaN;

		this.paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		this.context = context;
		this.radius = radius;
		
		this.heartBitmap = heartBitmap;
		this.heartBorderBitmap = heartBorderBitmap;
		
		// Gives radius * 0.1, truncated. For example, radius 60 gives 6, so the shadow is a
		// 12-pixel circle around the cell centre.
		int shadowRadius = (int) (radius * 0.2f / 2);
		if (shadow) {
			shadowDrawable = new ShapeDrawable(new OvalShape());
			shadowDrawable.setBounds(this.cell.x - shadowRadius,
					this.cell.y - shadowRadius, this.cell.x + shadowRadius,
					this.cell.y + shadowRadius);
			Paint shadowPaint = shadowDrawable.getPaint();
			shadowPaint.setColor(SHADOW_COLORS[2]);
			shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		// Arrow dimensions derived from half the node size
		float fullStem = (float) (radius * 0.5);
		// With radius 60: fullStem 30, half of it 15, so tip 13.5, head 9 and half-width 4.5
		// pixels from the centre.
		tipLength = fullStem / 2 * 0.9f;
		headLength = fullStem / 2 * 0.6f;
		headWidth = fullStem / 2 * 0.3f;
		
		// The cast binds before the multiply, so radius 60.7 gives 60 * 2 = 120. Both heart
		// bitmaps are drawn unscaled at 0,0, so they must already be this size, as SetPatternView
		// makes them.
		int bitmapSize = (int) radius * 2;
		composedBitmap = Bitmap.createBitmap(bitmapSize,
				bitmapSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(composedBitmap);
		// Draw default heart.
		canvas.drawBitmap(heartBitmap, 0, 0, null);
		// Draw Border.
		canvas.drawBitmap(heartBorderBitmap, 0, 0, null);

		drawable = new BitmapDrawable(context.getResources(), composedBitmap);
		// Bounds run radius/2 each way from the cell centre. For radius 60 and centre (50,50),
		// that is (20,20)-(80,80), a 60-pixel square holding the 120-pixel bitmap.
		drawable.setBounds(new Rect((int) (this.cell.x - radius / 2),
				(int) (this.cell.y - radius / 2), (int) (this.cell.x + radius
						/ 2), (int) (this.cell.y + radius / 2)));
	}

	/**
	 * Nothing changes when the file is missing or cannot be decoded; the current picture stays.
	 */
	public void loadCustomImage(String pathToLoad) {
		File image = new File(pathToLoad);
		Logger.log("111111111111111");
		if (image.exists()) {
			Logger.log("2222222222");
			Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			if (bitmap != null) {
				Bitmap customImage = Bitmap.createScaledBitmap(bitmap,
						(int) radius * 2, (int) radius * 2, false);
				// A crop already of the node's size comes back as the same bitmap, which stays.
				if (customImage != bitmap)
					bitmap.recycle();
				if (composedBitmap != null)
					composedBitmap.recycle();
				composedBitmap = Bitmap.createBitmap((int) radius * 2,
						(int) radius * 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(composedBitmap);
				Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the pixels already on the canvas only where the drawn source is
				// opaque. Drawing the heart with it after the custom image trims that image to the
				// heart outline.
				nodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				// Draw custom heart.
				canvas.drawBitmap(customImage, 0, 0, null);
				// Get the outer-bound of custom heart.
				canvas.drawBitmap(heartBitmap, 0,
						0, nodePaint);
				// Draw the border of custom heart.
				canvas.drawBitmap(heartBorderBitmap, 0,
						0, null);
				nodePaint.setXfermode(null);
				if (drawable != null)
					drawable.getBitmap().recycle();
				drawable = new BitmapDrawable(context.getResources(),
						composedBitmap);
				drawable.setBounds(new Rect((int) (this.cell.x - radius / 2),
						(int) (this.cell.y - radius / 2), (int) (this.cell.x
								+ radius / 2), (int) (this.cell.y + radius / 2)));

				// The scaled image has been copied into composedBitmap, so it is no longer needed
				// here.
				customImage.recycle();
			}
		}
	}

	/**
	 * Sets the angle of the arrow.
	 * 
	 * @param angle
	 *            Angle of the arrow in radians. A value of Float.NaN indicates
	 *            no arrow is to be displayed.
	 */
	public void setAngle(float angle) {

		// Update arrow path if angle is not NaN
		if (!Float.isNaN(angle)) {

			// The tip and head base lie opposite the angle's direction. For angle 0 with the sizes
			// above: tip at (x-13.5, y), base at (x-9, y), and the two side corners at (x-9,
			// y-4.5) and (x-9, y+4.5).
			float tipX = cell.x - (float) Math.cos(angle) * tipLength;
			float tipY = cell.y - (float) Math.sin(angle) * tipLength;

			float arrowBaseX = cell.x - (float) Math.cos(angle) * headLength;
			float arrowBaseY = cell.y - (float) Math.sin(angle) * headLength;

			float arrowLeftX = arrowBaseX - headWidth
					* (float) Math.cos(angle + Math.PI / 2);
			float arrowLeftY = arrowBaseY - headWidth
					* (float) Math.sin(angle + Math.PI / 2);

			float arrowRightX = arrowBaseX - headWidth
					* (float) Math.cos(angle - Math.PI / 2);
			float arrowRightY = arrowBaseY - headWidth
					* (float) Math.sin(angle - Math.PI / 2);

			Path path = new Path();
			path.moveTo(tipX, tipY);
			path.lineTo(arrowLeftX, arrowLeftY);
			path.lineTo(arrowRightX, arrowRightY);
			path.lineTo(tipX, tipY);
			arrowPath = path;
		}
		// NaN is stored as well, which hides the arrow in draw while the last path is kept.
		this.angle = angle;
	}

	@Override
	public void draw(Canvas canvas) {
		// The arrow is painted last, so it sits on top of the picture and the shadow.
		if (drawable != null) {
			drawable.draw(canvas);
		}
		if (shadowDrawable != null) {
			shadowDrawable.draw(canvas);
		}
		if (!Float.isNaN(this.angle)) {
			canvas.drawPath(arrowPath, paint);
		}
	}

	@Override
	public int getOpacity() {
		Logger.log("getOpacity "+drawable.getOpacity());
		return drawable.getOpacity();
	}



	/**
	 * The heart bitmaps recycled here are the ones passed to the constructor.
	 */
	public void release() {
		if (drawable != null) {
			drawable.getBitmap().recycle();
			drawable.setCallback(null);
			drawable = null;
		}

		if (shadowDrawable != null) {
			shadowDrawable.setCallback(null);
			shadowDrawable = null;
		}

		if(composedBitmap!=null){
			composedBitmap.recycle();
		}
		if(heartBitmap !=null)
		{
			heartBitmap.recycle();
			heartBitmap = null;
		}
		if(heartBorderBitmap !=null)
		{
			heartBorderBitmap.recycle();
			heartBorderBitmap = null;
		}
	}

	/**
	 * Alpha and colour filters are ignored; colour comes only from setState.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	public Cell getCell() {
		return this.cell;
	}

	/**
	 * A state other than STATE_DEFAULT indexes COLORS and becomes the remembered colour.
	 * STATE_DEFAULT reapplies the remembered one. For example, state 1 stores the green
	 * 0xFF00cc00.
	 */
	public void setState(int state) {
    	int color = currentColor;
    	if (state != STATE_DEFAULT){
    		color = currentColor = COLORS[state];
    	}
    	if (shadowDrawable != null) {
    		shadowDrawable.getPaint().setColor(color);
    	}
    	
    	// Update paint
    	paint.setColor(color);
    	// STATE_OFF also removes the arrow.
    	if(state == STATE_OFF) setAngle(Float.NaN);
    	this.state = state;
	}
}
