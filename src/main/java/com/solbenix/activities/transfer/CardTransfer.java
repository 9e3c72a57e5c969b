/*
 * Card-to-card transfer screen: the user enters a source card with its expiry, a destination card
 * and an amount, and Continue validates them and hands a prepared request to the Pay activity.
 * Recipient details come from the local card table, from fixed prefixes, or from a remote
 * card-info lookup started through the JSONExchange service; its reply arrives as a LocalMessenger
 * broadcast in onReceiveBroadcast, which caches the details and then continues to callService. The
 * class and method names passed to Pay point at the static requestCardTransfer, which formats the
 * transfer response using the static label map filled in onCreate.
 */
package com.solbenix.activities.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.DecimalDigitsInputFilter;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Activity that allows the user to make a "card to card" transfer. When the recipient card is
 * not known locally, it first calls a service in order to get info about the recipient card.
 * It then calls callService() in order to open the payment screen for the transfer.
 */
public class CardTransfer extends AppCompatActivity implements OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Action for the card-info reply: this activity listens on it and passes it to JSONExchange as
     * return_intent, so the lookup result reaches onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.transfer.infocard";

    public EditText txtToPan;
    public ImageView help;
    public EditText txtCardNumber;
    public TextInputLayout paymentMethod_layout;
    public TextInputLayout transferAmount_Layout;
    public EditText txtTransferAmount;
    public EditText txtExpDate;
    public TextInputLayout card_expDate_layout;
    public ListView detailsList;
    public Intent intent;
    public String serviceId;
    public boolean continueBTisTransfer = false;
    /**
     * customerName, bankName and cardType describe the recipient for the Pay screen; each null
     * value leaves its row out of getCardInfoDetailsForPay.
     */
    public String customerName;
    public String bankName;
    public String cardType;
    /**
     * PAN and expDate are kept in fields because getCardPaymentPartialJSONRequest reads them
     * rather than taking parameters.
     */
    public String PAN;
    public String expDate;
    public String toCard;
    public String amount;
    public SuperApplication superApplication;
    public LinearLayout card_info_layout;
    public ProgressView progressCircle;
    public List<HashMap<String, String>> bankDataList;

    public final String banksPrefixFile = "BanksPrefix.json";

    /**
     * Static so the static requestCardTransfer can label response fields; it holds strings from
     * the resources of the most recently created instance.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Sets up the form; the label map is loaded and the broadcast listener registered last, after
     * every view the listener touches has been looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardtransfer);
        /* Initializing Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.CardTransfer_acc2acc));

        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        superApplication = SuperApplication.get();

        TextInputLayout toPan_layout = (TextInputLayout) findViewById(R.id.toPan_layout);
        transferAmount_Layout = (TextInputLayout) findViewById(R.id.cardTrAmount_layout);
        txtTransferAmount = (EditText) findViewById(R.id.txt_cardTr_amount);
        txtTransferAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        ImageView arrowDown = (ImageView) findViewById(R.id.arrowdown);
        ImageView paymentArrowDown = ((ImageView) findViewById(R.id.payment_arrowdown));
        paymentArrowDown.setVisibility(View.VISIBLE);



        txtToPan = (EditText) this.findViewById(R.id.txt_toPan);

        paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.VISIBLE);

        txtCardNumber = (EditText) this.findViewById(R.id.payment_method);
        card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
        txtExpDate = (EditText) this.findViewById(R.id.edit_card_expDate);
        detailsList = (ListView) findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);


        // getPANs may prefill the source card and its expiry; when a card was filled the expiry
        // field is shown straight away.
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        if (!txtCardNumber.getText().toString().isEmpty()) {
            card_expDate_layout.setVisibility(View.VISIBLE);
        }
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard away, so the date is set only through the calendar
        // picker, which opens on click and also whenever the field gains focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HelperFunctions.showCalender(CardTransfer.this, txtExpDate);
                    }
                });
        txtExpDate.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    HelperFunctions.showCalender(CardTransfer.this, txtExpDate);
            }
        });
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The expiry field appears once the source card has 16 or more characters; at 15
                // it is hidden again.
                if (s.length() >= 16)
                    card_expDate_layout.setVisibility(View.VISIBLE);
                else
                    card_expDate_layout.setVisibility(View.GONE);

                // Every edit of the source card clears the expiry so a date picked for another
                // card does not carry over; code that fills both fields must set the card number
                // first.
                txtExpDate.setText("");

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        transferAmount_Layout.setHint(getResources().getString(R.string.amount));
        toPan_layout.setHint(getResources().getString(R.string.CardTransfer_Card_No));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtToPan.setGravity(Gravity.START);
        txtTransferAmount.setGravity(Gravity.START);
        txtToPan.setFocusable(true);
        // Service id for card-to-card transfer, used for the fee lookup and passed to Pay; the
        // help topic and payment request use the same literal.
        serviceId = "000009001003";
        Button continueTransfer_button = (Button) findViewById(R.id.continueTransfer_button);
        continueTransfer_button.setOnClickListener(this);

        arrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination picker passes null for the expiry field, since only the source
                // card needs a date.
                GetEntities.loadAllCards(CardTransfer.this, txtToPan, null);

            }
        });
        paymentArrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source picker also fills the expiry field.
                GetEntities.loadCards(CardTransfer.this, txtCardNumber, txtExpDate);
            }
        });
        help = (ImageView) this.findViewById(R.id.help);
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpMessages helpMessages = new HelpMessages();
                helpMessages.showAlert(CardTransfer.this, getResources().getString(R.string.help_closeBTN), "000009001003");
            }
        });
        card_info_layout = (LinearLayout) findViewById(R.id.card_info_layout);
        card_info_layout.setVisibility(View.GONE);
        progressCircle = (ProgressView) findViewById(R.id.progressCircle);


        intent = getIntent();
        // Fills the static label map that requestCardTransfer reads.
        responseResourcesStrings = loadResponseStringResources();
        // Registers for RETURN_INTENT broadcasts with the application context, so lookup replies
        // are delivered to this listener.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    @Override
    public void onClick(View v) {
        // The && chain stops at the first failing check, so later checks run only when earlier
        // ones pass.
        if (v.getId() == R.id.continueTransfer_button) {
            String toCard = txtToPan.getText().toString();

            String amount = txtTransferAmount.getText().toString();
            // PAN and expDate go to fields while toCard and amount stay local; the local names
            // hide the fields of the same name.
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();

            if (Validation.checkCard(CardTransfer.this, toCard) && Validation.checkAmountTransfer(CardTransfer.this, amount)
                    && Validation.checkCard(this, PAN)
                    && Validation.checkCondition(this, toCard.equals(PAN), R.string.Card_To_From_Validation)
                    && Validation.checkNotEmpty(CardTransfer.this, expDate, R.string.Card_Add_date_Validation)) {

                DBConnection dbConnection = new DBConnection(this);
                dbConnection.open();

                // getCardDetails returns "No Data" in its first element for an unknown card;
                // otherwise indexes 0 to 2 hold customer name, bank name and card type.
                String[] cardInfo = dbConnection.getCardDetails(toCard);
                dbConnection.close();
                // These two prefixes skip the lookup and show a fixed bank name.
                if (toCard.startsWith("639256")) {
                    customerName = null;
                    bankName = getString(R.string.bank_of_khartoum);
                    cardType = null;
                    callService();
                } else if (toCard.startsWith("639330")) {
                    customerName = null;
                    bankName = getString(R.string.salam_bank);
                    cardType = null;
                    callService();
                } else if (cardInfo[0].equals("No Data")) {
                    customerName = null;
                    bankName = null;
                    cardType = null;
                    getCardInfo();

                } else {
                    // Details cached by an earlier lookup avoid the network call.
                    customerName = cardInfo[0];
                    bankName = cardInfo[1];
                    cardType = cardInfo[2];

                    callService();
                }
            }

        }

    }

    public static String getCardInfoURL() {
        return API_URL.CARDINFO;
    }

    /**
     * Handles the card-info reply. An errorCode reply shows the server's message, the English one
     * when getLanguage() is 0 and the Arabic one for any other value; code 990 shows it alone,
     * other codes prefix it with the destination card. With a null language no alert appears.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The reply arrives as SyberAppResults under "syberapp_results", whose JSON text is parsed
        // below.
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        String response = syberAppResults.getJsonResults();

        try {
            // The spinner is hidden before parsing, so it clears even when the reply is not valid
            // JSON.
            progressCircle.setVisibility(View.GONE);
            JSONObject jsonObject;

            jsonObject = new JSONObject(response);
            if (jsonObject.has("errorCode")) {
                String errorCode = jsonObject.getString("errorCode");
                if (errorCode.equals("990")) {
                    if (superApplication.getLanguage() != null)
                        switch (superApplication.getLanguage()) {
                            case 0:

                                HelperFunctions.showResponseAlert(this, jsonObject.getString("errorMessageEn"));

                                break;
                            default:

                                HelperFunctions.showResponseAlert(this, jsonObject.getString("errorMessageAr"));

                                break;
                        }

                } else {
                    if (superApplication.getLanguage() != null)
                        switch (superApplication.getLanguage()) {
                            case 0:

                                HelperFunctions.showResponseAlert(this, getResources().getString(R.string.this_card) + "  " + txtToPan.getText().toString() + "\n" + jsonObject.getString("errorMessageEn"));

                                break;
                            default:

                                HelperFunctions.showResponseAlert(this, getResources().getString(R.string.this_card) + "  " + txtToPan.getText().toString() + "\n" + jsonObject.getString("errorMessageAr"));

                                break;
                        }


                }

            } else {


                // All three fields must be present: a missing one throws JSONException, which is
                // only logged, and neither caching nor callService happens.
                customerName = jsonObject.getString("customerName");
                bankName = jsonObject.getString("bankName");
                cardType = jsonObject.getString("cardType");
                String toCard = txtToPan.getText().toString();
                DBConnection dbConnection = new DBConnection(this);
                dbConnection.open();
                // Caching under the destination card lets the next transfer to that card skip the
                // lookup.
                dbConnection.add_card_details(customerName, bankName, cardType, toCard);
                dbConnection.close();

                callService();
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());

        }
    }

    /**
     * The spinner shown here stays until onReceiveBroadcast hides it; without a network only an
     * alert appears.
     */
    private void getCardInfo() {
        if (HelperFunctions.isNetworkAvailable()) {
            progressCircle.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, JSONExchange.class);
            intent.putExtra("url", getCardInfoURL());
            intent.putExtra("return_intent", RETURN_INTENT);
            intent.putExtra("json_request", getCardInfoPartialJSONRequest());
            intent.putExtra("http_method", "POST");
            startService(intent);

        } else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Formats the transfer response for display. It sets customername to the cached recipient
     * name, or to null for prefix 639256 or an unknown card, which in org.json removes the key.
     * Any failure in this step is logged and the unchanged response is parsed instead.
     */
    public static Bundle requestCardTransfer(SyberAppResults syberAppResults) {

        String response = syberAppResults.getJsonResults();

        try {
            JSONObject jsonObject = new JSONObject(response);
            String destCard = jsonObject.getString("toPan");
            DBConnection dbConnection = new DBConnection(SuperApplication.getContext());
            dbConnection.open();
            String cardInfo[] = dbConnection.getCardDetails(destCard);
            dbConnection.close();
            // A destination shorter than six characters makes substring throw, which the catch
            // below absorbs.
            if(destCard.substring(0, 6).equals("639256") || cardInfo[0].equals("No Data"))
                jsonObject.put("customername", null);
            else
                jsonObject.put("customername", cardInfo[0]);
            response = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e);
        }

        // responseResourcesStrings has a label for each field named in these paths.
        Bundle returnBundle = HelperFunctions.parseBundleResultsJSONPath(response,
                 new String[]{"$.toPan"},
                new String[]{"$.amount",
                        "$.customername"
                },
                new String[]{"$.pan",
                        "$.tranTimestamp",
                        "$.fees"
                }, responseResourcesStrings);

        return returnBundle;
    }


    /**
     * Builds the Pay intent. Fields are re-read and the onClick checks repeated, which matters
     * when reached from onReceiveBroadcast, since inputs may have changed during the lookup; if
     * any check fails nothing starts.
     */
    private void callService() {
        Intent intent = new Intent(this, Pay.class);
        String toCard = txtToPan.getText().toString();
        String amount = txtTransferAmount.getText().toString();
        PAN = txtCardNumber.getText().toString();

        expDate = txtExpDate.getText().toString();

        // If a Pay instance is already in the task, the activities above it are cleared instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);



        intent.putExtra("method", "requestCardTransfer");

        intent.putExtra("amount", txtTransferAmount.getText().toString());
        intent.putExtra("serviceMethodType", "cardPayment");


        intent.putExtra("ServiceType", "transfer");
        if (Validation.checkCard(this,toCard) && Validation.checkAmountTransfer(this,amount) && Validation.checkCard(this,PAN) && Validation.checkCondition(this, toCard.equals(PAN),R.string.Card_To_From_Validation) &&
                Validation.checkNotEmpty(this, expDate,R.string.Card_Add_date_Validation)) {
            intent.putExtra("expDate", expDate);

            intent.putExtra("toCard", txtToPan.getText().toString());
            intent.putExtra("activity", "CardTransfer");


            intent.putExtra("identifier", PAN);
            intent.putExtra("serviceId", serviceId);

            intent.putExtra("title", this.getResources().getString(R.string.CardTransfer_acc2acc));
            intent.putExtra("payment_method", 1);

            intent.putExtra("url", getCardPaymentURL());
            // The request is built only after PAN and expDate were refreshed above, because it
            // reads those fields.
            intent.putExtra("json_request", getCardPaymentPartialJSONRequest());
            intent.putExtra("class_name", CardTransfer.class.getName());
            intent.putExtra("method_name", "requestCardTransfer");

            // Both detail lists are built only after the checks pass; getDetailsForPay parses the
            // amount field at this point.
            intent.putExtra("details",getDetailsForPay(PAN));
            intent.putExtra("cardInfoDetails",getCardInfoDetailsForPay());
            startActivity(intent);

        }
    }







    private String getCardInfoPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        String jsonRequest = null;
        UUID tranId = UUID.randomUUID();
        try {
            // Each lookup gets a fresh random transaction id, and the service id differs from the
            // transfer's.
            jsonObject.put("transactionId", tranId);
            jsonObject.put("pan", txtToPan.getText().toString());

            jsonObject.put("serviceId", "000009001016");

            jsonObject.put("authType", "10");
            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonRequest;
    }






    /**
     * @return String The returned string is the JSON request for the "card to card" payment,
     * or null if it could not be built.
     */
    private String getCardPaymentPartialJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        String jsonRequest = null;
        try {
            // PAN and expDate come from the fields; amount and toPan are read live from the
            // inputs.
            jsonObject.put("pan", PAN);
            jsonObject.put("expDate", expDate);
            jsonObject.put("amount", txtTransferAmount.getText().toString());
            jsonObject.put("toPan", txtToPan.getText().toString());

            jsonObject.put("serviceId", "000009001003");
            jsonObject.put("authType", "10");
            jsonRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonRequest;


    }

    /**
     * This static method provides the remote URL of the "card to card" payment service.
     *
     * @return String The method returns a string containing the URL of the "card to card"
     * payment service.
     */
    public static String getCardPaymentURL() {
        return API_URL.CARDTRANSFER;
    }


    /**
     * Builds the confirmation rows: five labels and five values in matching order, so keys index i
     * labels values index i. The fee string from getServiceFees and the amount are parsed as
     * doubles, so a non-numeric fee throws NumberFormatException.
     */
    private DetailsForPay getDetailsForPay(String PAN) {
        String amount = txtTransferAmount.getText().toString();
        String fees = HelperFunctions.getServiceFees(this, serviceId, Double.parseDouble(amount));

        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        details.add(getString(R.string.Pay_ServiceName));
        details.add(getString(R.string.common_transfer_from));
        details.add(getString(R.string.Pay_Amount));
        details.add(getString(R.string.common_transfer_to));
        details.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.CardTransfer_acc2acc));
        values.add(PAN);
        values.add(amount);
        values.add(txtToPan.getText().toString());
        values.add(fees);

        detailsForPay.setKeys(details);
        detailsForPay.setValues(values);

        detailsForPay.setAmount(Double.parseDouble(amount));
        detailsForPay.setFees(Double.parseDouble(fees));

        return detailsForPay;
    }

    /**
     * Builds the recipient rows; each key is added under the same condition and in the same order
     * as its value so the two lists stay aligned. The string "null", which org.json getString
     * returns for a JSON null, counts as absent for the name.
     */
    private DetailsForPay getCardInfoDetailsForPay() {
        DetailsForPay detailsForPay = new DetailsForPay();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();


        if (customerName!= null && !customerName.equals("null"))
            details.add(getString(R.string.customer_name));
        if (bankName != null)
            details.add(getString(R.string.bank_name));
        if (cardType != null)
            details.add(getString(R.string.card_type));



        // The name is shown as its first three space-separated parts, padded with empty strings:
        // "first second" gives "first second " and four parts drop the last.
        if (customerName != null && !customerName.equals("null")) {
            String[] nameArray = customerName.split(" ");
            ArrayList<String> fullName = new ArrayList<>();
            for (int i = 0; i < nameArray.length; i++)
                fullName.add(nameArray[i]);
            int diff = 3 - nameArray.length;
            for (int i = 0; i < diff; i++)
                fullName.add("");

            values.add(fullName.get(0) + " " + fullName.get(1) + " " + fullName.get(2));
        }
        if (bankName != null) {
            // Names over 25 characters are cut to 25; Math.min keeps substring in range, so a
            // 10-character name stays whole.
            int fixed_length = 25;
            fixed_length = Math.min(bankName.length(), fixed_length);
            values.add(bankName.substring(0, fixed_length));

        }
        if (cardType != null)
            values.add(cardType);


        detailsForPay.setKeys(details);
        detailsForPay.setValues(values);


        return detailsForPay;
    }



    /**
     * Maps response field names to display labels for parseBundleResultsJSONPath.
     */
    private HashMap<String, String> loadResponseStringResources() {
        // Keys match the field names in requestCardTransfer's JSONPath expressions.
        HashMap<String, String> stringResources = new HashMap<>();
        stringResources.put("pan", getResources().getString(R.string.Pay_FromPan));
        stringResources.put("toPan", getResources().getString(R.string.Pay_ToPan));
        stringResources.put("amount", getResources().getString(R.string.amount));
        stringResources.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        stringResources.put("customername", getResources().getString(R.string.Customer));
        stringResources.put("fees", getResources().getString(R.string.Pay_serviceFees));
        return stringResources;
    }
    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The background flag is cleared before starting the lock screen, so the next onResume
        // does not open it again unless the flag is set anew.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();
    }

}
