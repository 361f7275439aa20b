/*
 * Shows a trail of messages as a plain list, one row per MessageListDetails. Each row has a header
 * built from the formatted date and the sender and recipient names, then a greeting built from the
 * subject, then the full body. Views are reused through a ViewHolder stored as the row's tag, and
 * each bind reads the backing list by position.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.MessageListDetails;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;

import java.util.ArrayList;

public class MessageTrailAdapter extends BaseAdapter {
    private ViewHolder mViewHolder;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; getCount and getView read it directly at bind time.
     */
    private ArrayList<MessageListDetails> messageList;

    public MessageTrailAdapter(Context context, ArrayList<MessageListDetails> messageList) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public MessageListDetails getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        if (convertview == null) {
            convertview = mLayoutInflater.inflate(R.layout.e_message_trails, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mTrailTimer = (TextView) convertview.findViewById(R.id.message_trails_header_time);
            mViewHolder.mTrailName = (TextView) convertview.findViewById(R.id.message_trails_header_fromname);
            mViewHolder.mTimeTittle = (TextView) convertview.findViewById(R.id.message_trails_tittle);
            mViewHolder.mTrailBody = (TextView) convertview.findViewById(R.id.message_trail_text);


            convertview.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertview.getTag();
        }
        // The long date is turned into a string and parsed back in getTime, then formatted with
        // the trail date pattern; the text is "On" joined directly to that result.
        mViewHolder.mTrailTimer.setText("On" + getTime(messageList.get(position).getDate() + ""));
        // The header names read "sender to recipient" and are shown after a leading comma.
        String resultStr = messageList.get(position).getFrom_username() + " to " + messageList.get(position).getTo_username();
        mViewHolder.mTrailName.setText("," + resultStr);
        // The subject is shown after "Hi ".
        mViewHolder.mTimeTittle.setText("Hi " + messageList.get(position).getSubject());
        mViewHolder.mTrailBody.setText(messageList.get(position).getBody());


        return convertview;
    }

    public class ViewHolder {
        public TextView mTrailTimer, mTrailName, mTimeTittle, mTrailBody;
    }

    /**
     * Formats the message timestamp for the trail header.
     */
    private String getTime(String time) {
        // Long.parseLong throws NumberFormatException on text that is not a whole number; here it
        // only receives a long that has been turned into a string.
        return FormatterUtility.formatDate(Constants.DATE_FORMAT_MESSGAE_TRAIL, Long.parseLong(time));
    }
}
