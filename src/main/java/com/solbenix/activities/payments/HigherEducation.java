/*
 * Collects a student's course, form and either a seat number or a name and phone, plus a card or
 * mobile wallet, and starts the Pay activity with a JSON request and a summary to show. onCreate
 * binds the views, fills the course and form spinners from JSON assets through CustomAdapter, and
 * hooks tab 0 to showSudanese and tab 1 to showArab, which set isSudanese, reload the form list
 * and rebind its listener. The spinner listeners write courseId, formId and the amount field,
 * which onClick reads, checks and packs into intent extras according to the checked payment radio.
 * The static HEservices and HEMWservices turn a JSON response into a Bundle, with labels from the
 * static responseResourcesStrings map that onCreate fills as its last step.
 */
package com.solbenix.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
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

import timber.log.Timber;
import com.solbenix.utilities.helpers.ExtrasHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is its own click listener, so the continue button goes to onClick. Its public
 * fields hold the state shared by the spinner listeners, the tab switchers and onClick.
 */
public class HigherEducation extends AppCompatActivity implements OnClickListener {

    public EditText txtsSeatNo;
    public EditText txtsName;
    public EditText txtsPhone;
    public EditText txtsMail;
    public EditText txtAmount;
    public EditText txtCardNumber;
    public EditText txtExpDate;
    public Spinner allCourses;
    public Spinner allForms;
    public LinearLayout HEService;
    public TextInputLayout studentName_layout;
    public TextInputLayout studentPhone_layout;
    public TextInputLayout studentMail_layout;
    public TextInputLayout SeatNo_Layout;
    public TextInputLayout card_expDate_layout;
    /**
     * Index-aligned with the course spinner, so a spinner position reads the matching JSON entry
     * directly. Position 0 is treated as the placeholder row.
     */
    public JSONArray coursesArray;
    /**
     * Course code of the chosen course, or "" while the placeholder at position 0 is selected,
     * which makes the not-empty check in onClick fail.
     */
    public String courseId;
    public final String courseFileName = "HigherEducationCourse.json";
    public final String formFileName = "HigherEducationForm.json";
    public final String formFileNameArab = "HigherEducationFormArab.json";
    /**
     * Index-aligned with whatever adapter allForms currently has. showArab and showSudanese
     * replace it together with that adapter, so the form listener always reads the array that
     * matches the list on screen.
     */
    public JSONArray formsArray;
    /**
     * Form code of the chosen form. It is reset to "" when position 0 is selected and when nothing
     * is selected.
     */
    public String formId;
    /**
     * Read from the card-number field on every continue click, whichever payment radio is checked.
     */
    public String PAN;
    public String walletNo;
    /**
     * Normalized wallet number from Validation.preparePhoneNum. It is set in onClick and again in
     * getMWPartialJSONRequest.
     */
    public String identifier;
    /**
     * Starts true to match the showSudanese call at the end of onCreate. It picks the validation
     * rules, the serviceId in the JSON request and which summary builder onClick uses.
     */
    public Boolean isSudanese = true;
    public ImageView paymentArrowDown;
    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public String expDate;
    /**
     * Static so the static response parsers can reach it. It stays null until onCreate assigns it
     * as its last step.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public SuperApplication superApplication;

    public HigherEducation() {
        // Takes the application singleton while the activity is constructed; onCreate uses it to
        // read the language setting.
        superApplication = SuperApplication.get();
    }

    private String getHigherEducationURL() {
        // Both payment paths send this constant as the "url" extra.
        return API_URL.PAYMENT;
    }

    /**
     * Named by the "method_name" extra on the mobile-wallet path. It passes the raw response and
     * three JSONPath groups (wallet number; amount; fees and timestamp) to the shared parser,
     * together with the label map.
     */
    public static Bundle HEMWservices(SyberAppResults syberAppResults) {
        final String arrpath[] = new String[]{"$.mobileWalletNumber"};
        final String fees_timestampPath[] = new String[]{"$.amount"};
        final String receiptPath[] = new String[]{"$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(), arrpath, fees_timestampPath, receiptPath, responseResourcesStrings);
    }

    /**
     * Named by the "method_name" extra on the card path. It reads receipt and form numbers,
     * student number, seat number and both names under responseData, then amount, fees and
     * timestamp at the top level.
     */
    public static Bundle HEservices(SyberAppResults syberAppResults) {
        final String arrpath[] = new String[]{"$.responseData.receiptNo", "$.responseData.formNo"};
        final String fees_timestampPath[] = new String[]{"$.responseData.studentNo", "$.responseData.studentSeatNo", "$.responseData.arabicName", "$.responseData.englishName"};
        final String receiptPath[] = new String[]{"$.amount", "$.fees", "$.tranTimestamp"};
        return HelperFunctions.parseBundleResultsJSONPath(syberAppResults.getJsonResults(), arrpath, fees_timestampPath, receiptPath, responseResourcesStrings);
    }

    /**
     * Builds the card request: pan, expDate, amount, authType "10" and serviceId at the top level,
     * plus a nested paymentInfo object. It relies on PAN and expDate having been set by onClick
     * first. Any exception is logged and null is returned.
     */
    private String getCardPartialJSONRequest() {
        final String serviceJsonRequest = null;
        try {
            final JSONObject jsonRequest = new JSONObject();
            final JSONObject jsonPaymentInfo = new JSONObject();
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            jsonRequest.put("amount", txtAmount.getText().toString());
            jsonRequest.put("authType", "10");
            jsonPaymentInfo.put("studentName", txtsName.getText().toString());
            jsonPaymentInfo.put("studentPhone", txtsPhone.getText());
            jsonPaymentInfo.put("studentCourseId", courseId);
            jsonPaymentInfo.put("formKind", formId);
            // Only the seat-number tab sends studentSeatNo. The two tabs also differ in serviceId.
            if (isSudanese) {
                jsonPaymentInfo.put("studentSeatNo", txtsSeatNo.getText().toString());
                jsonRequest.put("serviceId", "001003000201");
            } else {
                jsonRequest.put("serviceId", "001003000401");
            }
            jsonRequest.put("paymentInfo", jsonPaymentInfo);
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
            return serviceJsonRequest;
        }

    }

    /**
     * Builds the confirmation summary for the tab without a seat number from two index-aligned
     * lists: six titles, each paired with the message at the same index. The fee comes from
     * getServiceFees for that tab's service id and the parsed amount. onClick only calls this
     * after checkAmount has passed, so the parse gets a value that validation accepted.
     */
    private DetailsForPay getDetailsForPayArab(String paymentIdentifier) {
        String amount = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(this, "001003000401", Double.parseDouble(amount));
        DetailsForPay obj = new DetailsForPay();
        ArrayList<String> listTitles = new ArrayList<>();
        ArrayList<String> listMsg = new ArrayList<>();
        listTitles.add(getString(R.string.Pay_ServiceName));
        listTitles.add(getString(R.string.common_pay_using));
        listTitles.add(getString(R.string.common_phone_number));
        listTitles.add(getString(R.string.common_mohe_student_name));
        listTitles.add(getString(R.string.Pay_Amount));
        listTitles.add(getString(R.string.Pay_serviceFees));
        listMsg.add(getString(R.string.title_activity_higherEducation_arab));
        listMsg.add(paymentIdentifier);
        listMsg.add(txtsPhone.getText().toString());
        listMsg.add(txtsName.getText().toString());
        listMsg.add(amount);
        listMsg.add(serviceFees);
        ExtrasHelper.fillPaymentDetails(obj, listTitles, listMsg, amount, serviceFees);
        return obj;
    }

    /**
     * Summary for the seat-number tab: five title/message pairs (service, pay using, seat number,
     * amount, fees). A non-empty student name is inserted at index 3 in both lists, which shifts
     * amount and fees to indices 4 and 5 and keeps the lists the same length.
     */
    private DetailsForPay getDetailsForPaySudanese(String paymentIdentifier) {
        String amount = txtAmount.getText().toString();
        String serviceFees = HelperFunctions.getServiceFees(this, "001003000201", Double.parseDouble(amount));
        DetailsForPay obj = new DetailsForPay();
        ArrayList<String> listTitles = new ArrayList<>();
        ArrayList<String> listMsg = new ArrayList<>();
        listTitles.add(getString(R.string.Pay_ServiceName));
        listTitles.add(getString(R.string.common_pay_using));
        listTitles.add(getString(R.string.common_mohe_seat_no));
        listTitles.add(getString(R.string.Pay_Amount));
        listTitles.add(getString(R.string.Pay_serviceFees));
        listMsg.add(getString(R.string.title_activity_higherEducation_sudanese));
        listMsg.add(paymentIdentifier);
        listMsg.add(txtsSeatNo.getText().toString());
        listMsg.add(amount);
        listMsg.add(serviceFees);
        if (txtsName != null && !txtsName.getText().toString().isEmpty()) {
            listTitles.add(3, getString(R.string.common_mohe_student_name));
            listMsg.add(3, txtsName.getText().toString());
        }
        ExtrasHelper.fillPaymentDetails(obj, listTitles, listMsg, amount, serviceFees);
        return obj;
    }

    /**
     * Builds the wallet request without pan or expDate. As a side effect it refreshes walletNo and
     * identifier from the card-number field. The student phone is normalized with preparePhoneNum,
     * and mobileWalletNumber is the full form of identifier. On any exception it logs the error
     * and returns null.
     */
    private String getMWPartialJSONRequest() {
        final String serviceJsonRequest = null;
        try {
            final JSONObject jsonRequest = new JSONObject();
            final JSONObject jsonPaymentInfo = new JSONObject();
            walletNo = txtCardNumber.getText().toString();
            identifier = Validation.preparePhoneNum(walletNo);
            jsonRequest.put("amount", txtAmount.getText().toString());
            jsonRequest.put("authType", "10");
            jsonPaymentInfo.put("studentName", txtsName.getText().toString());
            jsonPaymentInfo.put("studentPhone", Validation.preparePhoneNum(txtsPhone.getText().toString()));
            jsonPaymentInfo.put("studentCourseId", courseId);
            jsonPaymentInfo.put("formKind", formId);
            if (isSudanese) {
                jsonPaymentInfo.put("studentSeatNo", txtsSeatNo.getText().toString());
                jsonRequest.put("serviceId", "001003000201");
            } else {
                jsonRequest.put("serviceId", "001003000401");
            }
            jsonRequest.put("paymentInfo", jsonPaymentInfo);
            jsonRequest.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
            return serviceJsonRequest;
        }

    }

    /**
     * Maps each response leaf name used in the JSONPath arrays of HEservices and HEMWservices to a
     * localized label. The local map shadows the static field, and onCreate stores the returned
     * map into that field.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseResourcesStrings = new HashMap<>();
        responseResourcesStrings.put("receiptNo", getResources().getString(R.string.Pay_receiptNoHE));
        responseResourcesStrings.put("arabicName", getResources().getString(R.string.Pay_nameHE));
        responseResourcesStrings.put("formNo", getResources().getString(R.string.Pay_formNoHE));
        responseResourcesStrings.put("englishName", getResources().getString(R.string.Pay_HE_name_english));
        responseResourcesStrings.put("studentNo", getResources().getString(R.string.Pay_studentNoHE));
        responseResourcesStrings.put("studentSeatNo", getResources().getString(R.string.higherEducation_sSeatNo));
        responseResourcesStrings.put("amount", getResources().getString(R.string.amount));
        responseResourcesStrings.put("fees", getResources().getString(R.string.common_fees));
        responseResourcesStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseResourcesStrings.put("mobileWalletNumber", getResources().getString(R.string.walletNumber));
        return responseResourcesStrings;
    }

    /**
     * Switches the form to the tab without a seat number. It hides the seat number, reloads the
     * payment sources for the checked radio, loads the forms asset for this tab into a fresh
     * adapter and listener, and moves both spinners to the placeholder row.
     */
    private void showArab() {
        HEService.setVisibility(View.VISIBLE);
        txtsSeatNo.setVisibility(View.GONE);
        txtsName.setFocusable(true);
        // The saved cards are loaded when the card radio is checked; otherwise the saved wallets
        // are loaded into the same field.
        if (radioPanPayment.isChecked())
            GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        else
            GetEntities.getMobileWallets(this, txtCardNumber);
        studentName_layout.setHint(getResources().getString(R.string.higherEducation_sName_Arab));
        studentPhone_layout.setHint(getResources().getString(R.string.higherEducation_sPhone_arab));
        studentMail_layout.setHint(getResources().getString(R.string.higherEducation_sMail));
        HEService.setVisibility(View.VISIBLE);
        txtsSeatNo.setVisibility(View.GONE);
        txtsName.setFocusable(true);
        SeatNo_Layout.setVisibility(View.GONE);
        // From here on, onClick requires name and phone instead of a seat number, and the JSON
        // request uses this tab's serviceId.
        isSudanese = false;
        allCourses.clearFocus();
        allForms.clearFocus();
        List<String> dates = new ArrayList<>();
        try {
            // If loading or parsing fails, the error is logged and the spinner shows whatever
            // names were collected before the failure.
            JSONObject jObj = HelperFunctions.loadJSONFromAsset(this, formFileNameArab);
            formsArray = jObj.getJSONArray("content");
            // one display name per form, in the app's language
            SuperApplication superApplication = SuperApplication.get();
            for (int i = 0; i < formsArray.length(); i++) {
                JSONObject c = formsArray.getJSONObject(i);
                // A language value of 0 selects the English name; any other value selects the
                // Arabic name.
                String date = (superApplication.getLanguage() == 0) ?
                        c.getString("formNameEn") :
                        c.getString("formNameAr");

                dates.add(date);
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        HigherEducation.CustomAdapter customAdapter = new HigherEducation.CustomAdapter(this, R.layout.whilte_background_spinner_item, dates);
        customAdapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        // Position 0 acts as a placeholder prompt. Hiding it in the drop-down stops it from being
        // picked again from the list.
        customAdapter.setItemToHide(0);
        allForms.setAdapter(customAdapter);

        allForms.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the form at the spinner position from formsArray. A real row sets
                    // formId and copies its amount into the amount field; the placeholder clears
                    // formId.
                    JSONObject form = formsArray.getJSONObject(position);
                    String amount = form.getString("amount");
                    if (position != 0) {
                        formId = form.getString("formCode");
                        txtAmount.setText(amount);
                    } else
                        formId = "";
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Moves both spinners back to the placeholder row at position 0.
        allCourses.setSelection(0);
        allForms.setSelection(0);
    }

    /**
     * Switches the form to the seat-number tab. It mirrors showArab but shows the seat-number
     * field, uses the default forms asset and sets isSudanese to true.
     */
    private void showSudanese() {
        HEService.setVisibility(View.VISIBLE);
        txtsSeatNo.setVisibility(View.VISIBLE);
        txtsSeatNo.setFocusable(true);
        studentName_layout.setHint(getResources().getString(R.string.higherEducation_sName));
        studentPhone_layout.setHint(getResources().getString(R.string.higherEducation_sPhone));
        studentMail_layout.setHint(getResources().getString(R.string.higherEducation_sMail));
        HEService.setVisibility(View.VISIBLE);
        txtsSeatNo.setVisibility(View.VISIBLE);
        txtsSeatNo.setFocusable(true);
        SeatNo_Layout.setVisibility(View.VISIBLE);

        if (radioPanPayment.isChecked())
            GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        else
            GetEntities.getMobileWallets(this, txtCardNumber);
        // From here on, onClick requires the seat number and skips the name and phone checks.
        isSudanese = true;
        List<String> dates = new ArrayList<>();
        try {
            JSONObject jObj = HelperFunctions.loadJSONFromAsset(this, formFileName);
            formsArray = jObj.getJSONArray("content");
            // one display name per form, in the app's language
            SuperApplication superApplication = SuperApplication.get();
            for (int i = 0; i < formsArray.length(); i++) {
                JSONObject c = formsArray.getJSONObject(i);
                String date = (superApplication.getLanguage() == 0) ?
                        c.getString("formNameEn") :
                        c.getString("formNameAr");

                dates.add(date);
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        // A new adapter replaces the current one, with the placeholder at position 0 hidden from
        // the drop-down.
        HigherEducation.CustomAdapter adapter = new HigherEducation.CustomAdapter(this, R.layout.whilte_background_spinner_item, dates);
        adapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        adapter.setItemToHide(0);
        allForms.setAdapter(adapter);
        allForms.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Same mapping as in showArab: a real row sets formId and the amount, and the
                    // placeholder clears formId.
                    JSONObject form = formsArray.getJSONObject(position);
                    String amount = form.getString("amount");
                    if (position != 0) {
                        formId = form.getString("formCode");
                        txtAmount.setText(amount);
                    } else
                        formId = "";
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        allCourses.setSelection(0);
        allForms.setSelection(0);
    }

    /**
     * Checks, in order, course, form, student name, a single phone number, amount and card. It
     * returns false at the first check that fails.
     */
    private boolean validArabForm() {
        if (!Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty))
            return false;
        if (!Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty))
            return false;
        if (!Validation.checkNotEmpty(this, txtsName.getText().toString(), R.string.higherEducation_validation_sName_empty))
            return false;
        if (!Validation.checkSinglePhone(this, txtsPhone.getText().toString()))
            return false;
        if (!Validation.checkAmount(this, txtAmount.getText().toString()))
            return false;
        if (!Validation.checkCard(this, PAN))
            return false;
        return true;
    }

    /**
     * Checks, in order, seat number, course, form, amount, card and expiry date. It returns false
     * at the first check that fails. The card path in onClick uses it for the seat-number tab.
     */
    private boolean validSudaneseForm() {
        if (!Validation.checkNotEmpty(this, txtsSeatNo.getText().toString(), R.string.higherEducation_validation_sSeatNo_empty))
            return false;
        if (!Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty))
            return false;

        if (!Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty))
            return false;
        if (!Validation.checkAmount(this, txtAmount.getText().toString()))
            return false;
        if (!Validation.checkCard(this, PAN))
            return false;
        if (!Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation))
            return false;
        return true;
    }

