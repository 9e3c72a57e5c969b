/*
 * Runs the two-stage e-invoice flow: an inquiry that looks up an invoice with a card, and a
 * payment that settles it by card or mobile wallet. onCreate builds the form and opens in payment
 * mode only when launched with the "from_inquiry" extra. In that case it pre-fills the amount and
 * invoice number from the inquiry result bundle. onClick validates the visible fields and starts
 * Pay with the URL, a partial JSON request, display details and the name of a static
 * result-formatting method. Those static prepare methods turn the gateway JSON into a Bundle,
 * using the label map that onCreate stores in a shared static field.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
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

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/** E15 e-invoice inquiry and payment screen. */
public class DalEInvoiceBill extends AppCompatActivity implements OnClickListener
{

    /**
     * Field-name-to-label map filled at the end of onCreate and read by the static prepare
     * methods. It is null until some instance of this activity has run onCreate in the process.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public TextInputLayout amount_layout;
    public EditText txtCardNumber;
    public LinearLayout EInvoiceService;
    public TextInputLayout paymentMethod_layout;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public EditText txtInvoiceNumber, txtExpDate, txtAmount;
    public ImageView paymentArrowDown;
    /**
     * Captured from the form in onClick just before a request is built, because the card request
     * builders read these fields rather than the views.
     */
    public String expDate, PAN;
    /**
     * Selects the mode for onClick and is flipped by showPayment and showInquiry. Declared as a
     * boxed Boolean but always assigned a literal, so it never holds null here.
     */
    public Boolean isPayment = false;
    public TextInputLayout card_expDate_layout;

    /**
     * Raw wallet text as typed; the full mobile number is derived from it with
     * HelperFunctions.getFullMobileNumber wherever a request or details value needs it.
     */
    public String identifier;

    /**
     * Same constant is sent as the "url" extra for both card and wallet payments.
     */
    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    /** Builds the result Bundle from the gateway response. */
    public static Bundle prepareCardPaymentResult(final SyberAppResults results)
    {
        String jsonResults = results.getJsonResults();

        // Parsing happens only to relabel the invoice status; any JSONException leaves jsonResults
        // as the raw gateway text, which is still handed to the parser below.
        try {
            JSONObject jsonObject = new JSONObject(jsonResults);

            // getJSONObject throws when responseData is absent, so a response without it skips
            // relabelling rather than failing the method.
            JSONObject responseData = jsonObject.getJSONObject("responseData");

            // Without an invoice_status field the JSON is passed through unchanged.
            if (responseData.has("invoice_status")) {
                int invoice_status_code = responseData.getInt("invoice_status");
                // Pre-filled with the number as text so unknown codes still show something; status
                // 7, for example, ends up displayed as "7".
                String invoice_status_name = String.valueOf(invoice_status_code);

                // Maps the numeric gateway code to a localized string resource: 0, 100, 2, 3 and 4
                // each have their own resource, and 1 falls to the default like any other unlisted
                // code.
                switch (invoice_status_code) {
                    case 0:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_pending);
                        break;

                    case 100:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_paid);
                        break;

                    case 2:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_cancelled);
                        break;

                    case 3:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_expired);
                        break;

