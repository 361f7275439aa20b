/*
 * Closes the blood-pressure part of the health assessment by showing either the stored feedback
 * message or, when the emergency flag in AppPrefs is set, a full-screen care-team dialog. The
 * feedback text comes from the shared TimePickerModel singleton. The dialog sends a care-team
 * request whose response reaches onSuccess, is parsed with Gson and fills the first doctor's name,
 * address and phone into the dialog's views. The next button and the dialog's back and later
 * buttons each clear the model's feedback, set the global screen to the medication record step and
 * notify the listener set through setDismissListener, which must be attached beforehand.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthAssessmentBPCompletionScreen extends Fragment implements FragmentDissmissListener , View.OnClickListener
  , RequestCallback , DialogInterface.OnKeyListener {

  private TextView mNextView;
  private View mTittleDivider;
  private TextView mBpCompletionText;
  private TextView mtittleView;
  private RelativeLayout mRootContainer;
  private String mFeedbackMessage = null;
  private ProgressDialog mProgressDialog;
  private TimePickerModel mTimePickerModel;
  private Dialog mRiskFactorDialog;
  private TextView errorMsg;
  private TextView mRiskFactorNameTv;
  private TextView mRiskFactorAddressTv;
  private TextView mRiskFactorPhTv;
  private TextView mRiskFactorFeed;
  private ProgressBar dialogProgressBar;
  private FragmentDissmissListener dismissListener;
  private FenmeVelImageLoader mImageLoader;
  private AppPrefs mPrefs;
  public HealthAssessmentBPCompletionScreen() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {

    View mView = inflater.inflate( R.layout.f_health_assessment_bp_completion , null );
    // Prefs must be loaded before init, which reads the button color and the first-assessment flag
    // from them.
    mPrefs = AppPrefs.getAppPrefs( getActivity() );
    init( mView );
    GoogleAyaltics.intractionEventTrackUtility( getActivity(), getString( R.string.health_ass_bp ), "FDC_PART2_COMPLETE",
      "FDC_PART2_COMPLETE" );
    mTimePickerModel = TimePickerModel.getInstance();
    mFeedbackMessage = mTimePickerModel.getFeedmessage();
    // The emergency flag is cleared before the dialog is shown, so the dialog appears once each
    // time the flag is set, and the title area keeps its layout defaults in this branch. A
    // non-null, non-empty message is rendered as HTML in the title; otherwise the title, divider
    // and container are hidden.
    if( mPrefs.isEmergencyScreenDisplay() ) {
      mPrefs.updateEmergencyScreenDisplay( false );
      launchRiskFactorDialog();
    } else if( mFeedbackMessage != null && !mFeedbackMessage.equals( "" ) ) {
      mtittleView.setText( Html.fromHtml( mFeedbackMessage ) );
      mtittleView.setVisibility( View.VISIBLE );
      mTittleDivider.setVisibility( View.VISIBLE );
      mRootContainer.setVisibility( View.VISIBLE );
    } else {
      mtittleView.setVisibility( View.GONE );
      mTittleDivider.setVisibility( View.GONE );
      mRootContainer.setVisibility( View.GONE );
    }
    return mView;
  }

  /**
   * @param mView Initialization screen.
   */
  private void init(View mView) {

    // init runs again after rotation, so the global screen marker is reasserted each time the
    // layout is rebuilt.
    Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBORBP_COMPLETE;
    ScrollView scrollView = (ScrollView) mView.findViewById( R.id.sl_root_view );
    QCUtility.ChangeColorScrollBar( scrollView, mPrefs.getWLButtonColor(), getActivity() );

    mNextView = (TextView) mView.findViewById( R.id.h_ass_next_tv );
    mBpCompletionText = (TextView) mView.findViewById( R.id.completion_text );
    mtittleView = (TextView) mView.findViewById( R.id.bp_completion_tv );
    mTittleDivider = mView.findViewById( R.id.tille_divider );
    mRootContainer = (RelativeLayout) mView.findViewById( R.id.completion_root_container );
    mNextView.setOnClickListener( this );
    WhiteLabelUtility.changeButtonTheame( getActivity(), AppPrefs.getAppPrefs( getActivity() ), mNextView );

    ( (QCActivity) getActivity() ).setupUI( mView );
    /*if assessment is complete previously then do not show the text msg */

    if( mPrefs.isFirstHealthAssessmentComplete() ) {
      mBpCompletionText.setVisibility( View.GONE );
    } else {
      mBpCompletionText.setVisibility( View.VISIBLE );
    }
  }

  /**
   * Called when the screen orientation changes.
   *
   * @param newConfig New configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged( newConfig );
    LayoutInflater inflater = LayoutInflater.from( getActivity() );
    populateViewForOrientation( inflater, (ViewGroup) getView() );
  }

  /**
   * It is used to add the view to dynamically according to orientation change..
   */
  private void populateViewForOrientation(LayoutInflater inflater , ViewGroup viewGroup) {
    // The title text and the title and container visibility are read from the old views before
    // they are removed. init looks up fresh views, which would otherwise show the layout defaults.
    CharSequence tittle = mtittleView.getText();
    int tittleVisibility = mtittleView.getVisibility();
    int rootVisibility = mRootContainer.getVisibility();
    viewGroup.removeAllViewsInLayout();
    View subview = inflater.inflate( R.layout.f_health_assessment_bp_completion , viewGroup , true );
    init( subview );
    mtittleView.setText( tittle );
    mtittleView.setVisibility( tittleVisibility );
    mRootContainer.setVisibility( rootVisibility );
  }

  /**
   * It is used to display the RiskFactor Dialog.
   */

  private void launchRiskFactorDialog() {

    Dialog dlg = riskFactorDialog();

    Window window = dlg.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();

    // The dialog sits at the bottom of the window and is sized to fill it in both directions.
    wlp.gravity = Gravity.BOTTOM;
    wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes( wlp );

    dlg.show();
  }

  private Dialog riskFactorDialog() {

    // The dialog is kept in a field so the button handlers and the care team response can reach
    // its views.
    mRiskFactorDialog = new Dialog( getActivity(), R.style.style_dialog );
    mRiskFactorDialog.setContentView( R.layout.f_health_assessment_caregive_details );

    ScrollView scrollView = (ScrollView) mRiskFactorDialog.findViewById( R.id.sl_root_view );
    QCUtility.ChangeColorScrollBar( scrollView, AppPrefs.getAppPrefs( getActivity() ).getWLButtonColor(), getActivity() );

    mImageLoader = FenmeVelImageLoader.getInstance( getActivity() );
    ImageView toolbarCompanylogo = (ImageView) mRiskFactorDialog.findViewById( R.id.risk_factor_company_logo );
    // The organisation logo URL from prefs is loaded, with the bundled company logo as the
    // fallback image.
    mImageLoader.displayImage( mPrefs.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo );

    // The request is sent before the text views below are looked up. Their values are filled in
    // only when setRiskValueData runs on a care team response.
    pingcareGiverApi();

    TextView mLater = (TextView) mRiskFactorDialog.findViewById( R.id.h_ass_caregiver_profile_later );
    TextView mCall = (TextView) mRiskFactorDialog.findViewById( R.id.h_ass_caregiver_profile_call );
    mRiskFactorNameTv = (TextView) mRiskFactorDialog.findViewById( R.id.getprofile_tv_name );
    mRiskFactorAddressTv = (TextView) mRiskFactorDialog.findViewById( R.id.h_ass_care_giver_address_tv );
    mRiskFactorPhTv = (TextView) mRiskFactorDialog.findViewById( R.id.h_ass_care_giver_phone_tv );
    mRiskFactorFeed = (TextView) mRiskFactorDialog.findViewById( R.id.h_ass_care_giver_feed );
    dialogProgressBar = (ProgressBar) mRiskFactorDialog.findViewById( R.id.progressbar );
    mRiskFactorFeed.setText( mFeedbackMessage );
    mRiskFactorDialog.setOnKeyListener( this );

    ImageView ImageBackBack = (ImageView) mRiskFactorDialog.findViewById( R.id.tool_bar_back );
    ImageBackBack.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mRiskFactorDialog.dismiss();
        // Back and later both dismiss the dialog, clear the feedback and advance through
        // onDismissFragment, which clears it again.
        mTimePickerModel.feedClear();
        onDismissFragment();
      }
    } );

    mLater.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mRiskFactorDialog.dismiss();
        mTimePickerModel.feedClear();
        onDismissFragment();
      }
    } );

    mCall.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mRiskFactorDialog.dismiss();

      }
    } );

    // This second listener replaces the one set just above. Tapping call therefore starts a call
    // to the displayed phone number and leaves the dialog open.
    mCall.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callToDocotor( mRiskFactorPhTv.getText().toString() );
      }
    } );

    return mRiskFactorDialog;
  }

  private void callToDocotor(String phno) {

    // The prefs status flag is raised before the dialer launches with request code 305. It is
    // lowered again if no activity can take ACTION_CALL, or if the call permission is missing and
    // SecurityException is thrown.
    AppPrefs.getAppPrefs( getActivity() ).updateImageUploadStatus( true );
    Intent callIntent = new Intent( Intent.ACTION_CALL );
    callIntent.setData( Uri.parse( "tel:" + phno ) );
    try {
      startActivityForResult( callIntent, 305 );
    } catch (ActivityNotFoundException | SecurityException e) {
      AppPrefs.getAppPrefs( getActivity() ).updateImageUploadStatus( false );
      LogQ.logException( e );
    }
  }

  private void pingcareGiverApi() {
    // Without a network connection no request is sent, and the dialog keeps its progress bar and
    // empty fields.
    if( QCUtility.haveNetworkConnection( getActivity() ) ) {
      mProgressDialog = QCUtility.customDialog( getActivity() );
      QuantifiedAPI.requestForCareTeam( QCStore.getStore().getAccessToken(),
        QCStore.getStore().getUserId(), this );
    }
  }

  @Override
  public void onDismissFragment() {
    // screenType runs first, so the model is cleared and the next screen is chosen before the
    // listener reacts.
    screenType();
    dismissListener.onDismissFragment();
  }

  private void screenType() {
    // Unlike the BP-average screen, this step always leads to the medication record screen, after
    // emptying the feedback message and clearing the model's feed data.
    mTimePickerModel.setFeedmessage( "" );
    QCUtility.hideKeyboard( getActivity() );
    mTimePickerModel.feedClear();
    Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
  }

  @Override
  public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {

    dismissListener = fragmentDissmissListener;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.h_ass_next_tv : {
        mTimePickerModel.feedClear();
        onDismissFragment();
      }
      break;
    }
  }

  @Override
  public void onSuccess(int mRequestCode , int statusCode , JSONObject response) throws JSONException {
    // A status of -1 is ignored entirely, and the progress dialog stays as it is. Any other status
    // removes the progress dialog; the care team request then fills the dialog, while any other
    // request code just reveals the root container.
    if( statusCode != -1 ) {
      removeProgressBar();
      if( mRequestCode == HttpConstants.KEY_REQUEST_CARE_TEAM ) {
        setRiskData( response );
      } else {
        mRootContainer.setVisibility( View.VISIBLE );
      }
    }
  }

  @Override
  public void onFailure(int mRequestCode , int statusCode , JSONObject response , Throwable throwable) {
    removeProgressBar();
  }

  @Override
  public void onFinish(int mRequestCode) {
  }

  /**
   * Remove the progress dialog if it is showing.
   */

  private void removeProgressBar() {
    // mProgressDialog stays null when no request was sent, and a dialog that is no longer showing
    // is left alone.
    if( mProgressDialog != null && mProgressDialog.isShowing() ) {
      mProgressDialog.dismiss();
    }

  }

  /**
   * It is used to set the Risk data value.
   *
   * @param response Care team response.
   */
  private void setRiskData(JSONObject response) {
    try {
      Gson obGson = new Gson();
      // The JSON object is turned back into a string so Gson can map it onto the model. A
      // malformed body is only logged, and the dialog keeps its progress bar.
      CareTeamResponseModel careTeamResponseModel = obGson.fromJson( response.toString(), CareTeamResponseModel.class );
      setRiskValueData( careTeamResponseModel );
    } catch (JsonParseException e) {
      LogQ.logException( e );
    }
  }

  /**
   * It is used to set the Risk data value.
   *
   * @param careTeamResponseModel Parsed care team response.
   */
  private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
    // Only the first doctor is used. With first name Ana and last name Lee the name reads "Dr. Ana
    // Lee"; with no first name it reads "Dr. Lee". An empty or missing doctor list changes
    // nothing, so the progress bar keeps spinning.
    String resultname = "Dr. ";
    if( careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0 ) {
      if( careTeamResponseModel.getDoctors().get( 0 ).getFirst_name() != null ) {
        String firstName = careTeamResponseModel.getDoctors().get( 0 ).getFirst_name() + " ";
        resultname = resultname + firstName;
      }
      if( careTeamResponseModel.getDoctors().get( 0 ).getLast_name() != null ) {
        String lastName = careTeamResponseModel.getDoctors().get( 0 ).getLast_name();
        resultname = resultname + lastName;
      }
      mRiskFactorNameTv.setText( resultname );
      dialogProgressBar.setVisibility( View.GONE );
      // Address, city, state and zip are combined by Utils.getFormattedAddress, and the result is
      // rendered as HTML.
      String address = careTeamResponseModel.getDoctors().get( 0 ).getAddress();
      String city = careTeamResponseModel.getDoctors().get( 0 ).getCity();
      String state = careTeamResponseModel.getDoctors().get( 0 ).getState();
      String zipcode = careTeamResponseModel.getDoctors().get( 0 ).getZip_code() + "";
      address = Utils.getFormattedAddress( address, city, state, zipcode );
      mRiskFactorAddressTv.setText( Html.fromHtml( address ) );
      mRiskFactorPhTv.setText( careTeamResponseModel.getDoctors().get( 0 ).getMobile_number() );
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog , int keyCode , KeyEvent event) {
    // Returning true consumes only the back key, so the dialog cannot be closed with it and the
    // user must use its own buttons; other keys pass on.
    return keyCode == KeyEvent.KEYCODE_BACK;
  }
}
