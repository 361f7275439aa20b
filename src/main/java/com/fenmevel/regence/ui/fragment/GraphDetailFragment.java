/*
 * Runs the trends screen, which shows weight, BMI, blood pressure, symptom and medication graphs
 * in swipeable pagers, with summary values, goal inputs and a history dialog for each graph. init
 * builds one GraphData holder per graph and gives its pager an adapter. The adapters later deliver
 * page data through onHistoryUpdate, and page moves come back through onPageChange or
 * GraphData.onPageScrolled. The reset methods then copy the selected page's bean into that
 * holder's views and history adapter. reloadGraph rebuilds every pager from scratch, and edited
 * goals are sent through QuantifiedAPI and pushed into the pager adapters by onUpdateGoal.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.ViewPagerGraphChangeListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.BmiGraphDataBean;
import com.fenmevel.regence.model.BpGraphDataBean;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.model.MedicationGraphBean;
import com.fenmevel.regence.model.SymptomsGraphBean;
import com.fenmevel.regence.model.WeightGraphDataBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.adapter.CircularGraphPagerAdapter;
import com.fenmevel.regence.ui.adapter.GraphHistoryAdapter;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.DateUtils;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.BadgeView;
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
 * The fragment handles clicks on its own views and page changes of the CustomGraphPager instances.
 * It is also the click callback for both pager adapter types. selectedDays, addTextWatcher and the
 * init it extends come from BaseGraphFragment.
 */
