/*
 * Runs the taxi services from the home grid's taxi entry through inquiry, payment and result,
 * reusing DonationJobsTest's card constants and screen readers. Some companies' screens hold
 * driver and passenger tabs, and each tab is a fragment with the same view ids. topUp therefore
 * looks views up under the chosen fragment's view rather than the activity. It returns the inquiry
 * texts and the result texts joined by " || ", so one has() call checks both. Each test registers
 * its own phone number.
 */
package com.solbenix.donations;

import static com.solbenix.donations.DonationJobsTest.PAN;
import static com.solbenix.donations.DonationJobsTest.EXP;
import static com.solbenix.donations.DonationJobsTest.PIN;
import static com.solbenix.donations.DonationJobsTest.has;
import static com.solbenix.donations.DonationJobsTest.pay;
import static com.solbenix.donations.DonationJobsTest.row;
import static com.solbenix.donations.DonationJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.solbenix.AppDriver;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.payments.taxiServices.MishwarTaxi;
import com.solbenix.activities.payments.taxiServices.TaxiGroup;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taxi jobs (TaxiGroup → company → inquiry → Pay → result) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaxiJobsTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** Opens the company's tab (0 driver, 1 passenger), asks for the phone's account, then tops it up by 40 with the card (total with fees). */
    static String topUp(AppDriver d, int company, int tab, String phone, String total) {
        // TaxiGroup is relaunched on every call, so one test can top up several companies or tabs
        // in turn.
        d.launch(TaxiGroup.class);
        row(d, R.id.groupList, company);
        View root = d.current.getWindow().getDecorView();
        // Only screens that have a services tab layout are switched to a tab page. Otherwise the
        // whole window is searched.
        if (d.current.findViewById(R.id.services) != null) {
            ((TabLayout) d.view(R.id.services)).getTabAt(tab).select();
            d.idle();
            // Relies on the fragment list being in tab order, so that index tab is the page just
            // selected.
            root = ((FragmentActivity) d.current).getSupportFragmentManager().getFragments().get(tab).getView();
        }
        ((TextView) root.findViewById(R.id.phone)).setText(phone);
        click(d, root, R.id.continue_button);
        // Read from root only, so on tabbed screens just the chosen page's inquiry is kept.
        String inquiry = DonationJobsTest.text(root);
        ((TextView) root.findViewById(R.id.amount)).setText("40");
        ((TextView) root.findViewById(R.id.payment_method)).setText(PAN);
        ((TextView) root.findViewById(R.id.edit_card_expDate)).setText(EXP);
        click(d, root, R.id.pay_button);
        // The expected total depends on the company: 41.00 for a 40 top-up in most tests, but
        // 40.00 for Ebo.
        return inquiry + " || " + pay(d, total, PIN);
    }

    static void click(AppDriver d, View root, int id) {
        // The view is found under root because both tab pages carry the same ids, so an
        // activity-wide lookup could hit the other page.
        root.findViewById(id).performClick();
        d.idle();
        d.settle();
    }

    static AppDriver taxis(String phone) {
        // Grid item 10 must open TaxiGroup.
        AppDriver d = DonationJobsTest.home(phone, 10);
        assertTrue(d.current instanceof TaxiGroup);
        return d;
    }

    @Test
    public void mishwar() {
        AppDriver d = taxis("0912345171");
        row(d, R.id.groupList, 0);
        d.type(R.id.driverLicence, "DL-40021");
        d.click(R.id.continue_button);
        has(shown(d), "Captain name | Khalid Musa", "Plate number | KH 2-3344");
        d.type(R.id.amount, "50");
        d.type(R.id.payment_method, PAN);
        d.type(R.id.edit_card_expDate, EXP);
        d.click(R.id.pay_button);
        has(pay(d, "51.00", PIN), "Amount | 50.00", "Driver licence number |  :  | DL-40021");
        d.launch(MishwarTaxi.class);
        d.type(R.id.driverLicence, "DL-40021");
        d.click(R.id.continue_button);
        // A second inquiry on the same licence must show the balance after the 50 top-up.
        assertTrue(shown(d).contains("Balance | 170.00"));
    }

    @Test
    public void lemon() {
        AppDriver d = taxis("0912345172");
        has(topUp(d, 1, 0, "0912555002", "41.00"), "Phone number | 0912555002", "Lemon Taxi", "Amount | 40.00", "249912555002");
        has(topUp(d, 1, 1, "0912555003", "41.00"), "Name | Rania Faisal", "Lemon Taxi Passenger", "Amount | 40.00");

        // Both tabs ask, and the screen is left before the replies come: they reach neither tab.
        d.launch(TaxiGroup.class);
        row(d, R.id.groupList, 1);
        // Both pages send an inquiry without settling, and then the screen is left with back.
        // Relaunching and settling must still end on TaxiGroup.
        for (int tab = 0; tab < 2; tab++) {
            ((TabLayout) d.view(R.id.services)).getTabAt(tab).select();
            d.idle();
            View page = ((FragmentActivity) d.current).getSupportFragmentManager().getFragments().get(tab).getView();
            ((TextView) page.findViewById(R.id.phone)).setText("0912555002");
            page.findViewById(R.id.continue_button).performClick();
        }
        d.current.onBackPressed();
        d.launch(TaxiGroup.class);
        assertTrue(d.settle() instanceof TaxiGroup);
    }

    @Test
    public void ebo() {
        AppDriver d = taxis("0912345173");
        has(topUp(d, 2, 0, "0912555004", "40.00"), "Customer name | Mazin Ali", "Ebo Taxi", "Amount |  :  | 40.00");
        has(topUp(d, 2, 1, "0912555005", "40.00"), "Customer name | Huda Saeed", "Amount |  :  | 40.00");
    }

    @Test
    public void fcar() {
        AppDriver d = taxis("0912345174");
        has(topUp(d, 3, 0, "0912555006", "41.00"), "E-mail address | omer@fcar.example", "New balance | 240.00");
        has(topUp(d, 3, 1, "0912555007", "41.00"), "Customer name | Lina Kamal", "New balance | 65.00");
    }

    @Test
    public void mPlus() {
        AppDriver d = taxis("0912345175");
        has(topUp(d, 4, 0, "0912555008", "41.00"), "Name | Yasir Idris", "Ride Sharing", "Amount |  :  | 40.00");
    }

    /** An empty licence and an unknown account. */
    @Test
    public void refusals() {
        AppDriver d = taxis("0912345177");
        row(d, R.id.groupList, 0);
        d.click(R.id.continue_button);
        // An empty licence is refused by the screen's own check with this dialog.
        assertEquals("Please enter the card number", d.dialogText());
        d.type(R.id.driverLicence, "DL-00000");
        d.click(R.id.continue_button);
        // An unknown licence still reaches the result screen, which shows the refusal text and
        // 321.
        assertTrue(d.current instanceof PayResultActivity);
        has(shown(d), "Account not found: DL-00000", "321");
    }
}
