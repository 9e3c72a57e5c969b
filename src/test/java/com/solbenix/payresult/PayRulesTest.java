/*
 * Exercises the pay-confirmation and result screens through an AppDriver against one backend for
 * the class: a PIN too short to send, a wrong PIN, a session that ends mid-payment, copying a
 * result's token and paying from a wallet. Each test registers its own phone number, drives the
 * screens by view id and reads what is shown through the screen helper it shares with PayJobsTest.
 */
package com.solbenix.payresult;

import android.content.ClipboardManager;
import android.content.Context;

import com.solbenix.AppDriver;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.Pay;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.Electricity;
import com.solbenix.services.HttpsConnection;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.solbenix.payresult.PayJobsTest.inquire;
import static com.solbenix.payresult.PayJobsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules and error paths that confirm-and-pay and the result screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test here, so every test in the class talks to the same backend.
        AppDriver.startBackend();
    }

    @Test
    public void shortPinIsRefusedAndWrongPinGetsTheSwitchError() {
        AppDriver d = new AppDriver();
        d.register("0912301311", "secret123", "Pin User", "1234");
        d.launch(BalanceInquiry.class);
        d.type(R.id.payment_method, "6391750101301101");
        d.settle();
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continueBalance_button);
        d.type(R.id.txt_card_iPIN, "12");
        // A two-digit PIN keeps the user on Pay, and the zero from runServices shows that no
        // request went out for it.
        assertTrue(d.click(R.id.pay_button) instanceof Pay);
        assertEquals(0, d.runServices());

        d.type(R.id.txt_card_iPIN, "4321");
        // A well-formed but wrong PIN does reach the switch, and the result screen shows its error
        // text with code 301.
        assertTrue(d.click(R.id.pay_button) instanceof PayResultActivity);
        assertTrue(screen(d), screen(d).contains("Wrong PIN | Error code : 301"));
    }

    @Test
    public void unclearAnswerOffersToCheckTheTransaction() {
        AppDriver d = new AppDriver();
        d.register("0912301313", "secret123", "Check User", "1234");
        d.login("0912301313", "secret123", "1234");
        d.launch(BalanceInquiry.class);
        // A balance inquiry on this card comes first, so the check-transactions step later has
        // something to report.
        inquire(d, "6391750101301301", "1234");
        d.launch(BalanceInquiry.class);
        d.type(R.id.payment_method, "6391750101301301");
        d.settle();
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continueBalance_button);
        d.type(R.id.txt_card_iPIN, "1234");
        // The session ends on the switch: the app signs in again and gets no clear answer (993).
        HttpsConnection.setCookies(Collections.singletonList("SESSION=ended"));
        d.click(R.id.pay_button);
        // The code 993 may appear either in parentheses or after "Error code :", so both forms are
        // accepted.
        assertTrue(screen(d), screen(d).contains("(993)") || screen(d).contains("Error code : 993"));

        d.click(R.id.check_transactions);
        assertTrue(d.current instanceof PayResultActivity);
        // Following the offered check leads to a result screen again, this time showing an
        // available balance instead of an error.
        assertTrue(screen(d), screen(d).contains("Available balance | 9999.50"));
    }

    @Test
    public void tokenOfAResultIsCopied() {
        AppDriver d = new AppDriver();
        d.register("0912301314", "secret123", "Token User", "1234");
        d.launch(Electricity.class);
        d.type(R.id.txt_meters, "04123456789");
        d.type(R.id.txt_elc_amount, "100");
        d.type(R.id.payment_method, "6391750101301401");
        d.type(R.id.edit_card_expDate, "12/27");
        assertTrue(d.click(R.id.continueElect_button) instanceof Pay);
        // The confirm screen already shows the total with the fee: 100 typed becomes 100.50.
        assertTrue(screen(d), screen(d).contains("Pay 100.50 SDG"));
        d.type(R.id.txt_card_iPIN, "1234");
        d.click(R.id.pay_button);
        d.click(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The pattern captures the run of digits and dashes between "Token | " and the next " |",
        // the token as it is displayed.
        Matcher shown = Pattern.compile("Token \\| ([\\d-]+) \\|").matcher(screen(d));
        assertTrue(screen(d), shown.find());
        // Only the first line of the copied text is compared, so the copy may carry more lines
        // after the token.
        assertEquals(shown.group(1), copied.split("\n")[0]);
    }

    @Test
    public void walletPaysWithItsPinAndNoFeeRow() {
        AppDriver d = new AppDriver();
        d.register("0912301315", "secret123", "Wallet User", "1234");
        d.launch(Electricity.class);
        // With mobile payment chosen, the payment-method field takes the wallet's phone number and
        // no expiry date is typed.
        d.click(R.id.radioMobilePayment);
        d.type(R.id.txt_meters, "04123456789");
        d.type(R.id.txt_elc_amount, "50");
        d.type(R.id.payment_method, "0912301315");
        assertTrue(d.click(R.id.continueElect_button) instanceof Pay);
        assertTrue(screen(d), screen(d).contains("Pay 50.00 SDG"));
        // For a wallet the confirm screen shows the bare amount, 50.00, and no fee row.
        assertFalse(screen(d), screen(d).contains("Service fees"));
        // The wallet PIN here has five digits, unlike the four-digit card PINs used elsewhere.
        d.type(R.id.txt_card_iPIN, "12345");
        assertTrue(d.click(R.id.pay_button) instanceof PayResultActivity);
        assertFalse(screen(d), screen(d).contains("Error code"));
        assertTrue(screen(d), screen(d).contains("50.00"));
    }
}
