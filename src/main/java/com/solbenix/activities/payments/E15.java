/*
 * Runs the screen for the E15 service, which either inquires about an invoice or pays it, and
 * hands each request to the Pay activity. The tab selection sets isPayment through showInquiry and
 * showPayment, which also decide which fields are visible. onClick reads that flag and the
 * payment-method radio buttons to choose one of three paths: card inquiry, card payment or
 * mobile-wallet payment. Each path validates input in a fixed chain, then passes Pay a partial
 * JSON request, a DetailsForPay summary, the URL and the name of a static result formatter as
 * extras. The static prepare methods later turn a gateway response into a Bundle, labelled through
 * responseResourcesStrings, which onCreate fills.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.solbenix.utilities.helpers.ExtrasHelper;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onClick handles only the continue button; every other view gets its own listener in
 * onCreate.
 */
public class E15 extends AppCompatActivity implements View.OnClickListener {
    public EditText txtInvoiceNumber, txtPhone;
    public EditText txtAmount , txtCardNumber ;
    public TextInputLayout amount_layout , paymentMethod_layout ;
    public ImageView paymentArrowDown ;
    public RadioButton radioPanPayment , radioMobilePayment ;
    public RadioGroup radioPaymentMethod ;
    /**
     * Selects the branch in onClick: true means payment and false means inquiry. showInquiry and
     * showPayment set it, and onCreate sets it when launched with the from_inquiry extra.
     */
    public Boolean isPayment = false ;
    public LinearLayout E15Service ;
    /**
     * PAN and expDate are copied from the card and expiry views when the continue button is
     * pressed. The JSON builders read these fields rather than the views, so the fields must be
     * assigned before those builders run.
     */
    public String PAN ;
    /**
     * Wallet number as returned by getPhoneText for the card-number field; both onClick's wallet
     * branch and getMWPartialJSONRequest set it.
     */
    public String identifier ;
    public String expDate ;
    public EditText txtExpDate ;
    public TextInputLayout card_expDate_layout ;

    //E15 Results
    public static HashMap<String,String> responseResourcesStrings;

    /**
     * Builds the card inquiry body, with the card fields at top level and a nested paymentInfo
     * object holding the phone and invoice number. It reads the PAN and expDate fields, so onClick
     * assigns them first. If any put throws, the error is logged and null is returned instead of a
     * partial string.
     */
    private String getCardInquiryPartialJSONRequest(){
        String phone = ExtrasHelper.getPhoneText(txtPhone);

        String jsonString = null ;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            // This top-level service id is also used for the inquiry fee lookup in
            // getDetailsForPayInquiry and in the inquiry intent extras, so all three must match.
            jsonObject.put("serviceId", "000008002002");
            jsonObject.put("authType", "10");

            JSONObject jsonObject_info = new JSONObject();
            jsonObject_info.put("phone", phone);
            jsonObject_info.put("invoiceNumber",txtInvoiceNumber.getText().toString() );
            // The nested serviceId is a separate short code from the top-level one, and it differs
            // between inquiry and payment.
            jsonObject_info.put("serviceId","2" );

            jsonObject.put("paymentInfo", jsonObject_info);

            jsonString = jsonObject.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonString ;
    }

    /**
     * Has the same shape as the inquiry body, plus the amount taken as the raw field text and the
     * payment service ids. It also depends on onClick having set PAN and expDate, and it returns
     * null after logging if a put throws.
     */
    private String getCardPaymentPartialJSONRequest(){
        String phone = ExtrasHelper.getPhoneText(txtPhone);

        String jsonString = null ;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", txtAmount.getText().toString());
            jsonObject.put("serviceId", "000008002001");
            jsonObject.put("authType", "10");

            JSONObject jsonObject_info = new JSONObject();
            jsonObject_info.put("serviceId","6" );
            jsonObject_info.put("phone", phone);
            jsonObject_info.put("invoiceNumber",txtInvoiceNumber.getText().toString() );

            jsonObject.put("paymentInfo", jsonObject_info);

            jsonString = jsonObject.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonString ;
    }

