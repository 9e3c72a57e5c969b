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

    @Test
    public void electricity() {
        AppDriver d = new AppDriver();
        d.register("0912345141", "secret123", "Bill User", "1234");
        home(d, 5);
        dump(d, "elect");
        d.type(R.id.txt_meters, "04123456789");
        d.type(R.id.txt_elc_amount, "200");
        d.type(R.id.payment_method, "6391750100000001");
        d.type(R.id.edit_card_expDate, "12/27");
        d.click(R.id.continueElect_button);
        dump(d, "pay");
        d.type(R.id.txt_card_iPIN, "4321");
        d.click(R.id.pay_button);
        dump(d, "result");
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

    @Test
    public void customs() {
        AppDriver d = new AppDriver();
        d.register("0912345142", "secret123", "Bill User", "1234");
        home(d, 7);
        dump(d, "group");
        row(d, R.id.groupList, 1);
        dump(d, "customs");
        d.type(R.id.bankCode, "BOK");
        d.type(R.id.declarantCode, "DC7788");
        card(d);
        d.click(R.id.inquiry_button);
        pin(d, "4321");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        d.type(R.id.payment_method, "6393300000000014");
        d.type(R.id.edit_card_expDate, "06/29");
        d.click(R.id.inquiry_button);
        pin(d, "2468");
    }

    @Test
    public void e15() {
        AppDriver d = new AppDriver();
        d.register("0912345143", "secret123", "Bill User", "1234");
        home(d, 7);
        row(d, R.id.groupList, 0);
        dump(d, "e15");
        d.type(R.id.invoiceNumber, "1020304050");
        d.type(R.id.phone, "0912345143");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "4321");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        d.view(R.id.radioMobilePayment).performClick();
        d.type(R.id.payment_method, "0912000001");
        d.click(R.id.continue_button);
        pin(d, "55555");
    }

    @Test
    public void payLater() {
        AppDriver d = new AppDriver();
        d.register("0912345144", "secret123", "Bill User", "1234");
        home(d, 13);
        dump(d, "paylater");
        d.type(R.id.referenceNumber, "PL55021");
        d.click(R.id.continue_button);
        dump(d, "inq result");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "4321");
    }

    @Test
    public void petrola() {
        AppDriver d = new AppDriver();
        d.register("0912345145", "secret123", "Bill User", "1234");
        home(d, 9);
        dump(d, "group");
        row(d, R.id.groupList, 0);
        d.type(R.id.petrolaCard, "PTR10001");
        d.click(R.id.inquiry_button);
        dump(d, "inquired");
        d.type(R.id.amount, "100");
        card(d);
        d.click(R.id.pay_button);
        pin(d, "4321");
    }

    @Test
    public void telecom() {
        AppDriver d = new AppDriver();
        d.register("0912345146", "secret123", "Bill User", "1234");
        home(d, 2);
        dump(d, "telecom");
        d.click(R.id.zainImage);
        d.type(R.id.contact_ET, "0912345678");
        d.type(R.id.txt_telcome_payment_amount, "50");
        card(d);
        d.click(R.id.requestBillInquiry2_button);
        pin(d, "4321");
        d.launch(com.solbenix.activities.payments.TelcomPayment.class);
        d.click(R.id.mtnImage);
        tab(d, R.id.telecomServiceTabLayout, 1);
        dump(d, "mtn inquiry");
        d.type(R.id.contact_ET, "0923456789");
        card(d);
        d.click(R.id.requestBillInquiry2_button);
        pin(d, "4321");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d);
        d.click(R.id.requestBillInquiry2_button);
        pin(d, "4321");
    }

    @Test
    public void internet() {
        AppDriver d = new AppDriver();
        d.register("0912345147", "secret123", "Bill User", "1234");
        home(d, 3);
        dump(d, "group");
        row(d, R.id.groupList, 0);
        dump(d, "sudani");
        d.type(R.id.phone, "0183123456");
        card(d);
        d.click(R.id.requestBillInquiry2_button);
        pin(d, "4321");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d);
        d.click(R.id.requestBillInquiry2_button);
        pin(d, "4321");
        d.launch(com.solbenix.activities.payments.canar.Canar.class);
        dump(d, "canar");
        d.type(R.id.txt_subscriberNo, "4512345");
        card(d);
        d.click(R.id.continue_button);
        dump(d, "canar inq");
        d.click(R.id.pay_button);
        dump(d, "after inquiry");
        card(d);
        d.click(R.id.continue_button);
        pin(d, "4321");
    }
}
