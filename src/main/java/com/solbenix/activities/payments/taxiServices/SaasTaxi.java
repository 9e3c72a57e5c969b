/*
 * Runs the Saas taxi driver payment screen in two steps: the user enters a driver wallet number
 * and presses Continue, which sends an inquiry through the JSONExchange service, then pays that
 * driver by card through the Pay activity. The inquiry answer comes back as a LocalMessenger
 * broadcast keyed by RETURN_INTENT and reaches prepareInquiryResultToPayment, which either opens
 * PayResultActivity or fills the driver details list and switches to the card-payment layout. The
 * isPayment flag records which step is showing; the driver tab, the request builders and the
 * result handling all read it. The static responseResourcesStrings label map is filled in onCreate
 * and read by the static preparePaymentResult, so an instance must have been created before that
 * method is used.
 */
package com.solbenix.activities.payments.taxiServices;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SaasTaxi extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener
{
    /**
     * Key under which this activity registers with LocalMessenger; it is also passed to
     * JSONExchange as return_intent, so the service's answer is routed back to onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.saas";

    /**
     * False while the wallet-entry step shows, true once prepareDriverPaymentLayout has run;
     * showDriverInfo sets it back to false.
     */
    public Boolean isPayment = false;
    public ImageView arrowDown;
    public EditText wallet;
    public EditText txtPhone;
    public EditText txtCardNumber, txtExpDate;
    /**
     * Card number and expiry date read from the text fields when Pay is pressed;
     * getCardPartialJSONRequest reads these fields, so they must be set before it is called.
     */
    public String expDate, PAN;
    public LinearLayout passengerLayout, SaasInquiryResult, SaasService;
    public EditText txtAmount;
    public TextInputLayout amount_layout, card_expDate_layout, paymentMethod_layout;
    public ImageView paymentArrowDown;
    public ProgressView progressCircle;
    public ListView detailsList;

    /**
     * Service id sent in both the inquiry and the payment JSON, passed to Pay as serviceId and
     * used for the fee lookup; the help dialog passes the same id as a literal.
     */
    public static final String SAAS_SERVICEID = "000007070179";


    public SuperApplication superApplication;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saas_taxi);

        superApplication = SuperApplication.get();

        // Store and bind the data received from the Details Parcelable. :)
        detailsList = findViewById(R.id.detailsList);
        // Lets the details list resize its container when rows are added from the inquiry answer.
        detailsList.setScrollContainer(true);
        // Set the standard toolbar. :)
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_activity_saas_taxi));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        progressCircle = findViewById(R.id.progressCircle);
        arrowDown = (ImageView) findViewById(R.id.arrowdown);

        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        txtCardNumber.setVisibility(View.GONE);
        // The lambda reads txtCardNumber and txtExpDate when the arrow is clicked, not when it is
        // created, so it sees the views bound further down even though txtExpDate is still
        // unassigned at this point.
        paymentArrowDown.setOnClickListener(v -> GetEntities.loadCards(this, txtCardNumber, txtExpDate));

        paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        txtCardNumber.setVisibility(View.GONE);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);

        amount_layout = findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);

        wallet = (EditText) findViewById(R.id.wallet);

        // Every optional section starts hidden; showDriverInfo and prepareDriverPaymentLayout
        // later choose which parts are shown for each step.
        SaasService = findViewById(R.id.SaasService);
        SaasService.setVisibility(View.GONE);
        passengerLayout = findViewById(R.id.passengerLayout);
        passengerLayout.setVisibility(View.GONE);
        SaasInquiryResult = findViewById(R.id.SaasInquiryResult);
        SaasInquiryResult.setVisibility(View.GONE);
        txtPhone = (EditText) findViewById(R.id.phone);
        txtPhone.setVisibility(View.GONE);

        arrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        amount_layout.setHint("");

        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");

        Button btnContinue = (Button) findViewById(R.id.continue_button);
        btnContinue.setOnClickListener(this);

        // pay button
        Button btnPay = (Button) findViewById(R.id.pay_button);
        btnPay.setOnClickListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.services);
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Tab 0 shows the wallet entry or, once the inquiry has succeeded, the
                // card-payment layout again; tab 1 shows the passenger section.
                switch (tab.getPosition())
                {
                    case 0: // Driver.
                        if (isPayment)
                        {
                            prepareDriverPaymentLayout();
                        }
                        else
                        {
                            showDriverInfo();
                        }
                        break;
                    case 1: // Passenger
                        showPassengerPayment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        };

        tabLayout.addOnTabSelectedListener(tabListener); // Set up the Tab Listener.

        arrowDown.setOnClickListener(v -> GetEntities.loadPhones(this, txtPhone));

        ImageView help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(v -> new HelpMessages().showAlert(this, getResources().getString(R.string.help_closeBTN), "000007070179"));

        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the expiry date can only be set
        // through the calendar picker, which opens on a click and also when the field gains focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(this, txtExpDate));
        txtExpDate.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus)
            {
                HelperFunctions.showCalender(this, txtExpDate);
            }
        });

        // Tab 0 is normally already selected, so select() reaches onTabReselected, which does
        // nothing; the explicit showDriverInfo call is what sets up the first-step layout.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
        selectedTab.select();
        showDriverInfo();

        // Populate the Response Strings Resources. :)
        responseResourcesStrings = loadResponseStringResources();

        // Registers for the inquiry answer; the same RETURN_INTENT is handed to JSONExchange in
        // onClick.
        LocalMessenger.getInstance().setListener(getApplicationContext(),
                RETURN_INTENT,
                this);
    }

    @Override
    public void onClick(View v) /* SaaS on Click Listener.*/
    {
        switch (v.getId())
        {
            case R.id.continue_button: // Continue Button Click Listener.
                // Nothing is sent unless a wallet number was entered; Validation receives the
                // message resource for the empty case.
                if (Validation.checkNotEmpty(this, wallet.getText().toString(), R.string.Wallet_Validation))
                {
                    // code to prepare the inquiry message to the server in order to retrieve data of the driver.

                    View view = this.getCurrentFocus();

                    // Hides the soft keyboard only when a view has focus, because getCurrentFocus
                    // can return null.
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // display the progress dialog
                    progressCircle.setVisibility(View.VISIBLE);

                    // The inquiry runs in the JSONExchange service; the progress circle stays
                    // visible until onReceiveBroadcast hides it.
                    Intent getResults = new Intent(this, JSONExchange.class);
                    getResults.putExtra("url", getInquiryURL());
                    getResults.putExtra("json_request", getInquiryPartialJSONRequest());
                    getResults.putExtra("return_intent", RETURN_INTENT);
                    startService(getResults);
                }

                break;
            case R.id.pay_button:
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                // The checks run in order and stop at the first one that returns false: wallet,
                // amount, card number, then expiry date.
                if ( (Validation.checkNotEmpty(this, wallet.getText().toString(), R.string.Wallet_Validation))
                     && (Validation.checkAmount(this, txtAmount.getText().toString()))
                     && (Validation.checkCard(this, PAN))
                     && (Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)))
                {
                    Intent openPayNow = new Intent(this, Pay.class);
                    // Together with class_name this names the static preparePaymentResult method
                    // below, which turns the payment JSON into a result Bundle.
                    openPayNow.putExtra("method", "preparePaymentResult");
                    openPayNow.putExtra("pan", PAN);
                    openPayNow.putExtra("expDate", expDate);

                    /* Set the parameter required by the Pay Class.*/
                    openPayNow.putExtra("activity", SaasTaxi.class.getSimpleName());

                    openPayNow.putExtra("amount", txtAmount.getText().toString());
                    openPayNow.putExtra("ServiceType", "Payment");
                    openPayNow.putExtra("serviceMethodType", "cardPayment");
                    openPayNow.putExtra("identifier", PAN);
                    openPayNow.putExtra("serviceId", SAAS_SERVICEID);

                    openPayNow.putExtra("title", getResources().getString(R.string.title_activity_saas_taxi));
                    openPayNow.putExtra("payment_method", 1);
                    openPayNow.putExtra("url", getCardPaymentURL());
                    openPayNow.putExtra("json_request", getCardPartialJSONRequest());
                    openPayNow.putExtra("class_name", SaasTaxi.class.getCanonicalName());
                    openPayNow.putExtra("method_name", "preparePaymentResult");
                    // Built from the amount just validated; getDetailsForPayPayment parses that
                    // amount as a double.
                    openPayNow.putExtra("details", getDetailsForPayPayment(PAN));

                    startActivity(openPayNow);
                    Toast.makeText(this,SaasTaxi.class.getCanonicalName(),Toast.LENGTH_SHORT).show();
                }
            break;
        }
    }

    /**
     * Builds the payment request: with isPayment true it carries card, amount and authType
     * alongside serviceId, customerRef and paymentInfo; otherwise only those last three. The
     * wallet number is used both as customerRef and as paymentInfo.orderNo. On a JSON error the
     * failure is logged and null is returned.
     */
    private String getCardPartialJSONRequest() {
        String inquiryMessage = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        try {
            paymentInfo.put("orderNo", wallet.getText().toString());
            if (isPayment) {

                jsonObject.put("pan", PAN);
                jsonObject.put("expDate",expDate);
                jsonObject.put("amount", txtAmount.getText().toString());
                jsonObject.put("serviceId", SAAS_SERVICEID);
                jsonObject.put("authType", "10");
                jsonObject.put("customerRef", wallet.getText().toString());
                jsonObject.put("paymentInfo", paymentInfo);

                inquiryMessage = jsonObject.toString();
            }
            else
            {
                jsonObject.put("serviceId",SAAS_SERVICEID);
                jsonObject.put("customerRef", wallet.getText().toString());
                jsonObject.put("paymentInfo", paymentInfo);
                inquiryMessage = jsonObject.toString();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return inquiryMessage;
    }

    /**
     * Builds the inquiry request with an empty paymentInfo object; a new random UUID is created on
     * each call, so every Continue press carries a different transactionId, written as its text
     * form.
     */
    private String getInquiryPartialJSONRequest()
    {
        String inquiryMessage = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();

        // Generate the Transaction ID of the Transaction. :)
        UUID transactionId = UUID.randomUUID();

        try
        {
            jsonObject.put("serviceId", SAAS_SERVICEID);
            jsonObject.put("customerRef", wallet.getText().toString());
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("paymentInfo", paymentInfo);

            inquiryMessage = jsonObject.toString();
        }
        catch (Exception e)
        {
            Timber.e(e, e.getMessage());
        }

        return inquiryMessage;
    }

    /**
     * Keys and values are added in matching order because getDetailsFromParcelable pairs them by
     * index and rejects lists of unequal size.
     */
    private DetailsForPay getDetailsForPayPayment(String identifier)
    {
        // Prepare the DetailsForPay Parcelable. :)
        DetailsForPay details = new DetailsForPay();

        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();

        String amount = txtAmount.getText().toString();
        // Fees come back as text and are parsed and re-printed as a double, so a fee of "5"
        // becomes "5.0". The amount must parse as a number or parseDouble throws.
        String serviceFees = String.valueOf(Double.parseDouble(HelperFunctions.getServiceFees(this, SAAS_SERVICEID, Double.parseDouble(amount))));

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.saas_driver_walletNo));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_activity_saas_taxi));
        values.add(wallet.getText().toString());
        values.add(identifier);
        values.add(amount);
        values.add(serviceFees);

        /* Set the data of the DetailsForPay Parcelable.*/
        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(amount);
        details.setServiceFees(serviceFees);

        return details;
    }

    /**
     * Reads customerName, customerType and walletNo from the responseData entry of the inquiry
     * answer. If parsing fails the error is logged and the missing fields stay null, so the list
     * is still built with three rows.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonResults)
    {
        String customerName = null;
        String customerType = null;
        String walletNo = null;


        try
        {
            JSONObject response = new JSONObject(jsonResults);
        // responseData is read as text and parsed again as its own JSON object.
        String data = response.getString("responseData");
            Log.d("check-->", data);

        JSONObject responseData = new JSONObject(data);
            customerName = responseData.getString("customerName");
            customerType = responseData.getString("customerType");
            walletNo = responseData.getString("walletNo");

        }
        catch (JSONException e)
        {
            Timber.e(e, e.getMessage());
        }


        // Prepare the DetailsForPay Parcelable. :)
        DetailsForPay details = new DetailsForPay();

        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();

        keys.add(getString(R.string.captain_name));
        keys.add(getString(R.string.common_type));
        keys.add(getString(R.string.saas_driver_walletNo));

        values.add(customerName);
        values.add(customerType);
        values.add(walletNo);

        details.setKeys(keys);
        details.setValues(values);

        return details;
    }

    /**
     * Pairs keys[i] with values[i] both into a "key : value" text block and into the rows of the
     * details list. Example: keys [Name, Type] and values [Ali, Driver] give two rows and "Name :
     * Ali\nType : Driver\n". When the sizes differ the list adapter is left unchanged and the
     * generic error text is returned.
     */
    private String getDetailsFromParcelable(DetailsForPay detailsForPay)
    {

        // Define The Data Display.
        StringBuilder details = new StringBuilder();

        List<String> keys = detailsForPay.getKeys();
        List<String> values = detailsForPay.getValues();

        // create a HashMap object to store the keys and values in the Adapter.
        List<Map<String, String>> listContent = new ArrayList<>();

        // Compare , should have the same length of Keys and Values.
        if( (keys.size()) == (values.size()))
        {
            for (int i = 0; i < keys.size(); i++)
            {
                // Append the detailed data.
                details.append(keys.get(i));
                details.append(" : ");
                details.append(values.get(i));
                details.append("\n");

                // Fill the HashMap.
                Map<String, String> listItem = new HashMap<>();
                // Concatenating with "" turns a null value into the text null instead of passing
                // null to the adapter.
                listItem.put("key", "" + keys.get(i));
                listItem.put("value", "" + values.get(i));
                listContent.add(listItem);
            }

            // Display the data in the List. :)
            String[] from = {"key", "value"};
            int[] to = {R.id.txt_key, R.id.txt_value};
            SimpleAdapter adapter = new SimpleAdapter(this, listContent, R.layout.pay_detailes_view, from, to);
            detailsList.setAdapter(adapter);
        }
        else
        {
            Timber.e("Invalid Details Parcelable Received: %s", detailsForPay);
            details.append(getString(R.string.common_generic_error));
        }


        return details.toString();
    }

    @Override
    public void onReceiveBroadcast(Intent broadcastIntent) {
        // Hides the progress circle before handling the answer, whatever it contains.
        progressCircle.setVisibility(View.GONE);
        // Retrieve the result data.
         SyberAppResults results = broadcastIntent.getParcelableExtra("syberapp_results");

        prepareInquiryResultToPayment(results);
    }

    /**
     * Chooses between two outcomes: an answer that has errorCode, or any answer that arrives while
     * isPayment is true, goes to PayResultActivity with the parsed result bundle; otherwise it is
     * treated as a successful driver inquiry and the screen moves to the payment step.
     */
    public void prepareInquiryResultToPayment(SyberAppResults syberAppResults)
    {
        String jsonResult = syberAppResults.getJsonResults();
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (jsonObject.has("errorCode") || isPayment) { // Failure Message, or already in the payment step
                progressCircle.setVisibility(View.GONE);
                // The JSON paths end in customerName, customerType and walletNo, which are keys of
                // responseResourcesStrings, so the label map can supply a display name for each.
                syberAppResults.setProcessedResults(
                        HelperFunctions.parseBundleResultsJSONPath(
                                jsonResult,
                                new String[] { "$.responseData.customerName" },
                                new String[] { "$.responseData.customerType" },
                                new String[] { "$.responseData.walletNo" },
                                responseResourcesStrings
                        )
                );

                // Go and Show the Pay Result.
                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("from_pay", true);
                intent.putExtra("class_name", this.getClass().getCanonicalName());
                intent.putExtra("syberapp_results", syberAppResults);
                startActivity(intent);
            } else {
                // prepare the details of the driver
                DetailsForPay detailsForPay = getDetailsFormInquiry(jsonResult);

                getDetailsFromParcelable(detailsForPay);
                prepareDriverPaymentLayout();
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Static so that preparePaymentResult can read it without an instance; it stays null until
     * onCreate has run.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Maps response field names to localized labels; walletNo and customerRef share the same label
     * because both hold the driver wallet number.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("customerName",getResources().getString(R.string.captain_name));
        hashMap.put("pan", getResources().getString(R.string.cardNumber));
        hashMap.put("customerType" , getResources().getString(R.string.common_type));
        hashMap.put("walletNo", getResources().getString(R.string.saas_driver_walletNo));
        hashMap.put("customerRef", getResources().getString(R.string.saas_driver_walletNo));
        hashMap.put("billerResponseCode", getResources().getString(R.string.biller_reference));
        hashMap.put("imageUrl", getResources().getString(R.string.driver_image));
        hashMap.put("amount", getResources().getString(R.string.amount));
        hashMap.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return hashMap;
    }

    /**
     * Switches to the payment step: hides wallet entry and passenger sections, shows the inquiry
     * result, amount and card fields, loads saved card numbers through GetEntities.getPANs and
     * sets isPayment last, so later broadcasts and tab selections treat the screen as being in the
     * payment step.
     */
    private void prepareDriverPaymentLayout()
    {
        SaasService.setVisibility(View.GONE);
        SaasInquiryResult.setVisibility(View.VISIBLE);

        txtAmount.setVisibility(View.VISIBLE);


        passengerLayout.setVisibility(View.GONE);

        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);

        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint("");
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        amount_layout.setHint(getResources().getString(R.string.driver_amount));

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The expiry field appears once the card number reaches 16 characters; typing the
                // 16th digit shows it, deleting back to 15 hides it again.
                if(s.length()>=16)
                {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    card_expDate_layout.setVisibility(View.GONE);
                }

                // Any change to the card number clears the expiry date, so a date chosen for one
                // card is never sent with another.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        GetEntities.getPANs(this, txtCardNumber, txtExpDate);

        isPayment = true;
    }

    /**
     * Static so it can be called from outside by name; it passes JSON paths from the payment
     * answer and the static label map to parseBundleResultsJSONPath.
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[] {"$.customerRef", "$.amount"},
                new String[] {"$.pan"},
                new String[] {"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }


    public static String getCardPaymentURL()
    {
        return API_URL.PAYMENT;
    }


    /**
     * Resets to the wallet-entry step: shows the wallet field, hides the payment and phone
     * controls and sets isPayment to false.
     */
    private void showDriverInfo()
    {
        SaasService.setVisibility(View.VISIBLE);
        passengerLayout.setVisibility(View.GONE);

        wallet.setVisibility(View.VISIBLE);
        wallet.setHint(getResources().getString(R.string.saas_driver_walletNo));

        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_layout.setHint("");

        txtPhone.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);

        txtCardNumber.setVisibility(View.GONE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.GONE);
        card_expDate_layout.setHint("");

        isPayment = false;
    }

    /**
     * Leaves isPayment unchanged, so going back to tab 0 restores whichever driver step was
     * reached before.
     */
    private void showPassengerPayment() {
        SaasService.setVisibility(View.GONE);
        SaasInquiryResult.setVisibility(View.GONE);
        passengerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        SuperApplication superApplication = SuperApplication.get();

        // When the app returns from the background the lock screen opens; the flag is cleared
        // first so that the next resume does not open it again.
        if (superApplication.isAppInBackground())
        {
            superApplication.setAppInBackground(false);
            Intent accountLock = new Intent(this, Confirm_AppLock.class);
            startActivity(accountLock);
        }
        super.onResume();
    }
}