    /**
     * Builds the confirmation summary for an inquiry. keys and values are parallel lists, so the
     * label at index i pairs with the value at index i, and a new row must be added to both at the
     * same position. An inquiry carries no amount, so fees are looked up for 0.0 and the amount is
     * set to 0.0.
     */
    private DetailsForPay getDetailsForPayInquiry(String PAN){
        DetailsForPay details = new DetailsForPay();
        String serviceFees = HelperFunctions.getServiceFees(this,"000008002002",0.0)  ;
        //Prepare Keys and values to be used in pay and EXTRAS

        //Key
        ArrayList<String> keys = new ArrayList<String>() ;
        keys.add(getString(R.string.Pay_ServiceName)) ;
        keys.add(getString(R.string.pay_invoice_number)) ;
        keys.add(getString(R.string.common_inquire_using)) ;
        keys.add(getString(R.string.Pay_serviceFees)) ;
        //Values
        ArrayList<String> values = new ArrayList<String>() ;
        values.add(getString(R.string.title_activity_E15)) ;
        values.add(txtInvoiceNumber.getText().toString()) ;
        values.add(PAN) ;
        values.add(serviceFees) ;

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(0.0);
        // The fee string returned by getServiceFees is parsed back to a double, so it must be
        // numeric text.
        details.setFees(Double.parseDouble(serviceFees)) ;

        return details ;
    }

    /**
     * Builds the five-row payment summary. The PAN parameter fills the pay-using row, which is why
     * the wallet branch passes the full mobile number here instead of a card number.
     */
    private DetailsForPay getDetailsForPayPayment(String PAN){
        String amount = txtAmount.getText().toString() ;
        // The amount text is parsed before the fee lookup, so a blank or non-numeric amount throws
        // here. onClick reaches this only after Validation.checkAmount passes. For an amount of
        // 100, the fee is looked up for 100.0.
        String serviceFees = HelperFunctions.getServiceFees(this,"000008002001",Double.parseDouble(amount))  ;
        DetailsForPay details = new DetailsForPay();

        //Prepare Keys and values to be used in pay and EXTRAS

        //Key
        ArrayList<String> keys = new ArrayList<String>() ;
        keys.add(getString(R.string.Pay_ServiceName)) ;
        keys.add(getString(R.string.pay_invoice_number)) ;
        keys.add(getString(R.string.common_pay_using)) ;
        keys.add(getString(R.string.Pay_Amount)) ;
        keys.add(getString(R.string.Pay_serviceFees)) ;
        //Values
        ArrayList<String> values = new ArrayList<String>() ;
        values.add(getString(R.string.title_activity_E15)) ;
        values.add(txtInvoiceNumber.getText().toString()) ;
        values.add(PAN) ;
        values.add(amount) ;
        values.add(serviceFees) ;

        // Here the amount and fee are handed over as strings, whereas the inquiry builder sets
        // numeric values on the details itself.
        ExtrasHelper.fillPaymentDetails(details, keys, values, amount, serviceFees);
        return details ;
    }


