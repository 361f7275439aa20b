/*
 * Loads the member's care team, draws one tappable row per doctor and care member plus at most one
 * pharmacy row, and saves any change by sending the whole team back. pingServer starts the read,
 * and onSuccess routes the reply by mRequestType into setCareTeamData, which fills in missing
 * lists and keeps the result in mCareTeam. A row tap or an add button opens showEntryDialog with a
 * CareTeamForm. Saving rebuilds every list from mCareTeam through toBeans, writes the form into
 * one entry and sends the update. A successful update closes the dialog and reads the team again.
 * getList and toBeans read mCareTeam directly, so they rely on a read having completed.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamModel;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.OnBordingCreatePatientAccBeans;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Home screen type 2: the member's care team (doctors, care members and the pharmacy) from
 * /careteam/get. A tap on an entry edits it and "Add" adds one; the whole team is then saved
 * through /careteam/update and loaded again.
 */
public class CaregiverTeamFragment extends Fragment implements RequestCallback, View.OnClickListener {

    /**
     * Which request is outstanding; onSuccess switches on this, not on requestCode, to decide how
     * to read the reply.
     */
    private enum RequestType {
        GET_CARE_TEAM, UPDATE_CARE_TEAM
    }

    private ProgressDialog mProgressDialog;
    /**
     * Set just before each request is sent. Because there is one shared field, any reply is read
     * as belonging to the last request started.
     */
    private RequestType mRequestType;
    private AppPrefs mAppPrefs;
    private ScrollView mScrollView;
    private RelativeLayout mInternetConnectionLayout;
    /**
     * One vertical container per kind, each holding rows made by addRow and emptied before every
     * redraw.
     */
    private LinearLayout mDoctorList, mCareMemberList, mPharmacyList;
    /**
     * Visible only while no pharmacy is stored, so this screen can add at most one pharmacy.
     */
    private View mAddPharmacy;
    /**
     * The last team read from the server, with every list non-null. It is the source of both the
     * rows and the update request.
     */
    private CareTeamResponseModel mCareTeam;
    /**
     * The open add/edit dialog, kept so that a successful save or onDestroy can dismiss it.
     */
    private Dialog mEntryDialog;

