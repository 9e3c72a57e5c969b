/*
 * Drives a two-step taxi-driver payment screen: the user first enters a driver phone number, then
 * pays that driver by card. onCreateView hides every input and calls showInfo, which shows only
 * the phone entry. The continue button sends an inquiry to the JSONExchange service, and the reply
 * comes back through LocalMessenger to onReceiveBroadcast. passengerInquiryResultToPayment then
 * either opens the result screen or shows the driver details and the card inputs. The pay button
 * validates the inputs and starts the Pay activity; the static preparePaymentResult later turns
 * the payment reply into a result bundle, using the shared static label map.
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

/**
 * Fragment for the driver payment flow; it receives inquiry replies as a LocalMessenger broadcast
 * listener.
 */
public class EboDriver extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {
    public TextInputLayout phone_layout, amount_layout, card_expDate_layout, paymentMethod_layout;
    public EditText txtPhone, txtAmount, txtCardNumber, txtExpDate;
    public ImageView paymentArrowDown, arrowDown;
    public ProgressView progressCircle;
    public LinearLayout eboService, eboInquiryResult;
    public ListView detailsList;
    /**
     * Card number and expiry date captured from the inputs when pay is pressed;
     * getCardPartialJSONRequest reads them afterwards.
     */
    public String PAN, expDate;
    /**
     * isRequestSent is set once an inquiry service call starts, and isResultsReceived is set on
     * each broadcast.
     */
    public boolean isRequestSent = false, isResultsReceived = false;
    /**
     * Selects how the next broadcast is handled: false while the phone inquiry stage is shown (set
     * by showInfo), true once the payment inputs are shown.
     */
    public Boolean isPayment = false;
    /**
     * Broadcast action passed to JSONExchange as "return_intent" and registered with
     * LocalMessenger, so service replies reach onReceiveBroadcast.
     */
    public static final String PASSENGER_RETURN_INTENT = "com.solbenix.app.broadcast.main.ebo.driver";

    /**
     * Static map from response JSON keys to localized labels, filled in onCreateView; static so
     * that the static preparePaymentResult can use it without an instance.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Driver id taken from the inquiry reply's responseData and sent back as paymentInfo.id in the
     * card request.
     */
    public String iMemberId = null;


