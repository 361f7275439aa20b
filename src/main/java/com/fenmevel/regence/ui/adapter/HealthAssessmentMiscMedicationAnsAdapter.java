/*
 * Shows MiscItem answers as a single-choice list, drawing each checkbox with a selected or
 * unselected radio image. The image comes from each item's selected flag. Tapping a checkbox marks
 * that item as the only selected one and calls notifyDataSetChanged, so every row is redrawn from
 * the flags.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MiscItem;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

public class HealthAssessmentMiscMedicationAnsAdapter extends BaseAdapter {

    private ArrayList<MiscItem> mAnsList;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private int CPosition = 0;

    public HealthAssessmentMiscMedicationAnsAdapter(Context _context, ArrayList<MiscItem> mAnsList) {

        this.context = _context;
        this.mAnsList = mAnsList;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mAnsList == null ? 0 : mAnsList.size();
    }

    @Override
    public MiscItem getItem(int position) {
        return mAnsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        CPosition = position;
        if (convertView == null) {

            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.a_h_ass_intake_ans_list_item, null);
            mViewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.h_ass_intake_ans_chk);
            mViewHolder.mOption = (TextView) convertView.findViewById(R.id.h_ass_intake_ans1_tv);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The drawable is taken from the model, then the theme utility styles the checkbox with
        // the same selected flag. The row therefore looks the same whether it is new or recycled.
        if (mAnsList.get(position).isSelected()) {
            mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_selected);
            WhiteLabelUtility.changeHealthAssessCheckboxButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck,true);

        } else {
            mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_unselected);
            WhiteLabelUtility.changeHealthAssessCheckboxButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck,false);

        }

        mViewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemCheckedValue(CPosition);
            }
        });


        // This listener replaces any earlier one on the checkbox and captures this bind's
        // position, so a tap selects the row being shown.
        mViewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemCheckedCheckBoxValue(position);
            }
        });


        mViewHolder.mOption.setText(mAnsList.get(position).getValue());

        return convertView;
    }

    /**
     * Sets the flag on exactly the given index and clears it on every other. With 3 items and
     * position 1 the flags become false, true, false; an index outside the list clears all of
     * them. notifyDataSetChanged then rebinds the rows so the drawables follow.
     */
    public void setItemCheckedValue(int position) {
        for (int i = 0; i < mAnsList.size(); i++) {
            if (i == position) {
                mAnsList.get(i).setIsSelected(true);
            } else {
                mAnsList.get(i).setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does the same as setItemCheckedValue: one selected item, then a refresh.
     */
    public void setItemCheckedCheckBoxValue(int position) {
        for (int i = 0; i < mAnsList.size(); i++) {
            if (i == position) {
                mAnsList.get(i).setIsSelected(true);
            } else {
                mAnsList.get(i).setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {

        public CheckBox mCheck;
        public TextView mOption;
    }
}
