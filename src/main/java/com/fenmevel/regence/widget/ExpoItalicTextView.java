/*
 * Text label shown in the Exo2-Italic asset font, loaded in both the XML constructor and the code
 * constructor.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoItalicTextView extends TextView {



    public ExpoItalicTextView(Context context,AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Italic.ttf");
        setCustomTypeface(font);
    }
    public ExpoItalicTextView(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Italic.ttf");
        setCustomTypeface(font);
    }

    /**
     * Applied after super has read the XML attributes, so the asset font replaces any typeface set
     * there.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
