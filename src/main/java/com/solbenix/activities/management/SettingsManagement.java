/*
 * Builds the settings screen from preferences held in the SuperApplication singleton, then writes
 * each change back through listeners. onCreate first reads the stored language, lock timeout,
 * service scope, notification and music values to set the initial widget states, and only then
 * registers change listeners, so restoring state does not write anything back. The lock-timeout
 * picker converts a chosen label to milliseconds, and the language switch reconfigures the locale,
 * opens HomeActivity and closes this screen. onResume sends the user to Confirm_AppLock whenever
 * the application reports it was in the background.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solbenix.activities.reminders.AlarmMainActivity;
import com.solbenix.syberapp.BuildConfig;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that displays Settings for the application.
 */

public class SettingsManagement extends AppCompatActivity {

    /**
     * Checked means language 0 (English) and unchecked means language 1 (Arabic); the field is
     * kept so the language listener can reach the switch.
     */
    public SwitchCompat changelanguage;


    /**
     * Maps the stored timeout to a label from the lock_timer array by index: 10000 gives index 0,
     * 15000 index 1 and 20000 index 2; the stored value itself is never changed here.
     */
    private String getLockTimberSelection() {
        String returnVal = "";
        int selection = SuperApplication.get().getAppLockTimeout();
        // Lock timeouts are stored in milliseconds
        switch (selection) {
            case 10000:
                returnVal = getResources().getStringArray(R.array.lock_timer)[0];
                break;
            case 15000:
                returnVal = getResources().getStringArray(R.array.lock_timer)[1];
                break;
            case 20000:
                returnVal = getResources().getStringArray(R.array.lock_timer)[2];

                break;
            // Any other stored value, such as 0 or 30000, is shown as the first label, the same as
            // 10000.
            default:
                returnVal = getResources().getStringArray(R.array.lock_timer)[0];

        }
        return returnVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        final SuperApplication superApplication = SuperApplication.get();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.umer_menu);

        toolbar.setTitle(getResources().getString(R.string.EditProfile_Settings));

        RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
        if (BuildConfig.FLAVOR.toLowerCase().startsWith("prod")) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
        }

        changelanguage = (SwitchCompat) findViewById(R.id.Switch);

        // Any stored language other than 0 leaves the switch unchecked; setting it before the
        // listener below is attached keeps this call from restarting the screen.
        changelanguage.setChecked(superApplication.getLanguage() == 0);

        SwitchCompat musicSwitch = (SwitchCompat) findViewById(R.id.musicSwitch);

        SwitchCompat Switchnotification = (SwitchCompat) findViewById(R.id.SwitchNotication);
        TextView changlanguagetxt = (TextView) findViewById(R.id.changLanguageTxt);
        changlanguagetxt.setText(getResources().getString(R.string.settings_language));

        TextView SwitchnotificationTxt = (TextView) findViewById(R.id.changeNotificationTxt);
        TextView musicSwitchTxt = (TextView) findViewById(R.id.changeMusicOnOffTxt);
        timerLockEditTxt = (EditText) findViewById(R.id.timerLockEditTxt);
        // Shows the label for the saved timeout; tapping either the field or the arrow icon opens
        // the same picker dialog.
        timerLockEditTxt.setText(getLockTimberSelection());
        timerLockEditTxt.setOnClickListener(v -> loadLockTimeOptions());
        ImageView dropDown = (ImageView)findViewById(R.id.arrowdown);
        dropDown.setOnClickListener(v ->loadLockTimeOptions());

        TextView startTutorial = (TextView)findViewById(R.id.startTutorial);
        startTutorial.setOnClickListener(v -> {
                    startActivity(new Intent(SettingsManagement.this, Tutorial.class).putExtra("from_settings", true));
                    SettingsManagement.this.finish();
                }
        );

        TextView reminders = (TextView) findViewById(R.id.Reminder);
        // The reminders entry is active only in build flavors whose name starts with "dev",
        // compared case-insensitively; in every other flavor it is hidden.
        if (BuildConfig.FLAVOR.toLowerCase().startsWith("dev")) {
            reminders.setOnClickListener(v ->
                    startActivity(new Intent(this, AlarmMainActivity.class))
            );
        } else reminders.setVisibility(View.GONE);


        RadioButton consumerService= (RadioButton) findViewById(R.id.radioConsumerServices);
        RadioButton mobileServices= (RadioButton) findViewById(R.id.radioMobileServices);
        RadioButton allServices= (RadioButton) findViewById(R.id.radioAllServices);
        // Only the consumer option can be tapped, but the stored state below can still check a
        // disabled option: "ALL" checks allServices, "CONSUMER" checks consumerService, and any
        // other value checks mobileServices.
        consumerService.setChecked(true);
        consumerService.setEnabled(true);
        mobileServices.setEnabled(false);
        allServices.setEnabled(false);
        allServices.setChecked(false);

        if (superApplication.getServicesState().equalsIgnoreCase("ALL")){
            allServices.setChecked(true);
        }
        else  if (superApplication.getServicesState().equalsIgnoreCase("CONSUMER")){
            consumerService.setChecked(true);
        }
        else {
            mobileServices.setChecked(true);
        }

        // These listeners are attached after the initial checks, so restoring state does not save
        // it again; this screen can only write "ALL" or "CONSUMER", since the mobile option has no
        // listener.
        allServices.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                SuperApplication.get().setServicesState("ALL");});

        consumerService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            SuperApplication.get().setServicesState("CONSUMER");
        });

        if (superApplication.getNotification() != null) {
            // In this store 0 means on and 1 means off, for both notifications and music. A null
            // value is set to 0 (on), and the switch and label show it.
            if (superApplication.getNotification() == 0) {
                Switchnotification.setChecked(true);
                SwitchnotificationTxt.setText(getResources().getString(R.string.EditProfile_notification_on));
            } else {
                Switchnotification.setChecked(false);
                SwitchnotificationTxt.setText(getResources().getString(R.string.EditProfile_notification_off));
            }
        } else {
            superApplication.setNotification(0);
            Switchnotification.setChecked(true);
            SwitchnotificationTxt.setText(getResources().getString(R.string.EditProfile_notification_on));
        }

        if (superApplication.getMusicStatus() != null) {
            if (superApplication.getMusicStatus() == 0) {
                musicSwitch.setChecked(true);
                musicSwitchTxt.setText(getResources().getString(R.string.EditProfile_notification_on));
            } else {
                musicSwitch.setChecked(false);
                musicSwitchTxt.setText(getResources().getString(R.string.EditProfile_notification_off));
            }
        } else {
            superApplication.setMusicStatus(0);
            musicSwitch.setChecked(true);
            musicSwitchTxt.setText(getResources().getString(R.string.EditProfile_notification_on));
        }

        // Keeps the Firebase "offers" topic subscription in step with the stored flag: on saves 0
        // and subscribes, off saves 1 and unsubscribes.
        Switchnotification.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                SuperApplication.get().setNotification(0);
                SwitchnotificationTxt.setText(getResources().getString(R.string.EditProfile_notification_on));

                FirebaseMessaging.getInstance().subscribeToTopic("offers");
            } else {
                SuperApplication.get().setNotification(1);
                SwitchnotificationTxt.setText(getResources().getString(R.string.EditProfile_notification_off));

                FirebaseMessaging.getInstance().unsubscribeFromTopic("offers");

            }
        });


        // Uses the same 0 = on, 1 = off encoding as notifications and reuses the notification
        // on/off label strings.
        musicSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                SuperApplication.get().setMusicStatus(0);
                musicSwitchTxt.setText(getResources().getString(R.string.EditProfile_notification_on));
            } else {
                SuperApplication.get().setMusicStatus(1);
                musicSwitchTxt.setText(getResources().getString(R.string.EditProfile_notification_off));
            }
        });


        // Saves the language code, sets the locale through LocaleHelper and on the current
        // Resources configuration, then starts HomeActivity so later screens are built with the
        // new locale.
        changelanguage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SuperApplication application = SuperApplication.get();

            Timber.d("isChecked: %s", isChecked);
            Timber.d("superApplication language: %s", application.getLanguage());

            if (isChecked) {
                application.setLanguage(0);
                changelanguage.setChecked(true);
                changlanguagetxt.setText("English");
                LocaleHelper.setLocale(getApplicationContext(), "en");
                Locale locale = new Locale("en");
                Resources res = getResources();
                // Change locale settings in the app.
                Configuration configuration = res.getConfiguration();
                // The layout direction follows the locale: "en" gives left-to-right and, in the
                // other branch, "ar" gives right-to-left.
                configuration.setLayoutDirection(new Locale("en"));
                configuration.setLocale(locale);
                DisplayMetrics dm = res.getDisplayMetrics();
                res.updateConfiguration(configuration, dm);
                startActivity(new Intent(SettingsManagement.this, HomeActivity.class));

            } else {
                application.setLanguage(1);
                changlanguagetxt.setText("عربي");
                LocaleHelper.setLocale(getApplicationContext(), "ar");
                Locale locale = new Locale("ar");
                Resources res = getResources();
                // Change locale settings in the app.
                Configuration configuration = res.getConfiguration();
                configuration.setLayoutDirection(new Locale("ar"));
                configuration.setLocale(locale);
                DisplayMetrics dm = res.getDisplayMetrics();
                res.updateConfiguration(configuration, dm);
                startActivity(new Intent(SettingsManagement.this, HomeActivity.class));

            }
            // Runs in both branches, so every language change closes this screen after
            // HomeActivity is started.
            SettingsManagement.this.finish();
        });


        // The navigation icon opens the side menu with index 0 when the language is 0 and index 1
        // otherwise, so the opening side depends on the current language.
        superApplication.setMenu(this);
        toolbar.setNavigationOnClickListener(v -> {
            SuperApplication application = SuperApplication.get();

            if (application.getLanguage() == 0) {
                application.getResideMenu().openMenu(0);
            } else {
                application.getResideMenu().openMenu(1);
            }
        });
    }

    /**
     * Wraps each lock_timer label in a one-entry map under the key "option" so that SimpleAdapter
     * can bind it to R.id.option in each row, then shows the list in a dialog whose selection
     * saves the timeout.
     */
    private void loadLockTimeOptions() {
        String[] from;
        int[] to;

         // The array is fetched again on each pass of the loop below; every fetch has the same
         // length, so the indexes stay within bounds.
         String[] lockTimer = new String[getResources().getStringArray(R.array.lock_timer).length];

            List<Map<String,String>> timeList = new ArrayList<>();
            for(int i=0;i<lockTimer.length;i++) {
                lockTimer[i] = getResources().getStringArray(R.array.lock_timer)[i];
                Map<String,String> timeMap = new HashMap<>();
                timeMap.put("option", lockTimer[i]);
                timeList.add(timeMap);
            }
            from = new String[]{"option"};
            to = new int[]{R.id.option};

            SimpleAdapter simpleAdapter = new SimpleAdapter(this, timeList, R.layout.view_lock_time_options, from, to);


            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is created from an empty builder and given the inflated layout with
                // setView before it is shown.
                final AlertDialog dialog = builder.create();
                View lockTimeDialog = getLayoutInflater().inflate(R.layout.time_lock_dialog, null);
                dialog.setView(lockTimeDialog);
                final ListView listView = (ListView) lockTimeDialog.findViewById(R.id.list);
                listView.setAdapter(simpleAdapter);
                dialog.show();

                // The try block only covers building and showing the dialog; this handler runs
                // later, when a row is tapped, and so runs outside it.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    timerLockEditTxt.setText(timeList.get(position).get("option"));

                    // The option text starts with the number of seconds
                    String timeEdit[] = timerLockEditTxt.getText().toString().split(" ");
                    // Seconds become milliseconds: an option starting with "20" is stored as 20 *
                    // 1000 = 20000, which getLockTimberSelection maps back to the third label.
                    SuperApplication.get().setAppLockTimeout(Integer.parseInt(timeEdit[0]) * 1000);
                    dialog.dismiss();
                });

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }

    }

    /**
     * Set in onCreate and read by the dialog's click handler, which overwrites its text with the
     * chosen label.
     */
    public EditText timerLockEditTxt;

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        // The flag is cleared before Confirm_AppLock is started, so coming back to this screen
        // does not open the lock screen again until the flag is set again.
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(SettingsManagement.this, Confirm_AppLock.class));
        }

        super.onResume();
    }
}
