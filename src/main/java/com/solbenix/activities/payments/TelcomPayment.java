/*
 * Runs a screen for buying airtime and paying or looking up phone bills: the user picks one of
 * three operator images and one of three tabs, then fills in a phone number, an amount and a card
 * or wallet. The operator and tab choices set the shared fields operator, serviceType, serviceId
 * and isPayment, and these fields decide which inputs are shown, which validators run and which
 * request JSON is built. On continue, onClick checks the inputs and starts Pay with the URL, a
 * JSON request, a details summary and the name of a static method here that turns the response
 * into a Bundle. Those static methods read a label map that onCreate fills.
 */
package com.solbenix.activities.payments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ex.chips.RecipientEditTextView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.android.ex.chips.BaseRecipientAdapter;
import com.solbenix.utilities.constants.API_URL;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Single activity that owns every view of the screen and is its own click listener for the three
 * operator images and the continue button.
 */
public class TelcomPayment extends AppCompatActivity implements View.OnClickListener {


	/**
	 * Passed to Pay as the "url" extra of the card inquiry flow in onClick.
	 */
	public static String getInquiryURL() {
		return API_URL.BILLINQUIRY;
	}

	/**
	 * Passed to Pay as the "url" extra of both payment flows, card and wallet.
	 */
	public static String getTelecomPaymentURL() {
		return API_URL.PAYMENT;
	}

	/**
	 * Values of "serviceName" in the wallet request; getMWPartialJSONRequest picks the top-up one
	 * only for the three service ids set by showTopUpSubSelection.
	 */
	public final String BILL_PAYMENT_SERVICE_NAME = "BILLPAYMENT";
	public final String TOPUP_SERVICE_NAME = "RECHARG";
	/**
	 * Request code shared by mayRequestContacts and onRequestPermissionsResult, which only acts
	 * when the two match.
	 */
	public static final int REQUEST_READ_CONTACTS = 0;
	public RadioGroup radioPaymentMethod;

	public ImageView arrowdown, loadContact, help;
	public TextInputLayout PAN_layout, BillNo_Layout, paymentMethod_layout, card_expDate_layout;
	public ImageView mtn, sudani, zain;
	public EditText contact_ED;
	/**
	 * serviceType is 0 for top-up, 2 for bill payment and 3 for bill inquiry; operator is 0, 1 or
	 * 2 (zain, mtn, sudani). Both start at 0, so until a tab is picked an operator click opens the
	 * top-up form.
	 */
	public int serviceType, operator;
	public Button CONTINUE_BTN;
	public EditText txtAmount, txtCardNumber;
	public EditText txtExpDate;
	/**
	 * False only after showBillInquirySubSelection; onClick uses it to choose between the inquiry
	 * branch and the payment branches.
	 */
	public boolean isPayment;
	public TextInputLayout telcomePaymentAmount_layout;
	public ImageView paymentArrowDown;
	public RadioButton radioPanPayment;
	public RadioButton radioMobilePayment;
	public RecipientEditTextView contacts;
	public LinearLayout servicesLayout;
	/**
	 * Static map from response JSON keys to display labels, filled in onCreate and read by the
	 * static prepare methods; those methods depend on onCreate having run first.
	 */
	public static HashMap<String, String> responseResourcesStrings;
	/**
	 * Set by onClick from the recipient field before any request or details object is built, so
	 * the builders read a value prepared by Validation.preparePhoneNum.
	 */
	public String checkedPhoneNumber;
	/**
	 * Card number and expiry copied from the form in onClick just before the card request builders
	 * read them.
	 */
	public String PAN;
	public String expDate;
	/**
	 * Wallet number as typed; getMWPartialJSONRequest and the wallet branch of onClick both
	 * refresh it from txtCardNumber.
	 */
	public String identifier;
	/**
	 * Set only by the show*SubSelection methods, one id per operator and service type. It picks
	 * the amount validator and fee lookup and is sent in every request.
	 */
	public String serviceId;

