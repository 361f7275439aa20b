/*
 * Shows medicines in a two-column grid, each cell with a name, a taken / not-taken radio pair and
 * a picture fetched over the network by drug id. getView inflates or reuses a cell, loads its
 * holder into the shared mViewHolder field, and calls initValues to fill it. It then sets the
 * dividers from the cell's place in the grid. initValues copies the stored status into the new
 * taken status, and the radio clicks later overwrite that field, so the choices are kept in the
 * Medicine objects themselves. requestForImage loads the first image URL from the reply through
 * the hosting QCActivity's image loader.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.model.MedicineBean;
import com.fenmevel.regence.model.NdcCodeImageFromDrugDb;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.widget.CircularImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class HealthAssessmentMedicationReportAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<MedicineBean.Medicine> slotData;
    private Context context;
    /**
     * Reassigned on every getView and read by initValues, so initValues only fills the right cell
     * when called straight after getView has set this field for that cell.
     */
    private ViewHolder mViewHolder;

    public HealthAssessmentMedicationReportAdapter(Context _context, ArrayList<MedicineBean.Medicine> _slotData) {
        context = _context;
        slotData = _slotData;
        inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolder = new ViewHolder();

    }

    @Override
    public int getCount() {
        return slotData.size();
    }

    @Override
    public Object getItem(int index) {
        return slotData.get(index);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_record_medictaion_grid_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mMedicationPic = (CircularImageView) convertView.findViewById(R.id.medication_tracking_list_item_img);
            mViewHolder.mMedicationPic.setStrock(false);
            mViewHolder.mMedicationName = (TextView) convertView.findViewById(R.id.medication_detail_list_item_name_txt);
            mViewHolder.mTakenRBtn = (RadioButton) convertView.findViewById(R.id.medication_detail_list_item_selection_taken_rbtn);
            mViewHolder.mNotTakenRBtn = (RadioButton) convertView.findViewById(R.id.medication_detail_list_item_selection_not_taken_rbtn);
            mViewHolder.horizontalDivider = convertView.findViewById(R.id.grid_horizontalDivider);
            mViewHolder.verticaldivider = convertView.findViewById(R.id.grid_verticalDivider);
            mViewHolder.mRadioGroup = (RadioGroup) convertView.findViewById(R.id.medication_detail_list_item_selection_rg);
            convertView.setTag(mViewHolder);
        } else {
            // A reused cell carries the holder that setTag stored when it was first inflated.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final MedicineBean.Medicine medicineBean = slotData.get(position);
        initValues(medicineBean);

        // Cells in the last grid row have no horizontal divider below them.
        if (doRemoveDivider(position)) {
            mViewHolder.horizontalDivider.setVisibility(View.GONE);
        } else {
            mViewHolder.horizontalDivider.setVisibility(View.VISIBLE);
        }
        // Odd positions are the right-hand column and hide the vertical divider: position 1 gives
        // (1+1)%2 == 0, so GONE; position 0 gives 1, so VISIBLE.
        if ((position + 1) % 2 == 0) {
            mViewHolder.verticaldivider.setVisibility(View.GONE);
        } else {
            mViewHolder.verticaldivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Returns true for cells in the last row. With 6 items the last row is positions 4 and 5, so
     * both return true. With 5 items position 4 sits alone in the last row, so only it returns
     * true and position 3 keeps its divider.
     */
    private boolean doRemoveDivider(int position) {
        boolean removeDivider = false;

        int size = getCount();

        if (size % 2 == 0) {
            if (position == size - 1 || position == size - 2) {
                removeDivider = true;
            }
        } else {
            if (position == size - 1) {
                removeDivider = true;
            }
        }
        return removeDivider;
    }

    public void initValues(final MedicineBean.Medicine medicineBean) {
        String status = medicineBean.getStatus();
        // Every bind resets the new taken status to the stored status, and a later radio click
        // overwrites it.
        medicineBean.setNewTakenStatus(medicineBean.getStatus());
        mViewHolder.mMedicationName.setText(medicineBean.getName());
        // Clearing first keeps a recycled cell from showing the previous medicine's choice; a null
        // status leaves both buttons unchecked.
        mViewHolder.mRadioGroup.clearCheck();

        if (status != null) {

            // The match ignores case, and any other non-null status shows as not taken.
            if (status.equalsIgnoreCase("Taken")) {
                mViewHolder.mRadioGroup.check(R.id.medication_detail_list_item_selection_taken_rbtn);

            } else {
                mViewHolder.mRadioGroup.check(R.id.medication_detail_list_item_selection_not_taken_rbtn);
            }
        }

        // The default icon shows until a reply arrives. The tag holds this cell's drug id so the
        // reply can check the cell is still bound to it; a null id sends no request.
        mViewHolder.mMedicationPic.setImageResource(R.mipmap.icon_med_image);
        mViewHolder.mMedicationPic.setTag(medicineBean.getMedicine_drug_id());
        if (medicineBean.getMedicine_drug_id() != null) {
            requestForImage(medicineBean.getMedicine_drug_id(), mViewHolder.mMedicationPic);
        }

        // The listeners are replaced on each bind and capture this cell's Medicine, so a click
        // updates only that item.
        mViewHolder.mTakenRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineBean.setNewTakenStatus(MedicineBean.STATUS.TAKEN);
            }
        });

        mViewHolder.mNotTakenRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineBean.setNewTakenStatus(MedicineBean.STATUS.MISSED);
            }
        });


        Log.d("status", medicineBean.getName() + "   " + status);


    }

    /**
     * Sends an async lookup for the drug id; the handler runs later, after the view may have been
     * rebound.
     */
    private void requestForImage(final String drugId, final CircularImageView mMedicationPic) {
        QuantifiedAPI.requestForMedImageViaNdc(drugId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson obGson = new Gson();
                NdcCodeImageFromDrugDb ndcCodeBean = obGson.fromJson(response.toString(), NdcCodeImageFromDrugDb.class);
                // The image is applied only when the response's drug id matches the one requested
                // and the view is still bound to that drug id. This keeps a reply for an older row
                // from landing on a cell that has since been recycled for another drug.
                if (ndcCodeBean.getDrugID() != null && ndcCodeBean.getDrugID().equals(drugId)
                        && drugId.equals(mMedicationPic.getTag())) {
                    // Only the first item's URL is used; a null or empty list leaves the default
                    // icon. The cast requires the adapter's context to be a QCActivity.
                    if (ndcCodeBean.getItems() != null && ndcCodeBean.getItems().size() > 0) {
                        ((QCActivity) context).mImageLoader.displayImage(ndcCodeBean.getItems().get(0).getImageUrl(),
                                mMedicationPic, R.mipmap.icon_med_image);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the default icon set during binding stays in place.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * Caches one cell's views so findViewById runs only when the cell is inflated.
     */
    public class ViewHolder {
        public CircularImageView mMedicationPic;
        public TextView mMedicationName;

        public RadioButton mTakenRBtn;
        public RadioButton mNotTakenRBtn;
        public View horizontalDivider;
        public View verticaldivider;
        public RadioGroup mRadioGroup;
    }
}
