/*
 * Draws three expanding, fading circles behind this layout's children, centered on a chosen child
 * image, while an animation is running. startAnimation finds the center and the largest radius and
 * creates the circles. From then on, each draw posts a delayed invalidate, so every circle grows
 * and fades by one step per frame. This repeats until stopAnimation clears the flag and the list.
 * The color comes from the stored button color, the timing from RippleView attributes, and a
 * listener is told when the animation starts and ends.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;

import java.util.ArrayList;

public class CustomRippleEffectViewGroup extends RelativeLayout {

    /**
     * Fill paint shared by all circles; each circle sets its own alpha just before drawing.
     */
    private Paint paint;
    private int rippleColor;
    /**
     * Delay in milliseconds between frames, also used in Circle.draw to turn a frame count into
     * elapsed time.
     */
    private int FRAME_RATE = 10;
    /**
     * Period in milliseconds of the first circle; the other two run 200 and 400 ms longer.
     */
    private int DURATION = 300;
    private int PAINT_ALPHA = 180;
    private Handler canvasHandler;
    /**
     * Largest radius a circle grows to: half the larger side minus ripplePadding, set in
     * startAnimation.
     */
    private float radiusMax = 0;
    private boolean animationRunning = false;
    /**
     * Ripple center in this view's coordinates; stays at -1 until the first startAnimation.
     */
    private float x = -1;
    private float y = -1;
    private int WIDTH;
    private int HEIGHT;
    private int ripplePadding;
    private Paint testPaint;
    private int minRadius;
    private RippleAnimationListener listener;
    /**
     * Posted FRAME_RATE ms after each draw that runs while the animation is on; the invalidate
     * calls draw again, which posts it again, forming the frame loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * Holds exactly three circles while running, because draw reads indices 0 to 2 directly.
     */
    private ArrayList<Circle> circles = new ArrayList<>();

    public CustomRippleEffectViewGroup(Context context) {
        super(context);
        init(context, null);
    }

    public CustomRippleEffectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRippleEffectViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview, so there paint and canvasHandler stay null and
        // only the children are drawn.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.RippleView);
            // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
            // color.
            rippleColor = Color.parseColor(AppPrefs.getAppPrefs(context).getWLButtonColor());

            // Indices into the RippleView styleable: duration, frame rate, alpha, padding
            DURATION = typedArray.getInteger(2, DURATION);
            FRAME_RATE = typedArray.getInteger(1, FRAME_RATE);
            PAINT_ALPHA = typedArray.getInteger(0, PAINT_ALPHA);
            ripplePadding = typedArray.getDimensionPixelSize(7, 0);
            canvasHandler = new Handler();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rippleColor);
            paint.setAlpha(PAINT_ALPHA);
            testPaint = new Paint();
            testPaint.setAntiAlias(true);
            testPaint.setStyle(Paint.Style.FILL);
            testPaint.setColor(Color.BLACK);
            // A ViewGroup skips its own drawing by default; clearing this flag makes draw run so
            // the circles appear.
            setWillNotDraw(false);
            setDrawingCacheEnabled(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (animationRunning) {
            // The next frame is only scheduled while animationRunning is true; after
            // stopAnimation, one pending invalidate still fires, but that draw schedules nothing.
            canvasHandler.postDelayed(runnable, FRAME_RATE);
            for(int i = 0; i < 3; i++) {
                circles.get(i).draw(canvas, paint);
            }
        }
        // Drawing the circles before super.draw places them underneath the children.
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for radiusMax; if startAnimation runs before the first layout, radiusMax is
        // -ripplePadding and the circles never grow.
        WIDTH = w;
        HEIGHT = h;
    }

    public void setAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    public void startAnimation(CustomFitbitImageView childView) {
        if (!animationRunning) {
            int [] viewLocation = new int[2];
            getLocationInWindow(viewLocation);
            int [] childViewLocation = new int[2];
            childView.getLocationInWindow(childViewLocation);
            // Subtracting the two window positions gives the child's top-left corner relative to
            // this view.
            int childLeft = childViewLocation[0] - viewLocation[0];
            int childTop = childViewLocation[1] - viewLocation[1];
            minRadius = (int)childView.getRadius();
            childView.getCenter(childViewLocation);
            // Example: a 400 x 600 view with 20 px padding gives 600 / 2 - 20 = 280 px.
            radiusMax = (float) (Math.max(WIDTH, HEIGHT));
            radiusMax /= 2;
            radiusMax -= ripplePadding;
            // Adding the child's radius to its top-left offset on each axis gives the circle
            // center.
            x = (minRadius + childLeft );
            y = (minRadius + childTop );
            animationRunning = true;
            // Different starting radii and periods 200 ms apart keep the three rings out of step.
            circles.add(new Circle(minRadius / 1.4f, DURATION));
            circles.add(new Circle(minRadius / 1.6f, DURATION + 200));
            circles.add(new Circle(minRadius / 1.2f, DURATION + 400));
            invalidate();
            if (listener != null) {
                listener.onAnimationStart();
            }
        }
    }

    /**
     * onAnimationEnd fires even if no animation was running.
     */
    public void stopAnimation() {
        animationRunning = false;
        circles.clear();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * One ring that grows 5 px per frame and fades linearly, then restarts from its starting
     * radius once its period has passed.
     */
    private class Circle {

        public float radius;
        public int alpha;
        public int timer;
        private float minRadius;
        private int duration;

        public Circle(float minRadius, int duration) {
            this.minRadius = minRadius;
            this.duration = duration;
            resetData();
        }

        private void resetData() {
            timer = 0;
            radius = minRadius;
            // Replaced on the next draw, which recomputes alpha from the timer.
            alpha = 200;
        }

        public void draw(Canvas canvas, Paint paint) {
            // Alpha falls linearly from PAINT_ALPHA to 0 over the period: with 180, 10 ms frames
            // and 300 ms, frame 15 gives 180 - 180 * 150 / 300 = 90.
            alpha = (int) (PAINT_ALPHA - (PAINT_ALPHA * ((float) timer * FRAME_RATE / duration)));
            paint.setAlpha(alpha);
            // Growth stops once the radius reaches radiusMax, which it can pass by up to 5 px.
            if (radius < radiusMax) {
                radius += 5f;
            }
            canvas.drawCircle(x, y, radius, paint);
            timer++;

            // With 10 ms frames and 300 ms this resets after 30 frames; time is counted in frames,
            // so the real cycle is longer when frames arrive late.
            if (duration <= timer * FRAME_RATE) {
                resetData();
            }
        }

    }

    public interface RippleAnimationListener {
        public void onAnimationStart();
        public void onAnimationEnd();
    }
}
