/*
 * Reads saved beneficiary cards, own cards, meters, mobile wallets, phones and reminders from
 * DBConnection and turns each set into a list of string maps, then shows those maps in AlertDialog
 * pickers that write the chosen entry back into an input field. Every get method opens a
 * DBConnection, reads one table, closes it, copies fields into parallel arrays, and for own cards,
 * meters, wallets and phones moves the entry flagged as default into row 0. Most load methods call
 * those getters with null fields, bind the maps to list rows with SimpleAdapter using keys such as
 * "name" and "number", and show a HelperFunctions empty alert when nothing was found.
 */
package com.solbenix.utilities.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.ex.chips.RecipientEditTextView;
import com.google.android.material.tabs.TabLayout;
import com.solbenix.services.DBConnection;
import com.solbenix.services.Reminder;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.beans.BeneficiaryCard;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.beans.PhoneWallet;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods and one constant, so it keeps no state between calls, and each call
 * reads the database afresh.
 */
public class GetEntities {
    public static final int REQUEST_CODE = 99;

    /**
     * Returns one map per stored beneficiary card with keys "name", "number",
     * "imageResourceDefault" and "imageResource". No row is treated as default here, so rows keep
     * the order the DB call returns.
     */
    public static List<HashMap<String, String>> getBeneficiaryPANs(Context context, EditText pan) {
        List<HashMap<String, String>> beneficiaryPANs = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<BeneficiaryCard> beneficiaryCards = databaseConnector.getUserBeneficiaryCardsfromDB();
        databaseConnector.close();
        // A null result from the DB skips all the copying and leaves the empty list to be returned
        // rather than null, which callers rely on when they call isEmpty or addAll.
        if (beneficiaryCards != null) {
            int rowCount = beneficiaryCards.size() + 1;
            String cardNo[] = new String[rowCount];
            String cardCardHolderName[] = new String[rowCount];
            String cardBankLogo[] = new String[rowCount];
            int bankLogo[] = new int[rowCount];
            int defaultIcon[] = new int[rowCount];
            for (int i = 0; i < rowCount - 1; i++) {
                BeneficiaryCard beneficiaryCard = beneficiaryCards.get(i);
                cardCardHolderName[i] = beneficiaryCard.getName();
                cardNo[i] = beneficiaryCard.getPAN();
                cardBankLogo[i] = beneficiaryCard.getBankLogo();
            }
            for (int i = 0; i < beneficiaryCards.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", new StringBuilder().append("").append(cardCardHolderName[i]).toString());
                map.put("number", new StringBuilder().append("").append(cardNo[i]).toString());
                String bankLogoPath = "drawable/" + cardBankLogo[i];
                // getIdentifier looks the "drawable/<logo>" name up in this app's package and
                // returns 0 when no such drawable exists, so an unknown logo name ends up stored
                // as the string "0".
                bankLogo[i] = context.getResources().getIdentifier(bankLogoPath, null, context.getPackageName());
                // Nothing in this method writes defaultIcon, so every beneficiary row stores "0"
                // under "imageResourceDefault", the same value getIdentifier uses for a missing
                // resource.
                map.put("imageResourceDefault", new StringBuilder().append("").append(defaultIcon[i]).toString());
                map.put("imageResource", "" + bankLogo[i]);
                beneficiaryPANs.add(map);
            }
        }
        return beneficiaryPANs;
    }

