/*
 * Runtime permission helpers for the map screen. requestPermission shows the system prompt, and
 * isPermissionGranted reads the matching answer from the arrays passed to
 * onRequestPermissionsResult. PermissionDeniedDialog tells the user that location was refused and
 * can close the screen afterwards.
 */
package com.solbenix.activities.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.solbenix.syberapp.R;

/**
 * Runtime permission steps of the map screen.
 */
public abstract class PermissionUtils {

    /**
     * Asks for the permission; the answer comes to the activity's onRequestPermissionsResult
     * with the request id.
     */
    public static void requestPermission(AppCompatActivity activity, int requestId, String permission,
                                         boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * The arrays are parallel, and the first entry naming the permission decides; a permission
     * that isn't listed counts as refused. Example: names {FINE, COARSE} with results {DENIED,
     * GRANTED} give true for COARSE.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Tells that the location permission was refused; with finishActivity the screen closes
     * when the dialog goes.
     */
    public static class PermissionDeniedDialog extends DialogFragment {
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            // The flag travels in the arguments because the framework restores them when it
            // re-creates the fragment.
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button has no listener of its own; it only dismisses the dialog, which leads
            // to onDismiss.
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.helpers_location_permission_denied)
                    .setPositiveButton(R.string.general_ok, null)
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity can be null if the fragment is already detached when the dismissal
            // arrives.
            if (requireArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
