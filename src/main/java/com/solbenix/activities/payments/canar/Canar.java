/*
 * Shows the payment screen as a two-tab pager: a 3G inquiry and payment fragment, and a 4G payment
 * fragment. It also keeps two static values for the rest of the flow. onCreate fills
 * responseResourcesStrings, a map from JSON field names to display labels. When the activity is
 * reopened after an inquiry, onCreate also stores contractNo from the incoming results bundle. The
 * static prepare*Result methods read that map, and InquiryPayment3G reads contractNo through
 * getMyData, so both are only filled after onCreate has run. onResume sends the user to the
 * app-lock screen when the app comes back from the background.
 */
package com.solbenix.activities.payments.canar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Canar extends AppCompatActivity {


    /**
     * Always true as set here; if it were false, onCreate would skip the pager, the tabs and the
     * reading of the incoming extras, but would still load the label map.
     */
    public boolean  releaseVersion = true;




public ImageView help;
    /**
     * Maps response field names such as "amount" or "receiptNo" to localized labels for the result
     * bundles; it stays null until onCreate runs, and each onCreate replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;


    /**
     * Static so that any Canar instance, including one built with new only to call getMyData, sees
     * the value set in onCreate; it is written only when the intent carries "from_inquiry".
     */
    public static String contractNo ;

    /**
     * Returns the static field, so the result does not depend on which instance is used.
     */
    public String getMyData(){

        return contractNo;
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_Canar));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        help  = (ImageView)findViewById(R.id.help);

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpMessages help = new HelpMessages();
                help.showAlert(
                        Canar.this,
                        getResources().getString(R.string.help_closeBTN), "Canar Group");
            }
        });

        // Pager setup and intent handling live inside this flag; the help button and label map are
        // set up either way.
        if (releaseVersion) {
            // Get the ViewPager and set it's PagerAdapter so that it can display items
            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            // Fragments are added in tab order: index 0 is the 3G inquiry, index 1 the 4G payment.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

            adapter.addFragment(new InquiryPayment3G(), getResources().getString(R.string.canar_3g_inquiry));
            adapter.addFragment(new InquiryPayment4G(), getResources().getString(R.string.canar_4g_payment));
            viewPager.setAdapter(adapter);

            // Give the TabLayout the ViewPager
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);


            Intent intent = getIntent();
            // "from_inquiry" marks a return from an inquiry result; a "results_bundle" extra is
            // then required, because a null bundle or a null serviceId makes the calls below throw
            // NullPointerException.
            if (intent.hasExtra("from_inquiry")) {
                Bundle extras = intent.getBundleExtra("results_bundle");
                String serviceId = extras.getString("serviceId");
                contractNo = extras.getString("contractNo");

                // Only this service id switches to tab index 1; any other id leaves the pager on
                // tab 0.
                if (serviceId.equals("000010020128")) {
                    viewPager.setCurrentItem(1);
                }
            }

        }
        // Loaded on every onCreate, whatever releaseVersion holds, so the static prepare methods
        // have labels once this activity has been created.
        responseResourcesStrings = loadResponseStringResources();

    }

    /**
     * Keeps two parallel lists whose entries at the same index form one page: title i belongs to
     * fragment i. addFragment is the only place that appends, so the lists stay the same length
     * and getCount matches both.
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

    /**
     * Builds the JSON-key-to-label map; the keys must match the last segment of the JSONPath
     * expressions used by the prepare methods, or a field gets no label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> map = new HashMap<>();

        map.put("customerName", getResources().getString(R.string.Pay_customerName));
        map.put("accountKey", getResources().getString(R.string.Pay_accountKey));
        map.put("customerRef", getResources().getString(R.string.subscriberNo_result_label));
        map.put("amount", getResources().getString(R.string.amount));
        map.put("fees", getResources().getString(R.string.common_fees));
        map.put("tranTimestamp", getResources().getString(R.string.common_timestamp));

        //3G SERVICE STRINGS
        map.put("unBilled", getResources().getString(R.string.Pay_unbilledAmount));
        map.put("total", getResources().getString(R.string.Pay_totalAmount));
        map.put("lastBillDate", getResources().getString(R.string.Pay_lastbilledDate));
        map.put("contrno", getResources().getString(R.string.Pay_contractNumber));
        map.put("receiptNo", getResources().getString(R.string.Pay_receiptNoHE));
        map.put("receiptId", getResources().getString(R.string.Pay_receipt_number));
        map.put("pan", getResources().getString(R.string.Pan));

        return map;
    }

    /**
     * Builds the 4G result bundle. The responseData parse is only for logging: a JSONException is
     * printed and the bundle is still built from the three path groups.
     */
    public static Bundle prepareInquiry4GResult(SyberAppResults results) {
        String json = results.getJsonResults();

        try {
            JSONObject responseData = new JSONObject(json).getJSONObject("responseData");
            Timber.d("4GResponseData:: %s", responseData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] temp = {"$.responseData.customerName"};
        String[] temp2 = {"$.responseData.accountKey", "$.customerRef", "$.responseData.amount"};
        String[] temp3 = {"$.pan", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(json, temp, temp2, temp3, responseResourcesStrings);
    }

    /**
     * Builds the 3G payment result bundle from the top-level fields plus responseData.receiptNo,
     * using the static label map.
     */
    public static Bundle preparePayment3GResult(SyberAppResults results) {
        String json = results.getJsonResults();

        String[] temp = {"$.customerRef"};
        String[] temp2 = {"$.amount", "$.responseData.receiptNo"};
        String[] temp3 = {"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(json, temp, temp2, temp3, responseResourcesStrings);
    }

    /**
     * Same as the 3G payment bundle, but the middle group adds the card PAN and reads
     * responseData.receiptId instead of receiptNo.
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {
        String json = results.getJsonResults();

        String[] temp = {"$.customerRef"};
        String[] temp2 = {"$.amount", "$.pan", "$.responseData.receiptId"};
        String[] temp3 = {"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(json, temp, temp2, temp3, responseResourcesStrings);
    }


    /**
     * The background flag is cleared before starting Confirm_AppLock, so coming back to this
     * activity after unlocking does not open the lock screen again; super.onResume runs last.
     */
    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();

        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);

        }
        super.onResume();
    }

}
