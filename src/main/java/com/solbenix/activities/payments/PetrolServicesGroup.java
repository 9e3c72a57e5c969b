/*
 * Shows a list of petrol services and opens the activity paired with the tapped row. onCreate sets
 * up the toolbar and help icon, then gridView fills the parallel gridTitles and gridClasses lists
 * through initilizeGridArrays and binds the titles to the list view. A row tap looks up
 * gridClasses by the row position, so the two lists must keep the same order and length. On each
 * resume the app-lock screen is started if the application reports it was in the background.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.solbenix.utilities.helpers.ExtrasHelper;

public class PetrolServicesGroup extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Runs parallel to gridTitles: entry i is the activity started when the row showing title i is
     * tapped.
     */
    public ArrayList<Class> gridClasses;
    public ArrayList<String> gridTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petrol_services_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The icon is a home drawable, but tapping it only calls onBackPressed, so it returns to
        // the previous screen.
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_petrol_services));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }

        });
        ImageView help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelpMessages helpMessages = new HelpMessages();
                // The help dialog gets the localized close-button label and a fixed key string for
                // this screen.
                helpMessages.showAlert(PetrolServicesGroup.this, PetrolServicesGroup.this.getResources().getString(R.string.help_closeBTN), "Petrol Services Group");

            }
        });

        gridView();
    }

    private void gridView() {

        initilizeGridArrays();
        String[] gridElements = gridTitles.toArray(new String[gridTitles.size()]);

        ListView listView = (ListView) findViewById(R.id.groupList);
        ArrayList items = new ArrayList();
        // Each title becomes one map per row. The adapter reads the "service" key of every map
        // into R.id.serviceName, so that key must match the one written here.
        for (int i = 0; i < gridElements.length; i++) {
            HashMap item = new HashMap();
            ExtrasHelper.appendAndPut(ExtrasHelper.create(""), gridElements[i], item, "service");
            items.add(item);
        }
        listView.setAdapter(new SimpleAdapter(this, items, R.layout.services_group_list, new String[]{"service"}, new int[]{R.id.serviceName}));
        // The activity handles row taps itself, in onItemClick.
        listView.setOnItemClickListener(this);
    }


    private void initilizeGridArrays() {
        String[] gridObjects;
        Class[] gridClassesObj;
        // Both lists are recreated on every call, so calling this again replaces their entries
        // instead of appending duplicates.
        gridTitles = new ArrayList<>();
        gridClasses = new ArrayList<>();
        // With this literal the test holds, so the lists get one title and one class
        // (petrola_title and Petrola). The other branch pairs two titles with two classes in the
        // same order.
        if("production".toLowerCase().startsWith("prod")) {
            gridObjects = new String[]{getResources().getString(R.string.petrola_title)};
            gridClassesObj = new Class[]{Petrola.class};
        }
        else {
            gridObjects = new String[]{getResources().getString(R.string.bashaer_title),
                    getResources().getString(R.string.petrola_title)};
            gridClassesObj = new Class[]{Bashaer.class, Petrola.class};
        }

        gridTitles.addAll(Arrays.asList(gridObjects));
        gridClasses.addAll(Arrays.asList(gridClassesObj));
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is the row index in the adapter, which matches the index in gridClasses
        // because both come from the same ordered arrays.
        Intent intent = new Intent(this, gridClasses.get(position));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        boolean active = application.isAppInBackground();

        // The flag is cleared before the lock screen starts, so a later resume does not start it
        // again unless the flag is set again.
        if (active){
            application.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }

}
