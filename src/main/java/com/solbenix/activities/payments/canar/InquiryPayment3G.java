/*
 * Runs the 3G tab in one of two modes, chosen in onCreateView from the host activity's intent. In
 * inquiry mode (the default), the continue button validates the input and sends a JSON inquiry to
 * the JSONExchange service. The reply comes back as a LocalMessenger broadcast on RETURN_INTENT
 * and is handed to HelperFunctions.perpareInquiryToPayment. In payment mode, used when the
 * activity was reopened with "from_inquiry", it builds a payment request and starts Pay with the
 * request, the result-method names and a DetailsForPay summary. PAN and expDate are copied from
 * the text fields in onClick, and the request builders read these fields rather than the views.
 */
package com.solbenix.activities.payments.canar;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InquiryPayment3G extends Fragment implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    public EditText subscriberNo;
    public EditText amount;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    /**
     * Copied from the card fields only when the continue button is clicked; until then they hold
     * the values from the previous click, or null.
     */
    public String PAN;
    public String expDate;


    public TextInputLayout amountLayout, subscriberNoLayout, card_expDate_layout, card_number_layout;
    public String className;
    public String methodName;

    public String  contrno;



    public ProgressView progressCircle;
    /**
     * Set to true in onCreateView when the host intent has "from_inquiry"; never set back to
     * false.
     */
    public boolean isPayment = false;
    /**
     * Passed to Validation.checkSinglePhoneCanar3g with every subscriber-number check.
     */
    public String source = "3G";

    public ImageView paymentArrowDown;

    public boolean isResultsReceived = false;

    /**
     * Differs from Canar's map: the total is keyed "totalAmount" rather than "total", and there
     * are no accountKey or receiptId entries.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Action string given to JSONExchange as "return_intent" and registered with LocalMessenger,
     * so the inquiry reply is delivered to onReceiveBroadcast.
     */
    public final static String RETURN_INTENT = "com.solbenix.app.broadcast.main.canar3g";

    /**
     * Builds a four-row summary; the keys and values lists are parallel, so row i is keys[i] with
     * values[i]. The fee comes back as a string and is parsed again, so a non-numeric fee throws
     * NumberFormatException.
     */
    private DetailsForPay getDetailsForPayInquiry(String pan) {
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();


        String serviceId = "000010020127";
        // The inquiry fee is looked up for a bill amount of zero.
        double paybills = Double.parseDouble("0");

        String fees = HelperFunctions.getServiceFees(getContext(),serviceId, paybills);

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.subscriberNo));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_Canar));
        values.add(this.subscriberNo.getText().toString());
        values.add(pan);
        values.add(fees);

        details.setKeys(keys);
        details.setValues(values);

        details.setFees(Double.parseDouble(fees));

        return details;
    }


    /**
     * Five-row summary for the payment. The amount field is parsed twice, for the fee lookup and
     * for setAmount; onClick calls this only after Validation.checkAmount has passed.
     */
    private DetailsForPay getDetailsForPayPayment(String pan) {
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        String serviceId = "000010020127";
        double paybills = Double.parseDouble(amount.getText().toString());
        String fees = HelperFunctions.getServiceFees(getContext(),serviceId, paybills);

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.subscriberNo_result_label));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_Canar));
        values.add(this.subscriberNo.getText().toString());
        values.add(pan);
        values.add(this.amount.getText().toString());
        values.add(fees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(this.amount.getText().toString()));
        details.setFees(Double.parseDouble(fees));

        return details;
    }

    public InquiryPayment3G() {
        // Required empty public constructor
    }

    /**
     * Returns null when the subscriber number fails validation or a put throws. Each call creates
     * a new random transactionId, so onClick's two calls produce two different ids, and only the
     * second request is sent.
     */
    private String getPartialInquiryJSONRequest() {

        JSONObject object = new JSONObject();

        UUID transactionId = UUID.randomUUID();

        String customerRef = subscriberNo.getText().toString();
        if(Validation.checkSinglePhoneCanar3g(getContext(), customerRef, source)){
            try {
                object.put("pan", PAN);
                object.put("expDate", expDate);
                object.put("serviceId", "000010020127");
                object.put("authType", "10");
                object.put("customerRef", customerRef);
                object.put("transactionId",transactionId);

                return object.toString();

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Builds the payment request with the contract number nested under paymentInfo as an integer;
     * for example "12345" becomes 12345. A null or non-numeric contract number makes
     * Integer.valueOf throw NumberFormatException, which is logged here, and the method returns
     * null.
     */
    private String getPartialJSONRequest() {

        JSONObject object = new JSONObject();
        JSONObject paymentInfo = new JSONObject();

        String customerRef = subscriberNo.getText().toString();
        if(Validation.checkSinglePhoneCanar3g(getContext(), customerRef, source)){
            try {

                // getMyData returns Canar's static contractNo, so this throwaway instance only
                // reads the value stored by the running Canar's onCreate.
                Canar canar = new Canar();
                contrno = canar.getMyData();
                paymentInfo.put("contrNo", Integer.valueOf(contrno));
                object.put("pan", PAN);
                object.put("expDate", expDate);
                object.put("amount", this.amount.getText().toString());
                object.put("serviceId", "000010020127");
                object.put("authType", "10");
                object.put("customerRef", customerRef);
                object.put("paymentInfo", paymentInfo);

                return object.toString();

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Both URL accessors are static and return fixed API_URL constants.
     */
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> map = new HashMap<>();
        map.put("customerRef", getResources().getString(R.string.subscriberNo_result_label));
        map.put("amount", getResources().getString(R.string.amount));
        map.put("fees", getResources().getString(R.string.common_fees));
        map.put("tranTimestamp", getResources().getString(R.string.common_timestamp));

        //3G SERVICE STRINGS
        map.put("unBilled", getResources().getString(R.string.Pay_unbilledAmount));
        map.put("totalAmount", getResources().getString(R.string.Pay_totalAmount));
        map.put("lastBillDate", getResources().getString(R.string.Pay_lastbilledDate));
        map.put("contrno", getResources().getString(R.string.Pay_contractNumber));
        map.put("receiptNo", getResources().getString(R.string.Pay_receiptNoHE));
        map.put("customerName", getResources().getString(R.string.Pay_customerName));
        map.put("pan", getResources().getString(R.string.Pan));

        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * The inquiry request is built first, before PAN and expDate are refreshed, and is used here
     * only as a null check on the subscriber number. The && chains stop at the first failing
     * check, so at most one validation message appears per click.
     */
    @Override
    public void onClick(View v) {
        String inquiryRequest = getPartialInquiryJSONRequest();



        // Clicks from any other view are ignored, though the inquiry request above has already
        // been built.
        if(v.getId() ==R.id.continue_button) {
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            String subscNo = subscriberNo.getText().toString();

            if(!isPayment){

                //Check for validation
                if(Validation.checkNotEmpty(getContext(), subscNo, R.string.empty_subscriberNo)&& Validation.checkCard(getContext(), PAN) && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation) && inquiryRequest != null){
                    // The spinner stays visible until onReceiveBroadcast hides it; if no reply
                    // arrives, it keeps spinning.
                    progressCircle.setVisibility(View.VISIBLE);

                    //Make JSON Payload for inquiry
                    Intent serviceIntent = new Intent(getContext(), JSONExchange.class);
                    serviceIntent.putExtra("url", getInquiryURL());
                    // A second build, with fresh field values and a new transactionId; this is the
                    // JSON actually sent.
                    serviceIntent.putExtra("json_request", getPartialInquiryJSONRequest());


                    serviceIntent.putExtra("return_intent", RETURN_INTENT);
                    getActivity().startService(serviceIntent);

                }
            } else{

                //Check for validation
                if(Validation.checkNotEmpty(getContext(), subscNo, R.string.empty_subscriberNo) && Validation.checkAmount(getContext(), amount.getText().toString())&& Validation.checkCard(getContext(), PAN) && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation) && inquiryRequest != null){

                    String paymentRequest = getPartialJSONRequest();
                    // Null here means the contract number could not be parsed, so no payment
                    // screen opens.
                    if (paymentRequest == null) {
                        return;
                    }

                    Intent payIntent = new Intent(getContext(), Pay.class);
                    payIntent.putExtra("method", "preparePayment3GResult");
                    payIntent.putExtra("pan", PAN );
                    payIntent.putExtra("expDate", expDate);
                    payIntent.putExtra("activity", "Canar");
                    payIntent.putExtra("amount", amount.getText().toString());
                    payIntent.putExtra("ServiceType", "Payment");
                    payIntent.putExtra("serviceMethodType", "cardPayment" );
                    payIntent.putExtra("identifier", PAN);
                    payIntent.putExtra("serviceId", "000010020127");
                    payIntent.putExtra("title", getResources().getString(R.string.title_activity_Canar));
                    payIntent.putExtra("payment_method", 1);
                    payIntent.putExtra("url", getPaymentURL());
                    payIntent.putExtra("json_request", paymentRequest);

                    // getContext of an attached fragment is the host activity, so class_name is
                    // the Canar class; method_name points at its static preparePayment3GResult.
                    payIntent.putExtra("class_name", getContext().getClass().getCanonicalName());
                    payIntent.putExtra("method_name", "preparePayment3GResult");
                    payIntent.putExtra("details", getDetailsForPayPayment(PAN));

                    startActivity(payIntent);


                }
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets up the form for inquiry mode by default: the amount field starts hidden and is
        // shown only in payment mode further down.
        View root = inflater.inflate(R.layout.fragment_inquiry_payment3_g, container, false);

        progressCircle = root.findViewById(R.id.progressCircle);
        subscriberNoLayout = (TextInputLayout) root.findViewById(R.id.subscriberNo_layout);
        subscriberNoLayout.setHint(getResources().getString(R.string.subscriberNo));
        subscriberNo = (EditText) root.findViewById(R.id.txt_subscriberNo);
        subscriberNo.setText("");


        amountLayout = (TextInputLayout) root.findViewById(R.id.amount_layout);
        amountLayout.setHint(getResources().getString(R.string.amount));
        amount = (EditText) root.findViewById(R.id.txt_amount);

        amountLayout.setVisibility(View.GONE);


        card_number_layout = (TextInputLayout) root.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) root.findViewById(R.id.payment_method);

        card_number_layout.setVisibility(View.VISIBLE);
        card_number_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setText("");

        card_expDate_layout = (TextInputLayout) root.findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtExpDate = (EditText) root.findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.VISIBLE);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard closed; the expiry date is entered only through the
        // calendar opened on click or on focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });

        txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HelperFunctions.showCalender(getContext(), txtExpDate); //show calendar on focus
                }
            }
        });



        paymentArrowDown = root.findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);


        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetEntities.loadCards(getActivity(),txtCardNumber, txtExpDate);

            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Sixteen or more characters show the expiry field; for example, 15 characters
                // hide it. Every change clears the expiry date, so a date chosen for one card is
                // not sent with another.
                if(s.length()>=16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }else{
                    card_expDate_layout.setVisibility(View.GONE);
                }

                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button continue_button = root.findViewById(R.id.continue_button);
        continue_button.setOnClickListener(this);


        // Payment mode: the amount field is shown and prefilled with "amount" and "phone" from
        // results_bundle; a missing bundle throws NullPointerException.
        Intent prevIntent = getActivity().getIntent();
        if (prevIntent.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle extras = prevIntent.getBundleExtra("results_bundle");
            amountLayout.setVisibility(View.VISIBLE);
            amount.setText(extras.getString("amount"));
            subscriberNo.setText(extras.getString("phone"));
        }



        // The label map must be filled before the listener is registered, because
        // onReceiveBroadcast passes it on with each reply.
        responseResourcesStrings = loadResponseStringResources();

        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);
        return root;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the spinner and passes the inquiry results, Canar's class name, the label map and the
     * 3G service id to perpareInquiryToPayment.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        progressCircle.setVisibility(View.GONE);

        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        HelperFunctions.perpareInquiryToPayment(results, Canar.class.getName(), responseResourcesStrings, "000010020127");

    }




    /**
     * Reads responseData.contractNo into contrno, then builds the display bundle. A missing
     * responseData or contractNo is only printed, and the bundle is still built from the three
     * path groups.
     */
    public Bundle prepareInquiry3GResult(SyberAppResults results) {
        String json = results.getJsonResults();

        try {
            JSONObject responseData = new JSONObject(json).getJSONObject("responseData");
            Timber.d("3GResponseData:: %s", responseData.toString());
            contrno = responseData.getString("contractNo");
        } catch (JSONException je) {
            je.printStackTrace();
        }


        String[] temp = {"$.customerRef"};
        String[] temp2 = {"$.responseData.unBilledAmount", "$.responseData.totalAmount", "$.responseData.contractNo"};
        String[] temp3 = {"$.responseData.lastBillDate", "$.tranTimestamp"};



        return HelperFunctions.parseBundleResultsJSONPath(json, temp, temp2, temp3, responseResourcesStrings);

    }

    /**
     * Unlike prepareInquiry3GResult, a JSONException here skips everything after it, so no bundle
     * is stored and PayResultActivity is not started.
     */
    public void prepareInquiry3GResultToPayment(SyberAppResults results) {
        String json = results.getJsonResults();

        try {
            JSONObject responseData = new JSONObject(json).getJSONObject("responseData");
            Timber.d("3GResponseData:: %s", responseData.toString());

            contrno = responseData.getString("contractNo");
            Log.d("contrno::", contrno);


            String[] temp = {"$.customerRef"};
            String[] temp2 = {"$.responseData.unBilledAmount", "$.responseData.totalAmount", "$.responseData.contractNo"};
            String[] temp3 = {"$.responseData.lastBillDate", "$.tranTimestamp"};


            results.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(json, temp, temp2, temp3, responseResourcesStrings));
            Timber.d("CanarResultClass:: %s", this.getClass().getCanonicalName());
            Timber.d("CanarResultResults: %s", results);
            Timber.d("CanarResultResultss: %s", json);

            // The result object records the host activity's name, while the intent's class_name
            // below records this fragment's class; both pair with the method name
            // "prepareInquiry3GResult".
            results.setClassName(getContext().getClass().getCanonicalName());
            results.setMethodName("prepareInquiry3GResult");

            Intent resultIntent = new Intent(getContext(), PayResultActivity.class);
            resultIntent.putExtra("from_pay", true);
            resultIntent.putExtra("class_name", this.getClass().getCanonicalName());
            resultIntent.putExtra("method_name", "prepareInquiry3GResult");
            resultIntent.putExtra("syberapp_results", results);

            Timber.d("CanarResultResultsIntent: %s", resultIntent.getExtras());
            startActivity(resultIntent);

        } catch (JSONException je) {
            je.printStackTrace();
        }


    }



}
