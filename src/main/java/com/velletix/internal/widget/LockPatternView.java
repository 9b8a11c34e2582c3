package com.velletix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velletix.internal.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern grid drawn by finger. Drawing lands in practicePattern, so the view works in
 * practice mode.
 */
public class LockPatternView extends SetPatternView {

	private OnPatternListener patternListener;

	/**
	 * Interface for the pattern drawing listener.
	 */
	public interface OnPatternListener {
		public void onPatternStart();

		/** The cells are grid coordinates, in the order they were drawn. */
		public void onPatternDetected(List<Cell> pattern);

		public void onPatternCleared();
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.patternListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Down starts a new pattern.
			practicePattern.clear();
			visitedCells.clear();
			drawTrail = true;
			if (patternListener != null) {
				patternListener.onPatternStart();
			}
			addTouchedCells(event);
			break;
		case MotionEvent.ACTION_MOVE:
			addTouchedCells(event);
			break;
		case MotionEvent.ACTION_UP:
			drawTrail = false;
			if (patternListener != null) {
				patternListener.onPatternDetected(new ArrayList<Cell>(practicePattern));
			}
			break;
		default:
			return super.onTouchEvent(event);
		}
		invalidate();
		return true;
	}

	/**
	 * Adds every node whose centre lies within hitRadius of the finger and is not in the pattern
	 * yet, and moves the trail's end to the finger.
	 */
	private void addTouchedCells(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		touchPoint.x = (int) touchX;
		touchPoint.y = (int) touchY;
		for (int x = 0; x < nodes.length; x++) {
			for (int y = 0; y < nodes[x].length; y++) {
				Cell centre = nodes[x][y].getCell();
				Cell cell = new Cell(x, y);
				if (Math.hypot(touchX - centre.x, touchY - centre.y) < hitRadius
						&& visitedCells.add(cell)) {
					practicePattern.add(cell);
				}
			}
		}
	}

	public boolean hasPattern() {
		return !practicePattern.isEmpty();
	}

	public void clearPattern() {
		practicePattern.clear();
		visitedCells.clear();
		invalidate();
		if (patternListener != null) {
			patternListener.onPatternCleared();
		}
	}
}
