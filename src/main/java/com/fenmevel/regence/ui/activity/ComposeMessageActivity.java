/*
 * Hosts the message compose screen. It reads the thread details and message type from the
 * launching intent, builds a ComposeMessageFragment from them and routes the toolbar send button
 * to that fragment. Draft data lives in the bundle field, filled by saveData or by the fragment's
 * getData on a configuration change, saved with the instance state and passed into each new
 * fragment. Request callbacks show a toast and then go on to the current fragment; on success the
 * screen also closes with RESULT_OK and sends the local broadcast "composeMsgSuccessfully".
 */
package com.fenmevel.regence.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MessageListDetails;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.fragment.ComposeMessageFragment;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class ComposeMessageActivity  extends QCActivity implements
		View.OnClickListener
{

	/**
	 * Set by each openFragment call. The request callbacks below dereference it, so they rely on
	 * openFragment having run in onCreate.
	 */
	private ComposeMessageFragment currentFragment;
	private QCStore mStore;
	private Toolbar toolbar;
	/**
	 * Draft state handed to ComposeMessageFragment.getInstance; it may be null when a fragment is
	 * built.
	 */
	private Bundle bundle;
	private String mainParentId;
	private String ParentId;
	private ArrayList<MessageListDetails> messageList;
	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_compose_message);
		mStore = QCStore.getStore();
		toolbar= (Toolbar) findViewById(R.id.message_tool_bar);
		toolbar.setContentInsetsAbsolute(0, 0);
		setToolBarLogo(toolbar);

		setSupportActionBar(toolbar);
		if (savedInstanceState != null) {
			this.bundle = savedInstanceState.getBundle("bundle");
			// A reply to a send in flight cannot reach a recreated screen, so it must not block it.
			if (this.bundle != null)
				this.bundle.remove("extraProgressbarDisplayStatus");
		}
		// This local shadows the field, so the field stays null until restored state, saveData or
		// a configuration change fills it.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			messageList = (ArrayList<MessageListDetails>) bundle.get("chat_history");
			mainParentId = bundle.getString("main_parent_id");
			ParentId = bundle.getString("parent_id");
			messageId = bundle.getString("message_id");
		}
		toolbar.findViewById(R.id.compose_msg_btn_send).setVisibility(View.VISIBLE);
		WhiteLabelUtility.changeButtonTheame(this, AppPrefs.getAppPrefs(this), toolbar.findViewById(R.id.compose_msg_btn_send));
		final TextView back= (TextView) findViewById(R.id.tool_bar_back);
		back.setOnClickListener(this);
		// Dims the back label to 40% opacity while pressed. Returning false lets the click
		// listener still fire.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						back.setAlpha(0.4f);
						break;
					case MotionEvent.ACTION_UP:
						back.setAlpha(1.0f);
						break;
				}
				return false;
			}
		});
		// Runs on every creation, restored or not, so a fresh fragment replaces any restored one.
		// A missing messageType counts as 0.
		openFragment(getIntent().getIntExtra("messageType", 0));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("bundle", bundle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the activity gets the change itself instead of being recreated, the draft is read
		// out of the fragment and a new fragment is built with it, so typed text is carried into
		// the new fragment.
		if (currentFragment != null) {
			bundle = currentFragment.getData();
			openFragment(getIntent().getIntExtra("messageType", 0));
		}
	}

	protected void openFragment(int fragmentType) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		String subject="";
		// Only type 2 carries a subject. "Hello" becomes "Re : Hello", a subject that already
		// starts with "Re" is kept, and a missing one becomes empty; other types get an empty
		// subject.
		if (fragmentType == 2 && getIntent() != null) {
			subject = getIntent().getStringExtra("subject");
			if (subject!=null&&!subject.startsWith("Re"))
			{
				subject="Re : " + subject;
			}
			if (subject==null)
				subject="";
		}

		currentFragment= ComposeMessageFragment.getInstance(fragmentType, subject,bundle,getCaregiverName(fragmentType),getCaregiverEmail(fragmentType),messageList, messageId, mainParentId, ParentId);
		ft.replace(R.id.message_content_frame, currentFragment,
						"composeMsg");
		ft.commit();
		// The send button is rebound on each call, since the fragment it points at has just been
		// replaced.
		toolbar.findViewById(R.id.compose_msg_btn_send).setOnClickListener(currentFragment);
	}

	/**
	 * Type 1 takes the address from QCStore and type 2 from the intent extra "caregiver_email";
	 * any other type yields null. getCaregiverName follows the same split.
	 */
	private String getCaregiverEmail(int fragmentType) {
		String emailId = null;

		switch (fragmentType) {
		case 0:
			break;
		case 1:
			emailId = mStore.getCaregiverEmail();
			break;
		case 2:
			emailId = getIntent()
					.getStringExtra("caregiver_email");
			break;
		default:
			break;
		}
		return emailId;
	}

	private String getCaregiverName(int type) {
		String caregiverName = null;

		switch (type) {
		case 0:
			break;
		case 1:
			caregiverName = mStore.getCaregiverName();
			break;
		case 2:
			caregiverName = getIntent().getStringExtra(
					"caregiver_name");
			break;
		default:
			break;

		}
		return caregiverName;
	}

	@Override
	public void onBackPressed() {
		AppPrefs.getAppPrefs(this).updateBackPressCall(true);
		super.onBackPressed();
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
		Utils.showToast(this,"Message sent successfully.");
		setResult(RESULT_OK);
		// finish only schedules the close, so the broadcast and the fragment callback below still
		// run.
		finish();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("composeMsgSuccessfully"));
		currentFragment.onSuccess();
	}

	@Override
	public void onFailure(int mRequestCode,int statusCode, JSONObject response,	Throwable throwable) {
		Utils.showToast(this,"Message not sent.");
		currentFragment.onFail();
	}

	@Override
	public void onFinish(int mRequestCode) {
		currentFragment.onFinish();
	}

	/**
	 * Lets the fragment store its draft, which is then saved in onSaveInstanceState and passed
	 * into the next fragment.
	 */
	public void saveData(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tool_bar_back:
				// The back label closes with RESULT_CANCELED, while a successful send closes with
				// RESULT_OK.
				setResult(RESULT_CANCELED);
				onBackPressed();
				break;
		}
	}
}
