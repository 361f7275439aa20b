/*
 * Lists the answer options of one health assessment question, each row with a themed radio-style
 * checkbox, and keeps at most one answer selected. Selection lives in each ANSWER's selected flag.
 * A click on a row's checkbox, or a call to either setter method, sets the flag on one index,
 * clears it on all the others and refreshes the list.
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
import com.fenmevel.regence.model.ANSWER;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

public class HealthAssessmentIntakeAnsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The list is kept by reference, so selection changes made here are visible to whoever passed
     * it in.
     */
    private ArrayList<ANSWER> mAnsList;
    
    public HealthAssessmentIntakeAnsAdapter(Context context, ArrayList<ANSWER> mAnsList) {
        this.context = context;
        this.mAnsList = mAnsList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    
    public void setItemCheckedValue(int position){
    	// Takes a 1-based position: position 3 selects index 2, and position 0 matches no index,
    	// so every answer ends up unselected.
    	int mposition = position-1;
    	for(int i = 0; i < mAnsList.size(); i++){
    		if(i == mposition){
    			mAnsList.get(i).setIsSelected(true);
    		}else{
    			mAnsList.get(i).setIsSelected(false);
    		}
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Takes a 0-based index; an index outside the list leaves every answer unselected.
     */
    public void setItemCheckedCheckBoxValue(int position){
    	for(int i = 0; i < mAnsList.size(); i++){
    		if(i == position){
    			mAnsList.get(i).setIsSelected(true);
    		}else{
    			mAnsList.get(i).setIsSelected(false);
    		}
    	}
    	notifyDataSetChanged();
    }


	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Rows are recycled, so a holder is created only for a new view and read back from the
        // view's tag otherwise.
        if(convertView == null){
        	mViewHolder = new ViewHolder();
        	convertView = mLayoutInflater.inflate(R.layout.a_h_ass_intake_ans_list_item, null);
        	mViewHolder.mCheck = (CheckBox)convertView.findViewById(R.id.h_ass_intake_ans_chk);
        	mViewHolder.mOption = (TextView) convertView.findViewById(R.id.h_ass_intake_ans1_tv);
            convertView.setTag(mViewHolder); 
        }else{
        	mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        
        LogQ.d("itemValue",""+position);
        // The drawable and theme are set on every call because a recycled view may still show
        // another row's selection.
        if(mAnsList.get(position).isSelected()){
        	
        	mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_selected);
        	WhiteLabelUtility.changeHealthAssessCheckboxButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck,true);
        }else{
        	
        	mViewHolder.mCheck.setButtonDrawable(R.mipmap.radio_unselected);
        	WhiteLabelUtility.changeHealthAssessCheckboxButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck,false);
        }
        
        
        // The listener is replaced on each call so a click uses this row's position, not the one
        // the recycled view was first built for.
        mViewHolder.mCheck.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
            	LogQ.d("POS",""+position);
            	setItemCheckedCheckBoxValue(position);
			}
		});
        
        WhiteLabelUtility.changeButtonTheame(context,AppPrefs.getAppPrefs(context),mViewHolder.mCheck);
        
        mViewHolder.mOption.setText(mAnsList.get(position).getValue());
        return convertView;
    }
    
    public class ViewHolder{
    	public CheckBox mCheck;
    	public TextView mOption;
    }

}
