/*
 * Shows the transfer requests other users have sent to this user as a paged list with
 * pull-to-refresh, and lets the user pay or cancel a request whose status is New. Every server
 * call goes through the JSONExchange service with RETURN_INTENT as its reply action, and every
 * reply arrives in onReceiveBroadcast. That method uses the isGetRequests and isResultsDeleted
 * flags to either rebuild the list in prepareAllRequestResult or, after a DELETE, reload page one.
 * Rows live in parallel arrays that share one index and are wrapped as lists for the adapter.
 * Scrolling to the bottom fetches the next page and appends it after a snapshot of the earlier
 * rows. Tapping a New row opens a popup that collects the paying card and its expiry, validates
 * them and hands the payment to the Pay activity.
 */
package com.solbenix.activities.transfer.CardRequestFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.Pay;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SwipeDetector;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.TransferRequestCustomList;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with LocalMessenger in onCreateView, so it receives each broadcast sent with
 * RETURN_INTENT.
 */
public class ReceivedRequestFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Reply action passed to every JSONExchange call. onCreateView registers this fragment under
     * the same string, so replies to list, page and delete calls all arrive in onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.receivedrequest";

    public SwipeRefreshLayout mySwipeRefreshLayout;
    public ListView listView;
    /**
     * Set to true by both list loaders and to false by deleteRequest. onReceiveBroadcast checks it
     * first, so a reply is parsed as a list whenever a load was the last call started.
     */
    public Boolean isGetRequests;
    /**
     * Set by deleteRequest and never cleared, so it only matters while isGetRequests is false,
     * that is, for the reply to a DELETE.
     */
    public Boolean isResultsDeleted;

    /**
     * Static so that the static requestReceivedCardTransfer can read it; it is refilled each time
     * onCreateView runs.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public ProgressView progressCircle;
    /**
     * Parallel arrays: the same index in each describes one request, in server order, with earlier
     * pages first once pages have been appended.
     */
    public String[] userNames, transferRequestIds,
            times, userPhones, statuses, amounts, userPans, notes;
    public Integer[] imageResources;
    /**
     * Fixed-size list views over the arrays above; the adapter, the row click handler and the
     * popups read rows through these.
     */
    public List<String> userNamesList, timesList, statusesList, amountsList, userPansList, notesList, transferRequestIdsList, userPhonesList;
    public List<Integer> imageResourcesList;
    public TransferRequestCustomList transferRequestCustomList;
    public String serviceId;
    public LinearLayout noRequestsLayout;
    public TextView noRequests;
    /**
     * Hold the currently open popup so that its button lambdas can dismiss it; each new popup
     * replaces the reference.
     */
    public PopupWindow DIALOG_REQUEST = null, DIALOG_DELETE = null;
    /**
     * Captured when Continue is tapped and read afterwards by getCardPaymentPartialJSONRequest and
     * getDetailsForPay, so they must be assigned before those builders run.
     */
    public String expDate, toPAN, PAN, tranAmount, transferRequestId;
    public EditText txtCardNumber, txtExpDate;
    public TextInputLayout card_expDate_layout;
    /**
     * Snapshot of the rows already shown, taken at the start of prepareAllRequestResult when a
     * further page is pending, so the new page can be appended after it.
     */
    public String[] userNames2, transferRequestIds2, times2, userPhones2, statuses2, amounts2, userPans2, notes2;
    public Integer[] imageResources2;
    /**
     * moreRequests marks the pending reply as a further page to append. bottomReached blocks
     * repeated page loads for one second after the bottom is hit. lastPage holds the server's last
     * flag.
     */
    public Boolean moreRequests = false, bottomReached = false, lastPage;
    /**
     * currentPage counts the pages requested so far, starting at 1; numberOfPages holds the
     * server's totalPages and caps it.
     */
    public int currentPage = 1, numberOfPages;

    public ReceivedRequestFragment() {
        // Required empty public constructor
    }

    /**
     * Opens a full-screen popup for the request at index, where the user picks a card and expiry
     * and then pays, cancels the request or closes. The index is the row position from the item
     * click handler and must be valid in the current lists.
     */
    private void ShowRequest(String senderName, final int index) {
        //Initialize Variables
        int width, height;
        PopupWindow popupWindow;
        String note;

        //Initialize Pop Up windows
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.view_transfer_request_received, null);
        popupWindow = new PopupWindow(getActivity());
        DIALOG_REQUEST = popupWindow;
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(view, Gravity.CENTER, 1, 1);


        //Initialize and Prepare Body data
        ((TextView) view.findViewById(R.id.alert_message)).setText(senderName);

        ImageView arrowdown = (ImageView) view.findViewById(R.id.payment_arrowdown);
        arrowdown.setVisibility(View.VISIBLE);
        TextInputLayout paymentMethodLayout = view.findViewById(R.id.paymentMethod_layout);
        paymentMethodLayout.setVisibility(View.VISIBLE);
        txtCardNumber = view.findViewById(R.id.payment_method);
        card_expDate_layout = view.findViewById(R.id.card_expDate_layout);
        txtExpDate = view.findViewById(R.id.edit_card_expDate);
        // Fills the card and expiry fields before the TextWatcher below is attached, so this
        // prefill does not trigger the watcher's clearing of the expiry.
        GetEntities.getPANs(getContext(), txtCardNumber, txtExpDate);
        // The expiry row is shown at once only when that prefill left a card number in the field.
        if (!txtCardNumber.getText().toString().isEmpty())
            card_expDate_layout.setVisibility(View.VISIBLE);

        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be entered through
        // the calendar picker.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view1 -> {
            HelperFunctions.showCalender(getContext(), txtExpDate);
        });
        // Opening the picker on focus gain as well as on click covers a tap that only moves focus
        // into the field.
        txtExpDate.setOnFocusChangeListener((v, b) -> {
            if (b)
                HelperFunctions.showCalender(getContext(), txtExpDate);
        });
        //Initialize service id
        serviceId = "000009001003";
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A number of at least 16 characters shows the expiry row and anything shorter
                // hides it. For example, deleting one digit of a 16-digit number hides the row
                // again.
                if (s.length() >= 16)
                    card_expDate_layout.setVisibility(View.VISIBLE);

                else
                    card_expDate_layout.setVisibility(View.GONE);
                // Every edit of the card number clears the expiry, so a date picked for an earlier
                // card number is discarded.
                txtExpDate.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //set color for card number and expire date
        txtCardNumber.setTextColor(getResources().getColor(R.color.blackColor));
        txtExpDate.setTextColor(getResources().getColor(R.color.blackColor));
        arrowdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetEntities.loadAllCards(getActivity(), txtCardNumber, txtExpDate);
            }
        });
        //set color for array arrow
        arrowdown.setColorFilter(getResources().getColor(R.color.blackColor));

        //set amount to edittext
        ((TextView) view.findViewById(R.id.amount)).setText(amountsList.get(index));

        // Holds the labelled note text built in prepareAllRequestResult, or null when the request
        // had no note, in which case the note view is hidden.
        note = notesList.get(index);

        TextView notes = (TextView) view.findViewById(R.id.note);
        if (note != null && !note.isEmpty())
            notes.setText(note);
        else
            notes.setVisibility(View.GONE);

        //Prepare Cancel Request button
        Button confirm = view.findViewById(R.id.cancel_request);
        confirm.setOnClickListener(view12 -> {
            // The confirmation popup opens first and this request popup is then dismissed. The
            // actual DELETE runs only if the user taps yes there.
            deleteRequestConfirmation(index);
            DIALOG_REQUEST.dismiss();

        });

        //Prepare Back Button
        Button back = view.findViewById(R.id.cross);
        back.setOnClickListener(view1 -> DIALOG_REQUEST.dismiss());

        //Prepare Continue Button
        Button continue_button = view.findViewById(R.id.continue_request);
        continue_button.setOnClickListener(view13 -> {
            Intent pay = new Intent(getActivity(), Pay.class);

            toPAN = userPansList.get(index);
            // Strips the label prefix that prepareAllRequestResult added. For example, with a
            // label of Amount the row text "Amount : 50" yields "50". The prefix is rebuilt from
            // the same string resource, so the two must stay in step.
            tranAmount = amountsList.get(index).replace("" + getResources().getString(R.string.amount) + " : ", "");

            PAN = txtCardNumber.getText().toString();
            expDate = txtExpDate.getText().toString();
            transferRequestId = transferRequestIdsList.get(index);


            pay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pay.putExtra("method", "requestReceivedCardTransfer");
            pay.putExtra("amount", tranAmount);
            pay.putExtra("serviceMethodType", "cardPayment");
            pay.putExtra("ServiceType", "transfer");

            // Checks run left to right and stop at the first one that returns false. Only when all
            // pass is Pay started and the popup dismissed, so a failed check leaves the popup open
            // for correction.
            if (Validation.checkCard(getContext(), toPAN)
                    && Validation.checkAmount(getContext(), tranAmount)
                    && Validation.checkCard(getContext(), PAN)
                    && Validation.checkCondition(getContext(), toPAN.equals(PAN), R.string.Card_To_From_Validation)
                    && Validation.checkNotEmpty(getContext(), expDate, R.string.Card_Add_date_Validation)) {

                pay.putExtra("expDate", expDate);
                pay.putExtra("toCard", toPAN);
                pay.putExtra("activity", "TransferRequest");
                pay.putExtra("identifier", PAN);
                pay.putExtra("serviceId", serviceId);
                pay.putExtra("title", getResources().getString(R.string.CardTransfer_request_acc2acc));
                pay.putExtra("payment_method", 1);

                // The URL and partial request body read the fields assigned above, so they must be
                // built after those assignments.
                pay.putExtra("url", getCardPaymentURL());
                pay.putExtra("json_request", getCardPaymentPartialJSONRequest());
                pay.putExtra("class_name", getActivity().getClass().getCanonicalName());
                // This name matches the static requestReceivedCardTransfer defined in this
                // fragment.
                pay.putExtra("method_name", "requestReceivedCardTransfer");
                // Built last because getDetailsForPay parses tranAmount and reads toPAN, both of
                // which are set above.
                pay.putExtra("details", getDetailsForPay(PAN));


                startActivity(pay);
                DIALOG_REQUEST.dismiss();

            }

        });

    }

    /**
     * Hides the list behind the progress circle and sends a DELETE for one request, with its id
     * appended to the delete URL and an empty JSON object as the body. Setting isGetRequests to
     * false and isResultsDeleted to true makes onReceiveBroadcast answer the reply by reloading
     * page one instead of parsing it.
     */
    private void deleteRequest(String transferRequestId) {
        isResultsDeleted = true;
        isGetRequests = false;
        listView.setVisibility(View.GONE);
        progressCircle.setVisibility(View.VISIBLE);
        Intent JSONExchange = new Intent(getContext(), com.solbenix.services.JSONExchange.class);
        JSONExchange.putExtra("url", getDeleteRequestURL().concat(transferRequestId));
        JSONExchange.putExtra("json_request", getDeletePartialJSONRequest());
        JSONExchange.putExtra("return_intent", RETURN_INTENT);
        JSONExchange.putExtra("http_method", "DELETE");
        getActivity().startService(JSONExchange);


    }

    /**
     * Shows the yes/no popup for cancelling the request at index. Yes dismisses it and then calls
     * deleteRequest with that row's id; no only dismisses it.
     */
    private void deleteRequestConfirmation(final int index) {
        //Initialize Variables
        int width, height;
        PopupWindow popupWindow;

        //Initialize Pop Up windows
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.view_cancel_transfer_request, null);
        popupWindow = new PopupWindow(getActivity());
        DIALOG_DELETE = popupWindow;
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(view, Gravity.CENTER, 1, 1);

        //Initialize and Prepare Body data
        ((TextView) view.findViewById(R.id.alert_message)).setText(getResources().getString(R.string.delete_transfer_request_alert_msq));

        //Prepare No button
        Button no_request = view.findViewById(R.id.no_request);
        no_request.setOnClickListener(view12 -> DIALOG_DELETE.dismiss());

        //Prepare Yes button
        Button yes_request = view.findViewById(R.id.yes_request);
        yes_request.setOnClickListener(view1 -> {
            DIALOG_DELETE.dismiss();
            deleteRequest(transferRequestIdsList.get(index));
        });

    }

    /**
     * Builds the body that Pay receives as json_request from the fields set when Continue was
     * tapped; on an exception it logs and returns null. The service id is written as the same
     * literal that ShowRequest assigns to serviceId.
     */
    private String getCardPaymentPartialJSONRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("pan", PAN);
            jsonRequest.put("expDate", expDate);
            jsonRequest.put("amount", tranAmount);
            jsonRequest.put("toPan", toPAN);
            jsonRequest.put("transferRequestId", transferRequestId);
            jsonRequest.put("serviceId", "000009001003");
            jsonRequest.put("authType", "10");
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());

        }
        return null;
    }

    /**
     * Yields the text of an empty JSON object, {}, which is sent as the DELETE body.
     */
    private String getDeletePartialJSONRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());

        }
        return null;
    }

    /**
     * Builds the confirmation summary for Pay as two index-aligned lists, so the fifth key,
     * service fees, pairs with the fifth value. Fees come from HelperFunctions.getServiceFees for
     * serviceId and the amount. Both the amount and the fees string are parsed as doubles, so a
     * non-numeric value in either throws NumberFormatException.
     */
    private DetailsForPay getDetailsForPay(String pan) {
        String serviceFees = HelperFunctions.getServiceFees(getContext(), serviceId, Double.parseDouble(tranAmount));
        DetailsForPay details = new DetailsForPay();

        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        keys.add(getString(R.string.Pay_ServiceName));
        keys.add(getString(R.string.common_transfer_from));
        keys.add(getString(R.string.Pay_Amount));
        keys.add(getString(R.string.common_transfer_to));
        keys.add(getString(R.string.Pay_serviceFees));

        values.add(getString(R.string.CardTransfer_acc2acc));
        values.add(pan);
        values.add(tranAmount);
        values.add(toPAN);
        values.add(serviceFees);

        details.setKeys(keys);
        details.setValues(values);
        details.setAmount(Double.parseDouble(tranAmount));
        details.setFees(Double.parseDouble(serviceFees));
        return details;

    }

    /**
     * Requests page pageNum as a POST. isGetRequests routes the reply to prepareAllRequestResult,
     * and the scroll listener has already set moreRequests so that the reply is appended.
     */
    private void getMoreTransferRequests(int pageNum) {
        isGetRequests = true;
        Intent JSONExchange = new Intent(getActivity(), com.solbenix.services.JSONExchange.class);
        JSONExchange.putExtra("url", getReceivedTransferRequestURL());
        JSONExchange.putExtra("return_intent", RETURN_INTENT);
        JSONExchange.putExtra("json_request", getMoreTransferRequestsPartialJSONRequest(pageNum));
        JSONExchange.putExtra("http_method", "POST");
        getActivity().startService(JSONExchange);


    }

    /**
     * A pageSize of 10 is the page size that the scroll listener's row threshold and the
     * post-append scroll position assume.
     */
    private String getMoreTransferRequestsPartialJSONRequest(int pageNum) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("pageIndex", pageNum);
            jsonRequest.put("pageSize", 10);
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());

        }
        return null;
    }

    /**
     * Loads page one from scratch; it runs on creation, on pull-to-refresh and after a delete
     * reply.
     */
    private void getTransferRequests() {
        isGetRequests = true;
        // A first-page load starts the list over.
        moreRequests = false;
        currentPage = 1;
        noRequestsLayout.setVisibility(View.GONE);
        Intent JSONExchange = new Intent(getActivity(), com.solbenix.services.JSONExchange.class);
        JSONExchange.putExtra("url", getReceivedTransferRequestURL());
        JSONExchange.putExtra("return_intent", RETURN_INTENT);
        JSONExchange.putExtra("json_request", getTransferRequestsPartialJSONRequest());
        JSONExchange.putExtra("http_method", "POST");
        getActivity().startService(JSONExchange);


    }

    private String getTransferRequestsPartialJSONRequest() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("pageIndex", 1);
            jsonRequest.put("pageSize", 10);
            return jsonRequest.toString();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());

        }
        return null;
    }

    //Load labels for the response fields from "strings.xml"
    private HashMap<String, String> loadResponseStringResources() {
        // The keys match the field names in the JSON paths passed by requestReceivedCardTransfer:
        // toPan, amount, tranTimestamp and pan.
        HashMap<String, String> responseResourcesStrings = new HashMap<String, String>();
        responseResourcesStrings.put("pan", getResources().getString(R.string.Pay_FromPan));
        responseResourcesStrings.put("toPan", getResources().getString(R.string.Pay_ToPan));
        responseResourcesStrings.put("amount", getResources().getString(R.string.amount));
        responseResourcesStrings.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));

        return responseResourcesStrings;
    }

    /**
     * Parses one list reply and rebuilds the adapter. The reply must be a JSON object, and when it
     * has content it must also carry totalPages and last, or a JSONException ends parsing. Rows
     * are kept only for the four known statuses. When moreRequests is set, the new rows are
     * appended after the earlier ones.
     */
    private void prepareAllRequestResult(SyberAppResults results) {

        if (moreRequests != null) {
            if (moreRequests) {
                // The old arrays are copied before they are replaced below, because the new page
                // is parsed into fresh arrays assigned to the same fields.
                transferRequestIds2 = Arrays.copyOf(transferRequestIds, transferRequestIds.length);
                userNames2 = Arrays.copyOf(userNames, userNames.length);
                userPhones2 = Arrays.copyOf(userPhones, userPhones.length);
                userPans2 = Arrays.copyOf(userPans, userPans.length);
                amounts2 = Arrays.copyOf(amounts, amounts.length);
                statuses2 = Arrays.copyOf(statuses, statuses.length);
                imageResources2 = Arrays.copyOf(imageResources, imageResources.length);
                notes2 = Arrays.copyOf(notes, notes.length);
                times2 = Arrays.copyOf(times, times.length);

            }
        }
        String jsonResults;
        jsonResults = results.getJsonResults();
        listView.setVisibility(View.VISIBLE);

        int count = 0, x = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonResults);
            Log.d("RequestjsonObject:", String.valueOf(jsonObject.length()));
            if (jsonObject.has("content")) {
                JSONArray array = (JSONArray) jsonObject.get("content");
                numberOfPages = jsonObject.getInt("totalPages");
                lastPage = jsonObject.getBoolean("last");
                // This loop leaves count equal to array.length.
                for (int i = 0; i < array.length(); i++) {
                    count++;
                }
                // An empty content array shows the empty message but still goes on to install an
                // adapter with no new rows.
                if (array.length() == 0) {
                    noRequestsLayout.setVisibility(View.VISIBLE);
                    noRequests.setText(getResources().getString(R.string.no_requests));
                }
                // Sized for every element; x counts the rows actually kept, which can be fewer.
                transferRequestIds = new String[count];
                userNames = new String[count];
                userPhones = new String[count];
                userPans = new String[count];
                amounts = new String[count];
                notes = new String[count];
                statuses = new String[count];
                times = new String[count];
                imageResources = new Integer[count];
                JSONObject request;
                String imageName = "drawable/umer_pending";

                for (int i = 0; i <= array.length() - 1; i++) {

                    request = new JSONObject(array.getString(i));
                    Timber.d("Received requests object::: %s", request.toString());

                    // Requests with any other status are skipped and do not advance x.
                    if (request.getString("status").equals("Successful") || request.getString("status").equals("Canceled By Recipient") || request.getString("status").equals("Canceled By Initiator") || request.getString("status").equals("New")) {

                        transferRequestIds[x] = request.getString("transferRequestId");
                        Timber.d("transferRequestId of %s", transferRequestIds[x]);
                        userNames[x] = request.getString("toUserName");
                        userPhones[x] = request.getString("toPhone");
                        userPans[x] = request.getString("toPan");
                        amounts[x] = "" + getResources().getString(R.string.amount) + " : " + request.getString("amount");
                        if (request.has("note"))
                            notes[x] = "" + getResources().getString(R.string.request_transfer_note) + " : " + request.getString("note");
                        statuses[x] = request.getString("status");
                        times[x] = request.getString("creationTime");

                        // imageName carries over from the previous row, but each status kept by
                        // the filter above matches one branch here, so it is reassigned for every
                        // kept row.
                        if (request.getString("status").equals("Successful"))
                            imageName = "drawable/umer_successful";
                        else if (request.getString("status").equals("Canceled By Recipient"))
                            imageName = "drawable/umer_deleted_init";
                        else if (request.getString("status").equals("Canceled By Initiator"))
                            imageName = "drawable/umer_deleted_rec";
                        else if (request.getString("status").equals("New"))
                            imageName = "drawable/umer_pending";

                        // getIdentifier looks up the drawable by name in the app package and
                        // returns 0 when no such resource exists.
                        imageResources[x] = getResources().getIdentifier(imageName, null, getActivity().getPackageName());
                        Timber.d("imageResources[x]  %s", String.valueOf(imageResources[x]));
                        x++;

                    }
                }
                // Only the x stored slots are kept, so skipped requests leave no empty rows.
                transferRequestIds = Arrays.copyOf(transferRequestIds, x);
                userNames = Arrays.copyOf(userNames, x);
                userPhones = Arrays.copyOf(userPhones, x);
                userPans = Arrays.copyOf(userPans, x);
                amounts = Arrays.copyOf(amounts, x);
                notes = Arrays.copyOf(notes, x);
                statuses = Arrays.copyOf(statuses, x);
                times = Arrays.copyOf(times, x);
                imageResources = Arrays.copyOf(imageResources, x);
                // Earlier rows go first. For example, 10 rows already shown plus 7 kept from the
                // new page gives 17 rows, with the new ones at positions 10 to 16.
                if (moreRequests) {


                    userNames = ArrayUtils.addAll(userNames2, userNames);
                    userPhones = ArrayUtils.addAll(userPhones2, userPhones);
                    transferRequestIds = ArrayUtils.addAll(transferRequestIds2, transferRequestIds);
                    userPans = ArrayUtils.addAll(userPans2, userPans);
                    times = ArrayUtils.addAll(times2, times);
                    statuses = ArrayUtils.addAll(statuses2, statuses);
                    amounts = ArrayUtils.addAll(amounts2, amounts);
                    notes = ArrayUtils.addAll(notes2, notes);
                    imageResources = ArrayUtils.addAll(imageResources2, imageResources);
                    // Posted so that it runs after the adapter below is installed. It selects the
                    // row ten before the end, for example position 10 of 20 rows, which is the
                    // first new row when the new page kept all 10.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(transferRequestCustomList.getCount() - 10);
                        }
                    });
                }


                // Arrays.asList wraps each array as a fixed-size list backed by that array.
                userNamesList = Arrays.asList(userNames);
                userPhonesList = Arrays.asList(userPhones);
                transferRequestIdsList = Arrays.asList(transferRequestIds);
                userPansList = Arrays.asList(userPans);
                timesList = Arrays.asList(times);
                statusesList = Arrays.asList(statuses);
                amountsList = Arrays.asList(amounts);
                notesList = Arrays.asList(notes);
                imageResourcesList = Arrays.asList(imageResources);

                transferRequestCustomList = new TransferRequestCustomList(getActivity(), userNamesList, userPhonesList, timesList, amountsList, imageResourcesList);
                SwipeDetector swipeDetector = new SwipeDetector();
                listView.setAdapter(transferRequestCustomList);
                listView.setOnTouchListener(swipeDetector);
                // A tap opens the request popup only for New rows, and only when the SwipeDetector
                // set as touch listener just above did not report a swipe.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    if (!swipeDetector.swipeDetected() && statusesList.get(position).equals("New"))
                        ShowRequest(userNamesList.get(position), position);
                });


            } else {
                // A reply without content shows the empty message and a toast.
                noRequestsLayout.setVisibility(View.VISIBLE);
                noRequests.setText(getResources().getString(R.string.no_requests));
                Toast.makeText(getContext(), getResources().getString(R.string.no_pending_request), Toast.LENGTH_SHORT).show();
                // Undoes the page increment made by the scroll listener, so the same page is
                // requested again on the next bottom reach.
                if (moreRequests) {
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            // A parse failure likewise rolls back currentPage for an appended page.
            if (moreRequests) {
                currentPage--;
            }
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Static formatter named by the method_name extra passed to Pay. It picks the payment reply's
     * fields by JSON path and labels them with responseResourcesStrings, which onCreateView must
     * already have filled.
     */
    public static Bundle requestReceivedCardTransfer(SyberAppResults results) {
        Timber.d("Request Received \n Card Transfer");
        return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String[]{"$.toPan"}, new String[]{"$.amount"}, new String[]{"$.tranTimestamp", "$.pan"},
                responseResourcesStrings);

    }

    /**
     * Builds the view, starts the first page load and wires up paging and pull-to-refresh. The
     * list stays hidden behind the progress circle until the first reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_received_request, container, false);
        //Initialize variables
        progressCircle = rootView.findViewById(R.id.progressCircle);
        listView = (ListView) rootView.findViewById(R.id.listView);

        //Prepare the ProgressCircle Visibility
        progressCircle.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noRequestsLayout = (LinearLayout) rootView.findViewById(R.id.create_request_empty);
        noRequests = (TextView) rootView.findViewById(R.id.no_requests);
        responseResourcesStrings = loadResponseStringResources();
        // Gives lastPage a value before onScroll can unbox it.
        lastPage = false;

        //Register Listener of Local Messenger when a service is called.
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);
        getTransferRequests();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int totalitem) {
                //i= pos of the first item
                //i1= number of visible item
                //totalitem= total number of items in the list
                int lastInScreen = absListView.getLastVisiblePosition();
                Boolean zeroReached = false;
                // Fires when the last row is visible and the list holds at least one full page of
                // 10 rows. bottomReached stops the repeated onScroll calls at the bottom from
                // starting more than one load.
                if ((lastInScreen == totalitem - 1) && absListView.getCount() >= 10 && !bottomReached) {
                    //it is the bottom of the list

                    Log.d("totalItemCount>>>", String.valueOf(absListView.getCount()));
                    try {
                        bottomReached = true;
                        // When the server flagged the last page, this reach only clears the flag
                        // and loads nothing; later reaches fall through to the page-count check.
                        if (lastPage)
                            lastPage = false;
                        else {
                            // Loads the next page only while pages remain. For example, with
                            // numberOfPages at 3, pages 2 and 3 load and later reaches do nothing.
                            if (currentPage < numberOfPages) {
                                moreRequests = true;
                                currentPage++;
                                getMoreTransferRequests(currentPage);

                            }
                        }
                        // bottomReached is cleared one second later, after which another load can
                        // start.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomReached = false;
                            }
                        }, 1000);

                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                    }
                }

                // Pull-to-refresh is enabled only while the list sits at its very top
                if (listView.getChildAt(0) != null) {
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0)
                        zeroReached = true;
                    if (zeroReached)
                        mySwipeRefreshLayout.setEnabled(true);
                    else
                        mySwipeRefreshLayout.setEnabled(false);
                }


            }
        });

        // Creates mySwipeRefreshLayout. onScroll uses it only once the list has rows, which
        // can happen only once data has loaded.
        refreshMenu(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles every reply sent to RETURN_INTENT for list, page or delete calls. It first stops
     * both progress indicators, then routes the reply by the flags the calling method set.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {

        Timber.d("onReceiveBroadcast");
        progressCircle.setVisibility(View.GONE);
        mySwipeRefreshLayout.setRefreshing(false);
        //Retrieve data from returned intent from ReceiveBroadcast.
        SyberAppResults results = intent.getParcelableExtra("syberapp_results");

        //Show the result
        if (isGetRequests)
            prepareAllRequestResult(results);
        else if (isResultsDeleted)
            getTransferRequests();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard for whichever view has focus each time the fragment resumes.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets up pull-to-refresh to reload the requests
     */
    public void refreshMenu(View view) {
        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        // Each pull reloads page one, and onReceiveBroadcast stops the spinner when the reply
        // arrives.
        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    getTransferRequests();
                }
        );
    }

    /**
     * These getters return the fixed endpoint constants for the payment, delete and list calls;
     * the delete URL is used as a prefix with the request id appended.
     */
    public static String getCardPaymentURL() {
        return API_URL.COMPLETION_TRANSFER;
    }

    public static String getDeleteRequestURL() {
        return API_URL.DELETE_COMPLETION;
    }

    public static String getReceivedTransferRequestURL() {
        return API_URL.GET_RECEIVED_REQUEST;
    }


}
