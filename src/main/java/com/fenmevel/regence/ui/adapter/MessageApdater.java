/*
 * Lists messages on a message screen, one row per entry in a list of lists. Only the first
 * MessageListDetails of each inner list is read, so every inner list needs at least one element.
 * Rows show a name, a subject, the first line of the body and a relative age, and each carries a
 * checkbox whose state lives in the message's ischecked field. A checkbox tap toggles that field,
 * notifies MessageScreenFragment through afterSelectedItem and redraws the list. The bulk methods
 * select, clear, query or map the same field by position, and colors and fonts come from
 * white-label prefs read in the constructor.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.MessageListDetails;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.fragment.MessageScreenFragment;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Adapter for create message list items
 *
 */
public class MessageApdater extends BaseAdapter {
    /**
     * Holder of the row last bound by getView; each bind reloads it from the row's tag.
     */
    private ViewHolder mViewHolder;
    private ArrayList<ArrayList<MessageListDetails>> mMessageList;
    private LayoutInflater mLayoutInflater;
    /**
     * tittleUnSelectionColor is the white-label button color, used as the tint of checked rows;
     * tittleReadColor colors read titles.
     */
    private int tittleReadColor, tittleUnSelectionColor;
    private MessageScreenFragment messageScreenFragment;
    private Typeface mTypefaceBold, mTypefaceMedium;
    private Context context;
    private AppPrefs mAppPrefs;
    /**
     * Message box type; the value "sent" turns titles to the read color (matched in any case) and
     * prefixes them with "To: " (matched exactly).
     */
    private String mAccountType;

    public MessageApdater(Context context, ArrayList<ArrayList<MessageListDetails>> messageList, String messagetype, MessageScreenFragment fragment) {
        this.context = context;
        this.mMessageList = messageList;
        this.mAccountType = messagetype;
        this.messageScreenFragment = fragment;
        // The inflater, colors, fonts and prefs are filled only when context is non-null, and
        // getView uses all of them.
        if (context != null) {
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.tittleUnSelectionColor = Color.parseColor(AppPrefs.getAppPrefs(context).getWLButtonColor());
            this.tittleReadColor = context.getResources().getColor(R.color.messagedetails_read_color);
            mTypefaceBold = Utils.getTypeface(context, context.getString(R.string.font_expo_bold));
            mTypefaceMedium = Utils.getTypeface(context, context.getString(R.string.font_expo_medium));
            mAppPrefs = AppPrefs.getAppPrefs(context);
        }
    }