    /**
     * Returns one map per stored meter with "name", "number" and "imageResourceDefault", with the
     * default meter moved to the first row. When meenNo is non-null it is also filled with the
     * default meter's number; the load methods pass null, so only the list is built.
     */
    public static List<HashMap<String, String>> getMeters(Context context, EditText meenNo) {
        List<HashMap<String, String>> metersList = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<Meter> meters = databaseConnector.getUserMetersFromDB();
        databaseConnector.close();
        if (meters != null) {
            int rowCount = meters.size() + 1;
            String meterName[] = new String[rowCount];
            String meterNo[] = new String[rowCount];
            int defaultIcon[] = new int[rowCount];
            for (int i = 0; i < rowCount - 1; i++) {
                Meter m = meters.get(i);
                meterName[i] = m.getName();
                meterNo[i] = m.getMeterNo();
                // Move the default meter to the first row
                if (m.getIsDefault()) {
                    // Swap with row 0: slot 0 already holds the first meter's data (for i == 0 it
                    // is the meter just stored), so those values move to slot i and the default
                    // meter takes slot 0. Example: meters A, B (default), C are copied as A, then
                    // at i = 1 slot 1 gets A and slot 0 gets B, and C fills slot 2 on the next
                    // pass, giving B, A, C.
                    if (meterNo[0] != null) {
                        meterName[i] = meterName[0];
                        meterNo[i] = meterNo[0];
                        if (meenNo != null)
                            meenNo.setText(meterNo[i]);
                    }
                    meterName[0] = m.getName();
                    meterNo[0] = m.getMeterNo();
                    if (meenNo != null)
                        meenNo.setText(meterNo[0]);
                    // Only slot 0 gets the check-mark drawable id; the other slots keep the int
                    // array's initial 0. Because the icon is written after the swap, it follows
                    // the default meter, not that meter's original position.
                    defaultIcon[0] = context.getResources().getIdentifier("drawable/" + "umer_green_check", null, context.getPackageName());
                }
            }
            // StringBuilder.append of a null String writes the text "null", so a meter stored with
            // no name or number shows that word rather than an empty cell.
            for (int i = 0; i < meters.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", new StringBuilder().append("").append(meterName[i]).toString());
                map.put("number", new StringBuilder().append("").append(meterNo[i]).toString());
                map.put("imageResourceDefault", new StringBuilder().append("").append(defaultIcon[i]).toString());
                metersList.add(map);
            }
        }
        return metersList;
    }

    /**
     * Returns one map per stored wallet with only "name" and "number", with the default wallet
     * moved to row 0. When walletNo is non-null, the default wallet's number is written into that
     * field.
     */
    public static List<HashMap<String, String>> getMobileWallets(Context context, EditText walletNo) {
        List<HashMap<String, String>> mobileWalletsList = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<PhoneWallet> phoneWallets = databaseConnector.getUserWalletsFromDB();
        databaseConnector.close();
        if (phoneWallets != null) {
            int rowCount = phoneWallets.size() + 1;
            String phoneName[] = new String[rowCount];
            String phoneWallet[] = new String[rowCount];
            for (int i = 0; i < rowCount - 1; i++) {
                PhoneWallet p = phoneWallets.get(i);
                phoneName[i] = p.getName();
                phoneWallet[i] = p.getPhoneNo();
                // Move the default wallet to the first row
                if (p.getIsDefault()) {
                    // For i == 0 the default wallet already sits in slot 0, so the copy is
                    // skipped; for later i the wallet stored at slot 0 moves down into slot i
                    // before slot 0 is overwritten. Example: wallets X, Y, Z with Z default end up
                    // as Z, Y, X.
                    if (i != 0) {
                        phoneName[i] = phoneName[0];
                        phoneWallet[i] = phoneWallet[0];
                    }
                    phoneName[0] = p.getName();
                    phoneWallet[0] = p.getPhoneNo();
                    if (walletNo != null)
                        walletNo.setText(phoneWallet[0]);
                }
            }
            // By now the first loop has filled every slot below phoneWallets.size(), so this loop
            // reads one finished row per wallet, in the swapped order.
            for (int i = 0; i < phoneWallets.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", new StringBuilder().append("").append(phoneName[i]).toString());
                map.put("number", new StringBuilder().append("").append(phoneWallet[i]).toString());
                mobileWalletsList.add(map);
            }
        }
        return mobileWalletsList;
    }

