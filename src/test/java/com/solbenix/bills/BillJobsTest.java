package com.solbenix.bills;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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
}
