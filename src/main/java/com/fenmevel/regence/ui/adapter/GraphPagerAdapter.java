/*
 * Pages through graphs of one type over fixed-length date windows, starting with one page and
 * adding a page each time a fetched window shows there may be older data. getItem creates a
 * CustomGraphFragment for each position. When the shared data map has no entry for that position,
 * it asks the server for that window's weight, BP or BMI data, and symptom and medication graphs
 * make no request. Each response is parsed with Gson into the matching bean, stored in the map by
 * position, pushed to the waiting fragment and reported to the listener, after which the page
 * count may grow. lastHittedPosition stops a repeat request for the position last requested, and
 * is cleared if that request fails.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.BmiGraphDataBean;
import com.fenmevel.regence.model.BpGraphDataBean;
import com.fenmevel.regence.model.WeightGraphDataBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.fragment.CustomGraphFragment;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.CustomFragmentPagerAdapter;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager adapter that handles the flow of the graph-fragments with respect to
 * the swipe on the pager.
 * 
 *
 */
public class GraphPagerAdapter extends CustomFragmentPagerAdapter {

	//this is the last hitted page no for graph
	private int lastHittedPosition = -1;
	
	/**
	 * Receives the whole data map after each successful response; it may be null, in which case no
	 * report is made.
	 */
	private OnClickListener listener = null;

	public static final int GRAPH_WEIGHT = 1;
	public static final int GRAPH_BP = 2;
	public static final int GRAPH_BMI = 3;
	public static final int GRAPH_SYMPTOMS = 5;
	public static final int GRAPH_MEDICATION = 6;

	private int selectedDays;

	private int graphType;

	private CustomGraphPager viewPager;

	/**
	 * Graph data keyed by page position, shared with every fragment built in getItem and with the
	 * listener; a position that has an entry is never fetched again.
	 */
	private TreeMap<Integer,BaseGraphDataBean> data = new TreeMap<Integer,BaseGraphDataBean>();

	/**
	 * Page count reported to the pager; it starts at 1 and only grows, by one per successful
	 * response that allows more data.
	 */
	private int count = 1;

	private Context context;
	
	public GraphPagerAdapter(int days,int graphType,Context context,OnClickListener listener,CustomGraphPager mViewPager){
		
		// The context must be a QCActivity, or this cast throws ClassCastException.
		super(((QCActivity)context).getSupportFragmentManager());
		this.selectedDays = days;

		this.listener = listener; 
		this.graphType = graphType;
		this.viewPager = mViewPager;
		this.context = context;
		mFragmentManager = ((QCActivity)context).getSupportFragmentManager();

		mFragmentTags = new HashMap<Integer, String>();
		mViewPager.clearGraphView();
	}
	
	/**
	 * It takes the position as input and returns the fragment for the position.
	 */
	@Override
	public Fragment getItem(int position) {
		
		CustomGraphFragment fragment = CustomGraphFragment.getInstance(selectedDays,position,data,graphType);
		fragment.setViewPager(viewPager);
		// Only positions without cached data trigger a request; the fragment is returned at once
		// and filled in later by the callback.
		if(!data.containsKey(position)){
			pingServer(position,fragment);
		}
		return fragment;
	}


	  /**
	   * On each Fragment instantiation we are saving the reference of that 
	   * Fragment in a Map. It will help us to retrieve a Fragment by position
	   */
	private Map<Integer, String> mFragmentTags;
	 private FragmentManager mFragmentManager;
	 

	 /**
	  * Stores the tag of each instantiated fragment so it can be looked up
	  * by position.
	  * 
	  * @param mContainer
	  *            The containing view
	  * @param position
	  *            The position of the Fragment
	  */
	 @Override
	 public Object instantiateItem(ViewGroup mContainer, int position) {
	  // Fragment results are cast to CustomGraphFragment, so the pager must hold only that
	  // fragment type.
	  Object obj =  super.instantiateItem(mContainer, position);
	  if (obj instanceof Fragment) {
		  CustomGraphFragment f = (CustomGraphFragment) obj;         
	    mFragmentTags.put(position, f.getCustomTag());
	  }
	  return obj;
	 }
	
	 @Override
	 protected String getTag(int position, int id) {
		 
		 return makeFragmentName(id, position);
	 }
	 
	 /**
	  * The tag joins selectedDays and the view id with no separator: days 30, id 7 and index 2
	  * give "android:switcher:307:2", so pagers for different day ranges produce different tags
	  * for the same position.
	  */
	 private String makeFragmentName(int viewId, int index) {
	        return "android:switcher:" + selectedDays + viewId + ":" + index;
	    }
	
