/*
 * Runs a two-step flow for issuing a virtual card. The user enters a name, a phone number and an
 * iPIN twice, and the screen asks the backend for a one-time token sent to that phone. That token
 * is then submitted with the encrypted iPIN to issue the card. Each network call is handed to the
 * JSONExchange service by intent, and the reply returns as a local broadcast whose action picks
 * the branch in onReceiveBroadcast. Shared fields carry the form values, the token request's
 * transaction id and the flags that block repeated taps, while a 90-second countdown controls when
 * the token can be confirmed or must be resent.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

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
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * This class shall manage customer issue card service.
 */
public class IssueCard extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {


    /**
     * Broadcast action for the issue-card reply. In onReceiveBroadcast, any action other than the
     * token and get-cards ones falls through to showIssueResults, so this reply lands there.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.issuecard";
    /**
     * Broadcast action for the token reply. callGetToken and resendToken pass the same text as a
     * literal, so the constant and the literals must change together.
     */
    public static final String RETURN_INTENT_GET_TOKEN = "com.solbenix.app.broadcast.main.token.verification.issuecard";

    public Button saveIssueCard;
    public ProgressView progressView;

    /**
     * The two steps of the screen: issueCardLayout holds the form and tokenLayout holds the token
     * entry. The code shows one and hides the other after a token reply or an issue reply.
     */
    public LinearLayout tokenLayout,
            issueCardLayout;
    public EditText txtToken,
            txtIPIN,
            txtConfirmIPIN,
            txtCustomerName,
            txtPhoneNo;
    public TextView timer;
    /**
     * Values copied from the form by callGetToken and reused later. resendToken rebuilds the token
     * request from phoneNo without rereading the inputs, and the issue request reads customerName
     * and iPIN from here. originalTransactionId holds the id of the latest token request.
     */
    public String serviceId,
            customerName,
            phoneNo,
            iPIN,
            confirmiPIN,
            token,
            originalTransactionId;
    /**
     * Spinner for the issue request; progressView covers the token and get-cards requests.
     */
    public ProgressView progressView2;
    // timer variables
    public EditText conToken;
    /**
     * Hidden when the countdown ends and shown again by refreshRsendTimer.
     */
    public RelativeLayout token_layout;
    public Button tokenBtn, resendBtn;
    /**
     * Countdown started in onCreate and replaced by refreshRsendTimer. It is held in a field so
     * that onDestroy, callIssueService and refreshRsendTimer can cancel it.
     */
    public CountDownTimer countDownTimer;


    public String cardType = "";

    /**
     * Required field for get cards service.
     */
    public final static String RETURN_INTENT_GET_CARD = "com.solbenix.app.broadcast.main.get.cards.primary";

    private String getCardURL() {
        return API_URL.GET_CARDS;
    }

    /**
     * Cards already stored for the user, read from the database just before a new card is added.
     */
    public List<Card> Card;
    /**
     * Details of the card being added. showIssueResults fills them from the issue reply, and the
     * get-cards branch matches returned cards against panAdd.
     */
    public String dateAdd, nameAdd, idAdd, panAdd;

    //for bank logo
    public List<HashMap<String, String>> bankDataList;
    /**
     * Asset read by loadJsonFile in onCreate to build bankDataList.
     */
    public final String banksPrefixFile = "BanksPrefix.json";
    public String valid = "1";


    public static String getIssueCardURL() {
        return API_URL.ISSUE_VIRTUAL_CARD;
    }

    //get token
    public static String getTokenURL() {
        return API_URL.GET_VIRTUAL_CARD_TOKEN;
    }

    // prevent double requests
    public boolean isResultsReceived = false, isTokenSent = false, isRequestSent = false, isIssueRequestSent = false;

