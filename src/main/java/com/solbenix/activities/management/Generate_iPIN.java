/*
 * First step of iPIN generation: collects a card number, an expiry date chosen through a date
 * picker and a phone number, and sends them to the JSONExchange service. onCreate wires the views,
 * the picker lists and the help dialog, and registers with LocalMessenger under this activity's
 * RETURN_INTENT. onClick validates the input; checkPhone stores the normalised number in
 * fullMobileNumber, which getPartialJSONRequest reads, so validation must pass before the request
 * is built. A reply without "errorCode" opens GenerateIPInToken with the same pan and expDate.
 * onResume sends the user to Confirm_AppLock when the application is flagged as having been in the
 * background.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import timber.log.Timber;

public class Generate_iPIN extends AppCompatActivity
        implements View.OnClickListener , LocalMessenger.OnReceiveBroadcastListener{




    public ProgressView progressView;

    /**
     * Distinct from GenerateIPInToken's key, so each activity's listener gets its own replies.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.generateipin";

    public ImageView arrowDown2;
    public EditText txtPhone;
    public EditText txtExpdate;
    public EditText txtpan;
    public ImageView help;


    /**
     * Null until checkPhone succeeds; only checkPhone assigns it and getPartialJSONRequest sends
     * it as phoneNumber.
     */
    public String fullMobileNumber;

    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_generate_ipin);
        Button generate_iPIN_button = findViewById(R.id.generate_iPIN_button);
        generate_iPIN_button.setOnClickListener(this);

        txtPhone = findViewById(R.id.phone);
        ((TextInputLayout)findViewById(R.id.phone_layout)).setHint(getResources().getString(R.string.label_phone));

        arrowDown2=findViewById(R.id.arrowdown2);

        Toolbar myToolBar=findViewById(R.id.my_toolbar);
        myToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolBar.setTitle(getResources().getString(R.string.card_generateipinBTN));
        myToolBar.setNavigationOnClickListener((View view ) -> { onBackPressed();  });
        myToolBar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

       help=findViewById(R.id.help);
        // The help dialog is keyed with the same service id string that is sent in the request
        // JSON.
        help.setOnClickListener(view -> {
            HelpMessages helpMessages=new HelpMessages();
            helpMessages.showAlert(this,getResources().getString(R.string.help_closeBTN),"001002000355");
        });



        //Loading layout
        TextInputLayout txt_pan_layout = findViewById(R.id.pan_layout);
        TextInputLayout txt_ExpDate_layout = findViewById(R.id.expDate_layout);
        progressView = findViewById(R.id.progressCircle);
        ImageView arrowdown = findViewById(R.id.arrowdown);
        txtpan = findViewById(R.id.txt_pan);
        txtExpdate = findViewById(R.id.ExpDate);
        txtExpdate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from typing into the expiry field, so it is filled
        // only through showCalender.
        txtExpdate.setInputType(InputType.TYPE_NULL);
        txtExpdate.setOnClickListener( view -> {
            try {
                HelperFunctions.showCalender(Generate_iPIN.this, txtExpdate);
            } catch (Exception e) {
                Timber.e(e , e.getMessage());
            }
            });
        // The focus listener covers the case where a tap only gives the field focus and no click
        // is delivered, so the calendar opens either way.
        txtExpdate.setOnFocusChangeListener(( v, hasFocus) -> {
            if (hasFocus)
                HelperFunctions.showCalender(Generate_iPIN.this, txtExpdate);
        });

        // The arrow buttons open lists from GetEntities: phones for the phone field, and cards
        // that fill both the pan and expiry fields.
        arrowDown2.setOnClickListener(view -> GetEntities.loadPhones(this , txtPhone));

        txt_pan_layout.setHint(getResources().getString(R.string.changeIpin_pan));

        txt_ExpDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        arrowdown.setOnClickListener(view -> GetEntities.loadCards(Generate_iPIN.this , txtpan , txtExpdate));

        // Both card fields are passed to getPANs during onCreate, before the user interacts with
        // the form.
        GetEntities.getPANs(this , txtpan ,txtExpdate);

        LocalMessenger.getInstance()
                .setListener(getApplicationContext() , RETURN_INTENT , this);

    }

    @Override
    public void onClick(View view)
    {
        // Checks run in order: card, expiry not empty, then phone. checkPhone runs last and, when
        // it passes, has already set fullMobileNumber for the request.
        if(view.getId() == R.id.generate_iPIN_button)
            if (Validation.checkCard(this, txtpan.getText().toString())
                    && Validation.checkNotEmpty(this, txtExpdate.getText().toString(), R.string.generate_ipin_check_expdate)
                    && checkPhone(txtPhone.getText().toString()))
            {
                if (HelperFunctions.isNetworkAvailable()) {
                    if (!isRequestSent || isResultsReceived) {
                        if (Validation.checkCard(this, txtpan.getText().toString())) {
                            progressView.setVisibility(View.VISIBLE);
                            startExchangeService();
                            isRequestSent = true;
                            isResultsReceived = false;
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                    }
                } else
                    HelperFunctions.showResponseAlert(this,getResources().getString(R.string.No_InterntConnection));
            }

    }
    /**
     * On success, the pan and expDate extras are read from the fields when the reply arrives, not
     * copied from the request that was sent. An error reply shows the bilingual alert; a missing
     * message key or bad JSON is only logged.
     */
    private void showResults(SyberAppResults syberAppResults) {
        String results = syberAppResults.getJsonResults();
        try {
            JSONObject jsonObject = new JSONObject(results);
            if (jsonObject.has("errorCode"))
                HelperFunctions.showResponseAlertBilingual(this ,
                        jsonObject.getString("errorMessageEn"),
                        jsonObject.getString("errorMessageAr"),
                        jsonObject.getString("errorCode"));
            else {
                Intent intent = new Intent(getApplicationContext(), GenerateIPInToken.class);
                intent.putExtra("expDate", txtExpdate.getText().toString());
                intent.putExtra("pan", txtpan.getText().toString());
                startActivity(intent);
            }
        } catch (Exception e) {
            Timber.e(e , e.getMessage());
        }
    }

    /**
     * An empty input gets the "phone empty" alert. Otherwise HelperFunctions.getFullMobileNumber
     * normalises it, and a null result gets the "invalid phone" alert. On success the result is
     * written to the field, not to this method's local variable of the same name, and true is
     * returned.
     */
    private boolean checkPhone(String mobileNumber)
    {
        if(!mobileNumber.isEmpty() && !mobileNumber.equals(""))
        {
            String fullMobileNumber = HelperFunctions.getFullMobileNumber(mobileNumber);
            if (fullMobileNumber == null)
            {
                HelperFunctions.showResponseAlert(this,getResources().getString(R.string.generate_ipin_check_phone));
                return false;
            }
            else
            {
                this.fullMobileNumber = fullMobileNumber;
                return true;
            }
        }
        else
        {
            HelperFunctions.showResponseAlert(this,getResources().getString(R.string.generate_ipin_check_phone_empty));
            return false;
        }
    }

    private void startExchangeService() {
        Intent exchangeIntent = new Intent(this , JSONExchange.class);
        exchangeIntent.putExtra("url" , getURL());
        exchangeIntent.putExtra("json_request" , getPartialJSONRequest());
        exchangeIntent.putExtra("return_intent" , RETURN_INTENT);
        startService(exchangeIntent);
    }

    /**
     * pan and expDate are the raw field text, and phoneNumber is the value stored by checkPhone.
     * As in the token step, the UUID becomes the transactionId. Any exception is logged and null
     * is returned.
     */
    private String getPartialJSONRequest() {
        UUID uuid = UUID.randomUUID();
        String partialJson = null;



        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tranTimestamp" , getTimeStamp());
            jsonObject.put("transactionId" , uuid);
            jsonObject.put("serviceId" , "001002000355");
            jsonObject.put("authType" , "10");
            jsonObject.put("pan" , txtpan.getText().toString());
            jsonObject.put("expDate" , txtExpdate.getText().toString());

            jsonObject.put("phoneNumber" , fullMobileNumber);


            partialJson = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e , e.getMessage());
        }

        return partialJson;

    }
    private String getTimeStamp()
    {
        // 24-hour "HH" keeps morning and afternoon times distinct without an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US);
        return sdf.format(new Date());
    }
    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Set before showResults so the next tap is allowed even if handling the reply throws.
        isResultsReceived = true;

        progressView.setVisibility(View.GONE);
        showResults(intent.getParcelableExtra("syberapp_results"));
    }

    public static String getURL() {
        return API_URL.GENERATE_IPIN;
    }

    @Override
    public void onResume() {
        SuperApplication app=SuperApplication.get();
        // The background flag is cleared before the lock screen is started, so coming back from
        // Confirm_AppLock does not launch it a second time; super.onResume runs after this check.
        if(app.isAppInBackground())
        {
            app.setAppInBackground(false);
            Intent intent=new Intent(this,Confirm_AppLock.class);
            startActivity(intent);

        }
        super.onResume();
    }








}
