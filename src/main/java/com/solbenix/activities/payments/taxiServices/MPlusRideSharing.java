/*
 * Runs a two-stage ride-sharing payment screen. In the first stage the user enters a phone number,
 * and Continue starts the JSONExchange service with an inquiry request. The reply comes back as a
 * LocalMessenger broadcast on DRIVER_RETURN_INTENT and reaches onReceiveBroadcast, which lists the
 * returned name and phone and switches the screen to card, expiry and amount entry. Pay validates
 * those fields and starts the Pay activity with a card-payment request, a summary of rows, and
 * this class plus the name of the static preparePaymentResult method. The isPayment flag tracks
 * the stage, and the static phone, name and responseResourcesStrings carry inquiry data and result
 * labels between instance and static code.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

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

import timber.log.Timber;
import com.solbenix.utilities.helpers.ExtrasHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MPlusRideSharing extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    public EditText txtCardNumber, txtExpDate, txtPhone, txtAmount;
    public ListView detailsList;
    /**
     * False in the phone-entry stage and true after preparePaymentLayout. It decides how
     * driverInquiryResultToPayment treats a reply and which fields getCardDriverPartialJSONRequest
     * sends.
     */
    public Boolean isPayment = false;
    /**
     * Filled from the inquiry reply in getDetailsFormInquiry and read again by
     * getDetailsForPayPayment. Being static, they keep the last inquiry's values even when that
     * parse fails.
     */
    public static String phone, name;
    /**
     * Used both as the return_intent handed to JSONExchange and as the action registered with
     * LocalMessenger in onCreate, so the two uses must stay identical.
     */
    public static final String DRIVER_RETURN_INTENT = "com.solbenix.app.broadcast.main.lemon.driver";
    /**
     * Captured from the card fields at the Pay click, before the request and summary are built
     * from them.
     */
    public String PAN, expDate;
    /**
     * Flags set when the inquiry service is started and when its broadcast arrives.
     */
    public boolean isRequestSent = false, isResultsReceived = false;
    public ImageView arrowDown, paymentArrowDown;
    public TextInputLayout amount_layout, paymentMethod_layout, phone_layout, card_expDate_layout;
    public LinearLayout MPlusInquiryResult, MPlusService;
    public ProgressView progressCircle;
    /**
     * Static so the static preparePaymentResult, which has no Context, can reach the labels; it is
     * null until onCreate has run once.
     */
    public static HashMap<String, String> responseResourcesStrings;


    /**
     * Moves to the payment stage: hides the phone panel, shows the inquiry result panel and the
     * card, expiry and amount fields, then sets isPayment so the next reply is treated as a final
     * result.
     */
    private void preparePaymentLayout() {

        MPlusService.setVisibility(View.GONE);
        MPlusInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);

        // show input payment method layout

        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        amount_layout.setHint(getResources().getString(R.string.driver_amount));


        // show the expiry date field only once a full card number is entered
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A card number shorter than 16 characters keeps the expiry field hidden. For
                // example, 15 digits hides it and typing the 16th shows it.
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else
                    card_expDate_layout.setVisibility(View.GONE);

                // Any edit to the card number empties the expiry date, so a date entered for
                // another card number is not kept.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        GetEntities.getPANs(this, txtCardNumber, txtExpDate);

        isPayment = true;
    }


    /**
     * Sets up the phone-entry stage: shows the phone input, hides every payment field and clears
     * their hints, and resets isPayment so the next inquiry reply fills the details list.
     */
    private void showInfo() {

        MPlusService.setVisibility(View.VISIBLE);
        txtPhone.setVisibility(View.VISIBLE);
        phone_layout.setVisibility(View.VISIBLE);
        phone_layout.setHint(getResources().getString(R.string.common_phone_number));
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");
        GetEntities.getPhones(this, txtPhone);
        arrowDown.setVisibility(View.VISIBLE);

        // The arrow empties the phone field before GetEntities.loadPhones runs.
        arrowDown.setOnClickListener(v -> {
            txtPhone.setText("");
            GetEntities.loadPhones(MPlusRideSharing.this, txtPhone);
        });
        isPayment = false;
    }

    /**
     * Builds the confirmation summary as six labels and six values in matching order; the order of
     * the two lists must stay paired. name and phone come from the last inquiry, and payType
     * receives the PAN from onClick.
     */
    private DetailsForPay getDetailsForPayPayment(String payType) {

        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keysList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();

        String amount = txtAmount.getText().toString();
        // Double.parseDouble throws on an empty or non-numeric amount. onClick only reaches this
        // after Validation.checkAmount has passed for the same text.
        String fees = HelperFunctions.getServiceFees(this, "000000100164", Double.parseDouble(amount));


        keysList.add(getString(R.string.Pay_ServiceName));
        keysList.add(getString(R.string.common_name));
        keysList.add(getString(R.string.common_phone_number));
        keysList.add(getString(R.string.common_pay_using));
        keysList.add(getString(R.string.Pay_Amount));
        keysList.add(getString(R.string.Pay_serviceFees));


        valuesList.add(getString(R.string.title_activity_ride_sharing));
        valuesList.add(name);
        valuesList.add(phone);
        valuesList.add(payType);
        valuesList.add(amount);
        valuesList.add(fees);


        ExtrasHelper.fillPaymentDetails(detailsForPay, keysList, valuesList, amount, fees);

        return detailsForPay;
    }


    /**
     * Parses an inquiry reply whose responseData holds the customer's name and phone, then builds
     * a two-row list of phone then name. On a JSONException the static name and phone keep their
     * previous values, which can be null on a first call.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonString) {

        try {
            JSONObject object = new JSONObject(jsonString);
            // getString gives the text form of responseData, which is then parsed again as its own
            // JSONObject.
            String responseData = object.getString("responseData");

            JSONObject responseDataObject = new JSONObject(responseData);

            name = responseDataObject.getString("name");
            phone = responseDataObject.getString("phone");


        } catch (JSONException e) {

            Timber.e(e, e.getMessage(), new Object[0]);

        }

        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keysList = new ArrayList<>();
        ArrayList<String> ValuesList = new ArrayList<>();

        keysList.add(getString(R.string.common_phone_number));
        keysList.add(getString(R.string.common_name));


        ValuesList.add(phone);
        ValuesList.add(name);


        detailsForPay.setKeys(keysList);
        detailsForPay.setValues(ValuesList);

        return detailsForPay;
    }

    public static String getCardPaymentURL() {

        return API_URL.PAYMENT;
    }

    public static String getInquiryURL() {

        return API_URL.BILLINQUIRY;
    }


    /**
     * Builds the inquiry body, for example {"serviceId":"000000100164","customerRef":<full
     * number>,"transactionId":<uuid>,"paymentInfo":{"phone":<full number>}}. A new random UUID is
     * made on each call, and null is returned if building fails.
     */
    private String getInquiryPartialJSONRequest() {

        String phone = ExtrasHelper.getPhoneText(txtPhone);

        JSONObject json = new JSONObject();
        JSONObject extras = new JSONObject();

        UUID uuid = UUID.randomUUID();


        // The same full mobile number is used as customerRef and as paymentInfo.phone.
        String fullMobileNum = HelperFunctions.getFullMobileNumber(phone);

        String requestJSONString;

        try {

            json.put("serviceId", "000000100164");
            json.put("customerRef", fullMobileNum);
            json.put("transactionId", uuid);

            extras.put("phone", fullMobileNum);


            json.put("paymentInfo", extras);


            requestJSONString = json.toString();

        } catch (Exception ex) {

            requestJSONString = null;

            Timber.e(ex, ex.getMessage(), new Object[0]);
        }

        return requestJSONString;
    }

    /**
     * Builds the payment body from the current phone text and the PAN and expDate fields, so it
     * must run after onClick has set them. In the payment stage it adds the card, amount and
     * authType to serviceId, customerRef and paymentInfo. In the phone stage it sends only those
     * three. Returns null if building fails.
     */
    private String getCardDriverPartialJSONRequest() {

        JSONObject json = new JSONObject();
        JSONObject extras = new JSONObject();

        String requestJSONString;

        // The phone text is normalised by Validation.preparePhoneNum and then expanded to the full
        // mobile number, which is used as both customerRef and paymentInfo.phone.
        String userPhone = Validation.preparePhoneNum(txtPhone.getText().toString());
        userPhone = HelperFunctions.getFullMobileNumber(userPhone);


        try {


            extras.put("phone", userPhone);


            if (isPayment) {
                json.put("pan", PAN);
                json.put("expDate", expDate);
                json.put("amount", txtAmount.getText().toString());
                json.put("serviceId", "000000100164");
                json.put("authType", "10");
                json.put("customerRef", userPhone);


                json.put("paymentInfo", extras);
                requestJSONString = json.toString();
            } else {

                json.put("serviceId", "000000100164");
                json.put("customerRef", userPhone);
                json.put("paymentInfo", extras);
                requestJSONString = json.toString();

            }

        } catch (Exception ex) {

            requestJSONString = null;
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }

        return requestJSONString;
    }


    @Override
    public void onClick(View v) {

        Intent intent;
        String URL;
        Intent service;

        // Continue sends the inquiry; Pay hands the payment over to the Pay activity.
        switch (v.getId()) {

            case R.id.continue_button:

                // With no network, only an alert is shown and no request is started.
                if (HelperFunctions.isNetworkAvailable()) {

                    if (Validation.checkSinglePhone(this, txtPhone.getText().toString())) {

                        // getCurrentFocus is null when no view has focus, so the keyboard is
                        // hidden only when something holds it.
                        View view = this.getCurrentFocus();

                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        progressCircle.setVisibility(View.VISIBLE);

                        service = new Intent(this, JSONExchange.class);
                        service.putExtra("url", getInquiryURL());
                        service.putExtra("json_request", getInquiryPartialJSONRequest());
                        service.putExtra("return_intent", DRIVER_RETURN_INTENT);
                        // The request runs in the background service. The progress circle stays
                        // visible until onReceiveBroadcast hides it.
                        startService(service);
                        isRequestSent = true;
                    }
                } else {

                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));

                }


                break;


            case R.id.pay_button:


                // Read before validation so the checks, the JSON request and the summary all use
                // the same card values.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();


                // The checks run in order phone, amount, card number, expiry date. Because of &&,
                // evaluation stops at the first failure.
                if (Validation.checkSinglePhone(this, Validation.preparePhoneNum(txtPhone.getText().toString())) &&
                        Validation.checkAmount(this, txtAmount.getText().toString()) &&
                        Validation.checkCard(this, PAN) &&
                        Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {

                    String typeParameter = "cardPayment";
                    URL = getCardPaymentURL();
                    intent = new Intent(this, Pay.class);
                    intent.putExtra("method", "preparePaymentResult");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);


                    intent.putExtra("activity", "MPlusRideSharing");


                    ExtrasHelper.putPaymentExtras(txtAmount, intent, "amount", "ServiceType", "Payment");


                    intent.putExtra("serviceMethodType", typeParameter);
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("title", getResources().getString(R.string.title_activity_ride_sharing));
                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", URL);
                    intent.putExtra("serviceId", "000000100164");


                    // Built while isPayment is set by the payment stage, so the request carries
                    // the PAN, expiry and amount read above.
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardDriverPartialJSONRequest(), MPlusRideSharing.class, "class_name");

                    intent.putExtra("method_name", "preparePaymentResult");

                    // The PAN is passed as the pay type, so the summary's "pay using" row shows
                    // the card number.
                    intent.putExtra("details", getDetailsForPayPayment(PAN));
                    startActivity(intent);

                }

                break;

        }
    }


    /**
     * Handles every inquiry broadcast. A reply with no errorCode key, arriving in the phone stage,
     * fills the details list and opens the payment layout. A reply with an errorCode, or any reply
     * once isPayment is true, is parsed with responseResourcesStrings and shown on
     * PayResultActivity. A reply that is not valid JSON is only logged.
     */
    public void driverInquiryResultToPayment(SyberAppResults results) {

        String path = results.getJsonResults();


        try {

            JSONObject object = new JSONObject(path);


            boolean isError = object.has("errorCode");


            if (!isError && !isPayment) {

                HelperFunctions.getDetailsFromParcelable(this, detailsList, getDetailsFormInquiry(path));

                preparePaymentLayout();


            } else {

                progressCircle.setVisibility(View.GONE);

                // Paths are passed in the same three-group positions that preparePaymentResult
                // uses, with labels taken from the static map.
                results.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(path, new String[]{"$.responseData.userName"}, new String[]{"$.customerRef"},
                        new String[]{"$.tranTimestamp"}, responseResourcesStrings));

                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", getClass().getCanonicalName());
                intent.putExtra("syberapp_results", results);
                startActivity(intent);


            }
        } catch (JSONException e) {

            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }


    /**
     * Formats a payment result from its JSON using the static label map. The pan is kept
     * unprocessed, the amount, receipt id and phone go in the second group, and the fees and
     * timestamp go in the third.
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {

        String path = results.getJsonResults();

        String[] nonProcessedMap = new String[]{"$.pan"};
        String[] scalarMap = new String[]{"$.amount", "$.responseData.receiptId", "$.paymentInfo.phone"};
        String[] standardMap = new String[]{"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(path, nonProcessedMap, scalarMap, standardMap, responseResourcesStrings);
    }


    @Override
    public void onResume() {

        // The background flag is cleared before Confirm_AppLock starts, so the lock screen opens
        // once per return from background and not on every later resume.
        SuperApplication app = SuperApplication.get();

        if (app.isAppInBackground()) {

            app.setAppInBackground(false);
            Intent i = new Intent(this, Confirm_AppLock.class);

            startActivity(i);

        }
        super.onResume();
    }

    /**
     * Binds the views, hides every input until a stage is chosen, wires both buttons to onClick,
     * enters the phone stage through showInfo, and registers for inquiry broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mplus_ridesharing);


        Toolbar tb = (Toolbar) findViewById(R.id.my_toolbar);
        tb.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        tb.setTitle(getResources().getString(R.string.title_activity_ride_sharing));
        tb.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        tb.setNavigationOnClickListener(v -> onBackPressed());


        detailsList = (ListView) findViewById(R.id.detailsList);

        detailsList.setScrollContainer(true);


        progressCircle = (ProgressView) findViewById(R.id.progressCircle);

        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);

        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);

        phone_layout = (TextInputLayout) findViewById(R.id.phone_layout);
        txtPhone = (EditText) findViewById(R.id.phone);

        arrowDown = (ImageView) findViewById(R.id.arrowdown);

        paymentArrowDown.setVisibility(View.GONE);

        txtCardNumber.setVisibility(View.GONE);
        paymentArrowDown.setOnClickListener(v -> GetEntities.loadCards(MPlusRideSharing.this, txtCardNumber, txtExpDate));

        txtCardNumber.setVisibility(View.GONE);


        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);

        MPlusService = (LinearLayout) findViewById(R.id.MPlusService);
        MPlusService.setVisibility(View.GONE);

        MPlusInquiryResult = (LinearLayout) findViewById(R.id.MplusInquiryResult);
        MPlusInquiryResult.setVisibility(View.GONE);


        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);

        txtAmount.setVisibility(View.GONE);

        paymentMethod_layout.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);


        Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        Button submitButton = (Button) findViewById(R.id.pay_button);
        submitButton.setOnClickListener(this);


        // setInputType(0) stops typed input, so the date comes only from the calendar. Because the
        // field can take focus on touch, the first tap gives it focus without a click, so the
        // focus listener opens the calendar too.
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(0);

        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(MPlusRideSharing.this, txtExpDate));

        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                HelperFunctions.showCalender(MPlusRideSharing.this, txtExpDate);
        });

        // Runs after every view is bound, since showInfo changes their visibility and hints.
        showInfo();
        // The label map must exist before any result is parsed, including the static formatting in
        // preparePaymentResult.
        responseResourcesStrings = loadResponseStringResources();
        // The listener is registered here only after all views used by onReceiveBroadcast exist.
        LocalMessenger.getInstance().setListener(this, DRIVER_RETURN_INTENT, this);


        ImageView help = (ImageView) findViewById(R.id.help);
            help.setOnClickListener(v -> {
                HelpMessages helpMessage = new HelpMessages();
                // The help dialog is looked up by the same service id used in the requests and
                // fees.
                helpMessage.showAlert(MPlusRideSharing.this, getResources().getString(R.string.help_closeBTN), "000000100164");
            });
        responseResourcesStrings = loadResponseStringResources();



    }

    /**
     * Maps result keys to localized labels. The keys match the last segment of the JSON paths
     * parsed with this map, for example $.responseData.userName gives userName and $.fees gives
     * fees.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resourcesMap = new HashMap<>();
        resourcesMap.put("userName", getResources().getString(R.string.customer_name));
        resourcesMap.put("balance", getResources().getString(R.string.mishwar_balance));
        resourcesMap.put("customerRef", getResources().getString(R.string.common_phone_number));
        resourcesMap.put("amount", getResources().getString(R.string.amount));
        resourcesMap.put("fees", getResources().getString(R.string.common_fees));
        resourcesMap.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return resourcesMap;
    }


    /**
     * Hides the progress circle before passing the "syberapp_results" extra to
     * driverInquiryResultToPayment, so the circle also goes away on replies that lead to the
     * result screen.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        driverInquiryResultToPayment(intent.getParcelableExtra("syberapp_results"));

    }
}
