package com.solbenix.activities.management.createProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import timber.log.Timber;

/**
 * Screen that sets a 4-character IPIN using a token, then goes to BalanceInquiry on success;
 * skipping goes straight to HomeActivity.
 */
public class UpdateProGenerateIPInToken extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    // initialising EditText and buttons
    public EditText ipinTextView, confirmedIpinTextView, tokenTextView;
    public Button confirmButton, skip;
    public Intent intent;
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.generateipintoken";
    public ProgressView progressView;
    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_generate_ipin_token);

        TextInputLayout ipinLayout = findViewById(R.id.ipin_generate_layout);
        ipinLayout.setHint(getResources().getString(R.string.iPIN));

        TextInputLayout confirmIpinLayout = findViewById(R.id.confirm_ipin_generate_layout);
        confirmIpinLayout.setHint(getResources().getString(R.string.iPIN_confirm));

        TextInputLayout tokenLayout = findViewById(R.id.generate_ipin_token_layout);
        tokenLayout.setHint(getResources().getString(R.string.title_activity_Token));

        // Finding view by ID
        this.ipinTextView = findViewById(R.id.ipin_generate);
        this.confirmedIpinTextView = findViewById(R.id.confirm_ipin_generate);
        this.tokenTextView = findViewById(R.id.generate_ipin_token);
        this.progressView = findViewById(R.id.progressCircle);

        this.confirmButton = findViewById(R.id.confirm_gtoken_button);
        this.confirmButton.setOnClickListener(this);

        // skip this activity and go to the home screen
        this.skip = findViewById(R.id.skip);
        this.skip.setOnClickListener(this);

        // listen for the service results
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_gtoken_button:

                // if all IPINs and the token are valid, send the request
                if (ValidateIPINs() && Validation.checkNotEmpty(this,tokenTextView.getText().toString(),R.string.token_not_empty)) {
                    if (HelperFunctions.isNetworkAvailable()) {
                        // A repeat press while a request is still waiting for its reply only shows
                        // a wait message. isResultsReceived is cleared with each request, so only
                        // the request in flight blocks.
                        if (isRequestSent && !isResultsReceived) {
                            Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                        } else {
                            progressView.setVisibility(View.VISIBLE);
                            // send the generate IPIN request
                            Intent JService = new Intent(this, JSONExchange.class);
                            JService.putExtra("url", getURL());
                            JService.putExtra("json_request", getPartialJSONRequest());
                            JService.putExtra("return_intent", RETURN_INTENT);
                            startService(JService);
                            isRequestSent = true;
                            isResultsReceived = false;
                        }
                    } else {
                        // if no internet connection then display error
                        HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
                    }
                }
                break;
            case R.id.skip:
                // if you want to skip this activity directly go to home screen
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }

    private boolean ValidateIPINs() {
        String ipin = ipinTextView.getText().toString();
        String confirmedIpin = confirmedIpinTextView.getText().toString();

        if(Validation.checkNotEmpty(this,ipin,R.string.generate_ipin_check_ipin) && Validation.checkNotEmpty(this,confirmedIpin,R.string.generate_ipin_check_confirmed_ipin)){
            if(ipin.length() != 4){
                HelperFunctions.showResponseAlert(this, getResources().getString(R.string.generate_ipin_check_length));
                return false;
            }
            if(!ipin.equals(confirmedIpin)){
                HelperFunctions.showResponseAlert(this, getResources().getString(R.string.generate_ipin_check_equality));
                return false;
            }
            return true;
        }
        return false;
    }

    private String getPartialJSONRequest() {

        // Transaction ID Generation
        UUID tranId = UUID.randomUUID();
        // to get the intent details
        intent = getIntent();

        // JSON request generation
        String JSONRequest = null;
        JSONObject JObject = new JSONObject();

        try {
            // attaching the values with their parameter in request
            JObject.put("tranTimestamp", getTimeStamp());
            JObject.put("transactionId", tranId);
            JObject.put("serviceId", "001002000355");
            JObject.put("authType", "10");
            // pan and expDate come from the extras of the intent that started this activity; if
            // they are absent, those JSON keys are omitted.
            JObject.put("pan", intent.getStringExtra("pan"));
            JObject.put("expDate", intent.getStringExtra("expDate"));
            JObject.put("iPIN", Encryption.encryptGenerateIPIN(ipinTextView.getText().toString(), tranId));
            JObject.put("confirmedIPIN", Encryption.encryptGenerateIPIN(confirmedIpinTextView.getText().toString(),tranId));
            JObject.put("generateIPinToken", Encryption.encryptGenerateIPIN(tokenTextView.getText().toString(), tranId));

            // final JSON form
            JSONRequest = JObject.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return JSONRequest;
    }

    // time stamp generator
    private String getTimeStamp() {
        // "HH" is the 24-hour clock, so 13:05 and 01:05 give different timestamps.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdfDate.format(new Date());
    }

    private void showResults(SyberAppResults syberAppResults) {
        // getting the response JSON
        String JSONResults = syberAppResults.getJsonResults();

        try {

            JSONObject JObjectResults = new JSONObject(JSONResults);

            // if the response JSON contains error code as parameter, then the error is notified in alert
            // if no error then toast message is displayed to notify that the IPIN has been generated successfully and proceed to balance inquiry
            if (!JObjectResults.has("errorCode")) {
                Toast.makeText(this, getResources().getText(R.string.ipin_generated_succesfully), Toast.LENGTH_LONG).show();
                Intent authenticateActivity = new Intent(this, BalanceInquiry.class);
                authenticateActivity.putExtra("updateProfile","balanceInquiry");
                startActivity(authenticateActivity);
                finish();
            } else if (JObjectResults.has("errorCode")) {
                HelperFunctions.showResponseAlertBilingual(this, JObjectResults.getString("errorMessageEn"), JObjectResults.getString("errorMessageAr"), JObjectResults.getString("errorCode"));
            }

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Marks the reply as received, which allows the confirm button to send a new request.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);
        showResults(intent.getParcelableExtra("syberapp_results"));
    }

    private String getURL() {
        // return the url of the web service provider
        return API_URL.GENERATE_IPIN_COMPLITION;
    }
}