public class GraphDetailFragment extends BaseGraphFragment implements View.OnClickListener, CustomGraphPager.onPageChangeListener, CircularGraphPagerAdapter.OnClickListener, GraphPagerAdapter.OnClickListener {
    public TextView mTab7Days;
    public TextView mTab30Days;
    public TextView mTab90Days;
    public TextView mTab60Days;
    /**
     * mMessage is the footer's message entry; it is also the anchor for the unread-count badge in
     * onResume.
     */
    private TextView mMessage, mHome;
    public ScrollView scrollView;
    /**
     * Each GraphData field holds one graph's views, loaded page data and history adapter. These
     * are created in the matching setXGraph method during init, so every reset, reload and dialog
     * method needs init to have run first.
     */
    private GraphData weightGraphData;
    private GraphData bpGraphData;
    private CustomGraphPager gpWeightPager;
    private BpBarGraph bpBarGraph;
    private ViewPager gpSymptomPager, gpMedicationPager;
    /**
     * The badge last returned by Utils.getUnreadMsgCount is handed back in on the next resume, and
     * the returned badge replaces it.
     */
    private BadgeView badge;
    private CustomGraphPager gpBpPager;
    private GraphData medicationGraphData;
    private GraphData symptomsGraphData;
    private CustomGraphPager gpBmiPager;
    private GraphData bmiGraphData;
    private AppPrefs mAppPrefs;
    /**
     * The image loader is assigned near the end of init and is only read by setToolBarLogo when a
     * history dialog is built.
     */
    private FenmeVelImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on the CHF flag. Both layouts must contain every view id that init
        // looks up, because all five graphs are wired regardless of the flag and the unused
        // sections are only hidden afterwards.
        View view = inflater.inflate(AppPrefs.getAppPrefs(getActivity()).isCHFPatient() ? R.layout.f_graph_detail_chf : R.layout.f_graph_detail_htn,
                null);
        // init runs before the view is returned, so the GraphData holders exist before any adapter
        // can call onHistoryUpdate or onPageChange.
        init(view);
        return view;
    }

    protected void init(View view) {
        // The base init runs first because setGraph reads selectedDays when it builds each pager
        // adapter.
        super.init(view);
        mAppPrefs = AppPrefs.getAppPrefs(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        GoogleAyaltics.screenEventTracker(getActivity(), "VIEW_TRENDS_PATIENT_COUNT");

        View footerView = view.findViewById(R.id.feeddetails_footer);
        mHome = (TextView) footerView.findViewById(R.id.feeddetails_img_graph);
        // The trend icon is tinted with the white-label button colour so that the footer entry for
        // this screen shows as selected.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_trend_selected);
        int tint = Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());

        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other users of the same drawable resource.
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(tint,
                PorterDuff.Mode.SRC_ATOP));

        mHome.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                null);
        mHome.setTextColor(tint);
        mMessage = (TextView) footerView.findViewById(R.id.feeddetails_img_message);
        mMessage.setOnClickListener(this);
        footerView.findViewById(R.id.feeddetails_img_home).setOnClickListener(this);
        footerView.findViewById(R.id.feeddetails_img_heart).setOnClickListener(this);
        // The folder icon is hidden only when the host is a HomeActivity. The back button of the
        // HomeActivity gets the back label here and this fragment as its click listener at the end
        // of init.
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).mActionBarFolderImg.setVisibility(View.GONE);

        ((HomeActivity) getActivity()).mBackButton.setText(getString(R.string.back));
        // CHF patients do not see the blood pressure section; other patients do not see the weight
        // and BMI sections. The hidden sections are still set up by the calls below, so their
        // views and adapters exist either way.
        if (AppPrefs.getAppPrefs(getActivity()).isCHFPatient())
            view.findViewById(R.id.bp_graph).setVisibility(View.GONE);
        else {
            view.findViewById(R.id.weight_graph).setVisibility(View.GONE);
            view.findViewById(R.id.bmi_graph).setVisibility(View.GONE);
        }
        // Each setXGraph call fills its GraphData holder and attaches a fresh adapter and tap
        // detector to its pager. setBPGraph relies on gpBpPager being assigned inside it before
        // setPrefix runs.
        setSymptomsGraph(view);
        setWeightGraph(view);
        setMedicationGraph(view);
        setBmiGraph(view);
        setBPGraph(view);
        mImageLoader = FenmeVelImageLoader
                .getInstance(getActivity());

        // A null colour is passed here, while the history dialog passes the white-label colour
        // explicitly. The same call is repeated in onActivityCreated.
        QCUtility.ChangeColorScrollBar(scrollView, null,
                getActivity());

        ((HomeActivity) getActivity()).mBackButton.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The unread count is refreshed on every resume so that the badge reflects messages read
        // elsewhere.
        badge = Utils.getUnreadMsgCount(mMessage, getActivity(), badge);
    }

    /**
     * Wires the weight summary views and the goal field into weightGraphData, then gives the
     * weight pager its adapter, the click listener, a goal text watcher and a single-tap detector
     * that opens the weight history dialog.
     */
    private void setWeightGraph(View view) {
        weightGraphData = new GraphData(GraphPagerAdapter.GRAPH_WEIGHT);
        weightGraphData.todayValue = (TextView) view
                .findViewById(R.id.text_weight_today_value);
        weightGraphData.averageValue = (TextView) view
                .findViewById(R.id.text_step_weigth_average_value);
        weightGraphData.changeInValue = (TextView) view
                .findViewById(R.id.text_weigth_change_value);
        weightGraphData.changeInLabel = (TextView) view
                .findViewById(R.id.text_weigth_change_label);
        weightGraphData.goalEditText = (EditText) view
                .findViewById(R.id.weight_goal_edit_text);
        // The editor action listener for GRAPH_WEIGHT sends this field's number as the weight goal
        // when the keyboard action fires.
        setUpdateGoalActionListener(weightGraphData.goalEditText, GraphPagerAdapter.GRAPH_WEIGHT);
        gpWeightPager = (CustomGraphPager) view
                .findViewById(R.id.graph_pager_weight);
        setGraph(gpWeightPager, GraphPagerAdapter.GRAPH_WEIGHT);
        gpWeightPager.setOnClickListener(this);
        // 0 is passed as the second field id because weight has a single goal; the BP setup passes
        // the diastolic field's id here instead.
        addTextWatcher(view, R.id.weight_goal_edit_text, 0, GraphPagerAdapter.GRAPH_WEIGHT);
        setTapDetector(gpWeightPager, GraphPagerAdapter.GRAPH_WEIGHT);
    }

    /**
     * A GestureDetector is attached to the pager so that only a confirmed single tap opens the
     * history dialog for grphType; a swipe does not count as a tap.
     */
    private void setTapDetector(ViewPager viewPager, int grphType) {

        final GestureDetector tapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener(grphType));
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the pager still receives it and
                // can scroll between pages.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scrollbar is recoloured again after the activity is created, on top of the same call
        // made in init.
        QCUtility.ChangeColorScrollBar(scrollView, null,
                getActivity());

    }

    /**
     * Same wiring as the weight graph, but against the BMI views, the bmi goal field and the
     * GRAPH_BMI type.
     */
    private void setBmiGraph(View view) {
        bmiGraphData = new GraphData(GraphPagerAdapter.GRAPH_BMI);
        bmiGraphData.todayValue = (TextView) view
                .findViewById(R.id.text_bmi_today_value);
        bmiGraphData.averageValue = (TextView) view
                .findViewById(R.id.text_bmi_average_value);
        bmiGraphData.changeInValue = (TextView) view
                .findViewById(R.id.text_bmi_change_value);
        bmiGraphData.changeInLabel = (TextView) view
                .findViewById(R.id.text_bmi_change_label);
        bmiGraphData.goalEditText = (EditText) view
                .findViewById(R.id.bmi_goal_edit_text);
        setUpdateGoalActionListener(bmiGraphData.goalEditText, GraphPagerAdapter.GRAPH_BMI);
        gpBmiPager = (CustomGraphPager) view
                .findViewById(R.id.graph_pager_bmi);
        setGraph(gpBmiPager, GraphPagerAdapter.GRAPH_BMI);
        gpBmiPager.setOnClickListener(this);
        addTextWatcher(view, R.id.bmi_goal_edit_text, 0, GraphPagerAdapter.GRAPH_BMI);
        setTapDetector(gpBmiPager, GraphPagerAdapter.GRAPH_BMI);
    }

    /**
     * Blood pressure has separate systolic and diastolic values for average, change and goal, so
     * the second set of GraphData fields is filled only here. Both goal fields use the GRAPH_BP
     * listener, and that listener reads both fields whichever one fired.
     */
    private void setBPGraph(View view) {
        bpGraphData = new GraphData(GraphPagerAdapter.GRAPH_BP);
        bpGraphData.todayValue = (TextView) view
                .findViewById(R.id.text_bp_today_value);
        bpGraphData.averageValue = (TextView) view
                .findViewById(R.id.bp_sys_average_value);
        bpGraphData.averageDia = (TextView) view
                .findViewById(R.id.bp_dia_average_value);
        bpGraphData.changeInValue = (TextView) view
                .findViewById(R.id.bp_sys_change_value);
        bpGraphData.changeInDiaValue = (TextView) view
                .findViewById(R.id.bp_dia_change_value);
        bpGraphData.changeInLabel = (TextView) view
                .findViewById(R.id.bp_dia_change_label);
        bpGraphData.goalEditText = (EditText) view
                .findViewById(R.id.bp_goal_sys_edit_text);
        bpGraphData.goalDiaEditText = (EditText) view
                .findViewById(R.id.bp_goal_dia_edit_text);
        setUpdateGoalActionListener(bpGraphData.goalEditText, GraphPagerAdapter.GRAPH_BP);
        setUpdateGoalActionListener(bpGraphData.goalDiaEditText, GraphPagerAdapter.GRAPH_BP);
        // The bar graph shows today's systolic and diastolic reading. Clicking it reaches onClick
        // with the graph_bp_sec id, which opens the BP history dialog.
        bpBarGraph = (BpBarGraph) view.findViewById(R.id.graph_bp_sec);
        gpBpPager = (CustomGraphPager) view.findViewById(R.id.graph_pager_bp);
        setGraph(gpBpPager, GraphPagerAdapter.GRAPH_BP);
        bpBarGraph.setOnClickListener(this);
        // setPrefix draws only when gpBpPager is non-null, so these calls must stay after the
        // pager lookup above or the Sys and Dia labels will not appear.
        setPrefix(view, "   Sys", R.id.bp_goal_sys_edit_text);
        setPrefix(view, "   Dia", R.id.bp_goal_dia_edit_text);
        addTextWatcher(view, R.id.bp_goal_sys_edit_text, R.id.bp_goal_dia_edit_text, GraphPagerAdapter.GRAPH_BP);
        setTapDetector(gpBpPager, GraphPagerAdapter.GRAPH_BP);
    }

    /**
     * Places a TextDrawable label on the left side of the given goal field; nothing is drawn until
     * the BP pager has been looked up.
     */
    private void setPrefix(View view, String code, int id) {
        if (gpBpPager != null) {
            EditText sysGoal;
            sysGoal = (EditText) view.findViewById(id);
            sysGoal.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(code, getActivity()), null, null, null);
        }
    }

    /**
     * Symptoms have no summary or goal views. Only the pager, its adapter and the tap detector are
     * set up, and the holder still supplies the history adapter for the dialog.
     */
    private void setSymptomsGraph(View view) {
        symptomsGraphData = new GraphData(GraphPagerAdapter.GRAPH_SYMPTOMS);
        gpSymptomPager = (ViewPager) view.findViewById(R.id.graph_pager_symptom);
        setGraph(gpSymptomPager, GraphPagerAdapter.GRAPH_SYMPTOMS);
        setTapDetector(gpSymptomPager, GraphPagerAdapter.GRAPH_SYMPTOMS);

    }

    private void setMedicationGraph(View view) {
        medicationGraphData = new GraphData(GraphPagerAdapter.GRAPH_MEDICATION);
        gpMedicationPager = (ViewPager) view.findViewById(R.id.graph_pager_medications);
        setGraph(gpMedicationPager, GraphPagerAdapter.GRAPH_MEDICATION);
        setTapDetector(gpMedicationPager, GraphPagerAdapter.GRAPH_MEDICATION);
    }

    /**
     * Symptom and medication pagers are plain ViewPagers with a CircularGraphPagerAdapter. Their
     * page changes go to a ViewPagerGraphChangeListener that holds the matching GraphData, and not
     * to this fragment.
     */
    private void setGraph(ViewPager viewPager, int graphType) {
        if (graphType == GraphPagerAdapter.GRAPH_SYMPTOMS || graphType == GraphPagerAdapter.GRAPH_MEDICATION) {
            CircularGraphPagerAdapter adapterViewPager = new CircularGraphPagerAdapter(selectedDays, graphType, getActivity(), this);
            viewPager.setAdapter(adapterViewPager);
            viewPager.setOnPageChangeListener(new ViewPagerGraphChangeListener((graphType == GraphPagerAdapter.GRAPH_MEDICATION ? medicationGraphData : symptomsGraphData)));
        } else {
            // For weight, BMI and BP the pager must be a CustomGraphPager, or this cast throws.
            // Its page changes are routed to onPageChange here.
            CustomGraphPager customGraphPager = (CustomGraphPager) viewPager;
            GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(selectedDays, graphType, getActivity(), this, customGraphPager);
            viewPager.setAdapter(adapterViewPager);
            customGraphPager.setPageChangeListener(this);
        }
    }

    @Override
    protected void reloadGraph() {
        // Each graph is rebuilt in turn, likely after the base class changes selectedDays, since
        // every new adapter is created from it.
        reloadSymptomsGraph();
        reloadWeightGraph();
        reloadMedicationGraph();
        reloadBmiGraph();
        reloadBpGraph();
    }

    /**
     * Rebuilds the BP pager: the old adapter is cleared, the page index and history list are
     * reset, a new adapter is attached, and the stored goals are reapplied. The summary views then
     * go back to their defaults until fresh data arrives.
     */
    private void reloadBpGraph() {
        if (gpBpPager != null) {
            if (gpBpPager.getAdapter() != null)
                ((GraphPagerAdapter) gpBpPager.getAdapter()).clear();
            bpGraphData.currentPagePosition = 0;
            bpGraphData.graphHistoryAdapter.clearData();
            GraphPagerAdapter adaptergpBpPager = new GraphPagerAdapter(
                    selectedDays, GraphPagerAdapter.GRAPH_BP, getActivity(),
                    this, gpBpPager);

            gpBpPager.setAdapter(adaptergpBpPager);
            gpBpPager.setPageChangeListener(this);
            // The new adapter starts without goals, so the last goals kept in bpGraphData are
            // passed in to keep the goal lines visible after a reload.
            adaptergpBpPager.onGoalChange(bpGraphData.firstGoal, bpGraphData.secGoal);
            bpGraphData.data = null;
            // data was just set to null, so this call goes straight to setBpDefault. The real
            // values appear when the adapter calls onHistoryUpdate.
            resetBpData(0);
        }
    }

    /**
     * Fills the BP summary from the page bean stored under currentPagePosition. This means
     * averages, goals when empty, history, the change since the last entry (page 0 only), today's
     * value and the bar graph. With no data, or a page with no readings, it falls back to
     * setBpDefault.
     */
    private void resetBpData(int currentPagePosition) {

        if (bpGraphData.data != null) {
            // The TreeMap is keyed by page position. The callers reach this point only for page 0
            // or for a position they have checked with containsKey.
            BpGraphDataBean bpGraphDataBean = (BpGraphDataBean) bpGraphData.data
                    .get(currentPagePosition);
            ArrayList<BpGraphDataBean.BpBean> bpBeans = bpGraphDataBean.getBp();
            bpGraphData.averageDia.setText(FormatterUtility.formateUptoOneDigit(bpGraphDataBean.getAverage_diastolic()));
            bpGraphData.averageValue.setText(FormatterUtility
                    .formateUptoOneDigit(bpGraphDataBean.getAverage_systolic()));
            // Goals are written only into empty fields, so a goal the user is typing or has sent
            // is not overwritten when a page loads.
            if (bpGraphData.goalEditText.getText().toString().isEmpty())
                bpGraphData.goalEditText.setText(""
                        + (int) bpGraphDataBean.getSystolic_goal());
            if (bpGraphData.goalDiaEditText.getText().toString().isEmpty())
                bpGraphData.goalDiaEditText.setText(""
                        + (int) bpGraphDataBean.getDiastolic_goal());
            // Each call appends this page's history to the shared history adapter. Only the reload
            // methods clear that adapter.
            if (bpGraphDataBean.getBp_history() != null)
                updateBpHistoryList(bpGraphDataBean);
            // An empty reading list skips this block and reaches setBpDefault. That replaces the
            // averages written above with "-" and an empty string.
            if (bpBeans.size() > 0) {
                BpGraphDataBean.BpBean lastEntry = Utils.getLastBpEntryTimeStamp(bpBeans);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastEntry.getTimestamp());

                // The int casts cut fractions toward zero: a change of 2.8 shows as 2, and -0.6
                // becomes 0 and shows as "-".
                int changeSys = (int) bpGraphDataBean.getChange_systolic();
                int changeDia = (int) bpGraphDataBean.getChange_diastolic();

                // The change and its label are shown only on page 0. Other pages make them
                // INVISIBLE, so the layout keeps its space.
                if (currentPagePosition == 0) {
                    bpGraphData.changeInDiaValue.setVisibility(View.VISIBLE);
                    bpGraphData.changeInValue.setVisibility(View.VISIBLE);
                    bpGraphData.changeInLabel.setVisibility(View.VISIBLE);
                    bpGraphData.changeInLabel.setText("Change Since: "
                            + FormatterUtility.formatDate(
                            Constants.HISTORY_SINCE_FORMAT, cal.getTime()));
                    setChange(changeSys, true);
                    setChange(changeDia, false);
                } else {
                    bpGraphData.changeInDiaValue.setVisibility(View.INVISIBLE);
                    bpGraphData.changeInValue.setVisibility(View.INVISIBLE);
                    bpGraphData.changeInLabel.setVisibility(View.INVISIBLE);
                }

                // Today's reading is looked up once and cached in the holder. If no reading falls
                // on today, the method returns here, leaving the today value and the bar graph as
                // they were.
                if (bpGraphData.todayBean == null) {
                    bpGraphData.todayBean = Utils.getTodaysBPData(bpBeans);
                    if (bpGraphData.todayBean == null)
                        return;
                }
                BpGraphDataBean.BpBean todayBean = (BpGraphDataBean.BpBean) bpGraphData.todayBean;
                // The today text is replaced only while it starts with "0", so a value already
                // shown is kept on later page changes.
                if (bpGraphData.todayValue.getText().toString().startsWith("0"))
                    bpGraphData.todayValue.setText(todayBean.getValue());
                // The reading's systolic and diastolic strings are parsed into the bar graph; a
                // value that does not parse is logged and leaves the graph unchanged.
                resetBpFirstGraph(todayBean.getSystolic(),
                        todayBean.getDiastolic());

                // The early return keeps setBpDefault from overwriting the values just filled in.
                return;
            }
        }
        setBpDefault(currentPagePosition);
    }

    /**
     * Shows placeholder BP values. Page 0 shows "-" for both changes and "Change Since: -", while
     * other pages hide the change views. The systolic average becomes "-" and the diastolic
     * average is cleared.
     */
    private void setBpDefault(int currentPagePosition) {
        if (currentPagePosition == 0) {
            bpGraphData.changeInDiaValue.setVisibility(View.VISIBLE);
            bpGraphData.changeInValue.setVisibility(View.VISIBLE);
            bpGraphData.changeInLabel.setVisibility(View.VISIBLE);
            setChange(0, true);
            setChange(0, false);
            bpGraphData.changeInLabel.setText("Change Since: -");
        } else {
            bpGraphData.changeInDiaValue.setVisibility(View.INVISIBLE);
            bpGraphData.changeInValue.setVisibility(View.INVISIBLE);
            bpGraphData.changeInLabel.setVisibility(View.INVISIBLE);
        }
        bpGraphData.averageValue.setText("-");
        bpGraphData.averageDia.setText("");
    }

    /**
     * Writes one BP change into the systolic or diastolic view. Zero shows "-" with no icon;
     * otherwise the view shows the absolute value with an arrow on the right, so a change of -7
     * shows "7" with the down arrow.
     */
    private void setChange(int change, boolean isSys) {
        TextView textView = isSys ? bpGraphData.changeInValue : bpGraphData.changeInDiaValue;
        if (change == 0) {
            textView.setText("-");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView.setText("" + Math.abs(change));
            Drawable img = getImage(change);
            // setCompoundDrawables uses the bounds set on the drawable, so the bounds are set to
            // its intrinsic size first.
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            textView.setCompoundDrawables(null, null, img, null);
        }
    }

    /**
     * Returns the up arrow for a positive change and the down arrow otherwise, both tinted with
     * the white-label button colour. Both bitmaps are built on every call, and zero is never
     * passed here because the callers handle it first.
     */
    private Drawable getImage(int change) {
        AppPrefs prefs = AppPrefs.getAppPrefs(getActivity());
        Drawable imgDown = new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.icon_trendz_downarrow)),
                Color.parseColor(prefs.getWLButtonColor())));
        Drawable imgUp = new BitmapDrawable(getResources(), com.fenmevel.regence.widget.Utils.changeImageColor(com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.icon_trendz_up_arrow)),
                Color.parseColor(prefs.getWLButtonColor())));
        return change > 0 ? imgUp : imgDown;
    }

    /**
     * Turns the bean's BP history into HistoyRecords, one for each reading. Each record holds the
     * formatted time, the reading value and a "sys/dia" change text, and the signed changes are
     * kept so the list can draw arrows. The records are then added to the shared BP history
     * adapter.
     */
    private void updateBpHistoryList(BpGraphDataBean bpGraphDataBean) {

        ArrayList<BpGraphDataBean.BpBean> bpBeans = bpGraphDataBean.getBp_history();
        if (bpBeans != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMM dd yyyy hh:mma");
            // A single Date object is reused for every entry; this works because each timestamp is
            // formatted into a string before the next one is set.
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    bpBeans.size());
            for (int i = bpBeans.size() - 1; i >= 0; i--) {
                BpGraphDataBean.BpBean bpBean = bpBeans.get(i);

                long localTime = bpBean.getTimestamp();
                date.setTime(localTime);
                String change;
                int change_diastolic = (int) (bpBean.getChange_diastolic());
                int change_systolic = (int) (bpBean.getChange_systolic());
                // A zero side shows as "-": a systolic change of -5 with a diastolic change of 0
                // gives "5/-", and 3 and -2 give "3/2". The signs survive only in changeSys and
                // changeDia.
                if (change_systolic == 0)
                    change = "-";
                else
                    change = "" + Math.abs(change_systolic);
                if (change_diastolic == 0)
                    change += "/-";
                else
                    change += "/" + Math.abs(change_diastolic);

                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), bpBean.getValue(), change);
                record.showArrows = true;
                record.changeSys = change_systolic;
                record.changeDia = change_diastolic;
                record.setDate(localTime);
                histoyRecords.add(record);
            }
            // The records are sorted in the reverse of HistoyRecords' natural order, after setDate
            // has stored each timestamp; the order of the reversed loop does not decide the final
            // order.
            Collections.sort(histoyRecords, Collections
                    .reverseOrder());
            bpGraphData.graphHistoryAdapter.addData(histoyRecords);
        }
    }


    /**
     * Sends the goal when the keyboard's search or done action fires, or when Enter is pressed. A
     * progress dialog is shown while the request runs, and a toast reports the result.
     */
    private void setUpdateGoalActionListener(final EditText goalEditText, final int graphtype) {

        goalEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean performed = false;
                        // A hardware Enter arrives as both a key-down and a key-up event; only the
                        // key-down triggers a send.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null
                                && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
                                .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                            // Without a network connection, no request is made, the keyboard is
                            // hidden and an error toast is shown.
                            if (QCUtility.haveNetworkConnection(getActivity())) {
                                final ProgressDialog progressDialog = QCUtility.customDialog(getActivity(), "Updating Goal..");
                                String goal = "" + Utils.getInt(goalEditText.getText().toString());

                                if (goal.isEmpty())
                                    goal = "0";
                                // For BP both fields are read, whichever one fired, and combined
                                // as systolic/diastolic; an empty field is sent as 0, so a
                                // systolic 120 with an empty diastolic field is sent as the parsed
                                // 120 followed by "/0".
                                if (graphtype == GraphPagerAdapter.GRAPH_BP) {
                                    String sysGoal = bpGraphData.goalEditText.getText().toString();
                                    String diaGoal = bpGraphData.goalDiaEditText.getText().toString();
                                    goal = (sysGoal.isEmpty() ? "0" : Utils.getInt(sysGoal)) + "/" + (diaGoal.isEmpty() ? "0" : Utils.getInt(diaGoal));
                                }
                                // The callbacks only close the progress dialog and show a toast.
                                // The fields keep whatever the user typed, and the pager goal
                                // lines are not changed here.
                                QuantifiedAPI.requestForUpdateGoal(QCStore.getStore(), graphtype, goal, new RequestCallback() {

                                    @Override
                                    public void onFailure(int mRequestCode,
                                                          int statusCode, JSONObject response,
                                                          Throwable throwable) {
                                        removeProgressBar();
                                        Utils.showToast(getActivity(), "Goal not updated.");
                                    }

                                    @Override
                                    public void onSuccess(int mRequestCode,
                                                          int statusCode, JSONObject response)
                                            throws JSONException {
                                        removeProgressBar();
                                        Utils.showToast(getActivity(), "Goal updated successfully.");
                                    }

                                    @Override
                                    public void onFinish(int mRequestCode) {
                                        removeProgressBar();
                                    }

                                    // This can run twice per request, once from onSuccess or
                                    // onFailure and again from onFinish. The isShowing check makes
                                    // the second dismiss a no-op.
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

                            // The action counts as handled even when offline, so the editor does
                            // not also run its default action handling.
                            performed = true;
                        }
                        return performed;
                    }
                });
    }

    /**
     * Converts the reading strings into ints for the bar graph; a NumberFormatException is logged
     * and the previous bars stay.
     */
    private void resetBpFirstGraph(String sys, String dia) {
        try {
            bpBarGraph.resetData(Integer.parseInt(sys), Integer.parseInt(dia));
        } catch (NumberFormatException ex) {
            LogQ.logException(ex);
        }
    }

    /**
     * Same rebuild as the BP pager with a single goal: the old adapter is cleared, a new one gets
     * the stored weight goal, the page index and history are reset, and the views return to
     * defaults until onHistoryUpdate.
     */
    private void reloadWeightGraph() {
        if (gpWeightPager != null) {
            if (gpWeightPager.getAdapter() != null)
                ((GraphPagerAdapter) gpWeightPager.getAdapter()).clear();
            GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(
                    selectedDays, GraphPagerAdapter.GRAPH_WEIGHT,
                    getActivity(), this, gpWeightPager);

            gpWeightPager.setAdapter(adapterViewPager);
            // Weight has one goal line, so the one-argument onGoalChange is used here;
            // onUpdateGoal instead passes -1 as the second goal.
            adapterViewPager.onGoalChange(weightGraphData.firstGoal);
            weightGraphData.currentPagePosition = 0;
            weightGraphData.graphHistoryAdapter.clearData();
            weightGraphData.data = null;
            resetWeightData(0);

        }
    }

    /**
     * Rebuilds the BMI pager the same way, reapplying the stored BMI goal and resetting the views
     * to their defaults.
     */
    private void reloadBmiGraph() {
        if (gpBmiPager != null) {
            if (gpBmiPager.getAdapter() != null)
                ((GraphPagerAdapter) gpBmiPager.getAdapter()).clear();
            GraphPagerAdapter adapterViewPager = new GraphPagerAdapter(
                    selectedDays, GraphPagerAdapter.GRAPH_BMI,
                    getActivity(), this, gpBmiPager);

            gpBmiPager.setAdapter(adapterViewPager);
            adapterViewPager.onGoalChange(bmiGraphData.firstGoal);
            bmiGraphData.currentPagePosition = 0;
            bmiGraphData.data = null;
            bmiGraphData.graphHistoryAdapter.clearData();
            resetBmiData(0);
        }
    }

    /**
     * Rebuilds the symptom pager with a new CircularGraphPagerAdapter and a new page listener
     * bound to symptomsGraphData. An analytics interaction event is also sent each time this runs.
     */
    private void reloadSymptomsGraph() {
        if (gpSymptomPager != null) {
            if (gpSymptomPager.getAdapter() != null)
                ((CircularGraphPagerAdapter) gpSymptomPager.getAdapter()).clear();
            symptomsGraphData.currentPagePosition = 0;
            symptomsGraphData.graphHistoryAdapter.clearData();
            CircularGraphPagerAdapter adapterViewPager = new CircularGraphPagerAdapter(
                    selectedDays, GraphPagerAdapter.GRAPH_SYMPTOMS,
                    getActivity(), this);

            gpSymptomPager.setAdapter(adapterViewPager);
            gpSymptomPager.setOnPageChangeListener(new ViewPagerGraphChangeListener(symptomsGraphData));
            symptomsGraphData.data = null;
            // With data null this call does nothing; the history stays empty until onHistoryUpdate
            // delivers data.
            resetSymptomData(0);
            GoogleAyaltics.intractionEventTrackUtility(getActivity(), "My Health Symptoms", "SYMPTOMS_RECORD_PATIENT_COUNT", "SYMPTOMS_RECORD_PATIENT_COUNT");
        }
    }

    /**
     * Rebuilds the medication pager in the same way as the symptom pager, without the analytics
     * event.
     */
    private void reloadMedicationGraph() {
        if (gpMedicationPager != null) {
            if (gpMedicationPager.getAdapter() != null)
                ((CircularGraphPagerAdapter) gpMedicationPager.getAdapter()).clear();
            medicationGraphData.currentPagePosition = 0;
            medicationGraphData.graphHistoryAdapter.clearData();
            CircularGraphPagerAdapter adapterViewPager = new CircularGraphPagerAdapter(
                    selectedDays, GraphPagerAdapter.GRAPH_MEDICATION,
                    getActivity(), this);

            gpMedicationPager.setAdapter(adapterViewPager);
            gpMedicationPager.setOnPageChangeListener(new ViewPagerGraphChangeListener(medicationGraphData));
            medicationGraphData.data = null;
            resetMedicationData(0);
        }
    }

    /**
     * Applies a goal change to the matching pager adapter and stores it in the holder, so the
     * reload methods can restore it on a new adapter. Weight and BMI pass -1 as the second goal;
     * the other graph types are ignored.
     */
    @Override
    protected void onUpdateGoal(int graphType, int changedGoal, int changedSecGoal) {
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                ((GraphPagerAdapter) gpWeightPager.getAdapter()).onGoalChange(changedGoal, -1);
                weightGraphData.firstGoal = changedGoal;
                break;
            case GraphPagerAdapter.GRAPH_BP:
                bpGraphData.firstGoal = changedGoal;
                bpGraphData.secGoal = changedSecGoal;
                ((GraphPagerAdapter) gpBpPager.getAdapter()).onGoalChange(changedGoal, changedSecGoal);
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                ((GraphPagerAdapter) gpBmiPager.getAdapter()).onGoalChange(changedGoal, -1);
                bmiGraphData.firstGoal = changedGoal;
                break;
            default:
                break;
        }


    }

    /**
     * Refreshes the symptom history from the page bean at currentPagePosition. There is no
     * placeholder branch, so null data changes nothing.
     */
    private void resetSymptomData(int currentPagePosition) {
        if (symptomsGraphData.data != null) {
            SymptomsGraphBean symptomsGraphBean = (SymptomsGraphBean) symptomsGraphData.data
                    .get(currentPagePosition);
            updateSymptomHistoryList(symptomsGraphBean.getSymptoms());
        }
    }

    /**
     * Refreshes the medication history from the page bean at currentPagePosition. As with
     * symptoms, null data changes nothing.
     */
    private void resetMedicationData(int currentPagePosition) {
        if (medicationGraphData.data != null) {
            MedicationGraphBean medicationGraphBean = (MedicationGraphBean) medicationGraphData.data
                    .get(currentPagePosition);
            updateMedicationHistoryList(medicationGraphBean.getHistory());
        }
    }

    /**
     * Builds one history record per symptom entry, with its time, value and status. Entries whose
     * value is null or empty are dropped, and no arrows are shown.
     */
    private void updateSymptomHistoryList(
            ArrayList<SymptomsGraphBean.SymptomBean> symptoms) {
        if (symptoms != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMM dd yyyy hh:mma");
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    symptoms.size());
            for (int i = 0; i < symptoms.size(); i++) {
                SymptomsGraphBean.SymptomBean stepsBean = symptoms.get(i);
                long localTime = stepsBean.getTimestamp();
                date.setTime(localTime);
                HistoyRecords record = new HistoyRecords(
                        FormatterUtility.formatDate(sdf, date),
                        stepsBean.getValue(), stepsBean.getStatus_value());
                record.showArrows = false;
                record.setDate(localTime);
                if (stepsBean.getValue() != null && !stepsBean.getValue().isEmpty())
                    histoyRecords.add(record);
            }
            Collections.sort(histoyRecords, Collections
                    .reverseOrder());
            symptomsGraphData.graphHistoryAdapter.addData(histoyRecords);
        }
    }

    /**
     * Builds one history row per medication date, each showing the missed, not-logged and taken
     * shares as percentages of that day's total.
     */
    private void updateMedicationHistoryList(ArrayList<MedicationGraphBean.MedBean> medBeans) {
        if (medBeans != null) {
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    medBeans.size());
            for (int i = 0; i < medBeans.size(); i++) {
                MedicationGraphBean.MedBean medBean = medBeans.get(i);
                int total_taken = medBean.getTaken();
                int total_missed = medBean.getMissed();
                int total_not_logged = medBean.getNot_logged();
                int total = total_missed + total_not_logged + total_taken;
                // The sort key comes from the bean's date string, while the row shows the same
                // date formatted by getMedHistoryDate.
                long timeStamp = Utils.getMedicationTimeStamp(medBean.getDate());
                int percentTaken = Utils.getPercent(total_taken, total);
                int percentNotLogged = Utils.getPercent(total_not_logged, total);
                int percentMissed = Utils.getPercent(total_missed, total);
                // the rounding remainder goes to the largest share so the total is 100
                int diff = 100 - (percentTaken + percentMissed + percentNotLogged);
                // The remainder goes to the single largest share; if all three are equal it goes
                // to taken. If each share came back as 33 from thirds, the sum is 99, diff is 1
                // and taken becomes 34. When the two largest shares tie above the third, no branch
                // matches and the shares stay as computed.
                if (percentTaken > percentMissed && percentTaken > percentNotLogged)
                    percentTaken = percentTaken + diff;
                else if (percentMissed > percentTaken && percentMissed > percentNotLogged)
                    percentMissed = percentMissed + diff;
                else if (percentNotLogged > percentTaken && percentNotLogged > percentMissed)
                    percentNotLogged = percentNotLogged + diff;
                else if (percentNotLogged == percentTaken && percentNotLogged == percentMissed)
                    percentTaken = percentTaken + diff;

                // The HistoyRecords constructor gets the percentages in the order missed, not
                // logged, taken.
                HistoyRecords record = new HistoyRecords(
                        Utils.getMedHistoryDate(medBean.getDate()), percentMissed + "%",
                        percentNotLogged + "%", percentTaken + "%");
                record.showArrows = false;
                record.setDate(timeStamp);
                histoyRecords.add(record);
            }
            Collections.sort(histoyRecords, Collections
                    .reverseOrder());
            medicationGraphData.graphHistoryAdapter.addData(histoyRecords);
        }

    }

    /**
     * Starts NewHomeScreenActivity and finishes the current activity, so this screen is not left
     * on the back stack.
     */
    private void openNewHomeScreen() {

        Intent intent = new Intent(getActivity(), NewHomeScreenActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The base class handles the click first. The back-to-dashboard id then opens the feed
     * fragment, footer ids replace the content frame, and pager or graph ids open a history
     * dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        int type = -1;
        switch (view.getId()) {

            case R.id.back_dashboad_tv:
                openfeedFragment();
                break;
        }
        // Each footer entry clears the come-from-new-home flag and records the selected tab in
        // KEY_CURRENT_FRAGMENT (0 feed, 1 health assessment, -1 messages). It then replaces
        // home_content_frame with the target fragment under its tag.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            switch (id) {
                // These numeric codes are passed straight to launchDialog. They must equal the
                // GraphPagerAdapter constants for getGraphHistoryAdapter and setGraphHistoryTitle
                // to find a graph.
                case R.id.graph_bp_sec:
                    type = 2;
                    break;
                case R.id.feeddetails_img_home:
                    QCStore.getStore().setComeFromNewHomeScreeen(false);
                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 0;
                    FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
                    ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
                    ft.commit();
                    break;
                case R.id.feeddetails_img_heart:
                    QCStore.getStore().setComeFromNewHomeScreeen(false);
                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 1;
                    HealthAssessmentWelcomeScreen healthAssessmentWelcomeScreen = new HealthAssessmentWelcomeScreen();
                    ft.replace(R.id.home_content_frame, healthAssessmentWelcomeScreen, HealthAssessmentWelcomeScreen.class.getName());
                    ft.commit();
                    break;
                case R.id.feeddetails_img_message:
                    QCStore.getStore().setComeFromNewHomeScreeen(false);
                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = -1;
                    MessageScreenFragment inboxDetailsFragment = new MessageScreenFragment();
                    ft.replace(R.id.home_content_frame, inboxDetailsFragment, "getmessage");
                    ft.commit();
                    break;
                case R.id.graph_pager_weight:
                    type = 1;
                    break;
                case R.id.symptoms_graph:
                    type = 5;
                    break;
                case R.id.medication_graph:
                    type = 6;
                    break;
                default:
                    break;
            }
        }
        // type stays -1 for navigation clicks, so no dialog opens for them.
        if (type != -1)
            launchDialog(type);
    }

    /**
     * Hides the keyboard, marks the feed tab as current and swaps the feed fragment into the
     * content frame.
     */
    private void openfeedFragment() {
        QCUtility.hideKeyboard(getActivity());
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 0;
        FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
        ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
        ft.commit();
    }

    /**
     * Shows the history dialog full size and anchored to the bottom. Nothing is shown when
     * createDialog returns null, which happens once the fragment has no activity.
     */
    private void launchDialog(int graphType) {
        Dialog dlg = createDialog(graphType);
        if (dlg != null) {
            Window window = dlg.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            dlg.show();
        }
    }

    /**
     * Builds a dialog that lists the chosen graph's history adapter under a matching title. The
     * org logo is loaded into its toolbar, and its back control closes it.
     */
    private Dialog createDialog(int graphType) {
        final Dialog d;
        if (getActivity() == null)
            d = null;
        else {
            d = new Dialog(getActivity(), R.style.style_dialog);
            d.setContentView(R.layout.d_graph_history);
            TextView title = (TextView) d.findViewById(R.id.graph_history_tag);
            setGraphHistoryTitle(title, graphType);
            final ListView mListView = (ListView) d.findViewById(R.id.list_graph_history);
            // The footer is added before setAdapter, which older ListView versions require. An
            // empty footer view adds space below the last history row.
            mListView.addFooterView(new View(getActivity()), null, true);
            // The list is bound to the holder's own adapter instance, so the dialog shows whatever
            // history the reset methods have added so far.
            mListView.setAdapter(getGraphHistoryAdapter(graphType));
            QCUtility.ChangeColorScrollBar(mListView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

            View.OnClickListener mListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            };

            setToolBarLogo(d);

            final TextView mDialogBack = (TextView) d
                    .findViewById(R.id.tool_bar_back);
            mDialogBack.setOnClickListener(mListener);
            // The back control dims on press and dismisses on release. Returning false lets the
            // click listener fire as well, and dismissing twice is harmless.
            mDialogBack.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDialogBack.setAlpha(0.4f);
                            break;
                        case MotionEvent.ACTION_UP:
                            mDialogBack.setAlpha(1f);
                            d.dismiss();
                    }
                    return false;
                }
            });

        }

        return d;
    }

    /**
     * Loads the white-label organisation logo into the dialog toolbar, falling back to the default
     * logo drawable; dialogs without an org_logo view are skipped.
     */
    protected void setToolBarLogo(Dialog d) {
        ImageView logoImage = (ImageView) d.findViewById(R.id.org_logo);
        if (logoImage != null) {
            mImageLoader.displayImage(mAppPrefs.getWLOrganisationLogoURL(), logoImage, R.mipmap.company_logo);
        }
    }

    /**
     * Maps a graph type to that holder's history adapter, and returns null for an unknown type.
     */
    private ListAdapter getGraphHistoryAdapter(int graphType) {
        GraphHistoryAdapter graphHistoryAdapter;
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                graphHistoryAdapter = weightGraphData.graphHistoryAdapter;
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                graphHistoryAdapter = bmiGraphData.graphHistoryAdapter;
                break;
            case GraphPagerAdapter.GRAPH_BP:
                graphHistoryAdapter = bpGraphData.graphHistoryAdapter;
                break;
            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                graphHistoryAdapter = symptomsGraphData.graphHistoryAdapter;
                break;
            case GraphPagerAdapter.GRAPH_MEDICATION:
                graphHistoryAdapter = medicationGraphData.graphHistoryAdapter;
                break;
            default:
                graphHistoryAdapter = null;
                break;
        }
        return graphHistoryAdapter;
    }

    /**
     * Weight and BMI titles use Html.fromHtml to shrink the unit text and superscript the 2 in
     * kg/m2; other types use plain text, and an unknown type leaves the layout's text.
     */
    private void setGraphHistoryTitle(TextView title, int graphType) {
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                title.setText(Html
                        .fromHtml("Morning Weight <small><small>(lbs.)</small></small>"));
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                title.setText(Html
                        .fromHtml("Morning BMI <small><small>(kg/m<sup><small>2</small></sup>)</small></small>"));
                break;
            case GraphPagerAdapter.GRAPH_BP:
                title.setText("Blood Pressure");
                break;
            case GraphPagerAdapter.GRAPH_SYMPTOMS:
                title.setText("Symptoms");
                break;
            case GraphPagerAdapter.GRAPH_MEDICATION:
                title.setText("Medicine");
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(int graphType) {
    }

    /**
     * Called by the pager adapters when page data has loaded. The map is stored in the holder, but
     * the views are redrawn only while the graph is on page 0; other pages are redrawn through the
     * page-change callbacks.
     */
    @Override
    public void onHistoryUpdate(TreeMap<Integer, BaseGraphDataBean> data, int graphType) {
        // Loading finishes asynchronously, so a result that arrives after the fragment is detached
        // is dropped before it touches any views.
        if (!isAdded())
            return;
        // An empty map is ignored, so earlier data and placeholders stay in place.
        if (data.size() != 0)
            switch (graphType) {
                case GraphPagerAdapter.GRAPH_WEIGHT:
                    weightGraphData.data = data;
                    if (weightGraphData.currentPagePosition == 0)
                        resetWeightData(0);
                    break;
                case GraphPagerAdapter.GRAPH_BMI:
                    bmiGraphData.data = data;
                    if (bmiGraphData.currentPagePosition == 0)
                        resetBmiData(0);
                    break;
                case GraphPagerAdapter.GRAPH_BP:
                    bpGraphData.data = data;
                    if (bpGraphData.currentPagePosition == 0)
                        resetBpData(0);
                    break;
                case GraphPagerAdapter.GRAPH_SYMPTOMS:
                    symptomsGraphData.data = data;
                    if (symptomsGraphData.currentPagePosition == 0)
                        resetSymptomData(0);
                    break;
                case GraphPagerAdapter.GRAPH_MEDICATION:
                    medicationGraphData.data = data;
                    if (medicationGraphData.currentPagePosition == 0)
                        resetMedicationData(0);
                    break;
                default:
                    break;
            }
    }

    /**
     * Page-change callback of the weight, BMI and BP CustomGraphPagers. The new position is always
     * recorded, and the views are redrawn only when data for that page key has already arrived.
     */
    @Override
    public void onPageChange(int position, int graphType) {
        if (getActivity() == null)
            return;
        switch (graphType) {
            case GraphPagerAdapter.GRAPH_WEIGHT:
                weightGraphData.currentPagePosition = position;
                if (weightGraphData.data != null
                        && weightGraphData.data
                        .containsKey(weightGraphData.currentPagePosition))
                    resetWeightData(weightGraphData.currentPagePosition);
                break;
            case GraphPagerAdapter.GRAPH_BMI:
                bmiGraphData.currentPagePosition = position;
                if (bmiGraphData.data != null
                        && bmiGraphData.data.containsKey(bmiGraphData.currentPagePosition))
                    resetBmiData(bmiGraphData.currentPagePosition);
                break;
            case GraphPagerAdapter.GRAPH_BP:
                bpGraphData.currentPagePosition = position;
                if (bpGraphData.data != null
                        && bpGraphData.data.containsKey(bpGraphData.currentPagePosition))
                    resetBpData(bpGraphData.currentPagePosition);
                break;
            default:
                break;
        }
    }

    /**
     * Per-graph state shared by the setup, reset, reload and dialog methods. Views that a graph
     * lacks stay null, so for example symptoms and medication have no summary views.
     */
    public class GraphData {
        public TextView todayValue;
        public TextView averageDia;
        public TextView averageValue;
        public TextView changeInValue;
        public TextView changeInDiaValue;
        public TextView changeInLabel;
        public EditText goalEditText;
        public EditText goalDiaEditText;
        /**
         * Page beans keyed by pager position; it is null until the adapter first reports data and
         * again after each reload.
         */
        public TreeMap<Integer, BaseGraphDataBean> data;
        public int currentPagePosition;
        /**
         * Declared as Object because weight, BMI and BP cache different bean types here; each
         * reset method casts it back to its own type.
         */
        public Object todayBean;
        public int graphType;
        public GraphHistoryAdapter graphHistoryAdapter;
        /**
         * The last goals applied through onUpdateGoal. secGoal is used only for the BP diastolic
         * goal, and both start at 0.
         */
        public int firstGoal, secGoal;

        /**
         * The history adapter is created with getActivity(), so a holder must be built while the
         * fragment is attached, as init does.
         */
        public GraphData(int graphType) {
            this.graphType = graphType;
            graphHistoryAdapter = new GraphHistoryAdapter(
                    getActivity(), graphType);
        }

        /**
         * Page-change entry point for the symptom and medication pagers, whose
         * ViewPagerGraphChangeListener holds this object. Other graph types only record the
         * position here.
         */
        public void onPageScrolled(int position) {
            currentPagePosition = position;
            if (data != null
                    && data.containsKey(currentPagePosition)) {

                switch (graphType) {
                    case GraphPagerAdapter.GRAPH_SYMPTOMS:
                        resetSymptomData(currentPagePosition);
                        break;
                    case GraphPagerAdapter.GRAPH_MEDICATION:
                        resetMedicationData(currentPagePosition);
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * The four period choices, 7, 30, 60 and 90 days.
     */
    public enum TabType {
        TAB7DAYS, TAB30DAYS, TAB60DAYS, TAB90DAYS
    }

    /**
     * Returns the first weight entry whose timestamp falls on the current calendar day according
     * to DateUtils.isSameDay, or null if none does.
     */
    private WeightGraphDataBean.WeightBean getTodaysWeightData(ArrayList<WeightGraphDataBean.WeightBean> bpBeans) {
        WeightGraphDataBean.WeightBean bean;
        Calendar todayCal = Calendar.getInstance();
        Calendar gotCal = Calendar.getInstance();
        for (int i = 0; i < bpBeans.size(); i++) {
            gotCal.setTimeInMillis(bpBeans.get(i).getTimestamp());
            if (DateUtils.isSameDay(todayCal, gotCal)) {
                bean = bpBeans.get(i);
                return bean;
            }
        }

        return null;
    }

    /**
     * Fills the weight summary from the page bean at currentPagePosition, following the same steps
     * as resetBpData with a single value. Null data, or a page with no weight entries, ends in
     * setWeightDefault.
     */
    private void resetWeightData(int currentPagePosition) {
        if (weightGraphData.data == null) {
            setWeightDefault(currentPagePosition);
            return;
        }
        WeightGraphDataBean weightGraphBean = (WeightGraphDataBean) weightGraphData.data
                .get(currentPagePosition);
        ArrayList<WeightGraphDataBean.WeightBean> steps = weightGraphBean.getWeight();
        // Only an empty goal field is filled, so a goal the user typed survives page changes.
        if (weightGraphData.goalEditText.getText().toString().isEmpty())
            weightGraphData.goalEditText.setText(""
                    + (int) weightGraphBean.getWeight_goal());
        weightGraphData.averageValue.setText(FormatterUtility
                .formateUptoOneDigit(weightGraphBean.getAverage()));
        if (weightGraphBean.getWeight_history() != null)
            updateWeightHistoryList(weightGraphBean);


        // An empty weight list skips this block, and setWeightDefault then overwrites the average
        // set above with "-".
        if (weightGraphBean.getWeight().size() > 0) {
            WeightGraphDataBean.WeightBean lastEntry = Utils.getLastWeightEntryTimeStamp(weightGraphBean.getWeight());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastEntry.getTimestamp());
            // The cast cuts fractions toward zero, so a change of -1.4 shows as 1 with the down
            // arrow, and 0.7 shows as "-".
            int change = (int) weightGraphBean.getChange();

            if (currentPagePosition == 0) {
                weightGraphData.changeInValue.setVisibility(View.VISIBLE);
                weightGraphData.changeInLabel.setVisibility(View.VISIBLE);
                weightGraphData.changeInLabel.setText("Change Since: "
                        + FormatterUtility.formatDate(
                        Constants.HISTORY_SINCE_FORMAT, cal.getTime()));
                if (change == 0) {
                    weightGraphData.changeInValue.setText("-");
                    weightGraphData.changeInValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {

                    weightGraphData.changeInValue.setText("" + Math.abs(change));
                    Drawable img = getImage(change);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    weightGraphData.changeInValue.setCompoundDrawables(null, null, img, null);
                }
            } else {
                weightGraphData.changeInValue.setVisibility(View.INVISIBLE);
                weightGraphData.changeInLabel.setVisibility(View.INVISIBLE);
            }
            // Today's entry is cached after the first successful lookup. If no entry is from
            // today, the method returns and the today value stays as it was.
            if (weightGraphData.todayBean == null) {
                weightGraphData.todayBean = getTodaysWeightData(steps);
                if (weightGraphData.todayBean == null)
                    return;
            }
            WeightGraphDataBean.WeightBean todayBean = (WeightGraphDataBean.WeightBean) weightGraphData.todayBean;
            // Unlike BP, which checks startsWith("0"), this replaces the today text only when it
            // is exactly "0".
            if (weightGraphData.todayValue.getText().toString().equals("0"))
                weightGraphData.todayValue.setText(todayBean.getValue());
            return;
        }


        setWeightDefault(currentPagePosition);
    }

    /**
     * Weight placeholders: page 0 shows "-" with no arrow and "Change Since: -", other pages hide
     * the change views, and the average becomes "-".
     */
    private void setWeightDefault(int currentPagePosition) {
        if (currentPagePosition == 0) {
            weightGraphData.changeInValue.setVisibility(View.VISIBLE);
            weightGraphData.changeInLabel.setVisibility(View.VISIBLE);
            weightGraphData.changeInValue.setText("-");
            weightGraphData.changeInValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            weightGraphData.changeInLabel.setText("Change Since: -");
        } else {
            weightGraphData.changeInValue.setVisibility(View.INVISIBLE);
            weightGraphData.changeInLabel.setVisibility(View.INVISIBLE);
        }
        weightGraphData.averageValue.setText("-");
    }

    /**
     * Returns the first BMI entry timestamped on the current calendar day, or null if none is.
     */
    private BmiGraphDataBean.BmiBean getTodaysBMIData(ArrayList<BmiGraphDataBean.BmiBean> beans) {
        BmiGraphDataBean.BmiBean bean;
        Calendar todayCal = Calendar.getInstance();
        Calendar gotCal = Calendar.getInstance();
        for (int i = 0; i < beans.size(); i++) {
            gotCal.setTimeInMillis(beans.get(i).getTimestamp());
            if (DateUtils.isSameDay(todayCal, gotCal)) {
                bean = beans.get(i);
                return bean;
            }
        }
        return null;
    }

    /**
     * Fills the BMI summary from the page bean at currentPagePosition, in the same way as
     * resetWeightData. Null data, or a page with no BMI entries, ends in setBMIDefault.
     */
    private void resetBmiData(int currentPagePosition) {
        if (bmiGraphData.data == null) {
            setBMIDefault(currentPagePosition);
            return;
        }
        BmiGraphDataBean bmiGraphBean = (BmiGraphDataBean) bmiGraphData.data
                .get(currentPagePosition);
        ArrayList<BmiGraphDataBean.BmiBean> bmis = bmiGraphBean.getBmi();

        if (bmiGraphData.goalEditText.getText().toString().isEmpty())
            bmiGraphData.goalEditText.setText(""
                    + (int) bmiGraphBean.getBmi_goal());
        bmiGraphData.averageValue.setText(FormatterUtility
                .formateUptoOneDigit(bmiGraphBean.getAverage()));
        if (bmiGraphBean.getBmi_history() != null)
            updateBmiHistoryList(bmiGraphBean);

        // An empty BMI list skips this block, and setBMIDefault then overwrites the average set
        // above with "-".
        if (bmiGraphBean.getBmi().size() > 0) {
            BmiGraphDataBean.BmiBean lastEntry = Utils.getLastBMIEntryTimeStamp(bmiGraphBean.getBmi());
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastEntry.getTimestamp());
            int change = (int) bmiGraphBean.getChange();

            if (currentPagePosition == 0) {
                bmiGraphData.changeInValue.setVisibility(View.VISIBLE);
                bmiGraphData.changeInLabel.setVisibility(View.VISIBLE);
                bmiGraphData.changeInLabel.setText("Change Since: "
                        + FormatterUtility.formatDate(
                        Constants.HISTORY_SINCE_FORMAT, cal.getTime()));
                if (change == 0) {
                    bmiGraphData.changeInValue.setText("-");
                    bmiGraphData.changeInValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {

                    bmiGraphData.changeInValue.setText("" + Math.abs(change));
                    Drawable img = getImage(change);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    bmiGraphData.changeInValue.setCompoundDrawables(null, null, img, null);
                }
            } else {
                bmiGraphData.changeInValue.setVisibility(View.INVISIBLE);
                bmiGraphData.changeInLabel.setVisibility(View.INVISIBLE);
            }
            if (bmiGraphData.todayBean == null) {
                bmiGraphData.todayBean = getTodaysBMIData(bmis);
                if (bmiGraphData.todayBean == null)
                    return;
            }
            BmiGraphDataBean.BmiBean bmiTodayBean = (BmiGraphDataBean.BmiBean) bmiGraphData.todayBean;
            // The today text is replaced only when it is exactly "0", so a shown value is kept
            // across page changes.
            if (bmiGraphData.todayValue.getText().toString().equals("0"))
                bmiGraphData.todayValue.setText(bmiTodayBean.getValue());
            return;
        }

        setBMIDefault(currentPagePosition);
    }

    /**
     * BMI placeholders: page 0 shows "-" and "Change Since: -", other pages hide the change views,
     * and the average becomes "-".
     */
    private void setBMIDefault(int currentPagePosition) {
        if (currentPagePosition == 0) {
            bmiGraphData.changeInValue.setVisibility(View.VISIBLE);
            bmiGraphData.changeInLabel.setVisibility(View.VISIBLE);
            bmiGraphData.changeInValue.setText("-");
            bmiGraphData.changeInValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bmiGraphData.changeInLabel.setText("Change Since: -");
        } else {
            bmiGraphData.changeInValue.setVisibility(View.INVISIBLE);
            bmiGraphData.changeInLabel.setVisibility(View.INVISIBLE);
        }
        bmiGraphData.averageValue.setText("-");
    }

    /**
     * Turns the weight history into HistoyRecords with arrows. The text shows the absolute whole
     * change, and record.change keeps the sign so the arrow direction can be drawn.
     */
    private void updateWeightHistoryList(
            WeightGraphDataBean weightGraphDataBean) {
        ArrayList<WeightGraphDataBean.WeightBean> weight = weightGraphDataBean
                .getWeight_history();
        if (weight != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMM dd yyyy hh:mma");
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    weight.size());
            for (int i = weight.size() - 1; i >= 0; i--) {
                WeightGraphDataBean.WeightBean weightBean = weight.get(i);

                long localTime = weightBean.getTimestamp();

                date.setTime(localTime);
                // The absolute value is cut to an int, so changes of 2.9 and -2.9 both show as
                // "2", and any change between -1 and 1 shows as "-".
                int change = (int) Math.abs(weightBean.getChange());
                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), weightBean.getValue(), change == 0 ? "-" : "" + change);
                record.showArrows = true;
                record.change = (int) weightBean.getChange();
                record.setDate(localTime);
                histoyRecords.add(record);
            }
            Collections.sort(histoyRecords, Collections
                    .reverseOrder());
            weightGraphData.graphHistoryAdapter.addData(histoyRecords);
        }
    }

    /**
     * Same conversion as the weight history, applied to the BMI history and added to the BMI
     * holder's adapter.
     */
    private void updateBmiHistoryList(BmiGraphDataBean bmiGraphBean) {
        ArrayList<BmiGraphDataBean.BmiBean> bmi = bmiGraphBean.getBmi_history();
        if (bmi != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMM dd yyyy hh:mma");
            Date date = new Date();
            ArrayList<HistoyRecords> histoyRecords = new ArrayList<HistoyRecords>(
                    bmi.size());
            for (int i = bmi.size() - 1; i >= 0; i--) {
                BmiGraphDataBean.BmiBean bmiBean = bmi.get(i);

                long localTime = bmiBean.getTimestamp();

                date.setTime(localTime);
                int change = (int) Math.abs(bmiBean.getChange());
                HistoyRecords record = new HistoyRecords(FormatterUtility.formatDate(sdf, date), bmiBean.getValue(), change == 0 ? "-" : "" + change);
                record.showArrows = true;
                record.change = (int) bmiBean.getChange();
                record.setDate(localTime);
                histoyRecords.add(record);
            }
            Collections.sort(histoyRecords, Collections
                    .reverseOrder());
            bmiGraphData.graphHistoryAdapter.addData(histoyRecords);
        }
    }

    /**
     * Gesture listener that remembers which graph its pager belongs to, so a confirmed single tap
     * opens that graph's history dialog.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int graphType;

        private TapGestureListener(int grphType) {
            this.graphType = grphType;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so
            // swipes and double taps do not open the dialog.
            launchDialog(graphType);
            return true;
        }
    }

}
