/*
 * Shows one page of a graph pager, either medication dose counts in a circular graph or the
 * percentage split of symptom severities. getInstance or getBundle packs the position, the bean
 * stored at that position and the graph type into the arguments. onCreateView picks a layout by
 * graph type, and init binds its views, then either draws the stored bean or adds a progress
 * spinner. The public setData routes a bean to the medication or symptom handler, which hides the
 * spinner and either shows a message when there is nothing to plot or passes values to the graph
 * view.
 */
package com.fenmevel.regence.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.MedicationGraphBean;
import com.fenmevel.regence.model.SymptomsGraphBean;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.CircularGraphView;
import com.fenmevel.regence.widget.SymptomsGraphView;

import java.util.TreeMap;

/**
 * Custom graph fragment
 */
public class CircularGraphFragment extends Fragment {

    /**
     * Argument keys shared by getInstance, getBundle and init; the position is stored but never
     * read back here.
     */
    private static String POSITION = "position";
    private static String DATA = "data";
    private static final String GRAPH_TYPE = "graphType";

    private ProgressBar progressBar;
    private TextView textMsg;

    /**
     * Set in onCreateView and read by init and showText, so both depend on onCreateView having run
     * first.
     */
    private int graphType;


    private CircularGraphView circularGraphView;
    private SymptomsGraphView symptomsGraphView;

    /**
     * dataArray must be non-null; the DATA entry is written only when the map holds a bean at this
     * position, and without it init shows the spinner instead of a graph.
     */
    public static CircularGraphFragment getInstance(int position,
                                             TreeMap<Integer, BaseGraphDataBean> dataArray, int graphType) {
        Bundle bundle = new Bundle();
        CircularGraphFragment circularGraphFragment = new CircularGraphFragment();
        bundle.putInt(POSITION, position);
        if (dataArray.containsKey(position))
            bundle.putSerializable(DATA, dataArray.get(position));
        bundle.putInt(GRAPH_TYPE, graphType);
        circularGraphFragment.setArguments(bundle);
        return circularGraphFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For any graph type other than the two handled, view stays null, init is skipped and the
        // fragment has no UI.
        View view = null;
        graphType = getArguments().getInt(GRAPH_TYPE);
        switch (graphType) {

            case GraphPagerAdapter.GRAPH_MEDICATION:
                view = inflater.inflate(R.layout.f_circular_graph, null);
                break;

            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                view = inflater.inflate(R.layout.f_symptom_graph, null);
                break;


        }
        if (view != null)
            init(view);
        return view;
    }

