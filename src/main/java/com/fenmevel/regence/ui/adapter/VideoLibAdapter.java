/*
 * Backs an expandable list in which each group is a SectionArray and its children are the
 * TableContentBean entries from its getSectionarr list. Group rows show the section title in the
 * semi-bold typeface, with an arrow that reflects whether the group is expanded. Child rows use
 * the same title-and-play-icon layout and selection styling as the flat table-of-contents list.
 * Selection lives only in the beans' flags: setSelected marks one child within a group, and
 * deSelectedAll clears every group. Views pick up these changes only when the list redraws.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.SectionArray;
import com.fenmevel.regence.model.TableContentBean;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.AnimatedExpandableListView;
import com.fenmevel.regence.widget.ExpoRegularTextView;

import java.util.ArrayList;

public class VideoLibAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Group positions index this list directly, and child positions index that group's
     * getSectionarr list, so both positions must stay in range or the ArrayList lookups throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<SectionArray> items;
    private LayoutInflater inflater;
    private int mPadding;
    /* typefaces used in the view */
    private Typeface mTypefaceRegular;
    private Typeface mTypefaceBold;

    public VideoLibAdapter(Context context, ArrayList<SectionArray> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        if (context != null) {
            // The field named bold is loaded from the semi-bold font string and styles both group
            // titles and selected children.
            mTypefaceBold = Utils.getTypeface(context, context.getString(R.string.font_expo_semi_bold));
            mTypefaceRegular = Utils.getTypeface(context, context.getString(R.string.font_expo_regular));
            mPadding = (int) context.getResources().getDimension(R.dimen.remider_tab_padding);
        }
    }

    @Override
    public TableContentBean getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getSectionarr().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so with stable ids reported true they hold
        // only while the section lists are not reordered.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The bean is fetched once and then supplies both the title and the selection state.
        TableContentBean item = getChild(groupPosition, childPosition);
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            // Child rows are inflated with no parent, so the root's layout parameters from the XML
            // are not applied; the holder goes into the tag for reuse.
            convertView = inflater.inflate(R.layout.a_table_list_item, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

            /* set the contents for the bean this view should be rendering */
        mViewHolder.tittle.setText(item.getTittle());


        // Every styled property is set in both branches because recycled rows may carry another
        // child's state.
        if (item.getIsSelected()) {
            mViewHolder.tittle.setTypeface(mTypefaceBold);
            mViewHolder.tittle.setPadding(0, mPadding, 0, mPadding);
            mViewHolder.mPlayImage.setBackgroundResource(R.mipmap.ic_play_selected);
        } else {
            mViewHolder.tittle.setTypeface(mTypefaceRegular);
            mViewHolder.tittle.setPadding(0, mPadding, 0, mPadding);
            mViewHolder.mPlayImage.setBackgroundResource(R.mipmap.ic_play_unselected);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).getSectionarr().size();
    }

    @Override
    public SectionArray getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        SectionArray item = getGroup(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            // Group rows are inflated against the parent without attaching, so the root's layout
            // parameters apply while the list view adds the row itself.
            convertView = inflater.inflate(R.layout.group_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.arrow_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.title.setTypeface(mTypefaceBold);
        holder.title.setPadding(0, mPadding, 0, mPadding);

        holder.title.setText(item.getSectiontitle());
        // Set on every bind, since a recycled group row may come from a group in the other
        // expanded state.
        if (isExpanded)
            holder.mArrow.setImageResource(R.mipmap.icon_video_down);
        else
            holder.mArrow.setImageResource(R.mipmap.icon_medi_next);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Updates only the given group: the child at position becomes selected and its siblings are
     * cleared, while other groups keep their flags. For a single selection across the whole list,
     * deSelectedAll must run first. Example: setSelected(1, 2) selects the third child of group 1
     * and leaves group 0 untouched. A position outside the group clears all of that group's
     * children.
     */
    public void setSelected(int grouPosition, int position) {

        for (int i = 0; i < items.get(grouPosition).getSectionarr().size(); i++) {
            ArrayList<TableContentBean> sectionArrays = items.get(grouPosition).getSectionarr();
            if (i == position) {
                sectionArrays.get(i).setIsSelected(true);
            } else {
                sectionArrays.get(i).setIsSelected(false);
            }
        }
    }
    /**
     * Clears the flag on every child of every group.
     */
    public void deSelectedAll() {

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).getSectionarr().size(); j++) {

                items.get(i).getSectionarr().get(j).setIsSelected(false);
            }
        }
    }

    /**
     * Caches the title and arrow views of a group row.
     */
    public static class GroupHolder {
        TextView title;
        ImageView mArrow;
    }

    public static class ChildHolder {
        TextView title;
        TextView hint;
    }

    static class ViewHolder {

        protected ExpoRegularTextView tittle;
        protected ImageView mPlayImage;

        ViewHolder(View rootView) {
            initView(rootView);
        }

        private void initView(View rootView) {
            tittle = (ExpoRegularTextView) rootView.findViewById(R.id.tittle);
            mPlayImage = (ImageView) rootView.findViewById(R.id.play_img);
        }

    }

}
