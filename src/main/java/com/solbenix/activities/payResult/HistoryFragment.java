/*
 * Shows the user's transaction history: it sends a JSON request to the JSONExchange service
 * through an Intent, receives the reply as a LocalMessenger broadcast, and fills a list of rows
 * with a name, date, time, amount and icon for each. The default load runs each time the fragment
 * becomes visible after its view exists; it is shaped by two SharedPreferences values. The
 * floating button opens a filter dialog whose inputs are kept in fields (dates, pan, serviceIndex,
 * numberOfTransactions), so they survive between openings and prefill the next dialog. Tapping a
 * row opens a details dialog, built by matching the row's JSON keys against the field names read
 * from an asset in onCreateView. onCreateView must run before the other paths, because it creates
 * the views, label arrays and field list they all use.
 */
package com.solbenix.activities.payResult;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.constants.SYBERAPP;
import com.solbenix.utilities.customList.TransactionHistoryCustomList;
import com.solbenix.utilities.helpers.DatePicker;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import org.apache.commons.lang3.ArrayUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Acts as the click listener for both filter dialog buttons and as the receiver of both reply
 * broadcasts.
 */
@SuppressWarnings({"UnnecessaryLocalVariable", "SpellCheckingInspection"})
public class HistoryFragment extends Fragment implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
    // Reply action for the default load; callService registers the listener for it just before
    // starting the service.
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.transactionhistory";
    // Reply action for filtered loads; onCreateView registers for it, and both actions end in
    // showResults.
    public static final String FILTER_RETURN_INTENT = "com.solbenix.app.broadcast.main.filtertransactionhistory";
    // Asset name passed to HelperFunctions.loadJSONFromAsset in onCreateView.
    public final String servicesFileName = "HelpMessages.json";
    // Asset expected to hold a "content" array of objects with a "fieldName"; loadJsonFile turns
    // it into responseFieldsList.
    public final String ResponseFieldsFile = "ResponseFields.json";
    // index 0 (empty id) means no service filter
    public final String[] serviceIds = {
            "",
            "000009001003",
            "000007004001",
            "000007003001",
            "000007003002",
            "000007002001",
            "000007002002",
            "000007001001",
            "000007001002",
            "000009001002",
            "000008001001",
            "000008002001",
            "010210020101",
            "000005013001",
            "000003001001",
            "001003000201",
            "001003000401",
            "000010020113",
            "000009001004",
            "000010020130",
            "000010020121",
            "000010020129",
            "000010020140",
            "000010020141",
            "000010020142",
            "000010020153",
            "000010020143",
            "000010020158",
    };
    // Main labels followed by other labels. A label's position in this array is used as the index
    // into serviceIds, so the two resource arrays must keep the same order and combined length as
    // serviceIds.
    public String[] transactionTypes;
    // Shown in the first tab of showServices; its first entry is the label for "no service
    // filter".
    public String[] transactionTypesMain;
    // Shown in the second tab of showServices.
    public String[] transactionTypesOthers;
    // Together with radioMobilePayment, decides how callFilterService reads txtCardNumber: as a
    // card number, or as a mobile number expanded by getFullMobileNumber.
    public RadioButton radioPanPayment;
    public RadioButton radioMobilePayment;
    public EditText txtCardNumber;
    public EditText txtFromDate;
    public EditText txtToDate;
    public EditText txtExpDate;
    // Holds the label of the chosen service; it is made non-typable and is only filled from the
    // showServices lists or reset to the first main label.
    public EditText transactionType;
    // Its positions index SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST, which also supplies its
    // items.
    public Spinner numberOfTransactionsSpinner;
    public ListView history;
    public SuperApplication superApplication;
    // Each map holds one entry, "responseField", naming a JSON key that showDetails is allowed to
    // display.
    public List<HashMap<String, String>> responseFieldsList;
    // Filter dialog; showFilterLayout replaces it on every opening, and both filter buttons
    // dismiss it.
    public AlertDialog alertDialog;
    // Index into both transactionTypes and serviceIds; 0 adds no serviceId to the filter request.
    public int serviceIndex = 0;
    // Page size for the default and filtered loads; starts at list index 1, the filter reads it
    // from the spinner, and Clear resets it to index 0.
    public int numberOfTransactions =
            Integer.valueOf(SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST[1]);
    // Page size used only when the stored key is "CheckTransaction".
    public int lastTransaction =
            Integer.valueOf(SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST[0]);
    public String request;
    // fromDate, toDate and pan survive between dialog openings; null or empty leaves the key out
    // of the filter request.
    public String fromDate;
    public String toDate;
    public String pan;
    // Latest "content" array; row clicks use the list position to index into it, so it must match
    // the adapter currently set.
    public JSONArray responseTransactionHistory;
    public ProgressView progressCircle;
    // Builds a zero-padded year-MM-dd string from the picker result and writes it to the field
    // chosen by fromIsClick.
    public DatePickerDialog.OnDateSetListener onDate;
    public String date;
    // Set by the date field click handlers just before the picker opens: true sends the result to
    // txtFromDate, false to txtToDate.
    public boolean fromIsClick;
    public String key;

    // To check if the fragment TransactionHistory is showing or not.
    public boolean isViewShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // Handles the Filter and Clear buttons of the filter dialog.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transactionsFilter_button:
                // Without a network the dialog stays open and only an alert is shown.
                if (HelperFunctions.isNetworkAvailable()) {
                    alertDialog.dismiss();
                    // Empties the list and shows the spinner while the filtered reply is pending;
                    // showResults hides the spinner again.
                    history.setAdapter(null);
                    progressCircle.setVisibility(View.VISIBLE);
                    //call service
                    callFilterService();
                } else {
                    HelperFunctions.showResponseAlert(getActivity(), getResources().getString(R.string.No_InterntConnection));
                }
                break;
            // Resets the saved filter state so the next request leaves out dates, pan and service.
            // The date boxes need no clearing because the dialog is dismissed and rebuilt from
            // these fields on its next opening.
            case R.id.clear_button:
                Timber.d("Clearing Stuff.", new Object[0]);
                txtCardNumber.getText().clear();
                transactionType.setText(transactionTypesMain[0]);
                // Uses index 0, whereas the initial value comes from index 1.
                numberOfTransactions =
                        Integer.valueOf(SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST[0]);
                serviceIndex = 0;
                fromDate = null;
                toDate = null;
                pan = null;
                alertDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Loads the label arrays, date callback, list and response fields, then subscribes to filtered
    // replies; the default load is started later from setUserVisibleHint.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_history, container, false);
        this.transactionTypesMain =
                getResources().getStringArray(R.array.transaction_history_services_filter_main);
        this.transactionTypesOthers =
                getResources().getStringArray(R.array.transaction_history_services_filter_others);

        // Main labels come first, so index 0 is the first main label and maps to the empty service
        // id.
        this.transactionTypes = ArrayUtils.addAll(this.transactionTypesMain, this.transactionTypesOthers);

        superApplication = SuperApplication.get();

        // The picker reports 0-based months, so 1 is added first; month 0 and day 7 become "01"
        // and "07", and each part below 10 gets a leading zero.
        onDate = (view1, year, month, day) -> {
            month += 1;
            String _month = month < 10 ? "0".concat(String.valueOf(month)) : String.valueOf(month);
            String _day = day < 10 ? "0".concat(String.valueOf(day)) : String.valueOf(day);
            date = year + "-" + _month + "-" + _day;

            if (fromIsClick) {
                txtFromDate.setText(date);
            } else {
                txtToDate.setText(date);
            }

        };

        // The spinner shows from the start and is hidden by showResults or by the no-network
        // branch in setUserVisibleHint.
        progressCircle = view.findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.VISIBLE);
        history = view.findViewById(R.id.HistoryList);

        // Get Help Message from the JSON File
        HelperFunctions.loadJSONFromAsset(getActivity(), servicesFileName);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        // Opens the filter dialog.
        fab.setOnClickListener(view1 -> showFilterLayout());

        // Fills responseFieldsList, which showDetails reads when a row is tapped.
        loadJsonFile(ResponseFieldsFile, getContext());


        // Only the filtered reply is subscribed here; the default reply is subscribed in
        // callService.
        LocalMessenger.getInstance().setListener(getActivity().getApplicationContext(), FILTER_RETURN_INTENT, this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Receives both reply actions; the intent must carry a SyberAppResults parcelable under
    // "syberapp_results".
    @Override
    public void onReceiveBroadcast(Intent intent) {
        Object[] args = {"the brown fox jump on the onReceiveBroadcast"};
        Timber.d("onReceiveBroadcast : %s", args);
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        showResults(syberAppResults);
    }

    // Runs the default load each time the fragment becomes visible, but only once its view exists,
    // because callService and the progress spinner need the inflated views.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getView() != null && isVisibleToUser) {
            isViewShown = true;
            if (HelperFunctions.isNetworkAvailable()) {
                callService();
            } else {
                progressCircle.setVisibility(View.GONE);
                HelperFunctions.showResponseAlert(getActivity(), getResources().getString(R.string.No_InterntConnection));
            }
        } else {
            isViewShown = false;
        }
    }

    // Reads "key" and "serviceId" from the "MY_PREFS_NAME" preferences. A key of
    // "CheckTransaction" builds the short request (lastTransaction rows of that service, with
    // extra class and method names); any other value, including the default text, builds the
    // request filtered to successful transactions.
    private void callService() {
        SharedPreferences prefs = getContext().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        String getKeyVal = prefs.getString("key", "No name defined");//"No name defined" is the default value.
        String getServiceIdVal = prefs.getString("serviceId", "");

        // Subscribing before startService means a reply cannot arrive before the listener is set.
        LocalMessenger.getInstance().setListener(getActivity().getApplicationContext(), RETURN_INTENT, this);
        Intent intent = new Intent(getContext(), JSONExchange.class);
        if (getKeyVal.equals("CheckTransaction")) {
            intent.putExtra("json_request", getTransactionHistoryPartialJSONRequest(getKeyVal, getServiceIdVal));
            intent.putExtra("class_name", "com.solbenix.activities.BalanceInquiry");
            intent.putExtra("method_name", "CardBalanceInquiry");
        } else {
            // The empty first argument sends the request builder into its non-CheckTransaction
            // branch.
            intent.putExtra("json_request", getTransactionHistoryPartialJSONRequest("", getServiceIdVal));
        }
        intent.putExtra("url", getTransactionHistoryURL());
        intent.putExtra("return_intent", RETURN_INTENT);
        getActivity().startService(intent);
    }

    // Copies the dialog's inputs into the saved fields, then starts the service with the filter
    // request. An empty box keeps the value saved earlier instead of clearing it.
    private void callFilterService() {
        // FROM layout
        if (!txtFromDate.getText().toString().isEmpty()) {
            fromDate = txtFromDate.getText().toString();
        }

        // TO layout
        if (!txtToDate.getText().toString().isEmpty()) {
            toDate = txtToDate.getText().toString();
        }

        // PaymentMethod layout
        if (!txtCardNumber.getText().toString().isEmpty()) {
            if (radioPanPayment.isChecked()) {
                pan = txtCardNumber.getText().toString();
            } else if (radioMobilePayment.isChecked()) {
                // Mobile numbers go through getFullMobileNumber; with neither radio button
                // checked, pan keeps its earlier value.
                pan = HelperFunctions.getFullMobileNumber(txtCardNumber.getText().toString());

            }
        }

        // ServiceType layout
        if (!transactionType.getText().toString().isEmpty()) {
            // The label is looked up in the combined main and other array, so its index lines up
            // with serviceIds.
            serviceIndex = ArrayUtils.indexOf(transactionTypes, transactionType.getText().toString());
        }
        //Tx to call the service
        Intent intent = new Intent(getContext(), JSONExchange.class);
        // Uses the same endpoint as the default load, but replies on FILTER_RETURN_INTENT, and the
        // stored serviceId preference is not applied.
        intent.putExtra("url", getTransactionHistoryURL());
        intent.putExtra("json_request", getFilterPartialJSONRequest());
        intent.putExtra("return_intent", FILTER_RETURN_INTENT);
        getActivity().startService(intent);
    }

    // Produces {"transactionsFilter":{optional fromDate, toDate, pan, serviceId,
    // "status":"Successful"},"paginationRequest":{"pageIndex":1,"pageSize":n}}; if any step
    // throws, the error is logged and null is returned.
    private String getFilterPartialJSONRequest() {
        JSONObject filter = new JSONObject();
        JSONObject pagination = new JSONObject();
        JSONObject request = new JSONObject();
        String outPut = null;
        try {
            if (fromDate != null && !fromDate.isEmpty()) {
                filter.put("fromDate", fromDate);
            }
            if (toDate != null && !toDate.isEmpty()) {
                filter.put("toDate", toDate);
            }
            if (pan != null && !pan.isEmpty()) {
                filter.put("pan", pan);
            }
            // Index 0 maps to the empty id and means no service filter, so the key is left out.
            if (serviceIndex != 0) {
                filter.put("serviceId", serviceIds[serviceIndex]);
            }
            // Reads the spinner, so this can only run after showFilterLayout has created it; for
            // example, position 2 makes pageSize the list's third value.
            numberOfTransactions =
                    Integer.valueOf(SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST[numberOfTransactionsSpinner.getSelectedItemPosition()]);
            filter.put("status", "Successful");
            request.put("transactionsFilter", filter);
            // Filtered loads always ask for the first page.
            pagination.put("pageIndex", 1);
            pagination.put("pageSize", this.numberOfTransactions);
            request.put("paginationRequest", pagination);
            outPut = request.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return outPut;
    }

    // Both branches always add serviceId, even when the stored value is empty. Only the
    // non-CheckTransaction branch adds the Successful status, and the two branches use different
    // page sizes; pageIndex is always 1.
    private String getTransactionHistoryPartialJSONRequest(String loadMainTransaction, String getServiceId) {
        JSONObject filter = new JSONObject();
        JSONObject pagination = new JSONObject();
        JSONObject request = new JSONObject();
        String outPut = null;

        try {
            if (loadMainTransaction.equals("CheckTransaction")) {
                filter.put("serviceId", getServiceId);
                pagination.put("pageSize", this.lastTransaction);
                Log.d("mykeyyyy","we're innn");
            } else {
                filter.put("status", "Successful");
                filter.put("serviceId", getServiceId);
                pagination.put("pageSize", this.numberOfTransactions);
                Log.d("mykeyyyy:::>>>>","noooooot");
            }
            request.put("transactionsFilter", filter);
            pagination.put("pageIndex", 1);
            request.put("paginationRequest", pagination);
            outPut = request.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return outPut;
    }

    // Each "fieldName" becomes one map keyed "responseField", in the asset's order.
    private void loadJsonFile(String ResponseFieldsFile, Context context) {
        // Any existing list is emptied before the fields are read. If the asset fails to parse
        // partway through, the entries read so far are kept.
        if (responseFieldsList == null) {
            responseFieldsList = new ArrayList<HashMap<String, String>>();
        } else {
            responseFieldsList.clear();
        }
        try {

            // Get the response fields from the JSON File
            JSONObject jsonObj = HelperFunctions.loadJSONFromAsset(context, ResponseFieldsFile);

            JSONArray responseFields = jsonObj.getJSONArray("content");
            // looping through all response fields
            for (int i = 0; i < responseFields.length(); i++) {
                // creating new HashMap
                HashMap<String, String> responseField = new HashMap<String, String>();
                // adding each child node to HashMap key => value
                responseField.put("responseField", "" + responseFields.getJSONObject(i).getString("fieldName"));
                // adding the field to the list
                responseFieldsList.add(responseField);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    // Builds a new filter dialog on every opening and prefills it from the saved dates, pan,
    // serviceIndex and numberOfTransactions.
    private void showFilterLayout() {
        LayoutInflater inflater;
        inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.transaction_history_filter_dialog, null);

        //to avoid reference error, remove view from its parent.
        if (alertDialog != null) {
            //Before creating alert dialog remove a layout if exists
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            //if this alert already displayed, remove it first then re-display it
            alertDialog.cancel();
            // The old dialog is closed and released before a new one is built, so only one filter
            // dialog is held at a time.
            alertDialog.dismiss();
            alertDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        alertDialog = builder.create();

        TextInputLayout fromDate_layout, toDate_layout, transactionTypeLayout, paymentMethod_layout;
        TextInputLayout card_expDate_layout;

        radioPanPayment = layout.findViewById(R.id.radioPanPayment);
        radioMobilePayment = layout.findViewById(R.id.radioMobilePayment);
        RadioGroup radioPaymentMethod = layout.findViewById(R.id.radioPaymentMethod);
        radioPaymentMethod.setBackground(
                getResources().getDrawable(R.drawable.boarder));
        // Card number entry is the default on every opening.
        radioPanPayment.setChecked(true);

        //ImageView for the binary/OTP, card number and expire date
        ImageView arrowDown;

        paymentMethod_layout = layout.findViewById(R.id.paymentMethod_layout);
        fromDate_layout = layout.findViewById(R.id.fromDate_layout);
        toDate_layout = layout.findViewById(R.id.toDate_layout);
        transactionTypeLayout = layout.findViewById(R.id.transactionTypeLayout);

        txtCardNumber = layout.findViewById(R.id.payment_method);
        txtCardNumber.setTextColor(getResources().getColor(R.color.blackColor));
        arrowDown = layout.findViewById(R.id.payment_arrowdown);
        arrowDown.setVisibility(View.VISIBLE);
        card_expDate_layout = layout.findViewById(R.id.card_expDate_layout);
        txtExpDate = layout.findViewById(R.id.edit_card_expDate);
        Button transactionsFilter = layout.findViewById(R.id.transactionsFilter_button);
        transactionsFilter.setOnClickListener(this);
        Button clearFilter = layout.findViewById(R.id.clear_button);
        clearFilter.setOnClickListener(this);

        // Focus and click both open the card chooser, which fills the number and expiry fields.
        txtCardNumber.setOnFocusChangeListener((v, hasFocus) -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        txtCardNumber.setOnClickListener(v -> GetEntities.loadCards(getActivity(), txtCardNumber, txtExpDate));

        txtFromDate = layout.findViewById(R.id.fromDate);
        if (fromDate != null) {
            txtFromDate.setText(fromDate);
        }
        txtToDate = layout.findViewById(R.id.toDate);
        if (toDate != null) {
            txtToDate.setText(toDate);
        }
        transactionType = layout.findViewById(R.id.transactionType);
        // Shows the saved service label; index 0 is the first main label.
        transactionType.setText(transactionTypes[serviceIndex]);
        transactionType.setOnClickListener(v -> showServices());

        numberOfTransactionsSpinner = layout.findViewById(R.id.number_of_transactions);
        ArrayAdapter<String> noOfTransactionsAdapter =
                new ArrayAdapter<String>(layout.getContext(),
                        R.layout.transaction_history_spinner_item, SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST);
        numberOfTransactionsSpinner.setAdapter(noOfTransactionsAdapter);
        // Selects the spinner entry whose text equals the current numberOfTransactions.
        numberOfTransactionsSpinner.setSelection(ArrayUtils.indexOf(SYBERAPP.TRANSACTION_HISTORY_LENGTHS_LIST, String.valueOf(numberOfTransactions)));


        // TYPE_NULL keeps the keyboard away, so the text only changes through showServices.
        transactionType.setInputType(InputType.TYPE_NULL);
        transactionTypeLayout.setHint(getResources().getString(R.string.History_ServiceType));
        toDate_layout.setHint(getResources().getString(R.string.History_toDate));
        fromDate_layout.setHint(getResources().getString(R.string.History_fromDate));
        // The date boxes are not focusable and open the picker on click; the handler first sets
        // fromIsClick so onDate writes to the right box.
        txtFromDate.setInputType(InputType.TYPE_NULL);
        txtFromDate.setFocusable(false);
        txtFromDate.setClickable(true);
        txtFromDate.setOnClickListener(v -> {
            fromIsClick = true;
            showDatePicker();
        });

        txtFromDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showDatePicker();
            }
        });


        txtToDate.setInputType(InputType.TYPE_NULL);
        txtToDate.setFocusable(false);
        txtToDate.setClickable(true);
        txtToDate.setOnClickListener(v -> {
            fromIsClick = false;
            showDatePicker();
        });

        txtToDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showDatePicker();
            }
        });
        // After the shared setup, the following lines force the card-number layout: number
        // visible, expiry hidden, card hint, text cleared and then restored from pan if one is
        // saved.
        HelperFunctions
                .showAllFields(getActivity(), radioPanPayment,
                        radioMobilePayment, arrowDown,
                        paymentMethod_layout, card_expDate_layout,
                        txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber), getResources().getString(R.string.walletNumber));
        txtCardNumber.setVisibility(View.VISIBLE);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        card_expDate_layout.setVisibility(View.GONE);

        arrowDown.setVisibility(View.VISIBLE);
        txtCardNumber.setText("");
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        txtExpDate.setVisibility(View.GONE);
        if (pan != null) {
            txtCardNumber.setText(pan);
        }

        alertDialog.show();
    }

    // Opens the DatePicker dialog fragment set to today's date, with onDate as its callback.
    private void showDatePicker() {
        DatePicker date = new DatePicker();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));

        date.setArguments(args);
        date.setCallBack(onDate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");

    }

    // Shows main and other services in two tabs inside a non-cancelable dialog; tapping a service
    // writes its label into transactionType and closes the dialog.
    private void showServices() {
        // Load and Show Services Tabs
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater
                .inflate(R.layout.transaction_services_list,
                        getActivity().findViewById(R.id.tabhost_services));

        TabHost tab = view.findViewById(R.id.tabhost_services);
        // setup() must run before tabs are added to a TabHost found by id.
        tab.setup();
        TabHost.TabSpec spec = tab.newTabSpec("main");
        spec.setContent(R.id.main_services_list);
        spec.setIndicator(getResources().getString(R.string.transaction_history_services_main));
        TabHost.TabSpec spec1 = tab.newTabSpec("others");
        spec1.setContent(R.id.others_services_list);
        spec1.setIndicator(getResources().getString(R.string.transaction_history_services_others));

        tab.addTab(spec);
        tab.addTab(spec1);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogNotTransparent));
        builder.setCancelable(false);
        // OK only closes the dialog; the choice is made by tapping a list item.
        builder.setPositiveButton(getResources().getString(R.string.general_ok),
                (dialog, whichButton) -> {
                });

        builder.setNegativeButton(getResources().getString(R.string.general_dismiss),
                (dialog, whichButton) -> {
                    dialog.cancel();
                });
        String transaction_history_services = getResources().getString(R.string.transaction_history_services);

        builder.setTitle(transaction_history_services);
        builder.setView(view);
        AlertDialog alert = builder.create();

        // The lists are looked up only after show(), because the dialog's content views are set up
        // when it is shown.
        alert.show();

        // main_services_list
        final ListView mainList = alert.findViewById(R.id.main_services_list);
        mainList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, transactionTypesMain));
        mainList.setOnItemClickListener((parent, view1, position, id) -> {
            transactionType.setText(mainList.getItemAtPosition(position).toString());
            alert.dismiss();
        });

        // others_services_list
        final ListView othersList = alert.findViewById(R.id.others_services_list);
        othersList.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, transactionTypesOthers));
        othersList.setOnItemClickListener((parent, view12, position, id) -> {
            transactionType.setText(othersList.getItemAtPosition(position).toString());
            alert.dismiss();
        });
    }

    // For a reply without "errorCode", builds parallel arrays from "content"; an empty array shows
    // an alert and returns. A reply with "errorCode" shows an empty list, and invalid JSON leaves
    // the list unchanged. In every case except the early return, the spinner is hidden at the end.
    private void showResults(SyberAppResults syberAppResults) {
        String jsonResult = syberAppResults.getJsonResults();
        if (Validation.isValidJSON(jsonResult)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                // checking the error code
                if (!jsonObj.has("errorCode")) {
                    responseTransactionHistory = jsonObj.getJSONArray("content");
                    if (responseTransactionHistory.length() == 0) { //empty
                        progressCircle.setVisibility(View.GONE);
                        HelperFunctions.showResponseAlert(getActivity(), getString(R.string.transaction_history_no_transactions));
                        return;
                    }
                    String[] servNames = new String[responseTransactionHistory.length()];
                    String[] amounts = new String[responseTransactionHistory.length()];
                    String[] dates = new String[responseTransactionHistory.length()];
                    String[] times = new String[responseTransactionHistory.length()];
                    Bitmap[] bitmapFromAssets = new Bitmap[responseTransactionHistory.length()];
                    for (int i = 0; i < responseTransactionHistory.length(); i++) {


                        String servNameEN = (responseTransactionHistory.getJSONObject(i).getString("serviceName"));
                        // Passes the English name as the fallback when "serviceNameAR" is absent.
                        String servName =
                                returnServiceName(servNameEN,
                                        responseTransactionHistory.getJSONObject(i).has("serviceNameAR") ?
                                                responseTransactionHistory.getJSONObject(i).getString("serviceNameAR") : servNameEN);
                        servNames[i] = servName;
                        String amount =
                                responseTransactionHistory.getJSONObject(i).getString("amount") + "  SDG";
                        amounts[i] = amount;
                        // Requires a timestamp that starts with a year-MM-dd date. The time takes
                        // the six characters after the date, so a stamp shaped yyyy-MM-ddTHH:mm:ss
                        // yields the separator plus HH:mm.
                        dates[i] =
                                responseTransactionHistory.getJSONObject(i).getString("tranTimestamp").substring(0, 10);
                        times[i] =
                                responseTransactionHistory.getJSONObject(i).getString("tranTimestamp").substring(10, 16);

                        // Reformats the date as dd/MM; 1 is subtracted from the month because
                        // Calendar months are 0-based, so "-03-05" becomes "05/03".
                        String[] datepart = dates[i].split("-");
                        Calendar calender = Calendar.getInstance();
                        calender.set(Calendar.YEAR, Integer.valueOf(datepart[0]));
                        int month = Integer.valueOf(datepart[1]) - 1;
                        calender.set(Calendar.DAY_OF_MONTH, Integer.valueOf(datepart[2]));
                        calender.set(Calendar.MONTH, month);

                        dates[i] = new SimpleDateFormat("dd/MM", Locale.US).format(calender.getTime());
                        String serviceId = responseTransactionHistory.getJSONObject(i).getString("serviceId");
                        // Each row's icon comes from the assets by service id.
                        bitmapFromAssets[i] = getBitmapFromAssets(serviceId);
                    }

                    TransactionHistoryCustomList adapter = new TransactionHistoryCustomList(getActivity(),
                            servNames, dates, times, amounts, bitmapFromAssets);
                    try {
                        history.setAdapter(adapter);
                        // Clears the accumulated texts before each details dialog, because
                        // showDetails appends to them.
                        history.setOnItemClickListener((parent, v, position, id) -> {
                            try {
                                keyText = ""; // reset so the details start empty
                                valueText = "";
                                showDetails(responseTransactionHistory.getJSONObject(position).toString());
                            } catch (Exception e) {
                                Timber.e(e, e.getMessage(), new Object[0]);
                            }
                    });
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage(), new Object[0]);
                    }
                } else {
                    // An error reply replaces the list with an empty adapter.
                    TransactionHistoryCustomList adapter = new TransactionHistoryCustomList(getActivity(),
                            new String[0], new String[0], new String[0], new String[0], new Bitmap[0]);
                    history.setAdapter(adapter);
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }
        }
        progressCircle.setVisibility(View.GONE);
    }

    // Language 0 selects the English name; any other value selects the second argument.
    private String returnServiceName(String servNameEN, String servNameAR) {
        int language = superApplication.getLanguage();
        return (language == 0) ? servNameEN : servNameAR;
    }

    // Opens "s_<serviceId>.png" from the assets and, when that file is missing, a fixed default
    // asset instead.
    private Bitmap getBitmapFromAssets(String serviceId) {
        AssetManager am = getActivity().getAssets();
        InputStream is = null;
        try {
            is = am.open("s_".concat(serviceId).concat(".png"));
        } catch (FileNotFoundException fnf) {
            try {
                is = am.open("s_001001000039.png");
            } catch (IOException e) {
                Timber.e(fnf, fnf.getMessage(), new Object[0]);
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return BitmapFactory.decodeStream(is);
    }

    // for the keys
    public String keyText;
    // for the value of the key to set them
    public String valueText;

    // Needs keyText and valueText to be non-null, and needs the row to contain both "paymentInfo"
    // and "responseData" objects; otherwise the JSONException is logged and no dialog opens.
    // Labels and values are appended in the order of the top-level keys, then the order of the
    // response field list.
    private void showDetails(String requestData) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View ch = getLayoutInflater().inflate(R.layout.payment_history, null);
        TextView key = ch.findViewById(R.id.txt_key);
        TextView value = ch.findViewById(R.id.txt_value);
        key.setText("");// clering the textview of the Data in it before
        value.setText("");
        String data = "";
        String servName = null;
        try {
            JSONObject resonseObject = new JSONObject(requestData);
            JSONObject paymentInfo = resonseObject.getJSONObject("paymentInfo");
            JSONObject responseData = resonseObject.getJSONObject("responseData");
            Iterator<String> keys = resonseObject.keys();

            // The Arabic name, when present, is used for serviceName if the language is not 0.
            if(resonseObject.has("serviceNameAR")){
                servName = resonseObject.getString("serviceNameAR");
            }else{
                servName = resonseObject.getString("serviceName");
            }


            while (keys.hasNext()) {
                String requestValue = keys.next();
                for (HashMap<String, String> map : responseFieldsList) {
                    // The keys inside paymentInfo and responseData are checked against every field
                    // name, so nested values appear as well as top-level ones.
                    if (requestValue.equals("paymentInfo")) {
                        Iterator<String> getKeys = paymentInfo.keys();
                        while (getKeys.hasNext()) {
                            String requestSon = getKeys.next();
                            if (map.get("responseField").equals(requestSon)) {
                                // Each listed field name needs a matching "json_" string resource,
                                // which supplies the label.
                                String getKeyTitle = getString(getResources().getIdentifier("json_" + requestSon, "string", getActivity().getPackageName()));
                                keyText = keyText.concat(getKeyTitle.concat("\n"));
                                String getValueTitle = paymentInfo.getString(requestSon);
                                valueText = valueText.concat(getValueTitle.concat("\n"));
                                data = data
                                        .concat(getKeyTitle.concat("  :" + "  ")
                                        .concat(getValueTitle).concat("\n"));
                            }
                        }
                    }
                    if (requestValue.equals("responseData")) {
                        Iterator<String> getKeys = responseData.keys();
                        while (getKeys.hasNext()) {
                            String requestSon = getKeys.next();
                            if (map.get("responseField").equals(requestSon)) {
                                String getKeyTitle = getString(getResources().getIdentifier("json_" + requestSon, "string", getActivity().getPackageName()));
                                keyText = keyText.concat(getKeyTitle.concat("\n"));
                                String getValueTitle = responseData.getString(requestSon);
                                valueText = valueText.concat(getValueTitle.concat("\n"));
                                data = data
                                        .concat(getKeyTitle.concat(" : ")
                                                .concat(getValueTitle).concat("\n"));
                            }
                        }
                    }
                    // A top-level key is shown only if it is listed in responseFieldsList.
                    if (map.get("responseField").equals(requestValue)) {
                        String getKeyTitle = getString(getResources().getIdentifier("json_" + requestValue, "string", getActivity().getPackageName()));
                        keyText = keyText.concat(getKeyTitle.concat("\n"));
                        String getValueTitle;
                        if ( requestValue.equals("serviceName")) {
                            if (superApplication.getLanguage() == 0 ){
                                getValueTitle = resonseObject.getString(requestValue);
                            }else{
                                getValueTitle = servName;
                            }
                        }else{
                            getValueTitle = resonseObject.getString(requestValue);
                        }
                        valueText = valueText.concat(getValueTitle.concat("\n"));
                        data = data
                                .concat(getKeyTitle.concat(" : ")
                                        .concat(getValueTitle).concat("\n"));
                    }
                }
            }
            key.setText(keyText);
            value.setText(valueText);
            // A final copy lets the share lambda capture the text, since data itself is reassigned
            // in the loop.
            String message = data;
            ImageView share = ch.findViewById(R.id.share);
            // Shares the "label : value" lines as plain text through the system chooser.
            share.setOnClickListener(v ->{
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            });
            alertDialogBuilder.setView(ch);

            alertDialogBuilder.create().show();

        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    // Both the default and filtered requests use this endpoint.
    public static String getTransactionHistoryURL() {
        return API_URL.TRANSACTIONHISTORY;
    }
}
