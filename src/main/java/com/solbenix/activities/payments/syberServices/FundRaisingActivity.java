package com.solbenix.activities.payments.syberServices;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.FundRaisingItem;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.FundRaisingCustomList;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the fund-raising cases (GET cases/getCasesList), searchable by title and description; a
 * case opens FundRaisingDetails with the case and its organisation.
 * Reply: an array, or {"content": [...]}, of {caseNo, caseTitle, caseDescription, image,
 * bannerImage, numberOfDonations, targetAmount, currentAmount, expirationDate ("yyyy-MM-dd
 * HH:mm:ss"), donationOrganization: {name, description, contactNumber, email, location, logoPath}}.
 */
public class FundRaisingActivity extends AppCompatActivity implements LocalMessenger.OnReceiveBroadcastListener {
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.fundraising";
    public ProgressView progressView;
    public ListView casesList;
    public FundRaisingCustomList adapter;
    public ArrayList<String> organizations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_raising);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_home2);
        myToolbar.setTitle(getResources().getString(R.string.title_fund_Raising));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        progressView = findViewById(R.id.progressCircle);
        casesList = findViewById(R.id.casesList);
        casesList.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's item, since a search changes the positions.
            FundRaisingItem item = adapter.getItem(position);
            Intent details = new Intent(this, FundRaisingDetails.class);
            details.putExtra("fundRaisingCase", item);
            details.putExtra("donationOrganization", organizations.get(adapter.tempFundList.indexOf(item)));
            startActivity(details);
        });

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
        callService();
    }

    private void callService() {
        if (!HelperFunctions.isNetworkAvailable()) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, JSONExchange.class);
        intent.putExtra("url", API_URL.GET_CASES_LIST);
        intent.putExtra("json_request", "{}");
        intent.putExtra("http_method", "GET");
        intent.putExtra("return_intent", RETURN_INTENT);
        startService(intent);
    }

    private void showResults(SyberAppResults results) {
        String response = results == null ? null : results.getJsonResults();
        try {
            JSONArray cases;
            if (response != null && response.trim().startsWith("[")) {
                cases = new JSONArray(response);
            } else {
                JSONObject json = new JSONObject(response == null || response.isEmpty() ? "{}" : response);
                if (json.has("errorCode")) {
                    HelperFunctions.showResponseAlert(this, SuperApplication.get().getLanguage() == 0
                            ? json.optString("errorMessageEn") : json.optString("errorMessageAr"));
                    return;
                }
                cases = json.optJSONArray("content") == null ? new JSONArray() : json.optJSONArray("content");
            }
            ArrayList<FundRaisingItem> items = new ArrayList<>();
            organizations.clear();
            for (int i = 0; i < cases.length(); i++) {
                JSONObject c = cases.getJSONObject(i);
                items.add(new FundRaisingItem(c.optString("caseTitle"), c.optString("caseDescription"),
                        c.optInt("caseNo"), c.optString("image", null), c.optString("numberOfDonations"),
                        c.optInt("targetAmount"), c.optInt("currentAmount"), c.optString("bannerImage", null),
                        c.optString("expirationDate")));
                JSONObject organization = c.optJSONObject("donationOrganization");
                organizations.add(organization == null ? "{}" : organization.toString());
            }
            if (items.isEmpty()) {
                HelperFunctions.showResponseAlert(this, getResources().getString(R.string.fund_raising_no_cases));
            }
            adapter = new FundRaisingCustomList(this, items);
            casesList.setAdapter(adapter);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        progressView.setVisibility(View.GONE);
        showResults(intent.getParcelableExtra("syberapp_results"));
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
