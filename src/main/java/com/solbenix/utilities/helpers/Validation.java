/*
 * Validates values typed by the user, such as passwords, PINs, amounts, phone numbers, card, meter
 * and token fields, and rewrites phone strings into one 10-character local form. Each check method
 * returns true when the input passes. At the first rule that fails, it shows one alert through
 * showResponseAlert, using a string resource, and returns false, so later rules in that method are
 * never reached. Rules run in a fixed order: null or empty first, then length or shape, then
 * numeric range. The class holds no state, and preparePhoneNum and isValidJSON never show alerts.
 */
package com.solbenix.utilities.helpers;

import static com.solbenix.utilities.helpers.HelperFunctions.showResponseAlert;

import android.content.Context;

import com.solbenix.syberapp.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of common validation methods
 */
public class Validation {

    /**
     * Checks the current, new and confirmation passwords in that order. Comparisons are exact and
     * case-sensitive with no trimming, so "abc " and "abc" count as different. A new password
     * equal to the current one is rejected with the "not changed" alert, even when the
     * confirmation matches.
     */
    public static boolean checkPassword(Context context, String currentPassword, String newPassword, String confirmationPassword) {

        if (currentPassword == null || currentPassword.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.change_password_current_password_empty));

            return false;
        }

        if (newPassword == null || newPassword.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.change_password_new_password_empty));

            return false;
        }

        // newPassword is already known to be non-empty here, so calling equals on it cannot throw.
        // A missing confirmation and a mismatch share one alert. For example, new "abc1" with
        // confirmation "abc2" fails at this point.
        if (confirmationPassword == null || confirmationPassword.isEmpty() || !newPassword.equals(confirmationPassword)) {

            showResponseAlert(context, context.getString(R.string.change_password_new_password_confirmation_mismatch));

            return false;
        }
        // This is reached only when all three values are non-empty and the confirmation matches
        // the new password.
        if (currentPassword.equals(newPassword)) {

            showResponseAlert(context, context.getString(R.string.entity_not_changed));

            return false;
        }

        return true;
    }

    /**
     * Only the length is tested: exactly 4 characters. The content is not checked for digits, so
     * "ab12" passes.
     */
    public static boolean checkCurrentPIN(Context context, String currentPIN) {
        if (currentPIN == null || currentPIN.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.validation_change_pin_current_pin_empty));

            return false;
        }

        if (currentPIN.length() != 4) {
            showResponseAlert(context, context.getString(R.string.validation_change_pin_current_pin_length));

            return false;
        }

        return true;
    }

    /**
     * Both PINs must be exactly 4 characters and equal. Length is tested before equality. For
     * example, new "1234" with confirmation "123" gets the confirmation-length alert, not the
     * mismatch alert.
     */
    public static boolean checkNewPIN(Context context, String newPIN, String confirmNewPIN) {

        if (newPIN == null || newPIN.isEmpty()) {


            showResponseAlert(context, context.getString(R.string.validation_change_pin_new_pin_empty));

            return false;
        }

        if (newPIN.length() != 4) {

            showResponseAlert(context, context.getString(R.string.validation_change_pin_new_pin_length));

            return false;
        }

        if (confirmNewPIN == null || confirmNewPIN.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.validation_change_pin_confirm_new_pin_empty));

            return false;
        }

        if (confirmNewPIN.length() != 4) {

            showResponseAlert(context, context.getString(R.string.validation_change_pin_confirm_new_pin_length));

            return false;
        }

        // This is reached only when both values have 4 characters, so a mismatch here means
        // different characters of the same length.
        if (!confirmNewPIN.equals(newPIN)) {

            showResponseAlert(context, context.getString(R.string.validation_change_pin_new_pin_confirm_new_pin_not_equal));

            return false;
        }
        return true;
    }

    /**
     * There is no upper bound here. "12.5" passes, "0" and "0.0" get the empty-amount alert, and
     * "-5" passes this first test and then gets the negative alert on the next one.
     */
    public static boolean checkAmount(Context context, String amount) {
        // The empty check is done before parsing, so Double.valueOf never sees an empty string.
        // Text that is not a number shows the same alert as an empty amount.
        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }
        // A negative value reaches this test because it is non-zero. For example, "-5" parses to
        // -5.0 and fails here.
        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        return true;
    }

    /** True for text that is not a number, such as a lone "."; it gets the empty-amount alert. */
    private static boolean isNotNumber(String amount) {
        try {
            // The parsed value is thrown away and callers parse the text again. Only
            // NumberFormatException is caught. Double.valueOf also accepts surrounding whitespace,
            // so "12 " counts as a number.
            Double.valueOf(amount);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }


    /**
     * When from is 2, a PIN of 4 or 5 characters is accepted. Any other value of from requires
     * exactly 4. Every failure, including a wrong length, shows the same empty-PIN alert. For
     * example, "12345" passes with from 2 and fails with from 1.
     */
    public static boolean checkPIN(Context context, String PIN, final int from) {
        if(from==2){
            if ((PIN == null || PIN.isEmpty()) ) {
                showResponseAlert(context, context.getString(R.string.validation_pay_pin_empty));

                return false;
            }

            if (PIN.length() != 4 && PIN.length() != 5) {

                showResponseAlert(context, context.getString(R.string.validation_pay_pin_empty));

                return false;
            }
        }else {
            if ((PIN == null || PIN.isEmpty()) ) {
                showResponseAlert(context, context.getString(R.string.validation_pay_pin_empty));

                return false;
            }

            if (PIN.length() != 4) {

                showResponseAlert(context, context.getString(R.string.validation_pay_pin_empty));

                return false;
            }

        }

        return true;
    }

    /**
     * The only rule is non-null and non-empty. The text's format is not checked.
     */
    public static boolean checkMobileWallet(Context context, String mobileWallet) {
        if (mobileWallet == null || mobileWallet.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.validation_pay_wallet_empty));

            return false;
        }

        return true;
    }

    /**
     * invoiceNumber must not be null, because isEmpty is called on it with no null test first.
     */
    public static boolean checkInvoiceNumber(Context context, String invoiceNumber) {
        if (invoiceNumber.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.E15_validation_invoiceNumber_Empty));
            return false;
        }

        return true;
    }

    // Swaps the two parts around the separator when the first part is 20 or more
    public static String fixExpDateFormat(String exp) {
        // exp must have at least 2 characters and digits in the first two places, or
        // Integer.valueOf throws NumberFormatException. For example, "25/12" gives 25, which is 20
        // or more, so it returns "12" + "/" + "25" = "12/25". "12/25" gives 12 and is returned
        // unchanged.
        int year_fourDigit = Integer.valueOf(exp.substring(0, 2));
        if (year_fourDigit < 20) {
            return exp;
        } else {
            return exp.substring(3) + "/" + exp.substring(0, 2);
        }
    }

    /**
     * The card number must be 16 to 19 characters inclusive, and expdate must be non-empty. Both
     * arguments must be non-null.
     */
    public static boolean checkFields(Context context, String cardnumber, String expdate) {
        if (cardnumber.length() < 16 || cardnumber.length() > 19 || expdate.equals("")) {
            // The length is checked first, so a bad-length number with an empty date shows only
            // the length alert.
            if (cardnumber.length() < 16 || cardnumber.length() > 19) {
                showResponseAlert(context, context.getResources().getString(R.string.Card_Add_Length_Validation));
            } else {
                showResponseAlert(context, context.getResources().getString(R.string.Card_Add_date_Validation));
            }
            return false;
        }
        return true;
    }


    public static boolean checkCard(Context context, String cardnumber) {
        if (cardnumber == null || cardnumber.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.Card_Validation));
            return false;
        }
        return true;
    }

    /**
     * The meter value must be 11 to 13 characters inclusive. For example, an 11-character value
     * passes and a 10-character one gets the length alert. Digits are not enforced.
     */
    public static boolean checkMeter(Context context, String meter) {
        if (meter == null || meter.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.Meter_Add_Empty_Validation));
            return false;
        }
        if (meter.length() < 11 || meter.length() > 13) {
            showResponseAlert(context, context.getString(R.string.Meter_Add_length_Validation));
            return false;
        }

        return true;
    }

    /**
     * Exactly two shapes are accepted: 10 characters starting with "0", or 12 characters starting
     * with "249". The characters after the prefix are not checked. For example, "0912345678"
     * passes and "912345678" (9 characters) gets the length alert.
     */
    public static boolean checkPhoneWallet(Context context, String wallet) {
        if (wallet == null || wallet.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.validation_wallet_number_empty));

            return false;
        } else if ((wallet.length() == 10 && wallet.startsWith("0")) ||
                (wallet.length() == 12 && wallet.startsWith("249"))) {
            return true;
        } else {
            showResponseAlert(context, context.getString(R.string.wallet_add_length_validation));
            return false;
        }


    }

    /**
     * Branch order decides the result. A 10-character "0" number passes, and so does a
     * 12-character "249" number. Any value of length 7 or 9 passes through the final else,
     * whatever its prefix. Any other length passes only if it starts with "183". For example,
     * "1234567" returns true, "18300" returns true, and "12345" gets the length alert.
     */
    public static boolean checkSinglePhone(Context context, String phone) {
        if (phone == null || phone.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_empty));

            return false;
        } else if (phone.length() == 10 && phone.startsWith("0")) {
            return true;
        } else if (phone.length() == 12 && phone.startsWith("249")) {
            return true;
        } else if (phone.length() != 7 && phone.length() != 9 ) {
            if (phone.startsWith("183")) {
                return true;
            }
            showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_length));
            return false;
        } else {
            return true;
        }

    }

    /**
     * type "3G" requires 7 characters and "4G" requires 9. Any other type returns false without an
     * alert. Neither argument is null-checked. Only the length is tested, not the content.
     */
    public static boolean checkSinglePhoneCanar3g(Context context, String phone, String type) {
        if (type.equals("3G")) {

            if (phone.length() == 7) {
                return true;
            } else {
                showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_length_canar3g));
                return false;
            }
        } else if(type.equals("4G")){
            if ( phone.length() == 9) {
            return true;
            } else {
                showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_length_canar4g));
                return false;
            }
        }

        return false;
    }

    /**
     * Only a 10-character value starting with "0" passes. Values longer than 12 characters get
     * their own alert. Every other value, including a 12-character "249" number that other checks
     * here accept, gets the general length alert.
     */
    public static boolean checkIsSinglePhoneNumber(Context context, String phone) {
        if (phone == null || phone.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_empty));

            return false;
        } else if (phone.length() == 10 && phone.startsWith("0")) {
            return true;
        } else if (phone.length() > 12) {

            showResponseAlert(context, context.getString(R.string.Validation_Enter_one_phone_number));

            return false;
        } else {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_length));

            return false;
        }

    }

    public static boolean checkTxReference(Context context, String txReference) {
        // The only rule is non-null and non-empty.
        if (txReference == null || txReference.isEmpty()) {
            showResponseAlert(context, context.getString(R.string.validation_tx_referance_empty));

            return false;
        }

        return true;
    }

    /**
     * Each entry must be a 10-character "0" number or a 12-character "249" number, and must not
     * equal toPhone. The comparison is on the raw strings, so "0912345678" and "249912345678" are
     * not treated as the same phone. An empty array returns true.
     */
    public static boolean checkMultiplePhones(Context context, String[] phones, String toPhone) {
        boolean check = true;
        // Ending the loop once check turns false stops at the first bad entry, so only one alert
        // is shown. A match with toPhone instead returns at once.
        for (int i = 0; i < phones.length && check; i++) {
            if (phones[i] == null || phones[i].isEmpty()) {
                showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_empty));
                check = false;
            } else if ((phones[i].length() == 10 && phones[i].startsWith("0"))) {
                if (phones[i].equals(toPhone)) {
                    showResponseAlert(context, context.getString(R.string.phone_transfer_request_To_From_Validation));
                    return false;
                } else
                    check = true;

            } else if ((phones[i].length() == 12 && phones[i].startsWith("249"))) {
                if (phones[i].equals(toPhone)) {
                    showResponseAlert(context, context.getString(R.string.phone_transfer_request_To_From_Validation));
                    return false;
                } else
                    check = true;
            } else {
                showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_length));
                check = false;
            }
        }
        return check;
    }

    /**
     * Splits, cleans and normalizes a list of phone strings, and returns a new array. An entry
     * longer than 16 characters that contains a space is split on single spaces. For example,
     * "0912345678 0923456789" (21 characters) becomes two entries. A double space leaves an empty
     * entry in the result.
     */
    public static String[] preparePhoneArray(Context context, String[] phoneNumbers) {
        if (phoneNumbers.equals("")) {
            showResponseAlert(context, context.getString(R.string.validation_cash_in_phone_empty));
        }
        String[] separated = phoneNumbers;
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < separated.length; i++) {
            if (separated[i].length() > 16 && separated[i].contains(" ")) {
                list.addAll(Arrays.asList(separated[i].split(" ")));
            } else
                list.add(separated[i]);
        }
        // From here, separated is the expanded list, so its length can exceed the input's.
        separated = list.toArray(new String[list.size()]);

        // Parentheses, spaces, plus signs, hyphens and the closing square bracket are removed. For
        // example, "+249 912 345 678" (16 characters, so not split) becomes "249912345678".
        for (int i = 0; i < separated.length; i++) {
            separated[i] = separated[i].replace("(", "");
            separated[i] = separated[i].replace(")", "");
            separated[i] = separated[i].replace(" ", "");
            separated[i] = separated[i].replace("+", "");
            separated[i] = separated[i].replace("-", "");
            separated[i] = separated[i].replace("]", "");
            Timber.d("phoneNo   %s", separated[i]);
            // A 12-character number starting with "249" becomes "0" plus its last 9 characters.
            // For example, "249912345678" becomes "912345678", then "0912345678".
            if (separated[i].length() == 12 && separated[i].startsWith("249")) {
                separated[i] = separated[i].substring(3, 12);
                separated[i] = "0" + separated[i];
            }

        }
        return separated;
    }

    /**
     * Accepts 1 to 12 inclusive. For example, 0 and 13 both show the caller's message. The caller
     * supplies the message through errorMessageId.
     */
    public static boolean checkNotEmptyMonth(Context context, int month, int errorMessageId) {
        if (month < 1 || month > 12) {
            showResponseAlert(context, context.getString(errorMessageId));

            return false;
        }

        return true;
    }

    /**
     * The value is trimmed before the empty test, so whitespace-only text fails as well.
     */
    public static boolean checkNotEmpty(Context context, String string, int errorMessageId) {
        if (string == null || string.trim().isEmpty()) {
            showResponseAlert(context, context.getString(errorMessageId));

            return false;
        }

        return true;
    }

    /**
     * The logic is inverted: passing true means failure. The alert is shown when condition is
     * true, and the method returns true only when condition is false.
     */
    public static boolean checkCondition(Context context, boolean condition, int errorMessageId) {
        if (condition) {
            showResponseAlert(context, context.getString(errorMessageId));

            return false;
        }

        return true;
    }

    /**
     * Commas are removed rather than turned into dots, so "1,000" is read as 1000 and passes the
     * upper bound of 1000. "1,000.5" fails with the limit alert. Valid amounts are above 0 and at
     * most 1000.
     */
    public static boolean checkAmountZainTopup(Context context, String amount) {
        if (amount == null || amount.isEmpty() || isNotNumber(amount.replace(",", "")) || Double.parseDouble(amount.replace(",", "")) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.parseDouble(amount.replace(",", "")) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.parseDouble(amount.replace(",", "")) > 1000.0) {

            showResponseAlert(context, context.getString(R.string.zain_topup));

            return false;
        }

        return true;
    }

    /**
     * Commas become dots before parsing, so "12,5" is 12.5 and "1,000" is 1.0. amount must be
     * non-null, because replaceAll runs before the null test. Valid amounts are above 0 and at
     * most 4000. For example, "4000,5" fails with the limit alert.
     */
    public static boolean checkAmountSudaniTopup(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) > 4000.0) {

            showResponseAlert(context, context.getString(R.string.sudani_topup));

            return false;
        }

        return true;
    }

    /**
     * Commas become dots, and amount must be non-null for the same reason. There is a minimum of
     * 100 and no upper bound. For example, "99,9" becomes 99.9 and fails with the bill-payment
     * alert, while "100" passes.
     */
    public static boolean checkAmountSudaniPayment(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) < 100.0) {

            showResponseAlert(context, context.getString(R.string.sudani_bill_payment));

            return false;
        }

        return true;
    }

    /**
     * Same comma-to-dot handling and non-null requirement. Valid amounts are above 0 and at most
     * 1000. For example, "1000,01" fails with the limit alert.
     */
    public static boolean checkAmountMtnTopup(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) > 1000.0) {

            showResponseAlert(context, context.getString(R.string.mtn_topup));

            return false;
        }

        return true;
    }

    /**
     * Same comma handling. The minimum is 100, with no maximum, and only the alert text differs
     * from the other payment checks.
     */
    public static boolean checkAmountMtnPayment(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) < 100.0) {

            showResponseAlert(context, context.getString(R.string.mtn_bill_payment));

            return false;
        }

        return true;
    }

    /**
     * Same rules as the other payment checks: comma becomes dot, and the amount must be at least
     * 100. Only the alert resource differs.
     */
    public static boolean checkAmountZainPayment(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) < 100.0) {

            showResponseAlert(context, context.getString(R.string.zain_bill_payment));

            return false;
        }

        return true;
    }

    /**
     * Same comma-to-dot handling, using parseDouble. Valid amounts are above 0 and at most 2000.
     * For example, "2000,5" fails with the purchase-limit alert.
     */
    public static boolean checkAmountElect(Context context, String amount) {
        amount = amount.replaceAll(",", ".");

        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.parseDouble(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.parseDouble(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.parseDouble(amount) > 2000.0) {

            showResponseAlert(context, context.getString(R.string.electricity_purchase));

            return false;
        }

        return true;
    }

    /**
     * There is no comma handling, so "1,000" fails the number test and gets the empty-amount
     * alert. Valid amounts are above 0 and at most 100000.
     */
    public static boolean checkAmountTransfer(Context context, String amount) {
        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) > 100000.0) {

            showResponseAlert(context, context.getString(R.string.card_transfer));

            return false;
        }

        return true;
    }

    /**
     * Only the length is tested: 2 to 10 characters inclusive. bashairCardId must be non-null. The
     * caller supplies the alert text.
     */
    public static boolean checkBashairCard(Context context, String bashairCardId, int messageId) {

        if (bashairCardId.length() < 2 || bashairCardId.length() > 10) {

            showResponseAlert(context, context.getResources().getString(messageId));

            return false;
        }

        return true;
    }

    /**
     * Both a null id and the value "0" are rejected with the same caller-supplied message. Any
     * other string passes.
     */
    public static boolean checkBashairCardTypeId(Context context, String cardId, int messageId) {

        if (cardId == null) {

            showResponseAlert(context, context.getResources().getString(messageId));

            return false;
        }

        if (cardId.equals("0")) {

            showResponseAlert(context, context.getResources().getString(messageId));

            return false;
        }

        return true;
    }

    /**
     * The password must be 6 to 10 characters inclusive, and the confirmation must match it
     * exactly. For example, "abc12" (5 characters) gets the length alert before the confirmation
     * is looked at.
     */
    public static boolean checkRegistrationPasswords(Context context, String password, String confirmPassword) {

        if (password == null || password.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.Req_Password_Validation_Empty));

            return false;
        }

        if ((password.length() < 6) || (password.length() > 10)) {

            showResponseAlert(context, context.getString(R.string.Req_Password_Validation_Length));

            return false;
        }

        if (confirmPassword == null || confirmPassword.isEmpty() || !password.equals(confirmPassword)) {

            showResponseAlert(context, context.getString(R.string.Req_ConfirmPassword_Validation));

            return false;
        }
        return true;
    }

    /**
     * name and phone must be non-null. The phone must be exactly 10 characters, with no prefix or
     * digit check. The PIN rules are handed to checkNewPIN, which shows its own alert, so this
     * method adds none for the PINs.
     */
    public static boolean checkStandardFields(Context context, String name, String phone, String newPIN, String confirmNewPIN) {

        if (name.isEmpty()) {

            showResponseAlert(context, context.getResources().getString(R.string.customer_name_validation));

            return false;
        }

        if (phone.isEmpty() || phone.length() < 10 || phone.length() != 10) {

            showResponseAlert(context, context.getResources().getString(R.string.phone_number_validation));

            return false;
        }

        if (!checkNewPIN(context, newPIN, confirmNewPIN)) {

            return false;
        }

        return true;
    }

    /**
     * Accepts the same two shapes as checkPhoneWallet, a 10-character "0" number or a 12-character
     * "249" number, but uses different alerts.
     */
    public static boolean checkSubAgentPhone(Context context, String phone) {
        if (phone == null || phone.isEmpty()) {

            showResponseAlert(context, context.getString(R.string.validation_distribute_e_money_sub_agent_phone_empty));

            return false;
        } else if ((phone.length() == 10 && phone.startsWith("0"))) {
            return true;
        } else if (phone.length() == 12 && phone.startsWith("249")) {
            return true;
        } else {

            showResponseAlert(context, context.getString(R.string.validation_distribute_e_money_sub_agent_phone_length));

            return false;
        }
    }

    /**
     * There is no comma handling. The amount must be at least 34720. For example, "34719.99" gets
     * the minimum-amount alert and "34720" passes.
     */
    public static boolean checkSalancoAmount(Context context, String amount) {
        if (amount == null || amount.isEmpty() || isNotNumber(amount) || Double.valueOf(amount) == 0) {

            showResponseAlert(context, context.getString(R.string.validation_cash_in_amount_empty));

            return false;
        }

        if (Double.valueOf(amount) < 0) {

            showResponseAlert(context, context.getString(R.string.amount_negative));

            return false;
        }

        if (Double.valueOf(amount) < 34720.0) {

            showResponseAlert(context, context.getString(R.string.salanco_minimum_amount));

            return false;
        }

        return true;
    }

    /**
     * Returns a boxed Boolean. token must be non-null. Its length must be 4 to 8 characters
     * inclusive, and the content is not checked.
     */
    public static Boolean checkToken(Context context, String token) {
        if (token.isEmpty()) {
            showResponseAlert(context, context.getResources().getString(R.string.issue_card_verification_token_is_empty));

            return false;
        } else if (token.length() < 4 || token.length() > 8) {
            showResponseAlert(context, context.getResources().getString(R.string.issue_card_verification_token_not_valid));

            return false;
        }


        return true;
    }

    /**
     * Returns null or empty input unchanged. Otherwise it strips separators and normalizes three
     * shapes to a 10-character "0" form. Anything else is returned stripped but otherwise as is.
     */
    public static String preparePhoneNum(String phoneNo) {
        if (phoneNo == null || phoneNo.isEmpty()) {
            return phoneNo;
        }
        phoneNo = phoneNo.replace("(", "");
        phoneNo = phoneNo.replace(")", "");
        phoneNo = phoneNo.replace(" ", "");
        phoneNo = phoneNo.replace("+", "");
        phoneNo = phoneNo.replace("-", "");
        phoneNo = phoneNo.replace("[", "");
        phoneNo = phoneNo.replace("]", "");
        phoneNo = phoneNo.replace("//s", "");
        phoneNo = phoneNo.replace(",", "");
        Timber.d("phoneNo ++ %s", phoneNo);
        // "249912345678" (12 characters) becomes "0" + "912345678". "00249912345678" (14
        // characters) keeps characters 5 to 13, giving the same "0912345678".
        if (phoneNo.length() == 12 && phoneNo.startsWith("249")) {
            return "0" + phoneNo.substring(3, 12);
        } else if (phoneNo.length() == 14 && phoneNo.startsWith("00249")) {

            return "0" + phoneNo.substring(5, 14);
        } else if (phoneNo.length() == 9 && phoneNo.startsWith("9")) {

            // A char plus a String is string concatenation here. For example, "912345678" becomes
            // "0912345678".
            return '0' + phoneNo;
        }
        return phoneNo;
    }

    /**
     * Returns true if the text parses as a JSON object, or failing that as a JSON array. Only the
     * array failure is logged, because an object failure just leads to the array attempt. Its
     * result is a yes or no; neither parsed value is kept.
     */
    public static boolean isValidJSON(String result) {
        try {
            new JSONObject(result);
        } catch (JSONException e) {
            try {
                new JSONArray(result);
            } catch (JSONException ex) {
                Timber.e(ex, ex.getMessage());
                return false;
            }
        }
        return true;
    }
}
