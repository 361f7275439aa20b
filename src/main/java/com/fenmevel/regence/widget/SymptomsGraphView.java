/*
 * Draws a ring chart of percentage slices that grow in turn, with labels that fade in. setData
 * turns each value into a GraphData whose slice starts where the previous one ends, beginning at
 * startingAngle. layout runs once the view has a size and creates the off-screen bitmap, the
 * centre and radii, four radial gradients and a one-second alpha fade for the labels. Each onDraw
 * clears that bitmap, draws a shaded grey disc and then the slices in order, cuts a transparent
 * hole to leave a ring, and copies the bitmap to the screen canvas.
 */
package com.fenmevel.regence.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenmevel.regence.R;

import java.util.ArrayList;

public class SymptomsGraphView extends View {

    private int COLOR_OUTER_CIRCLE = Color.parseColor("#EBEBEB");
    private int COLOR_OUTER_CIRCLE_SHADE = Color.parseColor("#D1D1D1");

    private static final float MIN_DIFF = 10f;

    private float cx, cy;
    private float radiusOuterCircle;
    private float radiusInnerCircle;
    private RectF rectForCurve;
    private Paint circlePaint;
    private String[] tagArray;
    private Paint titlePaint, subTitlePaint;
    /**
     * Label alpha, 0 to 255, set by the animator started in layout and applied to titlePaint each
     * time text is drawn.
     */
    private int alpha;
    /**
     * Start of the first slice in degrees, measured clockwise from the 3 o'clock position as
     * drawArc does, so 60 puts it below and right of the centre.
     */
    private int startingAngle;

    private float mOuterCircleShade;
    private float mOuterCircleWidth;
    /**
     * Thickness of the visible ring: onDraw clears a centre hole whose radius is radiusInnerCircle
     * minus this value.
     */
    private int mCurveWidth;

    private Bitmap bitmap;
    private Canvas canvas;

    private ArrayList<GraphData> data = new ArrayList<GraphData>();
    private ArrayList<RadialGradient> gradients = new ArrayList<RadialGradient>();

    private int COLOR_TEXT = Color.parseColor("#114455");

    private int curveTitleSize = dpToPx(11);

    private int curveTitleCountSize = dpToPx(15);

    public SymptomsGraphView(Context context) {
        super(context);
        initValues(context);
    }

