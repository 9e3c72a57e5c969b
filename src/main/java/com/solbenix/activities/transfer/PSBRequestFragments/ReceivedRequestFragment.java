/*
 * Shows a list of PSB transfer requests fetched by starting the JSONExchange service and reading
 * its reply through a LocalMessenger broadcast. onCreateView registers this fragment for
 * RETURN_INTENT and then calls getTransferRequests. Each reply comes to onReceiveBroadcast, which
 * uses the isGetRequests and isResultsDeleted flags to decide whether the reply is a list to parse
 * or the result of a delete. A parsed list fills parallel arrays that back the adapter and the
 * detail popup. Canceling a "Valid" request goes through a detail popup, then a confirmation
 * popup, then a DELETE call, whose reply triggers a fresh list fetch.
 */
package com.solbenix.activities.transfer.PSBRequestFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.TransferRequestCustomList;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedRequestFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Sent to the service as the reply target and also used as the listener key, so both uses must
     * match or replies never reach onReceiveBroadcast.
     */
    public final static String RETURN_INTENT = "com.solbenix.app.broadcast.main.receivedrequest";
    /**
     * Rebuilt from string resources on each onCreateView, keyed by response field names.
     */
    public static HashMap<String, String> responseResourcesStrings;
    public ListView listView;
    public TextView txtToPan, txtPSBTransferId, txtPSBName;
    public TextInputLayout card_expDate_layout;
    public LinearLayout  createRequestEmpty;
    public TextView noRequests;
    public ProgressView progressCircle;
    public SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Parallel arrays that are all sized to the same count, so index i in each array describes
     * list row i; each list reply replaces them.
     */
    public String[] psbTransferId, statuses, amounts, userPans, userNames, psbName, transferRequestIds;
    /**
     * These tell onReceiveBroadcast what kind of reply is pending: getTransferRequests sets
     * isGetRequests true, and deleteRequest sets isResultsDeleted true and isGetRequests false.
     */
    public Boolean isGetRequests, isResultsDeleted;
    public PopupWindow dialogRequest = null, dialogDelete = null;

    public ReceivedRequestFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_received_request, container, false);

        progressCircle = fragmentView.findViewById(R.id.progressCircle);
        listView = (ListView)fragmentView.findViewById(R.id.listView);
        // The spinner stays up and the list stays hidden until the first reply arrives.
        progressCircle.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noRequests = fragmentView.findViewById(R.id.no_requests);
        createRequestEmpty = fragmentView.findViewById(R.id.create_request_empty);

        responseResourcesStrings = loadResponseStringResources();
        LocalMessenger messenger = LocalMessenger.getInstance();
        // The listener is registered before the fetch below, so the service's reply has somewhere
        // to go.
        messenger.setListener(getContext(), RETURN_INTENT, this);

        getTransferRequests();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2){
                // Pull-to-refresh is only allowed while the list is scrolled to the very top
                if(listView.getChildAt(0) != null){
                    // Example: if the first visible position is 0 but its top is -12 px, the list
                    // is partly scrolled, so swipe refresh is disabled.
                    mySwipeRefreshLayout.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }
            }

        });
        // This assigns mySwipeRefreshLayout, which the scroll listener and prepareAllRequestResult
        // both use.
        refreshMenu(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onReceiveBroadcast(Intent results) {

        // The spinner is hidden for every reply, whether it is a list or a delete result.
        progressCircle.setVisibility(View.GONE);
        SyberAppResults syberAppResults = results.getParcelableExtra("syberapp_results");

        // isGetRequests is checked first. After a delete, the refetch sets isGetRequests true
        // while isResultsDeleted stays true, so that reply still goes to parsing.
        if(isGetRequests) {
            prepareAllRequestResult(syberAppResults);
        }
        else if(isResultsDeleted) {
            // The body of the delete reply is not inspected; the list is simply fetched again.
            getTransferRequests();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty-state panel is hidden on every resume; it reappears only when a later reply
        // holds an empty array.
        createRequestEmpty.setVisibility(View.GONE);

        // If some view has focus, the soft keyboard is dismissed using that view's window token.
        View view = getActivity().getCurrentFocus();
        if(view != null)
        {
            InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void refreshMenu(View fragmentView){
        mySwipeRefreshLayout = fragmentView.findViewById(R.id.swiperefresh);
        // Each pull starts a new GET; prepareAllRequestResult clears the refreshing indicator when
        // the reply arrives.
        mySwipeRefreshLayout.setOnRefreshListener(() -> getTransferRequests());
    }

    /**
     * Opens a full-screen popup showing row currentIndex from the parallel arrays. Only the cancel
     * and close buttons are active, and the continue button and note are hidden.
     */
    private void ShowRequest(String status, int currentIndex){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int activityWidth = metrics.widthPixels;
        int activityHeight = metrics.heightPixels;
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View requestView_layout = layoutInflater.inflate(R.layout.view_transfer_request_received, null);
        dialogRequest = new PopupWindow(getActivity());
        dialogRequest.setContentView(requestView_layout);
        // The popup is sized to the screen's pixel width and height, so it covers the whole
        // screen.
        dialogRequest.setWidth(activityWidth);
        dialogRequest.setHeight(activityHeight);
        dialogRequest.setFocusable(true);
        dialogRequest.setBackgroundDrawable(null);
        dialogRequest.showAtLocation(requestView_layout, Gravity.CENTER, 1, 1);

        TextView alert_msg = requestView_layout.findViewById(R.id.alert_message);
        alert_msg.setText(status);
        alert_msg.setAllCaps(true);

        LinearLayout drop_menu = requestView_layout.findViewById(R.id.drop_menu_layout);
        drop_menu.setVisibility(View.GONE);

        TextView amount = requestView_layout.findViewById(R.id.amount);
        amount.setText(amounts[currentIndex]);

        txtToPan = requestView_layout.findViewById(R.id.topan);
        txtToPan.setVisibility(View.VISIBLE);
        txtToPan.setText(userPans[currentIndex]);

        txtPSBTransferId = requestView_layout.findViewById(R.id.psbTransferId);
        txtPSBTransferId.setVisibility(View.VISIBLE);
        txtPSBTransferId.setText(this.psbTransferId[currentIndex]);

        txtPSBName = requestView_layout.findViewById(R.id.bankName);
        txtPSBName.setVisibility(View.VISIBLE);
        txtPSBName.setText(psbName[currentIndex]);

        TextView note = requestView_layout.findViewById(R.id.note);
        note.setVisibility(View.GONE);

        Button delete_request = requestView_layout.findViewById(R.id.cancel_request);
        // The confirmation popup is opened first, and then this detail popup is dismissed.
        delete_request.setOnClickListener((view) -> {
            deleteRequestConfirmation(currentIndex);
            dialogRequest.dismiss();
        });

        Button cross = requestView_layout.findViewById(R.id.cross);
        cross.setOnClickListener((view) -> dialogRequest.dismiss());

        Button continue_request = requestView_layout.findViewById(R.id.continue_request);
        continue_request.setVisibility(View.GONE);
    }

    /**
     * Switches the flags so the reply is treated as a delete, shows the spinner, and sends a
     * DELETE whose URL is the base URL with the request id appended.
     */
    private void deleteRequest(String transferRequestId){
        isResultsDeleted = true;
        isGetRequests = false;
        listView.setVisibility(View.GONE);
        progressCircle.setVisibility(View.VISIBLE);

        Intent JSONTransfer = new Intent(getContext(), JSONExchange.class);
        // The id is appended with no separator, for example a base URL plus "42" ends in "42".
        JSONTransfer.putExtra("url", getDeleteRequestURL().concat(transferRequestId));
        JSONTransfer.putExtra("json_request", getDeletePartialJSONRequest());
        JSONTransfer.putExtra("return_intent", RETURN_INTENT);
        JSONTransfer.putExtra("http_method", "DELETE");
        getActivity().startService(JSONTransfer);
    }

    /**
     * Opens a full-screen yes/no popup. Yes dismisses it and deletes the request at the index
     * captured when the popup was built.
     */
    private void deleteRequestConfirmation(int index){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int activityWidth = metrics.widthPixels;
        int activityHeight = metrics.heightPixels;

        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View deleteView_layout = layoutInflater.inflate(R.layout.view_cancel_transfer_request, null);
        this.dialogDelete = new PopupWindow(getActivity());
        this.dialogDelete.setContentView(deleteView_layout);
        this.dialogDelete.setWidth(activityWidth);
        this.dialogDelete.setHeight(activityHeight);
        this.dialogDelete.setFocusable(true);
        this.dialogDelete.setBackgroundDrawable(null);
        this.dialogDelete.showAtLocation(deleteView_layout, Gravity.CENTER, 1, 1);

        TextView alert_msg = deleteView_layout.findViewById(R.id.alert_message);
        alert_msg.setText(getResources().getString(R.string.delete_transfer_request_alert_msq));

        Button no = deleteView_layout.findViewById(R.id.no_request);
        no.setOnClickListener((view) -> dialogDelete.dismiss());

        Button yes = deleteView_layout.findViewById(R.id.yes_request);
        yes.setOnClickListener((view) -> {
            dialogDelete.dismiss();
            deleteRequest(transferRequestIds[index]);
        });
    }

    /**
     * Serializing an empty JSONObject gives "{}", so the DELETE is sent with an empty JSON object
     * as its body.
     */
    private String getDeletePartialJSONRequest(){
        JSONObject jsonObject = new JSONObject();
        String result = null;
        try{
            result = jsonObject.toString();
        }catch (Exception e){ Timber.e(e, e.getMessage());}
        return result;
    }

    private void getTransferRequests(){
        // The empty-state panel is hidden while a new fetch is in flight.
        createRequestEmpty.setVisibility(View.GONE);
        isGetRequests = true;
        Intent JSONTransfer = new Intent(getActivity(), JSONExchange.class);
        JSONTransfer.putExtra("url", getAllTransferRequestURL());
        JSONTransfer.putExtra("return_intent", RETURN_INTENT);
        // As with delete, the body sent is an empty JSON object.
        JSONTransfer.putExtra("json_request", getTransferRequestsPartialJSONRequest());
        JSONTransfer.putExtra("http_method", "GET");
        getActivity().startService(JSONTransfer);
    }

    private String getTransferRequestsPartialJSONRequest(){
        JSONObject jsonObject = new JSONObject();
        String result = null;
        try{
            result = jsonObject.toString();
        }catch (Exception e){ Timber.e(e, e.getMessage());}
        return result;
    }

    public static String getAllTransferRequestURL(){
        return API_URL.GET_ALL_PSB_REQUEST;
    }

    public static String getDeleteRequestURL(){
        return API_URL.DELETE_PSB_REQUEST;
    }

    private HashMap<String, String> loadResponseStringResources(){
        HashMap<String, String> responseString = new HashMap<String, String>();
        responseString.put("pan", getResources().getString(R.string.Pay_FromPan));
        responseString.put("toPan", getResources().getString(R.string.Pay_ToPan));
        responseString.put("amount", getResources().getString(R.string.amount));
        responseString.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));
        return responseString;
    }

    /**
     * Parses the reply in two passes: the first counts accepted entries to size the arrays, and
     * the second fills them. It then binds the adapter and the row click handler.
     */
    private void prepareAllRequestResult(SyberAppResults syberAppResults) {

        // The refreshing indicator stops as soon as any list reply arrives, even one that later
        // fails to parse.
        mySwipeRefreshLayout.setRefreshing(false);
        String result = syberAppResults.getJsonResults();
        Timber.d("resp check %s", result);
        listView.setVisibility(View.VISIBLE);
        try {
            // validRequestCount sizes the arrays; SuccessfulIndexSareCount is the next free slot
            // during the second pass.
            int validRequestCount = 0, SuccessfulIndexSareCount = 0;
            // The reply must be a JSON array; anything else throws JSONException, and the list
            // stays visible with its previous adapter.
            JSONArray requestCount = new JSONArray(result);
            // Only an empty array shows the empty-state panel. A non-empty array with no accepted
            // statuses instead gives a zero-row adapter.
            if (requestCount.length() > 0) {
                for (int aCount = 0; aCount < requestCount.length(); aCount++) {
                    JSONObject statusStringCount = new JSONObject(requestCount.getString(aCount));
                    // Only four statuses are accepted. Example: for the statuses Valid, Expired,
                    // Successful, the count is 2.
                    if (statusStringCount.getString("status").equals("Successful") || statusStringCount.getString("status").equals("Canceled By Recipient") || statusStringCount.getString("status").equals("Canceled By Initiator") || statusStringCount.getString("status").equals("Valid"))
                        validRequestCount++;
                }

                transferRequestIds = new String[validRequestCount];

                userNames = new String[validRequestCount];
                psbName = new String[validRequestCount];
                userPans = new String[validRequestCount];
                amounts = new String[validRequestCount];
                statuses = new String[validRequestCount];
                psbTransferId = new String[validRequestCount];
                String[] creationTimes = new String[validRequestCount];
                int[] imageResources = new int[validRequestCount];

                // Newest requests come last in the response, so walk it backwards
                for(int SuccessfulRequestCount = (requestCount.length() - 1); SuccessfulRequestCount >= 0; SuccessfulRequestCount--) {
                    JSONObject jObject = new JSONObject(requestCount.getString(SuccessfulRequestCount));
                    if (jObject.getString("status").equals("Successful") || jObject.getString("status").equals("Canceled By Recipient") || jObject.getString("status").equals("Canceled By Initiator") || jObject.getString("status").equals("Valid")){

                        transferRequestIds[SuccessfulIndexSareCount] = jObject.getString("transferRequestId");

                        userNames[SuccessfulIndexSareCount] = jObject.getString("transferRequestInitiatorName");
                        // These arrays hold display text, a resource label plus " : " plus the
                        // value, not the raw field values.
                        psbName[SuccessfulIndexSareCount] = getResources().getString(R.string.bank_name) + " : " + jObject.getString("psbName");
                        userPans[SuccessfulIndexSareCount] = this.getResources().getString(R.string.to_pan_number) + " : " + jObject.getString("toPan");
                        amounts[SuccessfulIndexSareCount] = getResources().getString(R.string.amount) + " : " + jObject.getString("amount");
                        this.psbTransferId[SuccessfulIndexSareCount] = getResources().getString(R.string.tx_reference_no) + " : " + jObject.getString("psbTransferId");
                        // The raw status is kept for the click handler's exact comparison with
                        // "Valid".
                        statuses[SuccessfulIndexSareCount] = jObject.getString("status");
                        creationTimes[SuccessfulIndexSareCount] = jObject.getString("creationTime");
                        String imageQuery;
                        // Successful maps to the successful icon, Valid to the pending icon, and
                        // both canceled statuses to the deleted icon.
                        if(jObject.getString("status").equals("Successful"))
                            imageQuery = "drawable/umer_successful";
                        else if(jObject.getString("status").equals("Valid"))
                            imageQuery = "drawable/umer_pending";
                        else
                            imageQuery = "drawable/umer_deleted_rec";
                        // getIdentifier resolves the "type/name" string within this package and
                        // returns 0 when no such resource exists.
                        imageResources[SuccessfulIndexSareCount] = getResources().getIdentifier(imageQuery, null, getActivity().getPackageName());
                        Timber.d("imageResources[x]  %s", String.valueOf(imageResources[SuccessfulIndexSareCount]));

                        SuccessfulIndexSareCount++;

                    }

                }
                // The adapter takes a List<Integer>, so each int id is boxed here.
                List<Integer> images = new ArrayList<>();
                for (int image : imageResources)
                    images.add(image);
                // psbName and psbTransferId are not passed to the adapter; only the detail popup
                // shows them.
                listView.setAdapter(new TransferRequestCustomList(getActivity(), Arrays.asList(userNames), Arrays.asList(userPans),
                        Arrays.asList(creationTimes), Arrays.asList(amounts), images));
                // Only a request still waiting ("Valid") opens, to be canceled.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The position matches the array index because the adapter was built from
                    // these same arrays in the same order.
                    if (statuses[position].equals("Valid"))
                        ShowRequest(statuses[position], position);
                });
            }
            else{
                // Clearing the adapter removes rows left over from an earlier reply.
                listView.setAdapter(null);
                createRequestEmpty.setVisibility(View.VISIBLE);
                noRequests.setText(getString(R.string.no_requests));
            }

        } catch (JSONException e) {
            // A parse failure is only logged; the spinner and refresh indicator are already off,
            // so the screen keeps whatever it showed before.
            Timber.e(e, e.getMessage());
        } catch (Exception e){ Timber.e(e, e.getMessage());}
    }
}
