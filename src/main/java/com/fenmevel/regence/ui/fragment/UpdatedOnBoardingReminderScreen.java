/*
 * Runs an onboarding step where the user sets a time and an on/off flag for four daily medicine
 * reminder slots: morning, afternoon, evening and night. On creation it reports onboarding status
 * 6 to the server, then loads the user's saved reminders, converts their UTC times to local text
 * and seeds the shared QCStore slot entries. Tab clicks and the next button move between slots,
 * and each switch first writes the shown time and checkbox back to QCStore under the slot being
 * left. A number-picker dialog edits the time. A final save click uploads every stored slot and
 * then reports status 7, and the success of that report dismisses the fragment through the dismiss
 * listener.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.model.ScheduleBean;
import com.fenmevel.regence.pojo.MedAfternoonReminder;
import com.fenmevel.regence.pojo.MedEveningReminder;
import com.fenmevel.regence.pojo.MedMorningReminder;
import com.fenmevel.regence.pojo.MedNightReminder;
import com.fenmevel.regence.pojo.ReminderPojoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.TimeZoneUtils;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, key, checkbox and network callback, so one onSuccess, onFailure and
 * onFinish serve both the status requests and the reminder upload; pingForReminders uses its own
 * anonymous callback instead.
 */
public class UpdatedOnBoardingReminderScreen extends Fragment implements View.OnClickListener, RequestCallback, FragmentDissmissListener, CompoundButton.OnCheckedChangeListener, View.OnKeyListener {
    /**
     * Parallel tables indexed by slot in the order morning, noon, evening, night; viewIds and
     * dataIds must keep that order and hold reminderCount entries each.
     */
    private static class Const {
        private static final int reminderCount = 4;
        private static int[] viewIds = new int[]{R.id.add_reminder_slot_morning, R.id.add_reminder_slot_noon, R.id.add_reminder_slot_eve, R.id.add_reminder_slot_night};
        private static int[] dataIds = new int[]{R.array.morning_slot, R.array.noon_slot, R.array.eve_slot, R.array.night_slot};
    }

    /**
     * Declaration order matters: onNext moves to the next constant, and night, the last one, has
     * no successor.
     */
    private enum ReminderTab {
        REMINDER_TAB_MORNING, REMINDER_TAB_AFTERNOON, REMINDER_TAB_EVENING, REMINDER_TAB_NIGHT
    }

    /**
     * Tells the shared onSuccess which request went out last; only UPDATE_REMINDER and
     * UPDATE_STATUS are acted on there.
     */
    private enum RequestType {
        GET_REMINDER, UPDATE_STATUS, UPDATE_BACK_STATUS, UPDATE_REMINDER
    }

