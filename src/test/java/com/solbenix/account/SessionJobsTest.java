/*
 * Robolectric tests run the stored session through the app's screens with AppDriver, against a
 * backend that starts once for the class. Each test registers its own phone number. expire ends
 * the session on the backend by sending the app's own cookies to the logout endpoint, so the app
 * still presents a cookie the server now refuses. restart replays a launch and gets past the Logo
 * splash when it appears. opened drains the activities started after that point. The assertions
 * read started intents, toasts, dialog text and the cookies and app lock that SessionManager and
 * SuperApplication keep.
 */
package com.solbenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solbenix.AppDriver;
import com.solbenix.activities.NotificationArea;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.Logo;
import com.solbenix.activities.management.ProfileManagement;
import com.solbenix.activities.management.createProfile.UpdateProAddCard;
import com.solbenix.activities.transfer.CardTransferRequest;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import stubs.backend.Backend;

/** The stored session: restart with the app lock, the lock after the background, expiry, push launch extras. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test; expire also calls this backend directly through
        // Backend.url().
        AppDriver.startBackend();
    }

    /** The server ends the app's session (as when it expires): its cookie is refused from now on. */
    static void expire(AppDriver d) throws Exception {
        // Goes to the backend directly, bypassing the app, so the app's stored cookie stays in
        // place and is refused on its next request.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(Backend.url() + "api/logout").openConnection();
        connection.setRequestMethod("POST");
        // SessionManager's cookies are joined as "a; b" into a single Cookie header, so the server
        // ends exactly the session the app holds.
        connection.setRequestProperty("Cookie", String.join("; ", new SessionManager(d.app).getCookies()));
        // A status other than 200 means the session was not ended, and the refusal tests that
        // follow would prove nothing.
        assertEquals(200, connection.getResponseCode());
    }

    /** The app started again (Login is what the splash opens): the activities it opens in turn. */
    static Activity restart(AppDriver d, Intent launch) {
        d.launch(launch);
        // Only a launch that lands on Logo needs this; a direct Login launch returns at once with
        // Login current.
        if (d.current instanceof Logo) {
            long now = SystemClock.uptimeMillis();
            // The splash gets a lone ACTION_DOWN at (10, 10), with down time and event time both
            // set to the current uptime; no ACTION_UP follows.
            d.current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            d.idle();
            // next() moves the driver on to the activity the splash started, so the value returned
            // is the screen after the splash.
            d.next();
        }
        return d.current;
    }

    /** Builds the activities the app started, in the driver's order, and names their classes. */
    static List<Class<?>> opened(AppDriver d) {
        List<Class<?>> opened = new ArrayList<>();
        // Stops when next() returns null; runServices is called after each collected activity,
        // before next() is asked again.
        for (Activity a; (a = d.next()) != null; d.runServices()) {
            opened.add(a.getClass());
        }
        return opened;
    }

    @Test
    public void restartAsksForTheLockAndAgainAfterTheBackground() {
        AppDriver d = new AppDriver();
        // 2468 is the app-lock PIN that later unlocks Confirm_AppLock; the 1111 typed first is
        // refused.
        d.register("0911000301", "secret1", "Session User", "2468");

        // With a stored session, Login goes straight on to HomeActivity, and settle leaves the
        // lock screen in front of it.
        restart(d, new Intent(d.app, Login.class));
        HomeActivity home = (HomeActivity) d.next();
        assertTrue(d.settle() instanceof Confirm_AppLock);
        d.type(R.id.lock, "1111");
        assertEquals(d.app.getString(R.string.confirm_applock_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong PIN only raises a toast; the lock screen is not finishing.
        assertFalse(d.current.isFinishing());
        d.type(R.id.lock, "2468");
        assertTrue(d.current.isFinishing());

        // Home comes back to the front, then the app goes to the background for 5 s and 11 s (timeout 10 s).
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is driven by hand in the order Android uses when a finishing activity
        // uncovers the one below: lock paused, Home restarted, started and resumed, then lock
        // stopped.
        screens.callActivityOnPause(d.current);
        screens.callActivityOnRestart(home);
        screens.callActivityOnStart(home);
        screens.callActivityOnResume(home);
        screens.callActivityOnStop(d.current);
        // 5000 ms is under the timeout and 11000 ms over it, so a lock intent is expected only on
        // the second pass.
        for (long away : new long[]{5000, 11000}) {
            screens.callActivityOnPause(home);
            screens.callActivityOnStop(home);
            // The clock moves on while Home is stopped, and the resume that follows measures the
            // time away.
            d.idleFor(away);
            screens.callActivityOnRestart(home);
            screens.callActivityOnStart(home);
            screens.callActivityOnResume(home);
            // peekNextStartedActivity reads without consuming; null means the resume started
            // nothing.
            Intent next = Shadows.shadowOf(d.app).peekNextStartedActivity();
            // Worked through: away 5000 gives false on both sides (no lock started), and away
            // 11000 gives true on both sides (Confirm_AppLock started).
            assertEquals(away > 10000, next != null && next.getComponent().getClassName().equals(Confirm_AppLock.class.getName()));
            d.runServices();
        }
    }

    @Test
    public void expiredSessionLogsInSilentlyOrAsksForTheLogin() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0911000302", "secret2", "Expiry User", "1357");
        // The test logs out from the side menu and back in with phone, password and PIN, so the
        // session under test comes from the login screen.
        d.clickNavigation(R.id.toolbar_notification);
        d.clickText(d.app.getString(R.string.nav_item_logout));
        d.login("0911000302", "secret2", "1357");
        // The profile-completion screen may follow the login; skipping it moves the test on.
        if (d.settle() instanceof UpdateProAddCard) {
            d.click(R.id.skip);
        }
        // The cookies are kept as text so the test can show later that a new session replaced
        // them.
        String cookie = new SessionManager(d.app).getCookies().toString();

        // Refused cookie: the app logs in again with the stored credentials and asks to try again.
        expire(d);
        // Any request with the refused cookie will do; here it is a save of a birthday edit.
        d.launch(ProfileManagement.class);
        d.click(R.id.edit);
        d.type(R.id.settings_profile_bDay, "1990-04-07");
        d.click(R.id.save);
        // The dialog must end with the code in parentheses; the dialog text is the failure
        // message, so a failure shows what appeared.
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 993 )"));
        // Different cookies prove the app logged in again without asking.
        assertNotEquals(cookie, new SessionManager(d.app).getCookies().toString());
        d.click(R.id.edit);
        d.click(R.id.save);
        // The same save, repeated under the new session, now succeeds.
        assertEquals(d.app.getString(R.string.EditProfile_success), ShadowToast.getTextOfLatestToast());

        // The password was changed elsewhere: the silent login fails, the login screen tells why.
        Backend.get().account("0911000302").password = "changed9";
        expire(d);
        d.launch(ProfileManagement.class);
        d.click(R.id.edit);
        d.type(R.id.settings_profile_address, "Khartoum 2");
        d.click(R.id.save);
        assertTrue(d.current instanceof Login);
        assertEquals(d.app.getString(R.string.Login_relogin_message_session_issue), d.dialogText());
        // After the failed silent login the app keeps no cookies.
        assertTrue(new SessionManager(d.app).getCookies().isEmpty());
    }

    @Test
    public void pushNotificationLaunchExtrasOpenTheirScreens() {
        AppDriver d = new AppDriver();
        d.register("0911000303", "secret3", "Push User", "1122");

        // The extras are handed to Logo the way a push launch would bring them; only
        // notificationType is checked to be stored.
        d.launch(new Intent(d.app, Logo.class).putExtra("title", "Offers").putExtra("body", "New offers").putExtra("notificationType", "Info"));
        assertEquals("Info", new SessionManager(d.app).getFirebaseNotification());
        d.touch(); // first start: the tutorial
        d.view(R.id.skip).performClick();
        d.idle();
        d.next(); // Login: the stored session
        // containsAll is used because other screens may open in between; Home and NotificationArea
        // must both be among them.
        assertTrue(opened(d).containsAll(List.of(HomeActivity.class, NotificationArea.class)));
        // The notifications clear the stored type: the next plain start opens Home and the app lock only.
        restart(d, new Intent(d.app, Logo.class));
        // Compared as sets: order and repeats don't matter, but no third screen may open.
        assertEquals(Set.of(HomeActivity.class, Confirm_AppLock.class), new HashSet<>(opened(d)));

        // This notification type must lead to CardTransferRequest and be passed on to it as the
        // requestType extra.
        restart(d, new Intent(d.app, Logo.class).putExtra("notificationType", "transferRequestInitiated"));
        // The loop steps through the started activities until it reaches the transfer screen;
        // break leaves that screen current for the assert below.
        for (Activity a; (a = d.next()) != null; ) {
            if (a instanceof CardTransferRequest) {
                assertEquals("transferRequestInitiated", a.getIntent().getStringExtra("requestType"));
                break;
            }
        }
        assertTrue(d.current instanceof CardTransferRequest);
        d.settle();

        restart(d, new Intent(d.app, Logo.class).putExtra("notificationType", "concurrentSessionExpired"));
        // This type ends the session on the device: the cookies are emptied and the app lock is
        // reset to null.
        assertTrue(new SessionManager(d.app).getCookies().isEmpty());
        assertEquals(null, SuperApplication.get().getAppLock());
        boolean login = false;
        // Drains every started intent. login turns true if any of them opens Login with
        // FLAG_ACTIVITY_CLEAR_TASK, which clears the task's back stack.
        for (Intent i; (i = Shadows.shadowOf(d.app).getNextStartedActivity()) != null; ) {
            login |= i.getComponent().getClassName().equals(Login.class.getName()) && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        }
        assertTrue(login);
    }
}
