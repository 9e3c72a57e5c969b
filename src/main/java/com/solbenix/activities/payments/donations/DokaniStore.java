/*
 * Runs a two-step screen that looks up an order by its number and then pays the returned total by
 * card or by mobile wallet. The continue button sends an inquiry request through the JSONExchange
 * service, and the reply comes back through LocalMessenger to onReceiveBroadcast. That handler
 * fills the details list and the amount, then swaps the inquiry layout for the payment layout. The
 * pay button checks the inputs and opens Pay with a request body, the payment URL and the name of
 * a static method (prepareResult or prepareMWResult) that turns the reply into labelled rows. The
 * inquiry must succeed first, because orderNo and amount, which the payment step reads, are set
 * during it.
 */
package com.solbenix.activities.payments.donations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DokaniStore extends AppCompatActivity implements View.OnClickListener,
                                                    LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Sent to JSONExchange as the reply action and also registered with LocalMessenger in
     * onCreate; the two uses must stay equal or the inquiry reply never reaches
     * onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.kic" ;

    public RadioGroup radioPaymentMethod ;
    public RadioButton radioPanPayment ;
    public RadioButton radioMobilePayment ;

    //Payment layout
    public LinearLayout DokaniPaymentLayout;
    /**
     * The expiry layout starts hidden and is shown by the card-number watcher only once the number
     * reaches 16 characters.
     */
    public TextInputLayout AmountLayout, card_expDate_layout;
    /**
     * txtCardNumber holds either a card PAN or a wallet number, depending on which payment radio
     * button is checked.
     */
    public EditText  txtCardNumber,txtExpDate ,txtAmount;

    //Inquiry layout
    public LinearLayout DokaniInquiryLayout ;
    public EditText txtOrderNo ;
    public ListView detailsList;


    /**
     * Set when continue is pressed and reused as paymentInfo.orderNumber in the inquiry, card and
     * wallet requests.
     */
    public String orderNo ;

    /**
     * amount is set only from the inquiry's orderTotal, and getDetailsForPay parses it as the
     * payable amount.
     */
    public String amount, PAN, expDate ;
    /**
     * identifier is the wallet number after preparePhoneNum; walletNo is the raw text it came
     * from.
     */
    public String identifier, walletNo ;

    public ProgressView progressCircle ;

    public SuperApplication superApplication ;


    /**
     * Static so the static prepareResult and prepareMWResult can reach it; it is filled in
     * onCreate and holds the labels of the most recently created instance.
     */
    public static HashMap<String, String> responseResourcesStrings;


    public Boolean isPayment = false ;


    @Override
    public void onClick(View v)
    {
        ColorMatrix matrix = new ColorMatrix(new float[]{0.5f, 0.5f, 0.5f,0,0, 0.5f, 0.5f, 0.5f,0,0,
                0.5f, 0.5f, 0.5f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        matrix.setSaturation(0); //0 means grayscale
        // Both buttons share this listener, so the view id picks the inquiry step or the payment
        // step.
        switch (v.getId())
        {
            case R.id.continue_button:
                if(HelperFunctions.isNetworkAvailable())
                {
                    // Stored in the field rather than a local because the later payment request
                    // bodies need the same order number.
                    orderNo = txtOrderNo.getText().toString() ;
                    if(Validation.checkNotEmpty(this, orderNo, R.string.order_no_validation))
                    {
                        //Hiding keyboard
                        View view_2 = this.getCurrentFocus();
                        if (view_2 != null) {
                            InputMethodManager imm_2 = (InputMethodManager)
                                    getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm_2.hideSoftInputFromWindow(view_2.getWindowToken(), 0);
                        }

                        progressCircle.setVisibility(View.VISIBLE);
                        Intent exchangeIntent = new Intent(this, JSONExchange.class);
                        exchangeIntent.putExtra("url", getInquiryURL());
                        exchangeIntent.putExtra("json_request", getInquiryJSONRequest());
                        exchangeIntent.putExtra("return_intent", RETURN_INTENT);
                        // The reply arrives later, on RETURN_INTENT, in onReceiveBroadcast, which
                        // hides the progress circle shown above.
                        startService(exchangeIntent);
                    }
                }else {
                    HelperFunctions.showResponseAlert(this,getResources().getString(R.string.No_InterntConnection));
                }
                break;

            case R.id.pay_button:
                // Read in both modes, but PAN and expDate are used only on the card branch below.
                PAN = txtCardNumber.getText().toString() ;
                expDate = txtExpDate.getText().toString();
                // Card payments check the PAN, the non-empty expiry and the amount. Wallet payments
                // instead check the wallet number and the amount.
                if(radioPanPayment.isChecked()){
                    if (Validation.checkCard(this, PAN))
                    {
                        if(Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)
                                && Validation.checkAmount(this, txtAmount.getText().toString())){
                            Intent intent_2 = new Intent(this, Pay.class);
                            intent_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent_2.putExtra("method", DokaniStore.class.getSimpleName());
                            intent_2.putExtra("pan", PAN);
                            intent_2.putExtra("expDate", expDate);
                            intent_2.putExtra("activity", DokaniStore.class.getSimpleName());
                            intent_2.putExtra("amount", txtAmount.getText().toString());
                            intent_2.putExtra("ServiceType", "payment");
                            intent_2.putExtra("serviceMethodType", "cardPayment");
                            intent_2.putExtra("identifier", PAN);
                            // The same service id string is used for the requests, the fee lookup
                            // and the help dialog, so all of them must change together.
                            intent_2.putExtra("serviceId", "000000070171");
                            intent_2.putExtra("title", getResources().getString(R.string.title_activity_dukani_store));
                            // Card payments send payment_method 1 and wallet payments send 2.
                            intent_2.putExtra("payment_method", 1);
                            intent_2.putExtra("url", getPaymentURL());
                            intent_2.putExtra("json_request", getCardPartialJSONRequest());
                            intent_2.putExtra("class_name", DokaniStore.class.getName());
                            // Passed as a string with class_name, so renaming prepareResult
                            // without updating this value breaks the result formatting.
                            intent_2.putExtra("method_name", "prepareResult");
                            // Must run after checkAmount, because getDetailsForPay parses the
                            // amount text as a double.
                            intent_2.putExtra("details", getDetailsForPay(PAN));
                            startActivity(intent_2);
                        }
                    }
                }else if (radioMobilePayment.isChecked()){

                    walletNo = txtCardNumber.getText().toString() ;
                    // The wallet number is normalised here and expanded by getFullMobileNumber for
                    // the extras and for the request body.
                    identifier= Validation.preparePhoneNum(walletNo);
                    if (Validation.checkMobileWallet(this, identifier)){
                        if(Validation.checkAmount(this, txtAmount.getText().toString())) {
                            Intent mWIntent = new Intent(this, Pay.class);
                            mWIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mWIntent.putExtra("method", "subscription");
                            mWIntent.putExtra("activity", DokaniStore.class.getSimpleName());
                            mWIntent.putExtra("amount", txtAmount.getText().toString());
                            mWIntent.putExtra("ServiceType", "payment");
                            mWIntent.putExtra("serviceMethodType", "cardPayment");
                            mWIntent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                            mWIntent.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                            mWIntent.putExtra("serviceId", "000000070171");
                            mWIntent.putExtra("title", getResources().getString(R.string.title_activity_dukani_store));
                            mWIntent.putExtra("payment_method", 2);
                            mWIntent.putExtra("url", getPaymentURL());
                            mWIntent.putExtra("json_request", getMWPartialJSONRequest());
                            mWIntent.putExtra("class_name", DokaniStore.class.getName());
                            mWIntent.putExtra("method_name", "prepareMWResult");
                            mWIntent.putExtra("details", getDetailsForPay(identifier));
                            startActivity(mWIntent);
                        }
                    }
                }else {
                    // Reached when neither radio button is checked.
                    HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dokani_store);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_dukani_store));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener((v)-> DokaniStore.this.onBackPressed());
        superApplication = SuperApplication.get();


        // Payment layout
        DokaniPaymentLayout = (LinearLayout)findViewById(R.id.DokaniPayment);

        // Inquiry layout
        DokaniInquiryLayout = (LinearLayout)findViewById(R.id.DokaniInquiry);
        // Payment fields stay hidden until an inquiry succeeds and prepareCustomerPaymentLayout
        // reveals them.
        DokaniPaymentLayout.setVisibility(View.GONE);



        //Payment layout
        //Initialize amount
        AmountLayout = (TextInputLayout)findViewById(R.id.Amount_layout);
        txtAmount = (EditText)findViewById(R.id.txt_amount);
        AmountLayout.setHint(getResources().getString(R.string.amount));

        // inquiry layout
        txtOrderNo = (EditText)findViewById(R.id.order_no);

        //Initialize list and progress circle
        detailsList = (ListView)findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);

        progressCircle = (ProgressView)findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.GONE);

        // Both views start hidden; showPanFields and showMobileWalletFields below receive them and
        // set the visibility for each mode.
        ImageView iconDrop = (ImageView)findViewById(R.id.payment_arrowdown); iconDrop.setVisibility(View.GONE);
        TextInputLayout PayemntMethodLayout = (TextInputLayout)findViewById(R.id.paymentMethod_layout); PayemntMethodLayout.setVisibility(View.GONE);
        txtCardNumber = (EditText)findViewById(R.id.payment_method);

        //add exp date
        card_expDate_layout = (TextInputLayout)findViewById(R.id.card_expDate_layout); card_expDate_layout.setVisibility(View.GONE);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate); txtExpDate.setVisibility(View.GONE);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is entered only through
        // showCalender on click or focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener((v)-> HelperFunctions.showCalender(this,txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this,txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, typing the 16th digit shows the expiry field, and deleting one
                // digit hides it again.
                if(charSequence.length() >= 16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }
                else{
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Any edit clears the expiry, so a date chosen for one card number is never
                // submitted with a different one.
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        ImageView iconHelp = (ImageView)findViewById(R.id.help);
        iconHelp.setOnClickListener((v) -> (new HelpMessages()).showAlert(DokaniStore.this,
                getResources().getString(R.string.help_closeBTN), "000000070171"));
        // Hands the card and expiry fields to GetEntities.loadCards when the drop icon is tapped.
        iconDrop.setOnClickListener((v)-> GetEntities.loadCards(this,txtCardNumber,txtExpDate));

        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);

        String apk_state = "production";

            if (apk_state.toLowerCase().startsWith("prod")) {
                radioPaymentMethod.setVisibility(View.VISIBLE);
                radioPanPayment.setVisibility(View.VISIBLE);
                radioMobilePayment.setVisibility(View.VISIBLE);
                radioPanPayment.setEnabled(true);
                radioMobilePayment.setEnabled(true);
            }

        Button continueButton = (Button)findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        Button payButton = (Button)findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);


        PayemntMethodLayout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        radioPaymentMethod.setVisibility(View.VISIBLE);

        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);

        //set default visibility
        HelperFunctions.showPanFields(this,radioPanPayment, iconDrop,PayemntMethodLayout,card_expDate_layout,txtCardNumber,
                txtExpDate, getResources().getString(R.string.cardNumber));

        radioPanPayment.setOnCheckedChangeListener((v, isChecked) -> {
            // Only the newly checked button acts; in a RadioGroup the button being unchecked also
            // fires with isChecked false, and it is ignored.
            if (isChecked) {
                HelperFunctions.showPanFields(this,radioPanPayment,iconDrop, PayemntMethodLayout, card_expDate_layout,txtCardNumber,
                        txtExpDate, getResources().getString(R.string.cardNumber));

            }
        });

        radioMobilePayment.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this,radioMobilePayment, iconDrop,PayemntMethodLayout,card_expDate_layout,txtCardNumber,
                        getResources().getString(R.string.walletNumber));
            }
        });

        String [] kicPackages = this.getResources().getStringArray(R.array.kic_packages);

        ArrayList<String> packages = new ArrayList<>();
        try {

            packages.addAll((Arrays.asList(kicPackages)));
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        GetEntities.getPANs(this,txtCardNumber,txtExpDate);

        // Must be filled before any payment result is formatted, since the static formatters read
        // this map.
        responseResourcesStrings = loadResponseStringResources();

        // Registered with the application context under RETURN_INTENT, the same action passed to
        // JSONExchange above.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    /**
     * Maps response field names to localized labels. The keys match the last segments of the JSON
     * paths used by prepareResult and prepareMWResult, and both orderTotal and amount map to the
     * same amount label.
     */
    private HashMap<String, String> loadResponseStringResources()
    {
        HashMap<String, String> strings = new HashMap<>();

        strings.put("orderTotal",getResources().getString(R.string.amount));

        strings.put("orderNumber",getResources().getString(R.string.order_number));

        strings.put("customerName",getResources().getString(R.string.customer_name));

        strings.put("registrationNo",getResources().getString(R.string.registration_no));

        strings.put("receiptId",getResources().getString(R.string.sadagat_receiptId));

        strings.put("noOfMonths",getResources().getString(R.string.no_month));

        strings.put("amount",getResources().getString(R.string.amount));

        strings.put("fees",getResources().getString(R.string.common_fees));

        strings.put("tranTimestamp",getResources().getString(R.string.common_timestamp));

        strings.put("mobileWalletNumber",getResources().getString(R.string.walletNumber));

        return strings;
    }

    @Override
    public void onReceiveBroadcast(Intent intent)
    {
        // Hidden before parsing, so the circle is also cleared when the reply is an error or fails
        // to parse.
        progressCircle.setVisibility(View.GONE);

        prepareInquiryResultToPayment(intent.getParcelableExtra("syberapp_results"));
    }

    private void prepareCustomerPaymentLayout()
    {
        DokaniInquiryLayout.setVisibility(View.GONE);
        DokaniPaymentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Treats a reply without a top-level errorCode as success: it shows the order rows and
     * switches to the payment layout. Otherwise it shows a toast and stays on the inquiry layout.
     * A JSONException is only logged, so the screen stays as it was.
     */
    private void prepareInquiryResultToPayment(SyberAppResults results)
    {
        try
        {
            String jsonResults = results.getJsonResults();

            JSONObject responseJson = new JSONObject(jsonResults);

            if (!responseJson.has("errorCode"))
            {

                // getDetailsFormInquiry also writes the order total into txtAmount and the amount
                // field as a side effect.
                HelperFunctions.getDetailsFromParcelable(this,detailsList ,getDetailsFormInquiry(jsonResults));

                prepareCustomerPaymentLayout();


            } else
            {
                String errorAr = responseJson.getString("errorMessageAr");
                String errorEn = responseJson.getString("errorMessageEn");
                SuperApplication mApp = SuperApplication.get();
                // Language 0 shows the English message and any other value the Arabic one; with a
                // null language no toast is shown.
                if (mApp.getLanguage() != null)
                {
                    if (mApp.getLanguage() == 0)
                    {
                        Toast.makeText(this,errorEn,Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(this,errorAr,Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException ex)
        {
            Timber.e(ex,ex.getMessage());
        }
    }

    /**
     * Builds the four confirmation rows shown by Pay: service title, the instrument passed in (PAN
     * or wallet identifier), fees and amount. Keys and values pair by index, so the two add
     * sequences must stay in the same order. Fees come from getServiceFees using the typed amount,
     * while setAmount uses the amount field set by the inquiry.
     */
    private DetailsForPay getDetailsForPay(String ipinType){
        String fees = HelperFunctions.getServiceFees(this,"000000070171", Double.parseDouble(txtAmount.getText().toString()));
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_serviceFees));
        keys.add(getString(R.string.Pay_Amount));
        values.add(getString(R.string.title_activity_dukani_store));
        values.add(ipinType);
        values.add(fees);
        values.add(txtAmount.getText().toString());
        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);
        // Parses the inquiry total, not the text field, so this relies on a successful inquiry
        // having set amount first.
        detailsForPay.setAmount(Double.parseDouble(amount));
        detailsForPay.setFees(Double.parseDouble(fees));
        return detailsForPay;
    }

    /**
     * Reads orderNumber, orderTotal and customerName from responseData, puts the total into
     * txtAmount and amount, and returns three rows (customer name, order number, total). If
     * parsing fails part way, the rows still get built and any value not yet read stays null.
     */
    private DetailsForPay getDetailsFormInquiry(String queryResponse){
        String orderNumber = null;
        String orderAmount = null ;
        String customerName = null;
        try {
            JSONObject results = new JSONObject(queryResponse);
            // Re-parsed from its string form, so responseData works whether it arrives as a nested
            // object or as a JSON-encoded string.
            JSONObject responseData = new JSONObject(results.getString("responseData"));

            orderNumber = responseData.getString("orderNumber");
            orderAmount = responseData.getString("orderTotal");
            customerName = responseData.getString("customerName");

            txtAmount.setText(orderAmount);
            amount = orderAmount ;

        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage());
        }
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.customer_name));
        keys.add(getString(R.string.order_number));
        keys.add(getString(R.string.Pay_totalAmount));

        values.add(customerName);
        values.add(orderNumber);
        values.add(orderAmount);

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);
        return detailsForPay;
    }


    /**
     * Static so it can be named by class and method string in the Pay extras. It uses the static
     * label map, which is empty until an instance has run onCreate. The card result reads the
     * amount, then PAN, receipt id, number of months and registration number, with fees and
     * timestamp in the third list.
     */
    public static Bundle prepareResult(SyberAppResults responseResults)
    {
        String request = responseResults.getJsonResults();

        String paths [] = {"$.amount"};

        String allPaths [] = {"$.pan","$.responseData.receiptId", "$.paymentInfo.noOfMonths", "$.paymentInfo.registrationNo"};

        String allHeaders [] = {"$.fees","$.tranTimestamp"};


        Bundle bundle = HelperFunctions.parseBundleResultsJSONPath(request, paths, allPaths
                , allHeaders, responseResourcesStrings);

        return bundle;
    }



    /**
     * Wallet counterpart of prepareResult: it reads the order number and amount, then the wallet
     * number and receipt id, with fees and timestamp passed in the third list.
     */
    public static Bundle prepareMWResult(SyberAppResults responseResults)
    {
        String request = responseResults.getJsonResults();

        String paths [] = {"$.paymentInfo.orderNumber","$.amount"};

        String allPaths [] = {"$.mobileWalletNumber","$.responseData.receiptId"};

        String notAvailble [] = {"$.fees","$.tranTimestamp"};


        Bundle bundle = HelperFunctions.parseBundleResultsJSONPath(request, paths, allPaths
                , notAvailble, responseResourcesStrings);

        return bundle;
    }

    /**
     * Builds the inquiry body with a fresh random UUID as transactionId on each call, plus the
     * service id, authType, the user's customerRef and the order number under paymentInfo. If
     * building fails it returns null, and that null goes into the service extra.
     */
    private String getInquiryJSONRequest()
    {
        JSONObject requestBody = new JSONObject();

        UUID uuid = UUID.randomUUID();

        String requestJSON = null;

        try
        {
            requestBody.put("transactionId", uuid);
            requestBody.put("serviceId", "000000070171");
            requestBody.put("authType", "10");
            requestBody.put("customerRef", superApplication.getUserId_2());
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("orderNumber", orderNo);
            requestBody.put("paymentInfo", paymentInfo);

            requestJSON = requestBody.toString();

        } catch (Exception ex)
        {
            Timber.e(ex, ex.getMessage());
        }
        return requestJSON;
    }


    /**
     * Card request body with PAN, expiry, the typed amount, service id, customerRef, authType and
     * the order number. Unlike the inquiry it carries no transactionId. It returns null if
     * building fails.
     */
    private String getCardPartialJSONRequest(){
        String requestJSON = null;
        JSONObject cardRequestJSON = new JSONObject();
        try
        {
            cardRequestJSON.put("pan", PAN);
            cardRequestJSON.put("expDate", expDate);
            cardRequestJSON.put("amount", txtAmount.getText().toString());
            cardRequestJSON.put("serviceId", "000000070171");
            cardRequestJSON.put("customerRef", superApplication.getUserId_2());
            cardRequestJSON.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("orderNumber", orderNo);
            cardRequestJSON.put("paymentInfo", paymentInfo);
            requestJSON = cardRequestJSON.toString();

        } catch (Exception ex){
            Timber.e(ex, ex.getMessage());
        }
        return requestJSON;
    }

    /**
     * Wallet request body. It differs from the card body by sending the expanded wallet number and
     * no PAN, expiry or customerRef.
     */
    private String getMWPartialJSONRequest(){
        String requestJSON = null;
        JSONObject mwRequest = new JSONObject();
        try
        {
            mwRequest.put("amount", txtAmount.getText().toString());
            mwRequest.put("serviceId", "000000070171");
            mwRequest.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("orderNumber", orderNo);
            mwRequest.put("paymentInfo", paymentInfo);
            mwRequest.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            requestJSON = mwRequest.toString();

        } catch (Exception ex){
            Timber.e(ex, ex.getMessage());
        }
        return requestJSON;
    }

    /**
     * Static like getInquiryURL, so it can be read without an instance; it returns the shared
     * payment endpoint constant.
     */
    public static String getPaymentURL()
    {
        return API_URL.PAYMENT;
    }


    public static String getInquiryURL()
    {
        return API_URL.BILLINQUIRY;
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so a later resume shows the lock
        // again only if the app is marked as in the background once more.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent lockIntent = new Intent(this, Confirm_AppLock.class);
            startActivity(lockIntent);
        }
        super.onResume();
    }
}
