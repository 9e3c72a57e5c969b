/*
 * Drives the app's start through Robolectric. One test launches the package's launcher intent
 * twice: touching the splash opens the tutorial the first time and the login screen the second, so
 * the first-run choice must persist between the two launches. The other test checks two things. A
 * single touch gesture on the splash starts exactly one activity. A splash that is paused,
 * resumed, backed out of and destroyed starts nothing afterwards.
 */
package com.solbenix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.Logo;
import com.solbenix.activities.management.Tutorial;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The start: the launcher's splash opens the tutorial on the first run, the login screen after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, before the first test.
        AppDriver.startBackend();
    }

    @Test
    public void tutorialFirstThenLogin() {
        AppDriver d = new AppDriver();
        Intent launcher = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        d.launch(launcher);
        assertTrue(d.touch() instanceof Tutorial);
        assertTrue(d.click(R.id.skip) instanceof Login);

        // This reuses the same launcher intent as before. Because skip has already passed the
        // tutorial, a touch on this launch must go straight to login.
        d.launch(launcher);
        assertTrue(d.touch() instanceof Login);
    }

    @Test
    public void theSplashOpensOneScreenOnlyWhileInFront() throws Exception {
        ShadowApplication app = Shadows.shadowOf(new AppDriver().app);
        // One tap: down, move and up open one screen.
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // All three events share one down time and position, so together they form one gesture.
        // getNextStartedActivity removes each recorded start as it returns it, so the second call
        // returning null shows the gesture opened only one screen.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            logo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
        assertNotNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());

        // Resumed again, then left with back before the wait ends: no screen opens after it.
        ActivityController<Logo> splash = Robolectric.buildActivity(Logo.class).setup();
        // Pausing and then resuming brings the splash back to the front before back is pressed.
        splash.pause().resume();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // This is a real-time sleep of 7000 ms, after which no started activity may be recorded.
        Thread.sleep(7000);
        assertNull(app.getNextStartedActivity());
    }
}