	/**
	 * Builds the wallet payment request from the current form and fields. It expects serviceId and
	 * checkedPhoneNumber to be set, which onClick does before calling it.
	 */
	private String getMWPartialJSONRequest() {
		String jsonStr = null;
		// Read again here instead of trusting the field, so the request always matches what the
		// input shows at the moment of sending.
		this.identifier = this.txtCardNumber.getText().toString();
		JSONObject requestJsonObject = new JSONObject();
		try {
			requestJsonObject.put("identifier", HelperFunctions.getFullMobileNumber(this.identifier));
			requestJsonObject.put("authType", "10");
			requestJsonObject.put("transactionName", "mobilePayment");	//TODO: Name is hardcoded!!
			// These three ids are exactly the ones showTopUpSubSelection assigns, so top-ups send
			// TOPUP_SERVICE_NAME and every other service id sends BILL_PAYMENT_SERVICE_NAME.
			if(serviceId.equals("000007001001")||serviceId.equals("000007002001")||serviceId.equals("000007003001")) {
				requestJsonObject.put("serviceName", TOPUP_SERVICE_NAME);
			}else {
				requestJsonObject.put("serviceName", BILL_PAYMENT_SERVICE_NAME);
			}
			// The recipient number appears twice, as customerRef and inside paymentInfo, and both
			// use the full mobile form, unlike the card builders, which use the short form.
			requestJsonObject.put("customerRef", HelperFunctions.getFullMobileNumber(this.checkedPhoneNumber));
			requestJsonObject.put("amount", this.txtAmount.getText().toString());

			JSONObject paymentInfoJsonObject = new JSONObject();
			paymentInfoJsonObject.put("MPHONE", HelperFunctions.getFullMobileNumber(this.checkedPhoneNumber));

			requestJsonObject.put("serviceId", this.serviceId);
			requestJsonObject.put("paymentInfo", paymentInfoJsonObject);
			requestJsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(this.identifier));

			jsonStr = requestJsonObject.toString();
		} catch (Exception e) {
			// On any JSON failure the error is logged and null is returned, so Pay then receives a
			// null "json_request" extra.
			Timber.e(e, e.getMessage());
		}
		return jsonStr;
	}

	/**
	 * Builds the card payment request from PAN, expDate, the typed amount and the recipient
	 * number; onClick fills PAN, expDate and checkedPhoneNumber first.
	 */
	private String getCardPartialPaymentJSONRequest() {
		String jsonStr = null;
		JSONObject requestJsonObject = new JSONObject();

		try {
			requestJsonObject.put("pan", this.PAN);
			requestJsonObject.put("expDate", this.expDate);
			requestJsonObject.put("amount", this.txtAmount.getText().toString());
			requestJsonObject.put("authType", "10");

			JSONObject paymentInfoJsonObject = new JSONObject();
			// Card requests carry the recipient in short form via getShortMobileNumber, while the
			// wallet request uses the full form.
			paymentInfoJsonObject.put("MPHONE", HelperFunctions.getShortMobileNumber(this.checkedPhoneNumber));
			requestJsonObject.put("serviceId", this.serviceId);
			requestJsonObject.put("paymentInfo", paymentInfoJsonObject);

			jsonStr = requestJsonObject.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return jsonStr;
	}

	/**
	 * Builds the card inquiry request. It has no amount, because an inquiry only asks for the
	 * bill.
	 */
	private String getCardPartialInquirtJSONRequest() {
		String jsonStr = null;
		JSONObject requestJsonObject = new JSONObject();
		// Prepares the phone number straight from the recipient field instead of using
		// checkedPhoneNumber; onClick runs the same preparation just before, so both give the same
		// number.
		String phoneNumber = Validation.preparePhoneNum(this.contacts.getText().toString());
		try {
			requestJsonObject.put("pan", this.PAN);
			requestJsonObject.put("expDate", this.expDate);

			JSONObject paymentInfoJsonObject = new JSONObject();
			paymentInfoJsonObject.put("MPHONE", HelperFunctions.getShortMobileNumber(phoneNumber));

			requestJsonObject.put("serviceId", this.serviceId);
			requestJsonObject.put("authType", "10");
			requestJsonObject.put("paymentInfo", paymentInfoJsonObject);

			jsonStr = requestJsonObject.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return jsonStr;
	}

	/**
	 * Opens the system contact picker once READ_CONTACTS is held. If not, mayRequestContacts asks
	 * for it and onRequestPermissionsResult starts the picker after the user grants it.
	 */
	private void accessContacts() {
		if (!mayRequestContacts()) {
			Timber.d("Not mayRequestContacts()");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Request code 99 is the one onActivityResult handles; the same code is used when the
		// picker is started after a permission grant.
		startActivityForResult(intent, 99);
	}

	/**
	 * Builds the summary shown by Pay for an inquiry: four labels and four values in matching
	 * order. The amount is always zero.
	 */
	private DetailsForPay getDetailsForInquiry(String identifier) {
		ArrayList<String> keys, values;
		String fullServiceName = getFullServiceName();
		DetailsForPay detailsForPay = new DetailsForPay();
		keys = new ArrayList<>();
		values = new ArrayList<>();
		double amount = 0;
		// Fees are looked up for an amount of 0, since an inquiry carries no amount.
		String fees = HelperFunctions.getServiceFees(this, this.serviceId, amount);

		keys.add(getString(R.string.Pay_ServiceName));
		keys.add(getString(R.string.common_phone_number));
		keys.add(getString(R.string.common_inquire_using));
		keys.add(getString(R.string.Pay_serviceFees));


		values.add(fullServiceName);
		values.add(this.checkedPhoneNumber);
		values.add(identifier);
		values.add(fees);

		detailsForPay.setKeys(keys);
		detailsForPay.setValues(values);
		detailsForPay.setAmount(amount);

		// The fee string from getServiceFees must be numeric, or parseDouble throws.
		detailsForPay.setFees(Double.parseDouble(fees));

		return detailsForPay;
	}

	/**
	 * Builds the summary for a card or wallet payment; identifier is the card number or the full
	 * wallet number, whichever pays.
	 */
	private DetailsForPay getDetailsForPay(String identifier) {
		ArrayList<String> keys, values;
		double amount;
		DetailsForPay detailsForPay = new DetailsForPay();
		keys = new ArrayList<>();
		values = new ArrayList<>();

		// Keys and values are parallel lists, so each add below must stay in the same position as
		// its label here.
		keys.add(getString(R.string.Pay_ServiceName));
		keys.add(getString(R.string.common_phone_number));
		keys.add(getString(R.string.common_pay_using));
		keys.add(getString(R.string.Pay_Amount));
		keys.add(getString(R.string.Pay_serviceFees));

		String fullServiceName = getFullServiceName();
		String amountStr = this.txtAmount.getText().toString();
		// Commas are removed before parsing, so "1,250.5" becomes 1250.5. The displayed value
		// keeps the text as typed. A blank or non-numeric amount would make parseDouble throw, so
		// this relies on the amount checks in onClick.
		amount = Double.parseDouble(amountStr.replace(",",""));
		String fees = HelperFunctions.getServiceFees(this, this.serviceId, amount);
		values.add(fullServiceName);
		values.add(this.checkedPhoneNumber);
		values.add(identifier);
		values.add(amountStr);
		values.add(fees);

		detailsForPay.setKeys(keys);
		detailsForPay.setValues(values);
		detailsForPay.setAmount(amount);
		detailsForPay.setFees(Double.parseDouble(fees));

		return detailsForPay;
	}

	/**
	 * Builds the title shown by Pay from operator and serviceType, both set by the selection
	 * methods. Any operator other than 0 or 1, and any serviceType other than 0 or 3, falls into
	 * the default branch.
	 */
	private String getFullServiceName() {
		String operatorStr;
		switch (this.operator) {
			case 0:
				operatorStr = getString(R.string.operator_zain);
				break;
			case 1:
				operatorStr = getString(R.string.operator_mtn);
				break;
			default:
				operatorStr = getString(R.string.operator_sudani);
				break;
		}
		String serviceTypeStr;
		switch (this.serviceType) {
			case 0:
				serviceTypeStr = getString(R.string.operator_topup);
				break;
			case 3:
				serviceTypeStr = getString(R.string.operator_bill_inquiry);
				break;
			default: serviceTypeStr = getString(R.string.operator_bill_payment);
		}
		// The service-type string is used as a format pattern that receives the operator name, so
		// each of those three resources needs a placeholder for it.
		return String.format(serviceTypeStr, operatorStr);
	}

	/**
	 * Loads saved phone numbers or saved cards into the payment input, depending on which radio is
	 * checked; with neither checked it does nothing.
	 */
	private void loadApproperiatePaymentMethod() {
		if (radioMobilePayment.isChecked()) {
			GetEntities.getPhones(TelcomPayment.this, txtCardNumber);
		} else if (radioPanPayment.isChecked()) {
			GetEntities.getPANs(TelcomPayment.this, txtCardNumber, txtExpDate);
		}
	}

	/**
	 * Re-applies the form of the current serviceType after an operator change. Only 0, 2 and 3
	 * have a case; the filter argument is not used here.
	 */
	private void loadCorrespondingServiceType(ColorMatrixColorFilter filter) {
		switch (serviceType) {
			case 0:
				showTopUpSubSelection();
				break;
			case 2:
				showBillPaymentSubSelection();
				break;
			case 3:
				showBillInquirySubSelection();
				break;
		}
	}

	/**
	 * Maps keys that appear in request and response JSON to localized labels, so the result
	 * Bundles can show a readable name for each field.
	 */
	private HashMap<String, String> loadResponseStringResources() {
		HashMap<String, String> resources = new HashMap<>();
		Resources res = getResources();

		resources.put("receiptNo", res.getString(R.string.Pay_ReceiptNumber));
		resources.put("SubscriberID", res.getString(R.string.Pay_SubscriberID));
		resources.put("billAmount", res.getString(R.string.Pay_billAmount));
		resources.put("subNewBalance", res.getString(R.string.Pay_subNewBalance));
		resources.put("amount", res.getString(R.string.amount));
		resources.put("pan", res.getString(R.string.Pan));
		resources.put("tranTimestamp", res.getString(R.string.common_timestamp));

		resources.put("totalAmount", res.getString(R.string.Pay_TotalAmount));

		resources.put("billedAmount", res.getString(R.string.Pay_billedAmount));
		resources.put("lastInvoiceDate", res.getString(R.string.Pay_lastInvoiceDate));
		resources.put("contractNumber", res.getString(R.string.Pay_contractNumber));
		resources.put("last4Digits", res.getString(R.string.Pay_last4Digits));
		resources.put("unbilledAmount", res.getString(R.string.Pay_unbilledAmount));
		resources.put("total", res.getString(R.string.Pay_TotalAmount));
		resources.put("BillAmount", res.getString(R.string.Pay_billAmount));
		resources.put("SubscriberID", res.getString(R.string.Pay_SubscriberID));
		resources.put("billAmount", res.getString(R.string.Pay_billAmount));

		resources.put("identifier", res.getString(R.string.Pay_PhoneWallet));
		resources.put("MPHONE", res.getString(R.string.Pay_PhoneNumber));
		resources.put("fees", res.getString(R.string.common_fees));
		resources.put("mobileWalletNumber", res.getString(R.string.walletNumber));

		return resources;
	}

	/**
	 * Returns true only when the contacts permission is already usable: always below Android M,
	 * otherwise when it has been granted. In every other case it issues a runtime request and
	 * returns false, and onRequestPermissionsResult picks up the answer.
	 */
	private boolean mayRequestContacts() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// Both branches issue the same request with REQUEST_READ_CONTACTS; no rationale dialog is
		// shown.
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
		} else {
			String[] perms = { Manifest.permission.READ_CONTACTS };
			requestPermissions(perms, REQUEST_READ_CONTACTS);
		}
		return false;
	}

	/**
	 * Named by onClick as the "method_name" for the card inquiry. It turns the JSON results into a
	 * Bundle using the first path list as fields to show, the second as optional fields and the
	 * third as fields to skip, with labels from responseResourcesStrings.
	 */
	public static Bundle prepareCardInquiryResult(SyberAppResults results) {
		String[] bundleFields = new String[] {"$.responseData.billedAmount",
			"$.responseData.BillAmount",
			"$.responseData.billAmount",
			"$.paymentInfo.MPHONE"};

		String[] optionalBundleFields = new String[] {"$.responseData.contractNumber",
			"$.pan",
			"$.responseData.SubscriberID"
		};

		String[] ignoredFields = new String[] {"$.responseData.totalAmount",
			"$.responseData.lastInvoiceDate",
			"$.responseData.last4Digits",
			"$.responseData.total",
			"$.tranTimestamp"};
		// If responseResourcesStrings has not been filled by onCreate in this process, this passes
		// null as the label map.
		return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
			bundleFields,
			optionalBundleFields,
			ignoredFields,
			responseResourcesStrings);
	}

	/**
	 * Result builder for the card payment flow. The three path arrays follow the same order as in
	 * prepareCardInquiryResult: shown, optional, ignored.
	 */
	public static Bundle prepareCardPaymentResult(SyberAppResults results) {
		return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
			new String[]{Validation.preparePhoneNum("$.paymentInfo.MPHONE")},
			new String[]{"$.amount"},
			new String[]{"$.responseData.receiptNo",
				"$.responseData.SubscriberID",
				"$.responseData.billAmount",
				"$.tranTimestamp",
				"$.fees"},
			responseResourcesStrings);
	}

	/**
	 * Result builder for the wallet flow: the wallet number is required, while the recipient and
	 * amount are optional.
	 */
	public static Bundle prepareMWPaymentResult(SyberAppResults results) {
		return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
			new String[]{"$.mobileWalletNumber"},
			new String[]{"$.paymentInfo.MPHONE", "$.amount"},
			new String[]{"$.tranTimestamp", "$.fees"},
			responseResourcesStrings);
	}

	/**
	 * Switches the form to inquiry: no amount, card only, with the radio group hidden. It sets
	 * isPayment to false and serviceType to 3, which onClick and getFullServiceName read.
	 */
	private void showBillInquirySubSelection() {
		this.isPayment = false;
		txtCardNumber.setFocusable(true);
		// Clearing the group and then checking the card radio makes sure its change listener fires
		// and shows the card fields, even if it was already checked.
		radioPaymentMethod.clearCheck();
		radioPanPayment.setChecked(true);
		txtCardNumber.setVisibility(View.VISIBLE);
		paymentMethod_layout.setVisibility(View.VISIBLE);
		paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
		PAN_layout.setVisibility(View.VISIBLE);
		BillNo_Layout.setVisibility(View.VISIBLE);
		telcomePaymentAmount_layout.setVisibility(View.GONE);
		txtAmount.setVisibility(View.GONE);
		CONTINUE_BTN.setVisibility(View.VISIBLE);
		arrowdown.setVisibility(View.VISIBLE);
		loadContact.setVisibility(View.VISIBLE);
		contacts.setVisibility(View.VISIBLE);
		radioPaymentMethod.setVisibility(View.GONE);
		paymentMethod_layout.setVisibility(View.VISIBLE);
		card_expDate_layout.setVisibility(View.GONE);
		paymentArrowDown.setVisibility(View.VISIBLE);
		GetEntities.getPANs(TelcomPayment.this, txtCardNumber, txtExpDate);
		// Picks the inquiry service id for the current operator. onCreate later matches these same
		// three ids to restore the operator when it returns from an inquiry.
		switch (operator) {
			case 0:
				serviceId = "000007001003";
				break;
			case 1:
				serviceId = "000007002003";
				break;
			default:
				serviceId = "000007003003";
				break;
		}
		GetEntities.getPANs(TelcomPayment.this, txtCardNumber, txtExpDate);
		paymentArrowDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetEntities.loadCards(TelcomPayment.this, txtCardNumber, txtExpDate);
			}
		});

		// Called on every visit to this tab, so a new watcher is added each time.
		txtCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int card_str_length =    s.length();
				// The expiry field appears only once at least 16 characters are in the card input;
				// for example, 15 typed digits keep it hidden.
				if( card_str_length >= 16 ){
					card_expDate_layout.setVisibility(View.VISIBLE);
				}else {
					card_expDate_layout.setVisibility(View.GONE);
				}

				// Any edit to the card number clears the expiry, so the expiry has to be picked
				// again for each card.
				txtExpDate.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		this.serviceType = 3;
	}

	/**
	 * Switches the form to bill payment, with an amount and a card or, where offered, a wallet.
	 * Operator 0 hides the method radios, so only a card can be used there.
	 */
	private void showBillPaymentSubSelection() {
		this.txtCardNumber.setVisibility(View.GONE);
		this.card_expDate_layout.setVisibility(View.GONE);
		this.paymentMethod_layout.setVisibility(View.VISIBLE);
		switch (this.operator) {
			case 0:
				this.serviceId = "000007001002";
				this.radioPaymentMethod.setVisibility(View.GONE);
				break;
			case 1:
				this.serviceId = "000007002002";
				this.radioPaymentMethod.setVisibility(View.VISIBLE);
				break;
			default:
				this.serviceId = "000007003002";
				this.radioPaymentMethod.setVisibility(View.VISIBLE);
				break;
		}
		this.PAN_layout.setVisibility(View.VISIBLE);
		this.BillNo_Layout.setVisibility(View.VISIBLE);
		this.telcomePaymentAmount_layout.setVisibility(View.VISIBLE);
		this.paymentMethod_layout.setVisibility(View.VISIBLE);
		this.txtAmount.setVisibility(View.VISIBLE);
		this.CONTINUE_BTN.setVisibility(View.VISIBLE);
		this.isPayment = true;
		this.arrowdown.setVisibility(View.VISIBLE);
		this.loadContact.setVisibility(View.VISIBLE);
		this.contacts.setVisibility(View.VISIBLE);
		this.serviceType = 2;

		// Card fields are shown first; loadApproperiatePaymentMethod then fills the input from
		// whichever radio is checked.
		HelperFunctions.showPanFields(TelcomPayment.this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
		loadApproperiatePaymentMethod();
	}

	/**
	 * Marks the operator image for index 1 as chosen: the other two are greyed, and the form is
	 * reset before loadCorrespondingServiceType rebuilds it for the current tab.
	 */
	private void showMTNSubSelection(ColorMatrixColorFilter filter) {
		radioPaymentMethod.clearCheck();
		// A null filter removes the greyscale from the chosen image.
		this.zain.setColorFilter(filter);
		this.mtn.setColorFilter(null);
		this.sudani.setColorFilter(filter);
		this.servicesLayout.setVisibility(View.VISIBLE);
		this.operator = 1;
		this.PAN_layout.setVisibility(View.GONE);
		this.BillNo_Layout.setVisibility(View.GONE);
		this.telcomePaymentAmount_layout.setVisibility(View.GONE);
		this.txtAmount.setVisibility(View.GONE);
		this.CONTINUE_BTN.setVisibility(View.GONE);
		this.arrowdown.setVisibility(View.GONE);
		this.loadContact.setVisibility(View.GONE);
		this.contacts.setVisibility(View.GONE);
		this.radioPaymentMethod.setVisibility(View.VISIBLE);
		// contact_ED and contacts are the same view, so this clears the recipient chips before the
		// saved phones are reloaded.
		this.contact_ED.setText("");
		GetEntities.getPhones(this, this.contact_ED);
		// Must come last: it re-shows the fields hidden above, for the service type already
		// chosen.
		loadCorrespondingServiceType(filter);
	}

	/**
	 * Same steps as showMTNSubSelection, for operator index 2.
	 */
	private void showSudaniSubSelection(ColorMatrixColorFilter filter) {
		radioPaymentMethod.clearCheck();
		this.zain.setColorFilter(filter);
		this.mtn.setColorFilter(filter);
		this.sudani.setColorFilter(null);
		this.servicesLayout.setVisibility(View.VISIBLE);
		this.operator = 2;
		this.PAN_layout.setVisibility(View.GONE);
		this.BillNo_Layout.setVisibility(View.GONE);
		this.telcomePaymentAmount_layout.setVisibility(View.GONE);
		this.txtAmount.setVisibility(View.GONE);
		this.CONTINUE_BTN.setVisibility(View.GONE);
		this.arrowdown.setVisibility(View.GONE);
		this.loadContact.setVisibility(View.GONE);
		this.contacts.setVisibility(View.GONE);
		this.radioPaymentMethod.setVisibility(View.VISIBLE);
		this.contact_ED.setText("");
		GetEntities.getPhones(this, this.contact_ED);
		loadCorrespondingServiceType(filter);
	}

	/**
	 * Switches the form to top-up. For operator 0 the method radios are hidden, and for the
	 * default operator they are shown.
	 */
	private void showTopUpSubSelection() {
		this.paymentMethod_layout.setVisibility(View.VISIBLE);
		this.txtCardNumber.setVisibility(View.VISIBLE);
		this.card_expDate_layout.setVisibility(View.GONE);

		switch (this.operator) {
			case 0:
				this.serviceId = "000007001001";
				this.radioPaymentMethod.setVisibility(View.GONE);
				break;
			// For operator 1 the radio group keeps whatever visibility it had; showMTNSubSelection
			// makes it visible just before this runs.
			case 1:
				this.serviceId = "000007002001";
				break;
			default:
				this.serviceId = "000007003001";
				this.radioPaymentMethod.setVisibility(View.VISIBLE);
				break;
		}

		this.PAN_layout.setVisibility(View.VISIBLE);
		this.BillNo_Layout.setVisibility(View.VISIBLE);
		this.telcomePaymentAmount_layout.setVisibility(View.VISIBLE);
		this.txtAmount.setVisibility(View.VISIBLE);
		this.CONTINUE_BTN.setVisibility(View.VISIBLE);
		this.isPayment = true;
		this.arrowdown.setVisibility(View.VISIBLE);
		this.loadContact.setVisibility(View.VISIBLE);
		this.contacts.setVisibility(View.VISIBLE);
		this.serviceType = 0;

		HelperFunctions.showPanFields(TelcomPayment.this, radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
		loadApproperiatePaymentMethod();
	}

	/**
	 * Same steps as showMTNSubSelection, for operator index 0.
	 */
	private void showZainSubSelection(ColorMatrixColorFilter filter) {
		radioPaymentMethod.clearCheck();
		this.zain.setColorFilter(null);
		this.mtn.setColorFilter(filter);
		this.sudani.setColorFilter(filter);
		this.servicesLayout.setVisibility(View.VISIBLE);
		this.operator = 0;
		this.PAN_layout.setVisibility(View.GONE);
		this.BillNo_Layout.setVisibility(View.GONE);
		this.telcomePaymentAmount_layout.setVisibility(View.GONE);
		this.txtAmount.setVisibility(View.GONE);
		this.CONTINUE_BTN.setVisibility(View.GONE);
		this.arrowdown.setVisibility(View.GONE);
		this.loadContact.setVisibility(View.GONE);
		this.contacts.setVisibility(View.GONE);
		this.contact_ED.setText("");
		GetEntities.getPhones(this, this.contact_ED);
		this.radioPaymentMethod.setVisibility(View.VISIBLE);
		loadCorrespondingServiceType(filter);
	}

	/**
	 * Sets up the recipient field to suggest device contacts that have mobile numbers, shown as
	 * chips up to a limit of 20.
	 */
	public void contactsAutoComplete() {
		contacts.setMaxChips(20);
		contacts.setChipNotCreatedListener(new RecipientEditTextView.ChipNotCreatedListener() {

			@Override
			public void chipNotCreated(String s) {

			}
		});
		// A comma ends a chip, so several numbers can be typed; onClick later accepts a single
		// number only.
		contacts.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		BaseRecipientAdapter adapter = new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_PHONE, this);
		adapter.setShowMobileOnly(true);
		contacts.setAdapter(adapter);
		contacts.dismissDropDownOnItemSelected(true);
	}

	/**
	 * Handles the contact picker result (code 99). It reads the picked contact's id and phone
	 * flag, then either offers a choice between its numbers or adds its one number as a chip.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 99:

				if (resultCode == RESULT_OK) {

					// Runs only when the result is RESULT_OK, which is when the picker returns
					// data.
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);

					if (cursor.moveToFirst()) {
						String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						// HAS_PHONE_NUMBER is read as a string; only the value 1 leads on to the
						// phone lookup.
						int has_phone = Integer.valueOf(hasPhone).intValue();
						if (has_phone == 1) {

							Cursor cursor1 = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[]{id},
								null
							);

							ContentResolver cr = getContentResolver();
							// Both queries ask for the phone rows of the same contact id; pCur is
							// used for the count and the multiple-number case, cursor1 for the
							// single-number case.
							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

							int contactsCount = pCur.getCount();
							// With two or more numbers, every number goes into an array sized by
							// the count, and the display name of the last row is passed to
							// loadContacts so the user can choose.
							if (contactsCount > 1) {
								String[] Phems = new String[pCur.getCount()];
								String person = "";
								int i = 0;
								while (pCur.moveToNext()) {
									String contactNumber = pCur
										.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									Phems[i] = contactNumber; // data1 takes the value of NUMBER
									person = pCur.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
									i++;
								}
								GetEntities.loadContacts(this, this.contacts, Phems, person);

							} else {

								// With exactly one number, the loop runs once and adds that number
								// as a chip labelled with the contact name.
								while (cursor1.moveToNext()) {

									String phone_No = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									String name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
									contact_ED.setText("");
									contacts.submitItem(name, phone_No);
								}
							}
						}
					}
				}
		}
	}


	/**
	 * Handles the three operator images and the continue button. The continue path validates for
	 * the current mode and starts Pay with everything it needs to send the request and show the
	 * result.
	 */
	@Override
	public void onClick(View view) {
		ColorMatrix matrix = new ColorMatrix(new float[]{
			0.5f, 0.5f, 0.5f, 0, 0,
			0.5f, 0.5f, 0.5f, 0, 0,
			0.5f, 0.5f, 0.5f, 0, 0,
			0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0,});
		// setSaturation(0) replaces the whole matrix with a greyscale one, so the array given
		// above has no effect on the filter.
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		switch (view.getId()) {
			case R.id.zainImage:
				showZainSubSelection(filter);
				break;

			case R.id.mtnImage:
				showMTNSubSelection(filter);
				break;


			case R.id.sudaniImage:
				showSudaniSubSelection(filter);
				break;
			case R.id.requestBillInquiry2_button:

				// The typed amount is kept as raw text; only getDetailsForPay strips the commas
				// when it parses it.
				String phoneNo = this.contacts.getText().toString();
				String amount = this.txtAmount.getText().toString();
				this.checkedPhoneNumber = Validation.preparePhoneNum(phoneNo);
				// Inquiry path: only the phone and card are checked, and the expiry is sent
				// without a check.
				if (!this.isPayment) {//1
					this.PAN = this.txtCardNumber.getText().toString();
					this.expDate = this.txtExpDate.getText().toString();

					// The checks are joined with &&, so they run in order and stop at the first
					// that fails.
					if (
						Validation.checkIsSinglePhoneNumber(this, this.checkedPhoneNumber) &&
							Validation.checkSinglePhone(this, this.checkedPhoneNumber) && Validation.checkCard(this, this.PAN)) {
						Intent intent = new Intent(this, Pay.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("method", "serviceInquiry");
						intent.putExtra("pan", this.PAN);
						intent.putExtra("expDate", this.expDate);
						intent.putExtra("phoneNo", this.checkedPhoneNumber);
						intent.putExtra("serviceId", this.serviceId);
						intent.putExtra("ServiceType", "inquiry");
						intent.putExtra("activity", "TelcomPayment");
						intent.putExtra("identifier", this.PAN);
						intent.putExtra("serviceId", this.serviceId);
						intent.putExtra("title", getFullServiceName());
						// payment_method is 1 for card flows and 2 for the wallet flow.
						intent.putExtra("payment_method", 1);
						intent.putExtra("url", getInquiryURL());
						intent.putExtra("json_request", getCardPartialInquirtJSONRequest());
						intent.putExtra("class_name", TelcomPayment.class);
						// Pay gets this class and the name of one of its static prepare methods,
						// which turns the response into a result Bundle.
						intent.putExtra("method_name", "prepareCardInquiryResult");
						intent.putExtra("details", getDetailsForInquiry(this.PAN));
						this.startActivity(intent);
					}

				} else {

					// Chooses the amount validator by serviceId, one per operator for top-up and
					// one per operator for bill payment. Any other id, such as an inquiry id,
					// accepts the amount.
					boolean isAmountValid;
					if (this.serviceId.equals("000007003001")) {
						isAmountValid = Validation.checkAmountSudaniTopup(this, amount);
					} else if (this.serviceId.equals("000007002001")) {
						isAmountValid = Validation.checkAmountMtnTopup(this, amount);
					} else if (this.serviceId.equals("000007001001")) {
						isAmountValid = Validation.checkAmountZainTopup(this, amount);
					} else if (this.serviceId.equals("000007003002")) {
						isAmountValid = Validation.checkAmountSudaniPayment(this, amount);
					} else if (this.serviceId.equals("000007002002")) {
						isAmountValid = Validation.checkAmountMtnPayment(this, amount);
					} else if (this.serviceId.equals("000007001002")) {
						isAmountValid = Validation.checkAmountZainPayment(this, amount);
					} else {
						isAmountValid = true;
					}

					// Card payment: the expiry must not be empty, in addition to the phone, amount
					// and card checks.
					if (this.radioPanPayment.isChecked()) {
						this.PAN = this.txtCardNumber.getText().toString();
						this.expDate = this.txtExpDate.getText().toString();


						if (
							Validation.checkIsSinglePhoneNumber(this, this.checkedPhoneNumber) &&
								Validation.checkSinglePhone(this, this.checkedPhoneNumber) &&
								isAmountValid &&
								Validation.checkCard(this, this.PAN) &&
								Validation.checkNotEmpty(this, this.expDate, R.string.Card_Add_date_Validation)
						) {
							Intent intent = new Intent(this, Pay.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("method", "serviceInquiry");
							intent.putExtra("payment_tool", this.identifier);
							intent.putExtra("pan", this.PAN);
							intent.putExtra("expDate", this.expDate);
							intent.putExtra("phoneNo", this.checkedPhoneNumber);
							intent.putExtra("amount", amount);
							intent.putExtra("ServiceType", "payment");
							intent.putExtra("activity", "TelcomPayment");
							intent.putExtra("identifier", this.PAN);
							intent.putExtra("serviceId", this.serviceId);
							intent.putExtra("title", getFullServiceName());
							intent.putExtra("payment_method", 1);
							intent.putExtra("url", getTelecomPaymentURL());
							intent.putExtra("json_request", getCardPartialPaymentJSONRequest());
							intent.putExtra("class_name", TelcomPayment.class);
							intent.putExtra("method_name", "prepareCardPaymentResult");
							intent.putExtra("details", getDetailsForPay(this.PAN));
							startActivity(intent);

						}
					} else if (this.radioMobilePayment.isChecked()) {
						this.identifier = this.txtCardNumber.getText().toString();
						final String identifier = HelperFunctions.getFullMobileNumber(this.identifier);


						if (
							Validation.checkIsSinglePhoneNumber(this, this.checkedPhoneNumber) &&
								Validation.checkSinglePhone(this, this.checkedPhoneNumber) &&
								isAmountValid &&
								Validation.checkSinglePhone(this, this.identifier)
						) {
							Intent intent = new Intent(this, Pay.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("method", "serviceInquiry");
							// checkedPhoneNumber was already prepared above and is passed through
							// preparePhoneNum again here.
							intent.putExtra("phoneNo", Validation.preparePhoneNum(this.checkedPhoneNumber));
							intent.putExtra("amount", amount);
							intent.putExtra("ServiceType", "payment");
							intent.putExtra("activity", "TelcomPayment");
							intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(this.identifier));
							intent.putExtra("identifier", HelperFunctions.getFullMobileNumber(this.identifier));
							intent.putExtra("serviceId", this.serviceId);
							intent.putExtra("title", getFullServiceName());
							intent.putExtra("payment_method", 2);
							intent.putExtra("url", getTelecomPaymentURL());
							intent.putExtra("json_request", this.getMWPartialJSONRequest());
							intent.putExtra("class_name", TelcomPayment.class);
							intent.putExtra("method_name", "prepareMWPaymentResult");
							// The local identifier is the full-form wallet number, so the summary
							// shows it in that form.
							intent.putExtra("details", this.getDetailsForPay(identifier));

							this.startActivity(intent);
						}
					} else {
						HelperFunctions.showResponseAlert(TelcomPayment.this, getString(R.string.must_select_one_payment_method));
					}
				}
				break;


			default:
				break;
		}
	}


	/**
	 * Binds the views, sets the starting visibility and greyed images, and wires the listeners and
	 * tabs. It then fills the static label map and, when opened with "from_inquiry", restores a
	 * bill payment from an inquiry result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telcom_payment);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		myToolbar.setNavigationIcon(R.drawable.ic_home2);
		myToolbar.setTitle(getResources().getString(R.string.telecom_title));
		myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		BillNo_Layout = (TextInputLayout) findViewById(R.id.billInquiryNo_layout);
		GetEntities.getPhones(TelcomPayment.this, contacts);
		arrowdown = (ImageView) findViewById(R.id.arrowdown);
		loadContact = (ImageView) findViewById(R.id.load_contact);
		help = (ImageView) findViewById(R.id.help);


		telcomePaymentAmount_layout = (TextInputLayout) findViewById(R.id.telcome_payment_amount_layout);
		txtAmount = (EditText) findViewById(R.id.txt_telcome_payment_amount);


		// The recipient field is bound once and kept under two types; contacts and contact_ED
		// point to the same view.
		contacts = (RecipientEditTextView) (contact_ED = (EditText) findViewById(R.id.contact_ET));

		PAN_layout = (TextInputLayout) findViewById(R.id.PAN_layout);
		servicesLayout = (LinearLayout) findViewById(R.id.services);
		paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
		CONTINUE_BTN = (Button) findViewById(R.id.requestBillInquiry2_button);
		radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);
		radioPanPayment = (RadioButton) findViewById(R.id.radioPanPayment);
		radioMobilePayment = (RadioButton) findViewById(R.id.radioMobilePayment);
		radioPaymentMethod.setVisibility(View.GONE);

		txtCardNumber = (EditText) findViewById(R.id.payment_method);
		txtCardNumber.setVisibility(View.GONE);

		card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
		card_expDate_layout.setVisibility(View.GONE);
		txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
		card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
		txtExpDate.setFocusable(true);
		txtExpDate.setClickable(true);
		// TYPE_NULL stops the keyboard from opening, so the expiry can only be set through the
		// calendar opened on click or focus.
		txtExpDate.setInputType(InputType.TYPE_NULL);
		txtExpDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperFunctions.showCalender(TelcomPayment.this, txtExpDate);
			}
		});
		txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					HelperFunctions.showCalender(TelcomPayment.this, txtExpDate);
				}
			}
		});

		// Each of these clicks goes to onClick, which tells them apart by view id.
		findViewById(R.id.zainImage).setOnClickListener(this);
		findViewById(R.id.mtnImage).setOnClickListener(this);
		findViewById(R.id.sudaniImage).setOnClickListener(this);


		zain = (ImageView) findViewById(R.id.zainImage);
		mtn = (ImageView) findViewById(R.id.mtnImage);
		sudani = (ImageView) findViewById(R.id.sudaniImage);
		BillNo_Layout.setHint(getResources().getString(R.string.telecom_Phone_No));
		telcomePaymentAmount_layout.setHint(getResources().getString(R.string.amount));


		this.txtAmount.setVisibility(View.GONE);
		this.PAN_layout.setVisibility(View.GONE);
		this.CONTINUE_BTN.setVisibility(View.GONE);
		this.BillNo_Layout.setVisibility(View.GONE);
		this.telcomePaymentAmount_layout.setVisibility(View.GONE);

		ColorMatrix matrix = new ColorMatrix(new float[]{
			0.5f, 0.5f, 0.5f, 0, 0,
			0.5f, 0.5f, 0.5f, 0, 0,
			0.5f, 0.5f, 0.5f, 0, 0,
			0, 0, 0, 1, 0,
			0, 0, 0, 0, 0, 1, 0,});
		// As in onClick, setSaturation(0) overrides the array, so all three operator images start
		// in greyscale until one is picked.
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		this.zain.setColorFilter(filter);
		this.mtn.setColorFilter(filter);
		this.sudani.setColorFilter(filter);

		CONTINUE_BTN.setOnClickListener(this);
		GetEntities.getPhones(TelcomPayment.this, contacts);


		// Clears the current recipient before listing saved phones; contact_ED is the same view as
		// contacts.
		arrowdown.setOnClickListener((view) -> {
			this.contact_ED.setText("");
			GetEntities.loadPhones(this, contacts);
		});
		loadContact.setOnClickListener((view) -> {
			accessContacts();
		});
		help.setOnClickListener((view) -> {
			// Help always shows the text for one fixed service id, whatever operator or tab is
			// chosen.
			new HelpMessages().showAlert(this, getResources().getString(R.string.help_closeBTN), "000007001002");
		});
		paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
		paymentArrowDown.setVisibility(View.GONE);
		paymentArrowDown.setOnClickListener((view) -> {
			GetEntities.loadCards(this, this.txtCardNumber, this.txtExpDate);
		});
		// Styles the first three children of the tab strip directly, so the layout must define at
		// least three tabs.
		TabLayout tabLayout = (TabLayout) findViewById(R.id.telecomServiceTabLayout);
		View leftTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
		leftTab.setBackgroundResource(R.drawable.left_tab_border);
		View middleTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
		middleTab.setBackgroundResource(R.drawable.tab_item_selector);
		View rightTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
		rightTab.setBackgroundResource(R.drawable.right_tab_border);

		// Gives each tab a custom view from telecom_tab_layout that keeps the tab's text.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.telecom_tab_layout, tabLayout, false);
			TextView tabTextView = relativeLayout.findViewById(R.id.tab_title);
			tabTextView.setText(tab.getText());
			tab.setCustomView(relativeLayout);
		}
		TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 0 is top-up, 1 is bill inquiry and 2 is bill payment. Any other
				// position does nothing.
				switch (tab.getPosition()) {
					case 0:
						leftTab.setBackgroundResource(R.drawable.left_tab_border);
						showTopUpSubSelection();
						break;
					case 1:
						showBillInquirySubSelection();
						break;
					case 2:
						rightTab.setBackgroundResource(R.drawable.right_tab_border);
						showBillPaymentSubSelection();
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		};
		tabLayout.addOnTabSelectedListener(tabSelectedListener);

		// Must run before any prepare method is called, since those methods read this static map.
		TelcomPayment.responseResourcesStrings = this.loadResponseStringResources();
		contactsAutoComplete();

		RadioButton radioPanPayment = this.radioPanPayment;
		RadioButton radioMobilePayment = this.radioMobilePayment;
		ImageView payment_arrowdown = this.paymentArrowDown;
		TextInputLayout paymentMethod_layout = this.paymentMethod_layout;
		TextInputLayout card_expDate_layout = this.card_expDate_layout;
		EditText txtCardNumber = this.txtCardNumber;
		EditText txtExpDate = this.txtExpDate;
		String cardHint = getResources().getString(R.string.cardNumber);
		String mobileWalletHint = getResources().getString(R.string.walletNumber);


		// Shows both payment options at first; the expiry is then hidden until a card number is
		// long enough.
		HelperFunctions.showAllFields(this, radioPanPayment, radioMobilePayment, payment_arrowdown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, cardHint, mobileWalletHint);
		this.card_expDate_layout.setVisibility(View.GONE);
		// Switches the shared payment input to card mode, with card hint and card list arrow,
		// whenever the card radio becomes checked.
		this.radioPanPayment.setOnCheckedChangeListener((CompoundButton compoundButton, boolean isChecked) -> {

			if (isChecked) {
				HelperFunctions.showPanFields(TelcomPayment.this, TelcomPayment.this.radioPanPayment, TelcomPayment.this.paymentArrowDown, TelcomPayment.this.paymentMethod_layout, TelcomPayment.this.card_expDate_layout, TelcomPayment.this.txtCardNumber, TelcomPayment.this.txtExpDate, getResources().getString(R.string.cardNumber));
			}

		});
		// Switches the shared input to wallet mode whenever the wallet radio becomes checked; no
		// expiry field is passed.
		this.radioMobilePayment.setOnCheckedChangeListener((CompoundButton compoundButton, boolean isChecked) -> {

			if (isChecked) {
				HelperFunctions.showMobileWalletFields(TelcomPayment.this, TelcomPayment.this.radioMobilePayment, TelcomPayment.this.paymentArrowDown, TelcomPayment.this.paymentMethod_layout, TelcomPayment.this.card_expDate_layout, TelcomPayment.this.txtCardNumber, getResources().getString(R.string.walletNumber));
			}
		});
		// Return from an inquiry: results_bundle must hold service_id, amount and phone.
		Intent intent = this.getIntent();
		if (intent.hasExtra("from_inquiry")) {
			Timber.d("Received intent: %s", HelperFunctions.intentToString(intent));
			ColorMatrix matrix1 = new ColorMatrix(new float[]{
				0.5f, 0.5f, 0.5f, 0, 0,
				0.5f, 0.5f, 0.5f, 0, 0,
				0.5f, 0.5f, 0.5f, 0, 0,
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 0, 1, 0,});
			matrix1.setSaturation(0);
			ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
			Bundle intentBundle = this.getIntent().getBundleExtra("results_bundle");
			final String serviceId = intentBundle.getString("service_id");
			final Double amt;
			// An empty amount is taken as 0.0; a null amount would throw here.
			if (intentBundle.getString("amount").equals("")) {
				amt = 0.0;
			} else {
				// Rounds to two decimals; for example "12.345" becomes 1234.5, rounds to 1235 and
				// divides to 12.35.
				amt = (double) Math.round(Double.valueOf(intentBundle.getString("amount")) * 100) / 100;
			}
			final String phoneNo = intentBundle.getString("phone");

			// Only the three inquiry ids set by showBillInquirySubSelection select an operator.
			// Any other id leaves operator unchanged, and a null id makes the switch throw.
			switch (serviceId) {
				case "000007001003":
					this.showZainSubSelection(filter1);
					break;
				case "000007002003":
					this.showMTNSubSelection(filter1);
					break;
				case "000007003003":
					this.showSudaniSubSelection(filter1);
					break;
			}
			// The amount is set before the bill payment form is shown, so it is already in place
			// when the field becomes visible.
			this.txtAmount.setText(String.valueOf(amt));
			this.showBillPaymentSubSelection();
			contacts.setText(phoneNo);
			// Selecting tab 2 runs the tab listener, which shows bill payment again; the last call
			// below leaves that form in place.
			tabLayout.getTabAt(2).select();
			rightTab.setBackgroundResource(R.drawable.right_tab_border);
			this.showBillPaymentSubSelection();
		}
	}

	/**
	 * Inflates the options menu from the registration menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled but does nothing; every other item goes to the
		// default handling.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Completes accessContacts: when the single requested permission is granted, it opens the
	 * contact picker with the same code 99 that onActivityResult handles.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_READ_CONTACTS:
				if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 99);
				}
				break;
		}
	}

	/**
	 * When the app has come back from the background, clears the flag and shows the app-lock
	 * confirmation before this screen resumes.
	 */
	@Override
	public void onResume() {
		SuperApplication application = SuperApplication.get();
		if (application.isAppInBackground()) {
			application.setAppInBackground(false);
			startActivity(new Intent(this, Confirm_AppLock.class));
		}
		super.onResume();
	}
}
