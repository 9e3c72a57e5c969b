/*
 * Collects a meter's alias, number and default flag, posts them to the meter service and, on
 * success, records the meter in the local database and closes. It shares the add_card_phone_meter
 * layout with card entry, so onCreate hides the expiry field and relabels the checkbox. Save,
 * whether by button or by enter or done on the alias field, runs callService, which validates the
 * number, snapshots the form and starts JSONExchange. The reply comes back through LocalMessenger
 * to onReceiveBroadcast and then showResults. isRequestSent and isResultsReceived together block a
 * second save while a reply is pending.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;

import org.json.JSONObject;
import timber.log.Timber;

public class AddMeter extends AppCompatActivity implements
        View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Action that JSONExchange broadcasts back with the add-meter reply; onCreate registers this
     * activity for it.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.addmeter";

    /**
     * Snapshots set by callService at send time; showResults writes these to the database.
     * numberAdd is also refreshed when the number field loses focus.
     */
    public String nameAdd, numberAdd;
    public EditText txtName, txtNumber;
    public CheckBox ckDefault;
    /**
     * Boxed Boolean that stays null until callService runs; showResults unboxes it in its
     * comparison.
     */
    public Boolean defaultAdd;

    public ProgressView progressView;

    /**
     * Save guard: callService sets these after starting the request, and onReceiveBroadcast marks
     * the result received.
     */
    public boolean isResultsReceived=false;
    public boolean isRequestSent=false;

    /**
     * Endpoint for the add request, taken from API_URL.
     */
    public static String getURL() {
        return API_URL.ADD_METER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_phone_meter);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.Meter_Add_toolBar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView saveImage = (ImageView)findViewById(R.id.save);
        saveImage.setOnClickListener(this);

        ImageView deleteImage = (ImageView)findViewById(R.id.delete);
        deleteImage.setVisibility(View.GONE);

        progressView = (ProgressView)findViewById(R.id.progressCircle);

        TextInputLayout addNameLayout = (TextInputLayout)findViewById(R.id.add_Name_layout);
        TextInputLayout addNoLayout = (TextInputLayout)findViewById(R.id.add_No_layout);

        addNameLayout.setHint(getResources().getString(R.string.AddMeter_Name));
        addNoLayout.setHint(getResources().getString(R.string.AddMeter_No));

        txtNumber = (EditText) findViewById(R.id.add_No);
        txtName = (EditText) findViewById(R.id.add_AliasName);

        // These starting values are overwritten by callService before any request is built.
        nameAdd = txtName.getText().toString();
        numberAdd = txtNumber.getText().toString();

        txtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    numberAdd = txtNumber.getText().toString();
                }

            };
        });

        // The layout is shared with card entry, and the expiry field is hidden because meter
        // bodies carry no date.
        EditText txtDate = (EditText) findViewById(R.id.add_expDate);
        txtDate.setVisibility(View.GONE);

        ckDefault = (CheckBox) findViewById(R.id.add_default);
        ckDefault.setText(getResources().getString(R.string.AddMeter_Default));

        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // the enter key or the keyboard's done action submits the form

                boolean keyBoardAction = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                // Both branches return false, so the editor still applies its own handling of the
                // action after the save attempt.
                if (keyBoardAction || actionId == EditorInfo.IME_ACTION_DONE) {

                    // perform action on key press
                    try {
                        // the same as tapping save, wait guard included
                        AddMeter.this.onClick(findViewById(R.id.save));
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage(), new Object[0]);
                    }
                    return false;
                }
                return false;
            }
        });

        LocalMessenger.getInstance().setListener(getApplicationContext(),
                RETURN_INTENT, this);
    }

    // this function is responsible to call the JSON Exchange
    private void callService() {
        // Sends only when the network is available and Validation.checkMeter accepts the number;
        // otherwise no request goes out and the guard flags stay as they were.
        if (HelperFunctions.isNetworkAvailable()) {

            nameAdd = txtName.getText().toString();
            numberAdd = txtNumber.getText().toString();
            defaultAdd = ckDefault.isChecked();

            if (Validation.checkMeter(AddMeter.this, numberAdd)) {
                progressView.setVisibility(View.VISIBLE);

                Intent serviceIntent = new Intent(AddMeter.this, JSONExchange.class);
                serviceIntent.putExtra("url", getURL());
                serviceIntent.putExtra("json_request", getPartialJSONRequest());
                serviceIntent.putExtra("return_intent", RETURN_INTENT);

                startService(serviceIntent);

                isRequestSent = true;
                isResultsReceived = false;
            }
        }else{
            HelperFunctions.showResponseAlert(AddMeter.this,
                    getResources().getString(R.string.No_InterntConnection));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save view is handled; while a reply is pending, the guard shows a please-wait
        // toast instead of sending again.
        if(v.getId() == R.id.save){
            if(isRequestSent && !isResultsReceived){
                Toast.makeText(AddMeter.this, this.getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
            }else {
                callService();
            }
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
        // action_settings is consumed without doing anything; other items fall through to the
        // default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private String getPartialJSONRequest() {

        // Builds the body from the live field text, for example
        // {"meterNumber":"…","aliasName":"…","defaultMeter":false}. Returns null if building
        // throws.
        String request = null;
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("meterNumber", txtNumber.getText().toString());
            jsonObj.put("aliasName", txtName.getText().toString());
            jsonObj.put("defaultMeter", ckDefault.isChecked());

            request = jsonObj.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return request;
    }

    // this function is responsible to show the result
    private void showResults(SyberAppResults results) {

        // Without errorCode, this shows a success toast, stores the meter and closes. With
        // errorCode, it shows the server message in the user's language with the code in brackets.
        String jsonResults = results.getJsonResults();
        try {
            JSONObject object = new JSONObject(jsonResults);

            if (!object.has("errorCode")) {

                Toast.makeText(AddMeter.this,
                        AddMeter.this.getResources().getString(R.string.Meter_Add_Success), Toast.LENGTH_LONG).show();

                Card card = new Card();

                // Integer.parseInt throws for a non-numeric id such as "A12". The catch below only
                // logs it, so nothing is stored and the screen stays open.
                card.setId(Integer.parseInt(object.getString("id")));

                DBConnection db = new DBConnection(AddMeter.this);
                db.open();
                User user = db.getUserData();

                List<Meter> meters = user.getMeters();
                if (meters != null) {

                    // checking the list of meters to reset other default meters to false
                    for (int i = 0; i < meters.size(); i++) {
                        Meter meter = meters.get(i);
                        // When the new meter is default, each existing default meter is rewritten
                        // with false, so only the new one stays default.
                        if ((meter.getIsDefault() == true) && (defaultAdd == true)) {

                            db.update_meter(meter.getId(), meter.getName(), meter.getMeterNo(), false);
                        }
                    }

                }
                // The stored id is the reply's string; name, number and flag come from the
                // snapshot taken at send time.
                db.add_meter(object.getString("id"), nameAdd, numberAdd, defaultAdd);
                db.close();
                super.onBackPressed();
            } else {

                // Language 0 selects the English message, and any other value selects the Arabic
                // one.
                if(SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(AddMeter.this, object.getString("errorMessageEn")
                            + " ( " + object.getString("errorCode") + " )");
                }else{
                    HelperFunctions.showResponseAlert(AddMeter.this, object.getString("errorMessageAr")
                            + " ( " + object.getString("errorCode") + " )");
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {

        // There is one reply action and no errorCode check here. The guard is released and
        // progress hidden before showResults, so even a reply that fails to parse allows another
        // save.
        isResultsReceived = true;

        progressView.setVisibility(View.GONE);

        // this function is responsible to show the result
        showResults(intent.getParcelableExtra("syberapp_results"));
    }

    @Override
    public void onResume() {
        // If the application was flagged as having been in the background, the flag is cleared
        // before the lock-confirmation screen opens, so returning from it does not open it again.
        SuperApplication application = SuperApplication.get();
        if(application.isAppInBackground()){
            application.setAppInBackground(false);

            Intent intent = new Intent(AddMeter.this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
