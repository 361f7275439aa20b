package com.fenmevel.regence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in Robolectric from the manifest's launcher activity, through
 * the splash delay, following each activity started; prints where it lands and saves
 * target/start.png. Not part of the test run (surefire excludes it; -Dtest=StartApp runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        // The component comes from the manifest's launcher activity, as a tap on the app icon
        // would give.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity current = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launcher.getSimpleName());
        // Moves the clock past the splash delay so that the splash starts the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At most 10 hops, so screens that keep starting each other still end the run.
        for (int hop = 0; hop < 10; hop++) {
            Activity next = AppHost.next(current);
            if (next == null) {
                break;
            }
            System.out.println("  -> " + next.getClass().getSimpleName());
            current = next;
            // Let the screen's first requests to the stand-in server answer.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
        }
        System.out.println("landed on " + current.getClass().getSimpleName() + ": " + AppHost.visibleTexts(current));
        View root = current.getWindow().getDecorView();
        // The qualifiers give 360 × 640 dp at xhdpi (2×), so the decor view is 720 × 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/start.png");
    }
}
