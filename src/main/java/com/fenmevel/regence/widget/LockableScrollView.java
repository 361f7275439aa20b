package com.fenmevel.regence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.QCUtility;

/**
 * ScrollView whose scrolling can be switched off. Its scroll bar is tinted with the button colour
 * from app preferences.
 */
public class LockableScrollView extends ScrollView {

    private boolean mScrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        QCUtility.ChangeColorScrollBar(LockableScrollView.this,AppPrefs.getAppPrefs(getContext()).getWLButtonColor(),getContext());
    }

    /**
     * The change takes effect from the next touch gesture.
     */
    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, ACTION_DOWN returns false, so this view does not take the
        // gesture and its later events skip it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Returning false while locked leaves every touch to the children, so they keep receiving
     * taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }
}
