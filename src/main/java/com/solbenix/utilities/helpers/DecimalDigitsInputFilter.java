package com.solbenix.utilities.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount field to digits with at most the given number of decimals.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final String pattern;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        // With 2, the text "12", "12." and "12.34" match, but "12.345" does not.
        this.pattern = "[0-9]*(\\.[0-9]{0," + digitsAfterPoint + "})?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the field's text as it would be after this edit.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // Returning null keeps the edit; returning "" drops it.
        return result.matches(pattern) ? null : "";
    }
}
