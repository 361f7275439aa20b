/*
 * Shows a weight and BMI screen: a list whose fixed header holds a weight graph pager and a BMI
 * graph pager, each with today, average and change readouts and a goal field, above rows of weight
 * history. Each pager gets a GraphPagerAdapter that reports loaded data through onHistoryUpdate
 * and swipes through onPageChange. Those callbacks store each type's page map and current
 * position, then redraw the readouts through resetWeightData or resetBmiData. Goals typed by the
 * user are sent with QuantifiedAPI, while onUpdateGoal pushes goals into the adapters and keeps
 * them for the next reloadGraph. The record button on GraphAcitvity opens either a device sync
 * fragment or a manual entry fragment.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.BmiGraphDataBean;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.model.WeightGraphDataBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.GraphHistoryAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightGraphFragment extends BaseGraphFragment implements GraphPagerAdapter.OnClickListener, CustomGraphPager.onPageChangeListener{
    private CustomGraphPager gpBMIpager, gpWeightPager;
    private View view, mHeader;
    private TextView todayBmi, averageBmi, changeInBmiValue, changeInBmiLabel;
    private TextView todayWeight, averageWeight, changeInWeigthValue, changeInWeigthLabel;
    /**
     * Last goals received through onUpdateGoal; reloadGraph hands them to the newly built
     * adapters, so a goal survives a reload.
     */
    private int weightGoal, bmiGoal;
    /**
     * Page currently shown in each pager. Readouts from onHistoryUpdate are only redrawn while
     * this is 0; other pages are drawn from onPageChange.
     */
    private int currentWeightPagePosition, currentBmiPagePosition;
    /**
     * Loaded page data for each graph, keyed by page position. It is null until the first
     * non-empty onHistoryUpdate and is set back to null by reloadGraph.
     */
    private TreeMap<Integer, BaseGraphDataBean> weightData, bmiData;
    private EditText goalWeightEditText, goalBmiEditText;
    private GraphHistoryAdapter graphHistoryAdapter;
    /**
     * Looked up again on every data update, so the latest "today" entry is used. The weight value
     * is only written to its text view while that view still reads "0".
     */
    private WeightGraphDataBean.WeightBean todayBean;
    /**
     * Today's BMI entry from the current page; unlike the weight value, it always overwrites the
     * today text when found.
     */
    private BmiGraphDataBean.BmiBean todayBmiBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this.view must be assigned here, before init runs, because init hands this.view rather
        // than its argument to the base class.
        view = inflater.inflate(R.layout.e_graph_history, null);
        ((TextView) view.findViewById(R.id.tv_screen_tag)).setText("Weight & BMI");
        // The graphs and readouts live in a separate header layout, which initListView adds to the
        // history list so they scroll with the rows.
        mHeader = inflater.inflate(R.layout.f_graph_weight, null);
        init(mHeader);
        initListView(view, mHeader);
        setRecordButton();
        // The host must be a GraphAcitvity; its shared record button is shown only for CHF
        // patients and hidden for everyone else.
        if (AppPrefs.getAppPrefs(getActivity()).isCHFPatient()) {
            ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.VISIBLE);
        } else {
            ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Replaces whatever click listener the host's record button had, so it opens this screen's
     * weight measurement flow.
     */
    private void setRecordButton() {
        ((GraphAcitvity) getActivity()).mRecordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNextFragment();
            }
        });
    }

    private void openNextFragment() {
        // The preference is an int flag: only 1 picks device sync, and every other value opens
        // manual entry.
        if (AppPrefs.getAppPrefs(getActivity()).isVitalRecordingDeviceSelected() == 1) {
           //Code of go on open device sync screen
            openDeviceSyncMessurement();
        } else {
            //code of open manually screen
            openManuallyMesurement();
        }
    }

    private void openDeviceSyncMessurement() {

        // Swaps this fragment out of the R.id.fragment container and adds the step to the back
        // stack, so Back returns to the graphs.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphWeightSyncDeviceFragment frag = new GraphWeightSyncDeviceFragment();
        ft.replace(R.id.fragment, frag, GraphWeightSyncDeviceFragment.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openManuallyMesurement() {
        // Same replace and back stack steps as the device sync path, but for manual weight entry.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphWeightMessurementManuallyScreen frag = new GraphWeightMessurementManuallyScreen();
        ft.replace(R.id.fragment, frag, GraphWeightMessurementManuallyScreen.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void initListView(View view, View mHeader) {
        ListView mListView = ((ListView) view.findViewById(R.id.list_graph_history));

        // The header is added before setAdapter, which older Android versions require, and it is
        // passed as not selectable so taps on the graphs are not list clicks.
        mListView.addHeaderView(mHeader, null, false);

        View footer = new View(getActivity());
        // An empty footer view adds nothing visible but marks the end of the rows.
        mListView.addFooterView(footer, null, true);

        // GRAPH_WEIGHT is the weight graph type, so this adapter lists weight history entries.
        graphHistoryAdapter = new GraphHistoryAdapter(getActivity(), GraphPagerAdapter.GRAPH_WEIGHT);
        mListView.setAdapter(graphHistoryAdapter);
        QCUtility.ChangeColorScrollBar(mListView, null,getActivity());
    }

    @Override
    protected void init(View view) {
        // Passes the fragment's root view (this.view), not the header argument, so the base class
        // finds its views in the outer layout.
        super.init(this.view);
        gpBMIpager = (CustomGraphPager) view.findViewById(R.id.graph_pager_bmi);
        gpWeightPager = (CustomGraphPager) view.findViewById(R.id.graph_pager_weight);
        // The type codes GRAPH_WEIGHT and GRAPH_BMI here must match the switch cases in
        // reloadGraph, onUpdateGoal, onHistoryUpdate and onPageChange.
        setGraph(gpWeightPager, GraphPagerAdapter.GRAPH_WEIGHT);
        setGraph(gpBMIpager, GraphPagerAdapter.GRAPH_BMI);
        addTextWatcher(view, R.id.weight_goal_edit_text, 0, GraphPagerAdapter.GRAPH_WEIGHT);
        addTextWatcher(view, R.id.bmi_goal_edit_text, 0, GraphPagerAdapter.GRAPH_BMI);
        todayWeight = (TextView) view.findViewById(R.id.text_weight_today_value);
        averageWeight = (TextView) view.findViewById(R.id.text_step_weigth_average_value);
        changeInWeigthValue = (TextView) view.findViewById(R.id.text_weigth_change_value);
        changeInWeigthLabel = (TextView) view.findViewById(R.id.text_weigth_change_label);
        goalWeightEditText = (EditText) view.findViewById(R.id.weight_goal_edit_text);
        // Both goal fields get the same editor listener and differ only in the graph type sent
        // with the request.
        setUpdateGoalActionListener(goalWeightEditText, GraphPagerAdapter.GRAPH_WEIGHT);

        todayBmi = (TextView) view.findViewById(R.id.text_bmi_today_value);
        averageBmi = (TextView) view.findViewById(R.id.text_bmi_average_value);
        changeInBmiValue = (TextView) view.findViewById(R.id.text_bmi_change_value);
        changeInBmiLabel = (TextView) view.findViewById(R.id.text_bmi_change_label);
        goalBmiEditText = (EditText) view.findViewById(R.id.bmi_goal_edit_text);
        setUpdateGoalActionListener(goalBmiEditText, GraphPagerAdapter.GRAPH_BMI);
    }

    private void setUpdateGoalActionListener(final EditText goalEditText, final int graphtype) {

        goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Fires on the keyboard's Search or Done action, or on a hardware Enter key down.
                // Enter key up and other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                    // Without a network connection no request is sent; the keyboard is hidden and
                    // an error toast is shown.
                    if (QCUtility.haveNetworkConnection(getActivity())) {
                        final ProgressDialog progressDialog = QCUtility.customDialog(getActivity(), "Updating Goal..");
                        // The field text goes through Utils.getInt and is sent as a decimal
                        // string, whatever format the user typed.
                        String goal = Utils.getInt(goalEditText.getText().toString()) + "";
                        if (goal.isEmpty()) {
                            goal = "0";
                        }
                        // The dialog may be dismissed by onSuccess or onFailure and again by
                        // onFinish; removeProgressBar checks isShowing, so the repeat is harmless.
                        QuantifiedAPI.requestForUpdateGoal(QCStore.getStore(), graphtype, goal, new RequestCallback() {
                            @Override
                            public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
                                removeProgressBar();
                                Utils.showToast(getActivity(), "Goal not updated.");

                            }
                            @Override
                            public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
                                removeProgressBar();
                                Utils.showToast(getActivity(), "Goal updated successfully.");
                            }

                            private void removeProgressBar() {
                                // Guards against a dialog that was never created or has already
                                // been dismissed.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFinish(int mRequestCode) {
                                // onFinish is where the keyboard is hidden after a request,
                                // whatever its outcome.
                                Utils.hideSoftKeyBoard(getActivity(), goalEditText);
                                removeProgressBar();
                            }
                        });
                    } else {
                        Utils.hideSoftKeyBoard(getActivity(),goalEditText);
                        Utils.showToast(getActivity(),"Goal not updated.Network Error.");
                    }
                    // Returning true consumes the action, so the keyboard does not also act on it.
                    return true;
                }
                return false;

            }
        });
    }

    private void setGraph(CustomGraphPager viewPager, int graphType) {
        // Each pager gets its own adapter with the base class's selectedDays range, and this
        // fragment as click listener and page listener.
        GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(selectedDays,
                graphType, getActivity(), this, viewPager);
        viewPager.setAdapter(adapterViewPager);
        viewPager.setPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so both pagers and graphHistoryAdapter exist when reloadGraph
        // uses them.
        reloadGraph();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void reloadGraph() {
        // Rebuilds both pagers; both are rebuilt together even when only one type's data changed.
        reloadGraph(gpWeightPager, GraphPagerAdapter.GRAPH_WEIGHT);
        reloadGraph(gpBMIpager, GraphPagerAdapter.GRAPH_BMI);
    }

    /**
     * A null pager (views not yet created) is skipped. Otherwise the old adapter is cleared and
     * replaced, and that type's cached data and page position are reset.
     */
    private void reloadGraph(CustomGraphPager viewPager, int graphType) {
        if (viewPager != null) {
            if (viewPager.getAdapter() != null) {
                ((GraphPagerAdapter) viewPager.getAdapter()).clear();
            }
            GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(
                    selectedDays, graphType, getActivity(), this, viewPager);
            viewPager.setAdapter(adapterViewPager);

            switch (graphType) {
                case GraphPagerAdapter.GRAPH_WEIGHT: {
                    currentWeightPagePosition = 0;
                    // The new adapter starts with the stored goal, so a goal received earlier is
                    // not lost when the pager is rebuilt.
                    adapterViewPager.onGoalChange(weightGoal);
                    // Empties the history rows, since they belong to the dropped weight data; BMI
                    // has no history list.
                    graphHistoryAdapter.clearData();
                    weightData = null;
                    // With weightData now null this only draws the "-" defaults until
                    // onHistoryUpdate brings new data.
                    resetWeightData(currentWeightPagePosition);
                }
                break;

                case GraphPagerAdapter.GRAPH_BMI: {
                    currentBmiPagePosition = 0;
                    bmiData = null;
                    // Unlike the weight case, the BMI defaults are drawn before the goal is pushed
                    // to the adapter; the two steps touch different objects.
                    resetBmiData(currentBmiPagePosition);
                    adapterViewPager.onGoalChange(bmiGoal);
                }
                break;
            }
        }
    }

    @Override
    protected void onUpdateGoal(int graphType, int changedGoal, int secGoal) {
        // Goal changes that arrive before both pagers have adapters are ignored, and the goal
        // fields are not stored either.
        if (gpBMIpager.getAdapter() == null || gpWeightPager.getAdapter() == null) {
            return;
        }
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT: {
                ((GraphPagerAdapter) gpWeightPager.getAdapter()).onGoalChange(changedGoal);
                weightGoal = changedGoal;
            }
            break;
            case GraphPagerAdapter.GRAPH_BMI: {
                ((GraphPagerAdapter) gpBMIpager.getAdapter()).onGoalChange(changedGoal);
                bmiGoal = changedGoal;
            }
            break;

        }
    }

    @Override
    public void onClick(int graphType) {

    }

    @Override
    public void onHistoryUpdate(TreeMap<Integer, BaseGraphDataBean> data, int graphType) {
        // Ignored once the fragment is detached, or when an empty map arrives, so earlier data is
        // kept in that case.
        if (!isAdded() || data.size() == 0)
            return;
        switch (graphType) {

            case GraphPagerAdapter.GRAPH_WEIGHT:
                weightData = data;
                // The readouts are redrawn right away only when page 0 is on screen. If another
                // page is showing, the new map is used on the next swipe through onPageChange.
                if (currentWeightPagePosition == 0) {
                    resetWeightData(currentWeightPagePosition);
                }
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                bmiData = data;
                if (currentBmiPagePosition == 0) {
                    resetBmiData(currentBmiPagePosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChange(int position, int graphType) {
        // Page changes can arrive after the fragment is detached; the readouts touch the activity
        // through getImage and AppPrefs, so they are skipped then.
        if (getActivity() == null) {
            return;
        }

        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                // The position is stored even if that page has no data yet, so a later
                // onHistoryUpdate will not redraw unless the position is 0.
                currentWeightPagePosition = position;
                if (weightData != null && weightData.containsKey(currentWeightPagePosition)) {
                    resetWeightData(currentWeightPagePosition);
                }
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                currentBmiPagePosition = position;
                if (bmiData != null && bmiData.containsKey(currentBmiPagePosition)) {
                    resetBmiData(currentBmiPagePosition);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The position is the map key for the page's data. With no map yet, only the defaults are
     * drawn.
     */
    private void resetBmiData(int position) {
        if (bmiData == null) {
            setBMIDefault(position);
            return;
        }
        BmiGraphDataBean bmiGraphData = (BmiGraphDataBean) bmiData.get(position);
        ArrayList<BmiGraphDataBean.BmiBean> beans = bmiGraphData.getBmi();
        // The goal field is filled from the server's goal only while it is empty, so a value the
        // user is typing is not overwritten.
        if (goalBmiEditText.getText().toString().isEmpty())
            goalBmiEditText.setText((int)bmiGraphData.getBmi_goal() + "");
        averageBmi.setText(FormatterUtility.formateUptoOneDigit(bmiGraphData.getAverage()));
        if (bmiGraphData.getBmi().size() > 0) {
            BmiGraphDataBean.BmiBean lastEntry = Utils.getLastBMIEntryTimeStamp(bmiGraphData.getBmi());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastEntry.getTimestamp());
            // The change is cut toward zero by the int cast: -2.7 gives -2, shown as "2" with a
            // down arrow, while 0.4 gives 0 and shows "-" with no arrow.
            int change = (int) bmiGraphData.getChange();
            // The change readout only makes sense for page 0, so any other page hides both the
            // label and the value.
            if (position == 0) {
                changeInBmiLabel.setVisibility(View.VISIBLE);
                changeInBmiValue.setVisibility(View.VISIBLE);
                // The label's date comes from the entry Utils.getLastBMIEntryTimeStamp picks out
                // of the page's list.
                changeInBmiLabel.setText("Change Since: " + FormatterUtility.formatDate(Constants.HISTORY_SINCE_FORMAT, cal.getTime()));
                if (change == 0) {
                    changeInBmiValue.setText("-");
                    changeInBmiValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    changeInBmiValue.setText(Math.abs(change) + "");
                    Drawable img = getImage(change);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    changeInBmiValue.setCompoundDrawables(null, null, img, null);
                }
            } else {
                changeInBmiLabel.setVisibility(View.INVISIBLE);
                changeInBmiValue.setVisibility(View.INVISIBLE);
            }
            // If no entry is from today, the method stops here and the today text keeps its
            // earlier value.
            todayBmiBean = Utils.getTodaysBMIData(beans);
            if (todayBmiBean == null) {
                return;
            }

            todayBmi.setText(todayBmiBean.getValue());
        } else {
            setBMIDefault(position);
        }
    }

    /**
     * Both arrows are built and tinted with the button color from preferences on every call, and
     * one is returned: up for a positive change, down otherwise. Callers only pass non-zero
     * values.
     */
    private Drawable getImage(int change) {
        AppPrefs prefs = AppPrefs.getAppPrefs(getActivity());
        Drawable imgDown=new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.icon_trendz_downarrow)),Color.parseColor(prefs.getWLButtonColor())));
        Drawable imgUp=new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.icon_trendz_up_arrow)),Color.parseColor(prefs.getWLButtonColor())));
        return  change > 0 ? imgUp : imgDown;

    }

    /**
     * Draws the empty state: a "-" change with no arrow on page 0, hidden change views on other
     * pages, and "-" for the average in both cases.
     */
    private void setBMIDefault(int position) {
        if (position == 0) {
            changeInBmiLabel.setText("Change Since: -");
            changeInBmiValue.setVisibility(View.VISIBLE);
            changeInBmiValue.setText("-");
            changeInBmiValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            changeInBmiLabel.setVisibility(View.INVISIBLE);
            changeInBmiValue.setVisibility(View.INVISIBLE);
        }
        averageBmi.setText("-");
    }

    /**
     * Same flow as resetBmiData, plus the history list refresh. As there, the position is the key
     * into the page map.
     */
    private void resetWeightData(int position) {

        if (weightData == null) {
            setDefault(position);
            return;
        }
        WeightGraphDataBean weightGraphData = (WeightGraphDataBean) weightData.get(position);
        ArrayList<WeightGraphDataBean.WeightBean> steps = weightGraphData.getWeight();
        if (goalWeightEditText.getText().toString().isEmpty())
            goalWeightEditText.setText((int) weightGraphData.getWeight_goal() + "");
        averageWeight.setText(FormatterUtility.formateUptoOneDigit(weightGraphData.getAverage()));
        // The history rows are rebuilt from whichever page is drawn, so swiping also changes the
        // rows shown under the graphs.
        if (weightGraphData.getWeight_history() != null) {
            updateHistoryList((WeightGraphDataBean) weightData.get(position));
        }
        if (weightGraphData.getWeight().size() > 0) {
            WeightGraphDataBean.WeightBean lastEntry = Utils.getLastWeightEntryTimeStamp(weightGraphData.getWeight());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastEntry.getTimestamp());
            // Truncated like the BMI change: 3.9 becomes 3 with an up arrow, and -0.5 becomes 0
            // and shows "-".
            int change = (int) weightGraphData.getChange();
            if (position == 0) {
                changeInWeigthLabel.setVisibility(View.VISIBLE);
                changeInWeigthValue.setVisibility(View.VISIBLE);
                changeInWeigthLabel.setText("Change Since: " + FormatterUtility.formatDate(Constants.HISTORY_SINCE_FORMAT, cal.getTime()));

                if (change == 0) {
                    changeInWeigthValue.setText("-");
                    changeInWeigthValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    changeInWeigthValue.setText(Math.abs(change) + "");
                    Drawable img = getImage(change);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    changeInWeigthValue.setCompoundDrawables(null, null, img, null);
                }
            } else {
                changeInWeigthValue.setVisibility(View.INVISIBLE);
                changeInWeigthLabel.setVisibility(View.INVISIBLE);

            }
            // When no entry is from today, the method returns before the today text is touched.
            todayBean = Utils.getTodaysWeightData(steps);
            if (todayBean == null) {
                return;
            }

            if (todayWeight.getText().toString().equals("0")) {
                todayWeight.setText(todayBean.getValue());
            }
        } else {
            setDefault(position);
        }
    }

    /**
     * Weight version of setBMIDefault with the same page 0 rule; it does not make a hidden label
     * visible again.
     */
    private void setDefault(int position) {
        if (position == 0) {
            changeInWeigthValue.setVisibility(View.VISIBLE);
            changeInWeigthLabel.setText("Change Since: -");
            changeInWeigthValue.setText("-");
            changeInWeigthValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            changeInWeigthValue.setVisibility(View.INVISIBLE);
            changeInWeigthLabel.setVisibility(View.INVISIBLE);
        }
        averageWeight.setText("-");
    }

    private void updateHistoryList(WeightGraphDataBean weightGraphDataBean) {

        ArrayList<WeightGraphDataBean.WeightBean> weight = weightGraphDataBean.getWeight_history();
        if (weight != null) {

            // Rows show dates such as a month name, day, year and 12-hour time with AM/PM, in the
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mma");
            // A single Date is reused for every entry; each one is formatted right away, before
            // the next setTime changes it.
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(weight.size());
            // Walks the history from the last entry to the first, though the sort below sets the
            // final order anyway.
            for (int i = weight.size() - 1; i >= 0; i--) {
                WeightGraphDataBean.WeightBean weightBean = weight.get(i);
                long localTime = weightBean.getTimestamp();
                date.setTime(localTime);
                // The text column shows the size of the change as a whole number, or "-" when it
                // truncates to 0. The signed value is kept in record.change.
                int change = (int) Math.abs(weightBean.getChange());
                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), weightBean.getValue(), change == 0 ? "-" : change + "");
                record.showArrows = true;

                record.change = (int) weightBean.getChange();
                record.setDate(localTime);
                histoyRecords.add(record);

            }
            // Ordered by the reverse of HistoyRecords' own comparison; the loop order above does
            // not affect the result.
            Collections.sort(histoyRecords,Collections.reverseOrder());
            // addData replaces the rows, so the list only holds the rows of the page being shown.
            graphHistoryAdapter.addData(histoyRecords);
        }
    }

}