    public SymptomsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues(context);
    }

    private void initValues(Context context) {

        tagArray = new String[]{"Low", "Moderate", "High", "Urgent"};

        startingAngle = 60;

        mOuterCircleShade = dpToPx(1);

        mOuterCircleWidth = dpToPx(7);

        mCurveWidth = (int) context.getResources().getDimension(R.dimen.medication_tracking_graph_curve_width);

        curveTitleSize = (int) context.getResources().getDimension(R.dimen.med_graph_text_size_medium);

        curveTitleCountSize = (int) context.getResources().getDimension(R.dimen.med_graph_text_size_large);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(COLOR_TEXT);
        titlePaint.setTextSize(curveTitleCountSize);
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        subTitlePaint = new Paint(titlePaint);
        subTitlePaint.setAntiAlias(true);
        subTitlePaint.setTextSize(curveTitleSize);
        subTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0);
    }

    // Keeps the view square, using the smaller side without padding
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
        int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();

        int size = 0;

        // For example, 500 wide with 10 px padding on each side and 300 high with no padding gives
        // 480 against 300, so size is 300 and the measured size is 520 by 300.
        if(widthWithoutPadding > heigthWithoutPadding) {
            size = heigthWithoutPadding;
        } else {
            size = widthWithoutPadding;
        }

        setMeasuredDimension(getPaddingLeft() + size + getPaddingRight(), getPaddingTop() + size + getPaddingBottom());

    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Runs only for the first layout with a non-zero size; later size changes keep the bitmap,
        // centre and radii from that layout.
        if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            cx = (getWidth() >> 1);
            cy = (getHeight() >> 1);
            // A quarter of the width, so the disc spans half the view; a 400 px square view gets
            // centre (200, 200) and outer radius 100.
            radiusOuterCircle = (getWidth() >> 2);

            radiusInnerCircle = radiusOuterCircle - mOuterCircleWidth;

            int left = (int) (cx - radiusInnerCircle);
            int top = (int) (cy - radiusInnerCircle);
            int right = (int) (cx + radiusInnerCircle);
            int bottom = (int) (cy + radiusInnerCircle);

            rectForCurve = new RectF(left, top, right, bottom);

            canvas = new Canvas(bitmap);

            startPropertyAnimation(0, 255);

            // Added in tag order, so index 0 (Low) gets the first gradient and index 3 (Urgent)
            // the last; GraphData picks one by its own index.
            gradients.add(new RadialGradient((getWidth() >> 1), (getHeight() >> 1), (getWidth() >> 2), Color.parseColor("#a2e36d"), Color.parseColor("#24ac72"), android.graphics.Shader.TileMode.CLAMP));
            gradients.add(new RadialGradient((getWidth() >> 1), (getHeight() >> 1), (getWidth() >> 2), Color.parseColor("#e99d3a"), Color.parseColor("#ffe763"), android.graphics.Shader.TileMode.CLAMP));
            gradients.add(new RadialGradient((getWidth() >> 1), (getHeight() >> 1), (getWidth() >> 2), Color.parseColor("#fc936f"), Color.parseColor("#f58440"), android.graphics.Shader.TileMode.CLAMP));
            gradients.add(new RadialGradient((getWidth() >> 1), (getHeight() >> 1), (getWidth() >> 2), Color.parseColor("#cd3d3f"), Color.parseColor("#f87070"), android.graphics.Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas screenCanvas) {
        (circlePaint).setXfermode(null);
        (circlePaint).setColor(0);
        (circlePaint).setShader(null);

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        (circlePaint).setColor(COLOR_OUTER_CIRCLE_SHADE);
        canvas.drawCircle(cx, cy, radiusOuterCircle, (circlePaint));

        (circlePaint).setColor(COLOR_OUTER_CIRCLE);
        // The lighter disc is shifted right and down by mOuterCircleShade, so a sliver of the
        // darker disc shows at the top-left edge.
        canvas.drawCircle(cx + mOuterCircleShade, cy + mOuterCircleShade, radiusOuterCircle, (circlePaint));

        // Stops at the first slice that is still growing, so slices appear one after another; each
        // unfinished slice requests the next frame itself.
        for (int i = 0; i < data.size(); i++) {
            GraphData graphData = data.get(i);
            graphData.draw(canvas);
            if (!graphData.doDrawNext) {
                break;
            }
        }

        (circlePaint).setShader(null);
        (circlePaint).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR on the off-screen ARGB bitmap makes these pixels transparent, turning the pie into
        // a ring of width mCurveWidth.
        float radius = radiusInnerCircle - mCurveWidth;
        canvas.drawCircle(cx, cy, radius, (circlePaint));
        screenCanvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over the 160 baseline rather than by the display
        // density; with xdpi 320, dpToPx(7) gives 14.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    private class GraphData {
        private String value;
        private String tag;
        private float startingCurveAngle;
        private float angleForTakenItem;
        private float animationCount = 0;
        private RadialGradient gradient;
        private int index;

        public static final int INCREAMENT_FACTOR = 20;
        public boolean doDrawNext;

        public GraphData(int value, int index) {
            // A zero value leaves value null, which suppresses the label for this slice in
            // drawText.
            if (value != 0) {
                this.value = "" + value;
            }
            this.index = index;

            tag = tagArray[index];

            setGradient();
            doDrawNext = false;
            // Must run after the previous entry is already in data, which setData ensures by
            // adding entries in index order.
            calculateArcAngle(value, index);
        }

        private void setGradient() {
            if (gradients.size() > 0) {
                gradient = gradients.get(index);
            }
        }

        private void calculateArcAngle(float value, int index) {
            if (index == 0) {
                startingCurveAngle = startingAngle;
            } else {
                GraphData prevGraphData = data.get(index - 1);
                // startingCurveAngle is still 0 here, so this sets it to the previous slice's end
                // modulo 360; values 25 then 50 give a slice at 60 sweeping 90, then one at 150
                // sweeping 180.
                startingCurveAngle += (prevGraphData.startingCurveAngle + prevGraphData.angleForTakenItem) % 360;
            }

            // Each value is a percentage at 3.6 degrees per unit, so 100 fills the full 360.
            angleForTakenItem = (3.6f * value);
        }

        public void draw(Canvas canvas) {
            if (gradient == null) {
                setGradient();
            }
            (circlePaint).setShader(gradient);
            canvas.drawArc(rectForCurve, startingCurveAngle, animationCount, true, (circlePaint));
            drawText(canvas, startingCurveAngle, angleForTakenItem);
            updateAnimation();
        }

        private void updateAnimation() {
            if (!doDrawNext) {
                // This becomes true on the draw after the sweep reaches full size, and the clamp
                // below makes the float equality exact. For 90 degrees the sweeps drawn are 0, 20,
                // 40, 60, 80 and 90, and the sixth draw sets it; a value of 0 finishes on its
                // first draw.
                doDrawNext = animationCount == angleForTakenItem;
                animationCount += INCREAMENT_FACTOR;
                if (animationCount > angleForTakenItem) {
                    animationCount = angleForTakenItem;
                }

                invalidate();
            }
        }

        private void drawText(Canvas canvas, float startingCurveAngle, float angleForTakenItem) {
            if (value != null) {
                titlePaint.setAlpha(alpha);
                // Truncated to whole pixels; with cx 200 and an inner radius of 86, (200 + 86) >>
                // 1 gives 143.
                float distanceFromCenter = ((int) (cx + radiusInnerCircle)) >> 1;
                float angle = ((angleForTakenItem / 2) + startingCurveAngle) * (float) Math.PI / 180f;
                float tCenterX = (float) (cx + distanceFromCenter * Math.cos(angle));
                float tCenterY = (float) (cy + distanceFromCenter * Math.sin(angle));

                // Centres the bold number and the smaller " %" together as one run on the label
                // point, with the tag placed one sub-title text size below.
                float x = tCenterX - ((((int) titlePaint.measureText(value)) >> 1) + (((int) subTitlePaint.measureText(" %")) >> 1));
                canvas.drawText(value, x, tCenterY, titlePaint);
                x += titlePaint.measureText(value);
                canvas.drawText(" %", x, tCenterY, subTitlePaint);
                canvas.drawText(tag, tCenterX - (((int) subTitlePaint.measureText(tag)) >> 1), subTitlePaint.getTextSize() + tCenterY, subTitlePaint);
            }
        }
    }

    private void startPropertyAnimation(int startValue, int endValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                alpha = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Values are truncated to int, so 33.9 becomes 33. Each index also selects a tag from the
     * four-entry tagArray, so at most four values fit.
     */
    public void setData(float[] dataArray) {
        clearData();
        for (int i = 0; i < dataArray.length; i++) {
            data.add(new GraphData((int)dataArray[i], i));
        }
        invalidate();
    }

    public void clearData() {
        startingAngle = 60;
        data.clear();
    }
}
