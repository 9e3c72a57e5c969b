/*
 * Lists the e-government services allowed by the application's services state and opens the one
 * the user taps. onCreate sets up the toolbar and help button, then calls gridView. gridView fills
 * the parallel gridTitles and gridClasses lists through initilizeGridArrays and binds the titles
 * to a ListView with a SimpleAdapter. onItemClick uses the tapped row's position as an index into
 * gridClasses, so the two lists must keep the same length and order. onResume shows the app-lock
 * screen after a return from the background.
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

public class EGovermentGroup extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Row labels in display order; gridClasses holds the activity for each label at the same
     * index.
     */
    public ArrayList<String> gridTitles;
    public ArrayList<Class> gridClasses;

    /**
     * Each title becomes a one-entry map under the key "service", which the adapter binds to
     * R.id.serviceName in each services_group_list row, so row n shows gridTitles entry n.
     */
    private void gridView() {
        initilizeGridArrays();
        final String[] titles = gridTitles.toArray(new String[]{});
        ListView lv = findViewById(R.id.groupList);
        final String key = "service";
        final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, String> rs = new HashMap<String, String>();
            rs.put(key, "" + titles[i]);
            result.add(rs);
        }
        String strings[] = new String[]{key};
        int values[] = new int[]{R.id.serviceName};
        SimpleAdapter sa = new SimpleAdapter(this, result, R.layout.services_group_list, strings, values);
        lv.setAdapter(sa);
        lv.setOnItemClickListener(this);
    }

    /**
     * Rebuilds both lists from scratch on each call. CONSUMER and ALL give the same entries, GMPP
     * gives only E15, and any other state leaves both lists empty, so the list shows no rows.
     */
    private void initilizeGridArrays() {
        gridTitles = new ArrayList<>();
        gridClasses = new ArrayList<>();
        String servicesState = SuperApplication.get().getServicesState();
        if (servicesState.equals("CONSUMER")) {
            String titles[];
            Class classes[];
            if ("production".toLowerCase().startsWith("dev")) {
                titles = new String[]{
                        getResources().getString(R.string.title_activity_E15),
                        getResources().getString(R.string.title_activity_customs),
                        getResources().getString(R.string.title_activity_EInvoice),
                        getResources().getString(R.string.title_activity_EInvoice_DAL)
                };
                classes = new Class[]{E15.class, Customs.class, EInvoiceBill.class, DalEInvoiceBill.class};
            } else {
                titles = new String[]{
                        getResources().getString(R.string.title_activity_E15),
                        getResources().getString(R.string.title_activity_customs)
                };
                classes = new Class[]{E15.class, Customs.class};
            }
            // Titles and classes are appended from arrays written in the same order, keeping index
            // n of one paired with index n of the other.
            gridTitles.addAll(Arrays.asList(titles));
            gridClasses.addAll(Arrays.asList(classes));
        } else if (servicesState.equals("GMPP")) {
            //Only populate the E-15.
            String titles[] = new String[]{
                    getResources().getString(R.string.title_activity_E15)
            };
            Class classes[] = new Class[]{E15.class};
            gridTitles.addAll(Arrays.asList(titles));
            gridClasses.addAll(Arrays.asList(classes));
        } else if (servicesState.equals("ALL")) {
            String titles[];
            Class classes[];
            if ("production".toLowerCase().startsWith("dev")) {
                titles = new String[]{
                        getResources().getString(R.string.title_activity_E15),
                        getResources().getString(R.string.title_activity_customs),
                        getResources().getString(R.string.title_activity_EInvoice),
                        getResources().getString(R.string.title_activity_EInvoice_DAL)
                };
                classes = new Class[]{E15.class, Customs.class, EInvoiceBill.class, DalEInvoiceBill.class};
            } else {
                titles = new String[]{
                        getResources().getString(R.string.title_activity_E15),
                        getResources().getString(R.string.title_activity_customs)
                };
                classes = new Class[]{E15.class, Customs.class};
            }
            gridTitles.addAll(Arrays.asList(titles));
            gridClasses.addAll(Arrays.asList(classes));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set layout
        setContentView(R.layout.grid_servicesgrouping);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_activity_eGovermentGroup));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView imgHelp = findViewById(R.id.help);
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpMessages help = new HelpMessages();
                // The help text for this screen is keyed by the group name string rather than by a
                // service id.
                help.showAlert(EGovermentGroup.this, getResources().getString(R.string.help_closeBTN), "eGoverment Group");
            }
        });


        gridView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the adapter built in gridView, whose rows follow gridTitles, so it
        // picks the matching activity class from gridClasses.
        Intent intent = new Intent(this, gridClasses.get(position));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // As in the service screens, the background flag is cleared before Confirm_AppLock starts,
        // so a single return from the background opens the lock screen once.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