    /**
     * Keys are the positions of checked rows, each mapped to true; unchecked positions are absent,
     * so an empty map means nothing is checked.
     */
    public HashMap<Integer, Boolean> getSelectedItemsMap() {

        HashMap<Integer, Boolean> itemSelectedMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).get(0).getIschecked())
                itemSelectedMap.put(i, true);

        }
        return itemSelectedMap;
    }

    /**
     * Scans linearly for the first row whose lead message has the given id and returns null when
     * none matches; each lead message id must be non-null, since equals is called on it.
     */
    public MessageListDetails getItemById(String message_id) {
        MessageListDetails details = null;
        for (int i = 0; i < mMessageList.size(); i++) {

            if (mMessageList.get(i).get(0).getMessage_id().equals(message_id)) {
                details = mMessageList.get(i).get(0);
                return details;
            }

        }
        return details;
    }

    /**
     * Clears every row's check and redraws; a null list is left as it is, with no redraw.
     */
    public void uncheckAll() {
        if (mMessageList != null) {
            for (int i = 0; i < mMessageList.size(); i++) {
                mMessageList.get(i).get(0).setIschecked(false);

            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sets flag 1 only on the row at position, which getView draws in the read color and medium
     * font; a position outside the list changes nothing but still redraws.
     */
    public void setFlag(int position) {
        for (int i = 0; i < mMessageList.size(); i++) {
            if (i == position)
                mMessageList.get(i).get(0).setFlag(1);

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, so an empty list gives 0.
        return mMessageList.size() != 0 ? mMessageList.size() : 0;
    }

    @Override
    public ArrayList<MessageListDetails> getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        if (convertview == null) {
            convertview = mLayoutInflater.inflate(R.layout.a_messagelistitem, null);
            mViewHolder = new ViewHolder();

            mViewHolder.mTittle = (TextView) convertview.findViewById(R.id.messagedetails_tv_tittle);
            mViewHolder.mSubject = (TextView) convertview.findViewById(R.id.messagedetails_tv_subject);
            mViewHolder.mDescription = (TextView) convertview.findViewById(R.id.messagedetails_tv_description);
            mViewHolder.mTime = (TextView) convertview.findViewById(R.id.messagedetails_tv_time);
            mViewHolder.mUserImage = (CheckBox) convertview.findViewById(R.id.messagedeatils_img_user);
            mViewHolder.mRootLayout = (LinearLayout) convertview.findViewById(R.id.messagedeails_listitem_linear_layout);
            WhiteLabelUtility.changeCheckboxButtonTheame(context, AppPrefs.getAppPrefs(context), mViewHolder.mUserImage);
            convertview.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertview.getTag();
        }
        // The final copy lets the click listener toggle this row's message; a new listener
        // replaces the old one on each bind, so a recycled checkbox acts on the row it currently
        // shows.
        final MessageListDetails messageListDetails = mMessageList.get(position).get(0);
        mViewHolder.mUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!messageListDetails.getIschecked()) {
                    messageListDetails.setIschecked(true);
                } else {
                    messageListDetails.setIschecked(false);
                }
                // The fragment is notified after the flag has changed, so it sees the updated
                // selection.
                messageScreenFragment.afterSelectedItem();
                notifyDataSetChanged();
            }
        });

        // Flag 0 draws the title bold in the white-label color and flag 1 draws it medium in the
        // read color; the read-or-sent check that follows can override only the color and keeps
        // the font.
        if (messageListDetails.getFlag() == 0) {
            mViewHolder.mTittle.setTextColor(Color.parseColor(mAppPrefs.getWLButtonColor()));
            mViewHolder.mTittle.setTypeface(mTypefaceBold);
        } else if (messageListDetails.getFlag() == 1) {
            mViewHolder.mTittle.setTextColor(tittleReadColor);
            mViewHolder.mTittle.setTypeface(mTypefaceMedium);
        }
        if (messageListDetails.isMessageRead() || mAccountType.equalsIgnoreCase("sent")) {
            mViewHolder.mTittle.setTextColor(tittleReadColor);
        }
        mViewHolder.mUserImage.setVisibility(View.VISIBLE);
        mViewHolder.mUserImage.setChecked(messageListDetails.getIschecked());

        if (messageListDetails.getIschecked()) {
            // An alpha of 100 out of 255 makes the tint about 39% opaque.
            mViewHolder.mRootLayout.setBackgroundColor(tittleUnSelectionColor);
            mViewHolder.mRootLayout.getBackground().setAlpha(100);
        } else
            mViewHolder.mRootLayout.setBackgroundColor(Color.TRANSPARENT);
        // When the signed-in user's email matches the message's recipient, the sender's name is
        // shown; otherwise the recipient's name is shown. With no stored email the name stays
        // null.
        String sendName = null;
        if (QCStore.getStore().getUserEmail() != null) {
            if (QCStore.getStore().getUserEmail().equalsIgnoreCase(messageListDetails.getToUser())) {
                sendName = messageListDetails.getFrom_username();
            } else {
                sendName = messageListDetails.getTo_username();
            }
        }
        if (!mAccountType.equals("sent")) {
            mViewHolder.mTittle.setText(sendName);
        } else {
            mViewHolder.mTittle.setText("To: " + sendName);
        }
        mViewHolder.mSubject.setText(messageListDetails.getSubject());
        String body = messageListDetails.getBody();
        // Only the first line reaches the preview, and StringTokenizer skips leading newlines, so
        // "\nHi\nthere" shows "Hi". That line is then parsed as HTML.
        if (body.contains("\n")) {
            StringTokenizer tokens = new StringTokenizer(body, "\n");
            body = tokens.nextToken();
        }
        mViewHolder.mDescription.setText(Html.fromHtml(body));
        long timstamp = messageListDetails.getDate();
        // Age in milliseconds since the message date, so getDate is read as epoch milliseconds.
        long timeDiff = System.currentTimeMillis() - timstamp;
        String resultTime = getTimeDifference(timeDiff);
        mViewHolder.mTime.setText(resultTime);
        return convertview;
    }

    public class ViewHolder {
        public TextView mTittle, mDescription, mTime, mSubject;
        public CheckBox mUserImage;
        public LinearLayout mRootLayout;
    }

    /**
     * Turns elapsed milliseconds into a label: under 2 minutes gives "Just now", under an hour "N
     * minutes ago", and under a day hours plus zero-padded minutes. For example, 3,900,000 ms is
     * 3900 s, which is 1 hour and 5 minutes, giving "1 hour 05 minutes ago". Exactly whole hours
     * drop the minutes, 24 to 47 hours give "Yesterday", and 72 hours gives "3 days ago".
     */
    private String getTimeDifference(long timeDiff) {
        String result;
        long elapsedSeconds = timeDiff / 1000;
        int hours = (int) elapsedSeconds / 3600;
        int minutes = (int) ((elapsedSeconds - (hours * 3600)) / 60);
        String minuteTitle = " minutes ", hourTitle = " hour ";
        if (hours > 0) {
            if (hours >= 24) {
                int days = hours / 24;
                result = days == 1 ? "Yesterday" : days + " days ago";
            } else {
                result = minutes > 0 ? hours + hourTitle + (minutes > 9 ? minutes : "0" + minutes) + minuteTitle + "ago" : hours + hourTitle + "ago";
            }
        } else {
            result = minutes < 2 ? "Just now" : minutes + minuteTitle + "ago";
        }
        return result;
    }


    /**
     * Marks the row's lead message as read without redrawing, so the title color changes on the
     * next redraw. A position of -1 is skipped, and any other out-of-range position is only
     * logged.
     */
    public void setMessageTestColor(int position) {
        if (position != -1) {
            try {
                mMessageList.get(position).get(0).setIsMessageRead(true);
            } catch (IndexOutOfBoundsException ex) {
                LogQ.logException(ex);
            }
        }
    }

    /**
     * Check if all items selected or not
     */

    public boolean isAllItemsSelected() {
        // An empty list returns true, because no row is unchecked.
        for (int i = 0; i < mMessageList.size(); i++) {
            if (!mMessageList.get(i).get(0).getIschecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if any item selected or not
     */
    public boolean isAnyItemSelected() {
        // Stops at the first checked row; an empty list returns false.
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).get(0).getIschecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * select all Items
     */
    public void selectAllItems(boolean selected) {
        // Passing false clears every row, like uncheckAll but without its null check.
        for (int i = 0; i < mMessageList.size(); i++) {
            mMessageList.get(i).get(0).setIschecked(selected);
        }
        notifyDataSetChanged();
    }


}
