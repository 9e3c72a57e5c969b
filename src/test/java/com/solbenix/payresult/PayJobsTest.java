/*
 * Drives the payment result jobs from the home screen under Robolectric: a balance inquiry with
 * its mini statement, a card transfer whose result screen saves the card and shares a screenshot,
 * the transaction history with its filter, and paged notifications marked read. The static helpers
 * text, screen, homeItem and inquire turn screen contents into one searchable string and repeat
 * the common steps. Each test registers its own phone number, and the notifications test adds rows
 * straight into the backend before opening the screens.
 */
package com.solbenix.payresult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbenix.AppDriver;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.NotificationArea;
import com.solbenix.activities.Pay;
import com.solbenix.activities.entities.AddCard;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.transfer.CardTransfer;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.Backend;
import stubs.backend.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The payment jobs, each from the home screen through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so all tests share one backend and keep apart by phone
        // number.
        AppDriver.startBackend();
    }

    /** The visible texts of a view tree, joined by " | ". */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE drops its whole subtree, so hidden children of a shown parent
        // never appear.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String screen(AppDriver d) {
        return text(d.current.getWindow().getDecorView());
    }

    static Activity homeItem(AppDriver d, int position) {
        GridView grid = d.view(R.id.grid);
        // Clicks the grid's child view at that position, so the grid must already have laid out
        // its children.
        grid.performItemClick(grid.getChildAt(position), position, position);
        d.idle();
        d.settle();
        // After the first settle, delayed tasks due within 50 are let run and the screen in front
        // is read again.
        d.idleFor(50);
        return d.settle();
    }

    /** On BalanceInquiry: card and expiry, continue to Pay, the iPIN, pay; returns the screen in front. */
    static Activity inquire(AppDriver d, String pan, String pin) {
        d.type(R.id.payment_method, pan);
        // The screen is settled after the card is typed and before the expiry, which is always
        // 12/27 here.
        d.settle();
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continueBalance_button);
        d.type(R.id.txt_card_iPIN, pin);
        return d.click(R.id.pay_button);
    }

    @Test
    public void balanceInquiryShowsBalancesAndMiniStatement() {
        AppDriver d = new AppDriver();
        d.register("0912301301", "secret123", "Balance User", "1234");
        assertTrue(homeItem(d, 0) instanceof BalanceInquiry);
        d.type(R.id.payment_method, "6391750101300001");
        d.settle();
        d.type(R.id.edit_card_expDate, "12/27");
        assertTrue(d.click(R.id.continueBalance_button) instanceof Pay);
        // The Pay screen lists a service fee of 0.5 for a balance inquiry.
        assertTrue(screen(d), screen(d).contains("Service fees | 0.5 |"));
        // The card shows as its first six and last four digits with the middle six masked.
        assertTrue(screen(d), screen(d).contains("639175******0001"));
        d.type(R.id.txt_card_iPIN, "1234");
        assertTrue(d.click(R.id.pay_button) instanceof PayResultActivity);
        assertTrue(screen(d), screen(d).contains("Available balance | 9999.50 | Ledger balance |  :  | 9999.50"));

        d.launch(BalanceInquiry.class);
        d.type(R.id.payment_method, "6391750101300001");
        d.settle();
        ListView mini = d.view(R.id.BalanceHistoryList);
        // One inquiry on this card gives exactly one row in the mini statement.
        assertEquals(1, mini.getCount());
        assertTrue(screen(d), screen(d).contains("Balance Inquiry | 0.00 |"));
    }

    @Test
    public void resultScreenSavesCardAndShares() {
        AppDriver d = new AppDriver();
        d.register("0912301302", "secret123", "Result User", "1234");
        d.launch(CardTransfer.class);
        d.type(R.id.txt_toPan, "6392560101300099");
        d.type(R.id.txt_cardTr_amount, "150");
        d.type(R.id.payment_method, "6391750101300002");
        d.type(R.id.edit_card_expDate, "12/27");
        assertTrue(d.click(R.id.continueTransfer_button) instanceof Pay);
        assertTrue(screen(d), screen(d).contains("150.00"));
        d.type(R.id.txt_card_iPIN, "1234");
        assertTrue(d.click(R.id.pay_button) instanceof PayResultActivity);
        assertTrue(screen(d), screen(d).contains("639256******0099"));

        d.click(R.id.fabSave);
        assertTrue(d.current instanceof AddCard);
        // fabSave opens AddCard with the transfer's destination PAN passed in the extra
        // "entityNum".
        assertEquals("6392560101300099", d.current.getIntent().getStringExtra("entityNum"));

        // Last: the screenshot starts the spinner animations, after which the looper never idles.
        d.launch(PayResultActivity.class);
        // Storage permissions are granted first, so the screenshot can be written before sharing.
        Shadows.shadowOf(d.app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        d.view(R.id.fabShare).performClick();
        Intent share = Shadows.shadowOf(d.app).getNextStartedActivity();
        // The share is sent through a chooser; the wrapped intent is an ACTION_SEND of an image.
        Intent chosen = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        assertEquals("image/*", chosen.getType());
        // The share opens only the chooser and starts no other activity.
        assertEquals(null, Shadows.shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void transactionHistoryListsFiltersAndShowsDetails() {
        AppDriver d = new AppDriver();
        d.register("0912301303", "secret123", "History User", "1234");
        d.launch(BalanceInquiry.class);
        inquire(d, "6391750101300003", "1234");
        d.launch(BalanceInquiry.class);
        // Two inquiries on different cards leave two history rows for this account.
        inquire(d, "6391750101300004", "1234");
        d.launch(HomeActivity.class);
        assertTrue(homeItem(d, 1) instanceof PayResultActivity);
        ListView history = d.view(R.id.HistoryList);
        assertEquals(2, history.getCount());

        history.performItemClick(history.getChildAt(0), 0, 0);
        d.idle();
        String details = text(d.dialog().getWindow().getDecorView());
        // Row 0 is the later inquiry, on card …0004, so the history lists the newest first.
        assertTrue(details, details.contains("6391750101300004"));
        d.dialog().dismiss();

        d.click(R.id.fab);
        ((TextView) d.dialog().findViewById(R.id.payment_method)).setText("6391750101300003");
        d.dialog().findViewById(R.id.transactionsFilter_button).performClick();
        d.idle();
        d.settle();
        assertEquals(1, history.getCount());
        assertTrue(screen(d), screen(d).contains("Balance Inquiry |"));
    }

    @Test
    public void notificationsPageOpenAndMarkAllRead() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912301304", "secret123", "Inbox User", "1234");
        Backend b = Backend.get();
        Backend.Account user = b.account("0912301304");
        // Twelve notifications are added directly to the backend for this account.
        for (int i = 1; i <= 12; i++) {
            Payments.notify(b, user, "Info", "Notice " + i, "Message number " + i);
        }
        d.launch(HomeActivity.class);
        d.settle();
        // The home screen's text starts with the unread count 12.
        assertTrue(screen(d), screen(d).startsWith("12 |"));
        assertTrue(d.click(R.id.relative_notification_image) instanceof NotificationArea);
        ListView list = d.view(R.id.NotificationlistView);
        // The list first loads 10 rows; scrolling to row 9 loads the remaining 2, for 12.
        assertEquals(10, list.getCount());
        list.setSelection(9);
        d.idleFor(100);
        d.settle();
        assertEquals(12, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        d.idle();
        d.settle();
        // Row 0 is the newest notice, and opening it makes the unread count drop from 12 to 11.
        assertTrue(text(d.dialog().getWindow().getDecorView()).contains("Message number 12"));
        d.dialog().dismiss();
        d.launch(HomeActivity.class);
        d.settle();
        assertEquals("11", ((TextView) d.view(R.id.notification_count)).getText().toString());

        d.click(R.id.relative_notification_image);
        ((ListView) d.view(R.id.NotificationlistView)).setSelection(9);
        d.idleFor(100);
        d.settle();
        d.click(R.id.mark_all);
        // After mark all, the list holds its first 10 rows again.
        assertEquals(10, ((ListView) d.view(R.id.NotificationlistView)).getCount());
        d.launch(HomeActivity.class);
        d.settle();
        // With nothing unread, the count badge is hidden.
        assertEquals(View.GONE, d.view(R.id.notification_count).getVisibility());
    }
}
