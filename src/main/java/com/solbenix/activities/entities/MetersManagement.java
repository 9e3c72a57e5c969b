/*
 * Shows the user's stored meters as a tappable list, opens an edit screen for a tapped meter, and
 * opens an add screen from the floating button. onCreate binds the views and the side menu once.
 * onResume either diverts to the app-lock screen, or hides the empty-state label and calls
 * showAllMeters, which reads the user again through DBConnection each time. showAllMeters stores
 * the loaded list in the meters field, and the row click handler reads that field, so row
 * positions and list indexes must stay in the same order.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.beans.User;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetersManagement extends AppCompatActivity {
    /**
     * Replaced on every reload. The click handler indexes into it by row position, which works
     * because the adapter rows are built from this list in order.
     */
    public List<Meter> meters;

    public ListView list;
    public TextView noEntities;

    private void showAllMeters() {
        DBConnection connection = null;
        try {
            // The connection is only needed to read the user, so it is closed right after
            // getUserData. The finally block calls close again on every path, which also covers a
            // throw from open or getUserData.
            connection = new DBConnection(this);
            connection.open();
            User user = connection.getUserData();
            connection.close();

            // The arrays are sized from the same list that both loops walk, so index i refers to
            // the same meter in every array.
            String[] se = new String[user.getMeters().size()];
            String[] ne = new String[user.getMeters().size()];
            Integer[] defaultImageRes = new Integer[user.getMeters().size()];

            meters = user.getMeters();
            for (int i = 0; i < meters.size(); i++) {
                Meter meter = meters.get(i);
                se[i] = meter.getName();
                ne[i] = meter.getMeterNo();
                if (meter.getIsDefault())
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_default_icon", null, getPackageName());
                else
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_star_icon", null, getPackageName());
            }

            List<HashMap<String, String>> items = new ArrayList<>();

            for (int i = 0; i < meters.size(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("name", "" + se[i]);
                item.put("number", "" + ne[i]);
                // SimpleAdapter binds a string to an ImageView by reading it as a resource ID, so
                // the Integer is stored as its decimal text.
                item.put("defaultImageResource", "" + defaultImageRes[i]);
                items.add(item);
            }

            // The key array and the view ID array pair up by position: "name" fills R.id.name,
            // "number" fills R.id.number, and "defaultImageResource" fills R.id.default_icon.
            SimpleAdapter mSchedule = new SimpleAdapter(this, items, R.layout.view_name_meter,
                    new String[]{"name", "number", "defaultImageResource"},
                    new int[]{R.id.name, R.id.number, R.id.default_icon});

            // This has its own try so that a failure while attaching the adapter is logged and the
            // empty-state check below still runs.
            try {
                list.setAdapter(mSchedule);
                list.setOnItemClickListener((parent, v, index, id) -> {
                    Meter meter = meters.get(index);
                    Intent intent = new Intent(MetersManagement.this, EditMeter.class);
                    // EditMeter gets the meter's fields as extras instead of loading the meter
                    // itself.
                    intent.putExtra("id", meter.getId());
                    intent.putExtra("is_default", meter.getIsDefault());
                    intent.putExtra("name", meter.getName());
                    intent.putExtra("meter_no", meter.getMeterNo());

                    startActivity(intent);
                });

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }

            try {
                // The label is only ever made visible here. onResume hides it before each reload,
                // so it goes away once a meter exists.
                if (items.isEmpty()) {
                    noEntities.setVisibility(View.VISIBLE);
                    noEntities.setText(getString(R.string.no_entities_meters));
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } catch (Exception e) {
            // A failure while loading the user, such as a null user or meter list, is logged here
            // and the adapter is not replaced.
            Timber.e(e, e.getMessage());
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_settings_meter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.umer_menu);
        toolbar.setTitle(getResources().getString(R.string.title_meters));

        list = findViewById(R.id.meterListView);

        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view -> {
            startActivity(new Intent(MetersManagement.this, AddMeter.class));
        });

        noEntities = findViewById(R.id.no_entities);

        SuperApplication application = SuperApplication.get();
        // Registers this activity with the application menu before the toolbar listener below
        // calls getResideMenu.
        application.setMenu(this);
        toolbar.setNavigationOnClickListener(view -> {
            // openMenu gets 0 when getLanguage returns 0, and 1 for any other value.
            if (application.getLanguage() == 0)
                application.getResideMenu().openMenu(0);
            else
                application.getResideMenu().openMenu(1);
        });
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        // When the flag is set, it is cleared and the lock screen starts instead of a reload. This
        // resume skips showAllMeters, and a later resume takes the else branch.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        } else {
            noEntities.setVisibility(View.GONE);
            showAllMeters();
        }
        super.onResume();
    }
}
