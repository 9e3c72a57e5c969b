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

    static void openGroupItem(AppDriver d, int item) {
        if (!(d.current instanceof com.solbenix.activities.management.HomeActivity)) d.launch(com.solbenix.activities.management.HomeActivity.class);
        if (d.current instanceof com.solbenix.activities.management.createProfile.UpdateProAddCard) d.click(R.id.skip);
        GridView grid = d.view(R.id.grid);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        d.idle();
        d.settle();
        ListView list = d.view(R.id.groupList);
        list.performItemClick(list.getChildAt(item), item, item);
        d.idle();
        d.settle();
    }

    static void logout(AppDriver d) {
        d.launch(com.solbenix.activities.management.HomeActivity.class);
        d.clickNavigation(R.id.toolbar_notification);
        d.clickText(d.app.getString(R.string.nav_item_logout));
    }

    static androidx.fragment.app.Fragment frag(AppDriver d, Class<?> type) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) d.current).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void requests() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340172", "secret123", "Payer Bee", "1234");
        logout(d);
        show(d, "loggedout");
        d.register("0912340171", "secret123", "Asker Aye", "1234");
        openGroupItem(d, 1);
        show(d, "ctr");
        d.type(R.id.txt_toPhone, "0912340172");
        d.type(R.id.txt_cardTr_amount, "75");
        d.type(R.id.txt_note, "lunch");
        d.type(R.id.payment_method, "6391755500000171");
        d.click(R.id.continueTransferRequest_button);
        show(d, "afterGood");
        androidx.viewpager.widget.ViewPager pager = d.view(R.id.pager);
        pager.setCurrentItem(2);
        d.idle(); d.settle();
        show(d, "initiated");
        logout(d);
        d.login("0912340172", "secret123", "1234");
        show(d, "afterLogin");
        d.settle();
        show(d, "afterLogin2");
        openGroupItem(d, 1);
        pager = d.view(R.id.pager);
        pager.setCurrentItem(1);
        d.idle(); d.settle();
        show(d, "received");
        com.solbenix.activities.transfer.CardRequestFragments.ReceivedRequestFragment rf =
            (com.solbenix.activities.transfer.CardRequestFragments.ReceivedRequestFragment) frag(d, com.solbenix.activities.transfer.CardRequestFragments.ReceivedRequestFragment.class);
        rf.listView.performItemClick(rf.listView.getAdapter().getView(0, null, rf.listView), 0, 0);
        d.idle();
        View popup = rf.DIALOG_REQUEST.getContentView();
        System.out.println("### popup " + text(popup));
        ((TextView) popup.findViewById(R.id.payment_method)).setText("6391755500000172");
        ((TextView) popup.findViewById(R.id.edit_card_expDate)).setText("10/29");
        popup.findViewById(R.id.continue_request).performClick();
        d.idle(); d.settle();
        show(d, "pay");
        d.type(R.id.txt_card_iPIN, "1234");
        d.click(R.id.pay_button);
        show(d, "result");
        System.out.println("BAL " + Payments.card(Backend.get(), "6391755500000171", null) + " " + Payments.card(Backend.get(), "6391755500000172", null));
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
