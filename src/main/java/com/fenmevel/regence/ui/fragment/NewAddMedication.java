/*
 * Drives a form for adding or editing a medication schedule: a name field with drug-search
 * suggestions, a dose count, a Daily/Weekly spinner with seven day check boxes, and four
 * time-of-day slots. The "addmedication_title" argument picks the mode, and edit mode first
 * fetches the stored record and fills the form from it. Save checks the input, builds an
 * AddMedicationBean and sends it through QuantifiedAPI with this fragment as the RequestCallback.
 * mRequestType records which request is outstanding so the shared onSuccess can branch, and
 * isClicked blocks repeated saves until a failure or validation error clears it. A successful add
 * or edit leaves the screen through a back press.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AddMedicationBean;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.DispensibleIdToDrugIdBean;
import com.fenmevel.regence.model.DrugDbMedNameList;
import com.fenmevel.regence.model.GetMedicationBean;
import com.fenmevel.regence.model.UpdateAddmedicationModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.FdbArrayAdapter;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.compoundView.UpdateAddMedicationViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddMedication extends Fragment implements View.OnClickListener,RequestCallback{

    /**
     * Argument key under which edit mode receives the stored medicine drug id; it is read in
     * onCreateView when the title status is 1.
     */
    public static final String MED_DRUG_ID="medDrugId";

    /**
     * Slot ids handed to the slot views' changeScreenItems; they run 1 to 4, while the slot codes
     * sent to the server and kept in mSlotSet run 0 to 3.
     */
    public static final int MORNING = 1,AFTERNOON = 2,EVENING = 3,NINGHT = 4;
    private UpdateAddMedicationViewItem mMorningUpdateSlot,mAfternoonUpdateSlot,mEveningUpdateSlot,mNightUpdateSlot;
    private LinearLayout mMoreValueContainer;
    private TextView mSave,mTittle;
    private View mView;
    private Spinner mDaysSpinner;
    private CheckBox mMon,mTue,mWen,mThu,mFri,mSat, mSun;
    /**
     * One flag per slot, used only by setSlot so that a slot code repeated in loaded data toggles
     * its slot view once, not twice.
     */
    private boolean isMorningSet= false,isNoonSet= false,isEveSet= false,isNightSet= false;
    /**
     * Slot codes 0 to 3 of the checked slots, rebuilt by each checkSelectedSlot call in the same
     * order as the time strings it returns.
     */
    private ArrayList<Integer> mSlotSet = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    /**
     * Day numbers 1 (Sunday) to 7 (Saturday) of the checked boxes, refilled in place by setDays
     * and sent with add and edit requests.
     */
    private ArrayList<Integer> mWeekdaysList;
    /**
     * Shared with all four slot views through changeScreenItems; checkSelectedSlot reads its
     * per-slot checked flags to decide what is saved.
     */
    private UpdateAddmedicationModel mUpdateAddmedicationModel;
    private ArrayList<String> mTimeArray;
    private String mFrequency;
    private enum RequestType {
        ADD_MEDICATION,
        EDIT_MEDICATION,
        EDIT_MEDICATION_LIST_DETAILS,
        GET_MEDICATION
    }
    /**
     * Holds the fragment arguments in edit mode; it is only assigned in the title status 1 branch.
     */
    private Bundle screenValues;
    private RequestType mRequestType;
    private int mMedicationId;
    private String mMedDrugId;
    /**
     * A second model instance, created in setVlaues; setPreviousValues sets its more/less flag,
     * while the slot views and checkSelectedSlot use mUpdateAddmedicationModel.
     */
    private UpdateAddmedicationModel mUpdateAddMedModel;
    private AutoCompleteTextView mMedicineName;
    private ImageView mRemoveImage;
    private TextView mDoeaseTv, mErrorFileld;
    /**
     * Backing list handed to the autocomplete adapter when it is built in init.
     */
    private List<String> medNameArray = new ArrayList<>();
    private ArrayAdapter adapter;
    /**
     * Lowercase mirror of the spinner value ("daily" or "weekly"); the spinner listener only
     * resets the day boxes when the new selection differs from it.
     */
    private String currentSlots = "daily";
    /**
     * Normalised names already offered as suggestions, used to skip duplicates; entries build up
     * across searches, since nothing here clears them.
     */
    private ArrayList<String> addedMedArray = new ArrayList<>();
    /**
     * Id and raw description for each suggestion, kept alongside addedMedArray so getMedId can map
     * a chosen name back to a drug id.
     */
    private ArrayList<DrugDBItems> medData = new ArrayList<>();
    private ScrollView scrollView;
    private int mTittleStatus;
    /**
     * Set when a save starts and cleared on any validation error, missing network or request
     * failure, so only one save runs at a time.
     */
    private boolean isClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: init finds the views, setVlaues uses the slot views and sets up
        // the spinner, and only then are the mode-specific texts and requests applied.
        mView = inflater.inflate(R.layout.f_new_addmedication, container, false);

        init(mView);
        setToolBar();


        setVlaues();
        // Bundle.getInt returns 0 when the key is absent, so a missing title status opens the form
        // in add mode.
        mTittleStatus = getArguments().getInt("addmedication_title");
        mMedicationId = getArguments().getInt("medicationId");

        switch (mTittleStatus) {
            case 0:
                mRequestType = RequestType.ADD_MEDICATION;
                mMedicineName.setEnabled(true);
                mSave.setText("Save");
                mTittle.setText(getString(R.string.add_med_dummy));
                break;

            case 1:
                // EDIT_MEDICATION is set first and pingServerToGetMed switches it to
                // GET_MEDICATION; if there is no network it stays EDIT_MEDICATION.
                mRequestType = RequestType.EDIT_MEDICATION;
                mMedicineName.setEnabled(false);
                mRemoveImage.setVisibility(View.GONE);
                screenValues=getArguments();
                mSave.setText("Update");
                mTittle.setText(getString(R.string.edit_medicine));
                // The name is fixed in edit mode, so the field is disabled and recoloured and the
                // clear icon is hidden.
                mMedicineName.setTextColor(getResources().getColor(R.color.login_edittext_color));
                mMedDrugId=screenValues.getString(MED_DRUG_ID);
                pingServerToGetMed();
                break;
        }

        return mView;
    }



    /**
     * Shows the progress dialog and sets GET_MEDICATION before sending, so onSuccess routes the
     * reply to setData; without a connection it shows a toast and sends nothing.
     */
    private void pingServerToGetMed() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.GET_MEDICATION;
            QuantifiedAPI.newRequestForGetMedication(mMedicationId,this);
        }
        else {
            Utils.showToast(getActivity(), getActivity().getString(R.string.msg_no_netwrok));
        }
    }

    /**
     * Fills the form from a loaded medication: name, drug id, dose count, frequency, checked days
     * and checked slots; a null bean or null data leaves the form untouched.
     */
    private void setPreviousValues( GetMedicationBean medicationBean)
    {
        if ( medicationBean != null ) {
            AddMedicationBean data = medicationBean.getData();
            if (data != null) {
                mMedicineName.setText(data.getName());
                mMedDrugId = data.getMedicine_drug_id();
                // Concatenating with an empty string turns the numeric total quantity into the
                // dose text; pingEditMedictionServer parses it back with Integer.parseInt.
                String dosage = "" + data.getTotal_quantity();
                mDoeaseTv.setText( dosage );


                // currentSlots is updated to match the value set on the spinner, so the spinner's
                // selection listener, which compares against currentSlots, does not reset the day
                // boxes a second time.
                if (data.getFrequency().equalsIgnoreCase("Daily"))
                {
                    currentSlots = "daily";
                    setSpinnerItem("Daily", mDaysSpinner);
                    allDaysSelected();
                }
                else {
                    setSpinnerItem("Weekly", mDaysSpinner);
                    currentSlots = "weekly";
                    // Weekly starts from all days cleared, so only the days listed in the loaded
                    // data end up checked; the Daily branch has already checked all seven.
                    allDaysUnSelected();
                    mMoreValueContainer.setVisibility(View.VISIBLE);
                    mUpdateAddMedModel.setIsMoreLessPress(true);
                }

                // Ordered Sunday first so that day number n selects index n-1; for example days
                // [1, 7] check mSun and mSat.
                CheckBox[] checkBoxes = {mSun,mMon,mTue,mWen,mThu,mFri,mSat};

                ArrayList<Integer> days = data.getDays();
                if (days != null && days.size()>0) {
                    for (int i = 0; i < days.size(); i++) {
                        CheckBox checkBox = checkBoxes[days.get(i)-1];
                        if (!checkBox.isChecked())
                            checkBox.setChecked(true);
                    }
                }
                // Slot codes 0 to 3 map to morning, afternoon, evening and night through setSlot.
                ArrayList<Integer> slot = data.getSlots();
                if (slot != null && slot.size()>0) {
                    for (int i = 0; i < slot.size(); i++)
                        setSlot(slot.get(i));
                }
            }
        }
    }

    /**
     * Turns a server slot code into a toggle on the matching slot view, once per slot; codes
     * outside 0 to 3 are ignored.
     */
    private void setSlot(int slot) {
        switch (slot)
        {
            case 0:
                if(!isMorningSet) {
                    mMorningUpdateSlot.changeScreenItems(getActivity(), MORNING, mUpdateAddmedicationModel);
                    isMorningSet=true;
                }
                break;

            case 1:
                if(!isNoonSet) {
                    isNoonSet=true;
                    mAfternoonUpdateSlot.changeScreenItems(getActivity(), AFTERNOON, mUpdateAddmedicationModel);
                }
                break;

            case 2:
                if(!isEveSet) {
                    isEveSet=true;
                    mEveningUpdateSlot.changeScreenItems(getActivity(), EVENING, mUpdateAddmedicationModel);
                }
                break;

            case 3:
                if(!isNightSet) {
                    isNightSet=true;
                    mNightUpdateSlot.changeScreenItems(getActivity(), NINGHT, mUpdateAddmedicationModel);
                }
                break;
        }
    }

    /**
     * Selects the spinner item equal to compareValue; ArrayAdapter.getPosition returns -1 when
     * there is no match, and that falls back to position 0, the first item.
     */
    private void setSpinnerItem(String compareValue, Spinner spinner) {
        if (compareValue != null) {
            SpinnerAdapter adapter = (SpinnerAdapter)spinner.getAdapter();
            int spinnerPosition = adapter.getPosition(compareValue);
            if (spinnerPosition < 0 || spinnerPosition >= adapter.getCount())
                spinnerPosition = 0;
            spinner.setSelection(spinnerPosition);
        }
    }

    private void init( View mView)
    {

        scrollView = (ScrollView)mView.findViewById(R.id.sl_root_view);
        // Tints the scroll bar with the configured button colour; onSuccess applies it again after
        // the loaded data is filled in.
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

        mTittle = (TextView)mView.findViewById(R.id.add_med_textview_title);
        mDaysSpinner = (Spinner) mView.findViewById(R.id.add_medication_spinner_days);
        mMorningUpdateSlot = (UpdateAddMedicationViewItem) mView.findViewById(R.id.update_add_med_morning_container);
        mAfternoonUpdateSlot = (UpdateAddMedicationViewItem) mView.findViewById(R.id.update_add_med_afternoon_container);
        mEveningUpdateSlot = (UpdateAddMedicationViewItem) mView.findViewById(R.id.update_add_med_evening_container);
        mNightUpdateSlot = (UpdateAddMedicationViewItem) mView.findViewById(R.id.update_add_med_night_container);
        mMoreValueContainer=(LinearLayout)mView.findViewById(R.id.more_less_container);
        mSave=(TextView)mView.findViewById(R.id.update_add_med_save);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mSave);


        mErrorFileld = (TextView)mView.findViewById(R.id.update_add_med_errormsg);
        mRemoveImage=(ImageView)mView.findViewById(R.id.remove_img);
        mDoeaseTv=(TextView)mView.findViewById(R.id.add_medication_picker);
        mDoeaseTv.setOnClickListener(this);
        // The font is loaded from the app assets and applied to each of the seven day check boxes
        // below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Exo2-Regular.ttf");
        mMon = (CheckBox) mView.findViewById(R.id.mon_ch);
        mMon.setTypeface(typeface);
        mSun = (CheckBox) mView.findViewById(R.id.sun_ch);
        mSun.setTypeface(typeface);
        mTue = (CheckBox) mView.findViewById(R.id.tue_ch);
        mTue.setTypeface(typeface);
        mWen = (CheckBox) mView.findViewById(R.id.wen_ch);
        mWen.setTypeface(typeface);
        mThu=(CheckBox)mView.findViewById(R.id.thu_ch);
        mThu.setTypeface(typeface);
        mFri=(CheckBox)mView.findViewById(R.id.fri_ch);
        mFri.setTypeface(typeface);
        mSat = (CheckBox) mView.findViewById(R.id.sat_ch);
        mSat.setTypeface(typeface);

        mMedicineName = (AutoCompleteTextView)mView.findViewById(R.id.update_add_med_medname);
        mMedicineName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        whitelable(mSun);
        whitelable(mMon);
        whitelable(mTue);
        whitelable(mWen);
        whitelable(mThu);
        whitelable(mFri);
        whitelable(mSat);

        // The autocomplete list starts empty and is filled by pingForPossibleMedNames as the user
        // types.
        adapter = new FdbArrayAdapter(getActivity(), R.layout.select_dialog_item, medNameArray);
        mMedicineName.setAdapter(adapter);

        mRemoveImage.setOnClickListener(this);
        mMedicineName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change that leaves at least one character starts a new search, including
                // the setText call from setPreviousValues and each typed character.
                if (s.length() >=1 )
                {
                    // Edit mode is detected by comparing the title text, so the clear icon stays
                    // hidden there whatever the field holds.
                    if(mTittle.getText().equals(getString(R.string.edit_medicine)))
                    {
                        mRemoveImage.setVisibility(View.GONE);
                    }else{
                        mRemoveImage.setVisibility(View.VISIBLE);
                    }
                    pingForPossibleMedNames(mMedicineName.getText().toString());

                }else{
                    if(mTittle.getText().equals(getString(R.string.edit_medicine))){
                        mRemoveImage.setVisibility(View.GONE);
                    }else{
                        // In add mode an empty field hides the icon as INVISIBLE, keeping its
                        // layout space, rather than GONE.
                        mRemoveImage.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });



        mTimeArray = new ArrayList<String>();
        mWeekdaysList = new ArrayList<>();
        mUpdateAddmedicationModel = new UpdateAddmedicationModel();
        // setupUI is only called when the host activity is a QCActivity.
        if ( getActivity() instanceof QCActivity ) {
            ( (QCActivity)getActivity() ).setupUI( mView );
        }

    }

    /**
     * Searches the drug database for names matching the typed text and merges new results into the
     * suggestion list.
     */
    private void pingForPossibleMedNames(String s) {
        QuantifiedAPI.requestForDrugDBSearchMedicine(s, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson obGson = new Gson();
                DrugDbMedNameList medNameList = obGson.fromJson(response.toString(), DrugDbMedNameList.class);
                ArrayList<DrugDbMedNameList.Items> items = medNameList.getItems();
                if(items!=null && items.size()>0){
                for( int i=0; i<items.size();i++) {
                    String nameDesc = items.get(i).getDispensableDrugDesc();
                    // Normalises the description to a capital first letter and lowercase rest; for
                    // example "ASPIRIN 81 MG" becomes "Aspirin 81 mg".
                    nameDesc= nameDesc.substring(0, 1).toUpperCase() + nameDesc.substring(1).toLowerCase();
                    // Duplicates are checked on the normalised name, so the same drug returned by
                    // later searches is added only once.
                    if (!addedMedArray.contains(nameDesc)) {
                        DrugDBItems drugDBItems = new DrugDBItems();
                        drugDBItems.setDispensibleID(items.get(i).getDispensableDrugID());
                        // The raw, uncased description is stored here; getMedId compares ignoring
                        // case, so the normalised suggestion the user picks still matches it.
                        drugDBItems.setDispensibleName(items.get(i).getDispensableDrugDesc());
                        medData.add(drugDBItems);
                        addedMedArray.add(nameDesc);
                        adapter.add(nameDesc);
                    }
                }
                adapter.notifyDataSetChanged();}

            }

            // A failed search leaves the existing suggestions as they are and shows nothing to the
            // user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    //method to change checkbox theame according to white label
    private void whitelable(CheckBox wenCh) {


        WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), wenCh);
    }

    /**
     * The four slot views share one layout, so each child lookup is scoped to its own slot view
     * before the text and icon are set.
     */
    private void setVlaues() {



        TextView mMoningTittle=(TextView)mMorningUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mAfernoonTittle=(TextView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mEveningTittle=(TextView)mEveningUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mNightTittle=(TextView)mNightUpdateSlot.findViewById(R.id.update_add_med_tittle);
        TextView mMoningSubTittle=(TextView)mMorningUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mAfernoonSubTittle=(TextView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mEveningSubTittle=(TextView)mEveningUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        TextView mNightSubvTittle=(TextView)mNightUpdateSlot.findViewById(R.id.update_add_med_subtittle);
        ImageView mMorningImg=(ImageView)mMorningUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mAfernoonImg=(ImageView)mAfternoonUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mEveningImg=(ImageView)mEveningUpdateSlot.findViewById(R.id.update_add_med_img);
        ImageView mNightImg=(ImageView)mNightUpdateSlot.findViewById(R.id.update_add_med_img);

        mMoningTittle.setText("Morning");
        mMoningSubTittle.setText("(Breakfast)");
        mAfernoonTittle.setText("Afternoon");
        mAfernoonSubTittle.setText("(Lunch)");
        mEveningTittle.setText("Evening");
        mEveningSubTittle.setText("(Dinner)");
        mNightTittle.setText("Night");
        mNightSubvTittle.setText("(Bedtime)");
        mMorningImg.setImageResource(R.mipmap.icon_medi_morning);
        mAfernoonImg.setImageResource(R.mipmap.icon_medi_afternoon);
        mEveningImg.setImageResource(R.mipmap.icon_medi_evening);
        mNightImg.setImageResource(R.mipmap.icon_medi_night);


        // Builds the Daily/Weekly spinner and its listener, which needs mView from init.
        setSpinner(R.id.add_medication_spinner_days, R.array.days);

        mMorningUpdateSlot.setOnClickListener(this);
        mAfternoonUpdateSlot.setOnClickListener(this);
        mEveningUpdateSlot.setOnClickListener(this);
        mNightUpdateSlot.setOnClickListener(this);
        mMoreValueContainer.setOnClickListener(this);
        mSave.setOnClickListener(this);
        // This instance is the one setPreviousValues later marks with the more/less flag.
        mUpdateAddMedModel = new UpdateAddmedicationModel();


    }

    /**
     * Builds parallel lists from the shared model: slot codes into mSlotSet and one reminder time
     * string per checked slot into the returned list, in morning-to-night order.
     */
    public ArrayList<String> checkSelectedSlot()
    {
        String defaultTime;

        mSlotSet=new ArrayList<>();

        // This local list shadows the field, and callers store the result in mTimeArray
        // themselves; for example, with morning and evening checked, mSlotSet is [0, 2] and two
        // time strings are returned.
        ArrayList<String> mTimeArray = new ArrayList<String>();
        if (mUpdateAddmedicationModel.isMorningSlotChecked()) {
            // Each slot passes its own fixed argument triple to Utils.getReminderTime to get its
            // time string.
            defaultTime = Utils.getReminderTime(0, 1, 0);
            mSlotSet.add(0);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isAfternoonSlotChecked()) {
            defaultTime = Utils.getReminderTime(12, 0, 0);
            mSlotSet.add(1);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isEveningSlotChecked()) {
            defaultTime = Utils.getReminderTime(18, 0, 0);
            mSlotSet.add(2);
            mTimeArray.add(defaultTime);
        }
        if (mUpdateAddmedicationModel.isNightSlotChecked()) {
            defaultTime = Utils.getReminderTime(22, 0, 0);
            mSlotSet.add(3);
            mTimeArray.add(defaultTime);
        }
        return mTimeArray;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.update_add_med_save:
                saveMed();
                break;

            case R.id.remove_img:
                mMedicineName.setText("");
                break;

            // Slot taps pass the shared model to the slot view; checkSelectedSlot later reads
            // which slots it marks as checked.
            case R.id.update_add_med_morning_container:
                mMorningUpdateSlot.changeScreenItems(getActivity(), MORNING, mUpdateAddmedicationModel);
                break;

            case R.id.update_add_med_afternoon_container:
                mAfternoonUpdateSlot.changeScreenItems(getActivity(), AFTERNOON, mUpdateAddmedicationModel);
                break;

            case R.id.update_add_med_evening_container:
                mEveningUpdateSlot.changeScreenItems(getActivity(), EVENING, mUpdateAddmedicationModel);
                break;

            case R.id.update_add_med_night_container:
                mNightUpdateSlot.changeScreenItems(getActivity(), NINGHT, mUpdateAddmedicationModel);
                break;

            case R.id.add_medication_picker:
                // The picker writes its choice into mDoeaseTv, whose text is later parsed as the
                // quantity.
                QCUtility.showDoasesPickerDialog(mDoeaseTv, getActivity());
                break;
        }
    }

    /**
     * Sends at most one save at a time while isClicked is set. While the medication to edit is
     * not loaded, Save loads it again instead.
     */
    private void saveMed() {
        if(!isClicked) {
            isClicked = true;
            switch (mRequestType) {
                case ADD_MEDICATION:
                    pingServer();
                    break;
                case EDIT_MEDICATION:
                    pingEditMedictionServer();
                    break;
                case GET_MEDICATION:
                    // No save request goes out in this case, so the flag is cleared at once.
                    isClicked = false;
                    // A showing dialog means a fetch is already in flight, so a second one is not
                    // started.
                    if (mProgressDialog == null || !mProgressDialog.isShowing())
                        pingServerToGetMed();
                    break;

            }
        }
    }
    /**
     * Validates and submits a new medication: non-empty name, at least one slot and, for Weekly,
     * at least one day, then resolves a drug id if the name came from the search results.
     */
    private void pingServer()  {
        String name=mMedicineName.getText().toString();
        if(name!=null && !name.equals("")) {
            mErrorFileld.setVisibility(View.GONE);
            AddMedicationBean medicationBean=new AddMedicationBean();
            medicationBean.setName(name);

            // The spinner text chooses only the Weekly day check and the current-slot value;
            // saveMedicine later sets the frequency from the day boxes.
            String days = mDaysSpinner.getSelectedItem().toString().trim();

            String doeasagetimes = mDoeaseTv.getText().toString().trim();
            mTimeArray = checkSelectedSlot();
            if (mTimeArray.size() == 0) {
                QCUtility.alertDialog(getActivity(), getResources().getString(R.string.med_validation), "Error");
                isClicked=false;
            } else {
                mWeekdaysList = setDays();


                if (days.equalsIgnoreCase("WEEKLY")) {
                    if(mWeekdaysList.size()==0)
                    {
                        Utils.showToast(getActivity(),"Please select at least one day.");
                        isClicked = false;
                        return;
                    }
                    // The current time slot comes from Utils.getSlot on the current Calendar time.
                    medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                    mFrequency = "Weekly";
                }else {
                    medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                    mFrequency = "Daily";
                }

                // Only names matching a stored search result get a drug id; a typed name with no
                // match is saved with a null drug id.
                String medId = getMedId(name);
                if (medId!=null) {
                    mProgressDialog = QCUtility.customDialog(getActivity());
                    // Asks for the packaged drug id of the chosen dispensable id and takes the
                    // first item; an empty or unparsable reply still saves, with a null drug id.
                    QuantifiedAPI.requestForPackageIdFromDispensibleDB(medId, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                Gson obGson = new Gson();
                                DispensibleIdToDrugIdBean dispensibleIdToDrugIdBean = obGson.fromJson(response.toString(), DispensibleIdToDrugIdBean.class);

                                String packagedDrugID = null;
                                if (dispensibleIdToDrugIdBean != null && dispensibleIdToDrugIdBean.getItems() != null && dispensibleIdToDrugIdBean.getItems().size() > 0)
                                    packagedDrugID = dispensibleIdToDrugIdBean.getItems().get(0).getPackagedDrugID();
                                saveMedicine(medicationBean, doeasagetimes, packagedDrugID == null ? null : packagedDrugID );
                            } catch (JsonParseException | IndexOutOfBoundsException e) {
                                LogQ.logException(e);
                                saveMedicine(medicationBean, doeasagetimes,null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // A failed lookup sends no save, so the dialog is closed and Save is
                            // enabled again.
                            removeProgressBar();
                            isClicked = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            removeProgressBar();
                            isClicked = false;
                        }
                    });
                }else {
                    saveMedicine(medicationBean,doeasagetimes,null);
                }
            }
        }else {
            Utils.showDialog(getActivity(),getResources().getString(R.string.med_validation),getResources().getString(R.string.error));
            isClicked=false;
        }
    }

    /**
     * Completes a new medication and sends it; medId may be null, and the bean's slots and times
     * come from the last checkSelectedSlot call.
     */
    private void saveMedicine(AddMedicationBean medicationBean,String doeasagetimes, String medId)
    {
        // IsallDaysUnSelected returns true when any day box is checked, so this branch runs when
        // no day at all is checked.
        if
                (!IsallDaysUnSelected()) {
            QCUtility.alertDialog(getActivity(), getString(R.string.add_med_alert));
            removeProgressBar();
            isClicked = false;

        } else {
            // Frequency follows the boxes, not the spinner: all seven checked gives Daily,
            // anything less gives Weekly; for example, Daily with Saturday unchecked is saved as
            // Weekly.
            if (IsallDaysSelected()) {
                mFrequency = "Daily";
            }else
            {
                mFrequency = "Weekly";
            }
            medicationBean.setFrequency(mFrequency);
            medicationBean.setColor("White");
            medicationBean.setForm("Capsule");
            medicationBean.setShape("3 sided");
            medicationBean.setStrength_unit("Capsule");
            medicationBean.setStrength(100);

            // While the dose text still shows the select_doses placeholder, a quantity of 1 is
            // sent; otherwise the text must be a plain integer, as Integer.parseInt requires.
            medicationBean.setQuantity(Integer.parseInt(doeasagetimes.equalsIgnoreCase(getString(R.string.select_doses)) ? "1" : doeasagetimes));
            medicationBean.setQuantity_unit("Capsule");
            medicationBean.setDosage_unit("Capsule");
            medicationBean.setDosage(4);

            medicationBean.setMedicine_drug_id(medId);

            // The bean gets its own list, separate from the mSlotSet field that checkSelectedSlot
            // replaces on the next save.
            ArrayList<Integer> listOfNames = new ArrayList(mSlotSet);

            medicationBean.setSlots(listOfNames);

            medicationBean.setUser_id(QCStore.getStore().getUserId());
            medicationBean.setAcccessToken(QCStore.getStore().getAccessToken());


            if (QCUtility.haveNetworkConnection(getActivity())) {
                // The lookup in pingServer may already have opened a dialog, and it is kept rather
                // than a second one being shown.
                if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
                    mProgressDialog = QCUtility.customDialog(getActivity());
                }

                // Set before sending so onSuccess takes the add branch.
                mRequestType = RequestType.ADD_MEDICATION;
                QuantifiedAPI.newRequestForAddMedication(medicationBean,mTimeArray,mWeekdaysList,this);
            }
            else
            {
                isClicked=false;
                // The getActivity null check keeps the toast call from failing when the fragment
                // is no longer attached.
                Utils.showToast(getActivity(), getActivity()==null?null:getActivity().getString(R.string.msg_no_netwrok));
            }
        }
    }


    private int getCurrentTimeSlot() {
        return  Utils.getSlot(Calendar.getInstance());

    }


    /**
     * Validates and submits changes to the loaded medication using its stored drug id and
     * medication id; an empty name only clears isClicked and shows nothing.
     */
    private void pingEditMedictionServer()  {
        String name=mMedicineName.getText().toString();
        if(name!=null && !name.equals("")) {
            mErrorFileld.setVisibility(View.GONE);

            AddMedicationBean medicationBean = new AddMedicationBean();
            medicationBean.setName(name);

            String days = mDaysSpinner.getSelectedItem().toString().trim();

            // Unlike the add path, the dose text is neither trimmed nor checked against the
            // placeholder; it holds the loaded quantity or the picker choice and is parsed
            // directly.
            String doeasagetimes = mDoeaseTv.getText().toString();
            mTimeArray = checkSelectedSlot();
            if (mTimeArray.size() == 0)
            {
                QCUtility.alertDialog(getActivity(), "Please enter at least one time for taking medicine", "Error");
                isClicked = false;
            } else {
                mWeekdaysList = setDays();
                // Rejects the save when no day box is checked, reusing the add-path alert text.
                if (!IsallDaysUnSelected()) {
                    isClicked = false;
                    QCUtility.alertDialog(getActivity(), getString(R.string.add_med_alert));

                } else
                {

                    // The frequency set in this branch is replaced just below by the check-box
                    // rule, so only the current slot value from it reaches the bean.
                    if (days.equalsIgnoreCase("WEEKLY")) {
                        if(mWeekdaysList.size()==0)
                        {
                            QCUtility.alertDialog(getActivity(), getString(R.string.add_med_alert));
                            isClicked = false;
                            return;
                        }
                        medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                        mFrequency = "Weekly";
                    } else {
                        medicationBean.setmCurrentSlotValue(getCurrentTimeSlot());
                        mFrequency = "Daily";

                    }
                    if (IsallDaysSelected()) {
                        mFrequency = "Daily";
                    } else {
                        mFrequency = "Weekly";
                    }
                    medicationBean.setFrequency(mFrequency);
                    medicationBean.setColor("White");
                    medicationBean.setForm("Capsule");
                    medicationBean.setShape("3 sided");
                    medicationBean.setStrength_unit("Capsule");
                    medicationBean.setStrength(100);
                    medicationBean.setQuantity(Integer.parseInt(doeasagetimes));
                    medicationBean.setQuantity_unit("Capsule");
                    medicationBean.setDosage_unit("Capsule");

                    medicationBean.setMedicine_drug_id(mMedDrugId);
                    medicationBean.setDosage(4);

                    ArrayList<Integer> listOfNames = new ArrayList(mSlotSet);

                    medicationBean.setSlots(listOfNames);

                    medicationBean.setUser_id(QCStore.getStore().getUserId());
                    medicationBean.setAcccessToken(QCStore.getStore().getAccessToken());
                    // The medication id from the arguments tells the server which record to
                    // update.
                    medicationBean.setMedication_id(mMedicationId);


                    if (QCUtility.haveNetworkConnection(getActivity())) {
                        mProgressDialog = QCUtility.customDialog(getActivity());
                        // Set before sending so onSuccess takes the edit branch, not the
                        // GET_MEDICATION one.
                        mRequestType = RequestType.EDIT_MEDICATION;
                        QuantifiedAPI.newRequestForEditMedication(medicationBean, mTimeArray, mWeekdaysList, this);
                    } else {
                        isClicked = false;
                        Utils.showToast(getActivity(), getActivity().getString(R.string.msg_no_netwrok));
                    }
                }
            }
        }else {
            isClicked = false;
        }
    }

    /**
     * Returns true when at least one of the seven day boxes is checked and false only when none
     * is.
     */
    private boolean IsallDaysUnSelected() {

        boolean isCheck = false;

        if (mMon.isChecked() || mTue.isChecked() || mWen.isChecked() || mThu.isChecked() || mFri.isChecked() || mSat.isChecked() || mSun.isChecked() ) {
            isCheck = true;
        }

        return isCheck;
    }


    private void setDisableAllCheckBox() {

        mMon.setEnabled(false);
        mSun.setEnabled(false);
        mTue.setEnabled(false);
        mWen.setEnabled(false);
        mThu.setEnabled(false);
        mFri.setEnabled(false);
        mSat.setEnabled(false);

    }

    private void setEnableAllCheckBox() {

        mMon.setEnabled(true);
        mSun.setEnabled(true);
        mTue.setEnabled(true);
        mWen.setEnabled(true);
        mThu.setEnabled(true);
        mFri.setEnabled(true);
        mSat.setEnabled(true);

    }
    private void setToolBar() {

        setToolBarItemVisibilty(R.id.medication_btn_show_chart,true);
        setToolBarItemVisibilty(R.id.medication_tv,false);

    }

    /**
     * Requires the host to be a MedicationActivity with a toolbar; doShow true makes the item
     * INVISIBLE, keeping its space, and false makes it GONE.
     */
    private void setToolBarItemVisibilty( int id, boolean doShow )
    {
        View v = ((MedicationActivity )getActivity()).mToolbar.findViewById( id );
        v.setVisibility(doShow?View.INVISIBLE :View.GONE);
    }

    /**
     * Refills the shared mWeekdaysList in place and returns that same list, numbering Sunday as 1
     * through Saturday as 7; for example Monday and Friday checked gives [2, 6].
     */
    private ArrayList<Integer> setDays() {
        mWeekdaysList.clear();
        CheckBox[] checkBoxes = {mSun,mMon,mTue,mWen,mThu,mFri,mSat};
        for (int i=0;i<checkBoxes.length;i++) {
            if (checkBoxes[i].isChecked() == true) {
                mWeekdaysList.add(i+1);
            }
        }
        Collections.sort(mWeekdaysList);
        return mWeekdaysList;
    }
    /**
     * Fills the spinner from a string array and, for the days spinner, resets the day boxes when
     * the user switches between Daily and Weekly.
     */
    private void setSpinner( final int spinnerId, int dataId )
    {
        final Spinner spinner = (Spinner) mView.findViewById( spinnerId );
        spinner.setAdapter( new SpinnerAdapter( getActivity(), R.layout.spinner_items, getActivity().getResources().getStringArray( dataId ) ) {

        } );
        spinner.setVerticalScrollBarEnabled( false );
        ((Spinner) mView.findViewById(spinnerId)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spinnerId == R.id.add_medication_spinner_days) {
                    String itemValue = spinner.getSelectedItem().toString();
                    // Comparing with currentSlots means a selection matching the last known value,
                    // such as one set by setPreviousValues, leaves the user's day boxes alone.
                    if (currentSlots == null || !itemValue.equalsIgnoreCase(currentSlots)) {
                        if (itemValue.equalsIgnoreCase("Daily")) {
                            currentSlots = "daily";
                            allDaysSelected();
                        } else {
                            currentSlots = "weekly";
                            allDaysUnSelected();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Renders the spinner rows and the dropdown rows with the same layout, reading the labels from
     * its own copy of the item array.
     */
    public class SpinnerAdapter extends ArrayAdapter<String>
    {
        private final String[] array;

        public SpinnerAdapter( Context context, int textViewResourceId, String[] array )
        {
            super( context, textViewResourceId, array );
            this.array = Utils.makeCopyStringArray( array );
        }

        @Override
        public View getDropDownView( int position, View convertView, ViewGroup parent )
        {
            return getCustomView( position, convertView, parent );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            return getCustomView( position, convertView, parent );
        }

        public View getCustomView( int position, View convertView, ViewGroup parent )
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A recycled row is reused and only inflated when none is passed in.
            if ( convertView == null) {
                convertView = inflater.inflate( R.layout.spinner_items, parent, false );
            }
            TextView label = ( TextView )convertView.findViewById( R.id.text_view );
            label.setText( array[position] );

            // Every row gets the same fixed text colour, whichever item is shown.
            label.setTextColor( 0xff114455 );
            return convertView;
        }
    }

    /**
     * Pairs a search result's dispensable drug id with its raw description so a picked suggestion
     * can be turned back into an id.
     */
    public static class DrugDBItems{
        private String PackagedDrugDesc;
        private String PackagedDrugID;

        public String getDispensibleID() {
            return PackagedDrugID;
        }

        public void setDispensibleID(String packagedDrugID) {
            this.PackagedDrugID = packagedDrugID;
        }

        public String getDispensibleName() {
            return PackagedDrugDesc;
        }

        public void setDispensibleName(String packagedDrugDesc) {
            this.PackagedDrugDesc = packagedDrugDesc;
        }
    }

    /**
     * Returns the id of the first stored search result whose description equals medName ignoring
     * case, or null when none matches, including before any search has returned.
     */
    private String getMedId(String medName)
    {
        String medID;
        for(int i=0;i<medData.size();i++)
        {
            if(medData.get(i).getDispensibleName().equalsIgnoreCase(medName))
            {
                medID = medData.get(i).getDispensibleID();
                return medID;
            }
        }
        return null;
    }

    private void removeProgressBar()
    {
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * A status of -1 only closes the dialog; otherwise the branch depends on mRequestType as last
     * set by the request that was sent.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        removeProgressBar();
        if(statusCode!=-1)
            switch (mRequestType)
            {
                case ADD_MEDICATION:
                    Utils.showToast(getActivity(),"Medicine added successfully.");
                    relodlist();
                    break;

                case EDIT_MEDICATION:
                    Utils.showToast(getActivity(),"Medicine edited successfully.");
                    relodlist();
                    break;

                case GET_MEDICATION:
                    // After a successful fetch the mode goes back to EDIT_MEDICATION, so the next
                    // Save sends an update instead of fetching again.
                    mRequestType=RequestType.EDIT_MEDICATION;
                    setData(response);
                    QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
                    break;

            }
    }

    /**
     * Parses the fetch reply with Gson into a GetMedicationBean and fills the form from it.
     */
    private void setData(JSONObject response)
    {
        Gson obGson = new Gson();
        GetMedicationBean medicationBean = obGson.fromJson(response.toString(), GetMedicationBean.class);
        setPreviousValues(medicationBean);
    }

   private void relodlist() {
       Utils.onFragmentBackPress(getActivity());
    }

    /**
     * Clears isClicked so Save works again, and shows the server's "message" field when the reply
     * has one; a reply without it is logged.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        isClicked = false;
        try {
            if (response != null)
                Utils.showToast(getActivity(), response.getString("message").toString());
        } catch (JSONException e) {
            LogQ.logException(e);
        }
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    private void allDaysUnSelected() {
        mMon.setChecked(false);
        mTue.setChecked(false);
        mWen.setChecked(false);
        mThu.setChecked(false);
        mFri.setChecked(false);
        mSun.setChecked(false);
        mSat.setChecked(false);
    }

    /**
     * Returns true only when all seven day boxes are checked; saveMedicine and
     * pingEditMedictionServer use this to choose between Daily and Weekly.
     */
    private boolean IsallDaysSelected() {

        boolean isCheck = false;

        if (mMon.isChecked() && mTue.isChecked() && mWen.isChecked() && mThu.isChecked() && mFri.isChecked() && mSat.isChecked() && mSun.isChecked() ) {
            isCheck = true;
        }

        return isCheck;
    }

    private void allDaysSelected() {

        mMon.setChecked(true);
        mTue.setChecked(true);
        mWen.setChecked(true);
        mThu.setChecked(true);
        mFri.setChecked(true);
        mSun.setChecked(true);
        mSat.setChecked(true);
    }
}
