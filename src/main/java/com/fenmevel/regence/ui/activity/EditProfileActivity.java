/*
 * Lets the user edit their profile and profile picture. An incoming serialized profile fills the
 * form, input filters limit what can be typed, and Save runs isValidData and then pingServer.
 * pingServer builds a fresh GetProfileBean and sends it through QuantifiedAPI, whose
 * RequestCallback replies close the screen with result code 5 on success. For the picture, a mode
 * dialog leads to ImageCropActivity, and its result is shown and then uploaded by UploadImage,
 * which reports back through onPhotoUpload. mProgressDialog is shared by pingServer and the
 * callbacks, bitmap by showCroppedImage and onPhotoUpload, and EmailId by setPreviousData and
 * pingServer.
 */
package com.fenmevel.regence.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.OnPhotoUploadListener;
import com.fenmevel.regence.listeners.PhoneNumberTextWatcher;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.GetProfileBean;
import com.fenmevel.regence.service.UploadImage;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;
import com.fenmevel.regence.widget.PicModeSelectDialogFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the picture-mode dialog, the upload task, view clicks and
 * the profile request, so all results arrive back here on the callbacks below.
 */
public class EditProfileActivity extends QCActivity implements OnPhotoUploadListener, PicModeSelectDialogFragment.IPicModeSelectListener
        ,View.OnClickListener,RequestCallback {

    /**
     * Request code passed to startActivityForResult for the crop screen and checked again in
     * onActivityResult to pick out that result.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;
    private CircularImageView mUserImageView;
    private TextView mSaveProfile;

    private EditText mFirsNameEt;
    private EditText mLastNameEt;
    private EditText mPhoneEt;
    private EditText mFeetsEt;
    private EditText mInchEt;


    private RadioGroup mRadioGroup;
    private RadioButton mRadioFemaleButton;
    private RadioButton mRadioMaleButton;
    private RadioButton radioSexButton;
    private EditText mZipEt;
    private EditText mAddressEt;
    private AppPrefs appPrefs;
    private EditText mCityEt;

    private LinearLayout mLinearNameFieldLayout;
    private TextView mFirstName;
    private LinearLayout mLinearLastNameLayout;
    private TextView mLastName;
    private LinearLayout mLinearPhoneNumberFieldLayout;
    private TextView mPhoneno;
    private TextView mAddress;
    private TextView mCity;
    private TextView mZip;
    private TextView mState;
    private LinearLayout mLinearAddressFieldLayout;

    private LinearLayout mLinearZipCodeFieldLayout;
    private LinearLayout mLinearCityFieldLayout;
    private Toolbar toolbar;



    private ScrollView mScrollView;
    /**
     * Email from the incoming profile. The form has no email field, so the stored value is sent
     * back as it was, and it stays null when no profile was passed in.
     */
    private String EmailId;

    private GetProfileBean getProfileBean;
    private ProgressDialog mProgressDialog;
    /**
     * Bitmap decoded from the cropped file. onPhotoUpload later caches it under the server URL, so
     * it must be set before the upload is started.
     */
    private Bitmap bitmap;
    private TextView mStateTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must exist before setPreviousData runs, so init is called ahead of reading the
        // intent extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_profile);
        appPrefs = AppPrefs.getAppPrefs(this);

        //ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.message_tool_bar);
        setToolBarLogo(toolbar);
        init();


        //set Previous Data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // The caller passes the current profile as a Serializable under "profiledata". Without
            // it the form starts empty.
            GetProfileBean mGetProfileBean = (GetProfileBean) bundle.getSerializable("profiledata");
            setPreviousData(mGetProfileBean);
        }

        //Listeners
        mUserImageView.setOnClickListener(this);
        mSaveProfile.setOnClickListener(this);
        mRadioMaleButton.setOnClickListener(this);
        mRadioFemaleButton.setOnClickListener(this);
        toolbar.findViewById(R.id.tool_bar_back).setOnClickListener(this);
        final TextView  back= (TextView) findViewById(R.id.tool_bar_back);

        // Dims the back label to 40% opacity while pressed and restores it on release. Returning
        // false lets the click listener registered above still receive the tap.
        back.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()){
                  case MotionEvent.ACTION_DOWN:
                      back.setAlpha(0.4f);

                      break;
                  case MotionEvent.ACTION_UP:
                      back.setAlpha(1);

                      break;

              }

                return false;
            }
        });

        String picURL = appPrefs.getUserImage();
        // The literal string "null" is excluded as well as empty, so a stored text "null" does not
        // trigger an image load.
        if(picURL != null && !picURL.equals("") && !picURL.equals("null")) {
            mUniversalLoader.displayImage(picURL, mUserImageView);
        }
    }

    @Override
    public void setToolBarLogo(Toolbar toolbar) {
        // Removes the toolbar's default content insets so the custom layout spans its full width,
        // then loads the white-label organisation logo when the layout has a logo view.
        toolbar.setContentInsetsAbsolute(0, 0);
        ImageView logoImege = (ImageView)toolbar.findViewById(R.id.logo);
        if(logoImege != null)
            mImageLoader.displayImage(AppPrefs.getAppPrefs(this).getWLOrganisationLogoURL(), logoImege, R.mipmap.company_logo);
    }

    private void init() {

        mScrollView = (ScrollView) findViewById(R.id.edit_profile_scroll_view);
        // The scroll bar, avatar background, save button and radio buttons are all tinted with the
        // white-label button colour from AppPrefs.
        QCUtility.ChangeColorScrollBar(mScrollView, appPrefs.getWLButtonColor(),this);


        //Initialise the variables
        mUserImageView = (CircularImageView) findViewById(R.id.edit_profile_img_user);
        mUserImageView.setBackgroundTheme(appPrefs.getWLButtonColor());
        mSaveProfile = (TextView) findViewById(R.id.saveprofile_tv);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioSex);
        mFeetsEt = (EditText) findViewById(R.id.edit_profile_feets_et);
        mInchEt = (EditText) findViewById(R.id.edit_profile_inch_et);
        mRadioMaleButton = (RadioButton) findViewById(R.id.radioMale);
        mRadioFemaleButton = (RadioButton) findViewById(R.id.radioFemale);
        mStateTv = (TextView) findViewById(R.id.h_ass_state_picker);
        mStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state text before and after opening the picker and logs both values.
                // Whether the second read sees the new choice depends on whether the picker call
                // returns before a selection is made.
                String StatePriviuos =   mStateTv.getText().toString();


                    QCUtility.showStatePickerDialog(mStateTv, EditProfileActivity.this);

                String StateNew =   mStateTv.getText().toString();

                LogQ.d("State","Privious "+StatePriviuos + "  Update"+StateNew);

            }
        });


        WhiteLabelUtility.changeButtonTheame(this, appPrefs, mSaveProfile);
        WhiteLabelUtility.changeRadioButtonTheame(this, appPrefs, mRadioMaleButton);
        WhiteLabelUtility.changeRadioButtonTheame(this, appPrefs, mRadioFemaleButton);

        //ToolBar

        toolbar = (Toolbar) findViewById(R.id.message_tool_bar);
        setSupportActionBar(toolbar);
        // The shared toolbar layout has a send button that this screen hides.
        toolbar.findViewById(R.id.compose_msg_btn_send).setVisibility(View.GONE);


        // Each labelled field is an included row with the same tv_field and et_field ids, so
        // lookups are scoped to that row's LinearLayout to reach the right pair.
        mLinearNameFieldLayout = (LinearLayout) findViewById(R.id.edit_profile_name_et);
        mFirstName = (TextView) mLinearNameFieldLayout.findViewById(R.id.tv_field);
        mFirsNameEt = (EditText) mLinearNameFieldLayout.findViewById(R.id.et_field);
        mFirstName.setText(" First Name");
        InputFilter[] FirstNameFilterArray = new InputFilter[1];
        FirstNameFilterArray[0] = new InputFilter.LengthFilter(30);
        mFirsNameEt.setFilters(FirstNameFilterArray);

        mLinearLastNameLayout = (LinearLayout) findViewById(R.id.edit_profile_lastname_et);
        mLastName = (TextView) mLinearLastNameLayout.findViewById(R.id.tv_field);
        mLastNameEt = (EditText) mLinearLastNameLayout.findViewById(R.id.et_field);
        mLastName.setText(" Last Name");
        // First and last name share one filter array, so both are capped at 30 characters.
        mLastNameEt.setFilters(FirstNameFilterArray);


        mLinearPhoneNumberFieldLayout = (LinearLayout) findViewById(R.id.edit_profile_phone_et);
        mPhoneno = (TextView) mLinearPhoneNumberFieldLayout.findViewById(R.id.tv_field);
        mPhoneEt = (EditText) mLinearPhoneNumberFieldLayout.findViewById(R.id.et_field);
        mPhoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] FilterArray = new InputFilter[1];
        // Phone entry is capped at 12 characters while PhoneNumberTextWatcher reformats the text.
        // isValidData requires exactly this full length.
        FilterArray[0] = new InputFilter.LengthFilter(12);
        mPhoneEt.setFilters(FilterArray);

        mPhoneno.setText(" Phone Number");
        mPhoneEt.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneEt));

        // Feet must parse to 1 through 9 and inches to 0 through 11, each limited to two
        // characters. For example, with "1" in the inch field, typing "2" would make "12" and is
        // refused.
        mFeetsEt.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9"),new InputFilter.LengthFilter(2)});
        mInchEt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "11"),new InputFilter.LengthFilter(2)});

        mInchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        mLinearAddressFieldLayout = (LinearLayout) findViewById(R.id.edit_profile_address_et);
        mAddress = (TextView) mLinearAddressFieldLayout.findViewById(R.id.tv_field);
        mAddressEt = (EditText) mLinearAddressFieldLayout.findViewById(R.id.et_field);
        mAddressEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        mAddress.setText(" Address");

        mLinearCityFieldLayout = (LinearLayout) findViewById(R.id.edit_profile_city_et);
        mCity = (TextView) mLinearCityFieldLayout.findViewById(R.id.tv_field);
        mCityEt = (EditText) mLinearCityFieldLayout.findViewById(R.id.et_field);
        mCityEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        mCity.setText(" City");
        mState = (TextView) findViewById(R.id.state_tv_field);
        mState.setText(" State");

        mLinearZipCodeFieldLayout = (LinearLayout) findViewById(R.id.edit_profile_zipcode_et);
        mZip = (TextView) mLinearZipCodeFieldLayout.findViewById(R.id.tv_field);
        mZipEt = (EditText) mLinearZipCodeFieldLayout.findViewById(R.id.et_field);
        mZipEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mZip.setText(" Zip Code");
        InputFilter[] zipFilterArray = new InputFilter[1];
        // Zip codes are numeric-only with at most five characters.
        zipFilterArray[0] = new InputFilter.LengthFilter(5);
        mZipEt.setFilters(zipFilterArray);

        setupUI(findViewById(R.id.edit_profile_scroll_view));
    }

    /**
     * Fills a spinner from a string-array resource using SpinnerAdapter. Its selection listener
     * does nothing, so choices are read back from the spinner itself.
     */
    private void setSpinner(Spinner spinner, int dataId){
        spinner.setAdapter(new SpinnerAdapter(this, R.layout.spinner_items, getResources().getStringArray(dataId)));
        spinner.setVerticalScrollBarEnabled(false);
        spinner.setPopupBackgroundResource(R.drawable.editfield_rounded_corner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    @Override
    public void onPicModeSelected(Constants.PicModes picMode) {
        // CAMERA maps to ACTION_CAMERA, and any other mode opens the gallery.
        actionProfilePic(picMode.equals(Constants.PicModes.CAMERA) ? Constants.IntentExtras.ACTION_CAMERA : Constants.IntentExtras.ACTION_GALLERY);
    }

    //Pick Image
    private void showAddProfilePicDialog() {
        PicModeSelectDialogFragment dialog = new PicModeSelectDialogFragment();
        dialog.setiPicModeSelectListener(this);
        dialog.show(getFragmentManager(), "picModeSelector");
    }
    private void actionProfilePic (Constants.IntentExtras action) {
        // The upload-in-progress flag is raised in both QCStore and AppPrefs before the crop
        // screen starts. onActivityResult clears both only when a result comes back with
        // RESULT_OK.
        QCStore.getStore().setIsIamgeUploading(true);
        appPrefs.updateImageUploadStatus(true);
        Intent intent = new Intent(this, ImageCropActivity.class);
        // The action enum is sent as its ordinal, so the crop screen must map the int back using
        // the same enum order.
        intent.putExtra("ACTION", action.ordinal());
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful crop result is handled. On cancel nothing is shown or uploaded, and
        // the uploading flags stay set.
        if (requestCode == REQUEST_CODE_UPDATE_PIC && resultCode==RESULT_OK) {
            String mImagePath = data.getStringExtra("IMAGE_PATH");
            showCroppedImage(mImagePath);
            // The local file path is saved as the user image first. onPhotoUpload replaces it with
            // the server URL once the upload succeeds.
            AppPrefs.getAppPrefs(this).saveUserImage(mImagePath);

            QCStore.getStore().setIsIamgeUploading(false);
            AppPrefs.getAppPrefs(this).updateImageUploadStatus(false);

            // UploadImage gets the access token, user ID and file path, and reports back to
            // onPhotoUpload because this activity is passed as its listener.
            UploadImage uploadImage = new UploadImage(EditProfileActivity.this, QCStore.getStore().getAccessToken(),
                    appPrefs.getUserID(), mImagePath, EditProfileActivity.this);
                    uploadImage.execute();

        }
    }

    private void showCroppedImage(String mImagePath){

        if(mImagePath != null){
            BitmapFactory.Options options = new BitmapFactory.Options();
	        // inScaled false decodes the file at its own pixel size instead of scaling it for
	        // screen density.
	        options.inScaled = false;
            bitmap = BitmapFactory.decodeFile(mImagePath,options);
            Drawable drawable = new BitmapDrawable(getResources(),bitmap);
            mUserImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Builds and shows a "please wait" dialog that a tap outside will not dismiss. A
     * BadTokenException from show, thrown when the window can no longer host it, is logged, and
     * the dialog is still returned.
     */
    public ProgressDialog customDialog() {
        ProgressDialog progressDialog = null;

        if (this == null) {
            progressDialog = null;
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                LogQ.logException(e);
            }
        }
        return progressDialog;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order first name, last name, gender, phone, feet and inches, and shows one alert
     * for the first failure only. Each missing field gets the same combined message, while a phone
     * number shorter than the 12-character cap gets the 10-digit message instead.
     */
    private boolean isValidData() {

        boolean flag = false;
        String firstname = mFirsNameEt.getText().toString();
        String lastname = mLastNameEt.getText().toString();
        String mobileno = mPhoneEt.getText().toString();
        String height = mFeetsEt.getText().toString();
        String feetHeight = mInchEt.getText().toString();

        if (firstname.isEmpty()) {
            QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");
        }else if (lastname.isEmpty()) {
            QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");
         }else if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");
         }else if (mobileno.isEmpty()) {
            QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");
           }else if (mobileno.length() < 12) {
            QCUtility.alertDialog(this, "Please enter a 10-digit phone number.");
        }else if (height.isEmpty()) {
            QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");
            }else if (feetHeight.isEmpty()) {
                QCUtility.alertDialog(this, "Please enter your first name, last name, gender, phone number and height.");

        } else {
            flag = true;
        }

        return flag;
    }

    @Override
        public void onClick(View view) {

            switch (view.getId()){

                case R.id.saveprofile_tv:

                    // The profile request is sent only after every required field passes
                    // validation.
                    boolean validNumber = isValidData();
                    if(validNumber)
                    pingServer();

                    break;

                case R.id.edit_profile_img_user:
                    showAddProfilePicDialog();
                    break;

                case R.id.tool_bar_back:
                    onBackPressed();
                    break;
            }
    }

    /**
     * Without a network connection only a toast is shown. Otherwise the form is copied into a new
     * bean, with date of birth taken from QCStore since the form has no such field.
     */
    private void pingServer() {

        if (QCUtility.haveNetworkConnection(this)) {

            getProfileBean = new GetProfileBean();
            getProfileBean.setFirst_name(mFirsNameEt.getText().toString());
            getProfileBean.setLast_name(mLastNameEt.getText().toString());
            getProfileBean.setAddress(mAddressEt.getText().toString());
            getProfileBean.setDob(QCStore.getStore().getDOB());

            int selectedId = mRadioGroup.getCheckedRadioButtonId();
            // find the radiobutton by returned id
            radioSexButton = (RadioButton) mRadioGroup.findViewById(selectedId);
            String gender;

            // The gender button whose label reads "M" maps to MALE. Any other label is sent as
            // FEMALE.
            if(radioSexButton.getText().toString().equals("M")){

                gender="MALE";
            }else{

                gender="FEMALE";
            }

            getProfileBean.setGender(gender);

            int feetvalue = 0;
            int inchValue = 0;
            int sum = 0;
            if (!(mFeetsEt == null) && !mFeetsEt.getText().toString().equals("")) {


                // Quote marks are stripped before parsing, then feet are converted to inches and
                // added. For example, 5 ft and 7 in gives 5 × 12 + 7 = 67, the total stored in
                // QCStore and sent as the height string.
                String feetString = mFeetsEt.getText().toString().replace("'", "");
                String inchString = mInchEt.getText().toString().replace("''", "");
                feetvalue = (getInt(feetString.trim())) * 12;
                // getInt returns 0 for text it cannot parse, so an unreadable feet value reaches
                // this branch and stops the save with the height alert.
                if(feetvalue == 0){

                    QCUtility.alertDialog(this, getResources().getString(R.string.height_check));
                    return;
                }

                inchValue = getInt(inchString);
                sum = feetvalue + inchValue;
            }
            QCStore.getStore().setPatientHeight(sum);
            getProfileBean.setHeight(Integer.toString(sum));

            String phoneNumber = mPhoneEt.getText().toString();
            // The phone number is validated again with QCUtility before it is sent, and a failure
            // stops the save before any request is made.
            boolean isValidCellPhone = QCUtility.validCellPhone(phoneNumber);

            if (!isValidCellPhone) {
                QCUtility.alertDialog(this, getResources().getString(R.string.phone_number_validation_text));       //show alert dialog if cell/mobile number is invalid
                return;
            } else {
                getProfileBean.setMobile_number(mPhoneEt.getText().toString());
            }

            getProfileBean.setEmail(EmailId);

            getProfileBean.setCity(mCityEt.getText().toString());
            String state = mStateTv.getText().toString();

            getProfileBean.setState(state);
            if (mZipEt.getText().toString() != null) {
                getProfileBean.setZip_code(mZipEt.getText().toString());
            }

            // The dialog is kept in mProgressDialog so onSuccess, onFailure and onFinish can
            // dismiss it.
            mProgressDialog = QCUtility.customDialog(this);

            // Sends the bean with the token and user ID from QCStore, and the reply comes back
            // through the RequestCallback methods of this activity.
            QuantifiedAPI.requestForEditProfile(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), getProfileBean, this);

        } else {

        Utils.showToast(this, getString(R.string.internet_connection_error));

       }
    }

    /**
     * Parses trimmed text as an int and falls back to 0 on failure. For example, "7" gives 7 and
     * "" gives 0.
     */
    private int getInt(String inch) {
        int myFeets = 0;
        try {
            myFeets = Integer.parseInt(inch.trim());
        } catch (NumberFormatException e) {
            LogQ.logException(e);
        }
        return myFeets;

    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {

        // Any status other than -1 counts as saved. The screen then returns result code 5 to its
        // caller and closes.
        if (statusCode != -1) {

            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }

            setResult(5);

            finish();
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable e) {

        try {
            // A server reply with a "message" field is shown as a toast, and replies without one
            // fail silently apart from dismissing the dialog.
            if(response != null && response.has("message")){
             Utils.showToast(this,response.get("message").toString());

       }

        }catch (JSONException e1) {
            LogQ.logException(e1);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }

    }

    @Override
    public void onFinish(int mRequestCode) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }
    }


    /**
     * Fills each field from the saved profile. Blank names and a zip of "0" are treated as unset
     * and leave their fields empty.
     */
    public void setPreviousData(GetProfileBean mGetProfileBean) {

        //fill the form with the previously saved profile

        if (mGetProfileBean != null) {

            String firstname = mGetProfileBean.getFirst_name();
            if (firstname != null && !firstname.isEmpty()) {

                   mFirsNameEt.setText(firstname.trim());
            }
            String lastname = mGetProfileBean.getLast_name();
            if (lastname != null && !lastname.isEmpty()) {

                   mLastNameEt.setText(lastname.trim());
            }

            Editable mobile = new SpannableStringBuilder(mGetProfileBean.getMobile_number().toString());
            PhoneNumberUtils.formatNumber(mobile, PhoneNumberUtils.getFormatTypeForLocale(Locale.US));
            mPhoneEt.setText(mGetProfileBean.getMobile_number().toString());

            mAddressEt.setText(mGetProfileBean.getAddress());

            if (mGetProfileBean.getZipcode() != null && !mGetProfileBean.getZipcode().equals("0")) {

                   mZipEt.setText(mGetProfileBean.getZipcode());
            }
            mCityEt.setText(mGetProfileBean.getCity());
            mStateTv.setText(mGetProfileBean.getState());


            if(mGetProfileBean.getGender() != null) {
                // "MALE" is matched without regard to case, any other non-null value checks the
                // female button, and a null gender leaves both unchecked.
                if (mGetProfileBean.getGender().equalsIgnoreCase("MALE")) {

                    mRadioMaleButton.setChecked(true);
                    mRadioFemaleButton.setChecked(false);
                } else {
                    mRadioMaleButton.setChecked(false);
                    mRadioFemaleButton.setChecked(true);

                }
            }

            // The stored height is total inches and must be an integer string. For example, 67
            // gives 67 / 12 = 5 feet and 67 % 12 = 7 inches.
            int heightinch = Integer.parseInt(mGetProfileBean.getHeight());
            int feet = heightinch / 12;
            int leftover = heightinch % 12;
            mFeetsEt.setText(""+feet);
            mInchEt.setText(""+leftover);

            EmailId = mGetProfileBean.getEmail();

            // Runs after the text is set, so the cursor is placed using the filled values.
            setselctor();


        }

    }

    private void setselctor() {
        // Applies QCUtility's selection helper to each filled field so the cursor sits in the
        // loaded text rather than at its start.
        QCUtility.setTextSelection(mFirsNameEt);
        QCUtility.setTextSelection(mLastNameEt);
       QCUtility.setTextSelection(mPhoneEt);
        QCUtility.setTextSelection(mAddressEt);
        QCUtility.setTextSelection(mZipEt);
        QCUtility.setTextSelection(mCityEt);
        QCUtility.setTextSelection(mFeetsEt);
        QCUtility.setTextSelection(mInchEt);

    }

    /**
     * Places the cursor one character before the end of the field's text, first using the trimmed
     * length and then the full length.
     */
    public static void setTextSelection(EditText et) {
        if ((et.getText() != null))
            et.setSelection(et.getText().toString().trim().length() - 1);


        et.setSelection(et.getText().length() - 1);
    }



    @Override
    public void onPhotoUpload(JSONObject jObj,String imagepath) {

        try {
            if (jObj != null) {
                // The status code is compared as the string "200". On success the server's
                // profile_image URL replaces the saved local path, and the cropped bitmap is
                // cached under that URL.
                if (jObj.getString("statusCode").equals("200")) {

                    Utils.showToast(EditProfileActivity.this, getResources().getString(R.string.pic_uploaded_msg));

                    if(jObj.has("user")){
                        JSONObject mUserObject=jObj.getJSONObject("user");
                        String url=mUserObject.getString("profile_image");
                        appPrefs.saveUserImage(url);
                        mImageLoader.saveImage(url,bitmap);
                    }
                }
            }
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Scans the adapter from the top and selects the first item whose text matches the value,
     * ignoring case. If nothing matches, the current selection is left unchanged.
     */
    public static void selectSpinnerItemByValue(Spinner spnr, String value) {
        android.widget.SpinnerAdapter adapter = spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position).toString().equalsIgnoreCase(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    /**
     * Spinner adapter that draws both the closed spinner and its drop-down rows with the same
     * spinner_items layout.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {

        private final String[] array;

        public SpinnerAdapter(Context context, int textViewResourceId, String[] array) {
            super(context, textViewResourceId, array);
            // The labels are read from the array returned by Utils.makeCopyStringArray rather than
            // through the base adapter.
            this.array = Utils.makeCopyStringArray(array);
        }

        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A recycled row is reused and only its text is reset, so a new view is inflated only
            // when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_items, parent, false);
            }

            final TextView tv = (TextView) convertView.findViewById(R.id.text_view);
            tv.setText(array[position]);
            // The colour is an ARGB value with full alpha, applied to every row.
            tv.setTextColor(0xFF114455);
            return convertView;
        }
    }

    /**
     * Rejects any edit whose resulting number would fall outside a min to max range, with both
     * bounds given as decimal strings.
     */
    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate number is the existing text with the new characters appended,
                // whatever the cursor position. Returning null keeps the edit, while the empty
                // string on the last line drops it.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException e) {
                LogQ.logException(e);
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order. For example, isInRange(9, 1, 5) and isInRange(1,
            // 9, 5) both return true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
