/*
 * Lets the user ask several phone numbers at once to send money to one card, with an amount and a
 * note, and shows how that request turned out. onCreateView binds the form, turns the phone field
 * into recipient chips with phone autocomplete, and wires the submit button. On submit the input
 * is validated, the numbers are kept as recent contacts, and the JSONExchange service is started
 * with the endpoint URL, a JSON body and RETURN_INTENT. The reply comes back through
 * LocalMessenger, which is registered under that same action, to onReceiveBroadcast and
 * prepareAllRequestResult. Picking a contact runs accessContacts, then the permission check, then
 * the system picker and onActivityResult, and the chosen numbers are added as chips.
 */
package com.solbenix.activities.transfer.CardRequestFragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.ex.chips.RecipientEditTextView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.android.ex.chips.BaseRecipientAdapter;
import com.solbenix.utilities.constants.API_URL;

import timber.log.Timber;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequestFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * The same action string is sent to the service as return_intent and used as the
     * LocalMessenger listener key, so the reply only reaches this fragment while the two match.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.createtransferrequest";
    /**
     * Static and shared by every instance; it is reloaded on each onCreateView and handed to the
     * JSONPath parser as field labels.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Request code given to the contact picker intent, both from accessContacts and after
     * permission is granted.
     */
    public final int REQUEST_CODE = 99;
    /**
     * txtToPhone must be a RecipientEditTextView in the layout, because contactsAutoComplete casts
     * it to one.
     */
    public EditText txtToPhone, txtTransferAmount, txtNote, txtCardNumber, txtExpDate;
    public ProgressView progressCircle;
    public TextInputLayout card_expDate_layout;
    public String userPhone;
    public RecipientEditTextView requestedContacts;
    public SuperApplication superApplication = SuperApplication.get();
    /**
     * Both arrays are filled by the submit click, and validatedPhoneArray must be set before the
     * JSON body is built from it.
     */
    public String []validatedPhoneArray;
    public String []phoneArray;

    @Override
    public void onReceiveBroadcast(Intent returnIntent) {
        // Hides the spinner that the submit click showed, whatever the outcome.
        progressCircle.setVisibility(View.GONE);
        SyberAppResults results = returnIntent.getParcelableExtra("syberapp_results");
        prepareAllRequestResult(results);
    }

    /**
     * Builds the request body from the form and validatedPhoneArray; with two validated phones it
     * yields two fromPhones entries and two transferRequestIds, matched by index. It returns null
     * if building fails, and that null is what gets sent as json_request.
     */
    private String getCreateTransferRequestPartialJSONRequest() {
        String cardNo = txtCardNumber.getText().toString();
        /*{ transferRequestIds[=[]],
        “toPan”:””,
        “amount”:”,
        ”note”:”,
        “fromPhones”:[“”]
        */
        JSONObject main_object = new JSONObject();
        JSONArray transferRequestIds = new JSONArray();
        JSONArray fromPhones = new JSONArray();
        String createTransferRequestPartialJSONRequest = null;
        try {
            for (String item :
                    validatedPhoneArray) {

                fromPhones.put(item);
                // A new random id for each phone, so a repeated submit never reuses an id.
                transferRequestIds.put(UUID.randomUUID());
            }
            main_object.put("toPan", cardNo);
            // Amount and note are sent as the raw field text; validation has already checked the
            // amount.
            main_object.put("amount", txtTransferAmount.getText().toString());
            main_object.put("note", txtNote.getText().toString());
            main_object.put("fromPhones", fromPhones);
            main_object.put("transferRequestIds", transferRequestIds);
            createTransferRequestPartialJSONRequest = main_object.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }

        return createTransferRequestPartialJSONRequest;
    }

    /**
     * The keys are response field names and the values are localized labels that the result parser
     * uses for display.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> responseResourcesStrings = new HashMap<>();
        responseResourcesStrings.put("phone", getResources().getString(R.string.request_phone));
        responseResourcesStrings.put("toPan", getResources().getString(R.string.Pay_ToPan));
        responseResourcesStrings.put("amount", getResources().getString(R.string.amount));
        responseResourcesStrings.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        return responseResourcesStrings;
    }

    /**
     * A null or empty reply means success. A reply holding errorCode opens the result screen. A
     * non-empty reply without errorCode changes nothing on screen.
     */
    private void prepareAllRequestResult(SyberAppResults syberAppResults) {

        String jsonResults = syberAppResults.getJsonResults();
        try {
            if (jsonResults != null && !jsonResults.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonResults);
                if (jsonObject.has("errorCode")) {
                    // The primary, real-time and default path groups are handed to
                    // HelperFunctions.parseBundleResultsJSONPath, which fills the processed
                    // results shown by PayResultActivity.
                    String[] primaryPathResultArray = new String[]{"$.responseData.balance"};
                    String[] realTimePathResultArray = new String[]{"$.responseData.name"};
                    String[] defaultPathResultArray = new String[]{"$.responseData.plateNo", "$.responseData.vehicle"};
                    syberAppResults.setProcessedResults(HelperFunctions.parseBundleResultsJSONPath(jsonResults, primaryPathResultArray, realTimePathResultArray, defaultPathResultArray, responseResourcesStrings));
                    Intent intent = new Intent(getContext(), PayResultActivity.class);
                    intent.putExtra("from_pay", true);
                    // Tells the result screen which screen started it.
                    intent.putExtra("class_name", getClass().getCanonicalName());
                    intent.putExtra("syberapp_results", syberAppResults);
                    startActivity(intent);
                }
            } else {
                // On success the phone, note and amount fields are cleared, but the selected card
                // number stays.
                Toast.makeText(getContext(), getResources().getString(R.string.transfer_request_succesfully), Toast.LENGTH_LONG).show();
                txtToPhone.setText("");
                txtNote.setText("");
                txtTransferAmount.setText("");
            }
        } catch (JSONException jsonEx) {
            // A reply that cannot be parsed is only logged; the spinner was already hidden by
            // onReceiveBroadcast.
            Timber.e(jsonEx, jsonEx.getMessage());
        }
    }


    //    Contacts

    /**
     * Request authorization for Read contact.
     */
    public static final int REQUEST_READ_CONTACTS = 0;

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the contacts request is handled, and the picker opens only when its single
        // permission was granted.
        if (requestCode == REQUEST_READ_CONTACTS) {
            // Received permission result for contact permission.

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Contact permission has been granted. Start to pick a contact.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE);
            }

        }
    }

    /**
     * When the permission is not held yet, this returns after asking for it, and
     * onRequestPermissionsResult opens the picker once the user grants it.
     */
    private void accessContacts() {

        if (!mayRequestContacts()) {
            Timber.d("Not mayRequestContacts()");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean mayRequestContacts() {
        // Below Android M, permissions are granted at install, so there is nothing to ask at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When a rationale is due, the permission is asked for right away, and a snackbar that
        // stays until dismissed offers OK to ask again.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
            Snackbar.make(getView(), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, v -> requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS)).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        // false tells accessContacts to wait for the permission callback instead of opening the
        // picker.
        return false;
    }

    /**
     * Must run after txtToPhone is bound. It allows at most 20 chips, and a chip refused beyond
     * that limit shows a toast that includes the refused item.
     */
    public void contactsAutoComplete() {

        requestedContacts = (RecipientEditTextView) txtToPhone;
        requestedContacts.setMaxChips(20);

        requestedContacts.setChipNotCreatedListener(item -> {
            Toast.makeText(getContext(), getResources().getText(R.string.chips_max_input) + item, Toast.LENGTH_SHORT).show();
        });
        // Comma tokens match the comma split done on submit, so each chip becomes one array entry.
        requestedContacts.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // The adapter suggests phone entries from contacts, limited to mobile numbers.
        BaseRecipientAdapter requestedAdapter = new BaseRecipientAdapter(BaseRecipientAdapter.QUERY_TYPE_PHONE, getContext());
        requestedAdapter.setShowMobileOnly(true);
        requestedContacts.setAdapter(requestedAdapter);
        requestedContacts.dismissDropDownOnItemSelected(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked; any RESULT_OK result is read as a picked contact URI.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri contactData = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);

                // The first row of the picked contact gives its id and whether it has any numbers.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is 1 when the contact has at least one number; contacts
                    // without numbers add nothing.
                    if (Integer.valueOf(hasPhone) == 1) {
                        Cursor phones = getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null
                        );
                        String phoneNumber = "";

                        //if multi phones for same contact name
                        ContentResolver cr = getActivity().getContentResolver();
                        String phoneNumbers[] = {};
                        String name = "";
                        Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // A contact with more than one number, for example three, fills a
                        // three-slot array, reading from row 0 because the cursor starts before
                        // the first row. It passes all numbers and the display name to
                        // GetEntities.loadContacts.
                        if (phoneCur.getCount() > 1) {
                            phoneNumbers = new String[phoneCur.getCount()];
                            int i = 0;

                            while (phoneCur.moveToNext()) {
                                phoneNumbers[i] = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                name = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                i++;
                            }
                            GetEntities.loadContacts(getActivity(), requestedContacts, phoneNumbers, name);

                        } else {
                            // With one number, each row is added directly as a chip of name and
                            // number.
                            while (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                String contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                // Setting the PhoneNumber
                                requestedContacts.submitItem(contactName, phoneNumber);


                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout
        View fragmentView = inflater.inflate(R.layout.fragment_create_request, container, false);

        progressCircle = fragmentView.findViewById(R.id.progressCircle);

        // The user's own number, given to checkMultiplePhones on submit.
        userPhone = SuperApplication.get().getUserPhone();
        Timber.d("RecentContacts %s", superApplication.getRecentContactsTransfer());
// To AutoComplete
        TextInputLayout phones_text_input_layout = fragmentView.findViewById(R.id.toPhone_layout);
        TextInputLayout cardTrAmount_layout = fragmentView.findViewById(R.id.cardTrAmount_layout);
        txtTransferAmount = fragmentView.findViewById(R.id.txt_cardTr_amount);
        ImageView arrowdown = fragmentView.findViewById(R.id.arrowdown);
        ImageView pan_arrowdown = fragmentView.findViewById(R.id.payment_arrowdown);
        // Shows the card picker arrow and the payment method field in this layout.
        pan_arrowdown.setVisibility(View.VISIBLE);
        txtToPhone = fragmentView.findViewById(R.id.txt_toPhone);
        txtNote = fragmentView.findViewById(R.id.txt_note);
        TextInputLayout paymentMethod_layout = fragmentView.findViewById(R.id.paymentMethod_layout);
        paymentMethod_layout.setVisibility(View.VISIBLE);
        txtCardNumber = fragmentView.findViewById(R.id.payment_method);
        card_expDate_layout = fragmentView.findViewById(R.id.card_expDate_layout);
        txtExpDate = fragmentView.findViewById(R.id.edit_card_expDate);
        // Expiry input stays hidden; the card text watcher below also keeps it hidden.
        card_expDate_layout.setVisibility(View.GONE);

        // Fills the card number and expiry fields through GetEntities.
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the keyboard away, so the expiry date is set only through the calendar
        // opened on click or focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(getContext(), txtExpDate));
        txtExpDate.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {

                HelperFunctions.showCalender(getContext(), txtExpDate);
            }
        });
        // Any edit of the card number clears the expiry date, so a date chosen for one card does
        // not stay with another.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Both branches hide the expiry layout, so the 16-character length does not change
                // what is shown.
                if (charSequence.length() >= 16) {

                    card_expDate_layout.setVisibility(View.GONE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);

                }

                txtExpDate.setText("");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phones_text_input_layout.setHint(getResources().getString(R.string.Request_Transfer_phone_numbers));
        cardTrAmount_layout.setHint(getResources().getString(R.string.amount));
        paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
        phones_text_input_layout.setGravity(Gravity.START);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtToPhone.setGravity(Gravity.START);
        txtNote.setGravity(Gravity.START);
        txtTransferAmount.setGravity(Gravity.START);
        txtToPhone.setFocusable(true);
        Button btnSubmit = (Button) fragmentView.findViewById(R.id.continueTransferRequest_button);
        btnSubmit.setOnClickListener((View view) -> {

            // Splits on commas and trims the spaces around them; "a , b," gives ["a", "b"] because
            // split drops trailing empty strings.
            phoneArray = requestedContacts.getText().toString().split("\\s*,\\s*");
            // The normalized numbers, not the raw chip text, are what is checked and sent.
            validatedPhoneArray = Validation.preparePhoneArray(getContext(), phoneArray);
            // All three checks must pass, and they run in order, so a failed phone check skips the
            // amount and card checks.
            if (Validation.checkMultiplePhones(getContext(), validatedPhoneArray, userPhone)
                    && Validation.checkAmount(getContext(), txtTransferAmount.getText().toString()) &&
                    Validation.checkCard(getContext(), txtCardNumber.getText().toString())) {

                // Hides the keyboard only when some view has focus, because the token comes from
                // that view.
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Joins the numbers with a trailing comma, so "a" and "b" are stored as "a,b," for
                // recent contacts.
                StringBuilder contactsBuffer = new StringBuilder();
                for (int i = 0; i < validatedPhoneArray.length; i++) {
                    contactsBuffer.append(validatedPhoneArray[i]).append(",");

                }
                superApplication.setRecentContactsTransfer(contactsBuffer.toString());

                // The spinner stays visible until onReceiveBroadcast hides it.
                progressCircle.setVisibility(View.VISIBLE);

                // The service posts the body to the URL and reports back by broadcasting
                // RETURN_INTENT.
                Intent intent = new Intent(getContext(), JSONExchange.class);
                intent.putExtra("url", getMultiTransRequestURL());
                intent.putExtra("json_request", getCreateTransferRequestPartialJSONRequest());
                intent.putExtra("return_intent", RETURN_INTENT);
                getActivity().startService(intent);
            }
        });

        //Accessing contacts
        arrowdown.setOnClickListener(v -> {
            accessContacts();
        });
        // get cards for multi to
        pan_arrowdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lets the user pick from all saved cards, filling both card number and expiry.
                GetEntities.loadAllCards(getActivity(), txtCardNumber, txtExpDate);

            }
        });


        // The labels are loaded before the listener is registered, so they are ready when a reply
        // arrives.
        responseResourcesStrings = loadResponseStringResources();
        // Registers this fragment to receive replies sent under RETURN_INTENT.
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);
        // Runs after txtToPhone is bound, because it casts that view.
        contactsAutoComplete();

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Closes the keyboard when the fragment leaves the screen, using the amount field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtTransferAmount.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Static, so the endpoint can be read without an instance; the submit click sends it as the
     * url extra.
     */
    public static String getMultiTransRequestURL() {

        return API_URL.CARD_REQUEST_MULTIPLE_TRANSFERS;
    }
}
