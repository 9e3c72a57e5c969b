package com.solbenix.entities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solbenix.AppDriver;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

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
        System.out.println("### " + (System.currentTimeMillis() % 1000000) + " " + tag + " " + d.current.getClass().getSimpleName() + " :: " + text(d.current.getWindow().getDecorView())
                + " || dialog=" + d.dialogText() + " || toast=" + ShadowToast.getTextOfLatestToast());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Opens the side menu from the toolbar and picks an item. */
    static Activity menu(AppDriver d, int title) {
        Toolbar toolbar = findType(d.current.getWindow().getDecorView(), Toolbar.class);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        View item = find(d.current.getWindow().getDecorView(), d.app.getString(title));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        d.idle();
        return d.settle();
    }

    static <T> T findType(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = findType(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** After the screen in front finished itself: the one behind it comes back to the front. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Activity back(AppDriver d) {
        try {
            java.lang.reflect.Field field = AppDriver.class.getDeclaredField("activities");
            field.setAccessible(true);
            java.util.List<org.robolectric.android.controller.ActivityController> list = (java.util.List) field.get(d);
            for (org.robolectric.android.controller.ActivityController c : list) {
                if (((Activity) c.get()).isFinishing() && !((Activity) c.get()).isDestroyed()) c.pause().stop().destroy();
            }
            list.removeIf(c -> ((Activity) c.get()).isDestroyed());
            org.robolectric.android.controller.ActivityController top = list.get(list.size() - 1);
            top.restart().resume();
            d.current = (Activity) top.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        d.idle();
        return d.settle();
    }

    /** Taps the date field and picks the month in the calendar. */
    static void pickDate(AppDriver d, int field, int year, int month) {
        d.view(field).performClick();
        d.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle();
    }

    @org.junit.Ignore @Test
    public void manageCards() {
        AppDriver d = new AppDriver();
        d.register("0912000101", "secret123", "Sara Ahmed", "1234");
        dump(d, "home");
        menu(d, R.string.title_cards);
        dump(d, "cards");
        d.click(R.id.fabAdd);
        dump(d, "add");
        d.type(R.id.add_AliasName, "Salary");
        d.type(R.id.add_No, "6393300000000014");
        pickDate(d, R.id.add_expDate, 2029, 6);
        d.view(R.id.add_default).performClick();
        dump(d, "add filled");
        d.click(R.id.save);
        dump(d, "after save");
        back(d);
        dump(d, "cards again");
        d.click(R.id.fabAdd);
        d.type(R.id.add_AliasName, "Brother");
        d.type(R.id.add_No, "6391750100000001");
        d.view(R.id.radioBeneficiary).performClick();
        d.click(R.id.save);
        back(d);
        d.click(R.id.fabAdd);
        d.type(R.id.add_AliasName, "Old card");
        d.type(R.id.add_No, "6392560000000017");
        pickDate(d, R.id.add_expDate, 2028, 12);
        d.click(R.id.save);
        back(d);
        dump(d, "cards 3");
        ListView list = d.view(R.id.cardListView);
        System.out.println("rows " + list.getAdapter().getCount());
        // edit the first row
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        d.idle(); d.settle();
        dump(d, "edit");
        d.type(R.id.edit_card_AliasName, "Salary card");
        d.click(R.id.save);
        dump(d, "edited");
        back(d);
        dump(d, "cards 4");
        // star the second card
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.default_icon_card).performClick();
        d.idle(); d.settle();
        dump(d, "starred");
        // convert: fabChange
        d.view(R.id.fabChange).performClick();
        d.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView pl = dialog.findViewById(R.id.primaryToBeneficiaryList);
        System.out.println("pl " + pl.getAdapter().getCount());
        View prow = pl.getAdapter().getView(1, null, pl);
        prow.findViewById(R.id.radioButton).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle(); d.settle();
        dump(d, "converted");
        // delete the first card
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        d.idle(); d.settle();
        d.click(R.id.delete);
        dump(d, "delete?");
        d.dialogOk();
        dump(d, "deleted");
        back(d);
        dump(d, "cards 5");
        System.out.println(Backend.get().account("0912000101").lists);
    }

    static void tab(AppDriver d, int tabs, int index) {
        com.google.android.material.tabs.TabLayout t = d.view(tabs);
        ((ViewGroup) t.getChildAt(0)).getChildAt(index).performClick();
        d.idle();
        d.settle();
    }

    @org.junit.Ignore @Test
    public void explore2() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912000102", "secret123", "Omar Ali", "1234");
        d.clickNavigation(R.id.toolbar_notification);
        d.clickText(d.app.getString(R.string.title_cards));
        dump(d, "cards");
        d.click(R.id.fabIssue);
        dump(d, "issue");
        d.type(R.id.customerName, "Omar Ali");
        d.type(R.id.phoneNo, "0912000102");
        d.type(R.id.iPIN, "2580");
        d.type(R.id.iPIN2, "2580");
        d.click(R.id.continue_button);
        dump(d, "token");
        d.type(R.id.token, stubs.backend.Cards.lastToken("0912000102"));
        d.click(R.id.confirm_button);
        dump(d, "issued");
        back(d);
        dump(d, "cards2");
        System.out.println(Backend.get().account("0912000102").lists);
        String pan = Backend.get().account("0912000102").lists.get("cards").values().iterator().next().optString("pan");
        tab(d, R.id.cardTabLayout, 0);
        dump(d, "generate");
        d.type(R.id.phone, "0911111111");
        d.type(R.id.txt_pan, "6392560000000017");
        pickDate(d, R.id.ExpDate, 2028, 12);
        d.click(R.id.generate_iPIN_button);
        dump(d, "gen token");
        d.type(R.id.ipin_generate, "9876");
        d.type(R.id.confirm_ipin_generate, "9876");
        d.type(R.id.generate_ipin_token, stubs.backend.Cards.lastToken("0911111111"));
        d.click(R.id.confirm_gtoken_button);
        dump(d, "generated");
        d.launch(com.solbenix.activities.entities.CardsManagement.class);
        tab(d, R.id.cardTabLayout, 1);
        dump(d, "change");
        d.type(R.id.txt_old_pin, "2580");
        d.type(R.id.txt_new_pin, "1470");
        d.type(R.id.txt_confirm_new_pin, "1470");
        d.click(R.id.changeiPIN_button);
        dump(d, "changed");
        System.out.println(stubs.backend.Payments.card(Backend.get(), pan, null));
        System.out.println(stubs.backend.Payments.card(Backend.get(), "6392560000000017", null));
    }

    static void row(AppDriver d, int listId, int position) {
        ListView list = d.view(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        d.idle();
        d.settle();
    }

    @Test
    public void explore3() throws Exception {
        AppDriver d = new AppDriver();
        d.launch(com.solbenix.activities.management.Login.class);
        d.click(R.id.Registraion);
        d.type(R.id.regUName, "Huda Salih");
        d.type(R.id.regPhone, "0912000103");
        d.type(R.id.regPassword, "secret123");
        d.type(R.id.regPasswordConf, "secret123");
        d.click(R.id.regButton);
        d.dialogOk();
        d.type(R.id.token, Backend.lastToken("0912000103"));
        d.click(R.id.confirm_button);
        d.type(R.id.lock, "1234");
        d.type(R.id.confirmlock, "1234");
        d.click(R.id.lock_button);
        dump(d, "first run");
        d.type(R.id.add_AliasName, "My card");
        d.type(R.id.add_No, "6395040000000011");
        pickDate(d, R.id.add_expDate, 2030, 3);
        d.view(R.id.add_default).performClick();
        d.click(R.id.save);
        dump(d, "gen ipin");
        d.type(R.id.phone, "0933333333");
        d.click(R.id.generate_iPIN_button);
        dump(d, "gen token");
        d.type(R.id.ipin_generate, "5555");
        d.type(R.id.confirm_ipin_generate, "5555");
        d.type(R.id.generate_ipin_token, stubs.backend.Cards.lastToken("0933333333"));
        d.click(R.id.confirm_gtoken_button);
        dump(d, "after");
        System.out.println(stubs.backend.Payments.card(Backend.get(), "6395040000000011", null));
        // meters
        d.launch(com.solbenix.activities.entities.MetersManagement.class);
        dump(d, "meters");
        d.click(R.id.fab);
        d.type(R.id.add_AliasName, "Home");
        d.type(R.id.add_No, "04123456789");
        d.click(R.id.save);
        dump(d, "meter added");
        back(d);
        dump(d, "meters 2");
        row(d, R.id.meterListView, 0);
        dump(d, "edit meter");
        d.type(R.id.edit_meter_AliasName, "House");
        d.click(R.id.save);
        dump(d, "meter edited");
        back(d);
        dump(d, "meters 3");
        // phones
        d.launch(com.solbenix.activities.entities.PhonesManagement.class);
        d.click(R.id.fab);
        d.type(R.id.add_AliasName, "Mum");
        d.type(R.id.add_No, "0912345678");
        ((android.widget.Spinner) d.view(R.id.operators)).setSelection(1);
        d.click(R.id.save);
        dump(d, "phone added");
        back(d);
        dump(d, "phones");
        row(d, R.id.phoneListView, 0);
        dump(d, "edit phone");
        d.type(R.id.edit_name, "Mother");
        d.click(R.id.save);
        dump(d, "phone edited");
        back(d);
        dump(d, "phones 2");
        // wallets
        d.launch(com.solbenix.activities.entities.PhoneWalletsManagement.class);
        d.click(R.id.fab);
        d.type(R.id.add_AliasName, "Wallet");
        d.type(R.id.add_No, "0999888777");
        d.click(R.id.save);
        dump(d, "wallet added");
        back(d);
        dump(d, "wallets");
        row(d, R.id.phoneListView, 0);
        dump(d, "edit wallet");
        d.type(R.id.edit_wallet_name, "My wallet");
        d.click(R.id.save);
        dump(d, "wallet edited");
        back(d);
        dump(d, "wallets 2");
        row(d, R.id.phoneListView, 0);
        d.click(R.id.delete);
        dump(d, "delete?");
        d.dialogOk();
        dump(d, "deleted");
        back(d);
        dump(d, "wallets 3");
        System.out.println(Backend.get().account("0912000103").lists);
    }
}
