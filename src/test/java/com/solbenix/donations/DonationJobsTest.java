/*
 * Runs each donation service from the home grid's donations entry through its inquiry, the Pay
 * screen and the result screen, checking the texts each screen shows. A screen is read by
 * flattening every visible TextView under the window into one string. has() then checks substrings
 * of that string, so expected values are written as labels and values joined by " | ".
 * TaxiJobsTest reuses the card constants, home(), row(), text(), has() and pay(). Each test
 * registers its own phone number.
 */
package com.solbenix.donations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbenix.AppDriver;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.donations.DokaniStore;
import com.solbenix.activities.payments.donations.GenericServicePayment;
import com.solbenix.activities.payments.donations.HamdookPound;
import com.solbenix.activities.payments.donations.KIChannel;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The donation jobs (DonationGroup → screen → Pay → result) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DonationJobsTest {

    /**
     * Card number, expiry and PIN used for every payment in this class and in TaxiJobsTest.
     */
    static final String PAN = "6391750100009999", EXP = "12/27", PIN = "1234";

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** The texts shown on the screen in front, joined by " | ". */
    static String shown(AppDriver d) {
        return text(d.current.getWindow().getDecorView());
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // Walks the tree depth-first, parent before children. An EditText is a TextView too, so
        // typed values also appear. isShown is false when the view or any ancestor is not visible,
        // so hidden fields drop out. For example, a label "Amount" followed by "150.00" gives
        // "Amount | 150.00 | ".
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append(" | ");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void has(String shown, String... parts) {
        // The whole shown string is the failure message, so a missing part reveals what was on
        // screen.
        for (String part : parts) assertTrue(shown, shown.contains(part));
    }

    static void edits(View v, List<EditText> out) {
        // Collects EditTexts in the same depth-first order, which follows the layout order.
        if (v instanceof EditText) out.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    /** Registers a user and opens the home grid's item. */
    static AppDriver home(String phone, int item) {
        AppDriver d = new AppDriver();
        // The name suffix is the phone number from index 6 on, so 0912345161 gives "Donor 5161".
        d.register(phone, "secret123", "Donor " + phone.substring(6), "1234");
        GridView grid = d.view(R.id.grid);
        // getChildAt counts the grid's attached children, so item must be a child index on screen.
        // It is passed as the position and as the id as well.
        grid.performItemClick(grid.getChildAt(item), item, item);
        d.settle();
        return d;
    }

    static void row(AppDriver d, int list, int row) {
        ListView view = d.view(list);
        // The row view is built from the adapter rather than taken from the list, so rows that
        // have not been laid out can be clicked too.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        d.settle();
    }

    static void select(AppDriver d, int spinner, int position) {
        ((Spinner) d.view(spinner)).setSelection(position);
        // Idling lets work posted by the selection run before the next step reads the screen.
        d.idle();
    }

    static void card(AppDriver d, String pan, String exp) {
        d.type(R.id.payment_method, pan);
        d.type(R.id.edit_card_expDate, exp);
    }

    /** On Pay: checks the button's total, enters the PIN and pays; returns the result screen's texts. */
    static String pay(AppDriver d, String total, String pin) {
        // The button shows the total with fees. In this class that total is one more than the
        // amount, for example 180.00 paid as 181.00.
        assertEquals("Pay " + total + " SDG", ((TextView) d.view(R.id.pay_button)).getText().toString());
        d.type(R.id.txt_card_iPIN, pin);
        d.click(R.id.pay_button);
        assertTrue(d.current instanceof PayResultActivity);
        return shown(d);
    }

    static AppDriver donations(String phone, int row) {
        // Grid item 11 opens the donation groups, and row then picks the service by its index.
        AppDriver d = home(phone, 11);
        row(d, R.id.groupList, row);
        return d;
    }

    @Test
    public void kiChannel() {
        AppDriver d = donations("0912345161", 0);
        // Option 2 with two months leads to the 180.00 total that the inquiry shows.
        select(d, R.id.OptionsList, 2);
        d.type(R.id.registration_no, "KIC-100200");
        d.type(R.id.no_month, "2");
        d.click(R.id.continue_button);
        assertTrue(shown(d).contains("Ibrahim Salih | Total amount | 180.00 | Subscription status | active account"));
        card(d, PAN, EXP);
        // This pay_button belongs to the channel screen. It leads to the Pay screen, whose button
        // pay() checks and clicks.
        d.click(R.id.pay_button);
        String result = pay(d, "181.00", PIN);
        has(result, "Amount | 180.00", "Number of months |  :  | 2", "Registration number |  :  | KIC-100200");
    }

    @Test
    public void subscription() {
        AppDriver d = donations("0912345162", 1);
        d.type(R.id.name, "Ali Ahmed");
        d.type(R.id.phone, "0912345162");
        card(d, PAN, EXP);
        d.type(R.id.amount, "150");
        d.click(R.id.continue_button);
        String result = pay(d, "151.00", PIN);
        has(result, "Amount | 150.00", "Name |  :  | Ali Ahmed", "Customer reference |  :  | 0912345162");
    }

    @Test
    public void sadagaat() {
        AppDriver d = donations("0912345163", 2);
        select(d, R.id.CategoryList, 1);
        // Category position 1 must show the Education project before paying. The result then
        // reports category 2 and project 21.
        assertTrue(shown(d).contains("Education | School books"));
        card(d, PAN, EXP);
        d.type(R.id.amount, "75");
        d.click(R.id.continue_button);
        String result = pay(d, "76.00", PIN);
        has(result, "Amount | 75.00", "Category |  :  | 2", "Project |  :  | 21");
    }

    @Test
    public void dokaniStore() {
        AppDriver d = donations("0912345164", 4);
        d.type(R.id.order_no, "DK-5002");
        d.click(R.id.continue_button);
        assertTrue(shown(d).contains("Tarig Osman | Order number | DK-5002 | Total amount: | 95.50"));
        card(d, PAN, EXP);
        // An empty amount is caught on the store screen itself, which stays in front with a
        // dialog.
        d.type(R.id.txt_amount, "");
        d.click(R.id.pay_button);
        assertTrue(d.current instanceof DokaniStore);
        assertEquals("Please enter the amount", d.dialogText());
        d.type(R.id.txt_amount, "95.50");
        d.click(R.id.pay_button);
        String result = pay(d, "96.50", PIN);
        has(result, "Dukani Store", "Amount | 95.50", "Receipt ID");
    }

    @Test
    public void genericService() {
        AppDriver d = donations("0912345165", 5);
        assertTrue(d.current instanceof GenericServicePayment);
        List<EditText> fields = new ArrayList<>();
        // The form's fields are taken by order within the layout: the first is the name, the
        // second the phone.
        edits(d.view(R.id.results_vip1_layout), fields);
        fields.get(0).setText("Fatima Ali");
        fields.get(1).setText("0912345165");
        select(d, R.id.OptionsList, 2);
        card(d, PAN, EXP);
        d.click(R.id.continue_button);
        assertTrue(shown(d).contains("Donor name | Fatima Ali | Phone number | 0912345165 | Amount | 500"));
        String result = pay(d, "501.00", PIN);
        has(result, "Charity Donation", "Amount | 500.00", "Name |  :  | Fatima Ali");
    }

    @Test
    public void standForSudan() {
        AppDriver d = donations("0912345166", 6);
        assertTrue(d.current instanceof HamdookPound);
        // The donation count is read before paying so that the later visit can expect one more.
        String before = shown(d);
        assertTrue(before, before.contains("Number of donations | "));
        card(d, PAN, EXP);
        d.type(R.id.amount, "20");
        d.click(R.id.continue_button);
        String result = pay(d, "21.00", PIN);
        has(result, "Amount | 20.00", "Customer reference |  :  | 0912345166");
        d.launch(HamdookPound.class);
        d.settle();
        // (?s) lets .* cross line breaks, and the digits after the label are captured. For
        // example, "... Number of donations | 12 | ..." gives 12, and 13 is then expected. If the
        // label is missing, the whole string is kept and parseInt throws.
        String count = before.replaceAll("(?s).*Number of donations \\| (\\d+) .*", "$1");
        assertTrue(shown(d).contains("Number of donations | " + (Integer.parseInt(count) + 1) + " |"));
    }

    /** The KI channel screen's check and the partner's refusals. */
    @Test
    public void refusals() {
        AppDriver d = donations("0912345167", 0);
        select(d, R.id.OptionsList, 1);
        d.type(R.id.registration_no, "KIC-100200");
        d.click(R.id.continue_button);
        // Option 1 without a number of months fails the screen's own check.
        assertEquals("Please choose the number of months", d.dialogText());
        d.type(R.id.no_month, "1");
        d.type(R.id.registration_no, "KIC-999999");
        d.click(R.id.continue_button);
        // An unknown registration number is answered with a toast, not a dialog.
        assertEquals("Subscriber not found: KIC-999999", ShadowToast.getTextOfLatestToast());
        d.type(R.id.registration_no, "KIC-100300");
        d.click(R.id.continue_button);
        card(d, PAN, EXP);
        d.click(R.id.pay_button);
        // KIC-100300 passes the inquiry, but its payment is refused and the app stays on
        // KIChannel.
        assertEquals("The subscription could not be made", d.dialogText());
        assertTrue(d.current instanceof KIChannel);
    }
}
