/*
 * Runs as a program: main runs the single test method under JUnitCore, prints each failure's trace
 * and exits with 0 only on success. start asks the package manager for the app's launch intent,
 * loads the activity class that the intent names, grants the storage permission and brings that
 * activity to resumed. It then draws the decor view into an ARGB bitmap, saves it as PNG and
 * prints each tab's rows. NATIVE graphics mode makes drawing produce real pixels, and the
 * qualifiers fix the window size.
 */
package com.elrerex.app.ibu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrerex.app.ibu.model.ApkInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: Robolectric, this app's host here, starts the launcher
 * activity that the manifest names, brings it to resumed, writes a picture of its window to
 * target/start.png and prints the rows that each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The class comes from the manifest's launcher entry, so the activity started is whichever
        // one the manifest marks.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.Shadows.shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The launch intent is passed so the activity starts with it. The cast requires the
        // launcher to be a MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Host.idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 360 by 640 dp at xhdpi's factor of 2
        // gives 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + launcher.getName() + "; picture: target/start.png");
        printRows("Installed", activity.getInstalledFragment());
        printRows("Archived", activity.getArchivedFragment());
    }

    private static void printRows(String tab, Fragment fragment) {
        System.out.println(tab + ":");
        for (ApkInfo row : Host.rows(fragment)) {
            System.out.println("  " + row.getAppName() + "  V" + row.getVersionName() + "  " + row.getSizeStr());
        }
    }
}
