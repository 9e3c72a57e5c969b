package com.solbenix.utilities.helpers;

import android.content.Intent;
import android.widget.EditText;

import com.solbenix.beans.DetailsForPay;

import java.util.List;
import java.util.Map;

/**
 * Small shared steps of the screens: intent extras, text of a field, payment details and strings.
 */
public class ExtrasHelper {

    /**
     * Puts the value under key, and the class's name (a String, as Pay and JSONExchange read it)
     * under classKey.
     */
    public static void putJsonRequestExtra(Intent intent, String key, String value, Class<?> cls, String classKey) {
        intent.putExtra(key, value);
        // The class travels as its name, not as a Class object.
        intent.putExtra(classKey, cls.getName());
    }

    public static String getPhoneText(EditText editText) {
        return editText.getText().toString();
    }

    // The amount and fees are parsed with Double.parseDouble, which throws on an empty or
    // non-numeric string.
    public static void fillPaymentDetails(DetailsForPay details, List<String> keys, List<String> values, String amount, String fees) {
        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(amount));
        details.setFees(Double.parseDouble(fees));
    }

    public static void putPaymentExtras(EditText editText, Intent intent, String textKey, String key, String value) {
        intent.putExtra(textKey, editText.getText().toString());
        intent.putExtra(key, value);
    }

    public static StringBuilder create(String s) {
        return new StringBuilder(s);
    }

    public static void appendAndPut(StringBuilder sb, String s, Map<String, Object> map, String key) {
        // sb itself grows too, so a later append continues after s.
        map.put(key, sb.append(s).toString());
    }

    public static String prefix(String s) {
        return s;
    }

    public static void fillMap(String prefix, String value, Map<String, Object> map, String key) {
        // A null prefix or value becomes "null" in the text.
        map.put(key, prefix + value);
    }

    public static int addLength(String s, int n) {
        // A null s counts as "null", which has length 4.
        return String.valueOf(s).length() + n;
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        // sb keeps a and b appended after the call.
        return sb.append(a).append(b).toString();
    }
}
