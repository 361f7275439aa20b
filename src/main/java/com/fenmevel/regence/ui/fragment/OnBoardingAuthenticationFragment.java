/*
 * Collects a member ID and date of birth, checks them against the server and sends the user to the
 * next onboarding step. Pressing next validates both fields and then chains requests through the
 * shared mRequestType field: onboarding status, then white-label theme, then, for status 0 or 1,
 * patient authentication. onSuccess switches on that field, so each request must set it before the
 * call is made. The stored status then picks account creation, the login activity or a pin
 * activity. Two static flags record which activity was launched, so onResume can open the matching
 * fragment when the user comes back.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingAuthenticationFragment extends Fragment implements
        View.OnClickListener, RequestCallback {
    private EditText memeberIdView;
    /**
     * Date of birth in the year-month-day order sent to the API. It stays null until a date is
     * picked or restored from QCStore, and updateCredentials treats null as an empty field.
     */
    private StringBuilder dobString;
    /**
     * Label showing the date in month-day-year order. It is only for display; the value sent to
     * the server comes from dobString.
     */
    private TextView dobTextView;
    private Calendar datePickerCal = Calendar.getInstance();
    private TextView errorMsgView;
    private ProgressDialog mProgressDialog;
    private AppPrefs prefs;
    /**
     * Onboarding status saved by askForPin, so onResume can pass it to redirectToNextScreen after
     * the pin activity returns.
     */
    private int nextScreenToBelaunched;
    /**
     * Static, so it is shared by every instance. Set when the login activity is started, and
     * cleared by openSetPinScreen when onResume reacts to it.
     */
    private static boolean onLoginScreen;
    /**
     * Static, set when the pin activity is started. redirectToNextScreen clears it, so the
     * redirect runs only once per launch.
     */
    private static boolean onPinScreen;
    /**
     * Records which request is outstanding. onSuccess decides how to parse the response from this
     * field, not from the request code.
     */
    private RequestType mRequestType;
    private ScrollView scrollView;
    private View mView;
    private Tracker mTracker;

    /**
     * Set in onPause and cleared in onStart and onResume. If the authentication reply arrives
     * while the fragment is paused, the fragment transaction in launchNextScreen is skipped.
     */
    private boolean IsPauseCall = false;

    /**
     * One constant per server call made here. UPDATESTATUS is never assigned in this class.
     */
    private enum RequestType {
        AUTHTENTICATION, ONBORDINGSTATUS, WHITE_LABELLING, UPDATESTATUS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater
                .inflate(R.layout.f_onboarding_authentication, null);
        // prefs must be set before init and before the routing below, because both read from it.
        prefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        GoogleAyaltics.screenEventTracker(getActivity(), "OPEN_AUTHENTICATE");
        Log.d("Value", "onCreateView()");
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.GONE);
        ((OnBoardingActivity) getActivity()).mToolbarRestBtn
                .setVisibility(View.GONE);
        // Copies the device token held in QCStore into persistent preferences each time the view
        // is created.
        AppPrefs.getAppPrefs(getActivity()).savedeiceId(QCStore.getStore().getDeviceToken());
        // Routing on entry: coming back from the foreground activity goes straight to login.
        // Otherwise a pending pin-auth flag opens the pin fragment, and the flag is cleared so it
        // does not fire twice.
        if (prefs.isComeFromForgroundActivity()) {
            openloginActivity();
        } else if (QCStore.getStore().isOpenPinAuthForComplete()) {
            ((OnBoardingActivity) getActivity())
                    .openFragment(new PinAuthenticationFragment());
            QCStore.getStore().setIsOpenPinAuthForComplete(false);
        }
        return mView;
    }

    /**
     * Binds the views, click listeners, font and theme, and then refills the fields from QCStore.
     * It runs again after each rotation, so every view reference here is replaced by the new
     * inflation.
     */
    private void init(View view) {
        memeberIdView = (EditText) view
                .findViewById(R.id.ob_authentication_et_menber_id);


        memeberIdView.setOnClickListener(this);

        scrollView = (ScrollView) view.findViewById(R.id.onbording_authentication_scroll_view);

        errorMsgView = (TextView) view.findViewById(R.id.error_msg);
        dobTextView = (TextView) view
                .findViewById(R.id.ob_authentication_ed_dob);
        View nextButton =  view
                .findViewById(R.id.ob_authentication_btn_next);
        nextButton.setOnClickListener(this);

        WhiteLabelUtility.changeButtonTheameToBCBS(getActivity(), nextButton);
        dobTextView.setOnClickListener(this);
        view.findViewById(R.id.internetloader_error).setOnClickListener(this);
        // Setting the font explicitly.
        Typeface typeface = Utils.getTypeface(getActivity(),
                getString(R.string.font_expo_regular));
        Utils.setTypeface(R.id.ob_authentication_et_menber_id, typeface, view,
                null);

        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(view);
        }

        // A restored DOB also fills dobString, so a stored date passes validation without opening
        // the picker again.
        if (QCStore.getStore().getDOB() != null && !QCStore.getStore().getDOB().isEmpty()) {
            dobTextView.setText(QCStore.getStore().getDOB());
            dobString = new StringBuilder().append(QCStore.getStore().getDOB().toString());
            dobTextView.setTextColor(getResources().getColor(R.color.app_text_color));
            Utils.highLightedFields(dobTextView);
        }

        if (QCStore.getStore().getMemberId() != null && !QCStore.getStore().getMemberId().isEmpty()) {
            memeberIdView.setText(QCStore.getStore().getMemberId());
            memeberIdView.setTextColor(getResources().getColor(R.color.app_text_color));
            Utils.highLightedFields(memeberIdView);
        }

        // Replaces the scroll bar thumb styling on the new ScrollView. It is repeated in
        // onActivityCreated and onResume because the view may have changed in between.
        if(scrollView!=null){
            ChangeColorScrollBar(scrollView, null, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Value", "onActivityCreated()");

        // Combining no-suggestions with visible-password keeps the keyboard from offering
        // suggestions while still showing the typed characters.
        memeberIdView.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        ChangeColorScrollBar(scrollView, null, getActivity());
    }

    //API's Calling
    private void pingForWhiteLabellingData() {
        // Same pattern as the other request methods: with a connection it shows the form, sets the
        // request type and starts the call; without one it swaps the form for the connection error
        // panel. dobString must be non-null by now, which holds because this only runs after a
        // validated onboarding status call.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(true);
            mRequestType = RequestType.WHITE_LABELLING;
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForWhiteLabellingData(memeberIdView.getText().toString(),
                    dobString.toString(), this);
        } else {
            showComponent(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout in place instead of recreating the fragment, keeping the typed
        // values across the orientation change.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        // The member ID and label text are read from the old views before re-inflating, because
        // init rebinds the fields to the new views.
        viewGroup.removeAllViewsInLayout();
        String memberId = memeberIdView.getText().toString();
        String dob = dobTextView.getText().toString();
        mView = inflater.inflate(
                R.layout.f_onboarding_authentication, viewGroup, true);
        init(mView);
        memeberIdView.setText(memberId);
        // The label text is copied back unless it still reads "Date of birth" (compared ignoring
        // case). dobString itself is a field and survives without being copied.
        if (!dob.equalsIgnoreCase("Date of birth")) {
            dobTextView.setText(dob);
            dobTextView.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            Utils.highLightedFields(dobTextView);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ob_authentication_btn_next:
                GoogleAyaltics.intractionEventTrackUtility(getActivity(), "OPEN_AUTHENTICATE",
                        "OPEN_AUTHENTICATE", "OPEN_AUTHENTICATE");
                updateCredentials();
                break;
            case R.id.ob_authentication_ed_dob:
                launchDatePickerDialog();
                break;
            case R.id.ob_authentication_et_menber_id:
                showErrorMsg(false);
                break;
            // Tapping the connection error panel retries the whole validation and request chain
            // from the start.
            case R.id.internetloader_error:
                updateCredentials();
                break;
            default:
                break;
        }
    }

    /**
     * Validation order: the member ID is checked first, then the date, so only one field is
     * outlined per press. For example, an empty ID with a picked date outlines the ID field only.
     * Valid input stores the DOB in QCStore and starts the onboarding status call.
     */
    private void updateCredentials() {
        String memberId = memeberIdView.getText().toString();
        String dob;
        if (memberId.equalsIgnoreCase("") && dobString == null) {
            highLightErrorFields(memeberIdView);
        } else if (memberId.equalsIgnoreCase("")) {
            highLightErrorFields(memeberIdView);
        } else if (dobString == null) {
            highLightErrorFields(dobTextView);
        } else {
            dob = dobString.toString();
            if (dob.equalsIgnoreCase("Date of Birth")) {
                highLightErrorFields(dobTextView);
            } else {
                // Saves the DOB to QCStore only when the label shows text. The request below still
                // uses dob either way.
                if (!(dobTextView.getText().toString() == null) && !dobTextView.getText().toString().equals("")) {
                    dob = dobString.toString();
                    QCStore.getStore().setDOB(dob);
                }
                pingOnBordingStatusApi(dob, memeberIdView.getText().toString());
            }
        }
    }

    //PINGED FOR ONBORDING STATUS
    private void pingOnBordingStatusApi(String dob, String memberid) {

        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(true);
            // Clears any saved user email before a new lookup. The member ID and DOB are written
            // to prefs because pingServer reads them from there later.
            QCStore.getStore().saveUserEmail(null);
            mRequestType = RequestType.ONBORDINGSTATUS;
            prefs.saveMemberId(memberid);
            prefs.saveDob(dob);
            mProgressDialog = QCUtility
                    .customDialog(getActivity());
            QuantifiedAPI.onBordingStatus(memberid, dob, this);
        } else {
            showComponent(false);
        }
    }

    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(true);
            mRequestType = RequestType.AUTHTENTICATION;
            mProgressDialog = QCUtility
                    .customDialog(getActivity());
            // Authentication uses the values saved in prefs by pingOnBordingStatusApi, not the
            // current field contents.
            QuantifiedAPI.requestAuthenticatePatient(prefs.getMemberId(),
                    prefs.getDob(), this);
        } else {
            showComponent(false);
        }
    }

    /**
     * Styles the vertical scroll bar. Padding and thumb size come from dimension resources (0 and
     * 5 when context is null), and fading is turned off so the bar stays visible. Through
     * reflection it reaches View's private scroll cache and calls setVerticalThumbDrawable with a
     * flat rectangle. Any exception, for example a missing private field, is printed, and the
     * remaining steps, including the delayed re-enable, are skipped.
     */
    public void ChangeColorScrollBar(ScrollView Scroll, String Color1, Context context) {
        if (Scroll != null) {
            try {
                int padding = 0;
                int size = 5;
                if (context != null) {
                    padding = (int) context.getResources().getDimension(R.dimen.app_scroll_padding);
                    size = (int) context.getResources().getDimension(R.dimen.app_scroll_size);
                }
                Scroll.setPadding(0, 0, padding, 0);
                Scroll.setScrollBarSize(size);
                Scroll.setScrollbarFadingEnabled(false);

                Field mScrollCacheField = View.class
                        .getDeclaredField("mScrollCache");
                mScrollCacheField.setAccessible(true);

                Object mScrollCache = mScrollCacheField.get(Scroll);

                Field scrollBarField = mScrollCache.getClass()
                        .getDeclaredField("scrollBar");
                scrollBarField.setAccessible(true);
                Object scrollBar = scrollBarField.get(mScrollCache);

                Method method = scrollBar.getClass().getDeclaredMethod(
                        "setVerticalThumbDrawable", Drawable.class);
                method.setAccessible(true);

                Drawable[] layers = new Drawable[1];
                ShapeDrawable shape = new ShapeDrawable(new RectShape());
                if (Color1 != null) {
                    shape.getPaint().setColor(Color.parseColor("#114455"));

                } else {
                    shape.getPaint().setColor(Color.parseColor("#114455"));
                }
                layers[0] = shape;

                // Outside landscape the bar is hidden at first. The posted task re-enables it
                // after 200 ms only if QCUtility.canScroll reports the content can scroll, so
                // short content shows no bar.
                if (QCUtility.getScreenOrientation(getActivity()) != Configuration.ORIENTATION_LANDSCAPE) {
                    //setting it scrollbar disable initially and after 200m sec enable it.
                    Scroll.setVerticalScrollBarEnabled(false);
                    Scroll.invalidate();
                }

                Scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Scroll != null) {
                            Scroll.setVerticalScrollBarEnabled(QCUtility.canScroll(Scroll));

                            Scroll.invalidate();
                        }
                    }
                },200);

                // The one-element Drawable array fills the varargs parameter, so the rectangle
                // becomes the single argument to setVerticalThumbDrawable.
                method.invoke(scrollBar, layers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The form, next button and screen tag are shown together, and the connection error panel
     * always takes the opposite state.
     */
    private void showComponent(boolean doShow) {
        mView.findViewById(R.id.onbording_authentication_scroll_view).setVisibility(
                doShow ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.ob_authentication_btn_next).setVisibility(
                doShow ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.tv_screen_tag).setVisibility(
                doShow ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.internet_connection_error).setVisibility(
                doShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the empty-fields error message and outlines the given field in red.
     * @param view the field to highlight
     */
    private void highLightErrorFields(View view) {
        if (view != null) {
            errorMsgView.setText(getResources().getString(
                    R.string.error_msg_authentication_empty_fields));
            showErrorMsg(true);

            // Assumes the field background's current drawable is a GradientDrawable; any other
            // type throws ClassCastException. mutate stops the 3 px stroke from changing other
            // views that share the same drawable state.
            GradientDrawable gd = (GradientDrawable) view.getBackground()
                    .getCurrent();
            gd.mutate();
            gd.setStroke(3, Color.parseColor("#e50000"));
        }
    }

    private void showErrorMsg(boolean doShow) {
        // INVISIBLE keeps the message's space in the layout, so hiding it does not shift the
        // fields.
        errorMsgView.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void launchDatePickerDialog() {

        // The dialog opens on datePickerCal. That starts at the current date and then holds the
        // last date picked, so reopening shows the earlier choice.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.style_date_picker,
                datePickerListener, datePickerCal.get(Calendar.YEAR),
                datePickerCal.get(Calendar.MONTH),
                datePickerCal.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            datePickerCal.set(Calendar.YEAR, selectedYear);
            datePickerCal.set(Calendar.MONTH, selectedMonth);
            datePickerCal.set(Calendar.DAY_OF_MONTH, selectedDay);
            dobTextView.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            // Calendar months are zero-based, so one is added. For 5 March 1990 the listener
            // receives 1990, 2, 5; dobString joins 1990, 3 and 5 with hyphens, each formatted by
            // FormatterUtility.formateUptoOneDigit, and the label shows 3-5-1990 with a trailing
            // space.
            dobString = new StringBuilder().append(
                    FormatterUtility.formateUptoOneDigit(selectedYear))
                    .append("-")
                    .append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1))
                    .append("-")
                    .append(FormatterUtility.formateUptoOneDigit(selectedDay));

            dobTextView
                    .setText(new StringBuilder()
                            .append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1))
                            .append("-")
                            .append(FormatterUtility.formateUptoOneDigit(selectedDay))
                            .append("-")
                            .append(FormatterUtility.formateUptoOneDigit(selectedYear))
                            .append(" "));
            showErrorMsg(false);
            Utils.highLightedFields(dobTextView);
        }
    };

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status code of -1 returns before the progress dialog is dismissed or the request type
        // is read.
        if (statusCode == -1) {
            return;
        }
        removeProgressBar();
        switch (mRequestType) {
            case ONBORDINGSTATUS:
                String onBordingStatus;
                // on_boarding_status comes as a string and is parsed to an int. A missing key
                // throws JSONException out of onSuccess, and a non-numeric value throws
                // NumberFormatException.
                onBordingStatus = response.getString("on_boarding_status");
                int onBordingIntValue = Integer.parseInt(onBordingStatus);
                QCStore.getStore().setOnBpoardingStatus(onBordingIntValue);

                String careGiverEmail = null;
                String careGiverNamel = null;

                // The caregiver fields are optional. A missing or unreadable one is saved as null,
                // which overwrites any earlier value in QCStore.
                try {
                    if (response.has("caregiver_email")) {
                        careGiverEmail = response.getString("caregiver_email");
                    }
                } catch (JsonParseException | JSONException e1) {
                    LogQ.logException(e1);
                }

                try {
                    if (response.has("caregiver_name")) {
                        careGiverNamel = response.getString("caregiver_name");
                    }
                } catch (JsonParseException | JSONException e1) {
                    LogQ.logException(e1);
                }
                QCStore.getStore().saveCaregiverEmail(careGiverEmail);
                QCStore.getStore().saveCaregiverName(careGiverNamel);
                pingForWhiteLabellingData();
                break;
            case AUTHTENTICATION:
                Integer.parseInt(response.getString("registered"));
                // When the reply arrives while the fragment is paused, no transaction is made.
                if(!IsPauseCall)
                {
                    launchNextScreen();
                }

                onDestroy();
                break;
            case WHITE_LABELLING:
                // A missing org_theme object throws before onOnbordingAPISuccessful, so the status
                // routing does not run.
                JSONObject object = response.getJSONObject("org_theme");
                parseAndSaveOrgThemeData(object);
                onOnbordingAPISuccessful();
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        IsPauseCall = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        IsPauseCall = true;
    }

    /**
     * Routes on the status saved by the first call. 0 and 1 go on to authentication, 3 opens
     * login, and any other value goes through askForPin. For example, status 6 with a pin set
     * starts the pin activity and later opens user information page 3.
     */
    private void onOnbordingAPISuccessful() {
        int onBordingIntValue;
        onBordingIntValue = QCStore.getStore().getOnBordingStatus();
        switch (onBordingIntValue) {
            case 0:
            case 1:
                mRequestType = RequestType.AUTHTENTICATION;
                pingServer();
                break;
            case 3:
                openloginActivity();
                break;
            default:
                askForPin(onBordingIntValue);
                break;
        }
    }

    /**
     * Each getString throws JSONException when its key is missing. A theme without any of these
     * keys therefore saves neither the button colour nor the logo URL, and setLogo is not called.
     */
    private void parseAndSaveOrgThemeData(JSONObject jsonObject) {
        try {
            jsonObject.getString("org_name");
            jsonObject.getString("nurse_description");
            jsonObject.getString("org_city");
            jsonObject.getString("nurse_logo");
            jsonObject.getString("org_contact_number");
            String btnColor = jsonObject.getString("button_color");
            jsonObject.getString("org_status");
            jsonObject.getString("org_address");
            String orgLogo = jsonObject.getString("org_logo");
            prefs.saveWLButtonColor(btnColor);
            prefs.saveWLOrganisationLogoURL(orgLogo);
            ((OnBoardingActivity) getActivity()).setLogo();

        } catch (JSONException e) {
            LogQ.logException(e);
        }

    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response,
                          Throwable throwable) {
        // If response is null, or its message is null, the error view keeps its previous text but
        // is still made visible. A missing message key falls back to the generic authentication
        // error.
        removeProgressBar();

        if (response != null) {
            try {
                String message = response.get("message").toString();
                if (message != null) {
                    errorMsgView.setText(Html.fromHtml(message));
                }
            } catch (JSONException e) {
                LogQ.logException(e);
                errorMsgView.setText(getResources().getString(R.string.ob_auth_error_msg));
            }
        }
        showErrorMsg(true);
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * The null and isShowing checks let onSuccess, onFailure and onFinish each call this for the
     * same request without error.
     */
    public void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Clearing onLoginScreen first stops later onResume calls from opening the pin fragment again.
     */
    private void openSetPinScreen() {
        onLoginScreen = false;
        ((OnBoardingActivity) getActivity())
                .openFragment(new PinAuthenticationFragment());
    }

    /**
     * The login activity gets an extra marking it as started from onboarding. Setting
     * onLoginScreen makes onResume open the pin fragment once the user comes back.
     */
    private void openloginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("cameFromOB",true);
        startActivity(intent);
        prefs.updateLauncherScreenStatus(true);
        onLoginScreen = true;
    }
    /**
     * Runs on return from the login or pin activity and acts on whichever static flag is set. A
     * pending forgot-pin preference is moved into QCStore and cleared before the pin fragment
     * opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        IsPauseCall = false;
        Log.d("Value", "OnResume()");
        if (onPinScreen) {
            redirectToNextScreen(nextScreenToBelaunched,
                    (OnBoardingActivity) getActivity());
        }
        if (onLoginScreen) {
            if (prefs.isForgotPinStatus()) {
                prefs.updateForgotPinStatus(false);
                QCStore.getStore().setIsForgotPinStatus(true);
            }
            openSetPinScreen();
        }
        if(scrollView!=null){
            ChangeColorScrollBar(scrollView, null, getActivity());
        }
    }

    /**
     * Without a saved pin, the user is sent to login instead, and the status is not recorded.
     */
    private void askForPin(int nextScreenToBelaunched) {
        if (prefs.isPinSet()) {
            this.nextScreenToBelaunched = nextScreenToBelaunched;
            launchPinScreen();
        } else {
            openloginActivity();
        }
    }

    private void launchPinScreen() {
        LogQ.d("Foreground", "cameFromAuth");
        Intent intent = new Intent(getActivity(), ForegroundActivity.class);
        intent.putExtra("cameFromOnBoarding", true);
        startActivity(intent);
        prefs.updateLauncherScreenStatus(true);
        onPinScreen = true;
    }

    /**
     * Static so it can be called without a fragment instance. It clears onPinScreen first, then
     * maps statuses 3 to 7 onto user information pages 0 to 4. Status 8 opens the first
     * assessment, 9 completes onboarding, and any other value does nothing.
     */
    public static void redirectToNextScreen(int nextScreenToBelaunched,
                                            OnBoardingActivity activity) {
        onPinScreen = false;
        switch (nextScreenToBelaunched) {
            case 3:
                activity.openFragment(OnBoardingUserInformation.getInstance(0));
                break;
            case 4:
                activity.openFragment(OnBoardingUserInformation.getInstance(1));
                break;
            case 5:
                activity.openFragment(OnBoardingUserInformation.getInstance(2));
                break;
            case 6:
                activity.openFragment(OnBoardingUserInformation.getInstance(3));
                break;
            case 7:
                activity.openFragment(OnBoardingUserInformation.getInstance(4));
                break;
            case 8:
                activity.openFragment(new OnBoardingFirstAssessment());
                break;
            case 9:
                activity.onBoradingCompletion();
                break;
            default:
                break;
        }

    }
    /**
     * Passes the member ID from the field and the DOB in API order to the account creation
     * fragment. dobString is non-null here because authentication only follows a validated
     * submission.
     */
    private void launchNextScreen() {
        String memberId = memeberIdView.getText().toString();
        String dob = dobString.toString();
        ((OnBoardingActivity) getActivity())
                .openFragment(OnBoardingCreatePatientAccFragment.getInstance(memberId, dob));
        prefs.updateLauncherScreenStatus(true);
    }

    public class OnTextChangeListener {
        public void onTextChange() {
        }
    }
}
