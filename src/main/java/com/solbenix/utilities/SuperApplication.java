package com.solbenix.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.solbenix.activities.entities.CardsManagement;
import com.solbenix.activities.entities.MetersManagement;
import com.solbenix.activities.entities.PhoneWalletsManagement;
import com.solbenix.activities.entities.PhonesManagement;
import com.solbenix.activities.management.AboutUs;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.ProfileManagement;
import com.solbenix.activities.management.SettingsManagement;
import com.solbenix.services.HttpsConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.helpers.ActivityLifeCycleCallBacks;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import timber.log.Timber;

/**
 * The application (manifest android:name). Keeps the settings and the signed-in user's data that
 * must survive a restart in SharedPreferences, and builds the side menu of the screens.
 */
public class SuperApplication extends Application {

    private static final String PREFERENCES = "superApplication";
    private static final String LANGUAGE = "language";
    private static final String TUTORIAL_SHOWN = "tutorialShown";
    private static final String APP_LOCK = "appLock";
    private static final String APP_LOCK_TIMEOUT = "appLockTimeout";
    private static final String APP_IN_BACKGROUND = "appInBackground";
    private static final String APP_UNLOCKED = "appUnlocked";
    private static final String USER_ID = "userId";
    private static final String USER_PHONE = "userPhone";
    private static final String ROLES_IDS = "rolesIds";
    private static final String CONSUMER_PUBLIC_KEY = "consumerPublicKey";
    private static final String GMPP_PUBLIC_KEY = "gmppPublicKey";
    private static final String GENERATE_IPIN_PUBLIC_KEY = "generateIpinPublicKey";
    private static final String SERVICES_STATE = "servicesState";
    private static final String MUSIC_STATUS = "musicStatus";
    private static final String NOTIFICATION = "notification";
    private static final String RECENT_CONTACTS_TRANSFER = "recentContactsTransfer";

    /** Lock timeout in milliseconds until the user picks one in the settings. */
    private static final int DEFAULT_APP_LOCK_TIMEOUT = 10000;

    private static SuperApplication instance;

    private SharedPreferences preferences;
    private Bundle notificationBundle;
    /**
     * Weak keys let a finished activity and its menu be collected without being removed here.
     */
    private final Map<Activity, ResideMenu> menus = new WeakHashMap<>();

