/*
 * Robolectric tests pay bills through the app's screens with AppDriver, all as one account. home
 * registers that account on its first call and logs in on every call. Screens are reached from the
 * home grid and group lists by position, entries are typed into fields, and most flows end on Pay,
 * where a PIN is typed and the visible text of PayResultActivity is checked for expected parts.
 * The text helpers flatten the visible TextViews of the front window into one string joined by " |
 * ", which is why some expected parts contain that separator. The last test covers entries a
 * screen's own check refuses and an error reported for an unknown bill.
 */
package com.solbenix.bills;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.AppDriver;
import com.solbenix.activities.Pay;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.Bashaer;
import com.solbenix.activities.payments.EInvoiceBill;
import com.solbenix.activities.payments.Electricity;
import com.solbenix.activities.payments.TelcomPayment;
import com.solbenix.activities.payments.YallaNa6lob;
import com.solbenix.activities.payments.canar.Canar;
import com.solbenix.activities.payments.canar.InquiryPayment4G;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.helpers.HelperFunctions;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bill payment jobs through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /**
     * One phone number for every test; logins in later tests rely on the account registered during
     * the first call to home staying on the backend.
     */
    private static final String PHONE = "0912345150";
    /**
     * Static, so the flag outlives the per-test instances JUnit creates and registration runs once
     * per class.
     */
    private static boolean registered;

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** Home screen of the one test user; registered by the first test, with a saved Zain phone. */
    private static AppDriver home() throws Exception {
        AppDriver d = new AppDriver();
        if (!registered) {
            d.register(PHONE, "secret123", "Bill User", "1234");
            // A saved phone entry is put straight into the account's mobiles list under its id
            // 900001, marked as default; the telecom test expects this number prefilled.
            Backend.get().account(PHONE).lists.get("mobiles").put(900001, new JSONObject().put("id", 900001)
                    .put("mobileNumber", "0912345678").put("aliasName", "Home").put("defaultMobile", true).put("operator", "Zain"));
            registered = true;
            // Logs out after setup, so every call, the first one included, reaches Home through
            // the same login below.
            HelperFunctions.logout(d.current);
            d.settle();
        }
        // The third argument is the PIN given at registration.
        d.login(PHONE, "secret123", "1234");
        return d;
    }

    private static String screen(AppDriver d) {
        return text(d.current.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // Each visible text is followed by " | ", so a label and its value read "Label | value |
        // ".
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append(" | ");
        // Depth-first through the view tree, so texts come in tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void shows(AppDriver d, String... parts) {
        String screen = screen(d);
        for (String part : parts) {
            // The failure message gives the missing part, the screen's class and the full
            // flattened text.
            assertTrue(part + " not on " + d.current.getClass().getSimpleName() + ": " + screen, screen.contains(part));
        }
    }

    private static void grid(AppDriver d, int row) {
        GridView grid = d.view(R.id.grid);
        // getChildAt counts the children that are laid out, not adapter positions, so row must be
        // a tile already on screen; the position is also passed as the id.
        grid.performItemClick(grid.getChildAt(row), row, row);
        d.settle();
    }

    private static void row(AppDriver d, int row) {
        ListView list = d.view(R.id.groupList);
        // Unlike grid, the row view is built from the adapter, so any position can be used.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        d.settle();
    }

    private static void card(AppDriver d, String pan) {
        d.type(R.id.payment_method, pan);
        // The card expires 11/29; which button continues is up to the caller.
        d.type(R.id.edit_card_expDate, "11/29");
    }

    /** On Pay: types the PIN and pays; returns the result screen's text. */
    private static String pay(AppDriver d, String pin) {
        // Fails here first if the previous step did not reach Pay.
        assertTrue(d.current instanceof Pay);
        d.type(R.id.txt_card_iPIN, pin);
        d.click(R.id.pay_button);
        assertTrue(d.current instanceof PayResultActivity);
        // The caller gets the result text for checks beyond the listed parts, such as the token
        // pattern.
        return screen(d);
    }

    private static String paid(AppDriver d, String pin, String... parts) {
        String result = pay(d, pin);
        shows(d, parts);
        return result;
    }

    /** Types the card, continues with the button and pays with PIN 1234; returns the result screen's text. */
    private static String paidByCard(AppDriver d, String pan, int button, String... parts) {
        card(d, pan);
        d.click(button);
        // Cards pay with PIN 1234, wallets with 12345.
        return paid(d, "1234", parts);
    }

    private static void paidByWallet(AppDriver d, String number, int button, String... parts) {
        // Choosing mobile payment makes payment_method take a wallet number instead of a card
        // number.
        d.view(R.id.radioMobilePayment).performClick();
        d.type(R.id.payment_method, number);
        d.click(button);
        paid(d, "12345", parts);
    }

    @Test
    public void telecom() throws Exception {
        AppDriver d = home();
        // Grid and list positions in these tests pick tiles by place, so a reordered home grid
        // changes which screen opens.
        grid(d, 2);
        d.click(R.id.zainImage);
        // replaceAll drops every non-digit, so the field's formatting does not matter; the number
        // comes from the default phone saved in home.
        assertEquals("0912345678", d.<TextView>view(R.id.contact_ET).getText().toString().replaceAll("\\D", ""));
        d.type(R.id.txt_telcome_payment_amount, "50");
        paidByCard(d, "6392000000000201", R.id.requestBillInquiry2_button, "Zain Top Up", "0912345678", "50.00");

        d.launch(TelcomPayment.class);
        d.click(R.id.mtnImage);
        ((TabLayout) d.view(R.id.telecomServiceTabLayout)).getTabAt(1).select();
        d.type(R.id.contact_ET, "0923456789");
        paidByCard(d, "6392000000000201", R.id.requestBillInquiry2_button, "220.00");
        d.click(R.id.pay_button);
        // pay_button on the inquiry result starts the payment; the wallet number shows masked on
        // the receipt.
        paidByWallet(d, "0912777201", R.id.requestBillInquiry2_button, "MTN Bill Payment", "220.00", "249******201");
    }

    @Test
    public void electricity() throws Exception {
        AppDriver d = home();
        grid(d, 5);
        d.type(R.id.txt_meters, "04123456789");
        d.type(R.id.txt_elc_amount, "200");
        String result = paidByCard(d, "6392000000000202", R.id.continueElect_button, "Amna Osman Ali", "04123456789");
        // The token is five groups of four digits; (?s) lets .* cross line breaks.
        assertTrue(result, result.matches("(?s).*Token \\| \\d{4}-\\d{4}-\\d{4}-\\d{4}-\\d{4} .*"));
    }

    @Test
    public void customs() throws Exception {
        AppDriver d = home();
        grid(d, 7);
        // Grid tile 7 opens a list: row 1 is used for customs here, row 0 for the e15 test.
        row(d, 1);
        d.type(R.id.bankCode, "BOK");
        d.type(R.id.declarantCode, "DC7788");
        // The first trip through Pay is the inquiry; its result shows the unpaid status.
        paidByCard(d, "6392000000000203", R.id.inquiry_button, "Unpaid");
        d.click(R.id.pay_button);
        // The amount comes prefilled from the inquiry.
        assertEquals("4250.00", d.<TextView>view(R.id.amount).getText().toString());
        paidByCard(d, "6392000000000203", R.id.inquiry_button, "Receipt serial", "CS-", "4250.00", "Nile Trading Co.");
    }

    @Test
    public void e15() throws Exception {
        AppDriver d = home();
        grid(d, 7);
        row(d, 0);
        d.type(R.id.invoiceNumber, "1020304050");
        d.type(R.id.phone, "0912345150");
        paidByCard(d, "6392000000000204", R.id.continue_button, "Pending");
        d.click(R.id.pay_button);
        // The inquiry's amount carries over to the payment, paid from a wallet.
        paidByWallet(d, "0912777204", R.id.continue_button, "750.00", "249******204");
    }

    @Test
    public void eInvoices() throws Exception {
        AppDriver d = home();
        grid(d, 14);
        d.type(R.id.invoiceNumber, "8800112233");
        paidByCard(d, "6392000000000205", R.id.continue_button, "Mona Khalid");
        d.click(R.id.pay_button);
        // The first invoice needs an amount typed for payment; the second, below, is paid at the
        // amount it already has.
        d.type(R.id.amount, "300");
        paidByCard(d, "6392000000000205", R.id.continue_button, "DAL Food");

        d.launch(EInvoiceBill.class);
        d.type(R.id.invoiceNumber, "7001002003");
        paidByCard(d, "6392000000000205", R.id.continue_button, "Khartoum State Water");
        d.click(R.id.pay_button);
        paidByWallet(d, "0912777205", R.id.continue_button, "1200.00");
    }

    @Test
    public void higherEducation() throws Exception {
        AppDriver d = home();
        grid(d, 8);
        row(d, 0);
        d.<Spinner>view(R.id.CoursesList).setSelection(1);
        d.<Spinner>view(R.id.FormsList).setSelection(1);
        // The spinner selections are set directly; idle lets their listeners run before typing
        // goes on.
        d.idle();
        d.type(R.id.SeatNo, "261045");
        d.type(R.id.studentName, "Ahmed Ali Musa");
        d.type(R.id.studentPhone, "0912345150");
        paidByCard(d, "6392000000000206", R.id.continue_button, "HE-261045");

        d.launch(com.solbenix.activities.payments.HigherEducation.class);
        ((TabLayout) d.view(R.id.services)).getTabAt(1).select();
        d.<Spinner>view(R.id.CoursesList).setSelection(2);
        d.<Spinner>view(R.id.FormsList).setSelection(1);
        d.idle();
        // This course and form fill the amount by themselves.
        assertEquals("1500", d.<TextView>view(R.id.amount).getText().toString());
        d.type(R.id.studentName, "Layla Omar");
        d.type(R.id.studentPhone, "0912345150");
        paidByCard(d, "6392000000000206", R.id.continue_button, "Layla Omar");
    }

    @Test
    public void payLater() throws Exception {
        AppDriver d = home();
        grid(d, 13);
        d.type(R.id.referenceNumber, "PL55021");
        d.click(R.id.continue_button);
        shows(d, "Nile View Hotel", "UNPAID");
        d.click(R.id.pay_button);
        // The continue_button inquiry shows the status on its own screen; pay_button there leads
        // to a payment whose result shows PAID.
        paidByCard(d, "6392000000000207", R.id.continue_button, "PAID", "2400.00");
    }

    @Test
    public void petrol() throws Exception {
        AppDriver d = home();
        grid(d, 9);
        row(d, 0);
        d.type(R.id.petrolaCard, "PTR10001");
        d.click(R.id.inquiry_button);
        shows(d, "Salih Transport", "500.00");
        d.type(R.id.amount, "100");
        // The amount typed after the inquiry replaces the balance shown.
        paidByCard(d, "6392000000000208", R.id.pay_button, "Receipt number");

        d.launch(Bashaer.class);
        d.type(R.id.cardNumber, "BSH2001");
        d.<Spinner>view(R.id.cardType).setSelection(1);
        paidByCard(d, "6392000000000208", R.id.inquiry_button, "Idris Fuel Station");
        d.click(R.id.pay_button);
        d.type(R.id.amount, "150");
        d.click(R.id.inquiry_button);
        // The card is not typed again: inquiry_button leads straight to Pay.
        paid(d, "1234", "150.00");
    }

    @Test
    public void yallaNa6lob() throws Exception {
        AppDriver d = home();
        d.launch(YallaNa6lob.class);
        d.type(R.id.YallaNa6lob_customerNo, "0912345678");
        d.click(R.id.inquiry_button);
        shows(d, "Mohamed Elamin", "YN-3301");
        d.type(R.id.amount, "75");
        paidByCard(d, "6392000000000209", R.id.pay_button, "75.00");
    }

    @Test
    public void internet() throws Exception {
        AppDriver d = home();
        grid(d, 3);
        row(d, 0);
        d.type(R.id.phone, "0183123456");
        paidByCard(d, "6392000000000210", R.id.requestBillInquiry2_button, "410.00");
        d.click(R.id.pay_button);
        paidByCard(d, "6392000000000210", R.id.requestBillInquiry2_button, "Sudani Bill Payment");

        d.launch(Canar.class);
        d.type(R.id.txt_subscriberNo, "4512345");
        card(d, "6392000000000210");
        d.click(R.id.continue_button);
        // Each label and value are split by a separate " : " view, so a pair reads "Label |  :  |
        // value" in the flattened text.
        shows(d, "Canar 3G", "Tarig Elsir", "Total amount: |  :  | 340.25", "Unbilled amount |  :  | 120.50",
                "Last bill date |  :  | 2026-11-30", "Contract number |  :  | 30045");
        d.click(R.id.pay_button);
        // The amount field comes prefilled and is shown with one decimal.
        assertEquals("342.0", d.<TextView>view(R.id.txt_amount).getText().toString());
        paidByCard(d, "6392000000000210", R.id.continue_button, "342.00");

        d.launch(Canar.class);
        // The 4G page is a fragment, so its fields are looked up in that fragment's view.
        View page = fragment(d, InquiryPayment4G.class).getView();
        ((TextView) page.findViewById(R.id.txt_subscriberNo)).setText("551234567");
        ((TextView) page.findViewById(R.id.payment_method)).setText("6392000000000210");
        ((TextView) page.findViewById(R.id.edit_card_expDate)).setText("11/29");
        page.findViewById(R.id.continue_button).performClick();
        d.settle();
        shows(d, "Canar 4G", "Rania Abdalla", "480.00");
        d.click(R.id.pay_button);
        // The fragment is looked up again after the click, and its view is read anew.
        page = fragment(d, InquiryPayment4G.class).getView();
        assertEquals("481.0", ((TextView) page.findViewById(R.id.txt_amount)).getText().toString());
        ((TextView) page.findViewById(R.id.payment_method)).setText("6392000000000210");
        ((TextView) page.findViewById(R.id.edit_card_expDate)).setText("11/29");
        page.findViewById(R.id.continue_button).performClick();
        d.settle();
        paid(d, "1234", "Canar 4G");
    }

    /**
     * Returns the first fragment of the given type on the current FragmentActivity; if there is
     * none, the test fails with the screen's name.
     */
    private static Fragment fragment(AppDriver d, Class<?> type) {
        for (Fragment f : ((FragmentActivity) d.current).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not on " + d.current);
    }

    /** An entry the screen's check refuses, and the stand-in's error for an unknown bill. */
    @Test
    public void refusedEntriesAndErrors() throws Exception {
        AppDriver d = home();
        d.launch(Electricity.class);
        // A four-digit meter number fails the length check: the screen stays on Electricity and
        // shows the validation dialog.
        d.type(R.id.txt_meters, "0412");
        d.type(R.id.txt_elc_amount, "200");
        card(d, "6392000000000211");
        d.click(R.id.continueElect_button);
        assertTrue(d.current instanceof Electricity);
        assertEquals(d.app.getString(R.string.Meter_Add_length_Validation), d.dialogText());

        d.type(R.id.txt_meters, "04999999999");
        d.click(R.id.continueElect_button);
        // A meter the backend has no bill for still reaches the result screen, which shows the
        // error message.
        paid(d, "1234", "No bill was found for 04999999999");

        d.launch(YallaNa6lob.class);
        d.type(R.id.YallaNa6lob_customerNo, "0912345678");
        d.click(R.id.inquiry_button);
        // A lone "." counts as an empty amount, and two different screens refuse it.
        d.type(R.id.amount, ".");
        card(d, "6392000000000211");
        d.click(R.id.pay_button);
        assertTrue(d.current instanceof YallaNa6lob);
        assertEquals(d.app.getString(R.string.validation_cash_in_amount_empty), d.dialogText());

        d.launch(TelcomPayment.class);
        d.click(R.id.zainImage);
        d.type(R.id.txt_telcome_payment_amount, ".");
        card(d, "6392000000000211");
        d.click(R.id.requestBillInquiry2_button);
        assertTrue(d.current instanceof TelcomPayment);
        assertEquals(d.app.getString(R.string.validation_cash_in_amount_empty), d.dialogText());
    }
}
