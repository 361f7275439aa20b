/*
 * Measures the text once in the constructor, with a paint of fixed colour, 14 sp size and a
 * typeface from the app's utility class, and reports that as its intrinsic size, so a TextView can
 * reserve room before draw runs. draw then puts the text at the left edge of whatever bounds it
 * was given. Alpha and colour filter changes go to the same paint and request a redraw.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.fenmevel.regence.utility.Utils;

/**
 * Drawable showing a short text, used as the fixed prefix ("Sys", "Dia") in front of the goal
 * fields. Its intrinsic size is that of the text, so it can be set with
 * setCompoundDrawablesWithIntrinsicBounds.
 */
public class TextDrawable extends Drawable {

    private static final int TEXT_SIZE_SP = 14;

    private final String mText;
    private final Paint mPaint;
    private final int mWidth;
    private final int mHeight;

    public TextDrawable(String text, Context context) {
        mText = text;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF114455);
        // applyDimension scales by the display's scaled density, so on an xhdpi screen at the
        // default font scale 14 sp becomes 28 px.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        mPaint.setTypeface(Utils.getTypeface(context, "Exo2-Regular.ttf"));
        mPaint.setTextAlign(Paint.Align.LEFT);
        mWidth = (int) Math.ceil(mPaint.measureText(mText));
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Height runs from ascent to descent and leaves out the font's leading; ascent is
        // negative, so the difference is positive.
        mHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds top 0 and height 40 with ascent -26 and descent 7 give a baseline of (40
        // - 33) / 2 + 26 = 29.5.
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // the text is centred vertically in the bounds
        float baseline = bounds.top + (bounds.height() - (metrics.descent - metrics.ascent)) / 2f
                - metrics.ascent;
        canvas.drawText(mText, bounds.left, baseline, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyphs are painted, and the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
