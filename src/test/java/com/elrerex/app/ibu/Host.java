package com.elrerex.app.ibu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.app.ibu.model.ApkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the app started as Robolectric starts it, the main
 * looper run until something holds, and apps and APK files made for the package manager.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainAct_ started to resumed with the storage permission granted, both tabs loaded. */
    public static ActivityController<MainAct_> startMain() {
        forgetEarlierApplication();
        sharedStorage();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainAct_> controller = Robolectric.buildActivity(MainAct_.class).setup();
        idle();
        return controller;
    }

    /**
     * The device's shared storage, in one place for every test as on a device (BackupFolder keeps
     * the path it saw first); returns the backup folder, emptied.
     */
    public static File storage() {
        sharedStorage();
        org.apache.commons.io.FileUtils.deleteQuietly(BackupFolder.backupDir);
        return BackupFolder.backupDir;
    }

    private static void sharedStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File("target/device/storage").getAbsoluteFile().toPath());
    }

    /**
     * Lifecycle's view model factory keeps the first Application in a static field; on a device
     * there is one per process, here each test has its own.
     */
    public static void forgetEarlierApplication() {
        try {
            java.lang.reflect.Field instance = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, while background work goes on, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background loads finish and the main looper run what they posted. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks what shows text (a menu item, a dialog button, a list entry) in any window. */
    public static void clickText(String text) {
        idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView label = find(root, text);
            for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    idle();
                    return;
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The names that a tab's rows show, in order. */
    public static List<String> names(androidx.fragment.app.Fragment tab) {
        List<String> names = new java.util.ArrayList<>();
        for (ApkInfo row : rows(tab)) {
            names.add(row.getAppName());
        }
        return names;
    }

    /** Taps the row named label and picks item from its menu. */
    public static void itemMenu(androidx.fragment.app.Fragment tab, String label, String item) {
        row(tab, label).performClick();
        clickText(item);
    }

    /** The next activity started from the application, as the view models start them. */
    public static android.content.Intent nextApplicationStart() {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The row of a tab's list that shows the app named label. */
    public static View row(androidx.fragment.app.Fragment tab, String label) {
        RecyclerView grid = tab.requireView().findViewById(R.id.v_grid);
        List<ApkInfo> rows = rows(tab);
        for (int i = 0; i < rows.size(); i++) {
            if (label.equals(rows.get(i).getAppName())) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @SuppressWarnings("unchecked")
    public static List<ApkInfo> rows(androidx.fragment.app.Fragment tab) {
        RecyclerView grid = tab.requireView().findViewById(R.id.v_grid);
        return ((ListAdapter<ApkInfo, ?>) grid.getAdapter()).getCurrentList();
    }

    /** A real APK file made by aapt, as the package manager reads it. */
    public static File makeApk(File file, String packageName, int versionCode, String versionName,
            String label) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                    + versionName + "\"><application android:label=\"" + label + "\"/></manifest>");
        }
        file.getParentFile().mkdirs();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath())
                .redirectErrorStream(true).start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + new String(aapt.getInputStream().readAllBytes()));
        }
        return file;
    }

    /** An installed user app whose APK is a real file. */
    public static PackageInfo installApp(String packageName, String label, int versionCode,
            String versionName) throws IOException, InterruptedException {
        File apk = makeApk(new File(app().getCacheDir(), packageName + ".apk"), packageName,
                versionCode, versionName, label);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.lastUpdateTime = apk.lastModified();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }
}
