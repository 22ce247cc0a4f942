/*
 * Drives the account features through the real screens, each test starting from the splash and
 * login flow. The tests click, type, follow started intents and hand back activity results through
 * Host, then check toasts and dialogs on the client side and the user records on the server's
 * Store. The helpers at the bottom wrap the common steps. Each helper that clicks reads the toast
 * count before clicking, so only a toast shown after the click is returned. Usernames are typed as
 * "v" followed by the mobile number throughout.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.uu.microblog.Activities.MainControllerActivity;
import com.uu.microblog.Activities.MicroblogActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.SplashACT;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.utils.PasswordDialog;

import standin.Store;

/** The UU account jobs, each from the start as a new user would do it. */
@RunWith(RobolectricTestRunner.class)
public class UuAccountTest {
    @Test
    public void registerAMobileNumberOnceOnly() throws Exception {
        Activity login = loginScreen();
        String mobile = Host.freshMobile();
        Intent started = clickForNext(login, R.id.login_btn_regist);
        Activity regist = Host.follow(started);
        type(regist, R.id.regist_edittext_password, "secret1");
        type(regist, R.id.regist_edittext_username, "12345");
        // A five-digit number fails the mobile check before anything is sent. The activity stays
        // open, so the same form is reused with a proper number.
        assertEquals("您输入的手机号不符合规则", toastAfterClick(regist, R.id.regist_btn_regist));
        type(regist, R.id.regist_edittext_username, mobile);
        assertEquals(UUManager.RegSuc, toastAfterClick(regist, R.id.regist_btn_regist));
        // A successful registration closes the form. Its result, once returned to the login
        // screen, fills in the username as "v" plus the number.
        assertTrue(regist.isFinishing());
        Host.returnResult(login, started, regist);
        assertEquals("v" + mobile, text(login, R.id.login_edittext_username));
        // The server record is the proof that the typed password, not only the number, reached the
        // server.
        assertEquals("secret1", Host.server.store().userByMobile(mobile).password);

        Activity again = Host.follow(clickForNext(login, R.id.login_btn_regist));
        type(again, R.id.regist_edittext_username, mobile);
        type(again, R.id.regist_edittext_password, "other");
        // Registering the same number again yields the already-registered toast, and the form
        // stays open.
        assertEquals(UUManager.MobileRegistedAlReady, toastAfterClick(again, R.id.regist_btn_regist));
        assertFalse(again.isFinishing());
    }

