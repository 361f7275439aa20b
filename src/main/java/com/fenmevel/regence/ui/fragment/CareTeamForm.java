package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.CustomTextWatcher;
import com.fenmevel.regence.listeners.PhoneNumberTextWatcher;
import com.fenmevel.regence.utility.QCUtility;

/**
 * The entry form of one care team member (layout e_care_team_form), shared by
 * NewCareGiverFragment and CaregiverTeamFragment. A pharmacy has a single name field; only a care
 * member has a role. The phone number is typed as XXX-XXX-XXXX, as in the profile form.
 */
public class CareTeamForm {

    /**
     * These values also index the dialog title array in CaregiverTeamFragment, so they must stay
     * 0, 1, 2 in this order.
     */
    public static final int KIND_DOCTOR = 0;
    public static final int KIND_CARE_MEMBER = 1;
    public static final int KIND_PHARMACY = 2;

    private Activity mActivity;
    /**
     * The form shows doctor fields until setKind is called. isBlank and isValid read this value.
     */
    private int mKind = KIND_DOCTOR;
    private TextView mErrorField, mFirstNameLabel, mStateTv;
    private View mLastNameRow, mRoleRow;
    private EditText mFirstNameEt, mLastNameEt, mRoleEt, mPhoneEt, mAddressEt, mCityEt, mZipEt;

    public CareTeamForm(Activity activity, View root) {
        mActivity = activity;
        mErrorField = (TextView) root.findViewById(R.id.care_team_error_tv);
        mFirstNameLabel = (TextView) root.findViewById(R.id.care_team_first_name_label);
        mFirstNameEt = (EditText) root.findViewById(R.id.care_team_first_name_et);
        mLastNameRow = root.findViewById(R.id.care_team_last_name_row);
        mLastNameEt = (EditText) root.findViewById(R.id.care_team_last_name_et);
        mRoleRow = root.findViewById(R.id.care_team_role_row);
        mRoleEt = (EditText) root.findViewById(R.id.care_team_role_et);
        mPhoneEt = (EditText) root.findViewById(R.id.care_team_phone_et);
        mAddressEt = (EditText) root.findViewById(R.id.care_team_address_et);
        mCityEt = (EditText) root.findViewById(R.id.care_team_city_et);
        mStateTv = (TextView) root.findViewById(R.id.care_team_state_tv);
        mZipEt = (EditText) root.findViewById(R.id.care_team_zip_et);

        // setFilters replaces the whole filter array, so any filter set in the layout no longer
        // applies.
        mFirstNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mLastNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // 12 = ten digits plus the two dashes that PhoneNumberTextWatcher inserts.
        mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        mZipEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mFirstNameEt.addTextChangedListener(new CustomTextWatcher(mFirstNameEt, mErrorField));
        mLastNameEt.addTextChangedListener(new CustomTextWatcher(mLastNameEt, mErrorField));
        mPhoneEt.addTextChangedListener(new CustomTextWatcher(mPhoneEt, mErrorField));
        mPhoneEt.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneEt));
        mStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCUtility.showStatePickerDialog(mStateTv, mActivity);
            }
        });
    }

    /**
     * Shows the fields of the given kind (KIND_DOCTOR, KIND_CARE_MEMBER or KIND_PHARMACY).
     */
    public void setKind(int kind) {
        mKind = kind;
        // A pharmacy reuses the first name field for its name.
        mFirstNameLabel.setText(kind == KIND_PHARMACY ? R.string.care_team_pharmacy_name
                : R.string.care_team_first_name);
        mLastNameRow.setVisibility(kind == KIND_PHARMACY ? View.GONE : View.VISIBLE);
        mRoleRow.setVisibility(kind == KIND_CARE_MEMBER ? View.VISIBLE : View.GONE);
        // Clears an error left over from the previous kind.
        mErrorField.setVisibility(View.GONE);
    }

    /**
     * Fills the form; null values leave the field empty. Setting the text also clears any error
     * mark.
     */
    public void setValues(String firstName, String lastName, String role, String phone,
                          String address, String city, String state, String zipCode) {
        mFirstNameEt.setText(valueOf(firstName));
        mLastNameEt.setText(valueOf(lastName));
        mRoleEt.setText(valueOf(role));
        // setText also runs PhoneNumberTextWatcher, so a stored "5035550100" comes back as
        // "503-555-0100".
        mPhoneEt.setText(valueOf(phone));
        mAddressEt.setText(valueOf(address));
        mCityEt.setText(valueOf(city));
        mStateTv.setText(valueOf(state));
        mZipEt.setText(valueOf(zipCode));
        mErrorField.setVisibility(View.GONE);
    }

    public String getFirstName() {
        return text(mFirstNameEt);
    }

    public String getLastName() {
        return text(mLastNameEt);
    }

    public String getRole() {
        return text(mRoleEt);
    }

    public String getPhone() {
        return text(mPhoneEt);
    }

    public String getAddress() {
        return text(mAddressEt);
    }

    public String getCity() {
        return text(mCityEt);
    }

    public String getState() {
        // The state comes from the picker dialog, not from typing.
        return text(mStateTv);
    }

    /**
     * Null when no zip code was typed, so the requests leave the key out.
     */
    public String getZipCode() {
        String zip = text(mZipEt);
        return zip.isEmpty() ? null : zip;
    }

    /**
     * True when nothing has been typed in any field shown for this kind.
     */
    public boolean isBlank() {
        return getFirstName().isEmpty() && (mKind == KIND_PHARMACY || getLastName().isEmpty())
                && (mKind != KIND_CARE_MEMBER || getRole().isEmpty()) && getPhone().isEmpty()
                && getAddress().isEmpty() && getCity().isEmpty() && getState().isEmpty()
                && getZipCode() == null;
    }

    /**
     * A name is needed (first and last name, or the pharmacy name); a phone number, when given,
     * must be a full XXX-XXX-XXXX number. Only the first failing field is marked.
     */
    public boolean isValid() {
        // For a pharmacy this field holds the pharmacy name.
        if (getFirstName().isEmpty()) {
            highLightErrorField(mFirstNameEt);
            return false;
        }
        if (mKind != KIND_PHARMACY && getLastName().isEmpty()) {
            highLightErrorField(mLastNameEt);
            return false;
        }
        String phone = getPhone();
        if (!phone.isEmpty() && !QCUtility.validCellPhone(phone)) {
            highLightErrorField(mPhoneEt);
            QCUtility.alertDialog(mActivity, mActivity.getString(R.string.phone_number_validation_text));
            return false;
        }
        return true;
    }

    private void highLightErrorField(EditText field) {
        mErrorField.setVisibility(View.VISIBLE);
        // The field background must resolve to a GradientDrawable, or the cast throws. mutate
        // keeps the red stroke off other fields that share the same drawable.
        GradientDrawable gd = (GradientDrawable) field.getBackground().getCurrent();
        gd.mutate();
        gd.setStroke(1, Color.parseColor("#ffff4444"));
        field.requestFocus();
    }

    private static String text(TextView view) {
        // Trimmed, so a field holding only spaces counts as empty.
        return view.getText().toString().trim();
    }

    private static String valueOf(String value) {
        // The text "null" is shown as empty, just like a real null.
        return value == null || value.equals("null") ? "" : value;
    }
}
