/*
 * Scans QR codes with the camera and turns each payload into either a campaign request or a
 * payment dialog. A scanned payload may be plain JSON, or JSON that wraps a compressed "data"
 * field or an encoded "sppdata" field. onQRCodeRead and syberpayQRClicked unwrap the payload, and
 * a campaign payload goes through callService to the JSONExchange service, whose reply returns as
 * a broadcast to onReceiveBroadcast. QRPaymentPopUp copies the other payloads into shared fields,
 * collects a card or wallet in ad, and its Pay handler starts the Pay activity with a URL, a
 * partial JSON request and a method name such as QPay, QPayMW or requestCardTransfer. The
 * lifecycle methods start and stop the camera, and onResume handles a payload that arrives in the
 * activity intent's URI instead of starting the camera.
 */
package com.solbenix.activities.qclick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.Encryption;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QClickReader extends Fragment implements QRCodeReaderView.OnQRCodeReadListener, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Broadcast action that JSONExchange replies under; onCreateView registers this listener for
     * the same string, so campaign replies reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.qr.campaign";

    /**
     * ad is the payment dialog and ad2 the wrong-QR dialog; each call to initialize replaces both,
     * and the Cancel button on each restarts the camera before dismissing.
     */
    public static AlertDialog ad, ad2;
    /**
     * merchantCardNumber comes from the QR payload and is null when the payload has none;
     * identifier holds the wallet number typed in wallet mode.
     */
    public String identifier, merchantCardNumber;
    /**
     * Copied from a campaign QR just before callService runs; getCampaignPartialJSONRequest reads
     * them.
     */
    public String campaignId, platform;

    public TextInputLayout paymentMethod_layout, card_expDate_layout;
    public View dialogView;
    public RadioGroup radioGroup;
    public RadioButton radioPanPayment, radioMobilePayment;
    public ImageView paymentArrowDown;
    public EditText txtCardNumber, txtExpDate;
    /**
     * amountToPay, feesToPay and customerRef come from the scanned payload, and PAN and expDate
     * come from the dialog, all kept as strings; the details builders parse amount and fees with
     * Double.parseDouble, so a non-numeric value throws NumberFormatException there.
     */
    public String amountToPay, feesToPay, PAN, expDate, customerRef;
    /**
     * Holds the "data" query parameter of the activity intent's URI, read in onResume;
     * syberpayQRClicked clears it once handled.
     */
    public String scannedData = null;
    /**
     * Together these choose the Pay handler's branch: both false means a merchant payment chosen
     * by radio button, isTransfer alone means a uuid payload that carries a merchant card, and
     * both true means a "flag" card-to-card transfer.
     */
    public Boolean isTransfer = false, isFromWithin = false;
    public QRCodeReaderView mydecoderview;
    /**
     * Static so that the static QTransfer can read it; QRPaymentPopUp sets it from the payload's
     * "terminal" key.
     */
    public static String terminalName;
    public LayoutInflater minflater;
    public ViewGroup mcontainer;

    /**
     * Maps response JSON keys to localized labels for the static result parsers; it stays null
     * until onCreateView fills it.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Builds the result bundle for a card QR payment, passing the pan, amount, tranTimestamp and
     * fees paths in three groups plus the label map; its name matches the "QPay" method_name
     * extra.
     */
    public static Bundle QPay(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), new String[]{"$.pan"}, new String[]{"$.amount"}, new String[]{"$.tranTimestamp", "$.fees"}, responseResourcesStrings);
    }

    /**
     * Same as QPay, with mobileWalletNumber in the place of pan; its name matches the "QPayMW"
     * method_name extra.
     */
    public static Bundle QPayMW(SyberAppResults results) {
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(), new String[]{"$.mobileWalletNumber"}, new String[]{"$.amount"}, new String[]{"$.tranTimestamp", "$.fees"}, responseResourcesStrings);
    }

    /**
     * Accepts three payload shapes: uuid with transactionAmount is a merchant payment (a transfer
     * when merchantCardNumber is present), "flag" is a transfer between cards, and anything else
     * shows the wrong-QR dialog and returns before ad is touched.
     */
    private void QRPaymentPopUp(final JSONObject json) {
        String serviceNameEn, serviceNameAr;

        if (json.has("uuid") && json.has("transactionAmount")) {

            // All six getString calls must succeed, so a payload that lacks transactionFees,
            // terminal or either service name throws JSONException and shows ad2 instead of ad.
            try {
                customerRef = json.getString("uuid");
                Log.d("Qr UUID", customerRef);
                amountToPay = json.getString("transactionAmount");
                feesToPay = json.getString("transactionFees");
                terminalName = json.getString("terminal");
                serviceNameEn = json.getString("service_name_en");
                serviceNameAr = json.getString("service_name_ar");
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // one leaves merchantCardNumber null and clears both transfer flags.
                if (!json.isNull("merchantCardNumber")) {
                    merchantCardNumber = json.getString("merchantCardNumber");
                    isTransfer = true;
                    isFromWithin = false;
                    Timber.d("inside merchantCardNumber");
                } else {
                    merchantCardNumber = null;
                    isTransfer = false;
                    isFromWithin = false;
                }
                // An empty service name in either language falls back to the terminal name;
                // language 0 counts as English here, as in showResults, and any other value
                // selects the Arabic name.
                if (serviceNameEn == null || serviceNameAr == null || serviceNameEn.isEmpty() || serviceNameAr.isEmpty())
                    serviceNameEn = terminalName;
                else if (SuperApplication.get().getLanguage() != 0) {
                    serviceNameEn = serviceNameAr;
                }

                // Produces, for example, the title, then "service :Shop", then "amount : 100
                // currency" on separate lines, using the localized labels.
                ad.setMessage(getResources().getString(R.string.title_activity_qclick) + "\n" + getResources().getString(R.string.qclick_service_name) + " :" +
                        serviceNameEn + "\n" + getResources().getString(R.string.Pay_Amount) + " : " + amountToPay +
                        " " + getResources().getString(R.string.Pay_Currency) + "\n");

            } catch (JSONException e) {

                Timber.e(e, e.getMessage());
                ad2.setMessage(getResources().getString(R.string.QR_wrong_QR));
                ad2.show();
                return;
            }
        } else if (json.has("flag")) {

            Timber.d("QR has a flag");

            // Only transactionAmount and merchantCardNumber are read on this path, and customerRef
            // is left as it was; a missing key is only logged, and the dialog still opens below.
            try {
                Timber.d("inside transfer::::::");
                amountToPay = json.getString("transactionAmount");

                merchantCardNumber = json.getString("merchantCardNumber");
                isTransfer = true;
                isFromWithin = true;

            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        } else {
            // Not one of the app's payloads: the wrong-QR message, as for text that isn't JSON.
            ad2.setMessage(getResources().getString(R.string.QR_wrong_QR));
            ad2.show();
            return;
        }


        // TYPE_NULL keeps the keyboard from editing the expiry field, while focusable and
        // clickable still let the listeners below open the date picker.
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        txtExpDate.setInputType(InputType.TYPE_NULL);

        // Once the field holds 16 or more characters, the text is stored as PAN and the expiry
        // field is shown; every change, shorter or longer, clears the expiry text so a date never
        // outlives the card it was picked for.
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    PAN = txtCardNumber.getText().toString();
                    card_expDate_layout.setVisibility(View.VISIBLE);

                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }

                txtExpDate.setText("");


            }
        });


        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(getContext(), txtExpDate));

        txtExpDate.setOnFocusChangeListener((view, focus) -> {

            if (focus) {
                HelperFunctions.showCalender(getContext(), txtExpDate);
            }

        });

        // The arrow opens the saved-card list, which fills both the card and expiry fields.
        paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        // In payment mode the two radio buttons switch between card and wallet input; each
        // listener sets both buttons, and setChecked on a button already in that state fires no
        // callback, so the mutual calls stop after one round.
        if (!isTransfer) {
            Timber.d("This nooot transfer::::");

            radioMobilePayment = dialogView.findViewById(R.id.radioMobilePayment);

            // Setting these listeners replaces the wallet-only listener from onCreateView, so from
            // here on both directions of the switch are handled.
            radioPanPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    radioPanPayment.setChecked(true);
                    radioMobilePayment.setChecked(false);
                    // Reset Pan fields and values
                    paymentMethod_layout.setVisibility(View.VISIBLE);
                    card_expDate_layout.setVisibility(View.GONE);
                    paymentArrowDown.setVisibility(View.VISIBLE);
                    // Clearing the number also runs the text watchers, which hide the expiry field
                    // and clear its text.
                    txtCardNumber.setText("");

                    HelperFunctions.showPanFields(getActivity(), radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
                    paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

                    paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
                    GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);

                    ad.setView(paymentMethod_layout);

                    ad.setView(dialogView);

                } else {
                    radioPanPayment.setChecked(false);
                    radioMobilePayment.setChecked(true);

                    paymentArrowDown.setOnClickListener(view -> GetEntities.loadMobileWallets(getActivity(), txtCardNumber));

                    paymentMethod_layout.setHint(getResources().getString(R.string.walletNumber));
                    GetEntities.getMobileWallets(getContext(), txtCardNumber);

                    HelperFunctions.showMobileWalletFields(getActivity(), radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
                    ad.setView(paymentMethod_layout);

                    ad.setView(dialogView);
                }
            });


            // Mirrors the card listener: when checked it switches the arrow and hint to wallets,
            // and when unchecked it returns to cards.
            radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    radioMobilePayment.setChecked(true);
                    radioPanPayment.setChecked(false);

                    paymentArrowDown.setOnClickListener(view -> GetEntities.loadMobileWallets(getActivity(), txtCardNumber));

                    paymentMethod_layout.setHint(getResources().getString(R.string.walletNumber));
                    GetEntities.getMobileWallets(getContext(), txtCardNumber);

                    ad.setView(paymentMethod_layout);

                    ad.setView(dialogView);
                } else {
                    radioMobilePayment.setChecked(false);
                    radioPanPayment.setChecked(true);

                    paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

                    paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
                    GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);

                    ad.setView(paymentMethod_layout);

                    ad.setView(dialogView);
                }
            });
        } else {
            Timber.d("This issss transfer::::");

            // A transfer always pays by card, so both radio buttons are hidden and the Pay handler
            // below never reads them on this path.
            radioMobilePayment.setVisibility(View.GONE);
            radioPanPayment.setVisibility(View.GONE);

            paymentArrowDown.setOnClickListener(view -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));
        }

        ad.setView(dialogView);

        // The dialog gets a transparent background, then full width and wrap-content height once
        // it is shown.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ad.show();
        ad.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // AlertDialog creates its buttons only when shown, so the listener is replaced after
        // show(); this handler then runs in place of the dismiss-only listener set in initialize.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // The dialog closes before validation, so a failed check leaves it closed rather than
            // open for correction.
            ad.dismiss();

            if (isTransfer) {
                Timber.d("is from transfer:::");
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();

                if (isFromWithin) {
                    Timber.d("is from within::: %s", getContext().getClass().getCanonicalName());
                    // The transfer checks run in order and stop at the first failure;
                    // merchantCardNumber.equals(PAN) is passed to checkCondition together with the
                    // message that compares the source and destination cards.
                    if (Validation.checkCard(getContext(), PAN)
                            && Validation.checkAmountTransfer(getContext(), amountToPay)
                            && Validation.checkCard(getContext(), PAN)
                            && Validation.checkCondition(getContext(), merchantCardNumber.equals(PAN), R.string.Card_To_From_Validation)
                            && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)
                    ) {

                        Timber.d("isfromwithing::::");
                        // Starts Pay as a card transfer with the card-transfer URL, the
                        // getQrPartialJSONRequest body and the requestCardTransfer method name,
                        // and resets both flags first so the next scan starts from a payment.
                        Intent i = new Intent(getContext(), Pay.class);
                        i.putExtra("expDate", expDate);
                        i.putExtra("toCard", merchantCardNumber);
                        i.putExtra("activity", "CardTransfer");
                        i.putExtra("ServiceType", "transfer");
                        i.putExtra("GeneratedQR", "1");
                        i.putExtra("identifier", PAN);
                        i.putExtra("serviceId", "000009001003");
                        i.putExtra("title", getResources().getString(R.string.CardTransfer_acc2acc));
                        i.putExtra("payment_method", 1);
                        i.putExtra("url", getCardPaymentURL());
                        i.putExtra("json_request", getQrPartialJSONRequest());
                        i.putExtra("class_name", getContext().getClass().getCanonicalName());
                        i.putExtra("method_name", "requestCardTransfer");
                        // getDetailsForPay parses amountToPay, so the amount must be numeric here.
                        i.putExtra("details", getDetailsForPay(PAN));
                        isTransfer = false;
                        isFromWithin = false;
                        startActivity(i);
                    }

                } else {
                    // A uuid payload with a merchant card passes the same checks but is sent as a
                    // QPay card payment to the merchant URL; only isTransfer is reset.
                    if (Validation.checkCard(getContext(), PAN)
                            && Validation.checkAmountTransfer(getContext(), amountToPay)
                            && Validation.checkCard(getContext(), PAN)
                            && Validation.checkCondition(getContext(), merchantCardNumber.equals(PAN), R.string.Card_To_From_Validation)
                            && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)
                    ) {

                        Timber.d("isfromtransfer::::");

                        Intent i = new Intent(getActivity(), Pay.class);
                        i.putExtra("method", "QPay");
                        i.putExtra("pan", PAN);
                        i.putExtra("expDate", expDate);
                        i.putExtra("customerRef", customerRef);
                        i.putExtra("amount", amountToPay);
                        i.putExtra("activity", "QClickReader");
                        i.putExtra("ServiceType", "payment");
                        i.putExtra("identifier", PAN);
                        i.putExtra("serviceId", "000009001003");
                        i.putExtra("title", getResources().getString(R.string.title_activity_qclick));
                        i.putExtra("payment_method", 1);
                        i.putExtra("url", getCardURL());
                        i.putExtra("json_request", getCardPartialJSONRequest());
                        i.putExtra("class_name", getContext().getClass().getCanonicalName());
                        i.putExtra("method_name", "QPay");
                        i.putExtra("details", getDetailsForPayPayment(PAN));
                        startActivity(i);
                        isTransfer = false;
                    }
                }
            } else {
                // For a plain merchant payment the checked radio button picks card or wallet; if
                // neither is checked, an alert asks the user to choose one.
                if (radioPanPayment.isChecked()) {
                    PAN = txtCardNumber.getText().toString();
                    expDate = txtExpDate.getText().toString();

                    if (Validation.checkCard(getContext(), PAN)
                            && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)
                            && Validation.checkAmount(getContext(), amountToPay)) {

                        Intent i = new Intent(getContext(), Pay.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("method", "QPay");
                        i.putExtra("pan", PAN);
                        i.putExtra("expDate", expDate);
                        i.putExtra("customerRef", customerRef);
                        i.putExtra("amount", amountToPay);
                        i.putExtra("activity", "Qr");
                        i.putExtra("ServiceType", "payment");
                        i.putExtra("identifier", PAN);
                        // Plain merchant payments send a different serviceId from the transfer
                        // paths above.
                        i.putExtra("serviceId", "001001000039");
                        i.putExtra("title", getResources().getString(R.string.title_activity_qclick));
                        i.putExtra("payment_method", 1);
                        i.putExtra("url", getCardURL());
                        i.putExtra("json_request", getCardPartialJSONRequest());
                        i.putExtra("class_name", getContext().getClass().getCanonicalName());
                        i.putExtra("method_name", "QPay");
                        i.putExtra("details", getDetailsForPayPayment(PAN));
                        startActivity(i);
                    }
                } else if (radioMobilePayment.isChecked()) {
                    // The raw field text is read again here, replacing any value the onCreateView
                    // watcher stored after preparePhoneNum.
                    identifier = txtCardNumber.getText().toString();
                    if (Validation.checkMobileWallet(getContext(), identifier) && Validation.checkSinglePhone(getContext(), identifier) && Validation.checkAmount(getContext(), amountToPay)) {

                        Intent i = new Intent(getContext(), Pay.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("method", "QPay");
                        i.putExtra("customerRef", customerRef);
                        i.putExtra("amount", amountToPay);
                        i.putExtra("activity", "QClickReader");
                        i.putExtra("ServiceType", "payment");
                        // The wallet number is widened with getFullMobileNumber for the request,
                        // while identifier keeps the typed form; payment_method is 2 here and 1
                        // for cards.
                        i.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                        i.putExtra("identifier", identifier);
                        i.putExtra("serviceId", "001001000039");
                        i.putExtra("title", getResources().getString(R.string.title_activity_qclick));
                        i.putExtra("payment_method", 2);
                        i.putExtra("url", getCardURL());
                        i.putExtra("json_request", getMPPartialJSONRequest());
                        i.putExtra("class_name", getContext().getClass().getCanonicalName());
                        i.putExtra("method_name", "QPayMW");
                        i.putExtra("details", getDetailsForPayPayment(identifier));
                        startActivity(i);
                    }
                } else {
                    HelperFunctions.showResponseAlert(getContext(), getString(R.string.must_select_one_payment_method));
                }
            }
        });

        // The neutral button set in initialize is hidden once the buttons exist after show().
        ad.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);

    }

    /**
     * Adds the static terminalName as merchant_name before parsing, so a reply {"amount":"50"}
     * after a scan of terminal "T1" becomes {"amount":"50","merchant_name":"T1"}; a reply that
     * isn't JSON is logged and the empty object "{}" is parsed instead.
     */
    public static Bundle QTransfer(SyberAppResults results) {
        String jsonResults = results.getJsonResults();

        JSONObject jObj = new JSONObject();
        try {
            jObj = new JSONObject(jsonResults);
            jObj.put("merchant_name", terminalName);

        } catch (Exception ex) {

            Timber.e(ex.getMessage());
        }


        return HelperFunctions.parseBundleResultsJSONPath(jObj.toString(),
                new String[]{"$.merchantCardNumber", "$.merchant_name"},
                new String[]{"$.amount", "$.customername"},
                new String[]{"$.pan", "$.tranTimestamp", "$.fees"}, responseResourcesStrings);
    }

    /**
     * Sends the campaign request to the JSONExchange service and does not wait for it; the reply
     * comes back under RETURN_INTENT to onReceiveBroadcast, and without a network only an alert is
     * shown.
     */
    private void callService() {
        /* To insure that mobile network is working fine*/
        if (HelperFunctions.isNetworkAvailable()) {

            Timber.d("Campaign Data:  ", getCampaignPartialJSONRequest());

            Intent commIntent = new Intent(getActivity(), JSONExchange.class);
            commIntent.putExtra("url", getCampaignURL());
            commIntent.putExtra("json_request", getCampaignPartialJSONRequest());
            commIntent.putExtra("return_intent", RETURN_INTENT);
            getActivity().startService(commIntent);

        } else {
            HelperFunctions.showResponseAlert(getContext(), getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Builds the scanner view and both dialogs and returns the scanner's root view; onCreateView
     * uses that view, while onResume and onPause call this only to recreate a missing scanner
     * field.
     */
    private View initialize(LayoutInflater inflater, ViewGroup container) {

        //Identify the QrCodeReaderView element in the .xml
        View rootView = inflater.inflate(R.layout.activity_qrreader, container, false);
        mydecoderview = rootView.findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        mydecoderview.setPreviewCameraId(1);
        mydecoderview.setPreviewCameraId(0);
        // The scanner refocuses every 2000 ms.
        mydecoderview.setAutofocusInterval(2000L);

        ad = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogNotTransparent)).create();
        // Clearing these two window flags lets the soft keyboard open for the text fields inside
        // the dialog, and the soft-input mode asks for it whenever the window gains focus.
        ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // These buttons only dismiss the dialog; QRPaymentPopUp replaces the positive button's
        // behaviour after show, and both this button and the neutral one are created here so that
        // they exist then.
        ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.qclick_PayBTN), (dialog, which) -> dialog.dismiss());
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.qclick_SyberPayBTN), (dialog, which) -> dialog.dismiss());

        ad2 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogNotTransparent)).create();
        ad2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ad2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // onQRCodeRead stops the camera, so cancelling either dialog restarts it for the next
        // scan.
        ad2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.qclick_CancelBTN), (dialog, which) -> {
            mydecoderview.startCamera();
            dialog.dismiss();
        });

        ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.qclick_CancelBTN), (dialog, which) -> {
            mydecoderview.startCamera();
            dialog.dismiss();
        });

        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f);      //  new TranslateAnimation xFrom,xTo,yFrom,yTo
        animation.setDuration(1000);  // animation duration
        animation.setRepeatCount(0);  // animation repeat count
        animation.setRepeatMode(2);
        animation.setInterpolator(new LinearInterpolator());

        // The database is opened only for this one read, and getUserData must return a user, or
        // the next call throws NullPointerException.
        DBConnection dbConnection = new DBConnection(getContext());
        dbConnection.open();
        User user = dbConnection.getUserData();
        dbConnection.close();

        user.getCards();

        return rootView;

    }

    /**
     * Returns true if the text parses as a JSON object or array; "hello" gives false, while
     * "[1,2]" gives true, fails later as an object in onQRCodeRead, and ends as an empty payload
     * that QRPaymentPopUp rejects as a wrong QR.
     */
    private boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the payment dialog's content view once and sets every field that QRPaymentPopUp later
     * reuses, then sets up labels, the broadcast listener and the camera permission before
     * initialize creates the scanner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent because this view becomes the content of dialog ad rather than
        // part of the fragment's layout.
        dialogView = layoutInflater.inflate(R.layout.qclick_pay, null);
        minflater = layoutInflater;
        mcontainer = container;

        radioGroup = dialogView.findViewById(R.id.radioPaymentMethod);
        radioPanPayment = dialogView.findViewById(R.id.radioPanPayment);
        radioMobilePayment = dialogView.findViewById(R.id.radioMobilePayment);
        paymentMethod_layout = dialogView.findViewById(R.id.paymentMethod_layout);
        txtCardNumber = dialogView.findViewById(R.id.payment_method);
        txtCardNumber.setTextColor(getResources().getColor(R.color.backgroundColor));
        txtCardNumber.setFocusable(true);
        txtCardNumber.setEnabled(true);

        card_expDate_layout = dialogView.findViewById(R.id.card_expDate_layout);
        txtExpDate = dialogView.findViewById(R.id.edit_card_expDate);
        txtExpDate.setHintTextColor(getResources().getColor(R.color.backgroundColor));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtCardNumber.setTextColor(getResources().getColor(R.color.blackColor));
        txtExpDate.setTextColor(getResources().getColor(R.color.blackColor));

        paymentArrowDown = dialogView.findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setImageResource(R.drawable.black_arrow_down);

        // The literal lowercases to "production", which does not start with "dev", so this branch
        // does not run and the radio group keeps the visibility from its layout.
        Boolean devBuild = "production".toLowerCase().startsWith("dev");
        if (devBuild) {
            radioGroup.setVisibility(View.VISIBLE);
        }

        // The dialog starts in card mode.
        HelperFunctions.showPanFields(getActivity(), radioPanPayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

        // In card mode, 16 or more characters store PAN and show the expiry field; in wallet mode,
        // exactly 10 characters store the number after preparePhoneNum, so typing an 11th
        // character leaves identifier at its 10-character value; any edit clears the expiry.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (radioPanPayment.isChecked()) {
                    if (charSequence.length() >= 16) {
                        PAN = txtCardNumber.getText().toString();
                        card_expDate_layout.setVisibility(View.VISIBLE);
                    } else {
                        card_expDate_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (charSequence.length() == 10) {
                        identifier = Validation.preparePhoneNum(txtCardNumber.getText().toString());
                    }
                }

                txtExpDate.setText("");
            }
        });


        // Only the switch to wallet is handled here; QRPaymentPopUp replaces this listener when it
        // sets up payment mode.
        radioMobilePayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    HelperFunctions.showMobileWalletFields(getActivity(), radioMobilePayment, paymentArrowDown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
                }
            }
        });


        // Without camera permission, it is asked for here; the scanner view is built either way
        // and its camera is started in onResume once permission exists.
        responseResourcesStrings = loadResponseStringResources();
        // The listener is registered before any campaign request can be sent, so no reply arrives
        // before there is a listener for it.
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        }
        // Kept for onResume and onPause, which build the scanner with them should it be missing.
        minflater = layoutInflater;
        mcontainer = container;

        return initialize(layoutInflater, container);
    }

    /**
     * Request body for a QR card-to-card transfer, with the same serviceId as the Pay extras;
     * org.json's put with a null value stores no key, so an unset expDate is left out instead of
     * sent as null.
     */
    private String getQrPartialJSONRequest() {
        JSONObject jObj = new JSONObject();
        String jsonReq = null;
        try {
            jObj.put("pan", PAN);
            jObj.put("expDate", expDate);
            jObj.put("amount", amountToPay);
            jObj.put("toPan", merchantCardNumber);
            jObj.put("serviceId", "000009001003");
            jObj.put("authType", "10");
            jsonReq = jObj.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return jsonReq;
    }

    /**
     * Builds the same fields as getCardPartialJSONRequest.
     */
    private String getTransferPartialJSONRequest() {
        JSONObject jObj = new JSONObject();
        String jsonReq = null;
        try {
            jObj.put("customerRef", customerRef);
            jObj.put("transactionId", customerRef);
            jObj.put("amount", amountToPay);
            jObj.put("merchantCardNumber", merchantCardNumber);
            jObj.put("pan", PAN);
            jObj.put("expDate", expDate);
            jObj.put("authType", "10");
            jsonReq = jObj.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return jsonReq;
    }

    /**
     * customerRef is sent as both customerRef and transactionId; for a plain merchant payment
     * merchantCardNumber is null, so that key is absent from the body.
     */
    private String getCardPartialJSONRequest() {
        JSONObject jObj = new JSONObject();
        String jsonReq = null;
        try {
            jObj.put("customerRef", customerRef);
            jObj.put("transactionId", customerRef);
            jObj.put("amount", amountToPay);
            jObj.put("merchantCardNumber", merchantCardNumber);
            jObj.put("pan", PAN);
            jObj.put("expDate", expDate);
            jObj.put("authType", "10");
            jsonReq = jObj.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return jsonReq;
    }

    /**
     * The full mobile number goes into both mobileWalletNumber and identifier, and no card fields
     * are included.
     */
    private String getMPPartialJSONRequest() {
        JSONObject jObj = new JSONObject();
        String jsonReq = null;
        try {
            jObj.put("customerRef", customerRef);
            jObj.put("transactionId", customerRef);
            jObj.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            jObj.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
            jObj.put("transactionName", "qClick");
            jObj.put("amount", amountToPay);
            jObj.put("authType", "10");
            jsonReq = jObj.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return jsonReq;
    }

    /**
     * Campaign request body built from the fields that onQRCodeRead sets just before callService.
     */
    private String getCampaignPartialJSONRequest() {
        JSONObject jObj = new JSONObject();
        String jsonReq = null;
        try {
            jObj.put("platform", platform);
            jObj.put("campaignId", campaignId);
            jObj.put("authType", "10");
            jsonReq = jObj.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return jsonReq;
    }

    public static String getCardURL() {
        return API_URL.QMERCHANT;
    }

    public static String getCardPaymentURL() {
        return API_URL.CARDTRANSFER;
    }

    public static String getCampaignURL() {
        return API_URL.CAMPAIGN_QCLICK;
    }

    /**
     * Builds the transfer confirmation rows, whose keys and values pair by index: service, source
     * card, amount, destination card and fee. The fee comes from getServiceFees for the transfer
     * service and the parsed amount, and is parsed back to a double; for example, amountToPay
     * "250" sets the amount to 250.0.
     */
    private DetailsForPay getDetailsForPay(String PAN) {

        String amount = amountToPay;
        String amountToPayToService = HelperFunctions.getServiceFees(getContext(), "000009001003", Double.parseDouble(amount));
        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_transfer_from));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.common_transfer_to));
        keys.add(getString(R.string.Pay_serviceFees));


        values.add(getString(R.string.CardTransfer_acc2acc));
        values.add(PAN);
        values.add(amount);
        values.add(merchantCardNumber);
        values.add(amountToPayToService);

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);

        detailsForPay.setAmount(Double.parseDouble(amount));
        detailsForPay.setFees(Double.parseDouble(amountToPayToService));


        return detailsForPay;
    }

    /**
     * Builds four confirmation rows for a merchant payment, using the fee the QR supplied in
     * transactionFees rather than a computed fee; pan is the card number or the wallet identifier,
     * whichever paid.
     */
    private DetailsForPay getDetailsForPayPayment(String pan) {

        String amount = amountToPay;
        String amountToPayToService = feesToPay;
        DetailsForPay detailsForPay = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_pay_using));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.Pay_serviceFees));


        values.add(getString(R.string.title_activity_qclick));
        values.add(pan);
        values.add(amount);
        values.add(amountToPayToService);

        detailsForPay.setKeys(keys);
        detailsForPay.setValues(values);

        detailsForPay.setAmount(Double.parseDouble(amount));
        detailsForPay.setFees(Double.parseDouble(amountToPayToService));

        return detailsForPay;
    }

    /**
     * Handles a payload passed through the activity intent rather than scanned; it is decompressed
     * and must parse to JSON with a uuid, otherwise the English alert is shown.
     */
    private void syberpayQRClicked(String scannedData) {
        // Stop scanning while the passed QR data is handled
        if (mydecoderview != null) {
            mydecoderview.stopCamera();
        }
        JSONObject jsonObj = null;
        // Clears the stored value and the intent data so this fragment does not keep the already
        // handled data.
        this.scannedData = null;
        // The parameter shadows the field, so the field is cleared while the local copy is still
        // decoded below.
        getActivity().getIntent().setData(null);

        try {

            Timber.d("QRData: %s", scannedData);
            String decompressedQR = Encryption.decompressFromString(scannedData);

            jsonObj = new JSONObject(decompressedQR);

            Timber.d("QRCode: %s", jsonObj);
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        if (jsonObj != null && jsonObj.has("uuid")) {
            QRPaymentPopUp(jsonObj);
            // QRPaymentPopUp may have shown ad2 and returned, and ad's buttons only exist once it
            // is shown, so the margins are adjusted only while ad is open.
            if (!ad.isShowing()) return;

            Button btnOK = ad.getButton(AlertDialog.BUTTON_POSITIVE);

            // The cast relies on the dialog's buttons sitting in a LinearLayout-based bar;
            // setMarginStart takes pixels, so each button gets a 10-pixel start margin.
            LinearLayout.LayoutParams ok_layoutParams = (LinearLayout.LayoutParams) btnOK.getLayoutParams();
            ok_layoutParams.setMarginStart(10);
            btnOK.setLayoutParams(ok_layoutParams);

            Button btnCANCEL = ad.getButton(AlertDialog.BUTTON_NEGATIVE);

            LinearLayout.LayoutParams cancel_layoutParams = (LinearLayout.LayoutParams) btnCANCEL.getLayoutParams();
            cancel_layoutParams.setMarginStart(10);
            btnCANCEL.setLayoutParams(cancel_layoutParams);
        } else {
            HelperFunctions.showResponseAlert(getContext(), "Unable to Process QR Request. Please try again");
        }
    }


    /**
     * Shows the localized message from a campaign reply, using responseMessage when present and
     * errorMessage otherwise; a reply that isn't JSON shows nothing, and a missing language key
     * throws JSONException, which is logged with no alert.
     */
    private void showResults(SyberAppResults results) {

        String jsonResults = results.getJsonResults();

        try {

            if (Validation.isValidJSON(jsonResults)) {

                JSONObject jsonObject = new JSONObject(jsonResults);
                SuperApplication superApp = SuperApplication.get();

                if (jsonObject.has("responseMessageEn")) {
                    if (superApp.getLanguage() == 0)
                        HelperFunctions.showResponseAlert(getContext(), jsonObject.getString("responseMessageEn"));
                    else
                        HelperFunctions.showResponseAlert(getContext(), jsonObject.getString("responseMessageAr"));
                } else {
                    if (superApp.getLanguage() == 0)
                        HelperFunctions.showResponseAlert(getContext(), jsonObject.getString("errorMessageEn"));
                    else
                        HelperFunctions.showResponseAlert(getContext(), jsonObject.getString("errorMessageAr"));
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * Labels keyed by response field; both identifier and mobileWalletNumber show the
     * wallet-number label, and merchant_name shows the merchant-card-number label.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> map = new HashMap<>();

        map.put("amount", getResources().getString(R.string.amount));
        map.put("pan", getResources().getString(R.string.cardNumber));
        map.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        map.put("identifier", getResources().getString(R.string.walletNumber));
        map.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        map.put("merchant_name", getResources().getString(R.string.merchant_card_number));

        return map;
    }

    /**
     * Order matters: the intent payload is read first, then the app lock is checked, then either
     * the camera starts or the pending payload is handled, which keeps the camera stopped.
     */
    @Override
    public void onResume()
    {
        try {
            // A URI ending in "?data=abc" gives "abc"; an intent with no data URI throws
            // NullPointerException, which is caught and read as no payload.
            scannedData = getActivity().getIntent().getData().getQueryParameter("data");
        } catch (NullPointerException e) {
            scannedData = null;
        }

        SuperApplication superApp = SuperApplication.get();
        // When the app was marked as in the background, the flag is cleared and the lock
        // confirmation screen opens above this one.
        if (superApp.isAppInBackground()) {
            superApp.setAppInBackground(false);
            Intent check = new Intent(getActivity(), Confirm_AppLock.class);
            startActivity(check);
        }

        // Without permission the request is repeated on each resume, and the camera stays off
        // until a later resume finds it granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        }
        else {
            // onCreateView has built the scanner; this only guards against its absence.
            if (mydecoderview == null) {
                initialize(minflater, mcontainer);
            }

            if (scannedData == null) {
                mydecoderview.startCamera();
            } else {
                syberpayQRClicked(scannedData);
            }
        }

        super.onResume();
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * The camera is stopped only when permission is held; otherwise the permission is requested
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);

        } else {
            // Ensures mydecoderview exists before stopCamera is called; onCreateView has built it.
            if (mydecoderview == null) {
                initialize(minflater, mcontainer);
            }

            mydecoderview.stopCamera();
        }
    }


    /**
     * Also stops the camera on detach, in case no pause came first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mydecoderview != null)
            mydecoderview.stopCamera();

    }

    /**
     * The camera stops first, so each scan is handled once; one of the two dialogs, the campaign
     * request or the handlers of an alert restart it.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        mydecoderview.stopCamera();

        JSONObject scannedQr = new JSONObject();
        //Beep
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
        // No ringtone when the device has no notification sound.
        if (r != null)
            r.play();

        Timber.d("String before validating:::: %s", text);
        // Text that isn't JSON goes straight to the wrong-QR dialog and is never unwrapped.
        if (isJSONValid(text)) {
            try {
                scannedQr = new JSONObject(text);
                Timber.d("Scanned QR: %s", scannedQr);
            } catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }

            // "data" holds a compressed payload, "sppdata" an encoded one
            if (scannedQr.has("data")) {
                try {
                    String compressedData = scannedQr.getString("data");
                    Timber.d("compressedData: %s", compressedData);
                    // If decompression or parsing fails, scannedQr keeps the outer object with
                    // only "data", which has no uuid or flag, so QRPaymentPopUp rejects it as a
                    // wrong QR.
                    String scannedQrCompressed = Encryption.decompressFromString(compressedData);
                    scannedQr = new JSONObject(scannedQrCompressed);
                    Timber.d("QRCode: %s", scannedQr);
                } catch (IOException | JSONException e) {
                    Timber.e(e, e.getMessage());
                }
            }
            else if (scannedQr.has("sppdata")) {
                try {
                    String codedData = scannedQr.getString("sppdata");
                    Timber.d("compressedData: %s", codedData);
                    // Only JSONException is caught around decodeString, so no other exception from
                    // it is handled here.
                    String decodedString = Encryption.decodeString(codedData);
                    scannedQr = new JSONObject(decodedString);
                    Timber.d("QRCode: %s", scannedQr);
                } catch (JSONException e) {
                    Timber.e(e, e.getMessage());
                }
            }
            if (scannedQr.has("campaignName")) { // Means this code is for the campaign
                try {
                    // A campaign payload needs both campaignId and platform before any request is
                    // sent; without either one, the wrong-QR alert is shown.
                    if (scannedQr.has("campaignId") && scannedQr.has("platform")) {
                        campaignId = scannedQr.getString("campaignId");
                        platform = scannedQr.getString("platform");
                        callService();
                    }
                    else {
                        HelperFunctions.showResponseAlert(getContext(), getResources().getString(R.string.QR_wrong_QR));
                    }
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }
            }
            else {
                QRPaymentPopUp(scannedQr);
            }
        } else {
            ad2.setMessage(getResources().getString(R.string.QR_wrong_QR));
            ad2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ad2.show();
        }

        // Button margins are adjusted only when the payload looks like a payment and ad is
        // showing, so its buttons exist.
        if ((scannedQr.has("service") || scannedQr.has("uuid")) && ad.isShowing()) {
            Button btnOK = ad.getButton(AlertDialog.BUTTON_POSITIVE);

            LinearLayout.LayoutParams ok_layoutParams = (LinearLayout.LayoutParams) btnOK.getLayoutParams();
            ok_layoutParams.setMarginStart(10);
            btnOK.setLayoutParams(ok_layoutParams);

            Button btnCANCEL = ad.getButton(AlertDialog.BUTTON_NEGATIVE);

            LinearLayout.LayoutParams cancel_layoutParams = (LinearLayout.LayoutParams) btnCANCEL.getLayoutParams();
            cancel_layoutParams.setMarginStart(10);
            btnCANCEL.setLayoutParams(cancel_layoutParams);
        }

    }

    /**
     * Receives the JSONExchange reply registered under RETURN_INTENT; the results come as the
     * parcelable "syberapp_results" extra.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        final SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        showResults(results);
    }

    /**
     * Starts or stops the camera as the fragment becomes visible or hidden in a pager; the null
     * checks cover calls made before onCreateView has built the scanner.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mydecoderview != null) {
                mydecoderview.startCamera();
            }
        } else {
            if (mydecoderview != null) {
                mydecoderview.stopCamera();
            }
        }
    }
}
