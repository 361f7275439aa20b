/*
 * Draws one page of a graph pager that plots weight, blood pressure or BMI readings over
 * selectedDays days. getInstance stores the page's data bean and settings in the arguments;
 * onCreateView adds a CustomLineGraph and tries to load them, but loading from arguments waits
 * until setViewPager supplies the pager, and a progress bar shows meanwhile. Data can also arrive
 * through the public setData, and isDataSet stops a second load for the same view. Each type
 * builds one point per day from the start date, fills days with readings, joins gaps by
 * straight-line interpolation, sets the Y range to include the goal values and hands the graph to
 * the pager.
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
import com.fenmevel.regence.model.BmiGraphDataBean;
import com.fenmevel.regence.model.BpGraphDataBean;
import com.fenmevel.regence.model.WeightGraphDataBean;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.DateUtils;
import com.fenmevel.regence.utility.TimeZoneUtils;
import com.fenmevel.regence.widget.graphView.Coordinates;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;
import com.fenmevel.regence.widget.graphView.CustomLineGraph;
import com.fenmevel.regence.widget.graphView.GraphData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class CustomGraphFragment extends Fragment {

    /**
     * Argument keys shared by getInstance and the readers in init and setData.
     */
    private static final String DATA = "data";
    private static final String GRAPH_TYPE = "graphType";
    private static final String POSITION = "position";
    private static final String SELECTED_DAYS = "selectedDays";

    private CustomLineGraph graph;
    private CustomGraphPager viewPager;
    private int graphType, selectedDays;
    /**
     * Scratch calendars reused by isSameDay for every comparison.
     */
    private Calendar calendar1 = Calendar.getInstance();
    private Calendar calendar2 = Calendar.getInstance();
    /**
     * Set by setThisTag and returned by getCustomTag; nothing else here reads it.
     */
    private String thisTag;
    private ProgressBar progressBar;
    /**
     * True once setData gets a non-null bean and pager; reset in onCreateView so a new view loads
     * again.
     */
    private boolean isDataSet;
    private TextView textMsg;

    /**
     * Only the bean at position is stored; if the map lacks that key, DATA is absent and the page
     * keeps its progress bar until setData is called directly.
     */
    public static CustomGraphFragment getInstance(int selectedDays, int position,
                                                  TreeMap<Integer, BaseGraphDataBean> dataArray, int graphType) {
        Bundle bundle = new Bundle();
        CustomGraphFragment frag = new CustomGraphFragment();
        bundle.putInt(POSITION, position);
        if (dataArray.containsKey(position))
            bundle.putSerializable(DATA, dataArray.get(position));
        bundle.putInt(GRAPH_TYPE, graphType);
        bundle.putInt(SELECTED_DAYS, selectedDays);
        frag.setArguments(bundle);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_custom_graph, null);
        // Cleared before init so the argument load in setData() can run for this new view.
        isDataSet = false;
        init((ViewGroup) view);
        return view;
    }

    private void init(ViewGroup view) {
        textMsg = (TextView) view.findViewById(R.id.custom_graph_text_msg);
        showText(false);
        graph = new CustomLineGraph(getActivity(), 0, 0);
        view.addView(graph);
        // Read before setData because every point array is sized by this day count.
        selectedDays = getArguments().getInt(SELECTED_DAYS);
        setData();
        // The progress bar is added only when no data was loaded, and each type setter hides it
        // once data arrives.
        if (!isDataSet)
            setProgressBar(view);
    }

    /**
     * Set data according to graph type
     */
    private void setData() {
        // All four checks must pass: not already loaded, pager known, arguments present and a bean
        // stored under DATA.
        if (!isDataSet && viewPager != null && getArguments() != null && getArguments().getSerializable(DATA) != null) {
            graphType = getArguments().getInt(GRAPH_TYPE);
            setData((BaseGraphDataBean) getArguments().getSerializable(DATA), graphType, viewPager);
        }
    }

    private void setProgressBar(ViewGroup view) {
        progressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBar.setLayoutParams(lp);
        view.addView(progressBar);
    }

    /**
     * A null bean or pager returns without marking the data as set. The flag is set before the
     * switch, so an unknown graph type still counts as loaded but returns before the pager is
     * attached.
     */
    public void setData(BaseGraphDataBean graphDataBeans, int graphType, CustomGraphPager viewPager) {
        if (graphDataBeans == null || viewPager == null)
            return;
        isDataSet = true;
        this.viewPager = viewPager;
        this.graphType = graphType;
        // 1 = weight, 2 = blood pressure, 3 = BMI
        switch (graphType) {
            // The bean's class must match the type, or the cast throws ClassCastException.
            case GraphPagerAdapter.GRAPH_WEIGHT:
                setWeightData((WeightGraphDataBean) graphDataBeans, viewPager);
                break;
            case GraphPagerAdapter.GRAPH_BP:
                setBpData((BpGraphDataBean) graphDataBeans, viewPager);
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                setBmiData((BmiGraphDataBean) graphDataBeans, viewPager);
                break;
            default:
                return;
        }
        if(graph!=null)
            graph.setViewPager(viewPager);
    }

    private void setBpData(BpGraphDataBean graphDataBeans, CustomGraphPager viewPager) {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
        if (graph == null)
            return;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one; zero values
        // are skipped, so both bounds follow only nonzero readings of both series.
        double minValue = Double.MAX_VALUE, maxValue = Double.MIN_VALUE;
        ArrayList<BpGraphDataBean.BpBean> bpBeans = graphDataBeans.getBp();
        // The message text is not set here, so the view shows whatever text it already holds.
        if (bpBeans == null || (bpBeans != null && bpBeans.size() == 0)) {
            showText(true);
            return;
        }
        int counter = 0;
        // Array for systolic value
        Coordinates[] vals = new Coordinates[selectedDays];
        // Setup x values for systolic array
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeZoneUtils.toLocalTime(graphDataBeans.getStartDate().getTime(),
                calendar.getTimeZone()));
        for (int i = 0; i < vals.length; i++) {
            vals[i] = new Coordinates(calendar.getTimeInMillis(), 0, i + 1, false);
            // Calendar is lenient by default, so day-of-month plus one rolls over month ends, e.g.
            // Jan 31 becomes Feb 1.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Setup y for systolic data
        for (int i = 0; i < bpBeans.size(); i++) {
            BpGraphDataBean.BpBean bpBean = bpBeans.get(i);
            for (int j = 0; j < vals.length; j++) {
                // A reading goes into the first slot on the same calendar day; a second reading
                // that day overwrites the first, and counter counts both.
                if (isSameDay(bpBean.getTimestamp(), (long) vals[j].getX())) {
                    counter++;
                    // parseDouble throws on a non-numeric value, which ends this method.
                    double sysVal = Double.parseDouble(bpBean.getSystolic());
                    vals[j].setY(sysVal);
                    if (maxValue < sysVal && sysVal != 0)
                        maxValue = sysVal;
                    if (minValue > sysVal && sysVal != 0)
                        minValue = sysVal;
                    break;
                }
            }
        }
        // Gaps are filled before the series is built, so GraphData gets the interpolated values.
        manipulateData(vals);
        GraphData sysSerie = new GraphData(vals);
        // For the 7-day view dataCount is 0; otherwise it is the systolic match count, which the
        // diastolic series reuses.
        sysSerie.dataCount = selectedDays == 7 ? 0 : counter;
        graph.addGraph(sysSerie, vals.length);
        // Array for diastolic data
        Coordinates[] newVals = new Coordinates[selectedDays];
        // The calendar is reset so the diastolic points share the systolic x values.
        calendar.setTimeInMillis(TimeZoneUtils.toLocalTime(graphDataBeans.getStartDate().getTime(),
                calendar.getTimeZone()));
        for (int i = 0; i < newVals.length; i++) {
            newVals[i] = new Coordinates(calendar.getTimeInMillis(), 0, i + 1, false);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // setup y values for diastolic data
        for (int i = 0; i < bpBeans.size(); i++) {
            BpGraphDataBean.BpBean bpBean = bpBeans.get(i);
            for (int j = 0; j < newVals.length; j++) {
                if (isSameDay(bpBean.getTimestamp(), (long) newVals[j].getX())) {
                    double diasVal = Double.parseDouble(bpBean.getDiastolic());
                    newVals[j].setY(diasVal);
                    if (maxValue < diasVal && diasVal != 0)
                        maxValue = diasVal;
                    if (minValue > diasVal && diasVal != 0)
                        minValue = diasVal;
                    break;
                }
            }
        }
        manipulateData(newVals);
        GraphData diaSerie = new GraphData(newVals);
        diaSerie.dataCount = selectedDays == 7 ? 0 : counter;
        graph.addGraph(diaSerie, newVals.length);
        double sysValue = graphDataBeans.getSystolic_goal();
        double diaValue = graphDataBeans.getDiastolic_goal();
        // The range covers both series and both goals; readings of 120/80 with goals 130/85 give
        // min 80 and max 130.
        graph.getViewport().setMinY(Math.min(minValue, Math.min(sysValue, diaValue)));
        graph.getViewport().setMaxY(Math.max(maxValue, Math.max(sysValue, diaValue)));
        if (viewPager != null) {
            viewPager.setGrapView(graph);
        }
    }

    private void setBmiData(BmiGraphDataBean graphDataBeans, CustomGraphPager viewPager) {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
        if (graph == null)
            return;
        ArrayList<BmiGraphDataBean.BmiBean> bmiBeans = graphDataBeans.getBmi();
        if (bmiBeans == null || (bmiBeans != null && bmiBeans.size() == 0)) {
            // BMI and weight show this fixed text when no readings exist.
            textMsg.setText("No Morning Data");
            showText(true);
            return;
        }
        int counter = 0;
        // Array for BMI value
        Coordinates[] vals = new Coordinates[selectedDays];
        // Setup x values for BMI array
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeZoneUtils.toLocalTime(graphDataBeans.getStartDate().getTime(),
                calendar.getTimeZone()));
        for (int i = 0; i < vals.length; i++) {
            vals[i] = new Coordinates(calendar.getTimeInMillis(), 0, i + 1, false);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Setup y for BMI data
        for (int i = 0; i < bmiBeans.size(); i++) {
            BmiGraphDataBean.BmiBean bmiBean = bmiBeans.get(i);
            for (int j = 0; j < vals.length; j++) {
                if (isSameDay(bmiBean.getTimestamp(), (long) vals[j].getX())) {
                    counter++;
                    vals[j].setY(Double.parseDouble(bmiBean.getValue()));
                    break;
                }
            }
        }
        manipulateData(vals);
        GraphData bmiSerie = new GraphData(vals);
        graph.addGraph(bmiSerie, vals.length);
        bmiSerie.dataCount = selectedDays == 7 ? 0 : counter;
        // The Y range spans the series' own low and high and the goal, so the goal line always
        // fits.
        graph.getViewport().setMinY(Math.min(bmiSerie.getLowestValueY(), graphDataBeans.getBmi_goal()));
        graph.getViewport().setMaxY(Math.max(bmiSerie.getHighestValueY(), graphDataBeans.getBmi_goal()));
        if (viewPager != null)
            viewPager.setGrapView(graph);
    }

    private void showText(boolean doShow){
        textMsg.setVisibility(doShow?View.VISIBLE:View.GONE);
    }

    private void setWeightData(WeightGraphDataBean graphDataBeans, CustomGraphPager viewPager) {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
        if (graph == null)
            return;
        ArrayList<WeightGraphDataBean.WeightBean> weightBeans = graphDataBeans.getWeight();
        if (weightBeans == null || (weightBeans != null && weightBeans.size() == 0)) {
            textMsg.setText("No Morning Data");
            showText(true);
            return;
        }
        int counter = 0;
        // Array for weight value
        Coordinates[] vals = new Coordinates[selectedDays];
        // Setup x values for weight array
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeZoneUtils.toLocalTime(graphDataBeans.getStartDate(),
                calendar.getTimeZone()));
        for (int i = 0; i < vals.length; i++) {
            vals[i] = new Coordinates(calendar.getTimeInMillis(), 0, i + 1, false);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Setup y for weight data
        for (int i = 0; i < weightBeans.size(); i++) {
            WeightGraphDataBean.WeightBean weightBean = weightBeans.get(i);
            for (int j = 0; j < vals.length; j++) {
                if (isSameDay(weightBean.getTimestamp(), (long) vals[j].getX())) {
                    counter++;
                    vals[j].setY(Double.parseDouble(weightBean.getValue()));
                    break;
                }
            }
        }
        manipulateData(vals);
        GraphData weightSerie = new GraphData(vals);
        graph.addGraph(weightSerie, vals.length);
        weightSerie.dataCount = selectedDays == 7 ? 0 : counter;
        graph.getViewport().setMinY(Math.min(weightSerie.getLowestValueY(), graphDataBeans.getWeight_goal()));
        graph.getViewport().setMaxY(Math.max(weightSerie.getHighestValueY(), graphDataBeans.getWeight_goal()));
        if (viewPager != null)
            viewPager.setGrapView(graph);
    }

    /**
     * Check wether both date are same by year, month & date
     *
     * @param timestamp1
     * @param timesatmp2
     * @return
     */
    private boolean isSameDay(long timestamp1, long timesatmp2) {
        calendar1.setTimeInMillis(timestamp1);
        calendar2.setTimeInMillis(timesatmp2);
        return DateUtils.isSameDay(calendar1, calendar2);
    }

    /**
     * This method calculates the points between two reading and joins them with a
     * line by using y=hm(x-x1)+y1 formulae.
     *
     * @param coordinates
     */
    private void manipulateData(Coordinates[] coordinates) {
        int firstIndex = -1, secIndex = -1;
        Coordinates sec = null;
        for (int i = 0; i != coordinates.length; i++) {
            Coordinates coordinate = coordinates[i];
            if ((i - 1) >= 0) {
                sec = coordinates[(i - 1)];
            }
            if (coordinate.getY() != 0.0) {
                if (sec != null && sec.getY() == 0.0 && firstIndex != -1) {
                    secIndex = i;

                    manipulatePoints(coordinates, firstIndex, secIndex);
                    firstIndex = secIndex;
                } else {
                    firstIndex = i;
                }
            }
        }
    }

    /**
     * Interpolates the points between two valid readings so they lie on a line between them
     * @param coordinates
     * @param firstIndex
     * @param secIndex
     */
    private void manipulatePoints(Coordinates[] coordinates, int firstIndex, int secIndex) {
        float x1 = coordinates[firstIndex].getIndex();
        double y1 = coordinates[firstIndex].getY();
        float x2 = coordinates[secIndex].getIndex();
        double y2 = coordinates[secIndex].getY();
        // Slope uses the day indexes, not the millis, so days are evenly spaced; e.g.
        // (76-70)/(4-1) gives 2.
        float hm = (float) (y2 - y1) / (x2 - x1);
        for (int j = (firstIndex + 1); j < secIndex; j++) {
            Coordinates coordinate = coordinates[j];
            // Filled points are flagged through setIsManipulated so they stay apart from real
            // readings.
            coordinate.setIsManipulated(true);
            float index = coordinate.getIndex();
            double y = ((hm * (index - x1)) + y1);
            coordinate.setY(y);
        }
    }

    /**
     * Supplying the pager runs the deferred argument load; if data is already set, setData() does
     * nothing.
     */
    public void setViewPager(CustomGraphPager viewPager) {
        this.viewPager = viewPager;
        setData();
    }

    /**
     * Null until onCreateView has run.
     */
    public CustomLineGraph getGraph() {
        return graph;
    }

    public String getCustomTag() {
        return thisTag;
    }

    public void setThisTag(String thisTag) {
        this.thisTag = thisTag;
    }

}