    /**
     * Builds the wallet payment body. It first overwrites the identifier field from the
     * card-number view. It then sends the full mobile number twice, as identifier and as
     * mobileWalletNumber, and the invoice number twice, as customerRef and inside paymentInfo. On
     * an exception it logs and returns null.
     */
    private String getMWPartialJSONRequest(){
        String phone = ExtrasHelper.getPhoneText(txtPhone);
        identifier = ExtrasHelper.getPhoneText(txtCardNumber);

        String jsonString = null ;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jsonObject.put("transactionName","mobilePayment" );
            jsonObject.put("customerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("amount", txtAmount.getText().toString());
            jsonObject.put("serviceId", "000008002001");
            jsonObject.put("authType", "10");

            JSONObject jsonObject_info = new JSONObject();
            jsonObject_info.put("serviceId","6" );
            jsonObject_info.put("phone", phone);
            jsonObject_info.put("invoiceNumber",txtInvoiceNumber.getText().toString() );
            jsonObject.put("paymentInfo", jsonObject_info);

            jsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            jsonString = jsonObject.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonString ;
    }

    /**
     * Maps response field names to localized labels for every result type. The keys are field
     * names that appear as the last segment of the JSONPaths in the prepare methods, so a new path
     * needs a matching entry here to get a label.
     */
    private HashMap<String,String> loadResponseStringResources(){
        HashMap<String,String> keyValuesMap = new HashMap<>() ;
        keyValuesMap.put("UnitName",getResources().getString(R.string.Pay_UnitName));
        keyValuesMap.put("ServiceName",getResources().getString(R.string.Pay_e15_ServiceName));
        keyValuesMap.put("amount",getResources().getString(R.string.amount));
        keyValuesMap.put("ReferenceId",getResources().getString(R.string.Pay_ReferenceId));
        keyValuesMap.put("PayerName",getResources().getString(R.string.Pay_PayerName));
        keyValuesMap.put("TotalAmount",getResources().getString(R.string.Pay_totalAmount));
        keyValuesMap.put("DueAmount",getResources().getString(R.string.Pay_DueAmount));
        keyValuesMap.put("InvoiceExpiry",getResources().getString(R.string.Pay_InvoiceExpiry));
        keyValuesMap.put("InvoiceStatus",getResources().getString(R.string.Pay_InvoiceStatus));
        //Also for Mobile Wallet
        keyValuesMap.put("identifier",getResources().getString(R.string.Pay_PhoneWallet));
        // amount was already put above, and a HashMap keeps only the later value for a key, so
        // amount is labelled with Pay_Amount for every result type.
        keyValuesMap.put("amount",getResources().getString(R.string.Pay_Amount));
        keyValuesMap.put("fees",getResources().getString(R.string.Pay_mpa_fees));
        //Also for Mobile Wallet fees
        keyValuesMap.put("externalFees",getResources().getString(R.string.Pay_mpa_fees));
        keyValuesMap.put("phone",getResources().getString(R.string.Pay_PhoneNumber));
        keyValuesMap.put("invoiceNumber",getResources().getString(R.string.pay_invoice_number));
        keyValuesMap.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
        keyValuesMap.put("mobileWalletNumber",getResources().getString(R.string.walletNumber));

        return keyValuesMap;
    }

    /*
   Payments
    */
    public static Bundle prepareCardPaymentResult(SyberAppResults jsonResults_bean){
        // Formats a card payment response. Each array lists JSONPath expressions for one section
        // of the result: summary, transaction or details. The labels come from
        // responseResourcesStrings, so this static method relies on onCreate having filled that
        // map. The card payment branch passes this method's name as a string in the method_name
        // extra, so the name and that string must stay in step.
        String jsonResults = jsonResults_bean.getJsonResults() ;

        String[] keys_for_Summary = new String[]{
                "$.responseData.ReferenceId","$.responseData.PayerName"
        };

        String[] keys_for_Transaction = new String[]{
                "$.responseData.UnitName","$.responseData.amount"
        };

        String[] keys_for_Details = new String[]{
                "$.responseData.ServiceName","$.responseData.TotalAmount","$.tranTimestamp"
        };

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults,keys_for_Summary,keys_for_Transaction,keys_for_Details,responseResourcesStrings);
    }

    /**
     * Formats an inquiry response after replacing the numeric InvoiceStatus with a localized word:
     * 0 becomes cancelled, 1 pending and 2 paid. Any other number stays as its decimal text, so 5
     * becomes "5", and is logged together with the full response. The rewritten JSON is also
     * stored back into the bean, so later readers of the bean see the text status.
     */
    public static Bundle prepareInquiryPaymentResult(SyberAppResults jsonResults_bean){
        String jsonResults = jsonResults_bean.getJsonResults();
        try {
            JSONObject jsonResults_JSONobj = new JSONObject(jsonResults) ;
            // getJSONObject throws if responseData is missing or is not an object. The catch then
            // logs, and formatting continues with the unmodified response.
            JSONObject responseData = jsonResults_JSONobj.getJSONObject("responseData") ;
            if(responseData.has("InvoiceStatus")){
                // If getInt fails, jsonResults has not been reassigned yet, so the original text
                // goes on to be formatted.
                Integer invoiceStatusVal = responseData.getInt("InvoiceStatus") ;
                String invoiceStatus = String.valueOf(invoiceStatusVal) ;
                switch (invoiceStatusVal) {
                    case 0:
                        invoiceStatus = SuperApplication.get().getApplicationContext().getString(R.string.results_e15_invoice_status_cancelled);
                        break;
                    case 1:
                        invoiceStatus = SuperApplication.get().getApplicationContext().getString(R.string.results_e15_invoice_status_pending);
                        break;
                    case 2:
                        invoiceStatus = SuperApplication.get().getApplicationContext().getString(R.string.results_e15_invoice_status_paid);
                        break;
                    default:
                        //Undocumented Status
                        Timber.e("Invalid e15 Invoice Status (%s) received from Gateway: %s", invoiceStatusVal, jsonResults);
                        break;
                }

                //Override Status
                responseData.put("InvoiceStatus", invoiceStatus);
                // Puts responseData back onto its parent and serializes it again, so the JSONPath
                // lookups below read the replaced status.
                jsonResults_JSONobj.put("responseData",responseData) ;
                jsonResults = jsonResults_JSONobj.toString() ;
                jsonResults_bean.setJsonResults(jsonResults);
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        // Inquiry sections differ from payment ones: the status sits in the summary, and the due
        // amount leads the transaction section.
        String[] keys_for_Summary = new String[]{
                "$.responseData.ReferenceId","$.responseData.InvoiceStatus"
        };

        String[] keys_for_Transaction = new String[]{
                "$.responseData.DueAmount","$.responseData.PayerName","$.responseData.UnitName"
        };

        String[] keys_for_Details = new String[]{
                "$.responseData.TotalAmount","$.responseData.ServiceName",
                "$.responseData.InvoiceExpiry","$.tranTimestamp"
        };

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults,keys_for_Summary,keys_for_Transaction,keys_for_Details,responseResourcesStrings);
    }

    /**
     * Wallet responses are read from top-level fields rather than from responseData, so these
     * paths have no responseData prefix.
     */
    public static Bundle prepareMWPaymentResult(SyberAppResults jsonResults_bean){
        String jsonResults = jsonResults_bean.getJsonResults() ;

        String[] keys_for_Summary = new String[]{
                "$.mobileWalletNumber"
        };

        String[] keys_for_Transaction = new String[]{
                "$.amount"
        };

        String[] keys_for_Details = new String[]{
                "$.tranTimestamp","$.fees"
        };

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults,keys_for_Summary,keys_for_Transaction,keys_for_Details,responseResourcesStrings);
    }

