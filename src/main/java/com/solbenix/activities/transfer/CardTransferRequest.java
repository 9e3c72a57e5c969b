/*
 * Hosts the card transfer request screen: a toolbar, a help button and three tabbed pages (new,
 * received and initiated requests) supplied by an inner fragment adapter. onCreate also fills the
 * static label map that requestReceivedCardTransfer passes to
 * HelperFunctions.parseBundleResultsJSONPath, so that static method relies on an instance having
 * been created first. The toolbar arrow, the options-menu home item and the system back button all
 * reach onBackPressed, which removes two LocalMessenger listeners before finishing. Both onCreate
 * and onResume can open Confirm_AppLock, and both clear the shared SuperApplication background
 * flag before doing so.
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
import com.solbenix.activities.transfer.CardRequestFragments.CreateRequestFragment;
import com.solbenix.activities.transfer.CardRequestFragments.InitiatedRequestFragment;
import com.solbenix.activities.transfer.CardRequestFragments.ReceivedRequestFragment;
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

public class CardTransferRequest extends AppCompatActivity {
    /**
     * Static and keyed by JSON field name; it is null until the first onCreate reaches the load
     * call, and each later instance replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public ImageView help;

    /**
     * Maps the four field names used by the parse below to display strings read from the current
     * resources.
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
     * toPan is the primary key, amount the child key, and tranTimestamp and pan are value keys;
     * field labels come from the static map, which is still null if no instance has run onCreate.
     */
    public static Bundle requestReceivedCardTransfer(SyberAppResults result) {
        String[] ElementsPrimaryKeys = {"$.toPan"};
        String[] elementChildKeys = {"$.amount"};
        String[] elementValueKeys = {"$.tranTimestamp", "$.pan"};

        return HelperFunctions.parseBundleResultsJSONPath(result.getJsonResults(), ElementsPrimaryKeys, elementChildKeys, elementValueKeys, responseResourcesStrings);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is unregistered under both broadcast names, and the toolbar and home menu
        // item also route here, so every back path runs this cleanup.
        LocalMessenger.getInstance().removeListener(this, "com.solbenix.app.broadcast.main.receivedrequest");
        LocalMessenger.getInstance().removeListener(this, "com.solbenix.app.broadcast.main.initiatedrequest");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_transfer_request);

        // The keyboard is hidden only when a view already holds focus, because the call needs that
        // view's window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.CardTransfer_request_acc2acc));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        ViewPager viewPager = findViewById(R.id.pager);
        // All pages are added before setAdapter, so the count is fixed when the pager first reads
        // it; the call order gives tab positions 0, 1 and 2.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CreateRequestFragment(), getResources().getString(R.string.new_request));
        adapter.addFragment(new ReceivedRequestFragment(), getResources().getString(R.string.received_requests));
        adapter.addFragment(new InitiatedRequestFragment(), getResources().getString(R.string.initiated_requests));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        //check if requestType has been passed (if available then open the CorrespondingPage)
        if(getIntent().hasExtra("requestType")){
            String requestType = getIntent().getStringExtra("requestType");
            // A switch on a null String throws NullPointerException, so a present but null extra
            // becomes the empty string, which falls to default and leaves the first tab showing.
            if (requestType == null) {
                requestType = "";
            }
            switch (requestType) {
                case "transferRequestInitiated":
                    // Index 1 is the second page added above, ReceivedRequestFragment.
                    tabLayout.getTabAt(1).select();
                    break;
                default:
                    break;
            }
        }


        help = findViewById(R.id.help);
        help.setOnClickListener(go -> {

            HelpMessages helpMessages = new HelpMessages();
            helpMessages.showAlert(this,getResources().getString(R.string.help_closeBTN),"Card Transfer Request");

        });

        // Filled after the UI is built, so until this line runs the static map holds null or
        // labels from an earlier instance.
        responseResourcesStrings = loadResponseStringResources();

        SessionManager sessionManager = new SessionManager(this); //init SessionManager
        String truncatedMessage = sessionManager.getFirebaseNotification();
        // The stored notification is cleared so a later onCreate does not act on it again, and the
        // flag is reset so the onResume that follows does not open Confirm_AppLock a second time.
        if ((truncatedMessage) != null) {
            sessionManager.setFirebaseNotification(null);
            SuperApplication.get().setAppInBackground(false);
            startActivity(new Intent(CardTransferRequest.this, Confirm_AppLock.class));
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
     * addFragment grows both lists together, so one position indexes a fragment and its title; a
     * position at or beyond getCount makes getItem or getPageTitle throw
     * IndexOutOfBoundsException.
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
        // The flag is checked before super.onResume and cleared before launching, so returning
        // from Confirm_AppLock with the flag false resumes normally.
        SuperApplication app = SuperApplication.get();
        if(app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(CardTransferRequest.this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
