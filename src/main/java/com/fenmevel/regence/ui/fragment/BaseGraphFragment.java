/*
 * Base for graph screens that offer four range tabs (7, 30, 60 and 90 days) and goal entry fields.
 * Subclasses must call init with the inflated view before any tab is tapped, since it binds the
 * tabs and loads the typefaces and Resources that the tab code reads. A tap restyles the tabs
 * through updateTab. Only when the range differs from selectedDays does the tap store the new
 * range and call the subclass's reloadGraph. addTextWatcher wires one or two EditTexts so that
 * every text change reports the parsed values to the subclass's onUpdateGoal.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.Utils;

public abstract class BaseGraphFragment extends Fragment implements View.OnClickListener {
    /**
     * Currently shown range in days, read by subclasses when reloading. It starts at 7 to match
     * the seven-day tab that init makes bold.
     */
    protected int selectedDays = 7;
    private TextView mSevenDayTagTv, mThirtyDayTagTv, mSixtyDayTagTv, mNintyDayTagTv;

    /* Typefaces used in the view */
    private Typeface mTypefaceBold, mTypefaceRegular;
    private Resources resources;
    private int padding;
    private AppPrefs mPrefs;

    /**
     * The view must contain the graph_Tab container holding all four tab ids; otherwise a lookup
     * returns null and the setOnClickListener calls throw.
     */
    protected void init(View view) {

        mPrefs = new AppPrefs(getActivity());
        View TabView = view.findViewById(R.id.graph_Tab);
        mSevenDayTagTv = (TextView) TabView.findViewById(R.id.graph_seven_day_tv);
        mThirtyDayTagTv = (TextView) TabView.findViewById(R.id.graph_thirty_day_tv);
        mSixtyDayTagTv = (TextView) TabView.findViewById(R.id.graph_sixty_day_tv);
        mNintyDayTagTv = (TextView) TabView.findViewById(R.id.graph_ninety_day_tv);

        mSevenDayTagTv.setOnClickListener(this);
        mThirtyDayTagTv.setOnClickListener(this);
        mSixtyDayTagTv.setOnClickListener(this);
        mNintyDayTagTv.setOnClickListener(this);

        mTypefaceBold = Utils.getTypeface(getActivity(), getString(R.string.font_expo_bold));
        mTypefaceRegular = Utils.getTypeface(getActivity(), getString(R.string.font_expo_regular));

        // init sets no tab backgrounds; backgrounds change only through updateTab.
        mSevenDayTagTv.setTypeface(mTypefaceBold);
        resources = getResources();
        ((QCActivity) getActivity()).setupUI(view);
    }

    /**
     * Called after selectedDays has changed to a new range.
     */
    protected abstract void reloadGraph();

    /**
     * Receives the graph type and two parsed goal values, each -1 when its field is absent, empty
     * or not an integer. It is also called from the watcher constructors, so it runs during
     * addTextWatcher and subclass state must be ready by then.
     */
    protected abstract void onUpdateGoal(int graphType, int valGoal, int alertGoal);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.graph_seven_day_tv:
            case R.id.graph_thirty_day_tv:
            case R.id.graph_sixty_day_tv:
            case R.id.graph_ninety_day_tv:
                changeDataWithTab(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Maps a tab id to its day count, restyles the tabs, and reloads only on a change. With 7
     * selected, tapping the 30-day tab sets selectedDays to 30 and reloads, while tapping it again
     * only restyles. Any other id returns before anything changes.
     */
    private void changeDataWithTab(int tabClicked) {
        int selectedTiming;
        // resources is set in init, so this throws if a tab click arrives before init has run.
        padding = (int) resources.getDimension(R.dimen.remider_tab_padding);
        switch (tabClicked) {
            case R.id.graph_seven_day_tv:
                selectedTiming = 7;
                updateTab(GraphDetailFragment.TabType.TAB7DAYS);
                mSevenDayTagTv.setPadding(padding, padding, padding, padding);
                break;
            case R.id.graph_thirty_day_tv:
                selectedTiming = 30;
                updateTab(GraphDetailFragment.TabType.TAB30DAYS);
                mThirtyDayTagTv.setPadding(padding, padding, padding, padding);
                break;
            case R.id.graph_sixty_day_tv:
                updateTab(GraphDetailFragment.TabType.TAB60DAYS);
                selectedTiming = 60;
                mSixtyDayTagTv.setPadding(padding, padding, padding, padding);
                break;
            case R.id.graph_ninety_day_tv:
                updateTab(GraphDetailFragment.TabType.TAB90DAYS);
                selectedTiming = 90;
                mNintyDayTagTv.setPadding(padding, padding, padding, padding);
                break;
            default:
                return;
        }
        // Skips the reload when the tapped range is already shown.
        if (selectedDays != selectedTiming) {
            selectedDays = selectedTiming;
            reloadGraph();
        }
    }

    /**
     * resetTab first returns all four tabs to the unselected background, regular typeface and
     * standard padding, so only the chosen tab ends up bold with the selected background. Calling
     * this directly restyles the tabs without changing selectedDays or reloading.
     */
    public void updateTab(GraphDetailFragment.TabType tabSelected) {
        resetTab();
        switch (tabSelected) {
            case TAB7DAYS:
                mSevenDayTagTv.setTypeface(mTypefaceBold);
                mSevenDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                break;

            case TAB30DAYS:
                mThirtyDayTagTv.setTypeface(mTypefaceBold);
                mThirtyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                break;
            case TAB60DAYS:
                mSixtyDayTagTv.setTypeface(mTypefaceBold);
                mSixtyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                break;
            case TAB90DAYS:
                mNintyDayTagTv.setTypeface(mTypefaceBold);
                mNintyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_selected);
                break;
        }

    }

    private void resetTab() {
        padding = (int) resources.getDimension(R.dimen.remider_tab_padding);
        mSevenDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mThirtyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mSixtyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);
        mNintyDayTagTv.setBackgroundResource(R.drawable.bg_reminder_tab_unselected);

        mSevenDayTagTv.setPadding(padding, padding, padding, padding);
        mThirtyDayTagTv.setPadding(padding, padding, padding, padding);
        mSixtyDayTagTv.setPadding(padding, padding, padding, padding);
        mNintyDayTagTv.setPadding(padding, padding, padding, padding);

        mSevenDayTagTv.setTypeface(mTypefaceRegular);
        mThirtyDayTagTv.setTypeface(mTypefaceRegular);
        mSixtyDayTagTv.setTypeface(mTypefaceRegular);
        mNintyDayTagTv.setTypeface(mTypefaceRegular);

    }

    /**
     * With a nonzero second id, both fields get a watcher holding the same pair, so editing either
     * field reports both values. Passing 0 as the second id watches one field and always reports
     * -1 as the second value. Each watcher's constructor calls onUpdateGoal once, so the two-field
     * case reports twice during setup.
     */
    protected void addTextWatcher(View view, int editTextRedId, int secEditTextRedId, int graphType) {
        EditText editText = (EditText) view.findViewById(editTextRedId);
        if (secEditTextRedId != 0) {
            EditText secEditText = (EditText) view.findViewById(secEditTextRedId);
            editText.addTextChangedListener(new CustomTextWatcher(editText, secEditText, graphType));
            secEditText.addTextChangedListener(new CustomTextWatcher(editText, secEditText, graphType));
        } else {
            editText.addTextChangedListener(new CustomTextWatcher(editText, graphType));
        }
    }

    /**
     * Fills the tab's current background with the white-label button colour and makes the text
     * white. mutate gives this drawable its own state, so other views using the same background
     * resource keep their colour. The cast requires the background to be a GradientDrawable.
     */
    private void highlightTab(TextView textView) {
        GradientDrawable gd = (GradientDrawable) textView.getBackground().getCurrent();
        gd.mutate();
        gd.setColor(Color.parseColor(mPrefs.getWLButtonColor()));
        textView.setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    private void normalizeTabs() {
        normalize(mSevenDayTagTv);
        normalize(mThirtyDayTagTv);
        normalize(mSixtyDayTagTv);
        normalize(mNintyDayTagTv);

    }

    /**
     * Reverses the highlight: a transparent fill and the app's default text colour, with the same
     * GradientDrawable requirement.
     */
    private void normalize(TextView normalTextView) {
        GradientDrawable gd = (GradientDrawable) normalTextView.getBackground().getCurrent();
        gd.mutate();
        gd.setColor(getActivity().getResources().getColor(R.color.transparent));
        normalTextView.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
    }

    /**
     * Holds one or two goal fields and forwards their parsed values to onUpdateGoal on creation
     * and after every change.
     */
    private class CustomTextWatcher implements TextWatcher {
        private int graphType;
        private EditText editText;
        private EditText secEditText;

        public CustomTextWatcher(EditText editText, int graphType) {
            this.graphType = graphType;
            this.editText = editText;
            // secEditText is still null at this point, so a single-field watcher always reports -1
            // as the second value.
            onUpdateGoal(graphType, getText(editText), getText(secEditText));
        }

        public CustomTextWatcher(EditText editText, EditText secEditText, int graphType) {
            this.graphType = graphType;
            this.editText = editText;
            this.secEditText = secEditText;

            onUpdateGoal(graphType, getText(editText), getText(secEditText));
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires in onTextChanged, when the field already holds the new text, so the reported
            // values reflect the edit.
            onUpdateGoal(graphType, getText(editText), getText(secEditText));
        }

        /**
         * Returns -1 for a null field, empty text or text that is not an int. "12" gives 12, while
         * "abc" or a number beyond int range is logged and gives -1.
         */
        private int getText(EditText editText) {
            if (editText == null) return -1;
            int val = -1;
            if (editText.getText().toString() != null && !editText.getText().toString().isEmpty()) {
                try {
                    val = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException ex) {
                    LogQ.logException(ex);
                }
            }
            return val;
        }

        @Override public void afterTextChanged(Editable s) {

        }
    }
}