    /**
     * Returns one map per own card with "name", "number", "imageResourceDefault", "imageResource"
     * and "expDate", with the default card first. When pan is non-null, the default card's number
     * and expiry are also written into pan and expDate.
     */
    public static List<HashMap<String, String>> getPANs(Context context, EditText pan,
                                                        EditText expDate) {
        List<HashMap<String, String>> mainCardsList = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<Card> mainCards = databaseConnector.getUserCardsfromDB();
        databaseConnector.close();
        if (mainCards != null) {
            int rowCount = mainCards.size() + 1;
            String cardName[] = new String[rowCount];
            String cardCardNo[] = new String[rowCount];
            String cardBankLogo[] = new String[rowCount];
            String cardExpDate[] = new String[rowCount];
            int bankLogo[] = new int[rowCount];
            int defaultIcon[] = new int[rowCount];

            for (int i = 0; i < rowCount - 1; i++) {
                Card card = mainCards.get(i);
                cardName[i] = card.getName();
                cardCardNo[i] = card.getPAN();
                cardBankLogo[i] = card.getBankLogo();
                cardExpDate[i] = card.getExpDate();
                // Move the default card to the first row
                if (card.getIsDefault()) {
                    // Same swap as in getMeters, applied to all four parallel arrays at once so
                    // that a card's name, number, logo and expiry stay together on one row.
                    if (cardCardNo[0] != null) {
                        cardName[i] = cardName[0];
                        cardCardNo[i] = cardCardNo[0];
                        cardBankLogo[i] = cardBankLogo[0];
                        cardExpDate[i] = cardExpDate[0];
                    }
                    cardName[0] = card.getName();
                    cardCardNo[0] = card.getPAN();
                    cardBankLogo[0] = card.getBankLogo();
                    cardExpDate[0] = card.getExpDate();
                    // Only pan is null-checked, so a caller that passes a pan must also pass a
                    // non-null expDate.
                    if (pan != null) {
                        pan.setText(cardCardNo[0]);
                        expDate.setText(cardExpDate[0]);
                    }
                    defaultIcon[0] = context.getResources().getIdentifier("drawable/" + "umer_green_check", null, context.getPackageName());
                }
            }
            // Logo names are resolved to ids only here, after the swap, so each row's bank logo id
            // matches the card that ended up in that row.
            for (int i = 0; i < mainCards.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", new StringBuilder().append("").append(cardName[i]).toString());
                map.put("number", new StringBuilder().append("").append(cardCardNo[i]).toString());
                String bankLogoPath = "drawable/" + cardBankLogo[i];
                bankLogo[i] = context.getResources().getIdentifier(bankLogoPath, null, context.getPackageName());
                map.put("imageResourceDefault", new StringBuilder().append("").append(defaultIcon[i]).toString());
                map.put("imageResource", "" + bankLogo[i]);
                map.put("expDate", new StringBuilder().append("").append(cardExpDate[i]).toString());
                mainCardsList.add(map);
            }

        }
        return mainCardsList;
    }

    /**
     * Returns one map per stored phone with "name", "number", "imageResourceDefault" and
     * "operatorLogo", with the default phone moved to row 0. When phone is non-null, the default
     * phone's number is written into that field.
     */
    public static List<HashMap<String, String>> getPhones(Context context, EditText phone) {
        List<HashMap<String, String>> phonesList = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<Phone> Phones = databaseConnector.getUserPhonesFromDB();
        databaseConnector.close();
        if (Phones != null) {

            int rowCount = Phones.size() + 1;
            String phoneName[] = new String[rowCount];
            String phoneNo[] = new String[rowCount];
            String phoneOPerator[] = new String[rowCount];
            Integer operatorLogo[] = new Integer[rowCount];
            int defaultIcon[] = new int[rowCount];
            for (int i = 0; i < rowCount - 1; i++) {
                Phone p = Phones.get(i);
                phoneName[i] = p.getName();
                phoneNo[i] = p.getPhoneNo();
                // The operator code is turned into a drawable name by
                // HelperFunctions.getOperatorLogo; that name is resolved to a resource id in the
                // second loop.
                phoneOPerator[i] = HelperFunctions.getOperatorLogo(p.getPhoneOprt());

                // Move the default phone to the first row
                if (p.getIsDefault()) {
                    // Same index-based swap as in getMobileWallets. The setText with the displaced
                    // number is overwritten straight away by the setText below, so the field ends
                    // up holding the default phone's number.
                    if (i != 0) {
                        phoneName[i] = phoneName[0];
                        phoneNo[i] = phoneNo[0];
                        phoneOPerator[i] = phoneOPerator[0];
                        if (phone != null)
                            phone.setText(phoneNo[i]);
                    }
                    phoneName[0] = p.getName();
                    phoneNo[0] = p.getPhoneNo();
                    phoneOPerator[0] = HelperFunctions.getOperatorLogo(p.getPhoneOprt());
                    if (phone != null)
                        phone.setText(phoneNo[0]);
                    defaultIcon[0] = context.getResources().getIdentifier("drawable/" + "umer_green_check", null, context.getPackageName());
                }
            }
            for (int i = 0; i < Phones.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", new StringBuilder().append("").append(phoneName[i]).toString());
                map.put("number", new StringBuilder().append("").append(phoneNo[i]).toString());
                String logoPath = "drawable/" + phoneOPerator[i];
                map.put("imageResourceDefault", new StringBuilder().append("").append(defaultIcon[i]).toString());
                // The same 0-for-missing rule applies as for bank logos; the operator logo id is
                // held in an Integer array and written out as its decimal string.
                operatorLogo[i] = context.getResources().getIdentifier(logoPath, null, context.getPackageName());
                map.put("operatorLogo", new StringBuilder().append("").append(operatorLogo[i]).toString());
                phonesList.add(map);
            }

        }
        return phonesList;
    }

