/*
 * Hosts the Sudani ADSL screen: a toolbar, a help button and a two-tab pager with the bill inquiry
 * and bill payment fragments. When the intent carries from_inquiry it opens the payment tab, the
 * same cue BillPaymentFragment uses to prefill its fields. Three static prepare methods turn a
 * SyberAppResults JSON reply into a Bundle. Each passes three groups of JSONPath expressions to
 * HelperFunctions.parseBundleResultsJSONPath together with the static label map. onCreate fills
 * that map, so they need onCreate to have run once. onResume opens the app-lock screen when the
 * app returns from the background.
 */
package com.solbenix.activities.payments.sudani;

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
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SudaniADSL extends AppCompatActivity {
    public ImageView help;
    /**
     * Read by the static prepare methods; null until onCreate first runs, then replaced on each
     * onCreate.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Each group lists alternative paths for one part of the reply. billedAmount, BillAmount and
     * billAmount cover the different key spellings a reply may use. The groups are passed by
     * position, so their order in the call matters.
     */
    public static Bundle prepareCardInquiryResult(SyberAppResults results) {
        String[] billAmount = { "$.responseData.billedAmount", "$.responseData.BillAmount",
                "$.responseData.billAmount", "$.paymentInfo.MPHONE" };
        String[] customerName = { "$.responseData.contractNumber", "$.responseData.SubscriberID" };
        String[] options = { "$.responseData.totalAmount", "$.responseData.lastInvoiceDate",
                "$.responseData.last4Digits", "$.responseData.total", "$.tranTimestamp" };

        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), billAmount, customerName, options, responseResourcesStrings);
    }

    /**
     * Matches the method_name BillPaymentFragment sends on the card path.
     */
    public static Bundle prepareCardPaymentResult(SyberAppResults results) {
        String[] identifiers = { Validation.preparePhoneNum("$.paymentInfo.MPHONE") };
        String[] amounts = { "$.amount", "$.responseData.subNewBalance" };
        String[] options = { "$.responseData.receiptNo", "$.responseData.SubscriberID",
                "$.responseData.billAmount", "$.tranTimestamp", "$.fees" };

        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), identifiers, amounts, options, responseResourcesStrings);
    }

    /**
     * Matches the method_name sent on the wallet path; the wallet number and amounts come from the
     * request fields echoed in the reply.
     */
    public static Bundle prepareMWPaymentResult(SyberAppResults results) {
        String[] identifiers = { "$.mobileWalletNumber" };
        String[] amounts = { "$.paymentInfo.MPHONE", "$.amount" };
        String[] options = { "$.tranTimestamp", "$.fees" };

        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), identifiers, amounts, options, responseResourcesStrings);
    }

    /**
     * Same key-to-label pairs as the fragment's map, so both static maps resolve the same response
     * fields.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseStrings = new HashMap<>();
        responseStrings.put("receiptNo", getResources().getString(R.string.Pay_ReceiptNumber));
        responseStrings.put("SubscriberID", getResources().getString(R.string.Pay_SubscriberID));
        responseStrings.put("billAmount", getResources().getString(R.string.Pay_billAmount));
        responseStrings.put("subNewBalance", getResources().getString(R.string.Pay_subNewBalance));
        responseStrings.put("amount", getResources().getString(R.string.amount));
        responseStrings.put("pan", getResources().getString(R.string.Pan));
        responseStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseStrings.put("totalAmount", getResources().getString(R.string.Pay_TotalAmount));
        responseStrings.put("billedAmount", getResources().getString(R.string.Pay_billedAmount));
        responseStrings.put("lastInvoiceDate", getResources().getString(R.string.Pay_lastInvoiceDate));
        responseStrings.put("contractNumber", getResources().getString(R.string.Pay_contractNumber));
        responseStrings.put("last4Digits", getResources().getString(R.string.Pay_last4Digits));
        responseStrings.put("unbilledAmount", getResources().getString(R.string.Pay_unbilledAmount));
        responseStrings.put("total", getResources().getString(R.string.Pay_TotalAmount));
        responseStrings.put("BillAmount", getResources().getString(R.string.Pay_billAmount));
        responseStrings.put("identifier", getResources().getString(R.string.Pay_PhoneWallet));
        responseStrings.put("MPHONE", getResources().getString(R.string.Pay_PhoneNumber));
        responseStrings.put("fees", getResources().getString(R.string.common_fees));
        responseStrings.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));

        return responseStrings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudani_adsl);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.title_sudaniADSL));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));


        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        help = (ImageView) findViewById(R.id.help);
        // The help dialog takes this activity as its context.
        help.setOnClickListener(view -> new HelpMessages().showAlert(this, getResources().getString(R.string.help_closeBTN), "Sudani Group"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The order of addFragment calls fixes the tab positions: 0 is inquiry and 1 is payment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BillInquiryFragment(), getResources().getString(R.string.telecom_billinquiry_service));
        adapter.addFragment(new BillPaymentFragment(), getResources().getString(R.string.telecom_billpayment_service));
        viewPager.setAdapter(adapter);

        TabLayout services = (TabLayout) findViewById(R.id.services);
        services.setupWithViewPager(viewPager);

        Intent mIntent = getIntent();

        // coming back from an inquiry opens the payment tab
        if (mIntent.hasExtra("from_inquiry")) {
            // Index 1 depends on the payment fragment being added second above.
            services.getTabAt(1).select();
        }

        // Filled at the end of onCreate, after the pager is set up.
        responseResourcesStrings = loadResponseStringResources();
    }

    /**
     * Keeps fragments and titles in two parallel lists. Each addFragment appends to both, so
     * position i gives the matching fragment and title.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored instance on each call; a position outside the list throws
            // IndexOutOfBoundsException.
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
    @Override
    public void onResume() {
        // The flag is cleared before the lock screen starts, so later resumes skip it unless the
        // app goes to the background again. The check runs before super.onResume.
        SuperApplication superApplication = SuperApplication.get();
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
