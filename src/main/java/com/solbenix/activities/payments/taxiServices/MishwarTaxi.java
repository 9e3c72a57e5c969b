/*
 * Lets a user look up a taxi driver by licence number and then pay that driver by card. The
 * continue button sends an inquiry to the JSONExchange service with a reply action of
 * RETURN_INTENT. The reply comes back through LocalMessenger to onReceiveBroadcast, which hands it
 * to prepareInquiryResultToPayment. On success that method fills the details list and switches to
 * the payment layout, setting isPayment. On error it opens PayResultActivity. The pay button
 * validates the card fields and starts the Pay activity with the card request JSON, and the static
 * preparePaymentResult reads responseResourcesStrings, which onCreate fills.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.DetailsForPay;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as its own click listener for the continue and pay buttons, and as the broadcast listener
 * that receives inquiry replies.
 */
public class MishwarTaxi extends AppCompatActivity implements View.OnClickListener,LocalMessenger.OnReceiveBroadcastListener{

    public TextInputLayout paymentMethod_layout,amount_layout,card_expDate_layout;
    public EditText   txtAmount, txtPhone, txtCardNumber, txtExpDate, driverLicence;
    public ImageView  arrowDown, paymentArrowDown;
    /**
     * Read from the card fields on each pay click, before the request JSON is built, because
     * getCardPartialJSONRequest reads these fields rather than the views.
     */
    public String     PAN, expDate;
    public LinearLayout MishwarService, MishwarInquiryResult, passengerLayout;
    public ListView detailsList;
    public ProgressView progressCircle;
    public SuperApplication superApplication;
    /**
     * False while the licence lookup form is shown and true once an inquiry succeeds. It decides
     * what tab 0 shows, which JSON shape getCardPartialJSONRequest builds, and whether a later
     * inquiry reply goes to the result screen.
     */
    public Boolean isPayment = false;
    // Mishwar results resources mapping
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Used both as the return_intent extra sent to JSONExchange and as the key for the
     * LocalMessenger listener, so the two must stay equal for replies to reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.mishwar";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.continue_button:
                // An empty licence number stops the inquiry here, so no request is sent and the
                // progress circle stays hidden.
                if(Validation.checkNotEmpty(this,driverLicence.getText().toString(),R.string.Card_Validation)) {
                    // Hide keyboard
                    View focus = this.getCurrentFocus();
                    // getCurrentFocus returns null when no view in the window has focus, so the
                    // keyboard is only hidden when something holds it.
                    if (focus != null) {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Show progress
                    progressCircle.setVisibility(View.VISIBLE);
                    // Send inquiry request
                    Intent msgIntent = new Intent(this, JSONExchange.class);
                    msgIntent.putExtra("url", getInquiryURL()); // url
                    msgIntent.putExtra("json_request", getInquiryPartialJSONRequest()); // json
                    msgIntent.putExtra("return_intent", RETURN_INTENT); // broadcast return intent
                    // The call returns at once; the reply arrives later in onReceiveBroadcast,
                    // which hides the progress circle shown above.
                    startService(msgIntent);
                }
                break;
            case R.id.pay_button:
                //card is submitted
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                // The checks are nested, so they run in order (licence, amount, card number,
                // expiry) and the first that fails stops the rest; the Pay activity starts only
                // when all four pass.
                if(Validation.checkNotEmpty(this,driverLicence.getText().toString(),R.string.Card_Validation))
                    if(Validation.checkAmount(this,txtAmount.getText().toString()))
                        if(Validation.checkCard(this,PAN)){
                            if(Validation.checkNotEmpty(this,expDate,R.string.Card_Add_date_Validation)){
                                Intent i = new Intent(this, Pay.class);
                                i.putExtra("method", "preparePaymentResult");
                                i.putExtra("pan", PAN);
                                i.putExtra("expDate", expDate);
                                i.putExtra("activity", getClass().getSimpleName());
                                i.putExtra("amount", txtAmount.getText().toString());
                                i.putExtra("ServiceType", "Payment");
                                i.putExtra("serviceMethodType", "cardPayment");
                                i.putExtra("identifier",PAN);
                                // The same service id string is used in both request JSONs, in the
                                // fee lookup and in the help dialog.
                                i.putExtra("serviceId","000005013001");
                                i.putExtra("title",getResources().getString(R.string.title_activity_mishwar_taxi));
                                i.putExtra("payment_method",1);
                                i.putExtra("url",getCardPaymentURL());
                                // Built with the current isPayment value; when it is true the JSON
                                // carries the pan, expiry and amount captured just above.
                                i.putExtra("json_request",getCardPartialJSONRequest());
                                // Passes the class together with the method name
                                // preparePaymentResult in the extras below.
                                i.putExtra("class_name",getClass());
                                i.putExtra("method_name","preparePaymentResult");
                                // Parses the amount text as a double, so it depends on
                                // Validation.checkAmount having passed above.
                                i.putExtra("details",getDetailsForPayPayment(PAN));
                                startActivity(i);
                                Toast.makeText(this,this.getClass().getCanonicalName(),Toast.LENGTH_SHORT).show();
                            }
                        }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mishwar_taxi);
        superApplication = SuperApplication.get();

