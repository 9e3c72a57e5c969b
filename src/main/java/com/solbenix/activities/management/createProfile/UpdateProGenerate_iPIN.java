/*
 * Collects a card number, expiry date and phone number, checks them, and posts a request to the
 * JSONExchange service. The reply returns as a broadcast and either opens
 * UpdateProGenerateIPInToken or shows an error. onCreate wires the views and registers with
 * LocalMessenger under RETURN_INTENT. onClick validates the input and starts the service, and
 * onReceiveBroadcast hands the reply to showResults. The isRequestSent and isResultsReceived
 * flags, shared by onClick and onReceiveBroadcast, block a second send while one is pending.
 * checkPhone must succeed before getPartialJSONRequest runs, because it is what fills
 * fullMobileNumber.
 */
package com.solbenix.activities.management.createProfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import timber.log.Timber;

public class UpdateProGenerate_iPIN extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Action key given to JSONExchange as "return_intent" and used for the LocalMessenger
     * registration, so replies for this screen reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.generateipin";


    public ImageView arrowDown2;

    public EditText txtpan;
    public EditText txtExpdate;

    public ProgressView progressView;

    /**
     * Set only by checkPhone when the entered text yields a number, then read by
     * getPartialJSONRequest as phoneNumber.
     */
    public String fullMobileNumber;
    public EditText txtPhone;
    public ImageView help;

    public Button skip;


    /**
     * Both start false, so the first tap sends. While isRequestSent is true and isResultsReceived
     * is false, onClick shows a wait toast instead of sending again.
     */
    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_intro_generate_ipin);

        Button generate_iPIN_button = findViewById(R.id.generate_iPIN_button);
        generate_iPIN_button.setOnClickListener(this);

        txtPhone = findViewById(R.id.phone);
        TextInputLayout txt_Mobile = findViewById(R.id.phone_layout);
        txt_Mobile.setHint(getResources().getString(R.string.label_phone));

        arrowDown2 = findViewById(R.id.arrowdown2);

        TextInputLayout txtpan_layout = findViewById(R.id.pan_layout);
        TextInputLayout txtexpDate_layout = findViewById(R.id.expDate_layout);

        progressView = findViewById(R.id.progressCircle);

        ImageView arrowDown = findViewById(R.id.arrowdown);

        txtpan = findViewById(R.id.txt_pan);

        txtExpdate = findViewById(R.id.ExpDate);
        txtExpdate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the expiry date is set only through the
        // calendar opened by the listeners below.
        txtExpdate.setInputType(InputType.TYPE_NULL);

        txtExpdate.setOnClickListener(v -> {
            try {
                HelperFunctions.showCalender(UpdateProGenerate_iPIN.this, txtExpdate);
            } catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        });

        // In touch mode the first tap on an EditText gives it focus without delivering a click, so
        // this listener opens the calendar on that tap.
        txtExpdate.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(UpdateProGenerate_iPIN.this, txtExpdate);
            }
        });

        arrowDown2.setOnClickListener(view -> GetEntities.loadPhones(UpdateProGenerate_iPIN.this, txtPhone));

        skip = findViewById(R.id.skip);
        skip.setOnClickListener(this);

        txtpan_layout.setHint(getResources().getString(R.string.changeIpin_pan));
        txtexpDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        arrowDown.setOnClickListener(view -> GetEntities.loadCards(UpdateProGenerate_iPIN.this, txtpan, txtExpdate));

        // Passes both fields at start-up so the helper can fill them; the arrowDown listener above
        // offers the same fields through loadCards.
        GetEntities.getPANs(UpdateProGenerate_iPIN.this, txtpan, txtExpdate);

        // Registering in onCreate means the listener is already in place before onClick can start
        // the service.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        // Skip opens HomeActivity and finishes this screen, so Back does not return here.
        switch (view.getId()) {
            case R.id.skip:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case R.id.generate_iPIN_button:
                // The checks run left to right with &&, so only the first failing one shows its
                // alert, and checkPhone runs only when the card and date pass.
                if (Validation.checkCard(UpdateProGenerate_iPIN.this, txtpan.getText().toString()) &&
                        Validation.checkNotEmpty(this, txtExpdate.getText().toString(), R.string.generate_ipin_check_expdate) &&
                        checkPhone(txtPhone.getText().toString())) {

                    if (HelperFunctions.isNetworkAvailable()) {
                        if (isRequestSent && !isResultsReceived)
                            Toast.makeText(UpdateProGenerate_iPIN.this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                        else {
                            if (Validation.checkCard(this, txtpan.getText().toString())) {
                                progressView.setVisibility(View.VISIBLE);
                                Intent intent = new Intent(this, JSONExchange.class);
                                intent.putExtra("url", getURL());
                                intent.putExtra("json_request", getPartialJSONRequest());

                                intent.putExtra("return_intent", RETURN_INTENT);

                                startService(intent);
                                // Resetting isResultsReceived to false re-arms the pending gate
                                // for this new request until its reply arrives.
                                isRequestSent = true;
                                isResultsReceived = false;
                            }
                        }
                    } else
                        HelperFunctions.showResponseAlert(UpdateProGenerate_iPIN.this, getResources().getString(R.string.No_InterntConnection));

                }
        }
    }

    /**
     * Returns false and shows an alert when the text is empty or
     * HelperFunctions.getFullMobileNumber returns null. Otherwise it stores the returned number
     * and returns true.
     */
    private boolean checkPhone(String text) {
        boolean ret = true;

        if (text.isEmpty()) {
            ret = false;
            HelperFunctions.showResponseAlert(UpdateProGenerate_iPIN.this, getResources().getString(R.string.generate_ipin_check_phone_empty));
        } else {
            String number = HelperFunctions.getFullMobileNumber(text);
            if (number == null) {
                ret = false;
                HelperFunctions.showResponseAlert(UpdateProGenerate_iPIN.this, getResources().getString(R.string.generate_ipin_check_phone));
            } else {
                fullMobileNumber = number;
            }
        }
        return ret;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Marks the request finished before parsing, so the user can send again even when the
        // reply carries an error.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);

        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        showResults(results);
    }

    private void showResults(SyberAppResults results) {
        String _json_result = results.getJsonResults();

        try {
            JSONObject jObj = new JSONObject(_json_result);
            // A reply without an errorCode key counts as success: the typed expiry and pan are
            // forwarded and this screen finishes. On failure getString needs all three error keys.
            // If any is absent it throws, the catch below only logs, and no alert is shown.
            if (!jObj.has("errorCode")) {

                Intent intent = new Intent(getApplicationContext(), UpdateProGenerateIPInToken.class);
                intent.putExtra("expDate", txtExpdate.getText().toString());
                intent.putExtra("pan", txtpan.getText().toString());
                startActivity(intent);
                finish();

            } else {
                String errorMessageEn = jObj.getString("errorMessageEn");
                String errorMessageAr = jObj.getString("errorMessageAr");
                String errorCode = jObj.getString("errorCode");
                HelperFunctions.showResponseAlertBilingual(UpdateProGenerate_iPIN.this, errorMessageEn, errorMessageAr, errorCode);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Each call makes a new random UUID, so every send carries a fresh transactionId. If building
     * the JSON throws, the method logs and returns null, and that null is what onClick puts in the
     * intent.
     */
    private String getPartialJSONRequest() {

        String jsonRequest = null;
        UUID _uid = UUID.randomUUID();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tranTimestamp", getTimeStamp());
            jObj.put("transactionId", _uid);
            jObj.put("serviceId", "001002000355");
            jObj.put("authType", "10");
            jObj.put("pan", txtpan.getText().toString());
            jObj.put("expDate", txtExpdate.getText().toString());
            jObj.put("phoneNumber", fullMobileNumber);

            jsonRequest = jObj.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    private String getTimeStamp() {
        // Get Transmission date and time
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return df.format(new Date());
    }

    public static String getURL() {
        return API_URL.GENERATE_IPIN;
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // After the app was in the background, the flag is cleared first and Confirm_AppLock is
        // started. Clearing it first keeps the lock screen from opening again when this activity
        // resumes after the lock closes.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
