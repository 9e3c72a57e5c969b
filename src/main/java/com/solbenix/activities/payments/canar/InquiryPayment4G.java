/*
 * Fragment that takes a subscriber number and card, first sends a bill inquiry to a background
 * JSON service, then hands a payment to the Pay activity. It runs in inquiry mode by default and
 * switches to payment mode when the host activity's intent carries "from_inquiry", which also
 * fills the amount and phone fields. In inquiry mode, onClick starts JSONExchange with a request
 * from getPartialInquiryJSONRequest. The reply arrives through LocalMessenger at
 * onReceiveBroadcast, which passes it on with the static label map from
 * loadResponseStringResources.
 */
package com.solbenix.activities.payments.canar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.solbenix.utilities.helpers.ExtrasHelper;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryPayment4G extends Fragment implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Action string used twice: sent to the service as "return_intent" and registered with
     * LocalMessenger in onCreateView, so the inquiry reply reaches onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.canar4g";
    /**
     * Static, so whatever reads it sees the map from the most recent onCreateView of any instance.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public EditText subscriberNo, txtCardNumber, txtExpDate, amount;
    public TextInputLayout card_number_layout, subscriberNoLayout, amountLayout, card_expDate_layout;
    public ImageView help, paymentArrowDown;
    public String expDate;
    public ProgressView progressCircle;
    /**
     * Passed to the phone validator so it checks the number against the 4G rules.
     */
    public String source = "4G";
    /**
     * Selects the branch in onClick; set to true only in onCreateView when the activity intent has
     * "from_inquiry".
     */
    public boolean isPayment = false;
    /**
     * Filled from the card field at each continue click; null until the first click.
     */
    public String PAN;

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Builds the inquiry summary as two parallel lists, where keys.get(i) labels values.get(i).
     * Fees are looked up for an amount of 0 and parsed back into a double.
     */
    private DetailsForPay getDetailsForPayInquiry(String cardType) {
        DetailsForPay data = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String pServiceNumber = "000010020128";
        String fees = HelperFunctions.getServiceFees(getContext(), pServiceNumber, Double.parseDouble("0"));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.subscriberNo_result_label));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_Canar));
        values.add(subscriberNo.getText().toString());
        values.add(cardType);
        values.add(fees);

        data.setKeys(keys);
        data.setValues(values);
        data.setFees(Double.parseDouble(fees));

        return data;
    }

    /**
     * Same layout as the inquiry summary plus an amount row. Because the amount is parsed with
     * Double.parseDouble, the caller must pass checkAmount first, or a bad value throws
     * NumberFormatException.
     */
    private DetailsForPay getDetailsForPayPayment(String cardType) {
        DetailsForPay data = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String pServiceNumber = "000010020128";
        // Fees depend on the entered amount, so they are computed here and not shared with the
        // inquiry summary.
        String fees = HelperFunctions.getServiceFees(getContext(), pServiceNumber, Double.parseDouble(amount.getText().toString()));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.subscriberNo_result_label));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_Canar));
        values.add(subscriberNo.getText().toString());
        values.add(cardType);
        values.add(amount.getText().toString());
        values.add(fees);

        data.setKeys(keys);
        data.setValues(values);
        data.setAmount(Double.parseDouble(amount.getText().toString()));
        data.setFees(Double.parseDouble(fees));

        return data;
    }

    /**
     * Returns null when the phone number fails validation, so null doubles as a validation result
     * for callers.
     */
    private String getPartialInquiryJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        // A new random id is drawn on each call, so calling this twice gives two different
        // transactionIds.
        UUID uuid = UUID.randomUUID();
        String pServiceNumber = "000010020128";
        String pAuthType = "10";
        String customerRef = ExtrasHelper.getPhoneText(subscriberNo);

        if (Validation.checkSinglePhoneCanar3g(getContext(), customerRef, source)) {
            try {
                jsonObject.put("transactionId", uuid);
                jsonObject.put("pan", PAN);
                jsonObject.put("expDate", expDate);
                jsonObject.put("serviceId", pServiceNumber);
                jsonObject.put("authType", pAuthType);
                jsonObject.put("customerRef", customerRef);
                return jsonObject.toString();
            } catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        }

        return null;
    }

    /**
     * Payment body without a transactionId; like the inquiry builder, it returns null when the
     * phone check fails or a put throws.
     */
    private String getPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();

        String pServiceNumber = "000010020128";
        String pAuthType = "10";
        String customerRef = ExtrasHelper.getPhoneText(subscriberNo);

        if (Validation.checkSinglePhoneCanar3g(getContext(), customerRef, source)) {
            try {
                jsonObject.put("pan", PAN);
                jsonObject.put("expDate", expDate);
                jsonObject.put("amount", amount.getText().toString());
                jsonObject.put("serviceId", pServiceNumber);
                jsonObject.put("authType", pAuthType);
                jsonObject.put("customerRef", customerRef);
                return jsonObject.toString();
            } catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        }

        return null;
    }

    /**
     * Maps response JSON field names such as "contrno" or "unBilled" to localized labels used when
     * the inquiry result is displayed.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resourceStringsMap = new HashMap<>();

        resourceStringsMap.put("customerRef", getResources().getString(R.string.subscriberNo_result_label));
        resourceStringsMap.put("amount", getResources().getString(R.string.amount));
        resourceStringsMap.put("fees", getResources().getString(R.string.common_fees));
        resourceStringsMap.put("tranTimestamp", getResources().getString(R.string.common_timestamp));

        resourceStringsMap.put("unBilled", getResources().getString(R.string.Pay_unbilledAmount));
        resourceStringsMap.put("total", getResources().getString(R.string.Pay_totalAmount));
        resourceStringsMap.put("lastBillDate", getResources().getString(R.string.Pay_lastbilledDate));
        resourceStringsMap.put("contrno", getResources().getString(R.string.Pay_contractNumber));
        resourceStringsMap.put("receiptNo", getResources().getString(R.string.Pay_receiptNoHE));
        return resourceStringsMap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Built before PAN and expDate are refreshed below, so it may hold the previous click's
        // card data. Here only its null/non-null status (the phone check) is used. The payment
        // branch rebuilds the request after the refresh.
        String json = getPartialJSONRequest();

        if (v.getId() == R.id.continue_button) {
            // Card and expiry are read into fields, not locals, because both request builders read
            // PAN and expDate.
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            String txtSubscriberNo = subscriberNo.getText().toString();
            // Inquiry mode checks subscriber, card and expiry; payment mode also checks the
            // amount. The && chains stop at the first failing check.
            if (!isPayment) {
                if (Validation.checkNotEmpty(getContext(), txtSubscriberNo, R.string.empty_subscriberNo) &&
                        Validation.checkCard(getContext(), PAN) && Validation.checkNotEmpty(getContext(), expDate,
                        R.string.Card_Add_date_Validation) && json != null) {
                    // Progress stays visible until onReceiveBroadcast hides it.
                    progressCircle.setVisibility(View.VISIBLE);

                    Intent intent = new Intent(getContext(), JSONExchange.class);
                    intent.putExtra("url", getInquiryURL());
                    intent.putExtra("json_request", getPartialInquiryJSONRequest());
                    intent.putExtra("return_intent", RETURN_INTENT);
                    // The service receives the URL, the body and the return action; the result
                    // comes back asynchronously through LocalMessenger.
                    getActivity().startService(intent);
                }
            } else {
                // checkAmount sits ahead of the detail builder on purpose, because
                // getDetailsForPayPayment parses the amount text.
                if (Validation.checkNotEmpty(getContext(), txtSubscriberNo, R.string.empty_subscriberNo) &&
                        Validation.checkAmount(getContext(), amount.getText().toString()) && Validation.checkCard(getContext(), PAN)
                        && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation) && json != null) {
                    Intent intent = new Intent(getContext(), Pay.class);
                    intent.putExtra("method", "preparePaymentResult");
                    intent.putExtra("pan", PAN);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("activity", "Canar");
                    ExtrasHelper.putPaymentExtras(amount, intent, "amount", "ServiceType", "Payment");
                    intent.putExtra("serviceMethodType", "cardPayment");
                    intent.putExtra("identifier", PAN);
                    intent.putExtra("serviceId", "000010020128");
                    intent.putExtra("title", getResources().getString(R.string.title_activity_Canar));
                    intent.putExtra("payment_method", 1);
                    intent.putExtra("url", getPaymentURL());
                    // The request is rebuilt here, after PAN and expDate were refreshed, so it
                    // carries the card just entered.
                    intent.putExtra("json_request", getPartialJSONRequest());
                    intent.putExtra("class_name", getContext().getClass().getCanonicalName());
                    intent.putExtra("method_name", "preparePaymentResult");
                    // The PAN is passed as the "pay using" value, so the summary shows the card
                    // number itself.
                    intent.putExtra("details", getDetailsForPayPayment(PAN));

                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view is looked up and configured in turn. The continue button, the mode switch and
        // the broadcast listener are set up last, after every field exists.
        View view = inflater.inflate(R.layout.fragment_payment4_g, container, false);
        subscriberNoLayout = view.findViewById(R.id.subscriberNo_layout);
        subscriberNoLayout.setHint(getResources().getString(R.string.subscriberNo4G));
        subscriberNo = view.findViewById(R.id.txt_subscriberNo);
        subscriberNo.setText("");
        progressCircle = view.findViewById(R.id.progressCircle);
        amountLayout = view.findViewById(R.id.amount_layout);
        amountLayout.setHint(getResources().getString(R.string.amount));
        amount = view.findViewById(R.id.txt_amount);
        // The amount is hidden in inquiry mode and shown again below only when the fragment opens
        // in payment mode.
        amountLayout.setVisibility(View.GONE);

        card_number_layout = view.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (view.findViewById(R.id.payment_method));
        card_number_layout.setVisibility(View.VISIBLE);
        card_number_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setText("");
        card_expDate_layout = view.findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtExpDate = view.findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.VISIBLE);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // Input type 0 keeps the soft keyboard from opening, so the date can only be set through
        // the calendar picker.
        txtExpDate.setInputType(0);

        // The calendar opens both on click and on gaining focus, so the picker appears whichever
        // way the field is reached.
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });

        txtExpDate.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });
        paymentArrowDown = view.findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);

        // Saved cards may fill the number and expiry here. Text written to the card field also
        // runs the watcher added below, which clears the expiry.
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        paymentArrowDown.setOnClickListener(view1 -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        // Keeps the expiry in step with the card number: any edit clears it, and the expiry row
        // shows only once the number is long enough.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: at 15 characters the expiry row is hidden; typing the 16th digit shows
                // it, and deleting back to 15 hides it again.
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Clears on every change so an expiry never stays paired with a different card
                // number.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button button = view.findViewById(R.id.continue_button);
        button.setOnClickListener(this);

        Intent intent = getActivity().getIntent();

        // Entering payment mode assumes "results_bundle" exists; if it is absent, extras is null
        // and getString throws.
        if (intent.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle extras = intent.getBundleExtra("results_bundle");
            amountLayout.setVisibility(View.VISIBLE);
            amount.setText(extras.getString("amount"));
            subscriberNo.setText(extras.getString("phone"));
        }

        // Loaded on each view creation, which refreshes the shared static map.
        responseResourcesStrings = loadResponseStringResources();

        // The listener is registered under RETURN_INTENT so it receives exactly the broadcasts the
        // inquiry service was told to send.
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Hidden first, so the progress indicator stops even if the handoff below fails.
        progressCircle.setVisibility(View.GONE);
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        // The results, the label map and the service id go to the shared helper, with the Canar
        // class name as the target.
        HelperFunctions.perpareInquiryToPayment(syberAppResults, Canar.class.getName(), responseResourcesStrings, "000010020128");
    }

    /**
     * Extracts values from a 3G-style inquiry response with JSONPath and opens PayResultActivity
     * with the processed results. It throws no checked exception: a missing "responseData" object
     * ends in the catch below and no screen is opened.
     */
    public void prepareInquiry3GResultToPayment(SyberAppResults syberAppResults) {
        String inquiryResult = syberAppResults.getJsonResults();
        // Three groups of JSONPath queries: fields under responseData for the bundle, extra
        // responseData and top-level fields, and request echoes (pan, tranTimestamp). All are
        // resolved by parseBundleResultsJSONPath.
        String[] bundleStrings = {"$.responseData.customerName"};
        String[] additionalStrings = {"$.responseData.accountKey", "$.customerRef", "$.responseData.amount"};
        String[] additionalStringsJSON = {"$.pan", "$.tranTimestamp"};

        try {
            // getJSONObject throws JSONException when responseData is missing or not an object,
            // which skips the rest of the method.
            Object[] d_args = {new JSONObject(inquiryResult).getJSONObject("responseData").toString()};
            Timber.d("3GResponseData:: %s", d_args);

            syberAppResults.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(inquiryResult, bundleStrings, additionalStrings, additionalStringsJSON, responseResourcesStrings));

            Object[] d_args1 = {getClass().getCanonicalName()};
            Timber.d("CanarResultClass:: %s", d_args1);

            Object[] d_args2 = {syberAppResults};
            Timber.d("CanarResultResults: %s", d_args2);

            Object[] d_args3 = {inquiryResult};
            Timber.d("CanarResultResultss: %s", d_args3);

            // The results record the host activity's class, while the intent's class_name below
            // uses this fragment's class. Both name the method "prepareInquiry3GResult".
            syberAppResults.setClassName(getContext().getClass().getCanonicalName());
            syberAppResults.setMethodName("prepareInquiry3GResult");

            Intent intent = new Intent(getContext(), PayResultActivity.class);
            intent.putExtra("class_name", getClass().getCanonicalName());
            intent.putExtra("method_name", "prepareInquiry3GResult");
            intent.putExtra("from_pay", true);
            intent.putExtra("syberapp_results", syberAppResults);

            Object[] d_args4 = {intent.getExtras()};
            Timber.d("CanarResultResultsIntent: %s", d_args4);

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    STUFF FOR INTERACTION FRAGMENT
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
