/*
 * Shows the signed-in user's profile fetched from the server and passes it to an edit screen.
 * onActivityCreated either redraws from a JSON response kept in the saved state or, when a network
 * connection exists, shows a progress dialog and requests the profile with the stored access token
 * and user id. onSuccess hands that JSON to resetData, which fills the views and keeps the parsed
 * fields in member variables. Tapping the edit button copies those fields into a GetProfileBean
 * for EditProfileActivity, and a result code of 5 refetches through pingServer, the same path the
 * retry image on the offline layout uses.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.GetProfileBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.EditProfileActivity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to view the profile of the user. Here by default all user
 * details are loaded. This data may get changed by pressing the Edit button,
 * which opens {EditProfileActivity}.
 */
public class GetProfileFragment extends Fragment implements RequestCallback,
        View.OnClickListener {

    private TextView mTvName;
    private TextView mTvAddress;
    private TextView mTvHeight;
    private TextView mTvPhoneno;
    private TextView mTvEmail;
    private CircularImageView mProfileImage;
    /**
     * Root of the inflated layout, kept so resetData can find the address label view that init
     * does not store.
     */
    private View view;

    private ProgressDialog mProgressDialog;
    /**
     * Raw JSON of the last profile response. onSaveInstanceState writes it, and when it is
     * non-null onActivityCreated redraws from it instead of sending a new request.
     */
    private String mStrResponse;
    private static final String KEY_JSON_RESPONSE_PROFILE = "json_response";

    /**
     * Names after toProperCase, so each non-empty name carries a trailing space when it has more
     * than one letter; they are reused when building the bean for the edit screen.
     */
    private String mFirstName, mLastName;
    /**
     * Height in total inches as sent by the server; it stays 0 until a non-empty height arrives,
     * so the edit screen then gets "0".
     */
    private int mHeightInch = 0;
    private LinearLayout mLinearLayout;
    private ScrollView mScrollView;
    private AppPrefs appPrefs;

    private ImageView mInternerConnectionErrorImg;

    private RelativeLayout mInternetConnectionLayout;

    /**
     * Address parts from the last response, held so onClick can pass the raw, unformatted address
     * and its parts to the edit screen.
     */
    private String mCity = null, mstate = null, zipcode = null, mAddress = null;
    private String mGender = null;
    /**
     * True from the start of a profile request until onFinish; stored in the saved state under its
     * own key.
     */
    private boolean isProgressBarDisplay;

    public GetProfileFragment() {
    }

    /**
     * Looks up the views and applies the white-label button colour to the scroll bar and the image
     * border. It reads appPrefs, so onCreateView must assign appPrefs before calling it.
     */
    private void init(View view) {
        mProfileImage = (CircularImageView) view
                .findViewById(R.id.getprofile_img_user);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_bar_container);
        QCUtility.ChangeColorScrollBar(mScrollView,
                appPrefs.getWLButtonColor(), getActivity());
        mProfileImage.setBackgroundTheme(appPrefs.getWLButtonColor());
        mTvName = (TextView) view.findViewById(R.id.getprofile_tv_name);
        mTvAddress = (TextView) view.findViewById(R.id.getprofile_tv_adresss);
        mTvHeight = (TextView) view
                .findViewById(R.id.getprofile_tv_height_value);
        mTvPhoneno = (TextView) view
                .findViewById(R.id.getprofile_tv_phone_value);
        mTvEmail = (TextView) view.findViewById(R.id.getprofile_tv_email);
        mLinearLayout = (LinearLayout) view
                .findViewById(R.id.getprofile_root_layout);
        mInternerConnectionErrorImg = (ImageView) view
                .findViewById(R.id.internetloader_error);
        mInternetConnectionLayout = (RelativeLayout) view
                .findViewById(R.id.internet_connection_error);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_getprofile, container, false);
        appPrefs = AppPrefs.getAppPrefs(getActivity());
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the image path cached by resetData, so the picture appears on every return to this
        // screen without waiting for a fetch; null, empty and the literal text "null" are skipped.
        String imagePath = AppPrefs.getAppPrefs(getActivity()).getUserImage();
        if (imagePath != null && !imagePath.equals("") && !imagePath.equals("null")) {
            DisplayImageOptions profileImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.mipmap.default_icon)
                    .showImageOnLoading(R.mipmap.default_icon)
                    .showImageOnFail(R.mipmap.default_icon).build();
            ((QCActivity) getActivity()).mUniversalLoader.displayImage(imagePath,
                    mProfileImage);
        }
        // Reports this screen's menu position to HomeActivity on each resume, but only when hosted
        // there.
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity())
                    .updateCurrentPosition(3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The retry image and the edit image in the action bar both route to onClick; from here on
        // the host is cast to HomeActivity without a type check.
        mInternerConnectionErrorImg.setOnClickListener(this);
        ((HomeActivity) getActivity()).mActionBarFolderImg
                .setVisibility(View.GONE);
        ((HomeActivity) getActivity()).mEditImageView.setOnClickListener(this);

        WhiteLabelUtility.changeButtonTheame(getActivity(), appPrefs,
                ((HomeActivity) getActivity()).mEditImageView);

        // A response saved before a configuration change is restored here, so a rotation redraws
        // the profile without a new request.
        if (savedInstanceState != null) {
            mStrResponse = savedInstanceState
                    .getString(KEY_JSON_RESPONSE_PROFILE);
        }

        // Only a missing response triggers a fetch; offline, the error layout is shown instead and
        // the edit button is hidden so no empty profile can be edited.
        if (mStrResponse == null) {

            if (QCUtility.haveNetworkConnection(getActivity())) {

                mInternetConnectionLayout.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).mEditImageView
                        .setVisibility(View.VISIBLE);

                // The progress dialog opened here is closed by onSuccess, onFinish or onDestroy,
                // whichever runs first.
                isProgressBarDisplay = true;
                mProgressDialog = QCUtility.customDialog(getActivity());

                QCStore store = QCStore.getStore();
                QuantifiedAPI.requestForGetProfile(store.getAccessToken(),
                        store.getUserId(), this);

            } else {

                ((HomeActivity) getActivity()).mEditImageView
                        .setVisibility(View.INVISIBLE);
                // The error layout holds the retry image, whose tap calls pingServer.
                mInternetConnectionLayout.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.INVISIBLE);
            }

        } else {
            resetData(mStrResponse);
        }
    }

    /**
     * Checks the result code rather than the request code: EditProfileActivity is started with 5,
     * and a result of 5 refetches the profile, while any other result keeps the data already
     * shown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogQ.d("", "");
        if (resultCode == 5) {
            pingServer();
        } else {
            LogQ.d("", "");
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {

        // A status of -1 is ignored, and a null activity means the fragment is detached, so its
        // views are left untouched.
        if (statusCode != -1 && getActivity() != null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            resetData(response.toString());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The response text is stored so a recreated fragment can redraw without the network.
        outState.putBoolean("extraProgressbarDisplayStatus",
                isProgressBarDisplay);
        outState.putString(KEY_JSON_RESPONSE_PROFILE, mStrResponse);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onFailure(int mRequestCode, int statusCode,
                          JSONObject response, Throwable throwable) {
        // Only a toast is shown here; the progress dialog is closed afterwards by onFinish.
        Utils.showToast(getActivity(), "Some Technical Error occurred."); //No I18N
    }

    @Override
    public void onFinish(int mRequestCode) {
        // Runs after both success and failure, so this is where the progress dialog is reliably
        // closed.
        isProgressBarDisplay = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a still-open progress dialog so it does not outlive the fragment.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Parses the response, maps its "user" object to a GetProfileBean through Gson, then fills the
     * views and the member fields used by onClick. mStrResponse is replaced as soon as the text
     * parses as JSON, so a response without a "user" key is still stored even though the
     * JSONException stops the views from updating.
     */
    private void resetData(String strResponse) {
        try {
            JSONObject response = new JSONObject(strResponse);
            mStrResponse = strResponse;
            Gson obGson = new Gson();
            GetProfileBean getProfileBean = obGson.fromJson(
                    response.getString("user"), GetProfileBean.class);

            // Example: "jOHN" and "doE" become "John " and "Doe ", so the name line reads "John
            // Doe " with a doubled middle space.
            mFirstName = toProperCase(getProfileBean.getFirst_name());
            mLastName = toProperCase(getProfileBean.getLast_name());

            mTvName.setText(mFirstName + " " + mLastName);

            String imagePath = getProfileBean.getProfile_image();

            // A non-empty path is cached in AppPrefs, where onResume reads it on later visits.
            if (imagePath != null && !imagePath.equals("")) {
                AppPrefs.getAppPrefs(getActivity()).saveUserImage(imagePath);
                DisplayImageOptions profileImageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.mipmap.default_icon)
                        .showImageOnLoading(R.mipmap.default_icon)
                        .showImageOnFail(R.mipmap.default_icon).build();
                ((QCActivity) getActivity()).mUniversalLoader.displayImage(imagePath,
                        mProfileImage);
            }

            // The displayed name string, including the spaces from toProperCase, is stored in
            // QCStore.
            QCStore.getStore().saveUserName(mTvName.getText().toString());

            if (getProfileBean.getHeight() != null
                    && !getProfileBean.getHeight().equals("")) {
                // The height string is total inches: "70" gives 70 / 12 = 5 feet and 70 % 12 = 10,
                // shown as 5'10''.
                mHeightInch = Integer.parseInt(getProfileBean.getHeight());
                int feet = mHeightInch / 12;
                int leftover = mHeightInch % 12;
                mTvHeight.setText(feet + "'" + leftover + "''");
            }

            String address = getProfileBean.getAddress();
            mCity = getProfileBean.getCity();
            mstate = getProfileBean.getState();
            zipcode = getProfileBean.getZipcode();
            mGender = getProfileBean.getGender();
            // Utils combines the street with city, state and zip; the result is rendered as HTML,
            // and the address label is hidden when it is empty.
            address = Utils.getFormattedAddress(address, mCity, mstate, zipcode);

            if (address != null && !address.equals("")) {
                mTvAddress.setText(Html.fromHtml(address));
                view.findViewById(R.id.getprofile_tv_address).setVisibility(
                        View.VISIBLE);

            } else {
                view.findViewById(R.id.getprofile_tv_address).setVisibility(
                        View.INVISIBLE);
            }

            // The raw street value is kept here rather than the formatted string, so the edit
            // screen gets the field as the server sent it.
            mAddress = (getProfileBean.getAddress());
            mTvPhoneno.setText(getProfileBean.getMobile_number());
            mTvEmail.setText((getProfileBean.getEmail()));

        } catch (JSONException e) {
            LogQ.logException(e);

        }

    }

    /**
     * Trims the input, upper-cases the first character and lower-cases the rest, appending a space
     * only when more than one character remains. For example, "  mARY " gives "Mary ", "j" gives
     * "J", and null or blank input gives "".
     */
    static String toProperCase(String inputString) {
        String ret = "", s = inputString == null ? null : inputString.trim();
        if ((s != null) && (s.length() > 0)) {
            ret = (s.substring(0, 1)).toUpperCase();
            if (s.length() > 1) {
                ret += (s.substring(1)).toLowerCase() + " ";
            }
        }
        return ret;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Builds the bean from the held fields plus the current text of the phone and email
            // views; height goes out as the inch count, for example 70 becomes "70".
            case R.id.edit_btn:

                Bundle mBundle = new Bundle();
                GetProfileBean getProfileBean = new GetProfileBean();
                getProfileBean.setEmail(mTvEmail.getText().toString());
                getProfileBean.setMobile_number(mTvPhoneno.getText().toString());
                getProfileBean.setAddress(mAddress);
                getProfileBean.setFirst_name(mFirstName);
                getProfileBean.setLast_name(mLastName);
                getProfileBean.setHeight("" + mHeightInch);
                getProfileBean.setCity(mCity);
                getProfileBean.setState(mstate);
                getProfileBean.setGender(mGender);

                // The zip code is set only when the last response had one.
                if (zipcode != null)
                    getProfileBean.setZipcode(zipcode);

                Intent mIntent = new Intent(getActivity(),
                        EditProfileActivity.class);
                mBundle.putSerializable("profiledata", getProfileBean); //No I18N
                mIntent.putExtras(mBundle);

                // Request code 5 ties this launch to onActivityResult, which refetches when the
                // edit screen returns result code 5.
                startActivityForResult(mIntent, 5);
                break;

            case R.id.internetloader_error:

                pingServer();
                break;

        }

    }

    /**
     * Same request path as in onActivityCreated, used for a retry tap and after an edit returns,
     * and it shows or hides the edit button the same way.
     */
    private void pingServer() {

        if (QCUtility.haveNetworkConnection(getActivity())) {

            mInternetConnectionLayout.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).mEditImageView
                    .setVisibility(View.VISIBLE);

            // Mirrors onActivityCreated: the flag and dialog are cleared by onFinish when the
            // request completes.
            isProgressBarDisplay = true;
            mProgressDialog = QCUtility.customDialog(getActivity());

            QCStore store = QCStore.getStore();
            QuantifiedAPI.requestForGetProfile(store.getAccessToken(),
                    store.getUserId(), this);

        } else {
            ((HomeActivity) getActivity()).mEditImageView
                    .setVisibility(View.INVISIBLE);
            mInternetConnectionLayout.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.INVISIBLE);
        }

    }

}
