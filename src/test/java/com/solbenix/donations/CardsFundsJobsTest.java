/*
 * Drives three card payment jobs end to end under Robolectric: a gift card found through the
 * toolbar search, a fund-raising donation whose totals are checked again afterwards, and a Salanco
 * subscription that is first refused for being under a minimum. Each test starts from
 * DonationJobsTest.home with its own phone number, then uses the shared steps imported from
 * DonationJobsTest to fill the card, confirm and pay. The result text returned by pay is what each
 * test checks last.
 */
package com.solbenix.donations;

import static com.solbenix.donations.DonationJobsTest.PAN;
import static com.solbenix.donations.DonationJobsTest.EXP;
import static com.solbenix.donations.DonationJobsTest.PIN;
import static com.solbenix.donations.DonationJobsTest.card;
import static com.solbenix.donations.DonationJobsTest.has;
import static com.solbenix.donations.DonationJobsTest.pay;
import static com.solbenix.donations.DonationJobsTest.row;
import static com.solbenix.donations.DonationJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solbenix.AppDriver;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.payments.syberServices.FundRaisingActivity;
import com.solbenix.activities.payments.syberServices.FundRaisingDetails;
import com.solbenix.activities.payments.syberServices.SyberCardsPay;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gift cards and Salanco (Internet services) and fund raising against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsFundsJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class, so all three tests share one backend and keep
        // apart by using distinct phone numbers.
        AppDriver.startBackend();
    }

    @Test
    public void giftCards() {
        AppDriver d = DonationJobsTest.home("0912345181", 3);
        row(d, R.id.groupList, 2);
        MenuItem search = ((Toolbar) d.view(R.id.my_toolbar)).getMenu().findItem(R.id.appSearchBar);
        // The SearchView is the action view of a toolbar menu item, so the item is expanded before
        // the query is submitted, with the second argument true.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("google", true);
        d.idle();
        RecyclerView tiles = d.view(R.id.recycler_view);
        // Robolectric gives the RecyclerView no real window size, so it is measured and laid out
        // by hand at 1080 by 1920; without this it would report no children.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        // The query "google" must leave exactly one tile.
        assertEquals(1, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.image).performClick();
        d.settle();
        assertTrue(d.current instanceof SyberCardsPay);
        d.clickText("$ 10");
        // The $ 10 choice is shown as 6000 SDG on the card type row.
        has(shown(d), "Card type | Google Play", "6000  SDG", "10  USD");
        card(d, PAN, EXP);
        d.click(R.id.continue_button);
        d.dialogOk(); // "You are going to buy ... gift card"
        // The Pay screen must show 6001.00, which is 1.00 above the 6000 SDG price.
        String result = pay(d, "6001.00", PIN);
        // (?s) lets the dot match newlines, so a token row of 16 digits can sit anywhere in the
        // multi-line result.
        assertTrue(result, result.matches("(?s).*TOKEN \\| \\d{16} \\|.*"));
    }

    @Test
    public void fundRaising() {
        AppDriver d = DonationJobsTest.home("0912345182", 12);
        assertTrue(d.current instanceof FundRaisingActivity);
        row(d, R.id.casesList, 0);
        assertTrue(d.current instanceof FundRaisingDetails);
        // Before the donation the case shows 48,000 SDG raised out of 250,000 SDG.
        has(shown(d), "Kidney surgery for Amna", "48,000 SDG", "250,000 SDG");
        d.type(R.id.txt_amount, "500");
        card(d, PAN, EXP);
        d.click(R.id.continue_button);
        // 501.00 is the 500 typed plus 1.00.
        has(pay(d, "501.00", PIN), "Case no. | 7001", "500.00");
        // Going through Home and opening the list again reloads the case, so the new total is
        // 48,000 + 500 = 48,500 and there are 13 donors.
        d.launch(HomeActivity.class);
        d.launch(FundRaisingActivity.class);
        d.settle();
        has(shown(d), "Kidney surgery for Amna", "48,500 SDG", "| 13 | people donated");
    }

    @Test
    public void salanco() {
        AppDriver d = DonationJobsTest.home("0912345183", 3);
        row(d, R.id.groupList, 3);
        d.type(R.id.subscriber, "SL-7788");
        d.type(R.id.amount, "300");
        card(d, "6391750100000044", "03/29");
        d.click(R.id.continue_button);
        // 300 is below 34720, so the app shows this dialog and stops before the Pay screen.
        assertEquals("The minimum amount is 34720 SDG", d.dialogText());
        d.type(R.id.amount, "35000");
        d.click(R.id.continue_button);
        // The 35000 that passes the minimum is charged as 35001.00.
        has(pay(d, "35001.00", "2580"), "Amount | 35000.00", "SL-7788");
    }
}
