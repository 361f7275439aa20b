/*
 * Draws a horizontal step indicator for four labelled pages: a row of dots with labels above them,
 * connecting lines up to the current page, and a pulsing ring on the current dot. The pulse comes
 * from a ValueAnimator that runs between the default and glowing radii forever and redraws only
 * the glow rectangle. It starts in the constructor, is cancelled on detach and is started again on
 * attach. onPageChange sets a new page and starts a connector line that grows 10px on each draw
 * until it reaches its end point. onLayout works out dotsMargin, the distance between dot centres.
 */
package com.fenmevel.regence.widget;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.Utils;

public class CustomPageIndicator extends View {

	private final Paint mPaintGlowStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintDefaultCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintDefaultStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintDefaultLineStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mCurrentPage = 0;

	/**
	 * Must match the four labels in drawText; onLayout divides by totalPageCount - 1, so the value
	 * must be above 1.
	 */
	private int totalPageCount = 4;
	/**
	 * Computed while the object is being built, from the horizontal dpi rather than the density
	 * bucket.
	 */
	private int textSize  = dpToPx(14);

	/**
	 * True while the connector line towards the new page is still growing.
	 */
	private boolean isPageChanged;

	/**
	 * X coordinates of the animated connector: where it starts, how far it has grown, and where it
	 * stops. The end point grows by one dotsMargin per page change.
	 */
	private float lineStratingPoint,lineMidPoint,lineEndPoint;
	private float mAnimatedRadius;

	/**
	 * Area invalidated on each pulse frame; it stays empty until the first draw has set it.
	 */
	private Rect glowingCircleRect = new Rect();

	private float widthAvailable;
	private float dotsMargin;
	private int left;
	private float top;

	private float mDefaultRadius;
	private float mGlowingRadius;

	private Typeface mTypefaceBold;
	private Typeface mTypefaceRegular;

	private ValueAnimator mGlowAnimator;

