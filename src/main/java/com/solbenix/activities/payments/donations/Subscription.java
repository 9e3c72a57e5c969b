/*
 * An activity for a subscription payment that is paid either by card number and expiry date or by
 * mobile wallet number. onCreate wires the form, switches the shared input field between card and
 * wallet mode through the radio buttons, and fills the static label map. Tapping continue reads
 * the form into instance fields and runs a validation chain for the chosen method. When every
 * check passes, it starts Pay with a JSON request body, a DetailsForPay summary and the name of a
 * static parser in this class (prepareResult or prepareMWResult). Those parsers read the static
 * map, so they depend on onCreate having run in the same process.
 */
package com.solbenix.activities.payments.donations;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import timber.log.Timber;

/**
 * Screen for the subscription service. It also acts as the click listener for the continue button,
 * which is the only view id its onClick handles.
 */
public class Subscription extends AppCompatActivity implements View.OnClickListener {
    public SuperApplication superApplication;

    public EditText txtAmount;
    public EditText txtPhone;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    public EditText txtName;
    public EditText txtNote;

    public TextInputLayout name_layout;

    public TextInputLayout phone_layout;

    public TextInputLayout card_expDate_layout;

    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public RadioGroup radioPaymentMethod;

    /**
     * Maps response field names to localized labels. It is static so the static result parsers can
     * reach it without an instance. It stays null until onCreate assigns it, and every new
     * instance replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Filled from the form at the start of each continue click. The JSON builders and
     * getDetailsForPay read these fields, so they hold valid data only after onClick has set them.
     * identifier and walletNo are set only on the wallet branch.
     */
    public String PAN, expDate, phone, identifier, name, note, walletNo;

    /**
     * Builds the card-payment request body: card number, expiry, raw amount text, service id and
     * auth type at the top level, with name, phone and note nested under paymentInfo. If any put
     * throws, the error is logged and null is returned instead of a partial string.
     */
    private String getCardPartialJSONRequest() {

        String res = null;

        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("pan",       PAN);
            requestObject.put("expDate",   expDate);
            requestObject.put("amount",    txtAmount.getText().toString());
            requestObject.put("serviceId", "000010020129");
            requestObject.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();

            paymentInfo.put("name",  name);
            paymentInfo.put("phone", phone);
            paymentInfo.put("note",  note);

            requestObject.put("paymentInfo", paymentInfo);

            res = (requestObject).toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return res;
    }

    /**
     * Builds the confirmation summary as two parallel lists: label i describes value i. There are
     * four pairs: service title, payment source, fees and amount. The fee comes from
     * HelperFunctions.getServiceFees for the parsed amount. Double.parseDouble throws on text it
     * cannot parse, so this method is called only after Validation.checkAmount accepted the
     * amount.
     */
    private DetailsForPay getDetailsForPay(String mobileNo) {
        String amount = txtAmount.getText().toString();
        String fees = HelperFunctions.getServiceFees(this, "000010020129", Double.parseDouble(amount));

        DetailsForPay details = new DetailsForPay();

        List<String> Labels = new ArrayList<>();
        List<String> Values = new ArrayList<>();

        Labels.add(getString(R.string.Pay_ServiceName));
        Labels.add(getString(R.string.common_pay_using));
        Labels.add(getString(R.string.Pay_serviceFees));
        Labels.add(getString(R.string.Pay_Amount));

        Values.add(getString(R.string.title_activity_subscription));
        Values.add(mobileNo);
        Values.add(fees);
        Values.add(amount);

        // Hands the lists plus the raw amount and fee strings to ExtrasHelper, which fills the
        // DetailsForPay object passed in. Adding to one list without the other would misalign
        // labels and values.
        ExtrasHelper.fillPaymentDetails(details, Labels, Values, amount, fees);

        return details;
    }

