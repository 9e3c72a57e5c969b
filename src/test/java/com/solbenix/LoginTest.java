/*
 * Registers a user, logs out through the side menu, checks that a wrong password stays on Login
 * with the backend's error code 106 in a dialog, then logs in with the right password and reaches
 * HomeActivity.
 */
package com.solbenix;

import static org.junit.Assert.assertTrue;

import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out through the side menu, a wrong password (the stand-in's error), then a login that reaches home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() {
        // The backend has to be running before the app sends its first request.
        AppDriver.startBackend();
    }

    @Test
    public void logsOutAndLogsIn() {
        AppDriver d = new AppDriver();
        d.register("0911000202", "secret2", "Login User", "4321");
        d.clickNavigation(R.id.toolbar_notification);
        // The side menu opens from the toolbar's navigation button; logout is picked by its shown
        // text and must land on Login.
        assertTrue(d.clickText(d.app.getString(R.string.nav_item_logout)) instanceof Login);

        d.login("0911000202", "wrong99", "4321");
        assertTrue(d.current instanceof Login);
        // The dialog text is passed as the failure message; the error code ends it as "( 106 )".
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 106 )"));
        d.dialogOk();

        assertTrue(d.login("0911000202", "secret2", "4321") instanceof HomeActivity);
    }
}