	 public Fragment getFragment(int position) {
	  // Returns null for a position that was never instantiated here, or when the manager no
	  // longer holds a fragment with that tag.
	  String tag = mFragmentTags.get(position);
	  if (tag == null)
	   return null;
	  return mFragmentManager.findFragmentByTag(tag);
	 }
	 
	
	 /**
	  * This method will ping the server to get the graph data.
	  * @param position
	  * @param fragment
	  */
	private void pingServer(int position,CustomGraphFragment fragment){
		
		// Without a network connection nothing is requested, and lastHittedPosition is left
		// unchanged.
		if(QCUtility.haveNetworkConnection(context)){
			
			if(lastHittedPosition == position){
				return;
			}
			
			QCStore store = QCStore.getStore();
			// Set before the request is sent, so a repeated call for this position returns early
			// above.
			lastHittedPosition = position;
			
			
			// The page's window is derived by Utils from its position and selectedDays.
			Date endDate = Utils.getEndDate(position,selectedDays);
			Date startDate = Utils.getStartDate(position,selectedDays);
			
			switch (graphType) {
				case GRAPH_WEIGHT:	
					QuantifiedAPI.requestForWeightData(store, new RequestCallbackHanler(position,fragment,startDate,endDate));
					break;
				case GRAPH_BP:
					QuantifiedAPI.requestForBPData(store, new RequestCallbackHanler(position,fragment,startDate,endDate));
					break;
				case GRAPH_BMI:
					QuantifiedAPI.requestForBmiData(store, new RequestCallbackHanler(position,fragment,startDate,endDate));
					break;

				default:
					break;
			}
			
		}
	}
	
	public void clear() {}
	
	public void onGoalChange(int targetSysValue, int targetDiaValue){
		viewPager.onGoalChange(targetSysValue, targetDiaValue);
	}

	public void onGoalChange(int target){
		// Graphs with a single target pass -1 as the diastolic target.
		onGoalChange(target, -1);
	}
	/**
	 * Returns page count ( Used by setAdapter() )
	 */
	@Override
	public int getCount() {
		return count;
	}
	
	public interface OnClickListener{
		void onClick(int lastSelectedPage);
		void onHistoryUpdate(TreeMap<Integer,BaseGraphDataBean> data,int graphType);
	}
	
	public class RequestCallbackHanler implements RequestCallback{

		public Date startDate;
		public Date endDate;
		private int position = 0;
		private CustomGraphFragment fragment = null;

		public RequestCallbackHanler(int position,CustomGraphFragment fragment,Date startDate,Date endDate){
			this.position = position;
			this.fragment = fragment;
			// The dates are cloned so that later changes to the caller's Date objects do not alter
			// this request's window.
			this.endDate = (Date)endDate.clone();
			this.startDate = (Date)startDate.clone();
		}

		@Override
		public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {

			if(response != null){
				resetData(response,position,fragment);
			}
			
		}

		@Override
		public void onFailure(int mRequestCode, int statusCode, JSONObject errorResponse, Throwable e) {
			// The guard is released only if no other position has been requested since, so that
			// this position can be requested again.
			if(lastHittedPosition == position){
				lastHittedPosition = -1;
			}
		}

		@Override
		public void onFinish(int mRequestCode) {}

		private void resetData(JSONObject response,int position,CustomGraphFragment fragment) throws JSONException{
			BaseGraphDataBean dataBean = null;
			Gson gson = new Gson();
			boolean loadMoreData = true;//set to false when the response for this range is empty
			switch (graphType) {
				
				case GRAPH_WEIGHT:
							 // response.getString throws JSONException if the graph's key is
							 // missing, and that exception propagates out of onSuccess.
							 dataBean = gson.fromJson(response.getString(getGraphName()), WeightGraphDataBean.class);
							 // The map holds this same object, so the start date set next is
							 // visible through data as well.
							 data.put(position, dataBean);
							 dataBean.setStartDate(startDate);
							 loadMoreData = ((WeightGraphDataBean)dataBean).getWeight().size() > 0;//weight graph is empty,no need to load more data on swipe
					
					break;
					
				case GRAPH_BP:
						 dataBean = gson.fromJson(response.getString(getGraphName()), BpGraphDataBean.class);
						 data.put(position, dataBean);
						 dataBean.setStartDate(startDate);
						 loadMoreData = ((BpGraphDataBean)dataBean).getBp().size() > 0;
					
					break;
					
				case GRAPH_BMI:
					
					// Only the BMI branch catches JsonParseException; after logging, the steps
					// below still run with whatever the map holds for this position.
					try{
						 dataBean = gson.fromJson(response.getString(getGraphName()), BmiGraphDataBean.class);
						 data.put(position, dataBean);
						 dataBean.setStartDate(startDate);
						 loadMoreData = ((BmiGraphDataBean)dataBean).getBmi().size() > 0;
					}catch(JsonParseException e){
						LogQ.logException(e);
					}
					
					break;

					
				default:
					return;
			}
			
			if(fragment != null){
				fragment.setData(data.get(position),graphType,viewPager);
			}
			
			if(listener != null)
				listener.onHistoryUpdate(data, graphType);
			
			if(doLoadMoreData(loadMoreData)){
				count++;
			}
			// Notifying lets the pager pick up the new count and any page added above.
			notifyDataSetChanged();
			
		}
		
		private boolean doLoadMoreData(boolean loadMoreData){
			
			// When the account creation date is known, it alone decides: another page is added
			// while this window ends after that date, even if the response was empty; only without
			// that date does the emptiness of the response decide.
			Date rootDate = QCStore.getStore().getAccountCreationDate();

			if(rootDate != null){
				return endDate.after(rootDate);
			}
			
			return loadMoreData;
		}
		
	}

	/**
	 * Gives the JSON key that holds the graph's payload in a response; any other graph type gives
	 * null.
	 */
	private String getGraphName() {
		switch (graphType) {
		
		case GRAPH_WEIGHT:
			return "weight_data";
		case GRAPH_BP:
			return "bp_data";
		case GRAPH_BMI:
			return "bmi_data";
		default:
			return null;

		}
	}
	public int getGraphType() {
		return graphType;
	}
	
}
