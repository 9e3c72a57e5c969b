/*
 * Builds the screen for sending a transfer request to a card: the user enters an amount, a card
 * number and a reference, and the send button checks them and starts the JSONExchange service with
 * a URL, a JSON body and RETURN_INTENT. The service's reply comes back through LocalMessenger on
 * that same action to onReceiveBroadcast, which clears the busy state and passes the results to
 * prepareAllRequestResult. An empty reply counts as success and shows ReceivedRequestFragment,
 * while a reply carrying errorCode is parsed and shown in PayResultActivity. The isRequestSent
 * flag blocks a second send until a reply arrives.
 */
package com.solbenix.activities.transfer.PSBRequestFragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.entities.IssueCard;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.DecimalDigitsInputFilter;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequestFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener, View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Sent to the service as return_intent and also registered with LocalMessenger; the two must
     * match or replies never reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.createtransferrequest";

    /**
     * Static, so every instance shares it and it is replaced each time a view is created;
     * prepareAllRequestResult hands it to the result parser as the field labels.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * Set when a send starts and cleared only in onReceiveBroadcast, so while a reply is pending
     * the send button shows a please-wait toast instead of sending again.
     */
    public boolean isRequestSent = false;
    public ProgressView progressCircle;
    public ImageView copy;
    public EditText txtSyberMbok, txtTransferAmount, txtReferenceNo, txtCardNumber, txtExpDate;

    public RelativeLayout cardLayout;
    public LinearLayout toCardLayout;
    public TextInputLayout card_expDate_layout;
    public Button openMbok;

    public ImageView help1, help2;

    public int versionOfTutorial = 0;


    public CreateRequestFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootView = inflater.inflate(R.layout.fragment_psb_create_request, container, false);
        progressCircle = rootView.findViewById(R.id.progressCircle);

        cardLayout = rootView.findViewById(R.id.Card_layout);

        toCardLayout = rootView.findViewById(R.id.to_card_layout);
        copy = rootView.findViewById(R.id.copy);
        txtTransferAmount = rootView.findViewById(R.id.txt_cardTr_amount);
        TextInputLayout mbokTxtInputLayout = rootView.findViewById(R.id.syberMbok_layout);

        TextInputLayout amountTxtInputLayout = rootView.findViewById(R.id.cardTrAmount_layout);
        txtTransferAmount.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        ImageView payment_arrowdown = rootView.findViewById(R.id.payment_arrowdown);
        payment_arrowdown.setVisibility(View.VISIBLE);
        txtSyberMbok = rootView.findViewById(R.id.txt_syber_mbok);
        // Fixed value shown in the disabled account field; copySyberMbok copies whatever text this
        // field holds.
        txtSyberMbok.setText("1000000000000000");
        txtReferenceNo = rootView.findViewById(R.id.txt_reference_no);
        TextInputLayout paymentMethodLayout = rootView.findViewById(R.id.paymentMethod_layout);
        paymentMethodLayout.setVisibility(View.VISIBLE);
        txtCardNumber = rootView.findViewById(R.id.payment_method);

        card_expDate_layout = rootView.findViewById(R.id.card_expDate_layout);
        txtExpDate = rootView.findViewById(R.id.edit_card_expDate);
        card_expDate_layout.setVisibility(View.GONE);
        // GetEntities.getPANs is given both the card and expiry fields to fill, while the expiry
        // layout itself stays hidden.
        GetEntities.getPANs(getContext(),txtCardNumber,txtExpDate);

        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // Input type 0 keeps the keyboard from opening, so the date comes only from the calendar
        // picker, which opens on click and also when focus arrives, for example by moving from the
        // previous field.
        txtExpDate.setInputType(0);
        txtExpDate.setOnClickListener(v -> {
            HelperFunctions.showCalender(getContext(), txtExpDate);
        });

        txtExpDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                HelperFunctions.showCalender(getContext(), txtExpDate);

            }
        });

        // Every edit to the card number clears the expiry date, so a date picked for one card does
        // not stay with another; the expiry layout is hidden on both branches.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 16) {
                    card_expDate_layout.setVisibility(View.GONE);
                } else {
                    card_expDate_layout.setVisibility(View.GONE);
                }
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mbokTxtInputLayout.setHint(getResources().getString(R.string.syber_mbok_account));
        amountTxtInputLayout.setHint(getResources().getString(R.string.amount));
        paymentMethodLayout.setHint(getResources().getString(R.string.cardNumber));
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

        txtReferenceNo.setGravity(Gravity.START);
        txtTransferAmount.setGravity(Gravity.START);



        txtSyberMbok.setEnabled(false);
        Button requestSend = rootView.findViewById(R.id.continueTransferRequest_button);
        requestSend.setOnClickListener(this);
        openMbok = rootView.findViewById(R.id.open_mbok);
        // Explicit component in another app; the click copies the account number first so the user
        // can paste it there, and if that app is missing the ActivityNotFoundException is only
        // logged.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.mode.bok.ui", "com.mode.bok.ui.DefaultLanguageActivity"));
        openMbok.setOnClickListener((View v) -> {
            copySyberMbok();

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }

        });

        payment_arrowdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the card and expiry fields to GetEntities.loadAllCards, which is given
                // the activity rather than the context.
                GetEntities.loadAllCards(getActivity(),txtCardNumber,txtExpDate);
            }
        });
        copy.setOnClickListener(this);


        FloatingActionButton fab =
                rootView.findViewById(R.id.fab_issue_card);
        fab.setOnClickListener(view -> {
            Intent intent1 = new Intent(getContext(), IssueCard.class);
            startActivity(intent1);
        });

        //Help messages//////
        help1 = rootView.findViewById(R.id.helpIcon1);
        help1.setOnClickListener(v -> {
            HelpMessages helpMessages = new HelpMessages();
            helpMessages.showAlert(getContext(), getResources().getString(R.string.generic_service), getResources().getString(R.string.amount_topup_help));
        });

        help2 = rootView.findViewById(R.id.helpIcon2);
        help2.setOnClickListener(v -> {
            HelpMessages helpMessages = new HelpMessages();
            helpMessages.showAlert(getContext(), getResources().getString(R.string.generic_service), getResources().getString(R.string.tx_top_up_help));
        });
        // Counter stored under "haboob": unless it equals "5" it is parsed as an integer and
        // written back one higher, e.g. "2" becomes "3"; once it reads "5" it stops changing.
        String installation = HelperFunctions.checkIfFirstInstall(getContext(), "haboob");

        boolean noTutorialAllowed = installation.equals("5");
        if (!noTutorialAllowed) {
            HelperFunctions.updateFirstInstall(getContext(), "haboob", String.valueOf((Integer.valueOf(HelperFunctions.checkIfFirstInstall(getContext(), "haboob")) + 1)));
        }


        // The label map must exist before any reply is handled, and the listener is registered
        // with this view's context on every view creation.
        responseResourcesStrings = loadResponseStringResources();
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);


        return rootView;

    }

    private void copySyberMbok() {
        String syberMbok = txtSyberMbok.getText().toString();
        // The clip carries the account number as plain text, and the toast repeats the copied
        // number so the user sees what was copied.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", syberMbok);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getResources().getText(R.string.copy_syber_mbok) + "  " + syberMbok,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The flag and spinner are reset before the reply is parsed, so the user can send again
        // even if parsing fails.
        isRequestSent = false;
        progressCircle.setVisibility(View.GONE);

        // The key must match the extra that JSONExchange puts into its return intent.
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        prepareAllRequestResult(syberAppResults);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the send button and the copy icon, chosen by view id.
        switch (v.getId()) {
            case R.id.continueTransferRequest_button:

                if (isRequestSent) {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                } else if (Validation.checkAmount(getContext(), txtTransferAmount.getText().toString())
                    && Validation.checkCard(getContext(), txtCardNumber.getText().toString())
                    && Validation.checkTxReference(getContext(), txtReferenceNo.getText().toString())) {

                    isRequestSent = true;

                    // getCurrentFocus can return null when no view has focus, so the keyboard is
                    // hidden only when there is a focused view.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The spinner stays visible until onReceiveBroadcast hides it.
                    progressCircle.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(getContext(), JSONExchange.class);
                    intent.putExtra("url", getPSBTransRequestURL());
                    intent.putExtra("json_request", getCreateTransferRequestPartialJSONRequest());
                    intent.putExtra("return_intent", RETURN_INTENT);

                    getActivity().startService(intent);
                }
                break;
            case R.id.copy:
                copySyberMbok();
                break;
        }
    }

    /**
     * Builds the body from the three fields plus a fresh random UUID on each call, so every send
     * carries a new transferRequestId; e.g. amount "25.50" is stored as the string "25.50", not a
     * number. Returns null if building throws.
     */
    private String getCreateTransferRequestPartialJSONRequest() {
        String toPAN = txtCardNumber.getText().toString();
        JSONObject jObj = new JSONObject();
        String JSON_PARTIAL = null;
        try {
            UUID uuid = UUID.randomUUID();
            jObj.put("toPan", toPAN);
            jObj.put("amount", txtTransferAmount.getText().toString());
            jObj.put("psbTransferId", txtReferenceNo.getText().toString());
            jObj.put("transferRequestId", uuid);

            JSON_PARTIAL = jObj.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return JSON_PARTIAL;

    }

    /**
     * Static so the URL can be read without an instance of this fragment.
     */
    public static String getPSBTransRequestURL() {
        return API_URL.PSB_CREATE_REQUEST;
    }


    /**
     * Keys name response fields, and the values are the localized labels the parser shows next to
     * them.
     */
    private HashMap<String, String> loadResponseStringResources() {
        HashMap<String, String> resources = new HashMap<>();
        resources.put("phone", getResources().getString(R.string.request_phone));
        resources.put("toPan", getResources().getString(R.string.Pay_ToPan));
        resources.put("amount", getResources().getString(R.string.amount));
        resources.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        return resources;
    }


    /**
     * A null or empty reply body is the success case, and a body that is not valid JSON raises
     * JSONException, which is logged.
     */
    private void prepareAllRequestResult(SyberAppResults syberAppResults) {
        String jsonResults = syberAppResults.getJsonResults();

        try {
            if (jsonResults != null && !jsonResults.isEmpty()) {
                JSONObject jsonObject = new JSONObject(jsonResults);

                if (jsonObject.has("errorCode")) {

                    progressCircle.setVisibility(View.GONE);
                    // Each of the three path arrays holds only the root path "$.", passed as
                    // display tags, display tokens and response tags.
                    String[] displayTags = new String[]{"$."};
                    String[] displayTokens = new String[]{"$."};
                    String[] responseTags = new String[]{"$."};

                    syberAppResults.setProcessedResults(HelperFunctions
                            .parseBundleResultsJSONPath(jsonResults, displayTags, displayTokens, responseTags, responseResourcesStrings));

                    // PayResultActivity receives the processed results plus from_pay and this
                    // class's canonical name.
                    Intent intent = new Intent(getContext(), PayResultActivity.class);
                    intent.putExtra("from_pay", true);
                    intent.putExtra("class_name", this.getClass().getCanonicalName());
                    intent.putExtra("syberapp_results", syberAppResults);
                    startActivity(intent);
                }
            } else {
                // On success the pending-request container is replaced with
                // ReceivedRequestFragment and the change goes on the back stack, so Back returns
                // to this form.
                Fragment receivedRequestFragment = new ReceivedRequestFragment();
                FragmentManager fragmentmanger2 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft2 = fragmentmanger2.beginTransaction();
                ft2.replace(R.id.fragment_pending_request, receivedRequestFragment).addToBackStack(null).commit();

                Toast.makeText(getContext(), getResources().getString(R.string.transfer_request_succesfully), Toast.LENGTH_LONG).show();
                // Reference and amount are cleared for the next request, while the card number is
                // kept.
                txtReferenceNo.setText("");
                txtTransferAmount.setText("");
            }
        } catch (JSONException e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }

    }
}
