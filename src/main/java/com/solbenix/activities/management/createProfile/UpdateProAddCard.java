/*
 * Runs a screen where the user either registers an existing payment card or requests a new virtual
 * card. Each request goes to the JSONExchange service, and the reply comes back as a local
 * broadcast. Adding a card follows Save, callAddCardService, onReceiveBroadcast and showResults,
 * which stores the card in the local database and opens UpdateProGenerate_iPIN. Issuing a card
 * takes two requests: callGetTokenService sends the phone number and records
 * originalTransactionId, then the confirm button sends the token, the encrypted iPIN and that id
 * through callIssueCardService; showIssueResults then stores the card. Fields carry form values
 * from request building to reply handling, and a prefix list read from an asset maps card numbers
 * to bank logo names.
 */
package com.solbenix.activities.management.createProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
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
 * Registered in onCreate as the broadcast listener for four actions, so onReceiveBroadcast is the
 * one entry point for every reply. All buttons and both radio buttons are routed through onClick
 * by view id.
 */
public class UpdateProAddCard extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * nameAdd, numberAdd and dateAdd are captured when the add request is sent and read again by
     * showResults when the reply arrives. saveVirtualCard overwrites idAdd, dateAdd and nameAdd
     * from the issue reply.
     */
    public String nameAdd,numberAdd,dateAdd,idAdd;
    public EditText txtName,txtNumber,txtDate,txtToken,txtCustomerName,txtPhoneNo,txtIPIN,txtConfirmIPIN;
    public boolean defaultAdd;
    public CheckBox ckDefault;
    public TextView timer;

    public boolean isTokenSent ;

    public RadioGroup radioGroup;
    public RadioButton radioAddCard,radioIssueCard;
    public Button skip,tokenBtn,resendBtn,saveCard,back;
    public EditText conToken;
    public LinearLayout tokenLayout,addCardLayout,issueCardLayout;
    public RelativeLayout radioButtonLayout,operationBtn,token_layout;
    public ProgressView progressView;
    public ImageView imageHeader;

    public CountDownTimer countDownTimer;
    /**
     * Each request passes one of these actions as "return_intent" to JSONExchange, and
     * onReceiveBroadcast picks its branch by the action of the reply.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.addcard";
    public static final String RETURN_ISSUE_INTENT = "com.solbenix.app.broadcast.main.issuecard";
    public static final String RETURN_INTENT_GET_TOKEN = "com.solbenix.app.broadcast.main.token.verification.issuecard";
    public static final String RETURN_INTENT_GET_CARD = "com.solbenix.app.broadcast.main.get.cards.primary";

    /**
     * originalTransactionId is set by getTokenPartialJSONRequest on every token request, including
     * a resend, and is sent back in the issue request. That request therefore refers to the most
     * recent token request.
     */
    public String issuedPan, customerName, token, phoneNo, originalTransactionId;
    public String entityType;
    public String iPIN, confirmiPIN;
    public String serviceId;

    /**
     * Each entry holds "prefix" and "bankLogo" keys. loadJsonFile fills the list once from the
     * asset file, and bankLogo() scans it.
     */
    public List<HashMap<String, String>> bankDataList;
    public final String banksPrefixFile = "BanksPrefix.json";
    /**
     * isRequestSent and isResultsReceived together block a second Save while a reply is pending.
     * isResultsReceived is set back to false with each request, so only the request in flight
     * blocks.
     */
    public boolean isResultsReceived = false;
    public boolean isRequestSent = false;
    public String valid = "1";
    public String cardType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile_card);

        Bundle extras = getIntent().getExtras();

        skip = (Button) findViewById(R.id.skip);
        skip.setOnClickListener(this);

        saveCard = (Button) findViewById(R.id.save);
        saveCard.setOnClickListener(this);

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.GONE);

        // A fixed service id that both the token request and the issue request send.
        serviceId = "000010020148";

        txtCustomerName = (EditText) findViewById(R.id.customerName);
        txtPhoneNo = (EditText) findViewById(R.id.phoneNo);
        imageHeader = (ImageView) findViewById(R.id.image_header);

        txtIPIN = (EditText) findViewById(R.id.iPIN);
        txtConfirmIPIN = (EditText) findViewById(R.id.iPIN2);

        txtIPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is checked after every change, so focus moves whenever the text
                // becomes exactly four characters, whether it was typed or pasted.
                if (txtIPIN.length() == 4) {
                    txtConfirmIPIN.requestFocus(); // auto shift focus to next editText
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtToken = (EditText) findViewById(R.id.token);

        addCardLayout = (LinearLayout) findViewById(R.id.addCardLayout);
        issueCardLayout = (LinearLayout) findViewById(R.id.issueCardLayout);

        radioButtonLayout = (RelativeLayout) findViewById(R.id.radioButtonLayout);
        operationBtn = (RelativeLayout) findViewById(R.id.operationBtn);
        token_layout = (RelativeLayout) findViewById(R.id.token_layout);

        progressView = (ProgressView) findViewById(R.id.progressCircle);

        final TextInputLayout nameTxt = (TextInputLayout) findViewById(R.id.add_Name_layout);
        final TextInputLayout numberTxt = (TextInputLayout) findViewById(R.id.add_No_layout);
        final TextInputLayout dateTxt = (TextInputLayout) findViewById(R.id.add_expDate_layout);
        final TextInputLayout customerNameTxt = (TextInputLayout) findViewById(R.id.customer_name_layout);
        final TextInputLayout phoneNoTxt = (TextInputLayout) findViewById(R.id.customer_phone_layout);
        final TextInputLayout ipinTxt = (TextInputLayout) findViewById(R.id.ipin_layout);
        final TextInputLayout ipin2Txt = (TextInputLayout) findViewById(R.id.ipin2_layout);
        ipinTxt.setHint(getResources().getString(R.string.customer_iPIN));
        ipin2Txt.setHint(getResources().getString(R.string.iPIN_confirm));
        customerNameTxt.setHint(getResources().getString(R.string.AddCard_Name));
        phoneNoTxt.setHint(getResources().getString(R.string.common_phone_number));
        nameTxt.setHint(getResources().getString(R.string.AddCard_Name));
        numberTxt.setHint(getResources().getString(R.string.AddCard_PAN));
        dateTxt.setHint(getResources().getString(R.string.AddCard_ExpDate));
        txtNumber = (EditText) findViewById(R.id.add_No);

        // extras is dereferenced only after hasExtra confirms the key, so it is non-null here. An
        // empty card number leaves the field blank.
        if (getIntent().hasExtra("CardNo")) {
            if (!extras.getString("CardNo").isEmpty())
                txtNumber.setText(extras.getString("CardNo"));
        }
        txtNumber.setOnFocusChangeListener((view, b) -> {
            // Keep the entered number once the field loses focus
            if (!b) {
                numberAdd = txtNumber.getText().toString();
            }
        });

        txtName = (EditText) findViewById(R.id.add_AliasName);
        txtDate = (EditText) findViewById(R.id.add_expDate);

        // Input type 0 stops the soft keyboard from entering text. The date comes only from the
        // calendar picker, which opens on a click or when the field gains focus by any route.
        txtDate.setFocusable(true);
        txtDate.setClickable(true);
        txtDate.setInputType(0);
        txtDate.setOnClickListener(view -> HelperFunctions.showCalender(this, txtDate));

        txtDate.setOnFocusChangeListener((view, b) -> {
            if (b) {
                HelperFunctions.showCalender(this, txtDate);
            }
        });
        txtDate.setVisibility(View.VISIBLE);

        ckDefault = (CheckBox) findViewById(R.id.add_default);

        // The second argument, named keyCode, is the editor action id. Because && binds tighter
        // than ||, the test is (a non-null event with ENTER) or the DONE action. Either one sends
        // the add-card request directly, not through onClick. Returning false lets the default
        // editor action run as well.
        txtName.setOnEditorActionListener((v, keyCode, event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyCode == EditorInfo.IME_ACTION_DONE) {
                try {
                    callAddCardService();
                } catch (Exception e) {
                    Timber.e(e, e.getMessage(), new Object[0]);
                }
            }
            return false;
        });

        txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs whenever the length becomes exactly six. This happens on typing
                // the sixth digit, and also on deleting back to six from a longer number, so the
                // dialog can appear again.
                if (txtNumber.length() == 6) {
                    String prefix = txtNumber.getText().toString();
                    checkBankNotSupported(prefix);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radioCardGroup);
        radioAddCard = (RadioButton) findViewById(R.id.radioAddCard);
        radioIssueCard = (RadioButton) findViewById(R.id.radioIssueCard);

        issueCardLayout.setVisibility(View.GONE);
        addCardLayout.setVisibility(View.GONE);

        // setChecked does not fire the OnClickListener, so the matching layout visibility is set
        // by hand here.
        radioAddCard.setChecked(true);
        radioAddCard.setOnClickListener(this);
        radioIssueCard.setOnClickListener(this);
        if (radioAddCard.isChecked()) {
            addCardLayout.setVisibility(View.VISIBLE);
            issueCardLayout.setVisibility(View.GONE);
        }
        cardType = "Standard";

        hideCardEntry();

        // conToken and txtToken are bound to the same view id, R.id.token.
        conToken = (EditText) findViewById(R.id.token);
        tokenLayout = (LinearLayout) findViewById(R.id.token_linear);
        timer = (TextView) findViewById(R.id.timer);
        tokenBtn = (Button) findViewById(R.id.confirm_button);

        resendBtn = (Button) findViewById(R.id.resendToken_button);
        tokenBtn.setOnClickListener(this);

        resendBtn.setOnClickListener(this);

        // This runs after hideCardEntry, so the screen opens with the radio group, the add-card
        // form, Skip and Save visible, and Add selected.
        showAllCardEntry();

        // The list must be loaded before any reply handler calls bankLogo(). loadJsonFile creates
        // the list even when the file fails to parse, so bankLogo() then returns "".
        loadJsonFile(banksPrefixFile);

        // Listeners are registered with the application context. A reply to any of these four
        // actions reaches this instance's onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_ISSUE_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_GET_TOKEN, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_GET_CARD, this);
    }

    /**
     * Every entry is checked without stopping early, so when several prefixes match, the last
     * match in file order wins. For example, with entries "6392" then "639256", the number
     * "6392561234" gets the second logo. The method returns "" when nothing matches, and callers
     * treat that as no bank logo.
     */
    private String bankLogo(String prefix) {
        String bankLogo = "";

        for (int i = 0; i < bankDataList.size(); i++) {
            if (prefix.startsWith(bankDataList.get(i).get("prefix"))) {
                bankLogo = bankDataList.get(i).get("bankLogo");
            }
        }

        return bankLogo;
    }

    // Cards with these prefixes can't be added; the user is offered to issue a new card instead
    private void checkBankNotSupported(String prefix) {
        // Only these four exact six-digit prefixes open the dialog; any other prefix does nothing.
        if (prefix.equals("639256") || prefix.equals("639186") || prefix.equals("639330") || prefix.equals("639184")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UpdateProAddCard.this, R.style.AlertDialogNotTransparent));
            builder.setMessage(getString(R.string.Card_Add__supported_bank));

            // Switches to the issue form just as the issue radio button does. Checking
            // radioIssueCard makes Save go to callGetTokenService, and because setChecked fires no
            // click, the layouts are switched here as well.
            builder.setPositiveButton(getString(R.string.issue_new_card), (dialog, which) -> {
                addCardLayout.setVisibility(View.GONE);
                issueCardLayout.setVisibility(View.VISIBLE);
                imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_issue_card_introduction));
                radioIssueCard.setChecked(true);
                dialog.dismiss();
            });

            builder.setNegativeButton(getString(R.string.confirmation_BtnNo), (dialog, which) -> {
                dialog.dismiss();
            });

            AlertDialog alert = builder.create();
            // The transparent window background lets the AlertDialogNotTransparent theme's own
            // layout show. The buttons below exist only after show(), so the margins are applied
            // after that call.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
            Button buttonYes = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            // The cast expects the dialog's button bar to use LinearLayout params. setMarginStart
            // takes pixels, so 10 means 10 px.
            LinearLayout.LayoutParams paramsYes = (LinearLayout.LayoutParams) buttonYes.getLayoutParams();
            paramsYes.setMarginStart(10);
            buttonYes.setLayoutParams(paramsYes);
            Button buttonNo = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams paramsNo = (LinearLayout.LayoutParams) buttonNo.getLayoutParams();
            paramsNo.setMarginStart(10);
            buttonNo.setLayoutParams(paramsNo);
        }
    }

    /**
     * Copies the form into fields so showResults can use them when the reply comes. Only the
     * number and date go through Validation.checkFields. On failed validation nothing is sent and
     * the pending flags stay as they were.
     */
    private void callAddCardService() {
        if (HelperFunctions.isNetworkAvailable()) {
            nameAdd = txtName.getText().toString();
            numberAdd = txtNumber.getText().toString();
            dateAdd = txtDate.getText().toString();
            defaultAdd = ckDefault.isChecked();

            if (Validation.checkFields(this, txtNumber.getText().toString(), txtDate.getText().toString())) {
                progressView.setVisibility(View.VISIBLE);

                Intent intent = new Intent(UpdateProAddCard.this, JSONExchange.class);
                intent.putExtra("url", getURL());
                intent.putExtra("json_request", getPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_INTENT);
                startService(intent);

                // The flags are set only after the service has started, so Save is blocked until
                // onReceiveBroadcast sets isResultsReceived.
                isRequestSent = true;
                isResultsReceived = false;
            }
        } else
            HelperFunctions.showResponseAlert(UpdateProAddCard.this, getResources().getString(R.string.No_InterntConnection));
    }

    /**
     * Only the token is read from the form here. The request body uses customerName, iPIN and
     * originalTransactionId, which callGetTokenService stored earlier, so the token step must run
     * first.
     */
    private void callIssueCardService() {
        if (HelperFunctions.isNetworkAvailable()) {
            token = txtToken.getText().toString();

            if (Validation.checkToken(this, token)) {

                progressView.setVisibility(View.VISIBLE);

                Intent intent = new Intent(UpdateProAddCard.this, JSONExchange.class);
                intent.putExtra("url", getIssueCardURL());
                intent.putExtra("json_request", getIssueCardPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_ISSUE_INTENT);
                startService(intent);

                isRequestSent = true;
                isResultsReceived = false;

                // After sending, the token UI is hidden and the field cleared. The countdown is
                // cancelled and nulled so a later onFinish cannot show the resend button again.
                hideTokenLayout();
                txtToken.setText("");

                if (countDownTimer != null) {
                    timer.setText("");
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        } else
            HelperFunctions.showResponseAlert(UpdateProAddCard.this, getResources().getString(R.string.No_InterntConnection));
    }

    /**
     * A new transaction id is made for each issue request. Encryption.encryptIPIN is given the
     * same id that goes out as transactionId. The alias is trimmed and its spaces become
     * underscores, so "My Card " becomes "My_Card". Any exception leaves jsonRequest null, and
     * null is what gets returned.
     */
    private String getIssueCardPartialJSONRequest() {

        UUID transactionId = UUID.randomUUID();

        JSONObject requestObject = new JSONObject();
        String jsonRequest = null;

        try {
            requestObject.put("otp", token);
            requestObject.put("transactionId", transactionId);
            requestObject.put("serviceId", serviceId);
            requestObject.put("cardAliasName", customerName.trim().replace(" ", "_"));
            requestObject.put("iPIN", Encryption.encryptIPIN(iPIN, transactionId));
            requestObject.put("originalTransactionId", originalTransactionId);

            jsonRequest = requestObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resets the token entry to the confirm state and sends a new token request. Its
            // RETURN_INTENT_GET_TOKEN reply starts a new countdown. resendToken does not touch the
            // pending flags.
            case R.id.resendToken_button:
                txtToken.setText("");
                token_layout.setVisibility(View.VISIBLE);
                resendBtn.setVisibility(View.GONE);
                tokenBtn.setVisibility(View.VISIBLE);
                resendToken();
                break;

            case R.id.confirm_button:
                callIssueCardService();
                break;

            case R.id.radioAddCard:
                addCardLayout.setVisibility(View.VISIBLE);
                issueCardLayout.setVisibility(View.GONE);
                imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_add_card_introduction));
                break;

            case R.id.radioIssueCard:
                addCardLayout.setVisibility(View.GONE);
                issueCardLayout.setVisibility(View.VISIBLE);
                imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_issue_card_introduction));
                break;

            case R.id.skip:
                // Finishing means the back key from HomeActivity does not return to this screen.
                startActivity(new Intent(UpdateProAddCard.this, HomeActivity.class));
                finish();
                break;

            case R.id.save:
                // The first request after onCreate is always allowed, because isRequestSent starts
                // false. After that, a second Save shows a wait toast until the reply to the
                // request in flight arrives.
                if (isRequestSent && !isResultsReceived) {
                    Toast.makeText(UpdateProAddCard.this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                } else {
                    // The checked radio button decides the request. Add sends the card directly,
                    // and Issue starts the two-step flow with the token request.
                    if (radioAddCard.isChecked()) {
                        callAddCardService();
                    } else {
                        callGetTokenService();
                    }
                }
                break;

            case R.id.back:
                // Hides the radio group, both forms and Save, and resets the header to the
                // add-card image.
                showSelectBankOnly();
                break;
        }
    }

    /**
     * Stores all four inputs in fields, because the later issue request reads customerName and
     * iPIN from them. checkStandardFields validates all four together.
     */
    private void callGetTokenService() {
        if (HelperFunctions.isNetworkAvailable()) {
            customerName = txtCustomerName.getText().toString();
            phoneNo = txtPhoneNo.getText().toString();
            iPIN = txtIPIN.getText().toString();
            confirmiPIN = txtConfirmIPIN.getText().toString();

            if (Validation.checkStandardFields(this, customerName, phoneNo, iPIN, confirmiPIN)) {

                progressView.setVisibility(View.VISIBLE);

                Intent intent = new Intent(UpdateProAddCard.this, JSONExchange.class);
                intent.putExtra("url", getTokenURL());
                intent.putExtra("json_request", getTokenPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_INTENT_GET_TOKEN);
                startService(intent);

                isRequestSent = true;
                isResultsReceived = false;
            }
        } else
            HelperFunctions.showResponseAlert(UpdateProAddCard.this, getResources().getString(R.string.No_InterntConnection));
    }

    /**
     * Sends a GET with an empty JSON body to the card-list URL. It is the one request here that
     * passes the "http_method" extra.
     */
    private void callGetCardService() {

        progressView.setVisibility(View.VISIBLE);

        Intent intent = new Intent(UpdateProAddCard.this, JSONExchange.class);
        intent.putExtra("url", getCardURL());
        intent.putExtra("json_request", getCardJSONRequest());
        intent.putExtra("http_method", "GET");
        intent.putExtra("return_intent", RETURN_INTENT_GET_CARD);
        startService(intent);

        isRequestSent = true;
        isResultsReceived = false;
    }

    /**
     * Builds the add-card body from the views at call time: pan, expDate, aliasName and the
     * Default checkbox as a JSON boolean.
     */
    private String getPartialJSONRequest() {
        JSONObject requestObject = new JSONObject();
        String jsonRequest = null;

        try {
            requestObject.put("pan", txtNumber.getText().toString());
            requestObject.put("expDate", txtDate.getText().toString());
            requestObject.put("aliasName", txtName.getText().toString());
            requestObject.put("defaultCard", ckDefault.isChecked());

            jsonRequest = requestObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    private String getTokenPartialJSONRequest() {

        // A new UUID is made on every call, so a resend replaces originalTransactionId. The issue
        // request then refers to the latest token request.
        UUID transactionId = UUID.randomUUID();
        originalTransactionId = transactionId.toString();

        JSONObject requestObject = new JSONObject();
        String jsonRequest = null;

        try {
            requestObject.put("transactionId", transactionId);
            requestObject.put("serviceId", serviceId);
            // entityType is the literal "Phone No", and the number is sent as both entityId and
            // phoneNo.
            requestObject.put("entityType", "Phone No");
            requestObject.put("entityId", phoneNo);
            requestObject.put("phoneNo", phoneNo);

            jsonRequest = requestObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    /**
     * A JSONObject with no keys serializes to "{}".
     */
    private String getCardJSONRequest() {
        JSONObject requestObject = new JSONObject();
        String jsonRequest = null;

        try {
            jsonRequest = requestObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return jsonRequest;
    }

    private String getCardURL() {

        return API_URL.GET_CARDS;

    }

    /**
     * The three static URL getters return API_URL constants unchanged.
     */
    public static String getURL() {
        return API_URL.ADD_CARD;
    }

    public static String getTokenURL() {
        return API_URL.GET_VIRTUAL_CARD_TOKEN;
    }

    public static String getIssueCardURL() {
        return API_URL.ISSUE_VIRTUAL_CARD;
    }

    @Override
    public void onReceiveBroadcast(Intent broadCastIntent) {
        // Any reply, whatever its action, marks the pending request as answered, which lets Save
        // through again, and hides the progress circle.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);
        SyberAppResults syberAppResults = broadCastIntent.getParcelableExtra("syberapp_results");
        String jsonResults = syberAppResults.getJsonResults();

        if (RETURN_INTENT_GET_TOKEN.equals(broadCastIntent.getAction())) {
            try {
                JSONObject responseObject = new JSONObject(jsonResults);

                if (responseObject.has("errorCode")) {
                    // Language 0 shows the English error message, and any other value shows the
                    // Arabic one. Both are followed by the server code in parentheses, as in
                    // "message ( code )".
                    if (SuperApplication.get().getLanguage() == 0) {
                        HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageEn") + " ( " + responseObject.getString("errorCode") + " )");
                    } else {
                        HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageAr") + " ( " + responseObject.getString("errorCode") + " )");
                    }
                } else {
                    String responseStatus = responseObject.getString("responseStatus");
                    // Only the exact status "SUCCESSFUL" moves on to token entry. Any other status
                    // without an errorCode changes nothing on screen except hiding the progress
                    // circle.
                    if (responseStatus.equals("SUCCESSFUL")) {
                        // Hides the radio group, operation buttons, Skip, Back and both forms,
                        // then shows only the token area with a new 90-second countdown.
                        hideRadioBtnShowTokenLayout();
                        Toast.makeText(UpdateProAddCard.this, "Token sent", Toast.LENGTH_LONG).show();
                        refreshRsendTimer();

                        isTokenSent = true;

                        tokenLayout.setVisibility(View.VISIBLE);
                        issueCardLayout.setVisibility(View.GONE);

                        txtToken.requestFocus();
                    }
                }
            } catch (JSONException e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        } else if (RETURN_ISSUE_INTENT.equals((broadCastIntent.getAction()))) {
            syberAppResults = broadCastIntent.getParcelableExtra("syberapp_results");
            showIssueResults(syberAppResults);
        } else if (RETURN_INTENT.equals(broadCastIntent.getAction())) {
            syberAppResults = broadCastIntent.getParcelableExtra("syberapp_results");
            showResults(syberAppResults);
        }
    }

    /**
     * On an errorCode, the user is returned to the issue form with the radio group hidden and Skip
     * shown. refreshRsendTimer starts a countdown that the block right after it cancels, so only
     * the button and layout visibility it set remain. Parse errors here, and any non-JSON
     * exception raised in saveVirtualCard, are caught and logged.
     */
    private void showIssueResults(SyberAppResults syberAppResults) {
        String jsonResults = syberAppResults.getJsonResults();

        try {
            JSONObject responseObject = new JSONObject(jsonResults);

            if (responseObject.has("errorCode")) {
                hideTokenLayout();
                showSkipButton();

                refreshRsendTimer();
                txtToken.setText("");
                if (countDownTimer != null) {
                    timer.setText("");
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                showIssueCardOnly();

                if (SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageEn") + " ( " + responseObject.getString("errorCode") + " )");
                } else {
                    HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageAr") + " ( " + responseObject.getString("errorCode") + " )");
                }
            } else {
                saveVirtualCard(responseObject);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Reads pan, cardId, expDate and cardAliasName from the reply, and runs the expiry through
     * Validation.fixExpDateFormat before storing. A missing key throws JSONException before the
     * database is opened.
     */
    private void saveVirtualCard(JSONObject responseObject) {
        String premiumCard;
        try {
            Toast.makeText(UpdateProAddCard.this, getResources().getString(R.string.Card_Add_Success), Toast.LENGTH_LONG).show();

            issuedPan = responseObject.getString("pan");
            idAdd = responseObject.getString("cardId");
            dateAdd = responseObject.getString("expDate");
            dateAdd = Validation.fixExpDateFormat(dateAdd);

            nameAdd = responseObject.getString("cardAliasName");

            DBConnection dbHandler = new DBConnection(UpdateProAddCard.this);
            dbHandler.open();

            List<Card> cards = dbHandler.getUserData().getCards();

            // Only whether some prefix matches is used here: no match stores "umer_card_list", and
            // any match stores "scc".
            if (bankLogo(issuedPan).isEmpty()) {
                premiumCard = "umer_card_list";
            } else {
                premiumCard = "scc";
            }

            // The card becomes the default only when no card is stored yet.
            if (cards == null || cards.isEmpty())
                defaultAdd = true;
            else
                defaultAdd = false;

            // The last argument is "1" here, while showResults passes "0" for added cards.
            dbHandler.add_card(idAdd, nameAdd, issuedPan, dateAdd, defaultAdd, "", premiumCard, "1");

            dbHandler.close();

            // HomeActivity is started first and BalanceInquiry second, so BalanceInquiry shows on
            // top with Home beneath it. finish() removes this screen from the stack.
            startActivity(new Intent(UpdateProAddCard.this, HomeActivity.class));

            startActivity(new Intent(UpdateProAddCard.this, BalanceInquiry.class));

            finish();
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Uses numberAdd, nameAdd, dateAdd and defaultAdd as captured when the request was sent. It
     * stores the card under the "id" from the reply and then opens UpdateProGenerate_iPIN.
     */
    private void showResults(SyberAppResults syberAppResults) {
        String jsonResults = syberAppResults.getJsonResults();

        Card card;
        String premiumCard;

        try {
            JSONObject responseObject = new JSONObject(jsonResults);

            if (responseObject.has("errorCode")) {
                if (SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageEn") + " ( " + responseObject.getString("errorCode") + " )");
                } else {
                    HelperFunctions.showResponseAlert(UpdateProAddCard.this, responseObject.getString("errorMessageAr") + " ( " + responseObject.getString("errorCode") + " )");
                }
            } else {
                Toast.makeText(UpdateProAddCard.this, getResources().getString(R.string.Card_Add_Success), Toast.LENGTH_LONG).show();

                DBConnection dbHandler = new DBConnection(UpdateProAddCard.this);
                dbHandler.open();

                List<Card> cards = dbHandler.getUserData().getCards();

                // This loop runs only when the user ticked Default. For example, with stored cards
                // A, marked default, and B, adding C with Default ticked rewrites A as not
                // default, so C becomes the only default. With Default unticked, no stored card
                // changes and C is stored as not default.
                if (cards != null) {
                    for (int i = 0; i < cards.size(); i++) {
                        card = cards.get(i);

                        if (bankLogo(numberAdd).isEmpty()) {
                            premiumCard = "umer_card_list";
                        } else {
                            premiumCard = bankLogo(numberAdd);
                        }

                        if (card.getIsDefault() && defaultAdd) {
                            dbHandler.update_card(card.getId(), card.getName(), card.getPAN(), String.valueOf(card.getExpDate()), false, card.getBankLogo(), premiumCard);
                        }
                    }
                }

                // Unlike saveVirtualCard, the matched logo name itself is stored. "umer_card_list"
                // is stored when no prefix matches.
                if (bankLogo(numberAdd).isEmpty()) {
                    premiumCard = "umer_card_list";
                } else {
                    premiumCard = bankLogo(numberAdd);
                }

                dbHandler.add_card(responseObject.getString("id"), nameAdd, numberAdd, dateAdd, defaultAdd, "", premiumCard, "0");

                dbHandler.close();

                Timber.d("start GenerateIPIN", new Object[0]);

                Intent promo = new Intent(UpdateProAddCard.this, UpdateProGenerate_iPIN.class);

                startActivity(promo);

                finish();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Expects a top-level object holding a "content" array. Each element gives its lowercased
     * bankInitials as the logo name and its prefix. On any failure the error is logged, and
     * entries added before it stay in the list.
     */
    private void loadJsonFile(String filePath) {
        if (bankDataList == null) {
            bankDataList = new ArrayList<>();
        }
        JSONArray jsonArray;
        try {
            JSONObject jsonObjectVal = HelperFunctions.loadJSONFromAsset(UpdateProAddCard.this, filePath);
            jsonArray = jsonObjectVal.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> bankData = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                bankData.put("bankLogo", "" + jsonObject.getString("bankInitials").toLowerCase());
                bankData.put("prefix", "" + jsonObject.getString("prefix"));

                bankDataList.add(bankData);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    private void hideTokenLayout() {
        tokenBtn.setVisibility(View.GONE);
        tokenLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the confirm button and token input, hides resend, and starts a 90-second countdown
     * with one-second ticks. When it finishes, only the resend button remains. The hours part is
     * the literal "00", and minutes and seconds are each taken modulo 60, so 75000 ms left
     * displays "00 : 01 : 15".
     */
    private void refreshRsendTimer() {
        tokenBtn.setVisibility(View.VISIBLE);
        resendBtn.setVisibility(View.GONE);
        token_layout.setVisibility(View.VISIBLE);

        countDownTimer = new CountDownTimer(90000, 1000) {
            public void onTick(long millisUntilFinished) {
                String Time = String.format(Locale.getDefault(), "00 : %02d : %02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                timer.setText(Time);
            }

            public void onFinish() {
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");
            }
        };
        countDownTimer.start();
    }

    /**
     * Finds the progress circle again by id; it is the same view as progressView. Sends a new
     * token request, which also replaces originalTransactionId.
     */
    private void resendToken() {
        ((ProgressView) findViewById(R.id.progressCircle)).setVisibility(View.VISIBLE);
        Intent intent = new Intent(UpdateProAddCard.this, JSONExchange.class);
        intent.putExtra("url", getTokenURL());
        intent.putExtra("json_request", getTokenPartialJSONRequest());
        intent.putExtra("return_intent", RETURN_INTENT_GET_TOKEN);
        startService(intent);
    }

    /**
     * Runs the same 90-second countdown as refreshRsendTimer, but it shows tokenLayout instead of
     * resetting the buttons, and it logs every tick.
     */
    private void startCountDownTimer() {
        tokenLayout.setVisibility(View.VISIBLE);

        countDownTimer = new CountDownTimer(90000, 1000) {
            public void onTick(long millisUntilFinished) {
                Timber.d("Timer onTick", new Object[0]);
                String Time = String.format(Locale.getDefault(), "00 : %02d : %02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                timer.setText(Time);
            }

            public void onFinish() {
                Timber.d("Timer Finish Count", new Object[0]);
                timer.setText("");
                resendBtn.setVisibility(View.VISIBLE);
                tokenBtn.setVisibility(View.GONE);
                token_layout.setVisibility(View.GONE);
                timer.setText("");
            }
        };
        countDownTimer.start();
    }

    /**
     * The background flag is cleared before the lock screen starts, so later resumes do not start
     * Confirm_AppLock again until the flag is set again.
     */
    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();

        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent i = new Intent(this, Confirm_AppLock.class);
            startActivity(i);
        }
        super.onResume();
    }

    /**
     * Each view-state helper below sets the visibility of the radio group and the forms together.
     */
    private void showAllCardEntry() {
        radioAddCard.setChecked(true);
        radioGroup.setVisibility(View.VISIBLE);
        addCardLayout.setVisibility(View.VISIBLE);
        issueCardLayout.setVisibility(View.GONE);
        skip.setVisibility(View.VISIBLE);
        saveCard.setVisibility(View.VISIBLE);
        imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_add_card_introduction));
    }

    private void hideCardEntry() {
        radioGroup.setVisibility(View.GONE);
        issueCardLayout.setVisibility(View.GONE);
        addCardLayout.setVisibility(View.GONE);
        saveCard.setVisibility(View.GONE);
    }

    /**
     * Checks the issue radio button so Save sends the token request. The radio group is hidden, so
     * the user cannot switch back to adding a card.
     */
    private void showIssueCardOnly() {
        radioIssueCard.setChecked(true);
        radioGroup.setVisibility(View.GONE);
        addCardLayout.setVisibility(View.GONE);
        issueCardLayout.setVisibility(View.VISIBLE);
        skip.setVisibility(View.VISIBLE);
        saveCard.setVisibility(View.VISIBLE);
        imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_issue_card_introduction));
    }

    private void showSelectBankOnly() {
        hideCardEntry();
        back.setVisibility(View.GONE);
        saveCard.setVisibility(View.GONE);
        imageHeader.setImageDrawable(getResources().getDrawable(R.drawable.umer_add_card_introduction));
    }

    /**
     * Hides everything except the token area, which the caller shows next.
     */
    private void hideRadioBtnShowTokenLayout() {
        radioButtonLayout.setVisibility(View.GONE);
        operationBtn.setVisibility(View.GONE);
        skip.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        hideCardEntry();
    }

    /**
     * Brings back operationBtn and Skip, which hideRadioBtnShowTokenLayout hid, while Back stays
     * hidden.
     */
    private void showSkipButton() {
        operationBtn.setVisibility(View.VISIBLE);
        skip.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
    }
}
