/*
 * The start command (README, "Starting the app"). Not a test: it asserts nothing, and its name
 * keeps it out of surefire's default includes, so the test command never runs it. Run by name:
 *   mvn -B test -Dtest=StartApp -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the backend stand-in (stubs.backend.Backend, which points the app's server setting at
 * itself and makes this JVM trust its certificate), launches the manifest's launcher activity in
 * the host (Robolectric) and lets it run as a device would: the main looper's clock and the app's
 * own threads move on, each activity or service the app starts is built from its intent, and each
 * screen's name and visible text are printed and a PNG of it saved under <build dir>/screens/.
 * It stops when nothing new has happened for QUIET_MS (e.g. on the tutorial, which waits for a tap).
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import com.solbenix.AppDriver;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final long QUIET_MS = 10_000;
    private static final long LIMIT_MS = 120_000;

    private AppDriver driver;
    private File screens;
    private int screenCount;
    private Dialog lastDialog;
    private CharSequence lastToast;

    @BeforeClass
    public static void startBackend() {
        // Before the app's first request: sets syberapp.base_url and the trust store.
        AppDriver.startBackend();
    }

    @Test
    public void start() throws Exception {
        driver = new AppDriver();
        Application app = driver.app;
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        java.net.URL seed = Backend.class.getResource("/backend-seed.json");
        File buildDir = "file".equals(seed.getProtocol()) ? new File(seed.toURI()).getParentFile().getParentFile() : new File("target");
        screens = new File(buildDir, "screens");
        screens.mkdirs();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
            launcher = main.setClassName(info.packageName, info.name);
        }
        System.out.println("[start] app " + app.getPackageName() + ", backend " + Backend.url());
        System.out.println("[start] launcher intent: " + launcher);
        open(launcher);

        long start = System.currentTimeMillis();
        long lastEvent = start;
        while (System.currentTimeMillis() - lastEvent < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            boolean event = false;
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                runService(service);
                event = true;
            }
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null) {
                open(next);
                event = true;
            }
            event |= showDialogAndToast();
            if (event) {
                lastEvent = System.currentTimeMillis();
            }
        }
        System.out.println("[start] nothing new for " + QUIET_MS / 1000 + " s; " + screenCount + " screen(s) saved in " + screens);
    }

    /** Builds the activity the intent names, as the system would, and shows it. */
    private void open(Intent intent) throws Exception {
        Activity activity = driver.launch(intent);
        if (activity == null) {
            System.out.println("[start] intent for another app, not followed: " + intent);
            return;
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    /** Runs a started service as the system would (AppDriver.runService). */
    private void runService(Intent intent) {
        System.out.println("[start] service " + intent.getComponent().getClassName());
        driver.runService(intent);
    }

    private boolean showDialogAndToast() throws Exception {
        boolean event = false;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            show("dialog", dialog.getWindow().getDecorView());
            event = true;
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("[start] toast: " + toast);
            event = true;
        }
        return event;
    }

    /** Prints the screen's name and visible text, and saves it as a PNG. */
    private void show(String name, View root) throws Exception {
        screenCount++;
        System.out.println();
        System.out.println("=== screen " + screenCount + ": " + name + " ===");
        printText(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, String.format("%02d-%s.png", screenCount, name.substring(name.lastIndexOf('.') + 1)));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[png] " + png);
        }
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
