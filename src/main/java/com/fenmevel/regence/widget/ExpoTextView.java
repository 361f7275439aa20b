/*
 * Text label shown in the Exo2-Regular asset font, set in both constructors.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoTextView extends TextView {


    public ExpoTextView(Context context) {

        super(context);

        setCustomTypeface(Typeface.createFromAsset(context.getAssets(),"Exo2-Regular.ttf"));
    }
    public ExpoTextView(Context context,AttributeSet attrs) {
        super(context,attrs);

        setCustomTypeface(Typeface.createFromAsset(context.getAssets(),"Exo2-Regular.ttf"));
    }

    /**
     * Applied after super has read the XML attributes, so the asset font replaces any XML
     * typeface.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
