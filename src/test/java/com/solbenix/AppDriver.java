/*
 * Test driver: runs the app in Robolectric as a user would, through its own screens, against the
 * backend stand-in (stubs.backend.Backend). Usage: startBackend() once, then register, login or launch a
 * screen, type and click by view id (a click runs the requests and follows the screens it opens) and
 * read current, view(id) and dialogText(). The start command (stubs.StartApp) uses it too.
 */
package com.solbenix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.createProfile.AppLock;
import com.solbenix.activities.management.createProfile.UpdateProAddCard;
import com.solbenix.syberapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;

/**
 * Each test makes its own driver; the activity and service controllers it tracks belong to that
 * instance.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** The activity in front (the last one built). */
    public Activity current;

    public AppDriver() {
        // An AsyncTask's background step runs at once, as the services do; its result still
        // comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the backend stand-in and points the app at it; call before the app's first request. */
    public static Backend startBackend() {
        return Backend.start();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return type.cast(launch(new Intent(app, type)));
    }

    /** Builds the activity the intent names, as the system would (the ones behind are paused). */
    public Activity launch(Intent intent) {
        if (intent.getComponent() == null) {
            return null; // another app's screen
        }
        // As the system does when a new screen covers others, finishing activities are destroyed
        // and the rest paused and stopped; one changing configuration is left as it is.
        for (ActivityController<? extends Activity> previous : activities) {
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            } else if (!previous.get().isChangingConfigurations()) {
                previous.pause().stop();
            }
        }
        // Destroyed controllers are dropped so later launches do not drive them again.
        activities.removeIf(c -> c.get().isDestroyed());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Work posted during startup runs before the caller sees the screen.
        idle();
        return current;
    }

    /**
     * Builds the next activity the app started and returns it (or, for another app's intent such
     * as a permission request, the activity in front); null when it started none.
     */
    public Activity next() {
        // Taking the intent removes it, so each started activity is built only once.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // For an intent with no component, launch builds nothing and current stays, so this
        // returns non-null and settle goes round once more.
        launch(intent);
        return current;
    }

    /** Runs a started service as the system would: an IntentService handles its intent. */
    public void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                IntentService service = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().get();
                // onHandleIntent is protected, so it is called through reflection; the work runs
                // on this thread before runService returns, not on the IntentService's worker
                // thread.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                // Destroyed straight after, as when the service's queue runs empty.
                service.onDestroy();
            } else {
                // A service that is still running gets the new start, as on a device.
                ServiceController<? extends Service> live = services.get(type);
                // A controller is reused unless the service stopped itself; then a fresh one is
                // created.
                if (live == null || Shadows.shadowOf(live.get()).isStoppedBySelf()) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> serviceType = (Class<? extends Service>) type;
                    live = Robolectric.buildService(serviceType, intent).create();
                    services.put(type, live);
                }
                // Every start is given flags 0 and start id 1.
                live.withIntent(intent).startCommand(0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the started services (JSONExchange: the requests) until none is left; returns how many ran. */
    public int runServices() {
        int count = 0;
        Intent intent;
        // Services started while one runs are taken in later rounds of this loop; idling after
        // each lets its reply broadcasts arrive before the next one runs.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
            idle();
            count++;
        }
        return count;
    }

    /** Runs what is due on the main looper (broadcasts of the replies, posted work). */
    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on (timers, delayed posts). */
    public void idleFor(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs services and follows started activities until nothing new happens; returns the activity in front. */
    public Activity settle() {
        idle();
        // Returns only after a round that starts neither a service nor an activity; a screen that
        // keeps starting requests keeps this looping.
        while (runServices() > 0 || next() != null) {
            idle();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        // Looks only in the front activity, not in dialogs.
        V view = current.findViewById(id);
        if (view == null) {
            // The resource name of the id makes the failure readable.
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    public void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    /** Clicks the view, then runs the requests it started and follows the screens it opened. */
    public Activity click(int id) {
        view(id).performClick();
        idle();
        return settle();
    }

    /** Clicks the shown view with this text (or the nearest clickable view holding it), then settles. */
    public Activity clickText(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown on " + current.getClass().getSimpleName());
        }
        // The text usually sits in a TextView inside a clickable row, so the first ancestor with a
        // click listener gets the click; if none has one, the root view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
        return settle();
    }

    private static View find(View view, String text) {
        // isShown skips views hidden themselves or through an ancestor; the search is depth-first
        // and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the toolbar's navigation button (e.g. HomeActivity's side menu). */
    public Activity clickNavigation(int toolbarId) {
        Toolbar toolbar = view(toolbarId);
        // Clicks every direct ImageButton child, which includes the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        return settle();
    }

    /** A tap on the screen itself (e.g. the splash, which a touch skips). */
    public Activity touch() {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (10, 10) is sent; no up event follows.
        current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        return settle();
    }

    /** The dialog shown last, if still showing, else null. */
    public Dialog dialog() {
        // Only the latest dialog is seen; an older one still showing is not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog showing (an AlertDialog's text). */
    public String dialogText() {
        Dialog dialog = dialog();
        // AlertDialog shows its message in android.R.id.message; other dialogs give null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the showing dialog's positive button (OK), then settles. */
    public Activity dialogOk() {
        // button1 is AlertDialog's positive button; a dialog must be showing, or dialog() is null
        // here.
        dialog().findViewById(android.R.id.button1).performClick();
        idle();
        return settle();
    }

    /**
     * From Login: registers a new user, verifies the phone with the code the backend "sent",
     * sets the app lock, skips the first card and returns the activity in front (HomeActivity).
     */
    public Activity register(String phone, String password, String name, String lock) {
        if (!(current instanceof Login)) {
            launch(Login.class);
        }
        click(R.id.Registraion);
        type(R.id.regUName, name);
        type(R.id.regPhone, phone);
        type(R.id.regPassword, password);
        type(R.id.regPasswordConf, password);
        click(R.id.regButton);
        dialogOk(); // the "is this your phone?" question
        // The verification code the backend recorded for this phone.
        type(R.id.token, Backend.lastToken(phone));
        click(R.id.confirm_button);
        return setLock(lock);
    }

    /**
     * From Login (launched if not in front): logs in with phone and password; sets the app lock
     * when the app asks for one (AppLock: after a logout); returns the activity in front.
     */
    public Activity login(String phone, String password, String lock) {
        if (!(current instanceof Login)) {
            launch(Login.class);
        }
        type(R.id.loginPhone, phone);
        type(R.id.loginPassword, password);
        click(R.id.Login_button1);
        // The lock is used only when the app asks for one.
        return current instanceof AppLock ? setLock(lock) : current;
    }

    /**
     * On AppLock: enters the lock twice (a 4-digit confirmation saves it by itself; OK is pressed only
     * if the screen is still there), and skips the first card when asked (UpdateProAddCard).
     */
    public Activity setLock(String lock) {
        type(R.id.lock, lock);
        type(R.id.confirmlock, lock);
        idle();
        // settle first lets an auto-saved lock move on before OK is looked for.
        if (settle() instanceof AppLock) {
            click(R.id.lock_button);
        }
        // The first-card screen is skipped only when it is the one in front.
        return current instanceof UpdateProAddCard ? click(R.id.skip) : current;
    }
}