        // Toolbar
        detailsList = (ListView)findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_mishwar_taxi));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Progress circle
        progressCircle = (ProgressView) findViewById(R.id.progressCircle);

        // Payment method
        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);

        // Elements
        driverLicence = (EditText) findViewById(R.id.driverLicence);
        txtPhone = (EditText) findViewById(R.id.phone);
        arrowDown = (ImageView) findViewById(R.id.arrowdown);
        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        // The payment arrow is shown here but hidden again further down, so the card picker is not
        // visible until prepareDriverPaymentLayout runs.
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.GONE);
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { GetEntities.loadCards(MishwarTaxi.this,txtCardNumber,txtExpDate); } });

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);
        MishwarService = (LinearLayout) findViewById(R.id.MishwarService);
        // Starts with the service, passenger and inquiry-result sections hidden, leaving only the
        // licence entry for the first step.
        MishwarService.setVisibility(View.GONE);
        passengerLayout = (LinearLayout) findViewById(R.id.passengerLayout);
        passengerLayout.setVisibility(View.GONE);
        MishwarInquiryResult = (LinearLayout) findViewById(R.id.MishwarInquiryResult);
        MishwarInquiryResult.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");

        Button continue_button = (Button) findViewById(R.id.continue_button);
        continue_button.setOnClickListener(this);
        Button pay_button = (Button) findViewById(R.id.pay_button);
        pay_button.setOnClickListener(this);

        // Tab layout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.services);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int tabPos = tab.getPosition();
                switch(tabPos) {
                    case 0:
                        // Going back to tab 0 after a successful inquiry restores the payment
                        // layout instead of the empty lookup form.
                        if (isPayment)
                            prepareDriverPaymentLayout();
                        else
                            showDriverInfo();
                        break;
                    case 1:
                        // Only switches panels and leaves isPayment as it is, so tab 0 still knows
                        // which layout to restore.
                        showPassengerPayment();
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        // Register listener and select specific tab
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // showDriverInfo is also called directly further down, so the lookup form is shown whether
        // or not this selection triggers onTabSelected.
        tabLayout.getTabAt(0).select();

        // Help
        ImageView help = (ImageView) findViewById(R.id.help);
        arrowDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {GetEntities.loadPhones(MishwarTaxi.this,txtPhone);}});
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {new HelpMessages().showAlert(MishwarTaxi.this, getResources().getString(R.string.help_closeBTN), "000005013001");}});

        //card expiration date
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // With TYPE_NULL no keyboard opens, so the expiry can only be set through the calendar
        // picker.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperFunctions.showCalender(MishwarTaxi.this,txtExpDate);
            }
        });
        // The first tap on the field only gives it focus, so this listener opens the picker then;
        // the click listener above handles later taps.
        txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) HelperFunctions.showCalender(MishwarTaxi.this,txtExpDate);
            }
        });

        showDriverInfo();
        // Set the strings to be used to print the JSONPath elements
        responseResourcesStrings = loadResponseStringResources();
        // Register messenger for payment results
        Context cntx = getApplicationContext();
        // Registered with the application context under RETURN_INTENT, pairing with the
        // return_intent extra sent in onClick.
        LocalMessenger.getInstance().setListener(cntx, RETURN_INTENT, this);
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // After the app comes back from the background, clears the flag and opens the app-lock
        // confirmation before the screen resumes.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Hides the spinner for every reply, success or error, before the result is examined.
        progressCircle.setVisibility(View.GONE);
        // Get results then decide
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        prepareInquiryResultToPayment(results);
    }

    //region JSONRequests
    private String getCardPartialJSONRequest(){
        // Uses the licence number both as customerRef and as paymentInfo.orderNo. With isPayment
        // true the JSON looks like
        // {"pan":PAN,"expDate":expDate,"amount":"10","serviceId":…,"authType":"10","customerRef":licence,"paymentInfo":{"orderNo":licence}};
        // with false it has only serviceId, customerRef and paymentInfo.
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfoPart = new JSONObject();
        // Stays null if any put throws, and that null is then returned to the caller.
        String jsonString = null;
        try {
            paymentInfoPart.put("orderNo", driverLicence.getText().toString());
            if(isPayment){
                jsonObject.put("pan",PAN);
                jsonObject.put("expDate",expDate);
                jsonObject.put("amount",txtAmount.getText().toString());
                jsonObject.put("serviceId", "000005013001");
                jsonObject.put("authType", "10");
                jsonObject.put("customerRef", driverLicence.getText().toString());
                jsonObject.put("paymentInfo",paymentInfoPart);
                jsonString = jsonObject.toString();
            }else{
                jsonObject.put("serviceId", "000005013001");
                jsonObject.put("customerRef", driverLicence.getText().toString());
                jsonObject.put("paymentInfo",paymentInfoPart);
                jsonString = jsonObject.toString();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonString;
    }
    private String getInquiryPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfoPart = new JSONObject();
        // A fresh random id is made on every call, so each press of continue sends a different
        // transactionId.
        UUID requestUUID = UUID.randomUUID();
        String jsonString = null;
        try {
            jsonObject.put("serviceId", "000005013001");
            jsonObject.put("customerRef", driverLicence.getText().toString());
            // The UUID object is written into the JSON as its text form.
            jsonObject.put("transactionId", requestUUID);
            jsonObject.put("paymentInfo",paymentInfoPart);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonString;
    }
    //endregion

    //region UIFill
    private void prepareDriverPaymentLayout(){
        // Swaps the lookup form for the inquiry result list plus the amount, card number and
        // expiry inputs.
        MishwarService.setVisibility(View.GONE);
        MishwarInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        passengerLayout.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint("");
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        amount_layout.setHint(getResources().getString(R.string.driver_amount));
        // When the card text reaches 16 or more characters the expiry field is shown, otherwise it
        // is hidden. Any change clears the expiry, so a date chosen for one card is not kept for
        // another. For example, deleting the 16th digit hides the field and blanks the date.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>=16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        // Set last, after the layout is switched, so tab 0 and the next inquiry reply both see the
        // payment state.
        isPayment = true;
    }

    private void showPassengerPayment() {
        // Hides both driver panels and shows only the passenger section.
        MishwarService.setVisibility(View.GONE);
        MishwarInquiryResult.setVisibility(View.GONE);
        passengerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every payment input to hidden and blank and clears isPayment, returning to the
     * licence lookup step.
     */
    private void showDriverInfo(){
        MishwarService.setVisibility(View.VISIBLE);
        passengerLayout.setVisibility(View.GONE);
        driverLicence.setVisibility(View.VISIBLE);
        driverLicence.setHint(getResources().getString(R.string.driver_licence_num));
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");
        isPayment = false;
    }

    /**
     * Pairs keys and values by index, builds one "key : value" line per pair, and also sets a
     * SimpleAdapter on detailsList. For example, keys [Balance, Licence] and values ["100","A1"]
     * give "Balance : 100\nLicence : A1\n" and two list rows.
     */
    private String getDetailsFromParcelable(DetailsForPay detailsParcelable) {
        StringBuilder details = new StringBuilder();
        List<String> keys = detailsParcelable.getKeys();
        List<String> values = detailsParcelable.getValues();
        List<Map<String,String>> transactionDetails = new ArrayList<>();

        // When the lists differ in length nothing is shown in the list; the mismatch is logged and
        // the generic error text is returned instead.
        boolean validDetails = (keys.size() == values.size());
        if (validDetails) {

            for (int valueIndex = 0; valueIndex < keys.size(); valueIndex++) {
                details.append(keys.get(valueIndex));
                details.append(" : ");
                details.append(values.get(valueIndex));
                details.append("\n");
                Map<String, String> transactionDetailMap = new HashMap<String, String>();
                // The empty-string concatenation turns a null key or value into the text "null",
                // so missing inquiry fields still get a row.
                transactionDetailMap.put("key", "" + keys.get(valueIndex));
                transactionDetailMap.put("value", "" + values.get(valueIndex));
                transactionDetails.add(transactionDetailMap);
            }
            String[] fromDB = new String[]{"key", "value"};
            // Maps the "key" and "value" entries of each row map to the two text views of the row
            // layout, in that order.
            ListAdapter listAdapter = new SimpleAdapter(this, transactionDetails, R.layout.pay_detailes_view, fromDB,
                    new int[]{R.id.txt_key, R.id.txt_value});
            detailsList.setAdapter(listAdapter);
        } else {
            Timber.e("Invalid Details Parcelable Received: %s", detailsParcelable);
            details.append(getString(R.string.common_generic_error));
        }
        return details.toString();
    }

    /**
     * Builds five label/value pairs whose order must match one-for-one. The licence value comes
     * from the input field and the other four come from the reply's responseData.
     */
    private DetailsForPay getDetailsFormInquiry(String response){
        String balance = null, name = null, phone = null, plateNumber = null;
        try {
            JSONObject inquiryResultsObject = new JSONObject(response);
            // getString returns the text of responseData whether it is a nested object or a string
            // holding JSON, and that text is then parsed again.
            String responseDataJSON = inquiryResultsObject.getString("responseData");
            JSONObject responseDataObject = new JSONObject(responseDataJSON);
            balance = responseDataObject.getString("balance");
            name = responseDataObject.getString("name");
            phone = responseDataObject.getString("phone");
            plateNumber = responseDataObject.getString("plateNo");
        } catch (org.json.JSONException e) {
            Timber.e(e, e.getMessage());
        }
        DetailsForPay details = new DetailsForPay();
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add(getString(R.string.mishwar_mishwar_balance_text));
        keys.add(getString(R.string.driver_licence_num));
        keys.add(getString(R.string.captain_name));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.taxi_plate_number));
        values.add(balance);
        values.add(driverLicence.getText().toString());
        values.add(name);
        values.add(phone);
        values.add(plateNumber);
        details.setKeys(keys);
        details.setValues(values);
        return details;
    }
    //endregion

    //region Helpers
    private HashMap<String, String> loadResponseStringResources() {
        // Maps reply field names to the display labels that the JSONPath result parser uses.
        HashMap<String, String> stringResources = new HashMap<>();
        stringResources.put("balance",getResources().getString(R.string.mishwar_mishwar_balance_text));
        stringResources.put("phone",getResources().getString(R.string.common_phone_number));
        stringResources.put("plateNo",getResources().getString(R.string.taxi_plate_number));
        stringResources.put("name",getResources().getString(R.string.captain_name));
        stringResources.put("email",getResources().getString(R.string.captain_email));
        stringResources.put("vechile",getResources().getString(R.string.vechile_type));
        stringResources.put("customerRef",getResources().getString(R.string.driver_licence_num));
        stringResources.put("imageUrl",getResources().getString(R.string.driver_image));
        stringResources.put("amount",getResources().getString(R.string.amount));
        stringResources.put("fees",getResources().getString(R.string.common_fees));
        stringResources.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
        return stringResources;
    }
    //endregion

    //region JSONPaths
    /***************************************************************
     *
     * Inquiry response JSON:
     *
     {
     "errorCode": 0,
     "errorDescription": "",
     "responseData":
     {
     "name":	"...",
     "phone":	"...",
     "email":	"...",
     "imageUrl":	"",
     "balance":	"100",
     "vechile":	"Corolla",
     "plateNo":	"..."
     }
     }
     *
     * Payment response JSON:
     *
     {
     "referenceId": "Pay Later - Bill Details",
     "sequenceNo": "12",
     "transactionId": "95ee02e1-4902-4694-8223-e9d8a940f814",
     "amount": 10,
     "fees": 1,
     "eAiStatus": "1",
     "eAiCode": "C0",
     "eAiMessage": "Approved",
     "bankStatus": "00",
     "bankCode": "",
     "bankMessage": "",
     "tranTimestamp": "1618999586240",
     "responseData":
     {
     "balance":	"100",
     "ReceiptNo":	"888888888"
     }
     }
     *
     ***************************************************************/
    public static Bundle preparePaymentResult(SyberAppResults syberAppResults) {

        // Static, so it has no view access and depends on responseResourcesStrings having been
        // filled by onCreate; until then that field is null.
        String jsonResults = syberAppResults.getJsonResults();
        // JSONPath expressions into the payment reply, grouped into the three key arrays that
        // parseBundleResultsJSONPath takes.
        String[] returnStringKeys = {
                "$.responseData.ReceiptNo",			// Receipt Number
                "$.amount"							// Total paid amount
        };
        String[] fillInStringKeys = {
                "$.customerRef" 					// Customer reference
        };
        String[] returnDoubleKeys = {
                "$.fees",							// Service fees
                "$.tranTimestamp"					// Transaction date and time: Unix format
        };
        // Return
        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, returnStringKeys, fillInStringKeys, returnDoubleKeys, responseResourcesStrings);
    }




    /**
     * Prepare inquiry Json response results object.
     *
     * @param response - The JSON response to be parsed
     *
     **/
    public void prepareInquiryResultToPayment(SyberAppResults response){
        // Receives the inquiry reply from onReceiveBroadcast.
        String jsonString = response.getJsonResults();
        try {
            JSONObject inquiryResultsObject = new JSONObject(jsonString);
            // A non-zero "errorCode" counts as an error, so only replies with a missing or zero
            // errorCode are treated as a successful inquiry and move to the payment layout.
            boolean inquiryError = inquiryResultsObject.optInt("errorCode", 0) != 0;
            // The success path only runs while the lookup form is active; a reply that arrives
            // once isPayment is true goes to the result screen like an error.
            if (!inquiryError && !isPayment) {
                DetailsForPay details = getDetailsFormInquiry(jsonString);
                // Called for its effect of filling detailsList; the returned text is not used.
                getDetailsFromParcelable(details);
                prepareDriverPaymentLayout();
            }else{
                //prepare for error
                progressCircle.setVisibility(View.GONE);
                String[] returnKeys  = {
                        "$.responseData.balance"	 		// Balance
                };
                String[] fillInKeys  = {
                        "$.responseData.name"	 		// Name
                };
                String[] doubleKeys = {
                        "$.responseData.plateNo",				// plate No
                        "$.responseData.vehicle"
                };
                // Parses balance, name and plate number from the reply for display on the result
                // screen.
                Bundle results = HelperFunctions.parseBundleResultsJSONPath(jsonString, returnKeys, fillInKeys, doubleKeys, responseResourcesStrings);

                // Stores the parsed bundle inside the results object so it goes along with the
                // parcel sent to PayResultActivity.
                response.setProcessedResults(results);
                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("from_pay",true);
                intent.putExtra("class_name",getClass().getCanonicalName());
                intent.putExtra("syberapp_results", response);
                startActivity(intent);
            }
        } catch (JSONException e) {
            // Malformed reply JSON is only logged, so the screen stays where it was, with the
            // spinner already hidden by onReceiveBroadcast.
            Timber.e(e,e.getMessage());
        }
    }

    /**
     * Builds the five confirmation rows shown on the Pay screen: service name, licence, card,
     * amount and fee.
     */
    private DetailsForPay getDetailsForPayPayment(String cardNumber){
        DetailsForPay details = new DetailsForPay();
        String amount =txtAmount.getText().toString();
        // The fee comes back as text from HelperFunctions.getServiceFees for this service id and
        // amount, and is parsed back into a double below.
        String fees = HelperFunctions.getServiceFees(this,"000005013001",Double.parseDouble(amount));
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.driver_licence_num));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_mishwar_taxi));
        values.add(driverLicence.getText().toString());
        values.add(cardNumber);
        values.add(amount);
        values.add(fees);
        details.setKeys(keys);
        details.setValues(values);
        // Double.parseDouble throws NumberFormatException on text that is not a number; onClick
        // calls this only after Validation.checkAmount has passed.
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(fees));
        return details;
    }
    //endregion

    //region URLs
    public static String getInquiryURL() {
        // Endpoint used by onClick as the url for the inquiry request sent to JSONExchange.
        return API_URL.BILLINQUIRY;
    }

    public static String getCardPaymentURL() {
        // Endpoint passed to the Pay activity together with the card payment JSON.
        return API_URL.PAYMENT;
    }
    //endregion
}
