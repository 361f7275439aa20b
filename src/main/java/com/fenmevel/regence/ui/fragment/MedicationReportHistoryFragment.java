/*
 * Shows a patient's medication history one day at a time and lets them edit the four daily
 * reminder times. On first display it requests the scheduled dates, drops future ones, sorts them
 * and pads the list with an empty entry at each end, then builds the screen. A three-wide date
 * pager selects a day, and a one-second Handler debounce fetches that day's medicine statuses,
 * which are cached by pager position in medicineDataMap. Four CubeData panels (morning, noon,
 * evening, night) show taken percentages or a record prompt and open RecordMedicationFragment,
 * whose update callback writes back into the cached day. A bottom dialog edits reminders tab by
 * tab, staging each tab's time and toggle in QCStore until Save posts them all and clears the
 * store.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MedicineBean;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.model.ScheduleBean;
import com.fenmevel.regence.model.TimeSlots;
import com.fenmevel.regence.pojo.MedAfternoonReminder;
import com.fenmevel.regence.pojo.MedEveningReminder;
import com.fenmevel.regence.pojo.MedMorningReminder;
import com.fenmevel.regence.pojo.MedNightReminder;
import com.fenmevel.regence.pojo.ReminderPojoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.DateUtils;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.TimeZoneUtils;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.DateViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies for dates, day statuses, reminder settings and reminder saves all arrive through
 * this fragment's onSuccess, which tells them apart by request code; it also handles clicks, date
 * pager selection and record updates from RecordMedicationFragment.
 */
