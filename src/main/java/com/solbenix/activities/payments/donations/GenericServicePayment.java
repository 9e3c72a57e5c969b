/*
 * Builds a payment form for one service from the "results_bundle" extras, validates what the user
 * enters, and hands the payment to the Pay activity. onCreate first reads the bundle and inflates
 * one text field per configured field, plus an options spinner when an amount list is given. Then
 * it wires the card and mobile-wallet radio buttons, which share one input field. On Continue,
 * onClick validates the fields in order, builds a partial JSON request and a DetailsForPay
 * summary, and starts Pay. The static prepareResult and prepareMWResult map response JSON to
 * labels through the static responseResourcesStrings map that onCreate fills.
 */
package com.solbenix.activities.payments.donations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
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
import java.util.Random;

import org.json.JSONObject;

import timber.log.Timber;

public class GenericServicePayment extends AppCompatActivity implements View.OnClickListener {
    public EditText txtAmount,txtNote;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment,radioMobilePayment;

    /**
     * prepareServiceDataContent reads the language from this instance during onCreate, before the
     * second assignment further down runs, so it relies on this initializer.
     */
    public SuperApplication superApplication = SuperApplication.get();

    public EditText txtCardNumber,
            txtExpDate;

    public TextInputLayout card_expDate_layout;

    /**
     * isAmountValue stays null unless the bundle supplies it. When it is set, the form is in
     * options mode: the amount comes from a spinner choice, and optionsArray and valuesArray are
     * filled.
     */
    public String PAN,
            expDate,
            note,
            phone,
            walletNo,
            serviceName,
            isAmountValue = null,
            serviceId,
            identifier,
            optionsName,
            optionsValue;
    public String[] fieldsArray,valuesArray,optionsArray,fieldsJsonArray;
    public Spinner allOptions;

    /**
     * True only while a spinner entry other than position 0 is selected; checkConfigService reads
     * it.
     */
    public boolean optionPosition = false;

