/*
 * Shows a square gridLength x gridLength grid of heart nodes and reports which node a finger lifts
 * on. A size change or setGridLength rebuilds every node from the view size, loading any per-cell
 * custom image saved under the app's files directory. onDraw connects the cells of the current or
 * practice pattern with lines from centre to centre, then paints the nodes on top. onTouchEvent
 * turns the lift point into a grid cell and calls the listener only when the point is within
 * hitRadius of that cell's centre.
 */
package com.velletix.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.internal.Cell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Displays a grid of pattern nodes and reports taps on them.
 */
public class SetPatternView extends View {

	/**
	 * Called from onTouchEvent with grid column and row; may be null, in which case taps are
	 * dropped.
	 */
	private OnPatternListener patternListener;

	/**
	 * Interface for the pattern detection listener.
	 */
	public interface OnPatternListener {
		public void onCellClicked(int x, int y);
	}

	/**
	 * Represents a highlight mode.
	 */
	public static interface HighlightMode {
	}

	/**
	 * Default highlight mode.
	 */
	public static class HighlightNone implements HighlightMode {
	}

	/**
	 * Highlight mode for a correct pattern.
	 */
	public static class HighlightCorrect implements HighlightMode {
	}

	/**
	 * Highlight mode for a wrong pattern.
	 */
	public static class HighlightError implements HighlightMode {
	}

	/** Logic **/
	protected int viewSize;
	/**
	 * Side of the grid in cells, 3 until setGridLength changes it.
	 */
	protected int gridLength;
	/**
	 * Indexed [column][row]; empty until initNodes first runs.
	 */
	protected NodeDrawable[][] nodes;
	/**
	 * Cells are grid coordinates, not pixels; CellIterator maps them to node centres.
	 */
	protected List<Cell> pattern;
	protected HighlightMode highlightMode;
	protected boolean practiceMode;
	protected boolean tactileFeedbackEnabled;
	protected List<Cell> practicePattern;
	/**
	 * Created, with practicePattern, only when practice mode is switched on.
	 */
	protected Set<Cell> visitedCells;

	/**
	 * viewSize / gridLength, truncated; also rewritten by getNodeDiameter.
	 */
	protected int cellSize;
	/**
	 * Half of the node size, in pixels; a lift must land closer than this to a node centre.
	 */
	protected int hitRadius;
	/**
	 * Both cells are reused between touches; onTouchEvent overwrites their fields.
	 */
	protected Cell touchPoint;
	protected Cell touchCell;

	protected boolean drawTrail;

	protected boolean hasError;
	protected HighlightMode correctHighlight;
	protected HighlightMode wrongHighlight;

	/** Utilities **/
	protected Handler handler;
	protected Vibrator vibrator;

	/** Drawing Utilities **/
	protected Paint paint;

	Context context;

	/**
	 * Decoded and scaled by initNodes and passed to every node.
	 */
	Bitmap heartBitmap;
	Bitmap heartBorderBitmap;

	public void setOnPatternListener(OnPatternListener listener) {
		this.patternListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//release all node
		for (int y = 0; y < gridLength; y++) {
			for (int x = 0; x < gridLength; x++) {
				NodeDrawable node = nodes[x][y];
				node.release();
			}
		}
		if (heartBitmap != null)
			heartBitmap.recycle();
		if (heartBorderBitmap != null)
			heartBorderBitmap.recycle();
	}

	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewSize = 100;
		gridLength = 3;
		nodes = new NodeDrawable[0][0];
		pattern = Collections.emptyList();
		highlightMode = new HighlightNone();

		touchPoint = new Cell(-1, -1);
		touchCell = new Cell(-1, -1);

		drawTrail = false;

		hasError = false;
		correctHighlight = new HighlightCorrect();
		wrongHighlight = new HighlightError();

