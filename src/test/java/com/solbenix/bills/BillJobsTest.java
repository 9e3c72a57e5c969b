package com.solbenix.bills;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import android.widget.ListView;
import com.solbenix.AppDriver;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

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
        if (d.dialog() != null && d.dialog().isShowing()) System.out.println("   DIALOG " + d.dialogText());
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

    static void tab(AppDriver d, int id, int i) {
        ((TabLayout) d.view(id)).getTabAt(i).select();
        d.idle();
    }

    static void card(AppDriver d) {
        d.type(R.id.payment_method, "6391750100000001");
        d.type(R.id.edit_card_expDate, "12/27");
    }

    static void pin(AppDriver d, String pin) {
        dump(d, "pay");
        d.type(R.id.txt_card_iPIN, pin);
        d.click(R.id.pay_button);
        dump(d, "result");
    }


    static String PHONE = "0912345150";
    static boolean registered;

    static AppDriver start() {
        AppDriver d = new AppDriver();
        if (registered) {
            d.login(PHONE, "secret123", "1234");
        } else {
            d.register(PHONE, "secret123", "Bill User", "1234");
            registered = true;
        }
        return d;
    }

    static void card(AppDriver d, String pan) {
        d.type(R.id.payment_method, pan);
        d.type(R.id.edit_card_expDate, "11/29");
    }

    @Test
    public void a_misc() {
        AppDriver d = start();
        home(d, 13);
        d.type(R.id.referenceNumber, "PL55021");
        d.click(R.id.continue_button);
        dump(d, "paylater inq");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d, "6392000000000101");
        d.click(R.id.continue_button);
        pin(d, "1234");

        home2(d, 14);
        dump(d, "dal");
        d.type(R.id.invoiceNumber, "8800112233");
        card(d, "6392000000000101");
        d.click(R.id.continue_button);
        pin(d, "1234");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        d.type(R.id.amount, "300");
        card(d, "6392000000000101");
        d.click(R.id.continue_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.EInvoiceBill.class);
        d.type(R.id.invoiceNumber, "7001002003");
        card(d, "6392000000000101");
        d.click(R.id.continue_button);
        pin(d, "1234");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        d.view(R.id.radioMobilePayment).performClick();
        d.type(R.id.payment_method, "0912777001");
        d.click(R.id.continue_button);
        pin(d, "12345");
    }

    static void home2(AppDriver d, int row) {
        d.launch(com.solbenix.activities.management.HomeActivity.class);
        home(d, row);
    }

    @Test
    public void b_misc() {
        AppDriver d = start();
        home(d, 8);
        dump(d, "edu group");
        row(d, R.id.groupList, 0);
        dump(d, "he");
        ((android.widget.Spinner) d.view(R.id.CoursesList)).setSelection(1);
        ((android.widget.Spinner) d.view(R.id.FormsList)).setSelection(1);
        d.idle();
        d.type(R.id.SeatNo, "261045");
        d.type(R.id.studentName, "Ahmed Ali Musa");
        d.type(R.id.studentPhone, "0912345150");
        dump(d, "he filled");
        card(d, "6392000000000102");
        d.click(R.id.continue_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.Bashaer.class);
        dump(d, "bashaer");
        d.type(R.id.cardNumber, "BSH2001");
        ((android.widget.Spinner) d.view(R.id.cardType)).setSelection(1);
        d.idle();
        card(d, "6392000000000102");
        d.click(R.id.inquiry_button);
        pin(d, "1234");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        d.type(R.id.amount, "150");
        d.click(R.id.inquiry_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.YallaNa6lob.class);
        d.type(R.id.YallaNa6lob_customerNo, "0912345678");
        d.click(R.id.inquiry_button);
        dump(d, "yalla inq");
        d.type(R.id.amount, "75");
        card(d, "6392000000000102");
        d.click(R.id.pay_button);
        pin(d, "1234");

        d.launch(com.solbenix.activities.payments.canar.Canar.class);
        d.type(R.id.txt_subscriberNo, "4512345");
        card(d, "6392000000000102");
        d.click(R.id.continue_button);
        dump(d, "canar inq");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d, "6392000000000102");
        d.click(R.id.continue_button);
        pin(d, "1234");
    }
}
