/*
 * An image view that, when inflated from XML, recolours its drawable with the button colour string
 * stored in AppPrefs, using Utils.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmevel.regence.model.AppPrefs;

public class WLSmallIcon extends ImageView{

    public WLSmallIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppPrefs prefs = new AppPrefs(context);
        setBackgroundTheme(prefs.getWLButtonColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size, size);

    }

    private void setBackgroundTheme(String colorStr) {
        // Only a drawable already present at construction, such as one set in the layout
        // attributes, is recoloured. Color.parseColor throws IllegalArgumentException for a colour
        // string it cannot parse.
        if(getDrawable() != null) {
            Bitmap sourceBitmap = Utils.convertDrawableToBitmap(getDrawable());
            int color = Color.parseColor(colorStr);
            Bitmap newBitmap = Utils.changeImageColor(sourceBitmap, color);
            setImageBitmap(newBitmap);
            invalidate();
        }
    }
}
