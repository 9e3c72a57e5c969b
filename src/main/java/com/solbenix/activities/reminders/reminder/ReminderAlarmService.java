/*
 * Turns a fired reminder alarm into a notification: the alarm's Intent carries the reminder's
 * content URI, and the service reads that row's title and shows it as the notification text.
 * getReminderPendingIntent builds the PendingIntent that AlarmScheduler registers and cancels, so
 * scheduling and handling agree on the URI. The title also selects which payment or donation
 * screen a tap opens, with its parent back stack; a title outside the known set, or a missing row,
 * leaves the notification with no tap action.
 */
package com.solbenix.activities.reminders.reminder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.solbenix.activities.payments.Electricity;
import com.solbenix.activities.payments.TelcomPayment;
import com.solbenix.activities.payments.canar.Canar;
import com.solbenix.activities.payments.donations.DonationGroup;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;

/**
 * IntentService runs onHandleIntent on a worker thread, one Intent at a time, so the
 * content-provider query does not block the UI thread.
 */
public class ReminderAlarmService extends IntentService {
    public static final String TAG = ReminderAlarmService.class.getSimpleName();
    public static int NOTIFICATION_ID = 0;


    /**
     * The system needs this no-argument constructor to create the service; TAG names its worker
     * thread.
     */
    public ReminderAlarmService() {
        super(TAG);
    }

    /**
     * Request code 0 with the URI as data gives one PendingIntent per reminder URI: calling again
     * with the same URI yields the same PendingIntent, which is how cancelAlarm finds a scheduled
     * alarm, while different URIs stay separate. The uri must be non-null, as the log line
     * dereferences it.
     */
    public static PendingIntent getReminderPendingIntent(Context context, Uri uri) {
        Intent action = new Intent(context, ReminderAlarmService.class);
        Log.d("uriAlarmService",uri.toString());
        action.setData(uri);
        return PendingIntent.getService(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Uri uri = intent.getData();
        PendingIntent action=null;
        Cursor data = getContentResolver().query(uri, null, null, null, null);
        // All columns are queried but only the first row is used; a null cursor or empty result
        // skips the mapping below and leaves action null.
        if(data!=null && data.moveToFirst()) {
            String title = DBConnection.getColumnString(data, "title");
            // Titles match exactly and case-sensitively; the three telecom titles all open
            // TelcomPayment and both donation titles open DonationGroup, each with the reminder
            // URI as data.
            if (title.equals("Purchasing Electricity")) {
                intent = new Intent(this, Electricity.class);
                intent.setData(uri);
                // addNextIntentWithParentStack puts the target's declared parent activities
                // beneath it, so Back from the opened screen returns to its parent instead of
                // leaving the app.
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("Zain Bill Payment")) {
                intent = new Intent(this, TelcomPayment.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("Sudani Bill Payment")) {
                intent = new Intent(this, TelcomPayment.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("MTN Bill Payment")) {
                intent = new Intent(this, TelcomPayment.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("Canar Service")) {
                intent = new Intent(this, Canar.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("Sadagaat Donations")) {
                intent = new Intent(this, DonationGroup.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (title.equals("Textbook Donation")) {
                intent = new Intent(this, DonationGroup.class);
                intent.setData(uri);
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntentWithParentStack(intent);
                action = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
        String message = "";
        // moveToFirst positions the cursor again so the title is read whichever branch ran above;
        // finally closes the cursor even if reading throws, and a null cursor or no row leaves the
        // message empty.
        try {
            if(data!=null && data.moveToFirst()) {
                message = DBConnection.getColumnString(data, "title");
            }
        } finally {
            if (data != null)
                data.close();
        }
        NotificationChannel mChannel = null;
        // NotificationChannel exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mChannel = new NotificationChannel("my_channel_01", "channel mane", NotificationManager.IMPORTANCE_HIGH);

        // On API 26 and later a notification is only shown if its channel exists, so the channel
        // is created below before notify.
        Notification n =  new NotificationCompat.Builder(this, "my_channel_01")
                .setContentTitle(getString(R.string.reminder_title))
                .setContentText(message)
                .setContentIntent(action)
                .setSmallIcon( R.drawable.outline_add_alarm_white_36dp )
                .setChannelId("my_channel_01")
                .build();
        NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-creating an existing channel does not reset the user's settings for it, so doing so
        // on each alarm is harmless.
        if (mChannel != null) notificationManager2.createNotificationChannel(mChannel);


        // With the fixed id 1, each reminder notification replaces any earlier one still showing
        // instead of adding another.
        notificationManager2.notify(1, n);
    }


}
