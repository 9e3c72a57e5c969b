/*
 * Lets the user add a phone entry with an alias, a number, an operator chosen from a spinner and a
 * default flag, sends it to the add-phone endpoint, and saves the new entry locally. callService
 * reads the form, validates the number and starts the JSONExchange service, naming RETURN_INTENT
 * as the reply address. The reply comes back through LocalMessenger to onReceiveBroadcast, which
 * hides the progress circle and passes the reply to showResults. On success showResults stores the
 * phone under the server's id and closes the screen. The two request flags, shared by onClick,
 * callService and onReceiveBroadcast, block a second save while a reply is pending.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class AddPhone extends AppCompatActivity
        implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Sent to the service as "return_intent" and registered with LocalMessenger in onCreate, so
     * replies tagged with it reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.addphone";
    public ProgressView progressView;
    public EditText txtName, txtNumber;
    public CheckBox ckDefault;
    /**
     * Snapshots taken in callService and read again in showResults, so the stored row matches the
     * values that were sent even if the fields are edited while waiting.
     */
    public String nameAdd, numberAdd;
    public Boolean defaultAdd;

    /**
     * Together with isRequestSent, these flags block a second save while a request is in flight.
     * isResultsReceived is cleared on each send, so only the request in flight blocks a save.
     */
    public boolean isResultsReceived = false;
    /**
     * Set only after a request has actually been started, and never cleared, so once a save has
     * gone out only isResultsReceived decides whether another is allowed.
     */
    public boolean isRequestSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_phone_meter);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.Phone_Add_toolBar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.save)).setOnClickListener(this);

        ((ImageView) findViewById(R.id.delete)).setVisibility(View.GONE);
        progressView = findViewById(R.id.progressCircle);

        TextInputLayout NameLayout = findViewById(R.id.add_Name_layout);
        TextInputLayout NumberLayout = findViewById(R.id.add_No_layout);
        TextInputLayout operatorLayout = findViewById(R.id.operator_layout);
        Spinner operators = findViewById(R.id.operators);
        operatorLayout.setVisibility(View.VISIBLE);
        operators.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any position above 2 falls through to the last operator code, and position 0 sends
            // an empty operator.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position maps to the operator code sent to the server
                if(position == 0) operatorName = "";
                else if(position == 1) operatorName = "zain";
                else if(position == 2) operatorName = "mtn";
                else operatorName = "sudani";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        NameLayout.setHint(getResources().getString(R.string.AddPhone_Name));
        NumberLayout.setHint(getResources().getString(R.string.AddPhone_No));

        txtNumber = findViewById(R.id.add_No);
        // Refreshes the number snapshot when the field loses focus; callService reads the field
        // again before sending, so the request does not depend on this.
        txtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    numberAdd = txtNumber.getText().toString();
                }
            }
        });
        // Initial reads of the layout's starting text; callService overwrites both before any use.
        numberAdd = txtNumber.getText().toString();

        txtName = findViewById(R.id.add_AliasName);
        nameAdd = txtName.getText().toString();

        EditText txtDate = findViewById(R.id.add_expDate);
        txtDate.setVisibility(View.GONE);

        ckDefault = findViewById(R.id.add_default);
        ckDefault.setText(getResources().getString(R.string.AddPhone_Default));

        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action or a hardware Enter key submits. Returning
                // false lets the keyboard keep its default handling, such as closing.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        // the same as tapping save, wait guard included
                        AddPhone.this.onClick(findViewById(R.id.save));
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                    }
                }
                return false;
            }
        });

        // This route is the only way replies reach showResults.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    /**
     * With no network, only an alert is shown and the flags are untouched. If validation fails,
     * nothing is sent and the flags keep their old values. The flags are set only after
     * startService, so the wait guard arms only for a request that was really started.
     */
    private void callService() {
        if (HelperFunctions.isNetworkAvailable()) {
            nameAdd = txtName.getText().toString();
            numberAdd = txtNumber.getText().toString();
            defaultAdd = ckDefault.isChecked();
            if (Validation.checkSinglePhone(this, numberAdd)) {
                progressView.setVisibility(View.VISIBLE);
                Intent jsonExchange = new Intent(this, JSONExchange.class);
                jsonExchange.putExtra("url", getURL());
                jsonExchange.putExtra("json_request", getPartialJSONRequest());
                jsonExchange.putExtra("return_intent", RETURN_INTENT);
                startService(jsonExchange);
                isResultsReceived = false;
                isRequestSent=true;
            }
        } else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Builds the body from the live widgets, e.g. number 0912345678, alias Home, default ticked,
     * spinner position 2 gives mobileNumber 0912345678, aliasName Home, defaultMobile true,
     * operator mtn. If a put throws, the error is logged and null is returned, and callService
     * passes that on as the body.
     */
    private String getPartialJSONRequest() {
        JSONObject jsonRequest = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobileNumber", txtNumber.getText().toString());
            jsonObj.put("aliasName", txtName.getText().toString());
            jsonObj.put("defaultMobile", ckDefault.isChecked());
            jsonObj.put("operator", operatorName);

            jsonRequest = jsonObj;
            return jsonRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * Runs only if the stored number still passes validation. The reply counts as a success when
     * it has no "errorCode" key. A non-integer "id" makes parseInt throw after the toast and
     * before the database is opened, so nothing is stored and the screen stays open.
     */
    private void showResults(SyberAppResults syberAppResults) {
        JSONObject jsonResponse = null;
        String json_response = syberAppResults.getJsonResults();
        if (Validation.checkSinglePhone(this, numberAdd)) {
            try {
                jsonResponse = new JSONObject(json_response);
                if (!jsonResponse.has("errorCode")) {
                    Toast.makeText(this, getResources().getString(R.string.Phone_Add_Success), Toast.LENGTH_LONG).show();
                    Card card = new Card();
                    card.setId(Integer.parseInt(jsonResponse.getString("id")));
                    DBConnection db = new DBConnection(this);
                    db.open();

                    // When the new phone is default, each stored phone marked default is rewritten
                    // with the same name, number and operator but the flag false, leaving the new
                    // entry as the stored default.
                    List<Phone> phones = db.getUserData().getPhones();
                    if (phones != null) {
                        for (int i = 0; i < phones.size(); i++) {
                            Phone phone = phones.get(i);
                            if (phone.getIsDefault() && defaultAdd) {
                                db.update_phone(phone.getId(), phone.getName(), phone.getPhoneNo(), false,phone.getPhoneOprt());
                            }
                        }
                    }
                    db.add_phone(jsonResponse.getString("id"), nameAdd, numberAdd, defaultAdd, this.operatorName);
                    db.close();
                    // Closes the screen through the platform back handling once the row is stored.
                    super.onBackPressed();
                } else {
                    // Language 0 selects the English message and any other value the Arabic one;
                    // the code is appended in brackets, e.g. "Invalid number ( 105 )".
                    if(SuperApplication.get().getLanguage()==0) {
                        HelperFunctions.showResponseAlert(this, jsonResponse.getString("errorMessageEn") + " ( " + jsonResponse.getString("errorCode") + " )");
                    }
                    else {
                        HelperFunctions.showResponseAlert(this, jsonResponse.getString("errorMessageAr") + " ( " + jsonResponse.getString("errorCode") + " )");
                    }
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
    }

    public String operatorName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // A reply has arrived or nothing was sent yet, so a new save may start; otherwise
                // the user only sees a wait message.
                if (isRequestSent && (!isResultsReceived)) {
                    Toast.makeText(AddPhone.this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                } else {
                    callService();
                }
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Intent extras) {
        // Set before parsing, so saving is allowed again even when showResults fails on the reply.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);
        showResults(extras.<SyberAppResults>getParcelableExtra("syberapp_results"));
    }

    public static String getURL() {
        return API_URL.ADD_PHONE;
    }

    @Override
    public void onResume() {
        SuperApplication superApp = SuperApplication.get();
        // Clears the background flag before opening the lock confirmation, so the next resume does
        // not open it again.
        if (superApp.isAppInBackground()) {
            superApp.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
