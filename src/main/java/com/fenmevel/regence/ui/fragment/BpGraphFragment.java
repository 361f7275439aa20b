/*
 * Shows a blood-pressure screen: a list whose header holds a paged bar graph, today's reading,
 * averages, change values and editable systolic/diastolic goals, with history rows below. Graph
 * pages deliver a page-keyed map through onHistoryUpdate and onPageChange. That map is cached in
 * data, and resetData fills the header views for the shown page. Goal edits are sent to the server
 * when the keyboard's done/search action or Enter is pressed. The activity's record button sends a
 * request whose onSuccess opens one of three fragments, chosen by the response's bpSession and the
 * device-selection preference. reloadGraph needs the pager and history adapter that onCreateView
 * sets up first.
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
import com.fenmevel.regence.model.BpGraphDataBean;
import com.fenmevel.regence.model.BpGraphDataBean.BpBean;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.GraphHistoryAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.TextDrawable;
import com.fenmevel.regence.widget.graphView.BpBarGraph;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the pager adapter's click listener, the pager's page listener and the
 * RequestCallback for the record-button request, so onSuccess, onFailure and onFinish here only
 * answer that request.
 */
public class BpGraphFragment extends BaseGraphFragment implements GraphPagerAdapter.OnClickListener, View.OnClickListener, CustomGraphPager.onPageChangeListener, RequestCallback {
    private TextView todayBp;
    private TextView averageSys;
    private TextView averageDia;
    private TextView changeInSysValue;
    private TextView changeInDiaValue;
    private TextView changeInBpLabel;
    private EditText goalSysEditText;
    private EditText goalDiaEditText;
    private BpBarGraph bpBarGraph;
    private CustomGraphPager gpBpPager;
    private View view;
    /**
     * Graph data keyed by pager position, with 0 as the first page. It is null until
     * onHistoryUpdate delivers a non-empty map, and reloadGraph sets it back to null. While it is
     * null, resetData falls back to setDefault.
     */
    private TreeMap<Integer, BaseGraphDataBean> data;
    /**
     * The page currently shown. onHistoryUpdate refreshes the header only while this is 0.
     */
    private int currentPagePosition;
    private GraphHistoryAdapter graphHistoryAdapter;
    private BpBean todayBean;
    /**
     * Goals stored by onUpdateGoal so that reloadGraph can hand them to each fresh adapter. They
     * are 0 until onUpdateGoal runs.
     */
    private int bpSysGoal;
    private int bpDiaGoal;
    /**
     * Created by CheckFHA and dismissed by removeProgress from any of the three request callbacks.
     */
    private ProgressDialog mProgressDialog;
    private AppPrefs appPrefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init passes this root, not the header, to the base class.
        view = inflater.inflate(R.layout.e_graph_history, null);
        ((TextView) view.findViewById(R.id.tv_screen_tag)).setText("Blood Pressure");

