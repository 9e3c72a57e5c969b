/*
 * Screen for editing or deleting one stored phone entry. It builds a Phone from the launching
 * intent's extras, fills the number, name, default checkbox and operator spinner from it, and on
 * save or delete starts the JSONExchange service with a URL ending in the phone id, a JSON body,
 * an HTTP method and a return action. Replies come back through LocalMessenger under
 * EDIT_RETURN_INTENT or DELETE_RETURN_INTENT and reach onReceiveBroadcast, which hands them to
 * editResponse or deleteResponse. An empty reply body counts as success, so the local database is
 * updated or the row deleted and onBackPressed is called. A non-empty body is read as an error and
 * shown. The isRequestSent and isResultsReceived flags together hold back a second request while
 * one is pending.
 */
package com.solbenix.activities.entities;

import android.content.DialogInterface;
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
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class EditPhone extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    public EditText txtEditNo;
    public EditText txtEditName;
    public CheckBox isDefault;
    /**
     * Snapshot of the entry as it was loaded; edits are compared against it, and its id is
     * appended to both service URLs.
     */
    public Phone phone;
    /**
     * newPhoneNo, newPhoneName and newDefault are captured in callEditService at send time and
     * reused by editResponse for the database update, so later typing does not change what is
     * stored.
     */
    public String newPhoneNo;
    public String newPhoneName;
    public Boolean newDefault;
    /**
     * Written only by the spinner listener, as "" for position 0 or one of the operator keys.
     */
    public String operatorName;
    public ProgressView progressView;
    /**
     * Holds the number as loaded, not as edited, so sharing sends the original number even after
     * the field is changed.
     */
    public String shareText;
    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;

    /**
     * Each action string serves both as the return_intent extra given to JSONExchange and as the
     * key this activity listens on.
     */
    public static final String EDIT_RETURN_INTENT = "com.solbenix.app.broadcast.main.editphone";
    public static final String DELETE_RETURN_INTENT = "com.solbenix.app.broadcast.main.deletephone";

    /**
     * Returns a prefix only; callers append the phone id, so an id of 42 gives the prefix followed
     * by "42".
     */
    public static String getEditURL(){
        return API_URL.EDIT_PHONE;
    }

    public static String getDeleteURL(){
        return API_URL.DELETE_PHONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);

        // Must run before the widgets below are filled, since every setText and setSelection reads
        // from phone.
        phone = loadPhone(getIntent());

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Phone_Edit_toolBar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtEditNo = (EditText)findViewById(R.id.edit_phone_no);
        txtEditName =  (EditText)findViewById(R.id.edit_name);
        isDefault = (CheckBox)findViewById(R.id.edit_phone_default);
        progressView = findViewById(R.id.progressCircle);

        TextInputLayout editPhoneLayout = (TextInputLayout) findViewById(R.id.edit_phone_no_layout);
        editPhoneLayout.setHint(getResources().getString(R.string.AddPhone_No));
        TextInputLayout editNameLayout = (TextInputLayout)findViewById(R.id.edit_phone_name_layout);
        editNameLayout.setHint(getResources().getString(R.string.AddPhone_Name));

        ImageView deletePhone = (ImageView)findViewById(R.id.delete);
        ImageView savePhone = (ImageView)findViewById(R.id.save);

        Spinner oprtSpinner = (Spinner) findViewById(R.id.operators);
        oprtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to "", "zain", "mtn", and every position from 3 up maps to
                // "sudani". getOperatorSelection is the reverse of this mapping.
                if(position==0) {
                    operatorName ="";
                }
                else if(position==1) {
                    operatorName ="zain";
                }
                else if(position==2) {
                    operatorName ="mtn";
                }
                else {
                    operatorName ="sudani";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        deletePhone.setOnClickListener(this);
        savePhone.setOnClickListener(this);

        txtEditName.setText(phone.getName());
        txtEditNo.setText(phone.getPhoneNo());

        isDefault.setChecked(phone.getIsDefault());
        // An unknown or empty stored operator selects position 0, which the listener turns into
        // "".
        oprtSpinner.setSelection(getOperatorSelection(phone));

        shareText = phone.getPhoneNo();       //phoneNo

        //share phone number
        ImageView shareSms = (ImageView)findViewById(R.id.share);
        shareSms.setOnClickListener(this);

        // Enter on a hardware key, or the done action from the keyboard, acts like tapping save.
        // Returning false lets the default editor handling go on as well.
        txtEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                //if the keypressed is enter or done
                if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                    // the same as tapping save, wait guard included
                    EditPhone.this.onClick(findViewById(R.id.save));
                }
                return false;
            }
        });

        // Both actions are routed to the same onReceiveBroadcast, which tells them apart by the
        // intent action.
        LocalMessenger.getInstance().setListener(getApplicationContext(), EDIT_RETURN_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), DELETE_RETURN_INTENT, this);
    }

    /**
     * If the application was flagged as backgrounded, the flag is cleared and the lock
     * confirmation screen is launched before the normal resume continues.
     */
    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }

        super.onResume();
    }

    /**
     * The match ignores case, so a stored "MTN" gives 2. A null, empty or unmatched value gives 0.
     */
    private int getOperatorSelection(Phone phone){
        String operator = phone.getPhoneOprt();
        if (operator == null || operator.isEmpty ()){
            return 0;
        } else if (phone.getPhoneOprt().equalsIgnoreCase("zain")){
            return 1;
        } else if (phone.getPhoneOprt().equalsIgnoreCase("mtn")){
            return 2;
        } else if (phone.getPhoneOprt().equalsIgnoreCase("sudani")){
            return 3;
        } else
            return 0;
    }

    /**
     * The comparison is exact and case-sensitive. A stored "Zain" against the spinner's "zain"
     * counts as a change, and so does a null stored operator against "".
     */
    private boolean isSamePhone(Phone phone, String strPhoneNo, String strName, String strOperator, boolean isDefault){
        return  strPhoneNo.equals(phone.getPhoneNo())
                && strName.equals(phone.getName())
                && strOperator.equals(phone.getPhoneOprt())
                && isDefault == phone.getIsDefault();
    }

    /**
     * Accepts only a 10-character string starting with "0". For example "0912345678" passes, while
     * "912345678" has 9 characters, fails and shows the length alert.
     */
    public boolean checkPhone(String edtPhoneNo) {

        boolean isPhone = true;

        if (edtPhoneNo.length() != 10 || !edtPhoneNo.startsWith("0",0) ) {
            isPhone = false;
            HelperFunctions.showResponseAlert(EditPhone.this, getResources().getString(R.string.Phone_Add_Length_Validation));
            return isPhone;
        }
        return isPhone;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.delete) {
            // Blocks a second request while one is pending. isRequestSent is set only after the
            // service starts, and isResultsReceived only when a broadcast comes back; each request
            // clears it again.
            if(isRequestSent && !isResultsReceived) {
                Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
            } else {

                // Only the Yes button sends the delete. Any exception from it is logged, and the
                // dialog is dismissed either way.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    //Yes button clicked
                    try {
                        callDeleteService();
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                    }
                    dialog.dismiss();
                };

                //No button clicked
                DialogInterface.OnClickListener dialogClickListenerNO = (dialog, which) -> dialog.dismiss();

                HelperFunctions.showChoiceDialog(this ,
                        getString(R.string.delete_confirmation_title) ,
                        getString(R.string.Phone_Delete_Confirmation_Dialog) ,
                        getString(R.string.confirmation_BtnYes) ,
                        dialogClickListener ,
                        getString(R.string.confirmation_BtnNo) ,
                        dialogClickListenerNO);
            }

        }
        else if (id == R.id.save) {
            // Uses the same pending-request guard as delete, so an edit and a delete can't
            // overlap.
            if(isRequestSent && !isResultsReceived) {
                Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
            } else {
                callEditService();
            }
        } else if (id == R.id.share){
            shareSMS(shareText);
        }
    }

    /**
     * Offers the text to any app that accepts plain text through the system chooser, not to SMS
     * alone.
     */
    private void shareSMS(String phoneNo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, phoneNo);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Without a network, only an alert is shown and the flags stay as they were, so a later tap is
     * not blocked.
     */
    private void callDeleteService() {
        if (HelperFunctions.isNetworkAvailable()) {
            progressView.setVisibility(View.VISIBLE);
            Intent jsonIntent = new Intent(this ,JSONExchange.class);
            jsonIntent.putExtra("url" ,getDeleteURL() + phone.getId());
            // The delete body is always the empty JSON object "{}"; the id travels only in the
            // URL.
            jsonIntent.putExtra("json_request" ,getDeletePartialJSONRequest());
            jsonIntent.putExtra("return_intent" ,DELETE_RETURN_INTENT);
            jsonIntent.putExtra("http_method" ,"DELETE");
            startService(jsonIntent);
            // The flags are set only after startService, so the guard in onClick applies from this
            // point until the reply broadcast arrives.
            isRequestSent = true;
            isResultsReceived = false;
        } else {
            HelperFunctions.showResponseAlert(EditPhone.this , getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Reads the widgets and stops early, with a toast and a back navigation, when nothing differs
     * from the loaded entry. Otherwise the number must pass Validation.checkSinglePhone before a
     * PUT is sent. A failed check sends nothing and leaves the flags untouched.
     */
    private void callEditService()  {

        if (HelperFunctions.isNetworkAvailable()) {

            newPhoneName = txtEditName.getText().toString();
            newPhoneNo = txtEditNo.getText().toString();
            newDefault = isDefault.isChecked();
            // Debug logging of the original and the new values, to help trace why a save was or
            // wasn't treated as a change.
            Timber.d("Original Phone: %s", phone);
            Timber.d("New Details: Name:(%s), #:(%s), Operator:(%s), is Default:(%s)", newPhoneName, newPhoneNo, operatorName, newDefault);


            if(isSamePhone(phone, newPhoneNo, newPhoneName, operatorName, newDefault)) {
                Toast.makeText(this, getResources().getString(R.string.entity_not_changed), Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }




            if(Validation.checkSinglePhone(this, newPhoneNo)) {
                // Call Edit Service
                progressView.setVisibility(View.VISIBLE);
                Intent jsonIntent = new Intent(this, JSONExchange.class);
                jsonIntent.putExtra("url", getEditURL() + phone.getId());
                jsonIntent.putExtra("json_request", getEditPartialJSONRequest());
                jsonIntent.putExtra("return_intent", EDIT_RETURN_INTENT);
                jsonIntent.putExtra("http_method", "PUT");
                startService(jsonIntent);
                isRequestSent = true;
                isResultsReceived = false;
            }
        }

        else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Reads the widgets again instead of the new* fields, under the keys mobileNumber, aliasName,
     * defaultMobile and operator. If building the object throws, null is returned and sent as the
     * body.
     */
    private String getEditPartialJSONRequest(){
        String jsonRequest = null;
        JSONObject json = new JSONObject();
        try {
            json.put("mobileNumber", txtEditNo.getText().toString());
            json.put("aliasName", txtEditName.getText().toString());
            json.put("defaultMobile", isDefault.isChecked());
            json.put("operator", operatorName);


            jsonRequest = json.toString();
        }catch(Exception e){
            Timber.e(e, e.getMessage());
        }

        return jsonRequest;
    }

    private String getDeletePartialJSONRequest(){
        String jsonRequest = null;
        JSONObject json = new JSONObject();
        try {
            jsonRequest = json.toString();
        }catch(Exception e){
            Timber.e(e, e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * A null or empty reply means success. Otherwise the body is parsed, and language 0 picks
     * errorMessageEn while any other value picks errorMessageAr, each followed by errorCode in
     * brackets. A missing key throws, and the exception is only logged, so no alert appears.
     */
    private void deleteResponse(SyberAppResults results){

        String jsonResponse = results.getJsonResults();

        try {
            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                //show text message

                JSONObject json = new JSONObject(jsonResponse);

                if (SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(this , json.getString("errorMessageEn") + " ( " + json.getString("errorCode") + " )");
                } else {
                    HelperFunctions.showResponseAlert(this.getApplicationContext() , json.getString("errorMessageAr") +  " ( " + json.getString("errorCode") + " )");
                }
            } else {
                Toast.makeText(this, getString(R.string.Phone_delete_Success), Toast.LENGTH_LONG).show();

                // The local row is removed by id only after the server reports success, and the
                // connection is closed before leaving the screen.
                DBConnection dbConnection = new DBConnection(this);
                dbConnection.open();
                dbConnection.delete_phone(phone.getId());

                dbConnection.close();

                onBackPressed();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

    }

    /**
     * Follows the same success and error rules as deleteResponse, but on success it rewrites the
     * local rows.
     */
    private void editResponse(SyberAppResults results){

        String jsonResponse = results.getJsonResults();

        // The reply is only handled when the number typed at send time passes checkSinglePhone.
        // Otherwise its alert is shown and neither the server's message nor the local database
        // update runs.
        if (Validation.checkSinglePhone(this, this.newPhoneNo)){
            try {
                if (jsonResponse != null && !jsonResponse.isEmpty()) {
                    //show text message

                    JSONObject json = new JSONObject(jsonResponse);
                    if (SuperApplication.get().getLanguage() == 0) {
                        HelperFunctions.showResponseAlert(this , json.getString("errorMessageEn") + " ( " + json.getString("errorCode") + " )");
                    } else {
                        HelperFunctions.showResponseAlert(this.getApplicationContext() , json.getString("errorMessageAr") +  " ( " + json.getString("errorCode") + " )");
                    }
                } else {

                    Toast.makeText(this, getString(R.string.Phone_Edit_Success), Toast.LENGTH_LONG).show();

                    DBConnection dbConnection = new DBConnection(this);
                    dbConnection.open();

                    // When the edited entry becomes default, every stored phone that is currently
                    // default is written back as non-default, possibly including the edited one.
                    // The edited row is written last, so it ends up default. For example, with A
                    // default and B edited to default, A is cleared and then B is saved as true.
                    final List<Phone> phones = dbConnection.getUserData().getPhones();

                    // Clear the previous default phone when the edited one becomes default
                    for(int i=0; i<phones.size();i++){
                        // This local variable hides the phone field, which is why the final update
                        // uses this.phone.
                        Phone phone = phones.get(i);
                        if (this.newDefault == true && phone.getIsDefault() == true){
                            dbConnection.update_phone(phone.getId(), phone.getName(),
                                    phone.getPhoneNo(), false, phone.getPhoneOprt());
                        }
                    }

                    // Update changed phone
                    dbConnection.update_phone(this.phone.getId(), this.newPhoneName,
                            this.newPhoneNo, this.newDefault, this.operatorName);

                    dbConnection.close();

                    onBackPressed();
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
    }

    /**
     * A missing extra gives an id of 0, is_default false, and null for name, operator and number.
     */
    private Phone loadPhone(Intent intent) {
        Phone phone = new Phone();
        phone.setId(intent.getIntExtra("id", 0));
        phone.setIsDefault(intent.getBooleanExtra("is_default", false));
        phone.setName(intent.getStringExtra("name"));
        phone.setPhoneOprt(intent.getStringExtra("phone_oprt"));
        phone.setPhoneNo(intent.getStringExtra("phone_no"));
        return phone;
    }

    /**
     * isResultsReceived is set before routing, so the next save or delete is allowed again even if
     * handling the reply fails. The two action checks are independent, and each routes to its own
     * handler.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);

        // Receiving edit phone response
        if (EditPhone.EDIT_RETURN_INTENT.equals(intent.getAction())) {
            // Both handlers read the service result from the same "syberapp_results" extra.
            SyberAppResults results = intent.getParcelableExtra("syberapp_results");
            editResponse(results);
        }

        // Receiving delete phone response
        if (EditPhone.DELETE_RETURN_INTENT.equals(intent.getAction())) {
            SyberAppResults results = intent.getParcelableExtra("syberapp_results");
            deleteResponse(results);
        }
    }
}
