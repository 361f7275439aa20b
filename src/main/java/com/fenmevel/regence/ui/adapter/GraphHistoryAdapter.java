/*
 * Builds the rows of a history list under a graph. Index 0 of the backing list always holds a null
 * placeholder, which getView turns into a header row, or into a "no data" row when no records
 * follow it. Every later index is a HistoyRecords shown as a data row. addData replaces everything
 * after the placeholder, and clearData shrinks the list back to only the placeholder. Header
 * titles, row layouts and arrow icons depend on the graph type given to the constructor, matched
 * against GraphPagerAdapter's constants, and arrows tinted once in the constructor mark the
 * direction of change in the third column.
 */
package com.fenmevel.regence.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.widget.Utils;

import java.util.ArrayList;

/**
 * This class is used to show graph-history on fragment through listview.
 *
 */
public class GraphHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Holds the null header placeholder at index 0 followed by the records; getCount includes the
     * placeholder, so an adapter with no records reports 1.
     */
    private ArrayList<HistoyRecords> mHistoryData = new ArrayList<HistoyRecords>();
    /**
     * Both icons are tinted with the button colour from AppPrefs and shared by every row.
     */
    private Drawable imgDown, imgUp;

    private int graphType;

    @SuppressLint("NewApi")
    public GraphHistoryAdapter(Context context, int graphType) {
        this.graphType = graphType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AppPrefs mAppPrefs = AppPrefs.getAppPrefs(context);
		
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed, so construction fails in that case.
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), 
								Utils.changeImageColor(Utils.convertDrawableToBitmap(context.getResources().getDrawable(R.mipmap.icon_trendz_downarrow)),Color.parseColor(mAppPrefs.getWLButtonColor())));        
        imgDown = bd;
        
		BitmapDrawable bd1 = new BitmapDrawable(context.getResources(), 
								Utils.changeImageColor(Utils.convertDrawableToBitmap(context.getResources().getDrawable(R.mipmap.icon_trendz_up_arrow)),Color.parseColor(mAppPrefs.getWLButtonColor())));        
        imgUp = bd1;
        
        // setCompoundDrawables, used in getView, draws each drawable within its own bounds, so the
        // bounds are set here to the intrinsic size; without them the arrows would have zero size.
        imgUp.setBounds(0, 0, imgUp.getIntrinsicWidth(), imgUp.getIntrinsicHeight());
        imgDown.setBounds(0, 0, imgDown.getIntrinsicWidth(), imgDown.getIntrinsicHeight());

        // Puts the header placeholder in place before any data arrives, so position 0 is always
        // present.
        addDummyData();
    }

    /**
     * Here null object is being added to be used as View type 0.
     */
    private void addDummyData() {
        mHistoryData.add(null);
    }

    /**
     * We are using two view in this custom ListView so return 2.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Return list size.
     */
    @Override
    public int getCount() {
        return mHistoryData.size();
    }

    /**
     * Returns item from the dummy list.
     */
    @Override
    public HistoyRecords getItem(int position) {
        // Position 0 returns the null placeholder, not a record.
        return mHistoryData.get(position);
    }

    /**
     * Returns posotion.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This is the method which will take case of the my both types of views
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Every call inflates a new view and ignores convertView, so no state from an earlier row
        // carries over.
        switch (position) {
            case 0:
                convertView = setTopRow();
                break;
            default:
                convertView = getChildRowLayout();
                holder = getNewHolderObject(convertView);
                HistoyRecords histoyRecord = mHistoryData.get(position);

                holder.column1.setText(histoyRecord.column1);
                holder.column2.setText(histoyRecord.column2);
                holder.column3.setText(histoyRecord.column3);

                // Records without a fourth value leave that column's text as it was inflated.
                if (histoyRecord.column4 != null) {
                    holder.column4.setText(histoyRecord.column4);
                }

                // For blood pressure, the systolic change picks the left arrow and the diastolic
                // change picks the right one: changeSys 3 and changeDia -2 give an up arrow on the
                // left and a down arrow on the right, while changeSys 0 and changeDia 5 give only
                // an up arrow on the right.
                if(graphType == GraphPagerAdapter.GRAPH_BP){
                	int changeSys = mHistoryData.get(position).changeSys;
                	int chageDia = mHistoryData.get(position).changeDia;
                	
                	// When arrows are turned off for the record, or both changes are zero, all
                	// compound drawables are removed instead.
                	if(mHistoryData.get(position).showArrows && (changeSys != 0 || chageDia !=0 )){
                		holder.column3.setCompoundDrawables((changeSys == 0) ? null : (changeSys > 0) ? imgUp : imgDown, 
								 							 null, 
								 							(chageDia ==0) ? null : (chageDia > 0) ? imgUp : imgDown, 
								 							 null);
                	}else{                		 
        				 holder.column3.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        			 }
                }
                else{
                	// Other graph types show one arrow to the right of the third column: a
                	// positive change gives up, a negative change gives down, and zero gives none.
                	int change = mHistoryData.get(position).change;
	                if(mHistoryData.get(position).showArrows && change != 0){
	                	 holder.column3.setCompoundDrawables(null, null, (change > 0) ? imgUp : imgDown, null);	                		                	
	                			
	                 }else{                		 
	                	 holder.column3.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
	                 }
                }
                break;
        }

        return convertView;
    }

    /**
     * Returns holder object for the custom ListView.
     * 
     * @param convertView
     * @return
     */
    private ViewHolder getNewHolderObject(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.column1 = (TextView) convertView.findViewById(R.id.column1);
        holder.column2 = (TextView) convertView.findViewById(R.id.column2);
        holder.column3 = (TextView) convertView.findViewById(R.id.column3);

        // column4 stays null in the holder when the inflated layout has no view with that id.
        if (convertView.findViewById(R.id.column4) != null) {
            holder.column4 = (TextView) convertView.findViewById(R.id.column4);
        }

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Here we are returning particular layout for child rows based on the graph
     * type.
     * 
     * @return
     */
    private View getChildRowLayout() {
        View view = null;
        // Medication rows use their own item layout, and every other graph type shares the general
        // one.
        switch (graphType) {
            
            case GraphPagerAdapter.GRAPH_MEDICATION:
                view = mInflater.inflate(R.layout.e_medication_graph_history_list_item, null);
                break;
            default:
                view = mInflater.inflate(R.layout.e_graph_history_list_item, null);
                break;
        }
        return view;
    }

    /**
     * Set top row being use for all case.
     * 
     * @return
     */
    private View setTopRow() {
        View convertView = null;
        // A count below 2 means the list holds only the placeholder, so the no-data row replaces
        // the header.
        if (getCount() < 2) {
            convertView = noDataView();
        }
        else {
            String col1Name = null, col2Name = null, col3Name = null;
            convertView = mInflater.inflate(R.layout.e_graph_history_list_top_item, null);

            // Graph types not listed here leave the titles null, which shows empty header text.
            switch (graphType) {
                case GraphPagerAdapter.GRAPH_WEIGHT:
                    col1Name = "Date/ Time";
                    col2Name = "Weight\n(lbs)";
                    col3Name = "Change";                            
                    break;

                // The BMI column-2 title is left unset here because it is applied further down as
                // styled HTML.
                case GraphPagerAdapter.GRAPH_BMI:
                    col1Name = "Date/ Time";
                    col3Name = "Change";
                    break;

                case GraphPagerAdapter.GRAPH_BP:
                    col1Name = "Date/ Time";
                    col2Name = "Systolic\n/Diastolic";
                    col3Name = "Change";
                    break;

                case GraphPagerAdapter.GRAPH_SYMPTOMS:
                    col1Name = "Date/ Time";
                    col2Name = "Symptom";
                    col3Name = "Severity";
                    break;

                // The medication header is returned as inflated, with no column titles applied,
                // and the header inflated above is discarded.
                case GraphPagerAdapter.GRAPH_MEDICATION:
                    convertView = mInflater.inflate(R.layout.e_graph_medication_history_list_top_item, null);
                    return convertView;

            }
            ((TextView) convertView.findViewById(R.id.column1)).setText(col1Name);
            // Html.fromHtml renders the unit in smaller text, with the 2 as a superscript.
            if (GraphPagerAdapter.GRAPH_BMI == graphType) {
                ((TextView) convertView.findViewById(R.id.column2)).setText(Html.fromHtml("BMI <small><small>(kg/m<sup><small>2</small></sup>)</small></small>"));
            }
            else {
                ((TextView) convertView.findViewById(R.id.column2)).setText(col2Name);
            }
            ((TextView) convertView.findViewById(R.id.column3)).setText(col3Name);

        }
        return convertView;
    }

    /**
     * View shown when there is no data in History for the particular graph.
     * 
     * @return
     */
    private View noDataView() {
        View view = null;
        view = mInflater.inflate(R.layout.e_no_history_row, null);
        TextView textView = (TextView) view.findViewById(R.id.custom_graph_text_msg);

        // Graph types not listed here keep the message text that comes from the layout.
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                textView.setText("No weight data");
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                textView.setText("No BMI data");
                break;
            case GraphPagerAdapter.GRAPH_BP:
                textView.setText("No blood pressure data");
                break;
            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                textView.setText("No symptoms data");
                break;
            case GraphPagerAdapter.GRAPH_MEDICATION:
                textView.setText("No medicines data");
                break;
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Replaces the list content with the given records.
     * 
     * @param histoyRecords
     */
    public void addData(ArrayList<HistoyRecords> histoyRecords) {
    	// clearData puts the placeholder back first, so the new records start at index 1; a null
    	// argument throws NullPointerException when its size is read.
    	clearData();
        for (int i = 0; i < histoyRecords.size(); i++) {
            mHistoryData.add(histoyRecords.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * This method will clear the data.
     */
    public void clearData() {
        // clear also removes the placeholder, so it is added back right after.
        mHistoryData.clear();
        addDummyData();
        notifyDataSetChanged();
    }

    /**
     * Class to hold particular row views.
     *
     */
    public class ViewHolder {
        public TextView column1;
        public TextView column2;
        public TextView column3;
        public TextView column4;
    }

}