    private Dialog mProgressDialog;
    private FragmentDissmissListener dismissListener;
    private View mView;
    private CheckBox[] checkBoxes;
    /**
     * Index 0..3 follows slot order morning..night; hasReminders fills it and nothing clears it,
     * so a slot set by an earlier call stays set.
     */
    private ScheduleBean scheduleBeans[] = new ScheduleBean[4];
    private TextView[] textViews;
    /**
     * One field serves every request sent with this fragment as callback, so a response is handled
     * according to the most recently sent request type.
     */
    private RequestType mRequestType;
    private AppPrefs prefs;
    /**
     * Set by both back paths so onDismissFragment keeps the add-medicines footer screen they chose
     * instead of moving on to the caregiver screen; onDismissFragment clears it again.
     */
    private boolean isBackPressCall = false;
    private ScrollView mRootScrollView;
    private ProgressBar reminderDialogProgressBar;
    /**
     * Holds the single reminder parsed from the server; tab and next clicks read element 0, so
     * they depend on setReminderData having run first.
     */
    private ArrayList<ReminderPojoBean> mReminderPojoBeanList;
    private QCStore mQCstore = QCStore.getStore();
    private Typeface mTypefaceBold;
    private Typeface mTypefaceRegular;
    private TextView mReminderTabMorning;
    private TextView mReminderTabAfternoon;
    private TextView mReminderTabEvening;
    private TextView mReminderTabNight;
    private TextView mNextTabButton;
    /**
     * Tab currently on screen; the next button passes it to onNext to pick the following tab.
     */
    private ReminderTab activeTab;
    private ImageView mSlotIcon;
    private TextView mReminderSpinerLevel;
    private TextView mReminderTimeHeader;
    private TextView mReminderTimePicker;
    private CheckBox mCheckBox;
    /**
     * Vertical tab padding, read from resources on every tab switch and then reapplied by resetTab
     * and to the selected tab.
     */
    private int padding;
    private Resources resources;
    /**
     * Slot index 0..3 of the tab on screen; -1 until the first tab is shown, which makes the first
     * StoreReminderData(slot, ...) call store nothing.
     */
    private int slot = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPrefs.getAppPrefs(getActivity());
        // Status 6 goes out as UPDATE_BACK_STATUS, which opens no progress dialog and whose
        // success onSuccess ignores.
        updateStatus(6, RequestType.UPDATE_BACK_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.d_add_reminder, null);
        // The reminder dialog layout is reused as a full screen here, so its own toolbar is
        // hidden.
        mView.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);
        resources = getResources();
        init(mView);
        // The help dialog appears only while the store flag is false; setting the flag right after
        // keeps it from showing on later visits.
        if (!QCStore.getStore().isReminderPopupDisplay()) {
            showReminderHelp();
            QCStore.getStore().setReminderPopupDisplay(true);
        }
        // The root view has to be focusable and focused to receive key events; without this onKey
        // never sees the back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(this);
        return mView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the down event is acted on, so one press, which sends both a down and an up event,
        // dismisses once; returning true marks that event consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressHere();
            handled = true;
        }
        return handled;
    }

    public void onBackPressHere() {
        // The flag makes onDismissFragment keep this footer screen rather than replace it with the
        // caregiver screen.
        isBackPressCall = true;
        Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_MEDICINES;
        onDismissFragment();
    }

    /**
     * Builds the help dialog from a custom layout, themes its button with the white-label colour
     * and closes the dialog when that button is tapped.
     */
    private void showReminderHelp() {
        AlertDialog.Builder mAlertadd = new AlertDialog.Builder(getActivity());
        View addingPhotoView = LayoutInflater.from(getActivity()).inflate(R.layout.onbording_add_alerm_photo_dialog, null);
        View btn = addingPhotoView.findViewById(R.id.reminder_gotit);
        AppPrefs appPrefs = AppPrefs.getAppPrefs(getActivity());
        WhiteLabelUtility.changeButtonTheame(getActivity(), appPrefs, btn);
        mAlertadd.setView(addingPhotoView);
        final AlertDialog dialog = mAlertadd.show();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void init(View view) {
        // The spinner is added before pingForReminders starts the request so it shows while
        // loading; the request callbacks and showReminderMsg hide it.
        setReminderDialogProgressBar((RelativeLayout) view.findViewById(R.id.reminder_root_layout));
        mRootScrollView = (ScrollView) mView.findViewById(R.id.root_scroll);
        QCUtility.ChangeColorScrollBar(mRootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),
                getActivity());
        mNextTabButton = (TextView) mView.findViewById(R.id.set_reminder_save_btn); // next
        mReminderTabMorning = (TextView) mView.findViewById(R.id.reminder_morning_tab); // morning
        mReminderTabAfternoon = (TextView) mView.findViewById(R.id.reminder_afternoon_tab); // noon
        mReminderTabEvening = (TextView) mView.findViewById(R.id.reminder_evening_tab); // evening
        mReminderTabNight = (TextView) mView.findViewById(R.id.reminder_night_tab); // night

        mSlotIcon = (ImageView) mView.findViewById(R.id.slot_icon);
        mReminderSpinerLevel = (TextView) mView.findViewById(R.id.reminder_spinner_label); // label of reminder level ex morning/evening
        mReminderTimeHeader = (TextView) mView.findViewById(R.id.reminder_time_header);
        mReminderTimePicker = (TextView) mView.findViewById(R.id.reminder_time_picker); // time
        mReminderTimePicker.setTextColor(getResources().getColor(R.color.app_text_color));
        mCheckBox = (CheckBox) mView.findViewById(R.id.checkbox);
        mTypefaceBold = Utils.getTypeface(getActivity(), getString(R.string.font_expo_bold));
        mTypefaceRegular = Utils.getTypeface(getActivity(), getString(R.string.font_expo_regular));
        mCheckBox.setOnCheckedChangeListener(this);
        mNextTabButton.setOnClickListener(this);
        mReminderTabMorning.setOnClickListener(this);
        mReminderTabNight.setOnClickListener(this);
        mReminderTabEvening.setOnClickListener(this);
        mReminderTabAfternoon.setOnClickListener(this);
        ((OnBoardingActivity) getActivity()).mBackContainer.setOnClickListener(this);
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        ((OnBoardingActivity) getActivity()).mReminderContinew.setVisibility(View.VISIBLE);
        ((OnBoardingActivity) getActivity()).mReminderContinew.setOnClickListener(this);
        // The host must be an OnBoardingActivity: its back container and continue views, made
        // visible above, send their clicks to this fragment's onClick.
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs,
                ((OnBoardingActivity) getActivity()).mReminderContinew);
        pingForReminders();
    }

    private void pingForReminders() {
        final TextView textView = (TextView) mView.findViewById(R.id.med_report_no_medicine_text);
        // The scroll view stays hidden until setReminderData shows it, so on the empty, error and
        // no-network paths the message text is the only content.
        mView.findViewById(R.id.root_scroll).setVisibility(View.GONE);
        if (QCUtility.haveNetworkConnection(getActivity())) {
            QCStore qcStore = QCStore.getStore();

            QuantifiedAPI.requestForSettingReminderAPI(qcStore.getAccessToken(), qcStore.getUserId(),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(int mRequestCode, int statusCode, JSONObject headers) throws JSONException {

                            // the response holds a single reminder object
                            final List<ReminderPojoBean> reminderPojoBeanSubList = Arrays.asList(new ReminderPojoBean[]{new Gson()
                                    .fromJson(headers.toString(), ReminderPojoBean.class)});
                            // With a reminder present the spinner is hidden and setReminderData
                            // fills the screen; an empty list would send status 7 and show a
                            // message instead.
                            if (!reminderPojoBeanSubList.isEmpty()) {
                                visibleReminderProgress();
                                setReminderData(reminderPojoBeanSubList);
                            } else {
                                updateStatus(7, RequestType.UPDATE_STATUS);
                                showReminderMsg("No Data Available For Reminders.", textView);
                            }
                            QCUtility.ChangeColorScrollBar(mRootScrollView, AppPrefs.getAppPrefs(getActivity())
                                    .getWLButtonColor(), getActivity());
                        }

                        @Override
                        public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
                            showReminderMsg("Some Technical error occured.", textView);
                        }

                        @Override
                        public void onFinish(int mRequestCode) {
                            // Runs after success and failure alike, so the spinner is hidden
                            // whatever the outcome.
                            visibleReminderProgress();
                        }
                    });
        } else {
            // No request is made without a network connection; showReminderMsg hides the spinner
            // and shows the message.
            showReminderMsg("No Network Connection.", textView);
        }
    }

    /**
     * Copies the time of each slot present in the first bean into scheduleBeans and reports
     * whether any slot is set; only the time is copied, not the enable flag. Null or empty input
     * returns false without touching the array. Example: a bean holding only a night reminder sets
     * scheduleBeans[3] and returns true.
     */
    private boolean hasReminders(ArrayList<ReminderPojoBean> pojoBean) {
        if (pojoBean == null || pojoBean.size() == 0) {
            return false;
        }

        ScheduleBean scheduleBean;
        MedMorningReminder morningReminder = pojoBean.get(0).getMedMorningReminder();
        if (morningReminder != null) {
            scheduleBean = new ScheduleBean();
            scheduleBean.setTime(morningReminder.getTime());
            scheduleBeans[0] = scheduleBean;
        }

        MedAfternoonReminder afternoonReminder = pojoBean.get(0).getMedAfternoonReminder();
        if (afternoonReminder != null) {
            scheduleBean = new ScheduleBean();
            scheduleBean.setTime(afternoonReminder.getTime());
            scheduleBeans[1] = scheduleBean;
        }

        MedEveningReminder eveningReminder = pojoBean.get(0).getMedEveningReminder();
        if (eveningReminder != null) {
            scheduleBean = new ScheduleBean();
            scheduleBean.setTime(eveningReminder.getTime());
            scheduleBeans[2] = scheduleBean;
        }

        MedNightReminder nightReminder = pojoBean.get(0).getMedNightReminder();
        if (nightReminder != null) {
            scheduleBean = new ScheduleBean();
            scheduleBean.setTime(nightReminder.getTime());
            scheduleBeans[3] = scheduleBean;
        }
        // Because scheduleBeans is never cleared, a slot filled by an earlier call also makes this
        // return true.
        for (int i = 0; i < scheduleBeans.length; i++) {
            if (scheduleBeans[i] != null) {
                return true;
            }
        }
        return false;
    }

    private void setReminderData(List<ReminderPojoBean> reminderPojoBeanList) {
        mView.findViewById(R.id.root_scroll).setVisibility(View.VISIBLE);
        // The list is copied into a field so later tab and next clicks can read the server bean.
        mReminderPojoBeanList = new ArrayList<ReminderPojoBean>();
        mReminderPojoBeanList.addAll(reminderPojoBeanList);
        // With no slot present, status 7 is sent and its success dismisses the fragment, so the
        // tabs are never filled.
        if (!hasReminders(mReminderPojoBeanList)) {
            updateStatus(7, RequestType.UPDATE_STATUS);
            return;
        }
        StoreReminderData(mReminderPojoBeanList.get(0));
        // Resetting slot to -1 before the first tab switch makes updateDataWithTab's save of the
        // slot being left store nothing, so the server data just stored is not overwritten by the
        // picker's initial text.
        slot = -1;
        updateDataWithTab(ReminderTab.REMINDER_TAB_MORNING, mReminderPojoBeanList.get(0));
    }

    /**
     * Seeds QCStore with one ReminderData per slot present in the server bean, converting its UTC
     * time with TimeZoneUtils into local display text. A null or empty time falls back to the slot
     * default, 08:00 AM, 12:00 PM, 06:00 PM or 10:00 PM, the same values setDefaultValue shows.
     * Slots missing from the bean leave their store entries untouched. The slot number given here
     * is replaced by getNewReminderList before upload.
     */
    private void StoreReminderData(ReminderPojoBean reminderpojoBean) {
        String time, utcTime;
        if (reminderpojoBean.getMedMorningReminder() != null) {
            utcTime = reminderpojoBean.getMedMorningReminder().getTime();
            int enable = reminderpojoBean.getMedMorningReminder().getEnable();
            if (utcTime != null && !utcTime.isEmpty()) {
                time = TimeZoneUtils.getLocalTime(utcTime, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            } else {
                time = "08:00 AM";
            }
            QCStore.getStore().setMorningData(new ReminderData(time, enable, 0));
        }
        if (reminderpojoBean.getMedAfternoonReminder() != null) {
            utcTime = reminderpojoBean.getMedAfternoonReminder().getTime();
            int enable = reminderpojoBean.getMedAfternoonReminder().getEnable();
            if (utcTime != null && !utcTime.isEmpty()) {
                time = TimeZoneUtils.getLocalTime(utcTime, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            } else {
                time = "12:00 PM";
            }
            QCStore.getStore().setAfternoonData(new ReminderData(time, enable, 1));
        }
        if (reminderpojoBean.getMedEveningReminder() != null) {
            utcTime = reminderpojoBean.getMedEveningReminder().getTime();
            int enable = reminderpojoBean.getMedEveningReminder().getEnable();
            if (utcTime != null && !utcTime.isEmpty()) {
                time = TimeZoneUtils.getLocalTime(utcTime, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            } else {
                time = "06:00 PM";
            }
            QCStore.getStore().setEveningData(new ReminderData(time, enable, 1));
        }
        if (reminderpojoBean.getMedNightReminder() != null) {
            utcTime = reminderpojoBean.getMedNightReminder().getTime();
            int enable = reminderpojoBean.getMedNightReminder().getEnable();
            if (utcTime != null && !utcTime.isEmpty()) {
                time = TimeZoneUtils.getLocalTime(utcTime, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            } else {
                time = "10:00 PM";
            }
            QCStore.getStore().setNightData(new ReminderData(time, enable, 1));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        // Each tab case shows that slot; updateDataWithTab saves the slot being left before it
        // switches.
        case R.id.reminder_morning_tab:
            updateDataWithTab(ReminderTab.REMINDER_TAB_MORNING, mReminderPojoBeanList.get(0));
            break;

        case R.id.reminder_afternoon_tab:
            updateDataWithTab(ReminderTab.REMINDER_TAB_AFTERNOON, mReminderPojoBeanList.get(0));
            break;

        case R.id.reminder_evening_tab:
            updateDataWithTab(ReminderTab.REMINDER_TAB_EVENING, mReminderPojoBeanList.get(0));
            break;

        case R.id.reminder_night_tab:
            updateDataWithTab(ReminderTab.REMINDER_TAB_NIGHT, mReminderPojoBeanList.get(0));
            break;

        case R.id.set_reminder_save_btn:
            // The next button moves one tab forward from the active one.
            onNext(activeTab);
            break;

        // Same steps as the hardware back key in onBackPressHere.
        case R.id.back_container_ll:
            isBackPressCall = true;
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_MEDICINES;
            onDismissFragment();
            break;

        // The slot on screen is stored first, since otherwise only tab switches and the picker's
        // Set button store it, and then all stored slots are uploaded.
        case R.id.h_ass_congrates_next_tv:
            StoreReminderData(slot, mCheckBox.isChecked() ? 1 : 0);
            hitReminderApi();
            break;

        default:
            break;
        }
    }

    /**
     * Moves morning to afternoon, afternoon to evening and evening to night; on night nothing
     * happens, matching the next button being hidden on that tab.
     */
    private void onNext(ReminderTab tabType) {
        switch (tabType) {
        case REMINDER_TAB_MORNING:
            updateDataWithTab(ReminderTab.REMINDER_TAB_AFTERNOON, mReminderPojoBeanList.get(0));
            break;

        case REMINDER_TAB_AFTERNOON:
            updateDataWithTab(ReminderTab.REMINDER_TAB_EVENING, mReminderPojoBeanList.get(0));
            break;

        case REMINDER_TAB_EVENING:
            updateDataWithTab(ReminderTab.REMINDER_TAB_NIGHT, mReminderPojoBeanList.get(0));
            break;

        default:
            break;

        }

    }

    /**
     * Gives all four tabs the unselected background and regular font; the caller then styles the
     * active one. Padding is set after the backgrounds because setBackgroundResource can replace a
     * view's padding with the drawable's own.
     */
    private void resetTab() {
        mReminderTabAfternoon.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabAfternoon.setTypeface(mTypefaceRegular);
        mReminderTabMorning.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabMorning.setTypeface(mTypefaceRegular);
        mReminderTabNight.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabNight.setTypeface(mTypefaceRegular);
        mReminderTabEvening.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabEvening.setTypeface(mTypefaceRegular);
        mReminderTabAfternoon.setPadding(0, padding, 0, padding);
        mReminderTabMorning.setPadding(0, padding, 0, padding);
        mReminderTabNight.setPadding(0, padding, 0, padding);
        mReminderTabEvening.setPadding(0, padding, 0, padding);
    }

    @Override
    public void onDismissFragment() {
        // Reached from both back paths and after status 7 succeeds; the back paths have already
        // chosen the add-medicines footer screen, and every other call moves the footer to the
        // caregiver screen.
        if (isBackPressCall) {
            isBackPressCall = false;
        } else {
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_CARE_GIVER;
        }
        // The activity can be gone when a late response arrives, so the host's continue view is
        // hidden only while attached.
        if (getActivity() != null)
            ((OnBoardingActivity) getActivity()).mReminderContinew.setVisibility(View.GONE);
        dismissListener.onDismissFragment();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    /**
     * Sends an onboarding status for the member, with member id and date of birth taken from
     * AppPrefs. Only UPDATE_STATUS opens a progress dialog. Without a network connection nothing
     * is sent and no callback follows, so the dismissal that a status 7 success would cause does
     * not happen.
     */
    private void updateStatus(int status, RequestType requestType) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            if (requestType == RequestType.UPDATE_STATUS) {
                mProgressDialog = QCUtility.customDialog(getActivity());
            }
            AppPrefs prefs = AppPrefs.getAppPrefs(getActivity());
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(prefs.getMemberId());
            authUserInfoBean.setDob(prefs.getDob());
            authUserInfoBean.setStatus(status);
            // Recorded just before sending so onSuccess can tell which request it is answering.
            mRequestType = requestType;
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        }
    }

    /**
     * Dismisses only when a dialog exists and is showing, so repeated calls do nothing further.
     */
    public void removeProgressBar() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject headers) throws JSONException {
        // Requests chain here: a reminder upload success sends status 7 as UPDATE_STATUS, and that
        // success dismisses the fragment; UPDATE_BACK_STATUS and GET_REMINDER fall to the default
        // and do nothing.
        switch (mRequestType) {
        case UPDATE_REMINDER:
            Utils.showToast(getActivity(), "Reminder added sucessfully.");
            removeProgressBar();
            GoogleAyaltics.intractionEventTrackUtility(getActivity(),
                    getString(R.string.set_med_reminder), "REMINDERS_SET", "REMINDERS_SET");
            // The response to this status lands in the UPDATE_STATUS case below.
            updateStatus(7, RequestType.UPDATE_STATUS);
            break;

        case UPDATE_STATUS:
            removeProgressBar();
            onDismissFragment();
            break;

        default:
            break;
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
        // The failure text comes from the response's "message" field. If the body or that field is
        // missing, a generic text is shown instead.
        try {
            Utils.showToast(getActivity(), response.getString("message"));
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
            Utils.showToast(getActivity(), "Some Technical error occured.");
        }
    }

    @Override
    public void onFinish(int mRequestCode) {
        // Runs after each request that uses this fragment as callback, so the progress dialog
        // closes whatever the outcome.
        removeProgressBar();
    }

    /**
     * Shared by the empty, error and no-network paths; the spinner is hidden first so it does not
     * sit over the message.
     */
    private void showReminderMsg(String msg, TextView textView) {
        visibleReminderProgress();
        textView.setText(msg);
        textView.setVisibility(View.VISIBLE);
    }

    private void visibleReminderProgress() {
        if (reminderDialogProgressBar != null) {
            reminderDialogProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a centred spinner as a new child of the given RelativeLayout; a spinner from an
     * earlier call is hidden, not removed.
     */
    private void setReminderDialogProgressBar(ViewGroup view) {
        if (reminderDialogProgressBar != null) {
            reminderDialogProgressBar.setVisibility(View.GONE);
        }
        reminderDialogProgressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        reminderDialogProgressBar.setLayoutParams(lp);
        view.addView(reminderDialogProgressBar);
    }

    /**
     * Fills a slot row in the given view: the slot's data array id chooses the slot number,
     * default time, hour list, label and icon, the time view opens the picker on click, and a
     * present schedule replaces the default with its time converted from UTC to local. An unknown
     * id gives slot -1 and no hour list. Returns the time view.
     */
    private TextView setTextViews(View view, int dataId, final ScheduleBean scheduleBean) {
        final TextView textView = (TextView) view.findViewById(R.id.reminder_spinner_label);
        final TextView reminederTime = (TextView) view.findViewById(R.id.reminder_time_picker);
        final String finalTimeArray[];
        final int slot;
        switch (dataId) {
        case R.array.morning_slot:
            slot = 0;
            reminederTime.setText("08:00 AM");
            finalTimeArray = Constants.TIME_ARRAY_MNG;
            textView.setText(getString(R.string.label_morning_slot));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_morning, 0, 0, 0);
            break;
        case R.array.noon_slot:
            slot = 1;
            finalTimeArray = Constants.TIME_ARRAY_NOON;
            reminederTime.setText("12:00 PM");
            textView.setText(getString(R.string.label_noon_slot));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_noon, 0, 0, 0);
            break;
        case R.array.eve_slot:
            slot = 2;
            finalTimeArray = Constants.TIME_ARRAY_EVE;
            reminederTime.setText("06:00 PM");
            textView.setText(getString(R.string.label_eve_slot));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_evening, 0, 0, 0);
            break;
        case R.array.night_slot:
            slot = 3;
            finalTimeArray = Constants.TIME_ARRAY_NIGHT;
            reminederTime.setText("10:00 PM");
            textView.setText(getString(R.string.label_night_slot));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_night, 0, 0, 0);
            break;
        default:
            slot = -1;
            finalTimeArray = null;
            break;
        }
        reminederTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(reminederTime, finalTimeArray, slot);
            }
        });
        if (scheduleBean != null) {
            setSpinnerItem(
                    TimeZoneUtils.getLocalTime(scheduleBean.getTime(), Constants.reminderUtcFormat,
                            Constants.reminderLocalFormat), reminederTime);
        }
        return reminederTime;
    }

    /**
     * Switches the screen to a tab. Order matters: the current picker text and checkbox are stored
     * under the old slot before slot changes, so edits on the tab being left are kept. A time
     * comes first from QCStore, then from the server bean converted to local, then from the
     * default; the checkbox uses the store's enable, then the bean's. Example: afternoon edited to
     * 01:30 PM with the box ticked, then night tapped, stores ("01:30 PM", 1, slot 1) before night
     * loads.
     */
    private void updateDataWithTab(ReminderTab tabType, ReminderPojoBean ReminderPojoBeanList) {
        try {
            // Read before resetTab because resetTab applies it to every tab.
            padding = (int) resources.getDimension(R.dimen.remider_tab_padding);
            resetTab();
            activeTab = tabType;
            final String finalTimeArray[];
            // Stores the tab being left; while slot is still -1 this stores nothing.
            StoreReminderData(slot, mCheckBox.isChecked() ? 1 : 0);
            switch (tabType) {
            case REMINDER_TAB_MORNING:
                mReminderTabMorning.setTypeface(mTypefaceBold);
                mReminderTabMorning.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                mNextTabButton.setVisibility(View.VISIBLE);
                mNextTabButton.setBackgroundResource(R.mipmap.ic_afternoon);
                mSlotIcon.setImageResource(R.mipmap.ic_new_morning);
                mReminderSpinerLevel.setText(R.string.label_morning_slot);
                mReminderTimeHeader.setText(R.string.time_header_morning_slot);
                slot = 0;
                finalTimeArray = Constants.TIME_ARRAY_MNG;
                // A store entry wins over the server bean, so a time edited earlier on this screen
                // is shown again when returning to the tab.
                if (QCStore.getStore().getMorningData() != null) {
                    setLastValue(slot, QCStore.getStore().getMorningData().time);
                } else {
                    if (ReminderPojoBeanList.getMedMorningReminder() != null && ReminderPojoBeanList.getMedMorningReminder().getTime() != null) {
                        setSpinnerItem(TimeZoneUtils.getLocalTime(ReminderPojoBeanList.getMedMorningReminder().getTime(),
                                Constants.reminderUtcFormat, Constants.reminderLocalFormat), mReminderTimePicker);
                    } else
                        setDefaultValue(slot);
                }
                if (QCStore.getStore().getMorningData() != null) {
                    mCheckBox.setChecked(QCStore.getStore().getMorningData().enable == 0 ? false : true);
                } else {
                    if (ReminderPojoBeanList.getMedMorningReminder() != null && ReminderPojoBeanList.getMedMorningReminder().getEnable() != 0) {
                        mCheckBox.setChecked(true);
                    } else
                        mCheckBox.setChecked(false);
                }

                mReminderTabMorning.setPadding(0, padding, 0, padding);
                break;
            case REMINDER_TAB_AFTERNOON:
                mReminderTabAfternoon.setTypeface(mTypefaceBold);
                mReminderTabAfternoon.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                mNextTabButton.setVisibility(View.VISIBLE);
                mNextTabButton.setBackgroundResource(R.mipmap.ic_evening);
                mSlotIcon.setImageResource(R.mipmap.ic_new_afternoon);
                mReminderSpinerLevel.setText(R.string.label_noon_slot);
                slot = 1;

                finalTimeArray = Constants.TIME_ARRAY_NOON;
                mReminderTimeHeader.setText(R.string.time_header_afternoon_slot);
                if (QCStore.getStore().getAfternoonData() != null) {
                    setLastValue(slot, QCStore.getStore().getAfternoonData().time);
                } else {
                    if (ReminderPojoBeanList.getMedAfternoonReminder() != null && ReminderPojoBeanList.getMedAfternoonReminder().getTime() != null) {
                        setSpinnerItem(
                                TimeZoneUtils.getLocalTime(ReminderPojoBeanList.getMedAfternoonReminder().getTime(),
                                        Constants.reminderUtcFormat, Constants.reminderLocalFormat), mReminderTimePicker);
                    } else
                        setDefaultValue(slot);
                }
                if (QCStore.getStore().getAfternoonData() != null) {
                    mCheckBox.setChecked(QCStore.getStore().getAfternoonData().enable == 0 ? false : true);
                } else {

                    if (ReminderPojoBeanList.getMedAfternoonReminder() != null && ReminderPojoBeanList.getMedAfternoonReminder().getEnable() != 0) {
                        mCheckBox.setChecked(true);
                    } else
                        mCheckBox.setChecked(false);
                }

                mReminderTabAfternoon.setPadding(0, padding, 0, padding);
                break;
            case REMINDER_TAB_EVENING:

                mReminderTabEvening.setTypeface(mTypefaceBold);
                mReminderTabEvening.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                mNextTabButton.setVisibility(View.VISIBLE);
                mNextTabButton.setBackgroundResource(R.mipmap.ic_night);
                mSlotIcon.setImageResource(R.mipmap.ic_new_evening);
                mReminderSpinerLevel.setText(R.string.label_eve_slot);
                mReminderTimeHeader.setText(R.string.time_header_evening_slot);
                finalTimeArray = Constants.TIME_ARRAY_EVE;
                slot = 2;
                if (QCStore.getStore().getEveningData() != null) {
                    setLastValue(slot, QCStore.getStore().getEveningData().time);
                } else {
                    if (ReminderPojoBeanList.getMedEveningReminder() != null && ReminderPojoBeanList.getMedEveningReminder().getTime() != null) {
                        setSpinnerItem(
                                TimeZoneUtils.getLocalTime(ReminderPojoBeanList.getMedEveningReminder().getTime(),
                                        Constants.reminderUtcFormat, Constants.reminderLocalFormat), mReminderTimePicker);
                    } else
                        setDefaultValue(slot);
                }
                if (QCStore.getStore().getEveningData() != null) {
                    mCheckBox.setChecked(QCStore.getStore().getEveningData().enable == 0 ? false : true);
                } else {

                    if (ReminderPojoBeanList.getMedEveningReminder() != null && ReminderPojoBeanList.getMedEveningReminder().getEnable() != 0) {
                        mCheckBox.setChecked(true);
                    } else
                        mCheckBox.setChecked(false);
                }

                mReminderTabEvening.setPadding(0, padding, 0, padding);
                break;
            case REMINDER_TAB_NIGHT:
                mReminderTabNight.setTypeface(mTypefaceBold);
                mReminderTabNight.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                // Night is the last tab, so the next button is hidden instead of given an icon.
                mNextTabButton.setVisibility(View.INVISIBLE);
                mSlotIcon.setImageResource(R.mipmap.ic_new_night);
                mReminderSpinerLevel.setText(R.string.label_night_slot);
                mReminderTimeHeader.setText(R.string.time_header_night_slot);
                finalTimeArray = Constants.TIME_ARRAY_NIGHT;
                slot = 3;
                if (QCStore.getStore().getNightData() != null) {
                    setLastValue(slot, QCStore.getStore().getNightData().time);
                } else {
                    if (ReminderPojoBeanList.getMedNightReminder() != null && ReminderPojoBeanList.getMedNightReminder().getTime() != null) {
                        setSpinnerItem(TimeZoneUtils.getLocalTime(ReminderPojoBeanList.getMedNightReminder().getTime(),
                                Constants.reminderUtcFormat, Constants.reminderLocalFormat), mReminderTimePicker);
                    } else
                        setDefaultValue(slot);
                }
                if (QCStore.getStore().getNightData() != null) {
                    mCheckBox.setChecked(QCStore.getStore().getNightData().enable == 0 ? false : true);
                } else {

                    if (ReminderPojoBeanList.getMedNightReminder() != null && ReminderPojoBeanList.getMedNightReminder().getEnable() != 0) {
                        mCheckBox.setChecked(true);
                    } else
                        mCheckBox.setChecked(false);
                }
                mReminderTabNight.setPadding(0, padding, 0, padding);
                break;
            default:
                finalTimeArray = null;
                break;
            }

            // The slot and hour list are captured in finals so the picker opened from this
            // listener always belongs to the tab that set it.
            final int finalSlot = slot;
            mReminderTimePicker.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showTimePickerDialog(mReminderTimePicker, finalTimeArray, finalSlot);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the slot's default time; a slot outside 0..3 leaves the text as it was.
     */
    private void setDefaultValue(int slot) {

        switch (slot) {
        case 0:
            mReminderTimePicker.setText("08:00 AM");
            break;
        case 1:
            mReminderTimePicker.setText("12:00 PM");
            break;
        case 2:
            mReminderTimePicker.setText("06:00 PM");
            break;
        case 3:
            mReminderTimePicker.setText("10:00 PM");
            break;

        }

    }

    /**
     * Slots 0..3 all show the stored text unchanged; any other slot writes nothing.
     */
    private void setLastValue(int slot, String value) {
        switch (slot) {
        case 0:

            mReminderTimePicker.setText(value);
            break;
        case 1:

            mReminderTimePicker.setText(value);
            break;
        case 2:
            mReminderTimePicker.setText(value);
            break;
        case 3:

            mReminderTimePicker.setText(value);
            break;

        }

    }

    /**
     * Writes the picker text, in its local display form, and the flag, 1 for ticked and 0 for not,
     * into the store entry for the slot. A slot outside 0..3 stores nothing, which the -1 start
     * value relies on.
     */
    private void StoreReminderData(int slot, int alert) {
        ReminderData reminder;
        String mReminderTime = mReminderTimePicker.getText().toString();
        switch (slot) {
        case 0:
            reminder = new ReminderData(mReminderTime, alert, slot);
            QCStore.getStore().setMorningData(reminder);
            break;
        case 1:
            reminder = new ReminderData(mReminderTime, alert, slot);
            QCStore.getStore().setAfternoonData(reminder);
            break;
        case 2:
            reminder = new ReminderData(mReminderTime, alert, slot);
            QCStore.getStore().setEveningData(reminder);
            break;
        case 3:
            reminder = new ReminderData(mReminderTime, alert, slot);
            QCStore.getStore().setNightData(reminder);
            break;
        }

    }

    /**
     * A null time leaves the previous text, so a default or stored time stays visible.
     */
    private void setSpinnerItem(String time, TextView reminederTime){
        if (time != null) {
            reminederTime.setText(time);
            return;
        }

    }

    /**
     * Ticks the row's checkbox when the schedule's enable is non-zero; a null schedule leaves the
     * box as it is.
     */
    private CheckBox getCheckbox(View rootView, ScheduleBean scheduleBean) {
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        if (scheduleBean != null) {
            checkBox.setChecked(scheduleBean.getEnable() == 0 ? false : true);
        }
        return checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void hitReminderApi() {

        // Without a network connection nothing is uploaded and no progress dialog opens.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.UPDATE_REMINDER;
            QuantifiedAPI.requestForAddReminder(QCStore.getStore(), getNewReminderList(), this);
        }
    }

    /**
     * Collects the store entries in slot order morning, afternoon, evening, night, skipping null
     * ones, and sets each entry's slot to its position 0..3 whatever slot it was created with.
     * Example: only morning and night stored gives two entries with slots 0 and 3.
     */
    private ArrayList<ReminderData> getNewReminderList() {
        ArrayList<ReminderData> reminderDatas = new ArrayList<ReminderData>();
        if (QCStore.getStore().getMorningData() != null) {
            ReminderData baseValue = QCStore.getStore().getMorningData();
            baseValue.setSlot(0);
            reminderDatas.add(baseValue);
        }
        if (QCStore.getStore().getAfternoonData() != null) {
            ReminderData baseValue = QCStore.getStore().getAfternoonData();
            baseValue.setSlot(1);
            reminderDatas.add(baseValue);
        }
        if (QCStore.getStore().getEveningData() != null) {
            ReminderData baseValue = QCStore.getStore().getEveningData();
            baseValue.setSlot(2);
            reminderDatas.add(baseValue);
        }
        if (QCStore.getStore().getNightData() != null) {
            ReminderData baseValue = QCStore.getStore().getNightData();
            baseValue.setSlot(3);
            reminderDatas.add(baseValue);
        }
        return reminderDatas;
    }

    /**
     * @param parentTextView view that shows and receives the chosen time
     * @param enteries       hour values shown in the picker
     * @param slot           reminder slot the time belongs to
     */
    private void showTimePickerDialog(final TextView parentTextView, final String enteries[], final int slot) {
        // Opens a dialog with an hour picker over the slot's hour list and a minute picker for
        // 00..59. Each change rebuilds the title as hour, two-digit minute and AM/PM; Set copies a
        // non-empty title into parentTextView and stores the slot with the checkbox state, while
        // Cancel leaves both as they were.
        final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(R.layout.d_reminder_number_picker);
        final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_picker);
        final NumberPicker minPicker = (NumberPicker) dialog.findViewById(R.id.min_picker);
        final TextView titleText = (TextView) dialog.findViewById(R.id.tv_screen_tag);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setMaxValue(enteries.length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setDisplayedValues(enteries);
        // Minute labels get a leading zero below 10, so 5 becomes "05" and 12 stays "12".
        String min[] = new String[60];
        for (int i = 0; i < min.length; i++) {
            if (i <= 9) {
                min[i] = "0" + i;
            } else {
                min[i] = i + "";
            }
        }
        minPicker.setMinValue(0);
        // setDisplayedValues needs at least max minus min plus one labels; 60 labels with a
        // maximum of 59 meet that.
        minPicker.setDisplayedValues(min);
        minPicker.setMaxValue(min.length - 1);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                updateHourTitleValue(titleText, enteries[newVal], minPicker.getValue(), slot);
            }
        });
        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                updateHourTitleValue(titleText, enteries[hourPicker.getValue()], newVal, slot);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!titleText.getText().toString().isEmpty()) {
                    parentTextView.setText(titleText.getText());
                }
                StoreReminderData(slot, mCheckBox.isChecked() ? 1 : 0);
            }
        });

        // The pickers start at the time parsed from the current text, and the title is built once
        // here because setValue does not fire the change listeners.
        int time[] = getTime(enteries, parentTextView);
        hourPicker.setValue(time[0]);
        minPicker.setValue(time[1]);
        updateHourTitleValue(titleText, enteries[hourPicker.getValue()], minPicker.getValue(), slot);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // AND-ing with FLAG_DIM_BEHIND clears every other window flag and keeps dimming only if it
        // was already set.
        lp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Parses text like "08:30 AM" into {hour index, minute}. The hour index is the last entry
     * equal, ignoring case, to the text before the colon, or 0 when none matches; the minute is
     * the number before the space. Example: with entries "07", "08", "09", "08:30 AM" gives {1,
     * 30}. Text without a colon gives {0, 0}.
     */
    private int[] getTime(String enteries[], TextView parentTextView) {
        int time[] = new int[2];
        String timeString = parentTextView.getText().toString();
        if (timeString != null && timeString.contains(":")) {
            String timeSpilt[] = timeString.split(":");
            if (timeSpilt[0] != null) {
                for (int i = 0; i < enteries.length; i++) {
                    if (enteries[i].equalsIgnoreCase(timeSpilt[0])) {
                        time[0] = i;
                    }
                }

            }
            // A minute part that is not a number is logged and falls back to 0.
            String minSpilt[] = timeSpilt[1].split(" ");
            try {
                time[1] = Integer.parseInt(minSpilt[0]);
            } catch (NumberFormatException e) {
                LogQ.logException(e);
                time[1] = 0;
            }
        }
        return time;
    }

    /**
     * Example: hour "09", minute 5 and slot 1 give "09:05 PM".
     */
    private void updateHourTitleValue(TextView titleText, String hour, int min, int slot) {
        titleText.setText(hour + ":" + String.format("%02d", min) + getAmPm(hour, slot));
    }

    /**
     * Chooses the suffix from the slot: morning gives AM, afternoon and evening give PM, night
     * depends on the hour, and any other slot gives AM. Example: night with hour "12" gives " AM".
     */
    private String getAmPm(String hour, int slot) {
        switch (slot) {
        case 0:
            return " AM";
        case 1:
        case 2:
            return " PM";
        case 3:
            // night slot: 10 and 11 are still PM, later hours are AM
            if (hour.equals("10") || hour.equals("11")) {
                return " PM";
            } else {
                return " AM";
            }
        }
        return " AM";
    }

}
