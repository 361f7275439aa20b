/*
 * Supplies four fixed drawer entries as text rows, reusing each row view through a ViewHolder tag,
 * and draws the Logout entry in its own color. getItem and getItemId both return the position, so
 * an entry is identified by its index in the fixed array.
 */
package com.fenmevel.regence.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevel.regence.R;

public class NavigationAdapter extends BaseAdapter {

    private ViewHolder holder = null;
    private LayoutInflater mLayoutInflater;
    private Activity activity;
    private int currentPosition;

    /**
     * The array order fixes the positions: index 0 is Care team and 3 is Logout, and getCount
     * returns its length, 4.
     */
    private final String[] mDrawerItems = new String[]{"Care team", "Profile", "Settings", "Logout"};

    public NavigationAdapter(Activity activity) {
        this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mDrawerItems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            this.holder = new ViewHolder();
            // Inflating against viewGroup with attachToRoot false gives the row layout params from
            // the list while leaving the list to attach it; the layout's root must be a TextView,
            // since it is cast directly.
            convertView = mLayoutInflater.inflate(R.layout.a_navigationitem, viewGroup, false);
            holder.mNavigationItemText = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();

        }
        // The background is reset on each bind so a recycled row keeps no earlier tint.
        holder.mNavigationItemText.setBackgroundColor(Color.TRANSPARENT);

        // The logout item uses its own text color; all other items are white.
        if (mDrawerItems[position].equals("Logout")) {
            holder.mNavigationItemText.setTextColor(activity.getResources().getColor(R.color.drawer_text_color));
        } else {

            holder.mNavigationItemText.setTextColor(activity.getResources().getColor(R.color.white));
        }
        holder.mNavigationItemText.setText(mDrawerItems[position]);
        return convertView;
    }

    /**
     * Method to update the current position field, which should correspond to the current selection.
     */
    public void updateCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /*
     * ViewHolder hold the reference of each item.
     */
    private class ViewHolder {
        public TextView mNavigationItemText;
    }
}
