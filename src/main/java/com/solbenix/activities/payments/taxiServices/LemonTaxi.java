package com.solbenix.activities.payments.taxiServices;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that hosts the driver and passenger tabs of the taxi service.
 */
public class LemonTaxi extends AppCompatActivity {

    /** {@link HashMap} contains the insertion mapping of the URL responses flags and elements {@link String} resources */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Initialize and fill <var>responseResourcesStrings</var>
     * <p>This {@link Method}'s consists of list entries, the first parameter in every entry is the json flag using as a key,
     * and the second one is the appropriate string resources. The goal of this {@link Method} is to fill the {@link HashMap}</p>
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> stringResources = new HashMap<>();

        // Unlike the passenger fragment's map, this one includes "userName" but not "receiptId".
        stringResources.put("userName", getResources().getString(R.string.customer_name));
        stringResources.put("balance", getResources().getString(R.string.mishwar_balance));
        stringResources.put("customerRef", getResources().getString(R.string.common_phone_number));
        stringResources.put("amount", getResources().getString(R.string.amount));
        stringResources.put("fees", getResources().getString(R.string.common_fees));
        stringResources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return stringResources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lemon_taxi);

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_lemon_taxi));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // add driver and passenger fragments
        adapter.addFragment(new LemonDriverFragment(), getResources().getString(R.string.driver_BTN));
        adapter.addFragment(new LemonPassengerFragment(), getResources().getString(R.string.passenger_BTN));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.services);
        tabLayout.setupWithViewPager(viewPager);

        /**Display an alert message for the about functionalities for the services provided by the app
         * to help the user to use the proper keys */
        ImageView help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(v -> new HelpMessages().showAlert(LemonTaxi.this, getResources().getString(R.string.help_closeBTN), "010210020101"));

        // Filled after the layout is set up. It replaces the static map on each creation of this
        // screen.
        responseResourcesStrings = loadResponseStringResources();
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so one return from background opens
        // it only once.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    /**
     * Set Adapter for ViewPager
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position must be below getCount(). Otherwise the list throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are added together, so the same index matches a page to its title.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
