/*
 * Runs the passenger side of a taxi payment as a two-step screen. The first step asks for a phone
 * number. Continue sends a bill inquiry through the JSONExchange service, and the reply comes back
 * as a local broadcast on PASSENGER_RETURN_INTENT to onReceiveBroadcast. A successful inquiry
 * fills the details list, swaps in the amount, card and expiry fields, and sets isPayment so later
 * replies go to the result screen. Pay validates those fields and starts the Pay activity with a
 * card-payment request, naming this class and its static preparePaymentResult, which reads the
 * static label map filled in onCreateView.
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

public class FcarPassenger extends Fragment implements LocalMessenger.OnReceiveBroadcastListener
{
    /**
     * This action is both registered with LocalMessenger and passed to JSONExchange as
     * return_intent, and the two must match for the inquiry reply to reach this fragment.
     */
    public static final String PASSENGER_RETURN_INTENT = "com.solbenix.app.broadcast.main.fcar.passenger";
    public ListView detailsList;
    public TextInputLayout amount_layout, card_expDate_layout,paymentMethod_layout, phone_layout;
    public EditText txtAmount, txtCardNumber,txtExpDate,txtPhone;
    public ImageView paymentArrowDown;
    public ImageView arrowDown;
    /**
     * False during the phone step and true once preparePassengerPaymentLayout has run.
     * passengerInquiryResultToPayment sends every reply after that straight to the result screen,
     * and showInfo sets it back to false.
     */
    public Boolean isPayment = false;
    public ProgressView progressCircle;
    public boolean isRequestSent = false;
    public boolean isResultsReceived = false;
    public LinearLayout fcarService, fcarInquiryResult;
    /**
     * Copied from the card fields when Pay is pressed, because getCardPartialJSONRequest reads
     * these fields rather than the text views.
     */
    public String PAN, expDate;
    /**
     * Static so the static preparePaymentResult can label result fields. It stays null until some
     * instance has run onCreateView, and each new view replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fcar_passenger, container, false);
        detailsList = (ListView) view.findViewById(R.id.detailsList);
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


        // Popup card and expDate
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.GONE);
        paymentArrowDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GetEntities.loadCards(getActivity(), txtCardNumber,txtExpDate);
            }
        });

        // pay using visibility
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = (TextInputLayout) view.findViewById(R.id.card_expDate_layout);
        amount_layout = (TextInputLayout) view.findViewById(R.id.amount_layout);
        txtAmount = (EditText) view.findViewById(R.id.amount);

        //layout Visibility
        fcarService = (LinearLayout) view.findViewById(R.id.fcarService);
        // Both sections start hidden. showInfo, called further down, reveals the phone section
        // again.
        fcarService.setVisibility(View.GONE);
        fcarInquiryResult = (LinearLayout) view.findViewById(R.id.fcarInquiryResult);
        fcarInquiryResult.setVisibility(View.GONE);

        //initialization
        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        // Hints stay empty while the payment fields are hidden. preparePassengerPaymentLayout sets
        // them when the fields are shown.
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);

        // OnClick
        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        // Both buttons share the private onClick, which picks the action by view id.
        continueButton.setOnClickListener(this::onClick);
        Button pay_button = (Button) view.findViewById(R.id.pay_button);
        pay_button.setOnClickListener(this::onClick);


        /* onClick on Date */
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the expiry date is entered only through the
        // calendar picker.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });
        // Gaining focus opens the picker on the first tap into the field. The click listener above
        // handles later taps while the field already has focus.
        txtExpDate.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });

        // Puts the fragment in the phone-entry step and leaves isPayment false.
        showInfo();

        // The map is filled before the broadcast listener is registered, so it exists before any
        // reply can be handled.
        responseResourcesStrings = loadResponseStringResources();

        // The reply to Continue arrives through this registration and is passed to
        // onReceiveBroadcast on this instance.
        LocalMessenger.getInstance().setListener(getContext(), PASSENGER_RETURN_INTENT, this);

        return view;
    }

    /**
     * Maps response field names to localized labels. The map is used when building result Bundles
     * in passengerInquiryResultToPayment and preparePaymentResult.
     */
    private HashMap<String, String> loadResponseStringResources()
    {
        //Json results and its resources as below to be displayed correctly with Property and Value
        HashMap<String, String> resourcesStrings = new HashMap<>();
        resourcesStrings.put("balance", getResources().getString(R.string.mishwar_balance));
        resourcesStrings.put("customerRef", getResources().getString(R.string.common_phone_number));
        resourcesStrings.put("amount", getResources().getString(R.string.amount));
        resourcesStrings.put("fees", getResources().getString(R.string.common_fees));
        resourcesStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        resourcesStrings.put("newBalance", getResources().getString(R.string.Pay_subNewBalance));
        return resourcesStrings;
    }

    private void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.continue_button:
                // Continue checks the network first and then the phone number. If either check
                // fails, it stops without sending a request.
                if (HelperFunctions.isNetworkAvailable())
                {
                    if(!Validation.checkSinglePhone(getContext(),txtPhone.getText().toString())) return;

                    // Hides the soft keyboard from whichever view has focus. With no focused view
                    // there is nothing to hide.
                    View view = getActivity().getCurrentFocus();
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The spinner stays visible until onReceiveBroadcast hides it.
                    progressCircle.setVisibility(View.VISIBLE);
                    // JSONExchange runs as a started service. It receives the endpoint, the
                    // request body, and the action name on which to broadcast the reply.
                    Intent intent = new Intent(getContext(), JSONExchange.class);
                    intent.putExtra("url", getInquiryURL());
                    intent.putExtra("json_request",getInquiryPartialJSONRequest());
                    intent.putExtra("return_intent", PASSENGER_RETURN_INTENT);
                    getActivity().startService(intent);
                    isRequestSent = true;
                } else
                {
                    HelperFunctions.showResponseAlert(getContext(), getResources().getString(R.string.No_InterntConnection));
                    return;
                }
                break;
            case R.id.pay_button:
                //Get the information you need:
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                // Validate the information.
                String phoneString = ExtrasHelper.getPhoneText(txtPhone);
                // The checks run in order: phone, amount, card, expiry. The first one that fails
                // returns without starting Pay.
                if(!Validation.checkSinglePhone(getContext(), phoneString)) return;
                if(!Validation.checkAmount(getContext(), txtAmount.getText().toString())) return;
                if(!Validation.checkCard(getContext(), PAN)) return;
                if(!Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation))
                    return;

                // Card Payment Scenario
                Intent ipin = new Intent(getContext(), Pay.class);
                ipin.putExtra("method", "preparePaymentResult");
                ipin.putExtra("pan", PAN);
                ipin.putExtra("expDate", expDate);
                ipin.putExtra("activity", "FcarTaxi");
                ExtrasHelper.putPaymentExtras(txtAmount, ipin, "amount", "ServiceType", "Payment");
                ipin.putExtra("serviceMethodType", "cardPayment");
                ipin.putExtra("identifier", PAN);
                ipin.putExtra("title", getResources().getString(R.string.title_activity_Fcar_taxi));
                ipin.putExtra("payment_method", 1);
                ipin.putExtra("url", getCardPaymentURL());
                ipin.putExtra("serviceId","000010020157");
                ExtrasHelper.putJsonRequestExtra(ipin, "json_request", getCardPartialJSONRequest(), FcarPassenger.class, "class_name");
                ipin.putExtra("method_name","preparePaymentResult");
                // getDetailsForPayPayment parses the amount text as a double, and it runs only
                // after the amount check above has passed.
                ipin.putExtra("details",getDetailsForPayPayment(PAN));
                startActivity(ipin);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent)
    {
        // Every reply on this action lands here, and the spinner is hidden before the reply is
        // routed.
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        passengerInquiryResultToPayment(results);
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Builds the inquiry body. The full mobile number goes in both customerRef and
     * paymentInfo.phoneNumber, and transactionId is a new random UUID on each call, so two presses
     * of Continue send different ids. If a put fails, the error is logged and null is returned.
     */
    private String getInquiryPartialJSONRequest()
    {
        String phoneString = ExtrasHelper.getPhoneText(txtPhone);
        JSONObject jObj = new JSONObject();
        JSONObject jObj1 = new JSONObject();
        UUID uid = UUID.randomUUID();
        String fullPhone = HelperFunctions.getFullMobileNumber(phoneString);
        String strJObj = null;
        try
        {
            jObj.put("serviceId", "000010020157");
            jObj.put("customerRef", fullPhone);
            jObj.put("transactionId", uid);
            jObj1.put("type", "customer");
            jObj1.put("phoneNumber", fullPhone);
            jObj.put("paymentInfo", jObj1);
            strJObj = jObj.toString();
        } catch (Exception ex)
        {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
        return strJObj;
    }

    /**
     * Reads the text of responseData, parses it again as an object, and takes the name, email and
     * phone from it. A missing field throws JSONException, which is logged; any field not read
     * before the failure stays null and still becomes a row.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonString)
    {
        String head2 = null;
        String head3 = null;
        String ibanId = null;
        try
        {
            JSONObject obj = new JSONObject(jsonString);
            String json_response = obj.getString("responseData");
            JSONObject objj = new JSONObject(json_response);
            head2 = objj.getString("customerName");
            head3 = objj.getString("customerEmail");
            ibanId = objj.getString("customerPhone");
        } catch (JSONException ex) {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }

        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.customer_name));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.email_address));

        // Keys and values pair by index, so both lists are filled in the same order: name, phone,
        // email.
        values.add(head2);
        values.add(ibanId);
        values.add(head3);


        details.setKeys(keys);
        details.setValues(values);

        return details;
    }

    /**
     * Chooses between the two outcomes of a reply. A reply with errorCode, or any reply once
     * isPayment is true, opens PayResultActivity; otherwise the reply is treated as a successful
     * inquiry and the payment step is shown. Text that is not valid JSON is only logged.
     */
    public void passengerInquiryResultToPayment(SyberAppResults results)
    {
        try
        {
            //Check whether there is an error or not
            String jsonString = results.getJsonResults();
            JSONObject obj = new JSONObject(jsonString);

            boolean isError = obj.has("errorCode");
            if (isError || isPayment) // error found, or this is the payment result
            {
                progressCircle.setVisibility(View.GONE);
                Bundle bundle = null;
                /* show the results screen */
                bundle = HelperFunctions.parseBundleResultsJSONPath(jsonString,
                        new String[]{"$.responseData.userName"}, new String[]{"$.customerRef"},
                        new String[]{"$.tranTimestamp"}, responseResourcesStrings);

                // The parsed Bundle is stored on the results object, which is then passed to
                // PayResultActivity as a parcelable extra.
                results.setProcessedResults(bundle);

                Intent intent = new Intent(getContext(), PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", getClass().getCanonicalName());
                intent.putExtra("syberapp_results", results);
                startActivity(intent);
                return;
            }

            // On success, the customer details are listed first, and then the layout switch sets
            // isPayment.
            DetailsForPay detailsForPay = getDetailsFormInquiry(jsonString);
            HelperFunctions.getDetailsFromParcelable(getContext(), detailsList, detailsForPay);
            preparePassengerPaymentLayout();
        } catch (JSONException ex)
        {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
    }

    /**
     * Switches from the phone step to the payment step. It hides the service section, shows the
     * inquiry result together with the amount, card and expiry fields and their hints, and sets
     * isPayment so the next reply is treated as a payment result.
     */
    private void preparePassengerPaymentLayout()
    {
        //Hidden
        fcarService.setVisibility(View.GONE);

        //Shown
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
                // The expiry field is shown only while the card text has at least 16 characters.
                // For example, typing the 16th digit shows it and deleting one hides it again.
                // Every edit of the card text also clears the expiry text.
                if (s.length() >= 16) card_expDate_layout.setVisibility(View.VISIBLE);
                else card_expDate_layout.setVisibility(View.GONE);
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        isPayment = true;
    }


    /**
     * Builds the rows Pay displays: service name, phone, card, amount and fees, paired by index.
     * Fees come from getServiceFees for the service id and the parsed amount, so text such as "50"
     * is looked up as 50.0. Non-numeric text would throw NumberFormatException here.
     */
    private DetailsForPay getDetailsForPayPayment(String PAN)
    {
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        String amount = txtAmount.getText().toString();
        String fees = HelperFunctions.getServiceFees(getContext(),"000010020157", Double.parseDouble(amount));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));


        values.add(getString(R.string.title_activity_Fcar_taxi));
        // The phone row shows the raw field text, while both request bodies send the expanded full
        // mobile number.
        values.add(txtPhone.getText().toString());
        values.add(PAN);
        values.add(amount);
        values.add(fees);

        ExtrasHelper.fillPaymentDetails(details, keys, values, amount, fees);

        return details;
    }

    /**
     * Builds the card payment body from the PAN and expDate fields set in onClick and the amount
     * text as typed. The phone is normalized by preparePhoneNum and expanded to the full number,
     * which goes in both customerRef and paymentInfo.phoneNumber. If a put fails, null is
     * returned.
     */
    private String getCardPartialJSONRequest()
    {
        JSONObject jObj = new JSONObject();
        JSONObject jObj1 = new JSONObject();
        String amount = txtAmount.getText().toString();
        String phoneNumber = Validation.preparePhoneNum(txtPhone.getText().toString());
        String strJObj = null;
        String fullPhone = HelperFunctions.getFullMobileNumber(phoneNumber);
        try
        {
            jObj.put("pan", PAN);
            jObj.put("expDate", expDate);
            jObj.put("amount", amount);
            jObj.put("serviceId", "000010020157");
            jObj.put("authType", "10");
            jObj.put("customerRef", fullPhone);
            jObj1.put("type", "customer");
            jObj1.put("phoneNumber", fullPhone);
            jObj.put("paymentInfo", jObj1);
            strJObj = jObj.toString();
        } catch (Exception ex)
        {
            Timber.e(ex, ex.getMessage(), new Object[0]);
        }
        return strJObj;
    }

    /**
     * Static so it runs without a fragment instance. It formats a payment reply into a Bundle
     * using the label map from the most recently created view, and that map is null if no
     * FcarPassenger view has been created in this process.
     */
    public static Bundle preparePaymentResult(SyberAppResults results)
    {
        Bundle bundle = HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                                        new String[]{"$.responseData.newBalance"}, new String[]{"$.customerRef", "$.amount"},
                                        new String[]{"$.fees", "$.tranTimestamp"}, responseResourcesStrings);

        return bundle;
    }

    /**
     * Shows the phone step. It reveals the service section and phone field, hides the payment
     * fields and clears their hints, and attaches the phone list. It ends by setting isPayment to
     * false, so the next reply is read as an inquiry result again.
     */
    private  void showInfo(){

        //Shown
        fcarService.setVisibility(View.VISIBLE);
        txtPhone.setVisibility(View.VISIBLE);
        phone_layout.setVisibility(View.VISIBLE);
        phone_layout.setHint(getResources().getString(R.string.lemon_passenger_phoneNo));

        //Hidden
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");
        // Popup for phone
        GetEntities.getPhones(getContext(),txtPhone);

        arrowDown.setVisibility(View.VISIBLE);
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is cleared before the saved phones are loaded.
                txtPhone.setText("");
                GetEntities.loadPhones(getActivity(), txtPhone);
            }
        });
        isPayment = false;

    }
}
