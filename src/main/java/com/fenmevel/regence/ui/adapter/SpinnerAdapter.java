package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenmevel.regence.R;

/**
 * Spinner adapter that renders the closed spinner and its drop-down with one row layout (holding
 * a TextView R.id.text_view) and the fixed text colour of the app's other spinners. Rows are
 * reused through convertView.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private final int mLayoutId;
    private final LayoutInflater mInflater;

    public SpinnerAdapter(Context context, int layoutId, String[] items) {
        super(context, layoutId, items);
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Serves both the closed spinner and the drop-down, so the two look the same. A recycled row
     * keeps its inflated layout and only its text and colour are set again. The layout must hold
     * R.id.text_view, or setText throws on a null view.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.text_view);
        label.setText(getItem(position));
        // A fixed opaque colour, the same for every row and for both the closed and the open
        // spinner.
        label.setTextColor(0xFF114455);
        return convertView;
    }
}