    /**
     * Looks up the views and attaches the listeners, then picks the starting tab.
     * responseResourcesStrings is filled last, after the tab handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e15);

        //Toolbar
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_E15));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor)) ;

        // The toolbar back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextInputLayout invoiceNumber_Layout ;
        TextInputLayout phone_layout ;
        invoiceNumber_Layout = (TextInputLayout) findViewById(R.id.invoiceNumber_Layout);
        txtInvoiceNumber= (EditText)findViewById(R.id.invoiceNumber);
        phone_layout = (TextInputLayout) findViewById(R.id.phone_layout);
        txtPhone = (EditText)findViewById(R.id.phone);

        ImageView arrowdown ;
        Button button ;
        TabLayout tabLayout ;
        ImageView help ;

        arrowdown=(ImageView)findViewById(R.id.arrowdown) ;
        paymentArrowDown=(ImageView)findViewById(R.id.payment_arrowdown) ;
        // The arrow next to the card field opens the saved-card picker, which fills both the card
        // number and the expiry field.
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GetEntities.loadCards(E15.this,txtCardNumber,txtExpDate);
            }
        });

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber= (EditText)findViewById(R.id.payment_method);
        // The card field and the whole E15Service block start hidden. The showInquiry or
        // showPayment call further down makes them visible.
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate= (EditText)findViewById(R.id.edit_card_expDate);
        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount= (EditText)findViewById(R.id.amount);

        E15Service = (LinearLayout) findViewById(R.id.E15Service) ;
        E15Service.setVisibility(View.GONE);

        button = (Button) findViewById(R.id.continue_button) ;
        button.setOnClickListener(this);

        tabLayout = findViewById(R.id.services);
        // Tab 0 is inquiry and tab 1 is payment; other positions do nothing. After start-up, the
        // user switches modes only through this listener.
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 1 :
                        //Payment
                        showPayment() ;
                        break ;
                    case 0:
                        //Inquiry
                        showInquiry() ;
                        break ;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        help = findViewById(R.id.help) ;


        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);
        // All three payment-method controls start visible and enabled; showInquiry later hides the
        // group.
        radioPaymentMethod.setVisibility(View.VISIBLE) ;
        radioPanPayment.setVisibility(View.VISIBLE) ;
        radioMobilePayment.setVisibility(View.VISIBLE) ;
        radioPanPayment.setEnabled(true);
        radioMobilePayment.setEnabled(true);

        invoiceNumber_Layout.setHint(getResources().getString(R.string.E15_invoice_number));

        phone_layout.setHint(getResources().getString(R.string.E15_phone));


        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));

        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        // The arrow beside the phone field opens a picker that fills txtPhone.
        arrowdown.setOnClickListener(view -> GetEntities.loadPhones(E15.this,txtPhone));

        help.setOnClickListener(view -> {
            HelpMessages helpMessages = new HelpMessages() ;
            // The help text is requested with the payment service id on both tabs.
            helpMessages.showAlert(E15.this,getResources().getString(R.string.help_closeBTN),"000008002001") ;
        });


        //Intialize Pan Fields
        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        radioPaymentMethod.setVisibility(View.VISIBLE) ;
        txtCardNumber  =  (EditText) findViewById(R.id.payment_method) ;
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText)findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from appearing, so the expiry date is entered only
        // through the calendar picker opened by the click and focus listeners.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener((view -> HelperFunctions.showCalender(this,txtExpDate)));
        // The focus listener covers a first tap that only moves focus into the field and delivers
        // no click.
        txtExpDate.setOnFocusChangeListener(((view, hasFocus) -> {

            if (hasFocus) {

                //Show the date picker
                HelperFunctions.showCalender(this,txtExpDate);
            }

        }));

        //By Default
        radioPaymentMethod.check(R.id.radioPanPayment);
        // The default is set before the radio listeners are attached, so showPanFields is called
        // directly here rather than through a listener.
        radioPanPayment.setChecked(true);
        HelperFunctions.showPanFields(this,radioPanPayment,this.paymentArrowDown,this.paymentMethod_layout,this.card_expDate_layout,this.txtCardNumber,this.txtExpDate,getResources().getString(R.string.cardNumber));

        // Checking one button in the group unchecks the other, and both listeners fire. Acting
        // only when isChecked is true means each switch runs exactly one show method.
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                HelperFunctions.showPanFields(this,radioPanPayment,this.paymentArrowDown,this.paymentMethod_layout,this.card_expDate_layout,this.txtCardNumber,this.txtExpDate,getResources().getString(R.string.cardNumber));
            }
        });



        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                HelperFunctions.showMobileWalletFields(this,radioMobilePayment,this.paymentArrowDown,this.paymentMethod_layout,this.card_expDate_layout,this.txtCardNumber,getResources().getString(R.string.walletNumber));
            }


        });



        Intent intent = getIntent();

        // When opened from an inquiry result, the activity expects a results_bundle extra carrying
        // amount, invoice_number and phone. It prefills those fields and starts in payment mode.
        if (intent.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle resultsBundle = intent.getBundleExtra("results_bundle");
            txtAmount.setText(resultsBundle.getString("amount"));
            txtInvoiceNumber.setText(resultsBundle.getString("invoice_number"));
            txtPhone.setText(resultsBundle.getString("phone"));
            showPayment();
        }
        //Set Default View of Activity


        if(isPayment){
            // Selecting a tab that is already current is reported as a reselection, which the
            // listener ignores, so the matching show method is also called directly.
            tabLayout.getTabAt(1).select();
            showPayment();
        }else {
            tabLayout.getTabAt(0).select();
            showInquiry();
        }


        //Results Resources
        responseResourcesStrings = loadResponseStringResources();


    }

    /**
     * Only the continue button is handled. The path depends on isPayment and, for payments, on
     * which radio button is checked. Each path runs its checks in order and stops at the first one
     * that fails, starting nothing. A path that passes every check launches Pay with
     * FLAG_ACTIVITY_CLEAR_TOP and puts the request, URL, summary details and formatter name into
     * extras.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null ;
        // This normalized phone from getPhoneText is what all three paths send as PhoneE15.
        String phone = ExtrasHelper.getPhoneText(txtPhone);

        switch (id) {
            case R.id.continue_button:
                if(isPayment){
                    if (radioPanPayment.isChecked()){
                        //PAN
                        PAN = txtCardNumber.getText().toString() ;
                        expDate = txtExpDate.getText().toString() ;
                        if(Validation.checkInvoiceNumber(this, txtInvoiceNumber.getText().toString())){
                            if(Validation.checkSinglePhone(this, phone)){
                                if(Validation.checkAmount(this,txtAmount.getText().toString())){
                                    if (Validation.checkCard(this, PAN)) {
                                        // The check order is invoice number, phone, amount, card
                                        // number, then a non-empty expiry. The amount check must
                                        // come before getDetailsForPayPayment, which parses the
                                        // amount.
                                        if(Validation.checkNotEmpty(this,expDate,R.string.Card_Add_date_Validation)){
                                            intent = new Intent(this, Pay.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("method", "performE15");
                                            intent.putExtra("pan", PAN);
                                            intent.putExtra("expDate", expDate);
                                            intent.putExtra("PhoneE15", phone);
                                            intent.putExtra("InvoiceNumber", txtInvoiceNumber.getText().toString());
                                        /*
                                            Extras
                                         */
                                            intent.putExtra("activity", E15.class.getSimpleName());
                                            ExtrasHelper.putPaymentExtras(txtAmount, intent, "amount", "ServiceType", "Payment");

