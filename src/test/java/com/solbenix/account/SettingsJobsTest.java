/*
 * Robolectric tests drive the settings, home, live chat and about-us screens with AppDriver. Each
 * test registers its own account on a backend started once for the class, except the last, which
 * starts at Login. AccountJobsTest's menu and text helpers are used to move through the side menu
 * and read fields. shown gathers the visible text of the front window by walking its view tree,
 * and pick taps one row of the list dialog that is showing. Assertions check the state the screens
 * leave behind: SuperApplication settings, Firebase Messaging topics, activities and WebView URLs
 * recorded by Robolectric, and the comments saved on the backend account.
 */
package com.solbenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solbenix.AppDriver;
import com.solbenix.activities.entities.CardsManagement;
import com.solbenix.activities.entities.MetersManagement;
import com.solbenix.activities.entities.PhoneWalletsManagement;
import com.solbenix.activities.entities.PhonesManagement;
import com.solbenix.activities.management.AboutUs;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.LiveChat;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.ProfileManagement;
import com.solbenix.activities.management.SettingsManagement;
import com.solbenix.activities.management.Tutorial;
import com.solbenix.activities.management.WebViewContent;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.Backend;
import stubs.backend.Payments;
import stubs.backend.Profile;

/** Settings, the home screen (badge, side menu, live chat) and about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test; every test here talks to this backend through the app.
        AppDriver.startBackend();
    }

    /** The texts shown on the screen in front, one string. */
    static String shown(AppDriver d) {
        StringBuilder sb = new StringBuilder();
        // The walk starts at the activity window's decor view, so text in separate dialog windows
        // is not gathered; dialogs are read through dialogText and dialog instead.
        collect(d.current.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden texts
        // are skipped; each text kept is followed by a newline.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof check is part of the loop condition, so a view that is not a group ends
        // the loop before any cast. The walk is depth-first, parents before children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Picks an entry of the list dialog showing (lock timeout, comment category). */
    static void pick(AppDriver d, int position) {
        ListView list = d.dialog().findViewById(R.id.list);
        // getView builds a new row view for the position; the position is also passed as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // idle lets the choice take effect before the caller reads the screen or the stored
        // settings.
        d.idle();
    }

    @Test
    public void settingsChangeTheirSwitchesLockTimeoutTutorialAndLanguage() {
        AppDriver d = new AppDriver();
        d.register("0911000321", "secret1", "Settings User", "1470");
        assertTrue(AccountJobsTest.menu(d, R.string.EditProfile_Settings) instanceof SettingsManagement);
        // A newly registered account starts with notifications on.
        assertEquals(d.app.getString(R.string.EditProfile_notification_on), AccountJobsTest.text(d, R.id.changeNotificationTxt));

        // The first click unsubscribes from the offers topic and stores 1; the second click
        // subscribes again.
        d.click(R.id.SwitchNotication);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("offers"));
        assertEquals(1, (int) SuperApplication.get().getNotification());
        d.click(R.id.SwitchNotication);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("offers"));
        d.click(R.id.musicSwitch);
        assertEquals(d.app.getString(R.string.EditProfile_notification_off), AccountJobsTest.text(d, R.id.changeMusicOnOffTxt));
        // The music switch shows the off text and stores 1, the same pattern as the notification
        // flag.
        assertEquals(1, (int) SuperApplication.get().getMusicStatus());

        d.click(R.id.timerLockEditTxt);
        // Row 2 of the timeout list is 20 seconds, stored in milliseconds: 20 s gives 20000.
        pick(d, 2);
        assertEquals("20 seconds", AccountJobsTest.text(d, R.id.timerLockEditTxt));
        assertEquals(20000, SuperApplication.get().getAppLockTimeout());

        // The services set: consumer services, the only choice this screen enables.
        assertTrue(d.<TextView>view(R.id.radioConsumerServices).isEnabled());
        assertFalse(d.view(R.id.radioAllServices).isEnabled() || d.view(R.id.radioMobileServices).isEnabled());
        // Reminders belong to the other flavor: hidden here.
        assertEquals(View.GONE, d.view(R.id.Reminder).getVisibility());

        d.launch(SettingsManagement.class);
        // Started from settings, the tutorial's skip finishes it and starts nothing else.
        assertTrue(d.click(R.id.startTutorial) instanceof Tutorial);
        d.view(R.id.skip).performClick();
        assertTrue(d.current.isFinishing());
        assertNull(Shadows.shadowOf(d.app).peekNextStartedActivity());

        d.launch(SettingsManagement.class);
        // The language switch brings up Home again; language 1 gives an Arabic locale and
        // right-to-left layout.
        assertTrue(d.click(R.id.Switch) instanceof HomeActivity);
        assertEquals(1, (int) SuperApplication.get().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, d.current.getResources().getConfiguration().getLayoutDirection());
        assertEquals("ar", d.current.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(shown(d).contains("الرصيد"));
        // Both the configuration and the window's decor view must be right-to-left, not only the
        // resources.
        assertEquals(View.LAYOUT_DIRECTION_RTL, d.current.getWindow().getDecorView().getLayoutDirection());

        d.launch(SettingsManagement.class);
        // A second click switches back to English and left-to-right, so the switch toggles between
        // the two.
        assertTrue(d.click(R.id.Switch) instanceof HomeActivity);
        assertTrue(shown(d).contains("Balance"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, d.current.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void homeShowsTheBadgeAndTheSideMenuOpensEveryItem() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0911000322", "secret2", "Menu User", "2580");
        // A new account has no notifications, so the badge is hidden.
        assertEquals(View.GONE, d.view(R.id.notification_count).getVisibility());
        Backend.Account account = Backend.get().account("0911000322");
        // The two notifications are added on the backend directly; the badge is read only after
        // the tour of the menu.
        Payments.notify(Backend.get(), account, "Info", "Welcome", "Your account is ready");
        Payments.notify(Backend.get(), account, "Info", "Offer", "Fees are halved this week");

        // Each row pairs a side-menu label with the activity its item must open. The last row
        // returns to Home so the badge can be read there.
        Object[][] items = {
                {R.string.title_cards, CardsManagement.class}, {R.string.title_meters, MetersManagement.class},
                {R.string.title_phones, PhonesManagement.class}, {R.string.title_wallets, PhoneWalletsManagement.class},
                {R.string.title_Profile, ProfileManagement.class}, {R.string.EditProfile_Settings, SettingsManagement.class},
                {R.string.title_aboutUs, AboutUs.class}, {R.string.nav_item_home, HomeActivity.class},
        };
        for (Object[] item : items) {
            // On Home the menu opens from R.id.toolbar_notification, on every other screen from
            // R.id.toolbar.
            d.clickNavigation(d.current instanceof HomeActivity ? R.id.toolbar_notification : R.id.toolbar);
            // The class is compared exactly, so a subclass of the expected activity would fail.
            assertEquals(item[1], d.clickText(d.app.getString((Integer) item[0])).getClass());
        }
        // Two notifications give a count of 2 and a visible badge.
        assertEquals("2", AccountJobsTest.text(d, R.id.notification_count));
        assertEquals(View.VISIBLE, d.view(R.id.notification_count).getVisibility());
    }

    @Test
    public void liveChatGetsTheNameAndPhone() {
        AppDriver d = new AppDriver();
        d.register("0911000323", "secret3", "Chat User", "3690");
        assertTrue(d.click(R.id.fabChat) instanceof LiveChat);
        String chat = shown(d);
        // The chat's text must hold the registered name and phone on consecutive lines with these
        // labels; the full text is the failure message.
        assertTrue(chat, chat.contains("user:nickname: Chat User\nuser:phone: 0911000323"));
    }

    @Test
    public void aboutUsOpensItsLinksAndSendsAComment() {
        AppDriver d = new AppDriver();
        d.register("0911000324", "secret4", "About User", "4812");
        AccountJobsTest.menu(d, R.string.title_aboutUs);

        assertTrue(d.click(R.id.faq) instanceof WebViewContent);
        // Only the URL handed to the WebView is checked, through Robolectric's record of the last
        // load.
        assertEquals("https://www.product.example/help.html#faq", Shadows.shadowOf(d.<WebView>view(R.id.webview)).getLastLoadedUrl());
        assertTrue(shown(d).contains(d.app.getString(R.string.faq)));
        // AboutUs is launched again because the link left WebViewContent in front.
        d.launch(AboutUs.class);
        assertTrue(d.click(R.id.privacy) instanceof WebViewContent);
        assertEquals("https://www.company.example/privacy_policy.html", Shadows.shadowOf(d.<WebView>view(R.id.webview)).getLastLoadedUrl());

        d.launch(AboutUs.class);
        TabLayout tabs = d.view(R.id.aboutus_tabs);
        // Tab 1 holds the contact rows. Each click's intent is taken off the queue with
        // getNextStartedActivity, so the next read returns the intent that follows it.
        tabs.getTabAt(1).select();
        d.view(R.id.call_center).performClick();
        assertEquals("tel:5555", Shadows.shadowOf(d.app).getNextStartedActivity().getDataString());
        d.view(R.id.webLink).performClick();
        assertEquals("https://www.product.example/", Shadows.shadowOf(d.app).getNextStartedActivity().getDataString());
        d.view(R.id.email).performClick();
        // The email row goes through a chooser rather than a fixed mail app.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(d.app).getNextStartedActivity().getAction());
        tabs.getTabAt(0).select();
        // Back on tab 0, both the FAQ and privacy rows must be showing.
        assertTrue(d.view(R.id.faq_layout).isShown() && d.view(R.id.privacy_layout).isShown());

        d.type(R.id.comment, "The transfer screen could remember my last card");
        d.click(R.id.commentcategory);
        // Row 1 of the category dialog is sent as the category text stored in the comment.
        pick(d, 1);
        d.click(R.id.commentBTN);
        assertEquals(d.app.getString(R.string.category_issue_well_received), d.dialogText());
        // The backend keeps each comment as JSON with message then category; the first one saved
        // is compared as a string.
        assertEquals("{\"message\":\"The transfer screen could remember my last card\",\"category\":\"Report a problem\"}",
                Profile.comments(Backend.get().account("0911000324")).get(0).toString());
    }

    @Test
    public void aboutUsFromTheLoginChecksTheCommentAndGoesBack() {
        AppDriver d = new AppDriver();
        // No account or session here: Login is launched directly.
        d.launch(Login.class);
        assertTrue(d.click(R.id.aboutus) instanceof AboutUs);
        d.click(R.id.commentBTN);
        // An empty comment is refused with this dialog.
        assertEquals(d.app.getString(R.string.about_us_comment_cannot_be_empty), d.dialogText());
        // Opened from the login screen there is no side menu: back leaves it.
        d.current.onBackPressed();
        assertTrue(d.current.isFinishing());
    }
}
