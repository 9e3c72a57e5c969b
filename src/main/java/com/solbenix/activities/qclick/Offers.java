/*
 * Fetches merchant offers from the server, lists one row per offer, and opens OfferMap for a
 * tapped row. onCreate binds the list view, registers this activity with LocalMessenger under
 * RETURN_INTENT, then starts the JSONExchange service through callService. The reply arrives as a
 * broadcast in onReceiveBroadcast, which passes it to showResults. showResults flattens the JSON
 * array of merchants, each with a location and an offers array, into offerDetails with one map per
 * offer, builds parallel String arrays for CustomList and maps row clicks back to offerDetails by
 * position.
 */
package com.solbenix.activities.qclick;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.CustomList;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class Offers extends AppCompatActivity implements LocalMessenger.OnReceiveBroadcastListener {
    /**
     * Action name passed to JSONExchange as "return_intent" and used for the LocalMessenger
     * registration; both must use this same string for the reply to reach onReceiveBroadcast.
     */
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.main.offers";
    /**
     * One map per offer in list order, with keys name, MerchantOfferDetails, from, to, long, lat
     * and imageFileUrl; list row i reads map i.
     */
    public List<HashMap<String, String>> offerDetails;
    /**
     * Column arrays for CustomList, rebuilt from offerDetails so index i matches entry i of
     * offerDetails.
     */
    public String[] image, MerchantName, MerchantOfferDetails, to, from;
    public JSONObject MerchantLocation;
    public JSONArray offersArray;
    public ListView offerListView;

    /**
     * Starts the JSONExchange service to request the offers from the remote server;
     * the results are delivered to onReceiveBroadcast()
     */
    private void callService() {

        // Extras read by the JSONExchange service: target url, request body, HTTP method and the
        // action under which to broadcast the result.
        Intent intent = new Intent(Offers.this, JSONExchange.class);
        intent.putExtra("url", getOfferURL());
        intent.putExtra("json_request", getOffersJSONRequest());
        intent.putExtra("http_method", "GET");
        intent.putExtra("return_intent", RETURN_INTENT);

        startService(intent);

    }

    private String getOffersJSONRequest() {

        JSONObject json = new JSONObject();
        try {

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            json = null;
        }
        return json != null ? json.toString() : null;
    }

    public static String getOfferURL() {
        return API_URL.MERCHANTOFFERS;
    }

    private void showResults(SyberAppResults syberAppResults) {


        String offerResonse = syberAppResults.getJsonResults();
        JSONArray jArray;
        // A null or empty reply and an empty array both end with the offers_none alert and leave
        // the list unchanged.
        if (offerResonse == null || offerResonse.isEmpty()) {
            HelperFunctions.showResponseAlert(Offers.this, getString(R.string.offers_none));
            return;
        }
        try {
            jArray = new JSONArray(offerResonse);
            if (jArray.length() == 0) {
                HelperFunctions.showResponseAlert(Offers.this, getString(R.string.offers_none));
                return;
            }
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject troll = jArray.getJSONObject(i);
                MerchantLocation = troll.getJSONObject("location");
                offersArray = troll.getJSONArray("offers");
                MerchantName = new String[offersArray.length()];
                MerchantOfferDetails = new String[offersArray.length()];
                to = new String[offersArray.length()];
                from = new String[offersArray.length()];
                image = new String[offersArray.length()];


            }
            String Name, LatLng, longitude, latitude;
            // Created only once, so a later call appends its maps to those already held.
            if (offerDetails == null) {
                offerDetails = new ArrayList<>();
            }


            // Example: two merchants with 2 and 3 offers give 5 maps, each pairing its merchant's
            // name and coordinates with that offer's description, from and to.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject troll = jArray.getJSONObject(i);
                offersArray = troll.getJSONArray("offers");
                MerchantLocation = troll.getJSONObject("location");

                for (int j = 0; j < offersArray.length(); j++) {
                    HashMap<String, String> merchantOffersHashMap = new HashMap<>();


                    offersArray = troll.getJSONArray("offers");
                    // merchantName is read for each offer, so every offer of one merchant repeats
                    // the same name.
                    Name = String.valueOf(troll.getString("merchantName"));

                    merchantOffersHashMap.put("name", "" + Name);
                    LatLng = String.valueOf(offersArray.getJSONObject(j).getString("description"));

                    merchantOffersHashMap.put("MerchantOfferDetails", "" + LatLng);

                    LatLng = String.valueOf(offersArray.getJSONObject(j).getString("from"));

                    merchantOffersHashMap.put("from", "" + LatLng);

                    LatLng = String.valueOf(offersArray.getJSONObject(j).getString("to"));

                    merchantOffersHashMap.put("to", "" + LatLng);


                    longitude = String.valueOf(MerchantLocation.getString("longitude"));

                    merchantOffersHashMap.put("long", "" + longitude);


                    latitude = String.valueOf(MerchantLocation.getString("latitude"));

                    merchantOffersHashMap.put("lat", "" + latitude);


                    // A present imageFileUrl is prefixed with OFFERS_IMAGES_BASE_URL; an absent
                    // one becomes an empty string, for which OfferMap skips the logo load.
                    if (offersArray.getJSONObject(j).has("imageFileUrl")) {
                        merchantOffersHashMap.put("imageFileUrl", API_URL.OFFERS_IMAGES_BASE_URL + offersArray.getJSONObject(j).getString("imageFileUrl"));
                    } else {
                        merchantOffersHashMap.put("imageFileUrl", "");
                    }
                    offerDetails.add(merchantOffersHashMap);
                }

            }

            // Sized to offerDetails so every stored offer gets a row.
            MerchantName = new String[offerDetails.size()];
            MerchantOfferDetails = new String[offerDetails.size()];
            to = new String[offerDetails.size()];
            from = new String[offerDetails.size()];
            image = new String[offerDetails.size()];
            for (int keyIndex = 0; keyIndex < offerDetails.size(); keyIndex++) {
                MerchantName[keyIndex] = (String) offerDetails.get(keyIndex).get("name");
                image[keyIndex] = offerDetails.get(keyIndex).get("imageFileUrl");
                MerchantOfferDetails[keyIndex] = (String) offerDetails.get(keyIndex).get("MerchantOfferDetails");

                to[keyIndex] = (String) offerDetails.get(keyIndex).get("to");
                from[keyIndex] = String.valueOf(offerDetails.get(keyIndex).get("from"));
            }
            CustomList adapter;

            adapter = new CustomList(Offers.this, MerchantName, image, MerchantOfferDetails, from, to);
            offerListView.setAdapter(adapter);

            // position indexes offerDetails directly, matching the column arrays built above.
            offerListView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    Intent intent = new Intent(getApplicationContext(), OfferMap.class);

                    // These extra keys match the ones OfferMap reads: merchantName,
                    // offerdescription, long, logo, lat, from and to.
                    intent.putExtra("merchantName", String.valueOf(offerDetails.get(position + 0).get("name")));
                    intent.putExtra("offerdescription", offerDetails.get(position + 0).get("MerchantOfferDetails"));
                    intent.putExtra("long", offerDetails.get(position + 0).get("long"));
                    intent.putExtra("logo", offerDetails.get(position + 0).get("imageFileUrl"));
                    intent.putExtra("lat", offerDetails.get(position + 0).get("lat"));
                    intent.putExtra("from", offerDetails.get(position + 0).get("from"));
                    intent.putExtra("to", offerDetails.get(position + 0).get("to"));

                    startActivity(intent);
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                }
            });

        } catch (Exception e) {
            // A JSON error, such as a merchant without location or offers, lands here and is only
            // logged; maps added before it stay in offerDetails and the adapter is not set.
            Timber.e(e, e.getMessage());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        offerListView = (ListView) findViewById(R.id.offerListView);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_home2);
        toolbar.setTitle(getResources().getString(R.string.title_offer_activity));
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ImageView helpBTN = (ImageView) findViewById(R.id.help);
        helpBTN.setOnClickListener(view -> {
            HelpMessages helpMessages = new HelpMessages();
            helpMessages.showAlert(Offers.this,
                    getResources().getString(R.string.help_closeBTN), "Merchant Offers");
        });

        // The listener is registered before callService starts the request that will broadcast the
        // reply.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT, Offers.this);
        callService();
    }


    @Override
    public void onReceiveBroadcast(Intent intent) {
        // The service parcels its result under "syberapp_results"; showResults reads the JSON
        // string from it.
        SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
        showResults(syberAppResults);

    }

    @Override
    public void onResume() {

        SuperApplication app = SuperApplication.get();
        if (app.isAppInBackground()) {
            app.setAppInBackground(false);
            startActivity(new Intent(Offers.this, Confirm_AppLock.class));
        }

        super.onResume();
    }


}
