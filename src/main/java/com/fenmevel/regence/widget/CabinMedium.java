/*
 * A TextView whose two constructors, one for XML inflation and one for code, each load
 * Cabin-Medium.otf from the assets and set it as the typeface. A new Typeface is created for every
 * instance.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CabinMedium extends TextView{

	public CabinMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Medium.otf");
        setCustomTypeface(customTypeface);
    }
    
    public CabinMedium(Context context) {
        super(context);
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Medium.otf");
        setCustomTypeface(customTypeface);
    }

    private void setCustomTypeface(final Typeface customTypeface) {

        setTypeface(customTypeface);
    }
}
