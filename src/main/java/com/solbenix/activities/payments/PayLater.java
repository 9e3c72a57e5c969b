/*
 * Runs a two-step invoice payment screen. In inquiry mode the reference number is sent through the
 * JSONExchange service, and the reply comes back as a local broadcast on RETURN_INTENT. The reply
 * is parsed into labelled results and shown in PayResultActivity. In payment mode the reference
 * and amount are locked, the user picks a card or a mobile wallet, and onClick hands Pay the URL,
 * a partial JSON body and the name of a static result parser. The isPayment flag chooses which
 * branch onClick takes, and the request flags stop inquiry mode from resetting while a reply is
 * pending. The static label map is filled in onCreate and read by the static parsers.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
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
import java.util.UUID;

import org.json.JSONObject;
import timber.log.Timber;

/**
 * Activity - PayLater
 * <<Activity>> Screen for the user to do Card Payment in the form of Invoicing (Get Inquiry first, then pay)
 */
public class PayLater extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Maps response field names to localized labels. It is static so the static prepare*Result
     * methods can read it, and those methods see null until a PayLater has run onCreate.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Action name the LocalMessenger listener is registered under, and the return_intent given to
     * JSONExchange, so the inquiry reply reaches onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.paylater";
    /**
     * Set by showPayment and cleared by showInquiry; onClick reads it to choose between sending an
     * inquiry and starting a payment.
     */
    public Boolean isPayment = false;
    // Inquiry Service
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;
    /**
     * txtCardNumber holds either a card PAN or a wallet number, depending on which payment radio
     * is checked.
     */
    public EditText txtReferenceNumber, txtCardNumber, txtExpDate;
    public EditText txtAmount;
    public LinearLayout payLaterServiceLayout;
    // Payment Method
    public TextInputLayout paymentMethod_layout, card_expDate_layout, amount_layout;
    /**
     * Captured from the text boxes in onClick before the request builders run, because
     * getCardPaymentPartialJSONRequest and getMPPartialJSONRequest read these fields rather than
     * the views.
     */
    public String PAN, expDate, identifier;
    public ImageView paymentArrowDown;
    public ProgressView progressCircle;
    /**
     * With isResultsReceived this tracks a pending inquiry: set after startService, cleared when
     * the broadcast arrives, and checked by showInquiry.
     */
    public boolean isRequestSent = false;
    public boolean isResultsReceived = false;
    public SuperApplication superApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater);
        superApplication = SuperApplication.get();

        //Toolbar
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_activity_payLater));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        // The navigation icon starts HomeActivity instead of finishing this screen.
        toolbar.setNavigationOnClickListener(v -> {
            // Handle navigation icon press
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        });

        // Get Progress Dialog View
        progressCircle = findViewById(R.id.progressCircle);

        // Inquiry service
        final TextInputLayout referenceNumberLayout = findViewById(R.id.referenceNumber_Layout);
        txtReferenceNumber = findViewById(R.id.referenceNumber);

        // Payment Method Button
        paymentArrowDown = findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        // Default arrow handler loads saved cards; showPayment replaces it with the wallet loader
        // when the services state is GMPP.
        paymentArrowDown.setOnClickListener(
                v -> GetEntities.loadCards(this, txtCardNumber, txtExpDate));
        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        txtCardNumber = findViewById(R.id.payment_method);
        // The card field starts hidden; showPayment makes it visible.
        txtCardNumber.setVisibility(View.GONE);

        // Card Expiry Date
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);

        // Amount
        amount_layout = findViewById(R.id.amount_layout);
        txtAmount = findViewById(R.id.amount);

        payLaterServiceLayout = findViewById(R.id.PayLaterService);
        // Kept hidden until showInquiry or showPayment makes it visible.
        payLaterServiceLayout.setVisibility(View.GONE);

        // Continue Button
        final Button paymentButton = findViewById(R.id.continue_button);
        paymentButton.setOnClickListener(this);

        // Tabs
        final TabLayout tabs = findViewById(R.id.services);
        // Tab position 0 switches to inquiry mode and position 1 to payment mode; any other
        // position does nothing.
        final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        showInquiry();
                        break;

                    case 1:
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
        };
        tabs.addOnTabSelectedListener(listener);

        // Help Icon
        final ImageView iconHelp = findViewById(R.id.help);

        // Radio Group
        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);

        //Set Hints According to the language
        referenceNumberLayout.setHint(getResources().getString(R.string.PayLater_reference_number));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        // Help Button
        iconHelp.setOnClickListener(v -> new HelpMessages().showAlert(this, getResources().getString(R.string.help_closeBTN), "000010020113"));

        //Hide All Fields
        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.GONE);
        radioPaymentMethod.setVisibility(View.GONE);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the expiry date can only be set through the
        // calendar opened on click or on focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this, txtExpDate);
            }
        });

        //set spinner and date picker as per users state.
        if (superApplication.getServicesState().equalsIgnoreCase("CONSUMER")) {

            radioMobilePayment.setVisibility(View.GONE);
            radioPanPayment.setVisibility(View.GONE);
            HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout,
                    card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

            paymentMethod_layout.setVisibility(View.VISIBLE);
            card_expDate_layout.setVisibility(View.VISIBLE);

        } else if (superApplication.getServicesState().equalsIgnoreCase("GMPP")) {
            radioMobilePayment.setVisibility(View.GONE);
            radioPanPayment.setVisibility(View.GONE);
            HelperFunctions.showMobileWalletFields(this, radioMobilePayment, paymentArrowDown,
                    paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));

            paymentMethod_layout.setVisibility(View.VISIBLE);
            card_expDate_layout.setVisibility(View.GONE);
            showPayment();
        } else {
            HelperFunctions.showAllFields(this, radioPanPayment, radioMobilePayment, paymentArrowDown, paymentMethod_layout,
                    card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber),
                    getResources().getString(R.string.walletNumber));

        }

        // Check if there is an extra directing the activity to show payment (from Inquiry)
        final Intent intent = getIntent();
        // Arriving from an inquiry switches to payment mode and prefills amount and reference from
        // results_bundle. That bundle must be present whenever from_inquiry is set, or the
        // getString calls on it throw a NullPointerException.
        if (intent.hasExtra("from_inquiry")) {
            this.isPayment = true;
            final Bundle results = intent.getBundleExtra("results_bundle");

            // Set textboxes from bundle
            txtAmount.setText(results.getString("amount"));
            txtReferenceNumber.setText(results.getString("reference_number"));

            // Set up activity
            showPayment();
        }

        // Choose the right screen for the activity
        if (isPayment) {
            tabs.getTabAt(1).select();
            showPayment();
        } else {
            tabs.getTabAt(0).select();
            showInquiry();
        }

        //HashMap Results for project-wide use
        responseResourcesStrings = loadResponseStringResources();
        //Add an entry to receive broadcasts on
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);

    }

    @Override
    public void onReceiveBroadcast(Intent returnedIntent) {
        // Marking the reply as received lets showInquiry reset the form again, and hiding the
        // progress circle ends the wait started in onClick.
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        // Prepare results from request and processing
        final SyberAppResults syberAppResults = returnedIntent.getParcelableExtra("syberapp_results");
        // Parses the inquiry reply and opens the result screen.
        prepareInquiryPaymentResult(syberAppResults);
    }

    @Override
    public void onResume() {
        // This local shadows the field. If the app was in the background, the flag is cleared and
        // the app-lock confirmation screen is started before resuming.
        SuperApplication superApplication = SuperApplication.get();
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // In payment mode each validation chain stops at the first check that returns false; the
        // empty branches do nothing more, and any feedback is left to the Validation call.
        if (isPayment) {
            if (radioPanPayment.isChecked()) {
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                // Validate Input
                if (!Validation.checkNotEmpty(this, txtReferenceNumber.getText().toString(),
                        R.string.PayLater_validation_Inquiry_First)) {

                } else if (!Validation.checkNotEmpty(this, txtAmount.getText().toString(),
                        R.string.PayLater_validation_Inquiry_First)) {

                } else if (!Validation.checkCard(this, PAN)) {

                } else if (!Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {

                } else {
                    // Generate intent to go to pay activity
                    Intent mIntent = new Intent(this, Pay.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    //Compose Intent
                    mIntent.putExtra("method", "performE15");
                    mIntent.putExtra("pan", PAN);
                    mIntent.putExtra("expDate", expDate);
                    mIntent.putExtra("InvoiceNumber", txtReferenceNumber.getText().toString());
                    mIntent.putExtra("activity", PayLater.class.getSimpleName());
                    mIntent.putExtra("amount", txtAmount.getText().toString());
                    mIntent.putExtra("ServiceType", "Payment");
                    mIntent.putExtra("serviceMethodType", "cardPayment");
                    mIntent.putExtra("identifier", PAN);
                    mIntent.putExtra("serviceId", "000010020113");
                    mIntent.putExtra("title", getResources().getString(R.string.title_activity_payLater_payment));
                    mIntent.putExtra("payment_method", 1);
                    // The card request reads PAN and expDate, so it depends on those fields being
                    // assigned at the top of this branch.
                    mIntent.putExtra("url", getCardPaymentURL());
                    mIntent.putExtra("json_request", getCardPaymentPartialJSONRequest());
                    mIntent.putExtra("class_name", PayLater.class);
                    mIntent.putExtra("method_name", "prepareCardPaymentResult");
                    mIntent.putExtra("details", getDetailsForPayPayment(PAN));
                    startActivity(mIntent);
                }
            } else if (radioMobilePayment.isChecked()) {
                // The wallet branch checks the amount with checkAmount rather than checkNotEmpty,
                // and validates the number as a mobile wallet.
                identifier = txtCardNumber.getText().toString();
                if (!Validation.checkNotEmpty(this, txtReferenceNumber.getText().toString(),
                        R.string.PayLater_validation_referenceNumber_Empty)) {

                } else if (!Validation.checkAmount(this, txtAmount.getText().toString())) {

                } else if (!Validation.checkMobileWallet(this, identifier)) {

                } else {
                    // Generate intent to go to pay activity
                    Intent mIntent = new Intent(this, Pay.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    //Compose Intent
                    mIntent.putExtra("method", "performE15");
                    mIntent.putExtra("InvoiceNumber", txtReferenceNumber.getText().toString());
                    mIntent.putExtra("activity", PayLater.class.getSimpleName());
                    mIntent.putExtra("amount", txtAmount.getText().toString());
                    mIntent.putExtra("ServiceType", "Payment");
                    mIntent.putExtra("serviceMethodType", "cardPayment");
                    mIntent.putExtra("identifier", identifier);
                    mIntent.putExtra("serviceId", "000010020113");
                    mIntent.putExtra("title", getResources().getString(R.string.title_activity_payLater_payment));
                    mIntent.putExtra("payment_method", 2);
                    // Uses the mobile-payment URL and body, and names prepareMPPaymentResult as
                    // the parser for Pay to use on the reply.
                    mIntent.putExtra("url", getMPPaymentURL());
                    mIntent.putExtra("json_request", getMPPartialJSONRequest());
                    mIntent.putExtra("class_name", PayLater.class);
                    mIntent.putExtra("method_name", "prepareMPPaymentResult");
                    mIntent.putExtra("details", getDetailsForPayPayment(identifier));
                    startActivity(mIntent);
                }
            } else {
                // Reached when neither radio is checked, for example after showPayment's
                // clearCheck when the services state is neither CONSUMER nor GMPP.
                HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
            }
        } else {
            // Inquiry mode needs only a reference number. The request runs in the JSONExchange
            // service, and its reply arrives later through onReceiveBroadcast.
            if (!Validation.checkNotEmpty(this, txtReferenceNumber.getText().toString(),
                    R.string.PayLater_validation_referenceNumber_Empty)) {

            } else {
                // Start progressing circle then
                progressCircle.setVisibility(View.VISIBLE);

                //Start service that makes the JSON request to the API
                final Intent intent = new Intent(this, JSONExchange.class);
                intent.putExtra("url", getInquiryURL());
                intent.putExtra("json_request", getCardInquiryPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_INTENT);
                this.startService(intent);
                // Set after the service starts, so switching back to the inquiry tab shows the
                // wait toast until the reply is received.
                isRequestSent = true;
                isResultsReceived = false;
            }
        }
    }

    @NonNull
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    @Nullable
    private String getCardInquiryPartialJSONRequest() {
        // Builds the inquiry body with a new random transactionId on each call. The reference
        // number is sent twice, as customerRef and as paymentInfo.referenceNumber. If any put
        // throws, the error is logged and null is returned.
        final JSONObject jsonObject = new JSONObject();
        String jsonRequest = null;
        UUID transactionId = UUID.randomUUID();
        try {
            jsonObject.put("serviceId", "000010020113");
            jsonObject.put("authType", "10");
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("customerRef", txtReferenceNumber.getText().toString());
            final JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("referenceNumber", txtReferenceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);
            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }


    @NonNull
    private DetailsForPay getDetailsForPayInquiry(String PAN) {

        DetailsForPay details = new DetailsForPay();
        String serviceFeesStr = HelperFunctions.getServiceFees(this, "000010020113", 0.0);
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.pay_reference_number));
        keys.add(getString(R.string.common_inquire_using));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_payLater_inquiry));
        values.add(txtReferenceNumber.getText().toString());
        values.add((PAN));
        values.add(serviceFeesStr);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(0.0);
        details.setFees(Double.parseDouble(serviceFeesStr));
        return details;
    }


    @NonNull
    private DetailsForPay getDetailsForPayPayment(String PAN) {
        String amountStr = txtAmount.getText().toString();
        String serviceFeesStr = HelperFunctions.getServiceFees(this, "000010020113", Double.parseDouble(amountStr));
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.pay_reference_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_payLater_payment));
        values.add(txtReferenceNumber.getText().toString());
        values.add((PAN));
        values.add(amountStr);
        values.add(serviceFeesStr);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(amountStr));
        details.setFees(Double.parseDouble(serviceFeesStr));
        return details;
    }

    @Nullable
    private String getCardPaymentPartialJSONRequest() {
        final JSONObject jsonObject = new JSONObject();
        String jsonRequest = null;
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", txtAmount.getText().toString());
            jsonObject.put("serviceId", "000010020113");
            jsonObject.put("customerRef", txtReferenceNumber.getText().toString());
            jsonObject.put("authType", "10");
            final JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("referenceNumber", txtReferenceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);
            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    @Nullable
    private String getMPPartialJSONRequest() {
        final JSONObject jsonObject = new JSONObject();
        String jsonRequest = null;
        try {
            jsonObject.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jsonObject.put("authType", "10");
            // Add transactionName
            jsonObject.put("transactionName", "mobilePayment");
            jsonObject.put("customerRef", txtReferenceNumber.getText().toString());
            //Adding the amount to the JSON
            jsonObject.put("amount", txtAmount.getText().toString());
            //Add service id
            jsonObject.put("serviceId", "000010020113");
            jsonObject.put("authType", "10");

            final JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("invoiceNumber", txtReferenceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);

            //Converting it to a String (Used later during the JSON Request)
            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);

        }
        return jsonRequest;
    }


    @NonNull
    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;

    }

    @NonNull
    public static String getMPPaymentURL() {
        return API_URL.MP_PAYMENT;
    }


    /**
     * While an inquiry is pending, only a wait toast is shown and the form is left as it is.
     * Otherwise the reference becomes editable again, the payment-only views are hidden, the
     * amount hint is cleared and the screen leaves payment mode.
     */
    private void showInquiry() {
        if (isRequestSent && !isResultsReceived) {
            // Show message to please wait
            Toast.makeText(this, getResources().getString(R.string.pay_please_wait), Toast.LENGTH_LONG).show();
        } else {
            //Enable the reference number field
            txtReferenceNumber.setEnabled(true);
            //Disable payment layout fields.
            payLaterServiceLayout.setVisibility(View.VISIBLE);
            txtAmount.setVisibility(View.GONE);
            radioPaymentMethod.setVisibility(View.GONE);
            paymentMethod_layout.setVisibility(View.GONE);
            paymentArrowDown.setVisibility(View.GONE);
            txtCardNumber.setVisibility(View.GONE);
            card_expDate_layout.setVisibility(View.GONE);
            amount_layout.setHint("");
            isPayment = false;
        }
    }

    /**
     * Shows reference and amount but disables both, since their values come from the inquiry. The
     * amount hint is set twice, so it ends as the E15_amount string. clearCheck runs before the
     * state-specific radio is checked.
     */
    private void showPayment() {
        //enable all layouts
        payLaterServiceLayout.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        txtAmount.setEnabled(false);
        txtReferenceNumber.setVisibility(View.VISIBLE);
        txtReferenceNumber.setEnabled(false);
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        isPayment = true;
        amount_layout.setHint(getResources().getString(R.string.common_all_amount));

        radioPaymentMethod.clearCheck();
        payLaterServiceLayout.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.GONE);
        amount_layout.setHint(getResources().getString(R.string.E15_amount));
        isPayment = true;
        // CONSUMER loads saved cards and checks the card radio. GMPP loads wallets, rebinds the
        // arrow to the wallet loader and checks the wallet radio. Any other state hides the method
        // field and arrow, leaving no radio checked.
        if (superApplication.getServicesState().equalsIgnoreCase("CONSUMER")) {
            GetEntities.getPANs(this, txtCardNumber, txtExpDate);
            paymentArrowDown.setOnClickListener(
                    v -> GetEntities.loadCards(this, txtCardNumber, txtExpDate));

            paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
            radioPanPayment.setChecked(true);
            paymentArrowDown.setVisibility(View.VISIBLE);

        } else if (superApplication.getServicesState().equalsIgnoreCase("GMPP")) {
            GetEntities.getMobileWallets(this, txtCardNumber);
            paymentArrowDown.setOnClickListener(
                    v -> GetEntities.loadMobileWallets(this, txtCardNumber));
            paymentMethod_layout.setHint(getResources().getString(R.string.walletNumber));
            radioMobilePayment.setChecked(true);
            paymentArrowDown.setVisibility(View.VISIBLE);
        } else {
            paymentMethod_layout.setVisibility(View.GONE);
            paymentArrowDown.setVisibility(View.GONE);
        }
    }

    @Nullable
    public static Bundle prepareCardPaymentResult(SyberAppResults syberAppResults) {
        return HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(),
                new String[]{"$.responseData.Massage", "$.responseData.SentToEmail"},
                new String[]{"$.responseData.receiptId", "$.responseData.billAmount"},
                new String[]{"$.responseData.ServiceType", "$.responseData.PaymentStatus", "$.tranTimestamp"}, responseResourcesStrings);
    }

    @Nullable
    public static Bundle prepareMPPaymentResult(SyberAppResults syberAppResults) {
        return HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(),
                null, null, new String[]{"$.identifier", "$.amount", "$.fees", "$.externalFees"}, responseResourcesStrings);
    }

    /**
     * Each key matches the last segment of a JSONPath used in the prepare methods. For example
     * "$.responseData.receiptId" pairs with the key "receiptId" and the receipt-number label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseStrings = new HashMap<>();

        //Simple Strings
        responseStrings.put("Name",                 getResources().getString(R.string.Pay_customerName));
        responseStrings.put("tranTimestamp",        getResources().getString(R.string.common_timestamp));
        responseStrings.put("identifier",           getResources().getString(R.string.Pay_PhoneWallet));
        responseStrings.put("amount",               getResources().getString(R.string.amount));
        responseStrings.put("fees",                 getResources().getString(R.string.common_fees));

        //Payment Strings
        responseStrings.put("billAmount",           getResources().getString(R.string.Pay_Amount));
        responseStrings.put("receiptId",            getResources().getString(R.string.Pay_receipt_number));
        responseStrings.put("ServiceType",          getResources().getString(R.string.Pay_service_type));
        responseStrings.put("PaymentStatus",        getResources().getString(R.string.Pay_payment_status));
        responseStrings.put("SentToEmail",          getResources().getString(R.string.Pay_sent_to_email));
        responseStrings.put("Massage",              getResources().getString(R.string.Pay_message));

        //Inquiry Strings
        responseStrings.put("ReferenceNo",          getResources().getString(R.string.Pay_reference_no));
        responseStrings.put("Class",                getResources().getString(R.string.Pay_class));
        responseStrings.put("CheckOutDate",         getResources().getString(R.string.Pay_check_out_date));
        responseStrings.put("CheckInDate",          getResources().getString(R.string.Pay_check_in_date));
        responseStrings.put("DepartureDate",        getResources().getString(R.string.Pay_departure_date));
        responseStrings.put("ArrivalDate",          getResources().getString(R.string.Pay_arrival_date));
        responseStrings.put("Arrival",              getResources().getString(R.string.Pay_arrival));
        responseStrings.put("City",                 getResources().getString(R.string.Pay_city));
        responseStrings.put("Departure",            getResources().getString(R.string.Pay_departure));
        responseStrings.put("Hotel",                getResources().getString(R.string.Pay_hotel));
        responseStrings.put("Airlines",             getResources().getString(R.string.Pay_airlines));

        //Return the final HashMap
        return responseStrings;
    }

    /**
     * Stores the parsed inquiry fields in the results object and forwards it to PayResultActivity,
     * so no second service call is needed. Here class_name is the canonical name as a String,
     * while onClick's Pay intent carries the Class object itself.
     */
    public void prepareInquiryPaymentResult(SyberAppResults syberAppResults) {

        syberAppResults.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(),
                new String[]{"$.responseData.Name", "$.responseData.Hotel", "$.responseData.Airlines"},
                new String[]{"$.responseData.PaymentStatus", "$.responseData.billAmount"},
                new String[]{"$.responseData.Departure", "$.responseData.City", "$.responseData.Arrival", "$.responseData.ArrivalDate",
                        "$.responseData.CheckInDate", "$.responseData.DepartureDate", "$.responseData.CheckOutDate", "$.responseData.Class", "$.responseData.ReferenceNo"}, responseResourcesStrings));

        //Show the results in a different activity (the syberAppResults are also passed here. so no need for another service)
        final Intent mIntent = new Intent(this, PayResultActivity.class);
        mIntent.putExtra("from_pay", true);
        mIntent.putExtra("class_name", PayLater.class.getCanonicalName());
        mIntent.putExtra("syberapp_results", syberAppResults);
        startActivity(mIntent);
    }

}
