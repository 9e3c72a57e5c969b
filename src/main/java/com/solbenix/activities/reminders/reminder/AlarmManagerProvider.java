package com.solbenix.activities.reminders.reminder;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Hands out the system AlarmManager, kept after the first call.
 */
public class AlarmManagerProvider {
    private static AlarmManager alarmManager;

    public static synchronized AlarmManager getAlarmManager(Context context) {
        if (alarmManager == null) {
            // The application context is used, so the cached service keeps no activity alive
            // between calls.
            alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }
}
