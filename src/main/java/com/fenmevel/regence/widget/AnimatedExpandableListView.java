package com.fenmevel.regence.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with a height animation
 * (expandGroupWithAnimation, collapseGroupWithAnimation). Its adapter must extend
 * AnimatedExpandableListAdapter: while a group animates, the adapter gives that group a single
 * row that draws the group's children and grows or shrinks; afterwards the real rows are back.
 * A group that is off screen, or whose rows would be, opens and closes at once.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Duration in milliseconds of every opening and closing animation.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * This is null when the adapter is not an AnimatedExpandableListAdapter, and then both
     * WithAnimation methods fall back to plain expandGroup and collapseGroup.
     */
    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An adapter that is not an AnimatedExpandableListAdapter is used as is, and its groups open
     * and close without animation.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            mAdapter = (AnimatedExpandableListAdapter) adapter;
            // The adapter needs the list so it can collapse the group when a closing animation
            // ends.
            mAdapter.setParent(this);
        } else {
            mAdapter = null;
        }
    }

    /**
     * Expands the group, animated when its rows will be on screen. Before the list is laid out
     * the group opens animated once it is shown. Returns false if the group is already expanded
     * or animating.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (mAdapter == null) {
            return expandGroup(groupPos);
        }
        // Starting again while a group animates would overwrite its adapter entry. The first
        // animator would keep running and, when it ends, remove the new entry.
        if (mAdapter.isAnimating(groupPos) || isGroupExpanded(groupPos)) {
            return false;
        }
        View groupView = getVisibleGroupView(groupPos);
        if (getChildCount() > 0) {
            // If the group row's bottom is at or below the list's height, the children would open
            // below the visible area, so there is nothing to animate.
            if (groupView == null || groupView.getBottom() >= getHeight()) {
                return expandGroup(groupPos);
            }
            // Example: in a 1000 px list with the group row ending at 400, the animated row is
            // filled with up to 600 px of children.
            mAdapter.startAnimation(groupPos, true, getHeight() - groupView.getBottom());
        } else {
            // not laid out yet: the space below the group is not known
            mAdapter.startAnimation(groupPos, true, 0);
        }
        // startAnimation must come before this call. The list then asks for the group's children,
        // gets a count of 1, and shows the animated row.
        return expandGroup(groupPos);
    }

    /**
     * Collapses the group, animated when the group is on screen; the group is collapsed when the
     * animation ends. Returns false if the group is not expanded or is animating.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (mAdapter == null) {
            return collapseGroup(groupPos);
        }
        if (mAdapter.isAnimating(groupPos) || !isGroupExpanded(groupPos)) {
            return false;
        }
        View groupView = getVisibleGroupView(groupPos);
        // An off-screen group collapses at once, and no animation entry is made.
        if (groupView == null || groupView.getBottom() >= getHeight()) {
            return collapseGroup(groupPos);
        }
        // collapseGroup is not called here. The group stays expanded until the animator ends, so
        // isGroupExpanded stays true while it shrinks.
        mAdapter.startAnimation(groupPos, false, getHeight() - groupView.getBottom());
        // the group now shows one row: its children shrinking away
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * The row view of the group if it is on screen, else null.
     */
    private View getVisibleGroupView(int groupPos) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPos));
        // The difference is negative when the group is scrolled above the first visible row, and
        // too large when it is below the last.
        int index = flatPosition - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount()) {
            return getChildAt(index);
        }
        return null;
    }

    /**
     * Adapter for AnimatedExpandableListView. Subclasses give their children through
     * getRealChildView and getRealChildrenCount instead of getChildView and getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Separate view types mean the list only passes an AnimationView back as convertView for
         * the animated row. A real row's recycled view never reaches the AnimationView path, and
         * the reverse also holds.
         */
        private static final int CHILD_TYPE_REAL = 0;
        private static final int CHILD_TYPE_ANIMATION = 1;

        /* running animations by group position */
        private final SparseArray<GroupAnimation> mAnimations = new SparseArray<GroupAnimation>();
        private AnimatedExpandableListView mParent;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        private void setParent(AnimatedExpandableListView parent) {
            mParent = parent;
        }

        private boolean isAnimating(int groupPosition) {
            return mAnimations.get(groupPosition) != null;
        }

        /**
         * space is the height below the group row up to the list's bottom, 0 if unknown.
         */
        private void startAnimation(int groupPosition, boolean expanding, int space) {
            // Only the entry is made here. The animator starts later in getChildView, once the
            // list has a width to measure the children against.
            GroupAnimation animation = new GroupAnimation();
            animation.expanding = expanding;
            animation.space = space;
            mAnimations.put(groupPosition, animation);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            if (isAnimating(groupPosition)) {
                // While animating, one row stands for all children. The method is final so that
                // subclasses cannot bypass this.
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return isAnimating(groupPosition) ? CHILD_TYPE_ANIMATION : CHILD_TYPE_REAL;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            final GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            AnimationView animationView = convertView instanceof AnimationView
                    ? (AnimationView) convertView : new AnimationView(parent.getContext());
            // The animator resizes this view; the last view handed out for the group is the one
            // that moves.
            animation.view = animationView;
            // before the list has its size the children cannot be measured; the list asks again
            // when it lays out
            if (parent.getWidth() > 0) {
                int fullHeight = fillAnimationView(animationView, groupPosition, animation.space, parent);
                // Only the first call with a width starts the animator. Later calls refill the
                // rows but keep the animator's original end height.
                if (animation.animator == null) {
                    startAnimator(groupPosition, animation, fullHeight);
                }
            }
            // Before the animator starts, the height is 0, so an expanding group first shows an
            // empty row.
            animationView.setAnimatedHeight(animation.height);
            return animationView;
        }

        /**
         * Puts the group's children, measured to the list's width, into the view, stopping once
         * they fill the space below the group. Returns their height.
         */
        private int fillAnimationView(AnimationView animationView, int groupPosition, int space,
                                      ViewGroup parent) {
            animationView.clearRows();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            // A space of 0 means the space below the group was unknown, so the list's full height
            // is used instead.
            int maxHeight = space > 0 ? space : parent.getHeight();
            int height = 0;
            int count = getRealChildrenCount(groupPosition);
            // Rows past maxHeight are never measured. The total can overshoot by one row: with 250
            // px rows and maxHeight 600, three rows give 750.
            for (int i = 0; i < count && height < maxHeight; i++) {
                // Each row gets a new view with no recycling, because these views are only
                // measured and drawn.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // A fixed layout height is kept exactly. MATCH_PARENT and WRAP_CONTENT are
                // negative, so they and missing params let the child take its own height.
                int heightSpec = params != null && params.height > 0
                        ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, heightSpec);
                animationView.addRow(child);
                height += child.getMeasuredHeight();
            }
            return height;
        }

        private void startAnimator(final int groupPosition, final GroupAnimation animation, int fullHeight) {
            // Expanding runs from 0 to fullHeight, and collapsing runs from fullHeight to 0.
            int from = animation.expanding ? 0 : fullHeight;
            int to = animation.expanding ? fullHeight : 0;
            animation.height = from;
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animation.height = (Integer) valueAnimator.getAnimatedValue();
                    if (animation.view != null) {
                        animation.view.setAnimatedHeight(animation.height);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The entry is removed first so that getChildrenCount and getChildType return
                    // real values by the time the list refreshes.
                    mAnimations.remove(groupPosition);
                    // Collapsing is deferred to here so that the group keeps its shrinking row
                    // until the end.
                    if (!animation.expanding && mParent != null) {
                        mParent.collapseGroup(groupPosition);
                    }
                    // the group's real rows (or none) replace the animated row
                    notifyDataSetChanged();
                }
            });
            animation.animator = animator;
            animator.start();
        }
    }

    private static class GroupAnimation {
        boolean expanding;
        int space;
        int height;
        ValueAnimator animator;
        AnimationView view;
    }

    /**
     * The single row of an animating group: draws the group's child rows one below the other,
     * cut to its animated height.
     */
    private static class AnimationView extends View {

        /**
         * These rows are never attached to a parent; they are only measured, laid out at the
         * origin and drawn.
         */
        private final List<View> mRows = new ArrayList<View>();
        private int mAnimatedHeight;

        AnimationView(Context context) {
            super(context);
        }

        void clearRows() {
            mRows.clear();
        }

        void addRow(View row) {
            // Every row is laid out at 0,0; onDraw moves the canvas down by each row's height to
            // stack them.
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            mRows.add(row);
        }

        void setAnimatedHeight(int height) {
            // requestLayout runs only on a change. The list then re-measures this row, and the
            // rows below move with it.
            if (height != mAnimatedHeight) {
                mAnimatedHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height comes from the animation and ignores the spec; the width is whatever the
            // list offers.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mAnimatedHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Rows reaching past the animated height are cut off here.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View row : mRows) {
                row.draw(canvas);
                canvas.translate(0, row.getMeasuredHeight());
            }
            canvas.restore();
        }
    }
}
