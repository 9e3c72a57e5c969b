package com.solbenix.payresult;

import android.app.Activity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.solbenix.AppDriver;
import com.solbenix.activities.BalanceInquiry;
import com.solbenix.activities.Pay;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void balanceInquiry() {
        AppDriver d = new AppDriver();
        Activity home = d.register("0912345671", "secret123", "Test User", "1234");
        System.out.println(System.currentTimeMillis() % 1000000 + " HOME " + home);
        GridView grid = d.view(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        d.idle();
        d.settle();
        System.out.println(System.currentTimeMillis() % 1000000 + " NOW " + d.current);
        d.type(R.id.payment_method, "6391750100000001");
        d.settle();
        d.type(R.id.edit_card_expDate, "12/27");
        System.out.println(System.currentTimeMillis() % 1000000 + " BI " + text(d.current.getWindow().getDecorView()));
        d.click(R.id.continueBalance_button);
        System.out.println(System.currentTimeMillis() % 1000000 + " PAY " + d.current + " " + text(d.current.getWindow().getDecorView()));
        d.type(R.id.txt_card_iPIN, "4321");
        d.click(R.id.pay_button);
        System.out.println(System.currentTimeMillis() % 1000000 + " RES " + d.current + " " + text(d.current.getWindow().getDecorView()));
    }

    @Test
    public void historyAndNotifications() {
        AppDriver d = new AppDriver();
        d.register("0912345672", "secret123", "Test User", "1234");
        for (int k = 0; k < 2; k++) {
            d.launch(BalanceInquiry.class);
            d.type(R.id.payment_method, "6391750100000009");
            d.settle();
            d.type(R.id.edit_card_expDate, "12/27");
            d.click(R.id.continueBalance_button);
            d.type(R.id.txt_card_iPIN, k == 0 ? "1234" : "9999");
            d.click(R.id.pay_button);
            System.out.println(System.currentTimeMillis() % 1000000 + " RES " + d.current + " " + text(d.current.getWindow().getDecorView()));
        }
        d.launch(BalanceInquiry.class);
        d.type(R.id.payment_method, "6391750100000009");
        d.settle();
        System.out.println(System.currentTimeMillis() % 1000000 + " MINI " + text(d.current.getWindow().getDecorView()));
        d.launch(com.solbenix.activities.management.HomeActivity.class);
        d.settle();
        System.out.println(System.currentTimeMillis() % 1000000 + " HOMEX " + text(d.current.getWindow().getDecorView()));
        GridView grid = d.view(R.id.grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        d.idle(); d.settle(); d.idleFor(100); d.settle();
        System.out.println(System.currentTimeMillis() % 1000000 + " HIST " + d.current + " " + text(d.current.getWindow().getDecorView()));
        ListView list = d.view(R.id.HistoryList);
        System.out.println("rows " + list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        d.idle();
        System.out.println(System.currentTimeMillis() % 1000000 + " DLG " + (d.dialog() == null ? null : text(d.dialog().getWindow().getDecorView())));
        d.dialog().dismiss();
        d.click(R.id.fab);
        System.out.println(System.currentTimeMillis() % 1000000 + " FILTER " + (d.dialog() == null ? null : text(d.dialog().getWindow().getDecorView())));
        ((TextView) d.dialog().findViewById(R.id.payment_method)).setText("6391750100000009");
        d.dialog().findViewById(R.id.transactionsFilter_button).performClick();
        d.idle(); d.settle();
        System.out.println(System.currentTimeMillis() % 1000000 + " HIST2 " + list.getCount() + " " + text(d.current.getWindow().getDecorView()));
        d.launch(com.solbenix.activities.management.HomeActivity.class);
        d.settle();
        d.click(R.id.relative_notification_image);
        System.out.println(System.currentTimeMillis() % 1000000 + " NOTIF " + d.current + " " + text(d.current.getWindow().getDecorView()));
    }
}
