/*
 * Text label shown in the Exo2-Light asset font, set in both constructors.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoLight extends TextView {



    public ExpoLight(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Light.ttf");
        setCustomTypeface(font);
    }

    public ExpoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Light.ttf");
        setCustomTypeface(font);
    }
    /**
     * Applied after super has read the XML attributes, so the asset font replaces any XML
     * typeface.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
