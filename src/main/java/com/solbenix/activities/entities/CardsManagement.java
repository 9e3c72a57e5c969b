/*
 * Lists the user's primary and beneficiary cards from the local database, and turns a chosen
 * primary card into a beneficiary card through the server. onResume either sends the user to the
 * app lock screen or rebuilds both lists with showAllPan. showAllPan also fills the shared arrays
 * (name, number, IDs, checkedItem) that the conversion dialog reads. Conversion is a chain of
 * asynchronous service calls joined by LocalMessenger broadcasts: add the beneficiary, then on
 * success delete the primary card, and if that delete fails, delete the new beneficiary again. The
 * fields pan, alias, primaryCardId and beneficiaryCardId carry state from one step of the chain to
 * the next.
 */
package com.solbenix.activities.entities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.management.Change_iPIN;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.activities.management.Generate_iPIN;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.SwipeDetector;
import com.solbenix.utilities.beans.BeneficiaryCard;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.customList.EntitiesCustomList;
import com.solbenix.utilities.customList.PrimaryToBeneficiaryCustomList;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in onCreate as the listener for three broadcast actions, so every service reply comes
 * back through onReceiveBroadcast.
 */
public class CardsManagement extends AppCompatActivity implements LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Holds the primary cards in the same order as the rows of the primary list, so a clicked row
     * position indexes straight into it.
     */
    public List<Card> cards;
    /**
     * Holds the beneficiary cards in the same order as the rows of the beneficiary list.
     */
    public List<BeneficiaryCard> beneficiaryCards;

    /**
     * name, number, IDs and checkedItem are parallel arrays rebuilt by showAllPan, where index i
     * always refers to the same primary card.
     */
    public String [] name;
    public String [] number;
    public String [] IDs;
    public Boolean[] checkedItem;
    /**
     * Holds each primary card's getIsVirtual value, at the same index as name and number.
     */
    public String [] cardType;

    /**
     * Set to true each time a request service is actually started.
     */
    public boolean isRequestSent;
    /**
     * Set to true on every broadcast received, whatever its action.
     */
    public boolean isResultsReceived;

    public ListView list;
    public ListView benList;
    public ListView primaryList;

    public TextView noEntities;
    public TabLayout services;

    public PrimaryToBeneficiaryCustomList primaryToBeneficiaryCustomList;
    public AlertDialog.Builder builder;

    /**
     * Set when the conversion dialog is confirmed and read later by deleteResponse to remove the
     * local primary row.
     */
    public int primaryCardId;
    public String pan;
    public String alias;
    /**
     * Server id of the newly added beneficiary, taken from the add reply; it is used both for the
     * rollback delete and for the local delete.
     */
    public String beneficiaryCardId;

    /**
     * Each map pairs a card number prefix with a lowercased bank initials string. It is filled by
     * loadJsonFile and searched by bankLogo.
     */
    public List<HashMap<String, String>> bankDataList;
    public final String banksPrefixFile = "BanksPrefix.json";

    /**
     * One map per row (name, number, icon ids). The tab handler and showAllPan only test whether
     * these lists are empty to decide on the empty message.
     */
    public List<HashMap<String, String>> aList = new ArrayList<>();
    public List<HashMap<String, String>> bList = new ArrayList<>();

    /**
     * Action names for the broadcasts that JSONExchange sends back. Each one is registered in
     * onCreate and matched in onReceiveBroadcast.
     */
    public static final String RETURN_INTENT_ADDBENEFICIARY_CARD = "com.solbenix.app.broadcast.main.addbeneficiarycard";
    public static final String DELETE_BENEFICIARY_RETURN_INTENT = "com.solbenix.app.broadcast.main.deletebeneficiarycard";
    public static final String DELETE_RETURN_INTENT = "com.solbenix.app.broadcast.main.deleteprimarycard";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_card);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.umer_menu);
        toolbar.setTitle(getResources().getString(R.string.title_cards));
        ImageView help = findViewById(R.id.help);

        // The help button shows a fixed help alert for this screen.
        help.setOnClickListener(v -> new HelpMessages().showAlert(CardsManagement.this, getResources().getString(R.string.help_closeBTN), "Manage Cards"));

        FloatingActionButton fabIssue = findViewById(R.id.fabIssue);
        fabIssue.setOnClickListener(view -> {
            Intent i = new Intent(CardsManagement.this, IssueCard.class);
            startActivity(i);
        });


        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(view -> {
            Intent i = new Intent(CardsManagement.this, AddCard.class);
            startActivity(i);
        });


        FloatingActionButton fabChange = findViewById(R.id.fabChange);
        fabChange.setOnClickListener(view -> {
            // A fresh view is inflated on each tap, so each dialog gets its own list.
            final View changeIntoBeneficiaryPage = View.inflate(this, R.layout.change_primary_into_beneficiary, null);
            primaryList = changeIntoBeneficiaryPage.findViewById(R.id.primaryToBeneficiaryList);

            // The adapter reads the name, number and checkedItem arrays that the last showAllPan
            // built, so dialog rows line up with IDs by index.
            primaryToBeneficiaryCustomList = new PrimaryToBeneficiaryCustomList(getApplicationContext(), name, number, checkedItem);
            primaryList.setAdapter(primaryToBeneficiaryCustomList);
            primaryList.setOnItemClickListener((parent, view1, position, id) -> {
                primaryToBeneficiaryCustomList = new PrimaryToBeneficiaryCustomList(getApplicationContext(), name, number, checkedItem);
                primaryToBeneficiaryCustomList.notifyDataSetChanged();
            });

            // The builder is wrapped in a dedicated dialog style and rebuilt on every tap.
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogPrimaryToBeneficiary));

            String title = getResources().getString(R.string.change_primary_to_benefiery);
            builder.setTitle(title);
            builder.setView(changeIntoBeneficiaryPage);
            builder.setCancelable(true);

            String title2 =  getResources().getString(R.string.change_primary_to_beneficiary);
            // Only the first checked index is used, because of the break. For checkedItem {false,
            // true, true}, card 1 is converted and card 2 is ignored. If nothing is checked, no
            // request is sent.
            builder.setPositiveButton(title2, (dialog, which) -> {
                for (int i = 0; i < name.length; i++) {
                    if(checkedItem[i]){
                        pan = number[i];
                        alias = name[i];
                        // IDs was filled with String.valueOf(card.getId()), so this parse gets the
                        // numeric id back. The value is kept for the later primary card delete.
                        primaryCardId = Integer.parseInt(IDs[i]);
                        callAddBeneficiary(number[i], name[i]);
                        break;
                    }
                }
            });

            Dialog dialog = builder.create();
            // Clears the window's default background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        });

        list = findViewById(R.id.cardListView);
        benList = findViewById(R.id.benifiCardListView);
        noEntities = findViewById(R.id.no_entities);

        final SuperApplication application = SuperApplication.get();
        application.setMenu(this);

        toolbar.setNavigationOnClickListener(view -> {
            // Language 0 opens menu side 0, any other value opens side 1. The same language test
            // picks English or Arabic server messages elsewhere.
            if (application.getLanguage() == 0) {
                application.getResideMenu().openMenu(0);
            } else {
                application.getResideMenu().openMenu(1);
            }
        });

        TabLayout cardTabLayout = findViewById(R.id.cardTabLayout);
        // Reaches into the tab strip's child views directly, to clear the selected state and to
        // give the second tab its border drawable.
        ViewGroup vg1 = ((ViewGroup) cardTabLayout.getChildAt(0));
        vg1.getChildAt(0).setSelected(false);
        ViewGroup vgTab = ((ViewGroup) cardTabLayout.getChildAt(0));
        View secondTab = vgTab.getChildAt(1);
        secondTab.setBackgroundResource(R.drawable.card_tab_border);
        secondTab.setSelected(false);

        // Both onTabSelected and onTabReselected open the same screens, so tapping the tab that is
        // already selected still opens its screen.
        cardTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabLayout) {
                switch (tabLayout.getPosition()) {
                    case 0:
                        Intent i = new Intent(CardsManagement.this, Generate_iPIN.class);
                        startActivity(i);

                        break;
                    case 1:
                        Intent ichangeiPIN = new Intent(CardsManagement.this, Change_iPIN.class);
                        startActivity(ichangeiPIN);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        Intent i = new Intent(CardsManagement.this, Generate_iPIN.class);
                        startActivity(i);

                        break;
                    case 1:
                        Intent ichangeiPIN = new Intent(CardsManagement.this, Change_iPIN.class);
                        startActivity(ichangeiPIN);

                }
            }
        });

        // Tab 0 shows primary cards and tab 1 shows beneficiary cards. Hiding benList here makes
        // the primary list the one shown first.
        services = findViewById(R.id.cardsType);
        benList.setVisibility(View.GONE);
        services.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        list.setVisibility(View.VISIBLE);
                        benList.setVisibility(View.GONE);
                        noEntities.setVisibility(View.GONE);
                        // An empty aList means showAllPan found no primary cards, so the primary
                        // empty message replaces the list.
                        if (aList.isEmpty()){
                            noEntities.setVisibility(View.VISIBLE);
                            noEntities.setText(getString(R.string.no_entities_primary_cards));
                        }
                        break;
                    case 1:
                        list.setVisibility(View.GONE);
                        benList.setVisibility(View.VISIBLE);
                        noEntities.setVisibility(View.GONE);
                        // Same check for beneficiaries, using bList and its own message.
                        if (bList.isEmpty()){
                            noEntities.setVisibility(View.VISIBLE);
                            noEntities.setText(getString(R.string.no_entities_beneficiary_cards));
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Loaded once at creation, so the prefix table is ready before any add beneficiary reply
        // needs a logo.
        loadJsonFile("BanksPrefix.json");
        // All three actions share this activity as their listener, and onReceiveBroadcast tells
        // them apart.
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_ADDBENEFICIARY_CARD, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), DELETE_RETURN_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), DELETE_BENEFICIARY_RETURN_INTENT, this);
    }

    /**
     * Reads the asset's "content" array and turns each entry into a map with "bankLogo"
     * (lowercased bankInitials) and "prefix". Any exception is logged and stops the loop, keeping
     * the entries added so far. The list is only created when null, so a second call appends to
     * it.
     */
    private void loadJsonFile(final String f_name){
        if (bankDataList == null) {
            bankDataList = new ArrayList<>();
        }
        try {
            JSONObject bankData = HelperFunctions.loadJSONFromAsset(this, f_name);
            JSONArray rateArray = bankData.getJSONArray("content");
            for(int i = 0; i < rateArray.length(); i++) {
                HashMap<String, String> rate = new HashMap<>();
                JSONObject jsonObject = rateArray.getJSONObject(i);
                rate.put("bankLogo", "" + jsonObject.getString("bankInitials").toLowerCase());
                rate.put("prefix", "" + jsonObject.getString("prefix"));
                bankDataList.add(rate);
            }
        }catch (Exception error) {
            Timber.e(error, error.getMessage(), new Object[0]);
        }
    }

    /**
     * Checks every entry and keeps the last prefix that matches, not the longest. With entries
     * "12" then "123", the pan "1234" gets the second entry's logo; in the reverse order it gets
     * the "12" logo. It returns "" when nothing matches or the table is empty.
     */
    private String bankLogo(final String pan) {
        String bankLogo = "";
        for (int index = 0; index < bankDataList.size(); index++) {
            if (pan.startsWith(bankDataList.get(index).get("prefix"))) {
                bankLogo = bankDataList.get(index).get("bankLogo");
            }
        }
        return bankLogo;
    }

    /**
     * Handles the reply to the primary card delete. A non-empty body is treated as a failure
     * carrying errorCode and messages; an empty body counts as success.
     */
    private void deleteResponse(SyberAppResults sar) {
        String response = sar.getJsonResults();
        try {
            if (response != null && !response.isEmpty()) {
                // On failure, the beneficiary that showResults just created is deleted again using
                // beneficiaryCardId. The error is then shown as "message ( code )".
                callDeleteBeneficiary(beneficiaryCardId);
                JSONObject responseObject = new JSONObject(response);
                // Language 0 shows errorMessageEn; any other language shows errorMessageAr.
                if (SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(CardsManagement.this, responseObject.getString("errorMessageEn") + " ( " + responseObject.getString("errorCode") + " )");
                }else {
                    HelperFunctions.showResponseAlert(CardsManagement.this, responseObject.getString("errorMessageAr") + " ( " + responseObject.getString("errorCode") + " )");
                }

            } else {
                // On success, the primary card is removed locally by the id saved when the dialog
                // was confirmed, and the lists are rebuilt.
                DBConnection db = new DBConnection(this);
                db.open();
                db.delete_card(primaryCardId);
                db.close();
                Toast.makeText(this, getResources ().getString(R.string.Card_Add_Success),Toast.LENGTH_LONG).show();
                showAllPan();
            }
        }catch (Exception error) {
            Timber.e(error, error.getMessage(), new Object[0]);
        }
    }

    /**
     * Uses the same convention as deleteResponse: a non-empty body is an error to display, and an
     * empty body means the beneficiary was deleted on the server.
     */
    private void deleteBeneficiaryResponse(SyberAppResults sar) {
        String response = sar.getJsonResults();
        try {
            try {
                if (response != null && !response.isEmpty()) {
                    JSONObject responseObject = new JSONObject(response);
                    if (SuperApplication.get().getLanguage() == 0) {
                        HelperFunctions.showResponseAlert(CardsManagement.this, responseObject.getString("errorMessageEn") + " ( " + responseObject.getString("errorCode") + " )");
                    }else {
                        HelperFunctions.showResponseAlert(CardsManagement.this, responseObject.getString("errorMessageAr") + " ( " + responseObject.getString("errorCode") + " )");
                    }

                } else {
                    DBConnection db = new DBConnection(this);
                    db.open();
                    // The server id string is parsed to int here. If it is not numeric, the
                    // exception is logged and the local row stays.
                    db.delete_beneficiary_card(Integer.parseInt(beneficiaryCardId));
                    db.close();
                    showAllPan();

                }
            }catch (Exception error) {
                Timber.e(error, error.getMessage(), new Object[0]);
            }
        }catch (Exception error) {
            Timber.e(error, error.getMessage(), new Object[0]);
        }
    }

    /**
     * Rebuilds both lists from the user stored in the local database. Any exception stops the
     * rebuild at that point and is logged, and the connection is closed in finally either way.
     */
    private void showAllPan () {

        DBConnection db = null;

        try {
            db = new DBConnection(this);
            db.open();

            // load all the primary cards
            User user = db.getUserData();
            cards = null;
            cards = user.getCards();
            aList.clear();
            bList.clear();

            int input = 0;

            // Every array is sized from user.getCards(), the same list held in cards, so one index
            // covers all of them.
            name = new String[user.getCards().size()];
            number = new String[user.getCards().size()];
            IDs = new String[user.getCards().size()];
            checkedItem = new Boolean[user.getCards().size()];
            cardType = new String [user.getCards().size()];

            String[] bankLogo = new String[user.getCards().size()];
            int[] icons = new int[user.getCards().size()];
            Integer[] defaultIcons = new Integer[user.getCards().size()];

            // The first pass copies card fields into the shared arrays. checkedItem is reset to
            // false, so the conversion dialog starts with nothing ticked after each refresh.
            for(; input < cards.size(); input++){

                Card card = cards.get(input);
                IDs[input] = String.valueOf(card.getId());
                name[input] = card.getName();
                number[input] = card.getPAN();
                cardType [input] = card.getIsVirtual();
                checkedItem[input] = false;
                bankLogo[input] = card.getBankLogo();

                // The default card gets the default icon and every other card gets the star icon,
                // both looked up by resource name.
                if(card.getIsDefault()){
                    defaultIcons[input] = getResources().getIdentifier("drawable/umer_default_icon", null, getPackageName());
                } else {
                    defaultIcons[input] = getResources().getIdentifier("drawable/umer_star_icon", null, getPackageName());
                }

            }

            // The second pass turns each stored logo name into a drawable id via
            // "drawable/<name>". getIdentifier returns 0 when no such drawable exists. The "" +
            // concatenation writes a null field as "null".
            for (input = 0; input < cards.size(); input++) {
                final HashMap<String, String> nickName = new HashMap<>();
                nickName.put("name", "" + name[input]);
                nickName.put("number", "" + number[input]);
                final String bankLogoString = "drawable/" + bankLogo[input];
                icons[input] = getResources().getIdentifier(bankLogoString, null, getPackageName());
                nickName.put("imageResource", "" + icons[input]);
                nickName.put("defaultImageResource", "" + defaultIcons[input]);
                aList.add(nickName);
            }

            // Row order follows the arrays, which follow cards, so the click handler can use
            // position as an index into cards.
            EntitiesCustomList adapter = new EntitiesCustomList(CardsManagement.this, name, number, "primary", icons);
            try {
                list.setAdapter(adapter);

                // The swipe detector sees each touch first, and a click that ended a swipe is
                // ignored rather than opening the editor.
                final SwipeDetector swipeDetector = new SwipeDetector();
                list.setOnTouchListener(swipeDetector);

                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (!swipeDetector.swipeDetected()) {
                        // Passes every field of the primary card to EditCard as extras.
                        Card card = cards.get(position);
                        Intent i = new Intent(CardsManagement.this, EditCard.class);
                        i.putExtra("id", card.getId());
                        i.putExtra("is_default", card.getIsDefault());
                        i.putExtra("last_balance", card.getLastBalance());
                        i.putExtra("name", card.getName());
                        i.putExtra("bank_logo", card.getBankLogo());
                        i.putExtra("exp_date", card.getExpDate());
                        i.putExtra("pan", card.getPAN());
                        i.putExtra("is_virtual", card.getIsVirtual());
                        startActivity(i);
                        }
                });
            }catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }

            /*---------------------beneficiary cards start show-----------------------------*/

            beneficiaryCards = null;
            // Beneficiary cards go through the same two passes, using arrays local to this method.
            beneficiaryCards = user.getBeneficiaryCards();

            String[] ben_name, ben_pan, ben_bankLogo;
            int[] ben_icons;
            Integer[] ben_defaultIcons;
            ben_name = new String[user.getBeneficiaryCards().size()];
            ben_pan = new String[user.getBeneficiaryCards().size()];
            ben_bankLogo = new String[user.getBeneficiaryCards().size()];
            ben_icons = new int[user.getBeneficiaryCards().size()];
            ben_defaultIcons = new Integer[user.getBeneficiaryCards().size()];

            for (int i = 0; i < beneficiaryCards.size(); i++) {
                BeneficiaryCard card = beneficiaryCards.get(i);
                ben_name[i] = card.getName();
                ben_pan[i] = card.getPAN();
                ben_bankLogo[i] = card.getBankLogo();

                // Beneficiary rows always use the star icon as their default image.
                String defaultBankLogoString = "drawable/umer_star_icon";
                ben_defaultIcons[i] = getResources().getIdentifier(defaultBankLogoString, null, getPackageName());

            }

            for(int i=0; i < beneficiaryCards.size(); i++){
                final HashMap<String, String> nickName2 = new HashMap<>();
                nickName2.put("name", "" + ben_name[i]);
                nickName2.put("number", "" + ben_pan[i]);
                final String bankLogoString = "drawable/" + ben_bankLogo[i];

                ben_icons[i] = getResources().getIdentifier(bankLogoString, null, getPackageName());

                nickName2.put("imageResource", "" + ben_icons[i]);
                nickName2.put("defaultImageResource", "" + ben_defaultIcons[i]);
                bList.add(nickName2);
            }

            EntitiesCustomList ben_adapter = new EntitiesCustomList(CardsManagement.this, ben_name, ben_pan, "beneficiary",ben_icons);
            try {
                benList.setAdapter(ben_adapter);

                final SwipeDetector swipeDetector = new SwipeDetector();
                benList.setOnTouchListener(swipeDetector);

                // Beneficiary clicks open the same EditCard screen but pass only id, name,
                // bank_logo and pan.
                benList.setOnItemClickListener((parent, view, position, id) -> {
                    if (!swipeDetector.swipeDetected()) {
                        BeneficiaryCard ben_card = beneficiaryCards.get(position);
                        Intent i = new Intent(CardsManagement.this, EditCard.class);
                        i.putExtra("id", ben_card.getId());
                        i.putExtra("name", ben_card.getName());
                        i.putExtra("bank_logo", ben_card.getBankLogo());
                        i.putExtra("pan", ben_card.getPAN());
                        startActivity(i);
                    }
                });
            }catch (Exception e) {
                Timber.e(e, e.getMessage(), new Object[0]);
            }


            // Only the primary list's emptiness is checked here. onResume hid the message before
            // this call, so it reappears only when there are no primary cards.
            if ( aList.isEmpty()){
                noEntities.setVisibility(View.VISIBLE);
                noEntities.setText(getString(R.string.no_entities_primary_cards));
            }
        }
        catch (Exception e){
            Timber.e(e, e.getMessage(), new Object[0]);
        }finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Builds {"pan": ..., "aliasName": ...} as the add beneficiary body, and returns null if
     * building fails.
     */
    private String getAddBeneficiaryJSONRequest(String pan, String alias) {
        JSONObject json;
        String jsonRequest = null;
        try {
            json = new JSONObject();
            json.put("pan", pan);
            json.put("aliasName", alias);
            jsonRequest = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    /**
     * Returns an empty object, "{}", as the body for both DELETE requests.
     */
    private String getDeletePartialJSONRequest() {
        JSONObject json;
        String jsonRequest = null;
        try {
            json = new JSONObject();
            jsonRequest = json.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        }
        return jsonRequest;
    }

    public static String getBeneficiaryURL() {
        return API_URL.ADD_BENEFICIARY_CARD;
    }

    public static String getDeleteBeneficiaryURL() {
        return API_URL.DELETE_BENEFICIARY_CARD;
    }

    public static String getDeleteURL() {
        return API_URL.DELETE_CARD;
    }

    /**
     * The card id is appended directly to the base URL: id 42 gives DELETE_CARD + "42". With no
     * network, an alert is shown and no request is sent.
     */
    private void callDeleteService(String cardId) {
        if (HelperFunctions.isNetworkAvailable()) {
            Intent service = new Intent(CardsManagement.this, JSONExchange.class);
            service.putExtra("url", getDeleteURL().concat(cardId));
            service.putExtra("json_request", getDeletePartialJSONRequest());
            service.putExtra("return_intent", DELETE_RETURN_INTENT);
            service.putExtra("http_method", "DELETE");
            startService(service);
            isRequestSent = true;
        } else {
            HelperFunctions.showResponseAlert(CardsManagement.this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Starts the add beneficiary request with no network check and no http_method extra, which
     * leaves the method to JSONExchange. The reply arrives as RETURN_INTENT_ADDBENEFICIARY_CARD.
     */
    private void callAddBeneficiary(String pan, String alias) {
        Intent addBeneficiaryService = new Intent(CardsManagement.this, JSONExchange.class);
        addBeneficiaryService.putExtra("url", getBeneficiaryURL());
        addBeneficiaryService.putExtra("json_request", getAddBeneficiaryJSONRequest(pan, alias));
        addBeneficiaryService.putExtra("return_intent", RETURN_INTENT_ADDBENEFICIARY_CARD);
        startService(addBeneficiaryService);
        isRequestSent = true;
    }

    /**
     * Same as callDeleteService but with the beneficiary URL and return action. The id is appended
     * to the URL as is.
     */
    private void callDeleteBeneficiary(String beneficiaryCardId) {
        if (HelperFunctions.isNetworkAvailable()) {
            Log.d("delete", beneficiaryCardId);
            Intent service = new Intent(CardsManagement.this, JSONExchange.class);
            service.putExtra("url", getDeleteBeneficiaryURL().concat(beneficiaryCardId));
            service.putExtra("json_request", getDeletePartialJSONRequest());
            service.putExtra("return_intent", DELETE_BENEFICIARY_RETURN_INTENT);
            service.putExtra("http_method", "DELETE");
            startService(service);
            isRequestSent = true;
        } else {
            HelperFunctions.showResponseAlert(CardsManagement.this, getResources().getString(R.string.No_InterntConnection));
        }
    }

    /**
     * Handles the add beneficiary reply, where success means the JSON has no errorCode key. A null
     * or unparseable reply throws, is logged, and nothing further happens.
     */
    private void showResults(SyberAppResults sar){

        String response = sar.getJsonResults();
        try {

            JSONObject json = new JSONObject(response);
            if (!json.has("errorCode")) {
                // On success, the primary card delete is started first, with the id saved when the
                // dialog was confirmed. Its reply is handled later in deleteResponse.
                callDeleteService(String.valueOf(primaryCardId));
                DBConnection db = new DBConnection(CardsManagement.this);
                db.open();
                String bankLogoPrefix, bankLogo;
                bankLogoPrefix = String.valueOf(pan);
                bankLogo = bankLogo(bankLogoPrefix);
                // Falls back to a generic card list drawable name when no bank prefix matches the
                // pan.
                if (bankLogo(bankLogoPrefix).isEmpty() ){
                    bankLogo = "umer_card_list";
                }
                // This server id is what deleteResponse uses for the rollback and what
                // deleteBeneficiaryResponse removes locally.
                beneficiaryCardId = json.getString("id");
                db.add_beneficiary_card(json.getString("id"), alias,pan , bankLogo);
                db.close();
            }else {
                if (SuperApplication.get().getLanguage() == 0) {
                    HelperFunctions.showResponseAlert(this, json.getString("errorMessageEn") + " ( " + json.getString("errorCode") + " )");
                }else {
                    HelperFunctions.showResponseAlert(this, json.getString("errorMessageAr") + " ( " + json.getString("errorCode") + " )");
                }
            }
        }
        catch (Exception e){
            Timber.e(e, e.getMessage(), new Object[0]);
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        isResultsReceived = true;
        if (RETURN_INTENT_ADDBENEFICIARY_CARD.equals(intent.getAction())) {
            SyberAppResults syberAppResults = intent.getParcelableExtra("syberapp_results");
            showResults(syberAppResults);
        }

        if (DELETE_RETURN_INTENT.equals(intent.getAction())) {
            SyberAppResults sar = intent.getParcelableExtra("syberapp_results");
            deleteResponse(sar);
        }
        if (DELETE_BENEFICIARY_RETURN_INTENT.equals(intent.getAction())) {
            SyberAppResults sar = intent.getParcelableExtra("syberapp_results");
            deleteBeneficiaryResponse(sar);
        }
    }

    @Override
    public void onResume() {
        SuperApplication sa = SuperApplication.get();
        if (sa.isAppInBackground()) {
            sa.setAppInBackground(false);
            Intent intent = new Intent(CardsManagement.this, Confirm_AppLock.class);
            startActivity(intent);
        } else {
            // Hides any stale empty message before the rebuild, since showAllPan only ever makes
            // it visible.
            noEntities.setVisibility(View.GONE);
            showAllPan();
        }
        super.onResume();
    }
}
