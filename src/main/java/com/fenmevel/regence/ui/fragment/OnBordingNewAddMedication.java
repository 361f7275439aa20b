/*
 * Runs a medication-entry screen that is hosted by the onboarding flow or by the medication
 * screen. On creation it fetches the user's NDC codes and works through them one at a time: each
 * code is formatted, looked up in the drug database, and the resulting name is shown as a yes/no
 * question. Yes opens the slot, day and dose form, and saving posts a medication. No marks the
 * code "Not Interest" and moves on to the next code. When the code list runs out, the medication
 * host goes back, and the onboarding host switches to free-text entry with drug-name suggestions.
 * Requests that call back through this object's RequestCallback methods set mRequestType first,
 * which tells onSuccess and onFailure how to read the response. The drug lookups use their own
 * inline handlers and leave mRequestType alone.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AddMedicationBean;
import com.fenmevel.regence.model.AddMedicationListBean;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.DispensibleIdToDrugIdBean;
import com.fenmevel.regence.model.DrugDbMedNameList;
import com.fenmevel.regence.model.NdcCodeBean;
import com.fenmevel.regence.model.NdcCodeFromDrugDb;
import com.fenmevel.regence.model.NdcCodeImageFromDrugDb;
import com.fenmevel.regence.model.UpdateAddmedicationModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ImageCropActivity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.FdbArrayAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;
import com.fenmevel.regence.widget.compoundView.UpdateAddMedicationViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, key and request callback. Its parent wires it in through
 * setDismissListener, which must happen before any dismissal because onDismissFragment calls the
 * stored listener unconditionally.
 */
public class OnBordingNewAddMedication extends Fragment implements View.OnClickListener, FragmentDissmissListener, RequestCallback, View.OnKeyListener {


    /**
     * Image loader that requestForImage uses to put the looked-up drug picture into both the
     * profile image and the dialog image.
     */
    public FenmeVelImageLoader mImageLoader;
    private FragmentDissmissListener dismissListener;
    private View mView;
    /**
     * Separate from mUpdateAddmedicationModel. This model is created in setValues and only has its
     * more/less flag set by setDefault, while the other model carries the four slot flags.
     */
    private UpdateAddmedicationModel mUpdateAddMedModel;
    private LinearLayout mMoreValueContainer;
    private TextView mSaveButtonTv;
    /**
     * Slot indices 0 to 3 for the checked time slots. checkSelectedSlot rebuilds it, and
     * saveMedicine later copies it into the bean, so it must be rebuilt in the same save attempt.
     */
    private ArrayList<Integer> mSlotSet = new ArrayList<>();
    /**
     * Day numbers 1 to 7 with Sunday as 1, filled by setDays from the checkboxes and sent with the
     * add-medication request.
     */
    private ArrayList<Integer> mWeekdaysList;
    private LinearLayout mAddVerifyContainer;
    private Spinner mDaysSpinner;
    private TextView mQuestionText;
    private AppPrefs prefs;
    private TextView mErrorFileld;
    private LinearLayout mOnBorQuestion;
    private LinearLayout mOnBorOther;
    private Dialog d;
    private ImageView mUserImg;
    /**
     * Becomes true once the NDC list is exhausted and the screen asks for typed names. It decides
     * where pingServer takes the name, what the No button does, and whether a successful add
     * reports "Verified" for an NDC.
     */
    private boolean askingUserForMedicines = false;
    /**
     * Kind of the request whose reply onSuccess and onFailure will interpret. It is overwritten by
     * every request that uses this callback, so it must be set just before each such request is
     * sent.
     */
    private RequestType mRequestType;
    /**
     * Unhyphenated form of the NDC currently being asked about; requestForImage sends this value.
     */
    private String lastRequestedId;
    private TextView mDoeaseTv;
    private LinearLayout mEditNameContainer;
    private ArrayList<String> mTimeArray;
    private String mFrequency;
    private TextView mYes;
    private TextView mNo;
    private LinearLayout mDialogRootLayout;
    private CheckBox mMon, mFri, mSat, mSun, mTue, mWen, mThu;
    /**
     * Holds the morning, afternoon, evening and night checked flags. The slot views receive it
     * through changeScreenItems, and checkSelectedSlot reads it.
     */
    private UpdateAddmedicationModel mUpdateAddmedicationModel;
    /**
     * Backing list for the autocomplete adapter; pingForPossibleMedNames adds to it through the
     * adapter.
     */
    private List<String> medNameArray = new ArrayList<>();
    private TextView mMedicineNameTv;
    private LinearLayout mFirstCell, mSecondCell;
    private ImageView mRemoveMedImg;
    private AutoCompleteTextView mMedicinenameeditText;
    private ArrayAdapter adapter;

    private UpdateAddMedicationViewItem mMorningUpdateSlot;
    private UpdateAddMedicationViewItem mAfternoonUpdateSlot;
    private UpdateAddMedicationViewItem mEveningUpdateSlot;
    private UpdateAddMedicationViewItem mNightUpdateSlot;

    private AlertDialog.Builder mAlertadd;

    /**
     * Suggestion names already offered, in their first-letter-capitalised form, so that repeated
     * searches do not add the same name twice.
     */
    private ArrayList<String> addedMedArray = new ArrayList<>();
    /**
     * Counts add-medication requests sent; it is incremented in saveMedicine right before each
     * send.
     */
    private int medAdded = 0;
    private TextView mTittle;
    /**
     * Onboarding status value sent to the server after the medication list is checked: 7 when the
     * user has at least one medication, otherwise 6 (with one success-path exception noted in
     * onSuccess).
     */
    private int ValueStatus = 0;
    /**
     * Set by both back paths so that the next onDismissFragment skips screenType and keeps the
     * meet-the-nurse footer target they set.
     */
    private boolean isBackCall = false;
    /**
     * Guards the save button against double taps. It is cleared on every validation failure, on a
     * missing network, on any callback failure, and by setDefault when the next item is shown.
     */
    private boolean isClicked;
    private TextView qstnCount1;
    private TextView qstnCount2;
    private TextView qstnCount3;
    private ScrollView rootScrollView;

    private LinearLayout mDialogOptionContainer;
    private CircularImageView mDialogImageView;
    private TextView mDialogMedName;
    private TextView mDialogQuestionTag;
    private RelativeLayout mAutoTextContainer;
    private TextView mVerifyName;
    private RelativeLayout mRelativeContainer;


    /**
     * Request code that actionProfilePic passes with the crop activity launch.
     */
    public static final  int REQUEST_CODE_UPDATE_PIC = 1;



