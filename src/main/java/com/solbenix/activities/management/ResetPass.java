package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Activity that lets the user reset their password using a token.
 */
public class ResetPass extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.resetpassword";
    public ProgressView progressView;
    public EditText txtPass, txtConfPass, txtToken;
    public String userId;
    public TextView timer;

    /**
     * Gets the URL for ResetPass.
     *
     * @return Returns the URL for ResetPass.
     */
    public static String getURL() {
        return API_URL.RESETPASSWORD;
    }

    /**
     * Occurs when the user clicks on an item in screen.
     *
     * @param v Indicates what the user clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetpass_button:
                callService();
                break;
        }
    }

    /**
     * Gets called when the activity is created.
     *
     * @param savedInstanceState A saved instance containing saved data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpass);

        progressView = (ProgressView) findViewById(R.id.progressCircle);
        txtPass = (EditText) findViewById(R.id.password);
        txtConfPass = (EditText) findViewById(R.id.confpassword);
        txtToken = (EditText) findViewById(R.id.token);
        timer = (TextView)findViewById(R.id.timer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        txtConfPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key, where an event is present, and the soft
                // keyboard's Done action, where the event can be null. Returning false lets the
                // default editor handling still run.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE)
                    callService();
                return false;
            }
        });

        Button ResetPass_Button = (Button) findViewById(R.id.resetpass_button);
        ResetPass_Button.setOnClickListener(this);
        ResetPass_Button.setText(getResources().getString(R.string.ResetPass_Password_BTN));

        // Counts down three minutes (180000 ms) in one-second ticks and only updates the label;
        // nothing is blocked when it reaches zero. The hour field is fixed at "00" since three
        // minutes never reaches it.
        new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished)
            {
                // At 125000 ms left this shows "00 : 02 : 05": minutes mod 60 is 2 and seconds mod
                // 60 is 5.
                String str = String.format(Locale.getDefault(), "00 : %02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                timer.setText(str);
            }

            public void onFinish() {
                timer.setText("");
            }
        }.start();

        // Registers this activity for the broadcast that JSONExchange sends back under
        // RETURN_INTENT, so the reply arrives in onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a request to the web service to reset the user's password,
     * or shows an alert when there is no network connection.
     */
    private void callService() {
        String Token = "", Pass = "", ConfPass = "";

        if (HelperFunctions.isNetworkAvailable()) {

            //read user id from previous intent
            Bundle bundle = getIntent().getExtras();
            try{
                // A missing extras bundle throws here and is swallowed, so userId keeps its
                // earlier value, which is null on the first attempt, and is then sent as is.
                userId = bundle.getString("UserId");
            }catch (NullPointerException e){

            }
            Token = txtToken.getText().toString();
            Pass = txtPass.getText().toString();
            ConfPass = txtConfPass.getText().toString();


            // The checks run in order and stop at the first failure, so only one alert is shown at
            // a time: empty or short password, then mismatch, then token.
            if (validatePassword( Pass) &&
                    validateConfirmPassword( Pass, ConfPass) &&
                    validateToken(Token))
            {

                // The spinner stays visible until a broadcast comes back; onReceiveBroadcast is
                // the only place that hides it.
                progressView.setVisibility(ProgressView.VISIBLE);
                Intent intent = new Intent(ResetPass.this, JSONExchange.class);
                intent.putExtra("url", getURL());
                // The request body is built again from the text fields rather than from the values
                // just validated, so it matches them only as long as nothing changes in between.
                intent.putExtra("json_request", getPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_INTENT);
                startService(intent);
            }

        } else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Gets the JSON request that will be used to reset the password.
     *
     * @return Returns the JSON request that will be used to reset the password.
     */
    private String getPartialJSONRequest() {

        JSONObject object = new JSONObject();

        String jsonParamsString = null;

        try {
            object.put("userIdentifier", userId);
            object.put("token", txtToken.getText().toString());
            object.put("password", txtPass.getText().toString());
            object.put("confirmedPassword", txtConfPass.getText().toString());
            jsonParamsString = object.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        // Returns null if building the JSON fails, and that null is passed to the service as the
        // request.
        return jsonParamsString;
    }

    /**
     * Displays the results retrieved from the web service.
     *
     * @param syberAppResults Represents a collection of results.
     */
    private void showResults(SyberAppResults syberAppResults) {
        String jsonString = syberAppResults.getJsonResults();

        try {

            // An empty reply body counts as success: the user is sent to Login and this screen
            // closes. Any non-empty body is read as an error object.
            if (jsonString == null || jsonString.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.message_ResetPass), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, Login.class));
                this.finish();
            } else {

                JSONObject object = new JSONObject(jsonString);

                // Throws, and is then only logged with no alert, when any of the three error
                // fields is absent.
                HelperFunctions.showResponseAlertBilingual(this, object.getString("errorMessageEn"), object.getString("errorMessageAr"), object.getString("errorCode"));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Validates a password and its confirmation.
     *
     * @param Pass     Represents the password the user would like to use.
     * @param ConfPass Represents the confirmation of the password the user would like to use.
     * @return Returns true if the password and its confirmation match, otherwise returns false.
     */
    private boolean validateConfirmPassword(String Pass, String ConfPass) {
        boolean result = true;

        if (!Pass.equals(ConfPass)) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.Req_ConfirmPassword_Validation));
            result = false;
        }

        return result;
    }

    /**
     * Validates a password that the user would like to use.
     *
     * @param Pass Represents the password that the user would like to use.
     * @return Returns true if the password is valid, otherwise returns false.
     */
    private boolean validatePassword(String Pass) {
        boolean result = true;

        if (Pass == null || Pass.equals("")) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.ResetPass_Password_Validation_Empty));
            result = false;
        } else if (Pass.length() < 6) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.ResetPass_Password_Validation_Length));
            result = false;
        }

        return result;
    }
    /**
     * Checks that the reset token is present and at least 4 characters, showing an alert and
     * returning false otherwise.
     */
    private boolean validateToken(String Token) {
        boolean result = true;

        if (Token == null || Token.equals("")) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.ResetPass_Token_Validation_Empty));
            result = false;
        } else if (Token.length() < 4) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.ResetPass_Token_Validation_Length));
            result = false;
        }

        return result;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        progressView.setVisibility(ProgressView.GONE);
        // Returns null when the extra is missing, and showResults would then fail on it.
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        showResults(results);
    }
}
