/*
 * Shows a list of transfer services and opens the activity that matches the tapped row.
 * initilizeGridArrays fills a title list and an activity-class list in the same order, gridView
 * turns the titles into SimpleAdapter rows, and onItemClick uses the tapped position to pick the
 * class to start. onResume opens Confirm_AppLock when the application's background flag is set.
 */
package com.solbenix.activities.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.activities.Voucher;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferGroup extends AppCompatActivity implements AdapterView.OnItemClickListener  {
        /**
         * Titles and classes share positions: entry i of gridTitles labels the row that starts
         * entry i of gridClasses.
         */
        public ArrayList<String> gridTitles;
        public  ArrayList<Integer> gridImageIds;
        public ArrayList<Class> gridClasses;

        public GridView grid;

        /**
         * Fills the services list with the transfer titles
         *
         */
        private void gridView(){
                initilizeGridArrays();
                String[] mCountries=gridTitles.toArray(new String[gridTitles.size()]);

                ListView mainListView = findViewById(R.id.groupList);
                List<Map<String, String>> contries = new ArrayList<>();
                for (String mCountry : mCountries) {
                        Map<String, String> item = new HashMap<>();
                        // The empty-string concatenation turns a null title into the text "null"
                        // instead of passing null to the adapter.
                        item.put("service", "" + mCountry);
                        contries.add(item);
                }
                int[] to = {R.id.serviceName};
                String[] from = {"service"};
                // Each row map has the single key "service", which the from/to arrays bind to the
                // serviceName view in the row layout.
                SimpleAdapter adapter = new SimpleAdapter(this, contries, R.layout.services_group_list, from, to);
                mainListView.setAdapter(adapter);
                // The activity itself handles clicks, so onItemClick must index the same lists
                // built above.
                mainListView.setOnItemClickListener(this);
        }

        /**
         * Creates fresh lists on each call, so repeated calls do not duplicate entries.
         */
        private void initilizeGridArrays(){
                gridTitles=new ArrayList<>();
                gridImageIds=new ArrayList<>();
                gridClasses=new ArrayList<>();

                String[] mainMenuTitles;
                Class[] mainMenuActivities;

                // The tested string is a literal that begins with "prod", so the first branch runs
                // and the list has three entries: card transfer, card transfer request and
                // cardless withdrawal.
                if(("production".toLowerCase()).startsWith("prod")) {
                        mainMenuTitles = new String[]{getResources().getString(R.string.CardTransfer_acc2acc), getResources().getString(R.string.CardTransfer_request_acc2acc), getResources().getString(R.string.cardless_withdrawal)};
                        mainMenuActivities = new Class[]{CardTransfer.class, CardTransferRequest.class, Voucher.class};
                }else {
                        mainMenuTitles = new String[]{getResources().getString(R.string.CardTransfer_acc2acc), getResources().getString(R.string.CardTransfer_request_acc2acc), getResources().getString(R.string.cardless_withdrawal), getResources().getString(R.string.transfer_from_psb)};
                        mainMenuActivities = new Class[]{CardTransfer.class, CardTransferRequest.class, Voucher.class, PSBTransferRequest.class};
                }

                // Titles and classes are added from arrays of equal length in matching order,
                // which keeps the position mapping in onItemClick aligned.
                gridTitles.addAll(Arrays.asList(mainMenuTitles));
                gridClasses.addAll(Arrays.asList(mainMenuActivities));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.grid_servicesgrouping);

                Toolbar myToolbar = findViewById(R.id.my_toolbar);
                myToolbar.setNavigationIcon(R.drawable.ic_home2);

                myToolbar.setTitle(getResources().getString(R.string.Transfer_title));
                myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

                // The toolbar shows a home icon but goes back, which returns to the activity that
                // started this one.
                myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                onBackPressed();
                        }
                });

                grid = findViewById(R.id.grid);

                ImageView help = findViewById(R.id.help);
                help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                                HelpMessages helpMessages = new HelpMessages();
                                helpMessages.showAlert(TransferGroup.this,getResources().getString(R.string.help_closeBTN),"Transfer Group");
                        }
                });

                // Called last, after the toolbar and help button are set up and the layout is in
                // place.
                gridView();
        }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's position indexes gridClasses directly; for example position 1 starts
        // CardTransferRequest.
        Intent intent = new Intent(this, gridClasses.get(position));
        startActivity(intent);
    }

    @Override
        public void onResume() {
                // Clears the background flag before starting Confirm_AppLock, so returning from it
                // does not start it again; super.onResume runs afterwards.
                SuperApplication app = SuperApplication.get();
                if(app.isAppInBackground()) {
                        app.setAppInBackground(false);
                        startActivity(new Intent(TransferGroup.this, Confirm_AppLock.class));
                }
                super.onResume();
        }
}
