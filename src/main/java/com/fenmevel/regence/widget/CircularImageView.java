/*
 * Draws the view's image clipped to a circle, optionally inside a plain ring, and can cover it
 * with a solid coloured disc and an upload icon. Each image setter clears the colour overlay and
 * marks the image dirty. On the next onDraw, the current drawable is turned into a bitmap,
 * stretched to the view size and wrapped in a BitmapShader, and the circles are painted with it.
 * setBackgroundTheme turns the overlay on until the next image is set. Measurement hands the same
 * spec to both dimensions, so the view is laid out square.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.utility.Utils;

public class CircularImageView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mStoke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring width in raw pixels, not dp; with the ring on, the image circle's radius is the outer
     * radius minus 13.
     */
    private float strockWidth = 13;

    private Bitmap mBitmap;
    private Shader mShader;

    private boolean enableBorderCircle = true;

    /**
     * Set by every image setter and cleared once onDraw has rebuilt the shader, so one new image
     * costs one bitmap conversion.
     */
    private boolean isDirty = false;
    private int theameColor;
    /**
     * True after setBackgroundTheme; each image setter sets it back to false, which hides the
     * overlay again.
     */
    private boolean setTheameColor = false;
    private int stokeColor;


    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only stored here; mStoke receives it inside the shader rebuild in onDraw, so the ring
        // paint has no colour of its own until a first image is drawn.
        stokeColor = Color.parseColor("#efefef");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec with the smaller size goes to both dimensions.
        int size = com.fenmevel.regence.widget.Utils.smallerMeasureSpec(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(size, size);
    }

    @Override
     public void setImageDrawable(Drawable drawable) {
        setTheameColor = false;
        isDirty = true;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setTheameColor = false;
        isDirty = true;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        setTheameColor = false;
        isDirty = true;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        setTheameColor = false;
        isDirty = true;
        super.setImageURI(uri);
    }

    /**
     * Only redraws, because the shader does not depend on the ring; the change shows up on the
     * next frame.
     */
    public void setStrock(boolean enable){
        enableBorderCircle = enable;
        invalidate();
    }


    @Override
     protected void onDraw(Canvas canvas) {

        // The shader is rebuilt only when missing or after a new image; a drawable other than a
        // BitmapDrawable is drawn into a bitmap first.
        if( getDrawable() != null && (mShader == null || isDirty) ) {
            mBitmap = com.fenmevel.regence.widget.Utils.convertDrawableToBitmap(getDrawable());

            // Returning here also skips the colour overlay below, so nothing at all is drawn when
            // the conversion gives null.
            if (mBitmap == null) {
                return;
            }

            // Stretching to the exact view size lines shader pixels up with view coordinates, so
            // the circles below can be drawn in view space without any shader matrix.
            mBitmap = BITMAP_RESIZER(mBitmap,getWidth(),getHeight());

            mPaint.setAntiAlias(true);
            mPaint.setDither(true);

            mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);

            mPaint.setShader(mShader);

            mStoke.setColor(stokeColor);

            isDirty = false;
        }

        float x,y,stoke_radius,radius;

        if( mBitmap != null ) {

            x = getWidth() / 2f;
            y = getHeight() / 2f;
            // Uses the larger half-extent, which equals the smaller one only for a square view;
            // onMeasure is what keeps the circle inside the bounds.
            radius = Math.max(x,y);
            stoke_radius = radius;

            if( enableBorderCircle ) {
                canvas.drawCircle(x, y, stoke_radius, mStoke);
                // The image circle is drawn over the ring's disc, so only an outer band
                // strockWidth wide stays visible as the ring.
                canvas.drawCircle(x, y,radius - strockWidth, mPaint);
            }else
                canvas.drawCircle(x, y, radius, mPaint);
        }

        if( setTheameColor ){

            int temp_x =  getWidth() / 2;
            int temp_y = getHeight() / 2;
            int temp_radius = Math.max(temp_x, temp_y);

            Paint paint = new Paint();
            paint.setColor(theameColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // The coloured disc is inset by 2dp from the edge, and its centre uses integer
            // division.
            canvas.drawCircle(temp_x,temp_y,temp_radius - Utils.dpToPx(getContext(), 2),paint);

            BitmapDrawable mDefault = (BitmapDrawable) getContext().getResources().getDrawable(R.mipmap.icon_upload_transparent);
            // The icon is scaled to the full view size again on every frame in which the overlay
            // is on.
            Bitmap bmpDefault = Bitmap.createScaledBitmap(mDefault.getBitmap(), getWidth(), getHeight(), true);

            Paint paint1 = new Paint();
            paint1.setAntiAlias(true);

            canvas.drawBitmap(bmpDefault, 0, 0, new Paint());
        }
    }

    /**
     * Scales each axis on its own, so aspect ratio is not kept: a 100x50 bitmap drawn centred at
     * (50,75) in a 200x200 target and scaled by 2 and 4 around (100,100) fills exactly 0..200 on
     * both axes.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2.0f, middleY - bitmap.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * A null colour falls back to the default; other strings go to Color.parseColor, which throws
     * IllegalArgumentException for a format it cannot parse.
     */
    public void setBackgroundTheme(String color){
        setTheameColor = true;
        if( color != null )
            theameColor =  Color.parseColor(color);
        else
            theameColor =  Color.parseColor("#00cca8");
        invalidate();
    }
}
