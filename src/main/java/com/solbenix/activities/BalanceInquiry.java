package com.solbenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.ExtrasHelper;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Act as the main for the balance inquiry process <br/>
 * In balance inquiry process, the sender enter card PAN and exp. date <br/>
 * The mini transaction is fetched to present the last 3 successful transaction <br/>
 * The method {@link BalanceInquiry#CardBalanceInquiry(SyberAppResults)} parses the balance inquiry response <br/>
 * {@link ProgressView} is used in this activity while fetching data
 */
public class BalanceInquiry extends AppCompatActivity implements View.OnClickListener,
		LocalMessenger.OnReceiveBroadcastListener {
	public static final String RETURN_INTENT
			= "com.solbenix.app.broadcast.main.minitransaction";

	public static HashMap<String, String> responseResourcesStrings;
	public ListView historyList;
	public SuperApplication superApplication;
	public String PAN;
	public String PANRequest;
	public String expDate;
	public EditText txtExpDate;
	public EditText txtCardNumber;
	public TextView noData;
	public ImageView help;
	public Button skip;
	public String[] serviceType = new String[3];
	public String[] serviceAmount = new String[3];
	public ProgressView progressView;
	public TextInputLayout card_expDate_layout;
	public boolean isRequestSent = false;
	public boolean isResultsReceived = false;

	/**
	 * Parse the values in testName and place all key-value pairs in a bundle <br/>
	 * <ul><li> <b>available balance</b> </li>
	 * <li> <b>ledger balance</b></li>
	 * <li> <b>Timestamp</b></li>
	 * <li> <b>PAN</b></li>
	 * </ul>
	 *
	 * @param testName : SyberAppResults act as the resultData data.
	 * @return Bundle key-value pairs of the balances, timestamp and PAN.
	 */
	public static Bundle CardBalanceInquiry(SyberAppResults testName) {
		// Each path array goes to parseBundleResultsJSONPath as a separate group; the keys after
		// "$." match those in responseResourcesStrings, which give their labels.
		String[] expectedJSONPath
				= new String[]
				{"$.availableBalance"};
		String[] expectedJSONPath2
				= new String[]
				{"$.ledgerBalance"};
		String[] expectedJSONPathDef
				= new String[]
				{"$.tranTimestamp",
						"$.pan"};

		String JSON = testName.getJsonResults();

		return HelperFunctions.parseBundleResultsJSONPath(JSON,
				expectedJSONPath, expectedJSONPath2, expectedJSONPathDef,
				responseResourcesStrings);
	}

	/**
	 * Check if there is internet connection
	 * If connected, show progress bar and start JSONExchange service passing JSON request created<br/>
	 * Else show an alert for No Internet connection
	 */
	private void callService() {
		if (HelperFunctions
				.isNetworkAvailable()) {
			progressView.setVisibility(View.VISIBLE);
			// PANRequest is taken here, not from PAN, so the mini-transaction filter uses the text
			// at the time of the request.
			PANRequest =
					this.txtCardNumber.getText().toString();

			Intent startDownload = new Intent(this, JSONExchange.class);
			startDownload.putExtra("url", getMiniTransactionURL());
			startDownload.putExtra("json_request", getMiniTansactionPartialJSONRequest());
			startDownload.putExtra("return_intent", RETURN_INTENT);
			startService(startDownload);

			// Marks a request as outstanding; the first watcher checks this to avoid sending again
			// before a reply.
			isRequestSent = true;
			isResultsReceived = false;

		} else {
			HelperFunctions
					.showResponseAlert(this,
							getResources().getString(R.string.No_InterntConnection));
		}
	}

	/**
	 * create a string in the JSON format using the card PAN and expiry date values <br/>
	 *
	 * @return string send that includes all the required key-value pairs
	 */

	private String getCardPartialJSONRequest() {
		String request;
		JSONObject requestObj = new JSONObject();
		try {
			// Both values come from the last press of continue in onClick.
			requestObj.put("pan", PAN);
			requestObj.put("expDate", expDate);
			// The same service id is used for fees, the help text and the Pay extras.
			requestObj.put("serviceId", "000009001002");
			requestObj.put("authType", "10");
			request = requestObj.toString();
		} catch (Exception e) {
			// If building the JSON fails, null is returned and passed on as the request.
			Timber.e(e, e.getMessage(), new Object[0]);
			request = null;
		}
		return request;
	}

	/**
	 * Create the details key-value pair and send it to {@link Pay} Activity for forward <br/>
	 * Fees amount is obtained using {@link HelperFunctions#getServiceFees} <br/>
	 * Inquiry fees code : {@code 000009001002}
	 *
	 * @param responseCardPAN the card PAN passed to the payment method
	 * @return key-value pairs shown by the {@link Pay} activity
	 */
	private DetailsForPay getDetailsForPay(String responseCardPAN) {
		// getServiceFees is given 0.0 as its amount; the fee string it returns is shown as is and
		// also parsed as a double, so it must be numeric.
		String fees = HelperFunctions.getServiceFees(this, "000009001002", 0.0);

		DetailsForPay paymentBean = new DetailsForPay();
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add(getString(R.string.Pay_ServiceName));
		keys.add(getString(R.string.common_inquire_using));
		keys.add(getString(R.string.Pay_serviceFees));

		values.add(getString(R.string.balanceInquiry));
		values.add(responseCardPAN);
		values.add(fees);

		paymentBean.setKeys(keys);
		paymentBean.setValues(values);

		// A balance inquiry moves no money, so the amount is 0 and only the fee is charged.
		paymentBean.setAmount(0.0);
		paymentBean.setFees(Double.parseDouble(fees));
		return paymentBean;
	}

	/**
	 * create a mini transaction string in the JSON format using the corresponding number <br/>
	 * Include the pan number and status key-value pairs in {@code transactionsFilter} object <br/>
	 * Include the {@code page index} and {@code page size} key-value pairs in {@code paginationRequest} object <br/>
	 * Page index is 1 and page size is 3 <br/>
	 *
	 * @return string send that includes all the required key-value pairs
	 */
	private String getMiniTansactionPartialJSONRequest() {
		String request;
		JSONObject requestObj = new JSONObject();
		JSONObject transactionsFilter = new JSONObject();
		JSONObject paginationRequest = new JSONObject();
		try {
			transactionsFilter.put("pan", PANRequest);
			transactionsFilter.put("status", "Successful");

			requestObj.put("transactionsFilter", transactionsFilter);

			// The first page of three successful transactions for this card is requested.
			paginationRequest.put("pageIndex", 1);
			paginationRequest.put("pageSize", 3);

			requestObj.put("paginationRequest", paginationRequest);

			request = requestObj.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage(), new Object[0]);
			request = null;
		}
		return request;
	}

	/**
	 * Load map keys with the localized strings from strings resources for card inquiry service
	 *
	 * @return HashMap<String, String> the map filled with strings values in the selected language
	 */
	private HashMap<String, String> loadResponseStringResources() {
		HashMap<String, String> resources = new HashMap<String, String>();
		resources.put("balance", getResources()
				.getString(R.string.Pay_Balance));
		resources.put("availableBalance", getResources()
				.getString(R.string.Pay_avaliableBalance));
		resources.put("ledgerBalance", getResources()
				.getString(R.string.common_ledger_balance));
		resources.put("pan", getResources()
				.getString(R.string.cardNumber));
		resources.put("tranTimestamp",
				getResources().getString(R.string.common_timestamp));
		return resources;
	}

	private String returnServiceName(String enVal, String arVal) {
		String x;
		// Any language value other than 0 selects the Arabic text.
		if (superApplication.getLanguage() != 0)
			x = arVal;
		else
			x = enVal;
		return x;
	}

	/**
	 * Parse the JSON array of the mini transaction response into {@code serviceType} and {@code serviceAmount}
	 * and display them in the history list through a {@link SimpleAdapter}.
	 * If there is no data, the "no data" view is shown instead.
	 *
	 * @param response results received from the service, including the JSON response
	 */
	private void showResults(SyberAppResults response) {
		String jsonResults = response.getJsonResults();
		try {
			// A reply that is not valid JSON leaves the list and the "no data" view as they were.
			if (Validation
					.isValidJSON(jsonResults)) {
				JSONArray jsonArray = new JSONArray(jsonResults);
				// serviceType and serviceAmount hold three entries, matching the page size of 3 in
				// the request; a reply with more than three items throws and is caught below,
				// leaving the list unchanged.
				for (int histCounter = 0; histCounter < jsonArray
						.length(); histCounter++) {
					// The name shown follows the app language: language 0 uses serviceName, any
					// other value uses serviceNameAR.
					serviceType[histCounter] =
							returnServiceName(jsonArray
									.getJSONObject(histCounter)
									.getString("serviceName"), jsonArray
									.getJSONObject(histCounter)
									.getString("serviceNameAR"));

					serviceAmount[histCounter] =
							jsonArray
									.getJSONObject(histCounter)
									.getString("amount");
				}
				List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

				for (int histCounter1 = 0; histCounter1 < jsonArray
						.length(); histCounter1++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("Type", "" + serviceType[histCounter1]);
					hm.put("Amount", "" + serviceAmount[histCounter1]);
					aList.add(hm);
				}
				String[] from = {"Type", "Amount"};
				int[] to = {R.id.TransactionType, R.id.TransactionAmount};
				SimpleAdapter adapter = new SimpleAdapter(this, aList,
						R.layout.view_history, from, to);
				try {
					// An empty JSON array gives an empty adapter, so the list is cleared and the
					// "no data" view shown.
					if (!adapter.isEmpty()) {
						historyList.setAdapter(adapter);
						noData.setVisibility(View.GONE);
					} else {
						historyList.setAdapter(null);
						noData.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Timber.e(e, e
							.getMessage(), new Object[0]);
				}
			}
		} catch (Exception e) {
			Timber.e(e, e
					.getMessage(), new Object[0]);
		}
	}

	/**
	 * Override method to detect and handle click events
	 *
	 * @param v The view in which the click occur
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.continueBalance_button) {
			PAN = txtCardNumber.getText().toString();
			expDate = txtExpDate.getText().toString();
			// getText().toString() does not give null, so this check always passes; empty input is
			// handled by checkCard.
			if (PAN != null) {
				if (Validation.checkCard(this, PAN)
						&&
						Validation
								.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
					Intent map = new Intent(this, Pay.class);
					map.putExtra("method", "CardBalanceInquiry");
					map.putExtra("pan", PAN);
					map.putExtra("expDate", expDate);

					// Pay receives the card request JSON, URL and method names and runs the
					// inquiry itself; this activity only builds the extras.
					map.putExtra("ServiceType", "E15");
					map.putExtra("activity", "BalanceInquiry");
					map.putExtra("identifier", PAN);

					map.putExtra("serviceId", "000009001002");
					map.putExtra("title", getResources().getString(R.string.BalanceInquiry_title));
					map.putExtra("payment_method", 1);
					map.putExtra("url", getCardURL());
					// Puts the card request JSON under "json_request" and this class under
					// "class_name" on the intent.
					ExtrasHelper.putJsonRequestExtra(map, "json_request", getCardPartialJSONRequest(), BalanceInquiry.class, "class_name");
					map.putExtra("method_name", "CardBalanceInquiry");
					// The details bean goes to Pay as the summary shown before it runs the
					// inquiry.
					map.putExtra("details", getDetailsForPay(PAN));
					startActivity(map);
				}
			}
		} else if (i == R.id.skip) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance_inquiry);
		superApplication = SuperApplication.get();

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_home2);
		toolbar.setTitle(getResources().getString(R.string.BalanceInquiry_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		historyList = findViewById(R.id.BalanceHistoryList);
		noData = findViewById(R.id.noData);
		noData.setVisibility(View.VISIBLE);
		progressView = findViewById(R.id.progressCircle);

		// Background shown in update profile mode//
		ImageView updateProfBG = findViewById(R.id.balance_inquiry_background);
		ImageView showCards = findViewById(R.id.payment_arrowdown);
		TextInputLayout cardNumber = findViewById(R.id.paymentMethod_layout);
		// Display credit card detils edit text view//
		cardNumber.setVisibility(View.VISIBLE);
		txtCardNumber = findViewById(R.id.payment_method);

		txtCardNumber.setVisibility(View.VISIBLE);

		card_expDate_layout = findViewById(R.id.card_expDate_layout);
		txtExpDate = findViewById(R.id.edit_card_expDate);
		card_expDate_layout.setHint(getResources()
				.getString(R.string.changeIpin_ExpDate));
		txtExpDate.setFocusable(true);
		txtExpDate.setClickable(true);
		// TYPE_NULL stops the soft keyboard, so the date can be set only through the calendar
		// opened on click or focus.
		txtExpDate.setInputType(InputType.TYPE_NULL);

		txtExpDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperFunctions
						.showCalender(BalanceInquiry.this, txtExpDate);
			}
		});

		// The focus listener also opens the calendar, since a first tap on an unfocused field may
		// give focus without a click event.
		txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					HelperFunctions
							.showCalender(BalanceInquiry.this, txtExpDate);
			}
		});
		txtCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// Only inputs of 16 or more characters are treated as a full card number; each
				// keystroke past that length triggers another mini-transaction request unless one
				// is still pending.
				if (arg0.length() >= 16) {
					PAN = txtCardNumber.getText().toString();
					card_expDate_layout.setVisibility(View.VISIBLE);
					// A request is pending when it was sent but no broadcast has arrived yet;
					// isResultsReceived is reset on each request, so only one is outstanding.
					if ((isRequestSent) && (!isResultsReceived)) {
						Toast.makeText(BalanceInquiry.this,
								getResources()
										.getString(R.string.please_wait),
								Toast.LENGTH_LONG).show();
					} else {
						callService();
					}
				} else {
					card_expDate_layout.setVisibility(View.GONE);
				}
				// Any change to the card number clears the chosen expiry date, so a date picked
				// for one card is never sent with another.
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

		card_expDate_layout.setVisibility(View.VISIBLE);
		showCards.setVisibility(View.VISIBLE);
		txtExpDate.setVisibility(View.VISIBLE);
		// Clearing the card number fires both watchers with length 0, which hides the expiry
		// layout made visible just above.
		txtCardNumber.setText("");
		cardNumber.setHint(getResources().getString(R.string.cardNumber));
		// getPANs receives both fields; if it fills in a saved card of 16 or more characters, the
		// first watcher sends the mini-transaction request at once.
		GetEntities.getPANs(this, txtCardNumber, txtExpDate);
		showCards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetEntities.loadCards(BalanceInquiry.this, txtCardNumber, txtExpDate);
			}
		});
		// This second watcher runs as well as the first one on every change; both set the expiry
		// layout visibility and clear the date.
		txtCardNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.length() >= 16) {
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
		help = findViewById(R.id.help);
		help.setOnClickListener(v -> new HelpMessages()
				.showAlert(BalanceInquiry.this, getResources().getString(R.string.help_closeBTN),
						"000009001002"));

		// Continue click button init//
		Button continueBTN = findViewById(R.id.continueBalance_button);
		continueBTN.setOnClickListener(this);

		// Skip button init //
		skip = findViewById(R.id.skip);
		skip.setOnClickListener(this);
		skip.setVisibility(View.GONE);

		// update profile mode//

		if (getIntent().hasExtra("updateProfile")) {
			// getStringExtra returns null if the extra has another type, which would make equals
			// throw.
			if (getIntent().getStringExtra("updateProfile").equals(
					"balanceInquiry")) {
				skip.setVisibility(View.VISIBLE);
				updateProfBG.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);
				continueBTN
						.setBackground(getResources().getDrawable(R.drawable.green_button));
				CoordinatorLayout background = findViewById(R.id.BalanceInquiry_coordinatorLayout);
				background
						.setBackground(getResources().getDrawable(
								R.drawable.umer_outerscreen_background));
			}
			CoordinatorLayout appbar = findViewById(R.id.toolbarServices_coordinatorLayout);
			appbar.setVisibility(View.GONE);
		}

		// The static map must be loaded before CardBalanceInquiry is called, because that method
		// reads it to label the parsed fields.
		responseResourcesStrings = loadResponseStringResources();
		// The listener is registered with RETURN_INTENT, the same action passed to JSONExchange in
		// callService, so replies come back to onReceiveBroadcast.
		LocalMessenger.getInstance().setListener(getApplicationContext(),
				RETURN_INTENT, this);
	}

	/**
	 * Override method to receive broadcast back from JSONExchange Service
	 *
	 * @param intent Intent that contain EXTRA to receive and displays.
	 */
	@Override
	public void onReceiveBroadcast(Intent intent) {
		// Set before parsing so that a failed parse still allows the next request.
		isResultsReceived = true;
		progressView.setVisibility(View.GONE);
		// The reply from JSONExchange is read under "syberapp_results".
		SyberAppResults resultData = intent.getParcelableExtra("syberapp_results");
		// If the card number changed while the request was pending, ask again for the current one.
		String currentPAN = txtCardNumber.getText().toString();
		if (currentPAN.length() >= 16 && !currentPAN.equals(PANRequest)) {
			callService();
			return;
		}
		showResults(resultData);
	}

	/**
	 * Override method to handle Resume. <br/>
	 * Start {@link Confirm_AppLock} if the app is restored from background
	 */
	@Override
	public void onResume() {
		superApplication = SuperApplication.get();
		// Returning from the background opens the app lock screen once and clears the flag, so it
		// is not shown again until the app is backgrounded again.
		if (superApplication.isAppInBackground()) {
			superApplication.setAppInBackground(false);
			Intent intent = new Intent(this, Confirm_AppLock.class);
			startActivity(intent);
		}
		super.onResume();
	}

	/**
	 * Return URL for {@code POST} request for card inquiry
	 *
	 * @return String of URL
	 */
	public static String getCardURL() {
		return API_URL.BALANCEINQUIRY;
	}

	/**
	 * Return URL for {@code POST} request for mini transaction
	 *
	 * @return String of URL
	 */
	public static String getMiniTransactionURL() {
		return API_URL.MINITRANSACTION;
	}
}