                    case 4:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_invalid);
                        break;

                    default:
                        // Only logs the code and full response; the numeric text chosen above is
                        // kept.
                        Timber.e("Invalid e15 Invoice Status (%s) received from Gateway: %s", invoice_status_code, jsonResults);
                }

                // Replacing an int with a String under the same key lets the JSONPath parser read
                // the label instead of the code.
                responseData.put("invoice_status", invoice_status_name);

                jsonObject.put("responseData", responseData);

                Timber.d("ResponseData>>> %s", responseData);

                // Re-serialized so the parse call below sees the relabelled status; the caller's
                // SyberAppResults is not updated here, unlike in the inquiry variant.
                jsonResults = jsonObject.toString();
            }

        } catch (final JSONException e) {
            Timber.e(e.getMessage(), e);
        }

        // The three JSONPath arrays and the label map go to
        // HelperFunctions.parseBundleResultsJSONPath. The label map's keys match the last segment
        // of each path, such as PayerName or amount_due.
        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, new String[]{
                "$.responseData.service_provider", "$.responseData.PayerName"
        }, new String[]{
                "$.responseData.amount_due", "$.responseData.invoice_status", "$.amount"
        }, new String[]{
                "$.pan", "$.fees", "$.tranTimestamp"}, responseResourcesStrings
        );
    }

    /** Builds the result Bundle from the gateway response. */
    public static Bundle prepareInquiryPaymentResult(final SyberAppResults results)
    {
        String jsonResults = results.getJsonResults();
        // Only logged; the biller reference reaches the Bundle through the
        // "$.paymentInfo.customerBillerRef" path instead.
        String customerBiller = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonResults);

            JSONObject responseData = jsonObject.getJSONObject("responseData");

            // Comes before the status check, so a response lacking paymentInfo throws here and the
            // status stays numeric in the Bundle.
            JSONObject paymentInfo = jsonObject.getJSONObject("paymentInfo");

            customerBiller = paymentInfo.getString("customerBillerRef");

            Timber.d("CustomerBillerRef>>> %s", customerBiller);

            if (responseData.has("invoice_status")) {
                int invoice_status_code = responseData.getInt("invoice_status");
                String invoice_status_name = String.valueOf(invoice_status_code);

                switch (invoice_status_code) {
                    case 0:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_pending);
                        break;

                    case 100:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_paid);
                        break;

                    case 2:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_cancelled);
                        break;

                    case 3:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_expired);
                        break;

                    case 4:
                        invoice_status_name = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_invalid);
                        break;

                    default:
                        Timber.e("Invalid e15 Invoice Status (%s) received from Gateway: %s", invoice_status_code, jsonResults);
                }

                responseData.put("invoice_status", invoice_status_name);

                jsonObject.put("responseData", responseData);

                Timber.d("ResponseData>>> %s", responseData);

                jsonResults = jsonObject.toString();
                // Writes the relabelled JSON back into results, so later readers of that object
                // see the status label instead of the code.
                results.setJsonResults(jsonResults);
            }

        } catch (final JSONException e) {
            Timber.e(e.getMessage(), e);
        }

        // Covers more responseData fields than the card variant, including ref_id, unit_name,
        // exptime and minAmount, plus paymentInfo.customerBillerRef. That reference is the key
        // onCreate later reads from "results_bundle" when the payment screen opens.
        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, new String[]{
                "$.responseData.payer_name", "$.paymentInfo.customerBillerRef"
        }, new String[]{
                "$.responseData.service_provider", "$.responseData.invoice_status", "$.responseData.amount_due",
                "$.fees",
                "$.responseData.ref_id", "$.responseData.unit_name", "$.responseData.exptime",
                "$.responseData.minAmount"
        }, new String[]{"$.pan", "$.tranTimestamp"}, responseResourcesStrings
        );
    }

    /** Builds the result Bundle from the gateway response. */
    public static Bundle prepareMWPaymentResult(final SyberAppResults results)
    {
        // No relabelling step, so invoice_status appears in the Bundle exactly as the gateway sent
        // it, typically the numeric code.
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), new String[]{
                "$.mobileWalletNumber"
        }, new String[]{"$.amount"
        }, new String[]{
                "$.responseData.invoice_status", "$.fees", "$.tranTimestamp"
        }, responseResourcesStrings
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view lookup below depends on ids in activity_einvoicebill; a missing id gives null
        // and a NullPointerException on first use.
        setContentView(R.layout.activity_einvoicebill);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setTitle(getResources().getString(R.string.title_activity_DAL_EInvoice));

        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        TextInputLayout invoiceNumberLayout = findViewById(R.id.invoiceNumber_Layout);

        txtInvoiceNumber = findViewById(R.id.invoiceNumber);

        ImageView arrow_down = findViewById(R.id.arrowdown);

        paymentArrowDown = findViewById(R.id.payment_arrowdown);

        // Shown by default; the mode and radio handlers below may hide it again.
        paymentArrowDown.setVisibility(View.VISIBLE);

        paymentArrowDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lets the user pick a saved card, with the loader filling both the card-number
                // and expiry fields.
                GetEntities.loadCards(DalEInvoiceBill.this, txtCardNumber, txtExpDate);
            }
        });

        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);

        txtCardNumber = findViewById(R.id.payment_method);

        txtCardNumber.setVisibility(View.GONE);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);

        txtExpDate = findViewById(R.id.edit_card_expDate);

        amount_layout = findViewById(R.id.amount_layout);

        txtAmount = findViewById(R.id.amount);

        EInvoiceService = findViewById(R.id.EInvoiceService);

        EInvoiceService.setVisibility(View.GONE);

        Button cont_btn = findViewById(R.id.continue_button);

        cont_btn.setOnClickListener(this);

        final ImageView help = findViewById(R.id.help);

        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);

        radioPanPayment = findViewById(R.id.radioPanPayment);

        radioMobilePayment = findViewById(R.id.radioMobilePayment);

        radioPaymentMethod.setVisibility(View.VISIBLE);

        radioPanPayment.setVisibility(View.VISIBLE);

        radioMobilePayment.setVisibility(View.VISIBLE);

        radioPanPayment.setEnabled(true);

        radioMobilePayment.setEnabled(true);

        invoiceNumberLayout.setHint(getResources().getString(R.string.EInvoice_number));

        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));

        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        // The help dialog is keyed by the same service id literal that every request in this class
        // sends.
        help.setOnClickListener(v -> new HelpMessages().showAlert(DalEInvoiceBill.this, getResources().getString(R.string.help_closeBTN), "000000070168"));

        // Re-fetching these views returns the same objects as the earlier lookups, so the fields
        // end up unchanged.
        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);

        radioPaymentMethod.setVisibility(View.VISIBLE);

        txtCardNumber = findViewById(R.id.payment_method);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);

        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening. The expiry is set only through the
        // calendar picker, which opens on a click and also on focus gained by tabbing.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(DalEInvoiceBill.this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(DalEInvoiceBill.this, txtExpDate);
            }
        });

        // Card is the default method. Both check calls plus the explicit showPanFields call make
        // the card layout apply before the change listeners below are attached.
        radioPaymentMethod.check(R.id.radioPanPayment);
        radioPanPayment.setChecked(true);
        HelperFunctions.showPanFields(DalEInvoiceBill.this, radioPanPayment, paymentArrowDown,
                paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // Each listener reacts only to its own button becoming checked, so a switch of method runs
        // exactly one layout helper instead of both.
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showPanFields(DalEInvoiceBill.this, radioPanPayment, paymentArrowDown,
                        paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }

        });

        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The wallet helper receives no expiry field because wallet payments do not send
                // an expiry.
                HelperFunctions.showMobileWalletFields(DalEInvoiceBill.this, radioMobilePayment, paymentArrowDown,
                        paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }

        });

        Intent intent = getIntent();

        // Reached when an inquiry result leads into payment. It needs "results_bundle" with
        // "amount" and "customerBillerRef"; if the bundle is missing, getBundleExtra returns null
        // and the setText calls throw.
        if (intent.hasExtra("from_inquiry")) {
            isPayment = true;

            Bundle bundle = intent.getBundleExtra("results_bundle");

            txtAmount.setText(bundle.getString("amount"));

            txtInvoiceNumber.setText(bundle.getString("customerBillerRef"));

            showPayment();
        }

        // With "from_inquiry" present this calls showPayment a second time; otherwise the screen
        // starts in inquiry mode.
        if (isPayment) {
            showPayment();
        } else {
            showInquiry();
        }

        // Loaded after the mode setup, so the static prepare methods can use it only once onCreate
        // has finished.
        responseResourcesStrings = loadResponseStringResources();
    }

    /** Function for handle continue_button. */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.continue_button) {

            if (isPayment) {

                // In payment mode the checked radio decides between card and wallet; if neither is
                // checked, the alert further down is shown.
                if (radioPanPayment.isChecked()) {

                    PAN = txtCardNumber.getText().toString();

                    expDate = txtExpDate.getText().toString();

                    // The && chain stops at the first failed check, so only one validation message
                    // is raised per click. The order is invoice number, amount, card number, then
                    // expiry.
                    if (Validation.checkInvoiceNumber(DalEInvoiceBill.this, txtInvoiceNumber.getText().toString()) && Validation.checkAmount(DalEInvoiceBill.this, txtAmount.getText().toString()) && Validation.checkCard(this, PAN) && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                        Intent intent = new Intent(this, Pay.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Pay receives everything through extras. "payment_method" is 1 for card
                        // and 2 for wallet, and "method_name" names a static method here by
                        // string, so renaming a prepare method breaks that link silently.
                        intent.putExtra("method", "performE15");
                        intent.putExtra("pan", PAN);
                        intent.putExtra("expDate", expDate);
                        intent.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                        intent.putExtra("activity", DalEInvoiceBill.class.getSimpleName());
                        intent.putExtra("amount", txtAmount.getText().toString());
                        intent.putExtra("ServiceType", "Payment");
                        intent.putExtra("serviceMethodType", "cardPayment");
                        intent.putExtra("identifier", PAN);
                        intent.putExtra("serviceId", "000000070168");
                        intent.putExtra("title", getResources().getString(R.string.title_activity_dal_invoice_payment));
                        intent.putExtra("payment_method", 1);
                        intent.putExtra("url", getPaymentURL());
                        // Built after PAN and expDate are assigned above, because the builder
                        // reads those fields rather than the views.
                        intent.putExtra("json_request", getCardPaymentPartialJSONRequest());
                        intent.putExtra("class_name", DalEInvoiceBill.class.getName());
                        intent.putExtra("method_name", "prepareCardPaymentResult");
                        // The card number is passed as the value shown under the pay-using label.
                        intent.putExtra("details", getDetailsForPayPayment(PAN));
                        startActivity(intent);
                    }
                } else if (radioMobilePayment.isChecked()) {

                    identifier = txtCardNumber.getText().toString();

                    // The full number is used for the details entry, while the raw text is kept in
                    // the "identifier" extra.
                    String mobileNumber = HelperFunctions.getFullMobileNumber(identifier);

                    // Wallet payments skip the expiry check because no expiry is collected in this
                    // mode.
                    if (Validation.checkInvoiceNumber(DalEInvoiceBill.this, txtInvoiceNumber.getText().toString()) && Validation.checkAmount(DalEInvoiceBill.this, txtAmount.getText().toString()) && Validation.checkMobileWallet(DalEInvoiceBill.this, identifier)) {
                        Intent intent = new Intent(this, Pay.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("method", "performE15");
                        intent.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                        intent.putExtra("activity", DalEInvoiceBill.class.getSimpleName());
                        intent.putExtra("amount", txtAmount.getText().toString());
                        intent.putExtra("ServiceType", "Payment");
                        intent.putExtra("serviceMethodType", "cardPayment");
                        intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                        intent.putExtra("identifier", identifier);
                        intent.putExtra("serviceId", "000000070168");
                        intent.putExtra("title", getResources().getString(R.string.title_activity_dal_invoice_payment));
                        intent.putExtra("payment_method", 2);
                        intent.putExtra("url", getPaymentURL());
                        // getMWPartialJSONRequest reads txtCardNumber again itself and resets
                        // identifier to the same text.
                        intent.putExtra("json_request", getMWPartialJSONRequest());
                        intent.putExtra("class_name", DalEInvoiceBill.class.getName());
                        intent.putExtra("method_name", "prepareMWPaymentResult");
                        intent.putExtra("details", getDetailsForPayPayment(mobileNumber));
                        startActivity(intent);
                    }
                } else {
                    HelperFunctions.showResponseAlert(DalEInvoiceBill.this, getString(R.string.must_select_one_payment_method));
                }
            } else {
                // At this point PAN still holds whatever the previous click stored, or null on the
                // first click; this object is only logged, and a fresh one is built for the extra
                // below.
                DetailsForPay pd = getDetailsForPayInquiry(PAN);
                Timber.d("Details For Inquiry>> %s", pd);

                PAN = txtCardNumber.getText().toString();

                expDate = txtExpDate.getText().toString();

                // An inquiry checks only that the invoice number is not empty and that card and
                // expiry are valid; no amount is collected in this mode.
                if (Validation.checkNotEmpty(DalEInvoiceBill.this, txtInvoiceNumber.getText().toString(), R.string.E15_validation_invoiceNumber_Empty) && Validation.checkCard(this, PAN) && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                    Intent intent = new Intent(this, Pay.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("method", "performE15");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                    intent.putExtra("ServiceType", "inquiry");
                    intent.putExtra("activity", DalEInvoiceBill.class.getSimpleName());
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("serviceId", "000000070168");
                    intent.putExtra("title", getResources().getString(R.string.title_activity_dal_invoice_inquiry));
                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", getInquiryURL());
                    intent.putExtra("json_request", getCardInquiryPartialJSONRequest());
                    intent.putExtra("class_name", DalEInvoiceBill.class.getName());
                    intent.putExtra("method_name", "prepareInquiryPaymentResult");
                    intent.putExtra("details", getDetailsForPayInquiry(PAN));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Configures the card-only inquiry layout: amount and method radios are hidden, and the card
     * field and saved-card arrow are shown.
     */
    private void showInquiry() {
        EInvoiceService.setVisibility(View.VISIBLE);

        amount_layout.setVisibility(View.GONE);

        radioPaymentMethod.setVisibility(View.GONE);

        paymentMethod_layout.setVisibility(View.VISIBLE);

        paymentArrowDown.setVisibility(View.VISIBLE);

        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));

        txtCardNumber.setVisibility(View.VISIBLE);

        card_expDate_layout.setVisibility(View.VISIBLE);

        // Each call adds one more watcher; onCreate calls this method at most once per activity
        // instance.
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reveals the expiry field once at least 16 characters are present, e.g. a
                // 16-digit card shows it and deleting one digit hides it again.
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Any edit to the card number clears the expiry, so an expiry picked for one card
                // is never sent with another.
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        paymentArrowDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GetEntities.loadCards(DalEInvoiceBill.this, txtCardNumber, txtExpDate);
            }
        });

        // Fills the card fields from saved cards as soon as the inquiry form appears, without
        // waiting for the arrow to be tapped.
        GetEntities.getPANs(DalEInvoiceBill.this, txtCardNumber, txtExpDate);

        isPayment = false;

    }

    /**
     * Switches to payment mode. The card radio is checked first so that showPanFields, called
     * last, lays out the card fields on top of the visibility settings made here.
     */
    private void showPayment() {
        radioPanPayment.setChecked(true);

        EInvoiceService.setVisibility(View.VISIBLE);

        txtAmount.setVisibility(View.VISIBLE);

        radioPaymentMethod.setVisibility(View.VISIBLE);

        txtCardNumber.setVisibility(View.VISIBLE);

        // Hidden here; the card helper at the end of this method decides the final state of these
        // fields.
        card_expDate_layout.setVisibility(View.GONE);

        amount_layout.setVisibility(View.VISIBLE);

        amount_layout.setHint(getResources().getString(R.string.E15_amount));

        isPayment = true;

        paymentMethod_layout.setVisibility(View.GONE);

        paymentArrowDown.setVisibility(View.GONE);

        radioPaymentMethod.setVisibility(View.VISIBLE);

        HelperFunctions.showPanFields(DalEInvoiceBill.this, radioPanPayment, paymentArrowDown,
                paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
    }

    /**
     * Returns null if any put fails, and that null is what gets passed as the "json_request"
     * extra. The "10" authType and the service id are fixed literals shared by all three builders.
     */
    private String getCardInquiryPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();

        String jsonRequest;
        try {
            // Uses the PAN and expDate fields last set in onClick, not the current view contents.
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("serviceId", "000000070168");
            jsonObject.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);

            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());

            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Same shape as the inquiry request plus the amount text, which is sent as a string, not a
     * number.
     */
    private String getCardPaymentPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();

        String jsonRequest;
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", txtAmount.getText().toString());
            jsonObject.put("serviceId", "000000070168");
            jsonObject.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);

            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Sends the full mobile number under both "identifier" and "mobileWalletNumber", and the
     * invoice number under both "customerRef" and paymentInfo.customerBillerRef.
     */
    private String getMWPartialJSONRequest() {
        identifier = txtCardNumber.getText().toString();

        JSONObject jsonObject = new JSONObject();

        String jsonRequest;
        try {
            jsonObject.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jsonObject.put("transactionName", "mobilePayment");
            jsonObject.put("customerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("amount", txtAmount.getText().toString());
            jsonObject.put("serviceId", "000000070168");
            jsonObject.put("authType", "10");

            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfo);

            jsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());

            // A failed build yields null just like the card builders, and the caller passes it on
            // unchanged.
            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Keys and values are parallel lists matched by index, so an entry added to one list must be
     * added at the same position in the other.
     */
    private DetailsForPay getDetailsForPayInquiry(String PAN) {
        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();

        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.pay_invoice_number));
        keys.add(getString(R.string.common_inquire_using));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_dal_invoice_inquiry));
        values.add(txtInvoiceNumber.getText().toString());
        values.add(PAN);
        // Inquiries carry no charge here, so the fee is shown as the text "0.0" and the amount and
        // fee are set to zero below.
        values.add("0.0");

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);

        detailsForPay.setAmount(0.0);
        detailsForPay.setFees(0.0);

        return detailsForPay;
    }

    /**
     * The parameter is the value shown under the pay-using label: the card path passes the PAN,
     * and the wallet path passes the full mobile number.
     */
    private DetailsForPay getDetailsForPayPayment(String fullMobileNumber) {
        String strAmount = txtAmount.getText().toString();

        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();

        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.pay_invoice_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_dal_invoice_payment));
        values.add(txtInvoiceNumber.getText().toString());
        values.add(fullMobileNumber);
        values.add(strAmount);
        // The fee is fixed at "0.0" for display. The fees actually charged come from the gateway's
        // "$.fees" field in the result Bundle.
        values.add("0.0");

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);

        // Throws NumberFormatException for text that is not a number, e.g. an empty string. Both
        // callers reach this only after Validation.checkAmount has accepted the same text.
        detailsForPay.setAmount(Double.parseDouble(strAmount));
        detailsForPay.setFees(0.0);

        return detailsForPay;
    }

    /**
     * Keys are JSON field names as they appear in the gateway responses, and each value is the
     * localized label the result screen shows for that field.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseResourceStrings = new HashMap<>();

        responseResourceStrings.put("payer_name", getResources().getString(R.string.EInvoice_payer_name));
        // The card and inquiry paths read the payer name from fields spelled differently,
        // PayerName and payer_name, so both spellings map to the same label.
        responseResourceStrings.put("PayerName", getResources().getString(R.string.EInvoice_payer_name));
        responseResourceStrings.put("customerBillerRef", getResources().getString(R.string.EInvoice_customer_biller_ref));
        responseResourceStrings.put("service_provider", getResources().getString(R.string.EInvoice_service_provider));
        responseResourceStrings.put("pan", getResources().getString(R.string.cardNumber));
        responseResourceStrings.put("amount_due", getResources().getString(R.string.EInvoice_amount_due));
        // The top-level amount shares the amount-due label, so a card payment result shows both
        // fields under the same label.
        responseResourceStrings.put("amount", getResources().getString(R.string.EInvoice_amount_due));
        responseResourceStrings.put("invoice_status", getResources().getString(R.string.EInvoice_status));
        responseResourceStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseResourceStrings.put("ref_id", getResources().getString(R.string.EInvoice_ref_id));
        responseResourceStrings.put("unit_name", getResources().getString(R.string.EInvoice_unit_name));
        responseResourceStrings.put("exptime", getResources().getString(R.string.EInvoice_exptime));
        responseResourceStrings.put("minAmount", getResources().getString(R.string.EInvoice_min_amount));
        responseResourceStrings.put("fees", getResources().getString(R.string.Pay_mpa_fees));

        return responseResourceStrings;
    }
}
