package com.fenmevel.regence.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.MedicationReportHistoryFragment;

/**
 * Hosts the medication screens in R.id.fragment, starting with the medication history. The
 * fragments set up the toolbar items (back, chart button, title, edit image) themselves.
 */
public class MedicationActivity extends QCActivity {

    /**
     * Public so the hosted fragments can reach it; assigned in onCreate after setContentView.
     */
    public Toolbar mToolbar;

    public ImageView mEditImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_medication);
        mToolbar = (Toolbar) findViewById(R.id.e_medication_toolbar);
        setToolBarLogo(mToolbar);
        // The edit image is part of the toolbar layout, so it is looked up in the toolbar.
        mEditImg = (ImageView) mToolbar.findViewById(R.id.medication_toolbar_edit_img);

        // After recreation the fragment manager restores the screens and their back stack.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Not on the back stack: popping every later screen leads back to the history.
            ft.replace(R.id.fragment, new MedicationReportHistoryFragment(),
                    MedicationReportHistoryFragment.class.getName());
            // commit() only schedules the transaction; the history fragment is attached after
            // onCreate returns.
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the history closes the activity, as its toolbar back does; other screens pop
        // one entry.
        if (getFragmentManager().findFragmentById(R.id.fragment) instanceof MedicationReportHistoryFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
