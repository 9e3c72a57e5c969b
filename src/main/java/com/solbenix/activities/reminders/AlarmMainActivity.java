package com.solbenix.activities.reminders;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.reminders.reminder.AlarmScheduler;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The payment reminders (from the settings): the list of the Reminder table, a button to add one
 * and a long press to delete one with its alarm.
 */
public class AlarmMainActivity extends AppCompatActivity {
    public ListView remindersList;
    public TextView noReminders;
    public List<HashMap<String, String>> reminders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_main);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.reminders_title));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        remindersList = findViewById(R.id.remindersList);
        noReminders = findViewById(R.id.noReminders);
        remindersList.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(reminders.get(position));
            return true;
        });

        FloatingActionButton add = findViewById(R.id.fabAddReminder);
        add.setOnClickListener(v -> startActivity(new Intent(this, AddReminderActivity.class)));
    }

    private void loadReminders() {
        reminders.clear();
        String[] repeatTypes = getResources().getStringArray(R.array.reminder_repeat_types);
        try (Cursor c = getContentResolver().query(DBConnection.CONTENT_URI, null, null, null, DBConnection._ID)) {
            while (c != null && c.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("id", DBConnection.getColumnString(c, DBConnection._ID));
                row.put("title", DBConnection.getColumnString(c, DBConnection.KEY_TITLE));
                String when = DBConnection.getColumnString(c, DBConnection.KEY_DATE) + "  "
                        + DBConnection.getColumnString(c, DBConnection.KEY_TIME);
                if ("true".equals(DBConnection.getColumnString(c, DBConnection.KEY_REPEAT))) {
                    int type = Arrays.asList(AddReminderActivity.REPEAT_TYPES)
                            .indexOf(DBConnection.getColumnString(c, DBConnection.KEY_REPEAT_TYPE));
                    when += "  " + getString(R.string.reminder_repeat_every,
                            DBConnection.getColumnString(c, DBConnection.KEY_REPEAT_NO), type < 0 ? "" : repeatTypes[type]);
                }
                row.put("when", when);
                reminders.add(row);
            }
        }
        remindersList.setAdapter(new SimpleAdapter(this, reminders, android.R.layout.simple_list_item_2,
                new String[]{"title", "when"}, new int[]{android.R.id.text1, android.R.id.text2}));
        noReminders.setVisibility(reminders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(HashMap<String, String> reminder) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.reminder_delete_question, reminder.get("title")))
                .setPositiveButton(R.string.reminder_delete, (dialog, which) -> {
                    Uri uri = ContentUris.withAppendedId(DBConnection.CONTENT_URI, Long.parseLong(reminder.get("id")));
                    new AlarmScheduler().cancelAlarm(this, uri);
                    getContentResolver().delete(uri, null, null);
                    loadReminders();
                })
                .setNegativeButton(R.string.helpers_cancel, null)
                .show();
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
        loadReminders();
    }
}
