/*
 * Text input in the Exo2-Light asset font whose background gets a thin gray outline when touched.
 * Each touch passes this view to the static highLightedFields, which any view can also be passed
 * to, before normal touch handling runs.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ExpoEditTextView extends EditText {

    public ExpoEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Light.ttf");
        setCustomTypeface(font);
    }

    public ExpoEditTextView(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Light.ttf");
        setCustomTypeface(font);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on every touch event, so the same stroke is set again each time.
        highLightedFields(this);
        return super.onTouchEvent(event);
    }

    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }

    public static void highLightedFields(View view) {

        if (view != null) {

            // getCurrent returns the drawable for the active state of a state-list background;
            // other drawable types are left unchanged, and the view needs a background because it
            // is read without a null check.
            if (view.getBackground().getCurrent() instanceof GradientDrawable) {

                GradientDrawable gd = (GradientDrawable) view.getBackground().getCurrent();
                gd.mutate(); //make changes to this instance only.
                // Sets a 1 px stroke in a fixed translucent ARGB color.
                gd.setStroke(1, Color.parseColor("#aaA1A1A1"));

            }
        }
    }
}