    /**
     * Wallet variant of the request body. It has no card number or expiry, but adds
     * mobileWalletNumber built from identifier. The onClick wallet branch must therefore set
     * identifier before calling this, or the number is built from null. On an exception it logs
     * and returns null.
     */
    private String getMWPartialJSONRequest() {

        String res = null;

        JSONObject requestObject = new JSONObject();

        try{
            requestObject.put("amount", txtAmount.getText().toString());
            requestObject.put("serviceId", "000010020129");
            requestObject.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();

            paymentInfo.put("name", name);
            paymentInfo.put("phone", phone);
            paymentInfo.put("note", note);

            requestObject.put("paymentInfo", paymentInfo);
            requestObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            res = (requestObject).toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return res;
    }

    /**
     * The keys are the JSON field names used by the result parsers below, each paired with a
     * string resource for display. A field without an entry here has no label in the map passed to
     * the parser.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> result = new HashMap<>();

        result.put("ReceiptNo", getResources().getString(R.string.sadagat_ReceiptNo));
        result.put("receiptId", getResources().getString(R.string.sadagat_receiptId));
        result.put("amount", getResources().getString(R.string.amount));
        result.put("fees", getResources().getString(R.string.common_fees));
        result.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        result.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        result.put("name", getResources().getString(R.string.name));
        result.put("customerRef", getResources().getString(R.string.customer_ref));
        return result;
    }

    /**
     * Card-result parser, referred to by name through the method_name extra. The amount path is
     * passed as data, the customer name and customerRef as keys, and fees and timestamp as extras.
     * All of them go to HelperFunctions with the static label map.
     */
    public static Bundle prepareResult(SyberAppResults response) {

        /* parse the response */
        String [] pathsOfData = {"$.amount"};
        String [] pathsOfTheKeys = {"$.paymentInfo.name", "$.customerRef"};
        String [] pathsOfTheExtras = {"$.fees", "$.tranTimestamp"};

        String jsonResults = response.getJsonResults();

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, pathsOfData,
                pathsOfTheKeys, pathsOfTheExtras, responseResourcesStrings);
    }

