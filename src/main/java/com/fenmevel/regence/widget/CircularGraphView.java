/*
 * Draws an animated ring chart of taken, missed and not-logged shares, labelling each slice with
 * its percentage and title. setCountValue turns counts into percentages, adds any difference from
 * 100 to one slice and resets GraphProgress. layout builds an offscreen bitmap, the geometry, the
 * gradients and a one-second label fade. Each onDraw paints the slices in order and grows the
 * current one by 20 degrees, starting the next only once it is finished. It then clears the centre
 * and copies the bitmap to screen.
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
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenmevel.regence.R;
import com.fenmevel.regence.utility.Utils;

import java.security.SecureRandom;

public class CircularGraphView extends View {

	private SecureRandom random;
	private int COLOR_TAKEN = Color.parseColor("#44BA71");
	private int COLOR_MISSED = Color.parseColor("#F6C952");
	private int COLOR_NOTLOGGED = Color.parseColor("#EC6263");
	// / grey
	private int COLOR_OUTER_CIRCLE = Color.parseColor("#EBEBEB");
	/**
	 * The darker grey is drawn first and the lighter grey on top, offset down and right by
	 * mOuterCircleShade, so a thin shade shows along the top-left rim.
	 */
	private int COLOR_OUTER_CIRCLE_SHADE = Color.parseColor("#D1D1D1");

	private int COLOR_TEXT = Color.parseColor("#114455");

	/**
	 * Every frame is drawn here first, so the CLEAR step that opens the centre erases only this
	 * bitmap's pixels before the bitmap is copied to the view.
	 */
	private Bitmap bitmap;
	private Canvas canvas;

	private float cx;
	private float cy;

	private float radiusOuterCircle;
	private float radiusInnerCircle;

	/** Percentage values. */
	private int countTaken = 0;
	private int countMissed = 0;
	private int countNotLogged = 0;
	/**
	 * While false, every frame starts the first slice at startingAngle degrees, measured clockwise
	 * from the 3 o'clock direction as Canvas.drawArc does.
	 */
	private boolean startWithRandomAngle = false;
	private int startingAngle = 100;

	private float mOuterCircleShade = dpToPx(1);
	private float mOuterCircleWidth = dpToPx(7);
	private int mCurveWidth = dpToPx(22);
	private int curveTitleSize;
	private int curveTitleCountSize;
	private boolean isToDrawGradient = true;
	private RectF rectForCurve;
	/**
	 * Label opacity from 0 to 255, set by the fade animator; it is null until the animator's first
	 * update.
	 */
	private Integer alpha;
	private GraphProgress graphProgress;
	private Shader mMissedGradient, mTakenGradient, mNotLoggedGradient;
	private boolean doDrawTaken = true;
	private boolean doDrawMissed = true;
	private boolean doDrawNotLogged = true;

	public CircularGraphView(Context context) {
		super(context);
		initValues(context);
	}

	public CircularGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initValues(context);
	}

	private void initValues(Context context) {
		random = new SecureRandom();
		mCurveWidth = (int) context.getResources().getDimension(R.dimen.medication_tracking_graph_curve_width);
		curveTitleSize = (int) context.getResources().getDimension(R.dimen.med_graph_text_size_medium);
		curveTitleCountSize = (int) context.getResources().getDimension(R.dimen.med_graph_text_size_large);
		graphProgress = new GraphProgress();
	}

	/**
	 * Forces a square: the smaller padded side wins and the padding is added back on both axes.
	 * For example, 400 by 300 with no padding measures as 300 by 300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
		int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();
		int size = 0;
		if (widthWithoutPadding > heigthWithoutPadding) {
			size = heigthWithoutPadding;
		}
		else {
			size = widthWithoutPadding;
		}
		setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		// Bitmap and geometry are built on the first layout and rebuilt whenever the size changes.
		if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// For a 300 px wide view, cx is 150 and the grey circle has radius 75, a quarter of
			// the width, which leaves room for labels outside it. With a 14 px outer width, the
			// slices fill radius 61.
			cx = getWidth() >> 1;
			cy = getHeight() >> 1;
			radiusOuterCircle = getWidth() >> 2;
			radiusInnerCircle = radiusOuterCircle - mOuterCircleWidth;
			int curveLeft = (int) (cx - radiusInnerCircle);
			int curveTop = (int) (cy - radiusInnerCircle);
			int curveRight = (int) (cx + radiusInnerCircle);
			int curveBottom = (int) (cy + radiusInnerCircle);
			rectForCurve = new RectF(curveLeft, curveTop, curveRight, curveBottom);
			canvas = new Canvas(bitmap);
			startPropertyAnimation(0,255);
			mMissedGradient = new RadialGradient(getWidth() >> 1, getHeight() >> 1, getWidth() >> 2, Color.parseColor("#cd3d3f"), 
																									 Color.parseColor("#f87070"), Shader.TileMode.CLAMP);
			mTakenGradient = new RadialGradient(getWidth() >> 1, getHeight() >> 1, getWidth() >> 2, Color.parseColor("#a2e36d"), 
																									  Color.parseColor("#24ac72"), Shader.TileMode.CLAMP);
			mNotLoggedGradient = new RadialGradient(getWidth() >> 1, getHeight() >> 1, getWidth() >> 2, Color.parseColor("#e99d3a"), 
																										Color.parseColor("#ffe763"), Shader.TileMode.CLAMP);
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setColor(COLOR_OUTER_CIRCLE_SHADE);
		canvas.drawCircle(cx, cy, radiusOuterCircle, paint);
		paint.setColor(COLOR_OUTER_CIRCLE);
		canvas.drawCircle(cx + mOuterCircleShade, cy + mOuterCircleShade, radiusOuterCircle, paint);
		int startingCurveAngle = random.nextInt() * 360;
		startingCurveAngle = startWithRandomAngle ? startingCurveAngle : startingAngle;
		paint.setDither(true);
		if (isToDrawGradient) {
			paint.setShader(mTakenGradient);
		}
		else {
			paint.setColor(COLOR_TAKEN);
		}

		// The counts hold percentages, so this gives 3.6 degrees per percent, truncated: 50 gives
		// 180. If all three are zero, 360 over zero is Infinity, and Infinity times zero is NaN,
		// which casts to 0.
		int angleForTakenItem = (int) (360d / (countMissed + countNotLogged + countTaken) * countTaken);
		
		// Sweeps only the portion animated so far. useCenter makes a pie wedge whose middle is
		// erased at the end of the frame.
		canvas.drawArc(rectForCurve, startingCurveAngle, graphProgress.takenCount, true, paint);
		if (doDrawTaken) {
			// A slice narrower than 20 degrees gets its label at the slice's start instead of its
			// middle.
			drawText(0, canvas, startingCurveAngle, angleForTakenItem >= 20 ? angleForTakenItem : 0);
		}
		// Advances the taken sweep and requests another frame; the missed slice is drawn only once
		// this marks taken finished.
		graphProgress.updateTaken(angleForTakenItem);
		if (graphProgress.takenDrawn) {
			paint.setDither(true);
			if (isToDrawGradient) {
				paint.setShader(mMissedGradient);
			}
			else {
				paint.setColor(COLOR_MISSED);
			}
			startingCurveAngle = (startingCurveAngle + angleForTakenItem) % 360;
			int angleForMissedItem = (int) (360d / (countMissed + countNotLogged + countTaken) * countMissed);
			canvas.drawArc(rectForCurve, startingCurveAngle, graphProgress.missedCount, true, paint);
			int newAngleForText = angleForMissedItem;
			// A slice under 20 degrees has its label angle widened by 20, or narrowed by 20 if the
			// previous slice is wide. drawText halves it, so the label moves 10 degrees forward or
			// back.
			if (angleForMissedItem < 20) {
				if (angleForTakenItem < 20)
					newAngleForText += 20;
				else
					newAngleForText -= 20;
			}
			if (doDrawMissed) {
				drawText(1, canvas, startingCurveAngle, newAngleForText);
			}
			graphProgress.updateMissed(angleForMissedItem);
			if (graphProgress.missedDrawn) {
				paint.setDither(true);

				if (isToDrawGradient) {
					paint.setShader(mNotLoggedGradient);
				}
				else {
					paint.setColor(COLOR_NOTLOGGED);
				}
				startingCurveAngle = (startingCurveAngle + angleForMissedItem) % 360;
				int angleForNotLoggedItem = (int) (360d / (countMissed + countNotLogged + countTaken) * countNotLogged);
				canvas.drawArc(rectForCurve, startingCurveAngle, graphProgress.notLoggedCount, true, paint);
				newAngleForText = angleForNotLoggedItem;
				if (angleForNotLoggedItem < 20 ) {
					if (angleForMissedItem < 20)
						newAngleForText += 20;
					else
						newAngleForText -= 20;
				}
				if (doDrawNotLogged) {
					drawText(2, canvas, startingCurveAngle, newAngleForText);
				}
				graphProgress.updateNotLogged(angleForNotLoggedItem);
			}
		}
		// CLEAR ignores shader and colour and erases a disc of radius radiusInnerCircle minus
		// mCurveWidth, leaving a ring mCurveWidth thick. With 61 and 22, the hole has radius 39.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float radius = radiusInnerCircle - mCurveWidth;
		canvas.drawCircle(cx, cy, radius, paint);
		c.drawBitmap(bitmap, 0, 0, new Paint());
	}

	private void drawText(int type, Canvas canvas, int startingCurveAngle, int angleForItem) {
		String percentCount = "";
		String title = "";
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(COLOR_TEXT);

		// Midway between radiusInnerCircle and cx (the distance to the side edge), so labels sit
		// outside the ring. With cx 150 and inner radius 61, they are 105.5 px from the centre.
		float distanceFromCenter = (int) (cx + radiusInnerCircle) / 2f;
		// Label angle is the start plus half the given angle, in radians. y grows downward, which
		// matches drawArc's clockwise sweep.
		float medianAngle = ((startingCurveAngle + (float) angleForItem / 2) * (float) Math.PI) / 180f;
		float tCenterX = (float) (cx + distanceFromCenter * Math.cos(medianAngle));
		float tCenterY = (float) (cy + distanceFromCenter * Math.sin(medianAngle));

		if (type == 0) {
			if (countTaken == 0)
				return;
			percentCount = "" + countTaken;
			title = "Taken";
		}
		else if (type == 1) {
			if (countMissed == 0)
				return;
			percentCount = "" + countMissed;
			title = "Missed";
		}
		else if (type == 2) {
			if (countNotLogged == 0)
				return;
			percentCount = "   " + countNotLogged;
			title = "Not\nLogged";
		}

		// normalPaint copies paint after this, so it inherits the colour and fading alpha but uses
		// the smaller regular face.
		paint.setAlpha(alpha);
		paint.setTextSize(curveTitleCountSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Paint normalPaint = new Paint(paint);
		normalPaint.setAntiAlias(true);
		normalPaint.setTextSize(curveTitleSize);
		normalPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		// The title lines are stacked 1.1 title sizes apart, with the last baseline one title size
		// below the label centre. The percentage goes 1.5 count sizes above that baseline. With
		// sizes 30 and 40 and centre y 100, this gives 97, 130 and 70.
		if (type == 2) {
			String[] lines = title.split("\n");
			float y = tCenterY + normalPaint.getTextSize();
			float y2 = tCenterY;
			for (int li = 0; li < lines.length; li++) {
				y2 = y - (lines.length - li - 1) * normalPaint.getTextSize() * 1.1f;
				canvas.drawText(lines[li], tCenterX - ((int) normalPaint.measureText(lines[li]) >> 1), y2, normalPaint);
			}
			y2 = y2 - paint.getTextSize() * 1.5f;
			float x = tCenterX - (((int) paint.measureText(percentCount) >> 1) + ((int) normalPaint.measureText(" %") >> 1));
			canvas.drawText(percentCount, x, y2, paint);
			canvas.drawText(" %", x + paint.measureText(percentCount), y2, normalPaint);
		}
		else {
			float x = tCenterX - (((int) paint.measureText(percentCount) >> 1) + ((int) normalPaint.measureText(" %") >> 1));
			canvas.drawText(percentCount, x, tCenterY, paint);
			x = x + +paint.measureText(percentCount);
			canvas.drawText(" %", x, tCenterY, normalPaint);
			canvas.drawText(title, tCenterX - ((int) normalPaint.measureText(title) >> 1), normalPaint.getTextSize() + tCenterY, normalPaint);
		}
	}

	/**
	 * Scales by horizontal physical dpi over DENSITY_DEFAULT (160), not by the density bucket: at
	 * an xdpi of 320, 7 dp gives 14 px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	private void startPropertyAnimation(int startValue, int endValue) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				alpha = (Integer) valueAnimator.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.start();
	}
	/**
	 * Afterwards the count fields hold whole percentages from Utils.getPercent, not the raw counts
	 * passed in.
	 */
	public void setCountValue(int countTaken, int countMissed, int countNotLogged) {
		int netCount = countMissed + countNotLogged + countTaken;
		this.countMissed = Utils.getPercent(countMissed, netCount);
		this.countTaken = Utils.getPercent(countTaken, netCount);
		this.countNotLogged = Utils.getPercent(countNotLogged, netCount);
		
		// Whatever the three percentages miss or exceed from 100 is handed to updateLargestOfThree
		// to add to one slice.
		final int totalPerecnt = this.countMissed + this.countNotLogged + this.countTaken;
		final int diff = (100 - totalPerecnt);
		
		updateLargestOfThree(diff);	
		graphProgress = new GraphProgress();
		invalidate();
	}

	/**
	 * If taken is strictly largest, the larger non-zero of missed and not-logged absorbs diff.
	 * Otherwise missed does if it is non-zero and not smaller, else not-logged does. For example,
	 * 33, 33, 33 gives diff 1 and missed becomes 34. With all three zero, nothing changes.
	 */
	private void updateLargestOfThree(int diff) {
		if (countTaken > countMissed && countTaken > countNotLogged)
			getsecondHighestValue(diff);
		else if (countMissed != 0 && countMissed >= countNotLogged) {
			countMissed = countMissed + diff;
			doDrawMissed = true;
		}
		else if (countNotLogged != 0 && countNotLogged >= countMissed) {
			countNotLogged = countNotLogged + diff;
			doDrawNotLogged = true;
		}
		else if (countNotLogged == countTaken && countNotLogged == countMissed)
			setforEqualValues(diff);
	}

	private void getsecondHighestValue(int diff) {
		if (countMissed >= countNotLogged && countMissed != 0) {
			countMissed = countMissed + diff;
			doDrawMissed = true;
		}
		else if (countNotLogged >= countMissed && countNotLogged != 0) {
			countNotLogged = countNotLogged + diff;
			doDrawNotLogged = true;
		}
	}

	private void setforEqualValues(int diff) {
		if (countMissed != 0) {
			countMissed = countMissed + diff;
			doDrawMissed = true;
		}
		else if (countNotLogged != 0) {
			countNotLogged = countNotLogged + diff;
			doDrawNotLogged = true;
		}
	}

	/**
	 * Holds each slice's sweep in degrees and a finished flag. Each update grows its sweep by
	 * INCREAMENT_FACTOR degrees, clamps it at the target and calls invalidate for the next frame.
	 */
	private class GraphProgress {
		public static final int INCREAMENT_FACTOR = 20;
		private int takenCount;
		private boolean takenDrawn;
		private int missedCount;
		private boolean missedDrawn;
		private int notLoggedCount;
		private boolean notLoggedDrawn;
		public void updateTaken(int angleForTakenItem) {
			// The flag is set from the value before this step, so it turns true one call after the
			// target is reached. For a target of 50 the sweep goes 0, 20, 40, 50, then finishes; a
			// target of 0 finishes on the first call.
			if (!graphProgress.takenDrawn) {
				graphProgress.takenDrawn = (graphProgress.takenCount == angleForTakenItem);
				graphProgress.takenCount += INCREAMENT_FACTOR;
				if (graphProgress.takenCount > angleForTakenItem)
					graphProgress.takenCount = angleForTakenItem;
				invalidate();
			}
		}
		
		public void updateMissed(int angleForMissedItem) {
			if (!graphProgress.missedDrawn) {
				graphProgress.missedDrawn = (graphProgress.missedCount == angleForMissedItem);
				graphProgress.missedCount += INCREAMENT_FACTOR;
				if (graphProgress.missedCount > angleForMissedItem)
					graphProgress.missedCount = angleForMissedItem;
				invalidate();
			}
		}
		
		public void updateNotLogged(int angleForNotLoggedItem) {
			if (!graphProgress.notLoggedDrawn) {
				graphProgress.notLoggedDrawn = (graphProgress.notLoggedCount == angleForNotLoggedItem);
				graphProgress.notLoggedCount += INCREAMENT_FACTOR;
				if (graphProgress.notLoggedCount > angleForNotLoggedItem)
					graphProgress.notLoggedCount = angleForNotLoggedItem;
				invalidate();
			}
		}
	}

}
