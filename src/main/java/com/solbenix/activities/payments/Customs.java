/*
 * Lets the user either inquire about or pay a customs bill with a card, then hands the request to
 * the Pay activity. A TabLayout switches between inquiry and payment through showInquiry and
 * showPayment, which set the shared isPayment flag. onClick reads that flag, validates the form
 * fields in turn, and builds an Intent carrying the URL, the request JSON, a DetailsForPay summary
 * and the name of a static result-parsing method of this class. Those static methods read the
 * static responseResourcesStrings map, which only onCreate fills. onResume opens the app-lock
 * screen when the app comes back from the background.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Payment activity, where the user will enter bank code, declarant code and amount.
 */


public class Customs extends AppCompatActivity implements View.OnClickListener {


    /**
     * Card number field; onClick copies its text into PAN, and any change to it clears the expiry
     * date.
     */
    public EditText txtCardNumber;            //cardNumber
    /**
     * onCreate sets its input type to TYPE_NULL, so instead of a keyboard, a click or gaining
     * focus opens HelperFunctions.showCalender.
     */
    public EditText txtExpDate;            //expDate
    public EditText txtbankCode;
    public EditText txtdeclarantCode;
    /**
     * Wraps txtAmount; its hint is blanked in inquiry mode and set to the amount label in payment
     * mode.
     */
    public TextInputLayout Amount_Layout;
    public EditText txtAmount;
    public TextInputLayout card_expDate_layout;
    /**
     * Container for the customs inputs; both showInquiry and showPayment make it visible.
     */
    public LinearLayout CustomsService;
    /**
     * Snapshots taken in onClick before validation; the JSON request builders read these fields
     * rather than the text boxes.
     */
    public String PAN;
    public String expDate;
    /**
     * Static map from response field names to translated labels, replaced on each onCreate and
     * read by prepareInquiryResult and preparePaymentResult; it stays null until a Customs
     * instance has run onCreate.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * True while the payment tab is shown; it picks the branch in onClick and the tab that
     * onCreate selects.
     */
    public Boolean isPayment = false;


    /**
     * Get the url for the server.
     */
    public static String getInquiryURL() {
        // The bill-inquiry endpoint; only the inquiry branch of onClick puts it in the url extra.
        return API_URL.BILLINQUIRY;
    }

    /**
     * Payment endpoint, used only by the payment branch of onClick.
     */
    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Prepare DetailsForPay object for inquiry
     *
     * @param pan the card number used for the inquiry
     * @return the details shown on the payment page
     */
    private DetailsForPay getDetailsForPayInquiry(final String pan) {
        DetailsForPay details = new DetailsForPay();
        // Fees for the inquiry service id are looked up with an amount of 0.0, because an inquiry
        // carries no amount; the same id goes into the request JSON and the Intent.
        String serviceFees = HelperFunctions.getServiceFees(this, "000008001002", 0.0);

        // keys and values are parallel lists: the n-th value is shown against the n-th key, so
        // both get five entries in matching order.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_inquire_using));
        keys.add(getString(R.string.customs_BankCode));
        keys.add(getString(R.string.customs_DeclarantCode));
        keys.add(getString(R.string.Pay_serviceFees));


        //Title for the keys
        values.add(getString(R.string.title_activity_customs_inquiry));
        // The card number sits second, matching the inquire-using key.
        values.add(pan);
        //Bank code
        values.add(txtbankCode.getText().toString());
        //Declarant code
        values.add(txtdeclarantCode.getText().toString());
        values.add(serviceFees);

        details.setKeys(keys);
        details.setValues(values);
        // An inquiry moves no money, so the amount is zero and only the fee is recorded;
        // parseDouble needs getServiceFees to return a numeric string.
        details.setAmount(0.0);
        details.setFees(Double.parseDouble(serviceFees));

        return details;
    }

