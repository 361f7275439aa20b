/*
 * Shows the image as a circle inside a ring and can run a one-shot progress sweep round that ring.
 * showDeviceConnectionAnimation starts the sweep. After that, each onDraw paints a pie wedge of
 * animationCount degrees and adds 20 degrees, invalidating until the wedge is full at 360. At 360
 * the listener's end callback fires and, in sync state, a pinned icon appears in the bottom-right
 * corner. removeDeviceAnimation resets the state so the sweep can run again. Image setters mark
 * the cached shader stale, as in the plain circular view.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmevel.regence.R;

public class CustomFitbitImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mStoke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strockWidth = 13;

    private Bitmap mBitmap;
    private Shader mShader;

    private boolean isDirty = false;

    /**
     * Drawn at size mDrawableSize in both directions, using only the intrinsic width.
     */
    private Drawable mPinnedDrawable;
    private int mDrawableSize;

    // ProgressBar Animation
    private FitbitAnimationListener listener;
    /**
     * Becomes true once the sweep reaches 360; until removeDeviceAnimation clears it,
     * showDeviceConnectionAnimation does not restart the sweep.
     */
    private boolean animamationEnd;
    private Paint circlePaint;
    /**
     * Canvas arc angles start at 3 o'clock and grow clockwise, so 60 puts the start of the sweep
     * at the lower right.
     */
    private int startAngle = 60;
    private int angleForTakenItem = 360;
    /**
     * Degrees added per frame: 360 / 20 gives 18 steps from 0 to a full circle.
     */
    public static final int INCREAMENT_FACTOR = 20;

    private boolean showDeviceAnimation;

    private LinearGradient gradient;

    private RectF rectForCurve;

    /**
     * Current sweep in degrees, from 0 up to angleForTakenItem.
     */
    private int animationCount;

    /**
     * Picks the sweep's gradient colours and decides whether the pinned icon is drawn after the
     * sweep.
     */
    private boolean isSyncDeviceScale;

    public CustomFitbitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context.getResources());
    }

    private void init(Resources res) {

        mPinnedDrawable = res.getDrawable(R.mipmap.icon_setting_right);
        mDrawableSize = mPinnedDrawable.getIntrinsicWidth();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec with the smaller size goes to both dimensions.
        int size = Utils.smallerMeasureSpec(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(size, size);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        isDirty = true;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        isDirty = true;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        isDirty = true;
        super.setImageURI(uri);
    }


    /**
     * Adds half the view's width and height to the two array entries in place; for example,
     * [10,20] on a 100x100 view becomes [60,70]. The array needs at least two elements.
     */
    public void getCenter(int[] posArray){
        posArray[0] = posArray[0] + getWidth()/2;
        posArray[1] = posArray[1] + getHeight()/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (getDrawable() != null && (mShader == null || isDirty)) {
            // A drawable other than a BitmapDrawable is drawn into a bitmap first.
            mBitmap = Utils.convertDrawableToBitmap(getDrawable());
            // Scaled to the view size so that the shader's pixels match view coordinates when the
            // circle is drawn.
            mBitmap = Bitmap.createScaledBitmap(mBitmap, getWidth(), getHeight(), true);
            mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);

            mStoke.setAntiAlias(true);
            mPaint.setDither(true);
            mStoke.setColor(Color.parseColor("#efefef"));

            isDirty = false;
        }

        float x, y, stoke_radius, radius;

        x = getWidth() / 2f;
        y = getHeight() / 2f;
        radius = Math.max(x, y);
        stoke_radius = radius;

        if (mBitmap != null) {

            // Paint order matters: ring first, then the sweep wedge over it, then the image circle
            // on top. Only the wedge's outer band, strockWidth wide, stays visible as a progress
            // ring.
            canvas.drawCircle(x, y, stoke_radius, mStoke);

            if(showDeviceAnimation) {
                drawAnimation(canvas);
            }

            canvas.drawCircle(x, y, radius - strockWidth, mPaint);

            // The icon is drawn only after the sweep has finished, and only for the sync state.
            if(animamationEnd&&isSyncDeviceScale) {
                mPinnedDrawable.setBounds(getWidth() - mDrawableSize, getHeight() - mDrawableSize, getWidth(), getHeight());
                mPinnedDrawable.draw(canvas);
            }
        }
    }

    /**
     * Clearing all three fields lets the next showDeviceConnectionAnimation replay the sweep from
     * zero degrees.
     */
    public void removeDeviceAnimation(){
        showDeviceAnimation = false;
        animamationEnd = false;
        animationCount = 0;
        invalidate();
    }

    private void drawAnimation(Canvas canvas){

        if( isSyncDeviceScale ) {
            // A diagonal gradient from top-left to bottom-right is created again on every
            // animation frame.
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                    Color.parseColor("#19c029"), Color.parseColor("#cef66d"),
                    Shader.TileMode.CLAMP);
        }else {
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                    Color.parseColor("#FF0000"), Color.parseColor("#FF0000"),
                    Shader.TileMode.CLAMP);
        }
        circlePaint.setShader(gradient);

        // Made once, from the size at the first animation frame, and reused on later frames.
        if (rectForCurve == null) {
            rectForCurve = new RectF();
            rectForCurve.set(0, 0, getWidth(), getHeight());
        }

        // The wedge is drawn first and only then advanced, so the first frame has a zero sweep and
        // the 360 wedge is drawn once before the end is reported.
        canvas.drawArc(rectForCurve, startAngle, (float)animationCount, true, circlePaint);

        updateAnimation();
    }

    /**
     * Steps 0, 20, ..., 360 with a redraw after each. The clamp keeps the exact equality check
     * reachable if the step does not divide the target, and the frame that meets 360 calls the end
     * handler.
     */
    private void updateAnimation() {

        if(animationCount == angleForTakenItem) {
            onProgressAnimationEnd();
        }else {
            animationCount += INCREAMENT_FACTOR;
            if (animationCount>angleForTakenItem) {
                animationCount = angleForTakenItem;
            }
            invalidate();
        }
    }

    /**
     * The guard fires the listener's end callback once per run; the redraw lets the pinned icon
     * appear.
     */
    private void onProgressAnimationEnd() {
        if(!animamationEnd) {
            if (listener != null)
                listener.onAnimationEnd();
            animamationEnd = true;
            invalidate();
        }
    }

    /**
     * Uses the width alone, which equals the height only when the view is square.
     */
    public float getRadius(){
        float x = getWidth() / 2f;
        return x;
    }

    /**
     * The sync flag is stored even when the sweep has already ended. A call during a running sweep
     * fires onAnimationStart again without resetting animationCount.
     */
    public void showDeviceConnectionAnimation(boolean isSyncDeviceState){
        isSyncDeviceScale = isSyncDeviceState;
        if( !animamationEnd ) {
            showDeviceAnimation = true;
            startAngle = 60;
            if (listener != null)
                listener.onAnimationStart();
            invalidate();
        }
    }

    public interface FitbitAnimationListener {

        /**
         * Called when the animation is started
         */
        void onAnimationStart();

        /**
         * Called when the animation is finished
         */
        void onAnimationEnd();
    }

    public FitbitAnimationListener getListener() {
        return listener;
    }

    public void setListener(FitbitAnimationListener listener) {
        this.listener = listener;
    }
}
