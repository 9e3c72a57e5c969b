/*
 * Schedules, repeats and cancels RTC_WAKEUP alarms for a reminder identified by its content URI,
 * each time asking ReminderAlarmService for the PendingIntent that starts it. Since that
 * PendingIntent is rebuilt from the same service class and URI, cancelAlarm matches an alarm set
 * earlier for that URI by either method.
 */
package com.solbenix.activities.reminders.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class AlarmScheduler {

    public void setAlarm(Context context , long time_in_ms , Uri reminderUri) {
            AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);
            PendingIntent operation = ReminderAlarmService.getReminderPendingIntent(context, reminderUri);

            // From API 23 (M) the exact alarm may also fire while the device is in Doze idle;
            // older releases only offer setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,time_in_ms,operation);
            else
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time_in_ms, operation);

    }



    public void setRepeatAlarm(Context context , long time_in_ms , Uri reminderUri , long interval) {
        AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);
        PendingIntent operation = ReminderAlarmService.getReminderPendingIntent(context, reminderUri);


            // Both times are in milliseconds; time_in_ms is wall-clock time since the epoch and
            // interval is the gap between repeats.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time_in_ms, interval, operation);
    }



    public void cancelAlarm(Context context, Uri reminderUri) {
        AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);
        PendingIntent operation = ReminderAlarmService.getReminderPendingIntent(context, reminderUri);
        alarmManager.cancel(operation);
    }

}
