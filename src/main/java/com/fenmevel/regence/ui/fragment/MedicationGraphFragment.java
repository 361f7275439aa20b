/*
 * Shows medication adherence as a paged graph above a list of per-day history rows, with the graph
 * pager sitting in the list's header. The pager adapter is built from selectedDays with this
 * fragment as its listener. Page changes and history callbacks both go through resetData, which
 * turns the bean stored for a page into rows for the history adapter. History arrives through
 * onHistoryUpdate as a map keyed by page position and stays in data until reloadGraph drops it.
 * currentPagePosition is shared by these paths, so a history update only refreshes the list at
 * once while page 0 is showing.
 */
package com.fenmevel.regence.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.model.MedicationGraphBean;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.CircularGraphPagerAdapter;
import com.fenmevel.regence.ui.adapter.GraphHistoryAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class MedicationGraphFragment extends BaseGraphFragment implements
        CircularGraphPagerAdapter.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pager page last reported by onPageSelected; reloadGraph resets it to 0 so that the next
     * history update, which onHistoryUpdate applies only on page 0, fills the list.
     */
    private int currentPagePosition;
    private ViewPager gpMedPager;

    private GraphHistoryAdapter graphHistoryAdapter;
    /**
     * Graph beans keyed by pager position, as handed to onHistoryUpdate. It is null until the
     * first non-empty update and again after reloadGraph, and while null resetData does nothing.
     */
    private TreeMap<Integer, BaseGraphDataBean> data;
    private ListView mListView;
    private View view;
    /**
     * Always 6 here; reloadGraph builds its new pager adapter with this value, matching the
     * GRAPH_MEDICATION used in init.
     */
    private int graphType = GraphPagerAdapter.GRAPH_MEDICATION;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The root holds the history list, and the graph layout is inflated separately as that
        // list's non-selectable header, so init must look up the pager in mHeader, not in the
        // root.
        view = inflater.inflate(R.layout.e_graph_history, null);
        View mHeader = inflater.inflate(R.layout.f_graph_medication, null);
        ((TextView) view.findViewById(R.id.tv_screen_tag)).setText("Medicine");
        setRecordButton();
        initListView(view, mHeader);
        init(mHeader);
        return view;
    }

    private void setRecordButton() {
        ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRecordButton();
    }

    private void initListView(View view, View mHeader) {
        mListView = (ListView) view.findViewById(R.id.list_graph_history);
        // Header and footer are added before setAdapter, which older Android versions require for
        // list header and footer views.
        mListView.addHeaderView(mHeader, null, false);
        mListView.addFooterView(new View(getActivity()), null, true);
        graphHistoryAdapter = new GraphHistoryAdapter(getActivity(),
                GraphPagerAdapter.GRAPH_MEDICATION);
        mListView.setAdapter(graphHistoryAdapter);
        QCUtility.ChangeColorScrollBar(mListView, null, getActivity());
    }

    @Override
    public void init(View view) {
        // The base class receives the fragment's root view, while the pager below is found in the
        // header passed in as view.
        super.init(this.view);
        gpMedPager = (ViewPager) view.findViewById(R.id.graph_pager_medications);
        setGraph(gpMedPager, GraphPagerAdapter.GRAPH_MEDICATION);
    }

    private void setGraph(ViewPager gpMedPager, int graphType) {
        CircularGraphPagerAdapter adapterViewPager;
        adapterViewPager = new CircularGraphPagerAdapter(selectedDays,
                graphType, getActivity(), this);
        gpMedPager.setAdapter(adapterViewPager);
        // Page changes come back to onPageSelected, which switches the history rows to the chosen
        // page.
        gpMedPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    protected void reloadGraph() {

        // Nothing is reloaded before onCreateView has built the pager. The old adapter is cleared,
        // the list emptied and a fresh adapter built from the current selectedDays. Because data
        // is dropped, the resetData(0) call finds nothing, and the list stays empty until
        // onHistoryUpdate delivers new data.
        if (gpMedPager != null) {
            if (gpMedPager.getAdapter() != null)
                ((CircularGraphPagerAdapter) gpMedPager.getAdapter()).clear();

            currentPagePosition = 0;
            graphHistoryAdapter.clearData();

            CircularGraphPagerAdapter adapterViewPager;
            adapterViewPager = new CircularGraphPagerAdapter(selectedDays,
                    graphType, getActivity(), this);
            gpMedPager.setAdapter(adapterViewPager);
            gpMedPager.setOnPageChangeListener(this);
            data = null;
            resetData(0);

        }
    }

    @Override
    protected void onUpdateGoal(int graphType, int changedGoal, int changedSecGoal) {

    }

    private void resetData(int position) {
        if (data != null) {
            MedicationGraphBean MedsGraphBean = (MedicationGraphBean) data
                    .get(position);
            updateHistoryList(MedsGraphBean.getHistory());
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPagePosition = position;
        // Only pages whose data has arrived refresh the list. Without the containsKey check,
        // resetData would get a null bean for a page that is not yet loaded.
        if (data != null && data.containsKey(currentPagePosition))
            resetData(currentPagePosition);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHistoryUpdate(TreeMap<Integer, BaseGraphDataBean> data, int graphType) {
        // Ignored when the fragment is detached or the map is empty, so an empty update never
        // replaces data already held.
        if (!isAdded() || data.size() == 0)
            return;
        this.data = data;
        // If another page is showing, the new rows wait until onPageSelected reaches a loaded
        // page.
        if (currentPagePosition == 0) {

            resetData(0);
        }

    }

    /**
     * Each MedBean becomes one row: its taken, missed and not-logged counts become percentage
     * strings whose sum is forced to 100, and the row is stamped with the bean's date. A null list
     * adds nothing.
     */
    private void updateHistoryList(ArrayList<MedicationGraphBean.MedBean> medBeans) {
        if (medBeans != null) {
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    medBeans.size());
            for (int i = 0; i < medBeans.size(); i++) {
                HistoyRecords record;
                MedicationGraphBean.MedBean medBean = medBeans.get(i);
                int total_taken = medBean.getTaken();
                int total_missed = medBean.getMissed();
                int total_not_logged = medBean.getNot_logged();
                int total = total_missed + total_not_logged + total_taken;

                long timeStamp = Utils.getMedicationTimeStamp(medBean.getDate());
                int percentTaken = Utils.getPercent(total_taken, total);
                int percentNotLogged = Utils.getPercent(total_not_logged, total);
                int percentMissed = Utils.getPercent(total_missed, total);
                // rounding remainder so the three percentages add up to 100
                int diff = (100 - (percentTaken + percentMissed + percentNotLogged));

                // The remainder goes to one share only. When taken is strictly the largest it
                // stays as computed, and the remainder goes to missed if missed is non-zero and
                // not below not-logged, otherwise to not-logged if that is non-zero and larger.
                // Example: 67 taken, 17 missed and 17 not logged gives a diff of -1, so missed
                // becomes 16 and the three shares sum to 100.
                if (percentTaken > percentMissed
                        && percentTaken > percentNotLogged) {
                    if (percentMissed != 0 && percentMissed >= percentNotLogged) {

                        percentMissed = percentMissed + (diff);
                    } else if (percentNotLogged != 0
                            && percentNotLogged > percentMissed) {
                        percentNotLogged = percentNotLogged + (diff);
                    }

                }
                else if(percentMissed != 0 && percentMissed >= percentNotLogged)
                {
                    // Otherwise missed takes the remainder when it is non-zero and at least
                    // not-logged, so ties between missed and not-logged go to missed.
                    percentMissed = percentMissed + (diff);
                }
                else if(percentNotLogged != 0 && percentNotLogged >= percentMissed)
                {
                    // Failing that, not-logged takes it when non-zero and at least missed.
                    percentNotLogged = percentNotLogged + (diff);
                }
                else if(percentNotLogged == percentTaken && percentNotLogged == percentMissed )
                {
                    if(percentMissed != 0){
                        percentMissed = percentMissed + (diff);
                    }
                    else if(percentNotLogged != 0)
                    {
                        percentNotLogged = percentNotLogged + (diff);
                    }
                }

                // The constructor takes the formatted date label, then the missed, not-logged and
                // taken strings in that order; setDate stores the numeric timestamp beside them.
                record = new HistoyRecords(Utils.getMedHistoryDate(medBean
                        .getDate()), percentMissed + "%",
                        percentNotLogged + "%", percentTaken + "%");
                record.showArrows = false;
                record.setDate(timeStamp);
                histoyRecords.add(record);

            }  
            // Rows are ordered by the reverse of HistoyRecords' own comparison before being handed
            // to the adapter.
            Collections.sort(histoyRecords, Collections.reverseOrder());
            graphHistoryAdapter.addData(histoyRecords);

        }
    }

}
