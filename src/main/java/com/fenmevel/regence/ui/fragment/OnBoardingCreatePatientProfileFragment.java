/*
 * Drives the onboarding screen where a patient fills in first and last name, phone number, gender
 * and height, and can add a cropped profile photo. Once the view is built it fetches the existing
 * profile with the stored access token and user id, and prefills the form from the reply. Saving
 * validates the form, sends the profile, then sends status 4; when that succeeds the fragment
 * dismisses itself toward the next footer screen. Back sends status 3 and dismisses toward the PIN
 * screen. All server replies come back to onSuccess, onFailure and onFinish, which act on the one
 * shared mRequestType field.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.CustomTextWatcher;
import com.fenmevel.regence.listeners.PhoneNumberTextWatcher;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.listeners.OnPhotoUploadListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.GetProfileBean;
import com.fenmevel.regence.model.OnBordingCreatePatientAccBeans;
import com.fenmevel.regence.service.UploadImage;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ImageCropActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;
import com.fenmevel.regence.widget.PicModeSelectDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as the listener for the photo-mode dialog, the crop and upload results, clicks,
 * key presses and every QuantifiedAPI callback. This is why mRequestType, and not the callback
 * itself, decides what a reply means.
 */
public class OnBoardingCreatePatientProfileFragment extends Fragment implements OnPhotoUploadListener,
        PicModeSelectDialogFragment.IPicModeSelectListener, FragmentDissmissListener, View.OnClickListener, RequestCallback, View.OnKeyListener {

    /**
     * Sent with startActivityForResult in actionProfilePic; onActivityResult acts only on results
     * that carry this code and RESULT_OK.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;
    private CircularImageView mUserImageView;
    private View mView;
    public ImageLoader mUniversalLoader;
    private View internetConnectErrorLayout;
    private TextView gotitTv;
    private AppPrefs prefs;
    private AlertDialog.Builder mAlertadd;
    private FragmentDissmissListener dismissListener;
    private ProgressDialog mProgressDialog;
    private LinearLayout mLinearNameFieldLayout, mLinearLastNameLayout, mLinearPhoneNumberFieldLayout;
    private EditText mFeetsEt, mInchEt;
    private TextView mErrorField, mFirstName, mLastName, mPhoneno, profileTitle;
    private View btnSaveProfile;
    private RadioGroup mRadioGroup;
    private EditText mFirsNameEt, mLastNameEt, mPhoneEt;
    private RadioButton mRadioMaleButton, mRadioFemaleButton, radioSexButton;
    private ScrollView rootScrollView;
    /**
     * Holds the decoded cropped image so that onPhotoUpload can store it under the URL the server
     * returns.
     */
    private Bitmap bitmap;
    /**
     * Set just before each request is sent, and read when a reply or a retry tap arrives. If two
     * requests overlap, the reply is handled as whichever type was set last.
     */
    private RequestType mRequestType;
    /**
     * isBackPresscall makes onDismissFragment pick the PIN-auth footer instead of the next screen.
     * isPause stops a back-status reply from re-enabling the back control while the fragment is
     * paused.
     */
    private boolean isBackPresscall = false, isPause = false;

    private enum RequestType {
        PROFILE_UPDATE, UPDATESTATUS, GET_PROFILE, UPDATE_BACK_STATUS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so no views exist yet. Later, pingServerForExistingData
        // in init overwrites mRequestType with GET_PROFILE.
        updateStatus(3,
                RequestType.UPDATE_BACK_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater
                .inflate(R.layout.f_create_patient_profile, container, false);
        prefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        whiteLableImpl();
        Utils.hideSoftKeyboard(getActivity());
        mUserImageView.setOnClickListener(this);
        // The root view must be focusable and focused to receive key events, so that onKey below
        // can catch the hardware back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(this);
        return mView;
    }


    public void setSelector() {
        QCUtility.setTextSelection(mFirsNameEt);
        QCUtility.setTextSelection(mLastNameEt);
        QCUtility.setTextSelection(mPhoneEt);
        QCUtility.setTextSelection(mFeetsEt);
        QCUtility.setTextSelection(mInchEt);

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SOFT_LEFT:
                // Key-down is swallowed and the work runs only on ACTION_UP, so one press sends
                // one status request.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                // The back control is disabled until the status reply arrives. onSuccess enables
                // it again unless the fragment is paused, and onFailure enables it again for a
                // failed back request. This blocks repeated back requests and, through the check
                // in onClick, blocks saving meanwhile.
                Utils.hideSoftKeyboard(getActivity());
                ((OnBoardingActivity) getActivity()).mBackContainer.setEnabled(false);
                isBackPresscall = true;
                updateStatus(3,
                        RequestType.UPDATE_BACK_STATUS);
                handled = true;
        }
        return handled;
    }


    @Override
    public void onResume() {
        super.onResume();
        // onSuccess reads this flag before it touches the back control on a back-status reply.
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Recolours the save button and both gender radio buttons using the colours stored in prefs.
     */
    private void whiteLableImpl() {
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, btnSaveProfile);
        WhiteLabelUtility.changeRadioButtonTheame(getActivity(), prefs, mRadioMaleButton);
        WhiteLabelUtility.changeRadioButtonTheame(getActivity(), prefs, mRadioFemaleButton);
    }

    /**
     * Looks up and configures every form view. Then it starts the profile fetch as its last step,
     * because the fetch callbacks write into these views.
     */
    private void init(View view) {
        ((OnBoardingActivity) getActivity()).mBackContainer.setOnClickListener(this);
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        internetConnectErrorLayout = view
                .findViewById(R.id.internet_connection_error);
        btnSaveProfile = view.findViewById(R.id.saveprofile_tv);
        btnSaveProfile.setOnClickListener(this);
        mUserImageView = (CircularImageView) view
                .findViewById(R.id.edit_profile_img_user);
        mUserImageView.setBackgroundTheme(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
        mUniversalLoader = ImageLoader.getInstance();
        profileTitle = (TextView) view.findViewById(R.id.create_profile_tittle);
        rootScrollView = (ScrollView)mView.findViewById(R.id.create_profile_scroll_view);
        QCUtility.ChangeColorScrollBar(rootScrollView, prefs.getWLButtonColor(), getActivity());
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioSex);
        mFeetsEt = (EditText) view.findViewById(R.id.edit_profile_feets_et);
        mInchEt = (EditText) view.findViewById(R.id.edit_profile_inch_et);
        mRadioMaleButton = (RadioButton) view.findViewById(R.id.radioMale);
        mRadioFemaleButton = (RadioButton) view.findViewById(R.id.radioFemale);
        mLinearNameFieldLayout = (LinearLayout) view.findViewById(R.id.edit_profile_name_et);
        mFirstName = (TextView) mLinearNameFieldLayout.findViewById(R.id.tv_field);
        mErrorField = (TextView) view.findViewById(R.id.error_msg_tv);
        mFirsNameEt = (EditText) mLinearNameFieldLayout.findViewById(R.id.et_field);
        mFirstName.setText(" First Name");
        // Names are capped at 30 characters. The CustomTextWatcher on each field is given the
        // shared error label mErrorField.
        InputFilter[] FirstNameFilterArray = new InputFilter[1];
        FirstNameFilterArray[0] = new InputFilter.LengthFilter(30);
        mFirsNameEt.setFilters(FirstNameFilterArray);
        mFirsNameEt.addTextChangedListener(new CustomTextWatcher(mFirsNameEt, mErrorField));
        mLinearLastNameLayout = (LinearLayout) view.findViewById(R.id.edit_profile_lastname_et);
        mLastName = (TextView) mLinearLastNameLayout.findViewById(R.id.tv_field);
        mLastNameEt = (EditText) mLinearLastNameLayout.findViewById(R.id.et_field);
        InputFilter[] LNameFilterArray = new InputFilter[1];
        LNameFilterArray[0] = new InputFilter.LengthFilter(30);
        mLastNameEt.setFilters(LNameFilterArray);
        mLastName.setText(" Last Name");
        mLastNameEt.addTextChangedListener(new CustomTextWatcher(mLastNameEt, mErrorField));
        view.findViewById(R.id.internetloader_error)
                .setOnClickListener(this);
        mLinearPhoneNumberFieldLayout = (LinearLayout) view
                .findViewById(R.id.edit_profile_phone_et);
        mPhoneno = (TextView) mLinearPhoneNumberFieldLayout
                .findViewById(R.id.tv_field);
        mPhoneEt = (EditText) mLinearPhoneNumberFieldLayout
                .findViewById(R.id.et_field);
        // The phone field is capped at 12 characters. isValidData rejects anything shorter, so
        // exactly 12 characters pass that check.
        mPhoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(12);
        mPhoneEt.setFilters(FilterArray);
        mPhoneno.setText(" Phone Number");
        mPhoneEt.addTextChangedListener(new CustomTextWatcher(mPhoneEt, mErrorField));
        mPhoneEt.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneEt));

        // Each filter must accept a keystroke before it lands. Feet allows 1 to 9 and inches 0 to
        // 11, each at most two characters. For example, typing 0 into an empty feet field is
        // rejected, and typing 2 after 1 in inches gives 12, which is rejected.
        mFeetsEt.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9"), new InputFilter.LengthFilter(2)});
        mInchEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "11"), new InputFilter.LengthFilter(2)});
        mInchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    QCUtility.hideKeyboard(getActivity());
                }
                // Returning false lets the default Done handling run after the keyboard is hidden.
                return false;
            }
        });
        pingServerForExistingData();
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }

    }

    /**
     * Loads the saved profile to prefill the form. When offline, it records GET_PROFILE so that
     * tapping the error view retries this fetch.
     */
    private void pingServerForExistingData() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            showNetworkError(false);
            // The form stays INVISIBLE, keeping its layout space, until onSuccess handles
            // GET_PROFILE and shows it.
            showComponent(false);
            mRequestType = RequestType.GET_PROFILE;
            mProgressDialog = QCUtility.customDialog(getActivity());
            QCStore mStore = QCStore.getStore();

            QuantifiedAPI.requestForGetProfile(mStore.getAccessToken(), mStore.getUserId(), this);

        } else {
            // Set here as well so the retry tap in onClick knows which request to repeat.
            mRequestType = RequestType.GET_PROFILE;
            showNetworkError(true);
        }
    }

    private void showNetworkError(boolean doShow) {
        // Views do not exist yet when called from onCreate
        if (internetConnectErrorLayout == null) {
            return;
        }
        internetConnectErrorLayout.setVisibility(doShow ? View.VISIBLE : View.GONE);
        // The title and the form are shown exactly when the error layout is hidden, and hidden
        // when it is shown.
        rootScrollView.setVisibility(doShow ? View.GONE : View.VISIBLE);
        profileTitle.setVisibility(!doShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the form during loading keeps the layout from
     * collapsing.
     */
    private void showComponent(boolean doShow) {
        rootScrollView.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onPicModeSelected(Constants.PicModes mode) {
        // Maps the chosen mode to a camera or gallery action for the crop activity. Any mode other
        // than CAMERA goes to the gallery.
        actionProfilePic(mode == Constants.PicModes.CAMERA ? Constants.IntentExtras.ACTION_CAMERA
                : Constants.IntentExtras.ACTION_GALLERY);
    }

    /**
     * The dialog reports the user's choice back through onPicModeSelected, because this fragment
     * registers itself as its listener.
     */
    private void showAddProfilePicDialog() {
        PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
        dialogFragment.setiPicModeSelectListener(this);
        dialogFragment.show(getFragmentManager(), "picModeSelector");
    }

    public void keyBoardClose() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED,
                    0);
        }
    }

    private void actionProfilePic(Constants.IntentExtras action) {
        // Marks an upload as in progress, both in memory and in prefs, before leaving for the crop
        // activity. onActivityResult clears both marks only when a cropped image comes back with
        // RESULT_OK.
        QCStore.getStore().setIsIamgeUploading(true);
        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        // The enum is passed by ordinal, so ImageCropActivity must read it back as an int in the
        // same enum order.
        intent.putExtra("ACTION", action.ordinal());
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if ((requestCode == REQUEST_CODE_UPDATE_PIC) && (resultCode == Activity.RESULT_OK)) {
            // The crop activity reports the cropped file through the IMAGE_PATH extra.
            String imagePath = result.getStringExtra("IMAGE_PATH");
            QCStore store = QCStore.getStore();
            // The image is shown locally before the upload starts, and the decoded bitmap is kept
            // in the bitmap field for onPhotoUpload.
            showCroppedImage(imagePath);
            // The fragment itself is passed in. It implements OnPhotoUploadListener, whose
            // onPhotoUpload below reads the upload's JSON reply.
            UploadImage uploadImage = new UploadImage(this, store.getAccessToken(),
                    store.getUserId(), imagePath, getActivity());
            uploadImage.execute();
            // The in-progress flags are cleared right after the upload is started, not when it
            // finishes.
            QCStore.getStore().setIsIamgeUploading(false);
            prefs.updateImageUploadStatus(false);
        }

    }

    private void showCroppedImage(String mImagePath) {
        if (mImagePath != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false decodes the file at its stored size, with no density scaling.
            options.inScaled = false;
            bitmap = BitmapFactory.decodeFile(mImagePath, options);

            Drawable d = new BitmapDrawable(getResources(), bitmap);
            mUserImageView.setImageDrawable(d);
        }
    }


    /**
     * Chooses the next footer screen and then hands dismissal to the listener. This is the last
     * step of both the save path (after the status 4 reply) and the back path (after the status 3
     * reply).
     */
    @Override
    public void onDismissFragment() {
        Utils.hideSoftKeyboard(getActivity());
        // The flag is reset once it is used, so a later save is not treated as a back action.
        if (isBackPresscall) {
            isBackPresscall = false;
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ONBORDING_PIN_AUTH;
        } else {
            screenType();
        }
        // No listener may be set; the footer screen is still chosen in that case.
        if (dismissListener != null) {
            dismissListener.onDismissFragment();
        }
    }

    /**
     * Marks the meet-the-nurse screen as the next onboarding footer screen. Only the save path
     * reaches this.
     */
    public void screenType() {
        Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_MEET_THE_NURSE;
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        this.dismissListener = fragmentDissmissListener;
    }

    /**
     * Handles four kinds of click: save, the profile photo, the retry tap on the network error
     * view, and the activity's back container.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveprofile_tv:
                GoogleAyaltics.intractionEventTrackUtility(getActivity(),
                        getString(R.string.create_profile_button_tv),
                        "PROFILE_CREATED", "PROFILE_CREATED");
                // A disabled back container means a back-status request is in flight, so saving is
                // ignored until it finishes.
                if (((OnBoardingActivity) getActivity()).mBackContainer.isEnabled()) {
                    pingServer();
                }
                break;
            case R.id.edit_profile_img_user:
                // The first photo tap in the app's lifetime, as tracked in prefs, shows an
                // explanation dialog first. Its button opens the pic-mode chooser. Later taps open
                // the chooser directly.
                if (!prefs.isPicUplaodSuccessFirstTime()) {
                    prefs.updatePicUplaodSuccessFirstTime(true);
                    mAlertadd = new AlertDialog.Builder(getActivity());
                    View addingPhotoView = LayoutInflater.from(getActivity()).inflate(R.layout.d_adding_photo_dialog, null);
                    CircularImageView mUserImageView = (CircularImageView) addingPhotoView.findViewById(R.id.edit_profile_img_user_pop_up);
                    mUserImageView.setBackgroundTheme(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
                    gotitTv = (TextView) addingPhotoView.findViewById(R.id.add_photo_gotit);
                    WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, gotitTv);
                    mAlertadd.setView(addingPhotoView);
                    // The shown dialog is kept so the button's click can dismiss it after opening
                    // the chooser.
                    final AlertDialog ad = mAlertadd.show();
                    gotitTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddProfilePicDialog();
                            ad.dismiss();
                        }
                    });
                    break;
                }
                // Reached on every photo tap after the first, since the first one breaks out of
                // the case early.
                showAddProfilePicDialog();
                break;
            case R.id.internetloader_error:
                // Retries only the profile fetch or the profile save. A failed status update
                // recorded in mRequestType is not repeated from here.
                switch (mRequestType) {
                    case GET_PROFILE:
                        pingServerForExistingData();
                        break;
                    case PROFILE_UPDATE:
                        pingServer();
                        break;
                    default:
                        break;
                }
                break;
            // Does the same as the back branch of onKey, so the soft back button and the hardware
            // key behave alike.
            case R.id.back_container_ll:
                Utils.hideSoftKeyboard(getActivity());
                ((OnBoardingActivity) getActivity()).mBackContainer.setEnabled(false);
                isBackPresscall = true;
                updateStatus(3,
                        RequestType.UPDATE_BACK_STATUS);
                break;
        }
    }

    /**
     * Sends the profile only when online, when isValidData passes and when setValues accepts the
     * height. Any failure shows an alert or error highlight and sends nothing.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            if (isValidData()) {
                OnBordingCreatePatientAccBeans onBoardCreateProfile = new OnBordingCreatePatientAccBeans();
                // setValues can still refuse after isValidData, on height range, and it has
                // already shown its own alert in that case.
                if (setValues(onBoardCreateProfile)) {
                    mProgressDialog = QCUtility.customDialog(getActivity());
                    mRequestType = RequestType.PROFILE_UPDATE;
                    QuantifiedAPI.requestOnBordCreatePatientProfile(onBoardCreateProfile, this);
                }
            }
        } else {
            showNetworkError(true);
        }
    }

    /**
     * Sends an onboarding status code together with the stored member id and date of birth. The
     * reply is handled under requestType.
     */
    private void updateStatus(int status, RequestType requestType) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // For status 3 (back), any open progress dialog is closed first, since this path
            // creates none of its own.
            if (status == 3) {
                removeProgressBar();
            }
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(QCStore.getStore().getMemberId());
            authUserInfoBean.setDob(QCStore.getStore().getDOB());
            authUserInfoBean.setStatus(status);
            // Set before the call so a fast reply is already handled under the right type.
            mRequestType = requestType;
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        } else {
            showNetworkError(true);
        }
    }

    /**
     * Fills the request bean from the form and the store. It returns false, with an alert shown,
     * when the height fails a check. In that case the bean is left partly filled and is not sent.
     */
    private boolean setValues(OnBordingCreatePatientAccBeans onBoardCreateProfile) {
        boolean isheightValid = true;
        onBoardCreateProfile.setAccess_token(QCStore.getStore().getAccessToken());
        onBoardCreateProfile.setUser_id(prefs.getUserID());
        onBoardCreateProfile.setFirst_name(mFirsNameEt.getText().toString());
        onBoardCreateProfile.setLast_name(mLastNameEt.getText().toString());
        onBoardCreateProfile.setMobile_number(mPhoneEt.getText().toString());
        onBoardCreateProfile.setDob(QCStore.getStore().getDOB());

        // Height is sent only when feet were entered; isValidData already requires both feet and
        // inches.
        if (mFeetsEt.getText().toString() != null
                && !mFeetsEt.getText().toString().equals("")) {
            int inchValue = 0;
            if (mInchEt.getText().toString() != null
                    && !mInchEt.getText().toString().equals("")) {
                // The inch filter already limits input to 0 to 11. This check guards the value
                // again before it is parsed.
                if (Integer.parseInt(mInchEt.getText().toString()) >= 12) {
                    QCUtility
                            .alertDialog(getActivity(),
                                    "Please enter a number equal to or less than 11 for inches.");
                    isheightValid = false;
                    return isheightValid;
                } else {
                    inchValue = Integer.parseInt(mInchEt.getText().toString().trim());
                }
            }
            // Converts feet to inches. For example, 5 feet 7 inches gives 5*12 = 60, and 60 + 7 =
            // 67 inches.
            int feetvalue = Integer.parseInt(mFeetsEt.getText().toString().trim()) * 12;
            if (feetvalue == 0) {
                QCUtility
                        .alertDialog(getActivity(), getResources().getString(R.string.height_check));
                isheightValid = false;
                return isheightValid;
            } else {
                int sum = feetvalue + inchValue;
                // The sum must fall between 5 and 120 inches. With feet limited to 1 to 9 and
                // inches to 0 to 11, possible sums run from 12 to 119.
                if (sum > 120 || sum < 5) {
                    QCUtility.alertDialog(getActivity(), "Height should be between 5 to 120 inches.");
                    isheightValid = false;
                    return isheightValid;
                }
                // The height is stored locally before the request is sent, so a failed request
                // still leaves the new value in QCStore.
                QCStore.getStore().setPatientHeight(sum);
                onBoardCreateProfile.setHeight("" + sum);
            }
        }

        // isValidData has already rejected the case with no checked button, so the lookup finds a
        // real RadioButton here.
        int selectedId = mRadioGroup.getCheckedRadioButtonId();
        radioSexButton = (RadioButton) mRadioGroup
                .findViewById(selectedId);
        String gender = radioSexButton.getText().toString();

        // The label M must match exactly, while F is matched in either case. Any other label is
        // sent unchanged.
        if (gender.equals("M")) {
            gender = "MALE";
        } else if (gender.equalsIgnoreCase("F")) {
            gender = "FEMALE";
        }

        onBoardCreateProfile.setGender(gender);
        // Runs only when the height check passed or no height was entered, since the failing
        // branches return before this line.
        setSelector();
        return isheightValid;
    }


    /**
     * Checks the fields in a fixed order and reports only the first problem found: first name,
     * last name, empty phone, phone shorter than 12, phone format, gender, feet, then inches.
     */
    private boolean isValidData() {
        boolean isValid = false;
        String firstname = mFirsNameEt.getText().toString();
        String lastname = mLastNameEt.getText().toString();
        String mobileno = mPhoneEt.getText().toString();
        String firstHeightView = mFeetsEt.getText().toString();
        String sectHeightView = mInchEt.getText().toString();
        // Empty name and height fields get a highlighted border, and the form scrolls toward the
        // error label. Phone problems do not scroll.
        if (firstname.isEmpty()) {
            highLightErrorFields(mFirsNameEt);
            scrollScreen(mErrorField);
        } else if (lastname.isEmpty()) {
            highLightErrorFields(mLastNameEt);
            scrollScreen(mErrorField);
        } else if (mobileno.isEmpty()) {
            highLightErrorFields(mPhoneEt);
        } else if (mobileno.length() < 12) {
            highLightErrorFields(mPhoneEt);
            QCUtility.alertDialog(getActivity(), "Please enter a 10-digit phone number.");
        } else {
            // validCellPhone is reached only with a 12-character value, because shorter and longer
            // ones are stopped by the check above and the length filter.
            boolean isValidCellPhone = QCUtility.validCellPhone(mobileno);
            if (!isValidCellPhone) {
                QCUtility.alertDialog(getActivity(), getResources()
                        .getString(R.string.phone_number_validation_text));
            } else if (mRadioGroup.getCheckedRadioButtonId() == -1) {
                QCUtility.alertDialog(getActivity(), getResources()
                        .getString(R.string.gender_validation_text));
            } else if (firstHeightView.isEmpty()) {
                highLightErrorFields(mFeetsEt);
                scrollScreen(mErrorField);
            } else if (sectHeightView.isEmpty()) {
                highLightErrorFields(mInchEt);
                scrollScreen(mErrorField);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Shows the shared error label and outlines the field with a 1-pixel stroke in the parsed ARGB
     * colour.
     */
    private void highLightErrorFields(View view) {
        if (view != null) {
            mErrorField.setVisibility(View.VISIBLE);
            // The field's background must currently be a GradientDrawable, or the cast throws.
            GradientDrawable gd = (GradientDrawable) view.getBackground().getCurrent();
            // mutate gives this view its own drawable state, so the stroke does not spread to
            // other views that share the same background resource.
            gd.mutate();
            gd.setStroke(1, Color.parseColor("#ffff4444"));
        }
    }

    /**
     * Animates the scroll with a timer instead of scrolling in one jump.
     */
    private void scrollScreen(View view) {
        int viewlocation[] = new int[2];
        view.getLocationOnScreen(viewlocation);
        int toY = viewlocation[1];
        // A view above the screen top gives a negative y. The timer length uses its absolute
        // value.
        if (toY < 0) {
            toY = toY * -1;
        }
        // The timer runs for toY milliseconds and ticks about every 10 ms. For a label at y = 300,
        // it runs for 300 ms.
        new CountDownTimer(toY, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The scroll target moves up as the remaining time falls. For y = 300, the first
                // tick scrolls to about 300 - 300 = 0, and late ticks reach about 290.
                rootScrollView.scrollTo(0, (int) (viewlocation[1] - millisUntilFinished));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Swaps the given fragment into the R.id.fragment container and adds the change to the back
     * stack, so Back returns here.
     */
    public void openFragment(Fragment frag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, frag, frag.getTag());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Dispatches each success on mRequestType. Saving chains PROFILE_UPDATE into UPDATESTATUS and
     * then dismissal. Going back goes from UPDATE_BACK_STATUS straight to dismissal.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // Closing the dialog first covers every branch. removeProgressBar checks isShowing, so the
        // repeat call below and the one in onFinish are harmless.
        removeProgressBar();
        switch (mRequestType) {
            case GET_PROFILE:
                showComponent(true);
                resetData(response.toString());
                break;
            // After the profile is saved, the fragment posts status 4. Only that reply, handled as
            // UPDATESTATUS, moves to the next screen.
            case PROFILE_UPDATE:
                removeProgressBar();
                Toast.makeText(getActivity(), "Account successfully created ",
                        Toast.LENGTH_SHORT).show();
                updateStatus(4, RequestType.UPDATESTATUS);
                break;
            case UPDATESTATUS:
                onDismissFragment();
                break;
            // A back reply clears the PIN status in prefs, re-enables the back control unless the
            // fragment is paused, and then dismisses toward the PIN-auth screen.
            case UPDATE_BACK_STATUS:
                if (getActivity() != null) {
                    AppPrefs.getAppPrefs(getActivity()).updatePinStatus(false);
                }
                // A paused fragment leaves the back control disabled.
                if (!isPause) {
                    ((OnBoardingActivity) getActivity()).mBackContainer.setEnabled(true);
                }
                onDismissFragment();
                break;
            default:
                break;
        }

    }

    /**
     * Acts only on a reply whose statusCode reads as 200. It saves the returned profile image URL
     * in prefs, and in the activity's image loader together with the cropped bitmap.
     */
    @Override
    public void onPhotoUpload(JSONObject jObj, String imagepath) {
        try {
            // getString returns the value in text form, so the comparison with "200" also works
            // when the value is numeric.
            if (jObj != null && jObj.getString("statusCode").equals("200")) {
                Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.pic_uploaded_msg));
                if (jObj.has("user")) {
                    // The URL is read from user.profile_image. A missing key throws JSONException,
                    // which is logged below.
                    String url = jObj.getJSONObject("user").getString("profile_image");
                    AppPrefs.getAppPrefs(getActivity()).saveUserImage(url);
                    ((QCActivity) getActivity()).mImageLoader.saveImage(url, bitmap);

                }
            }
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Prefills the form from the user object of a GET_PROFILE reply. Fields that are absent or
     * null keep what the view already holds.
     */
    private void resetData(String strResponse) {
        try {
            // The reply is parsed again from its string form, and Gson maps its user object onto
            // GetProfileBean.
            JSONObject response = new JSONObject(strResponse);
            if (response.has("user")) {
                Gson obGson = new Gson();

                GetProfileBean getProfileBean = obGson.fromJson(response.getString("user"), GetProfileBean.class);
                Log.d("PROFILE_UPDATE", response.toString());
                // The image is loaded only when a non-empty URL is present, so the default image
                // stays otherwise.
                if (getProfileBean.getProfile_image() != null && !getProfileBean.getProfile_image().equals("")) {
                    mUniversalLoader.displayImage(getProfileBean.getProfile_image(), mUserImageView);
                }
                if(getProfileBean.getFirst_name() != null)
                    mFirsNameEt.setText(getProfileBean.getFirst_name());

                if(getProfileBean.getLast_name() != null)
                    mLastNameEt.setText(getProfileBean.getLast_name());

                // Height is stored as total inches and split for the two fields. For example, 67
                // becomes 67 / 12 = 5 feet and 67 % 12 = 7 inches.
                if(getProfileBean.getHeight() != null && !getProfileBean.getHeight().isEmpty()) {
                    // A non-numeric height throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    int mHeightInch = Integer.parseInt(getProfileBean.getHeight());
                    int feet = mHeightInch / 12;
                    int leftover = mHeightInch % 12;
                    mFeetsEt.setText(feet + "");
                    mInchEt.setText(leftover + "");
                    mFeetsEt.setTextColor(getResources().getColor(R.color.color_ob_label_color));
                    mInchEt.setTextColor(getResources().getColor(R.color.color_ob_label_color));
                }

                // Numbers longer than 12 characters are skipped, matching the phone field's length
                // cap.
                if(getProfileBean.getMobile_number() != null && getProfileBean.getMobile_number().length() <=12) {
                    mPhoneEt.setText(getProfileBean.getMobile_number());


                }

                // A user id of 0 is treated as absent and does not overwrite the stored id.
                long UserId = getProfileBean.getUser_id();
                if (UserId != 0) {
                    QCStore.getStore().saveUserId(UserId);
                    prefs.saveUserID(UserId);
                }
                // Any previous selection is cleared first. A gender other than male or female, in
                // any case, leaves nothing checked, and isValidData then asks for one.
                if (getProfileBean.getGender() != null) {
                    String gender = getProfileBean.getGender();
                    mRadioGroup.clearCheck();
                    if (gender.equalsIgnoreCase("male")) {
                        mRadioGroup.check(R.id.radioMale);
                    } else if (gender.equalsIgnoreCase("female")) {
                        mRadioGroup.check(R.id.radioFemale);
                    }
                }

            }
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Closes the progress dialog and, for a failed back request, restores the back control and
     * clears isBackPresscall so a later save is not treated as going back.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response,
                          Throwable throwable) {
        removeProgressBar();
        if (mRequestType == RequestType.UPDATE_BACK_STATUS && getActivity() != null) {
            isBackPresscall = false;
            ((OnBoardingActivity) getActivity()).mBackContainer.setEnabled(true);
        }
        // Shows the server's message field. A null response or a missing message is only logged.
        try {
            Toast.makeText(getActivity(), response.getString("message"),
                    Toast.LENGTH_SHORT).show();
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Closes the progress dialog once a request finishes, whatever its outcome.
     */
    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * Safe to call when no dialog has been created or it is already closed: it does nothing in
     * either case.
     */
    public void removeProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Accepts a keystroke only when the field's text with the new characters added forms an
     * integer within the bounds.
     */
    public class InputFilterMinMax implements InputFilter {
        private int min;
        private int max;

        /**
         * Bounds are given as strings and parsed here. A non-numeric bound throws.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Returning null keeps the input and returning an empty string drops it.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The new characters are appended to the end of the existing text, whatever the
                // cursor position. Text that is not a number is logged and rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
                LogQ.logException(nfe);
            }
            return "";
        }

        /**
         * Accepts bounds in either order. For example, isInRange(0, 11, 7) and isInRange(11, 0, 7)
         * both return true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
