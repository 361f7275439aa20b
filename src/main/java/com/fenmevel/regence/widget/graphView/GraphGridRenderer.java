package com.fenmevel.regence.widget.graphView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.fenmevel.regence.R;
import com.fenmevel.regence.utility.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * GraphGridRenderer draws the grid lines and the axis labels of the graph.
 */
public class GraphGridRenderer {


    private final CustomGraphView mGraphView;

    /**
     * the width of the label in the graph in pixels for vertical labels
     */
    private Integer mLabelHorizontalWidth;

    /**
     * the height of the label in the graph in pixels for horizontal labels
     */
    private Integer mLabelHorizontalHeight;

    /**
     * values to draw on the axis
     */
    private Map<Double, String> mStepsHorizontal;
    /**
     * Maps a pixel Y to the value shown there, as the horizontal map holds pixel X to label text;
     * both keep insertion order.
     */
    private Map<Double, Double> mStepsVertical;

    /**
     * paint grid lines
     */
    private Paint mPaintLine;

    /**
     * paint to draw the text
     */
    private Paint mPaintLabel;

    private Paint mPaintAxisTitle;

    /**
     * styling settings
     */
    protected Styles mStyles;

    /**
     * When false, no Y axis labels are drawn.
     */
    private  boolean doDrawVerticalSteps;

    private int mNumVerticalLabels;

    public final class Styles {

        /**
         * color of the grid lines
         */
        public int gridColor;

        /**
         * the padding of the labels in the graph
         * in pixels
         */
        public double padding;

        /**
         * color of static horizontal labels (text next to the viewport)
         */
        public int horizontalLabelsColor;

        /**
         * text size of axis labels
         */
        public float textSize;

        /**
         * extra space added to the height of the horizontal labels
         */
        int labelsSpace;

        /**
         * color of the vertical labels color next to the viewport
         */
        public int verticalLabelsColor;

        public Align verticalLabelsAlign;

        public Typeface typefaceLight;

        public Typeface typefaceRegular;

    }

    public GraphGridRenderer(CustomGraphView graphView, boolean doDrawVerticalStep) {
        mGraphView = graphView;
        mStyles = new Styles();
        resetStyles();
        doDrawVerticalSteps = doDrawVerticalStep;
        mNumVerticalLabels = 5;
    }
    /**
     * resets and reloads the styles
     */
    private void resetStyles() {

        TypedValue outValue = new TypedValue();
        mGraphView.getContext().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, outValue, true);




