/*
 * Hosts a settings screen in one container: on a fresh start it places a SettingsFragment there,
 * and openFragment swaps in later fragments, each pushed on the back stack. The toolbar's back
 * text dims while pressed and, on click, runs the same back handling as the system back key.
 * onBackPressed finishes the screen when the fragment found under its id is a SettingsFragment,
 * goes to the home screen when a single back-stack entry remains, and otherwise pops one entry.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.SettingsFragment;

public class SettingsActivity extends QCActivity {

    private Toolbar mToolbar;

    public TextView mBackContainer;

    FragmentManager mFragementManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_settings);

        mToolbar = (Toolbar) findViewById(R.id.e_health_assessment_toolbar);
        setToolBarLogo(mToolbar);
        mFragementManager = getFragmentManager();


        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment and back stack, so adding it again would stack a second copy.
        if (savedInstanceState == null) {

            FragmentTransaction ft = mFragementManager.beginTransaction();
            ft.replace(R.id.settings_container, new SettingsFragment(), SettingsFragment.class.getName());
            // Putting the first fragment on the back stack makes the count one while only it is
            // shown, which the count check in onBackPressed relies on.
            ft.addToBackStack(null);

            ft.commit();
        }

        mBackContainer = (TextView) mToolbar.findViewById(R.id.tool_bar_back_tv);


        mBackContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        mBackContainer.setAlpha((float) 0.4);
                        break;

                    case MotionEvent.ACTION_UP:

                        mBackContainer.setAlpha((float) 1.0);
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires; this listener only changes alpha.
                return false;
            }
        });


        mBackContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);

        if (fragment instanceof SettingsFragment) {
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() == 1) {

            // With a single entry left, popping would empty the container, so the home screen is
            // started and this activity finished instead.
            Intent intent = new Intent(this, NewHomeScreenActivity.class);
            startActivity(intent);
            finish();

        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Replaces whatever is in the container and records it on the back stack, so back returns to
     * the previous fragment; a null fragment is ignored.
     */
    public void openFragment(Fragment fragment, String tag) {

        if (fragment != null) {

            FragmentTransaction ft = mFragementManager.beginTransaction();
            ft.replace(R.id.settings_container, fragment, tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

}
