/*
 * A screen for a two-step bill payment keyed by a phone number. The first step is an inquiry: the
 * typed number goes out as customerRef through the JSONExchange service, and the reply comes back
 * as a local broadcast tagged RETURN_INTENT. The returned customer details are listed, and the
 * screen then switches to card, expiry and amount entry. Pressing pay hands a prepared request,
 * its URL and a confirmation detail list to the Pay activity, together with the name of the static
 * preparePaymentResult used to read the payment reply. Click handlers fill the shared fields that
 * the request builders read, and onCreate must fill responseResourcesStrings before
 * preparePaymentResult can label anything.
 */
package com.solbenix.activities.payments;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class YallaNa6lob extends AppCompatActivity implements View.OnClickListener,
		LocalMessenger.OnReceiveBroadcastListener {

	/**
	 * Used both to register this screen's listener and as the return_intent extra, so the inquiry
	 * reply from JSONExchange reaches onReceiveBroadcast.
	 */
	public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.yallana6lob";

	/**
	 * Static because preparePaymentResult is static and has no instance; it stays null until an
	 * instance's onCreate has run.
	 */
	public static HashMap<String, String> responseResourcesStrings;

	/**
	 * amount, PAN and expDate are copied from the inputs when pay is pressed and read afterwards
	 * by getCardPartialJSONRequest.
	 */
	public String amount;
	public String PAN;
	public String expDate;
	public LinearLayout yallaNa6lobInquiry;
	public LinearLayout yallaNa6lobInquiryResult;
	public EditText txt_yallaNa6lob_customerNo;
	public TextInputLayout yallaNa6lob_customerNo_layout;
	/**
	 * Captured on the inquiry click and reused by both request builders and the payment details,
	 * so later edits to the text field do not reach the payment.
	 */
	public String yallaNa6lob_customerNo;
	public TextInputLayout amount_layout;
	public EditText txtAmount;
	public TextInputLayout paymentMethod_layout;
	public EditText txtCardNumber;
	public TextInputLayout card_expDate_layout;
	public EditText txtExpDate;
	public ImageView help;

	public ImageView paymentArrowDown;
	public ImageView arrowdown;

	public ProgressView progressCircle;
	public SuperApplication superApplication;

	public ListView detailsList;

	/**
	 * Turns true only once prepareCustomerPaymentLayout runs after a successful inquiry; it picks
	 * the branch in getCardPartialJSONRequest.
	 */
	public Boolean isPayment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yalla_na6lob);
		superApplication = SuperApplication.get();
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setTitle(getResources().getString(R.string.title_activity_YallaNa6lob));
		toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
		toolbar.setNavigationOnClickListener(v -> onBackPressed());

		// The screen opens with the inquiry section shown and the result and payment section
		// hidden.
		yallaNa6lobInquiry = findViewById(R.id.yallaNa6lob_Inquiry_Service);
		yallaNa6lobInquiry.setVisibility(View.VISIBLE);
		yallaNa6lobInquiryResult = findViewById(R.id.yallaNa6lobInquiryResult);
		yallaNa6lobInquiryResult.setVisibility(View.GONE);

		yallaNa6lob_customerNo_layout = findViewById(R.id.YallaNa6lob_customerNo_layout);
		yallaNa6lob_customerNo_layout.setHint(getResources().getString(R.string.yallaNa6lob_custoumerNo));
		txt_yallaNa6lob_customerNo = findViewById(R.id.YallaNa6lob_customerNo);

		Button inquiryButton = findViewById(R.id.inquiry_button);
		inquiryButton.setOnClickListener(this);
		paymentArrowDown = findViewById(R.id.payment_arrowdown);
		// The lambda reads txtCardNumber and txtExpDate when it is clicked, so assigning them
		// further down still works.
		paymentArrowDown.setOnClickListener(  v -> GetEntities.loadCards(this,
                txtCardNumber, txtExpDate));
		paymentMethod_layout = findViewById(R.id.paymentMethod_layout);
		txtCardNumber = findViewById(R.id.payment_method);

		card_expDate_layout = findViewById(R.id.card_expDate_layout);

		amount_layout = findViewById(R.id.amount_layout);
		txtAmount = findViewById(R.id.amount);
		detailsList = findViewById(R.id.detailsList);
		detailsList.setScrollContainer(true);

		Button pay = findViewById(R.id.pay_button);
		pay.setOnClickListener(this);
		help = findViewById(R.id.help);
		arrowdown = findViewById(R.id.arrowdown);
		// The field is emptied before the phone picker runs so that a chosen number is not added
		// to old text.
		arrowdown.setOnClickListener(  v -> {
            txt_yallaNa6lob_customerNo.setText("");
            GetEntities.loadPhones(this,
                    txt_yallaNa6lob_customerNo);
        });
		txtExpDate = findViewById(R.id.edit_card_expDate);
		txtExpDate.setFocusable(true);
		txtExpDate.setClickable(true);
		// TYPE_NULL keeps the soft keyboard away; with the click and focus listeners below, the
		// date can be set only through the calendar picker.
		txtExpDate.setInputType(InputType.TYPE_NULL);
		txtExpDate.setOnClickListener(  v -> HelperFunctions
                .showCalender(this, txtExpDate));

		txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
				HelperFunctions.showCalender(YallaNa6lob.this, txtExpDate);
        });
		// The help text is looked up by the same service id that the requests send.
		help.setOnClickListener(arg0 -> new HelpMessages().showAlert(
                YallaNa6lob.this, getResources().getString(
                        R.string.help_closeBTN), "000010020121"));

		progressCircle = findViewById(R.id.progressCircle);

		// Filled here so that labels exist before any payment result is parsed.
		responseResourcesStrings = loadResponseStringResources();

		// Register to local broadcast manager.
		LocalMessenger.getInstance().setListener(getApplicationContext(),
				RETURN_INTENT, this);
	}

	/**
	 * Swaps the inquiry section for the result section, shows the card, expiry and amount inputs,
	 * attaches the card watcher, passes the fields to GetEntities.getPANs, and only then marks the
	 * screen as being in payment mode.
	 */
	private void prepareCustomerPaymentLayout() {
		yallaNa6lobInquiry.setVisibility(View.GONE);
		yallaNa6lobInquiryResult.setVisibility(View.VISIBLE);
		txtAmount.setVisibility(View.VISIBLE);
		paymentMethod_layout.setVisibility(View.VISIBLE);
		paymentMethod_layout.setHint(getResources().getString(
				R.string.cardNumber));
		paymentArrowDown.setVisibility(View.VISIBLE);
		txtCardNumber.setVisibility(View.VISIBLE);
		txtCardNumber.setHint("");
		card_expDate_layout.setVisibility(View.VISIBLE);
		card_expDate_layout.setHint(getResources().getString(
				R.string.changeIpin_ExpDate));
		paymentArrowDown.setVisibility(View.VISIBLE);
		amount_layout.setHint(getResources().getString(R.string.amount));

		// The expiry field is shown only while the card text has at least 16 characters: 15 digits
		// hide it and 16 show it. Each change to the card text also clears the expiry, so a date
		// cannot stay paired with a different card.
		txtCardNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 16) {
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
		GetEntities.getPANs(this, txtCardNumber, txtExpDate);
		isPayment = true;

	}

	public static String getInquiryURL() {
		return API_URL.BILLINQUIRY;
	}

	public static String getCardPaymentURL() {
		return API_URL.PAYMENT;
	}

	/**
	 * Builds the inquiry body from the service id, the full mobile number made from the captured
	 * customer number, and a fresh random UUID as transactionId. If building throws, the error is
	 * logged and null is returned.
	 */
	private String getInquiryPartialJSONRequest() {
		JSONObject jObject = new JSONObject();
		JSONObject jJSONResponse = new JSONObject();
		String jsonRequest = null;
		UUID transId = UUID.randomUUID();
		try {
			jObject.put("serviceId", "000010020121");
			jObject.put("customerRef", HelperFunctions
					.getFullMobileNumber(yallaNa6lob_customerNo));
			jObject.put("transactionId", transId);
			jsonRequest = jObject.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return jsonRequest;
	}

	/**
	 * Only in payment mode does this produce a string, carrying customer ref, card, expiry,
	 * amount, service id and authType "10". Otherwise the method returns null.
	 */
	private String getCardPartialJSONRequest() {
		JSONObject jObject = new JSONObject();
		String jsonRequest = null;
		try {
			if (isPayment) {
				jObject.put("customerRef", HelperFunctions
						.getFullMobileNumber(yallaNa6lob_customerNo));
				jObject.put("pan", PAN);
				jObject.put("expDate", expDate);
				jObject.put("amount", amount);
				jObject.put("serviceId", "000010020121");
				jObject.put("authType", "10");
				jsonRequest = jObject.toString();
			} else {
				getInquiryPartialJSONRequest();
			}

		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return jsonRequest;
	}

	/**
	 * The reply nests a JSON string under responseData, so it is parsed a second time to get
	 * customerId and customerName, while customerRef comes from the outer object. If parsing
	 * fails, values not yet read stay null; for example, a missing customerRef also leaves
	 * customerName null, because customerName is read after it. Three rows are still returned.
	 */
	private DetailsForPay getDetailsFormInquiry(String inquiryResult) {
		JSONObject jJSONResponse;
		String customerId = null;
		String customerName = null;
		String customerRef = null;

		try {
			jJSONResponse = new JSONObject(inquiryResult);
			Log.d("response get detali", jJSONResponse.toString());
			String responseString = jJSONResponse.getString("responseData");
			JSONObject responseJSON = new JSONObject(responseString);
			customerId = responseJSON.getString("customerId");
			customerRef = jJSONResponse.getString("customerRef");
			customerName = responseJSON.getString("customerName");

		} catch (JSONException e) {
			Timber.e(e, e.getMessage());
		}
		// keys and values are parallel lists: the label at each index belongs to the value at the
		// same index.
		DetailsForPay dfp = new DetailsForPay();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		keys.add(getString(R.string.customer_number));
		keys.add(getString(R.string.common_phone_number));
		keys.add(getString(R.string.customer_name));
		values.add(customerId);
		values.add(customerRef);
		values.add(customerName);
		dfp.setKeys(keys);
		dfp.setValues(values);
		return dfp;
	}

	/**
	 * Builds the five confirmation rows: service name, customer number, the card passed in, amount
	 * and fees. Double.parseDouble throws on text that is not a number, such as an empty field, so
	 * this is called only after onClick has run Validation.checkAmount on the amount.
	 */
	private DetailsForPay getDetailsForPayPayment(String paymentCardMethod) {
		DetailsForPay dfp = new DetailsForPay();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		String txtAmountString = txtAmount.getText().toString();
		String serviceFees = HelperFunctions.getServiceFees(this,
				"000010020121", Double.parseDouble(txtAmountString));
		keys.add(getString(R.string.Pay_ServiceName));
		keys.add(getString(R.string.yallaNa6lob_custoumerNo));
		keys.add(getString(R.string.common_pay_using));
		keys.add(getString(R.string.Pay_Amount));
		keys.add(getString(R.string.Pay_serviceFees));
		values.add(getString(R.string.title_activity_YallaNa6lob));
		values.add(yallaNa6lob_customerNo);
		values.add(paymentCardMethod);
		values.add(txtAmountString);
		values.add(serviceFees);
		dfp.setKeys(keys);
		dfp.setValues(values);
		dfp.setAmount(txtAmountString);
		dfp.setServiceFees(serviceFees);
		return dfp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inquiry_button:
			// Read before the network check so that the inquiry request built below sees this
			// value.
			yallaNa6lob_customerNo = txt_yallaNa6lob_customerNo.getText().toString();
			if (HelperFunctions.isNetworkAvailable()) {
				if (Validation.checkNotEmpty(this, yallaNa6lob_customerNo,
						R.string.yallaNa6lob_empty_number)
						&& Validation.checkSinglePhone(this,
						yallaNa6lob_customerNo)) {
					// Hides the soft keyboard, if any view holds focus, before the progress
					// indicator appears.
					View view = this.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					progressCircle.setVisibility(View.VISIBLE);
					// The service receives the URL, the request body and the return action; its
					// answer arrives later through onReceiveBroadcast, not here.
					Intent payingIntent = new Intent(YallaNa6lob.this,
							JSONExchange.class);
					payingIntent.putExtra("url", getInquiryURL());
					payingIntent.putExtra("json_request", getInquiryPartialJSONRequest());
					payingIntent.putExtra("return_intent", RETURN_INTENT);
					startService(payingIntent);
				}
			} else {
				HelperFunctions.showResponseAlert(
						this,
						getResources()
								.getString(R.string.No_InterntConnection));
			}
			break;
		case R.id.pay_button:
			// All three inputs are copied into fields before validation, because
			// getCardPartialJSONRequest reads the fields and not the views.
			PAN = txtCardNumber.getText().toString();
			expDate = txtExpDate.getText().toString();
			amount = txtAmount.getText().toString();

			if (Validation.checkAmount(this, amount)) {
				if (Validation.checkCard(this, PAN)) {
					if (Validation.checkCard(this, PAN)) {
						if (Validation.checkNotEmpty(this, expDate,
								R.string.Card_Add_date_Validation)) {
							// The card request is built now, while isPayment and the copied fields
							// hold their current values. class_name and method_name name this
							// class and its static preparePaymentResult.
							Intent in = new Intent(YallaNa6lob.this, Pay.class);
							in.putExtra("method", "preparePaymentResult");
							in.putExtra("pan", PAN);
							in.putExtra("expDate", expDate);
							in.putExtra("activity", "Yalla Na6lob");
							in.putExtra("amount", amount);
							in.putExtra("ServiceType", "Payment");
							in.putExtra("serviceMethodType", "cardPayment");
							in.putExtra("identifier", PAN);
							in.putExtra("serviceId", "000010020121");
							in.putExtra(
									"title",
									getResources().getString(
											R.string.title_activity_YallaNa6lob));
							in.putExtra("payment_method", 1);
							in.putExtra("url", getCardPaymentURL());
							in.putExtra("json_request", getCardPartialJSONRequest());
							in.putExtra("class_name", YallaNa6lob.class);
							in.putExtra("method_name",
									"preparePaymentResult");
							in.putExtra("details", getDetailsForPayPayment(PAN));
							startActivity(in);
						}
					}
				}
			}
			break;
		}

	}

	@Override
	public void onReceiveBroadcast(Intent intent) {
		// Hidden first, whatever the reply holds, so that an error reply does not leave the
		// spinner running.
		progressCircle.setVisibility(View.GONE);
		SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
		prepareInquiryResultToPayment(syberAppResults);
	}

	@Override
	public void onResume() {
		SuperApplication app = SuperApplication.get();
		if (app.isAppInBackground()) {
			app.setAppInBackground(false);
			Intent in = new Intent(this, Confirm_AppLock.class);
			startActivity(in);
		}
		super.onResume();
	}

	/**
	 * A reply with no errorCode is a success: the details are listed and the payment layout is
	 * shown. Code "003" logs the user out. Any other code shows the server message, in English
	 * when the language setting is 0 and in Arabic otherwise. Malformed JSON is only logged.
	 */
	public void prepareInquiryResultToPayment(SyberAppResults syberAppResults) {
		JSONObject jJSONResponse;
		String jsonResults = syberAppResults.getJsonResults();
		try {
			JSONObject jsonObject = new JSONObject(jsonResults);
			if (!jsonObject.has("errorCode")) {
				jJSONResponse = new JSONObject(jsonResults);
				HelperFunctions.getDetailsFromParcelable(this, detailsList,
						getDetailsFormInquiry(jsonResults));
				prepareCustomerPaymentLayout();
			} else {
				String errorCode = jsonObject.getString("errorCode");
				if (errorCode.equals("003")) {
					HelperFunctions.logout(getApplicationContext());
				} else {
					String errorMessageAr = jsonObject
							.getString("errorMessageAr");
					String errorMessageEn = jsonObject
							.getString("errorMessageEn");
					if (SuperApplication.get().getLanguage() == 0) {
						Toast.makeText(this, errorMessageEn, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(this, errorMessageAr, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		} catch (JSONException e) {
			Timber.e(e, e.getMessage());
		}
	}

	/**
	 * Splits the payment reply into three JSONPath groups, starting at root $: remaining info,
	 * amount and fees, and receipt id with timestamp. The final name in each path has a matching
	 * label in responseResourcesStrings.
	 */
	public static Bundle preparePaymentResult(SyberAppResults syberAppResults) {
		String jsonResults = syberAppResults.getJsonResults();
		String[] remainingKeysPaths = { "$.customerRef" };
		String[] payBalanceKeysPaths = { "$.amount", "$.fees" };
		String[] receiptIdKeysPaths = { "$.responseData.receiptId",
				"$.tranTimestamp" };
		return HelperFunctions.parseBundleResultsJSONPath(jsonResults,
				remainingKeysPaths, payBalanceKeysPaths, receiptIdKeysPaths,
				responseResourcesStrings);
	}

	/**
	 * Maps the five response field names used by preparePaymentResult to their localized labels.
	 */
	private HashMap<String, String> loadResponseStringResources() {
		HashMap<String, String> responseStrings = new HashMap<String, String>();
		responseStrings.put("customerRef", getResources().getString(
				R.string.common_phone_number));
		responseStrings
				.put("amount", getResources().getString(R.string.amount));
		responseStrings.put("fees",
				getResources().getString(R.string.common_fees));
		responseStrings.put("tranTimestamp",
				getResources().getString(R.string.common_timestamp));
		responseStrings.put("receiptId",
				getResources().getString(R.string.yallaNa6lob_receiptId));
		return responseStrings;
	}

}
