/*
 * Gives Robolectric tests one place to drive the app. startServer must run before anything uses
 * the network: it rebinds the app's database singleton to the current application and routes HTTP
 * to the StandinServer through the proxy properties. launch records each activity's controller so
 * that backAndFront and returnResult can later move that activity through its lifecycle, and until
 * polls the main looper while worker threads run. Steps such as tap, tapRow and starts clear
 * Robolectric's shared queue of started activities, perform an action and wait for the matching
 * intent, which follow then launches. newUser, freshMobile and freshPlace hand out values that are
 * unique within one JVM, because the server's store lasts as long as the JVM does.
 */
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
    /**
     * Created by the first startServer call and kept for every later test in this JVM; it is null
     * until then.
     */
    public static StandinServer server;

    /** Starts the stand-in server on a free port (once) and points the app's HTTP at it. */
    public static StandinServer startServer() throws Exception {
        // Each test runs in a fresh application, but static singletons outlive it in this JVM.
        // This test's database from the start: a late worker thread of an earlier test would otherwise make it
        // the earlier test's (DBHelper keeps the first context it is given).
        java.lang.reflect.Field db = com.uu.microblog.Data.DBHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        java.lang.reflect.Constructor<com.uu.microblog.Data.DBHelper> helper =
                com.uu.microblog.Data.DBHelper.class.getDeclaredConstructor(android.content.Context.class);
        helper.setAccessible(true);
        // This runs on every call, not just the first, so each test's DBHelper is built from that
        // test's own application context.
        db.set(null, helper.newInstance(org.robolectric.RuntimeEnvironment.getApplication()));
        if (server == null) {
            // Port 0 lets the system pick a free port, which getPort reports below.
            server = StandinServer.start(0);
            // Android's URL.getContent() gives a picture as an InputStream (Globle.loadImageFromUrl reads it so);
            // the JVM's would be an image source object. The factory is the JVM's: an earlier sandbox may have set it.
            try {
                // For image MIME types the handler returns the connection's raw InputStream;
                // returning null for any other type leaves the JVM's default handlers in charge.
                java.net.URLConnection.setContentHandlerFactory(mime -> mime.startsWith("image/") ? new java.net.ContentHandler() {
                    @Override
                    public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
                        return connection.getInputStream();
                    }
                } : null);
            } catch (Error alreadySet) {
            }
        }
        String port = String.valueOf(server.getPort());
        System.setProperty("uu.server", "http://127.0.0.1:" + port + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // With an empty stream, any read of System.in ends at once instead of waiting for input.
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
        // Installing the fake as Flags' static FEATURE_FLAGS makes the framework see this flag as
        // false for the rest of the JVM.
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

    /**
     * It declares no method, so Robolectric runs TabSpec's real code.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Keeps the rest of ShadowActivityGroup's behaviour and changes only getCurrentActivity.
     */
    @org.robolectric.annotation.Implements(android.app.ActivityGroup.class)
    public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivityGroup {
        /**
         * Robolectric injects the ActivityGroup that this shadow belongs to.
         */
        @org.robolectric.annotation.RealObject
        android.app.ActivityGroup group;

        @Override
        @org.robolectric.annotation.Implementation
        protected Activity getCurrentActivity() {
            // Answers from the real LocalActivityManager, so the current activity is whichever tab
            // activity the real TabHost started.
            return group.getLocalActivityManager().getCurrentActivity();
        }
    }

    /**
     * Keyed weakly by activity, so an activity the tests no longer hold can be collected along
     * with its controller. backAndFront and returnResult need an activity that came from launch;
     * otherwise get finds no controller and a NullPointerException follows.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Without an intent, Robolectric builds a default intent for cls.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        // setup takes the new activity through create, start and resume and makes it visible, all
        // before it is returned.
        T a = c.setup().get();
        controllers.put(a, c);
        // Work the activity posted to the main looper while starting has run by the time the
        // caller gets it.
        idle();
        return a;
    }

    /** The activity goes to the back (another screen of the app is in front) and comes to the front again. */
    public static void backAndFront(Activity a) {
        // Uses the controller stored by launch; the same activity instance is kept, so only its
        // lifecycle callbacks run and the fields it set stay as they were.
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
        // The result is delivered while the parent is stopped, so its restart and resume callbacks
        // already see whatever onActivityResult stored.
        controllers.get(parent).pause().stop();
        shadowOf(parent).receiveResult(started, resultCode, data);
        controllers.get(parent).restart().start().resume();
        idle();
    }

    public static void idle() {
        // Runs every task now due on the main looper, including tasks those tasks post; delayed
        // tasks that are not yet due stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's worker threads run until cond holds (at most 15 s). cond may read what a
     * worker thread is changing (a list being reloaded): an exception of such a read means "not yet" unless it lasts.
     */
    public static boolean until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The deadline uses the wall clock because worker threads run in real time, not on the
        // looper's simulated clock.
        long end = System.currentTimeMillis() + 15000;
        RuntimeException last = null;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (cond.getAsBoolean()) {
                    return true;
                }
                // A clean read that is still false clears the earlier exception, so only an
                // exception on the last read before the timeout is rethrown. For example, a list
                // that throws IndexOutOfBoundsException once while it reloads and then keeps
                // reading false ends in a false return.
                last = null;
            } catch (IndexOutOfBoundsException | java.util.ConcurrentModificationException | NullPointerException e) {
                last = e;
            }
            // The pause gives worker threads time to make progress between polls.
            Thread.sleep(50);
        }
        if (last != null) {
            throw last;
        }
        return false;
    }

    /** Waits for activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The array holds the intent because a lambda cannot assign a local variable.
        // getNextStartedActivity also takes the intent off the activity's queue, so a second call
        // returns the next start.
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        // The intent must name a component, and the class it names must be on the test classpath.
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * The start value differs from run to run. (nanoTime/1000) % 1000000 lies between 0 and
     * 999999, and times 100 between 0 and 99999900, so the first number falls between 13800000000
     * and 13899999900; a remainder of 1234 gives 13800123400.
     */
    private static long nextMobile = 13800000000L + (System.nanoTime() / 1000) % 1000000 * 100;

    /** A mobile number no test has registered yet. */
    public static synchronized String freshMobile() {
        // synchronized keeps two callers from getting the same number.
        return String.valueOf(nextMobile++);
    }

    /** Registers a UU account with a complete profile on the stand-in server. */
    public static standin.Store.User newUser(String nick) throws Exception {
        // startServer ensures the server and its store exist before registering; every account
        // gets the password pw.
        standin.Store.User u = startServer().store().register(freshMobile(), "pw");
        u.nick = nick;
        u.email = nick + "@example.com";
        return u;
    }

    /** Types the user's name and password into the login screen and logs in; returns the main screen. */
    public static Activity login(Activity loginScreen, standin.Store.User u) throws Exception {
        ((android.widget.EditText) loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_edittext_username)).setText("v" + u.mobile);
        ((android.widget.EditText) loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_edittext_password)).setText(u.password);
        // The user name is the mobile number with a v in front, for example v13800123400; tap
        // waits for the activity the login button starts, and follow launches it.
        return follow(tap(loginScreen.findViewById(com.uu.microblog.Activities.R.id.login_btn_login)));
    }

    /** Starts the app as a new user would and logs u in through the login screen; returns the main screen. */
    public static Activity startAndLogin(standin.Store.User u) throws Exception {
        // SplashACT starts the login screen on its own; nextStarted waits for that start on the
        // splash activity's queue.
        Activity splash = launch(com.uu.microblog.Activities.SplashACT.class, null);
        return login(follow(nextStarted(splash)), u);
    }

    /** The texts of the visible text views under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE both stop the walk here, so the whole subtree is skipped.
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
                // Children are visited depth first in index order, which sets the order of the
                // result.
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- steps the test classes share

    /**
     * Forgets the activities the app has asked to start so far. Robolectric keeps one queue of started activities for
     * the whole app (newest first): a step that reads what it starts clears it first, so that no start left over from
     * an earlier step (nor one landing late) is taken for its own.
     */
    public static void clearStarted() {
        // Idling first lets starts already posted to the main looper reach the queue before it is
        // drained.
        idle();
        // Each call removes the newest entry, so the empty loop runs until the queue is empty.
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Does action and waits for the activity it starts; returns that intent (null if it starts none in 15 s). */
    public static Intent starts(Runnable action) throws InterruptedException {
        return starts(Activity.class, action);
    }

    /** Does action and waits for it to start an activity of class cls (or a subclass), passing over other starts. */
    public static Intent starts(Class<? extends Activity> cls, Runnable action) throws InterruptedException {
        // Clearing before the action runs is what stops a start from an earlier step from
        // matching.
        clearStarted();
        action.run();
        final Intent[] next = new Intent[1];
        until(() -> {
            // Starts that don't match are taken off the queue and dropped, so a later call won't
            // see them either.
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                // An intent without a component matches only when any activity is accepted. An
                // ACTION_PICK intent with no component satisfies starts(action) but never
                // starts(HelpACT.class, action).
                if (i.getComponent() == null ? cls == Activity.class : isA(i.getComponent().getClassName(), cls)) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Stays null when until times out.
        return next[0];
    }

    private static boolean isA(String className, Class<?> cls) {
        try {
            // A class name that isn't on the classpath counts as no match instead of failing the
            // wait.
            return cls.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Taps v and returns the intent of the activity the tap starts. */
    public static Intent tap(View v) throws InterruptedException {
        // performClick runs the view's click handling directly, with no touch events.
        return starts(v::performClick);
    }

    /** Taps row position (counting the list's headers) of a list and returns the intent of the activity it starts. */
    public static Intent tapRow(android.widget.ListView list, int position) throws InterruptedException {
        // A new row view is built with getView(position, null, list) and passed to
        // performItemClick together with the adapter's id for that position.
        return starts(() -> list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position)));
    }

    /** Starts the tab of a tab screen as its TabHost would (Robolectric's TabHost starts no tab activity); returns it. */
    public static Activity tab(Activity group, String tag) throws Exception {
        // This works only with Robolectric's own TabHost shadow. With RealTabHost configured,
        // extract returns a shadow that isn't a ShadowTabHost, and the cast throws.
        android.widget.TabHost host = (android.widget.TabHost) group.findViewById(com.uu.microblog.Activities.R.id.tabhost);
        org.robolectric.shadows.ShadowTabHost.ShadowTabSpec spec = org.robolectric.shadow.api.Shadow.extract(
                ((org.robolectric.shadows.ShadowTabHost) org.robolectric.shadow.api.Shadow.extract(host)).getSpecByTag(tag));
        // The spec's content intent is launched as a separate activity through follow, outside any
        // LocalActivityManager.
        return follow(spec.getContentAsIntent());
    }

    /** The texts of every row of a list, as its adapter draws them. */
    public static List<String> rows(android.widget.ListView list) {
        List<String> out = new ArrayList<>();
        android.widget.ListAdapter a = list.getAdapter();
        // A null adapter gives an empty list; every row view is built anew, with no view to reuse.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.addAll(texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** Answers the latest alert dialog with its positive button. */
    public static void yes() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test at once if no alert dialog has been shown.
        org.junit.Assert.assertNotNull("no dialog", d);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the button's listener posted finish before the caller checks anything.
        idle();
    }

    /** Clicks the service's button (Globle.WEIBO_TYPE_*) in the join bar of a screen. */
    public static void clickJoin(Activity screen, int type) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(com.uu.microblog.Activities.R.id.wblist_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a JoinBtn; any other item type fails the cast.
            if (((com.uu.microblog.cellViews.JoinBtn) list.getAdapter().getItem(i)).getType() == type) {
                // The click goes to the button inside a newly built row view, not to the row
                // itself.
                list.getAdapter().getView(i, null, list).findViewById(com.uu.microblog.Activities.R.id.listitem_weibojoin_itembtn).performClick();
                idle();
                return;
            }
        }
        // Reached only when no item's type matches.
        throw new AssertionError("no join button for type " + type);
    }

    /** The join button of a service in a list of them, or null. */
    public static com.uu.microblog.cellViews.JoinBtn joinBtn(List<com.uu.microblog.cellViews.JoinBtn> list, int type) {
        for (com.uu.microblog.cellViews.JoinBtn b : list) {
            if (b.getType() == type) {
                return b;
            }
        }
        return null;
    }

    /** The device gets a GPS fix at latitude, longitude. */
    public static void locate(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled before the fix is simulated, so listeners registered for that provider
        // receive it.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current wall-clock time so that it reads as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * Starts at a value between 0 and 1499 that differs between runs.
     */
    private static long places = System.nanoTime() / 1000 % 1500;

    /** A place no other test uses (the stand-in server's store lives as long as the test JVM): {latitude, longitude}. */
    public static synchronized double[] freshPlace() {
        long n = places++;
        // n picks one of 30 latitudes and one of 50 longitudes, 1500 places before any repeats.
        // For example, n = 31 gives {21.5, 81.5} and n = 1499 gives {49.5, 129.5}.
        return new double[] { 20.5 + n % 30, 80.5 + n / 30 % 50 };
    }

    /** A PNG picture file of the app's cache dir. */
    public static java.io.File picture(String name, int color) throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bitmap is 40x30 pixels in ARGB_8888, every pixel set to color; an existing file with
        // the same name is overwritten.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // PNG is lossless, so the quality argument doesn't change the bytes written.
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** In a composer: the photo button, "from the gallery", and the gallery answers with picture. */
    public static void pickFromGallery(Activity compose, java.io.File picture) throws Exception {
        compose.findViewById(com.uu.microblog.Activities.R.id.newwb_btn_photo).performClick();
        // The composer's PhotoDialog must be the latest dialog shown; its btn_files button is the
        // gallery choice.
        Intent pick = starts(((com.uu.microblog.utils.PhotoDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).btn_files::performClick);
        org.junit.Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        // path is static and must be set before the provider answers. Registering Gallery under
        // MediaStore's authority sends the app's media queries to it.
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        // Gallery.query never reads the returned URI's id, because it answers every query with the
        // same single row.
        returnResult(compose, pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    /** The device's media store as the gallery leaves it: one picture, at path. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Shared by every Gallery instance; pickFromGallery sets it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for, in the order asked.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            List<Object> row = new ArrayList<>();
            for (String col : projection) {
                // DATA gets the file path and every other column gets the file's size in bytes as
                // text, whatever its name; a null path makes the File constructor throw
                // NullPointerException.
                row.add(android.provider.MediaStore.Images.Media.DATA.equals(col) ? path : String.valueOf(new java.io.File(path).length()));
            }
            // There is always exactly one row, whatever the URI, selection or sort order.
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as a PNG, matching the files that picture writes.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Nothing is ever written: insert returns no URI, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