    /**
     * Wires the toolbar, form fields and buttons, starts the first countdown, loads the bank
     * prefix table and registers this activity for all three broadcast actions. onClick and
     * onReceiveBroadcast depend on the views and lists set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.Card_issue_toolBar_title));
        toolbar.setNavigationOnClickListener((Helper) -> onBackPressed());
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.titleTextColor));

        saveIssueCard = findViewById(R.id.continue_button);
        saveIssueCard.setOnClickListener(this);
        progressView = findViewById(R.id.progressCircle);

        // The same service id goes into both the token request and the issue request, and the same
        // text is passed to the help dialog.
        serviceId = "000010020148";
        tokenLayout = findViewById(R.id.token_linear);
        issueCardLayout = findViewById(R.id.issueCardLayout);
        txtCustomerName = findViewById(R.id.customerName);
        txtPhoneNo = findViewById(R.id.phoneNo);
        txtToken = findViewById(R.id.token);
        txtIPIN = findViewById(R.id.iPIN);
        txtConfirmIPIN = findViewById(R.id.iPIN2);

        // automatic focus shifting
        txtIPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly four characters, moving the cursor
                // into the confirmation field.
                if (txtIPIN.length() == 4) {
                    txtConfirmIPIN.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // timer variables
        progressView = findViewById(R.id.progressCircle);
        // Looks up the same view as txtToken.
        conToken = findViewById(R.id.token);
        token_layout = findViewById(R.id.token_layout);
        timer = findViewById(R.id.timer);
        tokenBtn = findViewById(R.id.confirm_button);
        resendBtn = findViewById(R.id.resendToken_button);
        // 90 000 ms in total with a tick every 1 000 ms, so onTick runs about once a second for a
        // minute and a half.
        countDownTimer = new CountDownTimer(90000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                // The hours part is fixed at 00. For example, 75 000 ms left gives 1 minute and 75
                // % 60 = 15 seconds, shown as "00 : 01 : 15".
                String timerText = String.format(Locale.getDefault(), "00 : %02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                timer.setText(timerText);
            }

            @Override
            public void onFinish() {
                // When time runs out, the confirm button and token entry are hidden and only the
                // resend button stays visible.
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");

            }

        }.start();
        tokenBtn.setOnClickListener(this);
        resendBtn.setOnClickListener(this);


        // Help icon click
        ImageView help = findViewById(R.id.help);
        help.setOnClickListener(s -> new HelpMessages().showAlert(this,
                getResources().getString(R.string.help_closeBTN), "000010020148"));

        // Set appropriate hint for Layouts
        TextInputLayout layout1 = findViewById(R.id.customer_name_layout);
        TextInputLayout layout2 = findViewById(R.id.customer_phone_layout);
        TextInputLayout layout3 = findViewById(R.id.ipin_layout);
        TextInputLayout layout4 = findViewById(R.id.ipin2_layout);
        layout3.setHint(getResources().getString(R.string.customer_iPIN));
        layout4.setHint(getResources().getString(R.string.iPIN_confirm));
        layout1.setHint(getResources().getString(R.string.AddCard_Name));
        layout2.setHint(getResources().getString(R.string.common_phone_number));


        cardType = "Standard";

        progressView2 = (ProgressView) findViewById(R.id.progressCircle2);

        // bank logo
        loadJsonFile(banksPrefixFile);

        // All three actions route to onReceiveBroadcast, which tells them apart by the intent
        // action.
        LocalMessenger.getInstance().setListener(getApplicationContext(), IssueCard.RETURN_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), IssueCard.RETURN_INTENT_GET_CARD, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), IssueCard.RETURN_INTENT_GET_TOKEN, this);

    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from writing to the timer view after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The first tap passes because both flags start false. callGetToken then sets
            // isRequestSent and clears isResultsReceived, so later taps only show a toast until
            // some broadcast sets isResultsReceived. If validation fails, the flags stay as they
            // were.
            case R.id.continue_button:
                // prevent multiple clicking on save button
                if (!isRequestSent || isResultsReceived)
                    callGetToken();
                else
                    Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                break;
            case R.id.confirm_button:
                // prevent multiple requests
                if (!isIssueRequestSent)
                    callIssueService();
                else
                    Toast.makeText(this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                break;
            case R.id.resendToken_button:
                txtToken.setText("");
                resendToken();
                break;


        }

    }

    /**
     * This method shall consume the token API.
     */
    private void callGetToken() {
        // Reads all inputs at submit time. Validation.checkStandardFields decides whether the
        // request goes out, and only then are the guard flags changed.
        customerName = txtCustomerName.getText().toString();
        phoneNo = txtPhoneNo.getText().toString();
        iPIN = txtIPIN.getText().toString();
        confirmiPIN = txtConfirmIPIN.getText().toString();
        customerName = txtCustomerName.getText().toString();

        if (Validation.checkStandardFields(this, customerName, phoneNo, iPIN, confirmiPIN)) {
            isRequestSent = true;
            isResultsReceived = false;
            progressView.setVisibility(View.VISIBLE);
            Intent service = new Intent(this, JSONExchange.class);
            service.putExtra("url", getTokenURL());
            // Building this request also records a fresh originalTransactionId, which the later
            // issue request sends back.
            service.putExtra("json_request", getTokenPartialJSONRequest());
            service.putExtra("http_method", "POST");
            service.putExtra("return_intent", "com.solbenix.app.broadcast.main.token.verification.issuecard");
            startService(service);
        }
    }

