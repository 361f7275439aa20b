/*
 * Shows a symptom graph in a paging header above a scrolling list of dated symptom entries for the
 * selected page. The graph pager and the history list share one ListView: the graph layout is
 * added as its header, so both scroll together. Graph data arrives asynchronously through
 * onHistoryUpdate as a map from page position to bean and is kept in data. Changing page, or
 * receiving data while on page 0, rebuilds the history rows from that page's SymptomsGraphBean.
 * reloadGraph resets the pager, the list and the stored data whenever the base class asks for a
 * reload.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.model.SymptomsGraphBean;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.CircularGraphPagerAdapter;
import com.fenmevel.regence.ui.adapter.GraphHistoryAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.QCUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

public class SymptomsGraphFragment extends BaseGraphFragment implements ViewPager.OnPageChangeListener, CircularGraphPagerAdapter.OnClickListener {
    private ViewPager gpSymptomPager;
    private View view;
    /**
     * Page currently shown. onHistoryUpdate checks it to decide whether to refresh the list at
     * once.
     */
    private int currentPagePosition;
    /**
     * Keyed by pager position. It stays null until the first non-empty onHistoryUpdate and is set
     * back to null on every reload.
     */
    private TreeMap<Integer,BaseGraphDataBean> data ;
    private ListView mListView;
    private GraphHistoryAdapter graphHistoryAdapter;
    /**
     * Fixed to the symptom graph type and passed to both the pager adapter and the history
     * adapter.
     */
    private int graphType = GraphPagerAdapter.GRAPH_SYMPTOMS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            // view has to be assigned before init runs, because init passes this.view, not the
            // header, to the base class.
            view = inflater.inflate(R.layout.e_graph_history, null);
            View mHeader = inflater.inflate(R.layout.f_graph_symptoms, null);
            // This casts the host to GraphAcitvity, so this fragment only works inside that
            // activity.
            setRecordButton();
            init(mHeader);
            initListView(view, mHeader);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadGraph();
    }

    private void setRecordButton() {
        ((GraphAcitvity) getActivity()).mChartBtn.setVisibility(View.GONE);
        ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.VISIBLE);
        ((GraphAcitvity) getActivity()).mRecordBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Replaces the whole fragment container with the symptom recording screen
                        // and adds it to the back stack, so Back returns to this graph.
                        FragmentTransaction ft = getFragmentManager()
                                .beginTransaction();
                        HealthAssessmentSysmptomRecord frag = new HealthAssessmentSysmptomRecord();
                        ft.replace(R.id.fragment, frag,
                                HealthAssessmentSysmptomRecord.class.getName());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
    }

    private void initListView(View view,View mHeader) {
        mListView = (ListView) view.findViewById(R.id.list_graph_history);
        // The header holding the graph is not selectable, so tapping it does not count as choosing
        // a list row.
        mListView.addHeaderView(mHeader, null, false);
        // An empty, selectable footer view sits below the last history row.
        mListView.addFooterView(new View(getActivity()),null,true);
        graphHistoryAdapter = new GraphHistoryAdapter(getActivity(),graphType);
        mListView.setAdapter(graphHistoryAdapter);
        QCUtility.ChangeColorScrollBar(mListView, null, getActivity());

    }

    @Override
    public void init(View view) {
        super.init(this.view);
        gpSymptomPager = (ViewPager) view.findViewById(R.id.graph_pager_symptom);
        setGraph(gpSymptomPager,GraphPagerAdapter.GRAPH_SYMPTOMS);
    }

    private void setGraph(ViewPager gpSymptomPager,int graphType) {
        // selectedDays comes from the base fragment and sets the range the pager's pages cover.
        CircularGraphPagerAdapter adapterViewPager = new CircularGraphPagerAdapter(selectedDays, graphType ,getActivity(),this);
        gpSymptomPager.setAdapter(adapterViewPager);
        gpSymptomPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void reloadGraph() {
        // Does nothing until onCreateView has created the pager.
        if(gpSymptomPager != null){
            if(gpSymptomPager.getAdapter() != null) {
                ((CircularGraphPagerAdapter) gpSymptomPager.getAdapter()).clear();
            }
            currentPagePosition = 0;
            graphHistoryAdapter.clearData();
            CircularGraphPagerAdapter adapterViewPager = new CircularGraphPagerAdapter(selectedDays, graphType ,getActivity(),this);
            gpSymptomPager.setAdapter(adapterViewPager);
            gpSymptomPager.setOnPageChangeListener(this);
            data = null;
            // Because data was just set to null, this does nothing. The list stays empty until the
            // next onHistoryUpdate delivers data.
            resetData(0);
        }
    }

    @Override
    protected void onUpdateGoal(int graphType,int changedGoal,int changedSecGoal) {

    }

    private void resetData(int position){
        if(data != null) {
            // The entry for the position is cast to SymptomsGraphBean. Callers other than
            // reloadGraph only pass positions they expect to be in the map (onPageSelected checks
            // with containsKey first).
            SymptomsGraphBean symptomsGraphBean = (SymptomsGraphBean)data.get(position);
            updateHistoryList(symptomsGraphBean.getSymptoms());
        }
    }


    private void updateHistoryList(ArrayList<SymptomsGraphBean.SymptomBean> symptoms) {
        if(symptoms != null){
            // The pattern gives an abbreviated month, day, year and 12-hour time with an AM/PM
            // marker, such as "Mar 05 2021 09:30PM", formatted in the device's default locale and
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mma");
            // One Date object is reused for every row by resetting its time, so no new Date is
            // allocated per symptom.
            Date date = new Date();

            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(symptoms.size());
            for(int i=0;i<symptoms.size();i++){
                SymptomsGraphBean.SymptomBean symptomBean = symptoms.get(i);
                long localTime = symptomBean.getTimestamp();
                date.setTime(localTime);
                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), symptomBean.getValue(),symptomBean.getStatus_value());
                // The history rows for symptoms hide their arrows.
                record.showArrows=false;
                record.setDate(localTime);
                if(symptomBean.getValue() != null && !(symptomBean.getValue().isEmpty())) {  // record is valid only if its value is not empty
                    histoyRecords.add(record);
                }
            }
            // Rows are sorted in the reverse of HistoyRecords' natural ordering before being
            // passed to the adapter.
            Collections.sort(histoyRecords,Collections.reverseOrder());
            graphHistoryAdapter.addData(histoyRecords);
        }
        // The scroll bar is recoloured after every update, including when symptoms is null.
        QCUtility.ChangeColorScrollBar(mListView, null, getActivity());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPagePosition = position;
        // Switching to a page that has no data leaves the list showing the previous page's rows.
        if(data!= null && data.containsKey(currentPagePosition)) {
            resetData(currentPagePosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHistoryUpdate(TreeMap<Integer,BaseGraphDataBean> data, int graphType) {
        // Data that arrives after the fragment is detached, and empty maps, are ignored, and the
        // earlier data is kept.
        if (isAdded()) {
            if (data.size() != 0) {
                this.data = data;
                // The list refreshes at once only on page 0; on any other page the new data is
                // used the next time onPageSelected fires.
                if (currentPagePosition == 0) {
                    resetData(0);
                }
            }
        }

    }

}
