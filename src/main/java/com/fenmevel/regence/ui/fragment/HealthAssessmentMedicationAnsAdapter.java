/*
 * Binds a list of ANSWER entries to rows that each show a checkbox and an option text, and makes
 * the list behave as single choice. Each selection helper sets the isSelected flag on one entry,
 * clears it on the rest, and calls notifyDataSetChanged. getView then redraws every row's radio
 * image from that entry's flag. The constructor keeps the caller's list reference rather than a
 * copy, so a caller holding the same list sees every selection change.
 */
package com.fenmevel.regence.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.ANSWER;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

public class HealthAssessmentMedicationAnsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ANSWER> mAnsList;
	private LayoutInflater mLayoutInflater;		

	


	public class ViewHolder {

		public CheckBox mCheck;
		public TextView mOption;
	}
	public HealthAssessmentMedicationAnsAdapter(Context mContext,ArrayList<ANSWER> mSymtomList) {
		this.mContext = mContext;
		this.mAnsList=mSymtomList;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mAnsList.size();
	}

	@Override
	public ANSWER getItem(int position) {
		return mAnsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Marks only the entry at itemPosition as selected and clears all others. For example,
	 * itemPosition 2 in a four-entry list leaves only index 2 selected. An itemPosition outside
	 * 0..size-1 clears every entry.
	 */
	public void setItemCheckedValue(int itemPosition){
		for(int i=0;i<mAnsList.size();i++){

			if(i==itemPosition ) {
				mAnsList.get(i).setIsSelected(true);
			} else { 
				mAnsList.get(i).setIsSelected(false);
			}
		}
		notifyDataSetChanged();
	}
    /**
     * Clears the flag of the entry at position only and leaves all other entries untouched. The
     * fragment's item click calls notifyDataSetChanged after this.
     */
    public void setItemUnCheckedValue(int position){
		for(int i=0;i<mAnsList.size();i++){
			if ( i==position){
				mAnsList.get(position).setIsSelected(false);
				return;
			}

	}notifyDataSetChanged();
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated only when no recycled view is offered. The checkbox theme is
		// applied once per inflated row, and the holder is stored as the tag so later binds can
		// skip findViewById.
		if (convertView == null) {
			// cache view fields into the holder
			mViewHolder = new ViewHolder();
			// associate the holder with the view for later lookup


			convertView = mLayoutInflater.inflate(R.layout.a_h_ass_intake_ans_list_item, null);
			mViewHolder.mCheck=(CheckBox) convertView.findViewById(R.id.h_ass_intake_ans_chk);
			WhiteLabelUtility.changeCheckboxButtonTheame(mContext, AppPrefs.getAppPrefs(mContext), mViewHolder.mCheck);
			mViewHolder.mOption=(TextView) convertView.findViewById(R.id.h_ass_intake_ans1_tv);
			convertView.setTag(mViewHolder);

		} else {// view already defined, retrieve view holder
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		LogQ.d("itemValue", ""+position);


		// The drawable is set on every bind because a recycled row still shows the image from its
		// previous position.
		if (mAnsList.get(position).isSelected()) {

			mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_selected);
			} else {
			mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_unselected);
			}
		// The listener is replaced on each bind to capture this call's position. A recycled row
		// therefore never selects the position it showed before.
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
	 * Gives the same single-choice update as setItemCheckedValue and is reached from a tap on the
	 * checkbox itself.
	 */
	public void setItemCheckedCheckBoxValue(int itemPosition){
		for(int i=0;i<mAnsList.size();i++){

			if(i==itemPosition ) {
				mAnsList.get(i).setIsSelected(true);
			} else {
				mAnsList.get(i).setIsSelected(false);
			}
		}
		notifyDataSetChanged();
	}


}
