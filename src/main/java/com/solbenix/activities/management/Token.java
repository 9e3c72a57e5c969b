/*
 * Drives the token confirmation step of registration. The user types a token, which is posted with
 * the registration id to the JSONExchange service, and each reply comes back as a local broadcast
 * that onReceiveBroadcast routes by action. A confirmed token stores the returned user and role
 * ids, then requests initialization data. That reply supplies gateway public keys and service
 * fees, which are saved with the user to the local database before AppLock opens and this screen
 * closes. A 90-second countdown limits entry: when it ends only the resend button remains, and a
 * successful resend restores the input and restarts the countdown.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.createProfile.AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.ServiceFees;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class Token extends AppCompatActivity implements View.OnClickListener , LocalMessenger.OnReceiveBroadcastListener{

    public EditText conToken;
    public Button tokenBtn, resendBtn;
    /**
     * Read from the "id" extra, or 0 when the extra is absent; sent as a string in both the
     * verification and resend requests.
     */
    public Long registrationId;
    /**
     * Assigned from the verification reply and later read by processInitializationResponse, which
     * attaches the service fees and stores it.
     */
    public User user;
    /**
     * Kept so onDestroy can cancel it; refreshRsendTimer replaces it with a fresh instance.
     */
    public CountDownTimer countDownTimer;
    public TextView timer;
    public RelativeLayout token_layout;

    /**
     * These actions serve both as the service's return_intent and as LocalMessenger keys, so each
     * reply reaches the matching branch in onReceiveBroadcast.
     */
    public static final String RETURN_INTENT_TOKEN_CONFIRM = "com.solbenix.app.broadcast.register.token";
    public static final String RETURN_INTENT_TOKEN_RESENT = "com.solbenix.app.broadcast.register.token.resend";
    public static final String RETURN_INTENT_TOKEN_INITIALIZATION = "com.solbenix.app.broadcast.register.token.initialization";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        conToken = findViewById(R.id.token);
        token_layout = findViewById(R.id.token_layout);
        timer = findViewById(R.id.timer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        registrationId = getIntent().getLongExtra("id",0);
        tokenBtn = findViewById(R.id.confirm_button);
        resendBtn = findViewById(R.id.resendToken_button);
        // 90000 ms in total with a tick every 1000 ms, so the label counts down from 01:30 once
        // per second.
        countDownTimer = new CountDownTimer(90000,1000)
        {
            // When time runs out, the token input and confirm button are hidden and only resend is
            // left, so nothing more can be submitted until a resend succeeds.
            public void onFinish()
            {
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");
            }
            public void onTick(long millis)
            {
                // Minutes and seconds are each taken modulo 60 and the hours slot is fixed at 00.
                // For 75000 ms left, toMinutes gives 1 and toSeconds gives 75 % 60 = 15, so the
                // label shows "00 : 01 : 15".
                String timerString = String.format(Locale.getDefault(), "00 : %02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
                timer.setText(timerString);
            }
        }.start();

        tokenBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);

        // All three actions are delivered to this activity, so every service reply for this screen
        // arrives in onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_TOKEN_CONFIRM, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_TOKEN_RESENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_TOKEN_INITIALIZATION, this);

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

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.confirm_button:
                // An empty token stops here; checkNotEmpty is given the message resource to show,
                // and no request is sent.
                if(!Validation.checkNotEmpty(this,conToken.getText().toString(),  R.string.registration_token_validation_empty ))
                    return;
                processToken();
                break;

            case R.id.resendToken_button:
                resendToken();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private String getTokenVerificationJSONRequest() {
        // Stays null if building the JSON throws, in which case the request extra is null.
        String tempJsonString = null;

        JSONObject json = new JSONObject();
        try {

            json.put("token", conToken.getText().toString());
            // The id goes out as a string, for example "0" when no extra was passed.
            json.put("registrationId", String.valueOf(registrationId));

            tempJsonString = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return tempJsonString;
    }

    /**
     * Always yields the text of an empty JSON object, "{}", as the body for the GET initialization
     * request.
     */
    private String getInitialzationDataJSONRequest() {

        String tempJsonString = null;

        JSONObject json = new JSONObject();
        try {
            tempJsonString = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return tempJsonString;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Any action other than confirm or resend falls through to the initialization handler;
        // only three actions are registered in onCreate. Each branch reads the same
        // "syberapp_results" extra.
        if (intent.getAction().equals(RETURN_INTENT_TOKEN_CONFIRM))
        {
            processTokenResponse(intent.getParcelableExtra("syberapp_results"));
        }
        else if (intent.getAction().equals(RETURN_INTENT_TOKEN_RESENT))
        {
            processResendTokenResponse(intent.getParcelableExtra("syberapp_results"));
        }
        else
        {
            processInitializationResponse(intent.getParcelableExtra("syberapp_results"));
        }
    }
    /**
     * Expects a reply that has both "keys" and "serviceInfo". Anything else, or any parse or
     * database failure, shows the generic server error and leaves the user on this screen.
     */
    private void processInitializationResponse(SyberAppResults syberAppResults){

        String response = syberAppResults.getJsonResults();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("keys") && obj.has("serviceInfo")){
                Timber.d("Got Successful Get Public Key Response");
                SuperApplication app = SuperApplication.get();
                // The keys field is read as a string and then parsed again as an array.
                JSONArray keysArray = new JSONArray(obj.getString("keys"));
                String publicKeyString = null;
                String generateIPINkey = null;
                for (int i=0; i< keysArray.length(); i++){
                    // Keys are matched by exact gateway name; a later entry with the same name
                    // overwrites the key stored earlier.
                    if (keysArray.getJSONObject(i).getString("gatewayName").equals("EBS Consumer")){
                        publicKeyString = keysArray.getJSONObject(i).getString("publicKey");
                        app.setConsumerPublicKey(publicKeyString);
                    }
                    if (keysArray.getJSONObject(i).getString("gatewayName").equals("EBS IPIN Generation")){
                        generateIPINkey = keysArray.getJSONObject(i).getString("publicKey");
                        app.setGenerateIpinPublicKey(generateIPINkey);
                    }
                }
                // This throws only when neither key was found; either one of the two is enough to
                // continue.
                if (publicKeyString == null && generateIPINkey == null)
                    throw new Exception("Missing Key from Wallet Servers");
                ArrayList<ServiceFees> list = new ArrayList<>();
                String serviceInfo = obj.getString("serviceInfo");
                JSONArray serviceInfoArray = new JSONArray(serviceInfo);
                for (int j = 0; j<serviceInfoArray.length(); j++){
                    ServiceFees serviceFees = new ServiceFees();
                    serviceFees.setId(serviceInfoArray.getJSONObject(j).getString("serviceId"));
                    // Fees arrive as strings. A value that is not a number throws
                    // NumberFormatException, which the outer catch turns into the generic error.
                    serviceFees.setFixedFee(Double.parseDouble(serviceInfoArray.getJSONObject(j).getString("fixedFee")));
                    serviceFees.setPercentageFee(Double.parseDouble(serviceInfoArray.getJSONObject(j).getString("percentageFee")));
                    list.add(serviceFees);
                }
                Timber.d("Got Successful Get ServiceFees Response");
                // user is assigned in processTokenResponse, in the same call that starts this
                // request.
                user.setServiceFees(list);
                DBConnection dbConnection = new DBConnection(this);
                dbConnection.open();
                // Tables are reset before the insert, so the database ends up holding only this
                // user.
                dbConnection.resetTables();
                dbConnection.addUser(user);
                dbConnection.close();
                // The next screen is launched, and this one finished, only after the user has been
                // saved.
                startActivity(new Intent(Token.this, AppLock.class));
                finish();
                ProgressView progressView = findViewById(R.id.progressCircle);
                progressView.setVisibility(View.GONE);

            }else {
                Exception e = new RuntimeException("Received Invalid Initialization Data From Wallet Servers");
                Timber.e(e,e.getMessage());
                showGenericErrorMessage();
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
            showGenericErrorMessage();
        }

    }
    private void processTokenResponse(SyberAppResults syberAppResults) {

        String response = syberAppResults.getJsonResults();
        try {
            // Progress is hidden first; getInitializationData shows it again when verification
            // succeeds.
            ProgressView progressView = findViewById(R.id.progressCircle);
            progressView.setVisibility(View.GONE);

            JSONObject obj = new JSONObject(response);
            // A reply carrying "id" means the token was accepted. Otherwise the reply is expected
            // to hold the bilingual error fields and an error code.
            if (obj.has("id")){
                try {
                    // The initialization request is started before the roles and user are read
                    // from this reply; processInitializationResponse later uses the user assigned
                    // below.
                    getInitializationData();

                    ArrayList<String> list;
                    SuperApplication app = SuperApplication.get();
                    JSONArray array = obj.getJSONArray("roles");
                    list = new ArrayList<>();
                    // Each role object contributes its "id" string, in reply order.
                    for (int i=0; i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        list.add(jsonObject.getString("id"));
                    }
                    app.setRolesIds(list);
                    app.setUserId(obj.getInt("id"));
                    user = HelperFunctions.loadUserFromJSONResponse(obj,getApplicationContext());
                    app.setUserPhone(HelperFunctions.getShortMobileNumber(user.getPhone()));
                }catch (Exception ex){
                    Timber.e(ex, ex.getMessage());
                    showGenericErrorMessage();
                }
            }
            else {
                // If any of the three error fields is missing, getString throws, and the outer
                // catch shows the "Token Verification Failed" alert instead.
                HelperFunctions.showResponseAlertBilingual(
                        this,
                        obj.getString("errorMessageEn"),
                        obj.getString("errorMessageAr"),
                        obj.getString("errorCode")
                );
            }
        } catch (Exception ex) {
            // handle exception if any
            HelperFunctions.showResponseAlert(this, "Token Verification Failed");
            Timber.e(ex, ex.getMessage());
        }
    }

    private void processResendTokenResponse(SyberAppResults syberAppResults) {

        String jsonResults = syberAppResults.getJsonResults();

        try {
            ProgressView progressView = findViewById(R.id.progressCircle);
            progressView.setVisibility(View.GONE);

            // an empty response means the token was resent
            if (jsonResults == null || jsonResults.isEmpty()){
                Toast.makeText(this,"Token sent", Toast.LENGTH_LONG).show();
                // Restarts the entry window: the input and confirm button return, and a new
                // 90-second countdown begins.
                refreshRsendTimer();
            } else {
                // A non-empty reply is treated as an error body; missing fields throw and end in
                // the "Token Resend Failed" alert.
                JSONObject obj = new JSONObject(jsonResults);
                HelperFunctions.showResponseAlertBilingual(
                        this,
                        obj.getString("errorMessageEn"),
                        obj.getString("errorMessageAr"),
                        obj.getString("errorCode")
                );
            }
        } catch (Exception ex) {
            // handle exception if any
            HelperFunctions.showResponseAlert(this, "Token Resend Failed");
            Timber.e(ex, ex.getMessage());
        }
    }

    private void resendToken() {
        ProgressView progressView = findViewById(R.id.progressCircle);
        progressView.setVisibility(View.VISIBLE);

        // The request goes through the JSONExchange service with the URL, the JSON body and the
        // action the reply should be broadcast under. No http_method is set here, unlike the
        // initialization request.
        Intent in = new Intent(this, JSONExchange.class);
        in.putExtra("url", getResendTokenURL());
        in.putExtra("json_request", getResendTokenRequest());
        in.putExtra("return_intent", RETURN_INTENT_TOKEN_RESENT);
        startService(in);
    }
    private void getInitializationData(){
        Toast.makeText(this,getResources().getString(R.string.registration_token_get_initialization),Toast.LENGTH_LONG).show();
        ProgressView progressView = findViewById(R.id.progressCircle);
        progressView.setVisibility(View.VISIBLE);

        Intent in = new Intent(this, JSONExchange.class);
        in.putExtra("url", getInitializationDataURL());
        in.putExtra("json_request", getInitialzationDataJSONRequest());
        in.putExtra("return_intent", RETURN_INTENT_TOKEN_INITIALIZATION);
        // Only this request sets http_method, to GET.
        in.putExtra("http_method","GET");
        startService(in);

    }

    private void processToken() {
        ProgressView progressView = findViewById(R.id.progressCircle);
        progressView.setVisibility(View.VISIBLE);

        Intent in = new Intent(this, JSONExchange.class);
        in.putExtra("url", getTokenVerificationURL());
        in.putExtra("json_request", getTokenVerificationJSONRequest());
        in.putExtra("return_intent", RETURN_INTENT_TOKEN_CONFIRM);
        startService(in);
    }

    /**
     * Mirrors the timer built in onCreate. It first shows the token input and confirm button again
     * and hides resend.
     */
    private void refreshRsendTimer(){
        tokenBtn.setVisibility(View.VISIBLE);
        resendBtn.setVisibility(View.GONE);
        token_layout.setVisibility(View.VISIBLE);
        // The new timer replaces the field, so onDestroy cancels the current one.
        countDownTimer = new CountDownTimer(90000,1000)
        {
            public void onFinish()
            {
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");
            }
            public void onTick(long millis)
            {
                String timerString = String.format(Locale.getDefault(), "00 : %02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
                timer.setText(timerString);
            }
        }.start();
    }

    @Override
    public void onDestroy(){
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one. registrationId
        // is read only in onCreate, so it keeps the value from the first intent.
        setIntent(intent);
    }

    private String getInitializationDataURL(){
        return API_URL.INITIALIZATION_DATA;
    }
    private String getResendTokenURL() {
        return API_URL.RESND_TOKEN;
    }

    private String getTokenVerificationURL() {
        return API_URL.TOKEN;
    }

    /**
     * Builds the same kind of body as the verification request but holds only the registration id;
     * null is returned if building fails.
     */
    private String getResendTokenRequest() {

        String tempJsonString = null;

        JSONObject json = new JSONObject();
        try {
            json.put("registrationId", String.valueOf(registrationId));

            tempJsonString = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return tempJsonString;
    }

    /**
     * Hides the progress circle and shows the server failure string; both the verification and
     * initialization handlers use it.
     */
    private void showGenericErrorMessage() {
        ProgressView progressView = findViewById(R.id.progressCircle);
        progressView.setVisibility(View.GONE);

        HelperFunctions.showResponseAlert(this, this.getResources().getString(R.string.Login_server_faild));
    }
}