        // The header is bound in init and then attached to the list as a non-selectable header in
        // initListView.
        View mHeader = inflater.inflate(R.layout.f_graph_bp, null);
        appPrefs = AppPrefs.getAppPrefs(getActivity());
        ((GraphAcitvity) getActivity()).mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             CheckFHA();
            }
        });

        // The record button is hidden whenever appPrefs.isCHFPatient() returns true.
        if (appPrefs.isCHFPatient()) {
            ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.GONE);
        } else {
            ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.VISIBLE);
        }
        // init binds the header's views before initListView attaches that header to the list.
        init(mHeader);
        initListView(view, mHeader);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reloadGraph uses gpBpPager and graphHistoryAdapter, which exist only after onCreateView
        // has run.
        reloadGraph();

    }

    /**
     * Builds the request from the stored access token and user id plus fixed stage, step and
     * recording values, with this fragment as the callback. The progress dialog is only created
     * when a network connection exists; otherwise just a toast is shown.
     */
    private void CheckFHA() {
        LogQ.e("","");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(1L);
            hAssSymptomsRequestModel.setAllow_recording(1);
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);
        } else {
            Utils.showToast(getActivity(),getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }



    /**
     * The false flag makes the header non-selectable, while the empty footer view is added as
     * selectable. The history adapter is created for the BP graph type.
     */
    private void initListView(View view, View mHeader) {
        ListView mListView = (ListView) view.findViewById(R.id.list_graph_history);
        mListView.addHeaderView(mHeader, null, false);
        mListView.addFooterView(new View(getActivity()), null, true);
        graphHistoryAdapter = new GraphHistoryAdapter(getActivity(), GraphPagerAdapter.GRAPH_BP);
        mListView.setAdapter(graphHistoryAdapter);
        QCUtility.ChangeColorScrollBar(mListView, null, getActivity());
    }

    @Override
    protected void init(final View view) {
        // The base class receives the root list layout from the field, while the lookups below
        // search the header passed in as view.
        super.init(this.view);
        gpBpPager = (CustomGraphPager) view.findViewById(R.id.graph_pager_bp);
        bpBarGraph = (BpBarGraph) view.findViewById(R.id.graph_bp_sec);
        // This adapter is replaced by a new one in reloadGraph, which runs from onActivityCreated.
        setGraph(gpBpPager, GraphPagerAdapter.GRAPH_BP);

        todayBp = (TextView) view.findViewById(R.id.text_bp_today_value);

        averageSys = (TextView) view.findViewById(R.id.bp_sys_average_value);
        averageDia = (TextView) view.findViewById(R.id.bp_dia_average_value);

        changeInSysValue = (TextView) view.findViewById(R.id.bp_sys_change_value);
        changeInDiaValue = (TextView) view.findViewById(R.id.bp_dia_change_value);
        changeInBpLabel = (TextView) view.findViewById(R.id.bp_dia_change_label);


        goalSysEditText = (EditText) view.findViewById(R.id.bp_goal_sys_edit_text);
        goalDiaEditText = (EditText) view.findViewById(R.id.bp_goal_dia_edit_text);


        // setPrefix does nothing while gpBpPager is null, so these calls must stay after the pager
        // lookup above.
        setPrefix(view, "   Sys", R.id.bp_goal_sys_edit_text);
        setPrefix(view, "   Dia", R.id.bp_goal_dia_edit_text);

        addTextWatcher(view, R.id.bp_goal_sys_edit_text, R.id.bp_goal_dia_edit_text, GraphPagerAdapter.GRAPH_BP);
        setUpdateGoalActionListener(goalDiaEditText, GraphPagerAdapter.GRAPH_BP);
        setUpdateGoalActionListener(goalSysEditText, GraphPagerAdapter.GRAPH_BP);
    }

    /**
     * Handles the search or done IME actions, or a hardware Enter key-down. For IME actions event
     * can be null, hence the null check. Returning true consumes the action; returning false
     * leaves other keys to default handling.
     */
    private void setUpdateGoalActionListener(final EditText goalEditText,final int graphtype) {
        goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (QCUtility.haveNetworkConnection(getActivity())) {
                        // This dialog is local and captured by the callback below, separate from
                        // mProgressDialog.
                        final ProgressDialog progressDialog = QCUtility.customDialog(getActivity(), "Updating Goal..");
                        String goal = goalEditText.getText().toString();
                        // An empty goal is sent as "0".
                        if (goal.isEmpty())
                            goal="0";
                        // For BP the single-field text is replaced by both fields joined with "/",
                        // and an empty side becomes "0". For example, an empty sys field and a dia
                        // of 80 give "0/" followed by Utils.getInt of "80".
                        if (graphtype == GraphPagerAdapter.GRAPH_BP) {
                            // BP goal is sent as "systolic/diastolic"
                            String sysGoal = goalSysEditText.getText().toString();
                            String diaGoal = goalDiaEditText.getText().toString();
                            goal = (sysGoal.isEmpty() ? "0" : Utils.getInt(sysGoal)) + "/" + (diaGoal.isEmpty() ? "0" : Utils.getInt(diaGoal));
                        }

                        // Failure, success and finish each call removeProgressBar. Because it
                        // checks isShowing first, a second call leaves the already-dismissed
                        // dialog alone and only hides the keyboard again.
                        QuantifiedAPI.requestForUpdateGoal(QCStore.getStore(), graphtype,goal, new RequestCallback() {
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

                            @Override
                            public void onFinish(int mRequestCode) {
                                removeProgressBar();
                            }

                            private void removeProgressBar() {
                                Utils.hideSoftKeyBoard(getActivity(), goalEditText);
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        });

                    } else {
                        Utils.hideSoftKeyBoard(getActivity(), goalEditText);
                        Utils.showToast(getActivity(), "Goal not updated.Network Error.");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the adapter from the base class's selectedDays, with this fragment as both click and
     * page listener.
     */
    private void setGraph(CustomGraphPager viewPager, int graphType) {
        GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(selectedDays, graphType, getActivity(), this, viewPager);
        viewPager.setAdapter(adapterViewPager);
        viewPager.setPageChangeListener(this);
    }

    /**
     * Draws the label text as a left compound drawable inside the goal field. This is skipped
     * while gpBpPager is null.
     */
    private void setPrefix(View view, String code, int id) {
        if (gpBpPager != null) {
            EditText sysGoal = (EditText) view.findViewById(id);
            sysGoal.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(code, getActivity
                    ()), null, null, null);

        }
    }

    @Override
    protected void reloadGraph() {
        reloadGraph(gpBpPager, GraphPagerAdapter.GRAPH_BP);
    }

    /**
     * Clears the old adapter, returns to page 0, and empties the graph and history list. It then
     * installs a fresh adapter with the stored goals and drops cached data, so resetData(0) shows
     * defaults until onHistoryUpdate delivers new data. It does nothing before init has set the
     * pager.
     */
    private void reloadGraph(CustomGraphPager viewPager, int graphType) {
        if (viewPager != null) {
            if (viewPager.getAdapter() != null)
                ((GraphPagerAdapter) viewPager.getAdapter()).clear();
            currentPagePosition = 0;
            viewPager.clearGraphView();
            graphHistoryAdapter.clearData();
            GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(selectedDays, graphType, getActivity(), this, viewPager);
            viewPager.setAdapter(adapterViewPager);
            viewPager.setPageChangeListener(this);

            adapterViewPager.onGoalChange(bpSysGoal, bpDiaGoal);
            data = null;
            resetData(0);
        }
    }

    @Override
    protected void onUpdateGoal(int graphType, int sysGoal, int diaGoal) {
        ((GraphPagerAdapter) gpBpPager.getAdapter()).onGoalChange(sysGoal, diaGoal);
        bpSysGoal = sysGoal;
        bpDiaGoal = diaGoal;

    }

    @Override
    public void onClick(int graphType) {
    }

    @Override
    public void onHistoryUpdate(TreeMap<Integer, BaseGraphDataBean> data, int graphType) {
        if (this.isAdded() && data.size() != 0) {
            this.data = data;
            if (currentPagePosition == 0)
                resetData(0);
        }
    }

    /**
     * Fills the header for the page at position. It expects position to be a key of data:
     * onPageChange checks containsKey first, while onHistoryUpdate calls it with 0.
     */
    private void resetData(int position) {
        if (data == null) {
            setDefault(position);
            return;
        }

        BpGraphDataBean bpGraphDataBean = ((BpGraphDataBean) data.get(position));
        ArrayList<BpBean> bpBeans = bpGraphDataBean.getBp();
        // Averages are shown through formateUptoOneDigit.
        averageDia.setText(FormatterUtility.formateUptoOneDigit(bpGraphDataBean.getAverage_diastolic()));
        averageSys.setText(FormatterUtility.formateUptoOneDigit(bpGraphDataBean.getAverage_systolic()));
        // Goals are written only into empty fields, so a value the user typed is not replaced. The
        // cast truncates, so a goal of 120.7 shows as "120".
        if (goalSysEditText.getText().toString().isEmpty())
            goalSysEditText.setText((int) bpGraphDataBean.getSystolic_goal() + "");
        if (goalDiaEditText.getText().toString().isEmpty())
            goalDiaEditText.setText((int) bpGraphDataBean.getDiastolic_goal() + "");
        // Rows are appended to the history adapter; it is cleared only in reloadGraph.
        if (bpGraphDataBean.getBp_history() != null) {
            updateHistoryList(bpGraphDataBean);
        }
        if (bpBeans.size() > 0) {
            // The timestamp of the last entry supplies the "Change Since" date.
            BpBean lastEntry = Utils.getLastBpEntryTimeStamp(bpBeans);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastEntry.getTimestamp());
            // The casts truncate toward zero, so a change of -3.6 becomes -3.
            int changeSys = (int) bpGraphDataBean.getChange_systolic();
            int changeDia = (int) bpGraphDataBean.getChange_diastolic();
            // Change values appear only on the first page. Other pages use INVISIBLE, which keeps
            // the layout space.
            if (position == 0) {
                changeInSysValue.setVisibility(View.VISIBLE);
                changeInDiaValue.setVisibility(View.VISIBLE);
                changeInBpLabel.setVisibility(View.VISIBLE);
                changeInBpLabel.setText("Change Since: " + FormatterUtility.formatDate(Constants.HISTORY_SINCE_FORMAT, cal.getTime()));
                setChange(changeSys, true);
                setChange(changeDia, false);
            } else {
                changeInSysValue.setVisibility(View.INVISIBLE);
                changeInDiaValue.setVisibility(View.INVISIBLE);
                changeInBpLabel.setVisibility(View.INVISIBLE);
            }
            // If there is no reading for today the method returns here, leaving the today text and
            // bar graph as they were.
            todayBean = Utils.getTodaysBPData(bpBeans);
            if (todayBean == null)
                return;
            // The today text is replaced only while it begins with "0", so a value already shown
            // is kept.
            if (todayBp.getText().toString().startsWith("0"))
                todayBp.setText(todayBean.getValue());
            resetBpFirstGraph(todayBean.getSystolic(), todayBean.getDiastolic());
        } else
            setDefault(position);
    }

    /**
     * On the first page the change values show dashes with no arrows; on other pages they are
     * hidden. The averages show "-" on every page.
     */
    private void setDefault(int position) {
        if (position == 0) {
            changeInSysValue.setVisibility(View.VISIBLE);
            changeInDiaValue.setVisibility(View.VISIBLE);
            changeInBpLabel.setText("Change Since: -");
            setChange(0, true);
            setChange(0, false);
        } else {
            changeInSysValue.setVisibility(View.INVISIBLE);
            changeInDiaValue.setVisibility(View.INVISIBLE);
            changeInBpLabel.setVisibility(View.INVISIBLE);
        }
        averageSys.setText("-");
        averageDia.setText("-");
    }


    /**
     * A value that does not parse as an integer is logged, and the bar graph keeps its previous
     * data.
     */
    private void resetBpFirstGraph(String sysValue, String diaValue) {
        try {
            bpBarGraph.resetData(Integer.parseInt(sysValue), Integer.parseInt(diaValue));
        } catch (NumberFormatException ex) {
            LogQ.logException(ex);
        }
    }

    /**
     * A change of 0 shows "-" with no icon. Any other change shows its absolute value with an
     * arrow tinted with the white-label button colour, so -5 shows "5" with a down arrow.
     * Color.parseColor throws if that preference is not a colour string it accepts.
     */
    private void setChange(int change, boolean isSys) {
        TextView textView;
        if (isSys)
            textView = changeInSysValue;
        else
            textView = changeInDiaValue;
        // if no change occurs then hide icon.
        if (change == 0) {
            textView.setText("-");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView.setText(Math.abs(change) + "");
            AppPrefs prefs = AppPrefs.getAppPrefs(getActivity());
            Drawable imgDown = new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap
                            (getResources().getDrawable
                                    (R
                                            .mipmap
                                                    .icon_trendz_downarrow)),
                    Color.parseColor(prefs.getWLButtonColor())));
            Drawable imgUp = new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap
                    (getResources().getDrawable
                            (R
                                    .mipmap
                                    .icon_trendz_up_arrow)),
                    Color.parseColor(prefs.getWLButtonColor())));
            // Both arrows are built on each call, and the down arrow is chosen for negative
            // changes.
            if (change < 0)
                imgUp = imgDown;
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, uses the drawable's existing bounds.
            imgUp.setBounds(0, 0, imgUp.getIntrinsicWidth(), imgUp.getIntrinsicHeight());
            textView.setCompoundDrawables(null, null, imgUp, null);
        }
    }


    /**
     * Walks the history from last to first and builds one row per entry. Each row has a formatted
     * time, the reading and a change text of "sys/dia" using absolute values, with "-" for zero.
     * For example, sys -4 and dia 0 give "4/-". The signed values stay in changeSys and changeDia
     * for the arrows.
     */
    private void updateHistoryList(BpGraphDataBean graphDataBean) {
        ArrayList<BpBean> bpBeans = graphDataBean.getBp_history();
        if (bpBeans != null) {
            // The pattern uses the default locale and time zone. One Date is reused across rows
            // because each is formatted right away.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mma");
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(bpBeans.size());
            for (int i = bpBeans.size() - 1; i >= 0; i--) {
                BpBean bpBean = bpBeans.get(i);
                long localTime = bpBean.getTimestamp();
                date.setTime(localTime);
                int change_diastolic = (int) bpBean.getChange_diastolic();
                int change_systolic = (int) bpBean.getChange_systolic();
                String change;
                if (change_systolic == 0)
                    change = "-";
                else {
                    change = Math.abs(change_systolic) + "";
                }
                if (change_diastolic == 0)
                    change = change + "/-";
                else {
                    change = change + "/" + Math.abs(change_diastolic);
                }

                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), bpBean.getValue(), change);
                record.setDate(localTime);
                record.showArrows = true;
                record.changeSys = change_systolic;
                record.changeDia = change_diastolic;
                histoyRecords.add(record);
            }
            // Sorts in the reverse of HistoyRecords' own Comparable ordering before the rows are
            // appended to the adapter.
            Collections.sort(histoyRecords, Collections.reverseOrder());
            graphHistoryAdapter.addData(histoyRecords);
        }
    }

    @Override
    public void onPageChange(int currentPagePosition, int graphType) {
        if (getActivity() != null) {
            this.currentPagePosition = currentPagePosition;
            if (data != null && data.containsKey(currentPagePosition)) {
                resetData(currentPagePosition);
            }

        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        if (statusCode == -1) {
        } else {

            removeProgress();
            // A non-empty bpSession leads to openNextFragment. A missing or empty bpSession opens
            // the sitting-question screen. The shared TimePickerModel is cleared and then given
            // the session for the screens that follow.
            if (response.has("bpSession")) {
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                timePickerModel.clear();
                String mBpMessurementCount = response.getString("bpSession");
                timePickerModel.setBpSession(mBpMessurementCount);
                if (mBpMessurementCount == null || mBpMessurementCount.equals("")) {
                    OpenSiitingFragment();
                } else {
                    openNextFragment();
                }
            } else {
                OpenSiitingFragment();
            }
        }
    }

    private void removeProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Replaces the activity's fragment container and adds the change to the back stack, so Back
     * returns to this graph.
     */
    private void OpenSiitingFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphBPSittingWithDoctorQuestion frag = new GraphBPSittingWithDoctorQuestion();
        ft.replace(R.id.fragment, frag, GraphBPSittingWithDoctorQuestion.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openNextFragment() {
        // A preference value of 1 opens the device-sync screen; any other value opens manual
        // entry.
        if (appPrefs.isVitalRecordingDeviceSelected() == 1) {
            openBpSyncDeviceFragment();
        } else {
            openBpManullayRecordingFragment();
        }
    }

    private void openBpManullayRecordingFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphBPMessureManuallyScreen frag = new GraphBPMessureManuallyScreen();
        ft.replace(R.id.fragment, frag, GraphBPMessureManuallyScreen.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openBpSyncDeviceFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphBPRecordDeviceHealthAssessment frag = new GraphBPRecordDeviceHealthAssessment();
        ft.replace(R.id.fragment, frag, GraphBPRecordDeviceHealthAssessment.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgress();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgress();
    }

}
