/*
 * Text label shown in the Exo2-Bold asset font, loaded in both the code constructor and the XML
 * constructor.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpoBold extends TextView {




    public ExpoBold(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Bold.ttf");
        setCustomTypeface(font);
    }
    public ExpoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Exo2-Bold.ttf");
        setCustomTypeface(font);
    }

    /**
     * Called after super has read the XML attributes, so this font replaces any typeface set
     * there.
     */
    private void setCustomTypeface(Typeface font) {
        setTypeface(font);
    }
}
