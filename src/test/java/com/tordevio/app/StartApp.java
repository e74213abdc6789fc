package com.tordevio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as its host and the backend stand-in running:
 * the Application from the manifest, its content providers (Firebase's set-up among them), then
 * the manifest's launcher activity. Prints the texts of
 * the screen that opens and saves a picture of it to target/start-screen.png. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DriverSignIn.startApp();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest's main intent filter, so changing the launcher
        // activity needs no edit here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // One-element arrays let the lambda update the last texts seen and when they last changed.
        String[] shown = {""};
        long[] stableSince = {System.currentTimeMillis()};
        Screens.waitFor("the screen to settle", () -> {
            String now = Screens.texts(root);
            if (!now.equals(shown[0])) {
                shown[0] = now;
                stableSince[0] = System.currentTimeMillis();
            }
            // The screen counts as settled once its texts have stayed the same for 2 s of wall
            // time. Any change restarts the count, and waitFor's 30 s still bounds the whole wait.
            return System.currentTimeMillis() - stableSince[0] > 2000;
        });

        System.out.println("== " + launcher.getName() + " shows:\n" + shown[0]);
        // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so the target folder under the working directory must already
        // exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }
}
