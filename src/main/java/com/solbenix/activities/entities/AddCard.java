/*
 * Collects a card's alias, number and, for a primary card, an expiry date, posts them to the card
 * service and, on success, stores the card in the local database before closing. onCreate wires
 * the views, loads a bank-prefix table from assets and registers this activity with LocalMessenger
 * for two reply actions. The save button runs callService, which validates the fields, snapshots
 * them into nameAdd, numberAdd, dateAdd and defaultAdd, and starts JSONExchange with a JSON body
 * and the action to broadcast back. onReceiveBroadcast takes that reply and hands a successful add
 * to showResults, which picks a bank logo from the prefix table. The isRequestSent and
 * isResultsReceived pair blocks a second save while a reply is pending.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class AddCard extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener  {

    /**
     * Action that JSONExchange broadcasts back after an add request; onReceiveBroadcast routes a
     * reply with this action to showResults.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.addcard";
    /**
     * Action for the card-info reply; when that reply has no errorCode, onReceiveBroadcast goes on
     * to callService to send the add request.
     */
    public static final String RETURN_INTENT_GET_INFO = "com.solbenix.app.broadcast.main.getinfo";

    /**
     * Snapshots of the form taken in callService when the request is sent. showResults writes
     * these, not the current field text, to the database, so edits made while the request is
     * pending do not change what is stored. numberAdd is also refreshed whenever the number field
     * loses focus.
     */
    public String nameAdd,numberAdd,dateAdd;
    public EditText txtName,txtNumber,txtDate;
    public CheckBox ckDefault;
    public boolean defaultAdd;
    public RadioButton radioPrimary;
    public RadioButton radioBeneficiary;

    /**
     * Shown while an add request is pending and hidden by onReceiveBroadcast when any reply
     * arrives.
     */
    public ProgressView progressView;
    public ProgressView progressCircle;
    /**
     * Bank prefix table filled by loadJsonFile, each entry a map with "prefix" and a lower-cased
     * "bankLogo". If the asset cannot be read it stays empty, and bankLogo then returns "" for
     * every number.
     */
    public List<HashMap<String, String>> bankDataList;
    public final String banksPrefixFile = "BanksPrefix.json";

    /**
     * Save guard: callService sets isRequestSent true and isResultsReceived false, and
     * onReceiveBroadcast sets isResultsReceived true. onClick refuses a save only while the first
     * is true and the second false.
     */
    public boolean isResultsReceived=false;
    public boolean isRequestSent=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_phone_meter);

        // Extras may be null when the activity is started without any; they are only read after
        // hasExtra("CardNo") confirms the key exists.
        Bundle intentData = this.getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.Card_Add_toolBar_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        RelativeLayout cardTypeLayout = (RelativeLayout) findViewById(R.id.cardTypeLayout);
        cardTypeLayout.setVisibility(View.VISIBLE);

        ImageView saveImage = (ImageView)findViewById(R.id.save);
        saveImage.setOnClickListener(this);

        ImageView deleteImage = (ImageView)findViewById(R.id.delete);
        deleteImage.setVisibility(View.GONE);

        progressView = (ProgressView)findViewById(R.id.progressCircle);

        TextInputLayout addNameLayout = (TextInputLayout)findViewById(R.id.add_Name_layout);
        TextInputLayout addNoLayout = (TextInputLayout)findViewById(R.id.add_No_layout);
        TextInputLayout addDateLayout = (TextInputLayout)findViewById(R.id.add_expDate_layout);

        addNameLayout.setHint(getResources().getString(R.string.AddCard_Name));
        addNoLayout.setHint(getResources().getString(R.string.AddCard_PAN));
        addDateLayout.setHint(getResources().getString(R.string.AddCard_ExpDate));

        txtNumber = (EditText) findViewById(R.id.add_No);
        // A non-empty "CardNo" extra prefills the number field; an "entityNum" extra, applied
        // further down, overrides it when both are present.
        if(getIntent().hasExtra("CardNo")){
            if(!intentData.getString("CardNo").isEmpty()){
                txtNumber.setText(intentData.getString("CardNo"));
            }
        }

        // Keeps numberAdd in step with the field whenever focus leaves it.
        txtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    numberAdd = txtNumber.getText().toString();
                }

            };
        });

        txtName = (EditText) findViewById(R.id.add_AliasName);

        txtDate = (EditText) findViewById(R.id.add_expDate);
        txtDate.setFocusable(true);
        txtDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is set only through the
        // calendar helper opened on click or on focus.
        txtDate.setInputType(InputType.TYPE_NULL);
        txtDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(AddCard.this, txtDate);
            }
        });

        // The calendar opens whenever the field gains focus, not only on click; losing focus does
        // nothing.
        txtDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HelperFunctions.showCalender(AddCard.this, txtDate);
                }

            };
        });

        txtDate.setVisibility(View.VISIBLE);

        ckDefault = (CheckBox) findViewById(R.id.add_default);

        Intent intent = getIntent();
        if (intent.hasExtra("entityNum")) {
            txtNumber.setText(intent.getStringExtra("entityNum"));
        }

        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioCard);
        radioPrimary = (RadioButton)findViewById(R.id.radioPrimary);
        radioBeneficiary = (RadioButton)findViewById(R.id.radioBeneficiary);

        radioPrimary.setOnClickListener(this);
        radioBeneficiary.setOnClickListener(this);

        // Primary is the starting type, which matches the date field and default checkbox being
        // visible at start; onClick toggles both when the user switches type.
        radioPrimary.setChecked(true);

        progressCircle = (ProgressView)findViewById(R.id.progressCircle);

        // This listener does nothing; the visibility switching happens in onClick through the
        // radio buttons' click listeners.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

        });

        // Must be loaded before any add reply arrives, since showResults looks the logo up in
        // bankDataList.
        loadJsonFile(banksPrefixFile);

        // Both actions are routed to this activity, so onReceiveBroadcast tells them apart by
        // intent.getAction().
        LocalMessenger.getInstance().setListener(getApplicationContext(),
                RETURN_INTENT, this);

        LocalMessenger.getInstance().setListener(getApplicationContext(),
                RETURN_INTENT_GET_INFO, this);
    }

    /**
     * Sends the add request only when the network is available and checkFields passes; with no
     * network an alert shows and nothing is sent. Primary cards post to getURL() and beneficiary
     * cards to getBeneficiaryURL().
     */
    private void callService() {
        if (HelperFunctions.isNetworkAvailable()) {

            // The snapshot is taken before validation, so it reflects the latest text even when
            // checkFields fails.
            nameAdd = txtName.getText().toString();
            numberAdd = txtNumber.getText().toString();
            dateAdd = txtDate.getText().toString();
            defaultAdd = ckDefault.isChecked();

            String expDate = txtDate.getText().toString();

            // beneficiary cards carry no expiry date, so a placeholder passes the check
            if(radioBeneficiary.isChecked()){
                expDate = "1111";
            }

            if (checkFields(txtNumber.getText().toString(), expDate)) {
                progressView.setVisibility(View.VISIBLE);

                Intent serviceIntent = new Intent(AddCard.this, JSONExchange.class);

                if(radioPrimary.isChecked()){
                    serviceIntent.putExtra("url", getURL());
                }else{
                    serviceIntent.putExtra("url", getBeneficiaryURL());
                }

                serviceIntent.putExtra("json_request", getPartialJSONRequest());
                serviceIntent.putExtra("return_intent", RETURN_INTENT);

                startService(serviceIntent);

                // Set only after the service is started; a failed check leaves both flags
                // unchanged, so save stays usable.
                isRequestSent = true;
                isResultsReceived = false;
            }
        }else{
            HelperFunctions.showResponseAlert(AddCard.this,
                    getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Asks the card-info service about the typed number and shows progressCircle. The reply comes
     * back under RETURN_INTENT_GET_INFO, and one without errorCode leads onReceiveBroadcast into
     * callService. Unlike the add request, it passes an explicit POST method extra.
     */
    private void callGetInfoService() {
        if (HelperFunctions.isNetworkAvailable()) {

            progressCircle.setVisibility(View.VISIBLE);

            Intent serviceIntent = new Intent(AddCard.this, JSONExchange.class);
            serviceIntent.putExtra("url", getCardInfoURL());
            serviceIntent.putExtra("return_intent", RETURN_INTENT_GET_INFO);
            serviceIntent.putExtra("json_request", getCardInfoPartialJSONRequest());
            serviceIntent.putExtra("http_method", "POST");

            startService(serviceIntent);
        }else{
            HelperFunctions.showResponseAlert(AddCard.this,
                    getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Accepts a number of 16 to 19 characters inclusive together with a non-empty expiry string;
     * otherwise it shows one alert and returns false. The length message wins: a 15-character
     * number gives it whatever the date, a 16-character number with "" gives the date message, and
     * a 19-character number with "1111" passes. Only length is checked, not which characters are
     * typed.
     */
    public boolean checkFields(String cardNumber, String expDate) {
        boolean isFieldsGood = true;
        if (cardNumber.length() >= 16 && cardNumber.length() <= 19 && !expDate.equals("")) {
            isFieldsGood = true;

        } else if (cardNumber.length() >= 16 && cardNumber.length() <= 19){
            isFieldsGood = false;
            // show the response
            HelperFunctions.showResponseAlert(this,getResources().getString(R.string.Card_Add_date_Validation));
        }else {
            isFieldsGood = false;
            // show the response
            HelperFunctions.showResponseAlert(this,getResources().getString(R.string.Card_Add_Length_Validation));
        }

        return isFieldsGood;
    }

    /**
     * Builds the add body from the live field text. A primary card gives
     * {"defaultCard":true,"expDate":"…","pan":"…","aliasName":"…"}, while a beneficiary body holds
     * only pan and aliasName. Returns null if a put throws; the exception is only logged.
     */
    private String getPartialJSONRequest() {

        String request = null;
        JSONObject jsonObj = new JSONObject();
        try {

            if(radioPrimary.isChecked()){
                jsonObj.put("defaultCard", ckDefault.isChecked());
                jsonObj.put("expDate", txtDate.getText().toString());
            }

            jsonObj.put("pan", txtNumber.getText().toString());
            jsonObj.put("aliasName", txtName.getText().toString());

            request = jsonObj.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return request;
    }

    private String getCardInfoPartialJSONRequest() {

        String request = null;
        JSONObject jsonObj = new JSONObject();

        // A fresh random UUID on each call gives every card-info request its own transactionId.
        UUID newKey = UUID.randomUUID();

        try {

            jsonObj.put("transactionId", newKey);
            jsonObj.put("pan", txtNumber.getText().toString());
            // serviceId and authType are fixed strings, sent unchanged on every card-info request.
            jsonObj.put("serviceId", "000009001016");
            jsonObj.put("authType", "10");

            request = jsonObj.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

        return request;
    }

    /**
     * These static getters return endpoint constants from API_URL; callService and
     * callGetInfoService pick among them.
     */
    public static String getURL() {
        return API_URL.ADD_CARD;
    }

    public static String getBeneficiaryURL() {
        return API_URL.ADD_BENEFICIARY_CARD;
    }

    public static String getCardInfoURL() {
        return API_URL.CARDINFO;
    }

    /**
     * Reads a JSON asset whose "content" array holds objects with "bankInitials" and "prefix",
     * storing each as a map; for example {"bankInitials":"ABC","prefix":"4"} becomes bankLogo
     * "abc" with prefix "4". Any failure, such as a missing asset or key, is logged and stops the
     * loop, keeping the entries added before it.
     */
    private void loadJsonFile(String fileName) {
        // The list is created only when absent, so a second call would append to the existing
        // entries rather than replace them.
        if (bankDataList == null)  bankDataList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject fileContent = HelperFunctions.loadJSONFromAsset(this, fileName);

            JSONArray items = fileContent.getJSONArray( "content" );
            for( int i = 0; i < items.length(); i++ ) {
                HashMap<String,String> mailData = new HashMap<>();
                JSONObject contentObject = items.getJSONObject( i );
                // The initials are lower-cased and stored as the logo value that showResults later
                // passes to the database.
                mailData.put("bankLogo", "" + contentObject.getString("bankInitials").toLowerCase());
                mailData.put("prefix", "" + contentObject.getString("prefix"));
                bankDataList.add(mailData);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Save respects the pending-request guard. The two radio buttons show or hide the default
     * checkbox and expiry field, since beneficiary bodies send neither.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.save :
                if(isRequestSent && !isResultsReceived){
                    Toast.makeText(AddCard.this, this.getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                }else{
                    callService();
                }
                break;
            case R.id.radioPrimary :
                ckDefault.setVisibility(View.VISIBLE);
                txtDate.setVisibility(View.VISIBLE);
                break;
            case R.id.radioBeneficiary :
                ckDefault.setVisibility(View.GONE);
                txtDate.setVisibility(View.GONE);
                break;
            default :
                break;
        }
    }

    /**
     * Returns the bankLogo of the last entry whose prefix starts the number, or "" when none
     * match. For example, with entries for prefix "4" then "45", the number "4567…" gives the "45"
     * entry's logo; with the order reversed it gives the "4" entry's. showResults passes
     * numberAdd.
     */
    private String bankLogo(String number){
        String logo = "";

        for(int i = 0; i < bankDataList.size(); i++){

            if (number.startsWith(bankDataList.get(i).get("prefix"))) {
                logo = bankDataList.get(i).get("bankLogo");
            }
        }
        return logo;
    }

    // this function is responsible to show the result
    private void showResults(SyberAppResults results) {

        // Without errorCode, this shows a success toast, stores the card locally and leaves the
        // screen through super.onBackPressed(). With errorCode, it shows the server message in the
        // user's language with the code in brackets. Any exception, such as a missing "id", is
        // only logged and leaves the screen open.
        String jsonResults = results.getJsonResults();
        try {

            JSONObject object = new JSONObject(jsonResults);
            if (!object.has("errorCode")) {
                Toast.makeText(AddCard.this,
                        AddCard.this.getResources().getString(R.string.Card_Add_Success), Toast.LENGTH_LONG).show();
                DBConnection db = new DBConnection(AddCard.this);
                db.open();
                User user = db.getUserData();

                // The branch follows the radio state when the reply arrives, not when the request
                // was sent.
                if(radioPrimary.isChecked()){
                    List<Card> cards = user.getCards();
                    String bankLogo = bankLogo(numberAdd);
                    // "umer_card_list" is the fallback logo used when no prefix matches.
                    if(bankLogo(numberAdd).isEmpty()){
                        bankLogo="umer_card_list";
                    }
                    if (cards != null) {

                        // checking the list of card to reset other default cards to false
                        for (int i = 0; i < cards.size(); i++) {
                            Card card = cards.get(i);
                            // When the new card is marked default, each existing default card is
                            // rewritten with isDefault false, so only the new one stays default; a
                            // non-default add leaves the others alone.
                            if ((card.getIsDefault() == true) && (defaultAdd == true)) {
                                db.update_card(card.getId(), card.getName(), card.getPAN(), String.valueOf(card.getExpDate()), false, card.getBankLogo(), card.getBankLogo());
                            }
                        }
                    }
                    // The id comes from the server reply; name, number, date and default flag come
                    // from the snapshot taken at send time.
                    db.add_card(object.getString("id"), nameAdd, numberAdd, dateAdd, defaultAdd, "", bankLogo, "0");
                    db.close();
                }else{
                    String bankLogo = bankLogo(numberAdd);
                    if(bankLogo(numberAdd).isEmpty()){
                        bankLogo="umer_card_list";
                    }
                    db.add_beneficiary_card(object.getString("id"), nameAdd, numberAdd,bankLogo);
                    db.close();
                }

                super.onBackPressed();
            } else {
                // Language 0 selects the English message, and any other value selects the Arabic
                // one.
                if(SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(AddCard.this, object.getString("errorMessageEn")
                            + " ( " + object.getString("errorCode") + " )");
                }else{
                    HelperFunctions.showResponseAlert(AddCard.this, object.getString("errorMessageAr")
                            + " ( " + object.getString("errorCode") + " )");
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {

        // Handles both reply actions. The result is marked received before parsing, so the save
        // guard is released even if parsing fails. A reply without errorCode goes to showResults
        // for RETURN_INTENT or to callService for RETURN_INTENT_GET_INFO. A reply with errorCode
        // shows the localized message, or nothing when the app language is null.
        try {

            isResultsReceived = true;

            SyberAppResults results = intent.getParcelableExtra("syberapp_results");

            progressView.setVisibility(View.GONE);

            String jsonResults = results.getJsonResults();
            JSONObject object = new JSONObject(jsonResults);


                if (!object.has("errorCode")) {

                    if (RETURN_INTENT.equals(intent.getAction())) {

                        // this function is responsible to show the result
                        showResults(intent.getParcelableExtra("syberapp_results"));

                    } else if (RETURN_INTENT_GET_INFO.equals(intent.getAction())) {
                        callService();
                    }
                } else {

                    SuperApplication app = SuperApplication.get();
                    if (app.getLanguage() != null) {

                        if (app.getLanguage() == 0) {
                            HelperFunctions.showResponseAlert(AddCard.this, object.getString("errorMessageEn")
                                    + " ( " + object.getString("errorCode") + " )");
                        } else {
                            HelperFunctions.showResponseAlert(AddCard.this, object.getString("errorMessageAr")
                                    + " ( " + object.getString("errorCode") + " )");
                        }
                    }
                }
            }catch (JSONException e) {
                // Only JSONException is caught here; any other exception leaves this method.
                e.printStackTrace();
            }
    }

    @Override
    public void onResume() {
        // If the application was flagged as having been in the background, the flag is cleared
        // first and the lock-confirmation screen opened, so returning from that screen does not
        // open it again.
        SuperApplication application = SuperApplication.get();
        if(application.isAppInBackground()){
            application.setAppInBackground(false);

            Intent intent = new Intent(AddCard.this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
