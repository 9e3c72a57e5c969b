package com.solbenix.activities.payments.donations;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.BuildConfig;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.ExtrasHelper;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Salanco payment (Internet Services Group): the subscriber ID and the amount, paid by card or
 * wallet through Pay.
 */
public class Salanco extends AppCompatActivity implements View.OnClickListener {
    public EditText txtSubscriber, txtCardNumber, txtExpDate, txtAmount;
    public String PAN;
    public String expDate;
    public String identifier;
    public TextInputLayout card_expDate_layout;
    public RadioButton radioPanPayment, radioMobilePayment;
    public static HashMap<String, String> responseResourcesStrings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salanco);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.salanco_title));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        ImageView help = findViewById(R.id.help);
        help.setOnClickListener(v -> new HelpMessages().showAlert(this,
                getResources().getString(R.string.help_closeBTN), BuildConfig.SALANCO_SERVICEID));

        txtSubscriber = findViewById(R.id.subscriber);
        txtAmount = findViewById(R.id.amount);
        TextInputLayout paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        ImageView paymentArrowdown = findViewById(R.id.payment_arrowdown);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        // The expiry is chosen with the calendar only.
        txtExpDate.setInputType(0);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this, txtExpDate);
            }
        });
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new card number needs its own expiry.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);
        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowdown, paymentMethod_layout, card_expDate_layout,
                txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowdown, paymentMethod_layout, card_expDate_layout,
                        txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });
        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this, radioMobilePayment, paymentArrowdown, paymentMethod_layout,
                        card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });

        Button continueButton = findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        // Read by the static parsers that Pay's result calls by name.
        responseResourcesStrings = loadResponseStringResources();
    }

    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> strings = new HashMap<>();
        strings.put("amount", getResources().getString(R.string.amount));
        strings.put("customerRef", getResources().getString(R.string.Pay_SubscriberID));
        strings.put("pan", getResources().getString(R.string.cardNumber));
        strings.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        strings.put("fees", getResources().getString(R.string.common_fees));
        strings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return strings;
    }

    @SuppressWarnings("unused")
    public static Bundle prepareResult(SyberAppResults result) {
        return HelperFunctions.parseBundleResultsJSONPath(result.getJsonResults(),
                new String[]{"$.amount"},
                new String[]{"$.customerRef"},
                new String[]{"$.pan", "$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    @SuppressWarnings("unused")
    public static Bundle prepareMWResult(SyberAppResults result) {
        return HelperFunctions.parseBundleResultsJSONPath(result.getJsonResults(),
                new String[]{"$.amount"},
                new String[]{"$.customerRef"},
                new String[]{"$.mobileWalletNumber", "$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    private String getPartialJSONRequest(boolean card) {
        JSONObject request = new JSONObject();
        try {
            if (card) {
                request.put("pan", PAN);
                request.put("expDate", expDate);
            } else {
                request.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            }
            request.put("customerRef", txtSubscriber.getText().toString());
            request.put("amount", txtAmount.getText().toString());
            request.put("serviceId", BuildConfig.SALANCO_SERVICEID);
            request.put("authType", "10");
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return request.toString();
    }

    private DetailsForPay getDetailsForPay(String payUsing) {
        String amount = txtAmount.getText().toString();
        String fees = HelperFunctions.getServiceFees(this, BuildConfig.SALANCO_SERVICEID, Double.parseDouble(amount));
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> fieldValues = new ArrayList<>();
        fieldNames.add(getString(R.string.Pay_ServiceName));
        fieldNames.add(getString(R.string.Pay_SubscriberID));
        fieldNames.add(getString(R.string.common_pay_using));
        fieldNames.add(getString(R.string.Pay_serviceFees));
        fieldNames.add(getString(R.string.Pay_Amount));
        fieldValues.add(getString(R.string.salanco_title));
        fieldValues.add(txtSubscriber.getText().toString());
        fieldValues.add(payUsing);
        fieldValues.add(fees);
        fieldValues.add(amount);
        ExtrasHelper.fillPaymentDetails(details, fieldNames, fieldValues, amount, fees);
        return details;
    }

    @Override
    public void onClick(View v) {
        String amount = txtAmount.getText().toString();
        if (!Validation.checkNotEmpty(this, txtSubscriber.getText().toString(), R.string.salanco_subscriber_empty)
                || !Validation.checkSalancoAmount(this, amount)) {
            return;
        }
        Intent intent = new Intent(this, Pay.class);
        if (radioPanPayment.isChecked()) {
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            if (!Validation.checkCard(this, PAN)
                    || !Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                return;
            }
            intent.putExtra("payment_method", 1);
            ExtrasHelper.putJsonRequestExtra(intent, "json_request", getPartialJSONRequest(true), Salanco.class, "class_name");
            intent.putExtra("method_name", "prepareResult");
            intent.putExtra("details", getDetailsForPay(PAN));
        } else if (radioMobilePayment.isChecked()) {
            identifier = Validation.preparePhoneNum(txtCardNumber.getText().toString());
            if (!Validation.checkMobileWallet(this, identifier)) {
                return;
            }
            intent.putExtra("payment_method", 2);
            ExtrasHelper.putJsonRequestExtra(intent, "json_request", getPartialJSONRequest(false), Salanco.class, "class_name");
            intent.putExtra("method_name", "prepareMWResult");
            intent.putExtra("details", getDetailsForPay(HelperFunctions.getFullMobileNumber(identifier)));
        } else {
            HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
            return;
        }
        intent.putExtra("ServiceType", "payment");
        intent.putExtra("title", getResources().getString(R.string.salanco_title));
        intent.putExtra("url", API_URL.PAYMENT);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }
}
