/*
 * Text label shown in the Exo2-SemiBold asset font, loaded in both constructors.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoSemiBold extends TextView {



    public ExpoSemiBold(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-SemiBold.ttf");
        setCustomTypeface(font);
    }

    public ExpoSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-SemiBold.ttf");
        setCustomTypeface(font);
    }



    /**
     * Applied after super has read the XML attributes, so the asset font replaces any typeface set
     * in XML.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
