/*
 * Collects an invoice number plus a card or mobile wallet, checks the input, and hands a prepared
 * request to the Pay activity through Intent extras. The screen works in either inquiry mode or
 * payment mode, chosen by isPayment. Launching it with a "from_inquiry" extra switches it to
 * payment mode with the amount and invoice number filled in. Each Intent names this class and one
 * of the static prepare methods in its extras. Those prepare methods read the static label map, so
 * they rely on onCreate having loaded that map first.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static com.solbenix.utilities.helpers.HelperFunctions.getFullMobileNumber;
import static com.solbenix.utilities.helpers.HelperFunctions.parseBundleResultsJSONPath;
import static com.solbenix.utilities.helpers.HelperFunctions.showCalender;
import static com.solbenix.utilities.helpers.HelperFunctions.showMobileWalletFields;
import static com.solbenix.utilities.helpers.HelperFunctions.showPanFields;
import static com.solbenix.utilities.helpers.HelperFunctions.showResponseAlert;
import static com.solbenix.utilities.helpers.Validation.checkAmount;
import static com.solbenix.utilities.helpers.Validation.checkCard;
import static com.solbenix.utilities.helpers.Validation.checkInvoiceNumber;
import static com.solbenix.utilities.helpers.Validation.checkMobileWallet;
import static com.solbenix.utilities.helpers.Validation.checkNotEmpty;

public class EInvoiceBill extends AppCompatActivity implements View.OnClickListener {

    public TextInputLayout paymentMethod_layout, card_expDate_layout, amount_layout;
    public EditText txtCardNumber, txtExpDate, txtInvoiceNumber, txtAmount;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;
    public ImageView paymentArrowDown;
    public LinearLayout EInvoiceService;
    /**
     * Chooses the mode. False means inquiry by card only; true means payment by card or wallet.
     * showInquiry and showPayment set it, and onClick reads it to pick a branch.
     */
    public Boolean isPayment = false;
    /**
     * Card number and expiry copied from the text fields in onClick just before validation. The
     * JSON builders read these fields rather than the views, so they must be assigned first.
     */
    public String PAN;
    public String expDate;

    /**
     * Static map from response JSON field names to localized labels. It is shared by every
     * instance and by the static prepare methods, which pass it to parseBundleResultsJSONPath. It
     * stays null until some instance's onCreate has run.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Raw wallet number as typed. It is set in onClick and again inside getMWPartialJSONRequest.
     */
    public String identifier;


    /**
     * Builds the JSON body for a card inquiry: pan, expDate, service id, authType and a nested
     * paymentInfo object holding the invoice number. Because it reads the PAN and expDate fields,
     * onClick must set them before calling it. On any exception the error is logged and null is
     * returned.
     */
    private String getCardInquiryPartialJSONRequest() {
        String cardInquiryPartialJSONRequest = null;

        //create json request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            String e15ServiceID = "000000070167";
            jsonObject.put("serviceId", e15ServiceID);
            jsonObject.put("authType", "10");
            JSONObject paymentInfoObj = new JSONObject();
            paymentInfoObj.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfoObj);
            cardInquiryPartialJSONRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return cardInquiryPartialJSONRequest;
    }

    /**
     * Same shape as the inquiry body but adds the entered amount as a string. It is used for card
     * payments, after onClick has set PAN and expDate and checkAmount has passed.
     */
    private String getCardPaymentPartialJSONRequest() {
        String cardPaymentPartialJSONRequest = null;

        //create json request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", txtAmount.getText().toString());
            String e15ServiceID = "000000070167";
            jsonObject.put("serviceId", e15ServiceID);
            jsonObject.put("authType", "10");
            JSONObject paymentInfoObj = new JSONObject();
            paymentInfoObj.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfoObj);
            cardPaymentPartialJSONRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return cardPaymentPartialJSONRequest;
    }

    /**
     * Builds the confirmation summary for an inquiry as two parallel lists. The key at index i
     * labels the value at index i, so both lists must keep the same order and length, which is
     * four here. The method argument becomes the "inquire using" value.
     */
    private DetailsForPay getDetailsForPayInquiry(String method) {
        DetailsForPay detailsForPayInquiry = new DetailsForPay();
        ArrayList<String> keysInquiry = new ArrayList<>();
        ArrayList<String> valuesInquiry = new ArrayList<>();

        keysInquiry.add(getString(R.string.Pay_ServiceName));
        keysInquiry.add(getString(R.string.pay_invoice_number));
        keysInquiry.add(getString(R.string.common_inquire_using));
        keysInquiry.add(getString(R.string.Pay_serviceFees));

        valuesInquiry.add(getString(R.string.title_activity_invoice_inquiry));
        valuesInquiry.add(txtInvoiceNumber.getText().toString());
        valuesInquiry.add(method);
        // An inquiry carries no charge, so the shown fee, the amount and the fee fields are all
        // zero.
        valuesInquiry.add("0.0");

        detailsForPayInquiry.setKeys(keysInquiry);
        detailsForPayInquiry.setValues(valuesInquiry);
        detailsForPayInquiry.setAmount(0.0);
        detailsForPayInquiry.setFees(0.0);
        return detailsForPayInquiry;
    }

    /**
     * Builds the five-row payment summary: service, invoice, pay-using, amount and fee. The fee
     * comes back from getServiceFees as a string and is parsed again for setFees. A non-numeric
     * amount or fee makes Double.parseDouble throw, so onClick calls this only after checkAmount
     * succeeds.
     */
    private DetailsForPay getDetailsForPayPayment(String method) {
        String amount = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(this, "000000070167",
                Double.parseDouble(amount));

        DetailsForPay detailsForPayPayment = new DetailsForPay();
        ArrayList<String> keysPayment = new ArrayList<>();
        ArrayList<String> valuesPayment = new ArrayList<>();


        keysPayment.add(getString(R.string.Pay_ServiceName));
        keysPayment.add(getString(R.string.pay_invoice_number));
        keysPayment.add(getString(R.string.common_pay_using));
        keysPayment.add(getString(R.string.Pay_Amount));
        keysPayment.add(getString(R.string.Pay_serviceFees));

        valuesPayment.add(getString(R.string.title_activity_invoice_payment));
        valuesPayment.add(txtInvoiceNumber.getText().toString());
        valuesPayment.add(method);
        valuesPayment.add(amount);
        valuesPayment.add(serviceFees);


        detailsForPayPayment.setKeys(keysPayment);
        detailsForPayPayment.setValues(valuesPayment);
        detailsForPayPayment.setAmount(Double.parseDouble(amount));
        detailsForPayPayment.setFees(Double.parseDouble(serviceFees));
        return detailsForPayPayment;
    }

    /**
     * Builds the wallet payment body. It stores the typed number in identifier as a side effect.
     * The number is normalized by getFullMobileNumber and sent twice, under identifier and under
     * mobileWalletNumber. The invoice number is sent both as customerRef and inside paymentInfo.
     */
    private String getMWPartialJSONRequest() {
        String MWPartialJSONRequest = null;
        identifier = txtCardNumber.getText().toString();
        //create json request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jsonObject.put("transactionName", "mobilePayment");
            jsonObject.put("customerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("amount", txtAmount.getText().toString());
            String e15ServiceID = "000000070167";
            jsonObject.put("serviceId", e15ServiceID);
            jsonObject.put("authType", "10");
            JSONObject paymentInfoObj = new JSONObject();
            paymentInfoObj.put("customerBillerRef", txtInvoiceNumber.getText().toString());
            jsonObject.put("paymentInfo", paymentInfoObj);
            jsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            MWPartialJSONRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return MWPartialJSONRequest;
    }


    /**
     * Maps gateway field names to display labels. Two names each share one label: payer_name and
     * PayerName, and amount_due and amount. Either spelling in a response therefore gets the same
     * caption.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseJSONStringResources = new HashMap<>();
        responseJSONStringResources.put("payer_name", getResources().getString(R.string.EInvoice_payer_name));
        responseJSONStringResources.put("PayerName", getResources().getString(R.string.EInvoice_payer_name));
        responseJSONStringResources.put("customerBillerRef", getResources().getString(R.string.EInvoice_customer_biller_ref));
        responseJSONStringResources.put("service_provider", getResources().getString(R.string.EInvoice_service_provider));
        responseJSONStringResources.put("pan", getResources().getString(R.string.cardNumber));
        responseJSONStringResources.put("amount_due", getResources().getString(R.string.EInvoice_amount_due));
        responseJSONStringResources.put("amount", getResources().getString(R.string.EInvoice_amount_due));
        responseJSONStringResources.put("invoice_status", getResources().getString(R.string.EInvoice_status));
        responseJSONStringResources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseJSONStringResources.put("ref_id", getResources().getString(R.string.EInvoice_ref_id));
        responseJSONStringResources.put("unit_name", getResources().getString(R.string.EInvoice_unit_name));
        responseJSONStringResources.put("exptime", getResources().getString(R.string.EInvoice_exptime));
        responseJSONStringResources.put("minAmount", getResources().getString(R.string.EInvoice_min_amount));
        responseJSONStringResources.put("fees", getResources().getString(R.string.Pay_mpa_fees));
        return responseJSONStringResources;
    }

    /**
     * Turns a card payment response into a result Bundle. When responseData has invoice_status,
     * the numeric code is replaced in place by a localized word before the JSON is re-serialized
     * and parsed by paths. This changes only the local string; the results object is left
     * untouched.
     */
    public static Bundle prepareCardPaymentResult(SyberAppResults syberAppResults) {

        String resultJSONString = syberAppResults.getJsonResults();
        String keyValue = null;
        try {
            JSONObject jsonResponse = new JSONObject(resultJSONString);
            JSONObject jsonRespData = jsonResponse.getJSONObject("responseData");

            // Without invoice_status the JSON is used unchanged. If responseData is missing,
            // getJSONObject throws, the catch logs it, and the raw string is still parsed below.
            if (jsonRespData.has("invoice_status")) {
                int invoiceStatus = jsonRespData.getInt("invoice_status");
                keyValue = String.valueOf(invoiceStatus);
                // The value is preset to the number as text, so an unknown code survives. For
                // example, 100 becomes the "paid" string, while 7 stays "7" and is logged as an
                // error.
                switch (invoiceStatus) {
                    case 0:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_pending);
                        break;
                    case 100:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_paid);
                        break;
                    case 2:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_cancelled);
                        break;
                    case 3:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_expired);
                        break;
                    case 4:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_invalid);
                        break;
                    default:
                        Timber.e("Invalid e15 Invoice Status (%s) received from Gateway: %s", invoiceStatus, resultJSONString);
                        break;
                }

                // Putting the same key again overwrites the integer with the label string.
                // responseData is re-put so the change reaches the outer object before toString.
                jsonRespData.put("invoice_status", keyValue);
                jsonResponse.put("responseData", jsonRespData);
                Timber.d("ResponseData>>> %s", jsonRespData);
                resultJSONString = jsonResponse.toString();

            }

        } catch (JSONException e) {
            Timber.e(e.getMessage(), e);
        }

        // JSON paths of the values to put in the result bundle
        String[] contentKeys = new String[]{
                "$.responseData.service_provider",
                "$.responseData.PayerName",
        };
        // The three path arrays sort response values into the groups that
        // parseBundleResultsJSONPath expects. A path that is absent in the response is handed over
        // like any other.
        String extraKeys[] = new String[]{
                "$.responseData.amount_due",
                "$.responseData.invoice_status",
                "$.amount"
        };
        String[] resultKeys = new String[]{
                "$.pan",
                "$.fees",
                "$.tranTimestamp"
        };

        // The static label map is passed in here. If no onCreate has run in this process, it is
        // still null at this point.
        Bundle extras = parseBundleResultsJSONPath(resultJSONString, contentKeys, extraKeys, resultKeys,
                responseResourcesStrings);
        return extras;
    }

    /**
     * Same status mapping as the card payment version. It also reads paymentInfo.customerBillerRef
     * for logging. If paymentInfo is absent, getJSONObject throws before the status is mapped, so
     * the Bundle then shows the raw numeric status.
     */
    public static Bundle prepareInquiryPaymentResult(SyberAppResults syberAppResults) {

        String resultJSONString = syberAppResults.getJsonResults();
        String keyValue = null;

        try {
            JSONObject jsonResponse = new JSONObject(resultJSONString);
            JSONObject jsonRespData = jsonResponse.getJSONObject("responseData");
            JSONObject jsonPayment = jsonResponse.getJSONObject("paymentInfo");
            String customerBillerRef = jsonPayment.getString("customerBillerRef");
            Timber.d("CustomerBillerRef>>> %s", customerBillerRef);
            if (jsonRespData.has("invoice_status")) {
                int invoiceStatus = jsonRespData.getInt("invoice_status");
                keyValue = String.valueOf(invoiceStatus);
                switch (invoiceStatus) {
                    case 0:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_pending);
                        break;
                    case 100:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_paid);
                        break;
                    case 2:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_cancelled);
                        break;
                    case 3:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_expired);
                        break;
                    case 4:
                        keyValue = SuperApplication.get().getApplicationContext().getString(R.string.results_einvoice_status_invalid);
                        break;
                    default:
                        Timber.e("Invalid e15 Invoice Status (%s) received from Gateway: %s", invoiceStatus, resultJSONString);
                        break;
                }

                jsonRespData.put("invoice_status", keyValue);
                jsonResponse.put("responseData", jsonRespData);
                Timber.d("ResponseData>>> %s", jsonRespData);
                resultJSONString = jsonResponse.toString();
                // Unlike the card payment version, this writes the relabelled JSON back into the
                // results object. Later readers of syberAppResults therefore see the word instead
                // of the code.
                syberAppResults.setJsonResults(resultJSONString);

            }

        } catch (JSONException e) {
            Timber.e(e.getMessage(), e);
        }

        // JSON paths of the values to put in the result bundle
        String[] contentKeys = new String[]{
                "$.responseData.payer_name",
                "$.paymentInfo.customerBillerRef",
        };
        // Inquiry results expose more invoice detail than payment results: reference id, unit,
        // expiry time and minimum amount. These match labels loaded in
        // loadResponseStringResources.
        String extraKeys[] = new String[]{
                "$.responseData.service_provider",
                "$.responseData.invoice_status",
                "$.responseData.amount_due",
                "$.fees",
                "$.responseData.ref_id",
                "$.responseData.unit_name",
                "$.responseData.exptime",
                "$.responseData.minAmount"
        };
        String[] resultKeys = new String[]{
                "$.pan",
                "$.tranTimestamp"

        };

        Bundle extras = parseBundleResultsJSONPath(resultJSONString, contentKeys, extraKeys, resultKeys,
                responseResourcesStrings);
        return extras;
    }

    /**
     * Wallet results skip status mapping, so responseData.invoice_status reaches the Bundle
     * exactly as the gateway sent it. The wallet number is read from the top-level
     * mobileWalletNumber path.
     */
    public static Bundle prepareMWPaymentResult(SyberAppResults syberAppResults) {

        String resultJSONString = syberAppResults.getJsonResults();

        // JSON paths of the values to put in the result bundle
        String[] contentKeys = new String[]{
                "$.mobileWalletNumber",
        };
        String extraKeys[] = new String[]{
                "$.amount",
        };
        String[] resultKeys = new String[]{
                "$.responseData.invoice_status",
                "$.fees",
                "$.tranTimestamp"
        };
        Bundle extras = parseBundleResultsJSONPath(resultJSONString, contentKeys, extraKeys, resultKeys,
                responseResourcesStrings);
        return extras;
    }

    /**
     * Sets up inquiry mode. It hides the amount and payment-method radios and shows the card
     * field, the card picker arrow and the expiry field, then loads saved cards.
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
        // Shows the expiry field only once at least 16 characters are typed. For example, 15
        // characters hide it and the 16th shows it. Every edit also clears the expiry, so changing
        // the card number forces a new date.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else
                    card_expDate_layout.setVisibility(View.GONE);
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user pick a saved card, which fills both the card number and expiry
                // fields.
                GetEntities.loadCards(EInvoiceBill.this, txtCardNumber, txtExpDate);
            }
        });
        // Loads saved card numbers into the card and expiry fields.
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        isPayment = false;
    }

    /**
     * Sets up payment mode with the card radio checked and the amount field shown. showPanFields
     * at the end then lays out the card inputs. The order matters: the layout and arrow are hidden
     * first, and showPanFields is the last call to set them.
     */
    private void showPayment() {
        radioPanPayment.setChecked(true);
        EInvoiceService.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.GONE);
        amount_layout.setVisibility(View.VISIBLE);
        amount_layout.setHint(getResources().getString(R.string.E15_amount));
        isPayment = true;

        //Pan Arrow Down
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        showPanFields(this, radioPanPayment, paymentArrowDown,
                paymentMethod_layout, card_expDate_layout,
                txtCardNumber, txtExpDate,
                getResources().getString(R.string.cardNumber));
    }

    /**
     * Handles the continue button only. It validates the current mode's fields, then starts Pay
     * with the URL, JSON body, summary and the name of the static method that builds the result
     * Bundle.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.continue_button) {

            // In payment mode the checked radio picks card or wallet. If neither is checked, an
            // alert is shown and nothing starts.
            if (isPayment) {
                if (this.radioPanPayment.isChecked()) {
                    PAN = txtCardNumber.getText().toString();
                    expDate = txtExpDate.getText().toString();

                    // The && chain stops at the first failing check, so later checks do not run
                    // once one fails. The order is invoice number, then amount, then card, then
                    // expiry.
                    if (checkInvoiceNumber(this, txtInvoiceNumber.getText().toString())
                            && checkAmount(this, txtAmount.getText().toString())
                            && checkCard(this, PAN)
                            && checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                        Intent i = new Intent(this, Pay.class);
                        // CLEAR_TOP makes Android drop the activities above an existing Pay
                        // instance in the task instead of stacking another.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("method", "performE15");
                        i.putExtra("pan", PAN);
                        i.putExtra("expDate", expDate);
                        i.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                        i.putExtra("activity", EInvoiceBill.class.getSimpleName());
                        i.putExtra("amount", txtAmount.getText().toString());
                        i.putExtra("ServiceType", "Payment");
                        i.putExtra("serviceMethodType", "cardPayment");
                        i.putExtra("identifier", PAN);
                        String e15ServiceID = "000000070167";
                        i.putExtra("serviceId", e15ServiceID);
                        i.putExtra("title", getResources().getString(R.string.title_activity_invoice_payment));
                        // 1 marks a card payment and 2 a wallet payment in the payment_method
                        // extra.
                        i.putExtra("payment_method", 1);
                        i.putExtra("url", getPaymentURL());
                        i.putExtra("json_request", getCardPaymentPartialJSONRequest());
                        // The class and method names are passed as strings, so renaming
                        // prepareCardPaymentResult or this class changes what these extras point
                        // to.
                        i.putExtra("class_name", EInvoiceBill.class.getName());
                        i.putExtra("method_name", "prepareCardPaymentResult");
                        // The PAN becomes the pay-using value shown in the summary.
                        DetailsForPay detailsEInvoiceforPayment = getDetailsForPayPayment(PAN);
                        i.putExtra("details", detailsEInvoiceforPayment);
                        startActivity(i);
                    }
                } else if (this.radioMobilePayment.isChecked()) {

                    // The wallet number is read from the same EditText used for card numbers; the
                    // wallet radio relabels that field.
                    identifier = txtCardNumber.getText().toString();
                    String fullMobileNumber = getFullMobileNumber(identifier);

                    if (checkInvoiceNumber(this, txtInvoiceNumber.getText().toString())
                            && checkAmount(this, txtAmount.getText().toString())
                            && checkMobileWallet(this, identifier)) {

                        Intent i = new Intent(this, Pay.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("method", "performE15");
                        i.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                        i.putExtra("activity", EInvoiceBill.class.getSimpleName());
                        i.putExtra("amount", txtAmount.getText().toString());
                        i.putExtra("ServiceType", "Payment");
                        i.putExtra("serviceMethodType", "cardPayment");
                        i.putExtra("mobileWalletNumber", getFullMobileNumber(identifier));
                        i.putExtra("identifier", identifier);
                        String e15ServiceID = "000000070167";
                        i.putExtra("serviceId", e15ServiceID);
                        i.putExtra("title", getResources().getString(R.string.title_activity_invoice_payment));
                        i.putExtra("payment_method", 2);
                        i.putExtra("url", getPaymentURL());
                        i.putExtra("json_request", getMWPartialJSONRequest());
                        i.putExtra("class_name", EInvoiceBill.class.getName());
                        i.putExtra("method_name", "prepareMWPaymentResult");
                        // The summary shows the normalized full mobile number, while the
                        // identifier extra keeps the raw typed text.
                        DetailsForPay detailsForPayPayment = getDetailsForPayPayment(fullMobileNumber);
                        i.putExtra("details", detailsForPayPayment);
                        startActivity(i);
                    }
                } else {
                    // Reached only when neither radio is checked.
                    showResponseAlert(this, getString(R.string.must_select_one_payment_method));
                }
            } else {
                DetailsForPay detailsForPayInquiry = getDetailsForPayInquiry(PAN);
                Timber.d("Details For Inquiry>> %s", detailsForPayInquiry);
                // The inquiry branch checks that the invoice number is not empty instead of
                // calling checkInvoiceNumber, and does not check any amount.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                if (checkNotEmpty(this, txtInvoiceNumber.getText().toString(),
                        R.string.E15_validation_invoiceNumber_Empty)
                        && checkCard(this, PAN)
                        && checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                    Intent i = new Intent(this, Pay.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("method", "performE15");
                    i.putExtra("pan", PAN);
                    i.putExtra("expDate", expDate);
                    i.putExtra("customerBillerRef", txtInvoiceNumber.getText().toString());
                    i.putExtra("ServiceType", "inquiry");
                    i.putExtra("activity", EInvoiceBill.class.getSimpleName());
                    i.putExtra("serviceMethodType", "cardPayment");
                    i.putExtra("identifier", PAN);
                    String e15ServiceID = "000000070167";
                    i.putExtra("serviceId", e15ServiceID);
                    i.putExtra("title", getResources().getString(R.string.title_activity_invoice_inquiry));
                    i.putExtra("payment_method", 1);
                    // Inquiry requests go to the inquiry URL; both payment branches use
                    // getPaymentURL.
                    i.putExtra("url", getInquiryURL());
                    i.putExtra("json_request", getCardInquiryPartialJSONRequest());
                    i.putExtra("class_name", EInvoiceBill.class.getName());
                    i.putExtra("method_name", "prepareInquiryPaymentResult");
                    DetailsForPay detailsForPayInquiry1 = getDetailsForPayInquiry(PAN);
                    i.putExtra("details", detailsForPayInquiry1);
                    startActivity(i);
                }

            }
        }
    }

    /**
     * Binds the views and sets the default card selection with its listeners. It then picks the
     * mode from the launching Intent and finally loads the static label map the prepare methods
     * depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einvoicebill);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_EInvoice));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextInputLayout invoiceNumberLayout = findViewById(R.id.invoiceNumber_Layout);
        txtInvoiceNumber = findViewById(R.id.invoiceNumber);
        ImageView paymentArrowDown1 = findViewById(R.id.arrowdown);
        paymentArrowDown = findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        // Tapping the arrow opens the saved-card picker for the card and expiry fields.
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetEntities.loadCards(EInvoiceBill.this, txtCardNumber, txtExpDate);
            }
        });

        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);

        txtCardNumber = findViewById(R.id.payment_method);
        // The card field and the service panel start hidden; showInquiry or showPayment reveals
        // them.
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        amount_layout = findViewById(R.id.amount_layout);
        txtAmount = findViewById(R.id.amount);

        EInvoiceService = findViewById(R.id.EInvoiceService);
        EInvoiceService.setVisibility(View.GONE);
        Button continueBtn = findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(this);

        final ImageView infoBtn = findViewById(R.id.help);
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
        // The help dialog is keyed by the same service id string used in the requests.
        infoBtn.setOnClickListener(v -> new HelpMessages()
                .showAlert(EInvoiceBill.this,
                        getResources().getString(R.string.help_closeBTN), "000000070167"));

        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // Input type 0 means no soft keyboard opens. The expiry is set only through the calendar,
        // which opens on tap or on gaining focus.
        txtExpDate.setInputType(0);
        txtExpDate.setOnClickListener(v -> showCalender(EInvoiceBill.this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showCalender(EInvoiceBill.this, txtExpDate);
            }
        });
        // Card is the default method. showPanFields lays out the card inputs before the listeners
        // are attached.
        radioPaymentMethod.check(R.id.radioPanPayment);
        radioPanPayment.setChecked(true);
        showPanFields(this, radioPanPayment, paymentArrowDown,
                paymentMethod_layout, card_expDate_layout,
                txtCardNumber, txtExpDate,
                getResources().getString(R.string.cardNumber));
        // Each radio re-lays out the shared input field when it becomes checked: card shows the
        // card and expiry inputs, wallet shows the wallet number input.
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showPanFields(EInvoiceBill.this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout,
                        txtCardNumber, txtExpDate,
                        getResources().getString(R.string.cardNumber));
            }
        });
        // The wallet layout passes no expiry EditText, only the card number field relabelled as
        // the wallet number.
        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showMobileWalletFields(EInvoiceBill.this, radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout,
                        txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });
        Intent at = getIntent();
        // Arriving from an inquiry pre-fills the amount and invoice number from the results_bundle
        // extra. If that Bundle is absent, extras is null and getString throws.
        if (at.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle extras = at.getBundleExtra("results_bundle");
            txtAmount.setText(extras.getString("amount"));
            txtInvoiceNumber.setText(extras.getString("customerBillerRef"));
            showPayment();
        }
        // Without the from_inquiry extra, isPayment keeps its default of false and the screen
        // opens in inquiry mode.
        if (isPayment) {
            showPayment();
        } else {
            showInquiry();
        }

        // Loaded last, it replaces the shared static map for all instances with labels from this
        // activity's resources.
        responseResourcesStrings = loadResponseStringResources();

    }

    /**
     * Endpoint for invoice inquiry, passed to Pay as the url extra.
     */
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    /**
     * Endpoint shared by the card and wallet payment branches.
     */
    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }
}