    /**
     * Builds the payment summary for the Pay screen. Unlike the inquiry version, the card number
     * comes after the two codes, and the fee depends on the entered amount.
     */
    private DetailsForPay getDetailsForPayPayment(final String pan) {
        // onClick calls this only after Validation.checkAmount has accepted the text, so the
        // parseDouble calls below receive a number.
        String amount = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(this, "000008001001", Double.parseDouble(amount));
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Six keys, matched one-to-one and in order by the six values below.
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.customs_BankCode));
        keys.add(getString(R.string.customs_DeclarantCode));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        //Title for the keys
        values.add(getString(R.string.title_activity_customs_payment));
        //Bank code
        values.add(txtbankCode.getText().toString());
        //Declarant code
        values.add(txtdeclarantCode.getText().toString());
        values.add(pan);
        values.add(amount);
        values.add(serviceFees);

        details.setKeys(keys);
        details.setValues(values);

        // Example: an amount of "150" gives setAmount(150.0), and the fee string returned for
        // 150.0 is parsed into setFees.
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(serviceFees));

        return details;
    }

    /**
     * Build the partial JSON request for the customs inquiry.
     *
     * @return the request as a string, or null if it could not be built
     */
    private String getInquiryPartialJSONRequest() {
        String request = null;
        try {
            // Produces, for example,
            // {"pan":PAN,"expDate":expDate,"paymentInfo":{"bankCode":...,"declarantCode":...},"serviceId":"000008001002","authType":"10"}.
            // PAN and expDate must already have been set by onClick.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("bankCode", txtbankCode.getText().toString());
            paymentInfo.put("declarantCode", txtdeclarantCode.getText().toString());
            jsonRequest.put("paymentInfo", paymentInfo);
            jsonRequest.put("serviceId", "000008001002");
            jsonRequest.put("authType", "10");
            request = jsonRequest.toString();
        } catch (Exception e) {
            // Any JSON failure is only logged and leaves request null, and that null is what
            // onClick passes on as json_request.
            Timber.e(e, e.getMessage());
        }
        return request;
    }

    /**
     * Same structure as the inquiry request, but with the payment service id and a top-level
     * amount taken as the raw text of txtAmount.
     */
    private String getPaymentPartialJSONRequest() {
        String request = null;
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("bankCode", txtbankCode.getText().toString());
            paymentInfo.put("declarantCode", txtdeclarantCode.getText().toString());
            jsonRequest.put("paymentInfo", paymentInfo);
            jsonRequest.put("serviceId", "000008001001");
            jsonRequest.put("amount", txtAmount.getText().toString());
            jsonRequest.put("authType", "10");
            request = jsonRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return request;
    }

    /**
     * Maps the field names used in the JSONPath lists of the two prepare methods to translated
     * labels for the result screen.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resourcesStrings = new HashMap<>();

        //Load the translated values
        resourcesStrings.put("E-15ReceiptNumber", getResources().getString(R.string.customs_response_e15_receipt)); //E-15 Receipt number
        // Both "amount" and "Amount" map to the same label, so the lookup succeeds with either
        // spelling.
        resourcesStrings.put("amount", getString(R.string.amount));
        resourcesStrings.put("Amount", getString(R.string.amount));
        resourcesStrings.put("BankCode", getResources().getString(R.string.customs_response_BankCode)); //Bank Code:
        resourcesStrings.put("DeclarantName", getResources().getString(R.string.customs_response_DeclarantNAME)); //Declarant Name:
        resourcesStrings.put("DeclarantCode", getResources().getString(R.string.customs_response_declarant_code)); //Declarant Code:
        resourcesStrings.put("ReceiptDate", getResources().getString(R.string.customs_response_receipt_date)); //Receipt Date:
        resourcesStrings.put("ReceiptSerial", getResources().getString(R.string.customs_response_receipt_serial)); //Receipt Serial:
        resourcesStrings.put("ReceiptNumber", getResources().getString(R.string.customs_response_receipt_number)); //Receipt Number:
        resourcesStrings.put("fees", getResources().getString(R.string.common_fees)); //Fees
        resourcesStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp)); //Timestamp
        resourcesStrings.put("Year", getResources().getString(R.string.customs_response_Year)); //Year
        resourcesStrings.put("Transaction", getResources().getString(R.string.customs_response_Transaction)); //Transaction
        resourcesStrings.put("DeclarantNumber", getResources().getString(R.string.Pay_DeclarantNumber));//Declarant Number
        resourcesStrings.put("Dec.No", getResources().getString(R.string.Pay_Dec_No)); //Dec No
        resourcesStrings.put("procError", getResources().getString(R.string.customs_response_ProcError));
        resourcesStrings.put("Declarant", getResources().getString(R.string.customs_response_Declarant));
        resourcesStrings.put("ProcStatus", getResources().getString(R.string.customs_response_ProcStatus));
        resourcesStrings.put("InstanceID", getResources().getString(R.string.customs_response_InstanceID));
        resourcesStrings.put("Office", getResources().getString(R.string.customs_response_Office));
        resourcesStrings.put("DECNBER", getResources().getString(R.string.customs_response_DECNBER));
        resourcesStrings.put("DECSER", getResources().getString(R.string.customs_response_DECSER));
        resourcesStrings.put("DeclarantNAME", getResources().getString(R.string.customs_response_DeclarantNAME));

        return resourcesStrings;
    }

    /**
     * Using the results JSON result parse and return a Bundle object.
     *
     * @param jsonResult the results returned by the server
     * @return the parsed results
     */
    public static Bundle prepareInquiryResult(SyberAppResults jsonResult) {
        // Hands the inquiry response, three groups of JSONPath expressions and the label map to
        // HelperFunctions.parseBundleResultsJSONPath. Because responseResourcesStrings is static,
        // the labels are those loaded by the most recent onCreate.
        return HelperFunctions.parseBundleResultsJSONPath(jsonResult.getJsonResults(),
                new String[]{"$.responseData.Amount", "$.responseData.ProcStatus"},
                new String[]{"$.responseData.BankCode", "$.responseData.DeclarantNAME"},
                new String[]{"$.responseData.DECSER", "$.responseData.Year", "$.responseData.Transaction", "$.responseData.DECNBER", "$.responseData.InstanceID", "$.responseData.Declarant", "$.responseData.Office",
                        "$.Amount", "$.tranTimestamp"}, responseResourcesStrings);
    }

    /**
     * Payment counterpart reading the receipt fields; its name is the method_name extra that
     * onClick sends for a payment.
     */
    public static Bundle preparePaymentResult(SyberAppResults jsonResult) {
        return HelperFunctions.parseBundleResultsJSONPath(jsonResult.getJsonResults(),
                new String[]{"$.responseData.E-15ReceiptNumber", "$.responseData.ReceiptNumber"},
                new String[]{"$.responseData.BankCode", "$.responseData.DeclarantCode"},
                new String[]{"$.responseData.Dec.No", "$.responseData.ReceiptSerial", "$.responseData.ReceiptDate", "$.responseData.DeclarantName", "$.responseData.Amount", "$.fees"},
                responseResourcesStrings);
    }

    /**
     * Show the inquiry part.
     */
    private void showInquiry() {
        CustomsService.setVisibility(View.VISIBLE);
        // Only the EditText is hidden; its TextInputLayout stays and just loses its hint. Clearing
        // isPayment sends the next tap down the inquiry branch of onClick.
        txtAmount.setVisibility(View.GONE);
        Amount_Layout.setHint("");
        isPayment = false;
    }

    /**
     * Show the payment part.
     */
    private void showPayment() {
        // Reverse of showInquiry: the amount shows again with its hint, and any amount typed
        // earlier is kept.
        CustomsService.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        Amount_Layout.setHint(getResources().getString(R.string.amount));
        isPayment = true;
    }


    /**
     * Only the inquiry button is handled, and it serves both modes, with isPayment choosing the
     * branch. A failing Validation call stops the chain, so no Intent is built until every field
     * passes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inquiry_button) {
            // Captured before validation because the JSON builders and the details methods read
            // PAN and expDate from these fields.
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            if (isPayment) {
                // Payment checks run in this order: bank code, declarant code, amount, card
                // number, expiry date; the first failing check ends the tap.
                if (Validation.checkNotEmpty(this, txtbankCode.getText().toString(), R.string.customs_bankCode_validation_length)) {
                    if (Validation.checkNotEmpty(this, txtdeclarantCode.getText().toString(), R.string.customs_declarantCode_validation_length)) {
                        if (Validation.checkAmount(this, txtAmount.getText().toString())) {
                            //Check if the payment information are validated
                            if (Validation.checkCard(this, PAN)) {
                                if (Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) { //Call this to show the message about wrong selections
                                    // URL and JSON are built only here, after every check has
                                    // passed, so they use the validated text.
                                    String url = getPaymentURL();
                                    String json_request = getPaymentPartialJSONRequest();
                                    Intent paymentActivity = new Intent(this, Pay.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if a Pay activity is already
                                    // in the task, the activities above it are closed and Pay is
                                    // shown with this Intent instead of being stacked again.
                                    paymentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    paymentActivity.putExtra("method", "E15");
                                    paymentActivity.putExtra("pan", PAN);
                                    paymentActivity.putExtra("expDate", expDate);
                                    paymentActivity.putExtra("bankCode", txtbankCode.getText().toString());
                                    paymentActivity.putExtra("declarantCode", txtdeclarantCode.getText().toString());
                                    // activity and class_name identify this screen; method_name
                                    // names one of the static prepare methods of that class.
                                    paymentActivity.putExtra("activity", Customs.class.getSimpleName());
                                    //For Custom service
                                    paymentActivity.putExtra("amount", txtAmount.getText().toString());
                                    paymentActivity.putExtra("ServiceType", "Payment");
                                    paymentActivity.putExtra("serviceMethodType", "cardPayment");
                                    //Send the identifier tag here
                                    paymentActivity.putExtra("identifier", PAN);
                                    // Must match the serviceId inside json_request and the id used
                                    // for the fee lookup in getDetailsForPayPayment.
                                    paymentActivity.putExtra("serviceId", "000008001001");
                                    paymentActivity.putExtra("title", getResources().getString(R.string.title_activity_customs_payment));
                                    //Constants for Payment page
                                    paymentActivity.putExtra("payment_method", 1);
                                    paymentActivity.putExtra("url", url);
                                    paymentActivity.putExtra("json_request", json_request);
                                    paymentActivity.putExtra("class_name", Customs.class.getName());
                                    //Pass the PrepareResult to show information
                                    paymentActivity.putExtra("method_name", "preparePaymentResult");
                                    //Pass the Details for pay object
                                    paymentActivity.putExtra("details", getDetailsForPayPayment(PAN));
                                    startActivity(paymentActivity);
                                }
                            }
                        }

                    }
                }
            } else {
                // The inquiry branch runs the same checks minus the amount, since no amount is
                // entered in this mode.
                if (Validation.checkNotEmpty(this, txtbankCode.getText().toString(), R.string.customs_bankCode_validation_length)) {
                    if (Validation.checkNotEmpty(this, txtdeclarantCode.getText().toString(), R.string.customs_declarantCode_validation_length)) {
                        //Check if the payment information are validated
                        if (Validation.checkCard(this, PAN)) {
                            if (Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) { //Call this to show the message about wrong selections
                                String url = getInquiryURL();
                                String json_request = getInquiryPartialJSONRequest();
                                Intent paymentActivity = new Intent(this, Pay.class);
                                paymentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // ServiceType is "inquiry" here and "Payment" in the other branch,
                                // so the two values differ in case as well as in wording.
                                paymentActivity.putExtra("ServiceType", "inquiry");
                                paymentActivity.putExtra("method", "E15");
                                paymentActivity.putExtra("pan", PAN);
                                paymentActivity.putExtra("expDate", expDate);
                                paymentActivity.putExtra("bankCode", txtbankCode.getText().toString());
                                paymentActivity.putExtra("declarantCode", txtdeclarantCode.getText().toString());
                                paymentActivity.putExtra("activity", Customs.class.getSimpleName());
                                paymentActivity.putExtra("serviceMethodType", "cardPayment");
                                paymentActivity.putExtra("identifier", PAN);
                                // Inquiry service id, the same one used in
                                // getInquiryPartialJSONRequest and getDetailsForPayInquiry.
                                paymentActivity.putExtra("serviceId", "000008001002");
                                paymentActivity.putExtra("payment_method", 1);
                                paymentActivity.putExtra("title", getResources().getString(R.string.title_activity_customs_inquiry));
                                paymentActivity.putExtra("url", url);
                                paymentActivity.putExtra("json_request", json_request);
                                paymentActivity.putExtra("class_name", Customs.class.getName());
                                //Pass the PrepareResult to show information
                                paymentActivity.putExtra("method_name", "prepareInquiryResult");
                                //Pass the Details for pay object
                                paymentActivity.putExtra("details", getDetailsForPayInquiry(PAN));
                                startActivity(paymentActivity);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set layout
        setContentView(R.layout.activity_customs);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_customs));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Get inputs here
        TextInputLayout bankCode_Layout = findViewById(R.id.bankCode_Layout);
        // All fields are looked up before any listener that reads them is attached.
        TextInputLayout declarantCode_Layout = findViewById(R.id.declarantCode_Layout);
        txtbankCode = findViewById(R.id.bankCode);
        txtdeclarantCode = findViewById(R.id.declarantCode);
        Amount_Layout = findViewById(R.id.amount_layout);
        txtAmount = findViewById(R.id.amount);
        CustomsService = findViewById(R.id.CustomsService);
        Button InquiryButton = findViewById(R.id.inquiry_button);
        InquiryButton.setOnClickListener(this);
        ImageView imgHelp = findViewById(R.id.help);
        ImageView ic_down = findViewById(R.id.payment_arrowdown);
        //show ic_down
        ic_down.setVisibility(View.VISIBLE);
        TextInputLayout paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        //show paymentMethod_layout
        paymentMethod_layout.setVisibility(View.VISIBLE);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the date comes from the calendar helper or
        // from code; the field stays focusable so the focus listener below can react.
        txtExpDate.setInputType(InputType.TYPE_NULL);

        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(Customs.this, txtExpDate);
            }
        });
        // A first tap on an unfocused EditText normally gives it focus without a click event, so
        // both this listener and the click listener open the calendar.
        txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    HelperFunctions.showCalender(Customs.this, txtExpDate);
            }
        });
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Example: typing the 16th digit shows the expiry field, and deleting back to 15 hides
            // it. Every edit, including one made by code, also clears the expiry date, so a date
            // chosen for one card is not kept for another.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //show card_expDate_layout
                if (charSequence.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //Set Hints
        bankCode_Layout.setHint(getResources().getString(R.string.customs_BankCode));
        declarantCode_Layout.setHint(getResources().getString(R.string.customs_DeclarantCode));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        //Set onClickListener
        ic_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The down arrow hands both card fields to GetEntities.loadCards; any text it puts
                // in the card number passes through the watcher above.
                GetEntities.loadCards(Customs.this, txtCardNumber, txtExpDate);
            }
        });
        imgHelp.setOnClickListener(view -> {
            HelpMessages help = new HelpMessages();
            // The help dialog is keyed by the payment service id in both modes.
            help.showAlert(this, getResources().getString(R.string.help_closeBTN), "000008001001");
        });

        Intent getReturnIntent = getIntent();
        // Arriving with from_inquiry means a results bundle supplies amount, bank_code and
        // declarant_code; the form then opens on the payment tab with those values filled in.
        if (getReturnIntent.hasExtra("from_inquiry")) {
            Bundle amountPayBundle = getReturnIntent.getBundleExtra("results_bundle");
            txtAmount.setText(amountPayBundle.getString("amount"));
            txtbankCode.setText(amountPayBundle.getString("bank_code"));
            txtdeclarantCode.setText(amountPayBundle.getString("declarant_code"));
            // Setting isPayment here makes the tab selection below pick the payment tab.
            isPayment = true;
            showPayment();
        }

        //Services
        final TabLayout tabLayout = findViewById(R.id.services);
        // The listener is attached before the initial selection, so selecting tab 1 below also
        // runs showPayment through it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // The first Tab selected
                        showInquiry();
                        break;
                    case 1:
                        // The second Tab selected
                        showPayment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Tab 0 is normally already selected, and selecting an already-selected tab reports a
        // reselect instead of calling onTabSelected, so the matching show method is also called
        // directly.
        if (isPayment) {
            tabLayout.getTabAt(1).select();
            showPayment();
        } else {
            tabLayout.getTabAt(0).select();
            showInquiry();
        }

        // Runs after the watcher is attached, so any card number written here also updates the
        // expiry field's visibility.
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);

        // Loaded last; the static map is replaced on every onCreate and read later by the static
        // prepare methods.
        responseResourcesStrings = loadResponseStringResources();
    }

    @Override
    public void onResume() {
        // When the app is flagged as having been in the background, the flag is cleared first so
        // later resumes don't reopen the lock screen, and then Confirm_AppLock is started over
        // this screen.
        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