    /**
     * Same as prepareResult, except that the key paths hold only the wallet number, because wallet
     * requests carry it at the top level.
     */
    public static Bundle prepareMWResult(SyberAppResults response) {

        /* parse the response */
        String [] pathsOfData = {"$.amount"};
        String [] pathsOfTheKeys = {"$.mobileWalletNumber"};
        String [] pathsOfTheExtras = {"$.fees", "$.tranTimestamp"};

        String jsonResults = response.getJsonResults();

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, pathsOfData,
                pathsOfTheKeys, pathsOfTheExtras, responseResourcesStrings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Both the toolbar title and the first value in the payment summary use the same string
        // resource.
        toolbar.setTitle(getResources().getString(R.string.title_activity_subscription));           /* set the toolbar title */
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        /* Set the toolbar back button */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Kept in a field, although onResume looks the application object up again on its own.
        superApplication = SuperApplication.get();

        TextInputLayout amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount); //reference to the text field
        txtPhone = (EditText) findViewById(R.id.phone); //reference to the text field
        txtName = (EditText) findViewById(R.id.name);
        txtName = (EditText) findViewById(R.id.name);
        txtPhone = (EditText) findViewById(R.id.phone);
        txtNote = (EditText) findViewById(R.id.txt_note);
        final ImageView paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.GONE);

        final TextInputLayout paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        // The payment-method field stays hidden until showPanFields or showMobileWalletFields
        // reconfigures it below.
        paymentMethod_layout.setVisibility(View.GONE);

        name_layout = ((TextInputLayout) findViewById(R.id.name_layout));

        phone_layout = ((TextInputLayout) findViewById(R.id.phone_layout));
        /*
         * Controls
         */

        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = ((TextInputLayout) findViewById(R.id.card_expDate_layout));
        // Expiry input starts hidden. The card-number watcher shows it once enough digits have
        // been typed.
        card_expDate_layout.setVisibility(View.GONE);

        txtExpDate = (EditText)findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.GONE);

        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);

        // no soft keyboard; the date is picked from the calendar
        txtExpDate.setInputType(InputType.TYPE_NULL);

        // Both a click and a gain of focus open the calendar. Because input type is TYPE_NULL,
        // focus reached without a click would otherwise leave the field with no way to enter a
        // date.
        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(Subscription.this, txtExpDate));

        txtExpDate.setOnFocusChangeListener((view, b) -> {
            if(b) {
                HelperFunctions.showCalender(Subscription.this, txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: 15 characters keep the expiry hidden, and the 16th makes it visible.
                // Deleting back to 15 hides it again.
                int lent = s.length();
                if(lent >= 16){
                    /** show the expiry date input **/
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }
                /** hide the expiry date input **/
                else{
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Runs on every edit, including when the field is cleared. A date picked for one
                // card number is therefore never submitted with a different one.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // show the help message for this service
        ImageView img_help = findViewById(R.id.help);

        img_help.setOnClickListener(view -> {
                    HelpMessages helpAlert = new HelpMessages();
                    helpAlert.showAlert(Subscription.this,
                            getResources().getString(R.string.help_closeBTN),
                            "000010020129");
        });

        // The arrow next to the card field starts hidden. Its handler lets the user pick from
        // entities loaded into the card and expiry fields.
        paymentArrowDown.setOnClickListener(v -> {
            GetEntities.loadCards(Subscription.this, txtCardNumber, txtExpDate);
        });

        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);

        if("production".toLowerCase().startsWith("prod")) {
            radioPaymentMethod.setVisibility(View.VISIBLE);
            radioPanPayment.setVisibility(View.VISIBLE);
            radioMobilePayment.setVisibility(View.VISIBLE);

            radioPanPayment.setEnabled(true);
            radioMobilePayment.setEnabled(true);
        } else {
            radioPanPayment.setEnabled(true);
            radioPanPayment.setChecked(true);
        }

        Button continueBTN = (Button) findViewById(R.id.continue_button);
        continueBTN.setOnClickListener(this);

        amount_layout.setHint(getResources().getString(R.string.amount));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        name_layout.setHint(getResources().getString(R.string.customer_name));
        phone_layout.setHint(getResources().getString(R.string.common_phone_number));

        // Re-shows the radio group and wallet option after the setup above, so both choices are
        // visible regardless of the earlier branch.
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);

        radioPaymentMethod.setVisibility(View.VISIBLE);
        // Applies card mode once at startup, so the shared field, hint and expiry layout match
        // card payment before the user touches the radios.
        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // Each listener acts only when its button becomes checked. The group's own unchecking of
        // the other button fires that button's listener with false, which is ignored, so only one
        // reconfiguration runs per switch.
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });
        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                // Wallet mode reuses txtCardNumber for the wallet number and passes no expiry
                // field.
                HelperFunctions.showMobileWalletFields(this, radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });

        // Receives the same card and expiry fields that the arrow's picker uses.
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        // Assigned last in onCreate. Any result parsing before this point would see a null label
        // map.
        responseResourcesStrings = loadResponseStringResources();
    }

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        // When the app is coming back from the background, the flag is cleared first and the lock
        // confirmation screen is started. Without the reset, every later resume would start that
        // screen again.
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        float mat[] = { 0.5f, 0.5f, 0.5f, 0.0f, 0.0f,
                0.5f, 0.5f, 0.5f, 0.0f, 0.0f,
                0.5f, 0.5f, 0.5f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
        ColorMatrix matrix = new ColorMatrix(mat);
        matrix.setSaturation(0.0f);
        switch (v.getId()) {
            case R.id.continue_button :
                // Snapshots every input before branching, so the validators, the JSON builders and
                // the extras all see the same values for this click.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                name = txtName.getText().toString();
                phone = ExtrasHelper.getPhoneText(txtPhone);
                note = txtNote.getText().toString();

                // Card-branch order: card number, expiry, name, phone, amount. Each check is
                // nested in the previous one, so the first failure stops the chain, and no Intent
                // is built until all five pass.
                if(radioPanPayment.isChecked())
                {
                    if(Validation.checkCard(this, PAN)) {
                        if (Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                            if (Validation.checkNotEmpty(this, name, R.string.empty_user_name)) {
                                if(Validation.checkSinglePhone(this, phone)) {
                                    if (Validation.checkAmount(this, txtAmount.getText().toString())) {
                                        // CLEAR_TOP makes an existing Pay instance on the back
                                        // stack come forward, with the activities above it
                                        // cleared, instead of stacking a second copy.
                                        Intent intent = new Intent(this, Pay.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("method", "subscription");
                                        intent.putExtra("pan", PAN);
                                        intent.putExtra("expDate", expDate);
                                        intent.putExtra("activity", Subscription.class.getSimpleName());
                                        intent.putExtra("amount", txtAmount.getText().toString());
                                        intent.putExtra("name", name);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("ServiceType", "payment");
                                        intent.putExtra("serviceMethodType", "cardPayment");
                                        // On the card branch the identifier sent to Pay is the
                                        // card number itself.
                                        intent.putExtra("identifier", PAN);
                                        Log.d("radioButton", "radio button");
                                        intent.putExtra("serviceId", "000010020129");
                                        intent.putExtra("title", getResources().getString(R.string.title_activity_subscription));
                                        // 1 marks card payment here. The wallet branch sends 2
                                        // under the same key.
                                        intent.putExtra("payment_method", 1);
                                        intent.putExtra("url", getSupscriptionURL());
                                        // The request body is built here from the fields set above
                                        // and is passed with this class and the class_name key.
                                        // method_name then picks which static parser of this class
                                        // handles the response.
                                        ExtrasHelper.putJsonRequestExtra(intent,
                                                "json_request", getCardPartialJSONRequest(), Subscription.class, "class_name");
                                        intent.putExtra("method_name", "prepareResult");
                                        // The card number is shown as the "pay using" value in the
                                        // summary.
                                        intent.putExtra("details", getDetailsForPay(PAN));
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
                else if (radioMobilePayment.isChecked()) {
                    // In wallet mode the shared txtCardNumber field holds the wallet number. It is
                    // normalized with Validation.preparePhoneNum before it is checked or sent.
                    walletNo = txtCardNumber.getText().toString();
                    identifier = com.solbenix.utilities.helpers.Validation.preparePhoneNum(walletNo);

                    // Wallet-branch order differs from the card branch: amount, name, phone, then
                    // wallet number. The amount message can therefore appear before a name or
                    // wallet error.
                    if(Validation.checkAmount(this, txtAmount.getText().toString())) {

                        if (Validation.checkNotEmpty(this, name, R.string.empty_user_name)) {

                            if(Validation.checkSinglePhone(this, phone)) {

                                if(Validation.checkMobileWallet(this, identifier)) {

                                    Intent intent = new Intent(this, Pay.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("method", "subscription");
                                    intent.putExtra("activity", Subscription.class.getSimpleName());
                                    intent.putExtra("amount", txtAmount.getText().toString());
                                    intent.putExtra("name", name);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("ServiceType", "payment");
                                    intent.putExtra("serviceMethodType", "cardPayment");
                                    // The wallet number is expanded with getFullMobileNumber and
                                    // sent both as mobileWalletNumber and as identifier.
                                    // getMWPartialJSONRequest puts the same expanded value in the
                                    // request body.
                                    intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                                    intent.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                                    intent.putExtra("serviceId", "000010020129");
                                    intent.putExtra("title", getResources().getString(R.string.title_activity_subscription));
                                    intent.putExtra("payment_method", 2);
                                    intent.putExtra("url", getSupscriptionURL());
                                    ExtrasHelper.putJsonRequestExtra(intent,
                                            "json_request", getMWPartialJSONRequest(), Subscription.class, "class_name");
                                    intent.putExtra("method_name", "prepareMWResult");
                                    // Unlike those extras, the summary shows the normalized
                                    // identifier, not the expanded number.
                                    intent.putExtra("details", getDetailsForPay(identifier));
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
                else {
                    // Reached when neither radio button is checked, which the startup call to
                    // showPanFields may already prevent.
                    HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
                }
                break;
        }
    }

    /**
     * Both payment methods post to this single endpoint. Only the request body and the parser name
     * differ between card and wallet.
     */
    public static String getSupscriptionURL() {
        return API_URL.PAYMENT;
    }

}
