package com.solbenix.activities.entities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class EditMeter extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * ATTRIBUTES
     */
    public String newMeterName, newMeterNo, shareText;
    public Boolean newDefault;

    public EditText txtEditNo, txtEditAlias;
    public ProgressView progressView;
    public CheckBox isDefault;

    /**
     * isRequestSent is set only after startService. isResultsReceived is set only in
     * onReceiveBroadcast. Together they gate the save and delete buttons in onClick.
     */
    public boolean isResultsReceived = false, isRequestSent = false;

    public Meter meter;

    // INTENT filters to receive responses
    public static final String EDIT_RETURN_INTENT = "com.solbenix.app.broadcast.main.editmeter",
            DELETE_RETURN_INTENT = "com.solbenix.app.broadcast.main.deletemeter";

    /**
     * CONSTRUCTORS
     */
    public EditMeter() {}

    /**
     * MANIPULATING METHODS
     */
    // method to create a meter object from the passing intent
    private Meter loadMeter(Intent callerIntent) {

        Meter returnedMeter = new Meter();

        // Missing extras fall back to id 0 and not default. Name and meter number become null if
        // absent.
        returnedMeter.setId(callerIntent.getIntExtra("id", 0));
        returnedMeter.setIsDefault(callerIntent.getBooleanExtra("is_default", false));
        returnedMeter.setName(callerIntent.getStringExtra("name"));
        returnedMeter.setMeterNo(callerIntent.getStringExtra("meter_no"));

        return returnedMeter;
    }

    // method to know whether the entered data equals the data of the current meter
    private boolean isSameMeter(Meter currentMeter, String newMeterNo, String newMeterName, boolean newDefault) {
        // if the meter to be updated has the same data as it still exists before
        return ( newMeterNo.equals(currentMeter.getMeterNo()) &&
                 newMeterName.equals(currentMeter.getName()) &&
                 newDefault == currentMeter.getIsDefault() );
    }

    // method to call edit service to update specific meter
    private void callEditService() {
        // check if a network is available or not
        if(HelperFunctions.isNetworkAvailable()) {
            newMeterName = txtEditAlias.getText().toString();
            newMeterNo = txtEditNo.getText().toString();
            newDefault = isDefault.isChecked();

            // if no changes was made to the field
            if (isSameMeter(meter, newMeterNo, newMeterName, newDefault)) {
                // inform him
                Toast.makeText(EditMeter.this, this.getResources().getString(R.string.entity_not_changed), Toast.LENGTH_SHORT).show();
                // return him to back
                this.onBackPressed();
            }
            // else, validate input and call correct service
            else {
                // The request goes out only when Validation.checkMeter accepts the number.
                // Validation never looks at the alias.
                if (Validation.checkMeter(EditMeter.this, newMeterNo)) {

                    // make the progressbar visible to show that the request is in progress
                    progressView.setVisibility(View.VISIBLE);

                    // Initializing a new intent to call the service which sends the request
                    Intent serviceIntent = new Intent(EditMeter.this, JSONExchange.class);
                    // put the URL of the edit operation (that of the backend)
                    serviceIntent.putExtra("url", getEditURL().concat(String.valueOf(meter.getId())));
                    // put the JSON of the request on serialized form (which contain the changed fields)
                    serviceIntent.putExtra("json_request", getEditPartialJSONRequest());
                    // put the broadcast action which should receive the result of service
                    serviceIntent.putExtra("return_intent", EDIT_RETURN_INTENT);
                    // put the type of HTTP RequestMethod (i.e, PUT, DELETE, ...etc)
                    serviceIntent.putExtra("http_method", "PUT");
                    // start the service which is responsible to process the request
                    startService(serviceIntent);
                    // set boolean to declare that the request is sent
                    isRequestSent = true;
                    isResultsReceived = false;
                }
            }
        }
        // if it isn't available, alert the user with the proper message
        else {
            // Nothing is sent and the progress view stays hidden when there is no network.
            HelperFunctions.showResponseAlert(this,  getResources().getString(R.string.No_InterntConnection));
        }
    }

    // method to call delete service to delete specific meter
    private void callDeleteService() {
        // check if a network is available or not
        if(HelperFunctions.isNetworkAvailable()) {
            // make the progressbar visible to show that the request is in progress
            progressView.setVisibility(View.VISIBLE);

            // Initializing a new intent to call the service which sends the request
            Intent serviceIntent = new Intent(EditMeter.this, JSONExchange.class);
            // put the URL of the delete operation (that of the backend)
            serviceIntent.putExtra("url", getDeleteURL().concat(String.valueOf(meter.getId())));
            // put the JSON of the request on serialized form (an empty object)
            serviceIntent.putExtra("json_request", getDeletePartialJSONRequest());
            // put the broadcast action which should receive the result of service
            serviceIntent.putExtra("return_intent", DELETE_RETURN_INTENT);
            // put the type of HTTP RequestMethod (i.e, PUT, DELETE, ...etc)
            serviceIntent.putExtra("http_method", "DELETE");
            // start the service which is responsible to process the request
            startService(serviceIntent);
            // set boolean to declare that the request is sent
            isRequestSent = true;
            isResultsReceived = false;
        }
        // if it isn't available, alert the user with the proper message
        else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    // sending the changed fields through JSON formatting string
    private String getEditPartialJSONRequest() {
        // declaring JSONObject and its return String form
        JSONObject jsonRequest;
        // If building the JSON fails, this method returns null and that null is put into the
        // service intent.
        String stringRequest = null;

        // try the block which may throw an error
        try {
            // initialize empty JSONObject
            jsonRequest = new JSONObject();

            // put changed data to the JSON request
            jsonRequest.put("meterNumber", txtEditNo.getText().toString());
            jsonRequest.put("aliasName", txtEditAlias.getText().toString());
            jsonRequest.put("defaultMeter", isDefault.isChecked());

            // return the string form of JSONObject
            stringRequest = jsonRequest.toString();
        }

            // catch any error that may be happened
        catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return stringRequest;
    }

    // sending empty JSON as request instead of dto of the meter to be deleted
    private String getDeletePartialJSONRequest() {
        // declaring JSONObject and its return String form
        JSONObject jsonRequest;
        // The delete body is always "{}". It becomes null only if JSONObject construction throws.
        String stringRequest = null;

        // try the block which may throw an error
        try {
            // initialize empty JSONObject
            jsonRequest = new JSONObject();

            // return the string form of JSONObject
            stringRequest = jsonRequest.toString();
        }

            // catch any error that may be happened
        catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return stringRequest;
    }

    // method to process the response from the server in case of edit operation
    private void editResponse(SyberAppResults results) {

        String jsonResponse = results.getJsonResults();

        try {
            // if the returned response is void -> the operation succeeded
            if(jsonResponse == null || jsonResponse.isEmpty()) {
                // toast the user with success message
                Toast.makeText(this, getString(R.string.Edit_Meter_Success_Message), Toast.LENGTH_LONG).show();

                // Edit the meter at local DB

                DBConnection mDB = new DBConnection(this);
                mDB.open();

                // This walks every stored meter for the user, including the one being edited.
                List<Meter> meters = mDB.getUserData().getMeters();
                for (int i = 0; i < meters.size(); i++) {
                    Meter meter = meters.get(i);
                    // The update runs only when the new value is set to default. Every other meter
                    // still flagged as default is then stored as not default, so at most one
                    // default is left. The edited meter itself may be cleared here, but it is
                    // rewritten two lines below.
                    if (newDefault && meter.getIsDefault()) {
                        mDB.update_meter(meter.getId(), meter.getName(), meter.getMeterNo(), false);
                    }
                }

                // This is written after the loop so that its new default flag is the last value
                // stored for this id. The values are the ones captured in callEditService, not
                // read again from the fields.
                mDB.update_meter(meter.getId(), newMeterName, newMeterNo, newDefault);

                mDB.close();

                // finish activity
                super.onBackPressed();

            } else {
                JSONObject errorResponse = new JSONObject(jsonResponse);
                HelperFunctions.showResponseAlert(this, errorResponse.getString(SuperApplication.get().getLanguage() == 0 ? "errorMessageEn" : "errorMessageAr") + " ( " + errorResponse.getString("errorCode") + " )");
            }
        }
        catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    // method to process the status and error from the server in case of delete operation
    private void deleteResponse(SyberAppResults results) {

        String jsonResponse = results.getJsonResults();

        try {
            // if the returned response is void -> the operation succeeded
            if(jsonResponse == null || jsonResponse.isEmpty()) {
                // toast the user with success message
                Toast.makeText(this, this.getString(R.string.delete_Meter_Success_Message), Toast.LENGTH_LONG).show();

                // Delete the meter at local DB

                DBConnection mDB = new DBConnection(this);
                mDB.open();
                mDB.delete_meter(meter.getId());
                mDB.close();

                // finish activity
                super.onBackPressed();
            } else {
                // if the jsonResponse isn't null -> that means something went wrong -> get the error description from backend
                JSONObject errorResponse = new JSONObject(jsonResponse);
                // check the language to show the error message to the user in the correct language
                if(SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(this, errorResponse.getString("errorMessageEn") + " ( " + errorResponse.getString("errorCode") + " )");
                } else {
                    HelperFunctions.showResponseAlert(this,  errorResponse.getString("errorMessageAr") + " ( " + errorResponse.getString("errorCode") + " )");
                }
            }
        }
        catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * INHERITED METHODS
     */
    // method to create view hierarchy of this boundary class
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // creating the GUI of the page
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_meter);

        // Extracting data from the intent and store it at the objects which used with the different elements
        meter = loadMeter(getIntent());
        txtEditNo = findViewById(R.id.edit_meter_no);
        txtEditAlias = findViewById(R.id.edit_meter_AliasName);
        isDefault = findViewById(R.id.edit_meter_default);

        // set up the toolbar with its title and back navigation
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Meter_Edit_toolBar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Assign the text of the hint according to the language of the application
        ((TextInputLayout) findViewById(R.id.edit_meter_no_layout)).setHint(this.getResources().getString(R.string.AddMeter_No));
        ((TextInputLayout) findViewById(R.id.edit_meter_AliasName_layout)).setHint(this.getResources().getString(R.string.AddMeter_Name));

        // Assign the processing circle which should run when starting a request
        progressView = findViewById(R.id.progressCircle);

        // Linking the delete and save buttons to the click listener
        ImageView delete = findViewById(R.id.delete),
                  save = findViewById(R.id.save);

        delete.setOnClickListener(this);
        save.setOnClickListener(this);

        // Linking the enter key which be at the soft-keyboard to edit operation
        txtEditAlias.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter key or the IME Done action both submit the edit. Returning false
            // lets the keyboard go on with its default handling.
            if((event !=  null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))|| (actionId == EditorInfo.IME_ACTION_DONE)) {
                callEditService();
            }
            return false;
        });

        /** Put the data of the selected element in its specific edit text **/
        // Put the data for the edit text which shows the meterNo
        txtEditNo.setText(meter.getMeterNo());
        // Put the data for the edit text which shows the AliasName
        txtEditAlias.setText(meter.getName());
        // Put the data for the checkBox which shows the meter is default or not
        isDefault.setChecked(meter.getIsDefault());

        // Put the alignment for the data that inside the edittext
        txtEditNo.setGravity(Gravity.START);
        txtEditAlias.setGravity(Gravity.START);

        // set text of share to meter number
        shareText = meter.getMeterNo();

        // listen to click of share button - onClick is listener interface method
        ImageView share_btn = findViewById(R.id.share);
        share_btn.setOnClickListener(this);

        /** Register for the app by make (this registered activity) as the receiver **/
        // registers edit meter receiver
        LocalMessenger.getInstance().setListener(getApplicationContext(), EDIT_RETURN_INTENT, this);
        // registers delete meter receiver
        LocalMessenger.getInstance().setListener(getApplicationContext(), DELETE_RETURN_INTENT, this);
    }

    // method to receive results or errors which are sent by the edit and delete services
    @Override
    public void onReceiveBroadcast(Intent showResult) {

        // set isResultsReceived flag by true -> so that a new request may be sent
        isResultsReceived = true;

        // make the progressbar invisible to show that the request is completed
        progressView.setVisibility(View.GONE);

        // The edit and delete replies share this one listener. The action string decides which
        // handler parses the payload.
        if(EDIT_RETURN_INTENT.equals(showResult.getAction())) {
            // extracting the received results which sent through the previous intent
            SyberAppResults results = showResult.getParcelableExtra("syberapp_results");

            editResponse(results);
        }

        // These are separate if checks, not else-if, but an action can match only one of the two
        // constants.
        if(DELETE_RETURN_INTENT.equals(showResult.getAction())) {
            // extracting the received results which sent through the previous intent
            SyberAppResults results = showResult.getParcelableExtra("syberapp_results");

            deleteResponse(results);
        }
    }

    // method to call the correct operation according to the clicked button
    @Override
    public void onClick(View view) {
        // The save and delete buttons share the same in-flight gate. The share button is never
        // gated.
        switch (view.getId()) {
            case R.id.save:
                // A new request is allowed if none was ever sent or if some result has arrived.
                // isResultsReceived is reset with each request, so this check blocks while one is
                // pending.
                if(!isRequestSent || isResultsReceived) {
                    callEditService();
                }
                else {
                    Toast.makeText(EditMeter.this, getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.delete:
                if(!isRequestSent || isResultsReceived) {
                    // The delete request is sent only after the user confirms. The listener
                    // catches any exception from callDeleteService so the dialog still closes.
                    DialogInterface.OnClickListener listener_yes = (dialog, which) -> {
                        try {
                            callDeleteService();
                        } catch (Exception ex) {
                            Timber.e(ex, ex.getMessage());
                        }
                        dialog.dismiss();
                    };
                    DialogInterface.OnClickListener listener_no = (dialog, which) -> dialog.dismiss();
                    HelperFunctions.showChoiceDialog(this, this.getString(R.string.delete_confirmation_title), this.getString(R.string.Meter_Delete_Confirmation_Dialog), this.getString(R.string.confirmation_BtnYes), listener_yes, this.getString(R.string.confirmation_BtnNo), listener_no);

                }
                else {
                    Toast.makeText(EditMeter.this, getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
                }
                break;
                case R.id.share:
                    String shareBody = this.shareText;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    break;
        }
    }

    // method to ask for the app lock again when the app comes back from background
    @Override
    public void onResume() {
        SuperApplication globall = SuperApplication.get();
        // When the app comes back from the background, the flag is cleared before the lock screen
        // starts, so the lock is asked for only once per return.
        if (globall.isAppInBackground()) {
            /* if the application was in background, show the app lock confirmation */
            globall.setAppInBackground(false);
            Intent confirmation = new Intent(EditMeter.this, Confirm_AppLock.class);
            startActivity(confirmation);
        }
        // super.onResume runs after any lock screen has been launched.
        super.onResume();
    }

    // backend URLs of the edit and delete operations
    public static String getEditURL() {
        return API_URL.EDIT_METER;
    }

    public static String getDeleteURL() {
        return API_URL.DELETE_METER;
    }
}
