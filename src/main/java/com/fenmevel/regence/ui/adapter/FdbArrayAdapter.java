package com.fenmevel.regence.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion adapter of the medicine name field. Names found by the drug database search arrive
 * after the field's own filtering has run, so the adapter keeps every name it was given and shows
 * those that start with the typed text (ignoring case, as the search is a "StartsWith" one). A
 * name added later appears at once if it matches the text already typed; call
 * notifyDataSetChanged after adding.
 */
public class FdbArrayAdapter extends ArrayAdapter<String> {

    private final Object mLock = new Object();
    /* every name given so far, in the order it came */
    private final List<String> mAllNames;
    /* names matching mConstraint, the ones the drop-down shows */
    private List<String> mShownNames;
    private String mConstraint;
    private Filter mFilter;

    public FdbArrayAdapter(Context context, int resource, List<String> names) {
        super(context, resource, names);
        // The caller's list itself, not a copy, so later changes to that list reach the adapter.
        mAllNames = names;
        // A separate copy, so replacing or filling the shown names never changes the full list.
        mShownNames = new ArrayList<String>(names);
    }

    @Override
    public void add(String name) {
        synchronized (mLock) {
            // Does not notify; the caller must call notifyDataSetChanged.
            mAllNames.add(name);
            if (matches(name, mConstraint)) {
                mShownNames.add(name);
            }
        }
    }

    @Override
    public int getCount() {
        return mShownNames.size();
    }

    @Override
    public String getItem(int position) {
        return mShownNames.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new NameFilter();
        }
        return mFilter;
    }

    /**
     * A null or empty constraint matches every name.
     */
    private static boolean matches(String name, String constraint) {
        if (constraint == null || constraint.length() == 0) {
            return true;
        }
        // The constraint is already lower-cased by NameFilter, so only the name is lowered;
        // Locale.US keeps the lowering independent of the device language.
        return name != null && name.toLowerCase(Locale.US).startsWith(constraint);
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Lower-cased once here, so matches compares lower case with lower case.
            String constraint = prefix == null ? null : prefix.toString().toLowerCase(Locale.US);
            List<String> found = new ArrayList<String>();
            // Filtering runs on a worker thread; the lock keeps add from changing mAllNames during
            // the loop.
            synchronized (mLock) {
                for (String name : mAllNames) {
                    if (matches(name, constraint)) {
                        found.add(name);
                    }
                }
            }
            FilterResults results = new FilterResults();
            // The constraint travels with the list, so publishResults swaps both together.
            results.values = new Object[] {constraint, found};
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            Object[] values = (Object[]) results.values;
            synchronized (mLock) {
                mConstraint = (String) values[0];
                mShownNames = (List<String>) values[1];
                // names added while the filter ran were checked against the old text
                for (String name : mAllNames) {
                    // contains keeps a name that is already shown from being listed twice.
                    if (!mShownNames.contains(name) && matches(name, mConstraint)) {
                        mShownNames.add(name);
                    }
                }
                // The count includes the names added after filtering.
                results.count = mShownNames.size();
            }
            notifyDataSetChanged();
        }
    }
}
