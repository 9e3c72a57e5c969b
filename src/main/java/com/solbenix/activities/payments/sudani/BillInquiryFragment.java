/*
 * Runs the card-paid bill inquiry screen for a phone number: it collects a phone number, a card
 * number and an expiry date, checks them, and hands a packed request to the Pay activity.
 * onCreateView wires the views and listeners and fixes serviceId and serviceType. onClick copies
 * the field texts into checkedPhoneNumber, PAN and expDate before calling the request, title and
 * details builders, which read those fields, so that order must be kept. The static
 * responseResourcesStrings label map is rebuilt every time the view is created.
 */
package com.solbenix.activities.payments.sudani;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class BillInquiryFragment extends Fragment {
    public TextInputLayout phone_Layout, paymentMethod_layout, card_expDate_layout;
    public EditText txtPhone, txtCardNumber, txtExpDate;
    public String checkedPhoneNumber, PAN, expDate, serviceId;
    public Button CONTINUE_BTN;
    public ImageView arrowDown, paymentArrowDown, help;
    public int serviceType;
    /**
     * Maps response field keys to localized labels; static, so it can be read without an instance,
     * stays null until a view is first created and is replaced by each later onCreateView.
     */
    public static HashMap<String, String> responseResourcesStrings;

    public Boolean isPayment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_inquiry, container, false);
        // Fixed service id, reused by the fee lookup, the JSON request and the Intent extras.
        serviceId = "000007003003";

        //Phone Number
        phone_Layout = view.findViewById(R.id.phone_layout);
        phone_Layout.setHint(getResources().getString(R.string.telecom_Phone_No));
        txtPhone = view.findViewById(R.id.phone);
        // Prefills the phone field; the arrow below clears it first and then offers the saved
        // phones.
        GetEntities.getPhones(getContext(), txtPhone);
        arrowDown = view.findViewById(R.id.arrowdown);
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPhone.setText("");
                GetEntities.loadPhones(getActivity(), txtPhone);
            }
        });
        paymentMethod_layout = view.findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        txtCardNumber = view.findViewById(R.id.payment_method);
        txtCardNumber.setVisibility(View.VISIBLE);
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher uses card_expDate_layout and txtExpDate, which are only assigned
                // further down; both are set before this method returns and before getPANs can
                // fill the card field. A card text of 16 or more characters shows the expiry
                // field, and anything shorter hides it.
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.VISIBLE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                // Every change to the card number empties the expiry date, so a date entered
                // earlier is not kept for a different card.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        paymentArrowDown = view.findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);
        paymentArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate);
            }
        });
        CONTINUE_BTN = view.findViewById(R.id.requestBillInquiry2_button);
        CONTINUE_BTN.setOnClickListener(this::onClick);
        card_expDate_layout = view.findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        // Starts visible whatever the card length; the watcher only takes over once the card text
        // changes.
        card_expDate_layout.setVisibility(View.VISIBLE);
        txtExpDate = view.findViewById(R.id.edit_card_expDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the keyboard from opening, so the date comes from the calendar picker,
        // opened both on click and when the field gains focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunctions.showCalender(getActivity(), txtExpDate);

            }
        });
        txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HelperFunctions.showCalender(getActivity(), txtExpDate);
                }
            }
        });

        // Runs after every field exists, so the stored cards can fill both the card and expiry
        // fields.
        GetEntities.getPANs(getActivity(), txtCardNumber, txtExpDate);

        responseResourcesStrings = loadResponseStringResources();

        // Value 3 selects the bill-inquiry title in getFullServiceName.
        serviceType = 3;
        return view;
    }


    /**
     * Builds the body from fields filled in onClick: pan, expDate, serviceId, authType "10", and a
     * nested paymentInfo with MPHONE set to the short form of the phone. If any step throws, the
     * error is logged and null is returned, and that null becomes the json_request extra.
     */
    private String getCardPartialInquiryJSONRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("MPHONE", HelperFunctions.getShortMobileNumber(checkedPhoneNumber));
            jsonRequest.put("serviceId", serviceId);
            jsonRequest.put("authType", "10");
            jsonRequest.put("paymentInfo", paymentInfo);
            return jsonRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[]{});
        }
        return null;
    }

    /**
     * Keys and values are paired by position, so both lists must stay the same length and in the
     * same order (service, phone, inquire-by, fees). The amount is 0 for an inquiry. Fees are
     * parsed from the fee string, and a non-numeric string makes parseDouble throw
     * NumberFormatException.
     */
    private DetailsForPay getDetailsForInquiry(String selectedInquireBy) {
        String serviceFees = HelperFunctions.getServiceFees(getContext(), serviceId, 0.0);
        DetailsForPay detailsForPayInquiry = new DetailsForPay();
        ArrayList<String> keysList = new ArrayList<>();
        ArrayList<String> valuesList = new ArrayList<>();
        keysList.add(getString(R.string.Pay_ServiceName));
        keysList.add(getString(R.string.common_phone_number));
        keysList.add(getString(R.string.common_inquire_using));
        keysList.add(getString(R.string.Pay_serviceFees));
        valuesList.add(getString(R.string.operator_sudani));
        valuesList.add(checkedPhoneNumber);
        valuesList.add(selectedInquireBy);
        valuesList.add(serviceFees);
        detailsForPayInquiry.setKeys(keysList);
        detailsForPayInquiry.setValues(valuesList);
        detailsForPayInquiry.setAmount(0.0);
        detailsForPayInquiry.setFees(Double.parseDouble(serviceFees));
        return detailsForPayInquiry;
    }

    /**
     * Example: with serviceType 3, operator_bill_inquiry is formatted with the Sudani operator
     * name. 0 selects the top-up text, and any other value falls to the bill-payment text.
     */
    private String getFullServiceName() {
        String operatorName = getString(R.string.operator_sudani);
        String serviceName;
        switch (serviceType) {
            case 0:
                serviceName = String.format(getString(R.string.operator_topup), operatorName);
                break;
            case 3:
                serviceName = String.format(getString(R.string.operator_bill_inquiry), operatorName);
                break;
            default:
                serviceName = String.format(getString(R.string.operator_bill_payment), operatorName);
                break;
        }
        return serviceName;
    }

    /**
     * Several response spellings share a label, such as billAmount and BillAmount, or total and
     * totalAmount.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> keys = new HashMap<>();
        keys.put("receiptNo", getResources().getString(R.string.Pay_ReceiptNumber));
        keys.put("SubscriberID", getResources().getString(R.string.Pay_SubscriberID));
        keys.put("billAmount", getResources().getString(R.string.Pay_billAmount));
        keys.put("subNewBalance", getResources().getString(R.string.Pay_subNewBalance));
        keys.put("amount", getResources().getString(R.string.amount));
        keys.put("pan", getResources().getString(R.string.Pan));
        keys.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        keys.put("totalAmount", getResources().getString(R.string.Pay_TotalAmount));
        keys.put("billedAmount", getResources().getString(R.string.Pay_billedAmount));
        keys.put("lastInvoiceDate", getResources().getString(R.string.Pay_lastInvoiceDate));
        keys.put("contractNumber", getResources().getString(R.string.Pay_contractNumber));
        keys.put("last4Digits", getResources().getString(R.string.Pay_last4Digits));
        keys.put("unbilledAmount", getResources().getString(R.string.Pay_unbilledAmount));
        keys.put("total", getResources().getString(R.string.Pay_TotalAmount));
        keys.put("BillAmount", getResources().getString(R.string.Pay_billAmount));
        keys.put("identifier", getResources().getString(R.string.Pay_PhoneWallet));
        keys.put("MPHONE", getResources().getString(R.string.Pay_PhoneNumber));
        keys.put("fees", getResources().getString(R.string.common_fees));
        keys.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        return keys;
    }

    private void onClick(View view) {

        // These reads must come first, because the JSON builder and the details builder read these
        // fields rather than parameters.
        checkedPhoneNumber = ExtrasHelper.getPhoneText(txtPhone);
        PAN = txtCardNumber.getText().toString();
        expDate = txtExpDate.getText().toString();
        // The checks short-circuit left to right: the phone checks run before the card check. The
        // expiry date is not checked here.
        if (Validation.checkIsSinglePhoneNumber(getContext(), checkedPhoneNumber) && Validation.checkSinglePhone(getContext(), checkedPhoneNumber)
                && Validation.checkCard(getContext(), PAN)) {
            Intent i = new Intent(getContext(), Pay.class);
            // CLEAR_TOP removes activities above an existing Pay instance instead of stacking
            // another one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("method", "serviceInquiry");
            i.putExtra("pan", PAN);
            i.putExtra("expDate", txtExpDate.getText());
            i.putExtra("phoneNo", checkedPhoneNumber);
            i.putExtra("serviceId", serviceId);
            i.putExtra("ServiceType", "inquiry");
            i.putExtra("activity", "TelcomPayment");
            i.putExtra("identifier", PAN);
            i.putExtra("serviceId", serviceId);
            i.putExtra("title", getFullServiceName());
            i.putExtra("payment_method", 1);
            i.putExtra("url", BillInquiryFragment.getInquiryURL());
            i.putExtra("json_request", getCardPartialInquiryJSONRequest());
            // Passes the hosting activity's class name and a method name as plain strings.
            i.putExtra("class_name", getContext().getClass().getCanonicalName());
            i.putExtra("method_name", "prepareCardInquiryResult");
            // The card number is shown as the inquire-by value in the confirmation details.
            i.putExtra("details", getDetailsForInquiry(PAN));
            startActivity(i);
        }
    }


    /**
     * Static, so the endpoint can be read without a fragment instance; it returns the shared bill
     * inquiry constant.
     */
    public static String getInquiryURL() {
        return API_URL.BILLINQUIRY;
    }

}
