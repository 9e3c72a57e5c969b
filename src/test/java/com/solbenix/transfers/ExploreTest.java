package com.solbenix.transfers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbenix.AppDriver;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;
import stubs.backend.Payments;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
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

    static void show(AppDriver d, String tag) {
        System.out.println("### " + tag + " " + d.current.getClass().getSimpleName() + " :: " + text(d.current.getWindow().getDecorView()) + " DIALOG " + d.dialogText());
    }

    @Test
    public void cardTransfer() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340161", "secret123", "Transfer User", "1234");
        show(d, "home");
        GridView grid = d.view(R.id.grid);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        d.idle();
        d.settle();
        show(d, "group");
        ListView list = d.view(R.id.groupList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        d.idle();
        d.settle();
        show(d, "ct");
        d.type(R.id.txt_toPan, "6391750100000001");
        d.type(R.id.txt_cardTr_amount, "150");
        d.type(R.id.payment_method, "6391755500000161");
        d.type(R.id.edit_card_expDate, "11/29");
        d.click(R.id.continueTransfer_button);
        show(d, "pay");
        d.type(R.id.txt_card_iPIN, "1234");
        d.click(R.id.pay_button);
        show(d, "result");
        Backend b = Backend.get();
        System.out.println("BAL from " + Payments.card(b, "6391755500000161", null) + " to " + Payments.card(b, "6391750100000001", null));
    }
}
