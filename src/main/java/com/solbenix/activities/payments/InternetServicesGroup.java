/*
 * Lists internet-related payment services and opens the activity for the tapped row. onCreate sets
 * up the toolbar and the help icon, then gridView calls initilizeGridArrays to fill two parallel
 * lists. gridView turns the titles into SimpleAdapter rows and registers this activity as the item
 * listener, so onItemClick maps a row position to the class at the same index. onResume sends the
 * user to the app-lock confirmation when the application was in the background.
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
import com.solbenix.activities.payments.canar.Canar;
import com.solbenix.activities.payments.donations.Salanco;
import com.solbenix.activities.payments.sudani.SudaniADSL;
import com.solbenix.activities.payments.syberServices.SyberCardsActivity;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InternetServicesGroup extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to gridClasses: the title at index n labels the row whose tap launches the class at
     * index n of gridClasses.
     */
    public ArrayList<String> gridTitles;
    public ArrayList<Class> gridClasses;

    private void gridView() {

        // Must run first, since it creates both lists that the rows below and onItemClick read.
        initilizeGridArrays();

        String[] nameList = gridTitles.toArray(new String[gridTitles.size()]);

        ListView listView = findViewById(R.id.groupList);
        List<HashMap<String, String>> aList = new ArrayList<>();

        for (int i = 0; i < nameList.length; i++) {
            HashMap<String, String> hmContent = new HashMap<>();
            hmContent.put("service", "" + nameList[i]);
            aList.add(hmContent);
        }

        String[] from = {"service"};
        int[] to = {R.id.serviceName};

        SimpleAdapter listAdapter = new SimpleAdapter(this, aList, R.layout.services_group_list, from, to);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initilizeGridArrays() {
        // New lists are created on each call, so calling it again does not append duplicate rows.
        gridTitles = new ArrayList<>();
        gridClasses = new ArrayList<>();
        String[] groupTitles = null;
        Class[] groupActivities = null;
        // The test is on a fixed literal that does not start with "dev", so the else branch is the
        // one taken; both branches list the same four titles and activities in the same order.
        if("production".toLowerCase().startsWith("dev"))
        {
            groupTitles = new String[]{
                    getResources().getString(R.string.title_sudaniADSL),
                    getString(R.string.canar_service),
                    getResources().getString(R.string.title_internet_purchases),
                    getResources().getString(R.string.salanco_title),
            };
            groupActivities = new Class[]{
                    SudaniADSL.class,
                    Canar.class,
                    SyberCardsActivity.class,
                    Salanco.class,
            };
            gridTitles.addAll(Arrays.asList(groupTitles));
            gridClasses.addAll(Arrays.asList(groupActivities));
        } else{
            groupTitles = new String[]{
                    getResources().getString(R.string.title_sudaniADSL),
                    getString(R.string.canar_service),
                    getResources().getString(R.string.title_internet_purchases),
                    getResources().getString(R.string.salanco_title),
            };
            groupActivities = new Class[]{
                    SudaniADSL.class,
                    Canar.class,
                    SyberCardsActivity.class,
                    Salanco.class,
            };
            gridTitles.addAll(Arrays.asList(groupTitles));
            gridClasses.addAll(Arrays.asList(groupActivities));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_services_group);
        
        Toolbar myToolBar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolBar.setNavigationIcon(R.drawable.ic_home2);
        myToolBar.setTitle(getResources().getString(R.string.title_internet_services));
        myToolBar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolBar.setNavigationOnClickListener(view -> onBackPressed());

        ImageView helpImage = (ImageView) findViewById(R.id.help);
        helpImage.setOnClickListener(view -> {
            HelpMessages helpMsg = new HelpMessages();
            String btnText = getResources().getString(R.string.help_closeBTN);
            // The help text is looked up by this fixed key.
            helpMsg.showAlert(InternetServicesGroup.this, btnText, "Internet Services Group");
        });

        this.gridView();
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The flag is cleared before the lock screen starts so that later resumes do not open it
        // again until the flag is set once more; super.onResume runs after this check.
        if(app.isAppInBackground())
        {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes gridClasses directly; for example, tapping the third row (i = 2)
        // starts SyberCardsActivity. This works only while the lists from initilizeGridArrays stay
        // aligned with the adapter rows.
        startActivity(new Intent(InternetServicesGroup.this, gridClasses.get(i)));
    }
}
