package com.solbenix.activities.management.createProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Token;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import org.json.JSONObject;
import timber.log.Timber;

/**
 * Registration screen: validates name, phone and passwords, confirms the number in a dialog, sends
 * the request through the JSONExchange service and handles the reply broadcast on RETURN_INTENT.
 */
public class Registration extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    // intent used to broadcast this activity
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.registration";

    // the view containing name
    public EditText regUName;
    // the view containing phone number
    public EditText regPhone;
    // the view containing password
    public EditText regPassword;
    // the view containing confirmation password
    public EditText regPasswordConf;
    // the phone number
    public String phone;

    private String getURL() {
        // return the url of the web service provider
        return API_URL.REGISTER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // get the edit text views
        regUName = findViewById(R.id.regUName);
        regPhone = findViewById(R.id.regPhone);
        regPassword = findViewById(R.id.regPassword);
        regPasswordConf = findViewById(R.id.regPasswordConf);
        // get the button
        Button btnRegist = findViewById(R.id.regButton);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        regPasswordConf.setOnEditorActionListener((v, actionId, event) -> {
            // Enter or the IME Done action on the confirmation field runs validation, and
            // returning false keeps the default editor handling.
            if (((event != null)&& (event.getKeyCode()== KeyEvent.KEYCODE_ENTER))||(actionId==EditorInfo.IME_ACTION_DONE)) {
                RegistrationValidation();
            }
            return false;
        });
        // set the text of the button according to current language
        btnRegist.setText(getResources().getString(R.string.Req_BTN));
        btnRegist.setOnClickListener(this);
        regUName.setGravity(Gravity.START);
        regPassword.setGravity(Gravity.START);
        regPasswordConf.setGravity(Gravity.START);
        // Replies from JSONExchange arrive through LocalMessenger on RETURN_INTENT; this must
        // match the return_intent extra sent in startRegistrationProcess.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);

    }

    @Override
    public void onClick(View v) {
        RegistrationValidation();
    }

    private String getJSONRequest() {
        // the JSON request to be sent
        String JSONRequest = null;
        // the JSON object that will contain the request
        JSONObject JObject = new JSONObject();
        try {
            // put mobile number in the JSON request
            JObject.put("mobileNo", phone);
            // put password in the JSON request
            JObject.put("password", regPassword.getText().toString());
            // put the full name
            JObject.put("fullName", regUName.getText().toString());
            // put confirmed password in the JSON request
            JObject.put("confirmedPassword", regPassword.getText().toString());
            // get the JSON object as string
            JSONRequest = JObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return JSONRequest;
    }

    private void registrationProcessResponse(SyberAppResults syberAppResults) {
        // get the JSON results
        String JSONResults = syberAppResults.getJsonResults();
        // get the progress circle
        ProgressView progressCircle= findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.GONE);
        try {
            // convert the JSON results into a JSON object to be handled
            JSONObject JObjectResults = new JSONObject(JSONResults);
            // check if there error
            if (!JObjectResults.has("errorCode")) {
                Toast.makeText(this, getResources().getString(R.string.Req_Successful), Toast.LENGTH_SHORT).show();
                DBConnection connection = new DBConnection(this);//get the database connection
                connection.open();
                // Local tables are reset after a successful registration, before moving to Token
                // with the new user id.
                connection.resetTables();
                connection.close();
                // start token class to get the token
                Intent tokenActivity = new Intent(this, Token.class);
                // put user id in the intent
                tokenActivity.putExtra("id", JObjectResults.getLong("id"));
                startActivity(tokenActivity);
                // finish this activity
                finish();

            } else {
                HelperFunctions.showResponseAlertBilingual(this, JObjectResults.getString("errorMessageEn"), JObjectResults.getString("errorMessageAr"), JObjectResults.getString("errorCode"));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    // if the user clicks OK to send the Request
    private void startRegistrationProcess() {
        // show the progress circle
        ProgressView progressCircle=findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.VISIBLE);
        // create intent to send the data to the java service
        Intent JService = new Intent(this, JSONExchange.class);
        // put the registration json request in the intent with another parameters
        JService.putExtra("url", getURL());
        JService.putExtra("json_request", getJSONRequest());
        JService.putExtra("return_intent", RETURN_INTENT);
        // start the java service
        startService(JService);
    }


    public void RegistrationValidation() {
        // get the phone
        String phone = regPhone.getText().toString();
        // Normalises the phone number: a 9-digit entry without a leading zero gets one, e.g.
        // "912345678" becomes "0912345678", and a 10-digit number starting with 0 is shown in the
        // field without the zero.
        if(phone.length() == 9 && !phone.startsWith("0")){
            phone = "0" + phone;
        }
        if(phone.length() == 10 && phone.startsWith("0")){
            regPhone.setText(phone.substring(1));
        }
        if (Validation.checkSinglePhone(this,phone)) {
            // get the user name
            if (!Validation.checkNotEmpty(this, regUName.getText().toString(), R.string.Req_Name_Validation_Empty)) {
                return;
            }
            // check password
            if (!Validation.checkRegistrationPasswords(this, regPassword.getText().toString(), regPasswordConf.getText().toString())) {
                return;
            }
            // if everything is ok then keep the short phone number
            this.phone = HelperFunctions.getShortMobileNumber(phone);
            // Strings to Show In Dialog with
            String title = getResources().getString(R.string.Req_phone_Verification);
            String message = getResources().getString(R.string.Req_phone_Verification_question) + "\n\n" + this.phone + "\n\n" + getResources().getString(R.string.Req_phone_Verification_instruction) + "\n";
            // create alert dialogue to show it to the user
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogNotTransparent));
            // stop the dialog from being cancelled if the user clicks out of the dialog
            alertDialogBuilder.setCancelable(false);
            // set the title according to the current language
            alertDialogBuilder.setTitle(title);
            // set the message according to the current language
            alertDialogBuilder.setMessage(message);
            // set the button label according to the current language
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok), (dialog, which) -> startRegistrationProcess());
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, which) -> dialog.dismiss());
            // allow the dialog to be cancelled
            alertDialogBuilder.setCancelable(true);
            // show the dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // The window background is made transparent, and the button margins below are changed
            // after show(), because the buttons only exist once the dialog is shown.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.setMarginStart(10);
            btn.setLayoutParams(params);
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.setMarginStart(10);
            btn.setLayoutParams(params);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        registrationProcessResponse(intent.getParcelableExtra("syberapp_results"));
    }
}
