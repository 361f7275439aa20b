package com.fenmevel.regence.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevel.regence.ui.fragment.CustomGraphFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager adapter keeping one fragment per page, as the support FragmentPagerAdapter does (pages
 * left behind are detached, not destroyed), except that the tag a page's fragment is stored under
 * comes from getTag, which subclasses can override so that pagers sharing a FragmentManager do
 * not pick up each other's fragments. A graph page (CustomGraphFragment) is told its tag. A page
 * left in the manager by an earlier adapter (the graph was reloaded, or its screen built again
 * after the back stack) is replaced by a new one from getItem, which loads its data again.
 */
public abstract class CustomFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * One transaction collects the adds, attaches, detaches and removes of a pager update. It is
     * committed in finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /** The pages this adapter made. */
    private final Set<Fragment> mFragments = new HashSet<Fragment>();

    public CustomFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Returns a new fragment for the page; called only when this adapter stores none under the
     * page's tag.
     */
    public abstract Fragment getItem(int position);

    /**
     * Tag of the fragment of page position in the pager with view id id.
     */
    protected String getTag(int position, int id) {
        // This matches the support FragmentPagerAdapter's naming, so default tags are the same as
        // that adapter's.
        return "android:switcher:" + id + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = getTag(position, container.getId());
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        // A fragment found under the tag but not made by this adapter is removed in the same
        // transaction that adds its replacement. The set is not saved, so after recreation every
        // found fragment is replaced.
        if (fragment != null && !mFragments.contains(fragment)) {
            mCurTransaction.remove(fragment);
            fragment = null;
        }
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // Entries are never removed, so a page this adapter detached is reattached later
            // rather than made again.
            mFragments.add(fragment);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // The tag is set on every instantiation, reattached pages included.
        if (fragment instanceof CustomGraphFragment) {
            ((CustomGraphFragment) fragment).setThisTag(tag);
        }
        // Pages other than the current one start with menu and user-visible hint off;
        // setPrimaryItem turns them on for the current one.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment and its state in the manager but destroys its view.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit may happen after the state is saved. In that case the change can be lost
            // when the activity is restored.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Executing at once creates the fragments' views before isViewFromObject compares
            // them.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
