package com.solbenix.activities.payments.taxiServices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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
 * Taxi passengers module
 */
public class LemonPassengerFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * The string for the URL used to perform the passenger card payment module
     */
    private static final String LEMON_PASSENGER_PAYMENT_URL = API_URL.PAYMENT;
    /**
     * The string for the URL used to perform the passenger inquiry module
     */
    private static final String LEMON_PASSENGER_INQUIRY_URL = API_URL.BILLINQUIRY;
    /**
     * The string for the Intent Action which will be returned by the JSONExchange service.
     * <p>This string should be unique so no other intent action should be equal to this value</p>
     */
    public static final String PASSENGER_RETURN_INTENT = "com.solbenix.app.broadcast.main.lemon.passenger";
    /**
     * Instance of {@link HashMap} contains the insertion mapping of the URL responses flags and elements {@link String} resources
     * <p>This {@link HashMap} which the key is the URL response and value is the appropriate string resource</p>
     */
    public static HashMap<String, String> responseResourcesStrings;
    /** The list view used to display the inquiry details */
    public ListView detailsList;
    public TextInputLayout phone_layout;
    public TextInputLayout paymentMethod_layout;
    public TextInputLayout card_expDate_layout;
    public TextInputLayout amount_layout;
    public EditText txtPhone;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    public EditText txtAmount;
    public ImageView paymentArrowDown;
    public ImageView arrowDown;
    public ProgressView progressCircle;
    /** The string value for the card number, which is used to perform card payment result */
    public String PAN;
    /** The string value for the expiry date, which is used to perform card payment result */
    public String expDate;
    /** The boolean value for determining whether it is payment or not */
    public Boolean isPayment = false;
    /** The boolean value for determining whether request is sent from application or not */
    public boolean isRequestSent = false;
    /** The boolean value for determining whether the service results are received or not */
    public boolean isResultsReceived = false;
    /** The view object for displaying the service input */
    public LinearLayout LemonService;
    /** The view object for displaying the inquiry result */
    public LinearLayout LemonInquiryResult;

    public LemonPassengerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lemon_passenger, container, false);

        /** Initialise the list view which is used to display the inquiry details to the user */
        detailsList = (ListView) view.findViewById(R.id.detailsList);
        // Lets the details list resize with the layout instead of scrolling on its own.
        detailsList.setScrollContainer(true);

        progressCircle = (ProgressView) view.findViewById(R.id.progressCircle);
        paymentArrowDown = (ImageView) view.findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = (TextInputLayout) view.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) view.findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) view.findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) view.findViewById(R.id.edit_card_expDate);

        phone_layout = (TextInputLayout) view.findViewById(R.id.phone_layout);
        txtPhone = (EditText) view.findViewById(R.id.phone);
        arrowDown = (ImageView) view.findViewById(R.id.arrowdown);

        /** Set the Listener to display dialog used to manage registered credit cards on the server
         * onClick on down arrow icon */
        paymentArrowDown.setVisibility(View.GONE);
        txtCardNumber.setVisibility(View.GONE);
        // The arrow fills both the card number and the expiry date from the cards registered on
        // the server. It stays hidden until the payment stage.
        paymentArrowDown.setOnClickListener(v -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        /** Hide the card number */
        txtCardNumber.setVisibility(View.GONE);

        amount_layout = (TextInputLayout) view.findViewById(R.id.amount_layout);
        txtAmount = (EditText) view.findViewById(R.id.amount);

        // Both panels start hidden. showInfo() below then reveals only the inquiry panel, so the
        // screen always opens in the phone-inquiry stage.
        LemonService = (LinearLayout) view.findViewById(R.id.LemonService);
        LemonService.setVisibility(View.GONE);
        LemonInquiryResult = (LinearLayout) view.findViewById(R.id.LemonInquiryResult);
        LemonInquiryResult.setVisibility(View.GONE);

        /** Initialization for Hint */
        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);

        /** Initialise value for Payment Layout */
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);

        Button continue_button = (Button) view.findViewById(R.id.continue_button);
        continue_button.setOnClickListener(this::onClick);

        Button pay_button = (Button) view.findViewById(R.id.pay_button);
        pay_button.setOnClickListener(this::onClick);

        // Set Date Dialog
        txtExpDate = (EditText) view.findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // With no input type, no keyboard appears. The expiry date can only be set through the
        // calendar dialog.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(getContext(), txtExpDate));
        // The field is focusable, so the first tap gives it focus without a click. This listener
        // opens the calendar on that tap, and later taps reach the click listener.
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                HelperFunctions.showCalender(getContext(), txtExpDate);
        });
        // Resets the screen to the inquiry stage and sets isPayment to false. The first broadcast
        // received is therefore handled as an inquiry result.
        showInfo();

        // The map is static, and the static preparePaymentResult reads it. It is only filled once
        // this fragment has created its view. Each new view replaces it.
        responseResourcesStrings = loadResponseStringResources();

        /**
         * Set this Fragment as Listener for the return local message comes from the {@link JSONExchange} Service.
         *
         * @see LocalMessenger
         * @see #onReceiveBroadcast for the processing upon receiving the messages
         */
        LocalMessenger.getInstance().setListener(getContext(), PASSENGER_RETURN_INTENT, this);

        return view;
    }

    /** Removes the listener that onCreateView set, so a late reply no longer reaches this fragment. */
    @Override
    public void onDestroyView() {
        LocalMessenger.getInstance().removeListener(getContext(), PASSENGER_RETURN_INTENT);
        super.onDestroyView();
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                // Without a network, the phone is not validated and an alert is shown instead.
                if (HelperFunctions.isNetworkAvailable()) {
                    if (Validation.checkSinglePhone(getContext(), txtPhone.getText().toString())) {

                        /** To hide the keyboard if it is opened */
                        View viewFocus = getActivity().getCurrentFocus();
                        if (viewFocus != null) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                        }

                        progressCircle.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(getContext(), JSONExchange.class);
                        intent.putExtra("url", getInquiryURL());
                        intent.putExtra("json_request", getInquiryPartialJSONRequest());
                        intent.putExtra("return_intent", PASSENGER_RETURN_INTENT);
                        // The reply comes back asynchronously to onReceiveBroadcast. The progress
                        // circle stays visible until then.
                        getActivity().startService(intent);
                        isRequestSent = true;
                    }
                } else
                    HelperFunctions.showResponseAlert(getContext(), getResources().getString(R.string.No_InterntConnection));
                break;

            case R.id.pay_button:
                /** Check if all inputs are correct */
                String phone;
                // Card number and expiry date are kept in fields because the JSON request builders
                // read them from there rather than from the inputs.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                phone = ExtrasHelper.getPhoneText(txtPhone);
                // The checks short-circuit in this order. Only the first failing check runs, so
                // only its message is shown.
                if (Validation.checkSinglePhone(getContext(), phone) &&
                        Validation.checkAmount(getContext(), txtAmount.getText().toString()) &&
                        Validation.checkCard(getContext(), PAN) &&
                        Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {
                    Intent intent = new Intent(getContext(), Pay.class);
                    intent.putExtra("method", "preparePaymentResult");

                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("activity", "LemonTaxi");
                    ExtrasHelper.putPaymentExtras(txtAmount, intent, "amount", "ServiceType", "Payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("title", getResources().getString(R.string.title_activity_lemon_taxi));

                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", getCardPaymentURL());
                    intent.putExtra("serviceId", "000010020126");
                    // The class and "method_name" let the payment screen call preparePaymentResult
                    // on this class after the payment.
                    ExtrasHelper.putJsonRequestExtra(intent, "json_request", getCardPassengerPartialJSONRequest(), LemonPassengerFragment.class, "class_name");
                    intent.putExtra("method_name", "preparePaymentResult");
                    // This runs only after checkAmount has passed, because the details builder
                    // parses the amount as a number.
                    intent.putExtra("details", getDetailsForPayPayment(PAN));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Get Card Payment partial JSON request
     *
     * @return JSONRequest partial formatted string for passenger card payment
     * @see Pay
     */
    private String getCardPassengerPartialJSONRequest() {
        String JSONRequest;
        JSONObject json = new JSONObject();
        JSONObject paymentInfoObj = new JSONObject();
        String phone = txtPhone.getText().toString();
        // The payment request builds customerRef from the raw phone text, through preparePhoneNum.
        // The inquiry request uses ExtrasHelper.getPhoneText instead.
        String customerRef = HelperFunctions.getFullMobileNumber(Validation.preparePhoneNum(phone));
        try {
            // Only the payment stage sends card, amount and authType. The other branch sends just
            // the service and customer reference.
            if (isPayment) {
                json.put("pan", PAN);
                json.put("expDate", expDate);
                json.put("amount", txtAmount.getText().toString());
                json.put("serviceId", "000010020126");
                json.put("authType", "10");
                json.put("customerRef", customerRef);
                json.put("paymentInfo", paymentInfoObj);

                JSONRequest = json.toString();
            } else {
                json.put("serviceId", "000010020126");
                json.put("customerRef", customerRef);
                json.put("paymentInfo", paymentInfoObj);
                JSONRequest = json.toString();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
            JSONRequest = null;
        }
        return JSONRequest;
    }

    /**
     * Get details for {@link Pay} process
     *
     * @param pan required for process, the card number
     * @return {@link DetailsForPay} which could be entered to the {@link Pay} {@link Intent}
     */
    private DetailsForPay getDetailsForPayPayment(String pan) {
        DetailsForPay details = new DetailsForPay();
        String amount, fees;
        /* Keys for the details list */
        ArrayList<String> keys = new ArrayList<>();
        /* Values for the details list */
        ArrayList<String> values = new ArrayList<>();
        amount = txtAmount.getText().toString();
        // The fee comes back as a string and is round-tripped through a double to normalise its
        // form. For example, "5" becomes "5.0". A non-numeric amount or fee throws
        // NumberFormatException.
        fees = String.valueOf(Double.parseDouble(HelperFunctions.getServiceFees(getContext(), "000010020126", Double.parseDouble(amount))));
        // Keys and values are parallel lists, so their order must match entry for entry.
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_lemon_taxi));
        String phone = txtPhone.getText().toString();
        values.add(phone);
        values.add(pan);
        values.add(amount);
        values.add(fees);
        ExtrasHelper.fillPaymentDetails(details, keys, values, amount, fees);

        return details;
    }

    /**
     * Get Inquiry partial JSON request
     *
     * @return JSONRequest partial formatted string for passenger inquiry
     * @see Pay
     */
    private String getInquiryPartialJSONRequest() {
        String JSONRequest;
        JSONObject json = new JSONObject();
        JSONObject paymentInfoObj = new JSONObject();
        String phone = ExtrasHelper.getPhoneText(txtPhone);
        // A new random transaction id is made for every inquiry, so no two requests share one.
        UUID uuid = UUID.randomUUID();
        String customerRef = HelperFunctions.getFullMobileNumber(phone);
        try {
            json.put("serviceId", "000010020126");
            json.put("customerRef", customerRef);
            json.put("authType", "10");
            // Before any pay click, PAN and expDate are null. A null value in put() leaves the key
            // out of the request.
            json.put("pan", PAN);
            json.put("expDate", expDate);
            json.put("transactionId", uuid);
            json.put("paymentInfo", paymentInfoObj);

            JSONRequest = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
            JSONRequest = null;
        }
        return JSONRequest;
    }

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

        /**
         * Set the {@link TextWatcher} for the card number
         * Show the card expiry date field once the user enters the card number
         */
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The expiry field only shows once at least 16 characters are entered. Any edit to
                // the number clears the expiry date, so a date never stays paired with a different
                // card.
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // clear the expiry date
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        // From here on, every broadcast is treated as a payment outcome and goes straight to the
        // result screen.
        isPayment = true;
    }

    /**
     * Display the phone input for the passenger inquiry before the payment process
     */
    private void showInfo() {

        LemonService.setVisibility(View.VISIBLE);
        txtPhone.setVisibility(View.VISIBLE);
        phone_layout.setVisibility(View.VISIBLE);
        phone_layout.setHint(getResources().getString(R.string.lemon_passenger_phoneNo));

        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");

        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");

        /** Show the phone numbers which are registered on the server for that customer */
        GetEntities.getPhones(getContext(), txtPhone);
        arrowDown.setVisibility(View.VISIBLE);
        arrowDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtPhone.setText("");
                GetEntities.loadPhones(getActivity(), txtPhone);

            }
        });

        // Puts the screen back in inquiry mode. The next reply then fills the details list unless
        // it carries an error code.
        isPayment = false;
    }

    /**
     * Initialize and fill <var>responseResourcesStrings</var> to be used when processing the results
     * <p>This {@link Method}'s consists of list entries, the first parameter in every entry is the json flag using as a key,
     * and the second one is the appropriate string resources. The goal of this {@link Method} is to fill the {@link HashMap}</p>
     *
     * @return {@link HashMap} contains the insertion mapping of the URL responses flags and elements {@link String} resources
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> stringResources = new HashMap<>();
        stringResources.put("balance", getResources().getString(R.string.mishwar_balance));
        stringResources.put("customerRef", getResources().getString(R.string.common_phone_number));

        stringResources.put("amount", getResources().getString(R.string.amount));
        stringResources.put("fees", getResources().getString(R.string.common_fees));
        stringResources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        stringResources.put("receiptId", getResources().getString(R.string.receiptId));
        return stringResources;
    }

    /**
     * Process the {@link SyberAppResults} of the card payment into screen-friendly results
     *
     * @param results encapsulates raw json and user strings for moving across activities
     * @return the processed results
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {
        // The labels come from the static map filled in onCreateView. That map is null if no
        // fragment view has been created yet.
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.responseData.receiptId", "$.amount"}, new String[]{"$.customerRef"},
                new String[]{"$.fees", "$.tranTimestamp"}, responseResourcesStrings);
    }

    /**
     * {@link LemonPassengerFragment} implements the Interface {@link LocalMessenger.OnReceiveBroadcastListener},
     * and register it self as listener using the {@link LocalMessenger#setListener(Context, String, LocalMessenger.OnReceiveBroadcastListener)} Method.
     * {@link #onReceiveBroadcast(Intent)} is the Interface Method overridden, which should contain how to process
     *
     * @see LemonPassengerFragment#onCreateView the Method calls <var>LocalMessenger.getInstance().setListener<var/>
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The spinner is hidden whatever the reply holds, even when parsing it fails later.
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        passengerInquiryResultToPayment(results);
    }

    /**
     * Solve the {@link SyberAppResults} from the {@link JSONExchange} service and add screen-friendly processed results
     *
     * @param results encapsulates raw json and user strings for moving across activities
     */
    public void passengerInquiryResultToPayment(SyberAppResults results) {
        String rawResults = results.getJsonResults();
        try {
            JSONObject jsonResultsObject = new JSONObject(rawResults);
            // An error reply, or any reply during the payment stage, opens the result screen. Only
            // a successful inquiry moves on to the payment layout.
            if (jsonResultsObject.has("errorCode") || isPayment) {
                progressCircle.setVisibility(View.GONE);

                // set processed results
                String[] fullNameKeys = {"$.responseData.fullName"};
                String[] customerRefKeys = {"$.customerRef"};
                String[] timestampKeys = {"$.tranTimestamp"};
                // Labels come from the static map filled in onCreateView.
                HashMap<String, String> responseResourceStrings = LemonPassengerFragment.responseResourcesStrings;
                Bundle processedResults = HelperFunctions.parseBundleResultsJSONPath(rawResults, fullNameKeys, customerRefKeys, timestampKeys, responseResourceStrings);
                results.setProcessedResults(processedResults);

                Intent resultIntent = new Intent(getContext(), PayResultActivity.class);
                resultIntent.putExtra("from_pay", true);
                resultIntent.putExtra("class_name", this.getClass().getCanonicalName());
                resultIntent.putExtra("syberapp_results", results);

                /** skip payment to display result */
                startActivity(resultIntent);

            } else {
                // The inquiry details are shown first, then the layout switches to payment and
                // isPayment becomes true.
                DetailsForPay details = getDetailsFormInquiry(rawResults);
                HelperFunctions.getDetailsFromParcelable(getContext(), detailsList, details);
                preparePaymentLayout();
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * URL for the card payment request
     */
    public static String getCardPaymentURL() {
        return LEMON_PASSENGER_PAYMENT_URL;
    }

    /**
     * URL for the inquiry request
     */
    public static String getInquiryURL() {
        return LEMON_PASSENGER_INQUIRY_URL;
    }

    /**
     * Get details for passsenger inquiry
     *
     * @param rawResults the raw results to extract the details from
     * @return the details to be displayed
     * @see DetailsForPay
     */
    private DetailsForPay getDetailsFormInquiry(String rawResults) {
        /* Declaration for variables */
        String fullName = null, phone = null;
        // If parsing fails, the name and phone stay null, and nulls are still added as values.
        try {
            JSONObject json = new JSONObject(rawResults);
            // "responseData" is read as a string and then parsed a second time as its own object.
            String data = json.getString("responseData");
            Log.d("DATA-->", data);

            JSONObject json1 = new JSONObject(data);
            fullName = json1.getString("fullName");
            phone = json1.getString("mobileNumber");
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        /** Add fields to the {@link DetailsForPay} Keys */
        keys.add(getString(R.string.common_name));
        keys.add(getString(R.string.common_phone_number));

        /** Add values related to the {@link DetailsForPay} Keys */
        values.add(fullName);
        values.add(phone);

        details.setKeys(keys);
        details.setValues(values);

        return details;
    }
}
