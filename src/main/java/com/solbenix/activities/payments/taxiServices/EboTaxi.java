/*
 * Hosts the taxi service as two tabs, driver and passenger, in a ViewPager linked to a TabLayout.
 * It also sets up the toolbar back action and the help dialog, and fills a static label map. When
 * the app comes back from the background, it opens the app-lock confirmation screen.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EboTaxi extends AppCompatActivity {

    /**
     * Static label map keyed by JSON field names; it is replaced on each onCreate and, unlike the
     * passenger fragment's map, includes userName.
     */
    public static HashMap<String,String> responseResourcesStrings;

    private HashMap<String,String> loadResponseStringResources(){
        HashMap<String,String> stringResources = new HashMap<>();
        stringResources.put("userName",getResources().getString(R.string.customer_name));
        stringResources.put("balance",getResources().getString(R.string.mishwar_balance));
        stringResources.put("customerRef",getResources().getString(R.string.common_phone_number));
        stringResources.put("amount",getResources().getString(R.string.amount));
        stringResources.put("fees",getResources().getString(R.string.common_fees));
        stringResources.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
        return stringResources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_car_taxi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_ebo_taxi));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        //-----------------back arrow action to go to the main interface----
        toolbar.setNavigationOnClickListener((View v) -> {
                onBackPressed();
        });
        // Initializing the ViewPager Object
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The order of addFragment calls sets the tab order: position 0 is the driver tab and
        // position 1 the passenger tab.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new EboDriver(), getResources().getString(R.string.driver_BTN));
        adapter.addFragment(new EboPassenger(), getResources().getString(R.string.passenger_BTN));
        viewPager.setAdapter(adapter);
        // Initializing the TabLayout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.services);
        // setupWithViewPager builds the tabs from the adapter, taking each label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        ImageView helpImage = (ImageView) findViewById(R.id.help);
        helpImage.setOnClickListener((View v) -> {
            // The help text is looked up with the same service id string used by the passenger
            // requests.
            new HelpMessages().showAlert(EboTaxi.this,getResources().getString(R.string.help_closeBTN),"3B0402");
        });
        responseResourcesStrings = loadResponseStringResources();
    }

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so returning from Confirm_AppLock
        // does not open it again.
        if(superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            Intent intent = new Intent(EboTaxi.this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }

    /**
     * Keeps two parallel lists that addFragment appends to together, so one position indexes both
     * a fragment and its title.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to getCount()-1 would throw; the pager only asks for positions
            // below getCount().
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
