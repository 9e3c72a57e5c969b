/*
 * Screen for buying a gift card in one of several preset amounts, paid either by bank card or by
 * mobile wallet. onCreate reads the card type, type id and two parallel JSON arrays of SDG and USD
 * amounts from the launching intent, adds one button per amount and preselects the first. Tapping
 * an amount button copies that amount into the amount field and rebuilds the details list, while
 * the radio buttons switch the input fields between card number plus expiry date and wallet
 * number. Continue validates the inputs, then packs a partial JSON request, a details summary and
 * the names of a static result parser into an intent for Pay, which is started only after a
 * confirmation dialog. The static parsers read responseResourcesStrings, which onCreate fills.
 */
package com.solbenix.activities.payments.syberServices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.SyberCardItem;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SyberCardsPay extends AppCompatActivity implements View.OnClickListener {
    public SuperApplication superApplication;
    public EditText txtCardNumber, txtAmount, txtExpDate;
    public Button continueButton, vip2Key, amount;
    /**
     * Declared but not read or written by any method here.
     */
    public ArrayList<SyberCardItem> allItemsInSection;
    public ArrayList<SyberCardItem> arrayList = new ArrayList<>();
    public ImageView arrowdown, paymentArrowDown;
    public ListView detailsList;
    public LinearLayout vips1Layout;
    public TextInputLayout amount_layout, card_expDate_layout, paymentMethod_layout;

    /**
     * Amounts of the currently selected card, as strings; they feed the details list and the
     * paymentInfo object of both JSON requests. onCreate sets them from index 0 and
     * getSelectedAmount overwrites them.
     */
    public String amountSdg, amountUsd;
    /**
     * Card type name from the "cardType" extra; it is shown in the details lists, the confirmation
     * message and decides how amount buttons are labelled.
     */
    public String type;
    public String typeId;
    /**
     * Parallel arrays parsed from the "amountSdg" and "amountUsd" extras; index i in both
     * describes the card behind button i.
     */
    public JSONArray jsonAmountSdg = null, jsonAmountUsd = null;

    /**
     * Holds the amount buttons in creation order, so a button's position here equals its index in
     * the JSON arrays; the click handlers rely on this.
     */
    public final List<Button> allButtonCards = new ArrayList<>();

    public String cardType;
    public String iconName;
    /**
     * Captured from the input fields only when Continue is pressed on the card path;
     * getCardPaymentPartialJSONRequest reads them afterwards, so it must run after that capture.
     */
    public String PAN, expDate;
    public String identifier;

    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment, radioMobilePayment;

    /**
     * Inflates a standalone button_element layout, adds the whole inflated view to the amount row
     * and records its button. vip2Key is overwritten on every call, so after the loop it refers to
     * the last button only; allButtonCards is what keeps every button.
     */
    private void addVIP2Element(int i, String amountText) {
        LayoutInflater inflater = getLayoutInflater();
        View inflatedLayout = inflater.inflate(R.layout.button_element, null);
        vip2Key = inflatedLayout.findViewById(R.id.card_button);
        // Gives each inflated button its own id in place of the shared layout id; the listeners
        // are attached by list position, not by id.
        int randomId = new Random().nextInt();
        vip2Key.setId(randomId);
        applyVIP2Formatting(vip2Key, amountText);
        vips1Layout.addView(inflatedLayout);
        allButtonCards.add(vip2Key);
    }

    /**
     * Selected look: white text on the blue drawable. Padding and text size match the other two
     * formatters so a button does not change size when its state changes.
     */
    private void applyClickedFormatting(Button rBtn) {
        rBtn.setTextColor(Color.WHITE);
        rBtn.setPadding(1, 10, 1, 5);
        rBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rBtn.setBackground(getResources().getDrawable(R.drawable.card_amount_blue_button));
    }

    /**
     * Unselected look: accent-coloured text on the white drawable, applied to every button except
     * the tapped one.
     */
    private void applyUnClickedFormatting(Button rBtn) {
        rBtn.setTextColor(getResources().getColor(R.color.colorAccent2));
        rBtn.setPadding(1, 10, 1, 5);
        rBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rBtn.setBackground(getResources().getDrawable(R.drawable.card_amount_white_button));
    }

    /**
     * Initial styling only; it sets no background, so a fresh button keeps whatever background the
     * inflated layout gives it until it is first restyled.
     */
    private void applyVIP2Formatting(Button button, String amountText) {
        button.setTextColor(getResources().getColor(R.color.colorAccent2));
        button.setPadding(1, 10, 1, 5);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setText(amountText);
    }

    /**
     * Makes card i the current selection: puts its SDG text in the amount field, updates both
     * selected amounts and rebuilds the details list. For example, with SDG array [100,200] and i
     * = 1 the field shows "200". A JSONException is only printed, and the details list is still
     * rebuilt from the previous amounts.
     */
    public void getSelectedAmount(int i) {
        try {
            String text = jsonAmountSdg.getString(i);
            txtAmount.setText(text);
            amountSdg = jsonAmountSdg.getString(i);
            amountUsd = jsonAmountUsd.getString(i);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HelperFunctions.getDetailsFromParcelable(this, detailsList, getDetailsList(type));
    }

    /**
     * Only the Continue button is handled. The checked radio button picks the card or wallet path;
     * with neither checked an alert asks the user to choose one.
     */
    public void onClick(View target) {
        if (target.getId() == R.id.continue_button) {
            if (radioPanPayment.isChecked()) {

                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                // The && chain stops at the first failing check, so at most one validation message
                // appears per press, in the order amount, card number, expiry date.
                if (Validation.checkAmount(this, txtAmount.getText().toString()) &&
                        Validation.checkCard(this, PAN) &&
                        Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {

                    // Built before the dialog so the anonymous listener can capture it; nothing
                    // runs until the user presses Continue in the dialog.
                    Intent payIntent = new Intent(this, Pay.class);

                    payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    payIntent.putExtra("pan", PAN);
                    payIntent.putExtra("expDate", expDate);
                    payIntent.putExtra("activity", SyberCardsPay.class.getSimpleName());
                    payIntent.putExtra("amount", txtAmount.getText().toString());
                    payIntent.putExtra("ServiceType", "Payment");
                    payIntent.putExtra("serviceMethodType", "cardPayment");
                    payIntent.putExtra("identifier", PAN);
                    payIntent.putExtra("serviceId", "000010020140");
                    payIntent.putExtra("title", getResources().getString(R.string.title_internet_purchases));
                    // Card path is sent as payment_method 1 and the wallet path as 2, and each
                    // names its own static parser in method_name.
                    payIntent.putExtra("payment_method", 1);
                    payIntent.putExtra("url", getInternetPurchasePaymentURL());
                    // The request may be null if building the JSON failed; it is passed on
                    // unchecked.
                    payIntent.putExtra("json_request", getCardPaymentPartialJSONRequest());
                    payIntent.putExtra("class_name", SyberCardsPay.class.getName());
                    payIntent.putExtra("method_name", "prepareCardPaymentResult");
                    payIntent.putExtra("details", getDetailsForPayPayment(PAN));

                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                    aBuilder.setMessage("You are going to buy " + type + " gift card");
                    aBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(payIntent);
                        }
                    });
                    aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog builtDialog = aBuilder.create();
                    // The card path uses the default dialog theme with a white window background.
                    builtDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    builtDialog.show();

                }
            } else if (radioMobilePayment.isChecked()) {
                // The raw text is kept as identifier, while the expanded number from
                // getFullMobileNumber goes into the wallet extra and the details shown to the
                // user.
                identifier = txtCardNumber.getText().toString();
                String walletNumber = HelperFunctions.getFullMobileNumber(identifier);

                if (Validation.checkAmount(this, txtAmount.getText().toString()) &&
                        Validation.checkMobileWallet(SyberCardsPay.this, identifier)) {
                    Intent payIntent = new Intent(SyberCardsPay.this, Pay.class);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    payIntent.putExtra("method", "InternetPurchase");
                    payIntent.putExtra("activity", SyberCardsPay.class.getSimpleName());
                    payIntent.putExtra("amount", txtAmount.getText().toString());
                    payIntent.putExtra("ServiceType", "Payment");
                    payIntent.putExtra("serviceMethodType", "cardPayment");
                    payIntent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                    payIntent.putExtra("identifier", identifier);
                    payIntent.putExtra("serviceId", "000010020140");
                    payIntent.putExtra("title", getResources().getString(R.string.title_internet_purchases));
                    payIntent.putExtra("payment_method", 2);
                    payIntent.putExtra("url", getInternetPurchasePaymentURL());
                    payIntent.putExtra("json_request", getMWPartialJSONRequest());
                    payIntent.putExtra("class_name", SyberCardsPay.class.getName());
                    payIntent.putExtra("method_name", "prepareMWPaymentResult");
                    payIntent.putExtra("details", getDetailsForPayPayment(walletNumber));

                    // The wallet path wraps the context in the AlertDialogNotTransparent style and
                    // sets a transparent window background, unlike the card path.
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogNotTransparent));
                    aBuilder.setMessage("You are going to buy " + type + " gift card");
                    aBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(payIntent);
                        }
                    });
                    aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog builtDialog = aBuilder.create();
                    builtDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    builtDialog.show();
                }
            } else {
                HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
            }
        }
    }

    /**
     * Builds the card request body from the captured PAN and expDate, the typed amount and the
     * user's phone as customerRef. The paymentInfo object carries the selected card's type id and
     * both amounts, which come from the button selection, not from the possibly edited amount
     * field. Any exception is logged and null is returned.
     */
    private String getCardPaymentPartialJSONRequest() {
        JSONObject jsonBody = new JSONObject();
        String json = null;
        try {
            jsonBody.put("pan", PAN);
            jsonBody.put("expDate", expDate);
            jsonBody.put("amount", txtAmount.getText().toString());
            jsonBody.put("serviceId", "000010020140");
            jsonBody.put("customerRef", superApplication.getUserPhone());
            jsonBody.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("typeId", typeId);
            paymentInfo.put("cardAmountUSD", amountUsd);
            paymentInfo.put("cardAmountSDG", amountSdg);
            jsonBody.put("paymentInfo", paymentInfo);
            json = jsonBody.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return json;
    }

    /**
     * Re-reads the number field instead of relying on the value onClick stored, and sends the
     * expanded mobile number both as identifier and mobileWalletNumber. Returns null if any put
     * throws.
     */
    private String getMWPartialJSONRequest() {
        identifier = txtCardNumber.getText().toString();

        JSONObject jsonBody = new JSONObject();
        String json = null;
        try {
            jsonBody.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jsonBody.put("transactionName", "mobilePayment");
            jsonBody.put("amount", txtAmount.getText().toString());
            jsonBody.put("serviceId", "000010020140");
            jsonBody.put("authType", "10");
            jsonBody.put("customerRef", superApplication.getUserPhone());
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("typeId", typeId);
            paymentInfo.put("cardAmountUSD", amountUsd);
            paymentInfo.put("cardAmountSDG", amountSdg);
            jsonBody.put("paymentInfo", paymentInfo);
            jsonBody.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            json = jsonBody.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return json;
    }

    /**
     * Builds the five label/value pairs shown on the payment screen; the parameter is the card
     * number or expanded wallet number shown under the pay-using label. Keys and values are added
     * in matching order, so index k of one belongs to index k of the other.
     */
    private DetailsForPay getDetailsForPayPayment(String PAN) {
        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String amount = txtAmount.getText().toString();
        // parseDouble throws NumberFormatException on text it cannot parse; this method is only
        // called after Validation.checkAmount has accepted the field.
        String serviceFees = HelperFunctions.getServiceFees(this, "000010020140", Double.parseDouble(amount));
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.syber__internet_cards));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.title_internet_purchases));
        values.add(type);
        values.add(PAN);
        values.add(amount);
        values.add(serviceFees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(amount);
        details.setFees(serviceFees);
        return details;
    }

    /**
     * Summary for the list under the amount buttons, built from the selected amounts rather than
     * the text field. Fees are computed from the SDG amount for the same service id used in the
     * requests.
     */
    private DetailsForPay getDetailsList(String type) {
        String serviceFees = HelperFunctions.getServiceFees(SyberCardsPay.this, "000010020140", Double.parseDouble(amountSdg));
        DetailsForPay dForPay = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        keys.add(getString(R.string.syber__internet_cards_type));
        keys.add(getString(R.string.amount));
        keys.add(getString(R.string.amount_in_dollar));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(type);
        // "#.#" with CEILING keeps one decimal and rounds up: 4.23 becomes "4.3", 4.0 becomes "4".
        DecimalFormat f = new DecimalFormat("#.#");
        f.setRoundingMode(RoundingMode.CEILING);
        values.add(amountSdg + "  SDG");
        values.add(f.format(Double.valueOf(amountUsd)) + "  USD");
        values.add(serviceFees);
        dForPay.setKeys(keys);
        dForPay.setValues(values);
        return dForPay;
    }

    /**
     * Static so the static parsers can reach it; it stays null until onCreate has run in some
     * instance, and each onCreate replaces it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Maps response field keys to localized labels, passed to the parser together with the JSON
     * paths.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resources = new HashMap<String, String>();
        resources.put("token", getResources().getString(R.string.json_syber_cards_token));
        resources.put("amount", getResources().getString(R.string.amount));
        resources.put("fees", getResources().getString(R.string.common_fees));
        resources.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        resources.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        return resources;
    }

    public static String getInternetPurchasePaymentURL() {
        return API_URL.PAYMENT;
    }

    /**
     * Result parser for the card path, passed to Pay by its class and method name. It reads the
     * token from the response data and the pan, amount, fees and timestamp fields.
     */
    public static Bundle prepareCardPaymentResult(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.responseData.token"},
                new String[]{"$.pan", "$.amount"},
                new String[]{"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    /**
     * Same as the card parser except the second path group reads mobileWalletNumber instead of
     * pan.
     */
    public static Bundle prepareMWPaymentResult(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.responseData.token"},
                new String[]{"$.mobileWalletNumber", "$.amount"},
                new String[]{"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syber_cards_pay);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_internet_purchases));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        superApplication = SuperApplication.get();
        vips1Layout = findViewById(R.id.results_vip1_layout);

        // The cast requires the parent of vips1Layout to be a FrameLayout. Language value 0 gets a
        // 30px start margin on the left; any other value gets it on the right.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vips1Layout.getLayoutParams();
        if (superApplication.getLanguage() == 0) {
            params.setMargins(30, 20, 0, 20);
        } else {
            params.setMargins(0, 20, 30, 20);
        }
        vips1Layout.setLayoutParams(params);

        Bundle bundle = this.getIntent().getExtras();
        Intent intent = getIntent();
        type = intent.getStringExtra("cardType");
        typeId = intent.getStringExtra("typeId");

        // These locals shadow the fields, which is why the field assignments below go through
        // this.
        String amountSdg = bundle.getString("amountSdg");
        String amountUsd = bundle.getString("amountUsd");
        try {
            jsonAmountSdg = new JSONArray(amountSdg);
            jsonAmountUsd = new JSONArray(amountUsd);

            // Index 0 becomes the default selection. getDouble then String.valueOf turns 100 into
            // "100.0", so the first value shown differs in form from the "100" that
            // getSelectedAmount writes for the same entry.
            this.amountSdg = String.valueOf(jsonAmountSdg.getDouble(0));
            this.amountUsd = String.valueOf(jsonAmountUsd.getDouble(0));

            for (int i = 0; i < jsonAmountUsd.length(); i++) {
                DecimalFormat f = new DecimalFormat("#.#");
                f.setRoundingMode(RoundingMode.CEILING);
                // Types whose lowercased name contains one of the three listed substrings get
                // SDG-labelled buttons using the SDG value plus one, e.g. 100 becomes "101 SDG";
                // all others show the USD value, e.g. 4.23 becomes "$ 4.3".
                if (type.toLowerCase().contains("zain") || type.toLowerCase().contains("canar") || type.toLowerCase().contains("3amir")) {
                    addVIP2Element(i, f.format(jsonAmountSdg.getDouble(i)+1) + " " + getString(R.string.SDG));
                } else {
                    addVIP2Element(i, "$ " + f.format(jsonAmountUsd.getDouble(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);

        txtAmount = (EditText) findViewById(R.id.txt_amount);
        amount_layout.setHint(getResources().getString(R.string.amount));

        ArrayList<String> listdata = new ArrayList<String>();
        for (int i = 0; i < jsonAmountSdg.length(); i++) {
            try {
                listdata.add(jsonAmountUsd.getDouble(i) + " $");
            } catch (JSONException e) {
                Log.e(e.getMessage(), e.toString());
            }
        }

        continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        // The arrow lets the user fill the card number and expiry fields from stored cards instead
        // of typing.
        paymentArrowDown.setOnClickListener(v -> {
            GetEntities.loadCards(this, txtCardNumber, txtExpDate);
        });

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber = (EditText) findViewById(R.id.payment_method);

        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);

        detailsList = (ListView) findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);

        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away; the date is entered only through the calendar,
        // opened when the field gains focus and when it is clicked while already focused.
        txtExpDate.setInputType(InputType.TYPE_NULL);

        txtExpDate.setOnClickListener(v -> {
            HelperFunctions.showCalender(this, txtExpDate);
        });
        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(SyberCardsPay.this, txtExpDate);
            }

        });

        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);
        radioPaymentMethod.setVisibility(View.VISIBLE);
        // The PAN radio is checked before its listener is attached, so the listener does not fire
        // here and the card fields are set up by the direct showPanFields call below.
        radioPaymentMethod.check(R.id.radioPanPayment);
        radioPanPayment.setChecked(true);

        HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // Only the newly checked button reacts, so each switch configures the fields once, for the
        // chosen method.
        radioPanPayment.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showPanFields(this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });
        radioMobilePayment.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this, radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
            }
        });

        // Fills the amount field and details list for the default index-0 selection.
        txtAmount.setText(this.amountSdg);
        HelperFunctions.getDetailsFromParcelable(this, detailsList, getDetailsList(type));

        // Must run before any payment result is parsed, since both static parsers pass this map.
        responseResourcesStrings = loadResponseStringResources();

        // Requires at least one amount button; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        applyClickedFormatting(allButtonCards.get(0));
        for (int i = 0; i < allButtonCards.size(); i++) {
            // Copied into an effectively final variable so each lambda keeps its own button index.
            final int j = i;
            allButtonCards.get(i).setOnClickListener(v -> {

                try {
                    getSelectedAmount(j);


                    // Restyles every button on each tap so exactly one shows the selected look.
                    for (int k = 0; k < allButtonCards.size(); k++) {
                        if (k == j) {
                            applyClickedFormatting(allButtonCards.get(j));
                        } else {
                            applyUnClickedFormatting(allButtonCards.get(k));
                        }
                    }
                    Log.d("jsonAmountSdg::", jsonAmountSdg.getDouble(j) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * When the application flag says the app was in the background, the flag is cleared and the
     * app lock confirmation screen is started before the normal resume continues.
     */
    @Override
    public void onResume() {
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            Intent mainIntent = new Intent(this, Confirm_AppLock.class);
            startActivity(mainIntent);
        }
        super.onResume();
    }
}
