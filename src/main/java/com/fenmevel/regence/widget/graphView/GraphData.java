/*
 * Renders one line series of the graph. draw maps each Coordinates value to a pixel position using
 * the viewport's Y range and the content area, and collects the points in parallel lists. From
 * those lists it builds a line path and a closed fill path below it, paints the fill with a
 * vertical gradient, then strokes the line and, depending on the label count, draws a circle per
 * point. A screen Y of 0 marks a value of 0, and such points are left out of the paths and the
 * dots. drawGoal adds dashed horizontal goal lines with text labels, mapped against the same Y
 * range.
 */
package com.fenmevel.regence.widget.graphView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.fenmevel.regence.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class GraphData extends BaseGraphData {
    private Path mPath;
    private Path mPathBackground;
    private Styles mStyles;
    private Paint mPaint;
    private Paint mPaintCircle;
    private Paint mPaintCircleStroke;
    private Paint mPaintBackground;
    private Paint mPaintGoal;
    public int dataCount;

    private Rect tempRect = new Rect();

    /**
     * Besides the goal text size, this picks the series color: a scale above 1 selects the
     * lower-alpha variant.
     */
    public void setTextSize(float graphGoalTextSize, float scale) {
        mPaintGoal.setTextSize(graphGoalTextSize);
        if (scale > 1) {
            mColor = 0x88114455;
        } else {
            mColor = 0xFF114455;
        }
    }

    /**
     *
     * @param values the data points of the graph
     */
    public GraphData(Coordinates[] values) {
        super(values);
        init();
    }
    /**
     * init paints
     */
    private void init() {
        mStyles = new Styles();

        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.BUTT );
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mPaintCircle = new Paint();
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setAntiAlias(true);

        mPaintCircleStroke = new Paint();
        mPaintCircleStroke.setStrokeCap(Paint.Cap.BUTT);
        mPaintCircleStroke.setStyle(Paint.Style.STROKE);
        mPaintCircleStroke.setAntiAlias(true);

        mPaintGoal = new Paint();
        mPaintGoal.setStyle(Paint.Style.FILL);
        mPaintGoal.setAntiAlias(true);
        mPaintGoal.setStrokeWidth(0f);
        mPaintGoal.setColor(Color.parseColor("#aa114455"));
        // Goal lines are dashed, 5 px drawn then 3 px skipped.
        mPaintGoal.setPathEffect(new DashPathEffect(new float[] {5, 3}, 0));

        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);


        mPathBackground = new Path();
        mPath = new Path();
    }

    @Override
    public void draw(CustomGraphView graphView, Canvas canvas) {

        resetDataPoints();
// get data
        double maxY = graphView.getViewport().getMaxY();
        double minY = graphView.getViewport().getMinY();
        // A thickness of 0 means unset; the 2dp default is stored once and kept for later draws.
        if (mStyles.thickness == 0) {
            mStyles.thickness = Utils.dpToPx(graphView.getContext(), 2);
        }
        Iterator<Coordinates> values = getValues();

        mPaint.setStrokeWidth(mStyles.thickness);
        mPaint.setColor(mColor);

        // The ring around each point uses half the line thickness.
        mPaintCircleStroke.setStrokeWidth(mStyles.thickness / 2f);
        mPaintCircleStroke.setColor(mColor);

        mPaintCircle.setColor(Color.WHITE);

        mPaintBackground.setColor(mStyles.backgroundColor);

        // reset path to make it reuseable
        mPathBackground.reset();
        // Both paths are reused across draws, so without the reset the previous frame's segments
        // would be drawn again.
        mPath.reset();


        float diffY = (float) (maxY - minY);

        float graphHeight = (float) graphView.getGraphContentHeight();
        float graphLeft = (float) graphView.getGraphContentLeft();
        float graphWidth = (float) graphView.getGraphContentWidth();
        float graphTop = (float) graphView.getGraphContentTop();
        // Point i sits i steps right of graphLeft, one step per horizontal label; with a width of
        // 700 and 7 labels, point 3 lands at graphLeft + 300.
        float pixelStep = graphWidth / (float) graphView.getNumHorizontalLabels();

        ArrayList<Float> endXArr = new ArrayList<>();
        ArrayList<Float> endYArr = new ArrayList<>();
        ArrayList<Boolean> doDrawCoordinate = new ArrayList<>();

        int  i = 0;
        while (values.hasNext()) {
            Coordinates value = values.next();

            double valY = value.getY();
            float y;

            // A value of 0 gets y 0, which becomes the endY 0 marker that drawPath and drawDots
            // skip.
            if (valY == 0) {
                y = 0 ;
            } else {
                valY =  (float) (valY - minY);
                // a value equal to the minimum is lifted slightly so it is still drawn
                float ratY = diffY == 0 ? 0 : (valY != 0 ? (float) valY : 0.01f) / diffY;
                // With minY 60, maxY 160, a value of 110 and a height of 200, the ratio is 0.5 and
                // y is 100. A value equal to minY gives 0.01 / 100, so y is 0.02 px: just above
                // the bottom, but not the 0 marker.
                y = graphHeight * ratY;
            }

            float endX = graphLeft + (i * pixelStep);
            // Screen Y grows downward, so the height above the minimum is subtracted from the
            // content bottom (graphTop + graphHeight).
            float endY = y == 0 ? 0 : graphTop - y + graphHeight;

            // mPoints
            endXArr.add(Float.valueOf(endX));
            endYArr.add(Float.valueOf(endY));
            doDrawCoordinate.add(!value.isManipulated());

            registerDataPoint(endX, endY, value);
            // The first point is also inserted at the front, at graphLeft with the same Y, so the
            // lists hold one more entry than there are values.
            if ( i == 0 ) {
                float  first_X=graphLeft;
                float  first_Y = y == 0? 0 : graphTop - y + graphHeight;

                endXArr.add(0, Float.valueOf(first_X));
                endYArr.add(0, first_Y);
                doDrawCoordinate.add(true);
            }

            i++;
        }

        // Finds the smallest endY, which is the highest point on screen; its coordinates become
        // the start of the gradient.
        float maxGraphHeight = Float.MAX_VALUE;
        float maxGraphWidth = 0;

        for (int j = 0; j < endXArr.size(); j++) {
            if (maxGraphHeight > endYArr.get(j)) {
                maxGraphHeight = endYArr.get(j);
                maxGraphWidth = endXArr.get(j);
            }
        }
        // The gradient runs vertically from that top point down to the content bottom, and CLAMP
        // keeps the end colors beyond that span.
        LinearGradient linearGradient = new LinearGradient(maxGraphWidth, maxGraphHeight, maxGraphWidth, graphTop + graphHeight, Color.parseColor("#71909a"), Color.WHITE, Shader.TileMode.CLAMP);
        mPaintBackground.setShader(linearGradient);

        // draw background + path
        drawPath(endXArr, endYArr, graphView.getHeight(), graphTop);

        // The fill is painted first so the line stays on top of it.
        canvas.drawPath(mPathBackground, mPaintBackground);
        canvas.drawPath(mPath, mPaint);

        // With more than 7 horizontal labels the circles are drawn only when dataCount is 1.
        if (graphView.getNumHorizontalLabels() > 7) {
            if (dataCount == 1) {
                drawDots(endXArr, endYArr, doDrawCoordinate, canvas);
            }
        } else {
            // Otherwise the circles are always drawn.
            drawDots(endXArr, endYArr, doDrawCoordinate, canvas);
        }
    }

    /**
     * Draws each point as a white disc inside a ring in the series color, so the points look
     * hollow over the line.
     */
    private void drawDots(ArrayList<Float> endXArr, ArrayList<Float> endYArr, ArrayList<Boolean> doDrawCoordinate, Canvas canvas) {
        float r = mStyles.dataPointsRadius;
        for (int j = 0; j < endXArr.size(); j++) {
            float endX = endXArr.get(j);
            float endY = endYArr.get(j);
            // Skips entries with the 0 marker and entries whose flag is false.
            if (doDrawCoordinate.get(j) && endY != 0) {
                mPaintCircle.setColor(Color.WHITE);
                canvas.drawCircle(endX, endY, r / 1.1f, mPaintCircle);
                canvas.drawCircle(endX, endY, r, mPaintCircleStroke);
            }
        }
    }

    /**
     * Builds mPath through every entry with a non-zero endY, and traces the same points into
     * mPathBackground, which then drops to height + graphTop at the last and first such X and
     * closes into the area under the line.
     */
    private void drawPath(ArrayList<Float> endXArr, ArrayList<Float> endYArr, int height, float graphTop) {
        int lastIndex = -1;
        int firstIndex = -1;
        boolean moveToDone = false;

        for (int i = 0; i < endXArr.size(); i++) {
            if (endYArr.get(i) != 0) {
                if (moveToDone == false) {
                    firstIndex = i;
                    mPathBackground.moveTo(endXArr.get(i), endYArr.get(i));
                    mPath.moveTo(endXArr.get(i), endYArr.get(i));
                    moveToDone = true;
                } else {
                    mPath.lineTo(endXArr.get(i), endYArr.get(i));
                    mPathBackground.lineTo(endXArr.get(i), endYArr.get(i));
                    lastIndex = i;
                }
            }
        }

        if (lastIndex != -1) {
            // If only one entry has a non-zero endY, lastIndex stays -1 and only the drop at the
            // first X is added.
            mPathBackground.lineTo(endXArr.get(lastIndex), height + graphTop);
        }

        if (firstIndex != -1) {
            mPathBackground.lineTo(endXArr.get(firstIndex), height + graphTop);
        }
        mPathBackground.close();
    }

    public void drawGoal(CustomLineGraph graphView, Canvas canvas, float currentGoal, float secGoal, float scaleX) {
        String firstGoalString = null;
        String secGoalString = null;

        // A secGoal of -1 means there is no second goal, so a single "Goal" label is used.
        if (secGoal != -1) {
            firstGoalString = "Sys Goal";
            secGoalString = "Dia Goal";
        } else {
            firstGoalString = "Goal";
        }

        drawGoal(graphView, canvas, currentGoal, scaleX, firstGoalString, true);
        // When secGoal is -1, this call returns at once and its null label is never read.
        drawGoal(graphView, canvas, secGoal, scaleX, secGoalString, false);
    }

    private void drawGoal(CustomLineGraph graphView, Canvas canvas, float currentGoal, float scaleX, String goalString, boolean left) {
        if (currentGoal != -1) {
            double maxY = graphView.getViewport().getMaxY();
            double minY = graphView.getViewport().getMinY();
            float graphHeight = (float) graphView.getGraphContentHeight();
            float graphLeft = (float) graphView.getGraphContentLeft();
            float graphWidth = (float) graphView.getGraphContentWidth();
            float graphTop = (float) graphView.getGraphContentTop();

            // The goal is clamped into the viewport so its line stays inside the content area.
            if (currentGoal < minY) {
                currentGoal = (float) minY;
            }
            if (currentGoal > maxY) {
                currentGoal = (float) maxY;
            }
            // This maps the goal to screen Y: with minY 60, maxY 160, a height of 200, a top of 10
            // and a goal of 110, the result is 200 - 2 × 50 + 10 = 110.
            currentGoal = (float) (graphHeight - (graphHeight / (maxY - minY)) * (currentGoal - minY) + graphTop);

            // The line is shifted by scaleX and extends 20 px past the right edge of the content.
            canvas.drawLine(scaleX + graphLeft, currentGoal, scaleX + graphLeft + graphWidth + 20l, currentGoal, mPaintGoal);
            mPaintGoal.getTextBounds(goalString, 0, goalString.length(), tempRect);
            // The first label ends twice its text width left of the right edge; the second ends
            // one text width left of the one-third mark, so the two labels do not overlap.
            if (left) {
                canvas.drawText(goalString, (scaleX + graphLeft + (left? graphWidth:graphWidth / 2) - tempRect.right * 2), currentGoal, mPaintGoal);
            } else {
                canvas.drawText(goalString, (scaleX + graphLeft + (left? graphWidth:graphWidth / 3) - tempRect.right), currentGoal, mPaintGoal);
            }

        }
    }


    /**
     * Per-series drawing settings read by draw and drawDots.
     */
    private class Styles {
        /**
         * the line is drawn with this line thickness
         */
        public int thickness;

        /**
         * the radius of the circles drawn on each datapoint
         */
        public float dataPointsRadius = 5;

        public int backgroundColor = Color.argb(100, 172, 218, 255);
    }
}
