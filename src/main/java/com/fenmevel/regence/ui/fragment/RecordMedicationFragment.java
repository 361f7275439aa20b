/*
 * Shows one dose slot's medicines for a day as a grid in which each status can be changed, and
 * sends the chosen statuses to the server when Record is tapped. getInstance packs the medicine
 * list, slot ordinal, date, reminder time and the "all must be logged" flag into arguments, which
 * init unpacks when the view is built. hitServer validates the list and fires the tracking request
 * with this fragment as callback. Only onSuccess copies each pending status into the stored
 * status, reports the list to the registered listener and leaves the screen. On failure the stored
 * statuses stay as they were.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MedicineBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.MedicationReportAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordMedicationFragment extends Fragment implements RequestCallback, View.OnClickListener {
    @Nullable
    private View view;
    /**
     * Medicines for this slot, sorted in init; each entry's newTakenStatus holds the pending
     * choice and its status holds the saved one.
     */
    private ArrayList<MedicineBean.Medicine> todaysTimeSlot;
    /**
     * Created only in hitServer just before the request, so it stays null until the first send and
     * removeProgressBar has to check for that.
     */
    private ProgressDialog mProgressDialog;
    private static final String TRACKED_MEDICINES = "trackedMedicines";
    private static final String DATE = "date";
    private static final String SLOTS = "slot";
    private static final String DO_CHECK_ALL_MED = "doCheckAllMed";
    private static final String TIME_REMINDER = "reminderTime";
    /**
     * Must be set through setOnSuccessfullUpdationListener before a send succeeds, because
     * onSuccess calls it without a check.
     */
    private SuccessfullUpdationListener successfulRecordUpdateListener;
    /**
     * Ordinal of Constants.Slots as written by getInstance; setTextWithSlot turns it back into the
     * enum with values()[slot].
     */
    private int slot;
    private ScrollView scrollView;
    /**
     * When true, hitServer refuses to send while any medicine still has NOT_LOGGED as its pending
     * status.
     */
    private boolean doCheckForAllMedStatus;
    private String date;
    private String reminderTime;
    private AppPrefs mPrefs;
    /**
     * These three counts are read from the "Taken", "Missed" and "NotLogged" argument keys and
     * passed unchanged to the graph screen in onClick; a missing key reads as 0.
     */
    private int totalTaken;
    private int totalMissed;
    private int totalNotLogged;
    private TextView todayTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.f_record_medication, null);
        this.mPrefs = new AppPrefs(getActivity());
        init(view);
        return view;
    }

    private void init(View view) {
        this.scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);

        QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), getActivity());

        Bundle bundle = getArguments();
        // The arguments are expected to be built by getInstance, because getArguments() is used
        // without a null check.
        this.todaysTimeSlot = (ArrayList<MedicineBean.Medicine>) bundle.getSerializable(TRACKED_MEDICINES);
        if (todaysTimeSlot != null && todaysTimeSlot.size() > 0)
            Collections.sort(todaysTimeSlot);
        // The grid resolves a medicine's pending status only when it shows its cell; the cells
        // not scrolled to yet start from the stored status too, so none is left null.
        if (todaysTimeSlot != null)
            for (MedicineBean.Medicine medicine : todaysTimeSlot)
                medicine.setNewTakenStatus(medicine.getStatus());
        this.slot = bundle.getInt(SLOTS);
        this.date = bundle.getString(DATE);
        this.doCheckForAllMedStatus = bundle.getBoolean(DO_CHECK_ALL_MED);
        this.reminderTime = bundle.getString(TIME_REMINDER);
        this.totalTaken = bundle.getInt("Taken");
        this.totalMissed = bundle.getInt("Missed");
        this.totalNotLogged = bundle.getInt("NotLogged");

        // This has to be assigned before setTextWithSlot runs, because that method calls
        // setTodaysDate, which writes to this view.
        this.todayTextView = (TextView) view.findViewById(R.id.record_med_today_tv);

        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, view.findViewById(R.id.med_btn_record));

        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, view.findViewById(R.id.med_btn_ok));

        // The returned name, for example "Morning.", is used only in the empty case, where it is
        // appended to the no-medicine message.
        String slotName = setTextWithSlot(view);

        // With medicines, the grid and Record button are shown and the OK button is hidden. With
        // no medicines, the reverse happens and OK just goes back.
        if (todaysTimeSlot != null && todaysTimeSlot.size() != 0) {
            setVisibility(R.id.record_medicine_grid, view, true);
            setVisibility(R.id.med_btn_record, view, true);
            setVisibility(R.id.med_report_no_medicine_text, view, false);
            setVisibility(R.id.med_btn_ok, view, false);
            GridView recordGrid = (GridView) view.findViewById(R.id.record_medicine_grid);
            recordGrid.setAdapter(new MedicationReportAdapter(getActivity(), todaysTimeSlot));
            view.findViewById(R.id.med_btn_record).setOnClickListener(this);

        } else {
            setVisibility(R.id.record_medicine_grid, view, false);
            setVisibility(R.id.med_btn_record, view, false);
            setVisibility(R.id.med_report_no_medicine_text, view, true);
            setVisibility(R.id.med_btn_ok, view, true);
            view.findViewById(R.id.med_btn_ok).setOnClickListener(this);
            TextView textView = (TextView) view.findViewById(R.id.med_report_no_medicine_text);
            textView.append(slotName);
        }

        // setToolBar casts the host to MedicationActivity, so this fragment only works inside that
        // activity.
        setToolBar();

        if (getActivity() instanceof QCActivity)
            ((QCActivity) getActivity()).setupUI(view);

        QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), getActivity());
    }

    private void setVisibility(int widgetId, View view, boolean doShow) {
        // GONE takes the widget out of the layout, so the visible block closes up. The toolbar
        // helper uses INVISIBLE instead, which keeps the space.
        view.findViewById(widgetId).setVisibility((doShow ? View.VISIBLE : View.GONE));
    }

    private String setTextWithSlot(View view) {
        ImageView slotImage = (ImageView) view.findViewById(R.id.slot_image);
        TextView slotName = (TextView) view.findViewById(R.id.record_med_slot_tag);
        TextView slotSubName = (TextView) view.findViewById(R.id.record_med_slot_sub_tag);
        TextView slotTIme = (TextView) view.findViewById(R.id.record_med_slot_time);

        slotName.setTextColor(Color.parseColor(mPrefs.getWLButtonColor()));

        setTodaysDate();

        // A slot value outside the enum's range throws ArrayIndexOutOfBoundsException. Each case
        // sets a fixed label, meal hint, default time and icon.
        switch (Constants.Slots.values()[slot]) {
            case SLOT_MORNING:
                slotImage.setImageResource(R.mipmap.icon_medi_record_morning);
                slotName.setText("Morning");
                slotSubName.setText("(Breakfast)");
                slotTIme.setText("08:00 AM");
                break;
            case SLOT_NOON:
                slotName.setText("Afternoon");
                slotSubName.setText("(Lunch)");
                slotTIme.setText("12:00 PM");
                slotImage.setImageResource(R.mipmap.icon_medi_record_afternoon);
                break;
            case SLOT_EVE:
                slotName.setText("Evening");
                slotSubName.setText("(Dinner)");
                slotTIme.setText("06:00 PM");
                slotImage.setImageResource(R.mipmap.icon_medi_record_evening);
                break;
            case SLOT_NIGHT:
                slotName.setText("Latenight");
                slotSubName.setText("(Bedtime)");
                slotTIme.setText("10:00 PM");
                slotImage.setImageResource(R.mipmap.icon_medi_record_night);
                break;
            default:
                break;
        }
        // A reminder time passed in arguments replaces the default slot time. For example,
        // SLOT_NOON with "12:30 PM" shows 12:30 PM instead of 12:00 PM.
        if (this.reminderTime != null)
            slotTIme.setText(this.reminderTime);
        return slotName.getText().toString() + ".";
    }

    /**
     * An explicit date argument wins. Otherwise the first sorted medicine's date is shown, and
     * with no medicines and no date the label is hidden.
     */
    private void setTodaysDate() {
        this.todayTextView.setVisibility(View.VISIBLE);
        if (this.date == null) {
            if (todaysTimeSlot != null && todaysTimeSlot.size() > 0) {
                this.todayTextView.setText(todaysTimeSlot.get(0).getDate());
            } else
                this.todayTextView.setVisibility(View.GONE);
        } else
            this.todayTextView.setText(this.date);
    }

    public void setOnSuccessfullUpdationListener(SuccessfullUpdationListener listener) {
        this.successfulRecordUpdateListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * It can be called more than once per request (onSuccess or onFailure, then onFinish); the
     * isShowing check makes the later calls do nothing.
     */
    public void removeProgressBar() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
            this.mProgressDialog.dismiss();
    }

    private void setToolBar() {
        setToolBarItemVisibilty(R.id.tool_bar_back, true);
        setToolBarItemVisibilty(R.id.medication_btn_show_chart, false);
        setToolBarItemVisibilty(R.id.medication_tv, false);
    }

    private void setToolBarItemVisibilty(int id, boolean doShow) {
        // Only the items being shown get this fragment as click listener; hidden items keep
        // whatever listener they already had.
        View view = ((MedicationActivity) getActivity()).mToolbar.findViewById(id);
        view.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
        if (doShow)
            view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_bar_back:
            case R.id.med_btn_ok:
                // Both the toolbar back arrow and the empty-state OK button leave the screen the
                // same way.
                getActivity().onBackPressed();
                break;
            case R.id.med_btn_record:
                hitServer();
            default:
                switch (v.getId()) {
                    case R.id.medication_btn_show_chart:
                        // The three totals travel inside a nested bundle under "bundleExtra", and
                        // the clicked view's id is sent as "graphType".
                        Bundle bundle = new Bundle();
                        bundle.putInt("Taken", this.totalTaken);
                        bundle.putInt("Missed", this.totalMissed);
                        bundle.putInt("NotLogged", this.totalNotLogged);
                        Intent intent = new Intent(getActivity(), GraphAcitvity.class);
                        intent.putExtra("graphType", v.getId());
                        intent.putExtra("bundleExtra", bundle);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    private void hitServer() {
        // With nothing to record, the tap is ignored silently.
        if (todaysTimeSlot == null || todaysTimeSlot.size() == 0)
            return;

        if (doCheckForAllMedStatus) {
            // Stops at the first NOT_LOGGED entry. For example, with three medicines where the
            // second is unlogged, the toast shows and no request is sent.
            for (int i = 0; i < this.todaysTimeSlot.size(); i++) {
                if (todaysTimeSlot.get(i).newTakenStatus == MedicineBean.STATUS.NOT_LOGGED) {
                    Utils.showToast(getActivity(), "Please record all medicines.");
                    return;
                }
            }
        }

        if (QCUtility.haveNetworkConnection(getActivity())) {
            // The dialog is kept so that removeProgressBar can dismiss it from whichever callback
            // arrives.
            this.mProgressDialog = QCUtility.customDialog(getActivity());
            String accessToken = QCStore.getStore().getAccessToken();
            long userId = QCStore.getStore().getUserId();
            // The whole list is sent with its pending statuses; the stored statuses change only
            // after the server confirms, in onSuccess.
            QuantifiedAPI.reqForMedicationTracking(accessToken, userId, todaysTimeSlot, this);
        } else
            Utils.showToast(getActivity(), "Network Error.");
    }

    /**
     * Copies each pending choice into the stored status. NOT_LOGGED leaves the previous stored
     * status as it was, so an unlogged medicine keeps its old value.
     */
    private void saveUpdate() {
        for (int i = 0; i < todaysTimeSlot.size(); i++) {
            MedicineBean.Medicine trackedMedicineBean = todaysTimeSlot.get(i);
            switch (trackedMedicineBean.newTakenStatus) {
                case TAKEN:
                    trackedMedicineBean.setStatus("Taken");
                    break;
                case MISSED:
                    trackedMedicineBean.setStatus("Missed");
                    break;
                case NOT_LOGGED:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        removeProgressBar();
        // Saving comes before notifying the listener so the list it receives already carries the
        // confirmed statuses.
        saveUpdate();
        this.successfulRecordUpdateListener.onSuccessfullRecordUpdate(this.slot, this.todaysTimeSlot);
        Utils.showToast(getActivity(), "Records updated successfully.");
        Utils.onFragmentBackPress(getActivity());
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
        Utils.showToast(getActivity(), "Record not updated.");
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * The slot is stored as its ordinal, and the Taken, Missed and NotLogged counts are not put
     * here, so they read as 0 unless added elsewhere.
     */
    public static RecordMedicationFragment getInstance(ArrayList<MedicineBean.Medicine> trackedMedicineBeans, Constants.Slots slot, String date, String reminderTime, boolean doCheckAllSlot) {
        RecordMedicationFragment fragment = new RecordMedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRACKED_MEDICINES, trackedMedicineBeans);
        bundle.putString(DATE, date);
        bundle.putString(TIME_REMINDER, reminderTime);
        bundle.putInt(SLOTS, slot.ordinal());
        bundle.putBoolean(DO_CHECK_ALL_MED, doCheckAllSlot);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The index passed is the slot ordinal, and the list is this fragment's medicine list after
     * saveUpdate has run.
     */
    interface SuccessfullUpdationListener {
        void onSuccessfullRecordUpdate(int index, ArrayList<MedicineBean.Medicine> todaysMedicineList);

    }
}
