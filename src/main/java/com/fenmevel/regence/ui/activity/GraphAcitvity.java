/*
 * Shows one health chart or recording screen, chosen by the view id passed in GRAPH_TYPE, with the
 * weight chart as the default. openFragment themes the two toolbar buttons, logs an analytics
 * event for the chart types, sets the record button's visibility and replaces the content with the
 * chosen fragment on the back stack. onBackPressed either pops one fragment or finishes when the
 * container would be left empty.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.BpGraphFragment;
import com.fenmevel.regence.ui.fragment.HealthAssessmentSysmptomRecord;
import com.fenmevel.regence.ui.fragment.MedicationGraphFragment;
import com.fenmevel.regence.ui.fragment.SymptomsGraphFragment;
import com.fenmevel.regence.ui.fragment.WeightGraphFragment;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class GraphAcitvity extends QCActivity  implements View.OnClickListener {
	public static final String GRAPH_TYPE = "graphType";
	public static final String BUNDLE_EXTRA = "bundleExtra";
	/**
	 * Set when the direct recording screen is opened, and recomputed from the intent after
	 * recreation.
	 */
	public boolean isFirstRecordingFrag;
	public TextView mRecordBtn, mChartBtn;
	public Toolbar mToolbar;
	private AppPrefs prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_graph);
		prefs = new AppPrefs(GraphAcitvity.this);
		mToolbar = (Toolbar) findViewById(R.id.e_graph_toolbar);
		setToolBarLogo(mToolbar);
		mRecordBtn = (TextView) mToolbar.findViewById(R.id.btn_record);
		mChartBtn = (TextView) mToolbar.findViewById(R.id.medication_btn_show_chart);
		setSupportActionBar(mToolbar);
		final TextView back= (TextView) findViewById(R.id.tool_bar_back);
		back.setOnClickListener(this);
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						back.setAlpha(0.4f);
						break;
					case MotionEvent.ACTION_UP:
						back.setAlpha(1.0f);
						break;
				}
				return false;
			}
		});
		int graphType= getIntent().getIntExtra(GRAPH_TYPE,R.id.feeddetails_layout_weight);
		// On a first launch the fragment is built here; after recreation the fragment manager
		// restores it along with its back stack.
		if (savedInstanceState == null) {
			openFragment(graphType);
		} else {
			// The restored fragment stays; only the toolbar state that openFragment sets is set again.
			WhiteLabelUtility.changeButtonTheame(this, prefs,mRecordBtn);
			WhiteLabelUtility.changeButtonTheame(this, prefs,mChartBtn);
			isFirstRecordingFrag = graphType == R.id.navigation_tittle_value_yes;
		}
	}

  public void  openFragment(int graphType){
	  WhiteLabelUtility.changeButtonTheame(this, prefs,mRecordBtn);
	  WhiteLabelUtility.changeButtonTheame(this, prefs,mChartBtn);
	  FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
	  Fragment frag;
		  switch (graphType) {
			  // Weight shows the record button only for CHF patients; blood pressure shows it only
			  // for other patients.
			  case R.id.feeddetails_layout_weight:
				  GoogleAyaltics.intractionEventTrackUtility(GraphAcitvity.this, "MYHEALTH", "MYHEALTH_WEIGHT_RECORDING", "MYHEALTH_WEIGHT_RECORDING");
				  if (prefs.isCHFPatient())
					  mRecordBtn.setVisibility(View.VISIBLE);
				  else
					  mRecordBtn.setVisibility(View.GONE);
				  frag = new WeightGraphFragment();
				  break;
			  case R.id.feeddetails_layout_bloodpressure:
				  GoogleAyaltics.intractionEventTrackUtility(GraphAcitvity.this, "MYHEALTH", "MYHEALTH_BP_RECORDING", "MYHEALTH_BP_RECORDING");
				  if (prefs.isCHFPatient())
					  mRecordBtn.setVisibility(View.GONE);
				  else
					  mRecordBtn.setVisibility(View.VISIBLE);
				  frag = new BpGraphFragment();
				  break;
			  // The symptom chart leaves the record button as it was.
			  case R.id.feeddetails_layout_symptom:
				  GoogleAyaltics.intractionEventTrackUtility(GraphAcitvity.this, "MYHEALTH", "MYHEALTH_SYMPTOM_RECORDING", "MYHEALTH_SYMPTOM_RECORDING");
				  frag = new SymptomsGraphFragment();
				  break;
			  // Opens the recording screen directly, flagged with "cameDirectlyToRecord", and logs
			  // no analytics event.
			  case R.id.navigation_tittle_value_yes:
				  frag = new HealthAssessmentSysmptomRecord();
				  Bundle bundle= new Bundle();
				  bundle.putBoolean("cameDirectlyToRecord", true);
				  frag.setArguments(bundle);
				  isFirstRecordingFrag = true;
				  break;
			  case R.id.medication_btn_show_chart:
				  // INVISIBLE keeps the button's space in the toolbar, unlike GONE. The chart gets
				  // the intent's BUNDLE_EXTRA bundle as its arguments.
				  mRecordBtn.setVisibility(View.INVISIBLE);
				  frag = new MedicationGraphFragment();
				  frag.setArguments(getIntent().getBundleExtra(BUNDLE_EXTRA));
				  break;
			  default:
				  // An unknown id changes only the button themes; no fragment is added.
				  return;
		  }
		  // Each call adds one back stack entry, tagged with the fragment's class name.
		  ft.replace(R.id.fragment, frag, frag.getClass().getName());
		  ft.addToBackStack(null);
		  ft.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tool_bar_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Fragment currentfrag = getFragmentManager().findFragmentById(R.id.fragment);
		// The symptom chart closes the activity whatever the back stack holds.
		if (currentfrag instanceof SymptomsGraphFragment)
		{
			finish();
		}else {
			// On the last entry, the activity is closed; otherwise one
			// screen is popped.
			if (getFragmentManager().getBackStackEntryCount() == 1)
				finish();
			else {
				// With two entries, for example after a second openFragment call, back pops to the
				// first, and a further back finishes.
				getFragmentManager().popBackStack();
			}
		}
}
}
