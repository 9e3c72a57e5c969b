/*
 * Sends JSON requests to a server on the IntentService worker thread, one intent at a time, and
 * broadcasts each outcome locally. onHandleIntent reads the url and HTTP method from the intent.
 * performJSONRequest rebuilds the body from the 'json_request' extra and adds the PIN or secret,
 * the fees and, except for the login URL, the device's lat and lng; it calls Connection only while
 * a network is connected. Some session error codes make it log in again with credentials decrypted
 * from shared preferences, and afterwards it may open the Login screen for a re-login or an
 * upgrade. handleJSONResults can run a caller-named static method over the results by reflection,
 * and notifyFinishJSON then broadcasts them under the caller's action or RETURN_INTENT.
 */
package com.solbenix.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solbenix.activities.management.Login;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.AESHelper;
import com.solbenix.utilities.helpers.ActivityLifeCycleCallBacks;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONExchange extends IntentService {

    // For performing the JSON Exchange
    // Requests: Intents must contain the JSON Request in 'json_request' and the Target URL in the 'url' extra tag
    // Results: sent as a local broadcast to 'return_intent' (or RETURN_INTENT when missing)
    // Methods: if 'class_name' and 'method_name' are given, that method must be static, receive SyberAppResults and return a Bundle

    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.pay";

    public JSONExchange() {
        // The name given to super names the worker thread on which queued intents reach
        // onHandleIntent one after another, so blocking network calls are allowed there.
        super("JSONExchange");
    }

    /**
     * Defaults to POST; any other verb must come in the 'http_method' extra and is passed on to
     * Connection as it is.
     */
    private String getHttpMethod(@NonNull Intent intent) {
        String method = "POST";
        if (intent.hasExtra("http_method")) {
            method = intent.getStringExtra("http_method");
        }
        return method;
    }

    @NonNull
    private JSONObject handleFees(@NonNull Intent intent, @NonNull JSONObject jsonObject) {
        try {
            jsonObject.put("fees", intent.getStringExtra("fees"));
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Always ends in exactly one broadcast, whether or not a post-processing method is named or
     * the reflective call fails.
     */
    private void handleJSONResults(@NonNull Intent intent, @NonNull SyberAppResults syberAppResults) {
        String return_intent = RETURN_INTENT;
        if (intent.hasExtra("return_intent")) {
            return_intent = intent.getStringExtra("return_intent");
        }

        try {
            if (intent.hasExtra("class_name") && intent.hasExtra("method_name")) {
                String className = intent.getStringExtra("class_name");
                String methodName = intent.getStringExtra("method_name");
                Timber.d("methodName %s", methodName);
                Timber.d("className %s", className);
                Timber.d("Result", syberAppResults.getJsonResults());
                Timber.d("Result", intent.getStringExtra("class_name"));
                Timber.d("Result", syberAppResults.getJsonResults());
                Class<?> jsonProcessorClass = Class.forName(className);
                // getDeclaredMethod finds only methods declared on that class itself, not
                // inherited ones, with exactly one SyberAppResults parameter; a private method is
                // found but invoke throws IllegalAccessException, which leads to the catch below.
                Method method = jsonProcessorClass.getDeclaredMethod(methodName, SyberAppResults.class);
                // The null receiver works only for a static method; its return value becomes the
                // processed results, stored together with the class and method names.
                Bundle resultsBundle = (Bundle) method.invoke(null, syberAppResults);
                syberAppResults.setProcessedResults(resultsBundle);
                syberAppResults.setClassName(className);
                syberAppResults.setMethodName(methodName);
            }
            notifyFinishJSON(syberAppResults, return_intent, intent);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Timber.e(e, e.getMessage());
            // The screen still gets the unprocessed answer, so it does not wait forever.
            notifyFinishJSON(syberAppResults, return_intent, intent);
        }
    }

    @NonNull
    private JSONObject handleSecret(@NonNull Intent intent, @NonNull JSONObject jsonObject) {
        String secret = intent.getStringExtra("secret");
        String url = intent.getStringExtra("url");
        try {
            // Needs a non-null 'url' extra. For QMERCHANT the PIN always comes from the 'iPIN'
            // extra, and the 'secret' extra is ignored.
            if (url.equals(API_URL.QMERCHANT)) {
                jsonObject.put("iPIN", intent.getStringExtra("iPIN"));
            } else if (!jsonObject.has("secret") && (secret != null) && !secret.isEmpty()) {
                if (jsonObject.has("pan") || jsonObject.has("mobileWalletNumber")) {
                    jsonObject.put("iPIN", secret);
                } else {
                    jsonObject.put("secret", secret);
                }
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
        return jsonObject;
    }

    // Copy of a JSON request without PIN and password fields, for logging
    private static String maskSecrets(String json) {
        try {
            // Only top-level keys are removed, so secrets nested inside inner objects stay in the
            // copy.
            JSONObject copy = new JSONObject(json);
            copy.remove("secret");
            copy.remove("iPIN");
            copy.remove("password");
            return copy.toString();
        } catch (Exception e) {
            // On a parse failure the log gets an empty string instead of the raw request.
            return "";
        }
    }

    private void hideNotification() {
        // Cancels id 1000, the id showNotification posts, but only while the started-activity
        // count is above zero.
        if (ActivityLifeCycleCallBacks.get().getActivitiesStarted() <= 0){
            return;
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(1000);
    }

    private void loginAgain() {
        // Clears stored preferences before opening Login, so the user must sign in again from
        // scratch.
        SuperApplication.get().clearAllPreferences("relogin");
        Log.d("loginAgain", "Inside login again");
        Intent intentLogin = new Intent(this, Login.class);
        intentLogin.putExtra("flag", "relogin");
        intentLogin.putExtra("message", R.string.Login_relogin_message_session_issue);
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentLogin);
    }

    private void notifyFinishJSON(@NonNull final SyberAppResults syberAppResults, final String return_intent, @NonNull Intent intent) {
        // The caller's return_intent is used as the broadcast action, so each screen receives only
        // the answers to its own requests under the "syberapp_results" key.
        Intent localIntent = new Intent(return_intent);
        localIntent.putExtra("syberapp_results", syberAppResults);
        LocalMessenger.getInstance().sendBroadcast(getApplicationContext(), localIntent);
    }

    @NonNull
    private SyberAppResults performJSONRequest(String url, String httpMethod, @NonNull Intent intent) {
        SyberAppResults syberAppResults = new SyberAppResults();
        // Rebuilt from the extra rather than taken from onHandleIntent, so the secret and fees are
        // added to this copy again.
        JSONObject jsonRequest = HelperFunctions.createJSONObject(intent.getStringExtra("json_request"));
        Timber.d("performJSONRequest:: %s", maskSecrets(jsonRequest.toString()));
        jsonRequest = handleSecret(intent, jsonRequest);
        jsonRequest = handleFees(intent, jsonRequest);
        Timber.d("The URL is>>> %s", url);
        if (!url.equals(API_URL.LOGIN)) {
            String locationString = HelperFunctions.getDeviceInfo(SuperApplication.getContext()).getDeviceLocation();

            // getDeviceLocation must give "lat,lng"; for example "15.6,32.5" gives lat "15.6" and
            // lng "32.5", which are sent as strings.
            String[] latArray = locationString.split(",");
            String lat = latArray[0];
            String lng = latArray[1];
            Timber.d("DeviceLocation %s", lat + "" + lng);
            try {
                jsonRequest.put("lat", lat);
                jsonRequest.put("lng", lng);
            } catch (Exception e) {
                Timber.d("JsonRequest Exception %s", e.toString());
            }
        }
        // When offline no request is made, and the offline branch below supplies the answer.
        if (isNetworkAvailable()) {
            syberAppResults = Connection.Connection(url, httpMethod, jsonRequest);

            int httpStatus = syberAppResults.getHttpStatus();
            int errorCode = syberAppResults.getErrorCode();
            // Session failures (403 with code 1 or 3, 500 with code 3) and errorCode 993 at any
            // status trigger one login attempt with the stored credentials.
            if ((httpStatus == 403 && errorCode == 1)
                    || (httpStatus == 403 && errorCode == 3)
                    || (httpStatus == 500 && errorCode == 3)
                    || (errorCode == 993)) {
                // Re-Login
                JSONObject loginNewRequest = new JSONObject();
                try {
                    Timber.d("LoginNewRequest:: %s", loginNewRequest.toString());
                    // Both stored values are AES-decrypted before use, and the Firebase token goes
                    // with them, so a successful login refreshes the server session.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("homeAddress", Context.MODE_PRIVATE);
                    String userIdentifier= prefs.getString("birthDate", "No name defined");
                    String passwordString = prefs.getString("address", "");
                    new AESHelper();
                    String password = AESHelper.decrypt(passwordString);
                    loginNewRequest.put("userIdentifier", AESHelper.decrypt(userIdentifier));
                    loginNewRequest.put("password", password);
                    loginNewRequest.put("fireBaseToken", FirebaseInstanceId.getInstance().getToken());
                    syberAppResults = Connection.Connection(API_URL.LOGIN, "POST", loginNewRequest);
                    // Signed in again: the screen gets the 993 message below, and no second login is forced.
                    if (syberAppResults.getHttpStatus() == 200) { httpStatus = 200; errorCode = 993; }
                    // Unless a step above throws, the answer is replaced by a fixed errorCode 993
                    // message carrying the current status and code. For example, 403/3 followed by
                    // a login that returns 200 becomes 200/993, so the check below skips
                    // loginAgain; if the login fails, 403/3 is kept and loginAgain runs.
                    syberAppResults = new SyberAppResults("{\"errorCode\": \"993\",\"errorMessageEn\": \"Something is wrong in our servers! \n Please check transaction history before trying again\",\"errorMessageAr\": \"\u0634\u064a\u0621 \u0645\u0627 \u062e\u0637\u0623. \u0644\u0645 \u064a\u062a\u0645 \u0627\u0633\u062a\u0642\u0628\u0627\u0644 \u0631\u062f \u0635\u062d\u064a\u062d \u0645\u0646 \u0645\u062e\u062f\u0645\u0627\u062a\u0646\u0627 \n \u0627\u0644\u0631\u062c\u0627\u0621 \u0645\u0631\u0627\u062c\u0639\u0629 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0627\u062a \u0627\u0644\u0633\u0627\u0628\u0642\u0629 \u0642\u0628\u0644 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0627\u062e\u0631\u0649\"}",
                            httpStatus, errorCode);
                } catch (Exception e) {
                    // On any failure in the block, the answer held at that moment is kept, whether
                    // that is the server's reply or the login reply.
                    Timber.e(e, e.getMessage());
                }
            }

            // The stored request still holds the PIN and secret, so it is logged only through
            // maskSecrets.
            syberAppResults.setJsonRequest(jsonRequest.toString());
            Timber.d("JSON Request:: %s", maskSecrets(syberAppResults.getJsonRequest()));
            Timber.d("JSON Response: %s", syberAppResults.getJsonResults());

            // Read again because the re-login block may have replaced the results.
            httpStatus = syberAppResults.getHttpStatus();
            errorCode = syberAppResults.getErrorCode();
            if ((httpStatus == 403 && errorCode == 1) || (httpStatus == 403 && errorCode == 3) || (httpStatus == 500 && errorCode == 3)) {
                Timber.e("Automatic User Re-Login:: Error Code: %s, HTTP Status: %s", errorCode, httpStatus);
                loginAgain();
            }

            // Status 403 with code 4 sends the user to Login to upgrade, independently of the
            // re-login check above.
            if (httpStatus == 403 && errorCode == 4) {
                Timber.d("Upgrade Needed");
                requestUpgrade();
            }
        } else {
            // Offline answer: status 413 with errorCode 991. No request JSON is stored on the
            // results in this branch.
            syberAppResults.setHttpStatus(413);
            syberAppResults.setJsonResults("{\"errorCode\": \"991\",\"errorMessageEn\": \"Your Device is not Connected to the Internet\",\"errorMessageAr\": \"\u0639\u0630\u0631\u0627, \u0644\u0643\u0646 \u064a\u0628\u062f\u0648 \u0623\u0646 \u062c\u0647\u0627\u0632\u0643 \u063a\u064a\u0631 \u0645\u0648\u0635\u0648\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a\"}");
        }
        return syberAppResults;
    }

    private void requestUpgrade() {
        // Clears all preferences and opens Login with the "upgrade" flag in a new task.
        SuperApplication.get().clearAllPreferences("");
        Intent intentLogin = new Intent(this, Login.class);
        intentLogin.putExtra("flag", "upgrade");
        intentLogin.putExtra("message", R.string.Login_upgrade_message);
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentLogin);
    }

    /**
     * Posts notification id 1000, the same id hideNotification cancels.
     */
    private void showNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
        mBuilder.setSmallIcon(R.drawable.syberpaypluslogo);
        mBuilder.setContentTitle("ExampleApp is running");
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.notify(1000, mBuilder.build());
    }

    public boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onHandleIntent(@NonNull Intent intent) {
        // This copy is used only for the log line below; performJSONRequest builds its own copy
        // from the intent.
        JSONObject MyRequest = HelperFunctions.createJSONObject(intent.getStringExtra("json_request"));
        MyRequest = handleSecret(intent, MyRequest);
        MyRequest = handleFees(intent, MyRequest);
        Timber.d("MyRequest %s ", maskSecrets(MyRequest.toString()));
        String url = intent.getStringExtra("url");
        String httpMethod = getHttpMethod(intent);
        SyberAppResults syberAppResults = performJSONRequest(url, httpMethod, intent);
        Timber.d("onHandleIntentSyberAppResults %s", syberAppResults);
        Timber.d("onHandleIntent %s", intent);
        handleJSONResults(intent, syberAppResults);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("Service Started with Intent: %s", HelperFunctions.intentToString(intent));
        return super.onStartCommand(intent, flags, startId);
    }
}
