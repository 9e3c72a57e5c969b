package com.solbenix.utilities.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Date picker dialog opened on the "year", "month" and "day" arguments; the chosen date goes to
 * the listener set with setCallBack.
 */
public class DatePicker extends DialogFragment {
    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments must be set before the dialog shows. A missing key reads as 0, and "month"
        // counts from 0 (January).
        return new DatePickerDialog(requireActivity(), onDateSet,
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
