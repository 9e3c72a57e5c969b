/*
 * Lets the user add a mobile wallet entry with an alias, a number and a default flag, where the
 * number may be prefilled from a "PhoneNo" extra. callService checks the network and the number,
 * builds the body with getPartialJSONRequest and starts JSONExchange, naming RETURN_INTENT for the
 * reply. LocalMessenger delivers the reply to onReceiveBroadcast, which passes it to showResults.
 * On success the wallet is stored locally under the server's id and the screen closes. While a
 * request is pending, the two flags block both another save and leaving through back.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.PhoneWallet;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

public class AddPhoneWallet extends AppCompatActivity
        implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * The reply address for this screen; onCreate registers it with LocalMessenger and callService
     * sends it as "return_intent".
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.addwallet";
    public TextInputLayout NameLayout, NumberLayout, DateLayout, DefaultLayout;
    public EditText txtName, txtNumber, txtDate;
    public CheckBox ckDefault;
    public CoordinatorLayout coordinatorLayout;
    public Typeface typeFace;
    public AssetManager assetManager;
    /**
     * Snapshots taken in callService; showResults stores these, not the live field contents.
     */
    public String nameAdd, numberAdd;
    public Boolean defaultAdd;
    public TextView toolbarTitle;
    public ImageView back, saveCard, delete ;

    public ProgressView progressView;
    /**
     * Cleared with each request, so every request/reply cycle is guarded.
     */
    public boolean isResultsReceived = false;
    /**
     * Set in callService only after the service is started; isResultsReceived is cleared at the
     * same point, which arms the wait guard in onClick and onBackPressed.
     */
    public boolean isRequestSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_phone_meter);

        // Read only after hasExtra has been checked below, so it is never used when the intent
        // carries no extras.
        Bundle extras = getIntent().getExtras();

        toolbarTitle = findViewById(R.id.toolbar_title);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.wallet_add_toolBar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressView = findViewById(R.id.progressCircle);
        assetManager = getAssets();
        String openSansLight = "OpenSans-Light.ttf";
        // Locale.US keeps the asset path format independent of the device locale.
        typeFace = Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", openSansLight));
        coordinatorLayout = findViewById(R.id.add_coordinatorLayout);

        saveCard = findViewById(R.id.save);
        saveCard.setOnClickListener(this);
        delete = findViewById(R.id.delete);
        // This screen only adds entries, so the shared layout's delete button and the expiry-date
        // field are hidden.
        delete.setVisibility(View.GONE);

        NameLayout = findViewById(R.id.add_Name_layout);
        NumberLayout = findViewById(R.id.add_No_layout);
        DateLayout = findViewById(R.id.add_expDate_layout);
        DefaultLayout = findViewById(R.id.add_default_layout);

        NameLayout.setHint(getResources().getString(R.string.add_wallet_name));
        NumberLayout.setHint(getResources().getString(R.string.add_wallet_no));

        txtNumber = findViewById(R.id.add_No);

        // Only a non-empty "PhoneNo" value prefills the number field; otherwise it keeps its
        // layout text.
        if (getIntent().hasExtra("PhoneNo")) {
            String phoneNo = extras.getString("PhoneNo");
            if (!phoneNo.isEmpty()) {
                txtNumber.setText(phoneNo);
            }
        }
        txtNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    numberAdd = txtNumber.getText().toString();
                }
            }
        });

        txtName = findViewById(R.id.add_AliasName);

        txtDate = findViewById(R.id.add_expDate);
        txtDate.setVisibility(View.GONE);

        ckDefault = findViewById(R.id.add_default);
        ckDefault.setText(getResources().getString(R.string.add_wallet_default));

        // Replaces the icon set above: language 0 keeps the back arrow, and any other language,
        // which gets the Arabic messages in showResults, shows the forward arrow.
        if (SuperApplication.get().getLanguage() == 0) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white_24dp);
        }
        txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any Enter key event counts here, not only key-down. If the first event has
                // already started a request, a second event is stopped by the wait guard in
                // onClick.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        // the same as tapping save, wait guard included
                        AddPhoneWallet.this.onClick(findViewById(R.id.save));
                    } catch (Exception e) {
                        Timber.e("Exception on onEditorAction" + e.toString(), e);
                    }
                }
                return false;
            }
        });
        // Registers this activity as the receiver for replies tagged with RETURN_INTENT;
        // showResults is only reached through this path.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no network, only an alert is shown. If checkPhoneWallet rejects the number, nothing is
     * sent and the flags keep their old values.
     */
    private void callService() {
        if (HelperFunctions.isNetworkAvailable()) {
            nameAdd = txtName.getText().toString();
            numberAdd = txtNumber.getText().toString();
            defaultAdd = ckDefault.isChecked();
            if (Validation.checkPhoneWallet(this, numberAdd)) {
                progressView.setVisibility(View.VISIBLE);
                Intent jsonExchange = new Intent(this, JSONExchange.class);
                jsonExchange.putExtra("url", getURL());
                jsonExchange.putExtra("json_request", getPartialJSONRequest());
                jsonExchange.putExtra("return_intent", RETURN_INTENT);
                startService(jsonExchange);
                isRequestSent=true;
                isResultsReceived = false;
            }

        } else {
            HelperFunctions.showResponseAlert(AddPhoneWallet.this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Runs a second check with checkMobileWallet. If that check fails or a put throws, null is
     * returned and callService sends it as the body. The number sent is converted by
     * getFullMobileNumber, but the local row later stores the raw number the user typed.
     */
    private String getPartialJSONRequest() {
        JSONObject jsonRequest;
        JSONObject jsonObj;
        String mobileNo = txtNumber.getText().toString();
        if (Validation.checkMobileWallet(this, mobileNo)) {

            jsonObj = new JSONObject();
            try {
                jsonObj.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(mobileNo));
                jsonObj.put("aliasName", txtName.getText().toString());
                jsonObj.put("defaultMobileWallet", ckDefault.isChecked());

                jsonRequest = jsonObj;

                return jsonRequest.toString();
            } catch (Exception e) {
                Timber.e("Exception @ getPartialJSONRequest" + e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Unlike the phone screen, the reply is parsed without re-validating the number. Success means
     * the reply has no "errorCode" key; a non-integer "id" makes parseInt throw after the toast,
     * so the exception is logged and nothing is stored.
     */
    private void showResults(SyberAppResults syberAppResults) {
        JSONObject jsonResponse;
        String json_response = syberAppResults.getJsonResults();

        try {
            jsonResponse = new JSONObject(json_response);
            if (!jsonResponse.has("errorCode")) {
                Toast.makeText(this, getResources().getString(R.string.wallet_add_success), Toast.LENGTH_LONG).show();
                Card card = new Card();
                card.setId(Integer.parseInt(jsonResponse.getString("id")));

                DBConnection db = new DBConnection(this);
                db.open();

                // When the new wallet is default, each stored wallet marked default is rewritten
                // with its name and number unchanged and the flag false.
                List<PhoneWallet> wallet = db.getUserData().getPhonesWallets();
                if (wallet != null) {
                    for (int i = 0; i < wallet.size(); i++) {
                        PhoneWallet phoneWallet = wallet.get(i);
                        if (phoneWallet.getIsDefault() && defaultAdd) {
                            db.update_phoneWallet(phoneWallet.getId(), phoneWallet.getName(), phoneWallet.getPhoneNo(), false);
                        }
                    }
                }
                db.add_phoneWallet(jsonResponse.getString("id"), nameAdd, numberAdd, defaultAdd,"");
                db.close();
                // Calls the superclass directly, skipping this class's guarded onBackPressed;
                // isResultsReceived is already true at this point, so the guard would not block
                // anyway.
                super.onBackPressed();

            } else {
                // Language 0 shows the English error message and any other value the Arabic one,
                // each followed by the code in brackets.
                if(SuperApplication.get().getLanguage()==0) {
                HelperFunctions.showResponseAlert(AddPhoneWallet.this, jsonResponse.getString("errorMessageEn") + " ( " + jsonResponse.getString("errorCode") + " )");
            }
            else {
                    HelperFunctions.showResponseAlert(AddPhoneWallet.this, jsonResponse.getString("errorMessageAr") + " ( " + jsonResponse.getString("errorCode") + " )");
                }
            }
        } catch (Exception e) {
            Timber.e("Exception @ showResults" + e.toString(), e);
        }
    }

    /**
     * The toolbar arrow also calls this method, so both the arrow and the system back action wait
     * until the pending reply arrives.
     */
    @Override
    public void onBackPressed() {
        if (isRequestSent && (!isResultsReceived)) {
            Toast.makeText(AddPhoneWallet.this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Save is blocked only between a started request and its reply.
                if (isRequestSent && (!isResultsReceived)) {
                    Toast.makeText(AddPhoneWallet.this, getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                } else {
                    callService();
                }
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Intent extras) {
        // Marked received before parsing, so both save and back work again even if showResults
        // fails.
        isResultsReceived = true;
        progressView.setVisibility(View.GONE);
        showResults(extras.<SyberAppResults>getParcelableExtra("syberapp_results"));
    }

    public static String getURL() {
        return API_URL.ADD_PHONE_WALLET;
    }

    @Override
    public void onResume() {
        // When the application reports it was in the background, the flag is cleared first and the
        // lock confirmation opens with this class's canonical name as "caller".
        SuperApplication superapp = SuperApplication.get();
        if (superapp.isAppInBackground()) {
            superapp.setAppInBackground(false);
            Intent intent = new Intent(AddPhoneWallet.this, Confirm_AppLock.class);
            intent.putExtra("caller", AddPhoneWallet.class.getCanonicalName());

            startActivity(intent);
        }
        super.onResume();
    }
}