    /**
     * This method shall prepare the message-pack for issue-card service.
     */
    private String getIssueCardPartialJSONRequest() {
        String jsonRequest = null;
        // A new id is made for each issue request. The same UUID is sent as transactionId and is
        // also passed to encryptIPIN together with the iPIN.
        UUID transactionId = UUID.randomUUID();
        JSONObject obj = new JSONObject();

        try {

            obj.put("otp", token);
            obj.put("originalTransactionId", originalTransactionId);
            obj.put("transactionId", transactionId);
            obj.put("serviceId", serviceId);
            // Leading and trailing spaces are trimmed and inner spaces become underscores, so " My
            // Card " becomes "My_Card".
            obj.put("cardAliasName", customerName.trim().replace(" ","_"));
            obj.put("iPIN", Encryption.encryptIPIN(iPIN, transactionId));
            jsonRequest = obj.toString();
        } catch (Exception e) {
            // On failure the method returns null, and that null is what goes into the intent
            // extra.
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    /**
     * This method Shall make the issueCard service call.
     */
    private void callIssueService() {
        // connectivity check
        if (HelperFunctions.isNetworkAvailable()) {
            // The token is read only after the network check, and the request goes out only if
            // Validation.checkToken accepts it.
            token = txtToken.getText().toString();
            if (Validation.checkToken(this, token)) {
                progressView2.setVisibility(View.VISIBLE);
                Intent service = new Intent(this, JSONExchange.class);
                service.putExtra("url", getIssueCardURL());
                service.putExtra("json_request", getIssueCardPartialJSONRequest());
                service.putExtra("return_intent", "com.solbenix.app.broadcast.main.issuecard");
                startService(service);
                // Once the request is sent, the countdown is stopped and its text cleared, so
                // onFinish does not later hide the token views while the request is pending.
                countDownTimer.cancel();
                timer.setText("");
                // Set after startService and reset in showIssueResults when the issue reply
                // arrives.
                isIssueRequestSent = true;
            }

        } else
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));


    }

