/*
 * Fetches the list of card types from the server, shows one tile per type in a three-column grid,
 * and opens SyberCardsPay for the tapped tile. onCreate registers a local broadcast listener for
 * INTERNET_CARDS and then starts the JSONExchange service with a GET request. The reply arrives
 * through onReceiveBroadcast, which builds the search name list and then the tiles through
 * getRecyclerView and inflateData. Each tile's header title holds its entry's index in
 * jsonArrayProc, and onItemClick uses that index to read the amount arrays it passes on. Searching
 * rebuilds allSampleData from the matching indices, and the alert's retry button sends the request
 * again.
 */
package com.solbenix.activities.payments.syberServices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.SectionDataModel;
import com.solbenix.utilities.beans.SyberCardItem;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.SyberCardsPayRecyclerView;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SyberCardsActivity extends AppCompatActivity
        implements LocalMessenger.OnReceiveBroadcastListener,
        SyberCardsPayRecyclerView.OnItemClickListener {

    /**
     * The same action string is registered with LocalMessenger and sent as "return_intent", so the
     * service's reply is delivered to onReceiveBroadcast.
     */
    public static final String INTERNET_CARDS = "com.solbenix.app.broadcast.main.internetcards";
    /**
     * This is replaced by a new adapter every time a tile is added, and it stays null until
     * inflateData or a search adds the first tile.
     */
    public SyberCardsPayRecyclerView RecyclerAdapter;
    public RecyclerView recyclerView;
    /**
     * Every adapter created here shares this list, so clearing it empties whichever grid is shown.
     */
    public ArrayList<SectionDataModel> allSampleData;
    public ProgressView progressCircle;
    public SearchView searchView;
    public ArrayAdapter adapter;
    /**
     * Holds the typeName of each response entry in response order, as built by collectItems. It is
     * null before the first reply or after a parse failure, and search submit returns early in
     * that case.
     */
    public ArrayList list;
    public ArrayList items;
    public ListView listView;
    public SyberAppResults results;
    /**
     * Raw JSON text of the last reply, which search parses again to look up the matching entries.
     */
    public String myResponse;
    public ArrayList<SyberCardItem> singleItem = new ArrayList<>();
    public ArrayList<SyberCardItem> allItemsInSection;
    /**
     * Parsed reply whose indices are the values stored in each tile's header title.
     */
    public JSONArray jsonArrayProc;
    public GridLayoutManager gridLayoutManager;
    public CardView image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syber_cards);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_internet_purchases));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        setSupportActionBar(toolbar);
        final ImageView helpView = (ImageView) findViewById(R.id.help);

        // Set a Navigation Click Listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        allSampleData = new ArrayList<SectionDataModel>();
        progressCircle = (ProgressView) findViewById(R.id.progressCircle);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        //Setting GridLayout and SpanCount to 3.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The grid gets an adapter over the still-empty list before any data arrives. This adapter
        // has no click listener.
        recyclerView.setAdapter(new SyberCardsPayRecyclerView(this, allSampleData));
        helpView.setOnClickListener(v ->
                new HelpMessages().showAlert(this, getResources().getString(R.string.help_closeBTN),
                        "Prepaid Cards"));

        //Set broadcast to receive json response from http get method
        LocalMessenger.getInstance().setListener(getApplicationContext(),INTERNET_CARDS, this);
        // The listener is registered before the request starts, so the service's reply has a
        // receiver.
        getSummaryInternetCards();
    }

    /**
     * Reads typeName from each element of the reply array in order, so a position in the returned
     * list equals an index in the response. For example, [{"typeName":"A"},{"typeName":"B"}] gives
     * ["A","B"]. On any parse error it logs and returns null.
     */
    private ArrayList collectItems(SyberAppResults results) {
        myResponse = results.getJsonResults();
        items = new ArrayList();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(myResponse);
            //loop the Array
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("typeName");
                items.add(name);
            }
            final int index = 0;
            Log.d("PositionSearch", Integer.toString(index));
            return items;

        } catch (Exception e) {
            Log.d("SearchException:: ", e.toString());
        }
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.appSearchBar);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {


                // The collapse listener is installed again on every query change. Collapsing the
                // search clears the grid and rebuilds every tile from the stored results, which
                // also resets jsonArrayProc.
                MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        recyclerView.setAdapter(null);
                        allSampleData.clear();
                        getRecyclerView(results);
                        RecyclerAdapter.notifyDataSetChanged();
                        return true;  // Return true to collapse action view
                    }
                };

                    MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpandListener);

                // Returning false leaves the query change to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (list == null) {
                    return false;
                }
                // The positions are indices into the response array because list was built in
                // response order.
                ArrayList<Integer> positions = containsCaseInsensitive(s, list);
                if (positions.size() > 0) {
                    recyclerView.setAdapter(null);
                    try {
                        allSampleData.clear();
                        RecyclerAdapter.notifyDataSetChanged();
                        // Each matching index is looked up in a fresh parse of myResponse, so the
                        // tiles keep their original response indices.
                        JSONArray r = new JSONArray(myResponse);
                        if (r.length() > 0) {
                            for (int i = 0; i < positions.size(); i++) {
                                JSONObject object = r.getJSONObject(positions.get(i));
                                SectionDataModel dm = new SectionDataModel();
                                String typeName = object.get("typeName").toString();
                                String typeId = object.get("typeId").toString();
                                JSONArray cardSDG = object.getJSONArray("cardAmountsSDG");
                                JSONArray cardUSD = object.getJSONArray("cardAmountsUSD");
                                JSONArray iconUrl = object.getJSONArray("iconUrl");

                                // Only entries whose SDG and USD arrays have equal lengths get a
                                // tile, the same rule inflateData applies. Other matches are left
                                // out.
                                if (!(cardSDG.length() != cardUSD.length())) {

                                    // Names under four characters are used whole.
                                    String subStr = typeName.substring(0, Math.min(4, typeName.length()));
                                    // These icon names differ from those in inflateData. For
                                    // example, "Amazon Prime" gives "prime.png" here but
                                    // "AmazonPrimeVideo15.png" there. Here the Prime check ignores
                                    // case.
                                    if (typeName.toLowerCase().contains("Smarters".toLowerCase())) {
                                            dm.setProductIcon("smarters.png");
                                        }
                                        else if (typeName.toLowerCase().contains("Prime".toLowerCase())) {
                                            dm.setProductIcon("prime.png");
                                        }
                                        else {
                                            dm.setProductIcon(subStr + ".png");
                                        }
                                        // A match at response index 5 that is shown as the first
                                        // tile gets header "5". That lets onItemClick reach the
                                        // right entry in jsonArrayProc.
                                        dm.setHeaderTitle(String.valueOf(positions.get(i)));
                                        allSampleData.add(dm);
                                        RecyclerAdapter= new SyberCardsPayRecyclerView(SyberCardsActivity.this, allSampleData);
                                        recyclerView.setAdapter(RecyclerAdapter);
                                        RecyclerAdapter.setOnItemClickListener( SyberCardsActivity.this);

                                    }


                                }
                        }
                    } catch (Exception e) {
                        Log.e(e.getMessage(), e.toString());
                    }
                }
                else {
                    // When nothing matches, the grid is cleared and refilled with every tile from
                    // jsonArrayProc.
                    allSampleData.clear();
                    inflateData(jsonArrayProc);
                    RecyclerAdapter.notifyDataSetChanged();
                }

                return false;
            }

        });
        return true;
    }

    /**
     * Returns, in ascending order, the indices of the entries in l that contain s, ignoring case.
     * For example, "net" against ["Netflix","Prime","Spotify"] gives [0]. An empty query matches
     * every entry because contains("") is true.
     */
    public ArrayList<Integer> containsCaseInsensitive(String s, ArrayList<String> l) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i=0; i < l.size(); i++) {
            if (l.get(i).toLowerCase().contains(s.toLowerCase())) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public void onItemClick(int Position) {
    Intent pass_acnl = new Intent(SyberCardsActivity.this, SyberCardsPay.class);
    // The extra key is the URL string returned by getSummaryInternetCardsURL, and the value is the
    // tile's icon name.
    pass_acnl.putExtra(getSummaryInternetCardsURL(), allSampleData.get(Position).getProductIcon());
    // The tile's entry in the response: searches and skipped entries shift the positions.
    Position = Integer.parseInt(allSampleData.get(Position).getHeaderTitle());

        try {
            Log.d("jsonArrayProc::", String.valueOf(jsonArrayProc));
            JSONArray cardSDG = jsonArrayProc.getJSONObject(Position).getJSONArray("cardAmountsSDG");
            JSONArray cardUSD = jsonArrayProc.getJSONObject(Position).getJSONArray("cardAmountsUSD");

            // The arrays must be equal in length and non-empty. Two SDG and two USD amounts go on
            // to the purchase screen, while two empty arrays show the not-available alert.
            if (!(cardSDG.length() != cardUSD.length()) && cardUSD.length() > 0 && cardSDG.length() > 0) {

                JSONArray cardSDGAmounts = null;
                JSONArray cardUSDAmounts = null;
                JSONObject object = null;

                // The loop reaches the same entry that jsonArrayProc holds at Position and reads
                // its two amount arrays.
                for (int i=0; i<jsonArrayProc.length(); i++){
                    if (i == Position) {
                        object = jsonArrayProc.getJSONObject(i);
                         cardSDGAmounts =  object.getJSONArray("cardAmountsSDG");
                        cardUSDAmounts =  object.getJSONArray("cardAmountsUSD");

                        break;
                    }
                }


                Bundle bundle = new Bundle();
                pass_acnl.putExtra("cardType",object.get("typeName").toString());
                pass_acnl.putExtra("typeId",object.get("typeId").toString());
                // The amount arrays travel as JSON array text in the bundle, while typeName and
                // typeId are plain string extras.
                bundle.putString("amountSdg", cardSDGAmounts.toString());
                bundle.putString("amountUsd", cardUSDAmounts.toString());
                pass_acnl.putExtras(bundle);
                startActivity(pass_acnl);

            } else {
                //Alert if data is not available
                HelperFunctions.showResponseAlert( SyberCardsActivity.this,
                        getString(R.string.item_not_available));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces jsonArrayProc with the newly parsed reply and then appends tiles. It does not clear
     * allSampleData itself; the collapse handler clears it before calling.
     */
    public void getRecyclerView(SyberAppResults results) {
        String jsonResults = results.getJsonResults();

        try {
            JSONArray r = new JSONArray(jsonResults);
            jsonArrayProc = r;

            inflateData(jsonArrayProc);

        } catch (Exception e) {
            Timber.d(e, e.getMessage());
            // When the reply is not a JSON array, the alert offers a retry that requests the list
            // again.
            showAlert(this, getResources().getString(R.string.invalid_response_error_message));

        }
    }

    /**
     * This adds one tile per entry whose SDG and USD amount arrays have the same length, and it
     * appends to allSampleData without clearing it. Any parse error stops the loop and shows the
     * retry alert.
     */
    private void inflateData(JSONArray json) {
        try {
            if (json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    SectionDataModel dm = new SectionDataModel();
                    String typeName = object.get("typeName").toString();
                    String typeId = object.get("typeId").toString();
                    JSONArray cardSDG = object.getJSONArray("cardAmountsSDG");
                    JSONArray cardUSD = object.getJSONArray("cardAmountsUSD");

                    if (!(cardSDG.length() != cardUSD.length())) {

                        // The icon name falls back to the first four characters of the name, e.g.
                        // "Netflix 10" becomes "Netf.png". Names under four characters are used
                        // whole.
                        String subStr = typeName.substring(0, Math.min(4, typeName.length()));

                        // "Smarters" is matched ignoring case, but "Prime" is matched only with
                        // that exact capitalisation.
                        if (typeName.toLowerCase().contains("Smarters".toLowerCase())) {
                            dm.setProductIcon("IPTVSmarters6months.png");
                        }
                        else if (typeName.contains("Prime")) {
                            dm.setProductIcon("AmazonPrimeVideo15.png");
                        }
                        else {
                            dm.setProductIcon(subStr + ".png");
                        }
                        // The header keeps the response index even when earlier entries were
                        // skipped. If entry 1 is skipped, entry 2 becomes the second tile with
                        // header "2".
                        dm.setHeaderTitle(String.valueOf(i));
                        allSampleData.add(dm);

                        // A new adapter is attached for each added tile, and each one gets the
                        // click listener, so the adapter left attached handles taps.
                        RecyclerAdapter = new SyberCardsPayRecyclerView(this, allSampleData);
                        recyclerView.setAdapter(RecyclerAdapter);
                        RecyclerAdapter.setOnItemClickListener( this);
                    }

                }

            }

        } catch (Exception e) {
            Timber.d(e, e.getMessage());
            showAlert(this, getResources().getString(R.string.invalid_response_error_message));
        }
    }

    //Alert with a retry button
    public void showAlert(Context context, String message) {
        // The dialog is built on a context themed with AlertDialogNotTransparent.
        final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogNotTransparent));
        alert.setMessage(message);

        alert.setCancelable(true);
        // Retry only restarts the request; the new reply comes back through onReceiveBroadcast.
        alert.setPositiveButton((getResources().getString(R.string.retry)), (dialog, which) -> {
            getSummaryInternetCards();
            dialog.cancel();
        });

        final Dialog dialog = alert.create();
        // With the window background transparent, only the themed dialog content is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The progress circle is hidden on every reply, whether or not it parses.
        progressCircle.setVisibility(View.GONE);
        results = intent.getParcelableExtra("syberapp_results");
        // The search name list is built before the tiles, so search works as soon as the first
        // reply is handled.
        list = collectItems(results);
        showResults(results);
    }

    private void getSummaryInternetCards() {
        //Check internet Connection
        if (HelperFunctions.isNetworkAvailable()) {
            //progress bar
            progressCircle.setVisibility(View.VISIBLE);
            Intent svc = new Intent(this, JSONExchange.class);
            svc.putExtra("url", SyberCardsActivity.getSummaryInternetCardsURL());
            svc.putExtra("return_intent", INTERNET_CARDS);
            // The body is the text of an empty JSONObject, sent along with the GET request.
            svc.putExtra("json_request", getSummaryInternetCardsJSONRequest());
            svc.putExtra("http_method", "GET");
            startService(svc);
        } else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    private String getSummaryInternetCardsJSONRequest() {
        JSONObject getSummaryInternetCardsJSONRequest = new JSONObject();
        String request0 = null;
        try {
            request0 = getSummaryInternetCardsJSONRequest.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return request0;
    }

    //Show response
    private void showResults(SyberAppResults results) {
        recyclerView.setVisibility(View.VISIBLE);
        getRecyclerView(results);
    }

    /**
     * Static, so it can also supply the extra key that onItemClick uses.
     */
    public static String getSummaryInternetCardsURL() {
        return(API_URL.GET_ALL_SYBER_CARDS);
    }
    //Ask for the app lock again when the app comes back from the background
    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            // The flag is cleared before the lock screen opens, so returning from that screen does
            // not open it again.
            app.setAppInBackground(false);
            Intent i = new Intent(this, Confirm_AppLock.class);
            startActivity(i);
        }
        super.onResume();
    }
}
