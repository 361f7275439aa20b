/*
 * Draws a square view with a filled circle in a color read from app preferences, inset by 4 dp,
 * and then paints the view's drawable over it as a bitmap. The color is read once, when the view
 * is built; measuring passes one spec for both dimensions.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.Utils;

public class WLIconView extends ImageView{

    private Bitmap mBitmap;
    private int theameColor;
    public WLIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppPrefs prefs = new AppPrefs(context);
        setBackgroundTheme(prefs.getWLButtonColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the same spec for width and height keeps the view square, so the circle fills it
        // evenly.
        int size = com.fenmevel.regence.widget.Utils.smallerMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw the circular background
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        // For a 100 by 100 px view, r is 50; with 4 dp equal to 8 px, the circle's radius is 42.
        final float r = Math.max(cx, cy);
        Paint paint = new Paint();
        paint.setColor(theameColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, (r - Utils.dpToPx(getContext(), 4)), paint);

        if(getDrawable() != null) {
            // super.onDraw is never called, so this bitmap is the only way the drawable appears,
            // unscaled at the top-left corner.
            mBitmap = com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getDrawable());
            Paint paintBmp = new Paint();
            paintBmp.setAntiAlias(true);
            canvas.drawBitmap(mBitmap, 0, 0, new Paint());
        }
    }

    private void setBackgroundTheme(String colorStr) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string, which would
        // fail the constructor.
        theameColor = Color.parseColor(colorStr);
        invalidate();
    }
}
