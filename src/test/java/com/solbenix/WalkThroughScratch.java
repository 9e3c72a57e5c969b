package com.solbenix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbenix.syberapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// scratch (INTEGRATION): full walk-through with printed screens; deleted after use
@RunWith(RobolectricTestRunner.class)
public class WalkThroughScratch {
    AppDriver d;
    void show(String step) {
        System.out.println("=== " + step + ": " + (d.current == null ? null : d.current.getClass().getSimpleName()));
        if (d.current != null) print(d.current.getWindow().getDecorView());
        if (d.dialog() != null) { System.out.println(" [dialog]"); print(d.dialog().getWindow().getDecorView()); }
        System.out.println(" [toast] " + ShadowToast.getTextOfLatestToast());
    }
    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("   " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
    @Test public void walk() {
        ShadowLog.stream = System.out;
        AppDriver.startBackend();
        d = new AppDriver();
        Intent launcher = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        d.launch(launcher); show("launch");
        d.touch(); show("touch");
        d.click(R.id.skip); show("skip");
        d.click(R.id.Registraion); show("to registration");
        d.type(R.id.regUName, "Walk User"); d.type(R.id.regPhone, "0911000909");
        d.type(R.id.regPassword, "secret9"); d.type(R.id.regPasswordConf, "secret9");
        d.click(R.id.regButton); show("register clicked");
        d.dialogOk(); show("confirmed");
        d.type(R.id.token, stubs.backend.Backend.lastToken("0911000909")); d.click(R.id.confirm_button); show("token");
        d.type(R.id.lock, "1234"); d.type(R.id.confirmlock, "1234"); d.click(R.id.lock_button); show("lock");
        d.click(R.id.skip); show("skip card");
        d.clickNavigation(R.id.toolbar_notification); show("menu");
        d.clickText(d.app.getString(R.string.nav_item_logout)); show("logout");
        d.type(R.id.loginPhone, "0911000909"); d.type(R.id.loginPassword, "secret9"); d.click(R.id.Login_button1); show("login");
        if (d.current.getClass().getSimpleName().equals("AppLock")) { d.setLock("1234"); show("lock again"); }
        // a second resume of home (e.g. back from another screen)
        d.launch(new Intent(d.app, com.solbenix.activities.management.HomeActivity.class)); show("home again");
    }
}