    /**
     * Returns one map per stored reminder with keys "id", "title", "date", "time", "repeat",
     * "repeat_no", "repeat_type" and "active". No default row is chosen, so the list keeps the
     * order the DB call returns.
     */
    public static List<HashMap<String, String>> getReminders(Context context, EditText amount, EditText date) {
        List<HashMap<String, String>> remindersList = new ArrayList<>();
        DBConnection databaseConnector = new DBConnection(context);
        databaseConnector.open();
        List<Reminder> reminders = databaseConnector.getReminderfromDB();
        databaseConnector.close();
        if (reminders != null) {

            int rowCount = reminders.size() + 1;
            Integer id[] = new Integer[rowCount];
            Integer serviceId[] = new Integer[rowCount];
            String _amount[] = new String[rowCount];
            String phone[] = new String[rowCount];
            String identifier[] = new String[rowCount];
            String title[] = new String[rowCount];
            String _date[] = new String[rowCount];
            String time[] = new String[rowCount];
            String repeat[] = new String[rowCount];
            String repeat_no[] = new String[rowCount];
            String repeat_type[] = new String[rowCount];
            String active[] = new String[rowCount];
            // Copies each Reminder field into its own array, using one slot per reminder at the
            // same index.
            for (int i = 0; i < rowCount - 1; i++) {
                Reminder r = reminders.get(i);
                id[i] = r.getId();
                serviceId[i] = r.getServiceId();
                _amount[i] = r.getAmount();
                phone[i] = r.getPhone();
                identifier[i] = r.getIdentifier();
                title[i] = r.getTitle();
                _date[i] = r.getDate();
                time[i] = r.getTime();
                repeat[i] = r.getRepeat();
                repeat_no[i] = r.getRepeat_no();
                repeat_type[i] = r.getRepeatType();
                active[i] = r.getActive();
            }
            // id is an Integer, so a null id becomes the text "null" just as null strings do; code
            // that parses "id" back into a number has to expect that text.
            for (int i = 0; i < reminders.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", new StringBuilder().append("").append(id[i]).toString());
                map.put("title", new StringBuilder().append("").append(title[i]).toString());
                map.put("date", new StringBuilder().append("").append(_date[i]).toString());
                map.put("time", new StringBuilder().append("").append(time[i]).toString());
                map.put("repeat", new StringBuilder().append("").append(repeat[i]).toString());
                map.put("repeat_no", new StringBuilder().append("").append(repeat_no[i]).toString());
                map.put("repeat_type", new StringBuilder().append("").append(repeat_type[i]).toString());
                map.put("active", new StringBuilder().append("").append(active[i]).toString());
                remindersList.add(map);
            }

        }
        return remindersList;
    }

