/*
 * Shows the education services as a one-row list and opens the matching screen when a row is
 * tapped. onCreate puts the row's title from a string resource into a SimpleAdapter map keyed
 * "service" and wires the toolbar back arrow and the help icon. Tapping position 0 opens
 * HigherEducation. onResume opens the app-lock confirmation when the application reports it was in
 * the background.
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
import java.util.HashMap;
import java.util.List;

public class EducationGroup extends AppCompatActivity implements View.OnClickListener{
	
	
	@Override
	public void onClick(View v) {
		
	}

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_servicesgrouping);

        // The order of this array fixes the row positions that the item listener checks; the
        // single title sits at position 0.
        String [] nameList = {   	getResources().getString(R.string.title_activity_higherEducation)
			 	        		 };



        Toolbar myToolBar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolBar.setNavigationIcon(R.drawable.ic_home2);
        myToolBar.setTitle(getResources().getString(R.string.title_activity_EducationGroup));
        myToolBar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	 EducationGroup.this.onBackPressed();					
			}
        });
        ListView gridview = (ListView) findViewById(R.id.groupList);



	    List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();

        HashMap<String,String> hmContent;

        for(int i=0;i<nameList.length;i++)
        {
	       hmContent = new HashMap<String,String>();
		   // The "service" key must match the from array below so that SimpleAdapter copies the
		   // title into R.id.serviceName.
		   hmContent.put("service", "" + nameList[i]);
	       aList.add(hmContent);

        }



	    String[] from = {"service"};
        int[] to = { R.id.serviceName };

        SimpleAdapter listAdapter= new SimpleAdapter (this,aList, R.layout.services_group_list, from, to);

        gridview.setAdapter(listAdapter);



        ImageView helpImageButton = (ImageView) findViewById(R.id.help);


        helpImageButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    HelpMessages helpMsg = new HelpMessages();
                String btnText 	= getResources().getString(R.string.help_closeBTN);  
				
                // The help text is looked up by this fixed key rather than by a service id.
                helpMsg.showAlert(EducationGroup .this, btnText, "Education Group");                 
			}
		});

        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {

	    // Only position 0 is handled, matching the one entry in nameList; a new row needs its own
	    // branch here to open anything.
	    if(arg2 == 0)
       {
				Intent intent = new Intent(getApplicationContext(), HigherEducation.class);
		        EducationGroup.this.startActivity(intent);
       }
	    }
        });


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


}
