/*
 * Lets a signed-in user change their password. onCreate builds the form, applies English or Arabic
 * locale and text alignment, and registers the activity with LocalMessenger for RETURN_INTENT. A
 * tap on the change button checks connectivity and Validation.checkPassword. callService then
 * copies the three fields, builds a JSON body and starts the JSONExchange service with the URL,
 * the body and RETURN_INTENT. The reply arrives in onReceiveBroadcast, which hides the progress
 * circle and passes the SyberAppResults to showResults for an alert.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import org.json.JSONObject;
import timber.log.Timber;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    public EditText txtOldPass;
    public EditText txtNewPass;
    public EditText txtConfPass;
    public ProgressView progressView;
    /**
     * Snapshot of the fields taken in callService; getPartialJSONRequest reads these rather than
     * the EditTexts, so they must be filled before it runs.
     */
    public String OldPass;
    public String NewPass;
    public String ConfPass;
    /**
     * Action string used both as the request's return_intent extra and for the LocalMessenger
     * registration in onCreate; the two must match for the reply to reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.changepassword";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);

        //Toolbar setup
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_activity_ChangePass));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        // Navigation starts HomeActivity as a new activity rather than finishing this screen.
        toolbar.setNavigationOnClickListener((View v) -> startActivity(new Intent(ChangePassword.this, HomeActivity.class)));
        //-Toolbar setup

        ((ImageView) findViewById(R.id.help)).setVisibility(View.GONE);

        progressView = findViewById(R.id.progressCircle);

        //fields definition
        TextInputLayout lblOldPass = findViewById(R.id.oldpassword_layout);
        txtOldPass = findViewById(R.id.oldpassword);
        TextInputLayout lblNewPass = findViewById(R.id.newpassword_layout);
        txtNewPass = findViewById(R.id.newpassword);
        TextInputLayout lblConfPass = findViewById(R.id.confpassword_layout);
        txtConfPass = findViewById(R.id.confpassword);
        Button btnChnagePass = findViewById(R.id.changepass_button);
        //-fields definition


        //Setting hints
        lblOldPass.setHint(getResources().getString(R.string.Old_password));
        lblNewPass.setHint(getResources().getString(R.string.New_password));
        lblConfPass.setHint(getResources().getString(R.string.Confirm_password));
        //--Setting hints

        if (SuperApplication.get().getLanguage() == 0) {
            LocaleHelper.setLocale(ChangePassword.this, "en");
            txtOldPass.setGravity(Gravity.START);
            txtNewPass.setGravity(Gravity.START);
            txtConfPass.setGravity(Gravity.START);
        } else {
            LocaleHelper.setLocale(ChangePassword.this, "ar");
            txtOldPass.setGravity(Gravity.END);
            txtNewPass.setGravity(Gravity.END);
            txtConfPass.setGravity(Gravity.END);
        }


        btnChnagePass.setOnClickListener(this);

        // Registered with the application context under RETURN_INTENT, so the service reply is
        // routed to onReceiveBroadcast.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.changepass_button:
                // Connectivity is checked before validation, so an offline tap only shows the
                // no-connection alert. The request starts only if checkPassword returns true for
                // the old, new and confirmation texts.
                if (HelperFunctions.isNetworkAvailable()) {
                    if (Validation.checkPassword(this, txtOldPass.getText().toString(), txtNewPass.getText().toString(),
                            txtConfPass.getText().toString())) {
                        callService();
                    }
                } else {
                    HelperFunctions.showResponseAlert(ChangePassword.this,
                            getResources().getString(R.string.No_InterntConnection));

                }
                break;
        }
    }

    private void callService() {
        // The progress circle stays visible until onReceiveBroadcast hides it.
        progressView.setVisibility(View.VISIBLE);

        SuperApplication superApplicationClass = SuperApplication.get();
        int iID = superApplicationClass.getUserId_2();
        OldPass = txtOldPass.getText().toString();
        NewPass = txtNewPass.getText().toString();
        ConfPass = txtConfPass.getText().toString();

        // The user id is appended straight onto the CHANGE_PASSWORD constant with no separator, so
        // id 42 yields that constant followed by 42.
        String strURL = getURL().concat(String.valueOf(iID));
        String strRequest = getPartialJSONRequest();

        Intent intent = new Intent(this, JSONExchange.class);
        intent.putExtra("url", strURL);
        intent.putExtra("json_request", strRequest);
        intent.putExtra("return_intent", RETURN_INTENT);
        startService(intent);
    }

    private String getURL() {
        return API_URL.CHANGE_PASSWORD;
    }

    /**
     * Builds the body with the keys oldPassword, password and confirmedPassword from the snapshot
     * fields. If building throws, the error is logged and null is returned, and that null becomes
     * the json_request extra.
     */
    private String getPartialJSONRequest() {

        JSONObject jRequest = new JSONObject();

        String strRequest = null;

        try {
            jRequest.put("oldPassword", OldPass);
            jRequest.put("password", NewPass);
            jRequest.put("confirmedPassword", ConfPass);

            // get the JsonObject as a String-object
            strRequest = jRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return strRequest;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Process JSON results.
        progressView.setVisibility(View.GONE);

        SyberAppResults p = intent.getParcelableExtra("syberapp_results");
        showResults(p);

    }

    private void showResults(SyberAppResults p) {

        // An empty result string counts as success. A non-empty one is parsed, and only an object
        // with errorCode produces an alert, so a non-empty reply without errorCode shows nothing.
        // Parse failures or missing message keys are only logged.
        String strResults = p.getJsonResults();

        try {
            if (strResults.isEmpty()) {
                HelperFunctions.showResponseAlert(ChangePassword.this,
                        getResources().getString(R.string.ChangPassword_complate));
            } else {
                JSONObject jResponse = new JSONObject(strResults);
                if (jResponse.has("errorCode")) {

                    final String errorMessageEn = jResponse.getString("errorMessageEn");
                    final String errorMessageAr = jResponse.getString("errorMessageAr");
                    final String errorCode = jResponse.getString("errorCode");

                    HelperFunctions.showResponseAlertBilingual(this, errorMessageEn, errorMessageAr, errorCode);
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onResume() {
        // This runs before super.onResume. When the background flag is set, it is cleared first so
        // the next resume does not relaunch the lock screen, and then Confirm_AppLock is started.
        SuperApplication superApplication = SuperApplication.get();
        boolean isGoingToBackground = superApplication.isAppInBackground();
        if (isGoingToBackground) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
