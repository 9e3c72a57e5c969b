/*
 * Collects an electricity meter number, an amount and either a card (number plus expiry date) or a
 * mobile wallet number, validates them, and hands the payment to the Pay activity. onCreate wires
 * the fields, pickers and payment-method radio buttons, and loads localized response labels into a
 * static map. onClick validates in a fixed order and packs intent extras, a partial JSON request
 * and a DetailsForPay summary. The static getCardResult and getMPResult turn a SyberAppResults
 * response into a Bundle using that static map, so onCreate must have run before either is called.
 */
package com.solbenix.activities.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Electricity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * The character that tokenizer places between digit groups of a returned token.
	 */
	public static final char TOKEN_SEPARATOR_ELEMENT   = '-';
	/**
	 * The group size tokenizer uses, counted from the right end of the token.
	 */
	public static final int TOKEN_SEPARATOR_FREQUENCY  = 4;


	public EditText txtElctAmount,allMeters, txtCardNumber ,txtExpDate;
	public RadioButton radioMobilePayment, radioPanPayment;
	/**
	 * Filled from the input fields in onClick; getCardPartialJSONRequest sends pan and expDate
	 * from these fields rather than reading the views again.
	 */
	public String PAN,expDate,walletNo,identifier;
	public TextInputLayout card_expDate_layout;

	/**
	 * Static so that the static result parsers can reach the localized labels; each onCreate
	 * replaces it with a map built from the current resources, keyed by response field name.
	 */
	public static HashMap<String, String> responseResourcesStrings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricity);

		Toolbar myToolBar = (Toolbar) findViewById(R.id.my_toolbar);
		myToolBar.setNavigationIcon(R.drawable.ic_home2);
		myToolBar.setTitle(getResources().getString(R.string.Electricty_title));
        myToolBar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
		myToolBar.setNavigationOnClickListener(view -> onBackPressed());

		TextInputLayout amountLayout = (TextInputLayout) findViewById(R.id.elcAmount_layout);
		txtElctAmount 	= (EditText) findViewById(R.id.txt_elc_amount);
		ImageView amArrow = (ImageView)findViewById(R.id.arrowdown);
		ImageView helpImageButton = (ImageView) findViewById(R.id.help);
		TextInputLayout metersLayout = (TextInputLayout) findViewById(R.id.meters_layout);
		allMeters 		= (EditText) findViewById(R.id.txt_meters);

		radioPanPayment 	= (RadioButton) findViewById(R.id.radioPanPayment);
		radioMobilePayment 	= (RadioButton) findViewById(R.id.radioMobilePayment);
		radioPanPayment.setVisibility(View.VISIBLE);
		radioMobilePayment.setVisibility(View.VISIBLE);
		radioPanPayment.setEnabled(true);
		// Card payment is the default selection, and the showPanFields call further down sets up
		// the fields that go with it.
		radioPanPayment.setChecked(true);
		radioMobilePayment.setEnabled(true);

		ImageView paymentArrowDown = (ImageView)findViewById(R.id.payment_arrowdown);
		TextInputLayout paymentLayout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
		paymentLayout.setVisibility(View.VISIBLE);

		txtCardNumber 	 = (EditText) findViewById(R.id.payment_method);
		card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
		txtExpDate    	 = (EditText) findViewById(R.id.edit_card_expDate);
		card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
		txtExpDate.setFocusable(true);
		txtExpDate.setClickable(true);
		// TYPE_NULL keeps the soft keyboard from opening, so the expiry date is entered only
		// through the calendar that the click and focus listeners open.
		txtExpDate.setInputType(InputType.TYPE_NULL);

		txtExpDate.setOnClickListener (new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HelperFunctions.showCalender(Electricity.this, txtExpDate);

			}
		});

		// Gaining focus opens the calendar as well as a click does.
		txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ( hasFocus){
						HelperFunctions.showCalender(Electricity.this, txtExpDate);
					}
				}});


		// Picks a saved card; loadCards receives both the number field and the expiry field.
		paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(Electricity.this,txtCardNumber,txtExpDate));

		txtCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count) {
				// The expiry field appears only once 16 or more characters are present, so a
				// 15-character entry keeps it hidden. Every change to the number also clears the
				// expiry date, so a date picked for one card is not kept for another.
				if(s.length()>=16 ) {
					card_expDate_layout.setVisibility(View.VISIBLE);
				} else {
					card_expDate_layout.setVisibility(View.GONE);
				}
				txtExpDate.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Each radio listener acts only when its button becomes checked, so the unchecking of the
		// other button does not reset the fields a second time.
		radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {

				HelperFunctions.showPanFields(Electricity.this,
						radioPanPayment,
						paymentArrowDown,
						paymentLayout,
						card_expDate_layout,
						txtCardNumber,
						txtExpDate,
                        getResources().getString(R.string.cardNumber));

			}
		});

		// The wallet setup is not given the expiry field, unlike the card setup.
		radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				HelperFunctions.showMobileWalletFields(Electricity.this,
						radioMobilePayment,
						paymentArrowDown,
						paymentLayout,
						card_expDate_layout,
						txtCardNumber,
                        getResources().getString(R.string.walletNumber));

			}
		});

		// show the card fields by default
		HelperFunctions.showPanFields(Electricity.this,
                radioPanPayment,
                paymentArrowDown,
                paymentLayout,
                card_expDate_layout,
                txtCardNumber,
                txtExpDate,
                getResources().getString(R.string.cardNumber));


		Button backToPayBtn = (Button) findViewById(R.id.continueElect_button);


		//LOAD METERS NUMBERS

        GetEntities.getMeters(Electricity.this, allMeters);



		//FIELD HINTS AND METER PICKER

		amountLayout.setHint(getResources().getString(R.string.amount));
		metersLayout.setHint(getResources().getString(R.string.Electricty_Meter_No));

		// Lets the user choose from the meters that getMeters loaded for the same field.
		amArrow.setOnClickListener(view -> GetEntities.loadMeters(Electricity.this,allMeters));



		//HELP BUTTON

		helpImageButton.setOnClickListener(view -> {
			HelpMessages helpMsg = new HelpMessages();
			String btnsText = getResources().getString(R.string.help_closeBTN);

			// The help text is keyed by the same service id that the payment request sends.
			helpMsg.showAlert(Electricity.this, btnsText, "000007004001");
		});

		backToPayBtn.setOnClickListener(this);
		// Built last in onCreate; getCardResult and getMPResult read this map when they build
		// their result bundles.
		responseResourcesStrings = loadResponseStringResources();

	} 

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.continueElect_button:

			String meter	= allMeters.getText().toString();
			String amount 	= txtElctAmount.getText().toString();


			// The checked radio button decides the path; if neither is checked the user gets an
			// alert and no Pay activity starts.
			if(radioPanPayment.isChecked()) {

				PAN = txtCardNumber.getText().toString();
				expDate = txtExpDate.getText().toString();

			// The checks run in this order (meter, amount, card number, expiry date), and each
			// must return true for the next to run; the Pay intent is built only when all four
			// pass.
			if(Validation.checkMeter(this, meter)){
				if(Validation.checkAmountElect(this, amount)){
					if(Validation.checkCard(this, PAN)){
						if(Validation.checkNotEmpty(this, expDate,R.string.Card_Add_date_Validation)){

				Intent newPayActivity = new Intent(this, Pay.class);

				// The card path sends payment_method 1 and uses the card number as identifier; the
				// wallet path below sends 2 with the wallet identifier.
				newPayActivity.putExtra("method", "requestElect");
				newPayActivity.putExtra("meterNo", allMeters.getText().toString());

				newPayActivity.putExtra("amount", txtElctAmount.getText().toString());
				newPayActivity.putExtra("ServiceType", "payment");

				newPayActivity.putExtra("activity", "Electricity");
				newPayActivity.putExtra("pan", PAN);
				newPayActivity.putExtra("expDate", expDate);
				newPayActivity.putExtra("identifier", PAN);
				newPayActivity.putExtra("serviceId", "000007004001");
				newPayActivity.putExtra("title",getResources().getString(R.string.Electricty_title));
				newPayActivity.putExtra("payment_method",1);
				newPayActivity.putExtra("url", getPaymentURL());

				// getCardPartialJSONRequest reads PAN and expDate, so both must be assigned above
				// before this call.
				newPayActivity.putExtra("json_request",getCardPartialJSONRequest());
				newPayActivity.putExtra("class_name",Electricity.class.getName());
				// Names the static method in this class, getCardResult, that goes with the card
				// path; the wallet path names getMPResult instead.
				newPayActivity.putExtra("method_name","getCardResult");

				DetailsForPay details=getDetailsForPay(PAN);

				newPayActivity.putExtra("details", details);

				startActivity(newPayActivity);
			} } }
			}
			} else if(radioMobilePayment.isChecked()){
				walletNo = txtCardNumber.getText().toString();
				// The value from preparePhoneNum is the one the wallet checks validate and the one
				// getFullMobileNumber expands for the extras and the details.
				identifier = Validation.preparePhoneNum(walletNo);
				String fullMobileNumber= HelperFunctions.getFullMobileNumber(identifier);
				if(Validation.checkMeter(this, meter)){
					if(Validation.checkAmountElect(this, amount)){
						// Wallet path order is meter, amount, wallet check, then single-phone
						// check; all four must pass before the intent is built.
						if(Validation.checkMobileWallet(this, identifier)){
							if(Validation.checkSinglePhone(this, identifier)){

				Intent newPayActivity = new Intent(this, Pay.class);

				newPayActivity.putExtra("method", "requestElect");
				newPayActivity.putExtra("meterNo", allMeters.getText().toString());

				newPayActivity.putExtra("amount", txtElctAmount.getText().toString());
				newPayActivity.putExtra("ServiceType", "payment");

				newPayActivity.putExtra("activity", "Electricity");
				newPayActivity.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
				newPayActivity.putExtra("identifier", identifier);
				newPayActivity.putExtra("serviceId", "000007004001");
				newPayActivity.putExtra("title",getResources().getString(R.string.Electricty_title));
				newPayActivity.putExtra("payment_method",2);
				newPayActivity.putExtra("url", getPaymentURL());

				newPayActivity.putExtra("json_request",getMWPartialJSONRequest());
				newPayActivity.putExtra("class_name",Electricity.class.getName());
				newPayActivity.putExtra("method_name","getMPResult");

				// The summary shows the full mobile number under the pay-using label, where the
				// card path shows the card number.
				DetailsForPay details=getDetailsForPay(fullMobileNumber);
				newPayActivity.putExtra("details", details);

				startActivity(newPayActivity);
								}
						}
					}
				}
			} else {
				// Show alert to select payment method
				HelperFunctions.showResponseAlert(
						this,
						getString(R.string.must_select_one_payment_method));
			}
			break;
		}
	}

	// Intent Builders
	private String getCardPartialJSONRequest(){
		// Stays null if building the JSON throws, and then null is sent as json_request.
		String jsonString =null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();

            jsonObj.put("amount",txtElctAmount.getText().toString());
            jsonObj.put("serviceId","000007004001");
            // The meter number is sent twice, as customerRef and as METER inside paymentInfo.
            jsonObj.put("customerRef", allMeters.getText().toString());
			JSONObject paymentInfo = new JSONObject();
			paymentInfo.put("METER", allMeters.getText().toString());
			jsonObj.put("paymentInfo", paymentInfo);
			jsonObj.put("pan",PAN);
			jsonObj.put("expDate",expDate);
			// Both request builders send this same fixed authType.
			jsonObj.put("authType","10");

			jsonString = jsonObj.toString();
		} catch(Exception e) {
			Timber.e(e, e.getMessage());
		}

		return jsonString;
	}
	private String  getMWPartialJSONRequest(){
		String jsonString =null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();
			// Recomputes the wallet values from the view instead of relying on those set in
			// onClick; for the same text the result matches.
			walletNo = txtCardNumber.getText().toString();
			identifier = Validation.preparePhoneNum(walletNo);

			jsonObj.put("amount", txtElctAmount.getText().toString());
            jsonObj.put("serviceId","000007004001");
            jsonObj.put("customerRef", allMeters.getText().toString());
			JSONObject paymentInfo = new JSONObject();
			paymentInfo.put("METER", allMeters.getText().toString());
			jsonObj.put("paymentInfo", paymentInfo);
			// Both identifier and mobileWalletNumber carry the full mobile number form.
			jsonObj.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
			jsonObj.put("authType","10");
			jsonObj.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
			jsonString = jsonObj.toString();
		} catch(Exception e) {
			Timber.e(e, e.getMessage());
		}


	  return jsonString;

	}

	private DetailsForPay getDetailsForPay(String identifier){
        String amount= txtElctAmount.getText().toString();
        // Commas are removed before parsing, so "1,500" becomes 1500.0. A value that is still not
        // numeric makes parseDouble throw NumberFormatException; onClick calls this only after
        // checkAmountElect has returned true.
        String fees=HelperFunctions.getServiceFees(this,"000007004001",
                Double.parseDouble(amount.replace(",", "")));

        DetailsForPay details = new DetailsForPay();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Round-trips the fees string through a double, so it is shown in Java's double form; for
        // example "10" becomes "10.0".
        String amountStr=String.valueOf(Double.parseDouble(fees));

        // Keys and values are added in the same order, so each label pairs with the value at the
        // same index; reordering one list without the other mislabels the summary.
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_meter));
        keys.add(getString(R.string.Pay_serviceFees));
        keys.add(getString(R.string.Pay_Amount));

        values.add(getString(R.string.electricity));
        values.add(identifier);
        values.add(allMeters.getText().toString());
        values.add(amountStr);
        // The amount is shown as typed, commas included, while setAmount below receives the number
        // without commas.
        values.add(amount);

        details.setKeys(keys);
        details.setValues(values);

        details.setAmount(Double.parseDouble(amount.replace(",", "")));
        details.setFees(Double.parseDouble(amountStr));
        return details;

	}
	/**
	 * Maps response field names to localized labels for the result screens; "fees" and
	 * "externalFees" share one label.
	 */
	private HashMap<String, String> loadResponseStringResources(){
		HashMap<String, String> responseStrings = new HashMap<>();

		responseStrings.put("token",getResources().getString(R.string.Pay_Token));
		responseStrings.put("unitsInKWh",getResources().getString(R.string.Pay_unitsInKWh));
		responseStrings.put("netAmount",getResources().getString(R.string.amount));
		responseStrings.put("meterFees",getResources().getString(R.string.Pay_meterFees));
		responseStrings.put("waterFees",getResources().getString(R.string.Pay_waterFees));
		responseStrings.put("meterNumber",getResources().getString(R.string.Pay_meterNumber));
		responseStrings.put("customerName",getResources().getString(R.string.Pay_customerName));
		responseStrings.put("identifier",getResources().getString(R.string.Pay_PhoneWallet));
		responseStrings.put("amount",getResources().getString(R.string.Pay_Amount));
		responseStrings.put("fees",getResources().getString(R.string.Pay_mpa_fees));
		responseStrings.put("externalFees",getResources().getString(R.string.Pay_mpa_fees));
		responseStrings.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
		responseStrings.put("mobileWalletNumber",getResources().getString(R.string.walletNumber));
		responseStrings.put("extraToken1",getResources().getString(R.string.extra_token_1));
		responseStrings.put("extraToken2",getResources().getString(R.string.extra_token_2));

		return responseStrings;
	}

	/**
	 * Regroups the meter tokens with dashes before building the result bundle from JSON paths.
	 */
	public static Bundle getCardResult(SyberAppResults results) {
		// Change token string for easily recharging electricity meters
		String jsonResult = results.getJsonResults();
		try {
			JSONObject json = new JSONObject(jsonResult);
			JSONObject responseData = json.getJSONObject("responseData");
			// Tokens are rewritten only when responseData has "token", and extraToken2 is read
			// only when extraToken1 exists. If extraToken2 is absent, getString throws
			// JSONException, which is caught and logged. The original jsonResult is then used
			// unchanged, because it is reassigned only after every put succeeds.
			if(responseData.has("token")) {
				responseData.put("token", tokenizer(responseData.getString("token")));
				if(responseData.has("extraToken1")) {
					responseData.put("extraToken1", tokenizer(responseData.getString("extraToken1")));
					responseData.put("extraToken2", tokenizer(responseData.getString("extraToken2")));
				}
				json.put("responseData", responseData);
				jsonResult = json.toString();
			}
		} catch (JSONException e) {
			Timber.e(e.getMessage(), e);
		}

		// The paths are passed as three separate lists: the token fields first, then the net
		// amount and units, then the remaining details. Labels for all of them are looked up in
		// responseResourcesStrings.
		Bundle bundle = HelperFunctions.parseBundleResultsJSONPath(
				jsonResult,
				new String[]{"$.responseData.token","$.responseData.extraToken1","$.responseData.extraToken2"},
				new String[]{"$.responseData.netAmount","$.responseData.unitsInKWh"},
				new String[]{"$.responseData.meterNumber",
						"$.responseData.customerName",
						"$.responseData.waterFees",
						"$.responseData.meterFees",
						"$.fees",
						"$.tranTimestamp"},
				responseResourcesStrings);

		return bundle;
	}

	/**
	 * Wallet results are read from top-level fields of the response, with no token regrouping.
	 */
	public static Bundle getMPResult(SyberAppResults results){
		Bundle bundle = HelperFunctions.parseBundleResultsJSONPath(
				results.getJsonResults(),
				new String[]{"$.mobileWalletNumber"},
				new String[]{"$.amount"},
				new String[]{"$.tranTimestamp","$.fees"},
				responseResourcesStrings
		);

		return bundle;
	}

	/**
	 * Inserts TOKEN_SEPARATOR_ELEMENT every four characters counting from the right, working
	 * leftwards so that earlier insert positions stay valid. For example, "12345678901" (11
	 * characters) gets a dash at 7 and then at 3, giving "123-4567-8901". An 8-character token
	 * becomes "1234-5678" because the loop stops at i = 0, so no leading dash is added. Tokens of
	 * four characters or fewer come back unchanged.
	 */
	public static String tokenizer(@NonNull String str) {
		StringBuilder sb = new StringBuilder(str);
		for(int i = str.length() - TOKEN_SEPARATOR_FREQUENCY; i > 0; i -= TOKEN_SEPARATOR_FREQUENCY) {
			sb.insert(i, TOKEN_SEPARATOR_ELEMENT);
		}
		return sb.toString();
	}

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        // The flag is cleared before the lock screen starts so that later resumes do not open it
        // again until the flag is set once more; super.onResume runs after this check.
        if(app.isAppInBackground())
        {
            app.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        }
        super.onResume();
    }

	/**
	 * Both payment paths send this value as the url extra.
	 */
	public static String getPaymentURL(){
		return API_URL.PAYMENT;
	}


}