    /**
     * Shows a dialog with a TabLayout whose tab 0 lists beneficiary cards and tab 1 the user's own
     * cards, both read once up front. A tap writes the row's number into pan and, when there is
     * one, its expiry into expDate. pan must be non-null because it is cleared unconditionally.
     */
    public static void loadAllCards(final Activity activity, final EditText pan, final EditText expDate) {
        // Both getters receive null fields, so loading the lists never prefills pan or expDate.
        // The lists are final so that the tab listener can reuse them without a second DB read.
        final List<HashMap<String, String>> primaryCardsList = GetEntities.getPANs(activity, null, null);
        final List<HashMap<String, String>> beneficiaryPANs = GetEntities.getBeneficiaryPANs(activity, null);
        String[] from = {"name", "number", "imageResource", "imageResourceDefault"};
        // from and to are matched by index: "name" fills R.id.name, "number" fills R.id.number,
        // "imageResource" fills the bank logo view and "imageResourceDefault" fills the
        // default-card icon.
        int[] to = {R.id.name, R.id.number, R.id.bankLogo, R.id.default_icon_card};
        final SimpleAdapter beneficiaryAdapter = new SimpleAdapter(activity, beneficiaryPANs, R.layout.view_card_popup, from, to);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog alert = builder.create();
            // Get the custom alert from XML
            LayoutInflater li = activity.getLayoutInflater();
            View dialogView = li.inflate(R.layout.all_cards_dialog, null);
            alert.setView(dialogView);
            // Get the array list and populate the list-view
            final ListView listView = (ListView) dialogView.findViewById(R.id.list);


            listView.setAdapter(beneficiaryAdapter);
            // setCardList sets the same adapter again, installs a click handler bound to
            // beneficiaryPANs and shows the dialog, so the first list and its click behaviour
            // match tab 0.
            setCardList(activity, beneficiaryAdapter, alert, listView, pan, expDate, beneficiaryPANs);
            alert.show();
            // The tab bar is looked up through the dialog after show, when the dialog's view
            // hierarchy holding dialogView exists.
            TabLayout cardTabs = alert.findViewById(R.id.cardType);
            // Clears any number left in pan from before the dialog opened.
            pan.setText("");
            // Tab 0 is selected before the listener is added, so this selection does not call
            // onTabSelected and the beneficiary list set above stays in place.
            cardTabs.getTabAt(0).select();

            TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Each case rebuilds an adapter over the matching list and calls setCardList
                    // again. That replaces the click handler, so a tapped position indexes the
                    // list now on screen; otherwise a tap on tab 1 would read from
                    // beneficiaryPANs.
                    switch (tab.getPosition()) {
                        case 0:
                            Log.d("TAB:", "beneficiaryAdapter");
                            final SimpleAdapter beneficiaryAdapter = new SimpleAdapter(activity, beneficiaryPANs, R.layout.view_card_popup, from, to);
                            listView.setAdapter(beneficiaryAdapter);
                            setCardList(activity, beneficiaryAdapter, alert, listView, pan, expDate, beneficiaryPANs);
                            break;
                        case 1:
                            Log.d("TAB:", "primaryAdapter");
                            final SimpleAdapter primaryAdapter = new SimpleAdapter(activity, primaryCardsList, R.layout.view_card_popup, from, to);
                            listView.setAdapter(primaryAdapter);
                            setCardList(activity, primaryAdapter, alert, listView, pan, expDate, primaryCardsList);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            cardTabs.addOnTabSelectedListener(onTabSelectedListener);
        } catch (Exception ex) {
            // Any exception while building or showing the dialog is only logged, so the picker
            // does not appear and the caller is not told.
            Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * Binds loadedAdapter to loadedList, shows alert and sets the click handler. cardsList must be
     * the same list loadedAdapter was built from, because the handler uses the tapped position as
     * an index into it.
     */
    public static void setCardList(final Activity activity, final SimpleAdapter loadedAdapter, final AlertDialog alert, final ListView loadedList, final EditText pan, final EditText expDate, final List<HashMap<String, String>> cardsList) {
        loadedList.setAdapter(loadedAdapter);
        alert.show();
        loadedList.setOnItemClickListener((parent, view1, position, id) -> {
            // The toast text is the you_have_chosen string with the row's name appended directly;
            // no separator is added here.
            Toast.makeText(activity, activity.getResources().getString(R.string.you_have_chosen) + cardsList.get(position).get("name"), Toast.LENGTH_LONG).show();
            pan.setText(cardsList.get(position).get("number"));
            // Beneficiary rows have no "expDate" key, so for them get returns null, and that null
            // is what is passed to setText.
            if (expDate != null) {
                expDate.setText(cardsList.get(position).get("expDate"));
            }
            alert.dismiss();
        });
    }

    /**
     * Shows one list with the beneficiary cards followed by the user's own cards; a tap writes
     * only the number into pan, never an expiry. If there are no cards of either kind, it shows
     * the empty-cards alert instead.
     */
    public static void loadBeneficiaryCards(final Activity activity, final EditText pan) {
        final List<HashMap<String, String>> beneficiaryPANs = GetEntities.getBeneficiaryPANs(activity, null);
        // getBeneficiaryPANs returns a new ArrayList, so appending to it is allowed. Beneficiary
        // rows come first, so any position below the beneficiary count is a beneficiary card.
        beneficiaryPANs.addAll(GetEntities.getPANs(activity, null, null));
        if (!beneficiaryPANs.isEmpty()) {
            String[] from = {"name", "number", "imageResource", "imageResourceDefault"};
            int[] to = {R.id.name, R.id.number, R.id.bankLogo, R.id.default_icon_card};
            final SimpleAdapter beneficiaryAdapter = new SimpleAdapter(activity, beneficiaryPANs, R.layout.view_card_popup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Get the custom alert from XML
                final AlertDialog alert = builder.create();
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.cards_dialog, null);
                // Get the array list and populate the list-view
                alert.setView(dialogView);
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(beneficiaryAdapter);
                alert.show();

                // The handler indexes beneficiaryPANs, the same combined list the adapter shows,
                // so positions still match after the own cards were appended.
                listView.setOnItemClickListener((parent, view1, position, id) -> {
                    Toast.makeText(activity, activity.getResources().getString(R.string.you_have_chosen) + beneficiaryPANs.get(position).get("name"), Toast.LENGTH_LONG).show();
                    pan.setText(beneficiaryPANs.get(position).get("number"));
                    alert.dismiss();
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            // The third argument, 1, is passed through to HelperFunctions.showEmptyEntitiesAlert;
            // loadCards and loadContacts pass the same value, while the meter, wallet and phone
            // pickers pass 3, 4 and 2.
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_cards_message), 1);
        }
    }

    /**
     * Shows only the user's own cards, with the default card first. A tap writes the card's number
     * into pan and, if expDate is non-null, its expiry into expDate. An empty list shows the
     * empty-cards alert.
     */
    public static void loadCards(final Activity activity, final EditText pan, final EditText expDate) {

        final List<HashMap<String, String>> cardsList = GetEntities.getPANs(activity, null, null);
        if ((cardsList != null) && !cardsList.isEmpty()) {
            String[] from = {"name", "number", "imageResource", "imageResourceDefault"};
            int[] to = {R.id.name, R.id.number, R.id.bankLogo, R.id.default_icon_card};
            final SimpleAdapter adapter = new SimpleAdapter(activity, cardsList, R.layout.view_card_popup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog alert = builder.create();
                // Get the custom alert from XML
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.cards_dialog, null);
                alert.setView(dialogView);
                // Get the array list and populate the list-view
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(adapter);
                alert.show();
                // The anonymous listener captures cardsList, the list the adapter was built from,
                // so position maps straight to the tapped card.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.you_have_chosen) + cardsList.get(position).get("name"), Toast.LENGTH_LONG).show();
                        pan.setText(cardsList.get(position).get("number"));
                        if (expDate != null) {
                            expDate.setText(cardsList.get(position).get("expDate"));
                        }
                        alert.dismiss();
                    }
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_cards_message), 1);
        }
    }

    /**
     * Shows the given numbers as a pick list for one contact; a tap passes name and the chosen
     * number to phoneTextView.submitItem. numbers must be non-null, and an empty array shows the
     * empty-phones alert.
     */
    public static void loadContacts(final Activity activity, final RecipientEditTextView phoneTextView, String[] numbers, final String name) {
        final List<HashMap<String, String>> phoneList = new ArrayList<HashMap<String, String>>();
        // This one phone drawable id is stored as "operatorLogo" on every row, so all numbers show
        // the same icon.
        int phone = activity.getResources().getIdentifier("drawable/" + "umer_phone_list", null, activity.getPackageName());
        // A null entry in numbers becomes the text "null" through StringBuilder.append.
        for (int i = 0; i < numbers.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("number", new StringBuilder().append("").append(numbers[i]).toString());
            map.put("operatorLogo", new StringBuilder().append("").append(phone).toString());
            phoneList.add(map);
        }
        if (!phoneList.isEmpty()) {
            String[] from = {"number", "operatorLogo"};
            int[] to = {R.id.number, R.id.operatorLogo};
            SimpleAdapter adapter = new SimpleAdapter(activity, phoneList, R.layout.view_phone_popup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog alert = builder.create();
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.phones_dialog, null);
                // Get the array list and populate the list-view
                alert.setView(dialogView);
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(adapter);
                alert.show();
                listView.setOnItemClickListener((parent, view1, position, id) -> {
                    phoneTextView.submitItem(name, phoneList.get(position).get("number"));
                    alert.dismiss();
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_phones_message), 1);
        }
    }


    /**
     * Shows stored meters with the default meter first and marked by its check icon; a tap writes
     * that row's meter number into meterNo. If no meters are stored, it shows the empty-meters
     * alert with 3.
     */
    public static void loadMeters(final Activity activity, final EditText meterNo) {
        final List<HashMap<String, String>> meterList = GetEntities.getMeters(activity, null);

        if ((meterList != null) && !meterList.isEmpty()) {
            String[] from = {"name", "number", "imageResourceDefault"};
            int[] to = {R.id.name, R.id.number, R.id.default_icon};
            SimpleAdapter adapter;
            adapter = new SimpleAdapter(activity, meterList, R.layout.view_meter_poup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog alert = builder.create();
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.meters_dialog, null);
                // Get the array list and populate the list-view
                alert.setView(dialogView);
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(adapter);
                alert.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {
                        // meterList is the list behind the adapter, so position picks the tapped
                        // meter; the default meter, if any, is at position 0.
                        meterNo.setText(meterList.get(position).get("number"));
                        alert.dismiss();
                    }
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_meters_message), 3);
        }

    }

    /**
     * Shows stored wallets, default first, in the phone row layout; a tap writes the wallet number
     * into phone. If no wallets are stored, it shows the empty-wallets alert.
     */
    public static void loadMobileWallets(final Activity activity, final EditText phone) {
        final List<HashMap<String, String>> mobileWalletsList = GetEntities.getMobileWallets(activity, null);

        if ((mobileWalletsList != null) && !mobileWalletsList.isEmpty()) {

            String[] from = {"name", "number", "imageResource"};
            int[] to = {R.id.name, R.id.number, R.id.bankLogo};
            SimpleAdapter adapter;
            adapter = new SimpleAdapter(activity, mobileWalletsList, R.layout.view_phone_popup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog alert = builder.create();
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.phones_dialog, null);
                // Get the array list and populate the list-view
                alert.setView(dialogView);
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(adapter);
                alert.show();
                listView.setOnItemClickListener((parent, view1, position, id) -> {
                    phone.setText(mobileWalletsList.get(position).get("number"));
                    alert.dismiss();
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_mobilewallets_message), 4);
        }

    }

    /**
     * Shows stored phones, default first, each with its operator logo and the default check icon;
     * a tap writes the number into phone. If no phones are stored, it shows the empty-phones alert
     * with 2.
     */
    public static void loadPhones(final Activity activity, final EditText phone) {
        final List<HashMap<String, String>> phonesList = GetEntities.getPhones(activity, null);
        // Logs the whole list of maps at debug level through Timber, so every stored name and
        // number reaches the log whenever a debug tree is planted.
        Timber.d("loadPhones aList: (%s)", phonesList);
        if ((phonesList != null) && !phonesList.isEmpty()) {

            String[] from = {"name", "number", "operatorLogo", "imageResourceDefault"};
            int[] to = {R.id.name, R.id.number, R.id.operatorLogo, R.id.default_icon};
            SimpleAdapter adapter;
            adapter = new SimpleAdapter(activity, phonesList, R.layout.view_phone_popup, from, to);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final AlertDialog alert = builder.create();
                LayoutInflater li = activity.getLayoutInflater();
                View dialogView = li.inflate(R.layout.phones_dialog, null);
                // Get the array list and populate the list-view
                alert.setView(dialogView);
                final ListView listView = (ListView) dialogView.findViewById(R.id.list);
                listView.setAdapter(adapter);
                alert.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {
                        // setText replaces any text already in the field with the chosen number,
                        // as the other pickers do.
                        phone.setText(phonesList.get(position).get("number"));
                        alert.dismiss();
                    }
                });
            } catch (Exception ex) {
                Timber.e(ex, ex.getMessage());
            }
        } else {
            HelperFunctions.showEmptyEntitiesAlert(activity, activity.getResources().getString(R.string.empty_phones_message), 2);
        }

    }

}
