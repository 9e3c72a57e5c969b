/*
 * Runs a two-step petrol card flow: an inquiry by card serial, then a card payment handed to the
 * Pay activity. The inquiry button sends a JSON request to the JSONExchange service with
 * RETURN_INTENT as its reply action. The reply reaches onReceiveBroadcast through LocalMessenger
 * and, if it carries no errorCode, fills the details list and switches the screen to the payment
 * form, setting isPayment. The pay button validates the card, expiry date and amount, then passes
 * Pay the URLs, the payment JSON and the name of the static preparePaymentResult. That static
 * method uses responseResourcesStrings, which onCreate fills, to label the result fields.
 */
package com.solbenix.activities.payments;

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
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.solbenix.utilities.helpers.ExtrasHelper;
import timber.log.Timber;


public class Petrola extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * The action that the JSONExchange service gets as "return_intent" and that this activity
     * listens for, so the inquiry reply returns here.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.petrola";
    public LinearLayout petrolaInquiry, petrolaInquiryResult;
    public TextInputLayout petrolaCard_layout, paymentMethod_layout, amount_layout, card_expDate_layout;
    public EditText petrolaCard, txtCardNumber, txtAmount, txtExpDate;
    public ImageView paymentArrowDown, help;
    public ProgressView progressCircle;
    public ListView detailsList;
    public SuperApplication superApplication;
    /**
     * Filled from the input fields and the inquiry reply. cardSerialNo is set on every inquiry tap
     * and reused as customerRef in both JSON requests.
     */
    public String customerNo, balance, cardNo, customerName, literNo, products, cardSerialNo, PAN, expDate, amount, price, plateNo;
    /**
     * Static so that the static preparePaymentResult can read it. It is null until onCreate has
     * run.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Becomes true only after a successful inquiry has shown the payment form.
     * getCardPartialJSONRequest builds the payment body only when it is true.
     */
    public Boolean isPayment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petrola);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.petrola_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        superApplication = SuperApplication.get();
        // find these primarily
        progressCircle = (ProgressView) findViewById(R.id.progressCircle);
        petrolaInquiry = (LinearLayout) findViewById(R.id.petrola_Inquiry_Service);
        // The screen starts with only the inquiry section shown. prepareCustomerPaymentLayout
        // swaps the two sections.
        petrolaInquiry.setVisibility(View.VISIBLE);
        petrolaInquiryResult = (LinearLayout) findViewById(R.id.petrolaInquiryResult);
        petrolaInquiryResult.setVisibility(View.GONE);
        petrolaCard_layout = (TextInputLayout) findViewById(R.id.petrolaCard_layout);
        petrolaCard_layout.setHint(getResources().getString(R.string.petrola_card));
        petrolaCard = (EditText) findViewById(R.id.petrolaCard);
        Button _petrola_viewStatus = (Button) findViewById(R.id.inquiry_button);
        _petrola_viewStatus.setOnClickListener(this);

        // assign views for payment part
        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(Petrola.this, txtCardNumber, txtExpDate));

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);
        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        detailsList = findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        Button _petrola_applyservice = (Button) this.findViewById(R.id.pay_button);
        _petrola_applyservice.setOnClickListener(this);
        help = findViewById(R.id.help);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is entered only through
        // HelperFunctions.showCalender, which runs on a click or when the field gains focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(Petrola.this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((view, b) -> {
            if(b)
                HelperFunctions.showCalender(Petrola.this, txtExpDate);
        });
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpMessages helpMessages = new HelpMessages();
                helpMessages.showAlert(Petrola.this, Petrola.this.getResources().getString(R.string.help_closeBTN), "p3tr0l@186");
            }
        });
        //set response resources string hash map
        responseResourcesStrings = loadResponseStringResources();

        // set broadcast
        LocalMessenger manager = LocalMessenger.getInstance();
        // Registers this activity as the listener for RETURN_INTENT on the application context, so
        // onReceiveBroadcast gets the inquiry reply.
        manager.setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {

        // Hides the progress indicator that the inquiry tap showed, before the reply is parsed.
        progressCircle.setVisibility(View.GONE);
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        prepareInquiryResultToPayment(syberAppResults);
    }

    /**
     * Builds the inquiry body from cardSerialNo, a new random transactionId on each call and an
     * empty paymentInfo object. It returns null if a put throws.
     */
    private String getInquiryPartialJSONRequest() {
        String jsonTrxDetails = null;
        JSONObject jsonRequestObject = new JSONObject();
        UUID uuid = UUID.randomUUID();
        JSONObject paymentInfo = new JSONObject();
        try {
            jsonRequestObject.put("serviceId", "p3tr0l@186");
            jsonRequestObject.put("customerRef", cardSerialNo);
            jsonRequestObject.put("transactionId", uuid);
            jsonRequestObject.put("paymentInfo", paymentInfo);
            jsonTrxDetails = jsonRequestObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonTrxDetails;
    }

    private String getCardPartialJSONRequest() {
        String jsonTrxDetails = null;
        JSONObject jsonRequestObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        try {
            // The pay branch writes the PAN, expiry date and amount read on the pay tap, authType
            // "10" and the card serial from the inquiry. It yields null unless isPayment is true.
            if (isPayment) {
                jsonRequestObject.put("pan", PAN);
                jsonRequestObject.put("expDate", expDate);
                jsonRequestObject.put("amount", amount);
                jsonRequestObject.put("serviceId", "p3tr0l@186");
                jsonRequestObject.put("authType", "10");
                jsonRequestObject.put("customerRef", cardSerialNo);
                jsonRequestObject.put("paymentInfo", paymentInfo);
                jsonTrxDetails = jsonRequestObject.toString();
            } else {
                getInquiryPartialJSONRequest();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }


        return jsonTrxDetails;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inquiry_button:
                // The serial is stored before the network check, so cardSerialNo holds the last
                // typed value even when no request is sent.
                cardSerialNo = petrolaCard.getText().toString();
                if (!HelperFunctions.isNetworkAvailable()) {
                    HelperFunctions.showResponseAlert(this, this.getResources().getString(R.string.No_InterntConnection));
                } else {
                    if (Validation.checkNotEmpty(Petrola.this, petrolaCard.getText().toString(), R.string.petrola_card_message)) {
                        // Hides the keyboard only if some view has focus, because the window token
                        // comes from that view.
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        progressCircle.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(this, JSONExchange.class);
                        intent.putExtra("url", getInquiryURL());
                        intent.putExtra("json_request", getInquiryPartialJSONRequest());
                        intent.putExtra("return_intent", RETURN_INTENT);
                        // The reply comes back asynchronously through RETURN_INTENT. Until then
                        // the progress circle stays visible.
                        this.startService(intent);
                    }
                }
                break;
            case R.id.pay_button:
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                amount = txtAmount.getText().toString();

                // The checks run left to right and stop at the first failure, in this order:
                // amount, card, expiry date. getDetailsForPayPayment parses the amount only after
                // all of them pass.
                if (Validation.checkAmount(Petrola.this, amount) && Validation.checkCard(Petrola.this, PAN) &&
                        Validation.checkCard(Petrola.this, PAN) &&
                        Validation.checkNotEmpty(Petrola.this, expDate, R.string.Card_Add_date_Validation)) {

                    Intent intent = new Intent(Petrola.this, Pay.class);
                    intent.putExtra("method", "preparePaymentResult");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("activity", getResources().getString(R.string.petrola_title));
                    intent.putExtra("amount", amount);
                    intent.putExtra("ServiceType", "Payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("serviceId", "000010020130");
                    intent.putExtra("title", getResources().getString(R.string.petrola_title));
                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", getCardPaymentURL());
                    // The payment body is built here. It depends on isPayment, so it reflects the
                    // state after the inquiry step.
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardPartialJSONRequest(), Petrola.class, "class_name");
                    intent.putExtra("method_name", "preparePaymentResult");
                    intent.putExtra("details", getDetailsForPayPayment(PAN));
                    startActivity(intent);
                }
                break;
        }
    }
    public static Bundle preparePaymentResult(SyberAppResults syberAppResults) {
        // JSONPath groups passed to the parser: the identifier comes from customerRef, the payment
        // data from amount and responseData.receiptId, and the time data from fees and
        // tranTimestamp. Each final key (customerRef, amount, receiptId, fees, tranTimestamp) has
        // a label in responseResourcesStrings.
        String[] identifierPath = {"$.customerRef"};
        String[] paymentPath = {"$.amount", "$.responseData.receiptId"};
        String[] timeStampPath = {"$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(), identifierPath, paymentPath, timeStampPath, responseResourcesStrings);

    }

    public void prepareInquiryResultToPayment(SyberAppResults syberAppResults) {
        String json_data = syberAppResults.getJsonResults();
        try {
            // A JSONException here, or a missing error-message field, is only logged, so the user
            // then sees no alert and the screen stays on the inquiry section.
            JSONObject jsonObject = new JSONObject(json_data);
// To check whether Server returned Successful Inquiry Response or Failed response

            if(!jsonObject.has("errorCode")){
            DetailsForPay detailsForPay = getDetailsFormInquiry(json_data);
            HelperFunctions.getDetailsFromParcelable(this, detailsList, detailsForPay);
            prepareCustomerPaymentLayout();
            }else {
                Timber.d("This petrola is reading an error");
                String arabicErrorMessage = jsonObject.getString("errorMessageAr");
                String englishErrorMessage = jsonObject.getString("errorMessageEn");
                // A language value of 1 picks the Arabic message. Any other value picks the
                // English one.
                if (superApplication.getLanguage().intValue() == 1) {
                    HelperFunctions.showResponseAlert(this, arabicErrorMessage);
                } else {
                    HelperFunctions.showResponseAlert(this, englishErrorMessage);
                }
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }

    }

    private DetailsForPay getDetailsFormInquiry(String json_data) {
        try {
            JSONObject jsonObject = new JSONObject(json_data);
            // responseData is read as text and parsed again as its own JSON object.
            String responseDataValue = jsonObject.getString("responseData");
            JSONObject responseData = new JSONObject(responseDataValue);
            customerName = responseData.getString("customerName");
            cardNo = responseData.getString("cardId");
            plateNo = responseData.getString("plateNo");
            products = responseData.getString("customerProduct");
            balance = responseData.getString("balance");
            literNo = responseData.getString("literNo");
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Keys and values are parallel lists of six entries in the same order, so key i labels
        // value i.
        keys.add(getString(R.string.customer_name));
        keys.add(getString(R.string.petrola_card));
        keys.add(getString(R.string.petrola_plate_no));
        keys.add(getString(R.string.petrola_customer_product));
        keys.add(getString(R.string.petrola_balance));
        keys.add(getString(R.string.petrola_liter_no));

        values.add(customerName);
        values.add(cardNo);
        values.add(plateNo);
        values.add(products);
        values.add(balance);
        values.add(literNo);

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);
        return detailsForPay;
    }

    // setting details for the screen
    private DetailsForPay getDetailsForPayPayment(String customerID) {
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        // This local customerNo hides the field of the same name and is read from the card-serial
        // input.
        String customerNo = petrolaCard.getText().toString();
        String amount = txtAmount.getText().toString();
        // parseDouble throws NumberFormatException on an empty or non-numeric amount. The value is
        // parsed again below to set the amount, and the fees string is parsed the same way.
        String fees = HelperFunctions.getServiceFees(this, "p3tr0l@186", Double.parseDouble(amount));

        keys.add(getString(R.string.Pay_ServiceName));        //Service Name
        keys.add(getString(R.string.petrola_card));        //customer No
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.petrola_title));
        values.add(customerNo);
        // customerID holds the PAN passed in by the caller, so the "pay using" row shows the card
        // number.
        values.add(customerID);
        values.add(amount);
        values.add(fees);


        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);
        detailsForPay.setAmount(Double.parseDouble(amount));
        detailsForPay.setFees(Double.parseDouble(fees));
        return detailsForPay;

    }

    private void prepareCustomerPaymentLayout() {
        petrolaInquiry.setVisibility(View.GONE);
        petrolaInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentArrowDown.setVisibility(View.VISIBLE);
        amount_layout.setHint(getResources().getString(R.string.amount));
        // The card field gets a new watcher each time this method runs. At 16 or more characters
        // the expiry field is shown; below that it is hidden. Any edit clears the chosen date, so
        // a date picked for one card is not kept for another.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        GetEntities.getPANs(Petrola.this, txtCardNumber, txtExpDate);
        // Set last, after the payment form is ready, so the next pay tap builds the payment JSON
        // body.
        isPayment = true;
    }


    private HashMap<String, String> loadResponseStringResources(){
        HashMap<String, String> mapStringResources = new HashMap<>();
        // Maps the last segment of each response field name to the label shown next to it.
        // customerRef and cardNo both map to the card label.
        mapStringResources.put("cardNo",this.getResources().getString(R.string.petrola_card));
        mapStringResources.put("name",this.getResources().getString(R.string.customer_name));
        mapStringResources.put("customerRef",this.getResources().getString(R.string.petrola_card));
        mapStringResources.put("amount",this.getResources().getString(R.string.amount));
        mapStringResources.put("receiptId",this.getResources().getString(R.string.Pay_receipt_number));
        mapStringResources.put("fees",this.getResources().getString(R.string.common_fees));
        mapStringResources.put("tranTimestamp",this.getResources().getString(R.string.common_timestamp));

        return mapStringResources;
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        boolean active = application.isAppInBackground();
        if (active) {
            application.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