    /**
     * Only the continue button is handled. It runs shared checks, then builds a Pay intent for the
     * checked payment radio, and starts it only if a summary was attached.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_button) {
            // Both values are captured before validation because validSudaneseForm, the summary
            // builders and getCardPartialJSONRequest read the fields rather than the views.
            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            // These early checks return before any intent is built. The name and phone checks run
            // only on the tab without a seat number.
            if (!Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty))
                return;
            if (!Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty))
                return;
            if (isSudanese && !Validation.checkNotEmpty(this, txtsSeatNo.getText().toString(), R.string.higherEducation_validation_sSeatNo_empty))
                return;
            if ((!isSudanese) && !Validation.checkNotEmpty(this, txtsName.getText().toString(), R.string.higherEducation_validation_sName_empty))
                return;
            if ((!isSudanese) && !Validation.checkNotEmpty(this, txtsPhone.getText().toString(), R.string.validation_cash_in_phone_empty))
                return;
            if ((!isSudanese) && !Validation.checkSinglePhone(this, txtsPhone.getText().toString()))
                return;
            // If validation inside this branch fails, the intent is built without the "details"
            // extra and not started.
            if (radioPanPayment.isChecked()) {
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing Pay instance, so
                // that instance is brought to the front instead of a second copy being stacked.
                Intent intent = new Intent(this, Pay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isSudanese) {
                    // The summary is built only after the full seat-number check passes, which
                    // also guarantees a numeric amount for the fee calculation.
                    if (validSudaneseForm()) {
                        intent.putExtra("HigherEducationServiceType", "sudanese");
                        intent.putExtra("sSeatNo", txtsSeatNo.getText().toString());
                        intent.putExtra("details", getDetailsForPaySudanese(PAN));
                    }
                } else {
                    // Same checks as validArabForm, inlined. The expiry date is not among them.
                    if (Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty)
                            && Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty)
                            && Validation.checkNotEmpty(this, txtsName.getText().toString(), R.string.higherEducation_validation_sName_empty)
                            && Validation.checkSinglePhone(this, txtsPhone.getText().toString())
                            && Validation.checkAmount(this, txtAmount.getText().toString())
                            && Validation.checkCard(this, PAN)) {
                        intent.putExtra("HigherEducationServiceType", "arab");
                        intent.putExtra("details", getDetailsForPayArab(PAN));
                    }
                }
                // These extras are added on every card click, but the intent only goes out if
                // "details" was attached above.
                intent.putExtra("method", "HEservices");
                intent.putExtra("pan", PAN);
                intent.putExtra("expDate", expDate);
                intent.putExtra("activity", "HigherEducation");
                intent.putExtra("amount", txtAmount.getText().toString());
                intent.putExtra("sName", txtsName.getText().toString());
                intent.putExtra("sPhone", txtsPhone.getText().toString());
                intent.putExtra("sMail", txtsMail.getText().toString());
                intent.putExtra("courseId", courseId);
                intent.putExtra("formId", formId);
                intent.putExtra("ServiceType", "payment");
                intent.putExtra("serviceMethodType", "cardPayment");
                intent.putExtra("identifier", PAN);
                intent.putExtra("serviceId", "001003000201");
                intent.putExtra("title", getResources().getString(R.string.title_activity_higherEducation));
                intent.putExtra("payment_method", 1);
                intent.putExtra("url", getHigherEducationURL());
                // Hands ExtrasHelper the card request JSON and this class, with the keys
                // json_request and class_name.
                ExtrasHelper.putJsonRequestExtra(intent, "json_request",
                        getCardPartialJSONRequest(), HigherEducation.class, "class_name");
                // Names the static parser HEservices for the card path.
                intent.putExtra("method_name", "HEservices");
                // The presence of "details" is the only signal that validation passed in the
                // branch above.
                if (intent.hasExtra("details")) startActivity(intent);

            } else if (radioMobilePayment.isChecked()) {
                // The wallet number is normalized before the intent is built, because the summary
                // and several extras use its full form.
                walletNo = txtCardNumber.getText().toString();
                identifier = Validation.preparePhoneNum(walletNo);
                Intent intent = new Intent(this, Pay.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isSudanese) {
                    // The seat-number wallet path validates the wallet with checkMobileWallet
                    // instead of checkCard, and does not check an expiry date.
                    if (Validation.checkNotEmpty(this, txtsSeatNo.getText().toString(), R.string.higherEducation_validation_sSeatNo_empty)
                            && Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty)
                            && Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty)
                            && Validation.checkAmount(this, txtAmount.getText().toString())
                            && Validation.checkMobileWallet(this, txtCardNumber.getText().toString())) {
                        intent.putExtra("HigherEducationServiceType", "sudanese");
                        intent.putExtra("sSeatNo", txtsSeatNo.getText().toString());
                        intent.putExtra("details", getDetailsForPaySudanese(HelperFunctions.getFullMobileNumber(identifier)));
                    }
                } else {
                    if (Validation.checkNotEmpty(this, courseId, R.string.higherEducation_validation_course_empty)
                            && Validation.checkNotEmpty(this, formId, R.string.higherEducation_validation_form_empty)
                            && Validation.checkNotEmpty(this, txtsName.getText().toString(), R.string.higherEducation_validation_sName_empty)
                            && Validation.checkSinglePhone(this, txtsPhone.getText().toString())
                            && Validation.checkAmount(this, txtAmount.getText().toString())
                            && Validation.checkMobileWallet(this, txtCardNumber.getText().toString())) {
                        // Computed once here and passed to the summary as the "pay using" entry.
                        String fullMobileNumber = HelperFunctions.getFullMobileNumber(identifier);
                        intent.putExtra("HigherEducationServiceType", "arab");
                        intent.putExtra("details", getDetailsForPayArab(fullMobileNumber));
                    }
                }
                intent.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                intent.putExtra("method", "HEservices");
                intent.putExtra("activity", "HigherEducation");
                intent.putExtra("amount", txtAmount.getText().toString());
                intent.putExtra("sName", txtsName.getText().toString());
                intent.putExtra("sPhone", txtsPhone.getText().toString());
                intent.putExtra("sMail", txtsMail.getText().toString());
                intent.putExtra("courseId", courseId);
                intent.putExtra("formId", formId);
                intent.putExtra("ServiceType", "payment");
                intent.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                intent.putExtra("serviceId", "001003000201");
                intent.putExtra("title", getResources().getString(R.string.title_activity_higherEducation));
                // The value is 2 on the wallet path and 1 on the card path.
                intent.putExtra("payment_method", 2);
                intent.putExtra("url", getHigherEducationURL());
                ExtrasHelper.putJsonRequestExtra(intent, "json_request",
                        getMWPartialJSONRequest(), HigherEducation.class, "class_name");
                // Points the response parser at HEMWservices, which reads the top-level
                // mobileWalletNumber instead of the responseData fields.
                intent.putExtra("method_name", "HEMWservices");
                // As on the card path, the activity is started only when validation attached the
                // summary.
                if (intent.hasExtra("details")) startActivity(intent);

            } else {
                // Reached only when neither payment radio is checked.
                HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_higher_education);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle(getResources().getString(R.string.title_activity_higherEducation));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        myToolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        txtsSeatNo = (EditText) findViewById(R.id.SeatNo);
        studentName_layout = (TextInputLayout) findViewById(R.id.studentName_layout);
        txtsName = (EditText) findViewById(R.id.studentName);
        SeatNo_Layout = (TextInputLayout) findViewById(R.id.SeatNo_Layout);
        txtsSeatNo = (EditText) findViewById(R.id.SeatNo);
        studentPhone_layout = (TextInputLayout) findViewById(R.id.studentPhone_layout);
        txtsPhone = (EditText) findViewById(R.id.studentPhone);
        ImageView imgViewArrowDown = (ImageView) findViewById(R.id.arrowdown);
        paymentArrowDown = (ImageView) findViewById(R.id.payment_arrowdown);
        paymentArrowDown.setVisibility(View.VISIBLE);

        studentMail_layout = (TextInputLayout) findViewById(R.id.studentMail_layout);
        txtsMail = (EditText) findViewById(R.id.studentMail);
        TextInputLayout amountLayout = (TextInputLayout) findViewById(R.id.amount_layout);
        txtAmount = (EditText) findViewById(R.id.amount);
        txtAmount.setEnabled(true);
        HEService = (LinearLayout) findViewById(R.id.HEService);
        allCourses = (Spinner) findViewById(R.id.CoursesList);
        allForms = (Spinner) findViewById(R.id.FormsList);
        Button btn = (Button) findViewById(R.id.continue_button);
        btn.setOnClickListener(this);

        ImageView help = (ImageView) findViewById(R.id.help);
        TextInputLayout layoutPaymentMethod = findViewById(R.id.paymentMethod_layout);
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);
        // The card radio starts checked, which is why the saved cards, not the wallets, are loaded
        // a few lines below.
        radioPanPayment.setChecked(true);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout = findViewById(R.id.card_expDate_layout);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtExpDate = (EditText) findViewById(R.id.edit_card_expDate);
        layoutPaymentMethod.setVisibility(View.VISIBLE);
        GetEntities.getPANs(this, txtCardNumber, txtExpDate);
        // The arrow next to the payment field reloads the saved cards together with their expiry
        // dates.
        paymentArrowDown.setOnClickListener(v -> {
            GetEntities.loadCards(this, txtCardNumber, txtExpDate);
        });

        // Passes both radios, the payment views and the card-number and wallet-number labels to
        // the shared helper that manages the payment field.
        HelperFunctions.showAllFields(this, radioPanPayment, radioMobilePayment, paymentArrowDown, layoutPaymentMethod, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber), getResources().getString(R.string.walletNumber));

        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the expiry date is entered only
        // through the calendar opened on click or focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(v -> {
            HelperFunctions.showCalender(this, txtExpDate);
        });

        // Covers the case where the first tap only gives the field focus and does not deliver a
        // click.
        txtExpDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                HelperFunctions.showCalender(this, txtExpDate);
            }
        });

        SeatNo_Layout.setHint(getResources().getString(R.string.higherEducation_sSeatNo));
        amountLayout.setHint(getResources().getString(R.string.amount));

        List<String> dates = new ArrayList<>();
        try {

            // A failure to read or parse the courses asset is logged, and the spinner gets only
            // the names collected before the failure.
            JSONObject jObj = HelperFunctions.loadJSONFromAsset(this, courseFileName);
            coursesArray = jObj.getJSONArray("content");

            // one display name per course, in the app's language
            for (int i = 0; i < coursesArray.length(); i++) {
                JSONObject c = coursesArray.getJSONObject(i);
                String date = (superApplication.getLanguage() == 0) ?
                        c.getString("courseNameEn") :
                        c.getString("courseNameAr");

                dates.add(date);
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        CustomAdapter adapter = new CustomAdapter(this, R.layout.whilte_background_spinner_item, dates);
        adapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        allCourses.setAdapter(adapter);
        // Hides the placeholder course at position 0 from the drop-down list.
        adapter.setItemToHide(0);

        allCourses.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // courseId is set from the JSON entry at the same index; the placeholder at
                    // position 0 clears it.
                    JSONObject course = coursesArray.getJSONObject(position);
                    if (position != 0)
                        courseId = course.getString("courseCode");
                    else
                        courseId = "";
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        List<String> formsNames = new ArrayList<>();

        try {
            // The initial form list comes from the seat-number forms asset. showSudanese at the
            // end of onCreate replaces this adapter and listener.
            JSONObject jsObject = HelperFunctions.loadJSONFromAsset(this, formFileName);
            formsArray = jsObject.getJSONArray("content");
            // one display name per form, in the app's language
            for (int i = 0; i < formsArray.length(); i++) {
                JSONObject c = formsArray.getJSONObject(i);
                String date = (superApplication.getLanguage() == 0) ?
                        c.getString("formNameEn") :
                        c.getString("formNameAr");
                formsNames.add(date);
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        ArrayAdapter<String> formAdapter = new HigherEducation.CustomAdapter(this, R.layout.whilte_background_spinner_item, formsNames);
        formAdapter.setDropDownViewResource(R.layout.whilte_background_spinner_item);
        allCourses.setAdapter(adapter);
        adapter.setItemToHide(0);

        allForms.setAdapter(formAdapter);

        allForms.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // This listener checks the position before reading the JSON, so the
                    // placeholder never touches the form's fields.
                    if (position != 0) {
                        JSONObject form = formsArray.getJSONObject(position);
                        String amount = form.getString("amount");
                        formId = form.getString("formCode");
                        txtAmount.setText(amount);
                    } else
                        formId = "";
                } catch (Exception ex) {
                    Timber.e(ex, ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Clearing formId here makes the form check in onClick fail when the spinner has
                // no selection.
                formId = "";
            }
        });
        imgViewArrowDown.setOnClickListener(v -> {
            // Fills the student phone field from the phones that GetEntities loads.
            GetEntities.loadPhones(this, txtsPhone);
        });
        help.setOnClickListener(v -> {
            HelpMessages msg = new HelpMessages();
            // Shows the help alert for the seat-number service id on either tab.
            msg.showAlert(this, getResources().getString(R.string.help_closeBTN), "001003000201");
        });
        TabLayout services = (TabLayout) findViewById(R.id.services);
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Tab 0 selects the seat-number layout and tab 1 the other layout; any other tab
                // position is ignored. Reselecting a tab does nothing.
                switch (pos) {
                    case 0: {
                        showSudanese();
                        break;
                    }
                    case 1: {
                        showArab();
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        services.addOnTabSelectedListener(listener);
        // Applied directly so the initial layout, the isSudanese flag and the forms list match tab
        // 0 without waiting for a tab event.
        showSudanese();
        // Assigned last; until this runs, HEservices and HEMWservices receive a null label map.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner adapter that hides one position in the drop-down and draws the closed spinner's text
     * in white. The activity uses it to hide the placeholder at position 0 of both lists.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        /**
         * An int defaults to 0, so position 0 is hidden even before setItemToHide is called.
         */
        public int hideItemPostion;
        /**
         * Keeps a reference to the list passed to the constructor.
         */
        public List<String> dates;

        public CustomAdapter(Context context, int txtViewResourceId, List<String> objects) {
            super(context, txtViewResourceId, objects);
            this.dates = objects;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            View vw;
            if (position == hideItemPostion) {
                TextView txtVw = new TextView(getContext());
                vw = (View) txtVw;
                txtVw.setVisibility(View.GONE);
                txtVw.setHeight(0);
                vw.setVisibility(View.GONE);
            } else {
                vw = super.getDropDownView(position, null, prnt);

            }
            return vw;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            // The cast assumes the item layout's root view is a TextView.
            TextView view = (TextView) super.getView(pos, cnvtView, prnt);
            view.setTextColor(Color.WHITE);
            return view;
        }

        public void setItemToHide(int itemPostion) {
            // Only one position can be hidden; a later call replaces the earlier one.
            hideItemPostion = itemPostion;
        }
    }

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            Intent i = new Intent(this, Confirm_AppLock.class);
            startActivity(i);
        }
        super.onResume();
    }
}