	public CustomPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circlePageIndicatorStyle);
	}

	public CustomPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Returning early in the layout editor leaves mGlowAnimator null, so the attach and detach
		// handlers do nothing there.
		if (isInEditMode()) {
			return;
		}

		//Load defaults from resources
		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.white);
		// The stroke colour comes from a stored preference string; Color.parseColor throws if that
		// string cannot be parsed.
		final int defaultStrokeColor = Color.parseColor(AppPrefs.getAppPrefs(context).getWLButtonColor());

		final float defaultStrokeWidth = res.getDimension(R.dimen.ob_create_ur_profile_default_circle_storke);
		final float defaultLineStrokeWidth = res.getDimension(R.dimen.ob_create_ur_profile_default_Line_storke);

		final float defaultRadius = res.getDimension(R.dimen.ob_create_ur_profile_default_circle_radius);
		final float glowStrokeWidth = res.getDimension(R.dimen.ob_create_ur_profile_glowing_circle_storke);

		final float glowRadius = res.getDimension(R.dimen.ob_create_ur_profile_glowing_circle_radius);

		//Retrieve styles attributes
		TypedArray a =
				context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

		mPaintDefaultCircle.setStyle(Paint.Style.FILL);
		mPaintDefaultCircle.setColor(defaultPageColor);

		mPaintDefaultStroke.setStyle(Paint.Style.STROKE);
		mPaintDefaultStroke.setColor(defaultStrokeColor);
		// One styled attribute index supplies all three stroke widths, so setting it gives every
		// stroke paint the same width; another single index does the same for both radii below.
		mPaintDefaultStroke.setStrokeWidth(a.getDimension(3, defaultStrokeWidth));

		mPaintDefaultLineStroke.setStyle(Paint.Style.STROKE);
		mPaintDefaultLineStroke.setColor(defaultStrokeColor);
		mPaintDefaultLineStroke.setStrokeWidth(a.getDimension(3, defaultLineStrokeWidth));

		mPaintGlowStroke.setStyle(Paint.Style.STROKE);
		mPaintGlowStroke.setColor(defaultStrokeColor);
		mPaintGlowStroke.setStrokeWidth(a.getDimension(3, glowStrokeWidth));

		mDefaultRadius = a.getDimension(6, defaultRadius);
		mGlowingRadius = a.getDimension(6, glowRadius);

		mTextPaint.setColor(res.getColor(R.color.app_text_color));
		mTextPaint.setTextSize(textSize);

		mTypefaceBold = Utils.getTypeface(context,"Exo2-SemiBold.ttf");
		mTypefaceRegular = Utils.getTypeface(context,"Exo2-Light.ttf");

		// The pulse starts here, before the view is attached.
		startCircleAnimation(mDefaultRadius,mGlowingRadius);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Leaves room for four dot diameters. With a width of 400, no padding and a radius of 10,
		// this is 320, so dotsMargin = 320/3 + 20 ≈ 126.7; dot centres fall at 10, 136.7, 263.3
		// and 390, the last one ending exactly at the right edge.
		widthAvailable = (right - left) - getPaddingLeft() - getPaddingRight() - (4 * 2 * mDefaultRadius) ;
		this.left = 0;

		dotsMargin = (widthAvailable / (totalPageCount - 1)) + (2 * mDefaultRadius);
	}

	private void startCircleAnimation(float start, float end) {
		new FloatEvaluator();
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
		valueAnimator.setDuration(800);
		// Infinite repeats in REVERSE mode make the radius swing from start to end and back, 800ms
		// each way.
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				mAnimatedRadius = (Float) valueAnimator.getAnimatedValue();
				// Only the last glow rectangle is redrawn, so the connector animation advances
				// only on full redraws.
				invalidate(glowingCircleRect);

			}
		});

		mGlowAnimator = valueAnimator;
		valueAnimator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The isStarted check stops a second attach from restarting an animator that is already
		// running.
		if (mGlowAnimator != null && !mGlowAnimator.isStarted()) {
			mGlowAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mGlowAnimator != null) {
			mGlowAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The fill is shrunk by half the stroke width so that it sits inside the stroke ring; the
		// ring itself is drawn only when this shrink happened.
		float radius = mDefaultRadius;
		if (mPaintDefaultStroke.getStrokeWidth() > 0) {
			radius -= mPaintDefaultStroke.getStrokeWidth() / 2.0f;
		}

		// Draw pages
		float dX;
		int tempX = 0;
		dX =  left + getPaddingLeft() + mDefaultRadius;
		// Baseline y for the dots, measured from the bottom padding; the labels are placed above
		// it.
		top = getPaddingBottom() + (3 * mDefaultRadius);

		// Draws the growing connector from its start to its current point, then advances it so
		// that the next frame extends it.
		if( isPageChanged && mCurrentPage > 0 ){
			canvas.drawRect((int) lineStratingPoint, (int) top, (int) lineMidPoint, (int) (top-1f), mPaintDefaultLineStroke);
			updateLineProgress();
		}

		// tempX holds the right edge of the previous completed dot, and is the start of the next
		// static connector.
		for (int iLoop = 0; iLoop < totalPageCount; iLoop++) {
			if( mCurrentPage == iLoop ) {
				setGlowingRect(dX,top);
				canvas.drawCircle(dX, top, mAnimatedRadius, mPaintGlowStroke);
			}
			// Each page before the current one is joined to the dot before it by a finished line.
			if (mCurrentPage > iLoop) {
				if( tempX != 0 )
					canvas.drawRect( tempX, (int)top, (int)dX, (int) (top-1f), mPaintDefaultLineStroke);
				tempX = (int) (dX + mDefaultRadius);
			}

			// Once the growth animation is done, the line into the current dot is drawn as a
			// static line.
			if( mCurrentPage == iLoop && (!isPageChanged) && iLoop > 0 )
				canvas.drawRect( tempX, (int)top, (int)dX, (int) (top - 1f), mPaintDefaultLineStroke);


			if (mPaintDefaultCircle.getAlpha() > 0) {
				canvas.drawCircle(dX, top, radius, mPaintDefaultCircle);
			}

			if (radius != mDefaultRadius) {
				canvas.drawCircle(dX, top, mDefaultRadius, mPaintDefaultStroke);
			}

			drawText(canvas,iLoop,dX);

			dX += dotsMargin;
		}
	}

	private void drawText(Canvas canvas, int position,float dX){
		String text = null;
		switch (position) {
			case 0:
				text = "About You";
				break;
			case 1:
				text = "About Us";
				break;
			case 2:
				text = "Medicine";
				break;
			case 3:
				text = "Care Team";
				break;
		}

		if( position == mCurrentPage )
			mTextPaint.setTypeface(mTypefaceBold);
		else
			mTextPaint.setTypeface(mTypefaceRegular);

		// Centres the label on the dot; half its width comes from a right shift, and it sits one
		// text size plus one dot diameter above the baseline.
		canvas.drawText(text, dX - ((int) mTextPaint.measureText(text) >> 1),
				top - (mTextPaint.getTextSize()) - (2 * mDefaultRadius), mTextPaint);
	}

	/**
	 * Each draw adds 10px and redraws only the line strip. With dotsMargin ≈ 126.7, 13 steps pass
	 * the end; then the point is clamped and the animation flag is cleared.
	 */
	private void updateLineProgress(){
		if( lineMidPoint < lineEndPoint ) {
			lineMidPoint = lineMidPoint + 10f;
			invalidate((int) lineStratingPoint, (int) (top-1f), (int) (lineEndPoint), (int) (top));
		}else{
			lineMidPoint = lineEndPoint;
			isPageChanged = false;
		}
	}

	private  void setGlowingRect(float cx,float cy){
		// The region reaches one and a half glow radii from the centre, which covers the pulsing
		// ring and its stroke.
		float margin = mGlowingRadius/2;
		glowingCircleRect.set(Math.abs((int)(cx-mGlowingRadius-margin)),Math.abs((int)(cy-mGlowingRadius-margin)),Math.abs((int)(cx+mGlowingRadius+margin)),Math.abs((int) (cy+mGlowingRadius + margin)));
	}


	/**
	 * Ignores page indexes at or above the page count, and the page already shown. Every accepted
	 * call moves lineEndPoint forward by exactly one dotsMargin and restarts the growth from the
	 * previous end point.
	 */
	public void onPageChange(int page) {

		if( page >= totalPageCount || page == mCurrentPage)
			return;

		mCurrentPage = page;
		isPageChanged = true;
		lineStratingPoint = ((lineEndPoint != 0f) ? lineEndPoint :  left + getPaddingLeft() + mDefaultRadius );
		lineMidPoint = lineStratingPoint;
		lineEndPoint = lineEndPoint + dotsMargin;
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), measureShort(heightMeasureSpec));
	}

	/**
	 * An EXACTLY spec is used as given. Otherwise the height is 3 radii plus the vertical padding
	 * plus 1; for example, radius 10 with no padding gives 31, capped by an AT_MOST size.
	 */
	private int measureShort(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the height
			result = (int)(3 * mDefaultRadius + getPaddingTop() + getPaddingBottom() + 1);

			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}
