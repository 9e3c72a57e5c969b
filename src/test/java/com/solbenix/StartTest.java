package com.solbenix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.Tutorial;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's splash opens the tutorial on the first run, the login screen after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void tutorialFirstThenLogin() {
        AppDriver d = new AppDriver();
        // The launcher intent is reused, so the second start differs from the first only by what
        // the first run left stored.
        Intent launcher = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        d.launch(launcher);
        assertTrue(d.touch() instanceof Tutorial);
        assertTrue(d.click(R.id.skip) instanceof Login);

        // Once the tutorial has been skipped, the splash goes straight to Login.
        d.launch(launcher);
        assertTrue(d.touch() instanceof Login);
    }
}
