/*
 * Shows one message thread and lets the user reply to it or archive it. onCreate reads the parent
 * id, category and message id from the intent, then either reuses the JSON saved in the instance
 * state or requests the thread from the server. resetData parses the JSON with Gson: element 0
 * fills the header, and every later element becomes an inflated trail row. mRequestType is shared
 * between the click handler and onSuccess, so one callback can tell a read response from an
 * archive response. The raw JSON and the progress-dialog flag are kept in the saved state, so a
 * recreated screen re-renders without a new request.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.ReadTrailMessage;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadMessageActivity extends QCActivity implements   View.OnClickListener {

    private static final String KEY_JSON_RESPONSE = "json_response";

    /**
     * Raw JSON of the last thread. It is written in resetData and saved in onSaveInstanceState so
     * hitServer can render from it instead of refetching.
     */
    private String mStrResponse;
    private TextView btnArchive, btnReply;
    private String mainParentId, messageId;
    private RelativeLayout mInternetConnectionLayout;
    private ImageView mInternerConnectionErrorImg;
    private LinearLayout mTrailMessageListLayout;
    private ProgressDialog mProgressDialog;
    private View mRootLayout;
    private ScrollView scrollView;
    /**
     * True while a request is in flight. It is saved with the instance state so a recreated screen
     * can show the dialog again.
     */
    private boolean isProgressBarDisplay;
    private Toolbar toolbar;
    private String messagetype;
    /**
     * READ_MESSAGE for thread loads and ARCHIVE_MESSAGE_REQUEST after an archive tap. onSuccess
     * branches on it because both requests share this activity as their callback.
     */
    private RequestType mRequestType;
    /**
     * Filled from mainParentId on each archive tap and sent whole with the archive request.
     */
    private ArrayList<Integer> mArchiveMessageIdList;
    private ReadTrailMessage readTrailDetails;
    private TextView mBackTV;
    private String email;
    public static final String MAIN_PARENT_ID = "main_parent_id";
    public static final String PARENTID = "ParentId";
    public static final String ID_MESSAGE = "messageId";
    private static final String MESSGAE_CATOGERY = "msg_cat";
    private AppPrefs appPrefs;
    private CircularImageView mToUserProfileImage;
    private MSG_TYPE msgType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_read_message);
        // Only the main parent id is read through the Bundle null check. messageId is later passed
        // to Integer.parseInt in pingServer.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                mainParentId = bundle.getString(MAIN_PARENT_ID);
            messagetype = getIntent().getStringExtra(MESSGAE_CATOGERY);
            messageId = getIntent().getStringExtra(ID_MESSAGE);


        }
        mArchiveMessageIdList = new ArrayList<Integer>();
        mRequestType = RequestType.READ_MESSAGE;
        appPrefs = AppPrefs.getAppPrefs(this);
        scrollView=(ScrollView)findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView,appPrefs.getWLButtonColor(), this);
        toolbar = (Toolbar) findViewById(R.id.read_message_tool_bar);
        mBackTV = (TextView) toolbar.findViewById(R.id.tool_bar_back);
        mBackTV.setOnClickListener(this);
        // Dims the back label while it is pressed and restores it on release. Returning false lets
        // the click listener still fire.
        mBackTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBackTV.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBackTV.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        setSupportActionBar(toolbar);
        setToolBarLogo(toolbar);
        init();
        setClickListener();
        // The restored flag brings the progress dialog back after recreation, matching a request
        // that was still pending.
        if(savedInstanceState != null)
            isProgressBarDisplay = savedInstanceState.getBoolean("extraProgressbarDisplayStatus", false);

        if (isProgressBarDisplay) {
            mProgressDialog = customDialog(this);
        }
        // The same restore is done twice; customDialog dismisses the dialog the first call showed.
        if(savedInstanceState != null)
            isProgressBarDisplay = savedInstanceState.getBoolean("extraProgressbarDisplayStatus", false);

        if (isProgressBarDisplay) {
            mProgressDialog = customDialog(this);
        }
        mInternerConnectionErrorImg = (ImageView) findViewById(R.id.internetloader_error);
        mInternetConnectionLayout = (RelativeLayout) findViewById(R.id.internet_connection_error);
        mInternerConnectionErrorImg.setOnClickListener(this);
        mRootLayout = findViewById(R.id.root_layout);
        hitServer(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void init() {
        toolbar.findViewById(R.id.compose_msg_btn_send).setVisibility(View.GONE);
        btnArchive = (TextView) findViewById(R.id.reply_tv);
        btnReply = (TextView) findViewById(R.id.archive_tv);
        WhiteLabelUtility.changeButtonTheame(this, appPrefs, btnArchive);
        WhiteLabelUtility.changeButtonTheame(this, appPrefs, btnReply);
        mToUserProfileImage = (CircularImageView)findViewById(R.id.read_msg_user_pic);
        mToUserProfileImage.setBackgroundTheme(appPrefs.getWLButtonColor());
        mTrailMessageListLayout = (LinearLayout) findViewById(R.id.message_trail_list_view);
        String screenType =  getIntent().getStringExtra("msg_cat");
        // Category matching ignores case: "archive" and "inbox" map directly, and every other
        // non-null value maps to SENT. With no extra, msgType stays unset.
        if(screenType!=null){
        	
        if(screenType.equalsIgnoreCase("archive"))
        	msgType = MSG_TYPE.ARCHIVE;
        else 	if(screenType.equalsIgnoreCase("inbox"))
        	msgType = MSG_TYPE.INBOX;
        else 	
        	msgType = MSG_TYPE.SENT;
        }
        
    }

    /**
     * A false argument hides both buttons. Otherwise, ARCHIVE hides both, while INBOX and SENT
     * show both.
     */
    private void showBtnAccordingToScreen(boolean visible) {
    	if (!visible) {
    		btnReply.setVisibility(View.GONE);
			btnArchive.setVisibility(View.GONE);
			return;	
		}
        switch (msgType) {
		case ARCHIVE:
			btnReply.setVisibility(View.GONE);
			btnArchive.setVisibility(View.GONE);
			break;
		case INBOX:
			btnReply.setVisibility(View.VISIBLE);
			btnArchive.setVisibility(View.VISIBLE);
			break;
		case SENT:
			btnReply.setVisibility(View.VISIBLE);
			btnArchive.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
    	
    }
   
    
    private void setClickListener() {
        btnArchive.setOnClickListener(this);
        btnReply.setOnClickListener(this);
    }

    /**
     * The buttons stay hidden until resetData runs. A saved response is rendered straight away
     * with no network check.
     */
    private void hitServer(Bundle savedInstanceState) {
        showToolBarButton(false);
        if (savedInstanceState != null)
            mStrResponse = savedInstanceState.getString(KEY_JSON_RESPONSE);
        if (mStrResponse == null) {
            pingServer();
        } else {
            resetData(mStrResponse);
        }
    }

    

	private void pingServer() {

        // With no connection, the error layout replaces the content. Tapping its image calls this
        // method again through onClick.
        if (QCUtility.haveNetworkConnection(this)) {
            mRequestType = RequestType.READ_MESSAGE;
            mInternetConnectionLayout.setVisibility(View.GONE);
            mRootLayout.setVisibility(View.VISIBLE);
            isProgressBarDisplay = true;
            mProgressDialog = customDialog(this);
            QuantifiedAPI.requestForReadMessage(mStore.getAccessToken(), appPrefs.getUserID(), messagetype, Integer.parseInt(messageId) ,this);
        } else {
            mInternetConnectionLayout.setVisibility(View.VISIBLE);
            mRootLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Sets both buttons from the argument, then lets showBtnAccordingToScreen override that for
     * the current category.
     */
    private void showToolBarButton(boolean bVisibility) {
        btnArchive.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
        btnReply.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
        showBtnAccordingToScreen(bVisibility);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_JSON_RESPONSE, mStrResponse);
        outState.putBoolean("extraProgressbarDisplayStatus", isProgressBarDisplay);
    }

    // custom method for progress dialog create
    public ProgressDialog customDialog(Activity mActivity) {
        ProgressDialog mDialog;
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        return mDialog;
    }

    /**
     * Shows the buttons before parsing. Only JsonParseException is caught, and it swaps the
     * content for the technical error view.
     */
    private void resetData(String jsonResponse) {
        showToolBarButton(true);
        try {
            mStrResponse = jsonResponse;
            Gson obGson = new Gson();
         
            	
	            readTrailDetails = obGson.fromJson(jsonResponse.toString(), ReadTrailMessage.class);

            	
            
            
            // In SENT, the header names the recipient as "To:". Otherwise, it names the sender as
            // "From:", and the profile picture follows the same side.
            boolean showSentMsgLayout = msgType == MSG_TYPE.SENT;
            email = QCStore.getStore().getCaregiverEmail();
            setText(R.id.read_msg_user_name, showSentMsgLayout ?  readTrailDetails.getMessage().get(0).getTo_username() : readTrailDetails.getMessage().get(0).getFrom_username());
            setText(R.id.read_msg_user_name_prefix, !showSentMsgLayout ? "From: " : "To: ");
            setText(R.id.read_msg_text, readTrailDetails.getMessage().get(0).getBody());
            setText(R.id.read_msg_subject,  readTrailDetails.getMessage().get(0).getSubject());
            setText(R.id.read_msg_user_time,  getTime(readTrailDetails.getMessage().get(0).getDate()+""));
            
            if(showSentMsgLayout){
                if(readTrailDetails.getMessage().get(0).getTouser_image()!=null)
                  mImageLoader.displayImage(readTrailDetails.getMessage().get(0).getTouser_image(),mToUserProfileImage);
            }else{
                  if(readTrailDetails.getMessage().get(0).getFromuser_iamge()!=null)
                  mImageLoader.displayImage(readTrailDetails.getMessage().get(0).getFromuser_iamge(),mToUserProfileImage);
            }
            
            // The loop starts at index 1 because element 0 already fills the header: a thread of 3
            // messages yields 2 trail rows. Clearing the layout first keeps a re-render from
            // duplicating rows.
            if (readTrailDetails.getMessage() != null) {
                mTrailMessageListLayout.removeAllViews();
                for (int i = 1; i < readTrailDetails.getMessage().size(); i++) {
                    final LinearLayout linearLayout;
                    linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.e_message_trails, null);
                    TextView mTrailTimer = (TextView) linearLayout.findViewById(R.id.message_trails_header_time);
                    TextView mTrailName = (TextView) linearLayout.findViewById(R.id.message_trails_header_fromname);
                    TextView mTrailWrote = (TextView) linearLayout.findViewById(R.id.message_trails_header_wrote);
                    TextView mTimeTittle = (TextView) linearLayout.findViewById(R.id.message_trails_tittle);
                    mTrailWrote.setVisibility(View.GONE);
                    mTimeTittle.setVisibility(View.GONE);
                    TextView mTrailBody = (TextView) linearLayout.findViewById(R.id.message_trail_text);
                    mTrailTimer.setText("On " + getTime(readTrailDetails.getMessage().get(i).getDate() + ""));
                    String resultStr = readTrailDetails.getMessage().get(i).getFrom_username() + " wrote to " + readTrailDetails.getMessage().get(i).getTo_username();
                    mTrailName.setText(resultStr);
                    String body = readTrailDetails.getMessage().get(i).getBody();
                    // Trail bodies get the same line-break replacement that setText applies to
                    // header fields.
                    body = body.replace("<br />", "\n");
                    mTrailBody.setText(body);

                    mTrailMessageListLayout.setVisibility(View.VISIBLE);
                    mTrailMessageListLayout.addView(linearLayout);
                }
            }
            QCUtility.ChangeColorScrollBar(scrollView, appPrefs.getWLButtonColor(), this);

        } catch (JsonParseException e) {
            LogQ.logException(e);
            mInternetConnectionLayout.setVisibility(View.GONE);
            mRootLayout.setVisibility(View.GONE);
            findViewById(R.id.technical_error).setVisibility(View.VISIBLE);
        }

    }

    /**
     * dateTicks must be a decimal long, because Long.parseLong throws on anything else. The result
     * is the uppercased time, then " | ", then the full date, so the am/pm marker appears in
     * capitals.
     */
    private String getTime(String dateTicks) {

        String date = QCUtility.getDate(Long.parseLong(dateTicks), "EEEE MMMM d yyyy");
        String time = QCUtility.getDate(Long.parseLong(dateTicks), "hh:mm a");
        String resultTime = time.toUpperCase() + " | " + date;

        return resultTime;
    }

    /**
     * Converts "<br />" tags to newlines. Only the user-name field is recoloured with the
     * white-label button colour.
     */
    private void setText(int id_textView, String value){
        value = value.replace("<br />", "\n");
        ((TextView)findViewById(id_textView)).setText(value);
        if(id_textView == R.id.read_msg_user_name)
            ((TextView)findViewById(id_textView)).setTextColor(Color.parseColor(appPrefs.getWLButtonColor()));
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {

        // A successful archive tells listeners through a local broadcast, returns RESULT_OK and
        // closes the screen. Any other success is treated as thread data and re-rendered, which
        // also stores it in mStrResponse.
        if(mRequestType == RequestType.ARCHIVE_MESSAGE_REQUEST){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("composeMsgSuccessfully"));
            setResult(RESULT_OK);
            finish();
        }else{
            resetData(response.toString());
        }
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {
        // Clears the dialog here as well, since onFinish is also called for the request.
        removeProgressBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode,JSONObject response, Throwable throwable) {
        // Any failure hides the content and buttons behind the connection-error layout, which
        // offers the same retry as having no network.
        removeProgressBar();
        showToolBarButton(false);
        mInternetConnectionLayout.setVisibility(View.VISIBLE);
        mRootLayout.setVisibility(View.GONE);
    }

    public void removeProgressBar() {
        // Clearing the flag stops a later save and restore from bringing the dialog back.
        isProgressBarDisplay = false;
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        removeProgressBar();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_bar_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.internetloader_error:
                pingServer();
                break;

            case R.id.reply_tv:
            {
                // The reply screen gets the header's displayed name and subject, the message id
                // and the whole thread list. This screen finishes so Back from the compose screen
                // does not return here.
                Intent logActivityIntent = new Intent(this, ComposeMessageActivity.class);
                logActivityIntent.putExtra("messageType", 2);
                logActivityIntent.putExtra("caregiver_name", getValue(R.id.read_msg_user_name));
                logActivityIntent.putExtra("caregiver_email", email);
                logActivityIntent.putExtra("message_id", messageId);
                logActivityIntent.putExtra("subject", getValue(R.id.read_msg_subject));
                logActivityIntent.putExtra("chat_history", readTrailDetails.getMessage());
                startActivity(logActivityIntent);
                finish();
            }
                break;

            case R.id.archive_tv:
            {
                // The request type is set before the network check so that onSuccess treats the
                // archive response as an archive result.
                mRequestType = RequestType.ARCHIVE_MESSAGE_REQUEST;
                if (QCUtility.haveNetworkConnection(this)) {
                    mInternetConnectionLayout.setVisibility(View.GONE);
                    mRootLayout.setVisibility(View.VISIBLE);
                    mProgressDialog = customDialog(this);
                    // mainParentId is parsed here, so it must hold a decimal integer string when
                    // archive is tapped.
                    int mainParentid = Integer.parseInt(mainParentId);
                    mArchiveMessageIdList.add(mainParentid);
                    QuantifiedAPI.requestForArchiveMessage(QCStore.getStore().getAccessToken(),mArchiveMessageIdList, appPrefs.getUserID(),messagetype, this);
                } else {
                    mInternetConnectionLayout.setVisibility(View.VISIBLE);
                    mRootLayout.setVisibility(View.GONE);

                }
            }
                break;
        }
    }

    private String getValue(int id){
        // Returns the text as displayed, after any "<br />" replacement setText made.
        return ((TextView)findViewById(id)).getText().toString();
    }

    /**
     * Lets onSuccess tell which request the shared callback answered.
     */
    private enum RequestType {
        READ_MESSAGE, ARCHIVE_MESSAGE_REQUEST
    }
    
    /**
     * Chosen from the msg_cat extra in init, and decides which header side and which action
     * buttons are shown.
     */
    private enum MSG_TYPE {
        INBOX, SENT,ARCHIVE
    }

}
