package com.cytalia.wallpaperhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches the manifest's launcher activity under Robolectric as Android
 * does, writes a PNG of its window to target/ and prints what the screen shows. Surefire leaves
 * it out of the normal run; the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Runs AsyncTask work inline so the window shows loaded content when drawn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cytalia.wallpaperhd");
        // Taken from the manifest's launch intent, so renaming the launcher activity needs no
        // change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains posted main-looper work before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // setup() laid the window out, so its size is known; native graphics mode makes drawing
        // produce pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.getSimpleName() + "; window written to target/launch.png");
        System.out.println("Gallery: " + ((Gallery) activity.findViewById(R.id.rajan)).getAdapter().getCount() + " wallpapers");
        for (int id : new int[] {R.id.nist, R.id.subject, R.id.frances}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
    }
}
