/*
 * Abstract base for a plotted data series: it keeps the Coordinates it is given, reports the
 * ranges a graph view needs for scaling, and leaves drawing to subclasses. The X range is the
 * point count (positions 1 to size), while the Y range comes from the stored Y values with zeros
 * skipped. Subclasses record pixel positions of drawn points through registerDataPoint and can
 * clear them with resetDataPoints; graph views register through onGraphViewAttached.
 */
package com.fenmevel.regence.widget.graphView;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseGraphData {

	// ===========================================================
	// Fields
	// ===========================================================
	private final List<Coordinates> mData = new ArrayList<Coordinates>();

	@SuppressLint("UseSparseArrays")
	private Map<PointF, Coordinates> mDataPoints = new HashMap<PointF, Coordinates>();

	/**
	 * Series colour as ARGB, returned by getColor; protected so subclasses can change it.
	 */
	protected int mColor = 0xff114455;
	
	private List<CustomGraphView> mGraphViews = new ArrayList<CustomGraphView>();

	// ===========================================================
	// Constructors
	// ===========================================================

	public BaseGraphData(Coordinates[] values) {
		// Copies the array elements into the list, so the array itself is not kept; a null array
		// throws here.
		for (Coordinates d : values) {
			this.mData.add(d);
			
		}
	}

	/**
	 * Fixed at 1 because X is a 1-based position, not a stored value; it stays 1 even for an empty
	 * series, where getHighestValueX returns 0.
	 */
	public double getLowestValueX() {
		double lowest;
		lowest = 1;
		return lowest;
	}

	public double getHighestValueX() {
		double highest;

		highest = mData.size();
		return highest;
	}

	/**
	 * Zero Y values are skipped, so {0, 120, 90} gives 90. If every value is zero nothing is
	 * assigned in the loop and Integer.MAX_VALUE is returned; an empty series gives 0.
	 */
	public double getLowestValueY() {
		double lowest;
		if (this.mData.isEmpty()) {
			lowest = 0;
		} else {
			lowest = Integer.MAX_VALUE;
			for (int i = 0; i < this.mData.size(); i++) {
				final double value = (this.mData.get(i).getY());
				if (lowest > value && value !=0)
					lowest = value;
			}
		}
		return lowest;
	}

	/**
	 * Mirror of getLowestValueY: {0, 120, 90} gives 120, all zeros give Integer.MIN_VALUE, and an
	 * empty series gives 0.
	 */
	public double getHighestValueY() {
		double highest;
		if (this.mData.isEmpty()) {
			highest = 0;
		} else {
			highest = Integer.MIN_VALUE;
			for (int i = 0; i < this.mData.size(); i++) {
				final double value = (this.mData.get(i).getY());
				if (highest < value && value !=0)
					highest = value;
			}
		}
		return highest;
	}

	public Iterator<Coordinates> getValues() {
		return this.mData.iterator();
	}

	public int getColor() {
		return this.mColor;
	}

	/**
	 * Keyed by pixel position as a PointF; entries stay until resetDataPoints clears the map.
	 */
	protected void registerDataPoint(final float pXPixel, final float pYPixel,
			final Coordinates pDataPoint) {
		this.mDataPoints.put(new PointF(pXPixel, pYPixel), pDataPoint);
	}
	
	protected void resetDataPoints() {
		this.mDataPoints.clear();
	}

	public void onGraphViewAttached(CustomGraphView pGraphView) {
		mGraphViews.add(pGraphView);
	}

	public boolean isEmpty(){
		return mData.isEmpty();
	}

	/**
	 * Draws the series on the canvas, using the graph view's viewport and content area.
	 */
	public abstract void draw(CustomGraphView graphView, Canvas canvas);

}
