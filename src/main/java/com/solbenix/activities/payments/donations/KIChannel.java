/*
 * Runs a two-step subscription payment screen: an inquiry for a chosen package, registration
 * number and month count, then a card or mobile-wallet payment for the amount that inquiry
 * returns. Pressing continue builds an inquiry request and hands it to the JSONExchange service.
 * The reply comes back as a broadcast on RETURN_INTENT to onReceiveBroadcast, which fills the
 * details list and, when an amount was parsed, swaps the inquiry section for the payment section.
 * Pressing pay checks the stored account status and the card or wallet input, then starts the Pay
 * activity with a partial request, the detail rows and the name of a static method here that
 * formats the result. Fields such as packageNo, registrationNo, noOfMonths, amount and
 * statusAccount carry state from the inquiry step into the payment step.
 */
package com.solbenix.activities.payments.donations;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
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

import com.solbenix.utilities.helpers.ExtrasHelper;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KIChannel extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Package codes indexed by spinner position: position 0 maps to "0", meaning nothing chosen,
     * and positions 1 to 3 map to "01", "03" and "04". A position past index 3 throws inside
     * onItemSelected, where it is logged and packageNo keeps its previous value.
     */
    public String[] packageArray = {"0", "01", "03", "04"};
    public ListView detailsList;
    public Spinner allPackages;
    /**
     * packageNo, registrationNo and noOfMonths come from the inquiry form, amount from the inquiry
     * reply, and PAN, expDate, identifier and walletNo are read when pay is pressed. The request
     * builders read these fields at call time, so each must be set before its builder runs.
     */
    public String packageNo, registrationNo, amount, PAN, expDate, identifier, walletNo;
    /**
     * statusAccount starts at 0 and is overwritten by checkStatus with the subscription status
     * from the inquiry reply; the pay button only accepts 0 or 1.
     */
    public int noOfMonths , statusAccount =0;
    public EditText txtCardNumber, txtExpDate, txtReg, txtNoMonth;
    public SuperApplication superApplication;
    public LinearLayout KICInquiry;
    public LinearLayout KICPayment;
    /**
     * The action the JSONExchange service replies on. onCreate registers this activity under it
     * with LocalMessenger, so inquiry replies reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.kic";
    public TextInputLayout card_expDate_layout;
    public ProgressView progressCircle;
    /**
     * Static so that the static prepareResult and prepareMWResult can label fields without an
     * instance; it is filled in onCreate, so those methods depend on onCreate having run first.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;


    /**
     * Stores the status in the statusAccount field as a side effect and returns a label, in
     * English when the language is 0 and in Arabic otherwise. Statuses 0, 1 and 2 each have their
     * own label. Any other value, for example 5, gets the same wording as 0 but stays 5 in the
     * field, so the pay button still refuses it.
     */
    private String checkStatus(int status){

         statusAccount = status;
        SuperApplication application = SuperApplication.get();
        if (status==0) {
            return (application.getLanguage() == 0 ? "valid" : "حساب صالج"); //Valid account
        }else   if (status==1){
            return (application.getLanguage() == 0 ? "active account" : "حساب نشط"); //Active account
        }else   if (status==2){
            return (application.getLanguage() == 0 ? "blocked or banned account" : "حساب محظور أو مجمد"); //blocked or banned account .
        }else{
            return (application.getLanguage() == 0 ? "valid account" : "حساب صالج"); //Valid account

        }
    }

    /**
     * Reads the inquiry response into label and value rows. The keys and values lists are
     * parallel, so both must be added in the same order. If parsing fails partway, the fields not
     * yet read stay null and this.amount is cleared.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonResults) {

        String amount = null, subscriptionEndDate = null, subscriptionStatus = null, decoder = null,
                subscriberBalance = null, customerName = null, paymentStatus = null;
        try {
            JSONObject json = new JSONObject(jsonResults);
            JSONObject responseData = new JSONObject(json.getString("responseData"));
            amount = responseData.getString("subscriptionAmount");
            paymentStatus = responseData.getString("installments");
            subscriberBalance = responseData.getString("subscriberBalance");
            decoder = responseData.getString("decoder");
            customerName = responseData.getString("customerName");
            subscriptionEndDate = responseData.getString("subscriptionEndDate");
            // This local shadows the field; the field is only updated through checkStatus on the
            // next line.
            int statusAccount = responseData.getInt("subscriptionStatus");
            subscriptionStatus =checkStatus(statusAccount);
            // The trimmed copy in the field feeds later payment requests, Pay extras and the fee
            // calculation, while the untrimmed local is what is displayed. A non-null value here
            // is what lets prepareInquiryResultToPayment open the payment section.
            this.amount = amount.trim();

        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage());
            this.amount = null;
        }

        DetailsForPay details = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.customer_name));
        keys.add(getString(R.string.total_amount));
        keys.add(getString(R.string.subscriptionStatus));
        keys.add(getString(R.string.decoder_number));
        keys.add(getString(R.string.subscriber_balance));
        keys.add(getString(R.string.installments));
        keys.add(getString(R.string.subscriptionEndDate));

        values.add(customerName);
        values.add(amount);
        values.add(subscriptionStatus);
        values.add(decoder);
        values.add(subscriberBalance);
        values.add(paymentStatus);
        values.add(subscriptionEndDate);

        details.setKeys(keys);
        details.setValues(values);

        return details;
    }

    /**
     * Each call puts a fresh random UUID as transactionId, fixed service fields, and a paymentInfo
     * object from packageNo, registrationNo and noOfMonths, which onClick assigns just before
     * calling. Any exception is logged and null is returned.
     */
    private String getInquiryJSONRequest() {
        JSONObject request = new JSONObject();
        String jsonReq = null;
        UUID idOne = UUID.randomUUID();
        try {
            request.put("transactionId", idOne);
            request.put("serviceId", "000004000115");
            request.put("authType", "10");
            request.put("customerRef", "24");


            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("packageNo", packageNo);
            paymentInfo.put("registrationNo", registrationNo);
            paymentInfo.put("noOfMonths", noOfMonths);
            request.put("paymentInfo", paymentInfo);

            jsonReq = request.toString();

        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return jsonReq;
    }

    /**
     * Builds the card payment body from PAN, expDate and amount as they stand at call time, with
     * the same paymentInfo as the inquiry but no transactionId. It returns null if building fails.
     */
    private String getCardPartialJSONRequest() {
        JSONObject request = new JSONObject();
        String jsonReq = null;
        try {
            request.put("pan", PAN);
            request.put("expDate", expDate);
            request.put("amount", amount);
            request.put("serviceId", "000004000115");
            request.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("packageNo", packageNo);
            paymentInfo.put("registrationNo", registrationNo);
            paymentInfo.put("noOfMonths", noOfMonths);
            request.put("paymentInfo", paymentInfo);
            jsonReq = request.toString();

        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return jsonReq;
    }

    /**
     * Builds the wallet variant of the card body, replacing pan and expDate with
     * mobileWalletNumber, which is expanded from identifier by getFullMobileNumber. identifier
     * must already be set; onClick sets it before calling.
     */
    private String getMWPartialJSONRequest() {
        JSONObject request = new JSONObject();
        String jsonReq = null;
        try {
            request.put("amount", amount);
            request.put("serviceId", "000004000115");
            request.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("packageNo", packageNo);
            paymentInfo.put("registrationNo", registrationNo);
            paymentInfo.put("noOfMonths", noOfMonths);
            request.put("paymentInfo", paymentInfo);
            request.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            jsonReq = request.toString();

        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return jsonReq;
    }

    /**
     * Maps response field names to localized labels used when payment results are formatted.
     * "subscriptionAmount" and "amount" map to the same string, so card and wallet results show
     * the same amount label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseResourcesStrings = new HashMap<>();

        Resources res = getResources();

        responseResourcesStrings.put("subscriptionAmount", res.getString(R.string.amount));
        responseResourcesStrings.put("subscriptionEndDate", res.getString(R.string.subscriptionEndDate));
        responseResourcesStrings.put("subscriptionStatus", res.getString(R.string.subscriptionStatus));
        responseResourcesStrings.put("registrationNo", res.getString(R.string.registration_no));

        responseResourcesStrings.put("receiptId", res.getString(R.string.sadagat_receiptId));
        responseResourcesStrings.put("noOfMonths", res.getString(R.string.no_month));
        responseResourcesStrings.put("amount", res.getString(R.string.amount));
        responseResourcesStrings.put("fees", res.getString(R.string.common_fees));
        responseResourcesStrings.put("tranTimestamp", res.getString(R.string.common_timestamp));
        responseResourcesStrings.put("mobileWalletNumber", res.getString(R.string.walletNumber));


        return responseResourcesStrings;
    }

    /**
     * A reply without errorCode counts as success: its rows go into detailsList, and the payment
     * section replaces the inquiry only if an amount was parsed. With errorCode, the message
     * matching the language is toasted; if getLanguage is null nothing is shown. Unparsable JSON
     * is only logged.
     */
    private void prepareInquiryResultToPayment(SyberAppResults returnedResults) {
        String jsonResults = returnedResults.getJsonResults();

        try {
            JSONObject json = new JSONObject(jsonResults);

            if (!json.has("errorCode")) {
                HelperFunctions.getDetailsFromParcelable(this, detailsList, getDetailsFormInquiry(jsonResults));
                if (amount != null)
                    prepareCustomerPaymentLayout();
            } else {

                final String errorMessageAr = json.getString("errorMessageAr");
                final String errorMessageEn = json.getString("errorMessageEn");

                SuperApplication superapp = SuperApplication.get();
                if (superapp.getLanguage() != null) {
                    if (superapp.getLanguage() == 0) {
                        Toast.makeText(KIChannel.this, errorMessageEn, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(KIChannel.this, errorMessageAr, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    private void prepareCustomerPaymentLayout() {
        KICInquiry.setVisibility(View.GONE);
        KICPayment.setVisibility(View.VISIBLE);
    }

    /**
     * Card result formatter, looked up through the "prepareResult" method_name extra. It reads the
     * amount from the top level and pan, receiptId, month count and registration number as fields
     * of interest, with fees and timestamp as custom keys.
     */
    public static Bundle prepareResult(SyberAppResults returnedResults) {
        String[] returnedKeys = new String[]{"$.amount"};
        String[] interestKeys = new String[]{"$.pan", "$.responseData.receiptId", "$.paymentInfo.noOfMonths", "$.paymentInfo.registrationNo"};
        String[] customKeys = new String[]{"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(returnedResults.getJsonResults(), returnedKeys, interestKeys, customKeys, responseResourcesStrings);
    }

    public static Bundle prepareMWResult(SyberAppResults returnedResults) {
        String[] returnedKeys = new String[]{"$.responseData.subscriptionAmount"};
        String[] interestKeys = new String[]{"$.mobileWalletNumber", "$.responseData.receiptId", "$.paymentInfo.noOfMonths", "$.paymentInfo.registrationNo"};
        String[] customKeys = new String[]{"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(returnedResults.getJsonResults(), returnedKeys, interestKeys, customKeys, responseResourcesStrings);
    }

    /**
     * Builds the confirmation rows for Pay: service title, payment identifier, fees and amount.
     * amount must be numeric because it is parsed as a double; for example "150" gives
     * setAmount(150.0) and fees from getServiceFees for 150.0, which are parsed as well.
     */
    private DetailsForPay getDetailsForPay(String pan) {
        String fees = HelperFunctions.getServiceFees(this, "000004000115", Double.parseDouble(amount));

        DetailsForPay details = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_serviceFees));
        keys.add(getString(R.string.Pay_Amount));

        values.add(getString(R.string.title_activity_khartoum_channel));
        values.add(pan);
        values.add(fees);
        values.add(amount);
        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(fees));

        return details;
    }

    @Override
    public void onClick(View v) {
        float gray = 0.5f;

        float[] threshluminanceToRemove = {
                gray, gray, gray, 0, 0,
                gray, gray, gray, 0, 0,
                gray, gray, gray, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 0, 1, 0
        };

        ColorMatrix channelRedToRemove = new ColorMatrix(threshluminanceToRemove);
        channelRedToRemove.setSaturation(0f);
        // continue runs the inquiry; pay hands off to the Pay activity.
        switch (v.getId()) {
            case R.id.continue_button:
                if (HelperFunctions.isNetworkAvailable() == true) {
                    // This local copy exists only for validation: "0" becomes null, so
                    // checkNotEmpty fails with the package message, and any real code becomes the
                    // placeholder "pa", which passes. The request still uses the packageNo field.
                    String packgeNo = packageNo;
                    if (packgeNo.equals("0"))
                        packgeNo = null;
                    else
                        packgeNo = "pa";

                    // The empty check comes before parseInt because parseInt of an empty string
                    // throws.
                    if (txtNoMonth.getText().toString().isEmpty()) {
                        HelperFunctions.showResponseAlert(this, getString(R.string.KIC__no_month));
                    } else {
                        registrationNo = txtReg.getText().toString();
                        noOfMonths = Integer.parseInt(txtNoMonth.getText().toString());
                        // && short-circuits, so only the first failing check shows its message.
                        boolean valid = Validation.checkNotEmpty(this, packgeNo, R.string.KIC_packge_no_validation)
                                && Validation.checkNotEmpty(this, registrationNo, R.string.KIC_registration_no_validation)
                                && Validation.checkNotEmptyMonth(this, noOfMonths, R.string.KIC__no_month);

                        if (!valid)
                            return;

                        // Hides the soft keyboard from whichever view has focus; with no focused
                        // view the step is skipped.
                        View view1 = this.getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                        }
                        progressCircle.setVisibility(View.VISIBLE);


                        // The reply comes back on RETURN_INTENT to onReceiveBroadcast, which hides
                        // progressCircle again.
                        Intent intent = new Intent(this, JSONExchange.class);
                        intent.putExtra("url", getInquiryURL());
                        intent.putExtra("json_request", getInquiryJSONRequest());
                        intent.putExtra("return_intent", RETURN_INTENT);
                        startService(intent);


                    }
                }


                else {
                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
                }

                break;

            case R.id.pay_button:

                // Payment is allowed only for status 0 or 1 as set by the last checkStatus call.
                // Before any inquiry the field is 0, but the pay button sits in KICPayment, which
                // stays hidden until an inquiry succeeds.
                if(statusAccount!=0 && statusAccount!=1){
                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.cant_supscrition));
                    return;
                }

                // Both values come from txtCardNumber and txtExpDate whatever the mode; in wallet
                // mode txtCardNumber holds the wallet number.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                Intent intent;
                if (radioPanPayment.isChecked()) {

                    boolean valid = Validation.checkCard(this, PAN)
                            && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation);
                    if (!valid)
                        return;
                    // Card handoff: payment_method 1 marks card, and Pay receives the payment URL,
                    // the partial card body, the detail rows, and the name of the formatter to run
                    // on the result.
                    intent = new Intent(this, Pay.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("method", "KIChannel");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);

                    intent.putExtra("activity", KIChannel.class.getSimpleName());
                    intent.putExtra("amount", amount);
                    intent.putExtra("ServiceType", "payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("serviceId", "000004000115");
                    intent.putExtra("title", getResources().getString(R.string.title_activity_khartoum_channel));
                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", getPaymentURL());
                    // Stores the card body under json_request together with this class under
                    // class_name; with method_name on the next line, this names the static
                    // formatter in this class.
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardPartialJSONRequest(), KIChannel.class, "class_name");
                    intent.putExtra("method_name", "prepareResult");
                    intent.putExtra("details", getDetailsForPay(PAN));

                    startActivity(intent);
                } else if (radioMobilePayment.isChecked()) {
                    // The wallet number is normalized by preparePhoneNum before validation. The
                    // result is expanded by getFullMobileNumber for the mobileWalletNumber and
                    // identifier extras but passed unexpanded to getDetailsForPay.
                    walletNo = txtCardNumber.getText().toString();
                    identifier = Validation.preparePhoneNum(walletNo);
                    boolean valid = Validation.checkMobileWallet(this, identifier);
                    if (!valid)
                        return;
                    else {
                        intent = new Intent(this, Pay.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("method", "subscription");
                        intent.putExtra("activity", KIChannel.class.getSimpleName());
                        intent.putExtra("amount", amount);
                        intent.putExtra("ServiceType", "payment");
                        intent.putExtra("serviceMethodType", "cardPayment");
                        intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                        intent.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                        intent.putExtra("serviceId", "000004000115");

                        intent.putExtra("title", getResources().getString(R.string.title_activity_khartoum_channel));
                        // payment_method 2 marks wallet, and prepareMWResult is named as the
                        // formatter.
                        intent.putExtra("payment_method", 2);
                        intent.putExtra("url", getPaymentURL());
                        ExtrasHelper.putJsonRequestExtra(intent, "json_request", getMWPartialJSONRequest(), KIChannel.class, "class_name");
                        intent.putExtra("method_name", "prepareMWResult");
                        intent.putExtra("details", getDetailsForPay(identifier));
                        startActivity(intent);
                    }
                } else {
                    // Reached when neither payment radio button is checked.
                    HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
                }
                break;
        }
    }

    /**
     * Sets up the toolbar, finds all views, starts with only the inquiry section visible, wires
     * the listeners, loads the label map and finally registers for inquiry replies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_khartoum_channel);
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.title_activity_khartoum_channel));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        superApplication = SuperApplication.get();

        KICPayment = (LinearLayout) findViewById(R.id.KICPayment);
        KICInquiry = (LinearLayout) findViewById(R.id.KICInquiry);
        KICPayment.setVisibility(View.GONE);
        txtReg = (EditText) findViewById(R.id.registration_no);
        txtNoMonth = (EditText) findViewById(R.id.no_month);
        detailsList = findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        progressCircle = findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.GONE);

        ImageView imgCardArrow = findViewById(R.id.payment_arrowdown);
        imgCardArrow.setVisibility(View.GONE);


        TextInputLayout paymentMethod = findViewById(R.id.paymentMethod_layout);
        paymentMethod.setVisibility(View.GONE);
        txtCardNumber = findViewById(R.id.payment_method);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setVisibility(View.GONE);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.GONE);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away; click and focus both open the calendar, so the
        // date is always picked rather than typed.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> {
            HelperFunctions.showCalender(KIChannel.this, txtExpDate);
        });
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(KIChannel.this, txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Typing the 16th character shows the expiry field and fewer hides it. Every edit
                // clears the expiry, so a date never stays attached to a changed card number.
                if (charSequence.length() >= 16)
                    card_expDate_layout.setVisibility(View.VISIBLE);
                else
                    card_expDate_layout.setVisibility(View.GONE);
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        ImageView imageHelp = findViewById(R.id.help);
        imageHelp.setOnClickListener(view -> {
            HelpMessages help = new HelpMessages();
            help.showAlert(KIChannel.this, getResources().getString(R.string.help_closeBTN), "000004000115");

        });
        // The arrow loads saved cards into the card number and expiry fields.
        imgCardArrow.setOnClickListener(v -> GetEntities.loadCards(KIChannel.this, txtCardNumber, txtExpDate));

        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);


        // The condition tests a literal string and holds, so the radio group and both buttons are
        // shown and enabled.
        if ("production".toLowerCase().startsWith("prod")) {
            radioPaymentMethod.setVisibility(View.VISIBLE);
            radioPanPayment.setVisibility(View.VISIBLE);
            radioMobilePayment.setVisibility(View.VISIBLE);
            radioPanPayment.setEnabled(true);
            radioMobilePayment.setEnabled(true);
        }

        Button btnContinue = findViewById(R.id.continue_button);
        btnContinue.setOnClickListener(this);

        Button btnPay = findViewById(R.id.pay_button);
        btnPay.setOnClickListener(this);
        paymentMethod.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);

        // The screen starts with card fields shown; the radio listeners below switch between the
        // card and wallet field sets.
        HelperFunctions.showPanFields(this, radioPanPayment, imgCardArrow, paymentMethod
                , card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {

                HelperFunctions.showPanFields(this, radioPanPayment, imgCardArrow, paymentMethod
                        , card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });

        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this, radioMobilePayment, imgCardArrow, paymentMethod
                        , card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });
        // The spinner entries come from kic_packages; the selected position indexes packageArray.
        String[] stringArray = getResources().getStringArray(R.array.kic_packages);
        ArrayList<String> allPackagesInquiry = new ArrayList<>();
        try {
            allPackagesInquiry.addAll(Arrays.asList(stringArray));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        allPackages = findViewById(R.id.OptionsList);
        // hideItemPostion defaults to 0, so the first entry is hidden in the drop-down and appears
        // only in the collapsed spinner.
        CustomAdapter myAdapter = new CustomAdapter(this, R.layout.whilte_background_spinner_item, allPackagesInquiry);
        myAdapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        allPackages.setAdapter(myAdapter);

        allPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Position 0 and onNothingSelected both give "0", which the continue check
                    // rejects as no package.
                    if (position != 0) {
                        packageNo = packageArray[position];
                    } else {
                        packageNo = "0";
                    }
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                packageNo = "0";
            }
        });
        // Prefills saved PANs into the card fields.
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);

        // Must be loaded before any payment result is formatted by the static methods.
        responseResourcesStrings = loadResponseStringResources();

        LocalMessenger localMessenger = LocalMessenger.getInstance();
        localMessenger.setListener(getApplicationContext(), KIChannel.RETURN_INTENT, this);
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Every broadcast on RETURN_INTENT is treated as an inquiry reply.
        progressCircle.setVisibility(View.GONE);

        SyberAppResults returnedResults = intent.getParcelableExtra("syberapp_results");
        prepareInquiryResultToPayment(returnedResults);
    }

    @Override
    public void onResume() {
        // The background flag is cleared before the lock screen starts, so the next resume does
        // not launch it again.
        SuperApplication application = SuperApplication.get();
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }

        super.onResume();
    }


    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Spinner adapter that hides one drop-down position and draws the collapsed item in white.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        public List<String> dates;
        // Drop-down position that is shown collapsed
        public int hideItemPostion;

        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.dates = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // The hidden position gets a zero-height, GONE TextView instead of an inflated row.
            if (position == hideItemPostion) {
                TextView textView = new TextView(getContext());
                view = textView;
                textView.setVisibility(View.GONE);
                textView.setHeight(0);
                view.setVisibility(View.GONE);
            } else {
                // Passing null instead of convertView means a recycled hidden TextView is never
                // reused for a visible row.
                view = super.getDropDownView(position, null, parent);
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the item layout's root to be a TextView; the collapsed text is set
            // to white.
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view;
            tv.setTextColor(Color.WHITE);
            return view;
        }

        /**
         * Changes which position getDropDownView hides.
         */
        public void setItemToHide(int i) {
            hideItemPostion = i;
        }
    }
}
