/*
 * Shows a contact screen with a support email address and phone number fetched from the server.
 * onActivityCreated finds the views, shows a progress dialog at once and, if a network is
 * available, requests the info with this fragment as the callback. onSuccess reveals and fills the
 * email and phone views from the "org_theme" object, and onFinish dismisses the dialog. Tapping
 * the phone row places a call to the shown number with dashes removed; tapping the email opens a
 * chooser for a send-mail intent.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsSettings extends Fragment implements View.OnClickListener, RequestCallback {

    private ProgressDialog mProgressDialog;

    private TextView emailTxt, contactNoTxt;

    private RelativeLayout contactNoLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_contact_us_settings, container, false);
        ScrollView scrollView = (ScrollView) v.findViewById(R.id.sl_root_view);
        // Tints the scroll bar with the color AppPrefs returns from getWLButtonColor.
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here through getView(), which is non-null because onCreateView has
        // already returned the inflated layout.
        contactNoLayout = (RelativeLayout) getView().findViewById(R.id.rl_contact_no);
        emailTxt = (TextView) getView().findViewById(R.id.contactus_settings_email);
        contactNoTxt = (TextView) getView().findViewById(R.id.contactus_settings_contactno);

        contactNoLayout.setOnClickListener(this);
        emailTxt.setOnClickListener(this);

        // customDialog shows the dialog right away; it stays up until onFinish dismisses it.
        mProgressDialog = customDialog(getActivity());
        ((SettingsActivity)getActivity()).mBackContainer.setText(getString(R.string.back));
        String accessToken = QCStore.getStore().getAccessToken();
        long userId = QCStore.getStore().getUserId();
        // Without a network only a toast is shown and no request is sent.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            QuantifiedAPI.requestNurseInfo(accessToken, userId, this);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the stored fields.
        if (v == contactNoLayout) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // getContactNo strips dashes, so a shown "555-123-4567" becomes "tel:5551234567".
                // ACTION_CALL dials directly; a missing permission, missing handler or bad URI is
                // only logged.
                callIntent.setData(Uri.parse("tel:" + getContactNo()));
                getActivity().startActivity(callIntent);
            } catch (IllegalArgumentException e) {
                LogQ.logException(e);
            } catch (ActivityNotFoundException e) {
                LogQ.logException(e);
            } catch (SecurityException e) {
                LogQ.logException(e);
            }
        } else if (v == emailTxt) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            // EXTRA_EMAIL takes a String array; the trimmed displayed address is the single
            // recipient.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTxt.getText().toString().trim()});
            Intent mailer = Intent.createChooser(emailIntent, null);
            startActivity(mailer);
        }
    }

    /**
     * Builds, shows and returns a non-cancelable-by-outside-touch wait dialog; the dismiss
     * listener does nothing.
     */
    public ProgressDialog customDialog(Activity activity) {
        ProgressDialog mDialog;
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getResources().getString(R.string.please_wait));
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
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // Without "org_theme" nothing changes and both views keep the visibility set in the
        // layout.
        if (response.has("org_theme")) {
            JSONObject jObj = response.getJSONObject("org_theme");
            // getString throws JSONException when either key is absent, and it passes to the
            // caller through the throws clause.
            String supportMailId = jObj.getString("support_email_id");
            String contactNo = jObj.getString("support_phone_number");
            // A JSON null comes back from org.json getString as the text "null", so that text is
            // treated as no value and the view stays hidden.
            if (null != supportMailId && !supportMailId.equalsIgnoreCase("null")) {
                emailTxt.setVisibility(View.VISIBLE);
                emailTxt.setText(supportMailId);
            }
            if (null != contactNo && !contactNo.equalsIgnoreCase("null")) {
                contactNoLayout.setVisibility(View.VISIBLE);
                contactNoTxt.setText(contactNo);
            }
        }
    }

    /**
     * A failed request leaves the contact views unchanged and shows no message.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {

    }

    @Override
    public void onFinish(int mRequestCode) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public String getContactNo(){
      // Reads the displayed text, so the number dialed is whatever onSuccess set; empty text
      // returns "".
      String contactNo = contactNoTxt.getText().toString();
       if(contactNo.length() > 0)
           contactNo = contactNo.replace("-","");
        return contactNo;
    }
}
