/*
 * Lists the taxi providers on one screen and opens the chosen provider's activity. onCreate sets
 * up the toolbar and help button, then gridView calls initilizeGridArrays to fill two parallel
 * lists, one of display titles and one of activity classes, and binds the titles to a ListView
 * through a SimpleAdapter. onItemClick uses the tapped row's position as an index into
 * gridClasses, so both lists must keep the same order and length. onResume sends the user to the
 * app-lock confirmation screen when the application reports it was in the background.
 */
package com.solbenix.activities.payments.taxiServices;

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

/**
 * A launcher activity for quick access to the various Taxi providers
 */
public class TaxiGroup extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Display titles, index-aligned with gridClasses; both are replaced each time
     * initilizeGridArrays runs.
     */
    public ArrayList<String> gridTitles;
    /**
     * Activity classes launched on click; entry i opens the provider whose title is entry i of
     * gridTitles.
     */
    public ArrayList<Class> gridClasses;

    @SuppressWarnings("unchecked")
    private void gridView() {
        // Must run first: the rows are built from gridTitles, which is null until this call.
        initilizeGridArrays();
        String[] services = gridTitles.toArray(new String[gridTitles.size()]);


        ListView myList = (ListView) findViewById(R.id.groupList);
        ArrayList<HashMap<String, String>> myArrList = new ArrayList<>();
        HashMap<String, String> map;
        // One map per title, each with the single key "service", so list row i shows title i and
        // list positions stay equal to gridClasses indexes.
        for (int i = 0; i < services.length; i++) {
            map = new HashMap<>();
            map.put("service", "" + services[i]);
            myArrList.add(map);
        }

        // SimpleAdapter copies each map's "service" value into the R.id.serviceName TextView of a
        // services_group_list row.
        String[] from = {"service"};
        int[] to = {R.id.serviceName};
        SimpleAdapter sAdapter;
        sAdapter = new SimpleAdapter(TaxiGroup.this, myArrList, R.layout.services_group_list, from, to);
        myList.setAdapter(sAdapter);

        myList.setOnItemClickListener(TaxiGroup.this);

    }

    private void initilizeGridArrays() {
        gridTitles = new ArrayList<>();
        gridClasses = new ArrayList<>();
        String[] gridTitlesArray;
        Class[] gridClassesArray;
        // Each branch fills titles and classes in matching order; adding a provider means putting
        // its title and its class at the same position in both arrays of that branch.
        if ("production".toLowerCase().startsWith("prod")) {
            gridTitlesArray = new String[]{getResources().getString(R.string.title_activity_mishwar_taxi),
                    getResources().getString(R.string.title_activity_lemon_taxi),
                    getResources().getString(R.string.title_activity_ebo_taxi),
                    getResources().getString(R.string.title_activity_Fcar_taxi),
                    getResources().getString(R.string.title_activity_MPlus)};
            gridClassesArray = new Class[]{MishwarTaxi.class, LemonTaxi.class,
                    EboTaxi.class, FcarTaxi.class, MPlusRideSharing.class};
        } else {
            gridTitlesArray = new String[]{getResources().getString(R.string.title_activity_mishwar_taxi),
                    getResources().getString(R.string.title_activity_lemon_taxi),
                    getResources().getString(R.string.title_activity_ebo_taxi),
                    getResources().getString(R.string.title_activity_Fcar_taxi),
                    getResources().getString(R.string.title_activity_MPlus),
                    getResources().getString(R.string.title_activity_saasTaxi)};
            gridClassesArray = new Class[]{MishwarTaxi.class, LemonTaxi.class,
                    EboTaxi.class, FcarTaxi.class, MPlusRideSharing.class, SaasTaxi.class};
        }

        gridTitles.addAll(Arrays.asList(gridTitlesArray));
        gridClasses.addAll(Arrays.asList(gridClassesArray));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_servicesgrouping);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_activity_taxiService));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon acts like the system back action and closes this screen.
                onBackPressed();
            }
        });

        ImageView helpBTN;
        helpBTN = (ImageView) findViewById(R.id.help);
        helpBTN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HelpMessages helpMessages = new HelpMessages();
                helpMessages.showAlert(TaxiGroup.this,
                        getResources().getString(R.string.help_closeBTN), "Taxi Services");
            }
        });
        // Called after setContentView so findViewById can find the list.
        gridView();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position comes straight from the ListView; with the lists built in gridView, position 0
        // opens MishwarTaxi and position 4 opens MPlusRideSharing.
        startActivity(new Intent(TaxiGroup.this, gridClasses.get(position)));
    }


    @Override
    public void onResume() {

        SuperApplication app = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so coming back from that screen does
        // not start it again.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(TaxiGroup.this, Confirm_AppLock.class));
        }

        super.onResume();
    }


}
