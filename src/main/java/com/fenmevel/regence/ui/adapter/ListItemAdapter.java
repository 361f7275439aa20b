/*
 * Shows a horizontal row of title tabs in a RecyclerView. The selected tab gets a bold font and
 * the selected background. The others get the regular font and the unselected background. Each tab
 * is given a width of a quarter of the screen plus 20 pixels.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.ItemModel;
import com.fenmevel.regence.utility.Utils;

import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.MyViewHolder> {

    private List<ItemModel> tittleList;
    private Context context;
    /**
     * Keeps 15 only when the adapter is built with a null context; otherwise it is read from a
     * dimension resource.
     */
    private int padding = 15;
    private Typeface mTypefaceBold, mTypefaceRegular;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tittle_tv);

        }
    }


    public ListItemAdapter(List<ItemModel> tittleList, Context context) {
        this.tittleList = tittleList;
        this.context = context;

        // With a null context both typefaces stay null, and binding then passes null to
        // setTypeface.
        if (context != null) {
            mTypefaceBold = Utils.getTypeface(context,
                    context.getString(R.string.font_expo_bold));

            mTypefaceRegular = Utils.getTypeface(context,
                    context.getString(R.string.font_expo_regular));

            padding = (int) (context.getResources().getDimension(R.dimen.remider_tab_padding));
        }
    }

    /**
     * Leaves exactly one item selected, or none if the position is out of range. It does not
     * notify, so the caller must refresh the list before the tabs redraw.
     */
    public void setSelected(int position) {
        for (int i = 0; i < tittleList.size(); i++) {
            if (i == position) {
                tittleList.get(i).setSelected(true);
            } else {
                tittleList.get(i).setSelected(false);
            }

        }

    }

    /**
     * Uses the system display metrics, not the context's. For a 1080-pixel-wide screen it returns
     * 1080 / 4 = 270.
     */
    private int getScreenWidth() {

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width1 = metrics.widthPixels;
        return width1 / 4;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ItemModel movie = tittleList.get(position);
        if (movie.isSelected()) {
            holder.title.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
            holder.title.setTypeface(mTypefaceBold);
        } else {
            holder.title.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
            holder.title.setTypeface(mTypefaceRegular);
        }


        holder.title.setText(movie.getDesignation());
        // On the 1080-pixel example the width is 270 + 20 = 290 pixels, so only about three and a
        // half tabs fit on screen.
        holder.title.setWidth(getScreenWidth() + 20);
    }

    @Override
    public int getItemCount() {
        return tittleList.size();
    }
}