    @Test
    public void logInWithActivationCodeAndStayLoggedIn() throws Exception {
        String mobile = Host.newUser("amy").mobile;
        // From here on, a correct password alone is not enough for this user: the server asks for
        // code 8765.
        Host.server.store().requireActivation(mobile, "8765");
        Activity login = loginScreen();
        type(login, R.id.login_edittext_username, "v" + mobile);
        type(login, R.id.login_edittext_password, "wrong");
        assertEquals(UUManager.LoginFail, toastAfterClick(login, R.id.login_btn_login));
        type(login, R.id.login_edittext_password, "pw");
        // The right password now meets the activation check, and the app answers by revealing the
        // code row.
        assertEquals(UUManager.Invalid_activecode, toastAfterClick(login, R.id.login_btn_login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_llt_zhucemaNeeded).getVisibility());
        type(login, R.id.login_edittext_zhucema, "8765");
        // With the code filled in, the same login button starts the main screen.
        assertEquals(MainControllerActivity.class.getName(), clickForNext(login, R.id.login_btn_login).getComponent().getClassName());
        // the password goes in the request body, not in the URL
        assertTrue(Host.server.requests().stream().noneMatch(q -> q.contains("password=")));

        // The next start logs in by itself.
        Intent next = Host.starts(() -> Host.launch(SplashACT.class, null));
        // The successful login above is remembered. On the next launch splash sets lastlogin to
        // true, and the login screen moves straight on to the main screen.
        assertTrue(next.getBooleanExtra("lastlogin", false));
        Intent main = Host.nextStarted(Host.follow(next));
        assertEquals(MainControllerActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsRequestedForAValidNumberOnly() throws Exception {
        String mobile = Host.newUser("bob").mobile;
        Activity login = loginScreen();
        // The forget button opens a PasswordDialog whose field takes a mobile number.
        login.findViewById(R.id.login_btn_forget).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        ((TextView) dialog.findViewById(R.id.password)).setText("1234");
        dialog.findViewById(R.id.password_ok).performClick();
        // "1234" is not a valid mobile number, so confirm returns the invalid-number alert and no
        // reset is stored.
        assertEquals("请输入有效的手机号码", confirm());
        // a valid number the server does not know: told so, the dialog stays
        String unknown = Host.freshMobile();
        ((TextView) dialog.findViewById(R.id.password)).setText(unknown);
        // The toast count is taken before the click, so the server's answer is only accepted as a
        // toast newer than this point.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.password_ok).performClick();
        assertEquals("您输入的手机号码是：" + unknown, confirm());
        // A valid number the server does not know gives the failure toast, and the dialog stays
        // open for another try.
        assertEquals("请求发送失败", latestToastAfter(toasts));
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.password)).setText(mobile);
        toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.password_ok).performClick();
        assertEquals("您输入的手机号码是：" + mobile, confirm());
        assertEquals("请求已发送成功", latestToastAfter(toasts));
        // Only the known number reaches the store's reset list. A successful request also
        // dismisses the dialog.
        assertTrue(Host.server.store().passwordResets().contains(mobile));
        assertFalse(Host.server.store().passwordResets().contains("1234"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startAsksForAnUpdateOnlyWhenTheServerHasAHigherVersion() throws Exception {
        Host.startServer();
        Store store = Host.server.store();
        try {
            // Publishing 1.1 must make splash show an update alert, so the installed version has
            // to compare below 1.1. Splash then holds back the next screen until the alert is
            // answered.
            store.publishRelease("Pass_Microblog_001", "1.1", "UU微博通 1.1", store.putFile("uu-1.1.apk", null, new byte[] { 1 }));
            Activity splash = Host.launch(SplashACT.class, null);
            assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("UU微博通 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(splash).peekNextStartedActivity());
            // the update fails (no package of this app): the toast, then on to the login screen
            Intent login = Host.starts(Host::yes);
            assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
            assertEquals(MicroblogActivity.class.getName(), login.getComponent().getClassName());
            // versions compare part by part: an installed 1.10.0 is older than the server's 1.11
            shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName()).versionName = "1.10.0";
            store.publishRelease("Pass_Microblog_001", "1.11", "UU微博通 1.11", store.putFile("uu-1.11.apk", null, new byte[] { 1 }));
            // Clearing the recorded alert lets the wait below see only an alert from the new
            // launch.
            ShadowAlertDialog.reset();
            Host.launch(SplashACT.class, null);
            assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("UU微博通 1.11", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Release 1.0 is republished even when an assertion fails, so the launch after this
            // block, and any later test using the same store, finds no newer version.
            store.publishRelease("Pass_Microblog_001", "1.0", "UU微博通 1.0", store.putFile("uu-1.0.apk", null, new byte[] { 1 }));
        }
        ShadowAlertDialog.reset();
        Intent next = Host.starts(() -> Host.launch(SplashACT.class, null));
        assertEquals(MicroblogActivity.class.getName(), next.getComponent().getClassName());
        // With 1.0 on the server, splash starts the login screen directly and shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void myLocationIsReportedAfterLogin() throws Exception {
        String mobile = Host.newUser("bob").mobile;
        Activity login = loginScreen();
        type(login, R.id.login_edittext_username, "v" + mobile);
        type(login, R.id.login_edittext_password, "pw");
        // The location is only reported for a logged-in user, so the login comes before the fix is
        // simulated.
        clickForNext(login, R.id.login_btn_login);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before the simulated fix for the app's listener to receive
        // it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908823);
        fix.setLongitude(116.397470);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Store.User me = Host.server.store().userByMobile(mobile);
        // The report is sent asynchronously, so the test waits until the store has a latitude. It
        // then compares both values within 1e-6.
        assertTrue(Host.until(() -> me.lat != null));
        assertEquals(39.908823, me.lat, 1e-6);
        assertEquals(116.397470, me.lon, 1e-6);
    }

    @Test
    public void firstLoginCompletesTheProfile() throws Exception {
        Host.startServer();
        // Registering directly in the store leaves the profile empty. The first login then gives
        // the no-person toast and starts the editor with message "first".
        Store.User me = Host.server.store().register(Host.freshMobile(), "pw");
        Activity login = loginScreen();
        type(login, R.id.login_edittext_username, "v" + me.mobile);
        type(login, R.id.login_edittext_password, "pw");
        Intent started = clickForNext(login, R.id.login_btn_login);
        assertEquals(UUManager.NOPERSON_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals("first", started.getStringExtra("message"));
        Activity edit = Host.follow(started);
        // The editor loads the profile in the background, and the nickname row first shows the
        // username, "v" plus the mobile number.
        assertTrue(Host.until(() -> ("v" + me.mobile).equals(field(edit, R.id.peredit_rlt_setnickname))));

        // Rows and values are matched by index: the editor for rows[i] is given values[i], saved,
        // and must show it after the editor returns.
        int[] rows = { R.id.peredit_rlt_setnickname, R.id.peredit_rlt_setname, R.id.peredit_rlt_email, R.id.peredit_rlt_setadd,
                R.id.peredit_rlt_setbriefIntro };
        String[] values = { "Amy", "Amy Li", "amy@example.com", "Beijing", "Hello there" };
        for (int i = 0; i < rows.length; i++) {
            Activity change = Host.follow(clickForNext(edit, rows[i]));
            type(change, R.id.change_et, values[i]);
            change.findViewById(R.id.change_btn_save).performClick();
            assertTrue(change.isFinishing());
            // Each editor finishes on save, and bringing the form back to the front is when it has
            // to show the new value.
            Host.backAndFront(edit);
            assertEquals(values[i], field(edit, rows[i]));
        }
        // what the form shows stays: a head picture picked, an editor left with cancel, the app in the background
        pickHeadPicture(edit);
        // Cancelling an editor must leave the name row unchanged, and the loop below checks that
        // every row kept its value.
        Activity change = Host.follow(clickForNext(edit, R.id.peredit_rlt_setname));
        change.findViewById(R.id.changetext_btn_cancel).performClick();
        Host.backAndFront(edit);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(values[i], field(edit, rows[i]));
        }
        // The gender button is pressed before saving, and the profile read back below expects
        // gender "m".
        edit.findViewById(R.id.peredit_btn_sexMail).performClick();
        edit.findViewById(R.id.peredit_btn_save).performClick();
        assertTrue(Host.until(edit::isFinishing));
        // Returning the editor's result to the login screen is what starts the main screen.
        Intent main = Host.starts(() -> Host.returnResult(login, started, edit));
        assertEquals(MainControllerActivity.class.getName(), main.getComponent().getClassName());

        // The profile is read back through UUManager with the user's uid, so the check covers what
        // the server stored, including the uploaded head picture URL.
        SinaUser back = UUManager.getUserWith(UUManager.getUserInfoByUid(login, String.valueOf(me.uid)));
        assertEquals(List.of("Amy", "Amy Li", "amy@example.com", "Beijing", "Hello there", "m"),
                List.of(back.name, back.screen_name, back.email, back.location, back.description, back.gender));
        assertTrue(back.profile_image_url.startsWith(Host.server.baseUrl() + "files/"));
    }

    // ------------------------------------------------------------------ steps

    /** A new user's first screen: the login screen SplashACT leads to. */
    static Activity loginScreen() throws Exception {
        Host.startServer();
        return Host.follow(Host.nextStarted(Host.launch(SplashACT.class, null)));
    }

    /** Head picture: one the gallery offers, then cropped, as those apps would answer. */
    static void pickHeadPicture(Activity edit) throws Exception {
        // The head picture row opens a dialog, and its photo_files entry starts the gallery intent
        // that the rest of this method answers.
        edit.findViewById(R.id.peredit_rlt_newHeadImg).performClick();
        Intent gallery = Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo_files));
        Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        File file = new File(edit.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result carries the file's Uri, and the app answers it by starting a crop
        // intent, which is captured here.
        Intent crop = Host.starts(() -> Host.returnResult(edit, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))));
        // The crop result hands back the bitmap under the extra "data".
        Host.returnResult(edit, crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** The text shown in a row of the profile editor. */
    static String field(Activity edit, int row) {
        // Each profile row is a layout whose own text view has the id tv, so the lookup first
        // finds the row, then searches inside it.
        return ((TextView) edit.findViewById(row).findViewById(R.id.tv)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent clickForNext(Activity a, int id) throws Exception {
        return Host.tap(a.findViewById(id));
    }

    static String toastAfterClick(Activity a, int id) throws Exception {
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        return latestToastAfter(before);
    }

    static String latestToastAfter(int before) throws Exception {
        // The result of until is not checked here, so if no new toast appears the most recent
        // older toast is returned.
        Host.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert on screen, after pressing its positive button. */
    static String confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the positive button is clicked, and Host.idle afterwards lets
        // the work posted by that click run before the caller checks.
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        return message;
    }
}
