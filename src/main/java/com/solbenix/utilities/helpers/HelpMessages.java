package com.solbenix.utilities.helpers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.solbenix.utilities.SuperApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help dialog of a service or service group, with the texts of assets/HelpMessages.json:
 * {"content":[{"serviceId","serviceNameEn","serviceNameAr","helpEn","helpAr"}, …]}.
 */
public class HelpMessages {

    private static final String FILE_NAME = "HelpMessages.json";

    /**
     * Shows the help of the key (a service id or group name) with one close button. A key that is
     * not in the file is itself shown as the message.
     */
    public void showAlert(Context context, String closeText, String key) {
        JSONObject entry = findEntry(context, key);
        String title = null;
        // Without an entry, the key itself is the message and there is no title.
        String message = key;
        if (entry != null) {
            // Language 0 is English; every other value takes the Arabic texts.
            boolean english = SuperApplication.get().getLanguage() == 0;
            title = entry.optString(english ? "serviceNameEn" : "serviceNameAr");
            message = entry.optString(english ? "helpEn" : "helpAr");
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(closeText, null)
                .show();
    }

    /**
     * The file's entry for the key, or null. All-digit ids also match as numbers.
     */
    static JSONObject findEntry(Context context, String key) {
        // The asset is read and parsed again on each call.
        JSONObject file = HelperFunctions.loadJSONFromAsset(context, FILE_NAME);
        JSONArray content = file == null ? null : file.optJSONArray("content");
        if (content == null || key == null) return null;
        for (int i = 0; i < content.length(); i++) {
            JSONObject entry = content.optJSONObject(i);
            // The null default keeps an entry without a serviceId from matching.
            String id = entry == null ? null : entry.optString("serviceId", null);
            // The first matching entry wins.
            if (HelperFunctions.sameServiceId(id, key)) return entry;
        }
        return null;
    }
}
