/*
 * Binds a list of medicines into grid cells that each show a name, an image and a taken/not-taken
 * radio pair, and the position arithmetic assumes two cells per row. getView reuses cell views
 * through a ViewHolder stored as the view's tag and then calls initValues. initValues works on the
 * shared mViewHolder field, so it must run right after getView has set that field. Radio taps
 * record a choice in the medicine's newTakenStatus and leave getStatus unchanged. Images are
 * fetched asynchronously by drug id through QuantifiedAPI and drawn with the hosting QCActivity's
 * image loader.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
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

public class MedicationReportAdapter extends BaseAdapter {
    /**
     * Holder of the row most recently bound by getView; initValues reads this field instead of
     * taking a holder argument, so it must be called only right after getView has set it.
     */
    private ViewHolder mViewHolder;
    private final LayoutInflater inflater;
    /**
     * Backing list, held by reference; getCount and every bind read it directly, so a caller that
     * changes it must call notifyDataSetChanged.
     */
    private ArrayList<MedicineBean.Medicine> slotData;
    private Context context;

    public MedicationReportAdapter(Context context, ArrayList<MedicineBean.Medicine> slotData) {
        this.context = context;
        this.slotData = slotData;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolder = new ViewHolder();
    }

    @Override
    public int getCount() {
        return slotData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.e_record_medictaion_grid_item, null);
            // well set up the ViewHolder
            mViewHolder = new ViewHolder();
            mViewHolder.mMedicationPic = (CircularImageView) convertView.findViewById(R.id.medication_tracking_list_item_img);
            mViewHolder.mMedicationPic.setStrock(false);
            mViewHolder.mMedicationName = (TextView) convertView.findViewById(R.id.medication_detail_list_item_name_txt);
            mViewHolder.mTakenRBtn = (RadioButton) convertView.findViewById(R.id.medication_detail_list_item_selection_taken_rbtn);
            mViewHolder.mNotTakenRBtn = (RadioButton) convertView.findViewById(R.id.medication_detail_list_item_selection_not_taken_rbtn);
            mViewHolder.mHorizontalDivider = convertView.findViewById(R.id.grid_horizontalDivider);
            mViewHolder.mVerticalDivider = convertView.findViewById(R.id.grid_verticalDivider);
            mViewHolder.mRadioGroup = (RadioGroup) convertView.findViewById(R.id.medication_detail_list_item_selection_rg);
            // store the holder with the view.
            convertView.setTag(mViewHolder);

        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.mMedicationName.setText(slotData.get(position).getName());
        // Wires the radio listeners, the image request and the checked state onto the holder that
        // was just stored in mViewHolder.
        initValues(slotData.get(position));

        // Hides the horizontal divider for cells in the last row, e.g. positions 4 and 5 when
        // there are six items.
        if (doRemoveDivider(position))
            mViewHolder.mHorizontalDivider.setVisibility(View.GONE);
        else
            mViewHolder.mHorizontalDivider.setVisibility(View.VISIBLE);

        // Odd positions (1, 3, 5...) are the right-hand cell of a row, so they lose the vertical
        // divider; even positions keep it.
        if ((position + 1) % 2 == 0)
            mViewHolder.mVerticalDivider.setVisibility(View.GONE);
        else
            mViewHolder.mVerticalDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Returns true for a position in the final row: with an even size the last two positions
     * qualify, and with an odd size only the last one does. For example, size 5 gives true only
     * for position 4, and size 0 matches no position.
     */
    private boolean doRemoveDivider(int position) {
        int size = getCount();
        boolean status = false;

        if (size % 2 == 0) {
            if (position == size - 1 || position == size - 2)
                status = true;
        } else {
            if (position == size - 1)
                status = true;
        }

        return status;
    }

    public class ViewHolder {
        public CircularImageView mMedicationPic;
        public TextView mMedicationName;
        public RadioButton mTakenRBtn;
        public RadioButton mNotTakenRBtn;
        public RadioGroup mRadioGroup;
        public View mHorizontalDivider;
        public View mVerticalDivider;
    }

    public void initValues(final MedicineBean.Medicine medicineBean) {

        // Each bind restarts newTakenStatus from the stored status; the listeners below overwrite
        // it with TAKEN or MISSED on tap, while the stored status itself is never changed here.
        String status = medicineBean.getStatus();
        medicineBean.setNewTakenStatus(medicineBean.getStatus());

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


        // The image request is asynchronous, and its result is applied only if the recycled view
        // still shows the same drug id when the response arrives.
        mViewHolder.mMedicationPic.setImageResource(R.mipmap.icon_med_image);
        // The drug id is tagged under the image view's own id so the callback in requestForImage
        // can compare it. A null id is tagged too, which makes any earlier pending request for
        // this view be ignored.
        mViewHolder.mMedicationPic.setTag(R.id.medication_tracking_list_item_img, medicineBean.getMedicine_drug_id());
        if (medicineBean.getMedicine_drug_id() != null) {
            requestForImage(medicineBean.getMedicine_drug_id(), mViewHolder.mMedicationPic);
        }

        mViewHolder.mMedicationName.setText(medicineBean.getName());
        // Clearing first stops a recycled row from keeping the previous row's choice. A null
        // status leaves neither button checked, "Taken" in any letter case checks the taken
        // button, and any other non-null value checks not taken.
        mViewHolder.mRadioGroup.clearCheck();
        if (status != null) {
            if (status.equalsIgnoreCase("Taken"))
                mViewHolder.mRadioGroup.check(R.id.medication_detail_list_item_selection_taken_rbtn);
            else
                mViewHolder.mRadioGroup.check(R.id.medication_detail_list_item_selection_not_taken_rbtn);
        }

    }

    /**
     * Fetches image data for one drug id and, on success, loads the first item's image URL into
     * the given view through the hosting activity's image loader; context must therefore be a
     * QCActivity, as it is cast to one.
     */
    private void requestForImage(final String drugId, final CircularImageView mMedicationPic) {
        QuantifiedAPI.requestForMedImageViaNdc(drugId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson obGson = new Gson();
                NdcCodeImageFromDrugDb ndcCodeBean = obGson.fromJson(response.toString(), NdcCodeImageFromDrugDb.class);

                // Drops the result when the view has since been rebound to a different drug id or
                // to a null id.
                if (!drugId.equals(mMedicationPic.getTag(R.id.medication_tracking_list_item_img)))
                    return;
                // Also requires the response to name the same drug and to carry at least one item;
                // otherwise the placeholder image stays.
                if (ndcCodeBean.getDrugID() != null && ndcCodeBean.getDrugID().equals(drugId))
                    if (ndcCodeBean.getItems() != null && ndcCodeBean.getItems().size() > 0)
                        ((QCActivity) context).mImageLoader.displayImage(ndcCodeBean.getItems().get(0).getImageUrl(), mMedicationPic, R.mipmap.icon_med_image);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves the placeholder image in place.
                super.onFailure(statusCode, headers, responseString, throwable);

            }
        });
    }
}
