/*
 * Collects a Sudani bill payment and hands it to the Pay activity as intent extras. The payment
 * holds the subscriber phone, an amount, and either a card with its expiry date or a mobile wallet
 * number. onCreateView binds the views and wires the phone and card pickers and the method radios.
 * When the host activity's intent carries from_inquiry, it also prefills the phone and a rounded
 * amount from the results bundle. The continue button runs onClick, which validates the input and
 * fills checkedPhoneNumber, PAN, expDate and identifier. Only then does it call getDetailsForPay
 * and one of the two JSON builders, which read those fields.
 */
package com.solbenix.activities.payments.sudani;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.solbenix.utilities.helpers.ExtrasHelper;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BillPaymentFragment extends Fragment {

    /**
     * Subscriber phone after Validation.preparePhoneNum; set in onClick and read by
     * getDetailsForPay and both JSON builders.
     */
    public String checkedPhoneNumber;
    /**
     * Card number and expiry, set only on the card path of onClick just before
     * getCardPartialPaymentJSONRequest reads them.
     */
    public String PAN;
    public String expDate;
    /**
     * Wallet number on the wallet path, read from txtCardNumber, which holds the wallet number
     * when the mobile radio is checked.
     */
    public String identifier;
    /**
     * Service code sent in both request bodies and passed to the fee lookup in getDetailsForPay.
     */
    public String serviceId;
    public EditText txtPhone;
    public EditText txtAmount;
    public EditText txtExpDate;
    public ImageView paymentArrowDown;
    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public EditText txtCardNumber;
    public TextInputLayout phone_Layout;
    public TextInputLayout amount_layout;
    public Button CONTINUE_BTN;
    public TextInputLayout paymentMethod_layout;
    public TextInputLayout card_expDate_layout;
    /**
     * Picks the title in getFullServiceName; onCreateView sets it to 2, which falls to the bill
     * payment branch.
     */
    public int serviceType;
    public ImageView arrowDown;
    /**
     * Becomes true only when the fields are prefilled from an inquiry result.
     */
    public Boolean isPayment = false;
    /**
     * Response field names mapped to display labels; replaced with a fresh map each time the view
     * is created.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public static BillInquiryFragment newInstance(String mobileNumber, String serviceType) {
        BillInquiryFragment f = new BillInquiryFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }

    /**
     * Both payment methods post to this same endpoint constant; only the JSON body and result
     * method differ.
     */
    public static String getTelecomPaymentURL() {
        return API_URL.PAYMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_payment, container, false);

        serviceId = "000007003002";

        phone_Layout = (TextInputLayout) view.findViewById(R.id.phone_layout);
        phone_Layout.setHint(getResources().getString(R.string.telecom_Phone_No));

        txtPhone = (EditText) view.findViewById(R.id.phone);
        GetEntities.getPhones(getContext(), txtPhone);

        arrowDown = (ImageView) view.findViewById(R.id.arrowdown);
        // The phone text is cleared first so the field holds only what loadPhones supplies.
        arrowDown.setOnClickListener(view12 -> {
            txtPhone.setText("");
            GetEntities.loadPhones(getActivity(), txtPhone);
        });

        paymentArrowDown = (ImageView) view.findViewById(R.id.payment_arrowdown);
        // Hidden at first; showPanFields receives this arrow with the layouts, so its later
        // visibility is left to that helper.
        paymentArrowDown.setVisibility(View.GONE);
        paymentArrowDown.setOnClickListener(view1 -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        amount_layout = (TextInputLayout) view.findViewById(R.id.amount_layout);
        amount_layout.setHint(getResources().getString(R.string.amount));

        txtAmount = (EditText) view.findViewById(R.id.amount);

        paymentMethod_layout = (TextInputLayout) view.findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.GONE);

        CONTINUE_BTN = (Button) view.findViewById(R.id.requestBillInquiry2_button);
        CONTINUE_BTN.setOnClickListener(this::onClick);

        radioPaymentMethod = (RadioGroup) view.findViewById(R.id.radioPaymentMethod);
        radioPanPayment = (RadioButton) view.findViewById(R.id.radioPanPayment);
        radioMobilePayment = (RadioButton) view.findViewById(R.id.radioMobilePayment);
        txtCardNumber = (EditText) view.findViewById(R.id.payment_method);

        card_expDate_layout = (TextInputLayout) view.findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        txtExpDate = (EditText) view.findViewById(R.id.edit_card_expDate);
        // TYPE_NULL keeps the soft keyboard away so the date comes only from the calendar, while
        // focusable and clickable keep both listeners below firing.
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view12 -> HelperFunctions.showCalender(getActivity(), txtExpDate));

        // Covers reaching the field by focus traversal, where no click event is delivered.
        txtExpDate.setOnFocusChangeListener((view13, hasFocus) -> {
            if (hasFocus)
                HelperFunctions.showCalender(getActivity(), txtExpDate);
        });

        // Applies the card layout as the initial state, since no checked-change event fires until
        // the user touches a radio.
        HelperFunctions.showPanFields(getActivity(), radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // Both radio listeners act only when their button becomes checked; unchecking does
        // nothing, and the sibling's checked event does the switch.
        radioPanPayment.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                HelperFunctions.showPanFields(getActivity(), radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        });

        radioMobilePayment.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                HelperFunctions.showMobileWalletFields(getActivity(), radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
        });

        // Value 2 matches neither case in getFullServiceName, so the title is the bill payment
        // one.
        serviceType = 2;

        Intent mIntent = getActivity().getIntent();

        // The flag and bundle are read from the host activity's intent, the same extra SudaniADSL
        // uses to select the payment tab.
        if (mIntent.hasExtra("from_inquiry")) {
            isPayment = true;
            Bundle bundle = mIntent.getBundleExtra("results_bundle");
            // The bundle and its amount string must be present and numeric, or getString or
            // Double.valueOf throws and the view is not created.
            String currentString = bundle.getString("amount");

            // round to two decimal places
            double amount = Math.round((Double.valueOf(currentString) * 100));
            // Math.round works in hundredths. For example, "10.456" becomes 1045.6, rounds to
            // 1046, and divides to 10.46. A whole amount such as "50" shows as "50.0" because
            // String.valueOf prints the double.
            amount = amount / 100;

            String phone = bundle.getString("phone");

            txtAmount.setText(String.valueOf(amount));
            txtPhone.setText(phone);
        }

        // Refilled on every view creation.
        responseResourcesStrings = loadResponseStringResources();

        return view;
    }

    /**
     * Reads the form, checks that a payment method is chosen, and runs that method's validations.
     * Only if all pass does it build the Pay intent.
     */
    private void onClick(View v) {
        String phoneNumber;
        Boolean validation;

            // Only the continue button's id is handled; any other view id falls through and
            // nothing happens.
            switch(v.getId()) {
                case R.id.requestBillInquiry2_button:
                    // save text into string value

                    phoneNumber = txtPhone.getText().toString();
                    String amountText = txtAmount.getText().toString();

                    // Validation
                    //to get phone Number with the right pattern.
                    checkedPhoneNumber = Validation.preparePhoneNum(phoneNumber);
                    // If neither radio is checked, an alert is shown and no further checks or
                    // navigation follow.
                    validation = true;
                    if (radioPanPayment.isChecked())
                        validation = true;
                    else if (radioMobilePayment.isChecked())
                        validation = true;
                    else {
                        HelperFunctions.showResponseAlert(getContext(), getString(R.string.must_select_one_payment_method));
                        validation = false;
                    }

                    if (validation) {
                        if (radioPanPayment.isChecked()) {
                            // Stored in fields, not locals, because
                            // getCardPartialPaymentJSONRequest reads PAN and expDate from them.
                            PAN = txtCardNumber.getText().toString();
                            expDate = txtExpDate.getText().toString();

                            // The checks are joined with ||, so evaluation stops at the first
                            // failure. The amount is checked here before getDetailsForPay parses
                            // it as a double.
                            if (!Validation.checkIsSinglePhoneNumber(getContext(), checkedPhoneNumber) ||
                                    !Validation.checkSinglePhone(getContext(), checkedPhoneNumber) ||
                                    !Validation.checkAmount(getContext(), amountText) ||
                                    !Validation.checkCard(getContext(), PAN) ||
                                    !Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation))

                                validation = false;

                            if (validation) {
                                // CLEAR_TOP plus payment_method 1 marks the card path; the wallet
                                // path below sends 2.
                                Intent process = new Intent(getContext(), Pay.class);

                                process.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                process.putExtra("method", "serviceInquiry");
                                process.putExtra("payment_tool", identifier);
                                process.putExtra("pan", PAN);
                                process.putExtra("expDate", expDate);
                                process.putExtra("phoneNo", checkedPhoneNumber);
                                process.putExtra("amount", amountText);
                                process.putExtra("ServiceType", "payment");
                                process.putExtra("activity", "TelcomPayment");
                                // The identifier extra carries the card number on this path and
                                // the full wallet number on the wallet path.
                                process.putExtra("identifier", PAN);
                                process.putExtra("serviceId", serviceId);
                                process.putExtra("title", getFullServiceName());
                                process.putExtra("payment_method", 1);
                                process.putExtra("url", getTelecomPaymentURL());
                                process.putExtra("json_request", getCardPartialPaymentJSONRequest());
                                // class_name is the host activity's class, and method_name is one
                                // of the static result methods it defines; SudaniADSL defines
                                // prepareCardPaymentResult and prepareMWPaymentResult.
                                process.putExtra("class_name", getContext().getClass().getCanonicalName());
                                process.putExtra("method_name", "prepareCardPaymentResult");
                                // Built last, after the amount passed checkAmount, since
                                // getDetailsForPay parses it.
                                process.putExtra("details", getDetailsForPay(PAN));




                                startActivity(process);
                            }
                        } else if (radioMobilePayment.isChecked()) {
                            // Read before validation so checkSinglePhone below tests the wallet
                            // number itself.
                            identifier = ExtrasHelper.getPhoneText(txtCardNumber);

                            if (!Validation.checkIsSinglePhoneNumber(getContext(), checkedPhoneNumber) ||
                                    !Validation.checkSinglePhone(getContext(), checkedPhoneNumber) ||
                                    !Validation.checkAmount(getContext(), amountText) ||
                                    !Validation.checkSinglePhone(getContext(), identifier))
                                validation = false;

                            if (validation) {
                                Intent process = new Intent(getContext(), Pay.class);

                                process.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                process.putExtra("method", "serviceInquiry");
                                process.putExtra("phoneNo", Validation.preparePhoneNum(checkedPhoneNumber));
                                process.putExtra("amount", amountText);
                                process.putExtra("ServiceType", "payment");
                                process.putExtra("activity", "TelcomPayment");
                                // The wallet number goes out in full mobile form here and again
                                // inside getMWPartialJSONRequest.
                                process.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                                process.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                                process.putExtra("serviceId", serviceId);
                                process.putExtra("title", getFullServiceName());
                                process.putExtra("payment_method", 2);
                                process.putExtra("url", getTelecomPaymentURL());
                                process.putExtra("json_request", getMWPartialJSONRequest());
                                process.putExtra("class_name", getContext().getClass().getCanonicalName());
                                process.putExtra("method_name", "prepareMWPaymentResult");
                                process.putExtra("details", getDetailsForPay(identifier));


                                startActivity(process);
                            }
                        }
                    }

                    // End Validation.

            }

    }

    /**
     * Builds the confirmation details from two index-aligned lists of five entries: service,
     * phone, payment tool, amount and fees. Label i describes value i, so both lists must stay in
     * the same order.
     */
    private DetailsForPay getDetailsForPay(String paymentTool) {
        String amount = txtAmount.getText().toString();
        // Double.parseDouble throws on non-numeric text, so this must run only after checkAmount
        // has passed.
        String fees = HelperFunctions.getServiceFees(getContext(), serviceId, Double.parseDouble(amount));

        DetailsForPay details = new DetailsForPay();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        labels.add(getString(R.string.Pay_ServiceName));
        labels.add(getString(R.string.AddPhone_No));
        labels.add(getString(R.string.common_pay_using));
        labels.add(getString(R.string.Pay_Amount));
        labels.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.operator_sudani));
        values.add(checkedPhoneNumber);
        values.add(paymentTool);
        values.add(amount);
        values.add(fees);

        // The raw amount and fees go in separately as well as in the value list.
        ExtrasHelper.fillPaymentDetails(details, labels, values, amount, fees);

        return details;
    }

    /**
     * Builds the card request from PAN, expDate and checkedPhoneNumber as onClick left them.
     * MPHONE uses the short number form here, unlike the wallet request. On any exception it logs
     * and returns null, and that null goes out as the json_request extra.
     */
    private String getCardPartialPaymentJSONRequest() {
        String jsonRequest = null;
        try {
            JSONObject json = new JSONObject();

            json.put("pan", PAN);
            json.put("expDate", expDate);
            json.put("amount", txtAmount.getText().toString());
            json.put("authType", "10");

            JSONObject payInfo = new JSONObject();

            payInfo.put("MPHONE", HelperFunctions.getShortMobileNumber(checkedPhoneNumber));

            json.put("serviceId", serviceId);
            json.put("paymentInfo", payInfo);

            jsonRequest = json.toString();
        }
        catch(Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonRequest;
    }

    /**
     * Builds the wallet request, where every phone and wallet number is sent in full form. On any
     * exception it logs and returns null.
     */
    private String getMWPartialJSONRequest() {
        String jsonRequest = null;

        // Re-read from the field so the body matches what is on screen at call time.
        identifier = ExtrasHelper.getPhoneText(txtCardNumber);

        try {
            JSONObject json = new JSONObject();

            json.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            json.put("authType", "10");
            json.put("transactionName", "mobilePayment");
            json.put("customerRef", HelperFunctions.getFullMobileNumber(checkedPhoneNumber));
            json.put("amount", txtAmount.getText().toString());


            JSONObject paymentInfo = new JSONObject();

            paymentInfo.put("MPHONE", HelperFunctions.getFullMobileNumber(checkedPhoneNumber));

            json.put("serviceId", serviceId);
            json.put("paymentInfo", paymentInfo);
            json.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));


            jsonRequest = json.toString();
        }
        catch(Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonRequest;
    }

    /**
     * Formats the operator name into one of three templates: 0 for top-up, 3 for bill inquiry, and
     * any other value, including 2, for bill payment.
     */
    private String getFullServiceName() {
        String operatorName = getString(R.string.operator_sudani);
        String fullServiceName;

        switch(serviceType) {
            case 0:
                fullServiceName = String.format(getString(R.string.operator_topup), operatorName);
                break;
            case 3:
                fullServiceName = String.format(getString(R.string.operator_bill_inquiry), operatorName);
                break;
            default:
                fullServiceName = String.format(getString(R.string.operator_bill_payment), operatorName);
                break;
        }

        return fullServiceName;
    }

    private void loadApproperiatePaymentMethod() {
        if (radioMobilePayment.isChecked())
            GetEntities.getPhones(getContext(), txtCardNumber);
        else if (radioPanPayment.isChecked())
            GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
    }

    /**
     * Keys are response field names. "total" and "totalAmount" share one label, and so do
     * "billAmount" and "BillAmount", so either spelling in a reply gets a label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseStrings = new HashMap<>();
        responseStrings.put("receiptNo", getResources().getString(R.string.Pay_ReceiptNumber));
        responseStrings.put("SubscriberID", getResources().getString(R.string.Pay_SubscriberID));
        responseStrings.put("billAmount", getResources().getString(R.string.Pay_billAmount));
        responseStrings.put("subNewBalance", getResources().getString(R.string.Pay_subNewBalance));
        responseStrings.put("amount", getResources().getString(R.string.amount));
        responseStrings.put("pan", getResources().getString(R.string.Pan));
        responseStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseStrings.put("totalAmount", getResources().getString(R.string.Pay_TotalAmount));
        responseStrings.put("billedAmount", getResources().getString(R.string.Pay_billedAmount));
        responseStrings.put("lastInvoiceDate", getResources().getString(R.string.Pay_lastInvoiceDate));
        responseStrings.put("contractNumber", getResources().getString(R.string.Pay_contractNumber));
        responseStrings.put("last4Digits", getResources().getString(R.string.Pay_last4Digits));
        responseStrings.put("unbilledAmount", getResources().getString(R.string.Pay_unbilledAmount));
        responseStrings.put("total", getResources().getString(R.string.Pay_TotalAmount));
        responseStrings.put("BillAmount", getResources().getString(R.string.Pay_billAmount));
        responseStrings.put("identifier", getResources().getString(R.string.Pay_PhoneWallet));
        responseStrings.put("MPHONE", getResources().getString(R.string.Pay_PhoneNumber));
        responseStrings.put("fees", getResources().getString(R.string.common_fees));
        responseStrings.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));

        return responseStrings;
    }

}