public class MedicationReportHistoryFragment extends Fragment implements
        RequestCallback, View.OnClickListener, RecordMedicationFragment.SuccessfullUpdationListener,
        ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The four slot panels are built by setCubes only when dateArray holds at least one real date.
     * setViewData, setSelectedDayCube and onSuccessfullRecordUpdate call them without null checks,
     * so those paths need setCubes to have run.
     */
    private CubeData morningCube;
    private CubeData eveCube;
    private CubeData nightCube;
    private CubeData noonCube;
    /**
     * The reminder dialog most recently built by createDialog; the back button, the save reply in
     * updateReminder and the dismiss listener all act on this field.
     */
    private Dialog d;
    private View view;
    /**
     * Spinner added to the reminder dialog while its settings load; it is hidden by
     * visibleReminderProgress, and a new one replaces it each time a dialog is built.
     */
    private ProgressBar reminderDialogProgressBar;
    private ImageView mSlotIcon;
    private CheckBox mCheckBox;
    private FenmeVelImageLoader mImageLoader;
    private ScrollView mRootScrollView;
    /**
     * Set in createDialog and read by the reminder callback to re-tint the dialog's scroll bar, so
     * the callback expects a dialog to have been built first.
     */
    private AppPrefs mAppPrefs;
    private ImageView mToolBarImageView;
    /**
     * tab in dialog
     */
    private TextView mNextTabButton;
    private TextView mReminderTabMorning;
    private TextView mReminderTabAfternoon;
    private TextView mReminderTabEvening;
    private TextView mReminderTabNight;
    private TextView mReminderSpinerLevel;
    private TextView mReminderTimeHeader;
    private TextView mReminderTimePicker;
    private TextView mSetReminderContinue;
    private TextView mBackFromDialog;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceRegular;
    /**
     * Tab order matches the slot numbers written in updateDataWithTab: morning 0, afternoon 1,
     * evening 2, night 3.
     */
    private enum ReminderTab {
        REMINDER_TAB_MORNING,
        REMINDER_TAB_AFTERNOON,
        REMINDER_TAB_EVENING,
        REMINDER_TAB_NIGHT
    }
    /**
     * Vertical tab padding in pixels, read from resources on each tab change and applied by both
     * updateDataWithTab and resetTab.
     */
    private int padding;
    private Resources resources;
    /**
     * viewIds and dataIds are parallel arrays in the same morning, noon, evening, night order, so
     * entry i of one belongs with entry i of the other.
     */
    private static class Const {
        private static final int reminderCount = 4;
        private static int viewIds[] = new int[]{R.id.add_reminder_slot_morning,
                R.id.add_reminder_slot_noon, R.id.add_reminder_slot_eve,
                R.id.add_reminder_slot_night};
        private static int dataIds[] = new int[]{
                R.array.morning_slot, R.array.noon_slot,
                R.array.eve_slot, R.array.night_slot
        };
    }

    /**
     * Size of scheduleBeans; its indices 0 to 3 stand for morning, noon, evening and night.
     */
    private static final int reminderCount = 4;
    private Handler handler;
    /**
     * Set by setAllDate when the server reports new medicines, so the next debounced run skips its
     * fetch while the new-medicine prompt is open; the runnable clears it after that run.
     */
    private boolean isAskingForNewMed;

    /**
     * Debounce body posted by pingServer one second after a date is chosen. It fetches
     * lastRequestedPosition only if no newer selection came in during the last timeOut ms.
     * Example: taps at 0 and 600 ms; the second tap removes the first post and reposts, so the run
     * at 1600 ms sees 1000 ms elapsed and fetches the second date.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isAskingForNewMed)
                isAskingForNewMed = false;
            else {
                long presentTime = System.currentTimeMillis();
                if (presentTime - previousTapTime >= timeOut)
                    getDataFromServer(lastRequestedPosition);
            }
        }
    };
    /**
     * Time of the latest accepted date selection, stamped in pingServer and compared by the
     * runnable.
     */
    private long previousTapTime;
    /**
     * Quiet period in ms, equal to the postDelayed delay in pingServer, so a run fetches only when
     * it belongs to the latest tap.
     */
    private long timeOut = 1000;

    private ProgressDialog mProgressDialog;
    private Typeface lighTypeface;
    private Typeface boldTypeFace;
    /**
     * Date strip driven by TextPagerAdapter; onPageSelected and the arrow buttons move through it.
     */
    private DateViewPager mHistoryRecordPager;
    private MedicineBean medicationDetails;

    /**
     * Holds the single object parsed from a reminder reply; every tab handler reads index 0.
     */
    private ArrayList<ReminderPojoBean> reminderPojoBeanList;
    /**
     * One pager entry: dateData is the yyyy-MM-dd string sent to the server, dataTOShow is the dd
     * MMM label, and date orders entries. The two padding entries have empty strings and a null
     * date.
     */
    static class DateData implements Comparable<DateData> {
        public String dateData;
        public String dataTOShow;
        private Date date;

        public DateData(String dateToResend, String dateToShow, Date timeStamp) {
            this.date = timeStamp;
            this.dateData = dateToResend;
            this.dataTOShow = dateToShow;
        }

        /**
         * Orders by date only; entries with a null date would throw here, which is why setAllDate
         * sorts before adding the padding entries.
         */
        @Override
        public int compareTo(DateData another) {
            return date.compareTo(another.date);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Two entries are equal when their dates compare equal, regardless of the strings they
         * carry.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof DateData && compareTo((DateData) o) == 0;
        }
    }

    /**
     * Pager adapter that inflates one small text page per date and keeps each page's TextView, so
     * highlightDate can restyle pages that are already on screen.
     */
    class TextPagerAdapter extends PagerAdapter {
        private ArrayList<DateData> dataArray;
        LayoutInflater mLayoutInflater;
        /**
         * Page TextViews keyed by position. Entries stay after destroyItem so a page can be reused
         * and restyled later.
         */
        private HashMap<Integer, TextView> textViews = new HashMap<Integer, TextView>();

        public TextPagerAdapter(Context context, ArrayList<DateData> dataArray) {
            this.dataArray = dataArray;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page takes one third of the pager width, so three dates are visible at once; the
         * empty entries at both ends let the first and last real dates reach the middle.
         */
        @Override
        public float getPageWidth(int position) {
            return (1f / 3f);
        }

        /**
         * Returns the page view itself, which matches isViewFromObject. A cached TextView's parent
         * page is detached from any old container and added to this one; otherwise a new page is
         * inflated, labelled and cached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o;
            TextView textView = textViews.get(position);
            if (textView != null) {
                // reuse the cached page, detaching it from its old container first
                o = textView.getParent();
                if (((View) o).getParent() != null)
                    ((ViewGroup) ((View) o).getParent()).removeView((View) o);
                container.addView((View) o);
            } else {
                View view = mLayoutInflater.inflate(R.layout.e_med_history_record_pager_item, container, false);
                textView = (TextView) view.findViewById(R.id.text);
                // The current day reads as the localized today string instead of its dd MMM label.
                if (Utils.isToday(dataArray.get(position).dateData))
                    textView.setText(getString(R.string.today));
                else
                    textView.setText(dataArray.get(position).dataTOShow);
                // size minus 2 is the last real date, the newest after sorting, so it starts bold
                // as the default selection.
                if (dataArray.size() - 2 == position)
                    textView.setTypeface(boldTypeFace);
                container.addView(view);
                textViews.put(position, textView);
                o = view;
            }
            return o;
        }

        /**
         * Removes the page from the pager but keeps its TextView in the cache for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        /**
         * Returns null for positions never instantiated; changeTypeFace ignores nulls.
         */
        public TextView getItem(int positionToFetch) {
            return textViews.get(positionToFetch);
        }
    }

    /**
     * Medicines of the currently shown day grouped by slot; it is the same object stored in
     * medicineDataMap, so edits through it also update the cache.
     */
    private TimeSlots selectedDayTimeSlot;
    /**
     * True after a cube opened RecordMedicationFragment. While set, onPageSelected treats the
     * pager index as a date index without the middle-page shift, and pingServer allows reloading
     * the same date.
     */
    private boolean showRecord;
    /**
     * Index into dateArray of the loaded day; -1 means none. setPagerAdapter defaults it to the
     * last entry.
     */
    private int currentPagerItemPosition = -1;
    /**
     * Reminder times from the server, indexed 0 morning to 3 night; a null entry means that slot
     * has no saved reminder.
     */
    private ScheduleBean[] scheduleBeans = new ScheduleBean[reminderCount];
    /**
     * Dates shown by the pager; index 0 and the last index are always the empty padding entries
     * once setAllDate has run.
     */
    private ArrayList<DateData> dateArray = new ArrayList<DateData>();
    /**
     * Per-day cache from pager position to that day's slots, filled by showPillbox and read by
     * getDataFromServer so revisiting a date makes no request.
     */
    private HashMap<Integer, TimeSlots> medicineDataMap = new HashMap<Integer, TimeSlots>();
    private ImageView datePagerNextBtn;
    private ImageView datePagerPreviousBtn;

    /**
     * Inflates without a parent; init then either starts the date request or builds the full
     * screen.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_medication_history_report, null);
        mTypefaceBold = Utils.getTypeface(getActivity(), getString(R.string.font_expo_bold));
        mTypefaceRegular = Utils.getTypeface(getActivity(), getString(R.string.font_expo_regular));
        resources = getResources();
        init(view);
        GoogleAyaltics.screenEventTracker(getActivity(),getString(R.string.ha_medicine_history));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removes any pending debounce run so no fetch starts after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * True while attached to an activity; the toolbar and resource calls below need one.
     */
    private boolean isInFocus() {
        return getActivity() != null;
    }

    /**
     * Builds the screen in two passes: with no dates it requests them and keeps the view
     * invisible; setAllDate then calls init again with a filled list. Also called after a
     * configuration change and from the new-medicine prompt's Later button.
     */
    private void init(View view) {
        if (isInFocus()) {
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.medication_status_root_layout);
            QCUtility.ChangeColorScrollBar(scrollView, null, getActivity());
            if (view != null) {
                ((MedicationActivity) getActivity()).mToolbar.findViewById(R.id.tool_bar_back).setOnClickListener(this);
                final TextView mBackTV = (TextView) ((MedicationActivity) getActivity()).mToolbar.findViewById(R.id.tool_bar_back);
                // Dims the back label while pressed; returning false lets the click listener still
                // fire.
                mBackTV.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mBackTV.setAlpha((float) 0.4);
                                break;
                            case MotionEvent.ACTION_UP:
                                mBackTV.setAlpha((float) 1);
                                break;
                        }
                        return false;
                    }
                });
                setToolBarItemVisibilty(R.id.medication_btn_show_chart, true);
                mImageLoader = FenmeVelImageLoader.getInstance(getActivity());

                // An empty list means the dates have not been loaded yet.
                if (dateArray.size() == 0) {
                    getAllScheduledDates();
                    view.setVisibility(View.INVISIBLE);
                } else {
                    // The Handler is created only on this branch, so pingServer and loadLocalData
                    // depend on init having reached it.
                    handler = new Handler();
                    view.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.set_reminder_tv).setOnClickListener(this);
                    whiteLableButton((TextView) view.findViewById(R.id.medication_btn_med_list));
                    whiteLableButton((TextView) view.findViewById(R.id.set_reminder_tv));
                    lighTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Exo2-Regular.ttf");
                    boldTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "Exo2-SemiBold.ttf");
                    // Two entries are only the padding pair, meaning there is no past or current
                    // scheduled date to show.
                    if (dateArray.size() <= 2) {
                        hideViews();
                    } else {
                        // setCubes must precede setSelectedDayCube, and setPager must precede
                        // setPagerAdapter, because setting the pager's item can call
                        // onPageSelected, which changes the arrow buttons' visibility.
                        setCubes(view);
                        setPager();
                        setSelectedDayCube();
                        setPagerAdapter();
                        setToolBar();
                    }
                }
            }
        }
    }

    /**
     * Applies the configured button theme and routes the button's clicks to onClick.
     */
    private void whiteLableButton(TextView view) {
        WhiteLabelUtility.changeButtonTheame(getActivity(),AppPrefs.getAppPrefs(getActivity()),view);
        view.setOnClickListener(MedicationReportHistoryFragment.this);
    }

    /**
     * Without a network connection nothing is requested and the view stays invisible.
     */
    private void getAllScheduledDates() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForAllScheduledMedicines(QCStore.getStore(), MedicationReportHistoryFragment.this, getActivity());
        }
    }

    /**
     * Extra step back applied only on the first Previous press, then set to 0; see onClick.
     */
    private int startingOffest = 2;

    /**
     * Wires the arrow buttons and tints their icons with the configured button color.
     */
    private void setPager() {
        datePagerNextBtn = (ImageView) view.findViewById(R.id.med_history_btn_next);
        datePagerNextBtn.setOnClickListener(this);
        datePagerPreviousBtn = (ImageView) view.findViewById(R.id.med_history_btn_previous);
        datePagerPreviousBtn.setOnClickListener(this);
        int tint = Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
        Drawable drawbleNext = getResources().getDrawable(R.mipmap.icon_medi_next);
        Drawable drawblePrevious = getResources().getDrawable(R.mipmap.icon_medi_previous);

        // mutate() gives these drawables their own state so the tint does not change other users
        // of the same resource.
        drawbleNext.mutate().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        drawblePrevious.mutate().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        datePagerNextBtn.setImageDrawable(drawbleNext);
        datePagerPreviousBtn.setImageDrawable(drawblePrevious);
    }

    /**
     * Cubes are needed only when a real date exists.
     */
    private void setCubes(View view) {
        if (dateArray.size() > 2) {
            morningCube = fetchCube(view, R.id.med_report_morning_cube,
                    Constants.Slots.SLOT_MORNING);
            noonCube = fetchCube(view, R.id.med_report_noon_cube,
                    Constants.Slots.SLOT_NOON);
            eveCube = fetchCube(view, R.id.med_report_eve_cube,
                    Constants.Slots.SLOT_EVE);
            nightCube = fetchCube(view, R.id.med_report_night_cube,
                    Constants.Slots.SLOT_NIGHT);
        }
    }

    /**
     * Wraps the panel with the given id as a CubeData for one slot.
     */
    private CubeData fetchCube(View view, int cubeId, Constants.Slots cubeData) {
        CubeData cube = new CubeData(cubeData, (LinearLayout) view.findViewById(cubeId));
        return cube;
    }

    /**
     * Rebuilds the layout in place on configuration change by inflating it into the existing root
     * and running init again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Clears the current children and inflates a new layout into the same root, so the fragment's
     * view keeps its identity while every child view is new.
     */
    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.f_medication_history_report,
                viewGroup, true);
        init(view);
    }

    /**
     * One slot panel: static title, subtitle, default time and icon, plus a status that is either
     * a taken percentage or a record-now prompt. A click opens RecordMedicationFragment for that
     * slot's medicines on the selected day.
     */
    private class CubeData {
        private LinearLayout cubeLayout;
        private String time;
        private int imageId;
        private String title;
        private String subTitle;
        private TextView slotTime;
        private boolean isTodayCurrentSlot;
        /**
         * Slot ordinal doubles as an index into scheduleBeans and is compared with Utils.getSlot
         * in isFutureSlot and isCurrenSlot, so Slots must run morning, noon, evening, night.
         */
        public Constants.Slots slot = Constants.Slots.SLOT_MORNING;
        /**
         * Null selects the record-now prompt; any other value is shown as the status text.
         */
        private String medTakenStatus = "0%";

        /**
         * Fills the static parts from the slot, then shows the saved reminder time if one is
         * known, otherwise the default time.
         */
        public CubeData(Constants.Slots slot, LinearLayout cube) {
            this.slot = slot;
            this.cubeLayout = cube;
            switch (slot) {
                case SLOT_MORNING:
                    title = "Morning";
                    subTitle = "(Breakfast)";
                    time = "08:00 AM";
                    imageId = R.mipmap.icon_medi_sunrise;
                    break;
                case SLOT_NOON:
                    title = "Afternoon";
                    subTitle = "(Lunch)";
                    time = "12:00 PM";
                    imageId = R.mipmap.icon_medi_halfsun;
                    break;
                case SLOT_EVE:
                    title = "Evening";
                    subTitle = "(Dinner)";
                    time = "06:00 PM";
                    imageId = R.mipmap.icon_medi_sunset;
                    break;
                case SLOT_NIGHT:
                    title = "Latenight";
                    subTitle = "(Bedtime)";
                    time = "10:00 PM";
                    imageId = R.mipmap.icon_medi_moonrise;
                    break;
            }
            ((ImageView) cubeLayout.findViewById(R.id.cube_image))
                    .setImageResource(imageId);
            ((TextView) cubeLayout.findViewById(R.id.cube_slot)).setText(title);
            ((TextView) cubeLayout.findViewById(R.id.cube_sub_slot))
                    .setText(subTitle);
            slotTime = (TextView) cubeLayout.findViewById(R.id.cube_slot_time);

            // Server reminder times are UTC and converted to local display format; a null result
            // leaves the current label.
            if (scheduleBeans[slot.ordinal()] != null && scheduleBeans[slot.ordinal()].getTime() != null)
                setSpinnerItem(TimeZoneUtils.getLocalTime
                        (scheduleBeans[slot.ordinal()].getTime(),
                                Constants.reminderUtcFormat,
                                Constants.reminderLocalFormat), slotTime);
            else
                slotTime.setText(time);
            setAlpha(1.0f);
            setMedTakenStatus();

        }

        /**
         * Restores full opacity and makes the panel open RecordMedicationFragment for this slot.
         */
        private void setEnable() {
            setAlpha(1.0f);
            cubeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ArrayList<MedicineBean.Medicine> currenSlot = getCurrentSlot(slot);
                    // A null slot list means no day is selected, so the click does nothing.
                    if (currenSlot != null) {
                        showRecord = true;
                        // Passes the selected day's dd MMM label and the time shown on the panel;
                        // showRecord makes the return trip reload the same date.
                        RecordMedicationFragment fragment = RecordMedicationFragment.getInstance(currenSlot, slot, dateArray.get(currentPagerItemPosition).dataTOShow, slotTime.getText().toString(), isTodayCurrentSlot);
                        fragment.setOnSuccessfullUpdationListener(MedicationReportHistoryFragment.this);
                        ft.replace(R.id.fragment, fragment, RecordMedicationFragment.class.getName());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        }

        /**
         * Fades or restores every text and icon in the panel together.
         */
        private void setAlpha(float alpha) {
            cubeLayout.findViewById(R.id.cube_image).setAlpha(alpha);
            cubeLayout.findViewById(R.id.cube_slot).setAlpha(alpha);
            cubeLayout.findViewById(R.id.cube_sub_slot).setAlpha(alpha);
            cubeLayout.findViewById(R.id.cube_slot_time).setAlpha(alpha);
            cubeLayout.findViewById(R.id.cube_slot_status).setAlpha(alpha);
            cubeLayout.findViewById(R.id.cube_slot_sub_status).setAlpha(alpha);
        }

        /**
         * Only a slot later than the current one on today's date counts as future; every slot on
         * past days is open.
         */
        private boolean isFutureSlot() {
            boolean isFutureSlot = false;
            if (isToday()) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                int currentSlot = Utils.getSlot(cal);
                if (currentSlot < slot.ordinal())
                    isFutureSlot = true;
            }
            return isFutureSlot;
        }

        /**
         * Looks up the selected date in dateArray; false when nothing is selected.
         */
        private boolean isToday() {
            boolean isCurrentDay;
            if (currentPagerItemPosition == -1)
                isCurrentDay = false;
            else {
                String dataTOFetch = dateArray.get(currentPagerItemPosition).dateData;
                isCurrentDay = Utils.isToday(dataTOFetch);
            }
            return isCurrentDay;
        }

        /**
         * Null status turns on the record-now view and marks the panel as today's current slot;
         * otherwise the percentage text is shown.
         */
        private void setMedTakenStatus() {
            if (medTakenStatus == null) {
                isTodayCurrentSlot = true;
                showRecord(true);

            } else {
                showRecord(false);
                ((TextView) cubeLayout.findViewById(R.id.cube_slot_status)).setText(medTakenStatus);

            }
        }

        /**
         * Shows either the status pair or the record-now view, never both.
         */
        private void showRecord(boolean isCurrentTime) {
            cubeLayout.findViewById(R.id.cube_slot_status).setVisibility(isCurrentTime ? View.GONE : View.VISIBLE);
            cubeLayout.findViewById(R.id.cube_slot_sub_status).setVisibility(isCurrentTime ? View.GONE : View.VISIBLE);
            final View recordNow = cubeLayout.findViewById(R.id.cube_record_status);
            recordNow.setVisibility(isCurrentTime ? View.VISIBLE : View.GONE);
        }
        /**
         * Maps the slot to its list in the selected day; null when no day is selected.
         */
        private ArrayList<MedicineBean.Medicine> getCurrentSlot(Constants.Slots slot) {
            ArrayList<MedicineBean.Medicine> currentSlotList = null;
            if (selectedDayTimeSlot != null) {
                switch (slot) {
                    case SLOT_MORNING:
                        currentSlotList = selectedDayTimeSlot.getMorningSlot();
                        break;
                    case SLOT_NOON:
                        currentSlotList = selectedDayTimeSlot.getNoonSlot();
                        break;
                    case SLOT_EVE:
                        currentSlotList = selectedDayTimeSlot.getEveSlot();
                        break;
                    case SLOT_NIGHT:
                        currentSlotList = selectedDayTimeSlot.getNightSlot();
                        break;
                }
            }
            return currentSlotList;
        }

        /**
         * Updates the panel for one day's list of medicines in this slot; a null list leaves the
         * panel unchanged.
         */
        public void setCube(ArrayList<MedicineBean.Medicine> slotArray) {
            if (slotArray != null) {
                // The first medicine's reminder time becomes the panel time; setCubesTiming may
                // overwrite it later with the saved reminder.
                if (slotArray.size() > 0)
                    setSpinnerItem(TimeZoneUtils.getLocalTime(slotArray.get(0).getReminder_time(), Constants.reminderUtcFormat, Constants.reminderLocalFormat), slotTime);
                // Future slots are dimmed, made unclickable and shown as 0%.
                if (isFutureSlot()) {
                    cubeLayout.setOnClickListener(null);
                    setAlpha(0.5f);
                    medTakenStatus = "0%";
                    setMedTakenStatus();
                } else {
                    setEnable();
                    int totalMedicine = slotArray.size();
                    int taken = 0;
                    int notlogged = 0;
                    float medTakenPersentage;
                    // A status of Taken, any case, counts as taken; a null status counts as not
                    // logged; any other status counts toward the total only.
                    for (int i = 0; i < totalMedicine; i++) {
                        String status = slotArray.get(i).getStatus();
                        if (status != null) {
                            if (status.equalsIgnoreCase("Taken"))
                                taken++;
                        } else
                            notlogged++;
                    }
                    // For today's current slot, nothing logged yet selects the record-now prompt
                    // instead of a percentage; earlier slots always show a percentage.
                    if (isCurrenSlot()) {
                        if (notlogged == totalMedicine || totalMedicine == 0) {
                            medTakenStatus = null;
                        } else {
                            // Integer division truncates before the float is stored: 2 taken of 3
                            // gives 200 / 3 = 66, shown as 66%.
                            medTakenPersentage = (taken * 100) / totalMedicine;
                            medTakenStatus = (int) medTakenPersentage + "%";
                        }

                        // Overrides the null set above when the slot has no medicines, so an empty
                        // current slot shows 0% rather than the prompt.
                        if (totalMedicine == 0)
                            medTakenStatus = "0%";
                    } else {
                        if (totalMedicine != 0) {
                            medTakenPersentage = (taken * 100) / totalMedicine;
                            medTakenStatus = (int) medTakenPersentage + "%";
                        } else
                            medTakenStatus = "0%";
                    }
                    setMedTakenStatus();
                }
            }
        }

        /**
         * True only when the selected date is today and this slot matches Utils.getSlot for the
         * present time.
         */
        private boolean isCurrenSlot() {
            boolean isCurrentSlot = false;
            if (isToday()) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                int currentSlot = Utils.getSlot(cal);
                if (slot.ordinal() == currentSlot)
                    isCurrentSlot = true;
            }
            return isCurrentSlot;
        }

        /**
         * Replaces the panel time with the saved reminder for index 0 to 3, converted from UTC; no
         * saved reminder leaves the label as is.
         */
        public void setCubeTiming(int index) {
            if (scheduleBeans[index] != null)
                setSpinnerItem(TimeZoneUtils.getLocalTime
                        (scheduleBeans[index].getTime(),
                                Constants.reminderUtcFormat,
                                Constants.reminderLocalFormat), slotTime);
        }
    }
    /**
     * Accepts a date selection and schedules its fetch one second later. Padding entries, which
     * have a null date and empty string, are rejected, as is the already loaded date unless
     * showRecord asks for a reload.
     */
    private void pingServer(int positionToFetch) {
        if (dateArray.get(positionToFetch).date != null && !dateArray.get(positionToFetch).dateData.isEmpty() && (currentPagerItemPosition != positionToFetch || showRecord)) {
            // With a single real date the list has three entries, and only position 1 is allowed.
            if (positionToFetch != 1) {
                if (dateArray.size() == 3)
                    return;
            }
            highlightDate(positionToFetch);
            previousTapTime = System.currentTimeMillis();
            lastRequestedPosition = positionToFetch;
            // Removing the pending run before posting keeps at most one fetch queued.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Date chosen by the latest accepted tap; the debounced run fetches this position.
     */
    private int lastRequestedPosition;

    /**
     * Uses the cached day when medicineDataMap has it; otherwise asks the server for that date's
     * tracking status, and onSuccess caches the reply under currentPagerItemPosition, which is set
     * here before the request.
     */
    private void getDataFromServer(int positionToFetch) {
        TimeSlots timeSlots = medicineDataMap.get(positionToFetch);
        if (medicineDataMap.containsKey(positionToFetch) && timeSlots != null) {
            highlightDate(positionToFetch);
            currentPagerItemPosition = positionToFetch;
            loadLocalData(positionToFetch);
        } else {
            // Shows the medicine-list button and, with no connection, the offline message through
            // showComponent(false).
            view.findViewById(R.id.medication_btn_med_list).setVisibility(View.VISIBLE);
            if (QCUtility.haveNetworkConnection(getActivity())) {
                currentPagerItemPosition = positionToFetch;
                showComponent(true);
                removeProgressBar(mProgressDialog);
                mProgressDialog = QCUtility.customDialog(getActivity());
                // dateArray is read inside the try, and a bad position is logged rather than
                // thrown.
                try {
                    QuantifiedAPI.requestForMedicineTrackingStatus(QCStore.getStore().getAccessToken(),
                            QCStore.getStore().getUserId(), dateArray.get(positionToFetch).dateData, this);
                } catch (IndexOutOfBoundsException e) {
                    LogQ.logException(e);
                }
            } else {
                showComponent(false);
            }
        }
    }

    /**
     * Bolds the chosen date and lightens its two neighbours; pages not yet created, or typefaces
     * not yet loaded, are skipped by changeTypeFace.
     */
    private void highlightDate(int positionToFetch) {
        TextView currentItem = ((TextPagerAdapter) mHistoryRecordPager.getAdapter()).getItem(positionToFetch);
        TextView nextItem = ((TextPagerAdapter) mHistoryRecordPager.getAdapter()).getItem(positionToFetch + 1);
        TextView preItem = ((TextPagerAdapter) mHistoryRecordPager.getAdapter()).getItem(positionToFetch - 1);
        changeTypeFace(currentItem, boldTypeFace);
        changeTypeFace(nextItem, lighTypeface);
        changeTypeFace(preItem, lighTypeface);
    }

    private void changeTypeFace(TextView item, Typeface typeFace) {
        if (item != null && typeFace != null)
            item.setTypeface(typeFace);
    }

    /**
     * Redraws cubes from the cache after a 200 ms delay while a progress dialog is shown; the
     * dialog is dismissed in the same run.
     */
    private void loadLocalData(int positionToFetch) {
        selectedDayTimeSlot = medicineDataMap.get(positionToFetch);
        final ProgressDialog progressDialog = QCUtility.customDialog(getActivity());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelectedDayCube();
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Dismisses only a showing dialog; an IllegalArgumentException or BadTokenException from a
     * dialog whose window is gone is logged instead of thrown.
     */
    public void removeProgressBar(ProgressDialog mProgressDialog) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException | WindowManager.BadTokenException e) {
                LogQ.logException(e);
            }
        }
    }

    /**
     * Toggles the offline message; its retry view listens for clicks only while shown, and the
     * chart button is hidden while offline.
     */
    private void showComponent(boolean show) {
        view.findViewById(R.id.internet_connection_error).setVisibility(show ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.internetloader_error).setOnClickListener(show ? null : this);
        setToolBarItemVisibilty(R.id.medication_btn_show_chart, show);

    }

    /**
     * Shows back and chart buttons, themes the chart button with a left margin, and hides the
     * medication title.
     */
    private void setToolBar() {
        setToolBarItemVisibilty(R.id.tool_bar_back, true);
        setToolBarItemVisibilty(R.id.medication_btn_show_chart, true);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), ((MedicationActivity) getActivity()).mToolbar.findViewById(R.id.medication_btn_show_chart));
        ((MedicationActivity) getActivity()).mToolbar.findViewById(R.id.medication_btn_show_chart).setPadding((int) getActivity().getResources().getDimension(R.dimen.toolbar_drawable_margin), 0, 0, 0);
        setToolBarItemVisibilty(R.id.medication_tv, false);
    }

    /**
     * INVISIBLE keeps the item's space in the toolbar; a click listener is attached only when
     * showing, and hiding leaves any earlier listener in place.
     */
    private void setToolBarItemVisibilty(final int id, final boolean show) {
        if (getActivity() != null) {
            View view = ((MedicationActivity) getActivity()).mToolbar.findViewById(id);
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show)
                view.setOnClickListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Outside the record round trip, maps the selected page to the date to load: the last index
     * moves back one, others move forward one. With size 5, page 4 loads date 3 and page 1 loads
     * date 2. Then it updates the arrow buttons for the edges.
     */
    @Override
    public void onPageSelected(int position) {
        if (!showRecord) {
            if (position == dateArray.size() - 1)
                position--;
            else
                position++;
            if (dateArray.size() <= position)
                position -= 2;
        } else if (currentPagerItemPosition != position)
            return;
        pingServer(position);
        datePagerPreviousBtn.setVisibility(View.VISIBLE);
        datePagerNextBtn.setVisibility(View.VISIBLE);
        // With one real date there is nowhere to move, so both arrows are hidden.
        if (dateArray.size() == 3) {
            datePagerPreviousBtn.setVisibility(View.INVISIBLE);
            datePagerNextBtn.setVisibility(View.INVISIBLE);
        } else {
            // Position 1 is the first real date, so there is nothing earlier.
            if (position == 1)
                datePagerPreviousBtn.setVisibility(View.INVISIBLE);
            if (position == dateArray.size() - 2 || position == dateArray.size() - 1)
                datePagerNextBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the reminder dialog full size at the bottom of the screen.
     */
    private void launchReminderDialog() {
        Dialog dlg = createDialog();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dlg.show();
    }

    /**
     * Builds the reminder editor: header with optional logo, a loading spinner, four tabs, a time
     * field, an on/off checkbox, a next-tab button and Save. The content stays hidden until
     * pingForReminders fills it.
     */
    private Dialog createDialog() {
        d = new Dialog(getActivity(), R.style.style_dialog);
        d.setContentView(R.layout.d_add_reminder);
        mAppPrefs = AppPrefs.getAppPrefs(getActivity());
        mRootScrollView = (ScrollView) d.findViewById(R.id.root_scroll);
        QCUtility.ChangeColorScrollBar(mRootScrollView, mAppPrefs.getWLButtonColor(), getActivity());
        mToolBarImageView = (ImageView) d.findViewById(R.id.company_logo);
        // The logo loads only when a non-empty URL is configured; the bundled logo is the
        // placeholder.
        if (mAppPrefs.getWLOrganisationLogoURL() != null && !mAppPrefs.getWLOrganisationLogoURL().isEmpty())
            mImageLoader.displayImage(mAppPrefs.getWLOrganisationLogoURL(), mToolBarImageView, R.mipmap.company_logo);
        setReminderDialogProgressBar((RelativeLayout) d.findViewById(R.id.reminder_root_layout));
        mBackFromDialog = (TextView) d.findViewById(R.id.back_dashboad_tv);
        mBackFromDialog.setText(R.string.back);
        mBackFromDialog.setOnClickListener(this);
        // Consumes every touch so the click is fired here on release; the alpha change gives
        // pressed feedback.
        mBackFromDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBackFromDialog.setAlpha((float)0.4);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBackFromDialog.setAlpha((float)1);
                        mBackFromDialog.callOnClick();
                        break;
                }
                return true;
            }
        });
        mNextTabButton = (TextView) d.findViewById(R.id.set_reminder_save_btn);
        mReminderTabMorning = (TextView) d.findViewById(R.id.reminder_morning_tab);
        mReminderTabAfternoon = (TextView) d.findViewById(R.id.reminder_afternoon_tab);
        mReminderTabEvening = (TextView) d.findViewById(R.id.reminder_evening_tab);
        mReminderTabNight = (TextView) d.findViewById(R.id.reminder_night_tab);
        mSlotIcon = (ImageView) d.findViewById(R.id.slot_icon);
        mReminderSpinerLevel = (TextView) d.findViewById(R.id.reminder_spinner_label);
        mReminderTimeHeader = (TextView) d.findViewById(R.id.reminder_time_header);
        mReminderTimePicker = (TextView) d.findViewById(R.id.reminder_time_picker);
        mReminderTimePicker.setTextColor(getResources().getColor(R.color.app_text_color));
        mSetReminderContinue = (TextView) d.findViewById(R.id.set_reminder_continue);
        WhiteLabelUtility.changeButtonTheame(getActivity(),mAppPrefs,mSetReminderContinue);
        mSetReminderContinue.setText(R.string.save);
        mSetReminderContinue.setOnClickListener(this);
        mCheckBox = (CheckBox) d.findViewById(R.id.checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
        mNextTabButton.setOnClickListener(this);
        mReminderTabMorning.setOnClickListener(this);
        mReminderTabNight.setOnClickListener(this);
        mReminderTabEvening.setOnClickListener(this);
        mReminderTabAfternoon.setOnClickListener(this);
        // Loads current reminders into this dialog; until the reply arrives the content is hidden
        // and the spinner shows.
        pingForReminders(d);
        // After any dismissal the no-argument request refreshes scheduleBeans so the cubes show
        // the latest reminder times.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pingForReminders();
            }
        });
        return d;
    }

    /**
     * Tab now shown; onNext moves from it to the following tab.
     */
    private ReminderTab activeTab;
    /**
     * Slot of the tab now shown, 0 to 3; -1 before the first tab so StoreReminderData has nothing
     * to save on the first switch.
     */
    private int slot=-1;
    /**
     * Switches the dialog to a tab. It first saves the outgoing tab's time and toggle into
     * QCStore, then fills the incoming tab with, in order, staged QCStore data, the server bean's
     * time converted from UTC, or the slot default. Any exception is shown as a toast.
     */
    private void updateDataWithTab(ReminderTab tabType, ReminderPojoBean bean) {
        try {
        padding = (int)resources.getDimension(R.dimen.remider_tab_padding);
        resetTab();
        activeTab = tabType;

        String timeArray[] = null;
        // Must run before the switch, while the picker text and slot still belong to the outgoing
        // tab.
        StoreReminderData(slot,mCheckBox.isChecked()?1:0);
            switch(tabType) {
                case REMINDER_TAB_MORNING:
                    mReminderTabMorning.setTypeface(mTypefaceBold);
                    mReminderTabMorning.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                    mNextTabButton.setVisibility(View.VISIBLE);
                    mNextTabButton.setBackgroundResource(R.mipmap.ic_afternoon);
                    mSlotIcon.setImageResource(R.mipmap.ic_new_morning);
                    mReminderSpinerLevel.setText(R.string.label_morning_slot);
                    mReminderTimeHeader.setText(R.string.time_header_morning_slot);
                    slot = 0;
                    timeArray = Constants.TIME_ARRAY_MNG;
                    // Staged data wins over the server bean, so edits made on a tab survive
                    // leaving and returning to it.
                    if (QCStore.getStore().getMorningData()!=null)
                        setLastValue(slot,QCStore.getStore().getMorningData().time);
                    else if (bean.getMedMorningReminder()!=null&&bean.getMedMorningReminder().getTime()!=null)
                        setSpinnerItem(TimeZoneUtils.getLocalTime
                                (bean.getMedMorningReminder().getTime(),
                                        Constants.reminderUtcFormat,
                                        Constants.reminderLocalFormat), mReminderTimePicker);
                    else
                        setDefaultValue(slot);
                    // The toggle follows the same order: staged value, then the bean's enable
                    // flag, then off.
                    if (QCStore.getStore().getMorningData()!=null)
                        mCheckBox.setChecked(QCStore.getStore().getMorningData().enable !=0);
                    else if (bean.getMedMorningReminder() != null && bean.getMedMorningReminder().getEnable() != 0)
                        mCheckBox.setChecked(true);
                    else
                        mCheckBox.setChecked(false);
                    mReminderTabMorning.setPadding(0,padding,0,padding);
                    break;
                case REMINDER_TAB_AFTERNOON:
                    mReminderTabAfternoon.setTypeface(mTypefaceBold);
                    mReminderTabAfternoon.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                    mNextTabButton.setVisibility(View.VISIBLE);
                    mNextTabButton.setBackgroundResource(R.mipmap.ic_evening);
                    mSlotIcon.setImageResource(R.mipmap.ic_new_afternoon);
                    mReminderSpinerLevel.setText(R.string.label_noon_slot);
                    slot = 1;
                    timeArray = Constants.TIME_ARRAY_NOON;
                    mReminderTimeHeader.setText(R.string.time_header_afternoon_slot);
                    if (QCStore.getStore().getAfternoonData()!=null)
                        setLastValue(slot,QCStore.getStore().getAfternoonData().time);
                    else if(bean.getMedAfternoonReminder()!=null&&bean.getMedAfternoonReminder().getTime()!=null)
                        setSpinnerItem(TimeZoneUtils.getLocalTime
                                (bean.getMedAfternoonReminder().getTime(),
                                        Constants.reminderUtcFormat,
                                        Constants.reminderLocalFormat), mReminderTimePicker);
                    else
                        setDefaultValue(slot);
                    if (QCStore.getStore().getAfternoonData()!=null)
                        mCheckBox.setChecked(QCStore.getStore().getAfternoonData().enable !=0);
                    else if (bean.getMedAfternoonReminder() != null && bean.getMedAfternoonReminder().getEnable() != 0)
                        mCheckBox.setChecked(true);
                    else
                        mCheckBox.setChecked(false);
                    mReminderTabAfternoon.setPadding(0,padding,0,padding);
                    break;
                case REMINDER_TAB_EVENING:
                    mReminderTabEvening.setTypeface(mTypefaceBold);
                    mReminderTabEvening.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                    mNextTabButton.setVisibility(View.VISIBLE);
                    mNextTabButton.setBackgroundResource(R.mipmap.ic_night);
                    mSlotIcon.setImageResource(R.mipmap.ic_new_evening);
                    mReminderSpinerLevel.setText(R.string.label_eve_slot);
                    mReminderTimeHeader.setText(R.string.time_header_evening_slot);
                    timeArray = Constants.TIME_ARRAY_EVE;
                    slot= 2;
                    if (QCStore.getStore().getEveningData()!=null)
                        setLastValue(slot,QCStore.getStore().getEveningData().time);
                    else if(bean.getMedEveningReminder()!=null&&bean.getMedEveningReminder().getTime()!=null)
                        setSpinnerItem(TimeZoneUtils.getLocalTime
                                (bean.getMedEveningReminder().getTime(),
                                        Constants.reminderUtcFormat,
                                        Constants.reminderLocalFormat), mReminderTimePicker);
                    else
                        setDefaultValue(slot);
                    if (QCStore.getStore().getEveningData()!=null)
                        mCheckBox.setChecked(QCStore.getStore().getEveningData().enable!=0);
                    else if (bean.getMedEveningReminder() != null && bean.getMedEveningReminder().getEnable() != 0)
                        mCheckBox.setChecked(true);
                    else
                        mCheckBox.setChecked(false);
                    mReminderTabEvening.setPadding(0, padding, 0, padding);
                    break;
                case REMINDER_TAB_NIGHT:
                    mReminderTabNight.setTypeface(mTypefaceBold);
                    mReminderTabNight.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                    // Night is the last tab, so there is no next button.
                    mNextTabButton.setVisibility(View.INVISIBLE);
                    mSlotIcon.setImageResource(R.mipmap.ic_new_night);
                    mReminderSpinerLevel.setText(R.string.label_night_slot);
                    mReminderTimeHeader.setText(R.string.time_header_night_slot);
                    timeArray = Constants.TIME_ARRAY_NIGHT;
                    slot = 3;
                    if (QCStore.getStore().getNightData()!=null)
                        setLastValue(slot,QCStore.getStore().getNightData().time);
                    else if(bean.getMedNightReminder()!=null&&bean.getMedNightReminder().getTime()!=null)
                        setSpinnerItem(TimeZoneUtils.getLocalTime
                                (bean.getMedNightReminder().getTime(),
                                        Constants.reminderUtcFormat,
                                        Constants.reminderLocalFormat), mReminderTimePicker);
                    else
                        setDefaultValue(slot);
                    if (QCStore.getStore().getNightData()!=null)
                        mCheckBox.setChecked(QCStore.getStore().getNightData().enable !=0);
                    else if (bean.getMedNightReminder() != null && bean.getMedNightReminder().getEnable() != 0)
                        mCheckBox.setChecked(true);
                    else
                        mCheckBox.setChecked(false);
                    mReminderTabNight.setPadding(0, padding, 0, padding);
                    break;
            }
            // Copies the values for the listener, which opens the hour list and AM or PM rule of
            // the tab being shown.
            final String[] finalTimeArray = timeArray;
            final int finalSlot = slot;
            mReminderTimePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimePickerDialog(mReminderTimePicker,finalTimeArray,finalSlot);
                }
            });
        }
        catch(Exception e){
            // Shows the exception message as a toast instead of letting it escape the click
            // handler.
            Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Clears labels and returns all four tabs to unselected style before one is highlighted again.
     */
    private void resetTab() {
        mReminderSpinerLevel.setText("");
        mReminderTimeHeader.setText("");
        mReminderTabAfternoon.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabAfternoon.setTypeface(mTypefaceRegular);
        mReminderTabMorning.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabMorning.setTypeface(mTypefaceRegular);
        mReminderTabNight.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabNight.setTypeface(mTypefaceRegular);
        mReminderTabEvening.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mReminderTabEvening.setTypeface(mTypefaceRegular);
        // Setting a background drawable can replace a view's padding, so padding is set again
        // after the backgrounds.
        mReminderTabAfternoon.setPadding(0,padding,0,padding);
        mReminderTabMorning.setPadding(0,padding,0,padding);
        mReminderTabNight.setPadding(0,padding,0,padding);
        mReminderTabEvening.setPadding(0,padding,0,padding);
    }
    /**
     * Intentionally empty; the checkbox state is read through isChecked when a tab changes or Save
     * is pressed.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
    /**
     * Default times per slot, matching the CubeData defaults.
     */
    private void setDefaultValue(int slot){
        switch(slot){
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
     * Shows a staged time for slots 0 to 3; any other slot leaves the picker unchanged.
     */
    private void setLastValue(int slot,String time){
        switch(slot){
            case 0:
                mReminderTimePicker.setText(time);
                break;
            case 1:
                mReminderTimePicker.setText(time);
                break;
            case 2:
                mReminderTimePicker.setText(time);
                break;
            case 3:
                mReminderTimePicker.setText(time);
                break;
        }
    }
    /**
     * Stages the picker text and toggle, 1 on and 0 off, under the slot's QCStore field; slot -1
     * or any value outside 0 to 3 stages nothing.
     */
    private void StoreReminderData(int slot,int checkStatus){
        final String mReminderTime = mReminderTimePicker.getText().toString();
        ReminderData reminderData;
        switch(slot){
            case 0:
                 reminderData =new ReminderData(mReminderTime,checkStatus,slot);
                QCStore.getStore().setMorningData(reminderData);
                break;
            case 1:
                reminderData =new ReminderData(mReminderTime,checkStatus,slot);
                QCStore.getStore().setAfternoonData(reminderData);
                break;
            case 2:
                reminderData =new ReminderData(mReminderTime,checkStatus,slot);
                QCStore.getStore().setEveningData(reminderData);
                break;
            case 3:
                reminderData =new ReminderData(mReminderTime,checkStatus,slot);
                QCStore.getStore().setNightData(reminderData);
                break;
        }
    }
    /**
     * Seeds QCStore with the server's reminders in local format, using the slot default when a
     * time is null or empty; slots missing from the reply stay as they were. getNewReminderList
     * sets each entry's slot before sending.
     */
    private void StoreReminderData(ReminderPojoBean pojo){
        if (pojo.getMedMorningReminder()!=null) {
            String t1 = pojo.getMedMorningReminder().getTime();
            int e1 = pojo.getMedMorningReminder().getEnable();
            if (t1!=null&&!t1.isEmpty())
                t1 = TimeZoneUtils.getLocalTime
                        (t1, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            else
                t1 = "08:00 AM";
            QCStore.getStore().setMorningData(new ReminderData(t1, e1, 0));
        }
        if (pojo.getMedAfternoonReminder()!=null) {
            String t2 = pojo.getMedAfternoonReminder().getTime();
            int e2 = pojo.getMedAfternoonReminder().getEnable();
            if (t2!=null&&!t2.isEmpty())
                t2 = TimeZoneUtils.getLocalTime
                        (t2, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            else
                t2 = "12:00 PM";
            QCStore.getStore().setAfternoonData(new ReminderData(t2, e2, 1));
        }
        if (pojo.getMedEveningReminder()!=null) {
            String t3 = pojo.getMedEveningReminder().getTime();
            int e3 = pojo.getMedEveningReminder().getEnable();
            if (t3!=null&&!t3.isEmpty())
                t3 = TimeZoneUtils.getLocalTime
                        (t3, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            else
                t3 = "06:00 PM";
            QCStore.getStore().setEveningData(new ReminderData(t3, e3, 1));
        }
        if (pojo.getMedNightReminder()!=null) {
            String t4 = pojo.getMedNightReminder().getTime();
            int e4 = pojo.getMedNightReminder().getEnable();
            if (t4!=null&&!t4.isEmpty())
                 t4 = TimeZoneUtils.getLocalTime
                        (t4, Constants.reminderUtcFormat, Constants.reminderLocalFormat);
            else
                t4 = "10:00 PM";
            QCStore.getStore().setNightData(new ReminderData(t4, e4, 1));
        }
    }
    /**
     * Hides any previous spinner, then adds a new centered one to the given layout.
     */
    private void setReminderDialogProgressBar(ViewGroup view) {
        if (reminderDialogProgressBar != null) {
            reminderDialogProgressBar.setVisibility(View.GONE);
        }
        reminderDialogProgressBar = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        reminderDialogProgressBar.setLayoutParams(lp);
        view.addView(reminderDialogProgressBar);
    }

    /**
     * First switch handles dialog, pager and navigation clicks; entries that return stop here, the
     * others fall through to the second switch, which handles chart and medicine-list navigation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_dashboad_tv:
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                break;
            case R.id.set_reminder_continue:
                // Stages the visible tab first so its edits are included in the list sent by
                // hitReminderApi.
                StoreReminderData(slot,mCheckBox.isChecked()?1:0);
                hitReminderApi();
                break;
            case R.id.reminder_morning_tab:
                // Tab clicks need reminderPojoBeanList, which exists only after a successful
                // reminder reply.
                updateDataWithTab(ReminderTab.REMINDER_TAB_MORNING,reminderPojoBeanList.get(0));
                break;
            case R.id.reminder_afternoon_tab:
                updateDataWithTab(ReminderTab.REMINDER_TAB_AFTERNOON,reminderPojoBeanList.get(0));
                break;
            case R.id.reminder_evening_tab:
                updateDataWithTab(ReminderTab.REMINDER_TAB_EVENING,reminderPojoBeanList.get(0));
                break;
            case R.id.reminder_night_tab:
                updateDataWithTab(ReminderTab.REMINDER_TAB_NIGHT,reminderPojoBeanList.get(0));
                break;
            // Moves to the tab after the active one; see onNext.
            case R.id.set_reminder_save_btn:
                onNext(activeTab);
                break;
            case R.id.tool_bar_back:
                getActivity().finish();
                return;
            case R.id.internetloader_error:
                // Retry after offline loads the newest real date at size minus 2.
                if (dateArray != null && dateArray.size() > 2) {
                    pingServer(dateArray.size() - 2);
                }
                return;
            case R.id.med_history_btn_previous:
                showRecord = false;
                // With dates [pad, A, B, C, pad] and current item 4, the first press requests item
                // 4 minus 1 minus 2, which is 1, and onPageSelected then loads date 2 (B); later
                // presses subtract one.
                mHistoryRecordPager.setCurrentItem((mHistoryRecordPager.getCurrentItem() - 1) - startingOffest);
                startingOffest = 0; /* This is starting offset for first use only */
                break;
            case R.id.med_history_btn_next:
                GoogleAyaltics.intractionEventTrackUtility(getActivity(),getString(R.string.ha_medicine_history),"MEDICATION_RECORD_PATIENT_COUNT","Record");
                showRecord = false;
                mHistoryRecordPager.setCurrentItem(mHistoryRecordPager.getCurrentItem() + 1);
                break;
            // Both reminder buttons open the same dialog.
            case R.id.med_report_btn_add_reminder:
                launchReminderDialog();
                return;
            case R.id.set_reminder_tv:
                launchReminderDialog();
                break;
        }

        // After the first switch, a click that did not return ends in a back-stack commit here
        // only when a fragment was replaced.
        FragmentTransaction ft;
        // A NullPointerException in this switch, from a missing fragment manager or activity, is
        // printed instead of thrown.
        try {
            ft = getFragmentManager().beginTransaction();
            Fragment fragment = null;
            switch (v.getId()) {
                case R.id.medication_btn_show_chart:
                    // The graph screen receives the clicked view's id as its graph type.
                    Intent intent = new Intent(getActivity(), GraphAcitvity.class);
                    intent.putExtra("graphType", v.getId());
                    startActivity(intent);
                    break;
                case R.id.medication_btn_med_list:
                case R.id.medication_btn_med_list_sec:
                    // Resets cached days and dates so returning here starts with a fresh date
                    // request.
                    clearData();
                    fragment = MedicationListFragment.getInstance();
                    ft.replace(R.id.fragment, fragment, fragment.getClass().getName());
                    break;
            }
            if (fragment != null) {
                ft.addToBackStack(null);
                ft.commit();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Advances morning to afternoon to evening to night; night has no next tab, so nothing
     * happens.
     */
    private void onNext(ReminderTab tabType) {
        switch(tabType) {
            case REMINDER_TAB_MORNING:
                updateDataWithTab(ReminderTab.REMINDER_TAB_AFTERNOON,reminderPojoBeanList.get(0));
                break;
            case REMINDER_TAB_AFTERNOON:
                updateDataWithTab(ReminderTab.REMINDER_TAB_EVENING,reminderPojoBeanList.get(0));
                break;
            case REMINDER_TAB_EVENING:
                updateDataWithTab(ReminderTab.REMINDER_TAB_NIGHT,reminderPojoBeanList.get(0));
                break;
        }
    }
    /**
     * Resets every per-visit field, so the next init requests dates again.
     */
    private void clearData() {
        currentPagerItemPosition = -1;
        hadPingForReminder = false;
        selectedDayTimeSlot = null;
        dateArray.clear();
        showRecord = false;
        medicineDataMap.clear();
    }

    /**
     * Reminder request for an open dialog: on success it fills the dialog, on an empty reply,
     * failure or no connection it shows a message instead; the spinner is hidden in each case.
     */
    private void pingForReminders(final Dialog d) {
        final TextView textView = (TextView) d.findViewById(R.id.med_report_no_medicine_text);
        d.findViewById(R.id.root_scroll).setVisibility(View.GONE);
        if (QCUtility.haveNetworkConnection(getActivity())) {
            QCStore qcStore = QCStore.getStore();
            QuantifiedAPI.requestForSettingReminderAPI(qcStore.getAccessToken(), qcStore.getUserId(), new RequestCallback() {
                @Override
                public void onSuccess(int mRequestCode, int httpCode, JSONObject response) throws JSONException {
                    List<ReminderPojoBean> reminderPojoBeanSubList;
                    Gson gson = new Gson();
                    // The reply is a single object, wrapped into a one-element list.
                    reminderPojoBeanSubList = Arrays.asList(gson.fromJson(response.toString(), ReminderPojoBean.class));
                    if (!reminderPojoBeanSubList.isEmpty()) {
                        visibleReminderProgress();
                        setReminderData(d, reminderPojoBeanSubList);
                    } else
                        showReminderMsg("No Data Available For Reminders.", textView);
                    // Re-tints the scroll bar once content is visible; this uses mAppPrefs set in
                    // createDialog.
                    QCUtility.ChangeColorScrollBar(mRootScrollView,mAppPrefs.getWLButtonColor(),getActivity());
                }

                @Override
                public void onFailure(int mRequestCode, int httpCode, JSONObject response, Throwable error) {
                    showReminderMsg("Some Technical error occured.", textView);
                }

                // Runs after success or failure, so the spinner never stays visible.
                @Override
                public void onFinish(int reuestCode) {
                    visibleReminderProgress();
                }
            });
        } else
            showReminderMsg("No Network Connection.", textView);
    }

    /**
     * Shows the dialog content, keeps the reply, updates cube times, seeds QCStore from the reply
     * and opens the morning tab.
     */
    private void setReminderData(final Dialog d, List<ReminderPojoBean> reminderPojoBeanSubList) {
        d.findViewById(R.id.root_scroll).setVisibility(View.VISIBLE);
        reminderPojoBeanList = new ArrayList<ReminderPojoBean>();
        reminderPojoBeanList.addAll(reminderPojoBeanSubList);
        setViewData(reminderPojoBeanList);
        StoreReminderData(reminderPojoBeanSubList.get(0));
        // With slot at -1 the first tab switch stages nothing, so the just-seeded morning data is
        // not overwritten by the empty picker.
        slot=-1;
        updateDataWithTab(ReminderTab.REMINDER_TAB_MORNING,reminderPojoBeanList.get(0));
    }

    /**
     * Sends every staged slot; the reply goes to onSuccess, which calls updateReminder. Without a
     * connection nothing is sent.
     */
    private void hitReminderApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForAddReminder(QCStore.getStore(), getNewReminderList(), this);
        }
    }

    /**
     * Collects staged slots in morning, noon, evening, night order, skipping any not staged, and
     * sets each one's slot to its position 0 to 3.
     */
    private ArrayList<ReminderData> getNewReminderList() {
        ArrayList<ReminderData> reminderDatas = new ArrayList<>();
        if (QCStore.getStore().getMorningData()!=null) {
            ReminderData rDataMor = QCStore.getStore().getMorningData();
            rDataMor.setSlot(0);
            reminderDatas.add(rDataMor);
        }
        if (QCStore.getStore().getAfternoonData()!=null) {
            ReminderData rDataAfter = QCStore.getStore().getAfternoonData();
            rDataAfter.setSlot(1);
            reminderDatas.add(rDataAfter);
        }
        if (QCStore.getStore().getEveningData()!=null) {
            ReminderData rDataEven = QCStore.getStore().getEveningData();
            rDataEven.setSlot(2);
            reminderDatas.add(rDataEven);
        }
        if (QCStore.getStore().getNightData()!=null) {
            ReminderData rDataNight = QCStore.getStore().getNightData();
            rDataNight.setSlot(3);
            reminderDatas.add(rDataNight);
        }
        return reminderDatas;
    }

    /**
     * Sets the checkbox from the schedule's enable flag when one is given; with null it keeps its
     * current state.
     */
    private CheckBox getCheckbox(View rootView, ScheduleBean data) {
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        if (data != null)
            checkBox.setChecked(data.getEnable() != 0);
        return checkBox;
    }


    /**
     * Fills a slot row chosen by its array id: label, icon, default time and a picker listener for
     * that slot's hours. A schedule's UTC time, converted to local, replaces the default. Returns
     * the time field.
     */
    private TextView setTextViews(View view, int dataId, ScheduleBean scheduleBean) {
        TextView textView = (TextView) view.findViewById(R.id.reminder_spinner_label);
        final TextView reminederTime = (TextView) view.findViewById(R.id.reminder_time_picker);
        int slot =-1;
        String timeArray[];

        timeArray = null;
        switch (dataId) {
            case R.array.eve_slot: {
                slot = 2;
                timeArray = Constants.TIME_ARRAY_EVE;
                reminederTime.setText("06:00 PM");
                textView.setText(getString(R.string.label_eve_slot));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_evening, 0, 0, 0);
                break;
            }
            case R.array.morning_slot: {
                slot = 0;
                reminederTime.setText("08:00 AM");
                timeArray = Constants.TIME_ARRAY_MNG;
                textView.setText(getString(R.string.label_morning_slot));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_morning, 0, 0, 0);
                break;
            }
            case R.array.night_slot: {
                slot = 3;
                timeArray = Constants.TIME_ARRAY_NIGHT;
                reminederTime.setText("10:00 PM");
                textView.setText(getString(R.string.label_night_slot));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_night, 0, 0, 0);
                break;
            }
            case R.array.noon_slot: {
                slot = 1;
                reminederTime.setText("12:00 PM");
                timeArray = Constants.TIME_ARRAY_NOON;
                textView.setText(getString(R.string.label_noon_slot));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_onboading_noon, 0, 0, 0);
                break;
            }
        }
        final int finalSlot = slot;
        final String[] finalTimeArray = timeArray;
        reminederTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(reminederTime, finalTimeArray, finalSlot);
            }
        });
        if (scheduleBean != null) {
           setSpinnerItem(TimeZoneUtils.getLocalTime(scheduleBean.getTime(), Constants.reminderUtcFormat, Constants.reminderLocalFormat), reminederTime);
        }
        return reminederTime;
    }

    /**
     * Opens a dialog with hour and minute pickers. The hour list comes from the caller's slot
     * array and the title previews the result; Set copies the preview into the caller's text view.
     */
    private void showTimePickerDialog(final TextView parentTextView, final String[] enteries, final int slot) {
        final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(R.layout.d_reminder_number_picker);
        final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_picker);
        final NumberPicker minPicker = (NumberPicker) dialog.findViewById(R.id.min_picker);
        final TextView titleText = (TextView) dialog.findViewById(R.id.tv_screen_tag);
        titleText.setBackgroundColor(Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor()));
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Hour picker values are indices into the slot's hour strings.
        hourPicker.setMaxValue(enteries.length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setDisplayedValues(enteries);
        // Minute labels 00 to 59, zero-padded below 10.
        final String minutes[] = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            if (i <= 9)
                minutes[i] = "0" + i;
            else
                minutes[i] = "" + i;
        }
        minPicker.setMinValue(0);
        minPicker.setDisplayedValues(minutes);
        minPicker.setMaxValue(minutes.length - 1);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                updateHourTitleValue(titleText, enteries[newValue], minPicker.getValue(), slot);
            }
        });
        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                updateHourTitleValue(titleText, enteries[hourPicker.getValue()], newValue, slot);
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
            public void onClick(View v) {
                dialog.dismiss();
                // The preview is copied only when non-empty.
                if (!titleText.getText().toString().isEmpty())
                    parentTextView.setText(titleText.getText());
            }
        });
        // Starts the pickers at the time already shown in the caller's field.
        int gotTime[] = getTime(enteries, parentTextView);
        hourPicker.setValue(gotTime[0]);
        minPicker.setValue(gotTime[1]);
        updateHourTitleValue(titleText, enteries[hourPicker.getValue()], minPicker.getValue(), slot);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Builds the preview from hour label, minute and slot: hour 08, minute 5, slot 0 gives 08:05
     * AM.
     */
    private void updateHourTitleValue(TextView titleText, String hour, int min, int slot) {
        titleText.setText(hour + ":" + String.format("%02d", min) + getAmPm(hour, slot));
    }

    /**
     * Parses a shown time such as 06:30 PM into hour index and minute: the hour text 06 is looked
     * up in the slot's hour list, index 0 if absent, and the minute is the part after the colon
     * before the space, 30. A bad minute falls back to 0.
     */
    private int[] getTime(String[] enteries, TextView parentTextView) {
        int[] time = new int[2];
        String timeString = parentTextView.getText().toString();
        if (timeString != null && timeString.contains(":")) {
            String hourSplit[] = timeString.split(":");
            if (hourSplit[0] != null) {
                for (int i = 0; i < enteries.length; i++) {
                    // Case-insensitive match with no break, so if a label repeats the last match
                    // wins.
                    if (enteries[i].equalsIgnoreCase(hourSplit[0]))
                        time[0] = i;
                }
            }
            String ss[] = hourSplit[1].split(" ");
            try {
                time[1] = Integer.parseInt(ss[0]);
            } catch (NumberFormatException ex) {
                LogQ.logException(ex);
                time[1] = 0;
            }
        }
        return time;
    }

    /**
     * Morning is AM, noon and evening are PM; at night only hours 10 and 11 are PM, others AM.
     * Unknown slots default to AM.
     */
    private String getAmPm(String hour, int slot) {
        String amPM;
        switch (slot) {
            case 0:
                amPM = " AM";
                break;
            case 1:
            case 2:
                amPM = " PM";
                break;
            case 3:
                amPM = (hour.equals("10") || hour.equals("11")) ? " PM" : " AM";
                break;
            default:
                amPM = " AM";
        }
        return amPM;
    }

    /**
     * Rebuilds scheduleBeans from the first reply object at fixed indices 0 morning, 1 noon, 2
     * evening, 3 night, leaving null where a reminder is missing, then updates cube times. Returns
     * null without changes for a null or empty list.
     */
    private ScheduleBean[] setViewData(ArrayList<ReminderPojoBean> dataList) {
        if (dataList == null || dataList.size() == 0)
            return null;
        scheduleBeans = new ScheduleBean[reminderCount];
        MedEveningReminder eveReminder = dataList.get(0).getMedEveningReminder();
        if (eveReminder != null) {
            ScheduleBean schedule = new ScheduleBean();
            schedule.setEnable(eveReminder.getEnable());
            schedule.setTime(eveReminder.getTime());
            scheduleBeans[2] = schedule;
        }
        //MED_MORNING_REMINDER
        MedMorningReminder morReminder = dataList.get(0).getMedMorningReminder();
        if (morReminder != null) {
            ScheduleBean schedule = new ScheduleBean();
            schedule.setEnable(morReminder.getEnable());
            schedule.setTime(morReminder.getTime());
            scheduleBeans[0] = schedule;
        }
        //MED_AFTERNOON_REMINDER
        MedAfternoonReminder afterReminder = dataList.get(0).getMedAfternoonReminder();

        if (afterReminder != null) {
            ScheduleBean schedule = new ScheduleBean();
            schedule.setEnable(afterReminder.getEnable());
            schedule.setTime(afterReminder.getTime());
            scheduleBeans[1] = schedule;
        }

        MedNightReminder nightReminder = dataList.get(0).getMedNightReminder();

        if (nightReminder != null) {
            ScheduleBean schedule = new ScheduleBean();
            schedule.setEnable(nightReminder.getEnable());
            schedule.setTime(nightReminder.getTime());
            scheduleBeans[3] = schedule;
        }
        // Needs the four cubes from setCubes.
        setCubesTiming();
        return scheduleBeans;
    }

    /**
     * Hides the spinner and shows the message in the dialog.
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
     * Guards the reminder refresh in showPillbox; clearData resets it to false.
     */
    private boolean hadPingForReminder = false;

    /**
     * Reminder refresh without a dialog; the reply arrives in onSuccess under the setting-reminder
     * request code and updates cube times.
     */
    private void pingForReminders() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            QCStore qcStore = QCStore.getStore();
            QuantifiedAPI.requestForSettingReminderAPI(qcStore.getAccessToken(), qcStore.getUserId(), this);
        }
    }

    /**
     * Dispatches by request code: dates rebuild the pager, a day's statuses fill the cubes, a
     * saved reminder closes the dialog, and reminder settings update cube times.
     */
    @Override
    public void onSuccess(int mRequestCode, int httpCode, JSONObject response) {
        LogQ.d("");
        switch (mRequestCode) {
            case HttpConstants.KEY_REQUEST_GET_ALL_MED_SCHEDULED_DATE:
                try {
                    setAllDate(response);
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
                break;
            case HttpConstants.KEY_REQUEST_UPDATE_MEDICATION_MESSAGE:
                // Revealed here because the day's data is now ready to show.
                view.findViewById(R.id.medication_status_root_layout).setVisibility(View.VISIBLE);
                Gson obGson = new Gson();
                medicationDetails = obGson.fromJson(response.toString(), MedicineBean.class);
                removeProgressBar(mProgressDialog);
                showPillbox();
                break;
            case HttpConstants.KEY_REQUEST_ADD_REMINDER: {
                updateReminder();
            }
                break;
            case HttpConstants.KEY_REQUEST_SETTING_REMINDER_API: {
                setReminder(response);
            }
        }

    }

    /**
     * Non-cancellable prompt about newly added medicines: Yes opens the new-medicine flow, Later
     * rebuilds the history screen.
     */
    private void showNewMedPopUp() {
        if (getActivity()!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Do you want to check new added medicines?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            launchMedsPopUp();
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            init(view);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Alert");
            alert.show();
        }
    }

    /**
     * Clears this screen's state, then replaces it with the new-medicine flow on the back stack.
     */
    private void launchMedsPopUp() {
        clearData();
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment,new OnBordingNewAddMedication(), OnBordingNewAddMedication.class.getName());
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * After a successful save, records the device time zone, clears all four staged slots so the
     * next dialog reads fresh server data, and closes the dialog, whose dismiss listener refreshes
     * cube times.
     */
    private void updateReminder() {
        removeProgressBar(mProgressDialog);
        Utils.showToast(getActivity(), "reminder updated successfully.");
        AppPrefs appPrefs = AppPrefs.getAppPrefs(getActivity());
        appPrefs.updateCurrentTimeZone(Calendar.getInstance().getTimeZone());
        QCStore.getStore().setNightData(null);
        QCStore.getStore().setEveningData(null);
        QCStore.getStore().setAfternoonData(null);
        QCStore.getStore().setMorningData(null);
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }

    /**
     * Parses the reply as one object, keeps it for the tabs and updates the cube times.
     */
    private void setReminder(JSONObject response) {
        List<ReminderPojoBean> reminderPojoBeanSubList;
        Gson gson = new Gson();
        reminderPojoBeanSubList = Arrays.asList(gson.fromJson(response.toString(), ReminderPojoBean.class));
        if (reminderPojoBeanSubList != null) {
            reminderPojoBeanList = new ArrayList<>();
            reminderPojoBeanList.addAll(reminderPojoBeanSubList);
            setViewData(reminderPojoBeanList);
        }
    }

    /**
     * Builds dateArray from the reply's dates: each is parsed, future dates are skipped, and the
     * rest are stored with a yyyy-MM-dd string for requests and a dd MMM label. After sorting and
     * padding it rebuilds the screen, first raising the new-medicine prompt when new_med_exists is
     * above zero.
     */
    private void setAllDate(JSONObject response) throws JSONException {
        SimpleDateFormat formatToShow = new SimpleDateFormat("dd MMM");
        SimpleDateFormat formatToResend = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = Calendar.getInstance().getTime();
        JSONArray dataArray = (JSONArray) response.get("dates");
        int newExistingMedCount = 0;
        if (response.has("new_med_exists"))
            newExistingMedCount = response.getInt("new_med_exists");
        clearData();
        for (int i = 0; i < dataArray.length(); i++) {
            String dateData = dataArray.getString(i);
            Date parsedDate = null;
            try {
                parsedDate = FormatterUtility.parseDate(Constants.DATE_FORMAT, dateData);
            } catch (ParseException e) {
                LogQ.logException(e);
            }
            // Dates after today are dropped, so the pager ends at today at the latest.
            if (DateUtils.isFutureDate(parsedDate, todayDate)) continue;
            String dateToShow = FormatterUtility.formatDate(formatToShow, parsedDate);
            String dateToResend = FormatterUtility.formatDate(formatToResend, parsedDate);
            dateArray.add(new DateData(dateToResend, dateToShow, parsedDate));
        }
        // Sorting happens before padding because compareTo reads date, which is null in the
        // padding entries.
        Collections.sort(dateArray);
        // empty entries pad both ends of the date pager
        dateArray.add(0, new DateData("", "", null));
        dateArray.add(new DateData("", "", null));
        removeProgressBar(mProgressDialog);
        // The prompt opens before init so the flag set here swallows the first debounced fetch.
        if (newExistingMedCount > 0) {
            isAskingForNewMed = true;
            showNewMedPopUp();
        }
        // dateArray now holds at least the two padding entries, so init takes the build branch.
        init(view);
    }

    /**
     * Groups the fetched medicines into slots through TimeSlots.addBean, caches them under the
     * loaded position, draws the cubes and then refreshes reminder times unless the flag is set.
     */
    private void showPillbox() {
        selectedDayTimeSlot = new TimeSlots();
        ArrayList<MedicineBean.Medicine> medtrackindData = medicationDetails.getData();
        for (int i = 0; i < medtrackindData.size(); i++) {
            MedicineBean.Medicine bean = medtrackindData.get(i);
            selectedDayTimeSlot.addBean(bean);
        }
        // Keyed by the position set when the request was sent in getDataFromServer.
        medicineDataMap.put(currentPagerItemPosition, selectedDayTimeSlot);
        setSelectedDayCube();
        if (!hadPingForReminder)
            pingForReminders();
    }


    /**
     * Applies saved reminder times to all four cubes in index order 0 to 3.
     */
    private void setCubesTiming() {

        morningCube.setCubeTiming(0);
        noonCube.setCubeTiming(1);
        eveCube.setCubeTiming(2);
        nightCube.setCubeTiming(3);
    }

    /**
     * Any failed request only closes the progress dialog; the screen keeps its current state.
     */
    @Override
    public void onFailure(int mRequestCode, int httpCode, JSONObject response, Throwable error) {
        removeProgressBar(mProgressDialog);
    }

    @Override
    public void onFinish(int reuestCode) {
    }

    /**
     * Replaces the history with the no-medicine layout and themes its medicine-list button.
     */
    private void hideViews() {
        if (mHistoryRecordPager != null) {
            mHistoryRecordPager.setVisibility(View.GONE);
        }
        view.findViewById(R.id.root_layout).setVisibility(View.GONE);
        view.findViewById(R.id.no_med_layout).setVisibility(View.VISIBLE);
        whiteLableButton((TextView) view.findViewById(R.id.medication_btn_med_list_sec));
    }

    /**
     * Attaches the adapter over dateArray itself, so clearing that list affects the adapter's
     * data. An unset position starts at the last entry, which onPageSelected maps to the newest
     * real date.
     */
    private void setPagerAdapter() {
        if (getActivity() != null) {
            mHistoryRecordPager = (DateViewPager) view.findViewById(R.id.med_record_pager);
            mHistoryRecordPager.addOnPageChangeListener(this);
            if (mHistoryRecordPager != null) {
                mHistoryRecordPager.setAdapter(new TextPagerAdapter(getActivity(), dateArray));
                if (currentPagerItemPosition == -1)
                    currentPagerItemPosition = dateArray.size() - 1;
                mHistoryRecordPager.setOffscreenPageLimit(0);
                mHistoryRecordPager.setCurrentItem(currentPagerItemPosition);
            }
        }
    }

    /**
     * Cube times are applied after setCube so saved reminder times override the first medicine's
     * time set inside setCube.
     */
    private void setSelectedDayCube() {
        if (selectedDayTimeSlot != null) {
            morningCube.setCube(selectedDayTimeSlot.getMorningSlot());
            noonCube.setCube(selectedDayTimeSlot.getNoonSlot());
            eveCube.setCube(selectedDayTimeSlot.getEveSlot());
            nightCube.setCube(selectedDayTimeSlot.getNightSlot());
            setCubesTiming();
        }
    }

    /**
     * Called by RecordMedicationFragment after a save; selectedTime is a Slots ordinal and must be
     * 0 to 3. The panel is redrawn and the day's slot list replaced.
     */
    @Override
    public void onSuccessfullRecordUpdate(int selectedTime, ArrayList<MedicineBean.Medicine> slotBeanArray) {
        Constants.Slots selectedSlot = Constants.Slots.values()[selectedTime];
        switch (selectedSlot) {
            case SLOT_MORNING:
                morningCube.setCube(slotBeanArray);
                // selectedDayTimeSlot is the object cached in medicineDataMap, so reselecting this
                // date shows the updated list without a request.
                selectedDayTimeSlot.setMorningSlot(slotBeanArray);
                break;
            case SLOT_NOON:
                noonCube.setCube(slotBeanArray);
                selectedDayTimeSlot.setNoonSlot(slotBeanArray);
                break;
            case SLOT_EVE:
                eveCube.setCube(slotBeanArray);
                selectedDayTimeSlot.setEveSlot(slotBeanArray);
                break;
            case SLOT_NIGHT:
                nightCube.setCube(slotBeanArray);
                selectedDayTimeSlot.setNigthSlot(slotBeanArray);
                break;
        }
    }

    /**
     * Writes the time only when it is non-null, so a failed conversion keeps the previous text.
     */
    private void setSpinnerItem(String compareValue,TextView reminederTime) {
        if(compareValue!=null){
            reminederTime.setText(compareValue);
        }
    }
}
