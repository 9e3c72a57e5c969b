/*
 * Shows the running donation totals fetched from a server and lets the user donate an amount by
 * card (card number plus expiry) or by mobile wallet. onCreate wires the views, asks the
 * JSONExchange service for the totals with a GET whose reply comes back as a local broadcast on
 * RETURN_INTENT, and registers this activity to receive it, so onReceiveBroadcast and then
 * showResults fill in the banner and labels. The continue button validates the chosen method's
 * input and starts Pay with the URL, a partial JSON request, display details and the name of a
 * static method (prepareResult or prepareMWResult). Those static methods read
 * responseResourcesStrings, which is only filled once onCreate has run in this process.
 */
package com.solbenix.activities.payments.donations;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the continue button and as the receiver of the totals
 * broadcast; both roles are registered in onCreate.
 */
public class HamdookPound extends AppCompatActivity
        implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    public ImageView banner;
    public TextView numberOfTransaction, totalAmount,
            numberOfTransLabel, totalAmountLabel;
    public SuperApplication superApplication;
    public EditText txtCardNumber, txtExpDate, txtAmount;
    /**
     * PAN, identifier, walletNo and expDate are filled by onClick just before the JSON builders
     * read them, so they reflect the last press of continue rather than the live field text.
     */
    public String PAN;
    public String identifier;
    public String walletNo;
    public String expDate;
    public TextInputLayout card_expDate_layout;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;
    /**
     * Action string handed to JSONExchange as "return_intent" and used again to register this
     * activity with LocalMessenger, which routes the totals reply here.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.stand.for.sudan";
    /**
     * Static so the static prepareResult and prepareMWResult can reach the labels; it holds
     * whatever the most recently created instance loaded.
     */
    public static HashMap<String, String> responseResourcesStrings;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamdook_pound);

        //..Press button back
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.title_activity_stand_for_sudan));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        myToolbar.setNavigationOnClickListener(v -> HamdookPound.this.onBackPressed());
        superApplication = SuperApplication.get();

        TextInputLayout amount_layout = findViewById(R.id.amount_layout);
        txtAmount = findViewById(R.id.amount);

        banner = findViewById(R.id.banner);
        numberOfTransaction = findViewById(R.id.numberOfTransaction);
        totalAmount = findViewById(R.id.totalAmount);
        numberOfTransLabel = findViewById(R.id.numberOfTransLabel);
        totalAmountLabel = findViewById(R.id.totalAmountLabel);

        ImageView paymentArrowdown = findViewById(R.id.payment_arrowdown);
        paymentArrowdown.setVisibility(View.GONE);

        TextInputLayout paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.GONE);

        txtCardNumber = findViewById(R.id.payment_method);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setVisibility(View.GONE);

        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.GONE);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // Input type 0 keeps the soft keyboard from opening, so a date can only be set through the
        // calendar that the click and focus listeners below open.
        txtExpDate.setInputType(0);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(this,txtExpDate));
        // Focus can arrive without a click, for example when moving from the previous field, so
        // the calendar is opened on focus as well.
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this,txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Sixteen or more characters are treated as a card and reveal the expiry field: 15
                // digits keep it hidden, and typing the 16th shows it.
                if (s.length()>= 16) {//..if length >= 16 its a card
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);

                }
                // Runs on every change, so editing the card number always wipes a previously
                // chosen expiry and the user must pick it again.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        ImageView help = findViewById(R.id.help);
        // The same service id sent in the payment requests is used here as the key for the help
        // text.
        help.setOnClickListener(v -> new HelpMessages().showAlert(this,
                getResources().getString(R.string.help_closeBTN),
                "000010020153"));

        // Hands both the number and expiry fields to GetEntities.loadCards, so a picked card can
        // fill both at once.
        paymentArrowdown.setOnClickListener(v -> GetEntities.loadCards(HamdookPound.this, txtCardNumber, txtExpDate));

        //.. RadioButton
        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);
        String environment = "production";
        if (environment.toLowerCase().startsWith("prod")) {
            radioPaymentMethod.setVisibility(View.VISIBLE);
            radioPanPayment.setVisibility(View.VISIBLE);
            radioMobilePayment.setVisibility(View.VISIBLE);

            radioPanPayment.setEnabled(true);
            radioMobilePayment.setEnabled(true);
        } else {
            radioPanPayment.setEnabled(true);
            radioPanPayment.setChecked(true);
        }

        // Starts the totals request early; its reply is shown only after the LocalMessenger
        // registration at the end of onCreate.
        getAllDonaion();
        Button buttoncontinue = findViewById(R.id.continue_button);
        buttoncontinue.setOnClickListener(this);

        amount_layout.setHint(getResources().getString(R.string.amount));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        // Shows the card fields up front; the two checked-change listeners below switch between
        // the card layout and the wallet layout each time a radio button becomes checked.
        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowdown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowdown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });
        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this, radioMobilePayment, paymentArrowdown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });

        // The sound plays when the music status is null or 0; any other value leaves it silent.
        if (superApplication.getMusicStatus() != null) {
            if (superApplication.getMusicStatus() == 0)
                HelperFunctions.SoundPlayer(this, R.raw.standforsudan);
        } else
            HelperFunctions.SoundPlayer(this, R.raw.standforsudan);
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        // Must run before the user can reach Pay, because the static result methods read this map.
        responseResourcesStrings = loadResponseStringResources();
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    private void getAllDonaion() {
        // Builds a GET request for the donation totals, with an empty JSON object as its body, to
        // be run by the JSONExchange service.
        Intent inquiryServiceIntent = new Intent(this, JSONExchange.class);
        inquiryServiceIntent.putExtra("url", getInquiryURL());
        inquiryServiceIntent.putExtra("json_request", getInquiryJSONRequest());
        inquiryServiceIntent.putExtra("http_method", "GET");
        inquiryServiceIntent.putExtra("return_intent", RETURN_INTENT);
        startService(inquiryServiceIntent);
    }

    private String getInquiryJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        // Always yields the text of an empty JSON object, since nothing is put into it; the null
        // start only remains if toString were to throw.
        String JSONMainRequest = null;
        try {
            JSONMainRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());

        }
        return JSONMainRequest;
    }

    private String getInquiryURL() {
        return API_URL.GET_STAND_FOR_SUDAN_NUM_OF_DONATION;
    }

    /**
     * Reads PAN and expDate, so it depends on onClick having just assigned them; the amount is
     * copied as raw text from the field.
     */
    private String getCardPartialJSONRequest() {
        JSONObject subscriptionRequest = new JSONObject();
        String partialJSONAuthorize = null;
        try {
            subscriptionRequest.put("pan", PAN);
            subscriptionRequest.put("expDate", expDate);
            subscriptionRequest.put("amount", txtAmount.getText().toString());
            subscriptionRequest.put("serviceId", "000010020153");
            subscriptionRequest.put("authType", "10");
            partialJSONAuthorize = subscriptionRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return partialJSONAuthorize;
    }

    /**
     * Uses identifier, which onClick's wallet branch sets from the prepared phone number just
     * before this is called.
     */
    private String getMWPartialJSONRequest() {
        JSONObject subscriptionRequest = new JSONObject();
        String partialJSONAuthorize = null;
        try {
            subscriptionRequest.put("amount", txtAmount.getText().toString());
            subscriptionRequest.put("serviceId", "000010020153");
            subscriptionRequest.put("authType", "10");

            subscriptionRequest.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            partialJSONAuthorize = subscriptionRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return partialJSONAuthorize;
    }

    /**
     * Builds the four label and value rows shown on the Pay screen; name i labels value i, so the
     * two lists must be added in the same order.
     */
    private DetailsForPay getDetailsForPay(String identifier) {
        String amount = txtAmount.getText().toString();
        // Double.parseDouble throws on empty or non-numeric text; both callers in onClick reach
        // here only after Validation.checkAmount has returned true for the same text.
        String fees = HelperFunctions.getServiceFees(this, "000010020153", Double.parseDouble(amount));

        DetailsForPay details = new DetailsForPay();
        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> fieldValues = new ArrayList<>();
        fieldNames.add(getString(R.string.Pay_ServiceName));
        fieldNames.add(getString(R.string.common_pay_using));
        fieldNames.add(getString(R.string.Pay_serviceFees));
        fieldNames.add(getString(R.string.Pay_Amount));

        fieldValues.add(getString(R.string.title_activity_stand_for_sudan));
        fieldValues.add(identifier);
        fieldValues.add(fees);
        fieldValues.add(amount);

        ExtrasHelper.fillPaymentDetails(details, fieldNames, fieldValues, amount, fees);
        return details;
    }
    /**
     * Keys match the JSON fields named in the paths passed by prepareResult and prepareMWResult
     * ("amount", "customerRef", "fees", "tranTimestamp", "mobileWalletNumber"), and each maps to
     * its localized label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseStringResources = new HashMap<>();
        responseStringResources.put("congratsMessage", getResources().getString(R.string.common_congratsMessage));
        responseStringResources.put("customerRef", getResources().getString(R.string.common_customer_ref));

        responseStringResources.put("ReceiptNo", getResources().getString(R.string.sadagat_ReceiptNo));
        responseStringResources.put("receiptId", getResources().getString(R.string.sadagat_receiptId));
        responseStringResources.put("amount", getResources().getString(R.string.amount));

        responseStringResources.put("fees", getResources().getString(R.string.common_fees));
        responseStringResources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseStringResources.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        return responseStringResources;
    }

    public static String getSupscriptionURL() {
        return API_URL.PAYMENT;
    }

    // Invoked by name through the "method_name" extra
    @SuppressWarnings("unused")
    public static Bundle prepareResult(SyberAppResults result) {
        // Differs from prepareMWResult only in picking "$.customerRef" where the wallet variant
        // picks "$.mobileWalletNumber".
        return HelperFunctions.parseBundleResultsJSONPath(
                result.getJsonResults(),
                new String[]{"$.amount"},
                new String[]{"$.customerRef"},
                new String[]{"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }
    /**
     * Invoked by name through the "method_name" extra for wallet payments, as set in onClick's
     * wallet branch.
     */
    @SuppressWarnings("unused")
    public static Bundle prepareMWResult(SyberAppResults result) {
        return HelperFunctions.parseBundleResultsJSONPath(
                result.getJsonResults(),
                new String[]{"$.amount"},
                new String[]{"$.mobileWalletNumber"},
                new String[]{"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    private void showResults(SyberAppResults result) {
        String jsonResults = result.getJsonResults();
        try {
            JSONObject results = new JSONObject(jsonResults);
            // The labels change only when both totals are present; a reply missing either key
            // leaves the screen unchanged. For {"totalAmount": 1500, "numberOfTransaction": "42"}
            // the screen shows "1500", two spaces and the currency text, with 42 as the
            // transaction count.
            if (results.has("totalAmount") && results.has("numberOfTransaction")) {
                // getLong throws JSONException for a non-numeric value before any label is
                // touched, so a bad amount leaves the screen unchanged and is only logged.
                Long amount = results.getLong("totalAmount");
                totalAmountLabel.setText(getResources().getString(R.string.stand_for_sudan_totalamountDonation));
                totalAmount.setText(amount.toString() + "  " + getResources().getString(R.string.Pay_Currency));
                numberOfTransLabel.setText(getResources().getString(R.string.stand_for_sudan_totalDonation));
                numberOfTransaction.setText(results.getString("numberOfTransaction"));
                banner.setImageDrawable(getResources().getDrawable(R.drawable.bannerw4));
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Clears the background flag before opening Confirm_AppLock, so returning from the lock
        // screen resumes this activity without opening the lock screen again.
        SuperApplication superApplication = SuperApplication.get();
        boolean isInBackground = superApplication.isAppInBackground();
        if (isInBackground) {
            superApplication.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{0.5f, 0.5f, 0.5f, 0, 0,
                0.5f, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f, 0, 0, 0, 0, 0, 1, 0,0, 0, 0, 0, 0, 1, 0});
        colorMatrix.setSaturation(0);
        // Only the continue button is handled; other views registered with this listener are
        // ignored.
        if (v.getId() == R.id.continue_button) {

            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            if (radioPanPayment.isChecked()) {
                // The checks run in order and stop at the first one that fails: card number, then
                // a non-empty expiry, then the amount.
                if (Validation.checkCard(this, PAN) &&
                        Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation) && Validation.checkAmount(this, txtAmount.getText().toString())) {
                    Intent intent = new Intent(this, Pay.class);
                    // If Pay is already in the back stack, the activities above it are cleared and
                    // that instance is brought forward rather than stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("method", "subscription");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("activity", HamdookPound.class.getSimpleName());
                    ExtrasHelper.putPaymentExtras(txtAmount, intent, "amount", "ServiceType", "payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    // For a card the identifier is the card number itself, and it is also the "pay
                    // using" value in the details.
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("serviceId", "000010020153");
                    intent.putExtra("title", getResources().getString(R.string.title_activity_stand_for_sudan));
                    // 1 marks a card payment here and 2 marks a wallet payment in the branch
                    // below.
                    intent.putExtra("payment_method", 1);

                    intent.putExtra("url", getSupscriptionURL());
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardPartialJSONRequest(), HamdookPound.class, "class_name");

                    // Names the static method, together with the class passed to ExtrasHelper,
                    // that is invoked later to turn the payment reply into a results Bundle.
                    intent.putExtra("method_name", "prepareResult");

                    intent.putExtra("details", getDetailsForPay(PAN));
                    startActivity(intent);
                }
            } else if (radioMobilePayment.isChecked()) {
                // The wallet number is typed into the same field used for card numbers, which
                // showMobileWalletFields relabels.
                walletNo = txtCardNumber.getText().toString();
                // preparePhoneNum normalizes the raw text before validation; getFullMobileNumber
                // then gives the form sent as both the wallet number and the identifier.
                identifier = Validation.preparePhoneNum(walletNo);
                // The amount is checked before the wallet number here, the reverse of the card
                // branch, so an amount error is reported first.
                if (Validation.checkAmount(this, txtAmount.getText().toString()) && Validation.checkMobileWallet(this, identifier)) {
                    Intent intent = new Intent(this, Pay.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("method", "subscription");
                    intent.putExtra("activity", HamdookPound.class.getSimpleName());
                    ExtrasHelper.putPaymentExtras(txtAmount, intent, "amount", "ServiceType", "payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                    intent.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                    intent.putExtra("serviceId", "000010020153");
                    intent.putExtra("title", getResources().getString(R.string.title_activity_stand_for_sudan));
                    intent.putExtra("payment_method", 2);

                    intent.putExtra("url", getSupscriptionURL());
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getMWPartialJSONRequest(), HamdookPound.class, "class_name");
                    intent.putExtra("method_name", "prepareMWResult");
                    intent.putExtra("details", getDetailsForPay(identifier));
                    startActivity(intent);
                }
            } else {
                // Reached when neither radio button is checked, so no request is built.
                HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
            }
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The sender is expected to put a SyberAppResults under "syberapp_results"; a missing
        // extra gives null and showResults would fail on it.
        showResults(
                intent.getParcelableExtra("syberapp_results")
        );
    }
}
