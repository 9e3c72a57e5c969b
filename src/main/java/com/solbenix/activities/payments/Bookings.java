/*
 * Shows the bookings screen: loads the activity_bookings layout, sets the toolbar's title and
 * title colour from resources, and makes the toolbar's navigation button act as back.
 */
package com.solbenix.activities.payments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.syberapp.R;

/**
 * Activity for bookings information.
 */

public class Bookings extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set layout
        setContentView(R.layout.activity_bookings);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_Booking));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        // Sends the navigation tap through onBackPressed, so it behaves the same as the system
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
