package com.fenmevel.regence.widget.graphView;

/**
 * One point of a graph. In the line graphs x is the day's time in epoch milliseconds, y the
 * reading (0 when there is none), index the 1-based position of the day in the series, and
 * manipulated marks a y filled in between two readings rather than read; the BP bar graph uses
 * x and y for diastolic and systolic.
 */
public class Coordinates {

	/**
	 * x and index are fixed once built; only y and the manipulated flag can change later.
	 */
	private final double x;
	private double y;
	private final int index;
	private boolean isManipulated;

	public Coordinates(double x, double y) {
		// Index 0 lies outside the 1-based day positions, so points built this way carry no day
		// position.
		this(x, y, 0, false);
	}

	public Coordinates(double x, double y, int index, boolean isManipulated) {
		this.x = x;
		this.y = y;
		this.index = index;
		this.isManipulated = isManipulated;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getIndex() {
		return index;
	}

	public boolean isManipulated() {
		return isManipulated;
	}

	public void setIsManipulated(boolean isManipulated) {
		this.isManipulated = isManipulated;
	}
}
