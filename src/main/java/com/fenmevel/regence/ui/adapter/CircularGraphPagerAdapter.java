/*
 * Pages through graph history one fragment per period of selectedDays days, each position reaching
 * further back. getItem builds a CircularGraphFragment from the shared data map. If that position
 * has no data yet, pingServer asks the API for symptoms or medication history covering that
 * period. Each reply goes to a RequestCallbackHanler bound to its position and fragment, which
 * stores the parsed bean in data and pushes it to the fragment and the listener. It may also raise
 * count by one to open a page for the period before. The pager starts with one page and grows only
 * through successful replies.
 */
package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.BaseGraphDataBean;
import com.fenmevel.regence.model.MedicationGraphBean;
import com.fenmevel.regence.model.SymptomsGraphBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.fragment.CircularGraphFragment;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CircularGraphPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position of the last request sent. pingServer skips a repeat for that same position, and
     * onFailure resets it to -1 so the position can be retried.
     */
    private int lastHittedPosition = -1;
    private OnClickListener listener = null;
    /**
     * Parsed graph beans keyed by page position, passed to every fragment bundle and to the
     * listener.
     */
    private TreeMap<Integer, BaseGraphDataBean> data = new TreeMap<>();
    /**
     * Page count: starts at 1 and is raised only in resetData.
     */
    private int count = 1;
    private int selectedDays, graphType;
    private Context context;

    private Map<Integer, String> mFragmentTags;

    public final static int GRAPH_SYMPTOMS = 5;
    public final static int GRAPH_MEDICATION = 6;

    public CircularGraphPagerAdapter(int selectedDays, int graphType, Context context, OnClickListener listener) {
        // context must be a QCActivity, since its support FragmentManager is taken from it; any
        // other Context throws ClassCastException here.
        super(((QCActivity) context).getSupportFragmentManager());

        this.selectedDays = selectedDays;
        this.listener = listener;
        this.graphType = graphType;
        this.context = context;

        mFragmentTags = new HashMap<Integer, String>();
    }

    @Override
    public Fragment getItem(int position) {
        CircularGraphFragment fragment = (CircularGraphFragment)
                Fragment.instantiate(context, CircularGraphFragment.class.getName(),
                        CircularGraphFragment.getBundle(position, data, graphType));

        // Only positions missing from data trigger a request, so a page whose reply already
        // arrived is rebuilt without going back to the server.
        if(!data.containsKey(position))
            pingServer(position, fragment);
        return fragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    private void pingServer(int position, CircularGraphFragment fragment) {

        // Nothing is sent without a network connection. lastHittedPosition is set before the
        // request, so an immediate second call for the same position is dropped.
        if (QCUtility.haveNetworkConnection(context))
            if (lastHittedPosition != position) {
                QCStore store = QCStore.getStore();
                lastHittedPosition = position;
                switch (graphType) {
                    case GRAPH_SYMPTOMS:

                        // Symptom periods come from Utils, while medication periods use this
                        // class's getStartDate and getEndDate. Any other graphType sends nothing
                        // but still updates lastHittedPosition.
                        Date endDate = Utils.getEndDate(position, selectedDays);
                        Date startDate = Utils.getStartDate(position, selectedDays);
                        QuantifiedAPI.requestForSymptomsData(
                                store,
                                new RequestCallbackHanler(position, fragment,
                                        startDate, endDate));

                        break;

                    case GRAPH_MEDICATION:

                        endDate = getEndDate(position);
                        startDate = getStartDate(position);
                        QuantifiedAPI.requestForMedGraphData(store,
                                new RequestCallbackHanler(position, fragment,
                                        startDate, endDate));
                        break;
                }
            }
    }

    public void clear() {
    }

    /**
     * Inner class, so each reply writes the adapter's data, count and lastHittedPosition directly.
     * The dates are cloned, so later changes to the caller's Date objects cannot move this
     * request's period.
     */
    public class RequestCallbackHanler implements RequestCallback {

        private CircularGraphFragment fragment;
        private int position;
        public Date startDate, endDate;

        public RequestCallbackHanler(int position,
                                     CircularGraphFragment fragment, Date startDate, Date endDate) {
            this.position = position;
            this.fragment = fragment;
            this.endDate = (Date) endDate.clone();
            this.startDate = (Date) startDate.clone();
        }

        @Override
        public void onFinish(int mRequestCode) {


        }

        @Override
        public void onSuccess(int mRequestCode, int statusCode,
                              JSONObject response) throws JSONException {
            // A null response is ignored, leaving the page without data and count unchanged.
            if (response != null)
                resetData(response, position, fragment);

        }

        private void resetData(JSONObject response, int position,
                               CircularGraphFragment fragment) throws JSONException {
            boolean loadMoreData = true;
            Gson gson = new Gson();
            switch (graphType) {
                case GRAPH_SYMPTOMS:

                    // Symptom replies are parsed whole. An empty symptoms list clears
                    // loadMoreData, and the bean is stamped with this request's start date.
                    SymptomsGraphBean symptomGraphDataBean = gson.fromJson(response.toString(), SymptomsGraphBean.class);
                    data.put(position, symptomGraphDataBean);
                    symptomGraphDataBean.setStartDate(startDate);

                    if (symptomGraphDataBean.getSymptoms().size() <= 0)
                        loadMoreData = false;
                    break;

                case GRAPH_MEDICATION:
                    // Medication replies are parsed from their "data" string field; an empty
                    // history list clears loadMoreData.
                    MedicationGraphBean medGraphDataBean = gson.fromJson(response.getString("data"), MedicationGraphBean.class);
                    data.put(position, medGraphDataBean);
                    medGraphDataBean.setStartDate(startDate);

                    if (medGraphDataBean.getHistory().size() <= 0)
                        loadMoreData = false;
                    break;

                default:
                    return;
            }

            // The fragment captured when the request was sent is updated first, then the listener
            // gets the whole map.
            if (fragment != null)
                fragment.setData(data.get(position), graphType);

            if (listener != null)
                listener.onHistoryUpdate(data, graphType);

            // A known account creation date decides alone. For example, a period whose end date
            // falls after that date adds a page even when its list was empty, and one ending on or
            // before it adds none.
            loadMoreData = doLoadMoreData(loadMoreData);

            if (loadMoreData)  // add a page for the previous period
                count++;
            // Makes the pager read the possibly raised count.
            notifyDataSetChanged();
        }

        private boolean doLoadMoreData(boolean loadMoreData) {
            Date accountCreationDate = QCStore.getStore().getAccountCreationDate();
            if (accountCreationDate != null) {
                return endDate.after(accountCreationDate);
            }
            return loadMoreData;
        }

        @Override
        public void onFailure(int mRequestCode, int statusCode,
                              JSONObject response, Throwable throwable) {
            // Clears the guard only if no other position was requested since, so a later request's
            // guard stays in place.
            if (lastHittedPosition == position)
                lastHittedPosition = -1;
        }
    }

    /**
     * Goes back (position + 1) * selectedDays days from today and sets the 12-hour HOUR field to
     * 4, zeroing minutes and seconds while keeping the current AM/PM and milliseconds. With 7 days
     * and position 1, dayBefore is 14. A DAY_OF_MONTH below 1 rolls into the previous month,
     * because Calendar is lenient by default.
     */
    private Date getStartDate(int position) {

        Calendar cal = Calendar.getInstance();

        int dayBefore = (selectedDays * position) + selectedDays;
        cal.set(Calendar.DAY_OF_MONTH,
                cal.get(Calendar.DAY_OF_MONTH) - dayBefore);
        cal.set(Calendar.HOUR, 4);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return cal.getTime();
    }

    /**
     * Goes back position * selectedDays days and keeps the current time of day. Position 0
     * therefore ends now, and with 7 days position 1 ends 7 days back, the day position 0 starts
     * on.
     */
    private Date getEndDate(int position) {

        Calendar cal = Calendar.getInstance();

        int dayBefore = (position * selectedDays);
        cal.set(Calendar.DAY_OF_MONTH,
                cal.get(Calendar.DAY_OF_MONTH) - dayBefore);

        return cal.getTime();
    }

    @Override
    public int getCount() {
        return count;
    }

    public int getGraphType() {
        return graphType;
    }

    /**
     * Receives the whole map after each stored reply, not just the page that changed.
     */
    public interface OnClickListener {
        void onHistoryUpdate(TreeMap<Integer, BaseGraphDataBean> data, int graphType);
    }
}
