/*
 * Runs a two-step card service screen: an inquiry that looks up a card or account identifier, then
 * a payment against it. A fresh launch opens in inquiry mode. A launch carrying the "from_inquiry"
 * extra opens in payment mode, with the identifier, type, card and expiry locked to the bundled
 * values. onClick reads the fields into shared state, validates them and starts Pay with a URL, a
 * partial JSON request, a DetailsForPay summary, and the name of this class plus a static result
 * formatter. The static formatters read responseResourcesStrings, which onCreate fills, so an
 * instance must have been created first.
 */
package com.solbenix.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Serves as the click listener only for the inquiry button. It also receives inquiry results
 * through onReceiveBroadcast.
 */
public class Bashaer extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * These are copied from the input fields at the start of onClick. The JSON and detail builders
     * read them, so they hold valid data only after a click.
     */
    public String expDate, PAN, amount;
    public TextInputLayout paymentMethod_layout, card_expDate_layout, card_type_layout, amount_layout, bashaerCard_layout;
    public EditText txtCardNumber, txtExpDate, txtAmount, bashaerCard;
    /**
     * Picks the onClick branch and the getCardPartialJSONRequest branch. It is set by the
     * "from_inquiry" launch, showPayment and prepareCustomerPaymentLayout, and cleared by
     * showInquiry.
     */
    public Boolean isPayment = false;
    public RelativeLayout amountRelativeLayout;
    public Spinner cardType;
    public ImageView help, paymentArrowDown;
    public ListView detailsList;
    public ProgressView progressCircle;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;
    /**
     * Static so the static formatters can pass it as labels. It maps JSON field names to display
     * strings and stays null until an onCreate has run.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * getDetailsFormInquiry fills these from an inquiry response. cardSerialNo is also overwritten
     * from the identifier field on every click.
     */
    public String customerName, customerNo, cardNo, cardSerialNo;
    /**
     * These come from the launch bundle in payment mode and are pre-filled into locked fields by
     * showPayment. They stay null on a fresh launch.
     */
    public String inquiryPan, inquiryExp;
    public String entityType;
    /**
     * Sent as paymentInfo.entityType. "0" means no type picked; spinner rows 1 to 3 map to "1" to
     * "3".
     */
    public String cardTypeID = "0";

    public LinearLayout bashaerInquiry, bashaerInquiryResult;
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.bashaer";
    public SuperApplication superApplication;


    /**
     * Finds the views, fills the card type spinner, wires the listeners, then picks inquiry or
     * payment mode from the launch intent. The label map is loaded last, so the static formatters
     * see it only after this method returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bashaer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.bashaer_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        superApplication = SuperApplication.get();
        help = findViewById(R.id.help);
        progressCircle = findViewById(R.id.progressCircle);
        TextInputLayout cardNumber_layout = findViewById(R.id.basherCardNumber_Layout);
        cardNumber_layout.setHint(getResources().getString(R.string.bashaer_card));
        bashaerCard = findViewById(R.id.cardNumber);
        card_type_layout = findViewById(R.id.card_type_layout);
        card_type_layout.setHint(getResources().getString(R.string.bashaer_card));
        cardType = findViewById(R.id.cardType);
        bashaerInquiry = findViewById(R.id.bashaerInquiry);
        bashaerInquiryResult = findViewById(R.id.bashaerInquiryResult);
        detailsList = findViewById(R.id.detailsList);
        // Copies the array resource into a mutable list for the adapter. Any exception while
        // copying is only logged, which leaves the spinner with fewer or no rows.
        String[] mPlanetsArray = getResources().getStringArray(R.array.bashaer_cards);
        List<String> mPlanetsList = new ArrayList<String>();
        try {
            mPlanetsList.addAll(Arrays.asList(mPlanetsArray));
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        // hideItemPostion keeps its default 0, so the first array entry is drawn as a zero-height
        // row in the dropdown. It still appears as the closed spinner's text until another row is
        // picked.
        CustomAdapter spinnerArrayAdapter = new CustomAdapter(this, R.layout.whilte_background_spinner_item, mPlanetsList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        cardType.setAdapter(spinnerArrayAdapter);
        cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing row 2 sets cardTypeID to "2". A selection of row 0 matches no
                // branch and leaves the previous value in place.
                Log.d("card position>>", String.valueOf(position));
                if (position==1){
                    cardTypeID = "1";
                }else if(position==2){
                    cardTypeID="2";
                }else if(position ==3){
                    cardTypeID ="3";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Resets to the "nothing picked" value, which the inquiry validation checks.
                cardTypeID ="0";
            }
        });

        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        // Lets the user fill the card number and expiry from saved cards through
        // GetEntities.loadCards.
        paymentArrowDown.setOnClickListener((View v) -> {

            GetEntities.loadCards(Bashaer.this, txtCardNumber, txtExpDate);
        });

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        // Hidden at first; showPanFields and the mode methods below decide its final visibility.
        txtCardNumber.setVisibility(View.GONE);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);
        amountRelativeLayout = (RelativeLayout) findViewById(R.id.amountRelativeLayout);
        Button button = (Button) findViewById(R.id.inquiry_button);
        button.setOnClickListener(this);
        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);

        radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioPanPayment.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPanPayment.setEnabled(true);
        radioMobilePayment.setEnabled(true);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);


        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // Expiry date is picked from a calendar, not typed
        txtExpDate.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL no keyboard appears, and the calendar opens both on click and on focus
        // gain. The focus listener covers the first tap that only focuses the field; the click
        // listener covers later taps.
        txtExpDate.setOnClickListener((View v) -> {
            HelperFunctions.showCalender(this, txtExpDate);
        });

        txtExpDate.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this, txtExpDate);
            }

        });

        // The PAN radio is checked before its listener is attached, so showPanFields is called
        // directly once here. After that the listeners handle toggles.
        radioPaymentMethod.check(R.id.radioPanPayment);
        radioPanPayment.setChecked(true);
        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // Each radio listener acts only when its own button becomes checked, so the matching field
        // setup runs once per switch rather than again for the button being unchecked.
        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                HelperFunctions.showPanFields(Bashaer.this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });

        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                HelperFunctions.showMobileWalletFields(Bashaer.this, radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });
        // The results bundle supplies identifier, pan, exp and entityType. An entityType of "1" to
        // "3" selects the matching spinner row, and the selection listener then sets cardTypeID to
        // the same value. Any other value leaves row 0 and cardTypeID "0".
        Intent intent = getIntent();
        if (intent.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle bundle = intent.getBundleExtra("results_bundle");
            bashaerCard.setText(bundle.getString("identifier"));
            inquiryPan = bundle.getString("pan");
            inquiryExp = bundle.getString("exp");
            String cardTypeLoad = bundle.getString("entityType");
            if(cardTypeLoad.equals("1")){
                cardType.setSelection(1);
            }else if(cardTypeLoad.equals("2")){
                cardType.setSelection(2);
            }else if (cardTypeLoad.equals("3")){
                cardType.setSelection(3);
            }
        }
        if (isPayment) {
            showPayment();
        } else {
            showInquiry();
        }
        // Opens the help alert for this screen's service id.
        help.setOnClickListener((View v) -> {
            HelpMessages alert = new HelpMessages();
            alert.showAlert(this, getResources().getString(R.string.help_closeBTN), "000010020130");
        });
        // Loaded after mode setup. Until this line runs, the static formatters would receive null
        // labels.
        responseResourcesStrings = loadResponseStringResources();
    }

    /**
     * If the app was flagged as having been in the background, clears the flag before opening the
     * lock confirmation. This keeps returning from that screen from opening it again.
     */
    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            Intent confirmIntent = new Intent(this, Confirm_AppLock.class);
            startActivity(confirmIntent);
        }
        super.onResume();
    }

    /**
     * Runs after a successful inquiry result arrives. It swaps the inquiry section for the result
     * list plus payment fields and sets isPayment, so the next click takes the payment branch.
     */
    private void prepareCustomerPaymentLayout() {
        bashaerInquiry.setVisibility(View.GONE);
        bashaerInquiryResult.setVisibility(View.VISIBLE);
        txtAmount.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentArrowDown.setVisibility(View.VISIBLE);
        amount_layout.setHint(getResources().getString(R.string.amount));
        // Shows the expiry field only once the card text has 16 or more characters. Every edit
        // clears the expiry, so an old expiry never stays paired with a changed card. Example: the
        // 15th digit keeps it hidden; the 16th shows it empty.
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        isPayment = true;
    }

    /**
     * Shows the card and expiry fields with the same 16-character expiry rule. It leaves isPayment
     * and the inquiry/result sections as they are.
     */
    private void prepareCustomerInquiryLayout() {
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.setHint("");
        card_expDate_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        paymentArrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
    }

    /**
     * The fields are copied into PAN, expDate and cardSerialNo before anything else, because the
     * JSON and detail builders called below read those fields rather than the views.
     */
    public void onClick(View v) {

        PAN = txtCardNumber.getText().toString();
        expDate = txtExpDate.getText().toString();
        cardSerialNo = bashaerCard.getText().toString();
        if (isPayment) {
            amount = txtAmount.getText().toString();
            // The && chain short-circuits, so the first failing check stops the flow and no Pay
            // screen starts.
            if (Validation.checkAmount(this, amount)
                    && Validation.checkCard(this, PAN)
                    && Validation.checkCard(this, PAN)
                    && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                Intent intent = new Intent(Bashaer.this, Pay.class);
                intent.putExtra("method", "preparePaymentResult");
                intent.putExtra("pan", PAN);
                intent.putExtra("expDate", expDate);
                intent.putExtra("activity", getResources().getString(R.string.bashaer_title));
                intent.putExtra("amount", amount);
                intent.putExtra("ServiceType", "Payment");
                intent.putExtra("serviceMethodType", "cardPayment");
                intent.putExtra("identifier",PAN);
                intent.putExtra("serviceId","000010020130");
                intent.putExtra("title", getResources().getString(R.string.bashaer_title));
                intent.putExtra("payment_method", 1);
                // Both the request and its random transactionId are built per click, so each tap
                // sends a new id.
                intent.putExtra("url", getCardPaymentURL());
                intent.putExtra("json_request", getCardPartialJSONRequest());
                intent.putExtra("class_name", Bashaer.class.getName());
                intent.putExtra("method_name","preparePayResult");
                // This runs only after checkAmount has passed, and the amount text is then parsed
                // as a double for the fees and the summary.
                intent.putExtra("details",getDetailsForPayPayment(PAN));
                startActivity(intent);
            }
        } else {
            // The inquiry needs the network first, then a valid identifier and a type id. The type
            // check receives cardTypeID, which is "0" until a spinner row is chosen.
            cardSerialNo = bashaerCard.getText().toString();
            if (HelperFunctions.isNetworkAvailable()) {
                if (Validation.checkBashairCard(this, bashaerCard.getText().toString(), R.string.bashaer_card_message)
                        && Validation.checkBashairCardTypeId(this,cardTypeID,R.string.bashaer_card_type_message)) {
                        Intent intent = new Intent(Bashaer.this,Pay.class);
                        // If a Pay activity is already in the back stack, the activities above it
                        // are cleared instead of a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("method","performE15");
                        intent.putExtra("pan", PAN);
                        intent.putExtra("expDate", expDate);
                        intent.putExtra("BashaerCard", bashaerCard.getText().toString());
                        intent.putExtra("ServiceType", "inquiry");
                        intent.putExtra("activity", Bashaer.class.getSimpleName());
                        intent.putExtra("serviceMethodType", "cardPayment");
                        intent.putExtra("identifier",PAN);
                        intent.putExtra("serviceId","000010020130");
                        intent.putExtra("title", getResources().getString(R.string.bashaer_title));
                        intent.putExtra("payment_method", 1);
                        intent.putExtra("url", getInquiryURL());
                        intent.putExtra("json_request",getInquiryPartialJSONRequest());
                        Timber.d("classNNaaammeee %s", new Object[]{Bashaer.class.getCanonicalName()});
                        // This literal equals this class's fully qualified name, as logged just
                        // above. It pairs with method_name to name the static formatter
                        // prepareInquiryResult.
                        intent.putExtra("class_name","com.solbenix.activities.payments.Bashaer");
                        intent.putExtra("method_name","prepareInquiryResult");
                        intent.putExtra("details",getDetailsForInquiryPayPayment(PAN));
                        startActivity(intent);

                }
            }
            else { HelperFunctions.showResponseAlert(Bashaer.this, getResources().getString(R.string.No_InterntConnection));}
        }
    }

    /**
     * Static so it can be read without an instance; it returns the payment endpoint constant.
     */
    public static String getCardPaymentURL() {
        return API_URL.PAYMENT;
    }

    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

    /**
     * In payment mode, returns a JSON string of transactionId (a fresh random UUID written as
     * text), amount, pan, expDate, fixed serviceId and authType "10", and a nested paymentInfo
     * holding entityType and identifier. Example: type "2" gives paymentInfo
     * {"entityType":"2","identifier":<card field>}. In any other case, or if building fails, it
     * returns null.
     */
    private String getCardPartialJSONRequest() {
        JSONObject cardPaymentJSONObject = new JSONObject();
        JSONObject cardPaymentInfoJSONObject = new JSONObject();
        UUID uniqueKey = UUID.randomUUID();
        try {
            if (isPayment) {
                cardPaymentJSONObject.put("transactionId", uniqueKey);
                cardPaymentJSONObject.put("amount", txtAmount.getText().toString());
                cardPaymentJSONObject.put("pan", this.PAN);
                cardPaymentJSONObject.put("expDate", expDate);
                cardPaymentJSONObject.put("serviceId", "000010020130");
                cardPaymentJSONObject.put("authType", "10");
                cardPaymentInfoJSONObject.put("entityType",cardTypeID);
                cardPaymentInfoJSONObject.put("identifier",cardSerialNo);
                cardPaymentJSONObject.put("paymentInfo", cardPaymentInfoJSONObject);
                String per = cardPaymentJSONObject.toString();
                return cardPaymentJSONObject.toString();
            } else {
                getInquiryPartialJSONRequest();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return null;
    }

    /**
     * Builds index-aligned label and value lists, five each, for the payment summary. Fees come
     * back as a string from HelperFunctions.getServiceFees for the parsed amount and are parsed
     * again to a double for setFees.
     */
    private DetailsForPay getDetailsForPayPayment(String pan) {
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String identifier = bashaerCard.getText().toString();
        String amount = txtAmount.getText().toString();
        String fees = HelperFunctions.getServiceFees(this, "000010020130", Double.parseDouble(amount));
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.bashaer_card));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.bashaer_title));
        values.add(identifier);
        values.add(pan);
        values.add(amount);
        values.add(fees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(fees));
        return details;
    }

    /**
     * Inquiry version of the summary: four pairs, amount fixed at 0.0, and fees looked up for an
     * amount of 0.0.
     */
    private DetailsForPay getDetailsForInquiryPayPayment(String pan) {
        DetailsForPay details = new DetailsForPay();
        String fees = HelperFunctions.getServiceFees(this, "000010020130", 0.0);
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String identifier = bashaerCard.getText().toString();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.bashaer_card));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.bashaer_title));
        values.add(identifier);
        values.add(pan);
        values.add(fees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(0.0);
        details.setFees(Double.parseDouble(fees));
        return details;
    }

    /**
     * responseData arrives as a JSON string nested in the outer object, so it is read with
     * getString and parsed a second time. If parsing fails, the error is logged and the lists are
     * still built from whatever the fields already held. customerNo is stored but not shown.
     */
    private DetailsForPay getDetailsFormInquiry(String jsonResults) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonResults);
            String responseData = jsonObject.getString("responseData");
            JSONObject cardResponseData = new JSONObject(responseData);
            cardSerialNo = cardResponseData.getString("CardSerialNo");
            cardNo = cardResponseData.getString("CardNo");
            customerName = cardResponseData.getString("HolderName");
            customerNo = cardResponseData.getString("CustNo");
        }  catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.bashaer_card_serialNo));
        keys.add(getString(R.string.bashaer_card));
        keys.add(getString(R.string.customer_name));
        values.add(cardSerialNo);
        values.add(cardNo);
        values.add(customerName);
        details.setKeys(keys);
        details.setValues(values);
        return details;
    }

    /**
     * Static so it can be named by class and method. It groups JSON paths into the three
     * containers that HelperFunctions.parseBundleResultsJSONPath takes. The label map's keys match
     * the final names in these paths, such as identifier and BashaerCardStatus.
     */
    public static Bundle prepareInquiryResult(SyberAppResults results) {
        Timber.d("inMethod::::>>>", new Object[0]);
        String jsonResult = results.getJsonResults();
        String[] responseContainerKeys = {"$.responseData.CustomerName",
                "$.paymentInfo.identifier"};
        String[] amountContainerKeys = {"$.paymentInfo.entityType",
                "$.responseData.BashaerCardStatus",
                "$.amount"};
        String[] feesContainerKeys = {"$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(jsonResult, responseContainerKeys, amountContainerKeys, feesContainerKeys, responseResourcesStrings);
    }

    /**
     * Builds the inquiry request: the same shape as the payment request but without amount. It
     * gets a new transactionId on each call and returns null if building fails.
     */
    private String getInquiryPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject paymentInfo = new JSONObject();
        UUID uniqueKey = UUID.randomUUID();
        try {
            jsonObject.put("transactionId", uniqueKey);
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", this.expDate);
            jsonObject.put("serviceId", "000010020130");
            jsonObject.put("authType", "10");

            paymentInfo.put("entityType", cardTypeID);
            paymentInfo.put("identifier", cardSerialNo);

            jsonObject.put("paymentInfo", paymentInfo);
            return jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return null;
    }

    /**
     * Spinner adapter that draws white text in the closed view and can collapse one dropdown row.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        public int hideItemPostion;
        public List<String> dates;

        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.dates = objects;
        }

        public void setItemToHide(int postion) {
            hideItemPostion = postion;
        }

        // The hidden position is shown as an invisible zero-height row
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and null is passed to super, so a recycled zero-height
            // TextView from the hidden row is never reused for a visible row.
            View v = null;

            if (position == hideItemPostion) {
                TextView tv = new TextView(getContext());
                tv.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                v = tv;
                tv.setHeight(0);
            } else {
                v = super.getDropDownView(position, null, parent);
            }

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the closed spinner's view is recoloured; dropdown rows keep the layout's own
            // colour.
            TextView textViewItem = (TextView) super.getView(position, convertView, parent);
            textViewItem.setTextColor(Color.WHITE);

            return textViewItem;
        }
    }

    /**
     * Labels are keyed by JSON field name. Each key holds one localized string, read once per
     * onCreate.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resources = new HashMap<>();
        resources.put("identifier", getResources().getString(R.string.bashaer_card));
        resources.put("CustomerName", getResources().getString(R.string.customer_name));
        resources.put("customerRef", getResources().getString(R.string.customer_ref));
        resources.put("amount", getResources().getString(R.string.amount));
        resources.put("fees", getResources().getString(R.string.common_fees));
        resources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        resources.put("BashaerCardStatus", getResources().getString(R.string.bashaer_card_status));
        resources.put("entityType", getResources().getString(R.string.entity_type));

        return ((HashMap<String, String>) resources);
    }

    /**
     * Static formatter for the payment result, reading cardNo, amount, fees and tranTimestamp
     * through JSON paths.
     */
    public static Bundle preparePaymentResult(SyberAppResults results) {
        String jsonResult = results.getJsonResults();
        String[] responseContainerKeys = {"$.paymentInfo.cardNo"};
        String[] amountContainerKeys = {"$.amount"};
        String[] feesContainerKeys = {"$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(jsonResult, responseContainerKeys, amountContainerKeys, feesContainerKeys, responseResourcesStrings);
    }

    /**
     * Replaces a numeric paymentInfo.entityType with its localized name before parsing. Example:
     * "2" becomes the customerAccount string, and an unmatched value stays as is. If paymentInfo
     * is missing or parsing fails, the error is logged and the unmodified JSON is parsed. Strings
     * come from the application context because the method is static.
     */
    public static Bundle preparePayResult(SyberAppResults results) {
        Timber.d("inMethod::::>>>", new Object[0]);
        String jsonResult = results.getJsonResults();
        try {
            JSONObject responseJson = new JSONObject(jsonResult);
            JSONObject paymentInfoJsonObject = responseJson.getJSONObject("paymentInfo");
            if (paymentInfoJsonObject.has("entityType")) {
                String enityType = paymentInfoJsonObject.getString("entityType");

                if (enityType.equals("1")) {
                    enityType = SuperApplication.get().getApplicationContext().getString(R.string.bashaerCard);
                } else if (enityType.equals("2")) {
                    enityType = SuperApplication.get().getApplicationContext().getString(R.string.customerAccount);
                } else if (enityType.equals("3")) {
                    enityType = SuperApplication.get().getApplicationContext().getString(R.string.stationNumber);
                }

                paymentInfoJsonObject.put("entityType", enityType);
                responseJson.put("paymentInfo", paymentInfoJsonObject);
                jsonResult = responseJson.toString();
            }
        } catch (Exception ex) {
            Timber.e(ex.getMessage(), new Object[0]);
        }
        String[] responseContainerKeys = {"$.responseData.CustomerName",
                "$.paymentInfo.identifier"};
        String[] amountContainerKeys = {"$.responseData.BashaerCardStatus",
                "$.paymentInfo.entityType",
                "$.amount"};
        String[] feesContainerKeys = {"$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(jsonResult, responseContainerKeys, amountContainerKeys, feesContainerKeys, responseResourcesStrings);
    }

    /**
     * Hides the progress indicator first, so it is cleared even when the result turns out to be an
     * error.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        progressCircle.setVisibility(View.GONE);
        Parcelable resultsParcelable = intent.getParcelableExtra("syberapp_results");
        prepareInquiryResultToPayment((SyberAppResults) resultsParcelable);
    }

    /**
     * A response with errorCode shows a long toast: language value 1 picks errorMessageAr, any
     * other picks errorMessageEn. Otherwise it fills detailsList from the inquiry data and
     * switches to the payment layout. A JSONException is only logged, with no message shown.
     */
    public void prepareInquiryResultToPayment(SyberAppResults results) {
        String jsonResults = results.getJsonResults();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonResults);
            if (jsonObject.has("errorCode")) {
                String messageAr = jsonObject.getString("errorMessageAr");
                String messageEn = jsonObject.getString("errorMessageEn");
                if (superApplication.getLanguage().intValue() == 1) {
                    Toast.makeText(this, messageAr, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, messageEn, Toast.LENGTH_LONG).show();
                }
            } else {
                DetailsForPay details = getDetailsFormInquiry(jsonResults);
                HelperFunctions.getDetailsFromParcelable(this, detailsList, details);
                prepareCustomerPaymentLayout();
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    /**
     * Initial mode. It hides the amount and payment method radio group, adds the 16-character
     * expiry watcher and replaces the arrow listener with one that loads saved cards. It also
     * clears isPayment so onClick runs the inquiry branch.
     */
    private void showInquiry() {
        txtAmount.setVisibility(View.GONE);
        amountRelativeLayout.setVisibility(View.GONE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.VISIBLE);
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetEntities.loadCards(Bashaer.this, txtCardNumber, txtExpDate);
            }
        });
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        isPayment = false;
        radioPaymentMethod.setVisibility(View.GONE);
    }

    /**
     * Locks the identifier, type, card and expiry fields to the values passed from the inquiry. No
     * text watcher is attached on this path, so setting the card text does not blank the expiry
     * set after it. The radio group is shown during setup and hidden again at the end.
     */
    private void showPayment() {
        bashaerCard.setEnabled(false);
        cardType.setEnabled(false);
        radioPanPayment.setChecked(true);
        txtAmount.setVisibility(View.VISIBLE);
        amountRelativeLayout.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        txtCardNumber.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.GONE);
        amount_layout.setHint(getResources().getString(R.string.E15_amount));
        isPayment = true;
        paymentMethod_layout.setVisibility(View.GONE);
        paymentArrowDown.setVisibility(View.GONE);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
        if (inquiryPan != null) {
            Timber.d("pan not nulll", new Object[0]);
            txtCardNumber.setText(inquiryPan);
        }
        txtCardNumber.setEnabled(false);
        if (inquiryExp != null) {
            Timber.d("exp not nulll", new Object[0]);
            txtExpDate.setText(inquiryExp);
        }
        txtExpDate.setEnabled(false);
        radioPaymentMethod.setVisibility(View.GONE);
    }
}
