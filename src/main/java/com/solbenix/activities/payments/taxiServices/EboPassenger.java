/*
 * Runs a two-step taxi-passenger payment screen: the passenger's phone number is looked up first,
 * and the passenger is then paid by card. The continue button validates the phone and starts the
 * JSONExchange service with an inquiry body. The service's reply comes back as a broadcast on
 * PASSENGER_RETURN_INTENT, which LocalMessenger delivers to onReceiveBroadcast. The first
 * error-free reply fills the details list and switches the form to card fields, setting isPayment.
 * Any reply with an errorCode, or any reply after that switch, opens PayResultActivity. The pay
 * button validates the card form and hands a prepared request and summary to the Pay activity.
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
 * A simple {@link Fragment} subclass.
 */
public class EboPassenger extends Fragment implements LocalMessenger.OnReceiveBroadcastListener{

    public TextInputLayout phone_layout, amount_layout, card_expDate_layout;
    public TextInputLayout paymentMethod_layout;
    public EditText txtAmount, txtCardNumber, txtExpDate, txtPhone;
    public LinearLayout eboService, eboInquiryResult;
    public ImageView  paymentArrowDown, arrowDown ;
    /**
     * PAN and expDate are captured at the start of the pay click, before getCardPartialJSONRequest
     * and getDetailsForPayPayment read them in the same handler.
     */
    public String PAN , expDate;
    /**
     * False during the phone-inquiry step and true once preparePassengerPaymentLayout has run;
     * passengerInquiryResultToPayment uses it to choose between showing details and opening the
     * result screen.
     */
    public Boolean isPayment = false;
    /**
     * The same action string is sent as the service's return_intent and used as the LocalMessenger
     * listener key, so the service's reply reaches this fragment.
     */
    public final static String PASSENGER_RETURN_INTENT = "com.solbenix.app.broadcast.main.ebo.passenger";
    /**
     * isRequestSent is set when an inquiry is started and isResultsReceived when a reply arrives;
     * this class never reads them back.
     */
    public boolean isRequestSent = false, isResultsReceived = false;
    public ListView detailsList;
    public ProgressView progressCircle;
    /**
     * This map is static so the static preparePaymentResult can use it. It stays null until
     * onCreateView fills it, and each new view replaces it.
     */
    public static HashMap<String,String> responseResourcesStrings;
    /**
     * Holds the passenger id from the inquiry's responseData. It is null until an inquiry has been
     * parsed and is sent as paymentInfo.id in the card request.
     */
    public String iMemberId = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ebotaxi_passenger, container, false);
        //the list of service payment detailsList
        detailsList = (ListView) rootView.findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        progressCircle = (ProgressView) rootView.findViewById(R.id.progressCircle);
        // ---------- payment ----------
        paymentArrowDown = (ImageView) rootView.findViewById(R.id.payment_arrowdown);
        paymentMethod_layout = (TextInputLayout) rootView.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) rootView.findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) rootView.findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) rootView.findViewById(R.id.edit_card_expDate);
        // ---------- end ----------
        phone_layout = (TextInputLayout) rootView.findViewById(R.id.phone_layout);
        txtPhone = (EditText) rootView.findViewById(R.id.phone);
        arrowDown =(ImageView) rootView.findViewById(R.id.arrowdown);

        //--------------payment----------------------------------//
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.GONE);
        // The arrow opens the saved-card picker, which fills both the card number and the expiry
        // date fields.
        paymentArrowDown.setOnClickListener((View v) -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        txtCardNumber.setVisibility(View.GONE);

        card_expDate_layout = (TextInputLayout) rootView.findViewById(R.id.card_expDate_layout);
        //----------------------------------------------------
        amount_layout = (TextInputLayout) rootView.findViewById(R.id.amount_layout);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);

        // Defining linear layouts
        eboService = (LinearLayout) rootView.findViewById(R.id.eboService);
        // Every input starts hidden here; showInfo, called at the end of onCreateView, reveals
        // only the phone step.
        eboService.setVisibility(View.GONE);
        eboInquiryResult = (LinearLayout) rootView.findViewById(R.id.eboInquiryResult);
        eboInquiryResult.setVisibility(View.GONE);

        phone_layout.setVisibility(View.GONE);
        txtPhone.setVisibility(View.GONE);
        arrowDown .setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        amount_layout.setHint("");
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        // Defining action buttons

        Button button = (Button) rootView.findViewById(R.id.continue_button);
        // The inquiry is sent only when a network is available and the phone number passes
        // validation; otherwise an alert is shown or validation reports the problem.
        button.setOnClickListener((View v) -> {
            if (HelperFunctions.isNetworkAvailable()) {
                if (Validation.checkSinglePhone(getContext(), txtPhone.getText().toString())) {
                    // The keyboard is hidden only when some view has focus, because its window
                    // token is needed to do so.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        // Get a reference to the object of class InputMethodManager
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hide the keyboard
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    progressCircle.setVisibility(View.VISIBLE);
                    Intent inquiryRequest = new Intent(getContext(), JSONExchange.class);
                    inquiryRequest.putExtra("url", getInquiryURL());
                    inquiryRequest.putExtra("json_request", getInquiryPartialJSONRequest());
                    inquiryRequest.putExtra("return_intent", PASSENGER_RETURN_INTENT);
                    // The progress circle stays visible until onReceiveBroadcast hides it when the
                    // reply arrives.
                    getActivity().startService(inquiryRequest);
                    isRequestSent = true;
                }
            }else
                HelperFunctions.showResponseAlert(getContext(),getResources().getString(R.string.No_InterntConnection));
        });
        Button pay_button = (Button) rootView.findViewById(R.id.pay_button);
        pay_button.setOnClickListener((View v) -> {
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            // The phone number is read through ExtrasHelper.getPhoneText here, while
            // getCardPartialJSONRequest normalises the raw text with Validation.preparePhoneNum.
            String phone = ExtrasHelper.getPhoneText(txtPhone);
            // The && chain stops at the first failed check, in this order: phone, amount, card
            // number, expiry. So only one validation message appears per tap.
            if (Validation.checkSinglePhone(getContext(), phone)
                    && Validation.checkAmount(getContext(), txtAmount.getText().toString())
                    && Validation.checkCard(getContext(), PAN)
                    && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {
                Intent intent = new Intent(getContext(), Pay.class);
                intent.putExtra("method", "preparePaymentResult");
                intent.putExtra("pan", PAN);
                intent.putExtra("expDate", expDate);
                intent.putExtra("activity", "EboTaxi");
                ExtrasHelper.putPaymentExtras(txtAmount,intent,"amount","ServiceType","Payment");
                intent.putExtra("serviceMethodType","cardPayment");
                intent.putExtra("identifier",PAN);
                intent.putExtra("title",getResources().getString(R.string.title_activity_ebo_taxi));
                intent.putExtra("payment_method",1);
                intent.putExtra("url",getCardPaymentURL());
                // The same service id literal appears in both request bodies, in the fee lookup
                // and in the help dialog.
                intent.putExtra("serviceId","3B0402");
                // The card request body is passed together with this class; method_name names the
                // static preparePaymentResult defined below.
                ExtrasHelper.putJsonRequestExtra(intent , "json_request" ,getCardPartialJSONRequest(),EboPassenger.class,"class_name");
                intent.putExtra("method_name", "preparePaymentResult");
                // getDetailsForPayPayment parses the amount as a double, so it depends on
                // checkAmount having passed above.
                intent.putExtra("details", getDetailsForPayPayment(PAN));
                startActivity(intent);
            }

        });
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL stops typing into the field, so the date can only come from the calendar
        // dialog. The dialog opens both on click and on focus gain, because the first tap may only
        // give focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener((View v) -> HelperFunctions.showCalender(getContext(), txtExpDate));

        txtExpDate.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if(hasFocus) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });
        // showInfo must run before the listener is registered, so that the phone step is on screen
        // before any reply can arrive.
        showInfo();
        responseResourcesStrings = loadResponseStringResources();
        LocalMessenger.getInstance().setListener(getContext(),PASSENGER_RETURN_INTENT,this);
        return rootView;
    }

    private void showInfo() {
        eboService.setVisibility(View.VISIBLE);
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

        // Prefills the phone field from stored phones; the arrow below lets the user pick another
        // one.
        GetEntities.getPhones(getContext(), txtPhone);
        arrowDown.setVisibility(View.VISIBLE);
        arrowDown.setOnClickListener((View v) -> {
            // The field is cleared before the picker opens, so that a cancelled pick leaves it
            // empty rather than stale.
            txtPhone.setText("");
            GetEntities.loadPhones(getActivity(), txtPhone);
        });
        isPayment = false;

    }
    @Override
    public void onReceiveBroadcast(Intent intent) {
        isResultsReceived = true;
        progressCircle.setVisibility(View.GONE);
        // The service's result arrives as a parcelable under syberapp_results; its raw JSON is
        // read in passengerInquiryResultToPayment.
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        passengerInquiryResultToPayment(syberAppResults);
    }

    public void passengerInquiryResultToPayment(SyberAppResults results){
        String jsonResults = results.getJsonResults();
        try{
            JSONObject jsonObject = new JSONObject(jsonResults);
            // Only an error-free reply received in the phone step moves the screen to the card
            // form. For example, a first reply without errorCode shows the details, while a reply
            // carrying errorCode goes to the result screen.
            if((!jsonObject.has("errorCode")) && !isPayment){
                HelperFunctions.getDetailsFromParcelable(getContext(),detailsList,getDetailsFormInquiry(jsonResults));
                preparePassengerPaymentLayout();
            }
            else {
                progressCircle.setVisibility(View.GONE);
                // The JSON paths fill three groups of result fields (userName, customerRef,
                // tranTimestamp), labelled through responseResourcesStrings.
                results.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(jsonResults,new String[]{"$.responseData.userName"},new String[]{"$.customerRef"},new String[]{"$.tranTimestamp"},responseResourcesStrings));
                Intent intent = new Intent(getContext(), PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", this.getClass().getCanonicalName());
                intent.putExtra("syberapp_results", results);
                startActivity(intent);
            }
        }catch (JSONException jsonException){
            // An unparseable reply is only logged; the progress circle is already hidden, so the
            // screen stays on its current step.
            Timber.e(jsonException,jsonException.getMessage(),new Object[0]);
        }

    }
    /**
     * Builds the card-payment body from the captured card fields, the amount and the inquiry id.
     * It returns null if building the JSON throws.
     */
    private String getCardPartialJSONRequest(){
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        String phone = Validation.preparePhoneNum(txtPhone.getText().toString());
        String fullMobileNumber = HelperFunctions.getFullMobileNumber(phone);
        String jsonRequestResults = null;
        try {
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate",expDate);
            jsonObject.put("amount",txtAmount.getText().toString());
            jsonObject.put("serviceId", "3B0402");
            jsonObject.put("authType","10");
            jsonObject.put("customerRef",fullMobileNumber);
            paymentInfo.put("type","Passenger");
            // If iMemberId is still null, org.json's put with a null value leaves id out of
            // paymentInfo.
            paymentInfo.put("id",iMemberId);
            jsonObject.put("paymentInfo",paymentInfo);
            jsonRequestResults = jsonObject.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequestResults;
    }

    /**
     * Keys and values are added in matching order, so key i labels value i across five rows. For
     * example, an amount of "50" is parsed to 50.0 and passed to the fee lookup for the service
     * id.
     */
    private DetailsForPay getDetailsForPayPayment(String pan){
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String amount = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(getContext(),"3B0402",Double.parseDouble(amount));
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_phone_number));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));
        values.add(getString(R.string.title_activity_ebo_taxi));
        values.add(txtPhone.getText().toString());
        values.add(pan);
        values.add(amount);
        values.add(serviceFees);
        ExtrasHelper.fillPaymentDetails(detailsForPay,keys,values,amount,serviceFees);
        return  detailsForPay;
    }
    /**
     * This static method reads the static responseResourcesStrings, so a view of this fragment
     * must have been created first. It extracts the receipt id, then customer, card and amount,
     * then fees and timestamp.
     */
    public static Bundle preparePaymentResult(SyberAppResults results){

        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),new String[]{"$.responseData.receiptId"}
                ,new String[]{"$.customerRef","$.pan","$.amount"},new String[]{"$.fees","$.tranTimestamp"},responseResourcesStrings);
    }
    /**
     * Builds the inquiry body for the entered phone number. Each call adds a fresh random UUID as
     * transactionId, so every continue tap is a distinct transaction.
     */
    private String getInquiryPartialJSONRequest(){
        String phone = ExtrasHelper.getPhoneText(txtPhone);
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        UUID uniqueKey = UUID.randomUUID();
        String fullMobileNumber = HelperFunctions.getFullMobileNumber(phone);
        String jsonRequestResults = null;
        try {
            jsonObject.put("serviceId", "3B0402");
            jsonObject.put("customerRef", fullMobileNumber);
            jsonObject.put("transactionId",uniqueKey);
            paymentInfo.put("type", "Passenger");
            jsonObject.put("paymentInfo",paymentInfo);
            jsonRequestResults = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequestResults;
    }
    /**
     * responseData is read as a string and parsed again. A missing key throws on getString, so
     * later fields are skipped and their values stay null, while iMemberId keeps whatever value it
     * had before.
     */
    private DetailsForPay getDetailsFormInquiry(String response) {
        String passengerName = null,phoneNumber = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String json = jsonObject.getString("responseData");
            JSONObject jsonObject2 = new JSONObject(json);
            passengerName = jsonObject2.getString("customerName");
            phoneNumber = jsonObject2.getString("phoneNumber");
            iMemberId = jsonObject2.getString("id");
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.customer_name));
        keys.add(getString(R.string.common_phone_number));
        values.add(passengerName);
        values.add(phoneNumber);
        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);
        return detailsForPay;
    }

    /**
     * Switches the form from the phone step to the card step and marks isPayment, so the next
     * reply goes to the result screen.
     */
    private void preparePassengerPaymentLayout() {
        // Defining linear layouts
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
        // This watcher is added each time the layout is prepared. It hides the expiry field until
        // the card number has at least 16 characters; for example, 15 characters hide it and the
        // 16th shows it.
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
                // Any change to the card number clears the expiry, so a date picked for one card
                // never stays with another.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        isPayment = true;

    }

    /**
     * The keys match JSON field names used in the result paths, and each maps to the label shown
     * for that field.
     */
    private HashMap<String,String> loadResponseStringResources(){
        HashMap<String,String> stringResources = new HashMap<>();
        stringResources.put("balance",getResources().getString(R.string.mishwar_balance));
        stringResources.put("customerRef",getResources().getString(R.string.common_phone_number));
        stringResources.put("amount",getResources().getString(R.string.amount));
        stringResources.put("fees",getResources().getString(R.string.common_fees));
        stringResources.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
        stringResources.put("newBalance",getResources().getString(R.string.Pay_subNewBalance));
        return stringResources;
    }

    /**
     * Both URL getters return API_URL constants; the inquiry uses the bill-inquiry endpoint and
     * the card payment uses the payment endpoint.
     */
    public static String getCardPaymentURL(){
        return API_URL.PAYMENT;
    }

    public static String getInquiryURL(){
        return API_URL.BILLINQUIRY;
    }
}
