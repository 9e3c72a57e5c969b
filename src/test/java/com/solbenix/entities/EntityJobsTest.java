/*
 * Exercises the saved cards, beneficiary cards, meters, phones and wallets, and the card iPIN jobs
 * (issue, generate, change), by driving the real screens with AppDriver under Robolectric. Each
 * test registers its own phone number, then checks both what the screen shows and what the backend
 * holds, read through Backend.get().account(phone).lists. The private steps at the bottom chain
 * AppDriver calls; back() reaches into AppDriver's private activities list by reflection to tear
 * down finished screens and bring the one behind to the front. The checksAndErrors test covers the
 * app's own input checks and the error answers the backend returns, each seen as dialog text.
 */
package com.solbenix.entities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.AppDriver;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.entities.CardsManagement;
import com.solbenix.activities.entities.IssueCard;
import com.solbenix.activities.entities.MetersManagement;
import com.solbenix.activities.entities.PhoneWalletsManagement;
import com.solbenix.activities.entities.PhonesManagement;
import com.solbenix.activities.management.Change_iPIN;
import com.solbenix.activities.management.GenerateIPInToken;
import com.solbenix.activities.management.Generate_iPIN;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.createProfile.UpdateProAddCard;
import com.solbenix.activities.management.createProfile.UpdateProGenerateIPInToken;
import com.solbenix.activities.management.createProfile.UpdateProGenerate_iPIN;
import com.solbenix.syberapp.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend;
import stubs.backend.Cards;
import stubs.backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved cards, meters, phones and wallets, and the card iPIN jobs, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class EntityJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the class; the tests share this backend and keep apart through their
        // distinct phone numbers.
        AppDriver.startBackend();
    }

    @Test
    public void manageCards() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912001201", "secret123", "Sara Ahmed", "1234");
        openCards(d);
        addCard(d, "Salary", "6395041234567890", 2029, 6, true); // a card the seed holds no holder for
        addCard(d, "Brother", "6391750100000001", 0, 0, false);
        addCard(d, "Old card", "6392560000000017", 2028, 12, false);
        // Brother was added as a beneficiary, so only Salary and Old card appear on this primary
        // list, in the order they were added.
        assertTrue(screen(d), screen(d).contains("Salary | 6395041234567890 | Old card | 6392560000000017"));

        // Row 0 opens the editor for the first primary card.
        row(d, R.id.cardListView, 0); // edit: the switch's card info first, then the change
        d.type(R.id.edit_card_AliasName, "Salary card");
        d.click(R.id.save);
        assertEquals("Card updated", ShadowToast.getTextOfLatestToast());
        back(d);
        ListView list = d.view(R.id.cardListView);
        // The adapter builds a fresh view for row 1 and its star is clicked, which must move the
        // default flag to Old card.
        list.getAdapter().getView(1, null, list).findViewById(R.id.default_icon_card).performClick(); // the star
        d.settle();
        Map<Integer, JSONObject> cards = saved("0912001201", "cards");
        // The default moved from the renamed Salary card to Old card.
        assertEquals("[Salary card:false, Old card:true]", names(cards, "defaultCard"));

        row(d, R.id.cardListView, 1);
        d.view(R.id.share).performClick();
        // The share goes out through a chooser, so the card number is read from the intent wrapped
        // in EXTRA_INTENT.
        Intent share = Shadows.shadowOf(d.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("6392560000000017", share.getStringExtra(Intent.EXTRA_TEXT));
        // onBackPressed closes the edit screen, and back(d) then brings the list to the front.
        d.current.onBackPressed();
        back(d);

        d.view(R.id.fabChange).performClick(); // convert the second primary card into a beneficiary
        d.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.primaryToBeneficiaryList);
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.radioButton).performClick();
        // The result asserted below shows that only the second choice, Old card, is converted into
        // a beneficiary.
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.radioButton).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
        d.settle();
        // A null flag makes names list the aliases only.
        assertEquals("[Salary card]", names(saved("0912001201", "cards"), null));
        assertEquals("[Brother, Old card]", names(saved("0912001201", "beneficiaryCards"), null));

        row(d, R.id.cardListView, 0);
        d.click(R.id.delete);
        d.dialogOk();
        back(d);
        // With the last primary card deleted, the list shows its empty text and the backend holds
        // no cards.
        assertTrue(screen(d), screen(d).contains("No cards"));
        assertTrue(saved("0912001201", "cards").isEmpty());
    }

    @Test
    public void issueVirtualCard() throws Exception {
        AppDriver d = new AppDriver();
        firstRun(d, "0912001202", "Omar Ali");
        // On the first-run screen this radio switches from adding a card to issuing one; the form
        // is then sent with R.id.save, whereas from CardsManagement it is sent with
        // R.id.continue_button.
        d.click(R.id.radioIssueCard);
        issue(d, "Omar Ali", "0912001202", "2580", R.id.save); // then Home, with BalanceInquiry on top
        assertEquals(1, saved("0912001202", "cards").size());
        d.launch(HomeActivity.class);
        openCards(d);
        d.click(R.id.fabIssue);
        issue(d, "Omar Ali", "0912001202", "3690", R.id.continue_button);
        assertEquals("Card added", ShadowToast.getTextOfLatestToast());
        back(d);
        Map<Integer, JSONObject> cards = saved("0912001202", "cards");
        // The saved alias for the name Omar Ali is Omar_Ali; the first issued card is the default
        // and the second is not.
        assertEquals("[Omar_Ali:true, Omar_Ali:false]", names(cards, "defaultCard"));
        String first = cards.values().iterator().next().getString("pan");
        assertTrue(screen(d), screen(d).contains("Omar_Ali | " + first));
        // The backend keeps 2580, the iPIN chosen when the first card was issued.
        assertEquals("2580", Payments.card(Backend.get(), first, null).getString("pin"));
    }

    @Test
    public void firstRunAddCardThenItsIpin() throws Exception {
        AppDriver d = new AppDriver();
        firstRun(d, "0912001203", "Huda Salih");
        d.type(R.id.add_AliasName, "My card");
        d.type(R.id.add_No, "6395040000000011");
        pickDate(d, R.id.add_expDate, 2030, 3);
        d.view(R.id.add_default).performClick();
        // Saving the first-run card goes straight to generating its iPIN, with the PAN already
        // filled in.
        assertTrue(d.click(R.id.save) instanceof UpdateProGenerate_iPIN);
        assertEquals("6395040000000011", field(d, R.id.txt_pan));
        d.type(R.id.phone, "0933333333");
        assertTrue(d.click(R.id.generate_iPIN_button) instanceof UpdateProGenerateIPInToken);
        // Cards.lastToken reads the code the backend issued for that phone, in place of the SMS.
        newIpin(d, "5555", Cards.lastToken("0933333333"));
        assertTrue(d.current instanceof BalanceInquiry);
        // a payment now takes the new iPIN
        d.click(R.id.continueBalance_button);
        d.type(R.id.txt_card_iPIN, "5555");
        d.click(R.id.pay_button);
        // The balance screen shows 7499.50, so the payment made with the new iPIN 5555 went
        // through.
        assertTrue(screen(d), screen(d).contains("7499.50"));
    }

    @Test
    public void generateIpin() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912001204", "secret123", "Amna Osman", "1234");
        openCards(d);
        // Tab 0 of the cards screen opens Generate_iPIN.
        assertTrue(tab(d, 0) instanceof Generate_iPIN);
        d.type(R.id.txt_pan, "6392560000000017");
        pickDate(d, R.id.ExpDate, 2028, 12);
        d.type(R.id.phone, "0911111111");
        assertTrue(d.click(R.id.generate_iPIN_button) instanceof GenerateIPInToken);
        newIpin(d, "9876", Cards.lastToken("0911111111"));
        // After the token is confirmed the app returns to Home, and the backend now holds 9876 as
        // the card's iPIN.
        assertTrue(d.current instanceof HomeActivity);
        assertEquals("iPIN generated", ShadowToast.getTextOfLatestToast());
        assertEquals("9876", Payments.card(Backend.get(), "6392560000000017", null).getString("pin"));
    }

    @Test
    public void changeIpin() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912001205", "secret123", "Khalid Hassan", "1234");
        openCards(d);
        addCard(d, "Main", "6395041200001205", 2029, 6, true); // a card the switch opens with iPIN 1234
        assertTrue(tab(d, 1) instanceof Change_iPIN);
        // Change_iPIN fills in the PAN of the default card added just before.
        assertEquals("6395041200001205", field(d, R.id.txt_pan)); // the default card
        d.type(R.id.txt_old_pin, "1234");
        d.type(R.id.txt_new_pin, "1357");
        d.type(R.id.txt_confirm_new_pin, "1357");
        d.click(R.id.changeiPIN_button);
        assertEquals("iPIN changed", d.dialogText());
        assertEquals("1357", Payments.card(Backend.get(), "6395041200001205", null).getString("pin"));
    }

    @Test
    public void manageMetersPhonesAndWallets() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912001206", "secret123", "Mona Yousif", "1234");
        d.clickNavigation(R.id.toolbar_notification);
        assertTrue(d.clickText(d.app.getString(R.string.title_meters)) instanceof MetersManagement);
        // Position 0 leaves the operator spinner as it is, since add only sets positions above 0.
        add(d, "Home", "04123456789", 0);
        row(d, R.id.meterListView, 0);
        d.type(R.id.edit_meter_AliasName, "House");
        d.click(R.id.save);
        back(d);
        assertTrue(screen(d), screen(d).contains("House | 04123456789"));

        d.launch(PhonesManagement.class);
        add(d, "Mum", "0912345678", 1);
        add(d, "Dad", "0123456789", 3);
        row(d, R.id.phoneListView, 1);
        d.type(R.id.edit_name, "Father");
        // Father becomes the default phone.
        d.view(R.id.edit_phone_default).performClick();
        d.click(R.id.save);
        back(d);
        d.click(R.id.fab); // Enter in the name field, and again before the reply
        d.type(R.id.add_No, "0911222333");
        d.type(R.id.add_AliasName, "Sister");
        // Two Enter presses must not produce an error dialog, for example from a second save; only
        // one Sister row is saved.
        enter(d, R.id.add_AliasName);
        enter(d, R.id.add_AliasName);
        d.settle();
        assertNull(d.dialogText());
        back(d);
        assertEquals("[Mum:false, Father:true, Sister:false]", names(saved("0912001206", "mobiles"), "defaultMobile"));
        // The second saved phone, Father, was added with spinner position 3 and is stored with
        // operator "sudani".
        assertEquals("sudani", saved("0912001206", "mobiles").values().toArray(new JSONObject[0])[1].getString("operator"));

        d.launch(Generate_iPIN.class); // the phone picker replaces what the field holds
        d.type(R.id.phone, "0912");
        d.view(R.id.arrowdown2).performClick();
        d.idle();
        ListView phones = d.dialog().findViewById(R.id.list);
        // Picking row 0 of the phone dialog replaces the typed "0912" with 0123456789, Father's
        // number.
        phones.performItemClick(phones.getAdapter().getView(0, null, phones), 0, 0);
        assertEquals("0123456789", field(d, R.id.phone));

        d.launch(PhoneWalletsManagement.class);
        // -1 leaves the spinner untouched.
        add(d, "Wallet", "249999888777", -1);
        row(d, R.id.phoneListView, 0);
        d.type(R.id.edit_wallet_name, "My wallet");
        d.click(R.id.save);
        assertEquals("Wallet updated", ShadowToast.getTextOfLatestToast());
        d.view(R.id.share).performClick();
        Intent share = Shadows.shadowOf(d.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("249999888777", share.getStringExtra(Intent.EXTRA_TEXT));
        d.click(R.id.delete);
        d.dialogOk();
        back(d);
        assertTrue(screen(d), screen(d).contains("No wallets"));
        // Only the renamed meter is left, and the wallet list is empty after its delete.
        assertEquals("[House]", names(saved("0912001206", "meters"), null));
        assertTrue(saved("0912001206", "mobileWallets").isEmpty());
    }

    /** The checks these jobs rest on: the app's own, and the stand-in's error answers shown. */
    @Test
    public void checksAndErrors() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912001207", "secret123", "Test Checks", "1234");
        openCards(d);
        d.click(R.id.fabAdd); // a 15-digit card number is refused before sending
        // 15 digits, one short of the lower bound of 16.
        d.type(R.id.add_No, "639330000000001");
        d.view(R.id.radioBeneficiary).performClick();
        d.click(R.id.save);
        assertEquals("The card number must be 16 to 19 digits", d.dialogText());
        d.dialogOk();
        // The beneficiary radio chosen above stays selected, so this card is saved as a
        // beneficiary.
        d.type(R.id.add_No, "6391750100000099"); // a card the switch has no holder for: saved, not editable
        d.type(R.id.add_AliasName, "Unknown");
        d.click(R.id.save);
        back(d);
        ((ViewGroup) ((TabLayout) d.view(R.id.cardsType)).getChildAt(0)).getChildAt(1).performClick(); // beneficiaries
        row(d, R.id.benifiCardListView, 0);
        d.type(R.id.edit_card_AliasName, "Renamed");
        d.click(R.id.save);
        // Renaming needs the holder's details, and the backend answers error 111 for this card, so
        // the alias stays Unknown.
        assertEquals("No card holder is known for this card ( 111 )", d.dialogText());
        assertEquals("[Unknown]", names(saved("0912001207", "beneficiaryCards"), null));
        // A fresh CardsManagement is launched for the iPIN tab checks.
        d.launch(CardsManagement.class);

        // No default card is saved here, so the PAN and expiry are typed by hand.
        tab(d, 1); // a wrong current iPIN
        d.type(R.id.txt_pan, "6395040000000011");
        pickDate(d, R.id.ExpDate, 2030, 3);
        d.type(R.id.txt_old_pin, "0000");
        d.type(R.id.txt_new_pin, "1111");
        d.type(R.id.txt_confirm_new_pin, "1111");
        d.click(R.id.changeiPIN_button);
        assertEquals("Wrong PIN ( 301 )", d.dialogText());

        d.launch(Generate_iPIN.class); // a phone not registered for the card
        d.type(R.id.txt_pan, "6392560000000017");
        pickDate(d, R.id.ExpDate, 2028, 12);
        d.type(R.id.phone, "0912001207");
        d.click(R.id.generate_iPIN_button);
        assertEquals("This phone number is not registered for this card ( 114 )", d.dialogText());

        d.launch(IssueCard.class); // iPINs that differ, then a wrong code
        d.type(R.id.customerName, "Test Checks");
        d.type(R.id.phoneNo, "0912001207");
        d.type(R.id.iPIN, "1234");
        d.type(R.id.iPIN2, "1243");
        d.click(R.id.continue_button);
        assertEquals(d.app.getString(R.string.validation_change_pin_new_pin_confirm_new_pin_not_equal), d.dialogText());
        d.dialogOk();
        d.type(R.id.iPIN, "1234");
        d.type(R.id.iPIN2, "1234");
        d.click(R.id.continue_button);
        assertEquals("Token sent", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is sure to differ from the one really issued: 111111 when
        // that code is 000000, otherwise 000000.
        d.type(R.id.token, "000000".equals(Cards.lastToken("0912001207")) ? "111111" : "000000");
        d.click(R.id.confirm_button);
        assertEquals("The verification code is not correct ( 104 )", d.dialogText());
        // The refused code leaves the account with no cards.
        assertTrue(saved("0912001207", "cards").isEmpty());

        d.launch(MetersManagement.class); // a meter already saved
        add(d, "Shop", "04123456780", 0);
        d.click(R.id.fab);
        d.type(R.id.add_AliasName, "Shop again");
        d.type(R.id.add_No, "04123456780");
        d.click(R.id.save);
        assertEquals("This meter is already saved ( 202 )", d.dialogText());
        // After the duplicate error the add screen stays open.
        assertFalse(d.current.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    private static void openCards(AppDriver d) {
        // The cards screen is reached through the toolbar navigation by its title text.
        d.clickNavigation(R.id.toolbar_notification);
        assertTrue(d.clickText(d.app.getString(R.string.title_cards)) instanceof CardsManagement);
    }

    /** From Login: registers and sets the lock, stopping at the first-run card screen. */
    private static void firstRun(AppDriver d, String phone, String name) {
        d.launch(Login.class);
        d.click(R.id.Registraion);
        d.type(R.id.regUName, name);
        d.type(R.id.regPhone, phone);
        d.type(R.id.regPassword, "secret123");
        d.type(R.id.regPasswordConf, "secret123");
        d.click(R.id.regButton);
        d.dialogOk();
        // Backend.lastToken supplies the registration code that was sent to the phone.
        d.type(R.id.token, Backend.lastToken(phone));
        d.click(R.id.confirm_button);
        d.type(R.id.lock, "1234");
        d.type(R.id.confirmlock, "1234");
        // Setting the lock 1234 ends on the first-run add-card screen.
        assertTrue(d.click(R.id.lock_button) instanceof UpdateProAddCard);
    }

    /** On CardsManagement: AddCard with a primary card (year > 0: its expiry) or a beneficiary, and back. */
    private static void addCard(AppDriver d, String alias, String pan, int year, int month, boolean isDefault) {
        d.click(R.id.fabAdd);
        d.type(R.id.add_AliasName, alias);
        d.type(R.id.add_No, pan);
        // A year above 0 means a primary card with that expiry; 0 adds a beneficiary card with no
        // expiry.
        if (year > 0) {
            pickDate(d, R.id.add_expDate, year, month);
        } else {
            d.view(R.id.radioBeneficiary).performClick();
        }
        if (isDefault) {
            d.view(R.id.add_default).performClick();
        }
        d.click(R.id.save);
        // Each add must end with this toast before the list is brought back.
        assertEquals("Card added", ShadowToast.getTextOfLatestToast());
        back(d);
    }

    /** The virtual card form, then the code "sent by SMS". */
    private static void issue(AppDriver d, String name, String phone, String pin, int send) {
        d.type(R.id.customerName, name);
        d.type(R.id.phoneNo, phone);
        d.type(R.id.iPIN, pin);
        d.type(R.id.iPIN2, pin);
        // send is the id of the button that sends the form, which differs between the two issue
        // screens.
        d.click(send);
        // The code is read from the backend for that phone, as if it arrived by SMS.
        d.type(R.id.token, Cards.lastToken(phone));
        d.click(R.id.confirm_button);
    }

    private static void newIpin(AppDriver d, String pin, String token) {
        // The same iPIN goes in both fields, so the confirmation always matches.
        d.type(R.id.ipin_generate, pin);
        d.type(R.id.confirm_ipin_generate, pin);
        d.type(R.id.generate_ipin_token, token);
        d.click(R.id.confirm_gtoken_button);
    }

    /** On a meters/phones/wallets list: the add screen (operator spinner position when >= 0), save, back. */
    private static void add(AppDriver d, String alias, String number, int operator) {
        d.click(R.id.fab);
        d.type(R.id.add_AliasName, alias);
        d.type(R.id.add_No, number);
        // Only positions above 0 are set, so 0 and -1 both keep the spinner's current choice.
        if (operator > 0) {
            ((Spinner) d.view(R.id.operators)).setSelection(operator);
        }
        d.click(R.id.save);
        back(d);
    }

    /** A hardware Enter key (down and up) in the field. */
    private static void enter(AppDriver d, int field) {
        d.view(field).requestFocus();
        // Down and up are sent to the activity, which routes them to the focused field.
        d.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        d.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static Activity tab(AppDriver d, int index) {
        TabLayout tabs = d.view(R.id.cardTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        d.idle();
        // settle returns the activity in front, so callers can check which screen the tab opened.
        return d.settle();
    }

    private static void row(AppDriver d, int listId, int position) {
        ListView list = d.view(listId);
        // The row view comes from the adapter rather than the ListView's children, so the click
        // works even when the list has not been laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        d.idle();
        d.settle();
    }

    /** Taps the date field and picks the month in the calendar. */
    private static void pickDate(AppDriver d, int field, int year, int month) {
        d.view(field).performClick();
        d.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 becomes 5; the day is always set to 1.
        picker.getDatePicker().updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
    }

    /** After the screen in front finished itself, the one behind it comes back to the front. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Activity back(AppDriver d) {
        try {
            // AppDriver keeps its activity controllers in a private field named activities, read
            // here by reflection.
            Field field = AppDriver.class.getDeclaredField("activities");
            field.setAccessible(true);
            List<ActivityController> controllers = (List<ActivityController>) field.get(d);
            for (ActivityController c : controllers) {
                // Only screens that called finish but are not yet destroyed are run through pause,
                // stop and destroy.
                if (((Activity) c.get()).isFinishing() && !((Activity) c.get()).isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            // Destroyed screens are dropped, so the last controller left is the screen behind,
            // which is restarted, resumed and made current.
            controllers.removeIf(c -> ((Activity) c.get()).isDestroyed());
            ActivityController top = controllers.get(controllers.size() - 1);
            top.restart().resume();
            d.current = (Activity) top.get();
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test at once, as an IllegalStateException.
            throw new IllegalStateException(e);
        }
        d.idle();
        return d.settle();
    }

    private static String field(AppDriver d, int id) {
        return d.<TextView>view(id).getText().toString();
    }

    private static Map<Integer, JSONObject> saved(String phone, String list) {
        // Reads the backend's stored list by name, keyed by integer id, for the account of that
        // phone.
        return Backend.get().account(phone).lists.get(list);
    }

    /** "[alias:flag, …]" of saved entities (flag null: the aliases only). */
    private static String names(Map<Integer, JSONObject> items, String flag) {
        StringBuilder out = new StringBuilder();
        for (JSONObject item : items.values()) {
            // For example, two items with flag "defaultCard" give "[Salary card:false, Old
            // card:true]"; optBoolean reads a missing flag as false.
            out.append(out.length() == 0 ? "" : ", ").append(item.optString("aliasName"))
                    .append(flag == null ? "" : ":" + item.optBoolean(flag));
        }
        return "[" + out + "]";
    }

    private static String screen(AppDriver d) {
        return text(d.current.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // Only TextViews that are shown add text, each followed by " | ", while the children of
        // every ViewGroup are still walked depth first.
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
