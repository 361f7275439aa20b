/*
 * Renders a flat list of TableContentBean rows, each with a title and a play icon whose typeface
 * and icon follow the bean's selected flag. The constructor loads two typefaces and a padding
 * once, and getView applies them to every row. getView reuses inflated rows through a ViewHolder
 * stored in the row's tag. setSelected only rewrites the selected flags on the shared list and
 * triggers no redraw, so rows repaint only when the list view next binds them.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.TableContentBean;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.ExpoRegularTextView;

import java.util.ArrayList;

public class TableContentAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so flag changes made by setSelected are visible to whoever supplied the
     * list.
     */
    private ArrayList<TableContentBean> mTableContentBeanArrayList = null;
    private Context mContext;


    /* typefaces used in the view */
    private Typeface mTypefaceRegular;
    private Typeface mTypefaceBold;
    private int mPadding;

    public TableContentAdapter(Context pApp,
                               ArrayList<TableContentBean> pTableContentBeanArrayList) {
        this.mLayoutInflater = (LayoutInflater) pApp
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTableContentBeanArrayList = pTableContentBeanArrayList;
        this.mContext = pApp;
        if (mContext != null) {
            mTypefaceBold = Utils.getTypeface(pApp, pApp.getString(R.string.font_expo_bold));
            mTypefaceRegular = Utils.getTypeface(pApp, pApp.getString(R.string.font_expo_regular));
            mPadding = (int) mContext.getResources().getDimension(R.dimen.remider_tab_padding);
        }

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mTableContentBeanArrayList != null ? mTableContentBeanArrayList
                .size() : 0;
    }

    @Override
    public TableContentBean getItem(int position) {
        return this.mTableContentBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the bean if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // generate a brand new view holder and row view,
        // only if we don't already have one we can reuse in cache

        ViewHolder mViewHolder = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row already
        // carries its ViewHolder in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.a_table_list_item, null);

            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        /* set the contents for the bean this view should be rendering */
        mViewHolder.tittle.setText(mTableContentBeanArrayList.get(position).getTittle());


        // Both branches set the typeface, padding and icon, because a recycled row may still show
        // the previous row's styling.
        if (mTableContentBeanArrayList.get(position).getIsSelected()) {
            mViewHolder.tittle.setTypeface(mTypefaceBold);
            mViewHolder.tittle.setPadding(0, mPadding, 0, mPadding);
            mViewHolder.mPlayImage.setBackgroundResource(R.mipmap.ic_play_selected);
        } else {
            mViewHolder.tittle.setTypeface(mTypefaceRegular);
            mViewHolder.tittle.setPadding(0, mPadding, 0, mPadding);
            mViewHolder.mPlayImage.setBackgroundResource(R.mipmap.ic_play_unselected);
        }

        return convertView;
    }


    /**
     * Caches the title view and play icon of one inflated row so binding needs no lookups.
     */
    static class ViewHolder {
        protected ExpoRegularTextView tittle;
        protected ImageView mPlayImage;

        ViewHolder(View rootView) {
            initView(rootView);
        }

        private void initView(View rootView) {
            tittle = (ExpoRegularTextView) rootView.findViewById(R.id.tittle);
            mPlayImage = (ImageView) rootView.findViewById(R.id.play_img);
        }

    }

    /**
     * Marks exactly one bean selected and clears the rest, after shifting a positive position down
     * by one. So position 3 selects index 2, while both 0 and 1 select index 0. A shifted index at
     * or past the list size leaves every bean cleared.
     */
    public void setSelected(int position) {
        if (position > 0) position = position - 1;
        for (int i = 0; i < mTableContentBeanArrayList.size(); i++) {
            if (i == position) {
                mTableContentBeanArrayList.get(i).setIsSelected(true);
            } else {
                mTableContentBeanArrayList.get(i).setIsSelected(false);
            }
        }
    }

}
