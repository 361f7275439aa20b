/*
 * A TextView that loads Cabin-Italic.otf from the app's assets and sets it as the typeface in both
 * constructors. The font therefore applies whether the view is inflated from XML through the
 * AttributeSet constructor or created in code.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public final class CabinItalicTextView extends TextView {
	

    public CabinItalicTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);       
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Italic.otf");
        setCustomTypeface(customTypeface);
    }
    
    public CabinItalicTextView(final Context context) {
        super(context);     
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "Cabin-Italic.otf");
        setCustomTypeface(customTypeface);
    }

    private void setCustomTypeface(final Typeface customTypeface) {

        setTypeface(customTypeface);
    }
}
