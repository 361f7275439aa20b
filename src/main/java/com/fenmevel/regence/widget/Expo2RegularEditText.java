/*
 * Text input that sets its typeface to the Exo2-Regular font from the app's assets, in the same
 * way from every constructor.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class Expo2RegularEditText extends EditText {

    public Expo2RegularEditText(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        inIt(context);
    }

    public Expo2RegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context);
    }

    public Expo2RegularEditText(Context context) {
        super(context);
        inIt(context);
    }

    /**
     * Builds a new Typeface for each instance; createFromAsset throws a RuntimeException if the
     * asset file is missing.
     */
    private void inIt(Context context) {
        Typeface type = Typeface.createFromAsset(context.getAssets(),
                "Exo2-Regular.ttf");
        setTypeface(type);
    }

}
