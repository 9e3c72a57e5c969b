package com.solbenix.activities.payResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The last result and the transaction history, in two tabs. Started after a payment or inquiry
 * (from_pay with syberapp_results) it first saves that result to the files ResultFragment reads;
 * from the home grid it shows the saved last result and opens on the history.
 */
public class PayResultActivity extends AppCompatActivity {

    private void writeFile(String filename, String content) {
        // Writes to the app's private files dir, replacing the file; null content writes an empty
        // file.
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), filename))) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, and the file may be left partly written.
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * A result section as a flat JSON object of its label → value strings; "{}" when absent.
     */
    private String sectionToJSON(Bundle section) {
        JSONObject json = new JSONObject();
        try {
            if (section != null) {
                for (String key : section.keySet()) {
                    // String.valueOf turns every value into a string, and null into "null".
                    json.put(key, String.valueOf(section.get(key)));
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return json.toString();
    }

    /**
     * The first name that is an Activity, for the Pay button of ResultFragment (some screens send
     * a fragment's name); the first non-empty name otherwise.
     */
    private String activityName(String... names) {
        String fallback = "";
        for (String name : names) {
            // Null and empty names are skipped entirely.
            if (name == null || name.isEmpty()) continue;
            if (fallback.isEmpty()) fallback = name;
            try {
                // initialize false loads the class without running its static initialisers.
                if (Activity.class.isAssignableFrom(Class.forName(name, false, getClassLoader()))) return name;
            } catch (ClassNotFoundException e) {
                // An unknown name can still serve as the fallback.
                Timber.d("Not a class: %s", name);
            }
        }
        // Empty when every name is null or empty.
        return fallback;
    }

    private String firstOf(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) return value;
        }
        return "";
    }

    /**
     * Overwrites every result file, so no section of an earlier result mixes into this one.
     */
    private void saveResults(Intent intent, SyberAppResults results) {
        // Without processed results every section is written as {}, so no file keeps an earlier
        // result.
        Bundle processed = results.getProcessedResults() == null ? new Bundle() : results.getProcessedResults();
        // The intent's request takes precedence over the one in the results.
        String request = firstOf(intent.getStringExtra("JsonRequest"), results.getJsonRequest());

        Bundle common = processed.getBundle("common");
        // The title and the Pay button need the service id; the request has it when the reply has not.
        if (common != null && firstOf(common.getString("serviceId")).isEmpty()) {
            try {
                // Changes the Bundle inside results, so commonResults.txt gets the id; optString
                // gives "" when the key is missing.
                common.putString("serviceId", new JSONObject(request).optString("serviceId"));
            } catch (Exception e) {
                Timber.d("No service id in the request");
            }
        }

        writeFile("vip1Results.txt", sectionToJSON(processed.getBundle("vip1")));
        writeFile("vip2Results.txt", sectionToJSON(processed.getBundle("vip2")));
        writeFile("standardResults.txt", sectionToJSON(processed.getBundle("standrad")));
        writeFile("commonResults.txt", sectionToJSON(common));
        writeFile("outerResults.txt", sectionToJSON(processed.getBundle("outer")));

        Bundle error = new Bundle();
        // error may be a boolean or a string; String.valueOf accepts either.
        if ("true".equals(String.valueOf(processed.get("error")))) {
            for (String key : new String[]{"error", "error_code", "error_message_en", "error_message_ar"}) {
                // A missing key is written as an empty string.
                error.putString(key, processed.getString(key, ""));
            }
        }
        // Written as {} when there is no error, replacing an earlier error.
        writeFile("errorResults.txt", sectionToJSON(error));

        writeFile("jsonResults.txt", results.getJsonResults());
        writeFile("jsonRequest.txt", request);
        // Empty when neither the intent nor the results give a class name.
        writeFile("className.txt", activityName(intent.getStringExtra("class_name"), results.getClass_name()));
        // Screens send either methodName or method_name; the first non-empty one wins.
        writeFile("methodName.txt", firstOf(intent.getStringExtra("methodName"),
                intent.getStringExtra("method_name"), results.getMethod_name()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_home2);
        myToolbar.setTitle(getResources().getString(R.string.pay_result_title));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(view -> {
            Intent home = new Intent(this, HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity and closes the screens above it.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        });

        Intent intent = getIntent();
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        // A from_pay start without results is handled like a start from the home grid.
        boolean newResult = intent.getBooleanExtra("from_pay", false) && results != null;
        // Only after a first start: a re-created screen keeps the files it wrote then.
        if (newResult && savedInstanceState == null) {
            saveResults(intent, results);
        }

        // ResultFragment reads the files in onCreateView, so they are written before this.
        final ViewPager vpPager = findViewById(R.id.pager);
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpAdapter.addFragment(new ResultFragment(), getResources().getString(R.string.pay_result_tab_result));
        vpAdapter.addFragment(new HistoryFragment(), getResources().getString(R.string.pay_result_tab_history));
        vpPager.setAdapter(vpAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vpPager);

        // From the home grid the history is the page asked for; it is selected once its view
        // exists, so that it loads when it becomes visible.
        if (!newResult && !intent.getBooleanExtra("check_transaction", false)) {
            vpPager.post(() -> vpPager.setCurrentItem(1));
        }
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The flag is cleared first, so resuming after the lock screen closes does not open it
        // again.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists run in parallel: each title sits at its fragment's position.
         */
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // After re-creation the FragmentManager restores its old fragments, so this runs only
            // for pages it lacks.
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
