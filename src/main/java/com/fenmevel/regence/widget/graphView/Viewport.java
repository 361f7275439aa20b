package com.fenmevel.regence.widget.graphView;

import android.graphics.RectF;

import java.util.List;

/**
 * Viewport holds and manages all properties of the graphview boundaries and
 * scalings
 */
public class Viewport {

    private final CustomGraphView mGraphView;

    // the visible area
    protected RectF mCurrentViewport = new RectF( );

    /**
     * Holds the data's range with top as the highest Y and bottom as the lowest, the reverse of
     * screen order.
     */
    protected RectF mCompleteRange = new RectF( );

    private boolean mYAxisBoundsManual;

    public void setmYAxisBoundsManual(boolean mYAxisBoundsManual) {
        this.mYAxisBoundsManual = mYAxisBoundsManual;
    }

    /**
     * @param graphView any graphview
     */
    Viewport(CustomGraphView graphView) {
        this.mGraphView = graphView;

    }

    public void calcCompleteRange() {
        List<GraphData> graphData = mGraphView.getGraphData();

        mCompleteRange.set(0f, 0f, 0f, 0f);
        // With no series everything here stays 0 and the current viewport keeps its old values.
        if (!graphData.isEmpty()) {
            mCompleteRange.bottom = (float) graphData.get(0).getLowestValueY();
            mCompleteRange.top = (float) graphData.get(0).getHighestValueY();
            double d;
            int i = 0;
            // Left and right are widened per series, so the X range covers every series.
            for (i=0; i<graphData.size(); i++) {
                d = graphData.get(i).getLowestValueX();
                mCompleteRange.left = (i == 0) ? (float) d : Math.min(mCompleteRange.left, (float) d);

                d = graphData.get(i).getHighestValueX();
                mCompleteRange.right = (i == 0) ? (float) d : Math.max(mCompleteRange.right, (float) d);

                d = graphData.get(i).getLowestValueY();
                // After the first series seeds the Y range, only positive values can widen it.
                if (mCompleteRange.bottom > d && d > 0) {
                    mCompleteRange.bottom = (float) d;
                }

                d = graphData.get(i).getHighestValueY();
                if (mCompleteRange.top < d && d > 0) {
                    mCompleteRange.top = (float) d;
                }
            }
            
            mCurrentViewport.top = mCompleteRange.top;
            mCurrentViewport.bottom = mCompleteRange.bottom;
            mCurrentViewport.left = mCompleteRange.left;
            mCurrentViewport.right = mCompleteRange.right;
            // A flat range gets 10 added on top so the Y range is never empty: all values at 80
            // give 80 to 90.
            if (mCurrentViewport.top == mCurrentViewport.bottom) {
                mCurrentViewport.top = mCurrentViewport.top + 10;
            }
            // use the manually set y bounds when they are active
            if (mYAxisBoundsManual) {
                // Index 0 is the minimum and 1 the maximum; they replace both ranges, and only
                // when data exists.
                int[] yBounds = mGraphView.getManualBounds();
                mCurrentViewport.bottom = mCompleteRange.bottom = yBounds[0];
                mCurrentViewport.top = mCompleteRange.top = yBounds[1];
            }
        }
    }

    /**
     * @return the highest x value of the complete range
     */
    public int getMaxX() {
        // Truncated toward zero.
        return (int)mCompleteRange.right;
    }

    /** Minimum Y-value of the current viewport */
    public double getMinY() {
        return mCurrentViewport.bottom;
    }

    public double getMaxY() {
        return mCurrentViewport.top;
    }

    public void setMaxY(double maxY) {
        mCurrentViewport.top = (float) maxY;
    }

    public void setMinY(double minY) {
        mCurrentViewport.bottom = (float) minY;
    }
}
