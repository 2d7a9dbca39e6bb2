/*
 * Drives the app without a device. When the startSignedIn system property is set, it logs in
 * first. It then walks the chain of activities from the launcher intent. Each activity is built
 * and resumed, and the main looper runs in 25 ms steps until that activity starts another or about
 * six seconds pass. Its window is then drawn to a numbered PNG. The walk ends at the first
 * activity that starts nothing.
 */
package br.com.normerio.Babyzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import br.com.normerio.Babyzone.utils.LoginFB;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host here (run by start.sh, not by the test command): the host has created
 * the Application from the manifest; this taps the launcher activity, lets its waits run, follows
 * each activity it starts and saves each screen as target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The phone's network location is on, with no fix yet.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (Boolean.getBoolean("startSignedIn")) {
            // The user signed in with Facebook before, through the app's own login.
            final boolean[] done = {false};
            new LoginFB(Robolectric.buildActivity(Activity.class).get(), result -> done[0] = true).login();
            // Up to 800 steps of 25 ms, about 20 seconds. Idling the main looper each step lets
            // callbacks posted to it run.
            for (int i = 0; i < 800 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }

        // Null when the manifest has no launcher activity; in that case the loop never runs and no
        // screen is saved.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null; screen++) {
            // Built from the intent so the activity sees its extras. setup takes it through
            // create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Cleared so the loop below waits for a new start. If none comes, the outer loop ends.
            intent = null;
            // 240 steps of 25 ms give each screen about six seconds.
            for (int i = 0; i < 240 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(25);
            }
            // %02d zero-pads the index, so screen 3 being MainActivity saves 03-MainActivity.png,
            // and the files sort in visit order.
            File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + png);
        }
    }

    private static void save(View root, File png) throws Exception {
        // At least 1 in each dimension, because createBitmap rejects a zero size, which a view
        // that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
