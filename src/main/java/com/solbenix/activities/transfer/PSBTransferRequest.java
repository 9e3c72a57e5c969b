/*
 * Shows the transfer-request screen with two tabbed pages (a new-request form and a list of all
 * requests), a toolbar and a help button. Its static label map is filled in onCreate and then read
 * by the static requestReceivedCardTransfer, which parses a result's JSON through
 * HelperFunctions.parseBundleResultsJSONPath. Leaving the screen always goes through
 * onBackPressed, which drops two LocalMessenger listeners. Confirm_AppLock is started from
 * onCreate when a stored notification exists, and from onResume when the application's background
 * flag is set.
 */
package com.solbenix.activities.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.transfer.PSBRequestFragments.CreateRequestFragment;
import com.solbenix.activities.transfer.PSBRequestFragments.ReceivedRequestFragment;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSBTransferRequest extends AppCompatActivity {
    /**
     * Shared by every instance through the class; it holds null until onCreate has loaded the
     * labels.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public ImageView help;


    /**
     * Builds a new map each call, so later resource or locale changes take effect when onCreate
     * runs again.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseResourcesStrings= new HashMap<>();
        responseResourcesStrings.put("pan", getResources().getString(R.string.Pay_FromPan));
        responseResourcesStrings.put("toPan", getResources().getString(R.string.Pay_ToPan));
        responseResourcesStrings.put("amount", getResources().getString(R.string.amount));
        responseResourcesStrings.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        return responseResourcesStrings;
    }

    /**
     * Relies on responseResourcesStrings having been loaded by onCreate; before that the parser
     * receives null as its label map.
     */
    public static Bundle requestReceivedCardTransfer(SyberAppResults result){
        String[] ElementsPrimaryKeys={"$.toPan"};
        String[] elementChildKeys={"$.amount"};
        String[] elementValueKeys={"$.tranTimestamp", "$.pan"};

        return HelperFunctions.parseBundleResultsJSONPath(result.getJsonResults(), ElementsPrimaryKeys, elementChildKeys, elementValueKeys, responseResourcesStrings);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both broadcast listeners are removed here, which every back route reaches: the toolbar
        // arrow, the home menu item and the system back button.
        LocalMessenger.getInstance().removeListener(this, "com.solbenix.app.broadcast.main.receivedrequest");
        LocalMessenger.getInstance().removeListener(this, "com.solbenix.app.broadcast.main.initiatedrequest");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psb_transfer_request);

        View view = this.getCurrentFocus();
        // getCurrentFocus can be null, and then there is no window token to hide the keyboard
        // from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.transfer_from_psb));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        ViewPager viewPager = findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Only two pages are added, so the valid tab indexes are 0 and 1.
        adapter.addFragment(new CreateRequestFragment(), getResources().getString(R.string.new_request));
        adapter.addFragment(new ReceivedRequestFragment(), getResources().getString(R.string.all_psb_transfer_request));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        //check if requestType has been passed (if available then open the CorrespondingPage)
        if(getIntent().hasExtra("requestType")){
            // The null guard keeps requestType a non-null String.
            String requestType = getIntent().getStringExtra("requestType");
            if (requestType == null) {
                requestType = "";
            }

            // Comparing from the literal side is null-tolerant; a matching value opens tab 1, the
            // ReceivedRequestFragment page, and any other value leaves tab 0 selected.
            if ("transferRequestInitiated".equals(requestType)) {
                tabLayout.getTabAt(1).select();
            }
        }


        help = findViewById(R.id.help);
        // The dialog gets the localized close-button label and a fixed string as its third
        // argument.
        help.setOnClickListener(go -> {

            HelpMessages helpMessages = new HelpMessages();
            helpMessages.showAlert(this,getResources().getString(R.string.help_closeBTN),"009001880108");

        });

        // Loaded after the tabs are set up, so the static map is replaced each time an instance is
        // created.
        responseResourcesStrings = loadResponseStringResources();

        SessionManager sessionManager = new SessionManager(this); //init SessionManager
        String truncatedMessage = sessionManager.getFirebaseNotification();
        // The notification is cleared and the background flag reset before launching, so neither a
        // later onCreate nor the onResume that follows opens Confirm_AppLock again.
        if ((truncatedMessage) != null) {
            sessionManager.setFirebaseNotification(null);
            SuperApplication.get().setAppInBackground(false);
            startActivity(new Intent(PSBTransferRequest.this, Confirm_AppLock.class));
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parallel fragment and title lists stay the same length because addFragment is the only place
     * either grows; getCount uses the fragment list.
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The check runs before super.onResume, and the flag is cleared first so that resuming
        // after Confirm_AppLock closes does not reopen it.
        SuperApplication app = SuperApplication.get();
        if(app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(PSBTransferRequest.this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
