/*
 * Text label shown in the Exo2-LightItalic asset font, loaded in both constructors.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoLightItalicTextView extends TextView {


    public ExpoLightItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-LightItalic.ttf");
        setCustomTypeface(font);
    }

    public ExpoLightItalicTextView(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-LightItalic.ttf");

        setCustomTypeface(font);
    }

    /**
     * Called after super has read the XML attributes, so the asset font replaces any typeface
     * given there; each instance loads its own Typeface.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
