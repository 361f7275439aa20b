/*
 * Shows one message folder (inbox, sent or archive) as a list of threads, with swipe paging,
 * multi-select archiving or restoring, and links to the read and compose screens. Before each
 * network call the code stores the request's kind in mRequestType. onSuccess and resetData branch
 * on that field when the reply arrives, so only the latest request's kind is remembered. Replies
 * are parsed with Gson into MessageDetails, whose per-thread lists fill mMessageListDetails, and
 * resetData and removeArchiveMessage then build a new MessageApdater over that list. The raw reply
 * JSON is kept in mStrResponse and saved with the instance state, so a recreated view can rebuild
 * the list without a new request.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MessageDetails;
import com.fenmevel.regence.model.MessageListDetails;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ComposeMessageActivity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.activity.ReadMessageActivity;
import com.fenmevel.regence.ui.adapter.MessageApdater;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's item-click handler, the network callback, the swipe-refresh listener and
 * the click listener for the views wired in init and onActivityCreated. A single onClick switch on
 * view ids dispatches all of those clicks, while the folder dialog uses its own
 * DialogClickListener.
 */
public class MessageScreenFragment extends Fragment implements
        AdapterView.OnItemClickListener, RequestCallback, SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the read
     * screen (11) from the compose screen (12).
     */
    public static final int RESULT_FOR_READ_DEATILS = 11;
    public static final int COMPAOSE_ACTIVITY_RESPONSE = 12;
    /**
     * Bundle keys for onSaveInstanceState; the JSON reply, the checkbox flag and the scroll
     * position are read back in onActivityCreated.
     */
    private static final String KEY_JSON_RESPONE_MESSAGE_DETAILS = "json_response_message_deatils";
    private static final String KEY_CHECKBOX_SELECTED = "ischeckbox_selected";
    private static final String KEY_GET_SELECTED_LIST = "selectedlist";
    private static final String STATE_SCROLL_POSITION = "state_scroll_position";
    private MessageApdater messageApdater;
    private TextView mHome, mMessage;
    private QCStore mStore = QCStore.getStore();
    /**
     * Folder name sent to the server on swipe refresh and handed to the adapter and the read
     * screen; the folder dialog keeps it in step with the account_type entry of mBundle.
     */
    private String mMessagetype = "inbox";
    /**
     * One inner list per thread. Code here reads element 0 of each thread for its id and checked
     * flag, so every thread is expected to hold at least one message.
     */
    private ArrayList<ArrayList<MessageListDetails>> mMessageListDetails;
    private ListView mMessageList;
    private View view;
    /**
     * Kind of the request in flight. It is set before each call and read when the reply arrives,
     * and a newer request overwrites it.
     */
    private RequestType mRequestType;
    /**
     * The last opened thread, which the read-activity result removes. A reload in between lists
     * new objects, so nothing is removed then.
     */
    private ArrayList<MessageListDetails> mOpenedThread;
    private CheckBox mSelectAllChk;
    private MessageListDetails mMessagedeatls;
    private Bundle mBundle;
    /**
     * Message ids sent for archiving; removeArchiveMessage drops the threads whose first message
     * id appears here.
     */
    private ArrayList<Integer> mArchiveMessageIdList;
    private TextView mArchiveMessage;
    private ProgressDialog mProgressDialog;
    private boolean isCheckBoxSelected = false;
    private RelativeLayout mInternetConnectionLayout, mRelativeBlankscreenMessage,
            mRelativeListViewScreen, mSelectorRelativeLayout;
    private LinearLayout mActionBarPopupMenu, mFooterLayout;
    private TextView mIndoxPopup, mSentPopup, mArchivePopup, mScreenTag;
    private ImageView mComposeImage;
    private SwipyRefreshLayout mSwipeRefreshLayout;
    /**
     * Raw JSON of the last reply handled, written to the saved state so a rotation can rebuild the
     * list.
     */
    private String mStrResponse;
    private BadgeView badge;
    /**
     * mReadTextColor and mSelectPos both hold the list position last opened, so a cancelled read
     * screen can mark that row on return.
     */
    private int mReadTextColor = -1;
    private int mSelectPos = -1;
 //    Upper bound of the requested message range; grows by 5 on each load-more
    private int mOffSet = 5;
    /**
     * Start of the range for the latest load-more, which is the value mOffSet had before it grew.
     */
    private int mInitMessageCount = 0;
    private int savedPosition;
    /**
     * Scroll state taken by saveListState before a load-more. applyListState restores it once and
     * then sets listIndex to INVALID_POSITION.
     */
    private int listIndex;
    private int savedListTop;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Inflates the layout, creates fresh thread and id lists and subscribes to the compose-success
     * broadcast; the first load itself starts in onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.f_messagedetails, container, false);
        setHasOptionsMenu(true);

        mMessageListDetails = new ArrayList<ArrayList<MessageListDetails>>();
        mArchiveMessageIdList = new ArrayList<Integer>();

        init(view);


        GoogleAyaltics.screenEventTracker(getActivity(), "OPEN_INBOX");

        // The receiver reloads the folder when a compose screen reports success, and onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                new IntentFilter("composeMsgSuccessfully"));
        return view;
    }

    /**
     * Finds the views, themes the footer, checkbox and scroll bar with the white-label colour from
     * AppPrefs, and wires the listeners. The host must be a HomeActivity, because its action-bar
     * fields are reached by a cast that would otherwise throw ClassCastException.
     */
    private void init(View view) {
        ((HomeActivity) getActivity()).mActionBarFolderImg.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).mEditImageView.setVisibility(View.GONE);
        mMessageList = (ListView) view.findViewById(R.id.message_list);

        // The back label reads Home or Back depending on which screen opened this one; onClick
        // checks the same store flag to choose where Back goes.
        if (QCStore.getStore().isComeFromNewHomeScreeen()) {
            ((HomeActivity) getActivity()).mBackButton.setText(getString(R.string.home));

        } else {
            ((HomeActivity) getActivity()).mBackButton.setText(getString(R.string.back));

        }

        setSelectorColor();
        mSwipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        mSelectAllChk = (CheckBox) view.findViewById(R.id.message_selector);
        mArchiveMessage = (TextView) view.findViewById(R.id.messagedetails_delete);
        mArchiveMessage.setVisibility(View.GONE);
        mFooterLayout = (LinearLayout) view.findViewById(R.id.feeddetails_footer);
        mActionBarPopupMenu = (LinearLayout) view.findViewById(R.id.actionbarMenu_popup);
        mHome = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_home);

        mFooterLayout.findViewById(R.id.feeddetails_img_graph).setOnClickListener(this);


        mFooterLayout.findViewById(R.id.feeddetails_img_heart).setOnClickListener(this);
        mComposeImage = (ImageView) view.findViewById(R.id.inbox_composemessage_img);

        mMessage = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_message);


        mHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_my_health_unselected, 0, 0);
        // Get the drawable


        Drawable mIcon = getResources().getDrawable(R.mipmap.ic_inbox_selected);

        // parseColor throws IllegalArgumentException if the stored white-label colour is not a
        // colour string it accepts.
        int targetColor = Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
        // mutate gives this drawable its own state, so the tint is not shared with other drawables
        // loaded from the same icon resource.
        mIcon.mutate().setColorFilter(new PorterDuffColorFilter(targetColor, PorterDuff.Mode.SRC_ATOP));
        mMessage.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);

        mMessage.setTextColor(targetColor);


        mRelativeBlankscreenMessage = (RelativeLayout) view.findViewById(R.id.message_screen_blank_message_root_layout);
        mRelativeListViewScreen = (RelativeLayout) view.findViewById(R.id.message_screen_list_view);
        mInternetConnectionLayout = (RelativeLayout) view.findViewById(R.id.internet_connection_error);
        mSelectorRelativeLayout = (RelativeLayout) view.findViewById(R.id.messagedetails_linear_layout);

        mIndoxPopup = (TextView) view.findViewById(R.id.message_popup_indox_tv);
        mSentPopup = (TextView) view.findViewById(R.id.message_popup_sent_tv);
        mArchivePopup = (TextView) view.findViewById(R.id.message_popup_archive_tv);
        mIndoxPopup.setOnClickListener(this);
        mSentPopup.setOnClickListener(this);
        mArchivePopup.setOnClickListener(this);
        mScreenTag = (TextView) view.findViewById(R.id.tv_screen_tag);

        setFooterMessageSelected();
        mHome.setOnClickListener(this);
        mComposeImage.setOnClickListener(this);
        mArchiveMessage.setOnClickListener(this);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mArchiveMessage);

        mMessage.setOnClickListener(this);
        mScreenTag.setText("Inbox");
        ((HomeActivity) getActivity()).mActionBarFolderImg.setOnClickListener(this);

        setAppearance();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSelectAllChk.setOnClickListener(this);
        WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mSelectAllChk);
        // mBundle carries the folder name for requests. It starts at inbox, and the folder dialog
        // rewrites it.
        mBundle = new Bundle();
        mBundle.putString("account_type", "inbox");

        ((HomeActivity) getActivity()).mBackButton.setOnClickListener(this);


        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(view);
        }

        QCUtility.ChangeColorScrollBar(mMessageList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        GoogleAyaltics.screenEventTracker(getActivity(), "READ_MESSAGE_PATIENT_COUNT");
    }


    /**
     * Loads two copies of listitem_selector and tints the wl_btn_bg_shape layer of one with the
     * white-label colour at alpha 100 of 255. It makes the same layer of the other copy
     * transparent, then sets the transparent copy as the list selector. It does nothing once the
     * fragment is detached.
     */
    private void setSelectorColor() {
        if (getActivity() != null) {
            StateListDrawable states = new StateListDrawable();
            AppPrefs mAppPrefs = AppPrefs.getAppPrefs(getActivity());

            LayerDrawable layerDrawable = (LayerDrawable) getActivity().getResources().getDrawable(
                    R.drawable.listitem_selector);
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable
                    .findDrawableByLayerId(R.id.wl_btn_bg_shape);
            gradientDrawable.setColor(Color.parseColor(mAppPrefs.getWLButtonColor()));
            gradientDrawable.mutate();
            gradientDrawable.setAlpha(100);
            states.addState(new int[]{android.R.attr.state_selected}, layerDrawable);

            LayerDrawable layerDrawableNormal = (LayerDrawable) getResources().getDrawable(
                    R.drawable.listitem_selector);
            gradientDrawable = (GradientDrawable) layerDrawableNormal
                    .findDrawableByLayerId(R.id.wl_btn_bg_shape);
            gradientDrawable.mutate();
            gradientDrawable.setColor(Color.TRANSPARENT);
            states.addState(new int[]{-android.R.attr.state_selected}, layerDrawableNormal);

            mMessageList.setSelector(layerDrawableNormal);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the unread badge on the footer message icon each time the screen resumes, for
        // example after the read screen returns.
        checkBadgeCount();
    }

    private void checkBadgeCount() {
        // The badge returned by Utils is stored back into the field and passed in again on the
        // next call.
        badge = Utils.getUnreadMsgCount(mMessage, getActivity(), badge);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view.findViewById(R.id.internetloader_error).setOnClickListener(this);
        setIndoxPopColor();

        if (savedInstanceState != null) {
            mStrResponse = savedInstanceState.getString(KEY_JSON_RESPONE_MESSAGE_DETAILS);
            isCheckBoxSelected = savedInstanceState.getBoolean(KEY_CHECKBOX_SELECTED, false);
            savedPosition = savedInstanceState.getInt(STATE_SCROLL_POSITION);
            mMessageList.setSelection(savedPosition);
        }

        // mStrResponse is also non-null when this fragment instance kept it from an earlier view,
        // and the list is then rebuilt from it as well.
        if (mStrResponse == null) {
            mRelativeBlankscreenMessage.setVisibility(View.GONE);
            pingServer();

        } else {
            // SAVE_ORIENTAION_DATA is parsed like a full load, so the new view lists the saved
            // reply's threads.
            mRequestType = RequestType.SAVE_ORIENTAION_DATA;
            resetData(mStrResponse);
        }
    }

    /**
     * Requests messages 0 to mOffSet of the current folder, or shows the no-connection layout when
     * offline. The current page size is kept, so after two load-mores (mOffSet 15) a reload asks
     * for 0 to 15.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(true);
            String accountType = mBundle.getString("account_type");
            if (accountType == null) {
                accountType = "inbox";
            }
            // Right after an archive, the reload runs without a progress dialog, because
            // mRequestType still holds ARCHIVE_MESSAGE_REQUEST at this point; it is switched to a
            // full load only on the next line.
            if (mRequestType != RequestType.ARCHIVE_MESSAGE_REQUEST) {
                mProgressDialog = customDialog(getActivity());
            }
            mRequestType = RequestType.MESSAGE_DETAILS_SCREEN_REQUEST;
            QuantifiedAPI.requestForGetMessage(QCStore.getStore().getAccessToken(),
                    accountType, 0,
                    mOffSet, QCStore.getStore().getUserId(), "", this);
        } else {
            showComponent(false);
        }
    }

    /**
     * Passing true shows the list, the folder icon and the compose button and hides the error
     * layout. Passing false does the reverse and also hides the empty-folder message, so it cannot
     * appear over the error.
     */
    private void showComponent(boolean doShow) {
        mInternetConnectionLayout.setVisibility(doShow ? View.GONE : View.VISIBLE);
        if (mInternetConnectionLayout.getVisibility() == View.VISIBLE) {
            mRelativeBlankscreenMessage.setVisibility(View.INVISIBLE);
        }
        mRelativeListViewScreen.setVisibility(doShow ? View.VISIBLE : View.GONE);
        ((HomeActivity) getActivity()).mActionBarFolderImg.setVisibility(doShow ? View.VISIBLE : View.GONE);
        mComposeImage.setVisibility(doShow ? View.VISIBLE : View.GONE);
    }


    /*
     * For viewing details of single message
     * @param position position of message which is to be viewed
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long l) {

        // Hides the archive button and clears every checkbox before opening the thread, so a
        // return from the read screen starts with no selection.
        mArchiveMessage.setVisibility(View.INVISIBLE);
        mSelectPos = position;
        mReadTextColor = position;
        ArrayList<MessageListDetails> mMessageDetailsList = messageApdater
                .getItem(position);
        mOpenedThread = mMessageDetailsList;

        messageApdater.uncheckAll();
        mSelectAllChk.setChecked(false);

        // The thread's first message supplies the ids the read screen is opened with; the numeric
        // parent ids are turned into strings by concatenation with an empty string.
        String messageId = mMessageDetailsList.get(0).getMessage_id();
        String mainParentId = mMessageDetailsList.get(0).getMain_parent_id() + "";
        String ParentId = mMessageDetailsList.get(0).getParent_id() + "";

        GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Inbox Message", "READ_MESSAGE_PATIENT_COUNT",
                "READ_MESSAGE_PATIENT_COUNT");

        Intent intent = new Intent(getActivity(), ReadMessageActivity.class);
        intent.putExtra("messageId", messageId);
        intent.putExtra("main_parent_id", mainParentId);
        intent.putExtra("ParentId", ParentId);
        // key for check account type
        intent.putExtra("msg_cat", mMessagetype);
        // The result comes back in onActivityResult under RESULT_FOR_READ_DEATILS.
        startActivityForResult(intent, RESULT_FOR_READ_DEATILS);
    }

    /**
     * Different request type
     */
    private enum RequestType {
        /**
         * PULL_UP is the top swipe that reloads the first page, and PULL_DOWN is the bottom swipe
         * that appends the next page.
         */
        MESSAGE_DETAILS_SCREEN_REQUEST, ARCHIVE_MESSAGE_TO_INBOX, ARCHIVE_MESSAGE_REQUEST,
        PULL_UP, PULL_DOWN, SAVE_ORIENTAION_DATA, SELECT_ALL_MESSAGE_FOR_ARCHIVE
    }

    /**
     * On success of network connectivity response will be received here
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 is ignored here, which leaves the dialog and the spinner to the cleanup
        // in onFinish.
        if (statusCode != -1) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            // Dispatches on the kind stored when the request was sent, not on mRequestCode.
            switch (mRequestType) {
                case ARCHIVE_MESSAGE_TO_INBOX:
                    removeArchiveMessage(response.toString());
                    break;
                // Archiving from inbox or sent removes the threads from the list at once. It then
                // reloads the folder half a second later, so the list reflects the server's state.
                case ARCHIVE_MESSAGE_REQUEST:

                    removeArchiveMessage(response.toString());

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the user has left the screen.
                            if (isAdded()) {
                                pingServer();
                            }

                        }
                    }, 500);

                    break;
                // All three list fetches go through resetData, which branches on mRequestType
                // again to decide between replacing and appending.
                case MESSAGE_DETAILS_SCREEN_REQUEST:
                case PULL_DOWN:
                case PULL_UP:
                    resetData(response.toString());
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_FOR_READ_DEATILS:
                // RESULT_OK from the read screen removes the opened thread from the list.
                // RESULT_CANCELED instead tells the adapter which row was read, so it can redraw
                // that row.
                if (resultCode == Activity.RESULT_OK) {
                    removeArchiveFromRead();
                } else if (resultCode == Activity.RESULT_CANCELED) {

                    messageApdater.setMessageTestColor(mReadTextColor);
                    messageApdater.setFlag(mSelectPos);
                    messageApdater.notifyDataSetChanged();
                }
                break;
            case COMPAOSE_ACTIVITY_RESPONSE:
                // A sent message triggers a reload of the folder from the start of the range, and
                // the old threads are cleared first.
                if (resultCode == Activity.RESULT_OK) {

                    if (QCUtility.haveNetworkConnection(getActivity())) {
                        mInternetConnectionLayout.setVisibility(View.INVISIBLE);
                        mRelativeListViewScreen.setVisibility(View.VISIBLE);

                        if (mMessageListDetails != null)
                            mMessageListDetails.clear();

                        mProgressDialog = customDialog(getActivity());
                        mRequestType = RequestType.MESSAGE_DETAILS_SCREEN_REQUEST;
                        String accountType = mBundle.getString("account_type");
                        QuantifiedAPI.requestForGetMessage(QCStore.getStore().getAccessToken(),
                                accountType, 0,
                                mOffSet, QCStore.getStore().getUserId(), "", this);

                    } else {
                        mInternetConnectionLayout.setVisibility(View.VISIBLE);
                        mRelativeBlankscreenMessage.setVisibility(View.INVISIBLE);
                        mRelativeListViewScreen.setVisibility(View.INVISIBLE);

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the thread recorded in onItemClick, if the list still holds it.
     */
    private void removeArchiveFromRead() {
        // mMessagedeatls keeps the first message of the removed thread. ArrayList.remove(Object)
        // matches by equals, which for lists compares the elements in order.
        mMessagedeatls = mOpenedThread.get(0);
        mMessageListDetails.remove(mOpenedThread);
        messageApdater.notifyDataSetChanged();
    }

    /**
     * Drops each thread whose first message id matches an archived id, then builds a new adapter
     * over what is left. The reply text is stored in mStrResponse.
     */
    private void removeArchiveMessage(String strResponse) {
        LogQ.d("RESPONSE", strResponse + "");

        mStrResponse = strResponse;
        for (int j = 0; j < mArchiveMessageIdList.size(); j++) {

            for (int i = 0; i < mMessageListDetails.size(); i++) {
                MessageListDetails mLastMessageArry = mMessageListDetails.get(i)
                        .get(0);
                // Ids are compared as text, so archived id 42 matches a message_id of "42".
                if (mLastMessageArry.getMessage_id().equals(String.valueOf(mArchiveMessageIdList.get(j)))) {
                    String id = mLastMessageArry.getMessage_id();
                    mMessagedeatls = messageApdater.getItemById(id);
                    mMessageListDetails.remove(i);
                }
            }
        }

        mArchiveMessage.setVisibility(View.INVISIBLE);
        if (getActivity() != null) {
            // Without an attached activity the old adapter is kept and set on the list again.
            messageApdater = new MessageApdater(getActivity(), mMessageListDetails, mMessagetype, this);
        }
        mMessageList.setAdapter(messageApdater);
        QCUtility.ChangeColorScrollBar(mMessageList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        messageApdater.notifyDataSetChanged();
        // With no threads left, the select-all box is unchecked and hidden.
        if (messageApdater.getCount() <= 0) {
            mSelectAllChk.setChecked(false);
            mSelectAllChk.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Marks the footer message tab as current. The home icon stays plain, while the message icon
     * and its label are tinted with the white-label colour.
     */
    private void setFooterMessageSelected() {

        mHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_my_health_unselected, 0, 0);
        // Get the drawable


        Drawable mIcon = getResources().getDrawable(R.mipmap.ic_inbox_selected);

        int targetColor = Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
        mIcon.mutate().setColorFilter(new PorterDuffColorFilter(targetColor, PorterDuff.Mode.SRC_ATOP));
        mMessage.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);

        mMessage.setTextColor(targetColor);
    }

    /**
     * Called from init and again at the start of every swipe refresh through showSwipeProgress.
     */
    private void setAppearance() {
        // Set the color scheme of the SwipeRefreshLayout from 4
        // color resources
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.color_read_msg_sender_name),
                getResources().getColor(R.color.color_read_msg_sender_name),
                getResources().getColor(R.color.h_ass_hyperlink_color),
                getResources().getColor(R.color.forgot_green_text_color));

        // Enable click sounds on the SwipeRefreshLayout.
        mSwipeRefreshLayout.setSoundEffectsEnabled(true);
    }

    /**
     * After getting response from server handling of data will be done in this
     * method. It builds the item list for the current request type, which is
     * then passed to the listview adapter for showing the data on screen
     *
     * @param strResponse raw JSON response from the server
     */
    private void resetData(String strResponse) {
        // Stored before parsing, so onSaveInstanceState saves the latest reply.
        mStrResponse = strResponse;
        // Gson maps the JSON onto MessageDetails, whose getMessages returns one inner list per
        // thread.
        Gson obGson = new Gson();
        MessageDetails mMessageDetails = obGson.fromJson(strResponse,
                MessageDetails.class);

        switch (mRequestType) {

            // For getting total list of messages in the current folder

            case SAVE_ORIENTAION_DATA:
            case MESSAGE_DETAILS_SCREEN_REQUEST:

                // A null parse result ends the method here and leaves the adapter and the views as
                // they were.
                if (mMessageDetails != null) {
                    String accountType = mBundle.getString("account_type");
                    if (mMessageDetails.getMessages() != null && mMessageDetails.getMessages().size() != 0) {
                        mSelectAllChk.setVisibility(View.VISIBLE);
                        // The action button reads Unarchive in the archive folder and Archive
                        // elsewhere; equalsIgnoreCase lets the lower-case name set by the folder
                        // dialog match "Archive".
                        if (accountType.equalsIgnoreCase("Archive")) {
                            mArchiveMessage.setText(getString(R.string.unarchive));
                        } else {
                            mArchiveMessage.setText(getString(R.string.archive));
                        }
                        mRelativeBlankscreenMessage.setVisibility(View.INVISIBLE);

                        // A full load replaces the list instead of adding to it.
                        mMessageListDetails.clear();

                        for (int i = 0; i < mMessageDetails.getMessages().size(); i++) {

                            ArrayList<MessageListDetails> raf = mMessageDetails
                                    .getMessages().get(i);
                            mMessageListDetails.add(mMessageDetails.getMessages().get(i));

                        }
                    } else {
                        // An empty reply gets an empty list set on MessageDetails, clears the
                        // shown threads, and shows the empty-folder view with select-all hidden
                        // and unchecked.
                        mMessageDetails.setMessages(new ArrayList<ArrayList<MessageListDetails>>());
                        mRelativeBlankscreenMessage.setVisibility(View.VISIBLE);
                        mSelectAllChk.setVisibility(View.INVISIBLE);
                        mSelectAllChk.setChecked(false);
                        mMessageListDetails.clear();
                    }

                } else {
                    return;
                }
                break;

            // Load-more appends the new page to the threads already shown; an empty page keeps
            // them and leaves the blank-screen view hidden. For example, with mOffSet 5 one bottom
            // swipe asks for 5 to 10 and appends those threads.
            case PULL_DOWN:
                mRelativeBlankscreenMessage.setVisibility(View.GONE);
                if (mMessageDetails.getMessages() != null && mMessageDetails.getMessages().size() != 0) {

                    for (int i = 0; i < mMessageDetails.getMessages().size(); i++) {

                        ArrayList<MessageListDetails> raf = mMessageDetails
                                .getMessages().get(i);
                        mMessageListDetails.add(mMessageDetails.getMessages().get(i));

                    }

                    mSelectAllChk.setVisibility(View.VISIBLE);
                } else {
                    mMessageDetails.setMessages(new ArrayList<ArrayList<MessageListDetails>>());
                }
                break;
            // A top swipe reloads the first page and replaces the list; with no messages it shows
            // the empty-folder view and hides select-all.
            case PULL_UP:
                if (mMessageDetails.getMessages() != null && mMessageDetails.getMessages().size() != 0) {
                    mSelectAllChk.setVisibility(View.VISIBLE);
                    mRelativeBlankscreenMessage.setVisibility(View.GONE);

                    mMessageListDetails.clear();
                    for (int i = 0; i < mMessageDetails.getMessages().size(); i++) {

                        ArrayList<MessageListDetails> raf = mMessageDetails
                                .getMessages().get(i);
                        mMessageListDetails.add(mMessageDetails.getMessages().get(i));

                    }

                } else {
                    mRelativeBlankscreenMessage.setVisibility(View.VISIBLE);
                    mSelectAllChk.setChecked(false);
                    mSelectAllChk.setVisibility(View.INVISIBLE);
                    mMessageDetails.setMessages(new ArrayList<ArrayList<MessageListDetails>>());
                }
                break;

            default:
                break;

        }
        // get the listview and pass to adapter as argument
        messageApdater = new MessageApdater(getActivity(), mMessageListDetails, mMessagetype, this);
        // A new adapter is built on every call, and the fragment is passed in so the adapter can
        // call back into it.
        mMessageList.setAdapter(messageApdater);
        QCUtility.ChangeColorScrollBar(mMessageList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        // Check whether there are items in listview are not
        checkBoxStatus();
        // restoring the scroll position of listview
        Handler handler = new Handler();
        // Posted so the scroll restore runs on a later pass of the message loop, after the new
        // adapter is set. applyListState acts only when listIndex is not INVALID_POSITION;
        // listIndex starts at 0, so the first load scrolls to the top once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyListState();
            }
        }, 1);


        // The archive button follows the adapter's current selection.
        if (messageApdater.isAnyItemSelected()) {
            mArchiveMessage.setVisibility(View.VISIBLE);
        } else {
            mArchiveMessage.setVisibility(View.INVISIBLE);
        }
        mMessageList.setOnItemClickListener(this);

        mSwipeRefreshLayout.setRefreshing(false);

    }

    // checkbox status check for select and unselect
    public void checkBoxStatus() {
        // Checks select-all only when every row is selected. With no rows it shows the
        // empty-folder view and leaves the box unchanged.
        if (messageApdater.getCount() > 0) {
            if (messageApdater.isAllItemsSelected()) {
                mSelectAllChk.setChecked(true);
            } else {
                mSelectAllChk.setChecked(false);
            }
        } else {
            mRelativeBlankscreenMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure this method will be called so that it can handle
     * problem in form of message
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode,
                          JSONObject response, Throwable throwable) {
        // Closes the progress dialog for any failure before looking at the body.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response != null) {
            try {

                // getString throws JSONException when either key is missing; the exception is
                // logged and handling ends.
                String resp = response.getString("statusCode");
                String msg = response.getString("message");

                // The server reports an empty folder as a 404 with this message, compared ignoring
                // case. That reply goes through resetData, so a full load with no messages list in
                // the body shows the empty-folder view. Other failures only close the dialog.
                if (resp.equals("404")
                        && msg.equalsIgnoreCase("No Message is Found.")) {
                    resetData(response.toString());
                }
            } catch (JSONException e) {
                LogQ.logException(e);
            }
        }

    }

    @Override
    public void onFinish(int mRequestCode) {
        // Repeats the cleanup from the start of onSuccess; the dismiss is guarded by isShowing, so
        // a second dismissal does nothing.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Customized dialog which will be used from rest of UI
     */
    public ProgressDialog customDialog(Activity activity) {
        // Shown at once and not cancellable by the back key or by an outside touch, so only the
        // dismiss calls in the callbacks close it. The dismiss listener does nothing.
        ProgressDialog mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getResources().getString(R.string.please_wait));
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving of data for orientation changes
        outState.putString(KEY_JSON_RESPONE_MESSAGE_DETAILS, mStrResponse);
        // The select-all flag is read from the checkbox at save time.
        if (mSelectAllChk.isChecked()) {
            isCheckBoxSelected = true;
        } else {
            isCheckBoxSelected = false;
        }

        // Only the first visible position is saved, without the pixel offset that saveListState
        // keeps.
        int currentPosition = mMessageList.getFirstVisiblePosition();
        outState.putInt(STATE_SCROLL_POSITION, currentPosition);
        outState.putBoolean(KEY_CHECKBOX_SELECTED, isCheckBoxSelected);
        // The adapter's selection map is saved under KEY_GET_SELECTED_LIST; HashMap is
        // Serializable, so it fits putSerializable.
        if (messageApdater != null) {
            HashMap<Integer, Boolean> itemSelectedMap = messageApdater.getSelectedItemsMap();
            outState.putSerializable(KEY_GET_SELECTED_LIST, itemSelectedMap);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the spinner and reapplies its colours; onRefresh calls it first.
     */
    public void showSwipeProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
        setAppearance();

    }

    public void setPopUpValue() {



        // Old threads are cleared and the adapter notified before the request, so the previous
        // folder's rows do not stay visible while loading.
        if (mMessageListDetails != null) {
            mMessageListDetails.clear();
            if (messageApdater != null) {
                messageApdater.notifyDataSetChanged();
            }

        }
        mActionBarPopupMenu.setVisibility(View.GONE);
        mRelativeBlankscreenMessage.setVisibility(View.GONE);
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mInternetConnectionLayout.setVisibility(View.INVISIBLE);
            mRelativeListViewScreen.setVisibility(View.VISIBLE);
            // Hides select-all and the archive button until the reply comes back; resetData shows
            // the checkbox again when the folder has messages.
            removeTittles(true);
            mProgressDialog = customDialog(getActivity());
            mRequestType = RequestType.MESSAGE_DETAILS_SCREEN_REQUEST;
            String accountType = mBundle.getString("account_type");
            // The folder dialog has just reset mOffSet to 5, so a folder switch asks for messages
            // 0 to 5.
            QuantifiedAPI.requestForGetMessage(QCStore.getStore().getAccessToken(),
                    accountType, 0,
                    mOffSet, QCStore.getStore().getUserId(), "", this);

        } else {
            mInternetConnectionLayout.setVisibility(View.VISIBLE);
            mRelativeBlankscreenMessage.setVisibility(View.INVISIBLE);
            mRelativeListViewScreen.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Highlights the inbox tab with white text on the white-label colour and shows the other two
     * tabs as popupname text on transparent. setSentPopColor and setArchivePopColor do the same
     * for their own tab.
     */
    public void setIndoxPopColor() {
        mIndoxPopup.setBackgroundColor(getWhitelabelingColor());
        mSentPopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        mArchivePopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));

        mIndoxPopup.setTextColor(getActivity().getResources().getColor(R.color.white));
        mSentPopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));
        mArchivePopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));

    }

    private int getWhitelabelingColor() {
        return Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
    }

    public void setSentPopColor() {
        mIndoxPopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));
        mSentPopup.setTextColor(getActivity().getResources().getColor(R.color.white));
        mArchivePopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));

        mIndoxPopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        mSentPopup.setBackgroundColor(getWhitelabelingColor());
        mArchivePopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));

    }

    public void setArchivePopColor() {
        mIndoxPopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));
        mSentPopup.setTextColor(getActivity().getResources().getColor(R.color.popupname));
        mArchivePopup.setTextColor(getActivity().getResources().getColor(R.color.white));

        mIndoxPopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        mSentPopup.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        mArchivePopup.setBackgroundColor(getWhitelabelingColor());

    }

    @Override
    public void onClick(View view) {

        // Does nothing once detached, because every branch needs the host activity.
        if (getActivity() != null && getActivity().getFragmentManager() != null) {


            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            switch (view.getId()) {
                case R.id.back_dashboad_tv:

                    // When the new home screen opened this one, Back starts NewHomeScreenActivity
                    // and finishes the host; otherwise it swaps in the feed fragment.
                    if (QCStore.getStore().isComeFromNewHomeScreeen()) {
                        openNewHomeScreen();
                    } else {
                        openfeedFragment();
                    }
                    break;
                // Each footer tab records its index in the host's KEY_CURRENT_FRAGMENT: 0 for
                // home, -1 for graph and 1 for the health assessment.
                case R.id.feeddetails_img_home:
                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 0;
                    FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
                    ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
                    ft.commit();

                    break;
                case R.id.feeddetails_img_graph:
                    // The graph and heart tabs clear the came-from-new-home flag that init and the
                    // Back branch read.
                    QCStore.getStore().setComeFromNewHomeScreeen(false);

                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = -1;
                    FragmentTransaction ft1 = getActivity().getFragmentManager().beginTransaction();
                    GraphDetailFragment graphDetailFragment = new GraphDetailFragment();
                    ft1.replace(R.id.home_content_frame, graphDetailFragment, "graph");
                    ft1.commit();

                    break;

                case R.id.internetloader_error:

                    pingServer();

                    break;
                case R.id.feeddetails_img_heart:
                    QCStore.getStore().setComeFromNewHomeScreeen(false);
                    ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 1;
                    HealthAssessmentWelcomeScreen hAssessmentWelcomeScreen = new HealthAssessmentWelcomeScreen();
                    ft.replace(R.id.home_content_frame, hAssessmentWelcomeScreen, HealthAssessmentWelcomeScreen.class.getName());
                    ft.commit();
                    break;
                case R.id.actionbar_folder_img:
                    launchMsgCatDialog();
                    break;

                case R.id.message_selector:

                    // Select-all applies the box's new state to every row and shows the archive
                    // button only while the box is checked.
                    if (messageApdater != null) {
                        if (mSelectAllChk.isChecked()) {
                            mArchiveMessage.setVisibility(View.VISIBLE);
                            messageApdater.selectAllItems(true);
                        } else {
                            mArchiveMessage.setVisibility(View.INVISIBLE);
                            messageApdater.selectAllItems(false);
                        }
                    }
                    break;
                // Archive or unarchive the checked messages
                case R.id.messagedetails_delete:

                    // The id list is rebuilt from the checked threads on every tap, taking only
                    // the first message id of each thread.
                    if (mArchiveMessageIdList != null) {
                        mArchiveMessageIdList.clear();
                    }
                    if (QCUtility.haveNetworkConnection(getActivity())) {
                        mInternetConnectionLayout.setVisibility(View.INVISIBLE);
                        mRelativeListViewScreen.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mMessageListDetails.size(); i++) {

                            if (mMessageListDetails.get(i).get(0).getIschecked()) {
                                // parseInt throws NumberFormatException if a message_id is not a
                                // plain integer.
                                mArchiveMessageIdList.add(Integer.parseInt(mMessageListDetails.get(i).get(0)
                                        .getMessage_id()));

                            }
                        }
                        mProgressDialog = customDialog(getActivity());
                        String accountType = mBundle.getString("account_type");

                        // In the archive folder the request restores to inbox and sends every
                        // message id of each checked thread, taken from getAllArchiveSeletedId.
                        // Elsewhere it archives by the first-message ids gathered above. Example:
                        // one checked thread of three messages sends three ids to restore but only
                        // one to archive.
                        if (accountType.equalsIgnoreCase("Archive")) {
                            ArrayList<Integer> integerArrayList = getAllArchiveSeletedId();
                            mRequestType = RequestType.ARCHIVE_MESSAGE_TO_INBOX;
                            QuantifiedAPI.requestForArchiveMessageToInbox(mStore.getAccessToken(), integerArrayList,
                                    mStore.getUserId(), accountType, this);
                        } else {
                            mRequestType = RequestType.ARCHIVE_MESSAGE_REQUEST;
                            QuantifiedAPI.requestForArchiveMessage(mStore.getAccessToken(), mArchiveMessageIdList,
                                    mStore.getUserId(), accountType, this);
                        }
                    } else {
                        mInternetConnectionLayout.setVisibility(View.VISIBLE);
                        mRelativeBlankscreenMessage.setVisibility(View.INVISIBLE);
                        mRelativeListViewScreen.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.inbox_composemessage_img:
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(), "INBOX",
                            "COMPOSE", "COMPOSE");
                    // messageType 1 is passed to the compose screen, and its result returns under
                    // COMPAOSE_ACTIVITY_RESPONSE.
                    Intent mComposeIntent = new Intent(getActivity(), ComposeMessageActivity.class);
                    mComposeIntent.putExtra("messageType", 1);
                    startActivityForResult(mComposeIntent, COMPAOSE_ACTIVITY_RESPONSE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Open Feed fragment from message feature
     */
    private void openfeedFragment() {
        ((HomeActivity) getActivity()).KEY_CURRENT_FRAGMENT = 0;
        // Performs the same replacement as the home footer tab, under the tag feeddetails.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
        ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
        ft.commit();
    }

    /**
     * Open New Home Screen
     */
    private void openNewHomeScreen() {
        // Finishing the host removes it from the task, so the user does not come back to this
        // screen from the new home screen.
        Intent buildMyHealthScreen = new Intent(getActivity(), NewHomeScreenActivity.class);
        startActivity(buildMyHealthScreen);
        getActivity().finish();
    }

    /**
     * Get the ids of all messages in the checked archived threads, for moving them back to inbox
     */
    private ArrayList<Integer> getAllArchiveSeletedId() {
        // Only threads whose first message is checked are included, and all of their messages are
        // added in thread order.
        ArrayList<Integer> mArchiveMessgeforRestore = new ArrayList<Integer>();
        for (int i = 0; i < mMessageListDetails.size(); i++) {
            MessageListDetails mInnerList = mMessageListDetails.get(i).get(0);
            if (mInnerList.getIschecked()) {
                for (int j = 0; j < mMessageListDetails.get(i).size(); j++) {
                    mArchiveMessgeforRestore.add(Integer.parseInt(mMessageListDetails.get(i).get(j)
                            .getMessage_id()));
                }
            }
        }
        return mArchiveMessgeforRestore;
    }


    /**
     * Opens the folder picker at the bottom of the screen at full width and height; the window
     * attributes are applied before show.
     */
    private void launchMsgCatDialog() {
        Dialog dlg = createDialog();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        dlg.show();
    }

    /**
     * Create the message folder selection dialog
     */
    private Dialog createDialog() {
        // Every listener-bearing view in the dialog, including its root layout, shares one
        // DialogClickListener, so a tap on any of them dismisses it. Only the three folder labels
        // also switch folders.
        Dialog d = new Dialog(getActivity(), R.style.style_transparent_dialog);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(R.layout.d_select_message_cat);

        DialogClickListener dialogClickListener = new DialogClickListener(d);
        d.findViewById(R.id.d_folder_icon).setOnClickListener(dialogClickListener);

        AppPrefs mAppPrefs = AppPrefs.getAppPrefs(getActivity());
        TextView archive = (TextView) d.findViewById(R.id.d_msg_cat_tv_archive);
        archive.setOnClickListener(dialogClickListener);
        whitelabeButton(archive, mAppPrefs);

        TextView sent = (TextView) d.findViewById(R.id.d_msg_cat_tv_sent);
        sent.setOnClickListener(dialogClickListener);
        whitelabeButton(sent, mAppPrefs);

        TextView inbox = (TextView) d.findViewById(R.id.d_msg_cat_tv_inbox);
        inbox.setOnClickListener(dialogClickListener);
        whitelabeButton(inbox, mAppPrefs);

        d.findViewById(R.id.select_message_cat_root_layout).setOnClickListener(dialogClickListener);

        return d;
    }

    private void whitelabeButton(TextView textView, AppPrefs mAppPrefs) {
        // Expects the label's background to be a StateListDrawable whose first state is a
        // LayerDrawable with a GradientDrawable as its bottom layer, and recolours that layer with
        // the white-label colour. Any other background shape throws ClassCastException.
        StateListDrawable gradientDrawable = (StateListDrawable) textView.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) gradientDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        LayerDrawable selectedItem = (LayerDrawable) children[0];
        GradientDrawable selectedDrawable = (GradientDrawable) selectedItem.getDrawable(0);
        selectedDrawable.setColor(Color.parseColor(mAppPrefs.getWLButtonColor()));
    }

    /**
     * Holds the dialog so that any tap can close it before acting.
     */
    private class DialogClickListener implements View.OnClickListener {
        Dialog dialog;

        public DialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The badge is refreshed on every tap, whether or not a folder was chosen.
            checkBadgeCount();
            switch (view.getId()) {
                case R.id.d_msg_cat_tv_inbox:
                    // Each folder choice resets paging to the first 5 messages, retints the tabs,
                    // stores the name in both mMessagetype and mBundle, sets the action button
                    // label and reloads through setPopUpValue.
                    mOffSet = 5;
                    setIndoxPopColor();
                    mMessagetype = "inbox";
                    mScreenTag.setText("Inbox");
                    mBundle.putString("account_type", "inbox");
                    // Only the inbox choice makes the selector row visible again.
                    mSelectorRelativeLayout.setVisibility(View.VISIBLE);
                    removerHeader(false);
                    setPopUpValue();
                    break;
                case R.id.d_msg_cat_tv_sent:
                    mOffSet = 5;
                    setSentPopColor();
                    mMessagetype = "sent";
                    mScreenTag.setText("Sent");
                    mBundle.putString("account_type", "sent");
                    removerHeader(false);
                    setPopUpValue();
                    break;
                case R.id.d_msg_cat_tv_archive:
                    mOffSet = 5;
                    setArchivePopColor();
                    mMessagetype = "archive";
                    mScreenTag.setText("Archive");
                    mBundle.putString("account_type", "archive");
                    removerHeader(true);
                    setPopUpValue();
                    break;
            }
        }

        /**
         * Sets the action button text: Unarchive when true, Archive when false.
         */
        private void removerHeader(boolean doRemove) {
            if (doRemove) {
                mArchiveMessage.setText(getString(R.string.unarchive));
            } else {
                mArchiveMessage.setText(getString(R.string.archive));
            }
        }
    }

    /**
     * Passing true hides the select-all box and the archive button; passing false shows both.
     */
    private void removeTittles(boolean doRemove) {
        mSelectorRelativeLayout.findViewById(R.id.message_selector).setVisibility(doRemove ? View.INVISIBLE : View.VISIBLE);
        mArchiveMessage.setVisibility(doRemove ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Records the first visible row and how far its top sits from the list's top. For example,
     * when row 7 is scrolled 40 pixels off, it saves index 7 with top -40.
     */
    public void saveListState() {
        // Get the index of topmost visible view in your list.
        listIndex = mMessageList.getFirstVisiblePosition();

        View firstVisibleView = mMessageList.getChildAt(0);
        // This is the remaining offset inside that view.
        savedListTop = firstVisibleView != null ? firstVisibleView.getTop() : 0;
    }

    /**
     * Runs from the delayed post in resetData, after the new adapter is set.
     */
    public void applyListState() {
        // Only restore when a saved index exists.
        if (listIndex != AdapterView.INVALID_POSITION) {
            mMessageList.setSelectionFromTop(listIndex, savedListTop);
            // Now erase the saved index so that next time it will not be
            // restored again.
            listIndex = AdapterView.INVALID_POSITION;
        }
    }


    /**
     * Recomputes the archive button and the select-all box from the adapter's current selection;
     * the adapter receives this fragment when it is built.
     */
    public void afterSelectedItem() {
        mArchiveMessage.setVisibility(messageApdater.isAnyItemSelected() ? View.VISIBLE : View.INVISIBLE);
        mSelectAllChk.setChecked(messageApdater.isAllItemsSelected());
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {


        Log.d("MainActivity", "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        showSwipeProgress();
        // After three seconds the spinner is stopped and the layout made unclickable, whatever the
        // reply. The activity check skips this once the fragment is detached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mSwipeRefreshLayout.setClickable(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }, 3000);

        if (QCUtility.haveNetworkConnection(getActivity())) {
            showComponent(true);
            // A top swipe reloads messages 0 to 5. A bottom swipe saves the scroll position and
            // moves the window forward by 5; for example, from mOffSet 10 it sends 10 and 15 as
            // the range bounds and sets mOffSet to 15.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                mOffSet = 5;
                mRequestType = RequestType.PULL_UP;

                // Uses mMessagetype instead of the mBundle entry; the folder dialog sets both to
                // the same name.
                QuantifiedAPI.requestForGetMessage(mStore.getAccessToken(),
                        mMessagetype, 0,
                        mOffSet, mStore.getUserId(), "", this);

            } else {
                saveListState();
                mRequestType = RequestType.PULL_DOWN;
                mInitMessageCount = mOffSet;
                mOffSet += 5;

                QuantifiedAPI.requestForGetMessage(QCStore.getStore().getAccessToken(), mMessagetype, mInitMessageCount,
                        mOffSet, QCStore.getStore().getUserId(), "", this);
            }

        } else {
            showComponent(false);
        }

    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Broadcast receiver when we get successfully added message that we can
     * refresh our list
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Reloads the current folder while keeping mOffSet, with the swipe spinner as the
            // indicator instead of a progress dialog; onSuccess and onFinish stop the spinner.
            mSwipeRefreshLayout.setRefreshing(true);
            if (QCUtility.haveNetworkConnection((getActivity()))) {
                showComponent(true);
                String accountType = mBundle.getString("account_type");
                // Falls back to inbox when no folder name is stored.
                if (accountType == null) {
                    accountType = "inbox";
                }

                mRequestType = RequestType.MESSAGE_DETAILS_SCREEN_REQUEST;
                QuantifiedAPI.requestForGetMessage(QCStore.getStore().getAccessToken(),
                        accountType, 0,
                        mOffSet, QCStore.getStore().getUserId(), "", MessageScreenFragment.this);
            } else {
                showComponent(false);
            }
        }
    };
}
