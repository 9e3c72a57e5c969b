/*
 * Exercises the account screens end to end through AppDriver, and each test registers its own
 * phone number so no two tests share an account. Actions go through the UI. Results are read from
 * the screens (dialog texts, toasts, the countdown notification) and directly from the backend's
 * account records and last issued tokens. The forgot-password test follows the reset countdown
 * across two code requests, and the profile test round-trips edits through the backend. The last
 * test walks the screens' own checks and the numbered error answers shown in dialogs.
 */
package com.solbenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solbenix.AppDriver;
import com.solbenix.activities.management.ChangeEmail;
import com.solbenix.activities.management.ChangePassword;
import com.solbenix.activities.management.ForgetPass;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.activities.management.ProfileManagement;
import com.solbenix.activities.management.ResetPass;
import com.solbenix.activities.management.createProfile.UpdateProAddCard;
import com.solbenix.services.TimerForeGround;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Forgot password, edit profile, change password and e-mail, and the checks and error answers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** Opens a side menu item from the screen in front. */
    static Activity menu(AppDriver d, int title) {
        // On the home screen the navigation button is reached through toolbar_notification, and on
        // other screens through toolbar. The menu entry is then found by its title text, and the
        // screen it opens is returned.
        d.clickNavigation(d.current instanceof HomeActivity ? R.id.toolbar_notification : R.id.toolbar);
        return d.clickText(d.app.getString(title));
    }

    static String text(AppDriver d, int id) {
        return d.<TextView>view(id).getText().toString();
    }

    @Test
    public void forgotPasswordResetsItWithTheCodeAndLogsIn() {
        AppDriver d = new AppDriver();
        d.register("0911000311", "secret1", "Forgot User", "1212");
        menu(d, R.string.nav_item_logout);
        // The number is typed without its leading 0, yet ForgetPass is expected to show it as
        // 0911000311.
        d.type(R.id.loginPhone, "911000311");
        assertTrue(d.click(R.id.txtLostpassword) instanceof ForgetPass);
        assertEquals("0911000311", text(d, R.id.phone));

        assertTrue(d.click(R.id.forgetpass_button) instanceof ResetPass);
        // Notification id 1 carries the reset countdown. It starts at 00 : 03 : 00 and reads 00 :
        // 02 : 59 after one idled second.
        Notification countdown = Shadows.shadowOf(d.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("00 : 03 : 00", countdown.extras.getString(Notification.EXTRA_TEXT));
        d.idleFor(1000);
        countdown = Shadows.shadowOf(d.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("00 : 02 : 59", countdown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must reopen ResetPass, with the phone number in the UserId
        // extra.
        Intent open = Shadows.shadowOf(countdown.contentIntent).getSavedIntent();
        assertEquals(ResetPass.class.getName(), open.getComponent().getClassName());
        assertEquals("0911000311", open.getStringExtra("UserId"));
        assertTrue(text(d, R.id.timer).startsWith("00 : 02 : 5"));
        d.idleFor(60000);
        // At 61 s a second code is requested from a fresh ForgetPass. After 120 s more the
        // countdown reads 00 : 01 : 00, which is three minutes minus two. The count therefore
        // restarted with the second request; without a restart, 181 s would have carried it past
        // zero.
        d.launch(new Intent(d.app, ForgetPass.class).putExtra("phone", "0911000311"));
        assertTrue(d.click(R.id.forgetpass_button) instanceof ResetPass);
        d.idleFor(120000);
        // The countdown service must still be running and must not have stopped itself.
        assertFalse(Shadows.shadowOf(TimerForeGround.getInstance()).isStoppedBySelf());
        countdown = Shadows.shadowOf(d.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("00 : 01 : 00", countdown.extras.getString(Notification.EXTRA_TEXT));

        // Types the code the backend last issued for this phone, so the reset succeeds.
        d.type(R.id.token, Backend.lastToken("0911000311"));
        d.type(R.id.password, "newpass1");
        d.type(R.id.confpassword, "newpass1");
        assertTrue(d.click(R.id.resetpass_button) instanceof Login);
        d.login("0911000311", "newpass1", "1212");
        // After login the card-setup screen may come up first. Skipping it must land on home.
        if (d.settle() instanceof UpdateProAddCard) {
            d.click(R.id.skip);
        }
        assertTrue(d.current instanceof HomeActivity);
    }

    @Test
    public void editsTheProfile() {
        AppDriver d = new AppDriver();
        d.register("0911000312", "secret2", "Profile User", "3434");
        assertTrue(menu(d, R.string.title_Profile) instanceof ProfileManagement);
        d.click(R.id.edit);
        d.type(R.id.settings_profile_uName, "Profile User Two");
        d.type(R.id.settings_profile_address, "Omdurman, Block 4");
        d.click(R.id.radioFemale);
        d.click(R.id.settings_profile_bDay);
        // DatePicker months are zero-based, so month 3 is April and the field shows 1990-04-07.
        d.dialog().<DatePicker>findViewById(R.id.date_picker).updateDate(1990, 3, 7);
        d.dialog().findViewById(R.id.date_time_set).performClick();
        assertEquals("1990-04-07", text(d, R.id.settings_profile_bDay));
        d.click(R.id.save);
        assertEquals(d.app.getString(R.string.EditProfile_success), ShadowToast.getTextOfLatestToast());

        // The four saved values are read straight from the backend record. They are joined into
        // one string so that a mismatch shows all of them at once.
        Backend.Account account = Backend.get().account("0911000312");
        assertEquals("Profile User Two 1990-04-07 FEMALE Omdurman, Block 4",
                account.fullName + " " + account.birthDate + " " + account.gender + " " + account.address);
        d.launch(ProfileManagement.class);
        assertEquals("Profile User Two", text(d, R.id.settings_profile_uName));
        d.click(R.id.edit);
        d.type(R.id.settings_profile_uName, "Profile User");
        d.click(R.id.save);
        // The same Account object fetched above is expected to carry every later save.
        assertEquals("Profile User", account.fullName);
        // Saving back a name that was used before must succeed again and show the success toast.
        d.click(R.id.edit);
        d.type(R.id.settings_profile_uName, "Profile User Two");
        d.click(R.id.save);
        assertEquals(d.app.getString(R.string.EditProfile_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Profile User Two", account.fullName);
    }

    @Test
    public void changesThePasswordAndTheEmail() {
        AppDriver d = new AppDriver();
        d.register("0911000313", "secret3", "Change User", "5656");
        menu(d, R.string.title_Profile);
        assertTrue(d.click(R.id.changePassword_button) instanceof ChangePassword);
        d.type(R.id.oldpassword, "secret3");
        d.type(R.id.newpassword, "better33");
        d.type(R.id.confpassword, "better33");
        d.click(R.id.changepass_button);
        assertEquals(d.app.getString(R.string.ChangPassword_complate), d.dialogText());
        // The dialog alone proves nothing here, so the backend record must also hold the new
        // password.
        assertEquals("better33", Backend.get().account("0911000313").password);

        d.launch(ProfileManagement.class);
        assertTrue(d.click(R.id.changeEmail_button) instanceof ChangeEmail);
        d.type(R.id.password, "better33");
        d.type(R.id.email, "change.user@mail.example");
        d.click(R.id.changeEmail_button);
        assertEquals(d.app.getString(R.string.ChangeEmail_awaiting_confirmation), d.dialogText());
        // The new e-mail is stored at once, even though the dialog says confirmation is awaited.
        assertEquals("change.user@mail.example", Backend.get().account("0911000313").email);

        // Left before the reply: the closed screen shows nothing.
        d.dialogOk();
        d.launch(ChangeEmail.class);
        d.type(R.id.password, "better33");
        d.type(R.id.email, "left.early@mail.example");
        // The click goes to the view directly, and the screen is then left with back. The reply
        // therefore arrives after ChangeEmail is gone, and settling on ProfileManagement must show
        // no dialog from it.
        d.view(R.id.changeEmail_button).performClick();
        d.current.onBackPressed();
        d.launch(ProfileManagement.class);
        d.settle();
        assertEquals(null, d.dialog());
    }

    @Test
    public void checksAndErrorAnswersOfTheAccountScreens() {
        AppDriver d = new AppDriver();
        d.register("0911000314", "secret4", "Error User", "7878");
        d.launch(ChangePassword.class);
        d.type(R.id.oldpassword, "secret4");
        d.type(R.id.newpassword, "better44");
        d.type(R.id.confpassword, "better45");
        d.click(R.id.changepass_button);
        // New password and confirmation differ, so the screen's own mismatch check answers.
        assertEquals(d.app.getString(R.string.change_password_new_password_confirmation_mismatch), d.dialogText());
        d.type(R.id.oldpassword, "wrong44");
        d.type(R.id.confpassword, "better44");
        d.click(R.id.changepass_button);
        // A wrong old password is refused with a message ending in its number in parentheses. The
        // dialog text is also the assertion message, so a failure shows what appeared.
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 121 )"));

        d.launch(ChangeEmail.class);
        d.type(R.id.password, "secret4");
        d.type(R.id.email, "no-at-sign");
        d.click(R.id.changeEmail_button);
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 122 )"));

        // launch returns the activity, and its phone field is set directly to a number no account
        // uses.
        d.launch(ForgetPass.class).txtPhone.setText("0911999999");
        d.click(R.id.forgetpass_button);
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 108 )"));
        d.type(R.id.phone, "0911000314");
        d.click(R.id.forgetpass_button);
        // Picks whichever of two six-digit codes differs from the one last issued, so the typed
        // token is always wrong.
        d.type(R.id.token, "000000".equals(Backend.lastToken("0911000314")) ? "111111" : "000000");
        d.type(R.id.password, "short");
        d.type(R.id.confpassword, "short");
        d.click(R.id.resetpass_button);
        // A password that is too short is refused with the length message.
        assertEquals(d.app.getString(R.string.ResetPass_Password_Validation_Length), d.dialogText());
        d.type(R.id.password, "longer55");
        d.type(R.id.confpassword, "longer55");
        d.click(R.id.resetpass_button);
        // With a valid length the wrong token is refused with ( 104 ), and the password stays as
        // registered.
        assertTrue(d.dialogText(), d.dialogText().endsWith("( 104 )"));
        assertEquals("secret4", Backend.get().account("0911000314").password);
    }
}
