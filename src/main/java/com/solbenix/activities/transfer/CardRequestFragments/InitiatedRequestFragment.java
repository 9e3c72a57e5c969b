/*
 * Shows the card transfer requests the user has initiated, loaded ten at a time from a paged
 * server endpoint. Requests go through the JSONExchange service, and each reply comes back as a
 * local broadcast on RETURN_INTENT. onCreateView registers the listener and asks for page one;
 * reaching the bottom of the list asks for the next page, and pull-to-refresh reloads page one.
 * prepareAllRequestResult parses each reply into parallel per-column arrays, appends them to
 * copies of the earlier rows when paging, and wraps them as lists for the adapter. Tapping a "New"
 * row opens a popup that sends a DELETE, and its reply triggers a fresh first-page load; the flags
 * isGetRequests, isResultsDeleted and moreRequests tell the single broadcast handler which request
 * a reply answers.
 */
package com.solbenix.activities.transfer.CardRequestFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rey.material.widget.ProgressView;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SwipeDetector;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.TransferRequestCustomList;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiatedRequestFragment extends Fragment implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Passed to JSONExchange as "return_intent" and registered with LocalMessenger, so every
     * server reply for this fragment arrives in onReceiveBroadcast.
     */
    public static final String RETURN_INTENT="com.solbenix.app.broadcast.main.initiatedrequest";

    /**
     * Rebuilt from the lists on every list reply rather than updated in place; the scroll after an
     * append reads its row count.
     */
    public TransferRequestCustomList transferRequestCustomList2;
    public ListView listView;
    /**
     * Set by deleteRequest and never cleared in this class; onReceiveBroadcast only looks at it
     * when isGetRequests is false.
     */
    public Boolean isResultsDeleted;

    public ProgressView progressCircle;
    public SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Each ShowPopup call replaces this reference, and the button handlers dismiss whatever popup
     * it holds when they are clicked.
     */
    public PopupWindow POPUP_WINDOW_SCORE = null;
    public TextView noRequests;
    /**
     * Copied from "totalPages" of the latest list reply; before any reply it is 0, so the scroll
     * listener requests no further page.
     */
    public int numberOfPages;
    /**
     * Debounce for the scroll listener: set when the bottom is hit and cleared one second later,
     * so the burst of onScroll calls at the bottom sends at most one page request.
     */
    public Boolean bottomReached=false;
    /**
     * True while the most recent request sent was a list request; deleteRequest sets it false so
     * the reply is routed to a reload instead of being parsed.
     */
    public Boolean isGetRequests;
    /**
     * One-based index of the last page requested, raised before a further-page request and lowered
     * again if that reply fails.
     */
    public int currentPage=1;
    /**
     * True when the pending list reply is a further page to append; false for a first-page load,
     * which replaces all rows.
     */
    public Boolean moreRequests=false;
    /**
     * Copied from "last" of the latest reply; when it is true, the next bottom hit only clears it
     * instead of sending a request.
     */
    public Boolean lastPage;
    public String Index;
    public String Size;
    /**
     * Current rows as parallel arrays: index i of every array describes the same transfer request,
     * after filtering by status.
     */
    public String[] transferRequestIds;
    public String[] fromPhones;
    public String[] toPans;
    public String[] amounts;
    public String[] notes;
    public String[] statuses;
    public String[] times;
    public Integer[] imageResources;
    /**
     * Snapshots of the arrays above, taken before a further page is parsed, so the new rows can be
     * appended after them.
     */
    public String[] transferRequestIds2;
    public String[] fromPhones2;
    public String[] toPans2;
    public String[] amounts2;
    public String[] notes2;
    public String[] statuses2;
    public String[] times2;
    public Integer[] imageResources2;
    /**
     * Fixed-size list views over the arrays; the adapter, the click handler and the popup all read
     * row data by list position.
     */
    public List<String> transferRequestIdsList;
    public List<String> fromPhoneList;
    public List<String> timesList;
    public List<String> statusesList;
    public List<String> toPansList;
    public List<String> amountsList;
    public List<String> notesList;
    public List<Integer> imageResourcesList;

    /**
     * Static map from response field names to localized labels; it is filled in onCreateView and
     * read by the static requestCardTransfer, so it is null until a view has been created.
     */
    public static HashMap<String, String> responseResourcesStrings;

    /**
     * pos comes from an adapter built from the same lists, so it indexes notesList and
     * transferRequestIdsList. "Yes" deletes that row's request, and "no" only closes the popup.
     */
    private void ShowPopup(int pos){
        //DeleteTransferRequest
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The popup is sized to the whole display, so it covers the screen behind it.
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.view_cancel_transfer_request,
                (ViewGroup) null);

        POPUP_WINDOW_SCORE = new PopupWindow(getActivity());
        POPUP_WINDOW_SCORE.setContentView(layout);
        POPUP_WINDOW_SCORE.setWidth(width);
        POPUP_WINDOW_SCORE.setHeight(height);

        POPUP_WINDOW_SCORE.setFocusable(true);
        POPUP_WINDOW_SCORE.setBackgroundDrawable(null);

        POPUP_WINDOW_SCORE.showAtLocation(layout, Gravity.CENTER, 1, 1);

        TextView alertmsg=(TextView) layout
                .findViewById(R.id.alert_message);
        alertmsg.setText(getResources().getString(R.string.delete_transfer_request_alert_msq));
        String notesString=notesList.get(pos);
        TextView notes=(TextView) layout
                .findViewById(R.id.note);

        // Rows whose reply had no "note" hold null here, so the note view is hidden for them as
        // well as for empty notes.
        if(notesString!=null&&!notesString.isEmpty()){
            notes.setText(notesString);
        }else{
            notes.setVisibility(View.GONE);
        }
        Button cancel = (Button) layout.findViewById(R.id.no_request);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                POPUP_WINDOW_SCORE.dismiss();
            }
        });

        Button yes = (Button) layout.findViewById(R.id.yes_request);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is read at click time from the lists current at that moment.
                String trasferRequestId=transferRequestIdsList.get(pos);
                deleteRequest(trasferRequestId);
                POPUP_WINDOW_SCORE.dismiss();
            }
        });
    }

    /**
     * The request id is appended directly to the delete URL, and the body is an empty JSON object.
     * The list stays hidden and the spinner stays on until the reply arrives; that reply starts a
     * first-page load, whose parsing makes the list visible again.
     */
    private void deleteRequest(String trasferRequestId) {
        isResultsDeleted = true;
        isGetRequests=false;
        listView.setVisibility(View.GONE);
        progressCircle.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getContext(), JSONExchange.class);
        intent.putExtra("url", getDeleteRequestURL().concat(trasferRequestId));
        intent.putExtra("json_request",getDeletePartialJSONRequest());
        intent.putExtra("return_intent",RETURN_INTENT);
        intent.putExtra("http_method","DELETE");
        getActivity().startService(intent);
    }

    /**
     * Nothing is put into the object, so the body is always "{}".
     */
    private String getDeletePartialJSONRequest() {
        JSONObject jsonObj = new JSONObject();
        String jsonRequest = null;
        try {
            jsonRequest = jsonObj.toString();
        } catch (Exception e) {
            Timber.e(e,e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * The caller sets moreRequests and raises currentPage before calling, so the reply is appended
     * and the page number can be rolled back on failure.
     */
    private void getMoreTransferRequests(int nextPageIndex) {
        isGetRequests=true;
        Intent intent = new Intent(getActivity(), JSONExchange.class);
        intent.putExtra("url", getInitiatedTransferRequestURL());
        intent.putExtra("return_intent",RETURN_INTENT);
        intent.putExtra("json_request", getMoreTransferRequestsPartialJSONRequest(nextPageIndex));
        intent.putExtra("http_method","POST");
        getActivity().startService(intent);
    }

    /**
     * For example, nextPageIndex 3 gives an object with pageIndex 3 and pageSize 10.
     */
    private String getMoreTransferRequestsPartialJSONRequest(int nextPageIndex) {
        JSONObject jsonObj = new JSONObject();
        String jsonRequest = null;
        try {
            jsonObj.put("pageIndex", nextPageIndex);
            // The page size of 10 matches the ten-row threshold in the scroll listener and the
            // ten-row jump after an append.
            jsonObj.put("pageSize", 10);
            jsonRequest = jsonObj.toString();
        } catch (Exception e) {
            Timber.e(e,e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * Used at start-up, on pull-to-refresh and after a delete reply; it hides the "no requests"
     * label until the reply decides again.
     */
    private void getTransferRequests() {

        isGetRequests=true;
        // A first-page load starts the list over.
        moreRequests = false;
        currentPage = 1;
        noRequests.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), JSONExchange.class);
        intent.putExtra("url", getInitiatedTransferRequestURL());
        intent.putExtra("return_intent",RETURN_INTENT);
        intent.putExtra("json_request", getTransferRequestsPartialJSONRequest());
        intent.putExtra("http_method","POST");
        getActivity().startService(intent);
    }

    /**
     * Fixed body for page 1, with the same page size as later pages.
     */
    private String getTransferRequestsPartialJSONRequest() {

        JSONObject jsonObj = new JSONObject();
        String jsonRequest = null;
        try {
            jsonObj.put("pageIndex", 1);
            jsonObj.put("pageSize", 10);
            jsonRequest = jsonObj.toString();
        } catch (Exception e) {
            Timber.e(e,e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * Keys are JSON field names from the transfer result; values are the localized labels shown
     * next to them.
     */
    private HashMap<String, String> loadResponseStringResources() {

        HashMap<String, String> res = new HashMap<String, String>();

        res.put("pan", getResources().getString(R.string.Pay_FromPan));
        res.put("toPan", getResources().getString(R.string.Pay_ToPan));
        res.put("amount", getResources().getString(R.string.amount));
        res.put("tranTimestamp", getResources().getString(R.string.Pay_tranTimestamp));

        return res;
    }



    /**
     * Hands the result JSON to HelperFunctions.parseBundleResultsJSONPath with three groups of
     * JSONPath expressions and the label map. It relies on responseResourcesStrings having been
     * filled by onCreateView.
     */
    public static Bundle requestCardTransfer(SyberAppResults syberAppResults) {
        String jsonResults = syberAppResults.getJsonResults();
        Bundle toBeForwarded = HelperFunctions.parseBundleResultsJSONPath(jsonResults, new String[]{"$.toPan"}, new String[]{"$.amount"}, new String[]{"$.tranTimestamp", "$.pan"}, responseResourcesStrings);

        return toBeForwarded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_initiated_request, container, false);

        progressCircle = (ProgressView) rootView.findViewById(R.id.progressCircle);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The spinner shows and the list stays hidden until the first reply is parsed.
        progressCircle.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        noRequests = (TextView) rootView.findViewById(R.id.no_requests);

        responseResourcesStrings = loadResponseStringResources();

        lastPage=false;

        // The listener is registered before the first request goes out, so the reply has a
        // receiver.
        LocalMessenger.getInstance().setListener(getContext(), RETURN_INTENT, this);
        getTransferRequests();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is fully at the top, so
                // scrolling up inside the list does not trigger a reload. With no rows,
                // getChildAt(0) is null and the setting is left unchanged.
                if (listView.getChildAt(0) != null) {
                    mySwipeRefreshLayout.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }
                if (listView.getLastVisiblePosition() == totalItemCount -1) {
                    // Paging starts only once at least a full page of 10 rows is loaded, which
                    // also rules out the empty list, whose last visible position also equals
                    // totalItemCount - 1.
                    if (totalItemCount >= 10) {
                        if(!bottomReached) {
                            try{
                                bottomReached = true;
                                if(lastPage){
                                    lastPage=false;
                                }else {
                                    // Example: after page 1 with totalPages 3, page 2 is requested
                                    // because 1 < 3; once currentPage reaches 3, no request is
                                    // sent.
                                    if (currentPage < numberOfPages) {
                                        moreRequests = true;
                                        // currentPage is raised before the request goes out. A
                                        // failed response rolls it back.
                                        getMoreTransferRequests(++currentPage);
                                    }
                                }
                                // The handler is created on the UI thread that runs onScroll, so
                                // the reset also runs there one second later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomReached = false;
                                    }
                                }, 1000);
                            }catch(Exception e){
                                Timber.e(e, e.getMessage());
                            }
                        }
                    }
                }
            }
        });

        // This assigns mySwipeRefreshLayout, which the scroll listener and onReceiveBroadcast both
        // use.
        refreshMenu(rootView);

        return rootView;
    }

    /**
     * Handles every reply on RETURN_INTENT by first stopping the spinner and the refresh
     * indicator. isGetRequests is checked first, so a list reply is always parsed; otherwise,
     * after a delete, a first-page reload is started without examining the delete reply.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        Timber.d("onReceiveBroadcast");

        progressCircle.setVisibility(View.GONE);
        mySwipeRefreshLayout.setRefreshing(false);
        // The service's result parcel travels under the "syberapp_results" extra.
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        if(isGetRequests) {
            prepareAllRequestResult(syberAppResults);
        }else if(isResultsDeleted){
            getTransferRequests();
        }
    }


    /**
     * If any view in the activity has focus when the fragment resumes, the soft keyboard is hidden
     * from its window.
     */
    @Override
    public void onResume() {
        super.onResume();
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses one list reply into the row arrays, either replacing all rows or appending a further
     * page. It then rebuilds the adapter and the row click handler from the result.
     */
    public void prepareAllRequestResult(SyberAppResults syberAppResults) {

        // The current arrays are copied before they are rebuilt for the new page; the copies
        // become the front of the combined arrays.
        if(moreRequests!=null) {
            if (moreRequests)
            {
                transferRequestIds2 = Arrays.copyOf(transferRequestIds, transferRequestIds.length);
                fromPhones2 = Arrays.copyOf(fromPhones, fromPhones.length);
                toPans2 = Arrays.copyOf(toPans, toPans.length);
                amounts2 = Arrays.copyOf(amounts, amounts.length);
                notes2 = Arrays.copyOf(notes, notes.length);
                statuses2 = Arrays.copyOf(statuses, statuses.length);
                times2 = Arrays.copyOf(times, times.length);
                imageResources2 = Arrays.copyOf(imageResources, imageResources.length);
            }
        }

        String jsonResults = syberAppResults.getJsonResults();

        listView.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObj = new JSONObject(jsonResults);
            Log.d("RequestjsonObject:", "fields " + jsonObj.length());

            // A reply without "content" counts as no requests: it shows the label and a toast, and
            // rolls back currentPage for a further-page request.
            if(jsonObj.has("content")) {
                JSONArray jsonArray = (JSONArray) jsonObj.get("content");
                numberOfPages = jsonObj.getInt("totalPages");
                lastPage = jsonObj.getBoolean("last");

                // The counting loop leaves TotalNumberOfRequest equal to jsonArray.length().
                int TotalNumberOfRequest = 0;

                for (int b = 0; b < jsonArray.length(); b++) {
                    TotalNumberOfRequest++;
                }

                // The "no requests" label is hidden again by the next first-page load.
                if (jsonArray.length() == 0) {
                    noRequests.setVisibility(View.VISIBLE);
                    noRequests.setText(getResources().getString(R.string.no_requests));
                }

                // Arrays are sized by the full page length, but only rows with one of the four
                // known statuses are filled. Any other status leaves null slots at the end, which
                // are trimmed off after the loop.
                transferRequestIds = new String[TotalNumberOfRequest];
                fromPhones = new String[TotalNumberOfRequest];
                toPans = new String[TotalNumberOfRequest];
                amounts = new String[TotalNumberOfRequest];
                notes = new String[TotalNumberOfRequest];
                statuses = new String[TotalNumberOfRequest];
                times = new String[TotalNumberOfRequest];
                imageResources = new Integer[TotalNumberOfRequest];

                int j = 0;
                // n walks every element, while j counts only the kept rows. For example, a page of
                // 10 with 2 rows of another status leaves j at 8, and the arrays are cut to 8.
                for (int n = 0; n <= jsonArray.length() - 1; n++) {
                    // Each element is parsed again from its string form as a standalone object.
                    JSONObject obj = new JSONObject(jsonArray.getString(n));

                    if (obj.getString("status").equals("Successful") || obj.getString("status").equals("Canceled By Recipient")
                            || obj.getString("status").equals("Canceled By Initiator") || obj.getString("status").equals("New")) {

                        transferRequestIds[j] = obj.getString("transferRequestId");
                        fromPhones[j] = obj.getString("fromPhone");
                        toPans[j] = obj.getString("toPan");
                        // The amount is stored with its localized label as a prefix, as "<label> :
                        // 25" for an amount of 25.
                        amounts[j] =  getResources().getString(R.string.amount) + " : " + obj.getString("amount");
                        // Without a "note" field the slot stays null, which ShowPopup treats as no
                        // note.
                        if (obj.has("note")) {
                            notes[j] =  getResources().getString(R.string.request_transfer_note) + " : " + obj.getString("note");
                        }
                        statuses[j] = obj.getString("status");
                        times[j] = obj.getString("creationTime");
                        String imageName = "";
                        if (obj.getString("status").equals("Successful")) {
                            imageName = "drawable/umer_successful";
                        } else if (obj.getString("status").equals("Canceled By Recipient")) {
                            imageName = "drawable/umer_deleted_rec";
                        } else if (obj.getString("status").equals("Canceled By Initiator")) {
                            imageName = "drawable/umer_deleted_init";
                        } else if (obj.getString("status").equals("New")) {
                            imageName = "drawable/umer_pending";
                        }

                        // The "drawable/name" string is resolved against the app's package;
                        // getIdentifier returns 0 when no such resource exists.
                        imageResources[j] = getActivity().getResources().getIdentifier(imageName, null, getActivity().getPackageName());
                        j++;
                    }
                }

                transferRequestIds = Arrays.copyOf(transferRequestIds, j);
                fromPhones = Arrays.copyOf(fromPhones, j);
                toPans = Arrays.copyOf(toPans, j);
                amounts = Arrays.copyOf(amounts, j);
                notes = Arrays.copyOf(notes, j);
                statuses = Arrays.copyOf(statuses, j);
                times = Arrays.copyOf(times, j);
                imageResources = Arrays.copyOf(imageResources, j);

                // Earlier rows come first and the new page follows: 10 earlier rows plus 8 new
                // ones give 18.
                if (moreRequests) {
                    transferRequestIds = ArrayUtils.addAll(transferRequestIds2, transferRequestIds);
                    fromPhones = ArrayUtils.addAll(fromPhones2, fromPhones);
                    toPans = ArrayUtils.addAll(toPans2, toPans);
                    times = ArrayUtils.addAll(times2, times);
                    statuses = ArrayUtils.addAll(statuses2, statuses);
                    amounts = ArrayUtils.addAll(amounts2, amounts);
                    notes = ArrayUtils.addAll(notes2, notes);
                    imageResources = ArrayUtils.addAll(imageResources2, imageResources);

                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Jump to the start of the last ten rows after appending a page
                            listView.setSelection(transferRequestCustomList2.getCount() - 10);
                        }
                    });
                }

                // The lists are built after combining, so positions match the rows the adapter
                // shows.
                transferRequestIdsList = Arrays.asList(transferRequestIds);
                fromPhoneList = Arrays.asList(fromPhones);
                toPansList = Arrays.asList(toPans);
                timesList = Arrays.asList(times);
                statusesList = Arrays.asList(statuses);
                amountsList = Arrays.asList(amounts);
                notesList = Arrays.asList(notes);
                imageResourcesList = Arrays.asList(imageResources);

                // The adapter gets five of the lists; ids, notes and statuses are kept for the
                // click handler and the popup.
                transferRequestCustomList2 = new TransferRequestCustomList(getActivity(), toPansList, fromPhoneList, timesList, amountsList, imageResourcesList);
                listView.setAdapter(transferRequestCustomList2);

                // A new SwipeDetector replaces the touch listener on each reply; taps it reports
                // as swipes are ignored by the click handler.
                SwipeDetector swipeDetector = new SwipeDetector();
                listView.setOnTouchListener(swipeDetector);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Only rows with status "New" open the delete popup; taps on other rows do
                        // nothing.
                        if (swipeDetector.swipeDetected()) {
                        } else if (statusesList.get(position).equals("New")) {
                            ShowPopup(position);
                        }
                    }
                });
            }else{
                noRequests.setVisibility(View.VISIBLE);
                noRequests.setText(getResources().getString(R.string.no_requests));
                Toast.makeText(getContext(),getResources().getString(R.string.no_transfer_request), Toast.LENGTH_SHORT).show();
                if (moreRequests) {
                    currentPage--;
                }
            }
        } catch (JSONException e) {
            // A reply with a missing field, such as "totalPages" or a row's "status", ends up
            // here; a further-page request rolls back currentPage, as in the no-content case.
            if (moreRequests) {
                currentPage--;
            }
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Wires pull-to-refresh to a first-page reload; the refresh indicator is turned off in
     * onReceiveBroadcast when the reply arrives.
     */
    public void refreshMenu(View rootView) {

        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getTransferRequests();
                    }
                });
    }


    /**
     * deleteRequest appends the request id straight onto this URL.
     */
    public static String getDeleteRequestURL() {
        return API_URL.DELETE_REQUEST;
    }

    /**
     * The first page and further pages use the same endpoint; the body's pageIndex chooses the
     * page.
     */
    public static String getInitiatedTransferRequestURL() {

        return API_URL.GET_INITIATED_REQUEST;
    }
}