    public CaregiverTeamFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_caregiver_team, container, false);
        mAppPrefs = AppPrefs.getAppPrefs(getActivity());
        init(view);
        return view;
    }

    private void init(View view) {
        mScrollView = (ScrollView) view.findViewById(R.id.care_team_scroll);
        QCUtility.ChangeColorScrollBar(mScrollView, mAppPrefs.getWLButtonColor(), getActivity());
        mInternetConnectionLayout = (RelativeLayout) view.findViewById(R.id.internet_connection_error);
        mDoctorList = (LinearLayout) view.findViewById(R.id.care_team_doctor_list);
        mCareMemberList = (LinearLayout) view.findViewById(R.id.care_team_member_list);
        mPharmacyList = (LinearLayout) view.findViewById(R.id.care_team_pharmacy_list);
        mAddPharmacy = view.findViewById(R.id.care_team_add_pharmacy);
        // The fragment handles the three add buttons and the retry button of the offline panel
        // itself; see onClick.
        view.findViewById(R.id.care_team_add_doctor).setOnClickListener(this);
        view.findViewById(R.id.care_team_add_member).setOnClickListener(this);
        mAddPharmacy.setOnClickListener(this);
        view.findViewById(R.id.internetloader_error).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar icons exist only on HomeActivity; under any other host this step is
        // skipped.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).mActionBarFolderImg.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).mEditImageView.setVisibility(View.GONE);
        }
        // The team is read again every time the fragment's activity is created.
        pingServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateCurrentPosition(2);
        }
    }

    /**
     * The list stays hidden until the team has been read, so nothing is saved over a team that
     * was not loaded.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mInternetConnectionLayout.setVisibility(View.GONE);
            // The list is hidden during the read and shown only by setCareTeamData, so a failed
            // read leaves it hidden.
            mScrollView.setVisibility(View.INVISIBLE);
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.GET_CARE_TEAM;
            QCStore store = QCStore.getStore();
            // The reply comes back through onSuccess or onFailure, and each of them closes the
            // progress dialog.
            QuantifiedAPI.requestForCareTeam(store.getAccessToken(), store.getUserId(), this);
        } else {
            // Offline, the retry panel is shown, and tapping internetloader_error runs pingServer
            // again.
            mInternetConnectionLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.INVISIBLE);
        }
    }

    private void setCareTeamData(CareTeamResponseModel careTeam) {
        // A reply without one of these keys leaves that list null. Empty lists here let the loops,
        // getList and toBeans run without null checks.
        if (careTeam.getDoctors() == null) {
            careTeam.setDoctors(new ArrayList<CareTeamModel>());
        }
        if (careTeam.getCare_members() == null) {
            careTeam.setCare_members(new ArrayList<CareTeamModel>());
        }
        if (careTeam.getPharmacy() == null) {
            careTeam.setPharmacy(new ArrayList<CareTeamModel>());
        }
        mCareTeam = careTeam;
        mScrollView.setVisibility(View.VISIBLE);
        // Each container is emptied first, so a reload after a save replaces the rows instead of
        // appending duplicates.
        mDoctorList.removeAllViews();
        for (int i = 0; i < careTeam.getDoctors().size(); i++) {
            // Row i carries index i, so a tap edits entry i of the same list in mCareTeam. The
            // rows must therefore be rebuilt whenever mCareTeam changes.
            addRow(mDoctorList, CareTeamForm.KIND_DOCTOR, i, careTeam.getDoctors().get(i));
        }
        mCareMemberList.removeAllViews();
        for (int i = 0; i < careTeam.getCare_members().size(); i++) {
            addRow(mCareMemberList, CareTeamForm.KIND_CARE_MEMBER, i, careTeam.getCare_members().get(i));
        }
        // The update request sends a single pharmacy, so only the first is shown and edited.
        mPharmacyList.removeAllViews();
        if (careTeam.getPharmacy().size() > 0) {
            addRow(mPharmacyList, CareTeamForm.KIND_PHARMACY, 0, careTeam.getPharmacy().get(0));
        }
        mAddPharmacy.setVisibility(careTeam.getPharmacy().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addRow(LinearLayout container, final int kind, final int index, CareTeamModel member) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.e_care_team_item, container, false);
        ((TextView) row.findViewById(R.id.care_team_item_name)).setText(getDisplayName(kind, member));
        TextView addressTv = (TextView) row.findViewById(R.id.care_team_item_address);
        // The result is rendered with Html.fromHtml. An empty result hides the address line
        // altogether.
        String address = Utils.getFormattedAddress(member.getAddress(), member.getCity(),
                member.getState(), member.getZip_code());
        if (address.isEmpty()) {
            addressTv.setVisibility(View.GONE);
        } else {
            addressTv.setText(Html.fromHtml(address));
        }
        // The phone line shows the raw value, which may be null. Only the call action trims it.
        final String phone = member.getMobile_number();
        ((TextView) row.findViewById(R.id.care_team_item_phone)).setText(phone);
        View callBtn = row.findViewById(R.id.care_team_item_call);
        // A null or blank number hides the call button, so callToCareTeam always receives a
        // non-empty number.
        if (phone != null && !phone.trim().isEmpty()) {
            WhiteLabelUtility.changeButtonTheame(getActivity(), mAppPrefs, callBtn);
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callToCareTeam(phone.trim());
                }
            });
        } else {
            callBtn.setVisibility(View.GONE);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEntryDialog(kind, index);
            }
        });
        container.addView(row);
    }

    /**
     * "Dr. First Last" for a doctor, as the other care team screens show it; "First Last (role)"
     * for a care member; the name, or "-" without one, for a pharmacy.
     */
    private String getDisplayName(int kind, CareTeamModel member) {
        if (kind == CareTeamForm.KIND_PHARMACY) {
            String name = member.getName();
            // The literal text "null" also counts as no name, as in CareTeamForm.valueOf.
            return name == null || name.equals("null") || name.trim().isEmpty() ? "-" : name;
        }
        // Example: a care member with first name "Ann", no last name and role "Nurse" becomes "Ann
        // ", then "Ann (Nurse)". A doctor with both names null ends as "Dr.".
        String name = kind == CareTeamForm.KIND_DOCTOR ? "Dr. " : "";
        if (member.getFirst_name() != null) {
            // The trailing space is removed by the final trim when no last name follows.
            name = name + member.getFirst_name() + " ";
        }
        if (member.getLast_name() != null) {
            name = name + member.getLast_name();
        }
        if (kind == CareTeamForm.KIND_CARE_MEMBER && member.getRole() != null
                && !member.getRole().isEmpty()) {
            name = name.trim() + " (" + member.getRole() + ")";
        }
        return name.trim();
    }

    /**
     * ACTION_CALL dials at once; the upload flag keeps the PIN screen away on return.
     */
    private void callToCareTeam(String phoneNo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        mAppPrefs.updateImageUploadStatus(true);
        callIntent.setData(Uri.parse("tel:" + phoneNo));
        try {
            startActivityForResult(callIntent, 305);
        } catch (ActivityNotFoundException | SecurityException e) {
            // The flag is reset when no call can start, for example with no dialer or with the
            // call permission refused, so the PIN screen is not skipped later.
            mAppPrefs.updateImageUploadStatus(false);
            LogQ.logException(e);
        }
    }

    /**
     * Maps a form kind to the matching list of mCareTeam. Any kind other than care member or
     * pharmacy gives the doctors.
     */
    private ArrayList<CareTeamModel> getList(int kind) {
        switch (kind) {
            case CareTeamForm.KIND_CARE_MEMBER:
                return mCareTeam.getCare_members();
            case CareTeamForm.KIND_PHARMACY:
                return mCareTeam.getPharmacy();
            default:
                return mCareTeam.getDoctors();
        }
    }

    /**
     * Opens the form for the entry at index of the given kind, or an empty one when index is -1.
     */
    private void showEntryDialog(final int kind, final int index) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.d_care_team_member, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(view);
        final CareTeamForm form = new CareTeamForm(getActivity(), view);
        form.setKind(kind);
        // titles is indexed by kind, so it relies on KIND_DOCTOR, KIND_CARE_MEMBER and
        // KIND_PHARMACY being 0, 1 and 2.
        int[] titles = {R.string.care_team_doctor_title, R.string.care_team_care_member_title,
                R.string.care_team_pharmacy_title};
        ((TextView) view.findViewById(R.id.care_team_dialog_title)).setText(titles[kind]);
        if (index >= 0) {
            CareTeamModel member = getList(kind).get(index);
            // For a pharmacy the name goes into the first-name field, which setKind has already
            // relabelled while hiding the last-name row.
            form.setValues(kind == CareTeamForm.KIND_PHARMACY ? member.getName() : member.getFirst_name(),
                    member.getLast_name(), member.getRole(), member.getMobile_number(),
                    member.getAddress(), member.getCity(), member.getState(), member.getZip_code());
        }
        View saveBtn = view.findViewById(R.id.care_team_dialog_save);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mAppPrefs, saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid form stays open with its first bad field marked. A valid one sends
                // the update, but the dialog stays open until the server answers.
                if (form.isValid()) {
                    saveEntry(kind, index, form);
                }
            }
        });
        view.findViewById(R.id.care_team_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dialog spans the full width, and its height fits the form.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mEntryDialog = dialog;
    }

    /**
     * Sends the whole team with the edited (or added) entry in it. A new entry has careteam_id -1.
     */
    private void saveEntry(int kind, int index, CareTeamForm form) {
        // When offline nothing is sent, and the dialog stays open with its input.
        if (!QCUtility.haveNetworkConnection(getActivity())) {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
            return;
        }
        // All three lists are rebuilt from mCareTeam because the update carries the whole team.
        // The form's values then go into one bean of the chosen list.
        ArrayList<OnBordingCreatePatientAccBeans> doctors = toBeans(CareTeamForm.KIND_DOCTOR);
        ArrayList<OnBordingCreatePatientAccBeans> careMembers = toBeans(CareTeamForm.KIND_CARE_MEMBER);
        ArrayList<OnBordingCreatePatientAccBeans> pharmacy = toBeans(CareTeamForm.KIND_PHARMACY);
        // beans is one of the three lists above, so whatever is written into it goes out in the
        // request.
        ArrayList<OnBordingCreatePatientAccBeans> beans = kind == CareTeamForm.KIND_DOCTOR ? doctors
                : kind == CareTeamForm.KIND_CARE_MEMBER ? careMembers : pharmacy;
        OnBordingCreatePatientAccBeans bean;
        if (index >= 0) {
            // index is a position in the loaded list. For a pharmacy only index 0 can occur, which
            // matches toBeans keeping just the first.
            bean = beans.get(index);
        } else {
            bean = new OnBordingCreatePatientAccBeans();
            bean.setCareteam_id(-1);
            // A new entry is appended after the existing entries of its kind.
            beans.add(bean);
        }
        bean.setFirst_name(form.getFirstName());
        // A pharmacy has no last name, so any loaded one is replaced by null.
        bean.setLast_name(kind == CareTeamForm.KIND_PHARMACY ? null : form.getLastName());
        // The role changes only for a care member. Other kinds keep the role that toBeans copied.
        if (kind == CareTeamForm.KIND_CARE_MEMBER) {
            bean.setRole(form.getRole());
        }
        bean.setMobile_number(form.getPhone());
        bean.setAddress(form.getAddress());
        bean.setCity(form.getCity());
        bean.setState(form.getState());
        bean.setZip_code(form.getZipCode());

        mProgressDialog = QCUtility.customDialog(getActivity());
        mRequestType = RequestType.UPDATE_CARE_TEAM;
        QCStore store = QCStore.getStore();
        QuantifiedAPI.requestCareGiverUpdate(store.getAccessToken(), store.getUserId(), doctors,
                careMembers, pharmacy, this);
    }

    /**
     * The loaded entries of one kind as request beans; a pharmacy name travels in first_name.
     * Only the first pharmacy is kept.
     */
    private ArrayList<OnBordingCreatePatientAccBeans> toBeans(int kind) {
        ArrayList<OnBordingCreatePatientAccBeans> beans = new ArrayList<OnBordingCreatePatientAccBeans>();
        ArrayList<CareTeamModel> members = getList(kind);
        for (int i = 0; i < members.size(); i++) {
            if (kind == CareTeamForm.KIND_PHARMACY && i > 0) {
                break;
            }
            CareTeamModel member = members.get(i);
            OnBordingCreatePatientAccBeans bean = new OnBordingCreatePatientAccBeans();
            bean.setFirst_name(kind == CareTeamForm.KIND_PHARMACY ? member.getName() : member.getFirst_name());
            bean.setLast_name(member.getLast_name());
            bean.setMobile_number(member.getMobile_number());
            bean.setAddress(member.getAddress());
            bean.setCity(member.getCity());
            bean.setState(member.getState());
            bean.setZip_code(member.getZip_code());
            bean.setRole(member.getRole());
            // designation and role_description are not on the form; they are copied so the update
            // carries them back unchanged.
            bean.setDesignation(member.getDesignation());
            bean.setRole_description(member.getRole_description());
            // careteam_id ties the bean to its stored entry, as opposed to the -1 given to a new
            // one in saveEntry.
            bean.setCareteam_id(member.getCareteam_id());
            beans.add(bean);
        }
        return beans;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.care_team_add_doctor:
                showEntryDialog(CareTeamForm.KIND_DOCTOR, -1);
                break;
            case R.id.care_team_add_member:
                showEntryDialog(CareTeamForm.KIND_CARE_MEMBER, -1);
                break;
            case R.id.care_team_add_pharmacy:
                showEntryDialog(CareTeamForm.KIND_PHARMACY, -1);
                break;
            case R.id.internetloader_error:
                pingServer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, int code, JSONObject response) {
        removeProgressBar();
        // The reply can arrive after the fragment has left its activity. In that case nothing is
        // drawn or toasted.
        if (getActivity() == null) {
            return;
        }
        switch (mRequestType) {
            case GET_CARE_TEAM:
                try {
                    // A reply Gson cannot map shows an error and leaves the list hidden, so no
                    // save can start from it.
                    setCareTeamData(new Gson().fromJson(response.toString(), CareTeamResponseModel.class));
                } catch (JsonParseException e) {
                    Utils.showToast(getActivity(), getString(R.string.care_team_error));
                }
                break;
            case UPDATE_CARE_TEAM:
                if (mEntryDialog != null && mEntryDialog.isShowing()) {
                    mEntryDialog.dismiss();
                }
                Utils.showToast(getActivity(), getString(R.string.care_team_saved));
                // The team is read again, so rows and indexes are rebuilt from what the server now
                // holds.
                pingServer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int code, JSONObject response, Throwable ex) {
        removeProgressBar();
        if (getActivity() == null) {
            return;
        }
        // The server's own message is preferred over the generic error.
        if (response != null && response.has("message")) {
            Utils.showToast(getActivity(), response.optString("message"));
        } else {
            Utils.showToast(getActivity(), getString(R.string.care_team_error));
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Closing the progress dialog here as well covers every way a request can end.
        removeProgressBar();
    }

    /**
     * Can be called any number of times; it acts only while the dialog is showing.
     */
    public void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Both windows are closed so that neither outlives the fragment.
        removeProgressBar();
        if (mEntryDialog != null && mEntryDialog.isShowing()) {
            mEntryDialog.dismiss();
        }
        super.onDestroy();
    }
}
