/*
 * Shows the user's notifications as a paged list. Requests go to the JSONExchange service as
 * Intents, and its replies come back as LocalMessenger broadcasts keyed by the three action
 * strings below. onReceiveBroadcast sends list replies to preparNotificationsResult, which parses
 * them into six parallel lists that feed the adapter, and sends mark-as-read replies to
 * updateNotificationResponse. Scrolling to the bottom requests the next page, which is appended to
 * the same lists. The flags moreNotificationRequested, bottomReached and markAllIsRequested carry
 * state from a request to its reply, and tapping a row marks it read, then opens a transfer screen
 * or a popup.
 */
package com.solbenix.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.transfer.CardTransferRequest;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.NotificationAreaCustomList;
import com.solbenix.utilities.helpers.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the LocalMessenger listener so replies for all three actions registered in onCreate
 * arrive in onReceiveBroadcast.
 */
public class NotificationArea extends AppCompatActivity implements LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Each action string is passed to JSONExchange as "return_intent" and registered with
     * LocalMessenger. onReceiveBroadcast tells replies apart by this action: NOTIFICATION_INTENT
     * replies replace the list, update replies go to updateNotificationResponse, and GET_MORE
     * replies are appended.
     */
    public static final String NOTIFICATION_INTENT = "com.solbenix.app.broadcast.main.getallnotification";
    public static final String UPDATE_NOTIFICATION_INTENT = "com.solbenix.app.broadcast.main.updatenotification";
    public static final String GET_MORE_NOTIFICATION_INTENT = "com.solbenix.app.broadcast.main.getmorenotification";
    public SuperApplication superApplication;
    public ProgressView progressCircle;
    public ListView listView;
    public NotificationAreaCustomList notificationAreaCustomList;
    /**
     * Parallel lists: index i in every list describes the same notification. Rows are added to all
     * six together, and the click handler reads them by the clicked row position.
     */
    public ArrayList<String> notificationIds;
    public ArrayList<String> notificationTypes;
    public ArrayList<String> notificationTitles;
    public ArrayList<String> notificationBodies;
    public ArrayList<String> notificationDates;
    public ArrayList<String> notificationStatuses;
    public LinearLayout markAll;
    /**
     * Set by the Mark All button. While it is true, parsed rows are not added to the lists, and
     * updateNotificationResponse uses it to decide whether to reload page 1.
     */
    public Boolean markAllIsRequested = false;
    /**
     * Debounce for scroll-triggered loads. onScroll fires many times while the list rests at the
     * bottom, so this stays true for one second after a trigger to stop duplicate requests.
     */
    public Boolean bottomReached = false;
    /**
     * Set by the paged requests so their reply keeps the existing adapter and only notifies it,
     * instead of building a new one. It is reset once that reply is parsed.
     */
    public Boolean moreNotificationRequested = false;
    /**
     * Copied from the reply's "last" field. When the bottom is reached with this true, the no-more
     * toast shows and the flag is cleared, so the toast appears once per such reply.
     */
    public boolean lastPage;
    public int notificationListSize;
    /**
     * numberOfPages comes from "totalPages". currentPage starts at 1 because onCreate loads page
     * 1, and it is reset to 1 when Mark All reloads.
     */
    public int numberOfPages;
    public int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_area);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_notification));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        // The toolbar's home icon behaves like the back button.
        toolbar.setNavigationOnClickListener(view -> NotificationArea.this.onBackPressed());

        superApplication = SuperApplication.get();
        progressCircle = findViewById(R.id.progressCircle);
        listView = findViewById(R.id.NotificationlistView);
        // The spinner stays visible until the first reply, whichever action it has, reaches
        // onReceiveBroadcast.
        progressCircle.setVisibility(View.VISIBLE);
        notificationIds = new ArrayList<String>();
        notificationTypes = new ArrayList<String>();
        notificationTitles = new ArrayList<String>();
        notificationBodies = new ArrayList<String>();
        notificationDates = new ArrayList<String>();
        notificationStatuses = new ArrayList<String>();
        markAll = findViewById(R.id.mark_all);
        // Mark All sends every loaded id in one update request and hides the list behind the
        // spinner until the reply arrives. The flag tells updateNotificationResponse to reload the
        // list afterwards.
        markAll.setOnClickListener(v -> {
                if(notificationIds != null ){
                    markAllIsRequested = true;
                    updateNotification(notificationIds);
                    progressCircle.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
        });
        lastPage = false;
        // All three listeners are registered before the first request is started, so that
        // request's reply has a receiver.
        LocalMessenger.getInstance().setListener(getApplicationContext(), NOTIFICATION_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), UPDATE_NOTIFICATION_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), GET_MORE_NOTIFICATION_INTENT, this);
        getNotifications();
        checkBackgroundNotificationHandle();

    }

    /**
     * If a push-notification type was saved in the session, this clears it so it is handled once,
     * marks the app as in the foreground and opens Confirm_AppLock on top. With null saved, it
     * does nothing.
     */
    private void checkBackgroundNotificationHandle(){
        SessionManager sessionManager = new SessionManager(this);
        String notificationType = sessionManager.getFirebaseNotification();
        if(notificationType != null){
            Timber.d("notificationType Area : %s", notificationType );
            // Clearing the saved type before starting the lock screen means a later onCreate does
            // not open it again for the same notification.
            sessionManager.setFirebaseNotification(null);
            SuperApplication superapp = SuperApplication.get();
            // onResume checks the same application flag through isAppInBackground, so clearing it
            // here ties the two lock-screen paths to one flag.
            superapp.setAppInBackground(false);
            Intent confirmAppLock = new Intent(this, Confirm_AppLock.class);
            startActivity(confirmAppLock);
        }
    }

    /**
     * Requests page 1 with 10 items by POST to BASE_URL + "notifications". The reply comes back as
     * NOTIFICATION_INTENT, so the lists are cleared before it is parsed.
     */
    private void getNotifications() {
        // JSONExchange receives four extras: the target url, the action to broadcast the reply on,
        // the JSON body, and the HTTP method.
        Intent intentJsonExchange = new Intent(this, JSONExchange.class);
        intentJsonExchange.putExtra("url", getNotificationsURL());
        intentJsonExchange.putExtra("return_intent", NOTIFICATION_INTENT);
        intentJsonExchange.putExtra("json_request", getNotificationsJSONRequest());
        intentJsonExchange.putExtra("http_method", "POST");
        startService(intentJsonExchange);
    }

    /**
     * GETs the all-notifications URL with an empty-object body. The reply also uses
     * NOTIFICATION_INTENT and goes to preparNotificationsResult, which accepts a "notifications"
     * array as well as "content".
     */
    private void getAllNotifications() {
        Intent intentJsonExchange = new Intent(this, JSONExchange.class);
        intentJsonExchange.putExtra("url", getAllNotificationsURL());
        intentJsonExchange.putExtra("return_intent", NOTIFICATION_INTENT);
        intentJsonExchange.putExtra("json_request", getAllNotificationsJSONRequest());
        intentJsonExchange.putExtra("http_method", "GET");
        startService(intentJsonExchange);
    }

    //RETRIEVE USING SCROLLING
    private void getNextNotificationRequest(int index){
        // Shows the spinner and sets moreNotificationRequested before sending, so the reply
        // appends to the lists and refreshes the current adapter. It uses the same URL and method
        // as getNotifications but asks for the given page, and the reply comes back as
        // GET_MORE_NOTIFICATION_INTENT, which does not clear the lists.
        progressCircle.setVisibility(View.VISIBLE);
        moreNotificationRequested = true;
        Intent intentJsonExchange = new Intent(this, JSONExchange.class);
        intentJsonExchange.putExtra("url", getNotificationsURL());
        intentJsonExchange.putExtra("return_intent", GET_MORE_NOTIFICATION_INTENT);
        intentJsonExchange.putExtra("json_request", getNextPageOfNotificationsJSONRequest(index));
        intentJsonExchange.putExtra("http_method", "POST");
        startService(intentJsonExchange);
    }
    /**
     * Builds {"notificationFilter":{},"paginationRequest":{"pageIndex":index,"pageSize":10}}. Page
     * numbers here start at 1: the first load sends 1, and scrolling sends 2, 3 and so on. If
     * building fails, the error is logged and null is returned.
     */
    private String getNextPageOfNotificationsJSONRequest(int index) {
        String jsonStringRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject nofficationFilter = new JSONObject();
            JSONObject paginationRequest = new JSONObject();
            paginationRequest.put("pageIndex", index);
            paginationRequest.put("pageSize", 10);
            jsonObject.put("notificationFilter", nofficationFilter);
            jsonObject.put("paginationRequest", paginationRequest);
            jsonStringRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonStringRequest;
    }

    //GET MORE NOTIFICATIONS USING SCROLLING
    private void getMoreNotificationRequest(String notificationId){
        progressCircle.setVisibility(View.VISIBLE);
        moreNotificationRequested = true;
        Intent intentJsonExchange = new Intent(this, JSONExchange.class);
        intentJsonExchange.putExtra("url", getMoreNotificationURL() + notificationId);
        intentJsonExchange.putExtra("json_request", getMoreNotificationJsonRequest());
        intentJsonExchange.putExtra("return_intent", GET_MORE_NOTIFICATION_INTENT);
        intentJsonExchange.putExtra("http_method", "GET");
        startService(intentJsonExchange);
    }
    /**
     * Produces the text of an empty JSON object, "{}".
     */
    private String getAllNotificationsJSONRequest(){
        String jsonStringRequest = null;
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonStringRequest = jsonObjectRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonStringRequest;
    }

    /**
     * Body for the first load: the same shape as the next-page body, with pageIndex fixed at 1 and
     * pageSize at 10.
     */
    private String getNotificationsJSONRequest() {
        String jsonStringRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject nofficationFilter = new JSONObject();
            JSONObject paginationRequest = new JSONObject();
            paginationRequest.put("pageIndex", 1);
            paginationRequest.put("pageSize", 10);
            jsonObject.put("notificationFilter", nofficationFilter);
            jsonObject.put("paginationRequest", paginationRequest);
            jsonStringRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonStringRequest;
    }
    /**
     * Identical to getNotificationsJSONRequest: page 1, 10 items, empty filter.
     */
    private String getMoreNotificationJsonRequest(){
        String jsonStringRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject nofficationFilter = new JSONObject();
            JSONObject paginationRequest = new JSONObject();
            paginationRequest.put("pageIndex", 1);
            paginationRequest.put("pageSize", 10);
            jsonObject.put("notificationFilter", nofficationFilter);
            jsonObject.put("paginationRequest", paginationRequest);
            jsonStringRequest = jsonObject.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonStringRequest;
    }

    /**
     * Parses each id string to an int, so ["3","7"] becomes {"ids":[3,7]}, and an empty list gives
     * {"ids":[]}. A non-numeric id throws NumberFormatException, which the JSONException catch
     * does not handle, so it reaches the caller.
     */
    private String updateNotificationJsonRequest (ArrayList<String> notificationId){
         String jsonStringRequest = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        try {
            for (int i = 0; i < notificationId.size(); i++) {
                jsonArr.put(Integer.parseInt(notificationId.get(i)));
            }
            jsonObject.put("ids", jsonArr);
            Timber.d("NOtification array %s", jsonArr.toString());
            jsonStringRequest  = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringRequest;
    }

    /**
     * POSTs the ids to the update URL, and the reply returns as UPDATE_NOTIFICATION_INTENT. A row
     * tap passes one id, and Mark All passes every loaded id.
     */
    private void updateNotification(ArrayList<String> notificationId) {
        Intent intentJsonExchange = new Intent(this, JSONExchange.class);
        intentJsonExchange.putExtra("url", updateNotificationURL());
        intentJsonExchange.putExtra("return_intent", UPDATE_NOTIFICATION_INTENT);
        intentJsonExchange.putExtra("json_request", updateNotificationJsonRequest(notificationId));
        intentJsonExchange.putExtra("http_method", "POST");
        startService(intentJsonExchange);
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // Every reply, whatever its action, first hides the spinner and shows the list again,
        // which undoes the hiding done by Mark All.
        progressCircle.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        Timber.d("outsideifff:::");
        if (NOTIFICATION_INTENT.equals(intent.getAction())) {
            Timber.d("insideifff:::");
            // Only a NOTIFICATION_INTENT reply clears the six lists, so a page-1 load or the Mark
            // All reload replaces the rows instead of duplicating them, while GET_MORE replies
            // keep the rows already loaded.
            notificationIds.clear();
            notificationTypes.clear();
            notificationTitles.clear();
            notificationBodies.clear();
            notificationDates.clear();
            notificationStatuses.clear();
            // JSONExchange delivers its result as a Parcelable SyberAppResults under
            // "syberapp_results".
            SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
            preparNotificationsResult(syberAppResults);
        }else if(UPDATE_NOTIFICATION_INTENT.equals(intent.getAction())){
            SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
            updateNotificationResponse(syberAppResults);
        }
        else if(GET_MORE_NOTIFICATION_INTENT.equals(intent.getAction())){
            Timber.d("MORE_NOTIFICATION_INTENT");
            SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
            preparNotificationsResult(syberAppResults);
        }
    }

   @Override
   public void onResume(){
        SuperApplication superapp = SuperApplication.get();
       // If the application flag says the app was in the background, it is reset and the lock
       // screen opens before the rest of resume runs.
       if(superapp.isAppInBackground()){
           superapp.setAppInBackground(false);
           Intent confirmAppLock = new Intent(this, Confirm_AppLock.class);
           startActivity(confirmAppLock);
       }
       super.onResume();
   }

    /**
     * Parses one list reply into the parallel lists and wires up the list's listeners. When
     * "errorCode" is present, it shows the reply's error text instead. If "totalPages", "last" or
     * any row field is missing, getInt, getBoolean or getString throws JSONException; parsing
     * stops there and the error is logged.
     */
    public void preparNotificationsResult(SyberAppResults syberAppResults) {
        String notificationResult =  syberAppResults.getJsonResults();
        Timber.d("notificationResult>>> %s", notificationResult);
        try {
            JSONObject jsonNotificationResult = new JSONObject(notificationResult);
            if(!jsonNotificationResult.has("errorCode")){
                // If neither array key is present and there is no error code, nothing changes,
                // including the Mark All button's visibility. If both keys are present, "content"
                // is used.
                if(jsonNotificationResult.has("content") || jsonNotificationResult.has("notifications")){
                    numberOfPages =  jsonNotificationResult.getInt("totalPages");
                    lastPage = jsonNotificationResult.getBoolean("last");
                    markAll.setVisibility(View.VISIBLE);
                    JSONArray notificationContent;
                    if(jsonNotificationResult.has("content")){
                        notificationContent = (JSONArray) jsonNotificationResult.get("content");
                    }
                    else{
                        notificationContent = (JSONArray) jsonNotificationResult.get("notifications");
                    }
                    // This is the number of rows in this reply only, not the total shown; for
                    // example, 10 for a full page.
                    notificationListSize = notificationContent.length();
                    Timber.d("notificationListSize>>> %s", notificationListSize);
                    for(int i=0; i < notificationListSize; i++){
                        // While a Mark All is pending, incoming rows are skipped, because the list
                        // is about to be reloaded from page 1.
                        if(!markAllIsRequested){
                            // getString(i) returns the element's JSON text, which is parsed back
                            // into an object to read its six fields.
                            JSONObject oneNotification = new JSONObject(notificationContent.getString(i));
                            notificationIds.add(oneNotification.getString("id"));
                            notificationTypes.add(oneNotification.getString("type"));
                            notificationTitles.add(oneNotification.getString("title"));
                            notificationBodies.add(oneNotification.getString("description"));
                            notificationDates.add(oneNotification.getString("creationTime"));
                            notificationStatuses.add(oneNotification.getString("notificationStatus"));
                        }
                    }
                    // A plain load builds a new adapter from the title, body, date and status
                    // lists. A paged reply keeps the current adapter and calls
                    // notifyDataSetChanged, then clears the flag so the next load is treated
                    // correctly. The ids and types lists are not given to the adapter; the click
                    // handler reads them.
                    if(!moreNotificationRequested){
                        notificationAreaCustomList = new NotificationAreaCustomList(NotificationArea.this, notificationTitles, notificationBodies, notificationDates, notificationStatuses);
                        listView.setAdapter(notificationAreaCustomList);
                    }
                    else{
                        notificationAreaCustomList.notifyDataSetChanged();
                        moreNotificationRequested = false;
                    }
                    // The listeners are set again on each successful reply. The lambda reads the
                    // fields when a row is tapped, so it sees rows added later too. A tap first
                    // sends a mark-as-read for that one id; because markAllIsRequested is false,
                    // its reply triggers no reload.
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        try {
                            ArrayList<String> notificationId = new ArrayList<String>();

                            // position indexes the parallel lists directly, so the list order must
                            // match the order the adapter shows.
                            String notificationType = notificationTypes.get(position);
                            String notificationTitle = notificationTitles.get(position);
                            String notificationBody = notificationBodies.get(position);
                            notificationId.add(notificationIds.get(position));
                            updateNotification(notificationId);
                            switch (notificationType) {
                                // The "transferRequestInitiated" type opens CardTransferRequest
                                // with the type passed as "requestType". Every other type shows
                                // the title and body in a popup.
                                case "transferRequestInitiated": {//navigate to Requests page
                                    Intent cardTransferRequest = new Intent(this, CardTransferRequest.class);
                                    cardTransferRequest.putExtra("requestType", notificationType);
                                    startActivity(cardTransferRequest);
                                    break;
                                }
                                default:{
                                    View inflated = getLayoutInflater().inflate(R.layout.notification_list_popup, null);
                                    TextView tvTitle = inflated.findViewById(R.id.notification_title);
                                    TextView tvBody = inflated.findViewById(R.id.notification_body);
                                    ImageView cross = inflated.findViewById(R.id.popup_cross);

                                    tvTitle.setText(notificationTitle);
                                    tvBody.setText(notificationBody);

                                    // setCancelable(true) lets back or an outside touch dismiss
                                    // the popup, and the cross icon dismisses it as well.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogNotTransparent);
                                    builder.setView(inflated);
                                    builder.setCancelable(true);

                                    final AlertDialog myDialog = builder.create();
                                    // A transparent window background leaves only the inflated
                                    // layout's own background visible.
                                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    cross.setOnClickListener(v -> {
                                        myDialog.dismiss();
                                    });
                                    myDialog.show();
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any failure during the tap, such as a bad position, a non-numeric id
                            // or an inflate error, is logged instead of crashing the activity.
                            Timber.e(e.getMessage(), e);
                        }
                    });
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // This is one past the last visible position. For example, with first
                            // = 5 and 6 visible rows it is 11, so index 10 is the last row on
                            // screen.
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            Log.d("totalItemCount",String.valueOf(totalItemCount));
                            Log.d("getLastVisiblePosition",String.valueOf(view.getLastVisiblePosition()));
                            Log.d("viewGetCount>>",String.valueOf(view.getCount()));
                            // A load fires when the last visible row is the last item, the list
                            // holds at least 10 rows (a full first page), and no trigger happened
                            // in the last second. For example, with 10 rows the last visible
                            // position 9 equals 10 - 1, so it fires.
                            if ((view.getLastVisiblePosition() == totalItemCount -1 )&& (view.getCount() >= 10) && (!bottomReached) ) {
                                Log.d("totalItemCount>>>","xxxxxxxx");
                                try {
                                    // After the server marks a reply as the last page, the first
                                    // bottom scroll shows the toast and clears the flag. After
                                    // that, nothing fires unless currentPage is still below
                                    // numberOfPages.
                                    if(lastPage) {
                                        lastPage = false;
                                        Toast.makeText(NotificationArea.this, getResources().getString(R.string.no_more_notification), Toast.LENGTH_SHORT).show();
                                    }else if(currentPage < numberOfPages){
                                        bottomReached = true;
                                        String lastInScreenString = notificationIds.get(lastInScreen - 1);
                                        getNextNotificationRequest(++currentPage);
                                    }
                                    // bottomReached is cleared after 1000 ms on the main-thread
                                    // looper. This runs on every trigger, including the toast
                                    // branch, which does not set it.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomReached = false;
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    Timber.e(e.getMessage(), e);
                                }

                            }
                        }
                    });
                }
            }
            else{
                markAll.setVisibility(View.GONE);
                String errorMessageAr = jsonNotificationResult.getString("errorMessageAr");
                String errorMessageEn = jsonNotificationResult.getString("errorMessageEn");
                if(superApplication.getLanguage() == 1){
                    Toast.makeText(this, errorMessageAr, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, errorMessageEn, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            Timber.e(e.getMessage(), e);
        }
    }
    /**
     * Handles the all-notifications reply: it reads only a "notifications" array and no paging
     * fields. Scrolling to the bottom fetches more by the id of the last visible row, through
     * getMoreNotificationRequest, instead of by page number. Row taps behave the same as in
     * preparNotificationsResult.
     */
    public void prepareAllNotificationsResult(SyberAppResults syberAppResults) {
        String notificationResult =  syberAppResults.getJsonResults();
        Timber.d("notificationResult>>> %s", notificationResult);
        try {
            JSONObject jsonNotificationResult = new JSONObject(notificationResult);
            if(!jsonNotificationResult.has("errorCode")){
                if(jsonNotificationResult.has("notifications")){
                    markAll.setVisibility(View.VISIBLE);
                    JSONArray notificationContent = (JSONArray) jsonNotificationResult.get("notifications");
                    notificationListSize = notificationContent.length();
                    Timber.d("notificationListSize>>> %s", notificationListSize);
                    for(int i=0; i < notificationListSize; i++){
                        if(!markAllIsRequested){
                            JSONObject oneNotification = new JSONObject(notificationContent.getString(i));
                            notificationIds.add(oneNotification.getString("id"));
                            notificationTypes.add(oneNotification.getString("type"));
                            notificationTitles.add(oneNotification.getString("title"));
                            notificationBodies.add(oneNotification.getString("description"));
                            notificationDates.add(oneNotification.getString("creationTime"));
                            notificationStatuses.add(oneNotification.getString("notificationStatus"));
                        }
                    }
                    if(!moreNotificationRequested){
                        notificationAreaCustomList = new NotificationAreaCustomList(NotificationArea.this, notificationTitles, notificationBodies, notificationDates, notificationStatuses);
                        listView.setAdapter(notificationAreaCustomList);
                    }
                    else{
                        notificationAreaCustomList.notifyDataSetChanged();
                        moreNotificationRequested = false;
                    }
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        try {
                            ArrayList<String> notificationId = new ArrayList<String>();

                            String notificationType = notificationTypes.get(position);
                            String notificationTitle = notificationTitles.get(position);
                            String notificationBody = notificationBodies.get(position);
                            notificationId.add(notificationIds.get(position));
                            updateNotification(notificationId);
                            switch (notificationType) {
                                case "transferRequestInitiated": {//navigate to Requests page
                                    Intent cardTransferRequest = new Intent(this, CardTransferRequest.class);
                                    cardTransferRequest.putExtra("requestType", notificationType);
                                    startActivity(cardTransferRequest);
                                    break;
                                }
                                default:{
                                    View inflated = getLayoutInflater().inflate(R.layout.notification_list_popup, null);
                                    TextView tvTitle = inflated.findViewById(R.id.notification_title);
                                    TextView tvBody = inflated.findViewById(R.id.notification_body);
                                    ImageView cross = inflated.findViewById(R.id.popup_cross);

                                    tvTitle.setText(notificationTitle);
                                    tvBody.setText(notificationBody);

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogNotTransparent);
                                    builder.setView(inflated);
                                    builder.setCancelable(true);

                                    final AlertDialog myDialog = builder.create();
                                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    cross.setOnClickListener(v -> {
                                        myDialog.dismiss();
                                    });
                                    myDialog.show();
                                }
                            }
                        }
                        catch (Exception e) {
                            Timber.e(e.getMessage(), e);
                        }
                    });
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            Log.d("totalItemCount",String.valueOf(totalItemCount));
                            // This trigger needs at least 20 loaded rows, and it has no last-page
                            // check; bottomReached alone limits it to one request per second.
                            if ((view.getLastVisiblePosition() == totalItemCount -1 )&& (view.getCount() >= 20) ) {
                                if (!bottomReached) {
                                    try {
                                        bottomReached = true;
                                        // Takes the id of the last visible row; for example,
                                        // lastInScreen 20 gives index 19. That id is then appended
                                        // to the MORE_NOTIFICATION URL.
                                        String lastInScreenString = notificationIds.get(lastInScreen - 1);
                                        getMoreNotificationRequest(lastInScreenString);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                bottomReached = false;
                                            }
                                        }, 1000);
                                    } catch (Exception e) {
                                        Timber.e(e.getMessage(), e);
                                    }

                                }
                            }
                        }
                    });
                }
            }
            else{
                // Error replies hide Mark All and show errorMessageAr when the language code is 1,
                // and errorMessageEn otherwise.
                markAll.setVisibility(View.GONE);
                String errorMessageAr = jsonNotificationResult.getString("errorMessageAr");
                String errorMessageEn = jsonNotificationResult.getString("errorMessageEn");
                if(superApplication.getLanguage() == 1){
                    Toast.makeText(this, errorMessageAr, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, errorMessageEn, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            Timber.e(e.getMessage(), e);
        }
    }

    /**
     * Treats a null or empty reply body as success. If a Mark All is pending, it resets the page
     * counter and reloads page 1, which clears the lists when the reply arrives. A non-empty body
     * only clears the flag and leaves the current rows as they are.
     */
    public void updateNotificationResponse(SyberAppResults syberAppResults) {
        String updateResult =  syberAppResults.getJsonResults();
        try {
            if((updateResult == null) || (updateResult.isEmpty())){
                if(markAllIsRequested){
                    currentPage = 1;
                    getNotifications();
                    // The flag is cleared right after the reload is sent and before its reply
                    // arrives, so the reloaded rows are added instead of skipped.
                    markAllIsRequested = false;
                }

            }
            else{
                markAllIsRequested = false;
            }
        }
        catch (Exception e) {
            // Any exception here is shown to the user as a long toast with its message.
            Toast.makeText(NotificationArea.this, e.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Only this URL is built from BASE_URL plus a path; the other three come straight from API_URL
     * constants.
     */
    public static String getNotificationsURL (){
       return API_URL.BASE_URL + "notifications";
    }
    public static String getAllNotificationsURL (){
        return API_URL.GET_ALL_NOTIFICATIONS;
    }
    public static String updateNotificationURL (){
        return API_URL.UPDATE_NOTIFICATION;
    }
    /**
     * Used as a prefix: getMoreNotificationRequest appends a notification id to it.
     */
    public static String getMoreNotificationURL (){
        return API_URL.MORE_NOTIFICATION;
    }
}