    private void init(View view) {
        textMsg = (TextView) view.findViewById(R.id.custom_graph_text_msg);
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_MEDICATION:
                circularGraphView = (CircularGraphView) view.findViewById(R.id.circular_graph);
                break;
            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                symptomsGraphView = (SymptomsGraphView) view.findViewById(R.id.graph_pager_symptom);
                break;
            default:
                return;
        }
        // The serializable bean written by getInstance or getBundle; it is cast to
        // BaseGraphDataBean and then to the subclass matching graphType.
        if (getArguments().getSerializable(DATA) != null)
            setData((BaseGraphDataBean) getArguments().getSerializable(DATA), graphType);
        else {
            showText(false);
            // The root is cast to ViewGroup and given a spinner with RelativeLayout params, which
            // centre it only when the root is a RelativeLayout.
            setProgressBar((ViewGroup) view);
        }
    }

    /**
     * true hides the graph and shows the message, false does the reverse; for an unknown type it
     * returns before touching the message.
     */
    private void showText(boolean show) {
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_MEDICATION:
                if (circularGraphView != null)
                    circularGraphView.setVisibility(show ? View.GONE : View.VISIBLE);
                break;

            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                if (symptomsGraphView != null)
                    symptomsGraphView.setVisibility(show ? View.GONE : View.VISIBLE);
                break;
            default:
                return;
        }
        textMsg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setProgressBar(ViewGroup view) {
        progressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        view.addView(progressBar);
    }

    /**
     * Uses the graphType argument rather than the field, and a bean whose subclass does not match
     * that type throws ClassCastException on the cast.
     */
    public void setData(BaseGraphDataBean dataObj, int graphType) {
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_MEDICATION:
                setMedData((MedicationGraphBean) dataObj);
                break;

            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                setSymptomsData((SymptomsGraphBean) dataObj);
                break;
            default:
                break;
        }
    }

    /**
     * set value on to graph
     */
    private void setMedData(MedicationGraphBean medicationGraphBean) {
        // The spinner is hidden before the null check, so a null bean leaves the graph visible but
        // empty.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (medicationGraphBean == null) return;
        int missed = medicationGraphBean.getTotal_missed();
        int not_logged = medicationGraphBean.getTotal_not_logged();
        int taken = medicationGraphBean.getTotal_taken();
        int total = medicationGraphBean.getTotal_schedule();

        // With no scheduled doses the message from the layout is shown, since no text is set here;
        // otherwise the raw taken, missed and not-logged counts go to the view.
        if (total == 0) {
            showText(true);
            return;
        }
        showText(false);
        circularGraphView.setCountValue(taken, missed, not_logged);
    }

    private void setSymptomsData(SymptomsGraphBean symptomsGraphBean) {

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (symptomsGraphBean == null) return;
        int totalHigh = symptomsGraphBean.getTotal_high();
        int totalLow = symptomsGraphBean.getTotal_low();
        int totalModerate = symptomsGraphBean.getTotal_moderate();
        int totalUrgent = symptomsGraphBean.getTotal_urgent();
        // The combined count is the denominator for all four percentages, and a zero total is
        // caught before any division.
        int sum = totalHigh + totalLow + totalModerate + totalUrgent;

        if (sum == 0) {
            textMsg.setText("No symptoms data");
            showText(true);
            return;
        }

        showText(false);
        int low = Utils.getPercent(totalLow, sum);
        int moderate = Utils.getPercent(totalModerate, sum);
        int high = Utils.getPercent(totalHigh, sum);
        int urgent = Utils.getPercent(totalUrgent, sum);

        // sub is what integer percentages lose or gain against 100, and it is added to one share
        // so the slices fill the circle.
        int sub = 100 - (low + moderate + high + urgent);

        // Handle any round off due to percentage calculation
        if (low > moderate && low > high) {
            // When low is the strict maximum of the first three, the remainder goes to low unless
            // urgent is equal or larger, in which case urgent takes it.
            if (low > urgent)
                low = low + sub;
            else
                urgent = urgent + sub;

        } else if (moderate > low && moderate > high) {
            if (moderate > urgent)
                moderate = moderate + sub;
            else
                urgent = urgent + sub;

        } else if (high > low && high > moderate) {
            if (high > urgent)
                high = high + sub;
            else urgent = urgent + sub;

        } else if (high == low && high == moderate) {
            // Example: counts 1,1,1,0 may give 33,33,33,0, so sub is 1; no strict maximum exists,
            // high equals low and moderate, and low becomes 34. Ties not listed in these branches
            // leave sub unapplied.
            low = low + sub;
        } else if (high == low && high == urgent) {
            low = low + sub;
        } else if (urgent == low && urgent == moderate) {
            low = low + sub;
        } else if (urgent == high && urgent == moderate) {
            high = high + sub;
        }
        // The view receives shares in the fixed order low, moderate, high, urgent.
        symptomsGraphView.setData(new float[]{low, moderate, high, urgent});
    }


    /**
     * Builds the same arguments as getInstance without creating a fragment, for callers that set
     * them on an instance themselves.
     */
    public static Bundle getBundle(int position, TreeMap<Integer, BaseGraphDataBean> dataArray, int graphType) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        if (dataArray.containsKey(position))
            bundle.putSerializable(DATA, dataArray.get(position));
        bundle.putInt(GRAPH_TYPE, graphType);

        return bundle;
    }
}
