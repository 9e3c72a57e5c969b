/*
 * Runs a three-minute countdown in a foreground service, shows the remaining time in an ongoing
 * notification and broadcasts it to the app every second. onCreate enters the foreground and
 * publishes the instance in the static timerForeGround. onStartCommand stores the 'UserId' extra
 * and starts or restarts a CountDownTimer whose ticks format timerFormat, rewrite notification
 * NOTIF_ID and send a local "Timer" broadcast. The end of the countdown, or the system's
 * short-service timeout, calls stopForegroundService, and onDestroy clears the static instance;
 * tapping the notification opens ResetPass with the stored userId.
 */
package com.solbenix.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solbenix.activities.management.ResetPass;
import com.solbenix.syberapp.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimerForeGround extends Service {
    /**
     * Replaced on each start command, and cancelled on stop and on destroy.
     */
    public CountDownTimer countDownTimer;
    public static final String CHANNEL_ID = "Timer";
    /**
     * The one id used both for startForeground and for every update, so each tick replaces the
     * foreground notification in place.
     */
    public static final int NOTIF_ID = 1;
    /**
     * Last formatted value; onTick sets it before updateNotification and sendDataToActivity read
     * it.
     */
    public String timerFormat;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
     * is running.
     */
    public static TimerForeGround timerForeGround;
    public NotificationManager mNotificationManager;
    /** The phone the code was sent to (extra "UserId"), handed to ResetPass by the notification. */
    public String userId;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void startForeground() {
        // From Android 14 a foreground service needs a type: the 3-minute countdown is a short service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIF_ID, getMyActivityNotification(""), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            startForeground(NOTIF_ID, getMyActivityNotification(""));
        }
    }

    @Override
    public void onTimeout(int startId) {
        // Reached when the system ends the short service; it shuts down the same way the finished
        // countdown does.
        stopForegroundService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Enters the foreground before any start command arrives. userId is still null here, so
        // the first notification's tap intent has no UserId until the first tick rebuilds it.
        startForeground();
        timerForeGround = this;
    }

    public static TimerForeGround getInstance(){
        return timerForeGround;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        userId = intent == null ? null : intent.getStringExtra("UserId");
        if (timerForeGround != null){
            // Cancelling first means a repeated start restarts the count from three minutes
            // instead of running two timers that overwrite the same notification.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(180000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 125000 ms left gives minutes 2 and seconds 125 % 60 = 5, shown
                    // as "00 : 02 : 05".
                    timerFormat = String.format(Locale.getDefault(), "00 : %02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);


                    updateNotification(timerFormat);
                    sendDataToActivity();
                }

                @Override
                public void onFinish() {
                    stopForegroundService();
                }
            }.start();
        }

        // If the system kills the service, it is not recreated, so the countdown does not resume.
        return START_NOT_STICKY;
    }

    private void updateNotification(String info) {

        Notification notification = getMyActivityNotification(info);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIF_ID, notification);
    }

    private void sendDataToActivity(){
        // Only receivers registered with LocalBroadcastManager for the "Timer" action inside this
        // app get the "TimerValue" string.
        String action = "Timer";
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString("TimerValue", timerFormat);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * This is the method that can be called to update the Notification
     */
    private Notification getMyActivityNotification(String text){
        // The PendingIntent to launch our activity if the user selects this notification
        createNotificationChannel();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its UserId
        // extra on every rebuild; FLAG_IMMUTABLE sets the mutability that newer Android versions
        // require.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(this, ResetPass.class).putExtra("UserId", userId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(getResources().getString(R.string.token_timer_notification));
        builder.setContentText(text);
        builder.setOnlyAlertOnce(true);   // so when data is updated don't make sound and alert again
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_spp_logo);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    private void stopForegroundService(){
        // Removing the notification, cancelling the timer and then stopSelf leads to onDestroy.
        stopForeground(true);
        countDownTimer.cancel();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onStartCommand having created countDownTimer.
        countDownTimer.cancel();
        timerForeGround = null;
    }
}
