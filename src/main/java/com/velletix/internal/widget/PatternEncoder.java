package com.velletix.internal.widget;

import com.velletix.internal.Cell;

import java.util.List;

/**
 * Encodes a pattern as a string.
 */
public class PatternEncoder {

	/**
	 * Serializes the pattern, one byte per cell.
	 * 
	 * @param pattern
	 *            The cells of the pattern.
	 * @return The string built from the cell bytes, or an empty string for a
	 *         null pattern.
	 */
	public static String encode(List<Cell> pattern) {

		// A null pattern gives "", and an empty list also gives "".
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];

		for (int i = 0; i < patternSize; i++) {
			Cell node = pattern.get(i);
			// Each cell becomes one byte equal to x*3 + y. For example, (2,1) becomes 7.
			res[i] = (byte) (node.x * 3 + node.y);
		}

		return new String(res);
	}
}
