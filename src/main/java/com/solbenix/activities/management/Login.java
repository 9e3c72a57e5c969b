/*
 * Drives the sign-in screen: it sets up the UI language, can skip straight past sign-in when a
 * stored session exists, validates the entered phone and password, and runs a two-step exchange
 * through the JSONExchange service. A successful login reply triggers a GET for initialization
 * data (gateway public keys and service fee tables), and replies come back as local broadcasts
 * routed by action name to the matching handler. The two boolean flags gotLoginResponse and
 * gotInitializationDataResponse are the shared join state: only when both are true is the user,
 * with its fees, written to the local database and the next screen opened.
 */
package com.solbenix.activities.management;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.NotificationArea;
import com.solbenix.activities.management.createProfile.AppLock;
import com.solbenix.activities.management.createProfile.Registration;
import com.solbenix.activities.transfer.CardTransferRequest;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.HttpsConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.CappedFeesStep;
import com.solbenix.utilities.beans.ServiceFees;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.AESHelper;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.SessionManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Activity that acts as its own click listener for the login button and as the LocalMessenger
 * receiver for every reply action it registers in onCreate.
 */
public class Login extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    public SuperApplication superApplication, superApplication1;
    /**
     * Action names passed to JSONExchange as "return_intent" and registered with LocalMessenger;
     * onReceiveBroadcast compares the incoming action against them to pick the handler.
     */
    public static final String RETURN_INTENT_LOGIN = "com.solbenix.app.broadcast.main.login";
    public static final String RETURN_INTENT_INITIALIZATION_DATA = "com.solbenix.app.broadcast.main.initializationdata";

    /**
     * Counts back presses: zero means the next press only shows the exit toast, and any later
     * press sends the user to the home screen.
     */
    public int backPressed = 0;
    /**
     * Join flags for the two replies; both must be true before the user is persisted, and
     * onDestroy clears them.
     */
    public boolean gotLoginResponse = false;
    public boolean gotInitializationDataResponse = false;
    /**
     * Built from a successful login reply and saved to the database only after the initialization
     * data also arrives, with serviceFeesList attached.
     */
    public User user;
    /**
     * Rebuilt from each initialization reply; it starts empty so the list attached to the user is
     * never null.
     */
    public List<ServiceFees> serviceFeesList;
    public EditText passwordField ;
    public EditText phoneField;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /////////Init App
        initializeApplication();
        // A "flag" extra of "relogin" shows the session dialog, and any other flag value shows the
        // upgrade dialog; "message" holds a string resource id, with a default used when it is
        // absent.
        Intent intent = getIntent();
        if (intent.hasExtra("flag")) {
            if (intent.getStringExtra("flag").equals("relogin")) {
                String message = getResources().getString(intent.getIntExtra("message", R.string.Login_relogin_message_session_issue));
                sessionExpired(message);
            } else {
                String message = getResources().getString(intent.getIntExtra("message", R.string.Login_relogin_message_session_issue));
                upgradeRequired(message);
            }

        }
        // This field is what onReceiveBroadcast uses to read the app lock; initializeApplication
        // works with its own local instance.
        superApplication = SuperApplication.get();
        // Registers this activity for the login, initialization and notification-count reply
        // actions, so all three arrive in onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_LOGIN, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_INITIALIZATION_DATA, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), NOTIFICATION_COUNT_INTENT, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the join flags keeps a stale half-finished exchange from counting toward a
        // later login.
        gotLoginResponse = false;
        gotInitializationDataResponse = false;
    }

    /**
     * Wires up views and listeners, applies the saved or device language, then forwards to the
     * home or app-lock screen when stored cookies and a public key show an existing session; both
     * onCreate and onNewIntent call it.
     */
    private void initializeApplication() {
        serviceFeesList = new ArrayList<>();
        passwordField = (EditText) findViewById(R.id.loginPassword);
        phoneField = (EditText) findViewById(R.id.loginPhone);
        TextView newRegistration = (TextView) findViewById(R.id.Registraion);
        TextView lostPassword = (TextView) findViewById(R.id.txtLostpassword);
        Button loginButton = (Button) findViewById(R.id.Login_button1);
        Button buttonAboutUs = (Button) findViewById(R.id.aboutus);
        // Underlined, bold and italic spans are set over the whole registration label so it reads
        // as a link.
        SpannableString touchRegistration = new SpannableString(getResources().getString(R.string.Login_Registraion));
        touchRegistration.setSpan(new UnderlineSpan(), 0, touchRegistration.length(), 0);
        touchRegistration.setSpan(new StyleSpan(Typeface.BOLD), 0,
                touchRegistration.length(), 0);
        touchRegistration.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                touchRegistration.length(), 0);
        newRegistration.setText(touchRegistration);
        loginButton.setText(getResources().getString(R.string.Login_Login_BTN));
        lostPassword.setText(getResources().getString(R.string.Login_ForgetPassword));
        loginButton.setOnClickListener(this);
        // Clearing the color filter on both field backgrounds leaves their background drawables
        // untinted.
        passwordField.getBackground().setColorFilter(null);
        phoneField.getBackground().setColorFilter(null);
        // The phone is passed through normalizePhone so the reset screen receives it with a
        // leading zero, the same form validation uses.
        lostPassword.setOnClickListener(v -> {

            Intent intent1 = new Intent(getApplicationContext(), ForgetPass.class);
            intent1.putExtra("phone", normalizePhone(phoneField.getText().toString()));
            startActivity(intent1);


        });
        newRegistration.setOnClickListener(v -> {
            Intent intent1 = new Intent(getApplicationContext(), Registration.class);
            startActivity(intent1);
        });
        buttonAboutUs.setOnClickListener(v -> {
            Intent intent1 = new Intent(getApplicationContext(), AboutUs.class);
            intent1.putExtra("not_logged_in", true);
            startActivity(intent1);
        });
        // Lets the keyboard action on the password field submit the form the same way the login
        // button does.
        passwordField.setOnEditorActionListener((view, id, event) -> {

            // Because && binds tighter than ||, this is (event is non-null and is Enter) or the
            // action id equals 6; the null check keeps the key lookup from failing on IME actions
            // that carry no event.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || id == 6
            ) {

                try {
                    validation();
                } catch (Exception e) {
                    Log.d("ValidationException", e.toString());
                }
            }

            // Returning false leaves the event unconsumed, so the default editor action handling
            // still runs after validation.
            return false;
        });
        // Marks the app as unlocked before any forwarding, so a screen reached from here does not
        // treat the app as locked.
        SuperApplication superApplication = SuperApplication.get();
        superApplication.setAppUnlocked(true);
        // A stored language wins: 0 selects English and any other value selects Arabic, applied
        // both through LocaleHelper and to this activity's resources, including layout direction
        // so Arabic lays out right to left.
        if (superApplication.getLanguage() != null) {
            Integer language = superApplication.getLanguage();
            Timber.d("Language fetched from prefereences: %s", language);

            if (language == 0) {
                LocaleHelper.setLocale(getApplicationContext(), "en");
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(new Locale("en"));
                config.setLocale(new Locale("en"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                LocaleHelper.setLocale(getApplicationContext(), "ar");
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(new Locale("ar"));
                config.setLocale(new Locale("ar"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        } else {
            // With no stored choice, the device's ISO3 language decides: "eng" stores 0 and
            // applies English, anything else stores 1 and applies Arabic, so the next launch takes
            // the branch above.
            Timber.d("Locale: %s", Locale.getDefault().getDisplayLanguage());
            if (Resources.getSystem().getConfiguration().locale.getISO3Language().equalsIgnoreCase("eng")) {
                Timber.d("English Language set from device");
                superApplication.setLanguage(0);
                LocaleHelper.setLocale(getApplicationContext(), "en");
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(new Locale("en"));
                config.setLocale(new Locale("en"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                Timber.d("Arabic Language set from device");
                superApplication.setLanguage(1);
                LocaleHelper.setLocale(getApplicationContext(), "ar");
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(new Locale("ar"));
                config.setLocale(new Locale("ar"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }
        // Stored cookies stand for a previous session; forwarding needs at least one cookie plus
        // either stored public key, otherwise the login form stays.
        SessionManager manager = new SessionManager(this);

        List<String> cookies = manager.getCookies();

        if(cookies.size()>0){
            if(superApplication.getGmppPublicKey() != null || superApplication.getConsumerPublicKey() != null) {
                Intent intent1;

                // A set app lock sends the user to the home screen with "after_close"; without one
                // the user must first set up the lock.
                if (superApplication.getAppLock() != null) {
                    intent1 = new Intent(this, HomeActivity.class);
                    intent1.putExtra("after_close", true);
                    Log.d("Loginn", "applock not nulll");

                } else
                {
                    intent1 = new Intent(this, AppLock.class);
                    Log.d("Loginn", "applock isss nulll");
                }
                // Hands the stored cookies to HttpsConnection before leaving this screen.
                HttpsConnection.setCookies(cookies);

                startActivity(intent1);
                // Runs after the forward so a notification tapped while the app was in the
                // background can open its own screen on top.
                handleBackgroundNotification();
            }

        }

    }


    /**
     * Prefixes "0" to any non-empty number that lacks it: "912345678" becomes "0912345678",
     * "0912345678" is unchanged, and an empty string stays empty.
     */
    private String normalizePhone(String phone) {
        return !phone.isEmpty() && !phone.startsWith("0") ? "0" + phone : phone;
    }

    /**
     * Repeats the full setup from initializeApplication, including the language and session
     * forward, then checks the "flag" extra to show the matching dialog.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initializeApplication();
        Intent in = getIntent();

        if (in.hasExtra("flag")) {
            if (in.getStringExtra("flag").equals("relogin")) {
                String message = getResources().getString(in.getIntExtra("message", R.string.Login_relogin_message_session_issue));
                sessionExpired(message);
            } else {
                String message = getResources().getString(in.getIntExtra("message", R.string.Login_relogin_message_session_issue));
                upgradeRequired(message);
            }
        }

    }

    /**
     * Only the login button is registered to this listener, so any click here means a login
     * attempt; validation's checked crypto exceptions are logged and swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            validation();
        } catch (Exception e) {
            Log.d("ValidationException", e.toString());
        }
    }


    @Override
    public void onBackPressed() {
        if (backPressed == 0) {
            backPressed++;
            Toast.makeText(this, getString(R.string.exit_confirmation_message), Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher instead of finishing this
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

        }

    }

    /**
     * Checks run in this order: network first, then phone, then password, so with no connection
     * the user sees only the network alert even if the fields are wrong.
     */
    public void validation() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        String phone = normalizePhone(phoneField.getText().toString());
        String password = passwordField.getText().toString();
        boolean isPhoneValid = validatePhone(phone);
        boolean isPasswordValid = validatePassword(password);

        if (HelperFunctions.isNetworkAvailable()) {
            if (isPhoneValid) {

                if (isPasswordValid) {
                    ProgressView pv = (ProgressView) findViewById(R.id.progressCircle);
                    pv.setVisibility(View.VISIBLE);
                    // The normalized phone is stored app-wide before the request is sent.
                    SuperApplication.get().setUserPhone(phone);
                    // The reply returns as a broadcast with action RETURN_INTENT_LOGIN and is
                    // handled in loginProcessResponse.
                    final Intent intent = new Intent(this, JSONExchange.class);
                    intent.putExtra("url", getLoginURL());
                    intent.putExtra("json_request", getLoginJSONRequest());
                    intent.putExtra("return_intent", RETURN_INTENT_LOGIN);
                    AESHelper sp = new AESHelper();

                    // Both values are AES-encrypted through AESHelper's static method before being
                    // saved.
                    String password1 = AESHelper.encrypt(password);
                    String phone1 = AESHelper.encrypt(phone);

                    // Preferences file "homeAddress" in private mode: the plain phone is saved
                    // under "phone", any "password" entry is removed, the encrypted phone goes
                    // under "birthDate" and the encrypted password under "address".
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("homeAddress", 0); // 0 - for private mode
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("phone", phone); // Storing string
                    editor.remove("password");
                    editor.putString("birthDate", phone1); // Storing string
                    editor.putString("address", password1); // Storing string

                    editor.apply();
                    // The request starts only after the preferences edit is queued; apply() writes
                    // asynchronously.
                    startService(intent);
                } else {
                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.Login_Password_Validation));
                }
            } else {
                // A non-empty phone that failed means the wrong length; an empty one gets its own
                // alert.
                if (phone != null && !phone.isEmpty()) {
                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.Login_Phone_Length_Validation));

                } else
                    HelperFunctions.showResponseAlert(this, getResources().getString(R.string.Login_Phone_Empty_Validation));


            }
        } else {

            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Expects the normalized form: 9 or 10 characters. A 9-digit entry without a leading zero
     * becomes 10 and passes, while 10 digits without a zero become 11 and fail.
     */
    private boolean validatePhone(String phone) {

        return phone != null && !phone.isEmpty() && phone.length() >= 9 && phone.length() <= 10;
    }

    /**
     * Any non-empty password passes; there is no length or content rule.
     */
    private boolean validatePassword(String password) {
        return password != null && !password.equals("");
    }

    private String getLoginURL() {

        return API_URL.LOGIN;
    }

    /**
     * Builds the login body from the field text at the time of the call: userIdentifier (padded by
     * getValidPhone), the password as typed, and the Firebase token; any failure yields null.
     */
    private String getLoginJSONRequest() {

        JSONObject loginJSONObject = new JSONObject();

        try {
            loginJSONObject.put("userIdentifier", getValidPhone(phoneField.getText().toString()));
            loginJSONObject.put("password", passwordField.getText().toString());
            loginJSONObject.put("fireBaseToken", FirebaseInstanceId.getInstance().getToken());
            return loginJSONObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            return null;
        }
    }

    /**
     * Reads the notification type saved by SessionManager: "Info" opens the notification area,
     * "concurrentSessionExpired" clears the saved type, logs out and reopens this screen, and
     * "transferRequestInitiated" opens the card transfer request; any other value or null does
     * nothing.
     */
    private void handleBackgroundNotification() {
        SessionManager manager = new SessionManager(this);

        String notificationType = manager.getFirebaseNotification();
        if (notificationType != null) {
            switch (notificationType) {
                case "Info":
                    Timber.d("You are in login for notification area");
                    startActivity(new Intent(this, NotificationArea.class));
                    break;
                case "concurrentSessionExpired":
                    manager.setFirebaseNotification(null);
                    HelperFunctions.logout(getApplicationContext());
                    startActivity(new Intent(this, Login.class));
                    break;
                case "transferRequestInitiated":
                    Timber.d("notificationType : %s", notificationType);
                    Intent cardCardTransferActivity = new Intent(this, CardTransferRequest.class);
                    cardCardTransferActivity.putExtra("requestType", "transferRequestInitiated");
                    startActivity(cardCardTransferActivity);
            }
        }
    }

    private String getInitializationDataURL() {

        return API_URL.INITIALIZATION_DATA;
    }

    /**
     * Returns the text of an empty object, "{}", as the body of the initialization GET.
     */
    private String getInitialzationDataJSONRequest() {
        JSONObject initializationDataJSONRequest = new JSONObject();
        try {
            return initializationDataJSONRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            return null;
        }
    }

    /**
     * Handles the login reply: an "id" field means success and starts the initialization request,
     * while its absence means an error object with "errorCode".
     */
    public void loginProcessResponse(SyberAppResults results) {
        String rawJSONResponseStr = results.getJsonResults();
        try {
            JSONObject responseJSONObject = new JSONObject(rawJSONResponseStr);


            if (responseJSONObject.has("id")) { ///if User is Exist
                try {
                    // The initialization request is started before the roles and user are read, so
                    // its reply can only produce persistence once gotLoginResponse is set below.
                    final Intent intent = new Intent(this, JSONExchange.class);
                    intent.putExtra("url", getInitializationDataURL());
                    intent.putExtra("json_request", getInitialzationDataJSONRequest());
                    intent.putExtra("return_intent", RETURN_INTENT_INITIALIZATION_DATA);
                    intent.putExtra("http_method", "GET");
                    startService(intent);

                    /**
                     * Storing Roles Ids
                     */
                    SuperApplication superApplication = SuperApplication.get();
                    // Keeps only the "id" of each role; a missing "roles" array throws and ends in
                    // the generic error.
                    JSONArray rolesJSONArray = responseJSONObject.getJSONArray("roles");
                    ArrayList<String> rolesIdsArrayList = new ArrayList<>();
                    for (int i = 0; i < rolesJSONArray.length(); i++) {
                        JSONObject rolesJSONObject = rolesJSONArray.getJSONObject(i);
                        rolesIdsArrayList.add(rolesJSONObject.getString("id"));
                    }
                    superApplication.setRolesIds(rolesIdsArrayList);

                    superApplication.setUserId(responseJSONObject.getInt("id"));
                    user = HelperFunctions.loadUserFromJSONResponse(responseJSONObject, getApplicationContext());

                    // Set last, so a parse failure anywhere above leaves the flag false and the
                    // login never completes.
                    gotLoginResponse = true;
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    showGenericErrorMessage();
                }

            } else { ////if User is NOT Exist
                // A reply without "errorCode" throws here and falls to the outer catch's generic
                // error.
                String responseCode = responseJSONObject.getString("errorCode");
                // Error "004" shows the upgrade dialog instead of the server message; either way
                // the progress spinner is hidden.
                if (responseCode.equals("004")) {
                    String message = getResources().getString(R.string.Login_upgrade_message);
                    upgradeRequired(message);

                    ProgressView pv = (ProgressView) findViewById(R.id.progressCircle);

                    pv.setVisibility(View.GONE);
                } else {
                    // Both language messages go to the alert helper, which receives the error code
                    // as well.
                    String errorMessageEn = responseJSONObject.getString("errorMessageEn");
                    String errorMessageAr = responseJSONObject.getString("errorMessageAr");
                    HelperFunctions.showResponseAlertBilingual(this, errorMessageEn, errorMessageAr, responseJSONObject.getString("errorCode"));
                    ProgressView pv = (ProgressView) findViewById(R.id.progressCircle);

                    pv.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {

            Timber.e(e, e.getMessage());
            showGenericErrorMessage();
        }
    }

    /**
     * Shared failure path: alerts with a fixed message and hides the spinner so the user can
     * retry.
     */
    private void showGenericErrorMessage() {
         HelperFunctions.showResponseAlert(this, getResources().getString(R.string.Login_server_faild));
        ProgressView progressView = (ProgressView) findViewById(R.id.progressCircle);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Handles the initialization reply; it needs both "keys" and "serviceInfo", otherwise it logs
     * the raw reply and shows the generic error.
     */
    public void initializationDataProcessResponse(SyberAppResults results) {
        String rawJSONResponseStr = results.getJsonResults();
        String consumerKey = null;
        String generateIpinKey = null;

        try {
            JSONObject responseJSONObject = new JSONObject(rawJSONResponseStr);

            if (responseJSONObject.has("keys") && responseJSONObject.has("serviceInfo")) {
                Timber.d("Got Successful Get Public Key Response");
                SuperApplication superApplication = SuperApplication.get();
                // getString then re-parsing accepts "keys" whether the server sends an array or a
                // string that holds one.
                JSONArray jsonArray = new JSONArray(responseJSONObject.getString("keys"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Gateways are matched by exact name; each match overwrites the stored key, so
                    // a repeated name leaves the last one.
                    if (jsonArray.getJSONObject(i).getString("gatewayName").equals("EBS Consumer")) {
                        consumerKey = jsonArray.getJSONObject(i).getString("publicKey");
                        superApplication.setConsumerPublicKey(consumerKey);
                    }
                    if (jsonArray.getJSONObject(i).getString("gatewayName").equals("EBS IPIN Generation")) {
                        generateIpinKey = jsonArray.getJSONObject(i).getString("publicKey");
                        superApplication.setGenerateIpinPublicKey(generateIpinKey);
                    }

                }
                // Only a reply with neither key fails; one of the two is enough to continue.
                if (consumerKey == null && generateIpinKey == null) {
                    throw new Exception("Missing Key from Example Servers");
                }


                /**
                 * Set Service Fees
                 */
                serviceFeesList = new ArrayList<>();
                // fixedFee and percentageFee are read as strings and parsed, so a non-numeric
                // value throws NumberFormatException and reaches the generic error.
                JSONArray serviceInfoJSONArray = new JSONArray(responseJSONObject.getString("serviceInfo"));
                // The step counter is not reset per service, so step ids are unique across the
                // whole list: two steps on the first service get 0 and 1, three on the next get 2,
                // 3 and 4.
                int id_steps = 0;
                for (int i = 0; i < serviceInfoJSONArray.length(); i++) {
                    ServiceFees serviceFees = new ServiceFees();
                    serviceFees.setId(serviceInfoJSONArray.getJSONObject(i).getString("serviceId"));
                    serviceFees.setFixedFee(Double.parseDouble(serviceInfoJSONArray.getJSONObject(i).getString("fixedFee")));
                    serviceFees.setPercentageFee(Double.parseDouble(serviceInfoJSONArray.getJSONObject(i).getString("percentageFee")));
                    // "feesProfile" is optional; without it no capped fees are set on that
                    // service.
                    if (serviceInfoJSONArray.getJSONObject(i).has("feesProfile")) {
                        ArrayList<CappedFeesStep> cappedFeesSteps = new ArrayList<>();
                        JSONArray feesProfileJSONArray = new JSONArray(serviceInfoJSONArray.getJSONObject(i).getString("feesProfile"));
                        for (int j = 0; j < feesProfileJSONArray.length(); j++) {
                            CappedFeesStep cappedFeesStep = new CappedFeesStep();
                            cappedFeesStep.setId(id_steps);
                            cappedFeesStep.setProfile(feesProfileJSONArray.getJSONObject(j).getInt("profile"));
                            cappedFeesStep.setLowerStep(feesProfileJSONArray.getJSONObject(j).getDouble("lowerStep"));
                            cappedFeesStep.setUpperStep(feesProfileJSONArray.getJSONObject(j).getDouble("upperStep"));
                            cappedFeesStep.setFixedFees(feesProfileJSONArray.getJSONObject(j).getDouble("fixedFees"));
                            cappedFeesSteps.add(cappedFeesStep);
                            id_steps++;
                        }
                        serviceFees.setCappedFees(cappedFeesSteps);
                    }
                    serviceFeesList.add(serviceFees);
                }
                Timber.d("Got Successful Get ServiceFees Response");
                // Set only after every service parsed, so a partial list never counts as a
                // complete reply.
                gotInitializationDataResponse = true;
            } else {

                Timber.e("Invalid response received for getInitializationData: %s", rawJSONResponseStr);
                showGenericErrorMessage();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            showGenericErrorMessage();
        }
    }

    /**
     * Every registered reply lands here; each action goes to its handler, then the join check runs
     * after each broadcast.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");
        String rawJSONResponseStr = results.getJsonResults();

        if (RETURN_INTENT_LOGIN.equals(intent.getAction())) {
            loginProcessResponse(results);
        }
        if (RETURN_INTENT_INITIALIZATION_DATA.equals(intent.getAction())) {
            initializationDataProcessResponse(results);
        }
        // Both replies parsed: clears the password field, attaches the fees to the user, rebuilds
        // the local database and moves on.
        if (gotInitializationDataResponse && gotLoginResponse) {
            passwordField.setText("");


            Timber.d("Service Fees List: %s", serviceFeesList);
            user.setServiceFees(serviceFeesList);
            DBConnection db = new DBConnection(this);
            db.open();
            // Tables are reset before the user is added, so the database holds only this login's
            // user.
            db.resetTables();
            db.settDbVersion();
            // Service locations are seeded only when their table is empty.
            if (db.isTableHasData("service_location") <= 0) {
                Log.d("table is empty ", "service_location");
                db.insertAppServiceLocationConfig();
            }

            db.addUser(user);
            db.close();
            ProgressView pv = (ProgressView) findViewById(R.id.progressCircle);

            pv.setVisibility(View.GONE);

            if (intent.hasExtra("title")) {
                Log.d("HasTitle", "yes" + intent.getStringExtra("title"));
            }

            // Reads the app lock through the field set in onCreate: a lock leads to the home
            // screen, none leads to lock setup, and this activity finishes either way.
            if (superApplication.getAppLock() != null) {
                superApplication.setAppInBackground(false);
                Log.d("Flagyess", "Falgyesssssss");
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                Log.d("FlagNooooo", "FalgNoooooooooooo");
                startActivity(new Intent(getApplicationContext(), AppLock.class));
                finish();
            }
        }
    }




    /**
     * Reply action for the notification count request; the flag below records that a count reply
     * was parsed.
     */
    public static final String NOTIFICATION_COUNT_INTENT = "com.solbenix.app.broadcast.main.getnotificationcount";
    public boolean gotNotificationCountResponse = false;

    private String getNotificationCountURL() {
        return API_URL.GET_NOTIFICATION_COUNT;
    }

    /**
     * Saves "count" to SessionManager when present; when absent the field keeps its earlier value,
     * yet the flag is still set. Only a JSON parse failure leaves the flag unchanged.
     */
    public void prepareNotificationsCountResult(SyberAppResults results) {
        String rawJSONResponseStr = results.getJsonResults();
        try {
            JSONObject countJsonObject = new JSONObject(rawJSONResponseStr);
            if (countJsonObject.has("count")) {
                count = countJsonObject.getString("count");
                SessionManager sessionManager = new SessionManager(this);
                sessionManager.setNotificationCount(count);
            }

            Timber.d("count login %s", count);
            gotNotificationCountResponse = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a GET with an empty "{}" body; the reply comes back under NOTIFICATION_COUNT_INTENT.
     */
    private void getNotificationsCount() {
        final Intent intent = new Intent(this, JSONExchange.class);
        intent.putExtra("url", getNotificationCountURL());
        intent.putExtra("return_intent", NOTIFICATION_COUNT_INTENT);
        intent.putExtra("json_request", getNotificationCountJSONRequest());
        intent.putExtra("http_method", "GET");
        startService(intent);
    }

    private String getNotificationCountJSONRequest() {
        JSONObject ipinRequestJSONObject = new JSONObject();

        try {
            return ipinRequestJSONObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            return null;
        }
    }


    /**
     * Pads only when the text is exactly 9 characters, whatever the first digit: "912345678"
     * becomes "0912345678", and 10-character input is unchanged.
     */
    private String getValidPhone(String phone) {
        if (phone.length() == 9) phone = "0".concat(phone);
        return phone;
    }


    public String count;
    /**
     * Shows a cancelable message dialog whose OK button just closes it; the themed wrapper
     * supplies the dialog style and the window background is made transparent.
     */
    private void sessionExpired(String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogNotTransparent));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.general_ok),
                (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Same dialog layout as sessionExpired, but its button opens the app's Google Play page; being
     * cancelable, the user can still dismiss it without upgrading.
     */
    private void upgradeRequired(String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogNotTransparent));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.Login_upgrade_button),
                (d, i) -> {

                    HelperFunctions.openAppGooglePlayPage(this);
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
