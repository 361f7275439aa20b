/*
 * Collects the member's doctor, care member and pharmacy during onboarding and saves them before
 * the flow moves on. Three lists hold the entries, and each tab edits the first entry of its list
 * through a single CareTeamForm. showTab copies the form into the tab being left before loading
 * the next one, so the lists are only current after showTab or storeForm. pingForCareTeam fills
 * the lists from the server. Continue validates the tabs, drops new empty entries, and chooses add
 * or update by whether any entry has a careteam_id. The shared callbacks read mRequestType, which
 * the latest request sets.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.ListItemAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Onboarding page 3: the member's doctor, care member and pharmacy. Each has a tab; the form
 * edits the first entry of its list. Continue saves the team (/careteam/add the first time,
 * /careteam/update once entries are saved), sends status 8 and moves on to the first assessment.
 */
public class NewCareGiverFragment extends Fragment implements View.OnClickListener, RequestCallback,
        FragmentDissmissListener, View.OnKeyListener {

    /**
     * Tells the shared callbacks what they answer: the team save, the status 8 that leaves the
     * page, or the status 7 sent on creation, whose replies are ignored.
     */
    private enum RequestType {
        SAVE_CARE_TEAM, UPDATE_STATUS, UPDATE_BACK_STATUS
    }

    private FragmentDissmissListener dismissListener;
    private ProgressDialog mProgressDialog;
    /**
     * Set just before each request that reports to this fragment. pingForCareTeam uses its own
     * callback and leaves it unchanged.
     */
    private RequestType mRequestType;
    private AppPrefs prefs;
    private View mView;
    /**
     * True only between onBackPressHere and its onDismissFragment, so that dismissal keeps the
     * footer screen set for back.
     */
    private boolean isBackPressCall = false;
    private CareTeamForm mForm;
    private RecyclerView mTabsView;
    private ListItemAdapter mTabAdapter;
    /**
     * Tab titles in CareTeamForm kind order: doctor, care member, pharmacy.
     */
    private ArrayList<ItemModel> mTabs = new ArrayList<ItemModel>();
    /**
     * Replaced wholesale by setCareTeamData. Only index 0 of each list is edited, but
     * getEntriesToSend sends every entry in the list.
     */
    private ArrayList<ItemModel> mDoctors = new ArrayList<ItemModel>();
    private ArrayList<ItemModel> mCareMembers = new ArrayList<ItemModel>();
    private ArrayList<ItemModel> mPharmacy = new ArrayList<ItemModel>();
    /**
     * Tab shown in the form; -1 until the first tab is shown.
     */
    private int mCurrentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be ready here, because updateStatus reads the member id and dob from it.
        prefs = AppPrefs.getAppPrefs(getActivity());
        // Status 7 keeps a restarted onboarding on this page.
        updateStatus(7, RequestType.UPDATE_BACK_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.f_ob_care_giver, container, false);
        init(mView);
        // The root view must hold the focus for onKey to get the back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(this);
        return mView;
    }

    private void init(View view) {
        ((OnBoardingActivity) getActivity()).mBackContainer.setOnClickListener(this);
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.ob_care_giver_scroll);
        QCUtility.ChangeColorScrollBar(scrollView, prefs.getWLButtonColor(), getActivity());
        View continueBtn = view.findViewById(R.id.ob_care_giver_continue);
        continueBtn.setOnClickListener(this);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, continueBtn);
        mForm = new CareTeamForm(getActivity(), view);

        // Cleared so that the three tabs are not added again if the view is recreated for the same
        // fragment.
        mTabs.clear();
        mTabs.add(newTab(getString(R.string.ob_care_giver_tab_doctor)));
        mTabs.add(newTab(getString(R.string.ob_care_giver_tab_care_member)));
        mTabs.add(newTab(getString(R.string.ob_care_giver_tab_pharmacy)));
        mTabsView = (RecyclerView) view.findViewById(R.id.ob_care_giver_tabs);
        // Horizontal, so the three tabs sit in one row.
        mTabsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter = new ListItemAdapter(mTabs, getActivity());
        mTabsView.setAdapter(mTabAdapter);
        // ListItemAdapter binds no click listener, so each tab view gets one when it is attached.
        mTabsView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION is skipped, since a view being laid out or removed has no
                        // adapter position to show.
                        int position = mTabsView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            showTab(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                // The listener is dropped when the view leaves, and the attach callback sets it
                // again on reuse.
                child.setOnClickListener(null);
            }
        });
        // Reset so that showTab loads the doctor entry instead of storing the fresh, blank form
        // over it.
        mCurrentTab = -1;
        // Tab positions and form kinds share numbers, so a kind constant can be used as a
        // position.
        showTab(CareTeamForm.KIND_DOCTOR);
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(view);
        }
        // Called after the first tab is shown, so the reply's showTab repaints whichever tab is
        // current by then.
        pingForCareTeam();
    }

    private ItemModel newTab(String title) {
        ItemModel tab = new ItemModel();
        tab.setDesignation(title);
        return tab;
    }

    /**
     * Loads the entries the member already has, so that they are shown and updated rather than
     * added again. Without a network, or when the fetch fails, the form starts empty.
     */
    private void pingForCareTeam() {
        // Without a network nothing is fetched and no toast appears, so the form starts empty.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            QCStore store = QCStore.getStore();
            QuantifiedAPI.requestForCareTeam(store.getAccessToken(), store.getUserId(),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(int requestCode, int code, JSONObject response)
                                throws JSONException {
                            removeProgressBar();
                            setCareTeamData(response);
                        }

                        @Override
                        public void onFailure(int requestCode, int code, JSONObject response,
                                              Throwable ex) {
                            removeProgressBar();
                        }

                        @Override
                        public void onFinish(int requestCode) {
                            removeProgressBar();
                        }
                    });
        }
    }

    private void setCareTeamData(JSONObject response) throws JSONException {
        // A reply can arrive after the fragment has left its activity. The form and strings need
        // the activity, so nothing is changed then.
        if (getActivity() == null) {
            return;
        }
        ItemResonseMode careTeam;
        try {
            careTeam = new Gson().fromJson(response.toString(), ItemResonseMode.class);
        } catch (JsonParseException e) {
            LogQ.logException(e);
            return;
        }
        // Missing lists become empty ones, so getEntry can add a blank entry to them.
        mDoctors = careTeam.getDoctors() != null ? careTeam.getDoctors() : new ArrayList<ItemModel>();
        mCareMembers = careTeam.getCare_members() != null ? careTeam.getCare_members()
                : new ArrayList<ItemModel>();
        mPharmacy = careTeam.getPharmacy() != null ? careTeam.getPharmacy() : new ArrayList<ItemModel>();
        // A pharmacy comes back with "name"; ItemModel keeps it in first_name, as the requests send it.
        JSONArray pharmacyArray = response.optJSONArray(HttpConstants.PHARMACY);
        // Names are paired by index and the loop stops at the shorter of the two. With two names
        // in the array but one parsed entry, only the first gets a name. A missing name sets
        // first_name to null.
        for (int i = 0; pharmacyArray != null && i < pharmacyArray.length() && i < mPharmacy.size(); i++) {
            mPharmacy.get(i).setFirst_name(pharmacyArray.getJSONObject(i).optString("name", null));
        }
        // Resetting to -1 makes showTab load the fetched entry instead of storing the form over
        // it. Text typed in the current tab before the reply is replaced.
        int tab = mCurrentTab;
        mCurrentTab = -1;
        showTab(tab);
    }

    /**
     * Keeps what the form holds in the entry of the current tab, then shows the entry of the given
     * tab.
     */
    private void showTab(int position) {
        if (mCurrentTab != -1) {
            storeForm(getEntry(mCurrentTab));
        }
        mCurrentTab = position;
        // Moves the highlight in ListItemAdapter, and the redraw shows it.
        mTabAdapter.setSelected(position);
        mTabAdapter.notifyDataSetChanged();
        mForm.setKind(position);
        ItemModel entry = getEntry(position);
        // Fields never set on a new entry are null here.
        mForm.setValues(entry.getFirst_name(), entry.getLast_name(), entry.getRole(),
                entry.getMobile_number(), entry.getAddress(), entry.getCity(), entry.getState(),
                entry.getZip_code());
    }

    private ArrayList<ItemModel> getList(int kind) {
        switch (kind) {
            // The kinds are the tab positions, and any unknown kind falls back to the doctor list.
            case CareTeamForm.KIND_CARE_MEMBER:
                return mCareMembers;
            case CareTeamForm.KIND_PHARMACY:
                return mPharmacy;
            default:
                return mDoctors;
        }
    }

    /**
     * The entry a tab edits: the first of its list, created empty (careteam_id 0) when the list
     * has none.
     */
    private ItemModel getEntry(int kind) {
        ArrayList<ItemModel> list = getList(kind);
        // Adding changes the stored list itself. If that new entry stays empty, getEntriesToSend
        // leaves it out.
        if (list.isEmpty()) {
            list.add(new ItemModel());
        }
        return list.get(0);
    }

    /**
     * Copies every form field into the entry. For the pharmacy, the first-name field holds the
     * pharmacy name.
     */
    private void storeForm(ItemModel entry) {
        entry.setFirst_name(mForm.getFirstName());
        entry.setLast_name(mForm.getLastName());
        entry.setRole(mForm.getRole());
        entry.setMobile_number(mForm.getPhone());
        entry.setAddress(mForm.getAddress());
        entry.setCity(mForm.getCity());
        entry.setState(mForm.getState());
        entry.setZip_code(mForm.getZipCode());
    }

    /**
     * Checks every tab that is to be sent (typed in, or already saved on the server); the first
     * failing one is shown with its field marked.
     */
    private boolean isValidData() {
        // showTab(i) stores the previous tab and loads tab i, so the form's checks run on that
        // tab's values.
        int shownTab = mCurrentTab;
        for (int i = 0; i < mTabs.size(); i++) {
            showTab(i);
            // Example: a typed doctor, a blank new care member with id 0, and a saved pharmacy
            // with id 12. The doctor and pharmacy are checked, and the care member is skipped.
            if (!mForm.isBlank() || getEntry(i).getCareteam_id() != 0) {
                // Returns with the failing tab shown, without going back to shownTab.
                if (!mForm.isValid()) {
                    return false;
                }
            }
        }
        showTab(shownTab);
        return true;
    }

    /**
     * The entries of a list that are to be sent: all but a new one left empty.
     */
    private ArrayList<ItemModel> getEntriesToSend(int kind) {
        ArrayList<ItemModel> entries = new ArrayList<ItemModel>();
        for (ItemModel entry : getList(kind)) {
            // A saved entry is sent even when cleared, so the update request still names its
            // careteam_id.
            if (entry.getCareteam_id() != 0 || !isEmpty(entry)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private boolean isEmpty(ItemModel entry) {
        return isEmpty(entry.getFirst_name()) && isEmpty(entry.getLast_name())
                && isEmpty(entry.getRole()) && isEmpty(entry.getMobile_number())
                && isEmpty(entry.getAddress()) && isEmpty(entry.getCity())
                && isEmpty(entry.getState()) && isEmpty(entry.getZip_code());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private void saveCareTeam() {
        // Stores the current tab first, so the latest typing reaches its entry before the other
        // tabs are checked.
        storeForm(getEntry(mCurrentTab));
        if (!isValidData()) {
            return;
        }
        ArrayList<ItemModel> doctors = getEntriesToSend(CareTeamForm.KIND_DOCTOR);
        ArrayList<ItemModel> careMembers = getEntriesToSend(CareTeamForm.KIND_CARE_MEMBER);
        ArrayList<ItemModel> pharmacy = getEntriesToSend(CareTeamForm.KIND_PHARMACY);
        // When all three lists are empty, no care team request is made and status 8 is sent
        // directly, whose reply dismisses the page.
        if (doctors.isEmpty() && careMembers.isEmpty() && pharmacy.isEmpty()) {
            // Nothing was entered: the step is done without a care team.
            updateStatus(8, RequestType.UPDATE_STATUS);
            return;
        }
        if (!QCUtility.haveNetworkConnection(getActivity())) {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
            return;
        }
        // A single saved entry in any list switches the whole save, new entries included, to the
        // update request.
        boolean hasSavedEntry = false;
        // Kinds 0 to mTabs.size() - 1 match the three lists that getList returns.
        for (int kind = 0; kind < mTabs.size(); kind++) {
            for (ItemModel entry : getList(kind)) {
                if (entry.getCareteam_id() != 0) {
                    hasSavedEntry = true;
                }
            }
        }
        // Set only after the checks above, so a rejected save shows no dialog.
        mProgressDialog = QCUtility.customDialog(getActivity());
        mRequestType = RequestType.SAVE_CARE_TEAM;
        QCStore store = QCStore.getStore();
        if (hasSavedEntry) {
            QuantifiedAPI.requestNewOnBordUpdateCareGiver(store.getAccessToken(), store.getUserId(),
                    doctors, careMembers, pharmacy, this);
        } else {
            QuantifiedAPI.requestNewOnBordAddCareGiver(store.getAccessToken(), store.getUserId(),
                    doctors, careMembers, pharmacy, this);
        }
    }

    /**
     * Sends the onboarding status; a progress dialog is shown only for UPDATE_STATUS. Without a
     * network nothing is sent (UPDATE_STATUS then shows a toast).
     */
    private void updateStatus(int status, RequestType requestType) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            if (requestType == RequestType.UPDATE_STATUS) {
                mProgressDialog = QCUtility.customDialog(getActivity());
            }
            // The status request identifies the member by the member id and dob held in prefs.
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(prefs.getMemberId());
            authUserInfoBean.setDob(prefs.getDob());
            authUserInfoBean.setStatus(status);
            // Set before sending, so the callbacks can tell this reply from a save reply.
            mRequestType = requestType;
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        } else if (requestType == RequestType.UPDATE_STATUS) {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN acts, so one press goes back once. Returning true keeps the activity
        // from handling the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressHere();
            return true;
        }
        return false;
    }

    /**
     * Back goes to the reminder page.
     */
    public void onBackPressHere() {
        isBackPressCall = true;
        // Set before dismissing, and onDismissFragment keeps it because isBackPressCall is true.
        Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_REMINDER;
        onDismissFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ob_care_giver_continue:
                saveCareTeam();
                break;
            case R.id.back_container_ll:
                onBackPressHere();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissFragment() {
        // A back dismissal keeps the reminder footer; any other moves on to the first assessment.
        if (isBackPressCall) {
            isBackPressCall = false;
        } else {
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ONBORDING_FIRST_ASSESSMENT;
        }
        // The activity can be gone when a late reply leads here, so the keyboard is only hidden
        // while it is attached.
        if (getActivity() != null) {
            QCUtility.hideKeyboard(getActivity());
        }
        // dismissListener must have been set, since it is called without a null check.
        dismissListener.onDismissFragment();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    @Override
    public void onSuccess(int requestCode, int code, JSONObject response) throws JSONException {
        // A reply to the status 7 request falls through to default and does nothing.
        switch (mRequestType) {
            case SAVE_CARE_TEAM:
                removeProgressBar();
                Utils.showToast(getActivity(), getString(R.string.ob_care_giver_saved));
                // The reply holds the saved team with its ids, so a second Continue updates it.
                setCareTeamData(response);
                // Sent after the saved team is reloaded. Its own reply then dismisses the page.
                updateStatus(8, RequestType.UPDATE_STATUS);
                break;
            case UPDATE_STATUS:
                removeProgressBar();
                onDismissFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int code, JSONObject response, Throwable ex) {
        // Always closes the dialog. Failures of status 7, or after the activity is gone, show no
        // toast.
        removeProgressBar();
        if (mRequestType == RequestType.UPDATE_BACK_STATUS || getActivity() == null) {
            return;
        }
        // The server's message is preferred over the generic error text.
        if (response != null && response.has("message")) {
            Utils.showToast(getActivity(), response.optString("message"));
        } else {
            Utils.showToast(getActivity(), getString(R.string.ob_care_giver_error));
        }
    }

    @Override
    public void onFinish(int requestCode) {
        removeProgressBar();
    }

    /**
     * Dismisses only a dialog that is showing, so the callbacks and onDestroy can each call it.
     */
    public void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closed before the fragment goes, so the dialog does not stay on screen after it.
        removeProgressBar();
        super.onDestroy();
    }
}
