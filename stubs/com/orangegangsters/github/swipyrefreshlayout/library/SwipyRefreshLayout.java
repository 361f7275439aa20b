/*
 * Stand-in for com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout (the
 * SwipyRefreshLayout library is served by no registry this build reaches). A small working
 * pull-to-refresh layout written for this project.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. A vertical drag that starts while the child cannot scroll further
 * towards that edge (pulling down at the top, or up at the bottom) and goes further than
 * {@link #TRIGGER_DISTANCE_DP} turns refreshing on and calls
 * {@link OnRefreshListener#onRefresh(SwipyRefreshLayoutDirection)} with the edge it came from.
 * While refreshing a thin bar in the colour scheme's first colour is drawn along that edge, and no
 * new pull starts. Listens on both edges unless {@link #setDirection} says otherwise.
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** Finger travel, in dp, that starts a refresh. */
    public static final int TRIGGER_DISTANCE_DP = 64;
    private static final int BAR_HEIGHT_DP = 4;

    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mBarHeight;
    private final Paint mBarPaint = new Paint();

    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.BOTH;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int[] mColors = new int[]{0xff000000};

    /** Edge of the pull in progress, or of the running refresh; null when neither. */
    private SwipyRefreshLayoutDirection mPullEdge;
    private float mDownY;
    private boolean mBeingDragged;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DISTANCE_DP * density;
        mBarHeight = BAR_HEIGHT_DP * density;
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * @param direction the edges a pull is taken from: TOP, BOTTOM or BOTH.
     */
    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    /**
     * Shows or hides the refresh bar. Turning it on here does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            mRefreshing = refreshing;
            if (!refreshing) {
                mPullEdge = null;
            }
            invalidate();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * @param colors ARGB colours of the refresh bar; the first one is drawn.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                mPullEdge = null;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mPullEdge = null;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: keep the gesture to watch for a pull.
                mDownY = ev.getY();
                mBeingDragged = false;
                mPullEdge = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
                SwipyRefreshLayoutDirection edge = mPullEdge;
                // Travel away from the edge the pull started at: down for TOP, up for BOTTOM.
                float distance = edge == SwipyRefreshLayoutDirection.BOTTOM
                        ? mDownY - ev.getY() : ev.getY() - mDownY;
                boolean pulledFarEnough = mBeingDragged && distance > mTriggerDistance;
                mBeingDragged = false;
                if (pulledFarEnough) {
                    setRefreshing(true);
                    mPullEdge = edge;
                    if (mListener != null) {
                        mListener.onRefresh(edge);
                    }
                } else {
                    mPullEdge = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mPullEdge = null;
                return true;
            default:
                return true;
        }
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards an edge this layout
     * listens on and the child is already at that edge.
     *
     * @param dy finger travel since the down event; positive is downwards.
     */
    private void startDragIfPulled(float dy) {
        if (mBeingDragged || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        View child = getChildAt(0);
        if (dy > 0 && mDirection != SwipyRefreshLayoutDirection.BOTTOM
                && !child.canScrollVertically(-1)) {
            mPullEdge = SwipyRefreshLayoutDirection.TOP;
            mBeingDragged = true;
        } else if (dy < 0 && mDirection != SwipyRefreshLayoutDirection.TOP
                && !child.canScrollVertically(1)) {
            mPullEdge = SwipyRefreshLayoutDirection.BOTTOM;
            mBeingDragged = true;
        }
    }

    /**
     * Draws a still bar; the library shows a spinning circle that cycles through the scheme's
     * colours.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mRefreshing) {
            mBarPaint.setColor(mColors[0]);
            if (mPullEdge == SwipyRefreshLayoutDirection.BOTTOM) {
                canvas.drawRect(0, getHeight() - mBarHeight, getWidth(), getHeight(), mBarPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), mBarHeight, mBarPaint);
            }
        }
    }
}
