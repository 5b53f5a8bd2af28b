/*
 * Drives login, the first-login password change, entering an account by scanning, password reset,
 * remembered login and activation through the real screens against the default seed's platform.
 * Before each test, freshPlatform also clears GalbsAllData's cached configurations and dismisses
 * DialogHelper's dialogs, so nothing from an earlier login carries over. Input refusals are read
 * from the latest toast. Platform and state errors are read from the latest dialog, which
 * assertDialog polls for because the answer arrives asynchronously. typeIn and newPassword return
 * their screen so they can be passed straight to JobTestSupport.next.
 */
package com.quamevia.alding2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevia.alding2.JobTestSupport;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.GalbsAllData;
import com.quamevia.alding2.utils.AppSettings;
import com.quamevia.alding2.utils.StateErrorHandler;
import com.quamevia.alding2.view.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.hugo.android.scanner.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Before
    public void platform() throws Exception {
        freshPlatform();
    }

    /** The default seed's platform, and no configuration or dialog left from an earlier test. */
    static void freshPlatform() throws Exception {
        JobTestSupport.startPlatform(null);
        // These caches are static, so a test would otherwise start with the previous test's
        // configuration.
        GalbsAllData.setHdConfigNull();
        GalbsAllData.setAppConfigNull();
        GalbsAllData.setNoOperationCfgNull();
        DialogHelper.dismissAll();
    }

    @After
    public void stop() throws Exception {
        JobTestSupport.stopPlatform();
    }

    static String text(int id) {
        // Reads the string through the application, so no screen is needed to look it up.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits until the dialog shown last (DialogHelper's, a state error's or an update's) says the text. */
    static void assertDialog(final int textId) throws Exception {
        JobTestSupport.waitFor("a dialog saying " + text(textId), new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A missing or dismissed dialog means the answer has not arrived yet, so polling
                // continues.
                if (dialog == null || !dialog.isShowing()) return false;
                // The three kinds of dialog put their message in different views, so each id is
                // tried and the first that exists and matches ends the wait.
                for (int id : new int[]{R.id.message, android.R.id.message, R.id.content_text}) {
                    TextView message = (TextView) dialog.findViewById(id);
                    if (message != null && text(textId).equals(message.getText().toString())) return true;
                }
                return false;
            }
        });
    }

    static activity_mod_pwd newPassword(activity_mod_pwd screen, String pwd, String repeat) {
        type(screen, R.id.ET_modPwd_pwd, pwd);
        type(screen, R.id.ET_modPwd_repeat_pwd, repeat);
        screen.findViewById(R.id.ET_modPwd_confirm).performClick();
        // Returned so the call can be passed straight to JobTestSupport.next, as in the Main
        // screen reached after a valid new password.
        return screen;
    }

    static Activity_login typeIn(Activity_login screen, String account, String pwd) {
        type(screen, R.id.ET_lg_number, account);
        type(screen, R.id.ET_lg_pwd, pwd);
        screen.findViewById(R.id.BT_lg_login).performClick();
        return screen;
    }

    /** Main -> head image -> Accounts. */
    static Accounts accounts(Main main) throws Exception {
        main.findViewById(R.id.pupil_head_img).performClick();
        return JobTestSupport.next(main, Accounts.class);
    }

    @Test
    public void goodAccountAndPasswordOpenMain() throws Exception {
        assertNotNull(JobTestSupport.login());
        // A successful default login stores the account's phone in AppSettings.
        assertEquals("13800138001", AppSettings.getInstance().getPhone());
    }

    @Test
    public void refusedLogins() throws Exception {
        // Sets the handset's own number to the seed guardian's before logging in.
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        JobTestSupport.typeLogin("", "123456");
        assertEquals(text(R.string.input_account_name_not_empty), ShadowToast.getTextOfLatestToast());
        JobTestSupport.typeLogin("13800138001", "");
        assertEquals(text(R.string.input_password_not_empty), ShadowToast.getTextOfLatestToast());
        // A seven-digit account is refused for its format before the platform is asked.
        JobTestSupport.typeLogin("1380013", "123456");
        assertEquals(text(R.string.input_account_format_error), ShadowToast.getTextOfLatestToast());
        Activity_login login = JobTestSupport.typeLogin("13800138001", "654321");
        // A wrong password is refused by the platform with a -15 state error dialog, and the app
        // records no login.
        assertDialog(R.string.state_minus15);
        assertFalse(AppSettings.getInstance().hasLoggedIn());
        // Calls the handler directly with -1001 to check it has a message for that state.
        StateErrorHandler.showStateError(login, "Activity_login", -1001); // a request the platform can't parse
        assertDialog(R.string.state_minus1001);
    }

    @Test
    public void firstLoginAsksForANewPasswordThatWorksNextTime() throws Exception {
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        // The account still has its initial password, so logging in opens the password change
        // instead of Main.
        activity_mod_pwd modPwd = JobTestSupport.next(JobTestSupport.typeLogin("13800138002", "888888"), activity_mod_pwd.class);
        newPassword(modPwd, "24680a", "24680b");
        assertEquals(text(R.string.input_confirm_password_differ), ShadowToast.getTextOfLatestToast());
        // Repeating the initial password as the new one is refused.
        newPassword(modPwd, "888888", "888888");
        assertEquals(text(R.string.input_new_password_not_first_pasword), ShadowToast.getTextOfLatestToast());
        Accounts accounts = accounts(JobTestSupport.next(newPassword(modPwd, "24680a", "24680a"), Main.class));
        accounts.findViewById(R.id.BT_exit_login).performClick();
        // After logout, the new password logs in straight to Main.
        assertNotNull(JobTestSupport.next(typeIn(JobTestSupport.next(accounts, Activity_login.class), "13800138002", "24680a"), Main.class));
    }

    @Test
    public void scannedAccountAndForgottenPassword() throws Exception {
        JobTestSupport.handset(JobTestSupport.GUARDIAN);
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        login.findViewById(R.id.ET_scan_number).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        // Builds the scanner with the login's request intent plus the extra the scanner reads in
        // place of a camera scan, then hands its result code and intent back to the login screen.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra("webLoginCode", "{\"IPhone\":\"13800138001\"}")).setup().get();
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("13800138001", ((EditText) login.findViewById(R.id.ET_lg_number)).getText().toString());

        login.findViewById(R.id.how_get_pwd_text).performClick();
        ActivityResetPassword reset = JobTestSupport.next(login, ActivityResetPassword.class);
        type(reset, R.id.device_number_edittext, "13800138009");
        reset.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        // An unknown device number is refused by the platform with a -22 state error.
        assertDialog(R.string.state_minus22);
        type(reset, R.id.device_number_edittext, "13800138001");
        reset.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        assertDialog(R.string.reset_password_success);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        // Confirming the success dialog closes the reset screen.
        assertTrue(reset.isFinishing());
        // the password is the initial one again, to be changed at the next login
        assertNotNull(JobTestSupport.next(typeIn(login, "13800138001", "123456"), activity_mod_pwd.class));
    }

    @Test
    public void rememberedLoginUntilLogout() throws Exception {
        JobTestSupport.login();
        Activity_login again = Robolectric.buildActivity(Activity_login.class).setup().get();
        // A remembered login makes a new login screen finish at once and start Main.
        assertTrue(again.isFinishing());
        Accounts accounts = accounts(JobTestSupport.next(again, Main.class));
        accounts.findViewById(R.id.BT_exit_login).performClick();
        // Logout returns to a login screen showing the account field.
        assertNotNull(JobTestSupport.next(accounts, Activity_login.class).findViewById(R.id.ET_lg_number));
        Activity_login restart = Robolectric.buildActivity(Activity_login.class).setup().get();
        assertFalse(restart.isFinishing());
        // After logout, a new login screen stays open and starts nothing.
        assertNull(shadowOf(restart).getNextStartedActivity());
    }

    @Test
    public void activationOpensMain() throws Exception {
        JobTestSupport.login();
        // nothing in the app starts it: it is opened by its component name
        activity_activate activate = Robolectric.buildActivity(activity_activate.class).setup().get();
        type(activate, R.id.ET_ac_email, "zhang@example.org");
        activate.findViewById(R.id.BT_ac_confirm).performClick();
        // Confirming the activation's info dialog closes the screen and starts Main.
        assertDialog(R.string.activate_dialog_info);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        assertTrue(activate.isFinishing());
        assertNotNull(JobTestSupport.next(activate, Main.class));
    }
}
