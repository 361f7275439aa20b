/*
 * Lists the user's medications fetched from the server and lets items be removed or a new one
 * added. init binds the views and calls pingServer, which sends the list request when a network
 * connection exists and otherwise shows the connection-error layout with a retry handler. Both the
 * list request and removeItemService report back through the RequestCallback methods, and
 * resetData decides how to read each response from mRequestType, so that field must be set before
 * each request is sent. The last list response is cached in mStrResponse so a configuration change
 * can rebuild the views and redraw the list at once.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AddMedicationBean;
import com.fenmevel.regence.model.AddMedicationListBean;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.adapter.MedicationListAdapter;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used to show list of all the medication.
 */

public class MedicationListFragment extends Fragment implements
        RequestCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Tells resetData whether a response is the medication list or the result of a delete.
     */
    private enum RequestType {
        GETMESSAGE_LIST,
        REMOVE_MESSAGE

    }

    private RequestType mRequestType;
    private TextView emptyListMessage;
    private ArrayList<AddMedicationBean> mAddMedicationBeanArrayList;
    private ListView mMedicationList;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mInternetConnectionLayout;
    private TextView mAddNewMed;
    private View mView;
    /**
     * Raw JSON of the last list response. populateViewForOrientation replays it; clearData and a
     * successful delete set it to null.
     */
    private String mStrResponse;
    /**
     * Holds the last instance made by getInstance.
     */
    private static MedicationListFragment fragment;
    private AppPrefs prefs;
    /**
     * List index of the item being deleted, or -1 when no delete is pending. removeItemService
     * sets it, and the delete reply reads it.
     */
    private int currentRemovePosition = -1;

    @Override
    public void onResume() {
        super.onResume();
        if (mMedicationList != null) {
            // Unchecks whatever row the list reports as selected, so no row stays highlighted when
            // the screen resumes.
            mMedicationList.setItemChecked(mMedicationList.getSelectedItemPosition(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.f_medication_list, container, false);
        init(mView);
        setToolBar();
        return mView;
    }

    /**
     * Sets the visibility of the toolbar items for this screen.
     */
    private void setToolBar() {
        setToolBarItemVisibilty(R.id.medication_btn_show_chart, true);
        setToolBarItemVisibilty(R.id.medication_tv, false);

    }

    private void setToolBarItemVisibilty(int id, boolean doShow) {
        ((MedicationActivity) getActivity()).mToolbar.findViewById(id)
                .setVisibility(doShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Method for handling screen orientation view
     */
    private void populateViewForOrientation(LayoutInflater inflater,
            ViewGroup viewGroup) {
        // The root is emptied and the layout inflated into it again, so init must rebind every
        // view field. init also calls pingServer, which sends a fresh list request, while
        // resetData draws the cached response without waiting for it. With a list request pending
        // and no cached response, the empty message shows until the new reply arrives.
        viewGroup.removeAllViewsInLayout();
        View subview = inflater.inflate(R.layout.f_medication_list, viewGroup,
                true);
        init(subview);
        resetData(mStrResponse);
    }

    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            emptyListMessage.setVisibility(View.GONE);
            showComponent(true);
            mInternetConnectionLayout.setVisibility(View.GONE);
            // The old dialog is dismissed first so that replacing the field does not leave an
            // earlier dialog on screen with no reference to close it.
            removeProgressBar();
            mProgressDialog = QCUtility.customDialog(getActivity());
            // Set before sending, since resetData reads it to decide how to parse the reply.
            mRequestType = RequestType.GETMESSAGE_LIST;
            QuantifiedAPI.requestForMedicationList(QCStore.getStore()
                    .getAccessToken(), QCStore.getStore().getUserId(), this);
        } else {
            showComponent(false);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentTransaction ft;
        Bundle bundle;
        switch (view.getId()) {

        case R.id.tool_bar_back:
            Utils.onFragmentBackPress(getActivity());
            break;

        case R.id.internetloader_error:
            pingServer();
            break;

        case R.id.add_medicines:
            bundle = new Bundle();
            // The cached list is dropped so it is not replayed. The list is fetched again when
            // this fragment's view is rebuilt, because onCreateView runs init and pingServer.
            clearData();
            // NewAddMedication gets addmedication_title 0 and replaces this fragment in
            // R.id.fragment; the back-stack entry lets Back return here.
            bundle.putInt("addmedication_title", 0);
            ft = getActivity().getFragmentManager().beginTransaction();
            NewAddMedication newAddMedication = new NewAddMedication();
            newAddMedication.setArguments(bundle);
            ft.replace(R.id.fragment, newAddMedication, "addMedicine");
            ft.addToBackStack(null);
            ft.commit();
            break;

        }
    }

    public void clearData() {
        mStrResponse = null;
    }

    private void showComponent(boolean doShow) {
        // true shows the list and its title, hides the error layout and removes the retry
        // listener. false does the reverse and attaches this as the retry handler, which calls
        // pingServer again.
        mInternetConnectionLayout.setVisibility(doShow ? View.GONE
                : View.VISIBLE);
        mView.findViewById(R.id.internetloader_error).setOnClickListener(
                !doShow ? this : null);
        mMedicationList.setVisibility(doShow ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.meducation_title_layout).setVisibility(
                doShow ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.medication_top_dividerline).setVisibility(
                !doShow ? View.GONE : View.VISIBLE);

    }

    private void init(View view) {

        // Runs from onCreateView and again after each configuration change, so every field is
        // rebound to the current view tree and the item list starts out empty.
        prefs = AppPrefs.getAppPrefs(getActivity());
        emptyListMessage = (TextView) view
                .findViewById(R.id.med_report_no_medicine);

        mMedicationList = (ListView) view
                .findViewById(R.id.medication_messagelist);
        mAddNewMed = (TextView) view.findViewById(R.id.add_medicines);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, mAddNewMed);
        setSelectorColor();
        mInternetConnectionLayout = (RelativeLayout) view
                .findViewById(R.id.internet_connection_error);
        mAddMedicationBeanArrayList = new ArrayList<AddMedicationBean>();
        mMedicationList.setOnItemClickListener(this);
        mAddNewMed.setOnClickListener(this);
        view.findViewById(R.id.btn_add_new_medicine).setVisibility(View.GONE);
        ((MedicationActivity) getActivity()).mToolbar.findViewById(
                R.id.tool_bar_back).setOnClickListener(this);
        final TextView mBackTV = (TextView) ((MedicationActivity) getActivity()).mToolbar
                .findViewById(R.id.tool_bar_back);
        // Dims the back button to 40% while it is pressed and restores it on release. Returning
        // false lets the click listener set above still run.
        mBackTV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBackTV.setAlpha((float) 0.4);
                    break;
                case MotionEvent.ACTION_UP:
                    mBackTV.setAlpha((float) 1.0);
                    break;

                }
                return false;
            }
        });

        ((MedicationActivity) getActivity()).mEditImg.setVisibility(View.INVISIBLE);

        // The list request starts every time the views are bound.
        pingServer();

        QCUtility.ChangeColorScrollBar(mMedicationList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
    }

    private void setSelectorColor() {
        LayerDrawable selector = (LayerDrawable) mMedicationList.getSelector();
        GradientDrawable mDrawable = (GradientDrawable) selector
                .findDrawableByLayerId(R.id.wl_btn_bg_shape);
        // mutate gives this drawable its own state, so making it transparent does not change other
        // drawables loaded from the same resource.
        mDrawable.mutate();
        mDrawable.setColor(Color.TRANSPARENT);
        mMedicationList.setSelector(selector);
    }

    /**
     * Each call makes a new instance and overwrites the static field with it.
     */
    public static Fragment getInstance() {
        fragment = new MedicationListFragment();
        return fragment;
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
            throws JSONException {
        // A status code of -1 is ignored, leaving the list as it was.
        if (statusCode != -1) {
            resetData(response.toString());
        }
    }

    private void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void resetData(String strResponse) {
        // mRequestType stays null until a request has been sent, so a replay before then does
        // nothing.
        if (mRequestType == null) {
            return;
        }
        switch (mRequestType) {

        case REMOVE_MESSAGE:
            try {

                // The server's message is shown as a toast whether or not a row is pending
                // removal.
                String status = (new JSONObject(strResponse))
                        .getString("message");
                Utils.showToast(getActivity(), status);

                if (currentRemovePosition != -1) {
                    // The row is dropped from mAddMedicationBeanArrayList and the adapter told to
                    // redraw. The position is then reset to -1, and the cached list response is
                    // discarded because it still contains the deleted item.
                    mAddMedicationBeanArrayList.remove(currentRemovePosition);
                    ((MedicationListAdapter) mMedicationList.getAdapter())
                            .notifyDataSetChanged();
                    currentRemovePosition = -1;
                    mStrResponse = null;
                    // When the last row is removed, the empty message shows and break leaves the
                    // switch early, skipping removeProgressBar here.
                    if (mMedicationList.getAdapter().getCount() == 0) {
                        emptyListMessage.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                removeProgressBar();
            } catch (JSONException e) {
                LogQ.logException(e);
            }

            break;
        case GETMESSAGE_LIST:
            JSONObject response;
            try {
                // A null string, as after clearData or a delete, shows the empty message without
                // touching the current rows.
                if (strResponse != null) {

                    response = new JSONObject(strResponse);
                    // Cached only once it parses as JSON, so a later replay gets the same text.
                    mStrResponse = strResponse;
                    Gson obGson = new Gson();
                    AddMedicationListBean medicationBean = obGson
                            .fromJson(response.toString(),
                                    AddMedicationListBean.class);

                    // The list is cleared and refilled in place, and a new adapter is set each
                    // time, so a repeated or replayed response does not duplicate rows. For
                    // example, two identical replies of 3 items still show 3 rows.
                    mAddMedicationBeanArrayList.clear();
                    mAddMedicationBeanArrayList.addAll(medicationBean.getData());

                    MedicationListAdapter medicationListAdapter = new MedicationListAdapter(
                            getActivity(), mAddMedicationBeanArrayList,
                            this);
                    mMedicationList.setAdapter(medicationListAdapter);
                    QCUtility.ChangeColorScrollBar(mMedicationList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
                    emptyListMessage.setVisibility(View.GONE);
                    // The empty message is hidden first and shown again only for a zero-item
                    // result.
                    if (medicationListAdapter.getCount() == 0) {
                        emptyListMessage.setVisibility(View.VISIBLE);
                    }
                    removeProgressBar();
                } else {
                    emptyListMessage.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                LogQ.logException(e);
            }

            break;
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response,
            Throwable throwable) {
        removeProgressBar();
        try {
            // A failure whose message contains "not exist" is shown as an empty list rather than
            // an error. A null response throws NullPointerException and, like unreadable JSON,
            // ends in the generic error toast.
            if (response.getString("message").contains("not exist")) {
                emptyListMessage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
            Utils.showToast(getActivity(), "Some Technical Error occurred.");
        } catch (JsonParseException e) {
            LogQ.logException(e);
            Utils.showToast(getActivity(), "Some Technical Error occurred.");

        }
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long l) {

    }

    /**
     * Deletes one medication on the server, where position is the row to remove locally once the
     * reply arrives. When offline, only the connection-error layout is shown, and nothing is sent
     * or recorded.
     */
    public void removeItemService(int medicineId ,int position) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // Set before the request so that the reply is read as a delete result.
            mRequestType = RequestType.REMOVE_MESSAGE;
            mInternetConnectionLayout.setVisibility(View.GONE);
            currentRemovePosition = position;
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForRemove(QCStore.getStore().getAccessToken(),
                    QCStore.getStore().getUserId(), medicineId, this);
        } else {
            mInternetConnectionLayout.setVisibility(View.VISIBLE);
        }
    }
}
