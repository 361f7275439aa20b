/*
 * Lets the user write a new message or reply to a thread and send it to a caregiver picked from a
 * spinner. getInstance packs the message type, subject, recipient email, message id and thread
 * into the arguments. onCreateView requests the caregiver list, and onSuccess parses the reply
 * with Gson, fills the spinner and preselects the other party of the thread. onActivityCreated
 * restores saved text, shows the thread as read-only items and reopens a pending progress dialog.
 * A send click validates input and hands the request to QuantifiedAPI with the hosting activity as
 * callback. Every callback and onDestroy dismiss the one shared mProgressDialog through
 * removeProgressBar.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MessageListDetails;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ComposeMessageActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.ExpoSemiBold;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the caregiver-list response through RequestCallback and send-button clicks through
 * View.OnClickListener; send results go to ComposeMessageActivity instead.
 */
public class ComposeMessageFragment extends Fragment implements RequestCallback,
		View.OnClickListener {

	private View view;
	private ProgressDialog mProgressDialog;
	private CareGiverModel caregiverModel;
	/**
	 * Caregiver at index i appears at spinner position i + 1, because position 0 holds the
	 * placeholder entry.
	 */
	private ArrayList<CareGiverDetails> caregiverList;
	private Spinner spinnerCaregiver;
	private EditText editTextEt;
	private ExpoSemiBold viewRecieepient;
	/**
	 * Margins in pixels, taken from dimension resources; the int cast drops any fractional pixel.
	 */
	private int viewRecieepientmartginleft;
	private int viewRecieepientmartginLeftTo;
	private LinearLayout mNonEditTextLayout;
	private EditText mSubjectEt;

	/**
	 * Thread shown as the reply trail; its first element decides which caregiver is preselected.
	 */
	private ArrayList<MessageListDetails> messageDetails;
	public static final String BUNDLE = "msgBody";
	/**
	 * True while a send request is pending; it is saved with the text so a recreated fragment can
	 * reopen the dialog.
	 */
	private boolean extraProgressbarDisplayStatus;

	/**
	 * 1 (COMPOSE_NEW_MESSAGE) or 2 (COMPOSE_REPLY_MESSAGE), read from the arguments.
	 */
	private int mTypeMessage;
	/**
	 * Empty defaults make setText skip them when nothing was saved.
	 */
	private String mSavedSubject = "";
	private String mSavedMessage = "";
	private ImageView imgDownArrow;

	public static final String CHAT_HISTORY = "chat_history";
	public static final String SENT_TO_NAME = "caregiver_name";
	public static final String SENT_TO_EMAIL = "caregiver_email";
	public static final String SUBJECT = "subject";
	public static final String MESSAGE_TYPE = "messageType'";
	public static final String MESSAGE_ID = "message_id";
	public static final int COMPOSE_NEW_MESSAGE = 1;
	public static final int COMPOSE_REPLY_MESSAGE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to container here; the fragment manager adds the returned view.
		view = inflater.inflate(R.layout.f_compose_message, container, false);

		ScrollView scViewCompose = (ScrollView) (view
				.findViewById(R.id.compose_msg_scroll));
		viewRecieepient = (ExpoSemiBold) (view
				.findViewById(R.id.compose_msg_textview_to));
		QCUtility.ChangeColorScrollBar(scViewCompose, AppPrefs
				.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
		editTextEt = (EditText) view
				.findViewById(R.id.compose_msg_edittext_body1);

		spinnerCaregiver = (Spinner) view
				.findViewById(R.id.message_caregiver_spinner);

		imgDownArrow = (ImageView) view.findViewById(R.id.down_arrow);
		// Kept hidden until setSpinner gives the spinner an adapter, so the arrow only shows once
		// names exist.
		imgDownArrow.setVisibility(View.INVISIBLE);

		viewRecieepientmartginleft = (int) getResources().getDimension(
				R.dimen.add_med_left_margin);
		viewRecieepientmartginLeftTo = (int) getResources().getDimension(
				R.dimen.app_layout_padding);

		// Posted so focus is requested after the view is attached.
		editTextEt.post(new Runnable() {
			@Override
			public void run() {
				editTextEt.requestFocus();
			}
		});
		
		// Picks the wider or narrower side margins depending on whether the recipient label
		// already reads the reply string.
		if (viewRecieepient.getText().toString()
				.equalsIgnoreCase(getString(R.string.reply))) {
			setMargins(spinnerCaregiver, viewRecieepientmartginleft, 0,
					viewRecieepientmartginleft, 0);
		} else {
			setMargins(spinnerCaregiver, viewRecieepientmartginLeftTo, 0,
					viewRecieepientmartginLeftTo, 0);
		}
		GoogleAyaltics.screenEventTracker(getActivity(), "OPEN_COMPOSE");

		// Runs on every view creation, so a recreated screen fetches the caregiver list again.
		pingServer();
		return view;
	}

	/**
	 * Changes nothing when the view's layout params carry no margins; requestLayout makes the new
	 * margins take effect.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must be non-null, which holds when the fragment comes from getInstance.
		mSavedSubject = getArguments().getString(SUBJECT);

		messageDetails = (ArrayList<MessageListDetails>) getArguments()
				.getSerializable(CHAT_HISTORY);

		mTypeMessage = getArguments().getInt(MESSAGE_TYPE);
		// Must run before the trail loop, which adds items to the mNonEditTextLayout that init
		// looks up.
		init();

		// The nested bundle passed to getInstance as data overrides the argument subject and
		// supplies the body.
		Bundle bundle = getArguments().getBundle(BUNDLE);
		if (bundle != null) {
			mSavedSubject = bundle.getString(SUBJECT);
			mSavedMessage = bundle.getString("body");
			extraProgressbarDisplayStatus = bundle.getBoolean(
					"extraProgressbarDisplayStatus", false);
		}

		// Reopens the dialog only if none is showing, so a send pending before recreation keeps
		// blocking input.
		if (extraProgressbarDisplayStatus) {

			if (mProgressDialog == null || !mProgressDialog.isShowing())
				mProgressDialog = customDialog(getActivity());
		}

		/* For Message Trail Coding */

		if (mTypeMessage == COMPOSE_REPLY_MESSAGE && messageDetails != null) {

			final LayoutInflater layoutInflater = getActivity()
					.getLayoutInflater();
			// One trail item per thread message, added in list order.
			for (int i = 0; i < messageDetails.size(); i++) {
				final LinearLayout nonEditTextLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.e_compose_message_trail_item, null);
				final TextView edtTextTrail = (TextView) nonEditTextLayout
						.findViewById(R.id.compose_msg_nonedittext_body);

				// The date is turned into a string and parsed back to a long inside getTime, so it
				// must be numeric or parsing throws.
				final String timeStamp = getTime(""
						+ messageDetails.get(i).getDate());
				String fromName = messageDetails.get(i).getFrom_username();
				String ToName = messageDetails.get(i).getTo_username();
				// Converts HTML line breaks from the server body into newlines for the TextView.
				String Body = messageDetails.get(i).getBody()
						.replace("<br />", "\n");
				String result_value = "On " + timeStamp + "," + "\n" + fromName
						+ " wrote to " + ToName + "," + "\n\n" + Body;

				edtTextTrail.setText(result_value + "\n");
				// A null key listener leaves the trail text visible but not typeable.
				edtTextTrail.setKeyListener(null);
				mNonEditTextLayout.addView(nonEditTextLayout);
			}
			final EditText mTo = ((EditText) view
					.findViewById(R.id.compose_msg_edittext_subject));
			// The subject of a reply is locked to the thread's subject.
			mTo.setKeyListener(null);
		}
		if (mTypeMessage == COMPOSE_NEW_MESSAGE) {
			if (mNonEditTextLayout != null)
				mNonEditTextLayout.setVisibility(View.GONE);
			showSoftKeyBoard(getActivity(), editTextEt);
		}
	}

	/**
	 * Waits 100 ms so the EditText can take focus before the keyboard is requested.
	 */
	private void showSoftKeyBoard(Context activity, final EditText editText) {

		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/* Method to set Spinner */
	private void setSpinner(Spinner spinner, ArrayList<String> caregiverName) {
		// Both the closed spinner and its dropdown draw rows through SpinnerAdapter.getCustomView.
		ArrayAdapter<String> adapter = new SpinnerAdapter(getActivity(),
				R.layout.temp_spinner_items, caregiverName);
		spinner.setAdapter(adapter);
		imgDownArrow.setVisibility(View.VISIBLE);
		spinner.setVerticalScrollBarEnabled(false);
		spinner.setPopupBackgroundResource(R.drawable.editfield_rounded_corner);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adaptrView, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Formats one epoch value twice, as a long date and as a 12-hour time, giving "<date>, at
	 * <time>" with the time uppercased so am/pm reads AM/PM.
	 */
	private String getTime(String data) {
		String date = QCUtility.getDate(Long.parseLong(data),
				"MMMM d, yyyy");
		String time = QCUtility.getDate(Long.parseLong(data),
				"hh:mm a");
		return date + ", at " + time.toUpperCase();
	}

	/**
	 * Clears the flag before dismissing, so a later onSaveInstanceState does not record a pending
	 * send.
	 */
	public void removeProgressBar() {
		extraProgressbarDisplayStatus = false;
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Reply header and argument subject are set first, so a saved subject written afterwards wins
	 * over the argument one.
	 */
	private void onOrientationChange() {
		changeIfReplyMessage();
		setText(R.id.compose_msg_edittext_subject, mSavedSubject);
		setText(R.id.compose_msg_edittext_body1, mSavedMessage);
	}

	/**
	 * Type values other than 1 and 2 leave the title as the layout defines it.
	 */
	private void changeToolBarTitleAccordingly() {
		int fragmentType = getArguments().getInt(MESSAGE_TYPE);
		TextView title = (TextView) view
				.findViewById(R.id.compose_msg_textview_title);
		switch (fragmentType) {
		case COMPOSE_NEW_MESSAGE: {
			title.setVisibility(View.VISIBLE);
			title.setText("Compose Message");
		}
			break;
		case COMPOSE_REPLY_MESSAGE:
			title.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Null or empty strings are skipped, so missing saved values never blank out text already in
	 * the field.
	 */
	private void setText(int id, String stringData) {
		if (!TextUtils.isEmpty(stringData)) {
			((EditText) view.findViewById(id)).setText(stringData);
		}
	}

	/*
	 * Restores the reply header and the saved subject and body text.
	 */
	@Override
	public void onStart() {
		super.onStart();
		onOrientationChange();
	}

	/**
	 * Every type other than COMPOSE_NEW_MESSAGE is treated as a reply.
	 */
	private void changeIfReplyMessage() {
		Bundle bundle = getArguments();
		if (bundle.getInt(MESSAGE_TYPE) != COMPOSE_NEW_MESSAGE) {
			viewRecieepient.setText(getString(R.string.reply));
			setText(R.id.compose_msg_edittext_subject,
					bundle.getString(SUBJECT));
		}
	}

	/**
	 * A null value leaves the selection alone; a name not in the adapter gives getPosition -1,
	 * which falls back to position 0, the placeholder.
	 */
	private void setSpinnerItem(String value, Spinner spinner) {

		if (value != null) {
			SpinnerAdapter myAdap = (SpinnerAdapter) spinner.getAdapter();
			int spinnerPosition = myAdap.getPosition(value);
			if (spinnerPosition < 0 || spinnerPosition >= myAdap.getCount())
				spinnerPosition = 0;
			spinner.setSelection(spinnerPosition);
		}
	}

	/**
	 * Caller supplies the message type, subject, optional saved-state bundle, recipient email and
	 * thread; the message id must be null or numeric because onMessageSend parses it.
	 */
	public static ComposeMessageFragment getInstance(int messageType,
			String subject, Bundle data, String caregiverName,
			String caregiverEmail, ArrayList<MessageListDetails> MessageDetails,
			String messageId, String mainParentId, String ParentId) {
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_TYPE, messageType);
		bundle.putString(SUBJECT, subject);
		bundle.putBundle(BUNDLE, data);
		bundle.putString(SENT_TO_EMAIL, caregiverEmail);
		bundle.putString(SENT_TO_NAME, caregiverName);
		bundle.putString(MESSAGE_ID, messageId);
		bundle.putSerializable(CHAT_HISTORY, MessageDetails);
		ComposeMessageFragment fragment = new ComposeMessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/*
	 * Common init section
	 */
	private void init() {
		mNonEditTextLayout = (LinearLayout) view
				.findViewById(R.id.compose_msg_nonedittext_layout);

		mSubjectEt = ((EditText) view
				.findViewById(R.id.compose_msg_edittext_subject));
		// Subject gets focus first; the posted request in onCreateView later moves focus to the
		// body.
		mSubjectEt.requestFocus();
		changeToolBarTitleAccordingly();

		Typeface typeface = Utils.getTypeface(getActivity(),
				getString(R.string.font_expo_light));
		setTypeface(R.id.compose_msg_edittext_subject, typeface);
		setTypeface(R.id.compose_msg_edittext_body1, typeface);
		((QCActivity) getActivity()).setupUI(view);

		GoogleAyaltics.screenEventTracker(getActivity(),
				"SEND_MESSAGE_PATIENT_COUNT");
	}

	private void setTypeface(int id, Typeface typeFace) {
		(((EditText) view.findViewById(id))).setTypeface(typeFace);
	}

	/**
	 * Uses the same keys that onActivityCreated reads from the nested bundle, then passes the
	 * bundle to the activity's saveData.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("extraProgressbarDisplayStatus",
				extraProgressbarDisplayStatus);
		outState.putString(SUBJECT,
				getTextOfEditText(R.id.compose_msg_edittext_subject));
		outState.putString("body",
				getTextOfEditText(R.id.compose_msg_edittext_body1));

		((ComposeMessageActivity) getActivity()).saveData(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the send button is handled; clicks on other views are ignored.
		if (id == R.id.compose_msg_btn_send) {
			GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Send",
					"SEND_MESSAGE_PATIENT_COUNT", "SEND_MESSAGE_PATIENT_COUNT");
			onMessageSend();
		}
	}

	/**
	 * Shows the dialog at once; it cannot be cancelled by back or outside touch, so only
	 * removeProgressBar closes it.
	 */
	public ProgressDialog customDialog(Activity activity) {

		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getResources()
				.getString(R.string.please_wait)); // set your messsage to show
		dialog.setCancelable(false); // set cancelable to false
		dialog.setCanceledOnTouchOutside(false);
		dialog.show(); // show progress dialog

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return dialog;
	}

	/**
	 * Without a network only a toast appears, and the spinner keeps no adapter and the arrow stays
	 * hidden.
	 */
	private void pingServer() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			// Stored in the same field as the send dialog, so any callback's removeProgressBar
			// closes it.
			mProgressDialog = QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestCareGiversList(QCStore.getStore()
					.getAccessToken(), QCStore.getStore().getUserId(), this);
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.internet_connection_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog does not outlive the fragment's window.
		removeProgressBar();
		super.onDestroy();
	}

	/**
	 * Requires a real caregiver selection; the recipient address comes from the SENT_TO_EMAIL
	 * argument, while the spinner only supplies the caregiver's user id.
	 */
	private void onMessageSend() {
		int messageID = 0;
		long personaidvalue = 0;
		Bundle bundle = getArguments();

		// Without a message id, 0 is sent.
		if (bundle.getString(MESSAGE_ID) != null)
			messageID = Integer.parseInt(bundle.getString(MESSAGE_ID));

		if (spinnerCaregiver.getSelectedItemPosition() > 0) {
			int position = spinnerCaregiver.getSelectedItemPosition();
			if (caregiverList != null) {
				// Spinner position 3, for example, maps to caregiverList.get(2) because of the
				// placeholder; with no list loaded the id stays 0.
				personaidvalue = caregiverList.get(position - 1).getUser_id();

			}

			String sendto = getArguments().getString(SENT_TO_EMAIL);

			if (isValidMsg(sendto)) {
				// Set before the request so that a rotation while waiting reopens the dialog.
				extraProgressbarDisplayStatus = true;
				mProgressDialog = customDialog(getActivity());

				String editTextValue = (getTextOfEditText(R.id.compose_msg_edittext_subject));
				String editTextBodyValue = getTextOfEditText(R.id.compose_msg_edittext_body1);
				QCStore store = QCStore.getStore();

				// 1 and 2 are COMPOSE_NEW_MESSAGE and COMPOSE_REPLY_MESSAGE; a new message passes
				// 0 as its last argument, and both calls report to the activity.
				if (mTypeMessage == 1) {
					QuantifiedAPI.sendNewMessage(sendto, personaidvalue,
							editTextValue, editTextBodyValue,
							store.getAccessToken(), store.getUserId(),
							(ComposeMessageActivity) getActivity(), 0);
				} else if (mTypeMessage == 2) {
					QuantifiedAPI.sendMessage(sendto, personaidvalue,
							editTextValue, editTextBodyValue,
							store.getAccessToken(), store.getUserId(),
							messageID, (ComposeMessageActivity) getActivity());
				}
			}
		} else {
			Utils.showToast(getActivity(), "Sender email missing.");
		}
	}

	/* Method to validate the connection, recipient, subject and body before sending */
	private boolean isValidMsg(String mailTo) {
		// Checks run in order (network, then address, then subject and body), and only the first
		// failure shows a toast.
		boolean isValid = false;
		if (!QCUtility.haveNetworkConnection(getActivity())) {
			Utils.showToast(getActivity(), getString(R.string.msg_no_netwrok));
		} else if (mailTo != null && !mailTo.isEmpty()) {
			String subject = getTextOfEditText(R.id.compose_msg_edittext_subject);
			String message = getTextOfEditText(R.id.compose_msg_edittext_body1);

			// Whitespace-only text is not empty and passes.
			if (subject.isEmpty() || message.isEmpty()) {
				Utils.showToast(getActivity(),
						"Please enter a Recipient, a Subject, and a Message before sending.");
			} else {
				isValid = true;
			}
		} else {
			Utils.showToast(getActivity(), "Sender email missing.");
		}
		return isValid;
	}

	private String getTextOfEditText(int id) {
		return ((EditText) view.findViewById(id)).getText().toString();
	}

	private int getSpinnerPos(int id) {
		return ((Spinner) view.findViewById(id)).getSelectedItemPosition();
	}

	/**
	 * Same content as onSaveInstanceState plus the selected spinner position under "caregiverpos",
	 * built for the activity to read.
	 */
	public Bundle getData() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("extraProgressbarDisplayStatus",
				extraProgressbarDisplayStatus);
		bundle.putString(SUBJECT,
				getTextOfEditText(R.id.compose_msg_edittext_subject));
		bundle.putString("body",
				getTextOfEditText(R.id.compose_msg_edittext_body1));
		bundle.putInt("caregiverpos",
				getSpinnerPos(R.id.message_caregiver_spinner));
		return bundle;
	}

	/**
	 * These no-argument forms, like the RequestCallback ones, only dismiss the dialog.
	 */
	public void onSuccess() {
		removeProgressBar();
	}

	public void onFail() {
		removeProgressBar();
	}

	public void onFinish() {
		removeProgressBar();
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {
		// A status code of -1 skips the whole response, so the progress dialog stays until
		// onFinish or onFailure dismisses it. A reply to a fragment that has left its activity
		// (the screen was recreated) is skipped too.
		if (statusCode != -1 && getActivity() != null) {
			removeProgressBar();

			try {
				Gson obGson = new Gson();
				// A body that cannot be parsed is only logged; the spinner then stays without
				// names.
				caregiverModel = obGson.fromJson(response.toString(),
						CareGiverModel.class);
				getCareGiverNameList(caregiverModel);
			} catch (JsonParseException e) {
				LogQ.logException(e);
			}
		}
	}

	/**
	 * An empty caregiver list leaves the spinner without an adapter and skips preselection.
	 */
	private void getCareGiverNameList(CareGiverModel careGiverModel) {
		caregiverList = careGiverModel.getCaregivers();
		String sendName = null;
		if (caregiverList.size() > 0) {
			ArrayList<String> CareGiverName = new ArrayList<String>();

			// Starting at -1 puts the placeholder first; two caregivers give three entries:
			// placeholder, then "first last" for each.
			for (int i = -1; i < caregiverList.size(); i++) {

				if (i == -1) {
					String name = "Select Nurse";
					CareGiverName.add(name);
				} else {
					String name = caregiverList.get(i).getFirst_name() + " "
							+ caregiverList.get(i).getLast_name();
					CareGiverName.add(name);
				}
			}
			setSpinner(spinnerCaregiver, CareGiverName);

			// If the signed-in user's email is the first message's recipient, the sender's
			// username is preselected, otherwise the recipient's.
			if(messageDetails!=null && messageDetails.size()>0 && QCStore.getStore().getUserEmail()!= null){
			if(QCStore.getStore().getUserEmail().equalsIgnoreCase(messageDetails.get(0).getToUser())){
				sendName = messageDetails.get(0).getFrom_username();
			}else{
				sendName = messageDetails.get(0).getTo_username();
			}
		}


		setSpinnerItem(sendName , spinnerCaregiver);
    }

	}

	/**
	 * A failed request leaves the list empty but never leaves the dialog showing.
	 */
	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response,
			Throwable t) {
		removeProgressBar();
	}

	@Override
	public void onFinish(int mRequestCode) {
		removeProgressBar();

	}

	/**
	 * Keeps its own reference to the names so getCustomView can label rows by position.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {
		private final ArrayList<String> arrayList;

		public SpinnerAdapter(Context context, int textViewResourceId,
				ArrayList<String> stringsList) {
			super(context, textViewResourceId, stringsList);
			arrayList = stringsList;
		}

		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Reuses convertView when given, inflating the row layout only on first use.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = getActivity().getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.temp_spinner_items,
						parent, false);
			}

			TextView label = (TextView) convertView
					.findViewById(R.id.text_view);

			label.setText(arrayList.get(position));
			label.setTextColor(0xFF114455);

			return convertView;
		}
	}
}
