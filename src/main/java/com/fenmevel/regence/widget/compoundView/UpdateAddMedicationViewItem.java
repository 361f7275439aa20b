/*
 * Toggles the selected look of one of four medication time slots (morning, afternoon, evening,
 * night) in a compound row. The row inflates a layout into itself. Each constructor inflates the
 * layout and then calls loadViews, which caches the icon, the title and subtitle, the four slot
 * containers and two padding sizes; changeScreenItems relies on that cache. On each call,
 * changeScreenItems reads the slot's checked flag from the passed model, restyles for the opposite
 * state and writes the flipped flag back, so model and screen stay in step only while every toggle
 * goes through it.
 */
package com.fenmevel.regence.widget.compoundView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.UpdateAddmedicationModel;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class UpdateAddMedicationViewItem extends LinearLayout {

    private ImageView mImageView;
    /**
     * Title and subtitle are recoloured together on every toggle: the muted title colour when a
     * slot is deselected, white when it is selected.
     */
    private TextView mTittle, mSubTittle;
    /**
     * Slots are found by id among the inflated children and cast to this same class; an id missing
     * from the layout leaves the field null, and the matching case of changeScreenItems then
     * throws a NullPointerException.
     */
    private UpdateAddMedicationViewItem mMorningSlot, mAfternoonSlot, mEveningSlot, mNightSlot;
    /**
     * Pixel paddings reapplied to a slot after each background change: dp8Padding left and right,
     * dp3Padding top and bottom.
     */
    private int dp3Padding, dp8Padding;

    public UpdateAddMedicationViewItem(Context context) {
        super(context);
        // attachToRoot is true, so the inflated children become children of this view and
        // loadViews can reach them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.updateaddmedicationmerge, this, true);
        loadViews();
    }

    public UpdateAddMedicationViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.updateaddmedicationmerge, this, true);
        loadViews();
    }

    public UpdateAddMedicationViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.updateaddmedicationmerge, this, true);
        loadViews();
    }

    private void loadViews() {

        mImageView = (ImageView) findViewById(R.id.update_add_med_img);
        mTittle = (TextView) findViewById(R.id.update_add_med_tittle);
        mSubTittle = (TextView) findViewById(R.id.update_add_med_subtittle);
        mMorningSlot = (UpdateAddMedicationViewItem) findViewById(R.id.update_add_med_morning_container);
        mAfternoonSlot = (UpdateAddMedicationViewItem) findViewById(R.id.update_add_med_afternoon_container);
        mEveningSlot = (UpdateAddMedicationViewItem) findViewById(R.id.update_add_med_evening_container);
        mNightSlot = (UpdateAddMedicationViewItem) findViewById(R.id.update_add_med_night_container);

        // getDimension returns pixels for the current density as a float; the int cast drops the
        // fraction, so 7.875 becomes 7.
        dp3Padding = (int) getContext().getResources().getDimension(R.dimen.padding_3dp);
        dp8Padding = (int) getContext().getResources().getDimension(R.dimen.padding_8dp);

    }

    /**
     * screenId picks the slot: 1 morning, 2 afternoon, 3 evening, 4 night; any other value changes
     * nothing. Every case shares the same icon and text views, so they show the state of whichever
     * slot was toggled last. Example: with isMorningSlotChecked false, a call with 1 shows the
     * selected morning icon and white text and sets the flag true; an identical second call
     * restores the plain icon and title colour and sets it false.
     */
    public void changeScreenItems(Activity activity, int screenId, UpdateAddmedicationModel mModel) {
        switch (screenId) {
            case 1:
                // A checked flag means the slot is currently selected, so this branch deselects
                // it.
                if (mModel.isMorningSlotChecked()) {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_medi_morning));
                    mMorningSlot.setBackgroundResource(R.drawable.update_all_medication);
                    mTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mSubTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mModel.setIsMorningSlotChecked(false);
                } else {
                    // Selected state: the selector background is set first, and the white-label
                    // helper then gets the slot along with freshly read app preferences.
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.morning_slice_selected));
                    mMorningSlot.setBackgroundResource(R.drawable.update_all_medication_selector);
                    WhiteLabelUtility.changeMedSlotTheame(getContext(),AppPrefs.getAppPrefs(getContext()),mMorningSlot);
                    mTittle.setTextColor(getResources().getColor(R.color.white));
                    mSubTittle.setTextColor(getResources().getColor(R.color.white));
                    mModel.setIsMorningSlotChecked(true);
                }
                // Setting a background whose drawable carries padding replaces the view's padding,
                // so the padding is set again here, after either branch.
                mMorningSlot.setPadding(dp8Padding, dp3Padding, dp8Padding, dp3Padding);
                break;
            case 2:

                // Same toggle as the morning case, using the afternoon icons and flag.
                if (mModel.isAfternoonSlotChecked()) {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_medi_afternoon));
                    mAfternoonSlot.setBackgroundResource(R.drawable.update_all_medication);
                    mTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mSubTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mModel.setIsAfternoonSlotChecked(false);
                } else {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.mor_slice_selected));
                    mAfternoonSlot.setBackgroundResource(R.drawable.update_all_medication_selector);
                    WhiteLabelUtility.changeMedSlotTheame(getContext(),AppPrefs.getAppPrefs(getContext()),mAfternoonSlot);
                    mTittle.setTextColor(getResources().getColor(R.color.white));
                    mSubTittle.setTextColor(getResources().getColor(R.color.white));
                    mModel.setIsAfternoonSlotChecked(true);
                }
                mAfternoonSlot.setPadding(dp8Padding, dp3Padding, dp8Padding, dp3Padding);
                break;
            case 3:

                // Same toggle as the morning case, using the evening icons and flag.
                if (mModel.isEveningSlotChecked()) {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_medi_evening));
                    mEveningSlot.setBackgroundResource(R.drawable.update_all_medication);
                    mTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mSubTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mModel.setIsEveningSlotChecked(false);
                } else {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.eve_slice_selected));
                    mEveningSlot.setBackgroundResource(R.drawable.update_all_medication_selector);
                    WhiteLabelUtility.changeMedSlotTheame(getContext(),AppPrefs.getAppPrefs(getContext()),mEveningSlot);
                    mTittle.setTextColor(getResources().getColor(R.color.white));
                    mSubTittle.setTextColor(getResources().getColor(R.color.white));
                    mModel.setIsEveningSlotChecked(true);
                }
                mEveningSlot.setPadding(dp8Padding, dp3Padding, dp8Padding, dp3Padding);
                break;
            case 4:

                // Same toggle as the morning case, using the night icons and flag.
                if (mModel.isNightSlotChecked()) {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_medi_night));
                    mNightSlot.setBackgroundResource(R.drawable.update_all_medication);
                    mTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mSubTittle.setTextColor(getResources().getColor(R.color.update_add_med_tittle));
                    mModel.setIsNightSlotChecked(false);
                } else {
                    mImageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.night_slice_selected));
                    mNightSlot.setBackgroundResource(R.drawable.update_all_medication_selector);
                    WhiteLabelUtility.changeMedSlotTheame(getContext(),AppPrefs.getAppPrefs(getContext()),mNightSlot);
                    mTittle.setTextColor(getResources().getColor(R.color.white));
                    mSubTittle.setTextColor(getResources().getColor(R.color.white));
                    mModel.setIsNightSlotChecked(true);
                }
                mNightSlot.setPadding(dp8Padding, dp3Padding, dp8Padding, dp3Padding);
                break;
        }
    }
}