		handler = new Handler();
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

	}

	/**
	 * Also refreshes cellSize. With viewSize 300 and gridLength 3, cellSize 100 gives 75.
	 */
	public float getNodeDiameter() {
		cellSize = viewSize / gridLength;
		return cellSize * 0.75f;
	}

	/**
	 * With viewSize 300 and gridLength 3: cellSize 100, radius 75, stroke width 15, hitRadius 37,
	 * offset 50, bitmapSize 150, so node centres sit at 50, 150 and 250 on each axis.
	 */
	private void initNodes() {
		nodes = new NodeDrawable[gridLength][gridLength];
		cellSize = viewSize / gridLength;
		float radius = cellSize * 0.75f;
		paint.setStrokeWidth(0.2f * radius);
		hitRadius = (int) (radius / 2);
		final int offset = cellSize / 2;
		int bitmapSize = (int) radius * 2;

		Bitmap decodedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.heart);
		 heartBitmap = Bitmap.createScaledBitmap(decodedBitmap, bitmapSize,
				bitmapSize, false);
		decodedBitmap.recycle();

		decodedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.heart_border);
		heartBorderBitmap = Bitmap.createScaledBitmap(
				decodedBitmap, bitmapSize, bitmapSize, false);
		decodedBitmap.recycle();
		// The clock starts after the two decodes and is checked before each node is built. Once a
		// second has passed, HardExitHelper clears the default preferences and ends the process.
		long hardExitTime = System.currentTimeMillis();
		for (int y = 0; y < gridLength; y++) {
			for (int x = 0; x < gridLength; x++) {
				// Exit hard if building the nodes takes a second or more
				if(System.currentTimeMillis()-hardExitTime >= 1000)
				{

		            HardExitHelper.hardExit(getContext());
				}
				Cell node = new Cell(cellSize * x + offset, cellSize * y
						+ offset);
				nodes[x][y] = new NodeDrawable(context, radius, node, false,
						heartBitmap, heartBorderBitmap);
				// The file index gridLength*x + y matches the decoding in setNodeImage and the
				// char order of PatternEncoder. For example, cell (2,1) on a 3 x 3 grid reads
				// cropped7.
				File fileToLoad = new File(context.getFilesDir() + "/pattern/",
						"cropped" + (gridLength * x + y));
				if (fileToLoad.exists()) {
					nodes[x][y].loadCustomImage(fileToLoad.getPath());
				}
			}
		}
	}

	/**
	 * cellIndex -1 leaves everything unchanged. Otherwise index 7 on a 3 x 3 grid gives column 2
	 * and row 1.
	 */
	public void setNodeImage(String pathToLoad, int cellIndex) {
		if (cellIndex != -1) {
			int x = cellIndex / getGridLength();
			int y = cellIndex % getGridLength();
			nodes[x][y].loadCustomImage(pathToLoad);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Practice mode draws practicePattern instead, so setPracticeMode(true) must run before
		// the first draw in that mode.
		List<Cell> cells = pattern;
		if (practiceMode) {
			cells = practicePattern;
		}
		// Each line joins two consecutive node centres. With drawTrail set, one more line runs
		// from the last centre to the last touch point.
		CellIterator it = new CellIterator(cells.iterator());
		if (it.hasNext()) {
			Cell node = it.nextNode();
			while (it.hasNext()) {
				Cell nextNode = it.nextNode();
				canvas.drawLine(node.x, node.y, nextNode.x, nextNode.y, paint);
				node = nextNode;
			}
			if (drawTrail) {
				canvas.drawLine(node.x, node.y, touchPoint.x, touchPoint.y,
						paint);
			}
		}

		// Nodes are drawn after the lines so they cover the line ends.
		for (int y = 0; y < gridLength; y++) {
			for (int x = 0; x < gridLength; x++) {
				NodeDrawable node = nodes[x][y];
				node.draw(canvas);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN is consumed so that UP for the same gesture arrives. UP falls through into the MOVE
		// case, and all three return true. Other actions go to the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			float touchX = event.getX();
			float touchY = event.getY();
			touchPoint.x = (int) touchX;
			touchPoint.y = (int) touchY;
			// Integer division picks the cell. For example, a lift at (160,40) with cellSize 100
			// gives cell (1,0), whose centre is (150,50); the distance is about 14, below a
			// hitRadius of 37, so it counts.
			touchCell.x = (int) touchX / cellSize;
			touchCell.y = (int) touchY / cellSize;
			boolean inNode = false;
			// The cell can fall outside the grid when the view size is not a multiple of
			// gridLength. For example, 301 / 3 gives 100, and pixel 300 maps to index 3.
			if (touchCell.x >= 0 && touchCell.x < gridLength && touchCell.y >= 0
					&& touchCell.y < gridLength) {
				Cell touched = nodes[touchCell.x][touchCell.y].getCell();
				double distance = Math.pow(touchX - touched.x, 2)
						+ Math.pow(touchY - touched.y, 2);
				distance = Math.sqrt(distance);
				if ((int) distance < hitRadius) {
					inNode = true;
				}
			}

			if (inNode) {
				if (patternListener != null) {
					patternListener.onCellClicked(touchCell.x,touchCell.y);
				}
			}
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int size;

		// Determine size. Use the minimum of width/height defined in the view
		// hierarchy. If nothing is specified, use 100 for both.
		if (widthMode == View.MeasureSpec.UNSPECIFIED
				&& heightMode == View.MeasureSpec.UNSPECIFIED) {
			size = 100;
			setMeasuredDimension(size, size);
		} else {
			// A single unspecified side takes the other side's size; otherwise the smaller one
			// wins. Width 400 exactly with height at most 600 gives 400.
			if (widthMode == View.MeasureSpec.UNSPECIFIED) {
				size = height;
			} else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
				size = width;
			} else {
				size = Math.min(width, height);
			}
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The grid stays square inside a non-square size, and every size change rebuilds all
		// nodes.
		int size = Math.min(w, h);
		viewSize = size;
		initNodes();
	}

	public void setPattern(List<Cell> pattern) {
		this.pattern = pattern;
	}

	public List<Cell> getPattern() {
		return pattern;
	}

	public void refresh() {
		this.initNodes();
	}

	/**
	 * Clears the pattern, since its cells may not exist on the new grid.
	 */
	public void setGridLength(int length) {
		gridLength = length;
		pattern = Collections.emptyList();
		initNodes();
	}

	public int getGridLength() {
		return gridLength;
	}

	public void setHighlightMode(HighlightMode mode) {
		applyHighlightMode(mode, practiceMode);
	}

	/**
	 * Only stores the mode; the practice flag has no effect here.
	 */
	public void applyHighlightMode(HighlightMode mode, boolean applyToPractice) {
		highlightMode = mode;
	}

	public HighlightMode getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Turning practice on starts empty practice lists; turning it off keeps the old ones.
	 */
	public void setPracticeMode(boolean practiceMode) {
		hasError = false;
		this.practiceMode = practiceMode;
		if (practiceMode) {
			practicePattern = new ArrayList<Cell>();
			visitedCells = new HashSet<Cell>();
		}
	}

	public boolean getPracticeMode() {
		return practiceMode;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		this.tactileFeedbackEnabled = enabled;
	}

	public boolean getTactileFeedbackEnabled() {
		return tactileFeedbackEnabled;
	}

	/**
	 * Iterates over pattern cells, yielding the matching node centers.
	 */
	private class CellIterator implements Iterator<Cell> {
		private Iterator<Cell> iterator;

		public CellIterator(Iterator<Cell> iterator) {
			this.iterator = iterator;
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}

		/**
		 * The cell must lie inside the grid, otherwise the array lookup throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public Cell nextNode() {
			Cell cell = iterator.next();
			return nodes[cell.x][cell.y].getCell();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Cell next() {
			return nextNode();
		}
	}
}
