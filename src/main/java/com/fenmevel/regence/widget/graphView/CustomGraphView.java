package com.fenmevel.regence.widget.graphView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CustomGraphView extends View {

	/**
	 * @param context
	 *            the current context
	 * @param attrs
	 *            {@inheritDoc}
	 * @param defStyle
	 *            {@inheritDoc}
	 */
	public CustomGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGraphView(Context context) {
		super(context);

	}

	/**
	 * @return the height of the graph content area
	 */
	public abstract double getGraphContentHeight();

	public abstract double getGraphContentLeft();

	public abstract double getGraphContentTop();

	public abstract double getGraphContentWidth();

	public abstract List<GraphData> getGraphData();

	public abstract ArrayList<String> getHorizontalEnteries();

	public abstract int[] getManualBounds();

	public abstract int getNumHorizontalLabels();

	/**
	 * Checks if data has been added.
	 * 
	 * @return true if data has been added
	 */
	public abstract boolean hasData();

	/**
	 * @return the steps gaps between each step on horizntal axis
	 */

	public abstract int getStepGap();

	/**
	 * @return the horizontal line entries list that will be placed on vertical
	 *         axis which are used as grid lines
	 */
	public abstract Map<Double, Double> getVerticalEnteries();

	/**
	 * The offset is the pager's horizontal scroll, so goal lines are drawn in the pager's scrolled
	 * coordinates.
	 */
	public abstract void drawGoal(int firstGoal, int secGoal, Canvas canvas, int offset);

	/**
	 * returns the viewport object of the graph
	 */
	public abstract Viewport getViewport();

	/**
	 * is called when the goals have changed.
	 * 
	 * @param firstGoal
	 * @param secGoal
	 */
	public abstract void onGoalUpdate(int firstGoal, int secGoal);

}
