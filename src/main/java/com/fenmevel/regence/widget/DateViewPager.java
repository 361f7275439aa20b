package com.fenmevel.regence.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the medication history date strip (R.id.med_record_pager); it pages as a
 * ViewPager does. Like any ViewPager it needs an exact height in its layout.
 */
public class DateViewPager extends ViewPager {

    public DateViewPager(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the pager is inflated from layout XML.
     */
    public DateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
