package com.velletix.internal.widget;

import com.velletix.internal.Cell;

import java.util.List;

/**
 * Encodes a pattern as a string.
 */
public class PatternEncoder {

	/**
	 * Serializes the pattern, one char per cell.
	 * 
	 * @param pattern
	 *            The cells of the pattern.
	 * @param gridLength
	 *            The side of the grid the cells come from.
	 * @return The string built from the cell chars, or an empty string for a
	 *         null pattern.
	 */
	public static String encode(List<Cell> pattern, int gridLength) {

		// A null pattern gives "", and an empty list also gives "".
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		char[] res = new char[patternSize];

		for (int i = 0; i < patternSize; i++) {
			Cell node = pattern.get(i);
			// Each cell becomes one char equal to x*gridLength + y. For example, (2,1) of a 3 x 3
			// grid becomes 7.
			res[i] = (char) (node.x * gridLength + node.y);
		}

		return new String(res);
	}
}
