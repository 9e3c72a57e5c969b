/*
 * Collects a PIN or IPIN for a payment, transfer or inquiry that an earlier screen prepared, then
 * hands the request to the JSONExchange service and forwards its reply to PayResultActivity.
 * onCreate copies every setting from the launching intent into fields, builds the views, labels
 * the pay button from the amounts in detailsForPay, and fills the details list and the optional
 * card-info list. Pressing the button, or the keyboard's enter, done or next action, runs
 * callService, which checks the secret, encrypts it with the request's transaction UUID and starts
 * the service. The reply comes back through LocalMessenger under RETURN_INTENT, and
 * onReceiveBroadcast opens the result screen and closes this one.
 */
package com.solbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.SessionManager;
import com.solbenix.utilities.helpers.Validation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Pay extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Action name this activity registers with LocalMessenger in onCreate; a broadcast sent under
     * it reaches onReceiveBroadcast.
     */
    public final static String RETURN_INTENT = "com.solbenix.app.broadcast.pay";
    public ListView detailsList;
    public Button btnPay;
    public DetailsForPay detailsForPay;
    public DetailsForPay cardInfoForPay;
    public ListView cardInfoList;
    public TextInputLayout cardIPINLayout;
    public EditText txtSecret;
    /**
     * A value of 2 selects the PIN variant: PIN hint, a 5-character limit, the bare amount on the
     * button and hidden service-fee rows. Any other value, including the -1 default for a missing
     * extra, takes the IPIN path with a 4-character limit.
     */
    public int paymentMethod;
    public String methodName;
    public String className;
    public String url;
    public String title;
    /**
     * JSON text of the request body; callService parses it, makes sure it carries a transactionId,
     * and forwards the result as text.
     */
    public String partialJSONRequest;
    /**
     * Holds the launch intent, replaced in onNewIntent; setPayButtonText and callService read
     * extras such as button_label_resource and GeneratedQR from it.
     */
    public Intent intent;
    public LinearLayout cardDetailesInfo;
    public String serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        intent = getIntent();

        // Order matters here: initializeViews reads title and paymentMethod set by getIntentExtra,
        // setPayButtonText needs btnPay from initializeViews, and setDetails needs txtSecret and
        // both lists.
        getIntentExtra(intent);
        initializeViews(intent);
        setPayButtonText(detailsForPay);
        setDetails(intent);

        // Registered only after the views exist, since onReceiveBroadcast and the views it leads
        // to depend on fields set above.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);
    }

    public void getIntentExtra(Intent intent) {
        paymentMethod = intent.getIntExtra("payment_method", -1);
        title = intent.getStringExtra("title");
        methodName = intent.getStringExtra("method_name");
        // Some screens pass the parser's class itself rather than its name.
        Object classExtra = intent.getExtras() == null ? null : intent.getExtras().get("class_name");
        // Either form ends up as a fully qualified name string, which callService matches by
        // suffix and passes on to the service; with no extras at all it stays null.
        className = classExtra instanceof Class ? ((Class<?>) classExtra).getName() : (String) classExtra;
        partialJSONRequest = intent.getStringExtra("json_request");
        url = intent.getStringExtra("url");
        serviceType = intent.getStringExtra("ServiceType");
        // detailsForPay must be present, because setPayButtonText and getDetailsFromParcelable
        // read it directly; cardInfoForPay may be absent and is then not shown.
        detailsForPay = intent.getParcelableExtra("details");
        cardInfoForPay = intent.getParcelableExtra("cardInfoDetails");
    }

    private void initializeViews(Intent intent) {
        setContentView(R.layout.pay_secret_entry);
        TextView txtTitle = findViewById(R.id.toolbar_title);
        txtTitle.setText(title);
        txtTitle.setTextColor(getResources().getColor(R.color.titleTextColor));

        cardInfoList = findViewById(R.id.cardInfoList);
        detailsList = findViewById(R.id.detailsList);
        detailsList.setScrollContainer(true);
        cardIPINLayout = findViewById(R.id.cardIpin_layout);
        cardDetailesInfo = findViewById(R.id.card_detailes_info);
        if (paymentMethod == 2) {
            cardIPINLayout.setHint(getResources().getString(R.string.PIN));
        } else cardIPINLayout.setHint(getResources().getString(R.string.iPIN));

        txtSecret = findViewById(R.id.txt_card_iPIN);
        // Language 0 aligns the secret to the start of the field; every other language aligns it
        // to the end.
        if (SuperApplication.get().getLanguage() == 0) {

            txtSecret.setGravity(Gravity.START);
        } else
            txtSecret.setGravity(Gravity.END);

        txtSecret.setOnEditorActionListener((v, actionId, event) -> {
            // Since && binds tighter than ||, this reads as (a non-null enter key event) or a done
            // action or a next action. Returning false leaves the keyboard's own handling of the
            // action in place.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                callService();
            }
            return false;
        });
        btnPay = findViewById(R.id.pay_button);
        btnPay.setOnClickListener(this);
    }

    private void setPayButtonText(DetailsForPay detailsForPay) {
        float fixedFee = new SessionManager(this).getFixedFee();
        double amount = detailsForPay.getAmount();
        // The fixed fee from SessionManager is added on top: amount 100, fees 1.5 and fixed fee
        // 0.5 give a total of 102.00, which only the payment label shows.
        double total = detailsForPay.getFees() + amount + fixedFee;
        double actualAmount = detailsForPay.getAmount();
        Timber.d("Fetched Amount: %s, Fees: %.2f", detailsForPay.getAmount(), detailsForPay.getFees());
        // Label priority: an explicit button_label_resource extra wins, then method 2 shows the
        // bare amount, then a payment shows the total with fees, a transfer shows the bare amount,
        // and anything else gets the inquiry label. The Inquiry_BTN default applies only if the
        // extra exists but is not an int.
        if (intent.hasExtra("button_label_resource")) {
            btnPay.setText(getResources().getString(intent.getIntExtra("button_label_resource", R.string.Inquiry_BTN)));
        } else if (paymentMethod == 2) {

            btnPay.setText(String.format(SuperApplication.get().getCurrentLocale(), "%s %.2f %s", getResources().getString(R.string.Pay_PayBTN), actualAmount, getResources().getString(R.string.Pay_Currency)));
        } else if (serviceType.equalsIgnoreCase("payment")) {
            btnPay.setText(String.format(SuperApplication.get().getCurrentLocale(), "%s %.2f %s", getResources().getString(R.string.Pay_PayBTN), total, getResources().getString(R.string.Pay_Currency)));
        } else if (serviceType.equalsIgnoreCase("transfer"))
            btnPay.setText(String.format(SuperApplication.get().getCurrentLocale(), "%s %.2f %s", getResources().getString(R.string.Pay_transfer), actualAmount, getResources().getString(R.string.Pay_Currency)));
        else
            btnPay.setText(getResources().getString(R.string.Inquiry_BTN));

    }


    @Override
    public void onClick(View view) {
        // Closes the soft keyboard tied to the button's window before the request starts.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnPay.getWindowToken(), 0);
        callService();


    }

    private void callService() {
        // When offline the user only sees an alert; nothing is checked or hidden, so they can
        // retry.
        if (!HelperFunctions.isNetworkAvailable()) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
            return;
        }
        Timber.d("reached pay activity callservice:::");

        // If checkPIN returns false, nothing further happens here and the input and button stay
        // visible.
        if (Validation.checkPIN(this, txtSecret.getText().toString(), paymentMethod)) {

            // With the button and the input hidden while the progress circle shows, neither a
            // click nor an editor action can start a second request.
            btnPay.setVisibility(View.GONE);
            txtSecret.setVisibility(View.GONE);
            cardIPINLayout.setHint("");
            ProgressView progressCircle = findViewById(R.id.progressCircle);
            progressCircle.setVisibility(View.VISIBLE);

            Intent jsonExchangeServiceIntent = new Intent(Pay.this, JSONExchange.class);

            try {
                Log.d("partialJSONRequest::", String.valueOf(partialJSONRequest.length()));
                JSONObject jsonObject = new JSONObject(partialJSONRequest);


                UUID uuid;
                // A non-empty transactionId already in the request is reused; otherwise a fresh
                // random UUID is written back. Either way the JSON sent and the UUID used to
                // encrypt the secret carry the same id.
                if (jsonObject.has("transactionId") && !jsonObject.getString("transactionId").isEmpty())
                    uuid = UUID.fromString(jsonObject.getString("transactionId"));
                else {
                    uuid = UUID.randomUUID();
                    jsonObject.put("transactionId", uuid.toString());
                }

                // Read as (Reader class and not wallet transfer) or (Qr class and not wallet
                // transfer). Those cases send the secret under "iPIN" unless a GeneratedQR extra
                // exists. A Qr class doing a wallet-to-wallet transfer, like every other class,
                // sends it under "secret".
                if (className.endsWith("QClickReader") && !url.equals(API_URL.MP_WALLET_2_WALLET_TRANSFER)
                        || (className.endsWith("Qr") && !url.equals(API_URL.MP_WALLET_2_WALLET_TRANSFER))) {

                    if (intent.hasExtra("GeneratedQR")) {
                        jsonExchangeServiceIntent.putExtra("secret", Encryption.encryptIPIN(txtSecret.getText().toString(), uuid));
                    } else {
                        jsonExchangeServiceIntent.putExtra("iPIN", Encryption.encryptIPIN(txtSecret.getText().toString(), uuid));
                    }
                } else {
                    jsonExchangeServiceIntent.putExtra("secret", Encryption.encryptIPIN(txtSecret.getText().toString(), uuid));
                }
                // Fees travel as text, e.g. 1.5 becomes "1.5".
                jsonExchangeServiceIntent.putExtra("fees", String.valueOf(detailsForPay.getFees()));


                jsonExchangeServiceIntent.putExtra("url", url);
                jsonExchangeServiceIntent.putExtra("json_request", jsonObject.toString());
                jsonExchangeServiceIntent.putExtra("class_name", className);
                jsonExchangeServiceIntent.putExtra("method_name", methodName);
                jsonExchangeServiceIntent.putExtra("ServiceType", serviceType);
                // The service replies by broadcast, which arrives in onReceiveBroadcast through
                // the listener registered in onCreate.
                startService(jsonExchangeServiceIntent);

            } catch (JSONException e) {
                Timber.e(e, e.getMessage());

            }
        }


    }

    /**
     * Puts the screen into its final state: button, input and progress circle all hidden.
     */
    public void showResults(String jsonString) {
        btnPay.setVisibility(View.GONE);
        txtSecret.setVisibility(View.GONE);
        cardIPINLayout.setHint("");
        ProgressView progressCircle = findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        Intent payResultActivityIntent = new Intent(getApplicationContext(), PayResultActivity.class);
        payResultActivityIntent.putExtra("from_pay", true);

        // Reads the service's result bundle from the broadcast and calls getJsonRequest on it
        // straight away, so the broadcast must carry syberapp_results.
        SyberAppResults payAppResults = intent.getParcelableExtra("syberapp_results");
        Timber.d("PayAppResults:: %s", payAppResults.getJsonRequest());
        // The result screen gets the request, class and method names as reported in the results
        // under "className" and "methodName", and this screen's own className under "class_name".
        payResultActivityIntent.putExtra("JsonRequest", payAppResults.getJsonRequest());
        payResultActivityIntent.putExtra("className", payAppResults.getClass_name());
        payResultActivityIntent.putExtra("methodName", payAppResults.getMethod_name());
        payResultActivityIntent.putExtra("syberapp_results", payAppResults);
        payResultActivityIntent.putExtra("class_name", className);

        startActivity(payResultActivityIntent);

        // Finishing removes the PIN screen from the back stack, so going back from the result
        // screen does not return to it.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent: %s", HelperFunctions.intentToString(intent));
        // Only this field and the activity's intent change; the fields filled by getIntentExtra
        // keep their launch values. Later reads of intent extras in setPayButtonText and
        // callService see the new intent.
        this.intent = intent;
        setIntent(this.intent);


    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        // When the app was flagged as having been in the background, the flag is cleared first and
        // the lock confirmation screen is started on top of this one.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();

    }

    public void setDetails(Intent intent) {

        // The details list is always filled. The card section is made visible only when card info
        // came with the intent.
        getDetailsFromParcelable(detailsForPay);
        if (cardInfoForPay != null) {
            cardDetailesInfo.setVisibility(View.VISIBLE);
            getCardInfoFromParcelable(cardInfoForPay);
        }

    }


    private String getDetailsFromParcelable(DetailsForPay detailsForPay) {
        // The secret's length limit is set here and again in getCardInfoFromParcelable with the
        // same value, so the second call leaves it unchanged.
        int maxLength = 4;
        switch (paymentMethod) {

            case 2:
                maxLength = 5;
                break;
        }
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        txtSecret.setFilters(fArray);
        StringBuilder builder = new StringBuilder();
        List<String> itemKeys = detailsForPay.getKeys();
        List<String> itemValues = detailsForPay.getValues();
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        // Keys and values pair up by index. If the counts differ, no adapter is set and the
        // returned text holds only the generic error.
        if (itemKeys.size() == itemValues.size()) {
            for (int keyIndex = 0; keyIndex < itemKeys.size(); keyIndex++) {
                // The plain-text line is appended before the fee check below, so the returned text
                // lists every row, including any service fee hidden from the list.
                builder.append(itemKeys.get(keyIndex)).append(" : ").append(itemValues.get(keyIndex)).append("\n");
                if (paymentMethod == 2 && itemKeys.get(keyIndex).equals(getString(R.string.Pay_serviceFees))) {
                    continue;//Don't show service fees in card payment
                }
                final Map<String, String> item = new HashMap<String, String>();
                if (itemKeys.get(keyIndex).equals(getString(R.string.Pay_serviceFees))) {

                    float fixedFee = new SessionManager(this).getFixedFee();

                    // The displayed fee includes the fixed fee: a value of "1.5" plus 0.5 shows as
                    // "2.0", from the float's string form. The value must parse as a float.
                    float feeValue = Float.valueOf(itemValues.get(keyIndex)) + fixedFee;

                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + feeValue);
                } else if (itemKeys.get(keyIndex).equals(getString(R.string.common_pay_using)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_inquire_using)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_transfer_from)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_transfer_to))
                ) {
                    String maskedPan;
                    // Account rows are shown through HelperFunctions.maskPan, and only the masked
                    // form is logged.
                    maskedPan = HelperFunctions.maskPan(itemValues.get(keyIndex));
                    Timber.e("  Details pan Received: %s", maskedPan);
                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + maskedPan);
                } else if (itemKeys.get(keyIndex).equals(getString(R.string.Pay_Amount))) {
                    // Amounts are regrouped with US separators whatever the app language is, e.g.
                    // "1234.5" shows as "1,234.5".
                    String convertedAmount = NumberFormat.getNumberInstance(Locale.US).format(Double.valueOf(itemValues.get(keyIndex)));
                    Timber.e("Amount Received:::: %s", convertedAmount);
                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + convertedAmount);
                } else {
                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + itemValues.get(keyIndex));
                }
                mapList.add(item);
            }
            String[] from = {"key", "value"};
            int[] to = {R.id.txt_key, R.id.txt_value};
            final SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.pay_detailes_view, from, to);
            detailsList.setAdapter(adapter);
        } else {
            Timber.e("Invalid Details Parcelable Received: %s", detailsForPay);
            builder.append(getString(R.string.common_generic_error));
        }
        return builder.toString();
    }

    /**
     * Applies the same pairing, fee and masking rules as getDetailsFromParcelable, except that
     * amounts are not reformatted, and binds to the card-info layout and list.
     */
    private String getCardInfoFromParcelable(DetailsForPay cardInfoForPay) {
        int maxLength = 4;
        switch (paymentMethod) {

            case 2:
                maxLength = 5;
                break;
        }
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        txtSecret.setFilters(fArray);
        StringBuilder builder = new StringBuilder();
        List<String> itemKeys = cardInfoForPay.getKeys();
        List<String> itemValues = cardInfoForPay.getValues();
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        if (itemKeys.size() == itemValues.size()) {
            for (int keyIndex = 0; keyIndex < itemKeys.size(); keyIndex++) {
                builder.append(itemKeys.get(keyIndex)).append(" : ").append(itemValues.get(keyIndex)).append("\n");
                if (paymentMethod == 2 && itemKeys.get(keyIndex).equals(getString(R.string.Pay_serviceFees))) {
                    continue;//Don't show service fees in card payment
                }
                final Map<String, String> item = new HashMap<String, String>();
                if (itemKeys.get(keyIndex).equals(getString(R.string.Pay_serviceFees))) {

                    float fixedFee = new SessionManager(this).getFixedFee();

                    float feeValue = Float.valueOf(itemValues.get(keyIndex)) + fixedFee;

                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + feeValue);
                } else if (itemKeys.get(keyIndex).equals(getString(R.string.common_pay_using)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_inquire_using)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_transfer_from)) ||
                        itemKeys.get(keyIndex).equals(getString(R.string.common_transfer_to))
                ) {
                    String maskedPan;
                    maskedPan = HelperFunctions.maskPan(itemValues.get(keyIndex));
                    Timber.e("  Details pan Received: %s", maskedPan);
                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + maskedPan);
                } else {
                    item.put("key", "" + itemKeys.get(keyIndex));
                    item.put("value", "" + itemValues.get(keyIndex));
                }
                mapList.add(item);
            }
            String[] from = {"key", "value"};
            int[] to = {R.id.txt_key, R.id.txt_value};
            final SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.pay_cardinfo_detailes_view, from, to);
            cardInfoList.setAdapter(adapter);
        } else {
            Timber.e("Invalid Details Parcelable Received: %s", cardInfoForPay);
            builder.append(getString(R.string.common_generic_error));
        }
        return builder.toString();
    }

}
