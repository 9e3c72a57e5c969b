/*
 * Checks payment reminders end to end: creating one from a payment result or from the reminders
 * list, the alarm that gets scheduled, the notification its service posts, and where tapping that
 * notification leads. Scheduled alarms are read from Robolectric's ShadowAlarmManager; an alarm is
 * fired by running the service its PendingIntent names, and the posted notification is read back
 * from the shadow NotificationManager. The shared helpers pick the date and time through the
 * screen's own dialogs. The last test checks that invalid entries, and a valid one without the
 * exact-alarm permission, schedule nothing.
 */
package com.solbenix.reminders;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;

import com.solbenix.AppDriver;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.Electricity;
import com.solbenix.activities.payments.donations.DonationGroup;
import com.solbenix.activities.reminders.AddReminderActivity;
import com.solbenix.activities.reminders.AlarmMainActivity;
import com.solbenix.activities.reminders.reminder.AlarmManagerProvider;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reminders: list, add, alarm, notification, tap. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * Next calendar year, so a date picked with it lies in the future whatever day the tests run,
     * while YEAR - 3 gives a past one.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** On AddReminderActivity: picks the date and time through the screen's own pickers. */
    static void pickWhen(AppDriver d, int year, int hour) {
        d.view(R.id.reminder_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is fixed at March 14 of the given year, which the assertions below compare
        // against.
        date.updateDate(year, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.view(R.id.reminder_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are fixed at 30, so hour 9 gives 09:30 and hour 18 gives 18:30.
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the picker buttons posted on the main looper before the caller goes on.
        d.idle();
    }

    static ShadowAlarmManager alarms(AppDriver d) {
        // Goes through the app's own AlarmManagerProvider, so the shadow inspected is the one for
        // the manager the app schedules with.
        return Shadows.shadowOf(AlarmManagerProvider.getAlarmManager(d.app));
    }

    static Notification notification(AppDriver d, int id) {
        return Shadows.shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Fires the alarm: runs the service its PendingIntent names with its intent; returns the notification posted. */
    static Notification fire(AppDriver d, ScheduledAlarm alarm) {
        // The trigger time is not waited for: the intent saved in the alarm's PendingIntent goes
        // straight to the driver's service runner.
        d.runService(Shadows.shadowOf(alarm.operation).getSavedIntent());
        d.idle();
        // The notification is looked up under id 1, so these checks hold only while the reminder
        // service posts under that id.
        return notification(d, 1);
    }

    @Test
    public void reminderFromPaymentResultFiresAndOpensPayment() throws Exception {
        // Exact alarms are allowed here, so saving schedules the alarm instead of opening the
        // permission screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDriver d = new AppDriver();
        d.register("0912317001", "secret123", "Reminder User", "1234");
        d.launch(Electricity.class);
        d.type(R.id.txt_meters, "04123456789");
        d.type(R.id.txt_elc_amount, "200");
        d.type(R.id.payment_method, "6391750100000001");
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continueElect_button);
        d.type(R.id.txt_card_iPIN, "4321");
        assertTrue(d.click(R.id.pay_button) instanceof PayResultActivity);

        assertTrue(d.click(R.id.fabReminder) instanceof AddReminderActivity);
        // Opening a reminder from an Electricity payment result preselects Electricity as the
        // service.
        assertEquals("Electricity", ((Spinner) d.view(R.id.reminder_service)).getSelectedItem().toString());
        pickWhen(d, YEAR, 9);
        d.click(R.id.reminder_save);
        // A successful save finishes AddReminderActivity.
        assertTrue(d.current.isFinishing());

        // getNextScheduledAlarm also takes the alarm off the shadow's list, which is harmless here
        // since it is not looked for again.
        ScheduledAlarm alarm = alarms(d).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        // Calendar.MONTH counts from zero, so March 14 at 09:30 of YEAR reads as "YEAR 2 14 9 30".
        assertEquals(YEAR + " 2 14 9 30", when.get(Calendar.YEAR) + " " + when.get(Calendar.MONTH) + " "
                + when.get(Calendar.DAY_OF_MONTH) + " " + when.get(Calendar.HOUR_OF_DAY) + " " + when.get(Calendar.MINUTE));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        Notification n = fire(d, alarm);
        assertEquals("Payment reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Purchasing Electricity", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent plays the user's tap on the notification, which must open
        // Electricity again.
        n.contentIntent.send();
        assertTrue(d.settle() instanceof Electricity);
    }

    @Test
    public void remindersListAddsRepeatingAndDeletes() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDriver d = new AppDriver();
        d.register("0912317002", "secret123", "Reminder User", "1234");
        d.launch(AlarmMainActivity.class);
        // A new user starts with an empty list, and the empty-state view is shown.
        assertEquals(0, ((ListView) d.view(R.id.remindersList)).getCount());
        assertTrue(d.view(R.id.noReminders).isShown());

        assertTrue(d.click(R.id.fabAddReminder) instanceof AddReminderActivity);
        ((Spinner) d.view(R.id.reminder_service)).setSelection(5);
        pickWhen(d, YEAR, 18);
        d.view(R.id.reminder_repeat).performClick();
        d.type(R.id.reminder_repeat_no, "2");
        ((Spinner) d.view(R.id.reminder_repeat_type)).setSelection(3);
        d.click(R.id.reminder_save);
        // peekNextScheduledAlarm leaves the alarm on the list, which the emptiness check after
        // deletion depends on.
        ScheduledAlarm alarm = alarms(d).peekNextScheduledAlarm();
        // Two weeks in milliseconds: 7 × 24 × 3600 × 1000 = 604800000 per week, times 2.
        assertEquals(2 * 604800000L, alarm.interval);

        d.launch(AlarmMainActivity.class);
        ListView list = d.view(R.id.remindersList);
        assertEquals(1, list.getCount());
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("Sadagaat Donations", row.get("title"));
        // The row text gives the date as dd/MM/yyyy, the time, and the repeat as "every 2
        // week(s)", each part separated by two spaces.
        assertEquals("14/03/" + YEAR + "  18:30  every 2 week(s)", row.get("when"));

        Notification n = fire(d, alarm);
        assertEquals("Sadagaat Donations", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        assertTrue(d.settle() instanceof DonationGroup);

        d.launch(AlarmMainActivity.class);
        list = d.view(R.id.remindersList);
        // Calls the list's long-click listener directly on row 0, then confirms the dialog it
        // opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        d.dialogOk();
        assertEquals(0, list.getCount());
        // Deleting the reminder also cancels its alarm, leaving nothing scheduled.
        assertTrue(alarms(d).getScheduledAlarms().isEmpty());
    }

    @Test
    public void refusedEntriesSaveNothing() {
        // Exact alarms are refused here, so a fully valid entry ends at the system screen that
        // requests that permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AppDriver d = new AppDriver();
        String dateTime = d.app.getString(R.string.reminder_date_time_validation);
        d.launch(AddReminderActivity.class);
        // Saving before any date or time is chosen shows the date/time validation message.
        d.click(R.id.reminder_save);
        assertEquals(dateTime, d.dialogText());
        // A date three years before YEAR is in the past and gets the same message.
        pickWhen(d, YEAR - 3, 8);
        d.click(R.id.reminder_save);
        assertEquals(dateTime, d.dialogText());
        pickWhen(d, YEAR, 8);
        d.view(R.id.reminder_repeat).performClick();
        // Repeat turned on with a count of zero is refused with its own message.
        d.type(R.id.reminder_repeat_no, "0");
        d.click(R.id.reminder_save);
        assertEquals(d.app.getString(R.string.reminder_repeat_no_validation), d.dialogText());
        // After a second click on repeat, saving passes the count check and reaches the permission
        // request.
        d.view(R.id.reminder_repeat).performClick();
        d.view(R.id.reminder_save).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Shadows.shadowOf(d.app).getNextStartedActivity().getAction());
        // Neither the refused entries nor the one stopped at the permission step leave an alarm
        // scheduled.
        assertTrue(alarms(d).getScheduledAlarms().isEmpty());
    }
}
