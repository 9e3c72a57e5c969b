/*
 * Hosts a two-tab screen that pairs a QR generator fragment with a QR reader fragment, and offers
 * static builders that turn a transaction's JSON result into a display Bundle. Each builder reads
 * the JSON from a SyberAppResults, picks fields by JSONPath expressions and passes them, with the
 * static label map, to HelperFunctions.parseBundleResultsJSONPath. The label map is filled in
 * onCreate, so the builders rely on an instance of this activity having been created first. On
 * resume, a flag set while the app was in the background sends the user to the app-lock
 * confirmation screen.
 */
package com.solbenix.activities.qclick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Qr extends AppCompatActivity {

    public ArrayList<Class> gridClasses;
    public ArrayList<String> gridTitles;
    /**
     * Shared by the static builders; it stays null until onCreate assigns it, and is replaced each
     * time an instance is created.
     */
    public static HashMap<String, String> responseResourcesStrings;


     /**
      * Builds the result Bundle for a card-based QR payment; it differs from QPayMW only in
      * reading the card number ($.pan) instead of the wallet number as the first field.
      */
     public static Bundle QPay (SyberAppResults sybRes){

        // The three arrays group JSONPath expressions for the helper, and
        // parseBundleResultsJSONPath decides how each group is laid out.
        String [] p10 = {"$.pan"};
        String [] p11 = {"$.amount"};
        String [] p2 = {"$.tranTimestamp","$.fees"};

        String jsonStringResponse = (sybRes.getJsonResults());
        Bundle resp = HelperFunctions.parseBundleResultsJSONPath(jsonStringResponse, p10, p11, p2, responseResourcesStrings);

        return resp;
    }

    public static Bundle QPayMW (SyberAppResults sybRes){

        String [] p10 = {"$.mobileWalletNumber"};
        String [] p11 = {"$.amount"};
        String [] p2 = {"$.tranTimestamp","$.fees"};

        String jsonStringResponse = (sybRes.getJsonResults());
        Bundle resp = HelperFunctions.parseBundleResultsJSONPath(jsonStringResponse, p10, p11, p2, responseResourcesStrings);

        return resp;
    }

    /**
     * Maps JSON field names to localized labels; the keys match the last segment of the JSONPath
     * expressions, such as fees for $.fees, and identifier and mobileWalletNumber share the wallet
     * number label.
     */
    private HashMap<String,String> loadResponseStringResources() {
        HashMap<String, String> responseResourcesStrings = new HashMap<>();

        responseResourcesStrings.put("amount", this.getResources().getString(R.string.amount));
        responseResourcesStrings.put("pan", this.getResources().getString(R.string.cardNumber));
        responseResourcesStrings.put("toPan", this.getResources().getString(R.string.Pay_ToPan));
        responseResourcesStrings.put("tranTimestamp", this.getResources().getString(R.string.Pay_tranTimestamp));
        responseResourcesStrings.put("identifier", this.getResources().getString(R.string.walletNumber));
        responseResourcesStrings.put("mobileWalletNumber", this.getResources().getString(R.string.walletNumber));
        responseResourcesStrings.put("merchant_name", this.getResources().getString(R.string.merchant_card_number));
        responseResourcesStrings.put("fees", this.getResources().getString(R.string.Pay_serviceFees));
        responseResourcesStrings.put("customername", this.getResources().getString(R.string.Customer));


        return responseResourcesStrings;
    }

    /**
     * Before parsing, adds a customername to the JSON, looked up in the local database from toPan,
     * so the Customer label has a value to show.
     */
    public static Bundle requestCardTransfer(SyberAppResults sybRes) {

        String [] p10 = {"$.toPan"};
        String [] p11 = {"$.amount", "$.customername"};
        String [] p2 = {"$.pan", "$.tranTimestamp","$.fees"};

        String jsonStringResponse = (sybRes.getJsonResults());

        try{
            JSONObject json = new JSONObject(jsonStringResponse);
            String toPan = json.getString("toPan");

            DBConnection conn = new DBConnection(SuperApplication.getContext());
            // The connection is opened and closed around this single lookup.
            conn.open();
            String[] details = conn.getCardDetails(toPan);
            conn.close();

            String fullName = null;
            // The stored name is kept only when the first six digits of toPan differ from the
            // 639256 prefix and the lookup returned something other than the No Data marker;
            // otherwise customername is put as null, which in org.json removes any existing
            // customername key.
            if(!toPan.substring(0,6).equals("639256") && !details[0].equals("No Data")) {
                fullName = details[0];
            }
            json.put("customername", fullName);
            jsonStringResponse = json.toString();


        }catch (Exception e){
            // Any failure here, such as unparsable JSON or a toPan shorter than six characters,
            // leaves jsonStringResponse as received, so the parsing below still runs on the data
            // without a name.
            Timber.e(e);
        }



        Bundle resp = HelperFunctions.parseBundleResultsJSONPath(jsonStringResponse, p10, p11, p2, responseResourcesStrings);

        return resp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_home2);
        myToolbar.setTitle(this.getResources().getString(R.string.title_activity_qclick));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView help = findViewById(R.id.help);
        help.setOnClickListener(v -> new HelpMessages().showAlert(Qr.this
                , getResources().getString(R.string.help_closeBTN)
                , "001001000039"));

        ViewPager vpPager = (ViewPager) findViewById(R.id.pager);
        // Fragments are added before setAdapter so the pager reads the complete list; the
        // generator is the first tab and the reader the second.
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpAdapter.addFragment(new QrGenerated(), this.getResources().getString(R.string.generate_qr_code_tab));
        vpAdapter.addFragment(new QClickReader(), this.getResources().getString(R.string.scan_qr_code_tab));
        vpPager.setAdapter(vpAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(vpPager);
        Timber.d("MyTabPosition:::: %s",tabLayout.getSelectedTabPosition());

        // Loaded after the views are set up; the static builders read this map, so they must not
        // run before this point.
        responseResourcesStrings = loadResponseStringResources();

    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so a single return from the
        // background triggers it once.
        if(app.isAppInBackground()){
            app.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();

    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so the same
     * index gives a page and its title.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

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
