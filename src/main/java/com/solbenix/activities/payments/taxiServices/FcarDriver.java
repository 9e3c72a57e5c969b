/*
 * Runs a two-step driver payment screen: the user enters a phone number, Continue sends an inquiry
 * through the JSONExchange service, and the reply comes back as a LocalMessenger broadcast
 * registered under PASSENGER_RETURN_INTENT. onReceiveBroadcast passes the results to
 * passengerInquiryResultToPayment. That method either shows the driver details and switches the
 * layout to card payment, or, for an error reply or any reply in the payment stage, opens
 * PayResultActivity. Pay launches the Pay activity with card data, a JSON request and the method
 * name preparePaymentResult, which formats the payment reply using the static label map filled in
 * onCreateView.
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

public class FcarDriver extends Fragment
                        implements LocalMessenger.OnReceiveBroadcastListener
{
    /**
     * Bound to layout views in onCreateView, so they are null before the view exists.
     */
    public EditText txtCardNumber, txtExpDate, txtAmount, txtPhone;
    public TextInputLayout card_expDate_layout, amount_layout,
    phone_layout, paymentMethod_layout;
    public ImageView paymentArrowDown, arrowDown;
    public LinearLayout fcarService, fcarInquiryResult;
    /**
     * Captured from the card and expiry fields when Pay is clicked, then reused for the request
     * JSON, the extras and the confirmation details.
     */
    public String PAN, expDate;

    /**
     * Boxed flag that is false in the inquiry stage and true once preparePassengerPaymentLayout
     * has run; the constructor sets it so the booleanValue() call in
     * passengerInquiryResultToPayment never unboxes null.
     */
    public Boolean isPayment;
    public ListView detailsList;
    public ProgressView progressCircle;

    /**
     * The same action string is sent to JSONExchange as return_intent and registered with
     * LocalMessenger, so the two must match for the inquiry reply to arrive.
     */
    public static final String PASSENGER_RETURN_INTENT = "com.solbenix.app.broadcast.main.fcar.driver";

    /**
     * isRequestSent is set when an inquiry is started and isResultsReceived when a broadcast
     * arrives; neither is read in this class.
     */
    public boolean isRequestSent, isResultsReceived;

    /**
     * Static so the static preparePaymentResult can reach the labels; it is filled in onCreateView
     * and stays null until a view has been created, and every instance shares it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public FcarDriver()
    {
        isPayment = false;
        isRequestSent = isResultsReceived = false;
    }

    /**
     * Builds the card payment body: pan, expDate, the amount exactly as typed, the fixed service
     * id, authType "10", customerRef, and a nested paymentInfo object with type driver. If any put
     * throws, the error is logged and null is returned.
     */
    private String getCardPartialJSONRequest()
    {
        String jsonRequest = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectData = new JSONObject();
        // The phone is prepared with Validation.preparePhoneNum before expansion, while the
        // inquiry request reads it through ExtrasHelper.getPhoneText.
        String fullPhone = HelperFunctions.getFullMobileNumber(
                Validation.preparePhoneNum(txtPhone.getText().toString()));

        try
        {
            String amount = txtAmount.getText().toString();

            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", amount);
            jsonObject.put("serviceId", "000010020157");
            jsonObject.put("authType", "10");
            jsonObject.put("customerRef", fullPhone);

            jsonObjectData.put("type", "driver");
            jsonObjectData.put("phoneNumber", fullPhone);

            jsonObject.put("paymentInfo", jsonObjectData);

            jsonRequest = jsonObject.toString();
        }
        catch (Exception e)
        {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    /**
     * Builds the inquiry body with the fixed service id, the full phone as customerRef and as
     * paymentInfo.phoneNumber, and a fresh random transactionId on every call. Returns null if
     * building fails.
     */
    private String getInquiryPartialJSONRequest()
    {
        String phone = ExtrasHelper.getPhoneText(txtPhone);
        String jsonRequest = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectData = new JSONObject();
        UUID uuid = UUID.randomUUID();
        String fullPhone = HelperFunctions.getFullMobileNumber(phone);

        try
        {
            jsonObject.put("serviceId", "000010020157");
            jsonObject.put("customerRef", fullPhone);
            jsonObject.put("transactionId", uuid);

            jsonObjectData.put("type", "driver");
            jsonObjectData.put("phoneNumber", fullPhone);

            jsonObject.put("paymentInfo", jsonObjectData);

            jsonRequest = jsonObject.toString();
        }
        catch (Exception e)
        {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    /**
     * Builds the confirmation details for the Pay screen as five label/value pairs whose positions
     * must line up. onClick passes the PAN as paymentName, so it appears as the "pay using" value.
     */
    private DetailsForPay getDetailsForPayPayment(String paymentName)
    {
        DetailsForPay detailsForPayment = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String amount = txtAmount.getText().toString();
        // Double.parseDouble throws on an empty or non-numeric amount; onClick only calls this
        // after Validation.checkAmount has passed.
        String fees = HelperFunctions.getServiceFees
                (getContext(), "000010020157", Double.parseDouble(amount));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_Fcar_taxi));
        values.add(txtPhone.getText().toString());
        values.add(paymentName);
        values.add(amount);
        values.add(fees);

        ExtrasHelper.fillPaymentDetails(detailsForPayment, keys, values, amount, fees);

        return detailsForPayment;
    }

    /**
     * Parses a successful inquiry reply. responseData is read as a string and parsed a second
     * time, then driverName, driverEmail and driverPhone are taken from it. On a JSONException the
     * fields read so far keep their values and the rest stay null. For example, if driverEmail is
     * missing, name is set and both email and phone stay null.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonResponse)
    {
        String name = null;
        String email = null;
        String phone = null;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String responseData = jsonObject.getString("responseData");
            jsonObject = new JSONObject(responseData);

            name = jsonObject.getString("driverName");
            email = jsonObject.getString("driverEmail");
            phone = jsonObject.getString("driverPhone");
        }
        catch (JSONException e)
        {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();


        // The key order name, phone, email matches the value order added below.
        keys.add(getString(R.string.customer_name));

        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.email_address));

        values.add(name);
        values.add(phone);
        values.add(email);

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);

        return detailsForPay;
    }

    /**
     * Maps reply field names to display labels for HelperFunctions.parseBundleResultsJSONPath,
     * used both for inquiry errors and for payment results.
     */
    private HashMap<String, String> loadResponseStringResources()
    {
        HashMap<String, String> resources = new HashMap<>();

        resources.put("balance", getResources().getString(R.string.mishwar_balance));
        resources.put("customerRef", getResources().getString(R.string.common_phone_number));
        resources.put("amount", getResources().getString(R.string.amount));

        resources.put("fees", getResources().getString(R.string.common_fees));
        resources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        resources.put("newBalance", getResources().getString(R.string.Pay_subNewBalance));

        return resources;
    }

    /**
     * Shared click handler for the Continue and Pay buttons, attached in onCreateView.
     */
    private void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.continue_button:
                // Continue requires network access first, then a valid phone; an invalid phone
                // sends nothing.
                if (HelperFunctions.isNetworkAvailable())
                {
                    if (Validation.checkSinglePhone(getContext(), txtPhone.getText()
                            .toString()))
                    {
                        // Hides the keyboard using the focused view's window token, and skips this
                        // when nothing has focus.
                        View view = getActivity().getCurrentFocus();
                        if (view != null)
                        {
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // The spinner stays visible until onReceiveBroadcast hides it.
                        progressCircle.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(getContext(), JSONExchange.class);
                        intent.putExtra("url", FcarDriver.getInquiryURL());
                        intent.putExtra("json_request", getInquiryPartialJSONRequest());
                        intent.putExtra("return_intent", FcarDriver.PASSENGER_RETURN_INTENT);
                        getActivity().startService(intent);
                        // Set only after startService, so it marks an inquiry that has actually
                        // been dispatched.
                        isRequestSent = true;
                    }
                }
                else
                {
                    HelperFunctions.showResponseAlert
                            (getContext(), getResources().getString(R.string.No_InterntConnection));
                }
                break;

            case R.id.pay_button:
                // PAN and expDate are stored in fields before validation, so they hold the latest
                // input even when a check fails.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                String phone = ExtrasHelper.getPhoneText(txtPhone);

                // The checks run in order phone, amount, card, expiry, and the first one that
                // fails stops the chain, so later checks are not run.
                if (Validation.checkSinglePhone(getContext(), phone))
                    if (Validation.checkAmount(getContext(),txtAmount.getText().toString()))
                        if (Validation.checkCard(getContext(),PAN))
                            if (Validation.
                                    checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation))
                            {
                                // The Pay activity gets the payment URL, the JSON body, and this
                                // class plus the method name preparePaymentResult for formatting
                                // its result.
                                Intent intent = new Intent(getContext(), Pay.class);
                                intent.putExtra("method","preparePaymentResult");
                                intent.putExtra("pan", PAN);
                                intent.putExtra("expDate", expDate);
                                intent.putExtra("activity", "FcarTaxi");

                                ExtrasHelper.putPaymentExtras(txtAmount,intent,"amount","ServiceType","Payment");

                                intent.putExtra("serviceMethodType","cardPayment");
                                intent.putExtra("identifier", PAN);
                                intent.putExtra("title", getResources().getString(R.string.title_activity_Fcar_taxi));

                                intent.putExtra("payment_method",1);
                                intent.putExtra("url",getCardPaymentURL());
                                intent.putExtra("serviceId", "000010020157");

                                ExtrasHelper.putJsonRequestExtra(intent,
                                        "json_request",getCardPartialJSONRequest(),FcarDriver.class,"class_name");

                                intent.putExtra("method_name","preparePaymentResult");

                                intent.putExtra("details",getDetailsForPayPayment(PAN));
                                startActivity(intent);
                            }
                break;
        }
    }

    /**
     * Sets up the inquiry stage: only the phone section is shown, while the amount, card and
     * expiry fields are hidden and their hints cleared. GetEntities fills the phone field, and the
     * arrow clears it and opens phone selection. isPayment is reset to false, so the next reply is
     * treated as an inquiry.
     */
    private void showInfo()
    {
        fcarService.setVisibility(View.VISIBLE);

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
        arrowDown.setOnClickListener(v ->
        {
            txtPhone.setText("");
            GetEntities.loadPhones(getActivity(), txtPhone);
        });

        isPayment = false;
    }

    /**
     * Switches to the payment stage after a successful inquiry: the phone section is hidden and
     * the inquiry result, amount, card and expiry fields are shown. Each call attaches another
     * TextWatcher to the card field.
     */
    private void preparePassengerPaymentLayout()
    {
        fcarService.setVisibility(View.GONE);
        fcarInquiryResult.setVisibility(View.VISIBLE);

        txtAmount.setVisibility(View.VISIBLE);
        amount_layout.setHint(getResources().getString(R.string.driver_amount));
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        txtCardNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The expiry field appears only once the card text reaches 16 characters, and
                // every edit clears the expiry. For example, deleting one digit of a 16-digit card
                // drops the length to 15, which hides the expiry and empties it.
                if (s.length() >= 16)
                    card_expDate_layout.setVisibility(View.VISIBLE);
                else
                    card_expDate_layout.setVisibility(View.GONE);
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        // From here on, any reply routed through passengerInquiryResultToPayment goes to the
        // result screen.
        isPayment = true;
    }

    /**
     * Static accessors returning the inquiry and payment endpoints from API_URL.
     */
    public static String getInquiryURL()
    {
        return API_URL.BILLINQUIRY;
    }

    public static String getCardPaymentURL()
    {
        return API_URL.PAYMENT;
    }

    /**
     * Routes a JSONExchange reply. A reply containing errorCode, or any reply while isPayment is
     * true, is parsed into a bundle and shown in PayResultActivity. Otherwise it is treated as a
     * successful inquiry, so the driver details fill detailsList and the payment layout is shown.
     * Malformed JSON is only logged.
     */
    public void passengerInquiryResultToPayment(SyberAppResults results)
    {
        String jsonResults = results.getJsonResults();
        JSONObject jsonObject;

        try
        {
            jsonObject = new JSONObject(jsonResults);
            // errorCode is checked first, so a failed inquiry goes to the result screen instead of
            // the details list.
            if(jsonObject.has("errorCode") ||isPayment.booleanValue())
            {
                progressCircle.setVisibility(View.GONE);
                // Extracts responseData.userName, customerRef and tranTimestamp into three groups,
                // labelled through responseResourcesStrings.
                results
                        .setProcessedResults
                                (HelperFunctions.parseBundleResultsJSONPath
                                        (jsonResults,
                                                new String[]{"$.responseData.userName"},
                                                new String[]{"$.customerRef"},
                                                new String[]{"$.tranTimestamp"},
                                                responseResourcesStrings));

                Intent intent = new Intent(getContext(), PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", getClass().getCanonicalName());
                intent.putExtra("syberapp_results", results);

                startActivity(intent);
            }
            else
            {
                DetailsForPay detailsForPay = getDetailsFormInquiry(jsonResults);
                HelperFunctions.getDetailsFromParcelable(getContext(),
                        detailsList, detailsForPay);
                preparePassengerPaymentLayout();
            }
        }
        catch (JSONException e)
        {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Formats a payment reply without an instance: responseData.newBalance is extracted,
     * customerRef and amount go in the second group, and fees and tranTimestamp go in the third.
     * It relies on responseResourcesStrings having been loaded by onCreateView.
     */
    public static Bundle preparePaymentResult(SyberAppResults results)
    {
        String jsonResults = results.getJsonResults();
        String [] jsonPathToExtract = new String[]{"$.responseData.newBalance"};
        String [] greenJsonPath = new String[]{"$.customerRef", "$.amount"};
        String [] redJsonPath = new String[]{"$.fees", "$.tranTimestamp"};

        return HelperFunctions.parseBundleResultsJSONPath(jsonResults, jsonPathToExtract,
                                                        greenJsonPath, redJsonPath, responseResourcesStrings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, hides every section, and wires the buttons and expiry picker. It then calls
     * showInfo to reveal the inquiry stage, loads the label map, and registers for the inquiry
     * broadcast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fcar_passenger, container, false);

        detailsList = (ListView) view.findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        progressCircle = (ProgressView)view.findViewById(R.id.progressCircle);
        paymentArrowDown = (ImageView)view.findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = (TextInputLayout)view.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) view.findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) view.findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText)view.findViewById(R.id.edit_card_expDate);
        phone_layout = (TextInputLayout) view.findViewById(R.id.phone_layout);
        txtPhone = (EditText)view.findViewById(R.id.phone);
        arrowDown = (ImageView) view.findViewById(R.id.arrowdown);

        // The arrow is made visible here but hidden again below; its click listener stays attached
        // and opens card selection for the card and expiry fields.
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.GONE);
        paymentArrowDown.setOnClickListener(
                (v ->
                        GetEntities.loadCards(getActivity(),txtCardNumber,txtExpDate)
                ));

        txtCardNumber.setVisibility(View.GONE);
        // Looks up the same expiry layout that was already bound above.
        card_expDate_layout = (TextInputLayout)view.findViewById(R.id.card_expDate_layout);
        amount_layout = (TextInputLayout)view.findViewById(R.id.amount_layout);
        txtAmount = (EditText)view.findViewById(R.id.amount);
        fcarService = (LinearLayout) view.findViewById(R.id.fcarService);
        fcarInquiryResult = (LinearLayout)view.findViewById(R.id.fcarInquiryResult);
        fcarService.setVisibility(View.GONE);
        fcarInquiryResult.setVisibility(View.GONE);

        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);

        Button btnContinue = (Button) view.findViewById(R.id.continue_button);
        btnContinue.setOnClickListener(this::onClick);
        Button btnPay = (Button) view.findViewById(R.id.pay_button);
        btnPay.setOnClickListener(this::onClick);

        // TYPE_NULL keeps the soft keyboard from opening, so the expiry is chosen through the
        // calendar on click or when the field gains focus.
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(getContext(), txtExpDate));

        txtExpDate.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus)
                HelperFunctions.showCalender(getContext(), txtExpDate);
        });

        // Must run after all views are bound, since it changes their visibility and hints.
        showInfo();
        responseResourcesStrings = loadResponseStringResources();
        // Registered after progressCircle is bound, because the broadcast handler uses it.
        LocalMessenger.getInstance().setListener(getContext(),PASSENGER_RETURN_INTENT, this);

        return view;
    }

    /**
     * Marks the reply as received, hides the spinner, takes the results parcel from the
     * syberapp_results extra and hands it to the router.
     */
    @Override
    public void onReceiveBroadcast(Intent intent)
    {
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        passengerInquiryResultToPayment(results);
    }
}
