/*
 * Lists the user's added medications, each with a name and with delete and edit icons. Delete
 * opens a confirmation dialog. On Yes it passes the medication id and position to the owning
 * MedicationListFragment, which handles the removal. Edit clears the fragment's data and swaps the
 * container for a NewAddMedication screen, with the medication id passed in its arguments. The
 * adapter works on the list it was given and does not copy it.
 */
package com.fenmevel.regence.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AddMedicationBean;
import com.fenmevel.regence.ui.fragment.MedicationListFragment;
import com.fenmevel.regence.ui.fragment.NewAddMedication;
import com.fenmevel.regence.utility.LogQ;

import java.util.ArrayList;

public class MedicationListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity mActivity;
    private ArrayList<AddMedicationBean> mAddMedicationBeanArrayList;
    private LayoutInflater mLayoutInflater;
    private String name;
    private ViewHolder mViewHolder;
    private MedicationListFragment medicationListFragment;

    public MedicationListAdapter(Activity _context, ArrayList<AddMedicationBean> mAddMedicationBeanArrayList, MedicationListFragment medicationListFragment) {
        mActivity = _context;
        this.mAddMedicationBeanArrayList = mAddMedicationBeanArrayList;
        this.medicationListFragment = medicationListFragment;
        // The inflater is set only when the activity is non-null, and getView depends on it.
        if (_context != null)
            mLayoutInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        public TextView mMedicineName;
        public ImageView mRemove, mEdit;

    }

    @Override
    public int getCount() {
        // Always equals the list size; the list must not be null.
        return mAddMedicationBeanArrayList.size() != 0 ? mAddMedicationBeanArrayList.size() : 0;
    }

    @Override
    public AddMedicationBean getItem(int position) {
        return mAddMedicationBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {

        if (convertview == null) {
            convertview = mLayoutInflater.inflate(R.layout.a_medication_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mMedicineName = (TextView) convertview.findViewById(R.id.medication_medicine_name_tv);
            mViewHolder.mRemove = (ImageView) convertview.findViewById(R.id.medication_remove_img);
            mViewHolder.mEdit = (ImageView) convertview.findViewById(R.id.medication_edit_img);
            convertview.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertview.getTag();
        }
        // The name field is overwritten on every bind, so it holds only the last bound name.
        name = mAddMedicationBeanArrayList.get(position).getName();
        mViewHolder.mMedicineName.setText(name);
        // The id is read at the captured position when Yes is tapped, so it reflects the list's
        // contents at that moment.
        mViewHolder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you want to delete the medicine?");
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal is left to the fragment, which gets both the server id and the
                        // row position.
                        medicationListFragment.removeItemService(mAddMedicationBeanArrayList.get(position).getMedication_id(), position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();

                            }
                                                            });
                // show() throws BadTokenException if the activity's window is gone; the exception
                // is logged so the tap does not crash the app.
                try {
                    builder.show();
                } catch (WindowManager.BadTokenException ex) {
                    LogQ.logException(ex);
                }

            }
        });

        mViewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The fragment's data is cleared before moving to the edit screen.
                medicationListFragment.clearData();
                Bundle mBundle = new Bundle();

                // A title value of 1 and the medication id are the arguments NewAddMedication
                // receives for editing.
                mBundle.putInt("addmedication_title", 1);
                mBundle.putInt("medicationId", mAddMedicationBeanArrayList.get(position).getMedication_id());
                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                NewAddMedication newAddMedication = new NewAddMedication();
                newAddMedication.setArguments(mBundle);
                // Replaces the R.id.fragment container and tags the new fragment with its class
                // name. addToBackStack lets Back return to this list.
                ft.replace(R.id.fragment, newAddMedication, NewAddMedication.class.getName());
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        return convertview;
    }

    @Override
    public void onClick(View v) {

    }
}
