package com.solbenix.utilities.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.entities.AddCard;
import com.solbenix.activities.entities.AddMeter;
import com.solbenix.activities.entities.AddPhone;
import com.solbenix.activities.entities.AddPhoneWallet;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.ProfileManagementDateListener;
import com.solbenix.activities.map.TrackGPS;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.Reminder;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.BeneficiaryCard;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.CappedFeesStep;
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.beans.PhoneWallet;
import com.solbenix.utilities.beans.ServiceFees;
import com.solbenix.utilities.beans.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Static helpers shared by the screens: alerts, the payment-method fields, result parsing, phone
 * number forms, fees, assets and small formatting jobs.
 */
public class HelperFunctions {

    /**
     * One player serves the whole app, so a new sound stops the last one.
     */
    private static MediaPlayer mediaPlayer;

    //region Dialogs

    /**
     * Shows the message with an OK button. A context that is not an activity cannot hold a
     * dialog, so the message is shown as a toast instead.
     */
    public static void showResponseAlert(Context context, String message) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.general_ok), null)
                .show();
    }

    /**
     * Picks the message of the app's language and adds the error code, e.g. "Wrong PIN ( 55 )".
     */
    public static void showResponseAlertBilingual(Context context, String messageEn, String messageAr, String code) {
        // Language 0 is English; any other value takes messageAr.
        String message = SuperApplication.get().getLanguage() == 0 ? messageEn : messageAr;
        showResponseAlert(context, message + " ( " + code + " )");
    }

    public static void showChoiceDialog(Context context, String title, String message,
                                        String yesText, DialogInterface.OnClickListener yesListener,
                                        String noText, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, noListener)
                .show();
    }

    /**
     * Tells that nothing of a kind is saved and offers its add screen: type 1 cards, 2 phones,
     * 3 meters, 4 mobile wallets.
     */
    public static void showEmptyEntitiesAlert(final Activity activity, String message, final int type) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.helpers_add), (dialog, which) -> {
                    // Any other type, 1 included, opens AddCard.
                    Class<?> addScreen = type == 2 ? AddPhone.class
                            : type == 3 ? AddMeter.class
                            : type == 4 ? AddPhoneWallet.class
                            : AddCard.class;
                    activity.startActivity(new Intent(activity, addScreen));
                })
                .setNegativeButton(activity.getString(R.string.helpers_cancel), null)
                .show();
    }

    /**
     * Card expiry picker; writes the date as MM/YY into the field.
     */
    public static void showCalender(Context context, EditText txtDate) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date.
        new DatePickerDialog(context, new ProfileManagementDateListener(txtDate),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //endregion

    //region Payment method fields

    /**
     * Card mode: the number and expiry fields, the arrow opening the saved cards, and the default
     * card filled in. The layouts are set before the texts so the screens' text watchers have the
     * last word on the expiry field.
     */
    public static void showPanFields(final Activity activity, RadioButton radioPan, ImageView arrow,
                                     TextInputLayout methodLayout, TextInputLayout expDateLayout,
                                     final EditText txtCardNumber, final EditText txtExpDate, String cardHint) {
        radioPan.setChecked(true);
        methodLayout.setVisibility(View.VISIBLE);
        methodLayout.setHint(cardHint);
        expDateLayout.setVisibility(View.VISIBLE);
        // Some screens hide the field itself at start; the layout alone decides from here on.
        txtExpDate.setVisibility(View.VISIBLE);
        txtCardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The fields are cleared before getPANs, which then fills in the default card. The other
        // order would wipe the default out.
        txtCardNumber.setText("");
        txtExpDate.setText("");
        arrow.setVisibility(View.VISIBLE);
        // This replaces the arrow's earlier listener, so switching modes never leaves two
        // listeners.
        arrow.setOnClickListener(view -> GetEntities.loadCards(activity, txtCardNumber, txtExpDate));
        GetEntities.getPANs(activity, txtCardNumber, txtExpDate);
    }

    /**
     * Wallet mode: one number field, no expiry, the arrow opening the saved wallets, and the
     * default wallet filled in.
     */
    public static void showMobileWalletFields(final Activity activity, RadioButton radioMobile, ImageView arrow,
                                              TextInputLayout methodLayout, TextInputLayout expDateLayout,
                                              final EditText txtWalletNumber, String walletHint) {
        radioMobile.setChecked(true);
        methodLayout.setVisibility(View.VISIBLE);
        methodLayout.setHint(walletHint);
        // GONE rather than INVISIBLE, so the expiry field takes no room.
        expDateLayout.setVisibility(View.GONE);
        // A wallet number gets the phone keypad; card mode sets the field back to digits.
        txtWalletNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        txtWalletNumber.setText("");
        arrow.setVisibility(View.VISIBLE);
        arrow.setOnClickListener(view -> GetEntities.loadMobileWallets(activity, txtWalletNumber));
        // Filled after the text is cleared, as in card mode.
        GetEntities.getMobileWallets(activity, txtWalletNumber);
    }

    /**
     * Both radios shown and wired to switch the mode; the card mode comes first.
     */
    public static void showAllFields(final Activity activity, final RadioButton radioPan, final RadioButton radioMobile,
                                     final ImageView arrow, final TextInputLayout methodLayout,
                                     final TextInputLayout expDateLayout, final EditText txtNumber,
                                     final EditText txtExpDate, final String cardHint, final String walletHint) {
        radioPan.setVisibility(View.VISIBLE);
        radioMobile.setVisibility(View.VISIBLE);
        // Only the radio turning checked acts; the call for the one turning unchecked is ignored.
        radioPan.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked)
                showPanFields(activity, radioPan, arrow, methodLayout, expDateLayout, txtNumber, txtExpDate, cardHint);
        });
        radioMobile.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked)
                showMobileWalletFields(activity, radioMobile, arrow, methodLayout, expDateLayout, txtNumber, walletHint);
        });
        showPanFields(activity, radioPan, arrow, methodLayout, expDateLayout, txtNumber, txtExpDate, cardHint);
    }

    //endregion

    //region Results

    /**
     * Reads "$.a.b" paths from the JSON reply into the bundle the result screen shows: sections
     * "vip1", "vip2" and "standrad" hold label → value (the label is labels.get(last path name),
     * else that name; missing paths are left out), "common" holds the reply's serviceId and
     * "outer" is empty. A reply with an errorCode, or one that is not JSON, gives the error form
     * instead: error="true", error_code, error_message_en, error_message_ar.
     */
    public static Bundle parseBundleResultsJSONPath(String json, String[] vip1Paths, String[] vip2Paths,
                                                    String[] standardPaths, HashMap<String, String> labels) {
        Bundle bundle = new Bundle();
        JSONObject reply;
        try {
            reply = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Timber.e(e, "Reply is not JSON: %s", json);
            String message = SuperApplication.getContext().getString(R.string.common_generic_error);
            // The generic message fills both languages.
            bundle.putString("error", "true");
            bundle.putString("error_code", "990");
            bundle.putString("error_message_en", message);
            bundle.putString("error_message_ar", message);
            return bundle;
        }
        // Any errorCode key marks an error, whatever its value, and then no sections are read.
        if (reply.has("errorCode")) {
            bundle.putString("error", "true");
            bundle.putString("error_code", reply.optString("errorCode"));
            bundle.putString("error_message_en", reply.optString("errorMessageEn"));
            bundle.putString("error_message_ar", reply.optString("errorMessageAr"));
            return bundle;
        }
        bundle.putBundle("vip1", readPaths(reply, vip1Paths, labels));
        bundle.putBundle("vip2", readPaths(reply, vip2Paths, labels));
        // Readers find this section under the key "standrad", spelled as here.
        bundle.putBundle("standrad", readPaths(reply, standardPaths, labels));
        Bundle common = new Bundle();
        common.putString("serviceId", reply.optString("serviceId"));
        bundle.putBundle("common", common);
        bundle.putBundle("outer", new Bundle());
        return bundle;
    }

    /**
     * Builds one section: paths with no value are skipped, and values are stored as text under
     * their label.
     */
    private static Bundle readPaths(JSONObject reply, String[] paths, HashMap<String, String> labels) {
        Bundle section = new Bundle();
        if (paths == null) return section;
        for (String path : paths) {
            // "$.responseData.amount" gives ["responseData", "amount"], "$pan" gives ["pan"], and
            // "$" gives [""], which is skipped below.
            String[] names = path.replaceFirst("^\\$\\.?", "").split("\\.");
            String name = names[names.length - 1];
            if (name.isEmpty()) continue;
            Object value = reply;
            for (String step : names) {
                // A nested object may also arrive as a string holding its JSON.
                if (value instanceof String && ((String) value).trim().startsWith("{")) {
                    try {
                        value = new JSONObject((String) value);
                    } catch (JSONException e) {
                        // A string that starts with "{" but does not parse ends the path as
                        // missing.
                        value = null;
                    }
                }
                // A step on anything but an object (a number, an array or nothing) makes the whole
                // path missing.
                value = value instanceof JSONObject ? ((JSONObject) value).opt(step) : null;
            }
            // A JSON null is left out like a missing path.
            if (value == null || value == JSONObject.NULL) continue;
            String label = labels == null ? null : labels.get(name);
            // Two paths with the same label keep the later value. Numbers and objects go in as
            // their text, e.g. 1500 as "1500".
            section.putString(label != null ? label : name, String.valueOf(value));
        }
        return section;
    }

    /**
     * Canar inquiry: parses the reply, sets the payment service id in "common" so the result
     * screen offers to pay, and opens the result screen.
     */
    public static void perpareInquiryToPayment(SyberAppResults results, String className,
                                               HashMap<String, String> labels, String payServiceId) {
        Bundle bundle = parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.responseData.customerName"},
                // 4G replies hold accountKey and amount, 3G replies the rest; a field not in the reply is left out.
                new String[]{"$.responseData.accountKey", "$.customerRef", "$.responseData.amount", "$.responseData.totalAmount",
                        "$.responseData.unBilled", "$.responseData.lastBillDate", "$.responseData.contrno"},
                new String[]{"$.pan", "$.tranTimestamp"},
                labels);
        // Error bundles have no "common", so they go on without a service id.
        if (bundle.containsKey("common")) {
            bundle.getBundle("common").putString("serviceId", payServiceId);
        }
        results.setProcessedResults(bundle);
        results.setClassName(className);

        Context context = SuperApplication.getContext();
        Intent intent = new Intent(context, PayResultActivity.class);
        // This flag is needed because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_pay", true);
        intent.putExtra("class_name", className);
        intent.putExtra("syberapp_results", results);
        context.startActivity(intent);
    }

    /**
     * Shows the details as key/value rows; both lists must be of the same length. Returns the
     * rows as "key : value" lines.
     */
    public static String getDetailsFromParcelable(Context context, ListView detailsList, DetailsForPay details) {
        StringBuilder text = new StringBuilder();
        List<String> keys = details.getKeys();
        List<String> values = details.getValues();
        // Unequal lists fill no rows and give the generic error text.
        if (keys.size() != values.size()) {
            Timber.e("Invalid Details Parcelable Received: %s", details);
            return context.getString(R.string.common_generic_error);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            text.append(keys.get(i)).append(" : ").append(values.get(i)).append("\n");
            Map<String, String> row = new HashMap<>();
            // The "" + turns a null key or value into "null" rather than failing.
            row.put("key", "" + keys.get(i));
            row.put("value", "" + values.get(i));
            rows.add(row);
        }
        detailsList.setAdapter(new SimpleAdapter(context, rows, R.layout.pay_detailes_view,
                new String[]{"key", "value"}, new int[]{R.id.txt_key, R.id.txt_value}));
        return text.toString();
    }

    //endregion

    //region Formatting

    /**
     * The national part of a Sudanese mobile number (9 digits), from 0XXXXXXXXX, XXXXXXXXX,
     * 249XXXXXXXXX, +249… or 00249…; null when it is none of these.
     */
    private static String nationalNumber(String number) {
        if (number == null) return null;
        // Spaces, "+", dashes and other non-digits are dropped first.
        String digits = number.replaceAll("[^0-9]", "");
        // "00249912345678" becomes "249912345678", which the 12-digit rule then reads.
        if (digits.startsWith("00249")) digits = digits.substring(2);
        // "249912345678" gives "912345678", and "0912345678" gives the same.
        if (digits.length() == 12 && digits.startsWith("249")) return digits.substring(3);
        if (digits.length() == 10 && digits.startsWith("0")) return digits.substring(1);
        // Any other length, or a 12-digit number not starting with 249, gives null.
        if (digits.length() == 9) return digits;
        return null;
    }

    /**
     * "249XXXXXXXXX", or null when the number cannot be read.
     */
    public static String getFullMobileNumber(String number) {
        String national = nationalNumber(number);
        return national == null ? null : "249" + national;
    }

    /**
     * "0XXXXXXXXX"; a number that cannot be read is returned as it is.
     */
    public static String getShortMobileNumber(String number) {
        String national = nationalNumber(number);
        return national == null ? number : "0" + national;
    }

    /**
     * Keeps the first six and last four digits of a card number, e.g. 123456******1234.
     */
    public static String maskPan(String pan) {
        // Ten characters or fewer fall back to maskNumber's 3 + 3 rule.
        if (pan == null || pan.length() <= 10) return maskNumber(pan);
        // A 16-digit PAN keeps 6 + 4 digits and shows 6 stars.
        return pan.substring(0, 6) + stars(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    /**
     * Keeps the first three and last three characters, e.g. 249******678.
     */
    public static String maskNumber(String number) {
        // Six characters or fewer come back unmasked, and null stays null.
        if (number == null || number.length() <= 6) return number;
        return number.substring(0, 3) + stars(number.length() - 6) + number.substring(number.length() - 3);
    }

    /**
     * Gives an empty string for a zero or negative count.
     */
    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append('*');
        return sb.toString();
    }

    /**
     * Groups thousands, e.g. 12500 → "12,500".
     */
    public static String format(int amount) {
        // Locale.US keeps the comma and Western digits whatever the device language.
        return NumberFormat.getNumberInstance(Locale.US).format(amount);
    }

    /**
     * Builds debug text of a bundle with nested bundles spelled out, e.g. {a=1, b={c=2}}.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return "null";
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (sb.length() > 1) sb.append(", ");
            sb.append(key).append('=').append(value instanceof Bundle ? bundleToString((Bundle) value) : value);
        }
        return sb.append('}').toString();
    }

    /**
     * Builds debug text of an intent together with its extras.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) return "null";
        return "Intent{action=" + intent.getAction() + ", component=" + intent.getComponent()
                + ", extras=" + bundleToString(intent.getExtras()) + "}";
    }

    //endregion

    //region Network and data

    public static boolean isNetworkAvailable() {
        // No connectivity service or no active network counts as offline.
        ConnectivityManager manager = (ConnectivityManager) SuperApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fee for an amount from the fee tables that initialization data fills: the capped step whose
     * range holds the amount gives its fixed fee; otherwise the fixed fee plus percentageFee
     * percent of the amount. "0.0" for a service without fees. Ids are compared as numbers too,
     * since the table keeps them as integers ("000009001004" comes back as "9001004").
     */
    public static String getServiceFees(Context context, String serviceId, double amount) {
        // The list is read and the database closed before the fee is worked out.
        DBConnection db = new DBConnection(context);
        db.open();
        List<ServiceFees> feesList = db.getUserData().getServiceFees();
        db.close();
        double fee = 0;
        if (feesList != null && serviceId != null) {
            for (ServiceFees serviceFees : feesList) {
                if (!sameServiceId(serviceId, serviceFees.getId())) continue;
                // For example, fixedFee 1, percentageFee 2 and amount 500 give 1 + 500 × 2 / 100 =
                // 11.
                fee = serviceFees.getFixedFee() + amount * serviceFees.getPercentageFee() / 100;
                if (serviceFees.getCappedFees() != null) {
                    for (CappedFeesStep step : serviceFees.getCappedFees()) {
                        // The bounds are inclusive. The first step holding the amount replaces the
                        // whole fee instead of adding to it.
                        if (amount >= step.getLowerStep() && amount <= step.getUpperStep()) {
                            fee = step.getFixedFees();
                            break;
                        }
                    }
                }
                // Only the first entry with the service's id is used.
                break;
            }
        }
        // Rounds to cents: 11.456 gives "11.46", and a whole fee reads "11.0".
        return String.valueOf(Math.round(fee * 100) / 100.0);
    }

    /**
     * True for equal text, or for two all-digit ids of the same value, so leading zeros do not
     * matter. Null never matches.
     */
    static boolean sameServiceId(String a, String b) {
        if (a == null || b == null) return false;
        if (a.equals(b)) return true;
        // BigInteger takes ids of any length, even beyond the range of a long.
        return a.matches("\\d+") && b.matches("\\d+") && new BigInteger(a).equals(new BigInteger(b));
    }

    /**
     * The asset's JSON object, or null when it is missing or not JSON.
     */
    public static JSONObject loadJSONFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // The buffer is sized by available(). The loop keeps reading because one read may
            // return fewer bytes, and it stops early at the end of the stream.
            byte[] buffer = new byte[in.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) break;
                read += n;
            }
            return new JSONObject(new String(buffer, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Timber.e(e, "Cannot load asset %s", fileName);
            return null;
        }
    }

    /**
     * The user of the login reply: id, fullName, email, mobileNo, address, birthDate, gender and
     * the lists cards, beneficiaryCards, meters, mobiles and mobileWallets (each may be missing).
     * Every list of the returned user is non-null; fees are set later from initialization data.
     */
    public static User loadUserFromJSONResponse(JSONObject reply, Context context) {
        User user = new User();
        // A missing field gives 0, or "" for the text fields.
        user.setUserID(reply.optInt("id"));
        user.setFullName(reply.optString("fullName"));
        user.setEmail(reply.optString("email"));
        user.setPhone(reply.optString("mobileNo"));
        user.setAddress(reply.optString("address"));
        user.setBirthDate(reply.optString("birthDate"));
        user.setGender(reply.optString("gender"));

        List<Card> cards = new ArrayList<>();
        JSONArray array = list(reply, "cards");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Card card = new Card();
            card.setId(item.optInt("id"));
            card.setName(item.optString("aliasName"));
            card.setPAN(item.optString("pan"));
            card.setExpDate(item.optString("expDate"));
            card.setIsDefault(item.optBoolean("defaultCard"));
            card.setBankLogo(item.optString("bankLogo"));
            card.setLastBalance(item.optString("lastBalance"));
            // Gives "0" when the reply has no virtualCard.
            card.setIsVirtual(item.optString("virtualCard", "0"));
            cards.add(card);
        }
        user.setCards(cards);

        List<BeneficiaryCard> beneficiaryCards = new ArrayList<>();
        array = list(reply, "beneficiaryCards");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            BeneficiaryCard card = new BeneficiaryCard();
            card.setId(item.optInt("id"));
            card.setName(item.optString("aliasName"));
            card.setPAN(item.optString("pan"));
            card.setBankLogo(item.optString("bankLogo"));
            beneficiaryCards.add(card);
        }
        user.setBeneficiaryCards(beneficiaryCards);

        List<Meter> meters = new ArrayList<>();
        array = list(reply, "meters");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Meter meter = new Meter();
            meter.setId(item.optInt("id"));
            meter.setName(item.optString("aliasName"));
            meter.setMeterNo(item.optString("meterNumber"));
            meter.setIsDefault(item.optBoolean("defaultMeter"));
            meters.add(meter);
        }
        user.setMeters(meters);

        List<Phone> phones = new ArrayList<>();
        array = list(reply, "mobiles");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Phone phone = new Phone();
            phone.setId(item.optInt("id"));
            phone.setName(item.optString("aliasName"));
            phone.setPhoneNo(item.optString("mobileNumber"));
            phone.setPhoneOprt(item.optString("operator"));
            phone.setIsDefault(item.optBoolean("defaultMobile"));
            phones.add(phone);
        }
        user.setPhones(phones);

        List<PhoneWallet> wallets = new ArrayList<>();
        array = list(reply, "mobileWallets");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            PhoneWallet wallet = new PhoneWallet();
            wallet.setId(item.optInt("id"));
            wallet.setName(item.optString("aliasName"));
            wallet.setPhoneNo(item.optString("mobileWalletNumber"));
            wallet.setIsDefault(item.optBoolean("defaultMobileWallet"));
            wallets.add(wallet);
        }
        user.setPhonesWallets(wallets);

        // Reminders are not in the reply, so they start empty.
        user.setReminders(new ArrayList<Reminder>());
        user.setServiceFees(new ArrayList<ServiceFees>());
        return user;
    }

    /**
     * A missing list reads as empty, so the loops above need no null check.
     */
    private static JSONArray list(JSONObject reply, String name) {
        JSONArray array = reply.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    /**
     * The first-run state of a screen from the service_location table ("1" until updated).
     */
    public static String checkIfFirstInstall(Context context, String name) {
        DBConnection db = new DBConnection(context);
        db.open();
        String state = db.getServiceLocation(name);
        db.close();
        // No row yet means a first run.
        return state == null ? "1" : state;
    }

    /**
     * Stores the first-run state of a screen in service_location.
     */
    public static void updateFirstInstall(Context context, String name, String state) {
        DBConnection db = new DBConnection(context);
        db.open();
        db.update_serviceLocation(name, state);
        db.close();
    }

    /**
     * The JSON object of the text, or an empty one when the text is null or not JSON.
     */
    public static JSONObject createJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Timber.e(e, "Not a JSON object: %s", json);
            return new JSONObject();
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }

    /**
     * What the requests send about the device.
     */
    public static class DeviceInfo {
        private final String deviceLocation;

        DeviceInfo(Context context) {
            TrackGPS gps = new TrackGPS(context);
            deviceLocation = gps.getLatitude() + "," + gps.getLongitude();
        }

        /**
         * "lat,lng" of the last known fix, "0.0,0.0" without one.
         */
        public String getDeviceLocation() {
            return deviceLocation;
        }
    }

    /**
     * The service's name in the app's language from HelpMessages.json, or "" when unknown.
     */
    public static String getServiceNamefromId(Context context, String serviceId) {
        JSONObject entry = HelpMessages.findEntry(context, serviceId);
        if (entry == null) return "";
        return entry.optString(SuperApplication.get().getLanguage() == 0 ? "serviceNameEn" : "serviceNameAr");
    }

    /**
     * Ends the session: the saved preferences (cookies among them) go, and Login opens on a new
     * task.
     */
    public static void logout(Context context) {
        // The preferences are cleared before Login opens, so it finds no session.
        SuperApplication.get().clearAllPreferences("logout");
        Intent intent = new Intent(context, Login.class);
        // CLEAR_TASK together with NEW_TASK drops the old back stack, so Back cannot return to the
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    //endregion

    //region Misc

    /**
     * Drawable name of a phone operator's logo: the drawables are named after the operators
     * ("zain", "mtn", "sudani"). An empty or unknown operator names no drawable.
     */
    public static String getOperatorLogo(String operator) {
        // Locale.US keeps the lower-casing the same in every device language, e.g. "MTN" gives
        // "mtn". Null gives "".
        return operator == null ? "" : operator.toLowerCase(Locale.US);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenDimension(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Plays a raw sound; a sound still playing is stopped first.
     */
    public static void SoundPlayer(Context context, int rawId) {
        stopMediaPlayer();
        // MediaPlayer.create gives null when the sound cannot be prepared, and then nothing plays.
        mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public static void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // release frees the player, and setting it to null below keeps it from being used
            // again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Opens the app's store page.
     */
    public static void openAppGooglePlayPage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    //endregion
}
