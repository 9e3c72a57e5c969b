/*
 * Hosts the taxi payment screen: a toolbar whose back icon calls onBackPressed, and a ViewPager
 * with tabs for the driver and passenger fragments. ViewPagerAdapter keeps fragments and tab
 * titles in two parallel lists that are filled before the adapter is attached, and
 * setupWithViewPager then builds one tab per page from getPageTitle. On resume, the app-lock
 * screen is shown first if the app was in the background.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Intent;
import android.os.Bundle;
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

public class FcarTaxi extends AppCompatActivity
{
    /**
     * Filled in onCreate with localized labels keyed by response field names. Because it is
     * static, it outlives this activity, and each onCreate replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_car_taxi);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.title_activity_Fcar_taxi));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // ADD FRAGMENTS OPTION
        ViewPager vp_pager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Adding order fixes the tabs: driver is page 0 and passenger is page 1. Both are added
        // before setAdapter, so the pager sees two pages from the start.
        adapter.addFragment(new FcarDriver(), getResources().getString(R.string.driver_BTN));
        adapter.addFragment(new FcarPassenger(), getResources().getString(R.string.passenger_BTN));
        vp_pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.services);
        tabLayout.setupWithViewPager(vp_pager);

        // HELP
        ((ImageView) findViewById(R.id.help)).setOnClickListener(v -> new HelpMessages().showAlert(FcarTaxi.this, getResources().getString(R.string.help_closeBTN), "000010020157"));
        responseResourcesStrings = loadResponseStringResources();
    }

    private HashMap<String, String> loadResponseStringResources()
    {
        //Json results and its resources as below to be displayed correctly with Property and Value
        HashMap<String, String> resourcesStrings = new HashMap<>();
        resourcesStrings.put("userName", getResources().getString(R.string.customer_name));
        resourcesStrings.put("balance", getResources().getString(R.string.mishwar_balance));
        resourcesStrings.put("customerRef", getResources().getString(R.string.common_phone_number));
        resourcesStrings.put("amount", getResources().getString(R.string.amount));
        resourcesStrings.put("fees", getResources().getString(R.string.common_fees));
        resourcesStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return resourcesStrings;
    }


    @Override
    public void onResume()
    {
        SuperApplication appState = SuperApplication.get();
        //If the app is coming back from the background, show the lock screen first.
        if (appState.isAppInBackground())
        {
            // The flag is cleared before the lock screen starts, so returning here from the lock
            // screen does not open it a second time.
            appState.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }


    /*----------------- Fragments Manipulation -----------------*/
    public class ViewPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Pages and titles are parallel lists where index i of each belongs to the same tab, so
         * both grow together only through addFragment.
         */
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The pager asks only for positions from 0 to getCount() - 1.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }
}
