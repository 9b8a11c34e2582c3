package com.velletix.internal;

/**
 * A point of the pattern grid: grid coordinates in a drawn pattern, pixels for a node's centre.
 */
public class Cell {

	public int x;
	public int y;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Cell))
			return false;
		Cell cell = (Cell) other;
		return x == cell.x && y == cell.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
