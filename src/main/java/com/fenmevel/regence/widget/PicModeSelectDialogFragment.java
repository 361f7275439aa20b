/*
 * Shows a titled list of two picture sources and turns the tapped row into a picture mode for the
 * listener registered through the setter. The setter has to be called before a tap for anything to
 * happen, since a null listener makes a tap do nothing.
 */
package com.fenmevel.regence.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenmevel.regence.utility.Constants;

/**
 * Dialog asking where a profile picture comes from: the camera or the gallery. The choice goes to
 * the listener set with setiPicModeSelectListener; cancelling calls nothing.
 */
public class PicModeSelectDialogFragment extends DialogFragment {

    /**
     * Row order matters: onCreateDialog maps position 0 to CAMERA and every other position to
     * GALLERY.
     */
    private static final String[] PIC_MODES = {"Camera", "Gallery"};

    /**
     * Not kept in the fragment's arguments or saved state; while it is null, taps are ignored.
     */
    private IPicModeSelectListener iPicModeSelectListener;

    public interface IPicModeSelectListener {
        void onPicModeSelected(Constants.PicModes mode);
    }

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Picture");
        builder.setItems(PIC_MODES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iPicModeSelectListener != null) {
                    // which is the tapped row's index in PIC_MODES, so tapping row 1 ("Gallery")
                    // gives GALLERY.
                    iPicModeSelectListener.onPicModeSelected(which == 0
                            ? Constants.PicModes.CAMERA : Constants.PicModes.GALLERY);
                }
            }
        });
        return builder.create();
    }
}
