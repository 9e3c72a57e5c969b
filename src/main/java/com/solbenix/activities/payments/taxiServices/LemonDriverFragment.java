/*
 * Runs a two-step taxi driver payment screen: an inquiry on a phone number, then a card payment.
 * onCreateView hides every field, and showInfo then reveals only the phone step. The Continue
 * button sends the inquiry through the JSONExchange service, and the reply arrives as a
 * LocalMessenger broadcast on DRIVER_RETURN_INTENT. onReceiveBroadcast passes it to
 * driverInquiryResultToPayment, which either lists the details and switches to the card layout
 * through preparePaymentLayout or opens PayResultActivity. The Pay button hands a card request to
 * the Pay activity, and the static preparePaymentResult labels the result with the shared
 * responseResourcesStrings map.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.solbenix.utilities.helpers.ExtrasHelper;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LemonDriverFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Maps response field names to localized labels. It stays null until onCreateView runs, and it
     * is refilled on each view creation, so the static preparePaymentResult uses whatever the last
     * created view loaded.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public LinearLayout LemonService, LemonInquiryResult;
    public EditText txtCardNumber, txtAmount, txtPhone;
    public TextInputLayout phone_layout, amount_layout, paymentMethod_layout, card_expDate_layout;
    public ImageView arrowDown, paymentArrowDown;
    public EditText txtExpDate;
    /**
     * Copied from the expiry field on each Pay click and read later by
     * getCardDriverPartialJSONRequest.
     */
    public String expDate;
    public ProgressView progressCircle;
    public ListView detailsList;

    /**
     * Set from the card number field on each Pay click; it goes into the request as "pan" and into
     * the Pay extras as "identifier".
     */
    public String PAN;
    /**
     * False during the phone step and true once preparePaymentLayout runs. It decides both the
     * shape of the card request and how a later inquiry reply is routed.
     */
    public Boolean isPayment = false;
    /**
     * isRequestSent is set when an inquiry service call starts, and isResultsReceived is set when
     * any reply broadcast arrives.
     */
    public boolean isRequestSent = false, isResultsReceived = false;
    /**
     * The same action string is used to register the listener, to unregister it, and as the
     * "return_intent" extra, so the service's reply comes back to this fragment.
     */
    public static final String DRIVER_RETURN_INTENT = "com.solbenix.app.broadcast.main.lemon.driver";

    public LemonDriverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Prepares the JSON request for the driver inquiry
     *
     * @return JSON request data, or null if it could not be built
     */
    private String getInquiryPartialJSONRequest() {
        String phoneNum = ExtrasHelper.getPhoneText(txtPhone);
        JSONObject requestJSONData = new JSONObject();
        JSONObject paymentInfData = new JSONObject();
        // Each call gets a fresh random transactionId, so two inquiries on the same phone carry
        // different ids.
        UUID transactionID = UUID.randomUUID();
        // The phone text is normalized to its full mobile form before it is sent as customerRef.
        phoneNum = HelperFunctions.getFullMobileNumber(phoneNum);
        try {
            requestJSONData.put("serviceId", "010210020101");
            requestJSONData.put("customerRef", phoneNum);
            requestJSONData.put("transactionId", transactionID);
            // paymentInfo is sent as an empty object for the inquiry.
            requestJSONData.put("paymentInfo", paymentInfData);

            return requestJSONData.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * Prepares the JSON request for the card payment
     *
     * @return JSON request data, or null if it could not be built
     */
    private String getCardDriverPartialJSONRequest() {
        JSONObject requestJSONData = new JSONObject();
        JSONObject paymentInfoData = new JSONObject();
        // This path reads the phone through Validation.preparePhoneNum on the raw text, while the
        // inquiry uses ExtrasHelper.getPhoneText. The normalized number is used both as
        // customerRef and as paymentInfo.orderNo.
        String PhoneNum = Validation.preparePhoneNum(txtPhone.getText().toString());
        PhoneNum = HelperFunctions.getFullMobileNumber(PhoneNum);
        try {
            paymentInfoData.put("orderNo", PhoneNum);
            // In the payment step, the card fields pan, expDate, amount and authType are added.
            // Otherwise only serviceId, customerRef and paymentInfo are sent.
            if (isPayment) {
                requestJSONData.put("pan", PAN);
                requestJSONData.put("expDate", expDate);
                requestJSONData.put("amount", txtAmount.getText().toString());
                requestJSONData.put("serviceId", "010210020101");
                requestJSONData.put("authType", "10");
                requestJSONData.put("customerRef", PhoneNum);
                requestJSONData.put("paymentInfo", paymentInfoData);

                return requestJSONData.toString();
            } else {
                requestJSONData.put("serviceId", "010210020101");
                requestJSONData.put("customerRef", PhoneNum);
                requestJSONData.put("paymentInfo", paymentInfoData);

                return requestJSONData.toString();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view first, hides them all, and only then calls showInfo, which makes the
        // phone step visible.
        View v = inflater.inflate(R.layout.fragment_lemon_driver, container, false);

        detailsList = v.findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        progressCircle = v.findViewById(R.id.progressCircle);

        paymentArrowDown = v.findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = v.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = v.findViewById(R.id.payment_method);
        card_expDate_layout = v.findViewById(R.id.card_expDate_layout);
        txtExpDate = v.findViewById(R.id.edit_card_expDate);

        phone_layout = v.findViewById(R.id.phone_layout);
        txtPhone = v.findViewById(R.id.phone);
        arrowDown = (ImageView) v.findViewById(R.id.arrowdown);

        paymentArrowDown.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        // The card arrow opens a picker that fills both the card number and the expiry field.
        paymentArrowDown.setOnClickListener(cardsClick -> {
            GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate);
        });
        txtCardNumber.setVisibility(View.GONE);

        amount_layout = v.findViewById(R.id.amount_layout);
        txtAmount = v.findViewById(R.id.amount);

        LemonService = v.findViewById(R.id.LemonService);
        LemonService.setVisibility(View.GONE);
        LemonInquiryResult = v.findViewById(R.id.LemonInquiryResult);
        LemonInquiryResult.setVisibility(View.GONE);

        // Everything starts hidden, so neither step shows until showInfo or preparePaymentLayout
        // chooses one.
        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);

        Button continueButton = (Button) v.findViewById(R.id.continue_button);
        continueButton.setOnClickListener((v1) -> onClick(v1));

        Button payButton = (Button) v.findViewById(R.id.pay_button);
        payButton.setOnClickListener((v1) -> onClick(v1));

        txtExpDate = (EditText) v.findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the expiry can only be set through the
        // calendar.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(editDatePickerClick -> HelperFunctions.showCalender(getContext(), txtExpDate));

        // The focus listener also opens the calendar when the field gains focus without a click.
        txtExpDate.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused)
                HelperFunctions.showCalender(getContext(), txtExpDate);
        });

        showInfo();

        // This needs the fragment attached, because it reads string resources.
        responseResourcesStrings = loadResponseStringResources();

        // Registers this fragment for inquiry replies; onDestroyView removes the same
        // registration.
        LocalMessenger.getInstance().setListener(getContext(), DRIVER_RETURN_INTENT, this);
        return v;
    }

    /** Removes the listener that onCreateView set, so a late reply no longer reaches this fragment. */
    @Override
    public void onDestroyView() {
        LocalMessenger.getInstance().removeListener(getContext(), DRIVER_RETURN_INTENT);
        super.onDestroyView();
    }


    /**
     * The keys match JSON field names in the responses, so parseBundleResultsJSONPath can show a
     * localized label beside each extracted value.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> returnDataHashMap = new HashMap<>();
        returnDataHashMap.put("balance", getResources().getString(R.string.mishwar_balance));
        returnDataHashMap.put("customerRef", getResources().getString(R.string.common_phone_number));
        returnDataHashMap.put("amount", getResources().getString(R.string.amount));
        returnDataHashMap.put("fees", getResources().getString(R.string.common_fees));
        returnDataHashMap.put("tranTimestamp", getResources().getString(R.string.common_timestamp));

        return returnDataHashMap;
    }

    /**
     * Handles both buttons by view id. Continue starts the inquiry, and Pay validates the inputs
     * and starts the Pay activity.
     */
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                // The network check applies only to the inquiry; the Pay branch does not check
                // here.
                if (HelperFunctions.isNetworkAvailable()) {
                    if (Validation.checkSinglePhone(getContext(), txtPhone.getText().toString())) {

                        // to hide keyboard
                        View currentFocusedView = getActivity().getCurrentFocus();
                        if (currentFocusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                        }

                        // The spinner stays visible until onReceiveBroadcast hides it.
                        progressCircle.setVisibility(View.VISIBLE);

                        // JSONExchange gets the URL, the request body and the return action, and
                        // sends its reply as a broadcast with the "syberapp_results" extra.
                        Intent inquiryIntent = new Intent(getContext(), JSONExchange.class);
                        inquiryIntent.putExtra("url", getInquiryURL());
                        inquiryIntent.putExtra("json_request", getInquiryPartialJSONRequest());
                        inquiryIntent.putExtra("return_intent", DRIVER_RETURN_INTENT);
                        getActivity().startService(inquiryIntent);
                        isRequestSent = true;
                    }
                } else HelperFunctions.showResponseAlert(getContext(),
                        getResources().getString(R.string.No_InterntConnection));
                break;
            case R.id.pay_button:
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                String phone = ExtrasHelper.getPhoneText(txtPhone);
                // The && chain short-circuits: checks run in the order phone, amount, card,
                // expiry, and the first failure stops the rest and blocks navigation.
                if (Validation.checkSinglePhone(getContext(), phone) && Validation.checkAmount(getContext(), txtAmount.getText().toString()) && Validation.checkCard(getContext(), PAN) && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {
                    Intent i = new Intent(getContext(), Pay.class);
                    // "method" and "method_name" both name the static preparePaymentResult below,
                    // and class_name is set to this class, which is where that method lives.
                    i.putExtra("method", "preparePaymentResult");
                    i.putExtra("pan", PAN);
                    i.putExtra("expDate", expDate);
                    i.putExtra("activity", "LemonTaxi");
                    ExtrasHelper.putPaymentExtras(txtAmount, i, "amount", "ServiceType", "Payment");
                    i.putExtra("serviceMethodType", "cardPayment");
                    i.putExtra("identifier", PAN);
                    i.putExtra("title", (getResources().getString(R.string.title_activity_lemon_taxi)));
                    i.putExtra("payment_method", 1);
                    i.putExtra("url", getCardPaymentURL());
                    i.putExtra("serviceId", "010210020101");// service Id
                    // The card request is built here with isPayment already true, so it includes
                    // pan, expDate, amount and authType.
                    ExtrasHelper.putJsonRequestExtra(i, "json_request", getCardDriverPartialJSONRequest(), LemonDriverFragment.class, "class_name");
                    i.putExtra("method_name", "preparePaymentResult");
                    // The PAN is passed as the "pay using" value of the summary.
                    DetailsForPay detailsForPayPayment = getDetailsForPayPayment(PAN);
                    i.putExtra("details", detailsForPayPayment);
                    startActivity(i);
                }
                break;

        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Hides the spinner that the Continue click showed before handing the reply on.
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        SyberAppResults resultsReturned = intent.getParcelableExtra("syberapp_results");
        driverInquiryResultToPayment(resultsReturned);
    }

    /**
     * Shows the inquiry details and switches to the payment layout, or opens the result screen
     * when the response has an error or a payment is already being prepared
     *
     * @param resultsReturned results returned by the inquiry request
     */
    public void driverInquiryResultToPayment(SyberAppResults resultsReturned) {
        String response = resultsReturned.getJsonResults();
        try {
            JSONObject jo = new JSONObject(response);
            // The inquiry view is shown only when the reply has no errorCode and the screen is
            // still in the phone step. For example, a reply carrying errorCode, or any reply after
            // isPayment became true, goes to PayResultActivity instead.
            if (!jo.has("errorCode") && !isPayment) {
                DetailsForPay mishwarDetailsForPay = getDetailsFormInquiry(response);
                HelperFunctions.getDetailsFromParcelable(getContext(), detailsList, mishwarDetailsForPay);
                preparePaymentLayout();
            } else {
                progressCircle.setVisibility(View.GONE);
                String[] primaryKeys = new String[]{"$.responseData.userName"};
                String[] secondaryKeys = new String[]{"$.customerRef"};
                String[] tertiaryKeys = new String[]{"$.tranTimestamp"};
                // Builds the result bundle from three groups of JSON paths: userName first, then
                // customerRef, then tranTimestamp. Fields are labeled through
                // responseResourcesStrings.
                Bundle data = HelperFunctions.parseBundleResultsJSONPath(response, primaryKeys, secondaryKeys, tertiaryKeys, responseResourcesStrings);
                resultsReturned.setProcessedResults(data);
                Intent navigateToDetails = new Intent(getContext(), PayResultActivity.class);
                navigateToDetails.putExtra("from_pay", true);
                // Passes the canonical class name so the result screen knows which fragment sent
                // it.
                navigateToDetails.putExtra("class_name", this.getClass().getCanonicalName());
                navigateToDetails.putExtra("syberapp_results", resultsReturned);
                startActivity(navigateToDetails);
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Swaps the phone panel for the inquiry result panel and shows the amount, card and expiry
     * fields with their hints.
     */
    private void preparePaymentLayout() {
        LemonService.setVisibility(View.GONE);
        LemonInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        amount_layout.setHint(getResources().getString(R.string.driver_amount));
        // Each text change in the card number clears the expiry so a date cannot stay paired with
        // a different card. At 16 or more characters the expiry field is shown; at 15 it is hidden
        // again.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
        // The saved cards are loaded after the watcher is attached.
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        // Set last, so any later inquiry reply goes to the result screen and the card request
        // carries the card fields.
        isPayment = true;
    }


    /**
     * Returns the DetailsForPay object of the SyberAppResults from inquiry
     *
     * @param resultsJSON String with JSON data of results
     * @return DetailsForPay object containing details to be displayed in Payment Activity
     */
    private DetailsForPay getDetailsFormInquiry(String resultsJSON) {
        // A parse failure here, such as a missing responseData, is only logged; the details below
        // are built from the phone field either way.
        try {
            JSONObject jo = new JSONObject(resultsJSON);
            String res = jo.getString("responseData");
            JSONObject ja = new JSONObject(res);
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        // The returned details hold a single row: the phone label paired with the typed phone
        // text.
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> Values = new ArrayList<>();

        keys.add(getString(R.string.common_phone_number));
        Values.add(txtPhone.getText().toString());

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(Values);
        return detailsForPay;
    }


    /**
     * Returns DetailsForPay object to be displayed in PayActivity for the card payment
     *
     * @param resultsJSON card number shown as the payment method
     * @return DetailsForPay object containing details to be displayed in Payment Activity
     */
    private DetailsForPay getDetailsForPayPayment(String resultsJSON) {
        // keys and values are parallel lists, so the label at index i describes the value at index
        // i. The parameter is the card number, shown as the payment method.
        DetailsForPay detailsForPayPayment = new DetailsForPay();
        ArrayList<String> keys, values;
        keys = new ArrayList<>();
        values = new ArrayList<>();
        String amount = txtAmount.getText().toString();
        // parseDouble runs only after Validation.checkAmount has accepted the text in onClick. For
        // amount "100", fees come from getServiceFees with 100.0 and this service id.
        String fees = HelperFunctions.getServiceFees(getContext(), "010210020101", Double.parseDouble(amount));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getResources().getString(R.string.title_activity_lemon_taxi));
        values.add(txtPhone.getText().toString());
        values.add(resultsJSON);
        values.add(amount);
        values.add(fees);

        // The amount and fees are passed again beside the lists, separately from the display rows.
        ExtrasHelper.fillPaymentDetails(detailsForPayPayment, keys, values, amount, fees);

        return detailsForPayPayment;
    }

    /**
     * Extracts the values from the results of the Card Payment to display them in ResultActivity
     *
     * @param resultsReturned SyberAppResults containing the response from server
     * @return A bundle of values extracted from SyberAppResults
     */
    public static Bundle preparePaymentResult(SyberAppResults resultsReturned) {
        // Static, so it can be called with only the results object. It relies on
        // responseResourcesStrings having been filled by a created view.
        String response = resultsReturned.getJsonResults();
        // ReceiptNo and amount are primary, customerRef is secondary, and fees and tranTimestamp
        // are tertiary fields of the result bundle.
        String[] primaryKeys = new String[]{"$.responseData.ReceiptNo", "$.amount"};
        String[] secondaryKeys = new String[]{"$.customerRef"};
        String[] tertiaryKeys = new String[]{"$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(response, primaryKeys, secondaryKeys, tertiaryKeys, responseResourcesStrings);

    }


    /**
     * Shows the phone step: it makes the phone field and its picker visible, hides the card
     * fields, prefills phones, and resets isPayment to false.
     */
    private void showInfo() {
        LemonService.setVisibility(View.VISIBLE);

        txtPhone.setVisibility(View.VISIBLE);
        phone_layout.setVisibility(View.VISIBLE);
        phone_layout.setHint(getResources().getString(R.string.lemon_driver_phoneNo));
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");
        GetEntities.getPhones(getContext(), txtPhone);
        arrowDown.setVisibility(View.VISIBLE);
        // Clears the phone before opening the picker, so the chosen number replaces the old text.
        arrowDown.setOnClickListener(v -> {
            txtPhone.setText("");
            GetEntities.loadPhones(getActivity(), txtPhone);
        });
        isPayment = false;
    }

    /**
     * Static, so the inquiry endpoint can be read without a fragment instance.
     */
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    /**
     * Static, so the payment endpoint can be read without a fragment instance; it is passed to Pay
     * as the "url" extra.
     */
    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;
    }
}