        // Vertical labels use the opaque color; grid lines and horizontal labels use the
        // translucent one.
        int mGridColor = Color.parseColor("#ff114455");
        int mTextColor = Color.parseColor("#aa114455");
        Context context = mGraphView.getContext();
        mStyles.verticalLabelsColor = mGridColor;
        mStyles.horizontalLabelsColor = mTextColor;
        mStyles.gridColor = mTextColor;
        mStyles.textSize = context.getResources().getDimension(R.dimen.med_report_text_size_small);
        mStyles.padding = Utils.dpToPx(context, 27);
        // A text size of 30 px leaves 6 px of extra label space.
        mStyles.labelsSpace = (int)mStyles.textSize / 5;
        mStyles.typefaceLight = Utils.getTypeface(mGraphView.getContext(), "Exo2-Light.ttf");
        mStyles.typefaceRegular = Utils.getTypeface(mGraphView.getContext(), "Exo2-Regular.ttf");
        mStyles.verticalLabelsAlign = Align.RIGHT;
        reloadStyles();
    }

    /**
     * sets the paints to styling values
     */
    public void reloadStyles() {
        // New paints are created, so settings made on the old ones since, such as typeface or
        // alignment, are dropped; call this after changing mStyles.
        mPaintLine = new Paint();
        mPaintLine .setColor(mStyles.gridColor);
        mPaintLine .setStyle(Style.STROKE);
        mPaintLine .setStrokeWidth(0f);

        mPaintLabel  = new Paint();
        mPaintLabel .setTextSize(getTextSize());
        mPaintLabel.setStyle(Style.FILL);
        mPaintLabel.setAntiAlias(true);

        mPaintAxisTitle = new Paint();
        mPaintAxisTitle.setTextSize(getTextSize());
        mPaintAxisTitle.setTextAlign(Align.CENTER);
    }

    /**
     * @return the text size of the horizontal labels in pixels
     */
    public float getHorizontalLabelTextSize() {
        return mPaintLabel.getTextSize();
    }

    public int getVerticalLabelsTextSize() {
        return (int) mPaintLabel.getTextSize();
    }

    public float getTextSize() {
        return mStyles.textSize;
    }

    public int getVerticalLabelsColor() {
        return mStyles.verticalLabelsColor;
    }

    public Align getVerticalLabelsAlign() {
        return mStyles.verticalLabelsAlign;
    }

    /**
     * Should be called if the graph size has been changed
     */
    public void invalidate() {
        // The next draw() recalculates both axes.
        mIsAdjusted = false;
    }

    /**
     * calcs the y axis divisions
     */
    protected boolean adjustVertical() {
        // draw() measures the label size only after adjust(), so the first draw returns here and
        // draws no labels; the steps are built on the next draw.
        if (mLabelHorizontalHeight == null) {
            return false;
        }

        double minY = mGraphView.getViewport().getMinY();
        double maxY = mGraphView.getViewport().getMaxY();

        // An all-zero range yields no labels and is retried on each draw.
        if (minY == maxY && maxY == 0d) {
            return false;
        }

        // Seven entries are built but only six are drawn. With min 50 and max 150 the step is 20
        // and values run 150, 130 … 50 from the content top to its bottom, then 30 one step below
        // it, which drawVerticalSteps leaves out.
        int numVerticalLabels = mNumVerticalLabels + 1;

        double mMinYLabel = minY;
        double mMaxYLabel = maxY;
        // If the range is less than 5, move the min 5 below the max to keep steps at 1

        double diff = mMaxYLabel - mMinYLabel;
        double stepsize = diff/5;
        // With max 8 and min 6 the step becomes 1 and min becomes 3, giving 8 down to 3; the new
        // min is written back into the viewport. Steps of 1 or more are not rounded, so a range of
        // 7 gives 1.4.
        if (stepsize < 1) {
            stepsize = 1; // only integer steps
            mMinYLabel = mMaxYLabel - (5); // min near max
        }

        // apply Y labels
        mGraphView.getViewport().setMinY(mMinYLabel);
        mGraphView.getViewport().setMaxY(mMaxYLabel);

        // now calc the values
        if (mStepsVertical != null) {
            mStepsVertical.clear();
        } else {
            mStepsVertical = new LinkedHashMap<>(numVerticalLabels);
        }
        double gheight = mGraphView.getGraphContentHeight();
        double mVal = mMaxYLabel;
        double mPixelY = mGraphView.getGraphContentTop();
        double stepSizePixel = gheight / 5d; // the height is divided into 5 steps
        for (int i = 0; i <= numVerticalLabels; i++) {
            mStepsVertical.put(mPixelY, mVal);
            mPixelY += stepSizePixel;
            mVal -= stepsize;
        }
        return true;
    }

    /**
     * calcs the x axis divisions
     */
    protected boolean adjustHorizontal() {
        int numHorizontalLabels = mGraphView.getNumHorizontalLabels();

        // At least one label, so the pixel step never divides by zero.
        if(numHorizontalLabels <= 0)
            numHorizontalLabels = 1;

        // now calc the values
        if (mStepsHorizontal != null) {
            mStepsHorizontal.clear();
        } else {
            mStepsHorizontal = new LinkedHashMap<>(numHorizontalLabels);
        }
        double gWidth = mGraphView.getGraphContentWidth();
        double mPixelX = mGraphView.getGraphContentLeft();
        // Same spacing as the data points in GraphData, so each label sits over its point.
        double stepSizePixel = gWidth / (float)numHorizontalLabels;

        ArrayList<String> horiz = mGraphView.getHorizontalEnteries();
        // No entries leaves the grid unadjusted, and it is retried on the next draw.
        if (horiz == null) return false;

        for (int i = 0; i < horiz.size(); i++) {
            if (mPixelX >= mGraphView.getGraphContentLeft()) { // only draw labels in viewport
                mStepsHorizontal.put(mPixelX, horiz.get(i));
            }
            mPixelX += stepSizePixel;
        }
        return true;
    }

    private boolean mIsAdjusted;

    /**
     * calculates the vertical and horizontal steps if not done yet
     *
     */
    protected void adjust() {
        if (!mIsAdjusted) {
            mIsAdjusted = adjustVertical();
            // The non-short-circuit & still runs adjustHorizontal when the vertical pass fails.
            mIsAdjusted = mIsAdjusted & adjustHorizontal();
        }
    }

    /**
     * calculates the width of the label of the vertical and the height
     * for horizontal labels.
     */
    protected void calcLabelHorizontalSize() {

        double testX = mGraphView.getViewport().getMaxX() * 0.783;
        String testLabel = "" + testX;

        Rect textBounds = new Rect();
        mPaintLabel.getTextBounds(testLabel, 0, testLabel.length(), textBounds);
        mLabelHorizontalWidth = textBounds.width();
        mLabelHorizontalHeight = textBounds.height();

        // count lines for multiline labels
        int parts = 1;
        byte[] chars = testLabel.getBytes();
        for (byte c : chars) {
            if (c == '\n') {
                parts += 1;
            }
        }
        mLabelHorizontalHeight = mLabelHorizontalHeight * parts;

        // consider font size
        mLabelHorizontalHeight = (int) Math.max(mLabelHorizontalHeight, mStyles.textSize);
        // The height is at least the text size and then grows by labelsSpace: bounds of 22 with a
        // text size of 30 give 36.
        mLabelHorizontalHeight = mLabelHorizontalHeight + mStyles.labelsSpace;

    }

    /**
     * draw the horizontal and vertical labels of the graph
     * on the canvas.
     */
    public void draw(Canvas canvas) {
        adjust();

        if(canvas != null) {
            if(mLabelHorizontalWidth == null) {
                calcLabelHorizontalSize();
            }
            if (mIsAdjusted) {
                drawVerticalSteps(canvas);
                drawHorizontalSteps(canvas);
            }
        }
    }

    /**
     * Draws the first entry and every getStepGap()-th entry after it, counting from 1; a step gap
     * of 0 throws ArithmeticException.
     */
    protected void drawHorizontalSteps(Canvas canvas) {

        mPaintLabel.setColor(mStyles.horizontalLabelsColor);
        mPaintLabel.setTypeface(mStyles.typefaceLight);
        int index = 1;
        int mStepGap = mGraphView.getStepGap();
        for (Entry<Double, String> e: mStepsHorizontal.entrySet()) {
            if(index%mStepGap == 0 || index == 1) {
                float y = (float) (mStyles.padding + mPaintLabel.getTextSize());
                float x = (float) ((double) e.getKey());

                boolean isLastSegment = false;


                // With gap 4 the entry at index 20 is the last segment, and with gap 1 index 7 is.
                // It gets a dashed line of width 1 and a dot of radius 6.9 instead of 3.
                if ((mStepGap != 1 && index/mStepGap == 5) || index/mStepGap == 7) {
                    isLastSegment = true;
                }

                if (isLastSegment) {
                    mPaintLine.setStrokeWidth(1);
                    mPaintLine.setPathEffect(new DashPathEffect(new float[] {5, 3}, 0));
                } else {
                    mPaintLine.setStrokeWidth(0f);
                    mPaintLine.setPathEffect(null);
                }
                 // The grid line runs from just under the label down to graphContentTop plus the
                 // full view height.
                 canvas.drawLine(x, y + mPaintLabel.getTextSize(), x, (float) (mGraphView.getGraphContentTop() + mGraphView.getHeight()), mPaintLine);


             // draw label


            mPaintLabel.setTextAlign(Align.CENTER);
            // Label and dot fall under the same check, so skipped entries draw nothing.
            String label = e.getValue();
            if (label == null) {
                label = "";
            }
                float r = 3;
            mPaintLabel.setColor(mStyles.horizontalLabelsColor);
                String[] lines = label.split("\n"); // count lines for multiline labels
                // Lines stack upward 1.1 text sizes apart from a base raised by lines × textSize /
                // 2.4, shifted left by textSize / 1.5.
                y = y - lines.length * getTextSize() / 2.4f; // first line
                for (int li = 0; li < lines.length; li++) {
                    float y2 = y - (lines.length - li - 1) * getTextSize() * 1.1f;
                    canvas.drawText(lines[li], x - mPaintLabel.getTextSize() / 1.5f, y2, mPaintLabel);
                }

                mPaintLabel.setColor(getVerticalLabelsColor());
                // The dot sits one text size below the label base, in the vertical labels color.
                y = y + mPaintLabel.getTextSize();
                if (isLastSegment) {
                    r = r * 2.3f;
                }
                canvas.drawCircle(x, y, r, mPaintLabel);


            }
            index++;
        }
    }

    public Map<Double, Double> getVerticalEnteries() {
        return mStepsVertical;
    }

    protected void drawVerticalSteps(Canvas canvas) {
        if (mStepsVertical == null || !doDrawVerticalSteps) {
            return;
        }

        mPaintLabel.setColor(getVerticalLabelsColor());
        mPaintLabel.setTypeface(mStyles.typefaceRegular);
        mPaintLabel.setTextSize(getTextSize());
        mPaintLabel.setTextAlign(getVerticalLabelsAlign());
        // draw vertical labels
        int labelsOffset ;  
        int index = 0;
        for (Entry<Double, Double> e: mStepsVertical.entrySet()) {
            // The last entry, one step below the content bottom, ends the loop instead of being
            // drawn.
            if (index != mStepsVertical.size() -1) {
                labelsOffset = 0;
                mPaintLabel.setTextAlign(Align.RIGHT);
				// Labels are right-aligned so they end at padding plus half the text size.
				labelsOffset += mStyles.padding + (getVerticalLabelsTextSize() / 2f);
            float x = labelsOffset ;
            float y = (float) (double) e.getKey();
            // Rounded to one decimal; whole values show without a fraction, so 8, 6.6 and 5.2 show as 8, 6.6 and 5.2.
            String[] lines = formatVerticalLabel(e.getValue()).split("\n"); // count lines for multiline labels
            // Shifts a one-line label down by 0.55 text sizes so it centers on its grid Y.
            y = y + lines.length * getTextSize() * 1.1f / 2; // first line
            for (int li = 0; li < lines.length; li++) {
                float y2 = y - (lines.length - li - 1) * getTextSize() * 1.1f;
                canvas.drawText(lines[li], x, y2, mPaintLabel);
            }
        } else {
            return;
        }
            index++;
        }

    }

    static String formatVerticalLabel(double value) {
        float f = Math.round(value * 10) / 10f;
        if (f == (int) f) {
            return String.valueOf((int) f);
        }
        return String.valueOf(f);
    }

    public Styles getStyles() {
        return mStyles;
    }

    /**
     * the height of the labels for horizontal axis
     * @return
     */
    public int getLabelHorizontalHeight() {
        // 0 until the label size has been measured.
        return mLabelHorizontalHeight == null ? 0 : mLabelHorizontalHeight;
    }

}