    /**
     * Values for mRequestType. Only GET_MEDICINE_LIST is handled in onFailure, and
     * UPDATE_BACK_STATUS has no case in onSuccess, so its reply is ignored.
     */
    private enum RequestType {
        ADDMEDICATION,
        UPDATESTATUS,
        ONBOR_ADD_REMINDER,
        UPDATE_BACK_STATUS,
        GET_MEDICINE_LIST,UPDATE_NDC, GET_NDC_CODE
    }

    private TextView gotitTv;
    /**
     * Server id of the NDC code being asked about, sent by updateNdcStatus with "Verified" or "Not
     * Interest".
     */
    private int ndcId;
    /**
     * Shared progress dialog that removeProgressDialog dismisses; each request creates it anew,
     * and requestForMedName uses its own local dialog instead.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Queue of the user's NDC codes from the server. requestForMedName always reads the head, and
     * the head is removed when each lookup finishes.
     */
    private ArrayList<NdcCodeBean.NdcCode> ndcCodes;
    private MedType medType;

    private enum MedType {
        NDC_MED, NON_NDC_MED
    }

    /**
     * Slot identifiers passed to each slot view's changeScreenItems along with the shared slot
     * model.
     */
    public static  final  int MORNING=1;
    public static  final  int AFTERNOON=2;
    public static  final  int EVENING=3;
    public static  final  int NINGHT=4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // In onboarding, reports status 5 as soon as the fragment is created. Because the type is
        // UPDATE_BACK_STATUS, no progress dialog is shown and onSuccess takes no action on the
        // reply.
        super.onCreate(savedInstanceState);
        prefs = AppPrefs.getAppPrefs(getActivity());
        mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        if (getActivity() instanceof OnBoardingActivity){
            updateStatus(5, RequestType.UPDATE_BACK_STATUS);
        }


    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles back on key release: it marks the dismissal as a back action, hides the
        // keyboard, points the footer at the meet-the-nurse screen and dismisses. Returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            isBackCall = true;
            Utils.hideSoftKeyboard(getActivity());
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_MEET_THE_NURSE;
            onDismissFragment();
            return true;
        }
        if(keyCode==KeyEvent.KEYCODE_DEL){
            Log.e("IME_TEST",""+mMedicinenameeditText.getText().toString().length());
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. init finds the views that setValues, getAllNdcCodes and
        // setImageTittleVisibilty use, and getAllNdcCodes hides the scroll view that init looked
        // up. The root view then takes focus so that onKey receives the back key.
        mView = inflater.inflate(R.layout.f_onbording_newaddmedication, container, false);
        prefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        setValues();
        getAllNdcCodes();
        setImageTittleVisibilty(true);
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(this);
        return mView;
    }

    /**
     * Hides the form while codes load; the reply is handled under GET_NDC_CODE in onSuccess, which
     * starts the first lookup.
     */
    private void getAllNdcCodes() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(false);
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.GET_NDC_CODE;
            QuantifiedAPI.requestForNdcCodes(QCStore.getStore(), this);
        } else {
            showNetworkError();
        }
    }

    private void showComponent(boolean doShow) {
        rootScrollView.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    private void showNetworkError() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDismissFragment() {
        if (isBackCall) {
            isBackCall = false;
        } else {
            screenType();
        }

        dismissListener.onDismissFragment();
    }


    public void screenType() {
        Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_REMINDER;
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }


    /**
     * Labels the four slot views, fills the frequency spinner from the days array, and attaches
     * this fragment as click handler for the slots, save, Yes and No.
     */
    private void setValues() {
        TextView mMoningTittle = (TextView)mMorningUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mAfernoonTittle = (TextView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mEveningTittle = (TextView)mEveningUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mNightTittle = (TextView)mNightUpdateSlot.findViewById(R.id.update_add_med_tittle);

        TextView mMoningSubTittle= (TextView)mMorningUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mAfernoonSubTittle = (TextView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mEveningSubTittle = (TextView)mEveningUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mNightSubvTittle = (TextView)mNightUpdateSlot.findViewById(R.id.update_add_med_subtittle);

        mMoningTittle.setText("Morning");
        mMoningSubTittle.setText("(Breakfast)");
        mAfernoonTittle.setText("Afternoon");
        mAfernoonSubTittle.setText("(Lunch)");
        mEveningTittle.setText("Evening");
        mEveningSubTittle.setText("(Dinner)");
        mNightTittle.setText("Night");
        mNightSubvTittle.setText("(Bedtime)");
        setSpinner(R.id.add_medication_spinner_days, R.array.days);
        mMorningUpdateSlot.setOnClickListener(this);
        mAfternoonUpdateSlot.setOnClickListener(this);
        mEveningUpdateSlot.setOnClickListener(this);
        mNightUpdateSlot.setOnClickListener(this);
        mMoreValueContainer.setOnClickListener(this);
        mSaveButtonTv.setOnClickListener(this);
        mUpdateAddMedModel = new UpdateAddmedicationModel();
        mYes.setOnClickListener(this);
        mNo.setOnClickListener(this);

    }

    /**
     * Builds the status bean from the stored member id and date of birth. Only UPDATESTATUS shows
     * a progress dialog; its reply dismisses the fragment in onSuccess. Without a network, only a
     * toast is shown and nothing is sent.
     */
    private void updateStatus(int status, RequestType requestType) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            if (requestType == RequestType.UPDATESTATUS) {
                mProgressDialog = QCUtility.customDialog(getActivity(), "Updating status..");
            }
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(QCStore.getStore().getMemberId());
            authUserInfoBean.setDob(QCStore.getStore().getDOB());
            authUserInfoBean.setStatus(status);
            mRequestType = requestType;
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        } else {
            Toast.makeText(getActivity(), "No network found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when all seven day checkboxes are checked; saveMedicine uses this to choose
     * "Daily" over "Weekly".
     */
    private boolean IsallDaysSelected() {
        boolean isCheck = false;
        if (mMon.isChecked() && mTue.isChecked() && mWen.isChecked() && mThu.isChecked() && mFri.isChecked() && mSat.isChecked() && mSun.isChecked()) {
            isCheck = true;
        }
        return isCheck;


    }


    /**
     * Returns true when at least one day is checked; saveMedicine refuses to save when this
     * returns false.
     */
    private boolean IsallDaysUnSelected() {
        boolean isCheck = false;
        if (mMon.isChecked() || mTue.isChecked() || mWen.isChecked() || mThu.isChecked() || mFri.isChecked() || mSat.isChecked() || mSun.isChecked()) {
            isCheck = true;
        }
        return isCheck;


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tool_bar_back:
                Utils.onFragmentBackPress(getActivity());
                break;
            // Yes confirms the shown drug and swaps the question card for the slot, day and dose
            // form with the save button.
            case R.id.yes_tv:

               setVisibilityForDialog(true);

                QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());


                break;
            // No either finishes free-text entry or skips the current NDC code; see
            // onClickNotTakingMed.
            case R.id.no_tv:
                onClickNotTakingMed();
                break;
            case R.id.back_container_ll:
                // Same sequence as the back key in onKey, for the on-screen back container in the
                // onboarding host.
                isBackCall = true;
                Utils.hideSoftKeyboard(getActivity());
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_MEET_THE_NURSE;

                onDismissFragment();
                break;
            case R.id.remove_img:
                // Clearing the text fires afterTextChanged with length 0, which hides this remove
                // icon again.
                mMedicinenameeditText.setText("");
                break;
            case R.id.update_add_med_morning_container:
                // Each slot view receives its slot constant and the shared model;
                // checkSelectedSlot later reads that model's flags to build the reminder times.
                mMorningUpdateSlot.changeScreenItems(getActivity(),MORNING,mUpdateAddmedicationModel);
                break;
            case R.id.update_add_med_afternoon_container:
                mAfternoonUpdateSlot.changeScreenItems(getActivity(), AFTERNOON, mUpdateAddmedicationModel);
                break;
            case R.id.update_add_med_evening_container:
                mEveningUpdateSlot.changeScreenItems(getActivity(), EVENING, mUpdateAddmedicationModel);
                break;
            case R.id.update_add_med_night_container:
                mNightUpdateSlot.changeScreenItems(getActivity(),NINGHT,mUpdateAddmedicationModel);
                break;
            case R.id.add_medication_picker:
                QCUtility.showDoasesPickerDialog(mDoeaseTv, getActivity());
                break;

            case R.id.on_bord_save_tv:
                // The first tap records an analytics event and starts the save chain; later taps
                // are ignored until something clears isClicked.
                if (!isClicked) {
                    isClicked = true;
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(), getResources().getString(R.string.add_med), "MEDICINE_INFO_ADDED", "MEDICINE_INFO_ADDED");
                    pingServer();
                }
                break;
        }
    }

    /**
     * Loads the user's saved medications so that the GET_MEDICINE_LIST handlers can choose status
     * 6 or 7. Without a network only a toast is shown.
     */
    private void pingGetMedicineAPI() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.GET_MEDICINE_LIST;
            QuantifiedAPI.requestForMedicationList(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
        }else {
            Utils.showToast(getActivity(), getString(R.string.msg_no_netwrok));
        }
    }

    /**
     * In free-text mode No means "no more medicines", so it checks the saved list and then reports
     * onboarding status. In NDC mode it reports the current code as "Not Interest" and moves to
     * the next code. The slots are reset in both cases.
     */
    private void onClickNotTakingMed() {
        if (askingUserForMedicines) {
                pingGetMedicineAPI();
        } else {
            updateNdcStatus("Not Interest");
            fetchMedWithNdcCode();
        }
        unSelectedAllSlots();
    }

    /**
     * Sends nothing when offline. UPDATE_NDC replies only dismiss the progress dialog in
     * onSuccess.
     */
    private void updateNdcStatus(String ndcStatus) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mRequestType = RequestType.UPDATE_NDC;
            QuantifiedAPI.updateNdcStatus(ndcId, ndcStatus, this);
        }
    }

    private void init(View mView) {
        this.mView = mView;
        // In the medication host it hides the toolbar chart button and routes the toolbar back
        // button to onClick.
        if (getActivity() instanceof MedicationActivity){
            ((MedicationActivity)getActivity()).mToolbar.findViewById(R.id.medication_btn_show_chart).setVisibility(View.INVISIBLE);
            ((MedicationActivity)getActivity()).mToolbar.findViewById(R.id.tool_bar_back).setOnClickListener(this);
        }
        // In the onboarding host it shows the host's back container and routes its clicks to
        // onClick.
        if (getActivity() instanceof OnBoardingActivity){
            ((OnBoardingActivity)getActivity()).mBackContainer.setOnClickListener(this);
            ((OnBoardingActivity)getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        }

        mSaveButtonTv = (TextView) mView.findViewById(R.id.on_bord_save_tv);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, mSaveButtonTv);
        mAddVerifyContainer = (LinearLayout) mView.findViewById(R.id.add_verify_container);
        mDialogRootLayout = (LinearLayout)mView.findViewById(R.id.dialog_root_layout);
        mYes = (TextView) mView.findViewById(R.id.yes_tv);
        mNo = (TextView) mView.findViewById(R.id.no_tv);

        mDialogImageView = (CircularImageView) mView.findViewById(R.id.med_image);
        mDialogMedName = (TextView)mView.findViewById(R.id.onbor_add_med_tag_tv);
        mDialogQuestionTag = (TextView)mView.findViewById(R.id.onbor_med_question);


        mVerifyName = (TextView)mView.findViewById(R.id.onbor_add_med_tag);
        mTittle = (TextView)mView.findViewById(R.id.add_med_textview_title);
        mQuestionText = (TextView) mView.findViewById(R.id.on_bor_medi_question);
        mOnBorQuestion = (LinearLayout) mView.findViewById(R.id.onbor_question);
        mOnBorOther = (LinearLayout) mView.findViewById(R.id.onbor_other_question);


        qstnCount1 = (TextView) mView.findViewById(R.id.qstn_1_tv);
        qstnCount2 = (TextView) mView.findViewById(R.id.qstn_2_tv);
        qstnCount3 = (TextView) mView.findViewById(R.id.qstn_3_tv);




        mUserImg = (ImageView) mView.findViewById(R.id.update_add_med_profile_img_user);
        mErrorFileld = (TextView) mView.findViewById(R.id.update_add_med_errormsg);
        mDoeaseTv = (TextView) mView.findViewById(R.id.add_medication_picker);
        mDoeaseTv.setOnClickListener(this);
        mDaysSpinner = (Spinner) mView.findViewById(R.id.add_medication_spinner_days);

        mRemoveMedImg = (ImageView)mView.findViewById(R.id.remove_img);
        mMedicineNameTv = (TextView)mView.findViewById(R.id.onbor_medicine_name_tv);
        mMedicineNameTv.setOnKeyListener(this);

        mMorningUpdateSlot = (UpdateAddMedicationViewItem)mView.findViewById(R.id.update_add_med_morning_container);
        mAfternoonUpdateSlot = (UpdateAddMedicationViewItem)mView.findViewById(R.id.update_add_med_afternoon_container);
        mEveningUpdateSlot = (UpdateAddMedicationViewItem)mView.findViewById(R.id.update_add_med_evening_container);
        mNightUpdateSlot = (UpdateAddMedicationViewItem)mView.findViewById(R.id.update_add_med_night_container);
        mMoreValueContainer = (LinearLayout)mView.findViewById(R.id.more_less_container);

        ImageView mMorningImg = (ImageView)mMorningUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mAfernoonImg = (ImageView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mEveningImg = (ImageView)mEveningUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mNightImg = (ImageView)mNightUpdateSlot.findViewById(R.id.update_add_med_img);

        // Loads the typeface from the app assets each time the view is built and applies it to the
        // seven day checkboxes.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Exo2-Regular.ttf");

        mMon = (CheckBox) (mView.findViewById(R.id.mon_ch));
        mMon.setTypeface(typeface);
        mSun = (CheckBox) (mView.findViewById(R.id.sun_ch));
        mSun.setTypeface(typeface);
        mTue = (CheckBox) (mView.findViewById(R.id.tue_ch));
        mTue.setTypeface(typeface);
        mWen = (CheckBox) (mView.findViewById(R.id.wen_ch));
        mWen.setTypeface(typeface);
        mThu = (CheckBox) (mView.findViewById(R.id.thu_ch));
        mThu.setTypeface(typeface);
        mFri = (CheckBox) (mView.findViewById(R.id.fri_ch));
        mFri.setTypeface(typeface);
        mSat = (CheckBox) (mView.findViewById(R.id.sat_ch));
        mSat.setTypeface(typeface);
        // Applies the white-label checkbox theme from the stored preferences to every day
        // checkbox.
        whitelable(mSun);
        whitelable(mMon);
        whitelable(mTue);
        whitelable(mWen);
        whitelable(mThu);
        whitelable(mFri);
        whitelable(mSat);
        mMorningImg.setImageResource(R.mipmap.icon_medi_morning);
        mAfernoonImg.setImageResource(R.mipmap.icon_medi_afternoon);
        mEveningImg.setImageResource(R.mipmap.icon_medi_evening);
        mNightImg.setImageResource(R.mipmap.icon_medi_night);


        mRemoveMedImg.setOnClickListener(this);

        // Fresh lists for each created view. pingServer replaces both lists before they are used
        // in a request.
        mTimeArray = new ArrayList<>();
        mWeekdaysList = new ArrayList<>();
        setAutoCompleteTextView(mView);
        mUpdateAddmedicationModel = new UpdateAddmedicationModel();
        // Lets the hosting QCActivity set up the inflated view, when the host is one.
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
        rootScrollView = (ScrollView) mView.findViewById(R.id.add_med_root_scroll);
        QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        // The screen starts on the question card, with the entry form, verify name and save button
        // hidden.
        setVisibilityForDialog(false);


    }

    /**
     * True shows the entry form, the verify name and the save button, and hides the question card;
     * false does the reverse. Save becomes INVISIBLE rather than GONE, so its space stays
     * reserved.
     */
    private void setVisibilityForDialog(boolean isVisible) {
        mAddVerifyContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mDialogRootLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        mSaveButtonTv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        mVerifyName.setVisibility(!isVisible? View.GONE :View.VISIBLE);
    }

    /**
     * True shows the drug image and name with the verify wording. False hides them and uses the
     * other-medicine wording, picking the follow-up tag once isYesClicked is set and the
     * first-time tag before that.
     */
    private void setImageTittleVisibilty(boolean isVisible) {
        mDialogMedName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mDialogImageView.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
        if (mDialogImageView.getVisibility() == View.VISIBLE) {
            mDialogQuestionTag.setText(getString(R.string.veify_med));
            mTittle.setText(getResources().getString(R.string.verify_med));
        } else {
            if (isYesClicked){
                mDialogQuestionTag.setText(getString(R.string.other_med));
            }else {
                mDialogQuestionTag.setText(getString(R.string.other_med_first_tag));
            }
            mTittle.setText(getResources().getString(R.string.add_med));

        }

    }

    /**
     * Connects the typed-name field to a suggestion adapter over medNameArray. Every non-empty
     * edit sends a search, so typing "asp" sends three searches: "a", "as" and "asp".
     */
    private void setAutoCompleteTextView(View mView) {
        mMedicinenameeditText = (AutoCompleteTextView)mView.findViewById(R.id.onbor_add_med_medname);
        mMedicinenameeditText.setOnKeyListener(this);
        // The sentence-capitalisation input type is set again in the before and after callbacks,
        // so it is reapplied on every edit.
        mMedicinenameeditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        adapter = new FdbArrayAdapter(getActivity(), android.R.layout.select_dialog_item, medNameArray);
        mMedicinenameeditText.setAdapter(adapter);
        mMedicinenameeditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String medName = mMedicinenameeditText.getText().toString();
                if (s.length() >= 1) {
                    mRemoveMedImg.setVisibility(View.VISIBLE);
                    pingForPossibleMedNames(medName);
                } else {
                    mRemoveMedImg.setVisibility(View.INVISIBLE);
                }
                mMedicinenameeditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                LogQ.d("TAG", "afterTextChanged" + s.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogQ.d("TAG", "beforeTextChanged" + s.length());
                mMedicinenameeditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogQ.d("TAG", "onTextChanged" + s.length());

            }
        });

    }

    /**
     * Drug ids with their raw descriptions from every search so far; getMedId reads it to turn a
     * chosen name into an id.
     */
    private ArrayList<DrugDBItems> medData = new ArrayList<>();

    /**
     * Adds each unseen suggestion in two forms. The adapter gets the name with only its first
     * letter upper case, for example "ASPIRIN 81 MG" becomes "Aspirin 81 mg". medData keeps the
     * raw text and id, and getMedId compares names ignoring case, so the shown form still finds
     * the id.
     */
    private void pingForPossibleMedNames(String medName) {
        QuantifiedAPI.requestForDrugDBSearchMedicine(medName, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson obGson = new Gson();
                final DrugDbMedNameList medNameList = obGson.fromJson(response.toString(), DrugDbMedNameList.class);
                ArrayList<DrugDbMedNameList.Items> items = medNameList.getItems();
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        String nameDesc = items.get(i).getDispensableDrugDesc();
                        nameDesc = nameDesc.substring(0, 1).toUpperCase() + nameDesc.substring(1).toLowerCase();
                        // The duplicate check uses the capitalised name, so results from
                        // overlapping searches such as "as" and "asp" are added once.
                        if (!addedMedArray.contains(nameDesc)) {
                            DrugDBItems drugDBItems = new DrugDBItems();
                            drugDBItems.setDispensibleID(items.get(i).getDispensableDrugID());
                            drugDBItems.setDispensibleName(items.get(i).getDispensableDrugDesc());
                            medData.add(drugDBItems);
                            addedMedArray.add(nameDesc);
                            adapter.add(nameDesc);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed search leaves the current suggestions unchanged.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Applies the white-label checkbox styling from the stored preferences to one checkbox.
     */
    private void whitelable(CheckBox checkBox) {
        WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), checkBox);
    }

    /**
     * Opens the crop activity with the given action as the "ACTION" extra; the result comes back
     * under REQUEST_CODE_UPDATE_PIC.
     */
    private void actionProfilePic(Constants.IntentExtras action) {
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }


    /**
     * Shows the reminder dialog anchored to the bottom and sized to fill the window. The &= keeps
     * only the FLAG_DIM_BEHIND bit of the existing window flags.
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
     * Builds the reminder dialog with the dialog style and stores it in d as well as returning it.
     */
    private Dialog createDialog() {
        d = new Dialog(getActivity(), R.style.style_dialog);
        d.setContentView(R.layout.d_add_reminder);
        return d;

    }



//-----------------------------Medication options---------------------------------------------

    private void setSpinner(int spinnerId, int dataId) {
        // Fills the spinner with the string array through SpinnerAdapter. For the days spinner,
        // choosing "Daily" checks all seven days, and any other choice clears them all so the user
        // picks days.
        final Spinner spinner = (Spinner) mView.findViewById(spinnerId);
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                R.layout.spinner_items, getActivity().getResources().getStringArray(dataId)) {

        };
        spinner.setAdapter(adapter);
        spinner.setVerticalScrollBarEnabled(false);

        ((Spinner) mView.findViewById(spinnerId)).setOnItemSelectedListener(new
                                                                                AdapterView.OnItemSelectedListener() {
                                                                                    @Override
                                                                                    public void onItemSelected(
                                                                                            AdapterView<?> parent,
                                                                                            View view,
                                                                                            int position,
                                                                                            long id
                                                                                    ) {
                                                                                        if (spinnerId == R.id.add_medication_spinner_days) {
                                                                                            if (spinner.getSelectedItem().toString().equalsIgnoreCase("Daily")) {
                                                                                                allDaysSelected();
                                                                                            } else {
                                                                                                allDaysUnSelected();
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onNothingSelected(
                                                                                            AdapterView<?> adapterView) {
                                                                                    }
                                                                                });


    }


    /**
     * Draws both the closed spinner and its dropdown rows with the same layout and a fixed text
     * colour. It reads labels from its own copy of the string array.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {

        private final String[] array;

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            array = Utils.makeCopyStringArray(objects);
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Reuses a recycled row when the adapter view passes one in, and inflates a new row
            // only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_items, parent, false);
            }

            final TextView label = (TextView) convertView.findViewById(R.id.text_view);
            label.setText(array[position]);
            label.setTextColor(0xFF114455);
            return convertView;
        }

    }


    /**
     * Every failure clears isClicked so that save can be tried again, but only a failed
     * medication-list request gets further handling.
     */
    @Override
    public void onFailure(
            int mRequestCode,
            int statusCode,
            JSONObject response,
            Throwable throwable
    ) {
        isClicked = false;
        switch (mRequestType) {
            case GET_MEDICINE_LIST:
                removeProgressDialog();
                Gson obGson = new Gson();
                // On this failure path, a missing or empty "data" gives 6 and a non-empty list
                // gives 7. The status is saved locally and then sent whatever the host is, and its
                // UPDATESTATUS reply dismisses the fragment.
                if (response != null && response.has("data")) {
                    AddMedicationListBean medicationBean = obGson.fromJson(response.toString(), AddMedicationListBean.class);
                    if (medicationBean.getData() != null && medicationBean.getData().size() > 0) {
                        ValueStatus = 7;
                    } else {
                        ValueStatus = 6;
                    }
                }else {
                    ValueStatus = 6;
                }

                QCStore.getStore().saveMedAdded(ValueStatus);
                updateStatus(ValueStatus, RequestType.UPDATESTATUS);
                QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

                break;
        }

    }

    /**
     * Becomes true once a code lookup starts or a medication is sent. From then on the follow-up
     * question wording is used instead of the first-time wording.
     */
    private boolean isYesClicked = false;
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {

        if (statusCode != -1) {
            Gson obGson = new Gson();
            switch (mRequestType) {
                case GET_MEDICINE_LIST:
                    removeProgressDialog();
                    // A reply without "data" counts as 7 here, unlike onFailure where it counts as
                    // 6. An empty or missing list inside "data" gives 6.
                    if(response.has("data")){
                        AddMedicationListBean medicationBean = obGson.fromJson(response.toString(), AddMedicationListBean.class);
                        if (medicationBean.getData() != null && medicationBean.getData().size() > 0) {
                            ValueStatus = 7;
                        } else {
                            ValueStatus = 6;
                        }
                    }else {
                        ValueStatus = 7;
                    }

                    QCStore.getStore().saveMedAdded(ValueStatus);
                    // The status is reported to the server only in onboarding, and that
                    // UPDATESTATUS reply then dismisses the fragment.
                    if (getActivity() instanceof OnBoardingActivity){
                        updateStatus(ValueStatus,RequestType.UPDATESTATUS);
                    }
                    QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
                    break;

                case ADDMEDICATION:
                    // After the code list has run out and something has been confirmed or sent,
                    // the follow-up tag is shown; otherwise the first-time tag is shown.
                    if (isComefromFeatchMedicine && isYesClicked){
                        mDialogQuestionTag.setText(getString(R.string.other_med));
                    }else {
                        mDialogQuestionTag.setText(getString(R.string.other_med_first_tag));
                    }
                    unSelectedAllSlots();
                    mMedicinenameeditText.setText("");
                    // In NDC mode the added medicine came from the current code, so that code is
                    // reported as "Verified" before moving to the next code.
                    if (!askingUserForMedicines) {
                        updateNdcStatus("Verified");
                    }
                    removeProgressDialog();
                    fetchMedWithNdcCode();

                    Utils.showToast(getActivity(),  "Medicine added successfully.");
                    setVisibilityForDialog(false);
                    // Resets the dose picker to "1" so that the next medicine does not inherit the
                    // previous count.
                    mDoeaseTv.setText("1");
                    break;
                case UPDATESTATUS:
                    QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
                    removeProgressDialog();
                    // The status reply ends the screen. isBackCall is false on this path, so
                    // onDismissFragment points the footer at the add-reminder screen.
                    onDismissFragment();
                    break;

                case GET_NDC_CODE:
                    // Only a reply that carries the NDC-codes request code is parsed as the code
                    // list. The parsed list replaces ndcCodes and starts the walk through it.
                    if (mRequestCode == HttpConstants.KEY_REQUEST_NDC_CODES) {
                        NdcCodeBean ndcCodeBean = obGson.fromJson(response.toString(), NdcCodeBean.class);
                        ArrayList<NdcCodeBean.NdcCode> ndc_codes = ndcCodeBean.getNdc_codes();
                        this.ndcCodes = ndc_codes;
                        fetchMedWithNdcCode();
                        QCUtility.ChangeColorScrollBar(rootScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
                    }
                    break;
                case UPDATE_NDC:
                    removeProgressDialog();
                    break;
            }

        }
    }


    /**
     * Moves on to the next item. If no codes remain, the medication host goes back and the
     * onboarding host switches to typed entry. Otherwise the head code is looked up. For example,
     * with codes [A, B], A is looked up and removed; No or a successful add calls this again for
     * B; after B the list is empty.
     */
    private void fetchMedWithNdcCode() {

        // Every item starts from a Daily schedule with all days checked and save enabled again.
        setDefault();
        if (ndcCodes == null || ndcCodes.size() == 0) {

            isComefromFeatchMedicine = true;
            setImageTittleVisibilty(false);
            removeProgressDialog();
            if (getActivity() instanceof MedicationActivity){
                getActivity().onBackPressed();
            }else {
                Utils.scrollScreen(rootScrollView, mOnBorOther);
                askUserForMedicines();
            }

        } else if (QCUtility.haveNetworkConnection(getActivity())) {
            // The form stays hidden until requestForMedName's reply reaches askAboutNdcMed, and
            // the profile image shows its placeholder until requestForImage replaces it.
            isYesClicked = true;
            showComponent(false);
            askingUserForMedicines = false;
            setImageTittleVisibilty(true);
            mUserImg.setImageResource(R.mipmap.icon_m_dark_pra);
            requestForMedName();
        } else {
            showNetworkError();
        }
    }

    /**
     * Resets the frequency spinner to its first entry, re-enables save, checks all days and sets
     * the more/less flag on mUpdateAddMedModel.
     */
    private void setDefault() {
        mDaysSpinner.setSelection(0);
        isClicked = false;
        allDaysSelected();
        mUpdateAddMedModel.setIsMoreLessPress(true);
    }

    /**
     * Requests the picture for lastRequestedId and shows it only if the reply's drug ID equals the
     * id passed in. It also requires at least one image item, an attached activity and an image
     * loader. The first image goes into both image views, with the placeholder as fallback.
     */
    private void requestForImage(final String id) {
        QuantifiedAPI.requestForMedImageViaNdc(lastRequestedId,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson obGson = new Gson();
                NdcCodeImageFromDrugDb ndcCodeBean = obGson.fromJson(response.toString(), NdcCodeImageFromDrugDb.class);
                if (ndcCodeBean.getDrugID() != null && ndcCodeBean.getDrugID().equals(id)) {
                    if (ndcCodeBean.getItems() != null && ndcCodeBean.getItems().size() > 0 && getActivity() != null && mImageLoader != null) {
                        mImageLoader.displayImage(ndcCodeBean.getItems().get(0).getImageUrl(), mUserImg, R.mipmap.icon_m_dark_pra);
                        mImageLoader.displayImage(ndcCodeBean.getItems().get(0).getImageUrl(),mDialogImageView,R.mipmap.icon_m_dark_pra);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
        GoogleAyaltics.screenEventTracker(getActivity(),getString(R.string.add_med));

    }


    /**
     * Always works on the head of ndcCodes. The head is removed after every failure or success,
     * so the next fetchMedWithNdcCode call moves on to the next code. ndcCodes must be non-empty
     * here, which fetchMedWithNdcCode checks first.
     */
    private void requestForMedName() {
        // This local dialog shadows the field. Success dismisses both, while failure dismisses
        // only this one before askAboutNdcMed(null) moves on.
        final ProgressDialog mProgressDialog = QCUtility.customDialog(getActivity());
        ndcId = ndcCodes.get(0).getId();
        lastRequestedId = getFormattedCode(ndcCodes.get(0).getNdc_code());


        QuantifiedAPI.requestForDrugDBSearchViaNdc(lastRequestedId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Scrolls to the question card as soon as the lookup answers, before the name is
                // checked.
                Utils.scrollScreen(rootScrollView, mOnBorQuestion);
                Gson obGson = new Gson();
                NdcCodeFromDrugDb ndcCodeBean = obGson.fromJson(response.toString(), NdcCodeFromDrugDb.class);

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                removeProgressDialog();
                String medName = null;
                // The name comes from the packaged-drug description. A reply without a packaged
                // drug leaves it null, so askAboutNdcMed skips straight to the next code. The
                // image request is sent only when the packaged drug has images.
                if (ndcCodeBean != null) {
                    NdcCodeFromDrugDb.PackagedDrug packagedDrug = ndcCodeBean.getPackagedDrug();
                    if (packagedDrug != null) {
                        medName = packagedDrug.getPackagedDrugDesc();
                        if (ndcCodeBean.getPackagedDrug().isHasImages()) {
                            requestForImage(lastRequestedId);
                        }
                    }
                }
                if (ndcCodes != null && ndcCodes.size() > 0) {
                    ndcCodes.remove(0);
                }
                askAboutNdcMed(medName);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A "Not Found" reply also reports the code as "Not Interest" on the server; any
                // other failure just skips the code on this screen.
                if (responseString != null && responseString.contains("Not Found")) {
                    updateNdcStatus("Not Interest");
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (ndcCodes != null && ndcCodes.size() > 0) {
                    ndcCodes.remove(0);
                }
                askAboutNdcMed(null);
            }
        });
    }

    // Turns a hyphenated NDC into the unhyphenated form, padding a short second segment with a leading zero
    private String getFormattedCode(String serverCode) {
        if (serverCode.contains("-")) {
            try {
                String ndcCode = "";
                String[] split = serverCode.split("-");
                ndcCode += split[0];
                // For example "12345-678-90" gives "12345" + "0678" + "90" = "12345067890". A code
                // without a third segment, such as "123-4567", fails on split[2] and is returned
                // unchanged.
                ndcCode += split[1].length() < 4 ? "0" + split[1] : split[1];
                ndcCode += split[2];
                return ndcCode;
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogQ.logException(ex);
            }
        }

        return serverCode;
    }

    /**
     * A null name means the lookup gave nothing usable, so it immediately tries the next code.
     * Otherwise the name is shown with only its first letter upper case in all three name views,
     * and the question card is numbered from 1.
     */
    private void askAboutNdcMed(String medName) {
        if (medName == null) {
            fetchMedWithNdcCode();
        } else {
            showComponent(true);
            String s = medName.substring(0, 1).toUpperCase() + medName.substring(1).toLowerCase();
            mMedicineNameTv.setText(s);
            // The medication host hides the separate name text, so the name appears only in the
            // verify and dialog views.
            if (getActivity() instanceof MedicationActivity){
                mMedicineNameTv.setVisibility(View.GONE);
            }
            mVerifyName.setText(s);
            mDialogMedName.setText(s);

            mOnBorQuestion.setVisibility(View.VISIBLE);
            mOnBorOther.setVisibility(View.GONE);

            qstnCount1.setText("1. ");
            qstnCount2.setText("2. ");
            qstnCount3.setText("3. ");

            mTittle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to typed entry. The NDC name and question card are hidden, and the other-medicine
     * panel is numbered from 2 because the NDC question is no longer asked.
     */
    private void askUserForMedicines() {
        showComponent(true);
        askingUserForMedicines = true;
        mTittle.setText(getResources().getString(R.string.add_med));
        mMedicineNameTv.setVisibility(View.GONE);
        mOnBorQuestion.setVisibility(View.GONE);
        mOnBorOther.setVisibility(View.VISIBLE);
        qstnCount1.setText("2. ");
        qstnCount2.setText("3. ");
        qstnCount3.setText("4. ");
        mTittle.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses only the field dialog; the local dialog in requestForMedName is handled inside
     * that method.
     */
    public void removeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Every request that ends through this callback dismisses the shared progress dialog, whatever
     * its result.
     */
    @Override
    public void onFinish(int mRequestCode) {
        removeProgressDialog();
    }

    /**
     * Clears all seven day checkboxes; it is used when the spinner changes away from "Daily".
     */
    private void allDaysUnSelected() {
        mMon.setChecked(false);
        mTue.setChecked(false);
        mWen.setChecked(false);
        mThu.setChecked(false);
        mFri.setChecked(false);
        mSun.setChecked(false);
        mSat.setChecked(false);
    }

    /**
     * Checks all seven day checkboxes; it is used for "Daily" and by setDefault.
     */
    private void allDaysSelected() {
        mMon.setChecked(true);
        mTue.setChecked(true);
        mWen.setChecked(true);
        mThu.setChecked(true);
        mFri.setChecked(true);
        mSun.setChecked(true);
        mSat.setChecked(true);
    }

    /**
     * Requires the view's current background to be a GradientDrawable, or the cast throws.
     * mutate() is called first so that the stroke change does not reach other views sharing the
     * same drawable state.
     */
    public static void normalizeFields(View view) {
        if (view != null) {
            GradientDrawable gd = (GradientDrawable) view.getBackground().getCurrent();
            gd.mutate();
            gd.setStroke(1, Color.parseColor("#45a1a1a1"));

        }
    }

    /**
     * Set once the NDC list is found empty; onSuccess uses it with isYesClicked to choose the
     * question tag after an add.
     */
    private boolean isComefromFeatchMedicine = false;


    /**
     * Validates the entry, builds the bean, and maps a suggested name to a packaged drug id where
     * possible before calling saveMedicine. Every early return clears isClicked so that save can
     * be tapped again.
     */
    private void pingServer() {
        String name = "";
        // In typed mode an empty name stops the save with an error dialog. In NDC mode the name is
        // the confirmed drug name shown on screen.
        if (askingUserForMedicines) {
            if (mMedicinenameeditText.getText().toString() == null || mMedicinenameeditText.getText().toString().isEmpty()) {

                Utils.showDialog(getActivity(), getResources().getString(R.string.med_validation), getResources().getString(R.string.error));

                isClicked = false;
                return;
            } else {
                name = mMedicinenameeditText.getText().toString();
                mErrorFileld.setVisibility(View.GONE);
            }

        } else {
            name = mMedicineNameTv.getText().toString();
        }
        // The typed field takes precedence whenever the other-medicine panel is showing, whatever
        // the mode.
        if (mOnBorOther.getVisibility() == View.VISIBLE) {
            name = mMedicinenameeditText.getText().toString();
        }

        final AddMedicationBean medicationBean = new AddMedicationBean();
        medicationBean.setName(name);

        String days = mDaysSpinner.getSelectedItem().toString().trim();
        final String doeasagetimes = mDoeaseTv.getText().toString();


        // Must run before saveMedicine, because it also rebuilds mSlotSet, which saveMedicine
        // copies into the bean.
        mTimeArray = checkSelectedSlot();
        if (mTimeArray.size() == 0) {
            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.med_validation), getResources().getString(R.string.error));
            isClicked = false;
        } else {
            mWeekdaysList = setDays();
            // A Weekly schedule needs at least one checked day. Daily needs no check here, because
            // saveMedicine already refuses a save with no day checked.
            if (days.equalsIgnoreCase("WEEKLY")) {
                if(mWeekdaysList.size()==0) {
                    Utils.showToast(getActivity(), "Please select at least one day.");
                    isClicked = false;
                    return;
                }
                medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                mFrequency = "Weekly";
            } else {
                medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                mFrequency = "Daily";

            }
            //Checking for added medicine id
                String medId = getMedId(name);
                if (medId != null) {
                    mProgressDialog = QCUtility.customDialog(getActivity());
                    QuantifiedAPI.requestForPackageIdFromDispensibleDB(medId, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                DispensibleIdToDrugIdBean dispensibleIdToDrugIdBean = new Gson().fromJson(response.toString(), DispensibleIdToDrugIdBean.class);
                                String packagedDrugID = null;
                                // Takes the packaged drug id from the first returned item; no
                                // items, or a reply that cannot be parsed, means saving without
                                // one.
                                if (dispensibleIdToDrugIdBean != null && dispensibleIdToDrugIdBean.getItems() != null && dispensibleIdToDrugIdBean.getItems().size() > 0) {
                                    packagedDrugID = dispensibleIdToDrugIdBean.getItems().get(0).getPackagedDrugID();
                                }
                                saveMedicine(medicationBean, doeasagetimes, packagedDrugID == null ? null : packagedDrugID);
                            } catch (JsonParseException ex) {
                                LogQ.logException(ex);
                                saveMedicine(medicationBean, doeasagetimes, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Both failure callbacks dismiss the dialog and still save the
                            // medicine without a drug id, so a failed lookup does not stop the
                            // add.
                            super.onFailure(statusCode, headers, responseString, throwable);
                            removeProgressDialog();
                            saveMedicine(medicationBean, doeasagetimes, null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            removeProgressDialog();
                            saveMedicine(medicationBean, doeasagetimes, null);
                        }
                    });

                } else {
                    // A name with no stored id, such as an NDC-confirmed name or free text never
                    // suggested, saves straight away with a null drug id.
                    saveMedicine(medicationBean, doeasagetimes, null);
                }
        }
    }

    private void saveMedicine(AddMedicationBean medicationBean, String doeasagetimes, String medId) {
        // No day checked means no save, with an alert. Otherwise the frequency is worked out again
        // from the checkboxes: seven checked days give "Daily" even if the spinner says Weekly,
        // and fewer give "Weekly".
        if (!IsallDaysUnSelected()) {
            isClicked = false;
            QCUtility.alertDialog(getActivity(), getString(R.string.add_med_alert));
        } else {
            if (IsallDaysSelected()) {
                mFrequency = "Daily";
            } else {
                mFrequency = "Weekly";
            }

            medicationBean.setFrequency(mFrequency);
            // Colour, form, shape, strength, units and dosage are fixed values; only name,
            // frequency, quantity, drug id, slots and user come from the screen or the store.
            medicationBean.setColor("White");
            medicationBean.setForm("Capsule");
            medicationBean.setShape("3 sided");
            medicationBean.setStrength_unit("Capsule");
            medicationBean.setStrength(100);
            // The picker text is parsed as the quantity, and the unselected placeholder counts as
            // 1. For example, "2" gives quantity 2.
            medicationBean.setQuantity(Integer.parseInt(doeasagetimes.equalsIgnoreCase(getString(R.string.select_doses)) ? "1" : doeasagetimes));
            medicationBean.setQuantity_unit("Capsule");
            medicationBean.setDosage_unit("Capsule");
            medicationBean.setDosage(4);
            medicationBean.setMedicine_drug_id(medId);
            // Copies the slot indices, so a later rebuild of mSlotSet does not change this bean.
            ArrayList listOfNames = new ArrayList<>(mSlotSet);
            medicationBean.setSlots(listOfNames);
            medicationBean.setUser_id(QCStore.getStore().getUserId());
            medicationBean.setAcccessToken(QCStore.getStore().getAccessToken());
            if (QCUtility.haveNetworkConnection(getActivity())) {
                // Keeps a dialog that is still showing from the packaged-id lookup instead of
                // opening a second one.
                if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
                    mProgressDialog = QCUtility.customDialog(getActivity());
                }
                mRequestType = RequestType.ADDMEDICATION;
                medAdded++;
                isYesClicked = true;
                // Sends the bean with the reminder times and day numbers; the ADDMEDICATION branch
                // of onSuccess resets the form and moves on to the next item.
                QuantifiedAPI.newRequestForAddMedication(medicationBean, mTimeArray, mWeekdaysList, this);
            } else {
                isClicked = false;
                Utils.showToast(getActivity(), getActivity() == null ? null : getActivity().getString(R.string.msg_no_netwrok));
            }
        }
    }

    /**
     * Returns the id of the first stored suggestion whose raw description equals the name ignoring
     * case, or null when none matches.
     */
    private String getMedId(String name) {
        if (medData == null || (name == null)) {
            return null;
        }
        for (int i = 0; i < medData.size(); i++) {
            if (medData.get(i).getDispensableDrugDesc().equalsIgnoreCase(name)) {
                return medData.get(i).getDispensableDrugID();
            }
        }
        return null;
    }

    /**
     * Pairs a drug-database dispensable id with its raw description, as collected from name
     * searches.
     */
    public static class DrugDBItems {
        private String dispensableDrugID;
        private String dispensableDrugDesc;

        public void setDispensibleID(String id) {
            dispensableDrugID = id;
        }

        public void setDispensibleName(String name) {
            dispensableDrugDesc = name;
        }

        public String getDispensableDrugDesc() {
            return this.dispensableDrugDesc;
        }

        public String getDispensableDrugID() {
            return this.dispensableDrugID;
        }
    }




    /**
     * Asks Utils for the slot number matching the current time; pingServer stores it on the bean.
     */
    private int getCurrentTimeSlot() {
        Calendar cal = Calendar.getInstance();
        int slot = Utils.getSlot(cal);
        return slot;
    }


    /**
     * Sets all four slot flags to true and passes the model to each slot view, the same call a tap
     * on a slot makes. It does nothing once the fragment is detached.
     */
    public void unSelectedAllSlots() {
            if (getActivity() != null) {
                mUpdateAddmedicationModel.setIsMorningSlotChecked(true);
                mUpdateAddmedicationModel.setIsNightSlotChecked(true);
                mUpdateAddmedicationModel.setIsAfternoonSlotChecked(true);
                mUpdateAddmedicationModel.setIsEveningSlotChecked(true);
                mMorningUpdateSlot.changeScreenItems(getActivity(), MORNING, mUpdateAddmedicationModel);
                mAfternoonUpdateSlot.changeScreenItems(getActivity(), AFTERNOON, mUpdateAddmedicationModel);
                mNightUpdateSlot.changeScreenItems(getActivity(), NINGHT, mUpdateAddmedicationModel);
                mEveningUpdateSlot.changeScreenItems(getActivity(), EVENING, mUpdateAddmedicationModel);


            }
    }

    /**
     * Walks the slots in morning, afternoon, evening, night order. Each checked slot adds its
     * index 0 to 3 to mSlotSet and a reminder time from Utils to the returned list. For example,
     * morning plus night gives slots [0, 3] and two times.
     */
    public ArrayList<String> checkSelectedSlot() {
        String defaultTime = "";
        mSlotSet = new ArrayList<>();
        ArrayList<String> mTimeArray = new ArrayList<String>();
        if (mUpdateAddmedicationModel.isMorningSlotChecked()) {
            defaultTime = Utils.getReminderTime(0, 1, 0);
            mSlotSet.add(0);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isAfternoonSlotChecked()) {
            defaultTime = Utils.getReminderTime(12, 0, 0);
            mSlotSet.add(1);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isEveningSlotChecked()) {
            defaultTime = Utils.getReminderTime(18, 0, 0);
            mSlotSet.add(2);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isNightSlotChecked()) {
            defaultTime = Utils.getReminderTime(22, 0, 0);
            mSlotSet.add(3);
            mTimeArray.add(defaultTime);
        }
        return mTimeArray;
    }

    /**
     * Numbers the checked days from Sunday as 1 to Saturday as 7, the same numbering as Calendar's
     * DAY_OF_WEEK. For example, Monday plus Wednesday gives [2, 4]. The list is the mWeekdaysList
     * field itself, cleared first.
     */
    private ArrayList<Integer> setDays() {
        mWeekdaysList.clear();
        CheckBox arr[] = new CheckBox[7];
        arr[0] = mSun;
        arr[1] = mMon;
        arr[2] = mTue;
        arr[3] = mWen;
        arr[4] = mThu;
        arr[5] = mFri;
        arr[6] = mSat;

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isChecked()) {
                mWeekdaysList.add(i + 1);
            }
        }
        Collections.sort(mWeekdaysList);
        return mWeekdaysList;
    }

}
