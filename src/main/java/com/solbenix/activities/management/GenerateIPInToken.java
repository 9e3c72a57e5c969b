/*
 * Collects a new four-digit iPIN, its confirmation and a token, and submits them to the
 * JSONExchange service together with the card number and expiry date taken from the launching
 * intent. onCreate binds the views and registers this activity with LocalMessenger under
 * RETURN_INTENT. onClick validates the input and starts the service with the URL, the request JSON
 * and that same key. The reply comes back through onReceiveBroadcast, which hides the spinner and
 * passes the parcelled results to showResults. The flags isRequestSent and isResultsReceived are
 * shared between onClick and onReceiveBroadcast and block a second submission while one is
 * pending.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.os.Bundle;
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
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import timber.log.Timber;

public class GenerateIPInToken extends AppCompatActivity
        implements View.OnClickListener , LocalMessenger.OnReceiveBroadcastListener{

    public EditText ipinTextView;
    public EditText confirmedIpinTextView;
    public EditText tokenTextView;
    public ProgressView progressView;
    public Button confirmButton;
    public ImageView help;

    public Intent intent;
    /**
     * Set to true by onReceiveBroadcast and back to false in onClick when a new request starts;
     * isRequestSent stays true once the first request has gone out.
     */
    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;


    /**
     * Used both as the LocalMessenger listener key in onCreate and as the service's
     * "return_intent" extra, which is how the reply is routed back to onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.generateipintoken";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_ipin_token);
        ((TextInputLayout) findViewById(R.id.ipin_generate_layout)).setHint(getResources().getString(R.string.iPIN));
        ((TextInputLayout)findViewById(R.id.confirm_ipin_generate_layout)).setHint(getResources().getString(R.string.iPIN_confirm));
        ((TextInputLayout)findViewById(R.id.generate_ipin_token_layout)).setHint(getResources().getString(R.string.title_activity_Token));

        ipinTextView = findViewById(R.id.ipin_generate);
        confirmedIpinTextView = findViewById(R.id.confirm_ipin_generate);
        tokenTextView =  findViewById(R.id.generate_ipin_token);
        progressView = findViewById(R.id.progressCircle);
        confirmButton = findViewById(R.id.confirm_gtoken_button);
        confirmButton.setOnClickListener(this);
        Toolbar myToolBar=findViewById(R.id.my_toolbar);
        myToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolBar.setTitle(getResources().getString(R.string.title_activity_Token));
        myToolBar.setNavigationOnClickListener((View view ) -> { onBackPressed();  });
        myToolBar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        help=findViewById(R.id.help);
        help.setVisibility(View.GONE);

        // The listener is registered with the application context rather than the activity, under
        // this activity's own key.
        LocalMessenger.getInstance()
                    .setListener(getApplicationContext() , RETURN_INTENT , this);
    }

    @Override
    public void onClick(View view) {
        // Because of short-circuiting, the iPIN checks run before the token check, and only the
        // first failing check shows its message.
        if(view.getId() == R.id.confirm_gtoken_button && ValidateIPINs())
            if(Validation.checkNotEmpty(this , tokenTextView.getText().toString() , R.string.token_not_empty))
            {
                if (HelperFunctions.isNetworkAvailable()) {
                    // A new request is allowed when none has been sent yet, or when the previous
                    // one has answered. isResultsReceived is cleared for each new request, so
                    // further taps are blocked while that request is pending.
                    if (!isRequestSent || isResultsReceived) {
                        progressView.setVisibility(View.VISIBLE);
                        isResultsReceived = false;
                        startExchangeService();
                        isRequestSent = true;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                    }
                } else
                    HelperFunctions.showResponseAlert(this,getResources().getString(R.string.No_InterntConnection));
            }



    }
    /**
     * Checks run in a fixed order: both fields non-empty, then the first iPIN exactly 4
     * characters, then equality. For example, "123" fails on length before equality is tested, and
     * "1234" against "1243" passes length but fails equality; the confirmation's length follows
     * from equality.
     */
    private boolean ValidateIPINs() {
        String ipin       = ipinTextView.getText().toString();
        String confirmIpin= confirmedIpinTextView.getText().toString();

        boolean valid = Validation.checkNotEmpty(this, ipin, R.string.generate_ipin_check_ipin) &&
                        Validation.checkNotEmpty(this, confirmIpin, R.string.generate_ipin_check_confirmed_ipin);
        if (valid)
            if (ipin.length() != 4)
            {
                HelperFunctions.showResponseAlert(this,getResources().getString(R.string.generate_ipin_check_length));
                return false;
            }
            else if (!ipin.equals(confirmIpin))
            {
                HelperFunctions.showResponseAlert(this,getResources().getString(R.string.generate_ipin_check_equality));
                return false;
            }
            else
                return true;
        else
            return false;
    }

    /**
     * The request JSON is built here, when the service is started, so it holds the field values at
     * the moment of the tap.
     */
    private void startExchangeService()
    {
        Intent exchangeIntent = new Intent(this , JSONExchange.class);
        exchangeIntent.putExtra("url" , getURL());
        exchangeIntent.putExtra("json_request" , getPartialJSONRequest());
        exchangeIntent.putExtra("return_intent" , RETURN_INTENT);
        startService(exchangeIntent);
    }
    /**
     * One random UUID serves as the transactionId and as the second argument to
     * encryptGenerateIPIN for all three secrets, so each encrypted value is bound to this
     * request's id. pan and expDate are read from the extras that Generate_iPIN puts on the
     * launching intent. If any put throws, the error is logged and null is returned.
     */
    private String getPartialJSONRequest() {
        UUID uuid = UUID.randomUUID();
        String partialJson = null;

        intent = getIntent();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tranTimestamp" , getTimeStamp());
            jsonObject.put("transactionId" , uuid);
            jsonObject.put("serviceId" , "001002000355");
            jsonObject.put("authType" , "10");
            jsonObject.put("pan" , intent.getStringExtra("pan"));
            jsonObject.put("expDate" , intent.getStringExtra("expDate"));

            jsonObject.put("iPIN" , Encryption.encryptGenerateIPIN(ipinTextView.getText().toString() ,uuid));
            jsonObject.put("confirmedIPIN" , Encryption.encryptGenerateIPIN(confirmedIpinTextView.getText().toString() ,uuid));
            jsonObject.put("generateIPinToken" , Encryption.encryptGenerateIPIN(tokenTextView.getText().toString() , uuid));

            partialJson = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e , e.getMessage());
        }

        return partialJson;

    }
    private String getTimeStamp()
    {
        // "HH" is the 24-hour clock, so 14:05 formats as "14:05". Locale.US keeps the digits
        // ASCII whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US);
        return sdf.format(new Date());
    }
    /**
     * A reply without "errorCode" counts as success: a toast is shown and HomeActivity is started.
     * Otherwise a bilingual alert is shown. If either message key is missing, getString throws and
     * the exception is only logged, so no alert appears; unparsable JSON is handled the same way.
     */
    private void showResults(SyberAppResults syberAppResults) {
        String results = syberAppResults.getJsonResults();
        try {
            JSONObject jsonObject = new JSONObject(results);
            if (!jsonObject.has("errorCode"))
            {
                Toast.makeText(this ,getResources().getText(R.string.ipin_generated_succesfully),Toast.LENGTH_LONG).show();
                Intent i=new Intent(getApplicationContext(),com.solbenix.activities.management.HomeActivity.class);
                startActivity(i);
                return;
            }
            HelperFunctions.showResponseAlertBilingual(this ,
                    jsonObject.getString("errorMessageEn"),
                    jsonObject.getString("errorMessageAr"),
                    jsonObject.getString("errorCode"));

        } catch (Exception e) {
            Timber.e(e , e.getMessage());
        }
    }
    private String getURL() {
        return API_URL.GENERATE_IPIN_COMPLITION;
    }
    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The flag is set before showResults, so a new tap is allowed even if parsing the reply
        // fails.
        isResultsReceived = true;

        progressView.setVisibility(View.GONE);
        showResults(intent.getParcelableExtra("syberapp_results"));
    }

}
