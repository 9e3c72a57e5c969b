/*
 * Builds the home screen's service grid, and each tile opens its own screen. It also runs a
 * background re-login that refreshes the local database. onCreate fills the grid from three
 * parallel arrays, applies the English or Arabic layout, and registers three broadcast actions
 * with LocalMessenger. onResume may start a login request through the JSONExchange service when
 * the stored DB version differs from a fixed string. A successful login triggers an
 * initialization-data request. When both responses have arrived, onReceiveBroadcast writes the
 * user and fees to DBConnection. Results travel between these steps through the static user,
 * serviceFeesList and the two got*Response flags.
 */
package com.solbenix.activities.management;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.NotificationArea;
import com.solbenix.activities.management.createProfile.AppLock;
import com.solbenix.activities.map.Locations;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.DalEInvoiceBill;
import com.solbenix.activities.payments.EGovermentGroup;
import com.solbenix.activities.payments.EducationGroup;
import com.solbenix.activities.payments.Electricity;
import com.solbenix.activities.payments.InternetServicesGroup;
import com.solbenix.activities.payments.PayLater;
import com.solbenix.activities.payments.PetrolServicesGroup;
import com.solbenix.activities.payments.TelcomPayment;
import com.solbenix.activities.payments.donations.DonationGroup;
import com.solbenix.activities.payments.syberServices.FundRaisingActivity;
import com.solbenix.activities.payments.taxiServices.TaxiGroup;
import com.solbenix.activities.qclick.Qr;
import com.solbenix.activities.transfer.TransferGroup;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.CustomGrid;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.CappedFeesStep;
import com.solbenix.utilities.beans.ServiceFees;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.AESHelper;
import com.solbenix.utilities.helpers.HelperFunctions;


import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;
import org.apache.commons.lang3.ArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own grid and as the receiver for the three broadcast actions
 * it registers. Every JSONExchange result comes back through onReceiveBroadcast.
 */
