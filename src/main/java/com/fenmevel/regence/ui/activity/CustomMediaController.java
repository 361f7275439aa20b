package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * Media controller of the video screens. Besides the usual play controls it has a full-screen
 * button that calls the hosting screen's ChangeOrientation(), switching between portrait and
 * landscape.
 */
public class CustomMediaController extends MediaController {

    private final Activity mActivity;

    public CustomMediaController(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * MediaController builds its controls here, so the full-screen button is added after them.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        // A new button is created and added on each call, so a second setAnchorView call adds a
        // second button.
        ImageButton fullScreen = new ImageButton(getContext());
        fullScreen.setImageResource(android.R.drawable.ic_menu_zoom);
        // Transparent, so only the icon shows over the controller.
        fullScreen.setBackgroundColor(Color.TRANSPARENT);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host the button does nothing.
                if (mActivity instanceof VideoLibraryViewActivity) {
                    ((VideoLibraryViewActivity) mActivity).ChangeOrientation();
                } else if (mActivity instanceof VideoViewActivity) {
                    ((VideoViewActivity) mActivity).ChangeOrientation();
                }
            }
        });
        // RIGHT | TOP places the button in the top right corner of the controller.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.TOP);
        addView(fullScreen, params);
    }
}