    public static SuperApplication get() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getContext depends on it, and HttpsConnection uses getContext.
        // Calling getContext before onCreate throws NullPointerException.
        instance = this;
        preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        registerActivityLifecycleCallbacks(ActivityLifeCycleCallBacks.get());
        // The saved language is applied at every start. Until one is chosen, the device locale
        // stays.
        Integer language = getLanguage();
        if (language != null) {
            LocaleHelper.setLocale(this, language == 0 ? "en" : "ar");
        }
    }

    /**
     * null tells an unset key apart from a stored 0.
     */
    private Integer getInteger(String key) {
        return preferences.contains(key) ? preferences.getInt(key, 0) : null;
    }

    /** 0 = English, any other value = Arabic; null until a language has been chosen. */
    public Integer getLanguage() {
        return getInteger(LANGUAGE);
    }

    public void setLanguage(int language) {
        preferences.edit().putInt(LANGUAGE, language).apply();
    }

    /**
     * Same mapping as setMenu: unset or 0 gives English, anything else Arabic.
     */
    public Locale getCurrentLocale() {
        Integer language = getLanguage();
        return new Locale(language == null || language == 0 ? "en" : "ar");
    }

    public boolean getTutorialShown() {
        return preferences.getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean tutorialShown) {
        preferences.edit().putBoolean(TUTORIAL_SHOWN, tutorialShown).apply();
    }

    /** The 4-digit app lock, null until the user has set one. */
    public String getAppLock() {
        return preferences.getString(APP_LOCK, null);
    }

    public void setAppLock(String appLock) {
        preferences.edit().putString(APP_LOCK, appLock).apply();
    }

    /** Milliseconds in the background after which the app lock is asked again. */
    public int getAppLockTimeout() {
        return preferences.getInt(APP_LOCK_TIMEOUT, DEFAULT_APP_LOCK_TIMEOUT);
    }

    public void setAppLockTimeout(int appLockTimeout) {
        preferences.edit().putInt(APP_LOCK_TIMEOUT, appLockTimeout).apply();
    }

    /** Set by ActivityLifeCycleCallBacks; the next screen resumed clears it and opens the app lock. */
    public boolean isAppInBackground() {
        return preferences.getBoolean(APP_IN_BACKGROUND, false);
    }

    public void setAppInBackground(boolean appInBackground) {
        preferences.edit().putBoolean(APP_IN_BACKGROUND, appInBackground).apply();
    }

    public void setAppUnlocked(boolean appUnlocked) {
        preferences.edit().putBoolean(APP_UNLOCKED, appUnlocked).apply();
    }

    /**
     * The signed-in user's id. It is null until set and again after clearAllPreferences.
     */
    public Integer getUserId_2() {
        return getInteger(USER_ID);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(USER_ID, userId).apply();
    }

    public String getUserPhone() {
        return preferences.getString(USER_PHONE, null);
    }

    public void setUserPhone(String userPhone) {
        preferences.edit().putString(USER_PHONE, userPhone).apply();
    }

    /**
     * Stored as one comma-joined string, e.g. "1,2,3"; an empty list stores "".
     */
    public void setRolesIds(ArrayList<String> rolesIds) {
        preferences.edit().putString(ROLES_IDS, TextUtils.join(",", rolesIds)).apply();
    }

    /** Base64 X.509 public keys of the gateways, from the initialization data. */
    public String getConsumerPublicKey() {
        return preferences.getString(CONSUMER_PUBLIC_KEY, null);
    }

    public void setConsumerPublicKey(String consumerPublicKey) {
        preferences.edit().putString(CONSUMER_PUBLIC_KEY, consumerPublicKey).apply();
    }

    public String getGmppPublicKey() {
        return preferences.getString(GMPP_PUBLIC_KEY, null);
    }

    public String getGenerateIpinPublicKey() {
        return preferences.getString(GENERATE_IPIN_PUBLIC_KEY, null);
    }

    public void setGenerateIpinPublicKey(String generateIpinPublicKey) {
        preferences.edit().putString(GENERATE_IPIN_PUBLIC_KEY, generateIpinPublicKey).apply();
    }

    /** "ALL", "CONSUMER" or "GMPP"; consumer services until the user changes it. */
    public String getServicesState() {
        return preferences.getString(SERVICES_STATE, "CONSUMER");
    }

    public void setServicesState(String servicesState) {
        preferences.edit().putString(SERVICES_STATE, servicesState).apply();
    }

    /** 0 = on, 1 = off; null until set. */
    public Integer getMusicStatus() {
        return getInteger(MUSIC_STATUS);
    }

    public void setMusicStatus(int musicStatus) {
        preferences.edit().putInt(MUSIC_STATUS, musicStatus).apply();
    }

    /** 0 = on, 1 = off; null until set. */
    public Integer getNotification() {
        return getInteger(NOTIFICATION);
    }

    public void setNotification(int notification) {
        preferences.edit().putInt(NOTIFICATION, notification).apply();
    }

    /** The phone numbers of the last transfer request, each followed by a comma. */
    public String getRecentContactsTransfer() {
        return preferences.getString(RECENT_CONTACTS_TRANSFER, "");
    }

    public void setRecentContactsTransfer(String recentContactsTransfer) {
        preferences.edit().putString(RECENT_CONTACTS_TRANSFER, recentContactsTransfer).apply();
    }

    /** The extras of the push notification that launched the app. */
    public void setNotificationBundle(Bundle notificationBundle) {
        // Kept in memory only, not in the preferences. It is lost with the process and cleared by
        // clearAllPreferences.
        this.notificationBundle = notificationBundle;
    }

    /**
     * Forgets the signed-in user: session cookies, gateway keys, user id, phone, roles, recent
     * contacts and the lock state. The app lock itself is kept only for a "relogin" of the same
     * session; language, tutorial, lock timeout and the switches stay as the user set them.
     */
    public void clearAllPreferences(String reason) {
        Timber.d("Clearing preferences: %s", reason);
        // Empties the in-memory cookies and SessionManager's copy, so the next request carries no
        // session.
        HttpsConnection.setCookies(new ArrayList<>());
        // All removals go through one editor, so apply writes them together, asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{USER_ID, USER_PHONE, ROLES_IDS, CONSUMER_PUBLIC_KEY, GMPP_PUBLIC_KEY,
                GENERATE_IPIN_PUBLIC_KEY, RECENT_CONTACTS_TRANSFER, APP_IN_BACKGROUND, APP_UNLOCKED}) {
            editor.remove(key);
        }
        // Any other reason, null included, also removes the app lock.
        if (!"relogin".equals(reason)) {
            editor.remove(APP_LOCK);
        }
        editor.apply();
        notificationBundle = null;
    }

    /** The side menu of the screen in front, built for it when that screen has none yet. */
    public ResideMenu getResideMenu() {
        // With no screen in front, nothing is built and null is returned.
        Activity current = ActivityLifeCycleCallBacks.get().getCurrentActivity();
        if (current != null && !menus.containsKey(current)) {
            setMenu(current);
        }
        return menus.get(current);
    }

    /**
     * Builds the side menu on the activity: home, the user's cards, meters, phones and wallets,
     * profile, settings, about us and logout. It opens on the left in English, on the right in Arabic.
     */
    public void setMenu(final Activity activity) {
        final ResideMenu resideMenu = new ResideMenu(activity);
        resideMenu.attachToActivity(activity);
        // Registered here, so getResideMenu builds no second menu for this activity; calling
        // setMenu again replaces the entry.
        menus.put(activity, resideMenu);
        Integer language = getLanguage();
        // Unset or 0 (English) opens on the left; any other value opens on the right.
        int direction = language == null || language == 0 ? ResideMenu.DIRECTION_LEFT : ResideMenu.DIRECTION_RIGHT;

        // titles, icons and screens are parallel: item i uses entry i of each, so all three must
        // keep the same length and order.
        int[] titles = {R.string.nav_item_home, R.string.title_cards, R.string.title_meters, R.string.title_phones,
                R.string.title_wallets, R.string.title_Profile, R.string.EditProfile_Settings, R.string.title_aboutUs};
        int[] icons = {R.drawable.nav_home, R.drawable.nav_cards, R.drawable.nav_meters, R.drawable.nav_phones,
                R.drawable.nav_wallets, R.drawable.nav_profile, R.drawable.nav_settings, R.drawable.nav_about};
        Class<?>[] screens = {HomeActivity.class, CardsManagement.class, MetersManagement.class, PhonesManagement.class,
                PhoneWalletsManagement.class, ProfileManagement.class, SettingsManagement.class, AboutUs.class};

        for (int i = 0; i < titles.length; i++) {
            final Class<?> screen = screens[i];
            ResideMenuItem item = new ResideMenuItem(activity, icons[i], activity.getString(titles[i]));
            item.setOnClickListener(v -> {
                resideMenu.closeMenu();
                // Choosing the screen already shown only closes the menu.
                if (screen != activity.getClass()) {
                    Intent intent = new Intent(activity, screen);
                    // CLEAR_TOP brings back an instance already in the back stack and finishes the
                    // screens above it, instead of stacking a copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
            resideMenu.addMenuItem(item, direction);
        }

        ResideMenuItem logout = new ResideMenuItem(activity, R.drawable.nav_logout, activity.getString(R.string.nav_item_logout));
        logout.setOnClickListener(v -> {
            resideMenu.closeMenu();
            // Sign-out runs before Login starts. NEW_TASK with CLEAR_TASK drops every screen, so
            // Back cannot return to them.
            HelperFunctions.logout(activity);
            Intent intent = new Intent(activity, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        });
        resideMenu.addMenuItem(logout, direction);
    }
}
