package com.solbenix.utilities.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Session data kept across restarts: the server's session cookies, the fixed fee, the type of the
 * push notification that opened the app and the unread notification count.
 */
public class SessionManager {

    private static final String PREFERENCES = "session";
    private static final String COOKIES = "cookies";
    private static final String FIXED_FEE = "fixedFee";
    private static final String FIREBASE_NOTIFICATION = "firebaseNotification";
    private static final String NOTIFICATION_COUNT = "notificationCount";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        // The application context keeps no activity alive through this manager.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The "name=value" cookies of the session; empty when signed out. */
    public List<String> getCookies() {
        String cookies = preferences.getString(COOKIES, "");
        // An empty string means no cookies; splitting "" would give one empty cookie instead of an
        // empty list.
        return cookies.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(cookies.split("\n")));
    }

    public void setCookies(List<String> cookies) {
        // Cookies are joined with newlines, so a cookie value must not contain one; apply() writes
        // in the background while later reads see the new value at once.
        preferences.edit().putString(COOKIES, TextUtils.join("\n", cookies)).apply();
    }

    /** Fee added to every service fee shown; 0 by default. */
    public float getFixedFee() {
        return preferences.getFloat(FIXED_FEE, 0f);
    }

    public String getFirebaseNotification() {
        // Null when no notification type is stored.
        return preferences.getString(FIREBASE_NOTIFICATION, null);
    }

    /** null clears it. */
    public void setFirebaseNotification(String notificationType) {
        preferences.edit().putString(FIREBASE_NOTIFICATION, notificationType).apply();
    }

    public void setNotificationCount(String count) {
        // Stored as the string given, not parsed as a number.
        preferences.edit().putString(NOTIFICATION_COUNT, count).apply();
    }
}