    /**
     * Static so that the static result builders can reach the labels; it is only filled at the end
     * of onCreate.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public LinearLayout vips1Layout;
    public EditText vip2Key;
    /**
     * Kept in the same order as fieldsArray and fieldsJsonArray, so index i in all three refers to
     * the same input field.
     */
    public final List<EditText> allEditText = new ArrayList<EditText>();


    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);

        setContentView(R.layout.activity_generic_service_payment);

        vips1Layout = (LinearLayout) findViewById(R.id.results_vip1_layout);

        // Runs right after vips1Layout is found because it inflates the dynamic fields into that
        // layout. It also sets optionsArray and allOptions, which the spinner setup further down
        // depends on.
        prepareServiceDataContent();

        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(serviceName);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        superApplication = SuperApplication.get();

        TextInputLayout amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);
        txtNote = (EditText) findViewById(R.id.txt_note);

        ImageView paymentArrowdown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowdown.setVisibility(View.GONE);
        TextInputLayout paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.GONE);
        txtCardNumber = (EditText) findViewById(R.id.payment_method);

        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setVisibility(View.GONE);
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setVisibility(View.GONE);

        // TYPE_NULL keeps the soft keyboard from opening. Both a click and gaining focus open the
        // calendar picker instead, so the date can only be picked, not typed.
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(GenericServicePayment.this, txtExpDate));

        txtExpDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(GenericServicePayment.this, txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The expiry field appears once 16 characters are entered; for example, typing the
                // 16th digit shows it and deleting one hides it again.
                if(cs.length()>=16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }else{
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Every edit clears the expiry date, so a date picked for an earlier card number
                // is not sent with a new one.
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        ImageView help = (ImageView) findViewById(R.id.help);
        help.setOnClickListener(view -> new HelpMessages().showAlert(GenericServicePayment.this, getResources().getString(R.string.help_closeBTN), serviceId));
        paymentArrowdown.setOnClickListener(view -> GetEntities.loadCards(GenericServicePayment.this,txtCardNumber,txtExpDate));

        radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
        radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);

        if ("production".toLowerCase().startsWith("prod")) {
            radioPaymentMethod.setVisibility(View.VISIBLE);
            radioPanPayment.setVisibility(View.VISIBLE);
            radioMobilePayment.setVisibility(View.VISIBLE);
            radioPanPayment.setEnabled(true);
            radioMobilePayment.setEnabled(true);
        }

        Button continueBTN = findViewById(R.id.continue_button);
        continueBTN.setOnClickListener(this);

        amount_layout.setHint(getResources().getString(R.string.amount));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        radioPaymentMethod.setVisibility(View.VISIBLE);

        radioPaymentMethod.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPaymentMethod.setVisibility(View.VISIBLE);

        // Starts the form in card mode; the two listeners below switch the shared input field
        // between card and wallet use when a button becomes checked.
        HelperFunctions.showPanFields(GenericServicePayment.this,radioPanPayment,paymentArrowdown,paymentMethod_layout,card_expDate_layout,txtCardNumber,txtExpDate,getResources().getString(R.string.cardNumber));

        radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        HelperFunctions.showPanFields(GenericServicePayment.this,radioPanPayment,paymentArrowdown,paymentMethod_layout,card_expDate_layout,txtCardNumber,txtExpDate,getResources().getString(R.string.cardNumber));
                    }
                }
        );

        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(GenericServicePayment.this,radioMobilePayment,paymentArrowdown,paymentMethod_layout,card_expDate_layout,txtCardNumber,getResources().getString(R.string.walletNumber));
            }
        });

        // optionsArray is only set in options mode, and allOptions is only inflated in that mode
        // too, so this check also keeps allOptions from being used while null.
        if(optionsArray != null){
            ArrayList<String> allOptionsTmps = new ArrayList<>();
            try {
                allOptionsTmps.addAll(Arrays.asList(optionsArray));
            }catch (Exception e){
                Timber.e(e, e.getMessage());
            }
            ArrayAdapter<String> adapter = new CustomAdapter(GenericServicePayment.this,R.layout.whilte_background_spinner_item,allOptionsTmps);
            adapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
            allOptions.setAdapter(adapter);
            allOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Position 0 is the placeholder. For example, with optionsName
                        // "Choose,Basic,Premium" and optionsValue "0,100,200", picking Premium
                        // puts "200" into the amount and locks the field. Going back to position 0
                        // clears the flag but leaves the amount field as it is.
                        if(position != 0){
                            optionPosition = true;
                            txtAmount.setText(valuesArray[position]);
                            txtAmount.setEnabled(false);
                        }else {
                            optionPosition = false;
                        }
                    }catch (Exception e){
                        Timber.e(e, e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    optionPosition = false;
                }
            });
        }

        GetEntities.getPANs(GenericServicePayment.this,txtCardNumber,txtExpDate);

        responseResourcesStrings = loadResponseStringResources();
    }

    /**
     * Spinner adapter whose closed view shows white text and whose drop-down list hides one entry
     * by returning an empty zero-height view at that position.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        public List<String> dates;
        /**
         * An int field, so it starts at 0, the placeholder position, until setItemToHide changes
         * it.
         */
        public int hideItemPostion;

        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            dates = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == hideItemPostion) {
                TextView v = new TextView(getContext());
                // Set height to 0, Visibility to GONE
                v.setVisibility(View.GONE);
                v.setHeight(0);
                v.setVisibility(View.GONE);
                return v;
            } else {
                // convertView is replaced with null so a recycled zero-height view from the hidden
                // position is never reused for a visible entry.
                return super.getDropDownView(position, null, parent);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTextColor(Color.WHITE);
            return tv;
        }

        public void setItemToHide(int position) {
            hideItemPostion = position;
        }
    }

    /**
     * Inflates the options spinner row into the dynamic layout and keeps a reference to its
     * Spinner in allOptions.
     */
    private void addOptionElement(String hint) {
        View brandStringElement = getLayoutInflater().inflate(R.layout.options_layout_element, null);
        allOptions = (Spinner) brandStringElement.findViewById(R.id.OptionsList);
        vips1Layout.addView(brandStringElement);
    }

    /**
     * Inflates one labelled text field for input field position, switches it to phone input when
     * fieldsJsonArray names it "phone", and appends it to allEditText. fieldsJsonArray must hold
     * at least as many entries as fieldsArray.
     */
    private void addVIP2Element(String name, int position) {
        View brandStringElement = getLayoutInflater().inflate(R.layout.edit_element, null);
        TextInputLayout  stringLayout = (TextInputLayout) brandStringElement.findViewById(R.id.edit_layout);
        vip2Key = (EditText) brandStringElement.findViewById(R.id.edit_text);

        if (fieldsJsonArray[position].equals("phone"))
            vip2Key.setInputType(InputType.TYPE_CLASS_PHONE);

        // Gives each inflated copy of R.id.edit_text an id drawn from Random, so the copies do not
        // all carry the same layout id.
        vip2Key.setId((new Random()).nextInt());
        applyVIP2Formatting((EditText) vip2Key,stringLayout,name);
        vips1Layout.addView(brandStringElement);
        allEditText.add(vip2Key);
    }

    private void applyVIP2Formatting(EditText vip2, TextInputLayout layout, String label) {
        vip2.setTextColor(Color.WHITE);
        vip2.setPadding(5, 10, 5, 5);
        vip2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.setHint(label);
        layout.setHintTextAppearance(R.style.innerTextHint);
    }

    /**
     * Maps response JSON keys to localized labels so that the result builders can label the values
     * they pull from the response.
     */
    private HashMap<String, String> loadResponseStringResources(){
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("ReceiptNo", getResources().getString(R.string.sadagat_ReceiptNo));
        result.put("receiptId", getResources().getString(R.string.sadagat_receiptId));
        result.put("amount", getResources().getString(R.string.amount));
        result.put("fees", getResources().getString(R.string.common_fees));
        result.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        result.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        result.put("name", getResources().getString(R.string.name));
        result.put("customerRef", getResources().getString(R.string.customer_ref));

        return result;
    }

    /**
     * Result builder for wallet payments. It differs from prepareResult only in listing
     * mobileWalletNumber in place of pan in the second group of JSONPath expressions. It needs
     * responseResourcesStrings to have been filled by onCreate.
     */
    public static Bundle prepareMWResult(SyberAppResults webResults){
        return HelperFunctions.parseBundleResultsJSONPath(webResults.getJsonResults(),
                new String[]{
                        "$.amount"
                },
                new String[]{
                        "$.paymentInfo.name",
                        "$.customerRef",
                        "$.mobileWalletNumber"
                },
                new String[]{
                        "$.fees",
                        "$.tranTimestamp"
                }, responseResourcesStrings);
    }

    /**
     * Result builder for card payments. onClick passes its name as "method_name" together with
     * this class name, so renaming it would break that link.
     */
    public static Bundle prepareResult(SyberAppResults webResults){
        return HelperFunctions.parseBundleResultsJSONPath(webResults.getJsonResults(),
                new String[]{
                        "$.amount"
                },
                new String[]{
                        "$.paymentInfo.name",
                        "$.pan",
                        "$.customerRef"
                },
                new String[]{
                        "$.fees",
                        "$.tranTimestamp"
                }, responseResourcesStrings);
    }

    public static String getPaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * The launching intent must carry a "results_bundle" bundle, because getString is called on it
     * without a null check. Language 0 picks the English field and service names, and any other
     * value picks the Arabic ones.
     */
    private void prepareServiceDataContent(){
        Bundle extras = getIntent().getBundleExtra("results_bundle");
        optionsName = extras.getString("optionsName");
        optionsValue = extras.getString("optionsValue");
        isAmountValue = extras.getString("isAmountValue");

        // Dynamic fields exist only when "fieldsEn" is present; "fieldsJson" supplies the matching
        // request keys in the same comma-separated order.
        if(extras.getString("fieldsEn") != null){
            if(superApplication.getLanguage() == 0) {
                fieldsArray = extras.getString("fieldsEn").split(",");
            } else {
                fieldsArray = extras.getString("fieldsAr").split(",");
            }
            fieldsJsonArray = extras.getString("fieldsJson").split(",");

            for(int i = 0; i<fieldsArray.length;i++){
                addVIP2Element(fieldsArray[i],i);
            }
        }

        if(superApplication.getLanguage() == 0) {
            serviceName = extras.getString("serviceNameEn");
        } else {
            serviceName = extras.getString("serviceNameAr");
        }
        serviceId = extras.getString("serviceId");
        // Options mode splits the names and values with the same separator, so entry i of
        // optionsName is paired with entry i of optionsValue.
        if(isAmountValue != null){
            optionsArray = optionsName.split(",");
            valuesArray = optionsValue.split(",");
            addOptionElement(isAmountValue);
        }
    }

    /**************** Continue Button clicked functionality *************************/
    @Override
    public void onClick(View v) {

        float[] NEGATIVE = {
                0.5f, 0.5f, 0.5f, 0f, 0f,
                0.5f, 0.5f, 0.5f, 0f, 0f,
                0.5f, 0.5f, 0.5f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
        };
        ColorMatrix ca = new ColorMatrix(NEGATIVE);

        ca.setSaturation(0);
        // Checks run in a fixed order: the dynamic fields first, then the checks for the chosen
        // payment method. The first failure returns before Pay is started.
        if (v.getId() == R.id.continue_button) {

            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            note = txtNote.getText().toString();

            if(fieldsArray != null) {
                for (int i = 0; i < allEditText.size(); i++) {
                    // Phone fields go through the phone validator and every other field through
                    // checkNotEmpty, which names the field in its alert.
                    if(fieldsJsonArray[i].equals("phone")){
                        phone = allEditText.get(i).getText().toString();
                        boolean validPhone = Validation.checkSinglePhone(GenericServicePayment.this, phone);
                        allEditText.get(i).setText(phone);
                        if (!validPhone) {
                            return;
                        }
                    }else {
                    if (!checkNotEmpty(GenericServicePayment.this, allEditText.get(i).getText().toString(), fieldsArray[i]))
                        return;
                    }
                }
            }

            if(radioPanPayment.isChecked()) {
                // The && chain stops at the first check that fails, so the amount is parsed later
                // only after checkAmount has accepted it, and checkConfigService runs only after
                // the card checks pass.
                if (Validation.checkCard(GenericServicePayment.this, PAN) && Validation.checkNotEmpty(GenericServicePayment.this, expDate, R.string.Card_Add_date_Validation) && Validation.checkAmount(GenericServicePayment.this, txtAmount.getText().toString()) && checkConfigService()) {
                    Timber.d("this is textbook service:::: %s", serviceId);
                    Intent Pay = new Intent(GenericServicePayment.this, Pay.class);
                    Pay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Pay.putExtra("method","subscription");
                    Pay.putExtra("pan", PAN);
                    Pay.putExtra("expDate", expDate);
                    Pay.putExtra("activity", GenericServicePayment.class.getSimpleName());
                    Pay.putExtra("ServiceType", "payment");
                    Pay.putExtra("serviceMethodType", "cardPayment");
                    Pay.putExtra("identifier", PAN);
                    Pay.putExtra("serviceId",serviceId);
                    Pay.putExtra("title",serviceName);
                    // 1 marks a card payment and 2 a wallet payment; "class_name" and
                    // "method_name" name the static builder in this class that matches the branch.
                    Pay.putExtra("payment_method", 1);
                    Pay.putExtra("url", getPaymentURL());
                    Pay.putExtra("json_request", getCardPartialJSONRequest());
                    Pay.putExtra("class_name", GenericServicePayment.class.getName());
                    Pay.putExtra("method_name", "prepareResult");
                    Pay.putExtra("details", getDetailsForPay(PAN));
                    startActivity(Pay);
                }

            }else if(radioMobilePayment.isChecked()){
                // In wallet mode the same txtCardNumber field holds the wallet number. It is
                // normalised into identifier before the checks, and the full form from
                // getFullMobileNumber is what gets sent.
                walletNo = txtCardNumber.getText().toString();
                identifier = Validation.preparePhoneNum(walletNo);
                if (Validation.checkAmount(GenericServicePayment.this, txtAmount.getText().toString()) && checkConfigService() && Validation.checkMobileWallet(GenericServicePayment.this, identifier)) {
                    Intent Pay = new Intent(GenericServicePayment.this, Pay.class);
                    Pay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Pay.putExtra("method", "subscription");
                    Pay.putExtra("activity", GenericServicePayment.class.getSimpleName());
                    Pay.putExtra("ServiceType", "payment");
                    Pay.putExtra("serviceMethodType", "cardPayment");
                    Pay.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                    Pay.putExtra("identifier",HelperFunctions.getFullMobileNumber(identifier));
                    Pay.putExtra("serviceId",serviceId);
                    Pay.putExtra("title",serviceName);
                    Pay.putExtra("payment_method", 2);
                    Pay.putExtra("url", getPaymentURL());
                    Pay.putExtra("json_request", getMWPartialJSONRequest());
                    Pay.putExtra("class_name", GenericServicePayment.class.getName());
                    Pay.putExtra("method_name", "prepareMWResult");
                    Pay.putExtra("details", getDetailsForPay(identifier));
                    startActivity(Pay);
                }
            }else{
                HelperFunctions.showResponseAlert(GenericServicePayment.this, getString(R.string.must_select_one_payment_method));
            }

        }
    }

    /**
     * In options mode, passes only when a non-placeholder option is chosen. Otherwise it shows
     * "please select" followed by optionsArray[0], the placeholder text, and fails. Outside
     * options mode it always passes.
     */
    private boolean checkConfigService() {
        if(isAmountValue == null){
            return true;
        }else{
            if(optionPosition){
                return true;
            }else {
                HelperFunctions.showResponseAlert(GenericServicePayment.this, getResources().getString(R.string.please_select)+ " " + optionsArray[0]);
                return false;
            }
        }
    }


    /**
     * Fails on null or whitespace-only text, for example "   ". The alert shows the field hint
     * followed by the generic validation message.
     */
    public boolean checkNotEmpty(Context context, String string, String hint){
        if (string == null || string.trim().isEmpty()) {
            String format = hint + " " + this.getResources().getString(R.string.generic_validation);
            HelperFunctions.showResponseAlert(context, format);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Prepare partial json request
     * This method to get card info
     */
    private String getCardPartialJSONRequest(){
        // Card request: pan, expDate, amount as entered text, serviceId and authType "10", plus a
        // paymentInfo object. paymentInfo holds each dynamic field under its fieldsJson key,
        // followed by the note.
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {

            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount",txtAmount.getText().toString());
            jsonObject.put("serviceId", serviceId);
            jsonObject.put("authType", "10");

            JSONObject userJson = new JSONObject();
            if(fieldsArray != null){
                for(int i = 0; i<fieldsJsonArray.length;i++){
                    userJson.put(fieldsJsonArray[i],allEditText.get(i).getText().toString());
                }
            }
            // The note is put after the dynamic fields, so a dynamic field whose key is "note" is
            // overwritten by the note text.
            userJson.put("note", note);
            jsonObject.put("paymentInfo",userJson);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            // A JSON error is only logged, and the method then returns null as the request string.
            Timber.e(e, e.getMessage());
        }
        return jsonString;
    }

    /**
     * Prepare partial json request
     * This method to get mobile wallet info
     */
    private String getMWPartialJSONRequest(){
        // Wallet request: it has the same shape as the card request, but without pan and expDate,
        // and it adds mobileWalletNumber in full form at the top level.
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
            jsonObject.put("amount",txtAmount.getText().toString());
            jsonObject.put("serviceId", serviceId);
            jsonObject.put("authType", "10");

            JSONObject userJson = new JSONObject();
            if(fieldsArray != null){
                for(int i = 0; i<fieldsJsonArray.length;i++){
                    userJson.put(fieldsJsonArray[i],allEditText.get(i).getText().toString());
                }
            }
            userJson.put("note", note);
            jsonObject.put("paymentInfo",userJson);
            jsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonString;
    }

    /**
     * keys and values are parallel lists in the same order: service name, the payment identifier,
     * each dynamic field, amount, and fees. The caller must have validated the amount, because
     * parseDouble throws on text that is not a number.
     */
    private DetailsForPay getDetailsForPay(String identifier){
        String amount = txtAmount.getText().toString();
        Timber.d("Amount %s", amount);

        Timber.d("serviceID %s", serviceId);
        // Fees are computed from serviceId and the parsed amount; the returned string is shown as
        // is and also parsed into the details object.
        String mFees = HelperFunctions.getServiceFees(GenericServicePayment.this,serviceId,Double.parseDouble(amount));

        DetailsForPay details = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        if(fieldsArray != null){
            for(int i = 0; i<fieldsArray.length;i++){
                keys.add(fieldsArray[i]);
            }
        }
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(serviceName);
        values.add(identifier);
        if(fieldsArray != null){
            for(int i = 0; i<fieldsArray.length;i++){
                values.add(allEditText.get(i).getText().toString());
            }
        }
        values.add(amount);
        values.add(mFees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(mFees));

        return details;
    }

    @Override
    public void onResume() {
        SuperApplication mApplication = SuperApplication.get();
        // When the app is flagged as coming back from the background, the flag is cleared before
        // the lock screen is started, so the next resume does not start the lock screen again.
        if (mApplication.isAppInBackground()) {
            mApplication.setAppInBackground(false);

            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