    private String getTokenPartialJSONRequest() {
        String jsonRequest = null;
        UUID transactionId = UUID.randomUUID();
        // Saved so that getIssueCardPartialJSONRequest can send it as originalTransactionId.
        // resendToken also calls this method, so the stored id is that of the latest token
        // request.
        originalTransactionId = transactionId+"";
        JSONObject obj = new JSONObject();

        try {
            obj.put("transactionId", transactionId);
            obj.put("serviceId", serviceId);
            obj.put("entityType", "Phone No");
            // The phone number is sent twice: as entityId, with entityType "Phone No", and as
            // phoneNo.
            obj.put("entityId", phoneNo);
            obj.put("phoneNo", phoneNo);
            jsonRequest = obj.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    /**
     * This overridden method shall receive notification from {@link JSONExchange} if service is complete.
     */
    @Override
    public void onReceiveBroadcast(Intent results) {
        // Set for every broadcast, which reopens the continue-button guard in onClick whichever
        // reply arrived.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);
        SyberAppResults result = results.getParcelableExtra("syberapp_results");
        String jsonResults = result.getJsonResults();

        try {
            // The intent action decides the branch: the token reply, the get-cards reply, or
            // otherwise the issue reply.
            if ("com.solbenix.app.broadcast.main.token.verification.issuecard".equals(results.getAction())) {

                JSONObject obj = new JSONObject(result.getJsonResults());
                // An errorCode in the reply means failure. Language 0 shows errorMessageEn and any
                // other value shows errorMessageAr, each followed by the code in parentheses.
                if (obj.has("errorCode")) {

                    if (SuperApplication.get().getLanguage() == 0)
                        HelperFunctions.showResponseAlert(this, obj.getString("errorMessageEn") + " ( " + obj.getString("errorCode") + " )");
                    else
                        HelperFunctions.showResponseAlert(this, obj.getString("errorMessageAr") + " ( " + obj.getString("errorCode") + " )");

                } else {
                    // Only a responseStatus of SUCCESSFUL switches to token entry; any other
                    // status leaves the form as it is, with no message.
                    if (obj.getString("responseStatus").equals("SUCCESSFUL")) {
                        Toast.makeText(this, "Token sent", Toast.LENGTH_LONG).show();
                        // Restarts a full 90-second countdown and shows the confirm button for the
                        // new token.
                        refreshRsendTimer();
                        isTokenSent = true;
                        tokenLayout.setVisibility(View.VISIBLE);
                        issueCardLayout.setVisibility(View.GONE);

                        txtToken.requestFocus();
                    }
                }

            }//Add card to user DB
            else if ("com.solbenix.app.broadcast.main.get.cards.primary".equals(results.getAction())) {
                // Looks for the card whose pan equals panAdd, which only showIssueResults sets. On
                // a match it stores that card with isDefault false and closes the screen.
                JSONArray jsonArrayReq = new JSONArray(jsonResults);
                for (int i = 0; i < jsonArrayReq.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArrayReq.get(i);
                    if (obj.getString("pan").equals(panAdd)) {
                        Toast.makeText(this, getResources().getString(R.string.Card_Add_Success), Toast.LENGTH_LONG).show();
                        idAdd = obj.getString("id");
                        dateAdd = obj.getString("expDate");
                        dateAdd = Validation.fixExpDateFormat(dateAdd);
                        nameAdd = obj.getString("aliasName");

                        //DB
                        DBConnection db = new DBConnection(this);
                        db.open();

                        Card = db.getUserData().getCards();

                        // get bank logo
                        String bankImg = bankLogo(panAdd);
                        // Falls back to "umer_card_list" when no prefix in bankDataList matches
                        // the pan.
                        if (bankLogo(panAdd).isEmpty())
                            bankImg = "umer_card_list";

                        if (Card != null) {
                            for (int j = 0; j < Card.size(); j++) {
                                Card.get(j).getIsDefault().booleanValue();
                            }

                        }
                        db.add_card(idAdd, nameAdd, panAdd, dateAdd, false, "", bankImg, "1");

                        db.close();

                        super.onBackPressed();
                    }
                }

            } else {
                // Any action other than the two above is treated as the issue-card reply.
                showIssueResults(result);
            }

        } catch (JSONException e) {
            // Only JSON parse errors are caught here; they are logged and the screen stays as it
            // is.
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * This method shall display messages resulted from transaction.
     */
    private void showIssueResults(SyberAppResults result) {
        // Handles the issue-card reply. It either shows the backend error or stores the new card
        // in the local database and closes the screen.
        String jsonResults = result.getJsonResults();

        progressView2.setVisibility(View.GONE);

        // Cleared before parsing, so the confirm button works again whatever the reply held.
        isIssueRequestSent = false;

        try {
            // Runs before the reply is parsed, so both success and error return to an empty form
            // with token entry hidden.
            showIssueCardLayout();
            JSONObject obj = new JSONObject(jsonResults);
            if (obj.has("errorCode")) {
                if (SuperApplication.get().getLanguage() == 0)
                    HelperFunctions.showResponseAlert(this, obj.getString("errorMessageEn") + " ( " + obj.getString("errorCode") + " )");
                else
                    HelperFunctions.showResponseAlert(this, obj.getString("errorMessageAr") + " ( " + obj.getString("errorCode") + " )");
            } else {
                // On success, the pan, card id, expiry and alias come from the reply, and the
                // expiry is passed through Validation.fixExpDateFormat before it is stored.
                panAdd = obj.getString("pan");
                idAdd = obj.getString("cardId");
                dateAdd = obj.getString("expDate");
                dateAdd = Validation.fixExpDateFormat(dateAdd);
                nameAdd = obj.getString("cardAliasName");


                //DB
                DBConnection db = new DBConnection(this);
                db.open();

                Card = db.getUserData().getCards();

                // An empty bankLogo result means no prefix matched the pan; when a prefix matches,
                // the fixed name "scc" is stored.
                String bankImg = bankLogo(panAdd).isEmpty() ? "umer_card_list" : "scc";

                // the card becomes the default one only when no cards are stored yet
                boolean isDefault = Card == null || Card.isEmpty();

                db.add_card(idAdd, nameAdd, panAdd, dateAdd, isDefault, "", bankImg, "1");

                db.close();

                // Finishes through the parent's back handling, and the success toast is shown
                // afterwards.
                super.onBackPressed();
                Toast.makeText(this, getResources().getString(R.string.Card_Add_Success), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Requests the user's card list with GET and an empty JSON body. The reply arrives under
     * RETURN_INTENT_GET_CARD and is handled by the get-cards branch of onReceiveBroadcast. It sets
     * the same guard flags as callGetToken.
     */
    private void callGetCardService() {
        // connectivity check
        if (HelperFunctions.isNetworkAvailable()) {
            progressView.setVisibility(View.VISIBLE);
            Intent service = new Intent(this, JSONExchange.class);
            service.putExtra("url", getCardURL());
            service.putExtra("json_request", getCardJSONRequest());
            service.putExtra("http_method", "GET");
            service.putExtra("return_intent", IssueCard.RETURN_INTENT_GET_CARD);
            startService(service);
            isRequestSent = true;
            isResultsReceived = false;
        } else
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));

    }

    /**
     * Serialises an empty JSONObject, so the body is "{}".
     */
    private String getCardJSONRequest() {
        String jsonRequest = null;
        JSONObject obj = new JSONObject();
        try {
            jsonRequest = obj.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    /**
     * Reads the asset's "content" array into bankDataList. Each entry maps "bankLogo" to the
     * lower-cased bankInitials and "prefix" to prefix, so bankInitials "ABC" with prefix "1234"
     * becomes {bankLogo=abc, prefix=1234}. Any exception is logged, and entries already added stay
     * in the list.
     */
    private void loadJsonFile(String fileName) {

        // Created before the try, so bankLogo can loop over the list even when the asset fails to
        // load.
        if (bankDataList == null) {
            bankDataList = new ArrayList<>();
        }

        try {
            JSONObject jsonObject = HelperFunctions.loadJSONFromAsset(this, fileName);


            JSONArray jsonElement = jsonObject.getJSONArray("content");

            for (int i = 0; i < jsonElement.length(); i++) {
                HashMap<String, String> tempBankData = new HashMap<String, String>();

                JSONObject innerJsonObject = jsonElement.getJSONObject(i);

                tempBankData.put("bankLogo", "" + innerJsonObject.getString("bankInitials").toLowerCase());
                tempBankData.put("prefix", "" + innerJsonObject.getString("prefix"));

                bankDataList.add(tempBankData);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }



    /**
     * Tests every entry and keeps the last one whose prefix starts the pan. With prefixes "12" and
     * "1234" listed in that order, pan "123456" gets the logo of "1234". With no match it returns
     * "".
     */
    private String bankLogo(String pan) {
        String logo = "";
        for (int i = 0; i < bankDataList.size(); i++) {

            if (pan.startsWith(bankDataList.get(i).get("prefix"))) {
                logo = bankDataList.get(i).get("bankLogo");
            }
        }
        return logo;
    }

    /**
     * Shows token entry and the confirm button, then replaces any running countdown with a new
     * 90-second one.
     */
    private void refreshRsendTimer() {
        tokenBtn.setVisibility(View.VISIBLE);
        resendBtn.setVisibility(View.GONE);
        token_layout.setVisibility(View.VISIBLE);


        // Cancelling the old timer first keeps two countdowns from writing to the same view or
        // firing onFinish late.
        if (countDownTimer != null) {
            timer.setText("");
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(90000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {

                String timerText = String.format(Locale.getDefault(), "00 : %02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                timer.setText(timerText);
            }

            @Override
            public void onFinish() {
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");
            }

        }.start();
    }

    /**
     * Sends a fresh token request to the same URL and return action as callGetToken, using the
     * phoneNo captured by the last callGetToken. The reply goes through the token branch of
     * onReceiveBroadcast, which restarts the countdown on success. It leaves the guard flags
     * unchanged.
     */
    private void resendToken() {
        ((ProgressView) findViewById(R.id.progressCircle)).setVisibility(View.VISIBLE);
        Intent service1 = new Intent(this, JSONExchange.class);
        service1.putExtra("url", getTokenURL());
        service1.putExtra("json_request", getTokenPartialJSONRequest());
        service1.putExtra("return_intent", "com.solbenix.app.broadcast.main.token.verification.issuecard");
        startService(service1);

    }

    /**
     * If the app was in the background, the flag is cleared and the app lock confirmation screen
     * is opened. Clearing the flag first keeps the next resume from opening it again.
     */
    @Override
    public void onResume() {
        SuperApplication app=SuperApplication.get();
        if(app.isAppInBackground()){
            app.setAppInBackground(false);
            Intent i = new Intent(this, Confirm_AppLock.class);
            startActivity(i); // show the app lock confirmation
        }

        super.onResume();
    }

    /**
     * Returns to the first step and empties every input, including both iPIN fields, so the form
     * is blank for the next attempt.
     */
    private void showIssueCardLayout() {
        tokenLayout.setVisibility(View.GONE);
        issueCardLayout.setVisibility(View.VISIBLE);
        txtToken.setText("");
        txtIPIN.setText("");
        txtConfirmIPIN.setText("");
        txtCustomerName.setText("");
        txtPhoneNo.setText("");
    }
}