                                            /*
                                                Pay Activity
                                             */
                                            intent.putExtra("serviceMethodType", "cardPayment");
                                            intent.putExtra("identifier", PAN);
                                            intent.putExtra("serviceId", "000008002001");
                                            intent.putExtra("title", getResources().getString(R.string.title_activity_payment));
                                            // payment_method is 1 on the card path and 2 on the
                                            // wallet path.
                                            intent.putExtra("payment_method", 1);
                                            intent.putExtra("url", getE15PaymentURL());
                                            // The request JSON goes in together with this class's
                                            // name. method_name names the static formatter in this
                                            // class to apply to the response.
                                            ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardPaymentPartialJSONRequest(), E15.class, "class_name");
                                            intent.putExtra("method_name", "prepareCardPaymentResult");
                                            intent.putExtra("details", getDetailsForPayPayment(PAN));

                                            startActivity(intent);
                                        }
                                    }
                                }

                            }
                        }

                    }else if(radioMobilePayment.isChecked()){
                        // The wallet number is read from the same view as the card number. The
                        // wallet radio button hands this view to showMobileWalletFields along with
                        // the wallet label.
                        identifier = ExtrasHelper.getPhoneText(txtCardNumber) ;
                        String fullMobileNumber = HelperFunctions.getFullMobileNumber(this.identifier);
                        if(Validation.checkInvoiceNumber(this, txtInvoiceNumber.getText().toString())){
                            // This branch validates the raw field text. The request itself uses
                            // phone from getPhoneText.
                            if(Validation.checkSinglePhone(this, txtPhone.getText().toString())){

                                if(Validation.checkAmount(this,txtAmount.getText().toString())){
                                    // Wallet payments skip the expiry check and validate the
                                    // wallet identifier instead of a card.
                                    if (Validation.checkMobileWallet(this,identifier)){


                                        intent = new Intent(this, Pay.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("method","performE15");
                                        intent.putExtra("PhoneE15",phone) ;
                                        intent.putExtra("InvoiceNumber",txtInvoiceNumber.getText().toString()) ;
                                        /*
                                        Extras
                                     */
                                        intent.putExtra("activity",E15.class.getSimpleName()) ;
                                        ExtrasHelper.putPaymentExtras(txtAmount,intent,"amount","ServiceType","Payment");
                        /*
                            Pay Activity
                         */
                                        intent.putExtra("serviceMethodType","cardPayment") ;
                                        // mobileWalletNumber carries the full mobile number, while
                                        // identifier keeps the value as returned by getPhoneText.
                                        intent.putExtra("mobileWalletNumber",HelperFunctions.getFullMobileNumber(identifier));
                                        intent.putExtra("identifier",this.identifier) ;
                                        intent.putExtra("serviceId","000008002001") ;
                                        intent.putExtra("title",getResources().getString(R.string.title_activity_payment)) ;
                                        intent.putExtra("payment_method",2) ;
                                        intent.putExtra("url",getE15PaymentURL()) ;
                                        ExtrasHelper.putJsonRequestExtra(intent, "json_request", getMWPartialJSONRequest(), E15.class, "class_name");
                                        // prepareMWPaymentResult reads top-level response fields.
                                        // The summary passed next shows the full mobile number in
                                        // the pay-using row.
                                        intent.putExtra("method_name","prepareMWPaymentResult");
                        /*
                            Details for Pay
                         */
                                        intent.putExtra("details",getDetailsForPayPayment(fullMobileNumber)) ;

                                        startActivity(intent);
                                    }
                                }

                            }
                        }

                    }else
                    {
                        // Reached only when neither payment-method radio button is checked.
                        HelperFunctions.showResponseAlert(this,getString(R.string.must_select_one_payment_method));
                    }

                }else {


                    //PAN
                    PAN = txtCardNumber.getText().toString() ;
                    expDate = txtExpDate.getText().toString() ;
                    // Inquiry checks only that the invoice number is non-empty, with its own
                    // message, then checks phone, card and expiry. No amount is read on this path.
                    if(Validation.checkNotEmpty(this,txtInvoiceNumber.getText().toString(),R.string.E15_validation_invoiceNumber_Empty)){
                        if(Validation.checkSinglePhone(this, txtPhone.getText().toString())){
                            if(Validation.checkCard(this,PAN)){

                                if(Validation.checkNotEmpty(this,expDate,R.string.Card_Add_date_Validation)){

                                    intent = new Intent(this, Pay.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("method","performE15");
                                    intent.putExtra("pan",PAN);
                                    intent.putExtra("expDate",expDate) ;
                                    intent.putExtra("PhoneE15",phone) ;
                                    /*
                        Extras
                     */
                                    ExtrasHelper.putPaymentExtras(txtInvoiceNumber,intent,"InvoiceNumber","ServiceType","inquiry");
                                    intent.putExtra("activity",E15.class.getSimpleName()) ;
                                    /*
                                        Pay Activity
                                     */
                                    intent.putExtra("serviceMethodType","cardPayment") ;
                                    intent.putExtra("identifier",PAN) ;
                                    // Inquiry uses its own service id and the bill inquiry URL,
                                    // and prepareInquiryPaymentResult formats its result.
                                    intent.putExtra("serviceId","000008002002") ;
                                    intent.putExtra("title",getResources().getString(R.string.title_activity_inquiry)) ;
                                    intent.putExtra("payment_method",1) ;
                                    intent.putExtra("url",getInquiryURL()) ;
                                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardInquiryPartialJSONRequest(), E15.class, "class_name");
                                    intent.putExtra("method_name","prepareInquiryPaymentResult");
                                    /*
                                        Details for Pay
                                     */
                                    intent.putExtra("details",getDetailsForPayInquiry(PAN)) ;
                                    startActivity(intent);
                                }

                            }
                        }
                    }


                }

                break;
        }

    }

    /**
     * Both URL getters are static, so they can be read without an instance; each returns a
     * constant from API_URL.
     */
    public static String getE15PaymentURL() {
        return API_URL.PAYMENT ;
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY ;
    }

    @Override
    public void onResume() {
        // When the app is flagged as having been in the background, the flag is cleared first so
        // later resumes do not reopen the lock screen. The app-lock confirmation screen is then
        // started over this one, before super.onResume runs.
        SuperApplication app = SuperApplication.get();

        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent i = new Intent(E15.this, Confirm_AppLock.class);
            startActivity(i);
        }
        super.onResume();
    }




    /**
     * Switches to inquiry mode. It hides the amount and the payment-method group and shows the
     * card and expiry fields, because inquiry works by card only.
     */
    private void showInquiry(){
        isPayment = false ;
        E15Service.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.GONE);
        radioPaymentMethod.setVisibility(View.GONE) ;
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.VISIBLE);

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The expiry field is shown only once the card text has 16 or more characters, so
                // 15 characters hide it and 16 show it.
                if(s.length() >= 16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // The expiry is cleared on every change to the card text, so a date never stays
                // paired with an edited card number.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Handling Payment Arrow Down

        paymentArrowDown.setOnClickListener(new View.OnClickListener() {

            // Replaces the arrow listener set in onCreate with one that opens the same card
            // picker.
            public void onClick(View v) {
                GetEntities.loadCards(E15.this,txtCardNumber,txtExpDate);
            }
        });

        //Get PANs
        GetEntities.getPANs(this,txtCardNumber,txtExpDate);




    }

    /**
     * Switches to payment mode. Checking radioPanPayment may fire its listener, which already
     * calls showPanFields. The final showPanFields call runs after the card layout and arrow are
     * hidden below, so whatever visibility it sets on them is what remains.
     */
    private void showPayment(){

        radioPanPayment.setChecked(true);

        E15Service.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.GONE);
        amount_layout.setHint(getResources().getString(R.string.E15_amount));
        isPayment = true ;

        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        radioPaymentMethod.setVisibility(View.VISIBLE) ;
        HelperFunctions.showPanFields(this,radioPanPayment,this.paymentArrowDown,this.paymentMethod_layout,this.card_expDate_layout,this.txtCardNumber,this.txtExpDate,getResources().getString(R.string.cardNumber));
    }
}
