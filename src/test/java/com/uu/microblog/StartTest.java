/*
 * Checks a new user's first start from end to end: the application class, the intent SplashACT
 * sends when nobody is logged in, and the login form it leads to. A second test then logs in
 * through Host and expects the main screen. Each test starts the server itself before launching
 * anything.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.MicroblogActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.SplashACT;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashLeadsANewUserToTheLoginScreen() throws Exception {
        Host.startServer();
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        Activity splash = Host.launch(SplashACT.class, null);
        Intent next = Host.nextStarted(splash);
        assertNotNull("splash started nothing", next);
        assertEquals(MicroblogActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of true, so the assertion passes only if splash
        // explicitly put lastlogin as false.
        assertFalse(next.getBooleanExtra("lastlogin", true));
        // Splash finishes after it has started the next screen, so the test waits for isFinishing
        // instead of reading it once.
        assertTrue(Host.until(splash::isFinishing));
        Activity login = Host.follow(next);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());
        // The activation code row stays hidden until a login is answered with an invalid code,
        // which UuAccountTest covers.
        assertEquals(View.GONE, login.findViewById(R.id.login_llt_zhucemaNeeded).getVisibility());
    }

    @Test
    public void loginReachesTheMainScreen() throws Exception {
        Activity main = Host.startAndLogin(Host.newUser("alice"));
        assertEquals("MainControllerActivity", main.getClass().getSimpleName());
    }
}
