/*
 * Shows symptoms as a multi-choice checklist. Each checkbox writes its state back to the selected
 * flag of its SYMPTOMSITEMS item. selectedAns reads those flags to collect the chosen symptom ids.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.SYMPTOMSITEMS;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

public class HealthAssessmentSymptomResponseAdapter extends BaseAdapter {


    private ArrayList<SYMPTOMSITEMS> mAnsList;
    private Context context;
    private LayoutInflater mLayoutInflater;

    public HealthAssessmentSymptomResponseAdapter(Context _context, ArrayList<SYMPTOMSITEMS> mAnsList) {

        this.context = _context;
        this.mAnsList = mAnsList;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list passed in must not be null, since it is sized here without a check.
        return mAnsList.size();
    }

    @Override
    public SYMPTOMSITEMS getItem(int position) {
        return mAnsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.a_h_ass_symptom_ans_list_item, null);
            mViewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.h_ass_intake_ans_chk);
            mViewHolder.mOption = (TextView) convertView.findViewById(R.id.h_ass_intake_ans1_tv);
            // The checkbox theme is applied only when the row is inflated; recycled rows keep it.
            WhiteLabelUtility.changeCheckboxButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The old listener is cleared and the checked state is set from the model before the
        // listener for this position is set, so a recycled view shows this position's check mark.
        mViewHolder.mCheck.setOnCheckedChangeListener(null);
        mViewHolder.mCheck.setChecked(mAnsList.get(position).isSelected());
        mViewHolder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state into the item at the position this listener captured, so
                // the model matches what the user sees.
                if (isChecked) {
                    mAnsList.get(position).setIsSelected(true);
                } else {
                    mAnsList.get(position).setIsSelected(false);
                }
            }
        });
        mViewHolder.mOption.setText(mAnsList.get(position).getSymptomDescription());

        return convertView;
    }

    /**
     * Returns the ids of the selected items in list order, or an empty list when none are
     * selected.
     */
    public ArrayList<Integer> selectedAns() {
        ArrayList<Integer> integerArrayList = new ArrayList<Integer>();
        for (int i = 0; i < mAnsList.size(); i++) {
            if (mAnsList.get(i).isSelected()) {
                integerArrayList.add(Integer.valueOf(mAnsList.get(i).getSymptomId()));
            }
        }
        return integerArrayList;
    }

    public class ViewHolder {

        public CheckBox mCheck;
        public TextView mOption;
    }
}