public class HomeActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback, LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Request code for location permission request.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Broadcast action names passed to JSONExchange as "return_intent". onReceiveBroadcast
     * compares the incoming action against these to decide which response handler runs.
     */
    public static final String NOTIFICATION_COUNT_INTENT = "com.solbenix.app.broadcast.main.getnotificationcount";
    public static final String RETURN_INTENT_LOGIN = "com.solbenix.app.broadcast.main.update.db.login";
    public static final String RETURN_INTENT_INITIALIZATION_DATA = "com.solbenix.app.broadcast.main.update.db.initializationdata";
    /**
     * Static results shared across broadcasts. loginProcessResponse sets user, and
     * initializationDataProcessResponse fills serviceFeesList. They are combined only once both
     * flags below are true.
     */
    public static List<ServiceFees> serviceFeesList;
    public static User user;

    public boolean mPermissionDenied = false;

    public TextView notificationCount;
    public SuperApplication superApplication;
    public ArrayList<String> gridTitles;
    public ArrayList<Integer> gridImageIds;
    public ArrayList<Class> gridClasses;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    public boolean doubleBackToExitPressedOnce = false;
    public String count;
    public ProgressView progressCircle;
    /**
     * Each flag is set by its own response handler. The database write in onReceiveBroadcast runs
     * only when both are true, and then clears both.
     */
    public static boolean gotLoginResponse = false;
    public static boolean gotInitializationDataResponse = false;
    /**
     * Read from SuperApplication just before a re-login. After the database write it is passed to
     * AppLock.saveOldAppLock.
     */
    public String appLock;

    /**
     * Binds the grid adapter and makes this activity the click handler, so positions map to the
     * arrays built by initializeGridArrays. It also asks for location permission the first time
     * the home screen is shown.
     */
    private void gridView() {
        this.initializeGridArrays();

        // The lists are converted to arrays because the CustomGrid constructor takes arrays. The
        // ids are unboxed by hand into an int[], for example 15 Integers become an int[15].
        String[] gridTitlesArray = gridTitles.toArray(new String[gridTitles.size()]);
        Integer[] gridImageIdsArray = gridImageIds.toArray(new Integer[0]);

        // Unbox the image ids for the grid adapter
        int[] gridImageIdsValues;
        if (gridImageIdsArray == null) {
            gridImageIdsValues = null;
        } else if (gridImageIdsArray.length == 0) {
            gridImageIdsValues = ArrayUtils.EMPTY_INT_ARRAY;
        } else {
            gridImageIdsValues = new int[gridImageIdsArray.length];
            for (int index = 0; index < gridImageIdsArray.length; index++) {
                gridImageIdsValues[index] = gridImageIdsArray[index];
            }
        }

        CustomGrid adapter = new CustomGrid(this, gridTitlesArray, gridImageIdsValues);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // Uses the "home" first-install marker. The first time it is not "2", it is set to "2" and
        // location permission is requested, so later launches skip the request.
        if (!HelperFunctions.checkIfFirstInstall(getApplicationContext(), "home").equals("2")) {
            HelperFunctions.updateFirstInstall(getApplicationContext(), "home", "2");
            enableMyLocation();
        }
    }

    /**
     * Rebuilds three parallel lists on every call. Index i of titles, images and classes must
     * describe the same tile. For example, position 2 is the telecom title, the telecom icon and
     * TelcomPayment.
     */
    private void initializeGridArrays() {
        gridTitles = new ArrayList<>();
        gridImageIds = new ArrayList<>();
        gridClasses = new ArrayList<>();

        Timber.d("Service set: Consumer Services");
        String[] finalGridTitles = new String[]{
                getResources().getString(R.string.balanceInquiry),
                getResources().getString(R.string.transactionHistort),
                getResources().getString(R.string.telecom_title),
                getResources().getString(R.string.title_internet_services),
                getResources().getString(R.string.transfer_group),
                getResources().getString(R.string.electricity),
                getResources().getString(R.string.title_activity_qclick),
                getResources().getString(R.string.eGovermentServices),
                getResources().getString(R.string.title_activity_EducationGroup),
                getResources().getString(R.string.title_petrol_services),
                getResources().getString(R.string.title_activity_taxiService),
                getResources().getString(R.string.title_activity_Donation),
                getResources().getString(R.string.title_fund_Raising),
                getResources().getString(R.string.title_activity_payLater),
                getResources().getString(R.string.dal),
        };
        Integer[] finalGridImageIds = new Integer[]{
                R.drawable.umer_balance_inquiry,
                R.drawable.umer_transaction_history,
                R.drawable.umer_telecom,
                R.drawable.umer_internet_services_old,
                R.drawable.umer_transfer,
                R.drawable.umer_electricity,
                R.drawable.umer_qclick,
                R.drawable.umer_goverment,
                R.drawable.umer_education,
                R.drawable.umer_petrol_services,
                R.drawable.taxi_service,
                R.drawable.umer_donation,
                R.drawable.umer_fund_raising,
                R.drawable.haboob_home,
                R.drawable.dal
        };
        // The order must match the title and image arrays exactly. onItemClick uses the tapped
        // position directly as an index into gridClasses.
        Class[] finalGridClasses = new Class[]{
                BalanceInquiry.class,
                PayResultActivity.class,
                TelcomPayment.class,
                InternetServicesGroup.class,
                TransferGroup.class,
                Electricity.class,
                Qr.class,
                EGovermentGroup.class,
                EducationGroup.class,
                PetrolServicesGroup.class,
                TaxiGroup.class,
                DonationGroup.class,
                FundRaisingActivity.class,
                PayLater.class,
                DalEInvoiceBill.class
        };
        gridTitles.addAll(Arrays.asList(finalGridTitles));
        gridImageIds.addAll(Arrays.asList(finalGridImageIds));
        gridClasses.addAll(Arrays.asList(finalGridClasses));

        // A length mismatch is only logged, not corrected. A shorter class list would make
        // onItemClick fail for the extra tiles.
        if ((gridTitles.size() != gridImageIds.size()) || (gridImageIds.size() != gridClasses.size())) {
            Timber.e("Grids Arrays not of equal sizes!!!");
        }
    }

    /**
     * Exits with a double press. The first press shows a toast and arms the flag. A second press
     * within 2000 ms sends the user to the launcher home screen instead of finishing this
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.exit_confirmation_message), Toast.LENGTH_SHORT).show();

        // Re-arms the single-press behaviour after 2 seconds. For example, presses 2.5 s apart
        // each show the toast again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application reference is taken before super.onCreate. reLoginToUpdateDB reads it
        // from onResume.
        this.superApplication = SuperApplication.get();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        gridView();

        notificationCount = findViewById(R.id.notification_count);

        Toolbar toolbar = findViewById(R.id.toolbar_notification);
        toolbar.setNavigationIcon(R.drawable.umer_menu);
        toolbar.setTitle(getResources().getString(R.string.nav_item_home));

        this.progressCircle = findViewById(R.id.progressCircle);

        SuperApplication application = SuperApplication.get();

        RelativeLayout notificationLayout = findViewById(R.id.relative_notification_image);
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.setOnClickListener((View arg0) -> startActivity(new Intent(HomeActivity.this, NotificationArea.class)));

        RelativeLayout locationLayout = findViewById(R.id.relative_map_image);
        locationLayout.setVisibility(View.VISIBLE);
        locationLayout.setOnClickListener((View arg0) -> startActivity(new Intent(HomeActivity.this, Locations.class)));

        FloatingActionButton liveChatFab = findViewById(R.id.fabChat);
        liveChatFab.setOnClickListener((View arg0) -> startActivity(new Intent(HomeActivity.this, LiveChat.class)));

        // The side menu opens from the side that matches the reading direction: 0 for language 0
        // and 1 otherwise.
        toolbar.setNavigationOnClickListener((View arg0) -> {
            if (application.getLanguage() == 0) {
                application.getResideMenu().openMenu(0/*ResideMenu.DIRECTION_LEFT*/);
            } else {
                application.getResideMenu().openMenu(1/*ResideMenu.DIRECTION_RIGHT*/);
            }
        });

        // Reapplies the language already stored in SuperApplication. This re-sets the locale and
        // the layout direction for this activity's resources.
        if (application.getLanguage() == 0) {
            setupEnglish();
        } else {
            setupArabic();
        }

        // A true "after_close" extra sends the user straight to the app-lock confirmation screen.
        // A missing or false extra does nothing.
        Intent i = getIntent();
        if (i.hasExtra("after_close")) {
            boolean afterClose = i.getBooleanExtra("after_close", false);
            if (afterClose) {
                goForAppLock();
            }
        }


        // Hide Keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Chooses left-to-right when the app language is 0, or when the device's default language
        // displays as "English". Otherwise it forces right-to-left, overriding the direction set
        // in setupArabic or setupEnglish.
        if ((application.getLanguage() == 0) || Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")) {
            Configuration config1 = getResources().getConfiguration();
            config1.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
        } else {
            Configuration config1 = getResources().getConfiguration();
            config1.setLayoutDirection(new Locale("ar"));
            getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
        }

        // All three actions go to this same listener, so onReceiveBroadcast must tell them apart
        // by the intent action.
        LocalMessenger.getInstance().setListener(getApplicationContext(), NOTIFICATION_COUNT_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_LOGIN, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_INITIALIZATION_DATA, this);
    }

    /**
     * Both app-lock paths end in the Confirm_AppLock screen.
     */
    private void goForAppLock() {
        this.startApp();
    }

    private void startApp() {
        this.startActivity(new Intent(this, Confirm_AppLock.class));
    }

    private void setupArabic() {
        SuperApplication.get().setLanguage(1);
        LocaleHelper.setLocale(this, "ar");

        Configuration config1 = getResources().getConfiguration();
        config1.setLayoutDirection(new Locale("ar"));
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    private void setupEnglish() {
        SuperApplication.get().setLanguage(0);
        LocaleHelper.setLocale(this, "en");

        Configuration config1 = getResources().getConfiguration();
        config1.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    /**
     * On every resume, this may start a re-login, shows the app-lock screen if the app is
     * returning from background, stops any playing media, and requests a fresh notification count.
     */
    @Override
    public void onResume() {
        this.reLoginToUpdateDB();

        SuperApplication app = SuperApplication.get();
        // Clears the background flag before launching the lock screen, so the lock screen is
        // started once per return to the foreground.
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            this.startApp();
        }

        HelperFunctions.stopMediaPlayer();
        this.getNotificationsCount();
        super.onResume();
    }

    /**
     * Only clicks from the grid are handled. A null class at a position shows a "coming soon"
     * dialog. Any other class is started as a new activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.grid) {
            if (gridClasses.get(position) == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogNotTransparent));
                alertDialogBuilder.setMessage(getResources().getString(R.string.coming_soon));
                alertDialogBuilder.setCancelable(true);

                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok), (dialog, id1) -> dialog.cancel());
                Dialog alertDialog = alertDialogBuilder.create();
                Window window = alertDialog.getWindow();
                // The dialog window is made transparent so that only the themed content of
                // AlertDialogNotTransparent is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            } else {
                Intent intent = new Intent(this, gridClasses.get(position));
                startActivity(intent);
            }
        }
    }

    /**
     * On API levels below M, runtime permissions do not exist, so nothing is requested. Otherwise,
     * missing fine or coarse location triggers a request for both at once, with request code 1.
     */
    private void enableMyLocation() {
        // Check if the location permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission has not been granted and must be requested.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                Timber.d("Location Permission  granted");
            }
        }
    }

    /**
     * Every result first goes through the notification-count parser. Replies without a "count" key
     * leave the badge alone, so login and initialization replies pass through harmlessly before
     * their own handlers run.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {

        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        this.prepareNotificationsCountResult(syberAppResults);
        Timber.d("syberappresult:: %s", syberAppResults.getJsonResults());
        if (RETURN_INTENT_LOGIN.equals(intent.getAction())) {
            Timber.d("loginProcessResponse>>>>>>");
            loginProcessResponse(syberAppResults);
        }

        if (RETURN_INTENT_INITIALIZATION_DATA.equals(intent.getAction())) {
            Timber.d("initialization>>>>>>");
            this.initializationDataProcessResponse(syberAppResults);
        }


        // Runs after whichever of the login or initialization response arrives second. The first
        // response only sets its flag. This block then merges the fees into the user and rewrites
        // the local database.
        if (gotInitializationDataResponse && gotLoginResponse) {
            Timber.d("Got app lock>>>> %s", appLock);
            progressCircle.setVisibility(View.GONE);
            Timber.d("Service Fees List: %s", serviceFeesList);
            user.setServiceFees(serviceFeesList);

            // The steps run in a fixed order: open, resetTables, updateDbVersion, seed
            // service_location only if it has no rows, add the user, then close.
            DBConnection dbConnection = new DBConnection(this);
            dbConnection.open();

            dbConnection.resetTables();

            // Updating Db
            dbConnection.updateDbVersion();

            if (!(dbConnection.isTableHasData("service_location") > 0)) {
                Log.d("table is empty ", "service_location");
                dbConnection.insertAppServiceLocationConfig();
            }

            dbConnection.addUser(user);
            dbConnection.close();

            // Stores the app-lock value read before the re-login started, not one taken from the
            // server responses.
            AppLock al = new AppLock();
            al.saveOldAppLock(appLock);

            // Clearing both flags means a later write needs a fresh pair of login and
            // initialization responses.
            gotInitializationDataResponse = false;
            gotLoginResponse = false;
        }
    }

    /**
     * The "count" value is compared as a string. "0" hides the badge, and any other value, for
     * example "5", is shown as-is. Input that is not valid JSON is caught and only printed.
     */
    public void prepareNotificationsCountResult(SyberAppResults syberAppResults) {
        String jsonResults = syberAppResults.getJsonResults();

        try {
            JSONObject resultsObject = new JSONObject(jsonResults);
            if (resultsObject.has("count")) {
                this.count = resultsObject.getString("count");

                if (this.count.equals("0"))
                    this.notificationCount.setVisibility(View.GONE);
                else {
                    this.notificationCount.setVisibility(View.VISIBLE);
                    this.notificationCount.setText(this.count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET request through JSONExchange. The reply comes back as NOTIFICATION_COUNT_INTENT
     * to onReceiveBroadcast, which updates the badge.
     */
    private void getNotificationsCount() {
        Intent intent = new Intent(this, JSONExchange.class);
        intent.putExtra("url", this.getNotificationCountURL());
        intent.putExtra("return_intent", NOTIFICATION_COUNT_INTENT);
        intent.putExtra("json_request", this.getNotificationCountJSONRequest());
        intent.putExtra("http_method", "GET");
        this.startService(intent);
    }

    private String getNotificationCountURL() {
        return API_URL.GET_NOTIFICATION_COUNT;
    }

    /**
     * An empty JSONObject serializes to "{}", so this always returns "{}".
     */
    private String getNotificationCountJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        String jsonResult = null;

        try {
            jsonResult = jsonObject.toString();
        } catch (Exception exception) {
            Timber.e(exception, exception.getMessage());
        }

        return jsonResult;
    }

    /**
     * Starts a re-login only when the stored DB version string differs from the fixed value,
     * including when no version is stored. Any exception from reading the version or from
     * validation is logged, and the connection is still closed.
     */
    public void reLoginToUpdateDB() {
        DBConnection dbConnection = new DBConnection(this);
        dbConnection.open();

        // Get Db version
        try {
            String version = dbConnection.getVersion();
            if (!"1.8.3-3-g8401088".equals(version)) {
                this.appLock = this.superApplication.getAppLock();
                this.validation();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        dbConnection.close();
    }

    /**
     * Verify username and passsword
     */
    public void validation() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, JSONException {
        // Reads both stored credentials from the "homeAddress" preferences and decrypts them. If
        // the network is unavailable, it shows an alert instead. Otherwise it posts them with the
        // messaging token to the login URL. The reply comes back as RETURN_INTENT_LOGIN.
        JSONObject jsonObject = new JSONObject();


        SharedPreferences p = this.getApplicationContext().getSharedPreferences("homeAddress", Context.MODE_PRIVATE);
        // A missing entry falls back to these defaults, which are still passed through decrypt.
        // Decrypt failures propagate to reLoginToUpdateDB as checked exceptions.
        String userIdentifier = p.getString("birthDate", "No name defined");//"No name defined" is the default value.
        String password = p.getString("address", "");


        AESHelper aesHelper = new AESHelper();
        password = aesHelper.decrypt(password);
        userIdentifier = aesHelper.decrypt(userIdentifier);

        // With no network, no request is sent and the progress circle stays hidden, so the
        // database is not refreshed on this resume.
        if (!HelperFunctions.isNetworkAvailable()) {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        } else {
            // Shown here and hidden either by the final database write or by any failure path in
            // the two response handlers.
            progressCircle.setVisibility(View.VISIBLE);

            SuperApplication application = SuperApplication.get();
            Intent intent = new Intent(this, JSONExchange.class);

            String fcm_token = FirebaseInstanceId.getInstance().getToken();
            jsonObject.put("userIdentifier", userIdentifier);
            jsonObject.put("password", password);
            jsonObject.put("fireBaseToken", fcm_token);

            intent.putExtra("url", API_URL.LOGIN);
            intent.putExtra("json_request", jsonObject.toString());
            intent.putExtra("return_intent",RETURN_INTENT_LOGIN);
            startService(intent);


        }
    }

    /**
     * A reply containing "id" counts as a successful login. The initialization-data request is
     * sent first. Then role ids, user id and the User object are stored, and gotLoginResponse is
     * set. A reply without "id" only hides the progress circle.
     */
    public void loginProcessResponse(SyberAppResults syberAppResults) {
        String jsonResult = syberAppResults.getJsonResults();
        try {
            JSONObject resultJSONObject = new JSONObject(jsonResult);

            if (resultJSONObject.has("id")) {
                try {
                    Intent intent = new Intent(this, JSONExchange.class);
                    intent.putExtra("url", getInitializationDataURL());
                    intent.putExtra("json_request", getInitialzationDataJSONRequest());
                    intent.putExtra("return_intent", RETURN_INTENT_INITIALIZATION_DATA);
                    intent.putExtra("http_method", "GET");
                    // The initialization request is already sent when roles are parsed. If parsing
                    // then throws, gotLoginResponse stays false and the database write waits for a
                    // later login.
                    this.startService(intent);

                    SuperApplication app = SuperApplication.get();

                    // Collects each role's "id" as a string. For example, roles
                    // [{"id":3},{"id":7}] give ["3","7"].
                    JSONArray array = resultJSONObject.getJSONArray("roles");
                    ArrayList<String> list2 = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject nestedObject = array.getJSONObject(i);
                        list2.add(nestedObject.getString("id"));
                    }

                    app.setRolesIds(list2);
                    app.setUserId(resultJSONObject.getInt("id"));

                    user = HelperFunctions.loadUserFromJSONResponse(resultJSONObject, this.getApplicationContext());
                    gotLoginResponse = true;
                } catch (Exception exception) {
                    Timber.e(exception, exception.getMessage());
                    progressCircle.setVisibility(View.GONE);
                }
            } else {
                progressCircle.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            Timber.e(exception, exception.getMessage());
            progressCircle.setVisibility(View.GONE);
        }
    }

    private String getInitializationDataURL() {
        return API_URL.INITIALIZATION_DATA;
    }

    /**
     * Like the notification request, this body is always "{}".
     */
    private String getInitialzationDataJSONRequest() {
        JSONObject jsonObject = new JSONObject();
        String jsonResult = null;

        try {
            jsonResult = jsonObject.toString();
        } catch (Exception exception) {
            Timber.e(exception, exception.getMessage());
        }

        return jsonResult;
    }

    /**
     * A reply needs both "keys" and "serviceInfo". It stores the two gateway public keys in
     * SuperApplication, rebuilds the static fee list, and sets gotInitializationDataResponse. Any
     * parse or number error is logged, hides the progress circle, and leaves the flag unset.
     */
    public void initializationDataProcessResponse(SyberAppResults syberAppResults) {
        String jsonResult = syberAppResults.getJsonResults();
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);

            if (jsonObject.has("keys") && jsonObject.has("serviceInfo")) {
                Timber.d("Got Successful Get Public Key Response");

                SuperApplication application = SuperApplication.get();

                JSONArray publicKeysList = new JSONArray(jsonObject.getString("keys"));
                String existingPublicKey = null, generateIpinPublicKey = null;

                // Matches entries by exact gatewayName. If a name appears more than once, the last
                // match wins.
                for (int i = 0; i < publicKeysList.length(); i++) {
                    if (publicKeysList.getJSONObject(i).getString("gatewayName").equals("EBS Consumer")) { // Public Key
                        existingPublicKey = publicKeysList.getJSONObject(i).getString("publicKey");
                        application.setConsumerPublicKey(existingPublicKey);
                    }

                    if (publicKeysList.getJSONObject(i).getString("gatewayName").equals("EBS IPIN Generation")) {
                        generateIpinPublicKey = publicKeysList.getJSONObject(i).getString("publicKey");
                        application.setGenerateIpinPublicKey(generateIpinPublicKey);
                    }
                }

                // Throws only when neither key was found. If just one is present, parsing
                // continues with the other still null.
                if ((null == existingPublicKey) && (null == generateIpinPublicKey))
                    throw new Exception("Missing Key from Acme Servers");

                // The static list is replaced before parsing. An exception partway through leaves
                // it partly filled, but the flag unset.
                serviceFeesList = new ArrayList<>();

                String serviceFees = jsonObject.getString("serviceInfo");
                // This local JSONArray shadows the static field. That is why the add below
                // qualifies the field with HomeActivity.
                JSONArray serviceFeesList = new JSONArray(serviceFees);

                // The step id counter runs across all services, not per service. For example, 2
                // steps for the first service get ids 0 and 1, and 3 steps for the next get ids 2,
                // 3 and 4.
                int index = 0;

                for (int i = 0; i < serviceFeesList.length(); i++) {
                    ServiceFees userServiceFees = new ServiceFees();
                    userServiceFees.setId(serviceFeesList.getJSONObject(i).getString("serviceId"));
                    // The fees arrive as strings and are parsed with Double.parseDouble. A
                    // non-numeric value throws, which aborts the whole response.
                    userServiceFees.setFixedFee(Double.parseDouble(serviceFeesList.getJSONObject(i).getString("fixedFee")));
                    userServiceFees.setPercentageFee(Double.parseDouble(serviceFeesList.getJSONObject(i).getString("percentageFee")));

                    // "feesProfile" is optional. Without it, the service keeps only its fixed and
                    // percentage fees and no capped steps are set.
                    if (serviceFeesList.getJSONObject(i).has("feesProfile")) {
                        ArrayList<CappedFeesStep> cappedFeesList = new ArrayList<>();

                        String cappedFeesStepString = serviceFeesList.getJSONObject(i).getString("feesProfile");
                        JSONArray cappedStepList = new JSONArray(cappedFeesStepString);

                        for (int j = 0; j < cappedStepList.length(); j++) {
                            CappedFeesStep cappedList = new CappedFeesStep();
                            cappedList.setId(index);
                            cappedList.setProfile(cappedStepList.getJSONObject(j).getInt("profile"));
                            cappedList.setLowerStep(cappedStepList.getJSONObject(j).getDouble("lowerStep"));
                            cappedList.setUpperStep(cappedStepList.getJSONObject(j).getDouble("upperStep"));
                            cappedList.setFixedFees(cappedStepList.getJSONObject(j).getDouble("fixedFees"));

                            cappedFeesList.add(cappedList);
                            ++index;
                        }

                        userServiceFees.setCappedFees(cappedFeesList);
                    }


                    // Each service is appended in response order. The list is later attached to
                    // the user in onReceiveBroadcast.
                    HomeActivity.serviceFeesList.add(userServiceFees);
                }
                Timber.d("Got Successful Get ServiceFees Response");
                // Set only after every service parsed. Together with gotLoginResponse, this lets
                // the next broadcast of either kind perform the database write.
                HomeActivity.gotInitializationDataResponse = true;
            } else {
                Timber.e("Invalid response received for getInitializationData: %s", jsonResult);
                progressCircle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            progressCircle.setVisibility(View.GONE);
        }
    }

}
