/*
 * Screen that asks for a password reset code. onClick checks the network and the phone number,
 * then starts JSONExchange with the number as JSON and RETURN_INTENT as the reply action.
 * LocalMessenger brings the reply back to onReceiveBroadcast. An empty reply starts
 * TimerForeGround and opens ResetPass for the same number; any other reply is shown as the
 * server's error.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.services.TimerForeGround;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset code to the phone (extra "phone", from Login), then
 * opens ResetPass for that phone while TimerForeGround counts down the code's three minutes.
 */
public class ForgetPass extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Action name the JSONExchange reply is broadcast under; it must match the listener registered
     * in onCreate.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.forgetpassword";
    public ProgressView progressView;
    public EditText txtPhone;
    /**
     * The prepared number from the last click, kept so the reply handler starts the timer and
     * ResetPass for the number that was sent, not the field's current text.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.Login_ForgetPassword));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        progressView = findViewById(R.id.progressCircle);
        txtPhone = findViewById(R.id.phone);
        txtPhone.setText(getIntent().getStringExtra("phone"));

        Button forgetPassButton = findViewById(R.id.forgetpass_button);
        forgetPassButton.setOnClickListener(this);

        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    @Override
    public void onClick(View v) {
        if (!HelperFunctions.isNetworkAvailable()) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
            return;
        }
        phone = Validation.preparePhoneNum(txtPhone.getText().toString());
        if (Validation.checkSinglePhone(this, phone)) {
            progressView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, JSONExchange.class);
            intent.putExtra("url", API_URL.FORGETPASSWORD);
            intent.putExtra("json_request", getPartialJSONRequest());
            intent.putExtra("return_intent", RETURN_INTENT);
            startService(intent);
        }
    }

    private String getPartialJSONRequest() {
        JSONObject object = new JSONObject();
        // If the put fails the object stays empty and "{}" is sent.
        try {
            object.put("userIdentifier", phone);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return object.toString();
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The spinner is hidden first so it goes away whatever the reply holds.
        progressView.setVisibility(View.GONE);
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        // A missing results extra gives null, which is handled the same as an empty reply.
        String jsonString = results == null ? null : results.getJsonResults();
        try {
            // An empty reply means the code was sent.
            if (jsonString == null || jsonString.isEmpty()) {
                ContextCompat.startForegroundService(this, new Intent(this, TimerForeGround.class).putExtra("UserId", phone));
                Intent resetPass = new Intent(this, ResetPass.class);
                resetPass.putExtra("UserId", phone);
                startActivity(resetPass);
                // Finishing takes this screen off the back stack, so leaving ResetPass does not
                // return here.
                finish();
            } else {
                // Error replies carry English and Arabic messages and a code; optString gives ""
                // for any that is missing, and a reply that isn't JSON is only logged.
                JSONObject object = new JSONObject(jsonString);
                HelperFunctions.showResponseAlertBilingual(this, object.optString("errorMessageEn"),
                        object.optString("errorMessageAr"), object.optString("errorCode"));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }
}
