/*
 * Collects a phone number, amount, card number and expiry date, checks them, and starts the Pay
 * activity with everything it needs passed as intent extras. onCreate wires the views, fills the
 * phone and card fields through GetEntities and loads the static responseResourcesStrings map.
 * onClick validates the input, stores PAN and expDate, and then builds both the partial JSON body
 * and the DetailsForPay summary from those fields. The extras name this class and its static
 * prepareResult, which reads responseResourcesStrings, so it only has labels after onCreate has
 * run in the same process.
 */
package com.solbenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.DecimalDigitsInputFilter;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;
import com.solbenix.utilities.helpers.ExtrasHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Voucher extends AppCompatActivity implements View.OnClickListener {

    public EditText txtVoucher;
    public EditText txtVoucherAmount;
    /**
     * PAN and expDate are copied from the card fields in onClick just before getPartialJSONRequest
     * and getDetailsForPay read them.
     */
    public String PAN;
    public String expDate;
    public ImageView help;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    public TextInputLayout card_expDate_layout;

    /**
     * Static so the static prepareResult can reach it; it is null until onCreate of some instance
     * has filled it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public static String getURL() {
        return API_URL.VOUCHER;
    }

    /**
     * Both amount and fees go through Double.parseDouble, which throws NumberFormatException on
     * non-numeric text; onClick only calls this after checkAmountMtnTopup has passed.
     */
    private DetailsForPay getDetailsForPay(String pan) {
        String amount = txtVoucherAmount.getText().toString();
        // getServiceFees returns the fee as a string for service id "000009001004"; the same
        // string is shown as text and parsed again below.
        String fees = HelperFunctions.getServiceFees(this, "000009001004", Double.parseDouble(amount));
        DetailsForPay dp = new DetailsForPay();

        // keys and values are parallel lists: the label at index i describes the value at index i,
        // so any addition must go into both at the same position.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Voucher_Phone_No));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.Voucher_title));
        values.add(pan);
        values.add(amount);
        values.add(txtVoucher.getText().toString());
        values.add(fees);

        dp.setKeys(keys);
        dp.setValues(values);
        dp.setAmount(Double.parseDouble(amount));
        dp.setFees(Double.parseDouble(fees));
        return dp;
    }

    /**
     * If any put throws, the exception is logged and null is returned, and that null is what
     * onClick hands to ExtrasHelper as the request.
     */
    private String getPartialJSONRequest() {
        String requestBodyStr = null;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("pan", PAN);
            requestBody.put("expDate", expDate);
            requestBody.put("amount", txtVoucherAmount.getText().toString());
            requestBody.put("voucherNumber", txtVoucher.getText().toString());
            requestBody.put("serviceId", "000009001004");
            // The service id matches the one used for fees, the help message and the "serviceId"
            // extra; changing it in one place only would leave them out of step.
            requestBody.put("authType", "10");
            requestBodyStr = requestBody.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return requestBodyStr;
    }

    /**
     * Keys are field names in the response JSON and values are the localized labels prepareResult
     * uses when building the result bundle.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("voucherCode", getResources().getString(R.string.Pay_VoucherCode));
        hashMap.put("voucherNumber", getResources().getString(R.string.Pay_VoucherNumber));
        hashMap.put("amount", getResources().getString(R.string.amount));
        hashMap.put("fees", getResources().getString(R.string.common_fees));
        hashMap.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        return hashMap;
    }

    /**
     * Reads voucherCode, amount, fees and tranTimestamp from the result JSON by JSONPath in three
     * separate groups and labels them through responseResourcesStrings.
     */
    public static Bundle prepareResult(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.voucherCode"},
                new String[]{"$.amount"},
                new String[]{"$.fees", "$.tranTimestamp"},
                responseResourcesStrings);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the continue button is handled, so any other view wired to this listener does
        // nothing.
        if (id == R.id.continueVoucher_button) {
            String voucherNo = txtVoucher.getText().toString();
            String amount = txtVoucherAmount.getText().toString();
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            // The checks are joined with &&, so they run in order and stop at the first failure;
            // for example, a bad phone number means the amount, card and date are never checked.
            if (Validation.checkSinglePhone(this, voucherNo)
                    && Validation.checkAmountMtnTopup(this, amount)
                    && Validation.checkCard(this, PAN)
                    && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                Intent authentication = new Intent(this, Pay.class);

                /* setting the parameters needed to call pay screen*/
                authentication.putExtra("method", "requestVoucher");
                // The voucher field is sent as "phoneNo", and the PAN is sent a second time as
                // "identifier".
                authentication.putExtra("pan", PAN);
                authentication.putExtra("expDate", expDate);
                authentication.putExtra("phoneNo", txtVoucher.getText().toString());
                authentication.putExtra("amount", txtVoucherAmount.getText().toString());
                authentication.putExtra("activity", Voucher.class.getSimpleName());
                authentication.putExtra("ServiceType", "payment");
                authentication.putExtra("identifier", PAN);
                authentication.putExtra("serviceId", "000009001004");

                authentication.putExtra("title", getResources().getString(R.string.Voucher_title));
                authentication.putExtra("payment_tool", 1);
                authentication.putExtra("url", getURL());

                // The JSON body and this class are stored together under "json_request" and
                // "class_name", which pairs with "method_name" below to name the static
                // prepareResult.
                ExtrasHelper.putJsonRequestExtra(authentication, "json_request", getPartialJSONRequest(), Voucher.class, "class_name");

                authentication.putExtra("method_name", "prepareResult");
                // getDetailsForPay reads the fields again here, after validation, so its
                // Double.parseDouble calls see an amount that has passed checkAmountMtnTopup.
                authentication.putExtra("details", getDetailsForPay(PAN));
                startActivity(authentication);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.cardless_withdrawal));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        TextInputLayout txtVoucherAmount_layout = findViewById(R.id.voucherAmount_layout);
        txtVoucherAmount = findViewById(R.id.txt_voucher_amount);
        txtVoucherAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        ImageView arrowDown = findViewById(R.id.arrowdown);

        ImageView payment_arrowdown = findViewById(R.id.payment_arrowdown);
        payment_arrowdown.setVisibility(View.VISIBLE);

        TextInputLayout txtVoucher_layout = findViewById(R.id.VoucherNo_layout);

        txtVoucher = findViewById(R.id.txt_voucherNo);

        GetEntities.getPhones(this, txtVoucher);

        TextInputLayout paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        txtCardNumber = findViewById(R.id.payment_method);

        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        txtExpDate = findViewById(R.id.edit_card_expDate);
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);

        // The text watcher is only added further down, so filling the card field in getPANs does
        // not trigger it; this check shows the expiry field for a card number that is already
        // filled in.
        if (!txtCardNumber.getText().toString().isEmpty()) {
            card_expDate_layout.setVisibility(View.VISIBLE);
        }

        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only come from the
        // calendar opened by a click or by focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);

        txtExpDate.setOnClickListener(v -> HelperFunctions.showCalender(Voucher.this, txtExpDate));
        // Covers reaching the field by focus, such as keyboard navigation, where no click event
        // occurs.
        txtExpDate.setOnFocusChangeListener((view, b) -> {
            if (b) {
                HelperFunctions.showCalender(Voucher.this, txtExpDate);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A length of 16 or more shows the expiry field and anything shorter hides it; for
                // example, deleting one digit from a 16-digit number hides it again.
                if (charSequence.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Clearing the expiry on every change stops a date picked for an earlier card from
                // being sent with a different number.
                txtExpDate.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtVoucherAmount_layout.setHint(getResources().getString(R.string.amount));
        txtVoucher_layout.setHint(getResources().getString(R.string.Voucher_Phone_No));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        Button continueVoucher = findViewById(R.id.continueVoucher_button);

        continueVoucher.setOnClickListener(this);

        // Both arrows reopen the choice lists, so the user can replace a phone or card that was
        // filled in automatically.
        arrowDown.setOnClickListener(v -> GetEntities.loadPhones(Voucher.this, txtVoucher));
        payment_arrowdown.setOnClickListener(v -> GetEntities.loadCards(Voucher.this, txtCardNumber, txtExpDate));

        help = findViewById(R.id.help);

        /*============================================================================
        help event
        ============================================================================*/
        help.setOnClickListener(v -> {
            HelpMessages hm = new HelpMessages();
            hm.showAlert(Voucher.this, getResources().getString(R.string.help_closeBTN), "000009001004");

        });

        // Loaded last, after all view setup; prepareResult depends on this map being in place
        // before Pay asks for results.
        responseResourcesStrings = loadResponseStringResources();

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

        // The settings item is consumed without any action, so it never reaches the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SuperApplication mSuperApplication = SuperApplication.get();
        // The flag is cleared before the lock screen starts, so coming back from Confirm_AppLock
        // does not open it again.
        if (mSuperApplication.isAppInBackground()) {
            mSuperApplication.setAppInBackground(false);
            Intent lock = new Intent(this, Confirm_AppLock.class);
            this.startActivity(lock);
        }
        super.onResume();
    }

}