    public EboDriver() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared passenger layout, then hides every stage-specific view so that
        // showInfo can decide what becomes visible.
        View view = inflater.inflate(R.layout.fragment_ebotaxi_passenger, container, false);
        detailsList = view.findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        progressCircle = view.findViewById(R.id.progressCircle);
        paymentArrowDown = view.findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = view.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = view.findViewById(R.id.payment_method);
        card_expDate_layout = view.findViewById(R.id.card_expDate_layout);
        txtExpDate = view.findViewById(R.id.edit_card_expDate);
        phone_layout = view.findViewById(R.id.phone_layout);
        txtPhone = view.findViewById(R.id.phone);
        arrowDown = view.findViewById(R.id.arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.GONE);
        // The arrow opens a card picker that fills both the card number and the expiry date
        // fields.
        paymentArrowDown.setOnClickListener(v -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = view.findViewById(R.id.card_expDate_layout);
        amount_layout = view.findViewById(R.id.amount_layout);
        txtAmount = view.findViewById(R.id.amount);
        eboService = view.findViewById(R.id.eboService);
        eboService.setVisibility(View.GONE);
        eboInquiryResult = view.findViewById(R.id.eboInquiryResult);
        eboInquiryResult.setVisibility(View.GONE);
        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        Button btnPay = view.findViewById(R.id.pay_button);
        btnPay.setOnClickListener(this::onClick);
        Button btnContinue = view.findViewById(R.id.continue_button);
        btnContinue.setOnClickListener(this::onClick);
        // The expiry field accepts no typed input (TYPE_NULL), so a date can only be set through
        // the calendar picker, opened by either a click or gaining focus.
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(getContext(), txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });
        // showInfo must run after every view lookup above, because it changes their visibility and
        // sets the phone field's hint.
        showInfo();
        responseResourcesStrings = loadResponseStringResources();
        // Registers for PASSENGER_RETURN_INTENT only after the label map is built, so a reply
        // can't be parsed before the map exists.
        LocalMessenger.getInstance().setListener(getContext(), PASSENGER_RETURN_INTENT, this);
        return view;
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Each reply hides the progress indicator first, whether it turns out to be an inquiry
        // result or a payment result.
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        passengerInquiryResultToPayment(intent.getParcelableExtra("syberapp_results"));
    }

    /**
     * Chooses between the two outcomes of a reply. If the JSON has "errorCode", or the screen is
     * already in the payment stage, the reply goes to PayResultActivity with userName as subtitle,
     * customerRef as details and tranTimestamp as footer. Otherwise it is a successful inquiry:
     * the driver details fill the list and the card inputs are shown. Malformed JSON is only
     * logged.
     */
    public void passengerInquiryResultToPayment(SyberAppResults results) {
        String jsonResults = results.getJsonResults();
        Intent intent;
        try {
            JSONObject resultsJSON = new JSONObject(jsonResults);
            if (resultsJSON.has("errorCode") || isPayment) {
                progressCircle.setVisibility(View.GONE);
                results.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(jsonResults, new String[]{"$.responseData.userName"},
                        new String[]{"$.customerRef"}, new String[]{"$.tranTimestamp"}, responseResourcesStrings));
                intent = new Intent(getContext(), PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", getClass().getCanonicalName());
                intent.putExtra("syberapp_results", results);
                startActivity(intent);
            } else {//InquiryResult
                HelperFunctions.getDetailsFromParcelable(getContext(), detailsList, getDetailsFormInquiry(jsonResults));
                preparePassengerPaymentLayout();
            }
        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
    }

    /**
     * Builds a two-row list of customer name and phone number from responseData, and also stores
     * the driver id. The finally block builds the list even when parsing fails. Values read before
     * the failure stay filled, and later ones stay null; for example, if "phoneNumber" is missing,
     * the name is shown and the phone value is null.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonResults) {
        DetailsForPay details = null;
        JSONObject jsonObject, responseDataObj;
        String responseData, customerName = null, phoneNum = null;
        try {
            jsonObject = new JSONObject(jsonResults);
            responseData = jsonObject.getString("responseData");
            responseDataObj = new JSONObject(responseData);
            customerName = responseDataObj.getString("customerName");
            phoneNum = responseDataObj.getString("phoneNumber");
            iMemberId = responseDataObj.getString("id");
        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        } finally {
            details = new DetailsForPay();
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            keys.add(getString(R.string.customer_name));
            keys.add(getString(R.string.common_phone_number));
            values.add(customerName);
            values.add(phoneNum);
            details.setKeys(keys);
            details.setValues(values);
        }
        return details;
    }

    /**
     * Switches the screen to the payment stage: it hides the phone section, shows the inquiry
     * result and shows the amount, card and expiry inputs with their hints.
     */
    private void preparePassengerPaymentLayout() {
        eboService.setVisibility(View.GONE);
        eboInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        amount_layout.setHint(getResources().getString(R.string.driver_amount));
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows the expiry field only when the card text has at least 16 characters (16 digits
            // shows it, 15 hides it). Any edit also clears the expiry date, so a date picked for
            // one card isn't kept for another.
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
        });
        // Loads the stored cards into the card and expiry inputs after the watcher is attached, so
        // the watcher sees that text too.
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        // Set last, so the next broadcast is routed to the result screen as a payment reply.
        isPayment = true;
    }

    /**
     * Builds the inquiry body: serviceId, the phone number expanded by getFullMobileNumber as
     * customerRef, a fresh random transactionId for each call, and paymentInfo.type "Driver". On
     * any exception it logs and returns null.
     */
    private String getInquiryPartialJSONRequest() {
        String customerRef;
        customerRef = ExtrasHelper.getPhoneText(txtPhone);
        JSONObject jsonRequest = new JSONObject(), inputInfo = new JSONObject();
        String jsonRequestString = null;
        //Add inquiry transaction Id
        UUID uuid = UUID.randomUUID();
        customerRef = HelperFunctions.getFullMobileNumber(customerRef);
        try {
            jsonRequest.put("serviceId", "3B0402");
            jsonRequest.put("customerRef", customerRef);
            jsonRequest.put("transactionId", uuid);
            inputInfo.put("type", "Driver");
            jsonRequest.put("paymentInfo", inputInfo);
            jsonRequestString = jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
        return jsonRequestString;
    }

    /**
     * Builds the card payment body from the PAN and expiry date saved in onClick, the typed
     * amount, authType "10", the phone as customerRef and paymentInfo with type and driver id. The
     * phone is normalised here through Validation.preparePhoneNum, while the inquiry uses
     * ExtrasHelper.getPhoneText. If iMemberId is null, JSONObject.put drops the "id" key.
     */
    private String getCardPartialJSONRequest() {

        JSONObject jsonRequest = new JSONObject(), inputInfo = new JSONObject();
        String jsonRequestString = null;
        String customerRef = Validation.preparePhoneNum(txtPhone.getText().toString());
        customerRef = HelperFunctions.getFullMobileNumber(customerRef);
        try {
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            jsonRequest.put("amount", txtAmount.getText().toString());
            jsonRequest.put("serviceId", "3B0402");
            jsonRequest.put("authType", "10");
            jsonRequest.put("customerRef", customerRef);
            inputInfo.put("type", "Driver");
            inputInfo.put("id", iMemberId);
            jsonRequest.put("paymentInfo", inputInfo);
            jsonRequestString = jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
        return jsonRequestString;
    }

    /**
     * Handles both buttons: continue starts the inquiry and pay starts the payment.
     */
    private void onClick(View v) {
        String phoneNumber;
        int id = v.getId();
        switch (id) {
            case R.id.continue_button: {
                // Without a network it shows an alert and sends nothing.
                if (HelperFunctions.isNetworkAvailable()) {
                    phoneNumber = txtPhone.getText().toString();
                    if (Validation.checkSinglePhone(getContext(), phoneNumber)) {
                        // Hides the soft keyboard, using the focused view's window token, before
                        // the progress indicator appears.
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        progressCircle.setVisibility(View.VISIBLE);
                        // The service gets the URL, the request body and the return action; its
                        // reply later arrives in onReceiveBroadcast.
                        Intent intent = new Intent(getContext(), JSONExchange.class);
                        intent.putExtra("url", getInquiryURL());
                        intent.putExtra("json_request", getInquiryPartialJSONRequest());
                        intent.putExtra("return_intent", PASSENGER_RETURN_INTENT);
                        getActivity().startService(intent);
                        isRequestSent = true;
                    }
                } else {
                    HelperFunctions.showResponseAlert(getContext(), getResources().getString(R.string.No_InterntConnection));
                }
            }
            break;
            case R.id.pay_button: {
                // PAN and expDate are stored in fields before the checks run, because
                // getCardPartialJSONRequest reads those fields rather than the inputs.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                phoneNumber = ExtrasHelper.getPhoneText(txtPhone);
                // Checks run in order: phone, then amount, then card number, then a non-empty
                // expiry date. The && operators stop at the first failure, so nothing is launched.
                if (Validation.checkSinglePhone(getContext(), phoneNumber) && Validation.checkAmount(getContext(), txtAmount.getText().toString())) {
                    if (Validation.checkCard(getContext(), PAN) && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {
                        // Pay receives the request body, the target URL and a confirmation details
                        // list. class_name and method_name point it to the static
                        // preparePaymentResult for building the result.
                        Intent intent = new Intent(getContext(), Pay.class);
                        intent.putExtra("method", "preparePaymentResult");
                        intent.putExtra("pan", PAN);
                        intent.putExtra("expDate", expDate);
                        intent.putExtra("activity", "EboTaxi");
                        intent.putExtra("amount", txtAmount.getText().toString());
                        intent.putExtra("ServiceType", "Payment");
                        intent.putExtra("serviceMethodType", "cardPayment");
                        intent.putExtra("identifier", PAN);
                        intent.putExtra("title", getResources().getString(R.string.title_activity_ebo_taxi));
                        intent.putExtra("payment_method", 1);
                        intent.putExtra("url", getCardPaymentURL());
                        intent.putExtra("serviceId", "3B0402");
                        intent.putExtra("json_request", getCardPartialJSONRequest());
                        intent.putExtra("class_name", EboDriver.class);
                        intent.putExtra("method_name", "preparePaymentResult");
                        intent.putExtra("details", getDetailsForPayPayment(PAN));
                        startActivity(intent);
                    }
                }
            }
            break;
        }
    }

    /**
     * Builds the confirmation rows: service name, phone, payment method (the PAN passed in),
     * amount and the service fee for this service and amount. Double.parseDouble throws
     * NumberFormatException for non-numeric text; this method is reached only after
     * Validation.checkAmount has accepted the amount.
     */
    private DetailsForPay getDetailsForPayPayment(String method) {
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String amountString = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(getContext(), "3B0402", Double.parseDouble(amountString));
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));
        values.add(getString(R.string.title_activity_ebo_taxi));
        values.add(txtPhone.getText().toString());
        values.add(method);
        values.add(amountString);
        values.add(serviceFees);
        ExtrasHelper.fillPaymentDetails(detailsForPay, keys, values, amountString, serviceFees);
        return detailsForPay;
    }

    /**
     * Turns a payment reply into a result bundle, with receiptId as subtitle, customerRef, pan and
     * amount as details, and fees and tranTimestamp as footer. It labels them through the static
     * map, so it depends on onCreateView having run first.
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {
        Bundle resultsBundle;
        String jsonResults = results.getJsonResults();
        String[] subTitleKeys = {"$.responseData.receiptId"};
        String[] detailsKeys = new String[]{"$.customerRef", "$.pan", "$.amount"};
        String[] footerKeys = new String[]{"$.fees",  "$.tranTimestamp"};
        resultsBundle = HelperFunctions.parseBundleResultsJSONPath(jsonResults, subTitleKeys, detailsKeys, footerKeys, responseResourcesStrings);
        return resultsBundle;
    }

    /**
     * Shows the first stage: the phone input with its hint and picker arrow, with the payment
     * inputs hidden and their hints cleared.
     */
    private void showInfo() {
        eboService.setVisibility(View.VISIBLE);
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
        // Fills the phone field from stored phone numbers; the arrow clears the field before
        // opening the phone picker.
        GetEntities.getPhones(getContext(), txtPhone);
        arrowDown.setVisibility(View.VISIBLE);
        arrowDown.setOnClickListener(v -> {
            txtPhone.setText("");
            GetEntities.loadPhones(getActivity(), txtPhone);

        });
        // Resetting this makes the next non-error reply be handled as an inquiry result.
        isPayment = false;
    }

    /**
     * Static so the endpoint can be read without a fragment instance; the inquiry is sent to the
     * bill inquiry endpoint.
     */
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Maps reply JSON keys to localized labels, used by parseBundleResultsJSONPath for both the
     * error result and the payment result.
     */
    private HashMap<String, String> loadResponseStringResources() {

        HashMap<String, String> map = new HashMap<>();
        map.put("balance", getResources().getString(R.string.mishwar_balance));
        map.put("customerRef", getResources().getString(R.string.common_phone_number));
        map.put("amount", getResources().getString(R.string.amount));
        map.put("fees", getResources().getString(R.string.common_fees));
        map.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        map.put("newBalance", getResources().getString(R.string.Pay_subNewBalance));
        return map;
    }
}
