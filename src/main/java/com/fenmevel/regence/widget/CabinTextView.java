/*
 * A TextView that sets Cabin-Regular.otf, loaded from the app's assets, as its typeface in both
 * the XML and the code constructor. Typeface.createFromAsset throws when no asset has that exact
 * name.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public final class CabinTextView extends TextView {
	

    public CabinTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);       
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Regular.otf");
        setCustomTypeface(customTypeface);
    }
    
    public CabinTextView(final Context context) {
        super(context);     
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Regular.otf");
        setCustomTypeface(customTypeface);
    }

    private void setCustomTypeface(final Typeface customTypeface) {

        setTypeface(customTypeface);
    }
}
