package com.solbenix.donations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solbenix.AppDriver;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreDonationsTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void dump(AppDriver d, String tag) {
        System.out.println("== " + tag + " " + d.current.getClass().getSimpleName() + ": " + text(d.current.getWindow().getDecorView()));
        if (d.dialog() != null) System.out.println("   DIALOG " + d.dialogText());
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t != null) System.out.println("   TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static void home(AppDriver d, int row) {
        GridView grid = d.view(R.id.grid);
        grid.performItemClick(grid.getChildAt(row), row, row);
        d.settle();
    }

    static void row(AppDriver d, int id, int row) {
        ListView list = d.view(id);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        d.settle();
    }

    static void card(AppDriver d) {
        d.type(R.id.payment_method, "6391750100009999");
        d.type(R.id.edit_card_expDate, "12/27");
    }

    static void pin(AppDriver d, String pin) {
        dump(d, "pay");
        d.type(R.id.txt_card_iPIN, pin);
        d.click(R.id.pay_button);
        dump(d, "result");
    }

    static void select(AppDriver d, int id, int pos) {
        Spinner s = d.view(id);
        s.setSelection(pos);
        d.idle();
    }

    @Test
    public void donations() {
        AppDriver d = new AppDriver();
        d.register("0912345151", "secret123", "Donor User", "1234");
        home(d, 11);
        dump(d, "group");
        row(d, R.id.groupList, 0);
        dump(d, "kic");
        select(d, R.id.OptionsList, 1);
        d.type(R.id.registration_no, "KIC-100200");
        d.type(R.id.no_month, "3");
        d.click(R.id.continue_button);
        dump(d, "kic inquired");
        card(d);
        d.click(R.id.pay_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 1);
        dump(d, "subscription");
        d.type(R.id.name, "Ali Ahmed");
        d.type(R.id.phone, "0912345151");
        card(d);
        d.type(R.id.amount, "150");
        d.click(R.id.continue_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 2);
        dump(d, "sadagaat");
        select(d, R.id.ProjectList, 1);
        card(d);
        d.type(R.id.amount, "75");
        d.click(R.id.continue_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 4);
        dump(d, "dokani");
        d.type(R.id.order_no, "DK-5001");
        d.click(R.id.continue_button);
        dump(d, "dokani inquired");
        card(d);
        d.click(R.id.pay_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 5);
        dump(d, "generic");
        select(d, R.id.OptionsList, 2);
        card(d);
        d.click(R.id.continue_button);
        dump(d, "generic clicked");
        for (int i = 0; i < 2; i++) {
            android.widget.LinearLayout l = d.view(R.id.results_vip1_layout);
            System.out.println("vip children " + l.getChildCount());
        }
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 6);
        dump(d, "hamdook");
        card(d);
        d.type(R.id.amount, "20");
        d.click(R.id.continue_button);
        pin(d, "1234");
    }

    @Test
    public void taxis() {
        AppDriver d = new AppDriver();
        d.register("0912345152", "secret123", "Taxi User", "1234");
        home(d, 10);
        dump(d, "taxi group");
        row(d, R.id.groupList, 0);
        dump(d, "mishwar");
        d.type(R.id.driverLicence, "DL-40021");
        d.click(R.id.continue_button);
        dump(d, "mishwar inquired");
        d.type(R.id.amount, "50");
        card(d);
        d.click(R.id.pay_button);
        pin(d, "1234");

        String[] phones = {"", "0912555002", "0912555004", "0912555006", "0912555008"};
        String[] passengers = {"", "0912555003", "0912555005", "0912555007"};
        for (int i = 1; i <= 4; i++) {
            for (int tab = 0; tab < (i == 4 ? 1 : 2); tab++) {
                d.launch(com.solbenix.activities.payments.taxiServices.TaxiGroup.class);
                row(d, R.id.groupList, i);
                View root = d.current.getWindow().getDecorView();
                if (i < 4) {
                    ((com.google.android.material.tabs.TabLayout) d.view(R.id.services)).getTabAt(tab).select();
                    d.idle();
                    root = ((FragmentActivity) d.current).getSupportFragmentManager().getFragments().get(tab).getView();
                }
                dump(d, "taxi " + i + "/" + tab);
                ((TextView) root.findViewById(R.id.phone)).setText(tab == 0 ? phones[i] : passengers[i]);
                root.findViewById(R.id.continue_button).performClick();
                d.idle(); d.settle();
                dump(d, "taxi inquired " + i + "/" + tab);
                if (root.findViewById(R.id.amount) == null || d.current instanceof com.solbenix.activities.payResult.PayResultActivity) continue;
                ((TextView) root.findViewById(R.id.amount)).setText("40");
                ((TextView) root.findViewById(R.id.payment_method)).setText("6391750100009999");
                ((TextView) root.findViewById(R.id.edit_card_expDate)).setText("12/27");
                root.findViewById(R.id.pay_button).performClick();
                d.idle(); d.settle();
                pin(d, "1234");
            }
        }
    }

    @Test
    public void cardsAndFunds() {
        AppDriver d = new AppDriver();
        d.register("0912345153", "secret123", "Card User", "1234");
        home(d, 3);
        dump(d, "internet group");
        row(d, R.id.groupList, 2);
        dump(d, "syber cards");
        androidx.recyclerview.widget.RecyclerView rv = d.view(R.id.recycler_view);
        System.out.println("tiles " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        System.out.println("children " + rv.getChildCount());
        rv.getChildAt(1).findViewById(R.id.image).performClick();
        d.settle();
        dump(d, "cards pay");
        ((android.widget.LinearLayout) d.view(R.id.results_vip1_layout)).getChildAt(1).findViewById(R.id.card_button).performClick();
        d.idle();
        d.type(R.id.payment_method, "6391750100009999");
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continue_button);
        dump(d, "cards confirm");
        d.dialogOk();
        pin(d, "1234");

        home2(d);
        home(d, 12);
        dump(d, "fund raising");
        row(d, R.id.casesList, 0);
        dump(d, "fund details");
        d.type(R.id.txt_amount, "500");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "1234");
        home2(d);
        home(d, 12);
        dump(d, "fund raising again");

        d.launch(com.solbenix.activities.payments.InternetServicesGroup.class);
        row(d, R.id.groupList, 3);
        dump(d, "salanco");
        d.type(R.id.subscriber, "SL-7788");
        d.type(R.id.amount, "35000");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "1234");
    }

    static void allEdits(View v, java.util.List<android.widget.EditText> out) {
        if (v instanceof android.widget.EditText) out.add((android.widget.EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) allEdits(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void rest() {
        AppDriver d = new AppDriver();
        d.register("0912345154", "secret123", "Rest User", "1234");
        home(d, 11);
        row(d, R.id.groupList, 1);
        d.type(R.id.payment_method, "6391750100009999");
        System.out.println("sub exp shown " + d.view(R.id.edit_card_expDate).isShown() + " layout " + d.view(R.id.card_expDate_layout).isShown());
        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 5);
        java.util.List<android.widget.EditText> edits = new java.util.ArrayList<>();
        allEdits(d.view(R.id.results_vip1_layout), edits);
        System.out.println("edits " + edits.size());
        edits.get(0).setText("Fatima Ali");
        edits.get(1).setText("0912345154");
        select(d, R.id.OptionsList, 1);
        card(d);
        System.out.println("gen exp shown " + d.view(R.id.edit_card_expDate).isShown() + " layout " + d.view(R.id.card_expDate_layout).isShown());
        d.click(R.id.continue_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 6);
        dump(d, "hamdook");
        card(d);
        d.type(R.id.amount, "20");
        d.click(R.id.continue_button);
        pin(d, "1234");
        d.launch(com.solbenix.activities.payments.donations.DonationGroup.class);
        row(d, R.id.groupList, 6);
        dump(d, "hamdook again");

        d.launch(com.solbenix.activities.payments.InternetServicesGroup.class);
        row(d, R.id.groupList, 2);
        d.clickText("$ 10");
        dump(d, "cards 10");
        d.type(R.id.payment_method, "6391750100009999");
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continue_button);
        dump(d, "cards confirm");
        d.dialogOk();
        pin(d, "1234");

        home2(d);
        home(d, 12);
        row(d, R.id.casesList, 0);
        d.type(R.id.txt_amount, "500");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "1234");
        home2(d);
        home(d, 12);
        dump(d, "fund raising again");

        d.launch(com.solbenix.activities.payments.InternetServicesGroup.class);
        row(d, R.id.groupList, 3);
        d.type(R.id.subscriber, "SL-7788");
        d.type(R.id.amount, "35000");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "1234");
    }

    static void home2(AppDriver d) {
        d.launch(com.solbenix.activities.management.HomeActivity.class);
    }
}
