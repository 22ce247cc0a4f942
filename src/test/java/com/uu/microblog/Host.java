package com.uu.microblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandinServer;

/**
 * Does Android's part for the app under Robolectric: runs the stand-in server, points the app at
 * it, starts the activities the app asks for and lets the main looper run.
 */
public class Host {
    public static StandinServer server;

    /** Starts the stand-in server on a free port (once) and points the app's HTTP at it. */
    public static StandinServer startServer() throws Exception {
        // Each test runs in a fresh application, but static singletons outlive it in this JVM.
        java.lang.reflect.Field db = com.uu.microblog.Data.DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        if (server == null) {
            server = StandinServer.start(0);
        }
        String port = String.valueOf(server.getPort());
        System.setProperty("uu.server", "http://127.0.0.1:" + port + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setIn(new ByteArrayInputStream(new byte[0]));
        // Globle.DATAPATH names the device's files dir (/data/data/<package>/files); here it is the application's.
        com.uu.microblog.Data.Globle.DATAPATH = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Globle.soundplay plays R.raw.load: the host tells its MediaPlayer what that sound is.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
                + org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "/" + com.uu.microblog.Activities.R.raw.load),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        // An ActivityGroup's LocalActivityManager starts its activities through ActivityThread.startActivityNow,
        // which would ask the system's package manager about SDK sandboxes: the host has none.
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                new com.android.sdksandbox.flags.FeatureFlagsImpl());
        flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
        return server;
    }

    /*
     * Tabs as Android runs them: Robolectric's own shadows of TabHost, TabSpec and ActivityGroup start no tab
     * activity; these let the real classes run. A test of a screen with tabs names them:
     * @Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class }).
     * The tab's activity is then getLocalActivityManager().getCurrentActivity().
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @org.robolectric.annotation.Implements(android.app.ActivityGroup.class)
    public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivityGroup {
        @org.robolectric.annotation.RealObject
        android.app.ActivityGroup group;

        @Override
        @org.robolectric.annotation.Implementation
        protected Activity getCurrentActivity() {
            return group.getLocalActivityManager().getCurrentActivity();
        }
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        T a = c.setup().get();
        controllers.put(a, c);
        idle();
        return a;
    }

    /** The activity goes to the back (another screen of the app is in front) and comes to the front again. */
    public static void backAndFront(Activity a) {
        controllers.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /**
     * parent started child with started (for a result) and child has finished: parent goes to the back and comes
     * to the front again with child's result, as Android would.
     */
    public static void returnResult(Activity parent, Intent started, Activity child) {
        returnResult(parent, started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The same for a screen of another app (gallery, camera, crop) that answered with resultCode and data. */
    public static void returnResult(Activity parent, Intent started, int resultCode, Intent data) {
        controllers.get(parent).pause().stop();
        shadowOf(parent).receiveResult(started, resultCode, data);
        controllers.get(parent).restart().start().resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's worker threads run until cond holds (at most 15 s). */
    public static boolean until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static long nextMobile = 13800000000L + (System.nanoTime() / 1000) % 1000000 * 100;

    /** A mobile number no test has registered yet. */
    public static synchronized String freshMobile() {
        return String.valueOf(nextMobile++);
    }

    /** Registers a UU account with a complete profile on the stand-in server. */
    public static standin.Store.User newUser(String nick) throws Exception {
        standin.Store.User u = startServer().store().register(freshMobile(), "pw");
        u.nick = nick;
        u.email = nick + "@example.com";
        return u;
    }

    /** Types the user's name and password into the login screen and logs in; returns the main screen. */
    public static Activity login(Activity loginScreen, standin.Store.User u) throws Exception {
        ((android.widget.EditText) loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_edittext_username)).setText("v" + u.mobile);
        ((android.widget.EditText) loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_edittext_password)).setText(u.password);
        loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_btn_login).performClick();
        return follow(nextStarted(loginScreen));
    }

    /** Starts the app as a new user would and logs u in through the login screen; returns the main screen. */
    public static Activity startAndLogin(standin.Store.User u) throws Exception {
        Activity splash = launch(com.uu.microblog.Activities.SplashACT.class, null);
        return login(follow(nextStarted(splash)), u);
    }

    /** The texts of the visible text views under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
