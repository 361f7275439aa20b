package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge drawn over the top right corner of a target view, such as the unread message
 * count on the message button. The constructor puts the target in a FrameLayout that takes the
 * target's place and layout params in its parent, and adds the badge to it, hidden; setText sets
 * the text, show and hide toggle it. A target without a parent gets no badge.
 */
public class BadgeView extends TextView {

    private static final int MARGIN_DP = 5;
    private static final int PADDING_DP = 5;
    private static final int RADIUS_DP = 8;
    /**
     * This is an ARGB colour string: partly transparent red.
     */
    private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");

    private final View mTarget;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;

        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(dipToPixels(RADIUS_DP));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(PADDING_DP);
        setPadding(padding, 0, padding, 0);
        // The badge stays hidden until show is called, even after setText.
        setVisibility(View.GONE);

        // The target must already be in its parent when the badge is constructed, otherwise no
        // badge is attached.
        attachToTarget(context);
    }

    private void attachToTarget(Context context) {
        ViewParent parent = mTarget.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams targetParams = mTarget.getLayoutParams();
        // The index and params are read before removal so the container takes exactly the target's
        // slot and size.
        int index = group.indexOfChild(mTarget);
        group.removeView(mTarget);

        FrameLayout container = new FrameLayout(context);
        group.addView(container, index, targetParams);
        // The target fills the container, which now carries the target's old layout params.
        container.addView(mTarget, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int margin = dipToPixels(MARGIN_DP);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        badgeParams.setMargins(0, margin, margin, 0);
        container.addView(this, badgeParams);
        group.invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Whether the badge was last shown rather than hidden, whether or not its screen is visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    private int dipToPixels(int dip) {
        // The result is truncated: for example, 5 dp at density 1.5 gives 7.5, which becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
