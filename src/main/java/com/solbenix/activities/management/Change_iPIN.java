/*
 * Changes a card's iPIN. onCreate wires the form, makes the expiry field calendar-driven, hands
 * the PAN and expiry fields to GetEntities, and registers with LocalMessenger under RETURN_INTENT.
 * The change button checks connectivity, a pending-request guard and three Validation checks, then
 * starts JSONExchange with a JSON body. In that body the old and new iPIN are encrypted with a
 * fresh UUID that is also sent as transactionId. isRequestSent and isResultsReceived block a
 * second submission until onReceiveBroadcast marks the reply received and passes it to
 * showResults.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.UUID;

import org.json.JSONObject;
import timber.log.Timber;

public class Change_iPIN extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Static, so the endpoint is available without an instance; it returns the CHANGE_IPIN
     * constant with nothing appended.
     */
    public static String getURL() {
        return API_URL.CHANGE_IPIN;
    }

    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.changeipin";

    public ImageView help;
    public EditText txtoldiPIN;
    public EditText txtnewiPIN;
    public EditText confirmNewPIN;
    public EditText txtpan;
    public EditText txtExpdate;
    public ProgressView progressView;
    /**
     * These two flags form the submit guard. At start both are false, so a request can go. After
     * sending they are true/false, and taps get a please-wait toast. After the reply both are
     * true, and the next request is allowed.
     */
    public boolean isRequestSent = false;
    public boolean isResultsReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_change_ipin);

        Button btnChangeiPIN = findViewById(R.id.changeiPIN_button);

        btnChangeiPIN.setOnClickListener(this);

        //Toolbar setup
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.change_ipin_title));
        // Back navigation returns to the previous screen instead of starting a new activity.
        toolbar.setNavigationOnClickListener((View v) -> onBackPressed());
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        //Help setup
        help = findViewById(R.id.help);
        help.setOnClickListener((View v) -> {
            // The help alert is keyed by the same string that is sent as serviceId in the request
            // body.
            new HelpMessages().showAlert(Change_iPIN.this, getResources().getString(R.string.help_closeBTN), "000009001005");
        });

        //-Toolbar setup
        TextInputLayout lblnewiPIN = findViewById(R.id.newPIN_layout);
        TextInputLayout lbloldiPIN = findViewById(R.id.oldPIN_layout);
        TextInputLayout lblpan = findViewById(R.id.pan_layout);
        TextInputLayout lblExpDate = findViewById(R.id.expDate_layout);
        TextInputLayout lblconfNXWIPIN = findViewById(R.id.confirm_newPIN_layout);

        // fields definition
        progressView = findViewById(R.id.progressCircle);
        ImageView imgArrowDown = findViewById(R.id.arrowdown);
        txtnewiPIN = findViewById(R.id.txt_new_pin);
        txtoldiPIN = findViewById(R.id.txt_old_pin);
        txtpan = findViewById(R.id.txt_pan);
        confirmNewPIN = findViewById(R.id.txt_confirm_new_pin);
        txtExpdate = findViewById(R.id.ExpDate);

        //expDate calender
        txtExpdate.setClickable(true);
        // TYPE_NULL stops keyboard typing, so the date is set through showCalender, which opens
        // both on click and on gaining focus.
        txtExpdate.setInputType(InputType.TYPE_NULL);
        txtExpdate.setOnClickListener((View v) -> {
            try {
                HelperFunctions.showCalender(this, txtExpdate);
            } catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        });
        txtExpdate.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this, txtExpdate);
            }
        });
        // end of expDate calender

        txtnewiPIN.setGravity(Gravity.START);
        txtoldiPIN.setGravity(Gravity.START);
        txtpan.setGravity(Gravity.START);

        //Setting hints
        lblnewiPIN.setHint(getResources().getString(R.string.changeIpin_newiPIN));
        lbloldiPIN.setHint(getResources().getString(R.string.changeIpin_oldiPIN));
        lblconfNXWIPIN.setHint(getResources().getString(R.string.changeIpin_confirm_newiPIN));
        lblpan.setHint(getResources().getString(R.string.changeIpin_pan));
        lblExpDate.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        //arrow for pan list
        imgArrowDown.setOnClickListener((View v) ->
                GetEntities.loadCards(this, txtpan, txtExpdate)
        );

        // The PAN and expiry fields are handed to GetEntities at startup; the arrow icon passes
        // the same pair to loadCards.
        GetEntities.getPANs(this, txtpan, txtExpdate);

        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeiPIN_button:
                if (HelperFunctions.isNetworkAvailable()) {
                    // When a request is already in flight, the click ends with a toast, and the
                    // break leaves the switch without validating.
                    if (isRequestSent && !isResultsReceived) {
                        Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                        break;
                    }
                    final String pan = txtpan.getText().toString();
                    final String oldIPIN = txtoldiPIN.getText().toString();

                    // The checks short-circuit in the order card, current PIN, new PIN, so only
                    // the first failing check runs. The flags are set only after the service has
                    // been started.
                    if (Validation.checkCard(this, pan) && Validation.checkCurrentPIN(this, oldIPIN) && Validation.checkNewPIN(this, txtnewiPIN.getText().toString(), confirmNewPIN.getText().toString())) {
                        progressView.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(this, JSONExchange.class);
                        intent.putExtra("url", getURL());
                        intent.putExtra("json_request", getPartialJSONRequest());
                        intent.putExtra("return_intent", RETURN_INTENT);
                        startService(intent);
                        isRequestSent = true;
                        isResultsReceived = false;
                    }
                } else {
                    HelperFunctions.showResponseAlert(Change_iPIN.this,
                            getResources().getString(R.string.No_InterntConnection));
                }
                break;
        }
    }

    private String getPartialJSONRequest() {

        // One UUID per request. It is passed to both encryptIPIN calls and also stored as
        // transactionId, so both encrypted PINs and the transaction id share the same value.
        UUID uuid = UUID.randomUUID();

        JSONObject jRequest = new JSONObject();

        String strRequest = null;

        try {
            jRequest.put("pan", txtpan.getText().toString());
            jRequest.put("iPIN", Encryption.encryptIPIN(txtoldiPIN.getText().toString(), uuid));
            jRequest.put("newIPIN", Encryption.encryptIPIN(txtnewiPIN.getText().toString(), uuid));
            jRequest.put("expDate", txtExpdate.getText().toString());
            jRequest.put("transactionId", uuid);
            jRequest.put("serviceId", "000009001005");

            // get the JsonObject as a String-object
            strRequest = jRequest.toString();
        } catch (Exception e) {
            // On failure the error is logged and null is returned, and that null becomes the
            // json_request extra.
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return strRequest;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Process JSON results.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);

        SyberAppResults p = intent.getParcelableExtra("syberapp_results");
        showResults(p);
    }

    private void showResults(SyberAppResults p) {

        String strResults = p.getJsonResults();

        try {
            // An empty or non-JSON reply makes this constructor throw, and the exception is caught
            // and logged with no alert. A reply without errorCode counts as success: the
            // completion alert is shown and the screen is left through onBackPressed.
            JSONObject jResponse = new JSONObject(strResults);
            if (!jResponse.has("errorCode")) {
                HelperFunctions.showResponseAlert(this,
                        getResources().getString(R.string.change_ipin_complete));
                onBackPressed();
            } else {

                // getString throws if either message key is missing, so a reply with errorCode but
                // no messages is only logged.
                final String errorMessageEn = jResponse.getString("errorMessageEn");
                final String errorMessageAr = jResponse.getString("errorMessageAr");
                final String errorCode = jResponse.getString("errorCode");

                HelperFunctions.showResponseAlertBilingual(this, errorMessageEn, errorMessageAr, errorCode);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onResume() {
        // The background flag is cleared before Confirm_AppLock is launched, so the next resume
        // does not launch it again; all of this happens before super.onResume.
        SuperApplication superApplication = SuperApplication.get();
        boolean isGoingToBackground = superApplication.isAppInBackground();
        if (isGoingToBackground) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
