/*
 * Measures and draws three custom round image views built with an empty attribute set, using
 * Robolectric's native graphics so that pixels can be read back. views builds fresh instances for
 * each test, and centerAfterDraw draws a view into a 100 by 100 bitmap and returns its center
 * pixel.
 */
package com.fenmevel.regence.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.fenmevel.regence.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The round image views of the profile, message and device screens: their size and what they draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewsTest {

    @Test
    public void eachSideTakesTheSmallerLimitAndAnUnspecifiedSideSetsNone() {
        for (ImageView view : views()) {
            // The 300 by 300 bitmap is larger than every limit used, so the size comes from the
            // measure specs.
            view.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
            // EXACTLY 100 and AT_MOST 200 give a smaller limit of 100, and the view comes out
            // square at 100 by 100.
            view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
            assertEquals(view.getClass().getSimpleName(), 100, view.getMeasuredWidth());
            assertEquals(100, view.getMeasuredHeight());
            // as inside a vertical scroll
            view.measure(MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // With the height UNSPECIFIED only the 80 width limits, so the view is 80 by 80.
            assertEquals(view.getClass().getSimpleName(), 80, view.getMeasuredWidth());
            assertEquals(80, view.getMeasuredHeight());
        }
    }

    @Test
    public void aPlainDrawableIsDrawnAndANewImageByResourceReplacesIt() {
        for (ImageView view : views()) {
            view.layout(0, 0, 100, 100);
            view.setImageDrawable(new ColorDrawable(Color.RED));
            int center = centerAfterDraw(view);
            // WLIconView is drawn but its center pixel is not checked, since the loop moves on
            // before the assertions.
            if (view instanceof WLIconView) {
                continue;
            }
            assertEquals(view.getClass().getSimpleName(), Color.RED, center);
            // Setting a resource must replace the red drawable; the check is only that the green
            // channel beats the red.
            view.setImageResource(R.mipmap.btn_green);
            center = centerAfterDraw(view);
            assertTrue(view.getClass().getSimpleName(), Color.green(center) > Color.red(center));
        }
    }

    private static ImageView[] views() {
        Context context = RuntimeEnvironment.getApplication();
        return new ImageView[]{new CircularImageView(context, Robolectric.buildAttributeSet().build()),
                new CustomFitbitImageView(context, Robolectric.buildAttributeSet().build()),
                new WLIconView(context, Robolectric.buildAttributeSet().build())};
    }

    private static int centerAfterDraw(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (50, 50) is the center of the 100 by 100 bitmap, which matches the layout bounds
        // used above.
        return bitmap.getPixel(50, 50);
    }
}
