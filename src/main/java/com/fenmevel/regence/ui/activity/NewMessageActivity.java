/*
 * Hosts MessageScreenFragment in R.id.fragment under the tag "getmessage", without a back stack
 * entry, so back closes the activity.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.MessageScreenFragment;

public class NewMessageActivity extends QCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_message_screen);
        openFragment(new MessageScreenFragment());
    }

    private void openFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fragment, "getmessage");
        ft.commit();
    }
}
