/*
 * Runs whole user journeys against the real app under Robolectric. Each test registers fresh
 * users, seeds posts, follows, comments or messages through the StandinServer's store, and logs in
 * through the splash and login screens with Host before reading the main screen's tabs. The
 * helpers below turn a user's actions into view calls or touch events and read back what the
 * screen shows, such as badge texts, home rows and lit help dots. Every wait goes through
 * Host.until, so asynchronous loads are polled on the main looper rather than assumed finished.
 * The class-level config makes tab switching run the real TabHost and ActivityGroup code.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.uu.microblog.Activities.AboutACT;
import com.uu.microblog.Activities.CGXActivity;
import com.uu.microblog.Activities.HelpACT;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.SplashACT;
import com.uu.microblog.Activities.WBDetailActivity;
import com.uu.microblog.Models.CGX;
import com.uu.microblog.Models.LastLogin;

import standin.Store;

/** The main screen after login: its tabs, the UU home timeline and the More tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class })
public class MainScreenTest {

    // Eleven posts are seeded, the fifth by me and the rest by friend. The first page of ten
    // therefore runs from post 11 down to post 2, with my own post 5 at index 6, and post 1
    // arrives only with the next page; the stranger's post never shows.
    @Test
    public void homeTimelineShowsFollowedAndOwnPostsNewestFirstRefreshesLoadsMoreAndOpensAStatus() throws Exception {
        Store.User me = Host.newUser("homeme");
        Store.User friend = Host.newUser("homefriend");
        Store.User stranger = Host.newUser("homestranger");
        Store store = Host.server.store();
        store.follow(me.uid, friend.uid);
        for (int i = 1; i <= 11; i++) {
            store.post(i == 5 ? me.uid : friend.uid, "post " + i, "web", "");
        }
        store.post(stranger.uid, "not followed", "web", "");

        ActivityGroup main = (ActivityGroup) Host.startAndLogin(me);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // Also waiting for the loading dialog to close keeps the assertions off a half-filled
        // list.
        assertTrue(Host.until(() -> rows(home).size() == 10 && !loading()));
        assertEquals("post 11", rows(home).get(0));
        assertEquals("post 5", rows(home).get(6));
        assertEquals("post 2", rows(home).get(9));
        // the posters have no picture of their own: the default avatar shows (a 50x50 picture)
        assertTrue(Host.until(() -> ((BitmapDrawable) ((ImageView) list(home).getChildAt(1)
                .findViewById(R.id.listitem_index_topiclist_imgsign)).getDrawable()).getBitmap().getWidth() == 50));

        ListView list = list(home);
        // The last position of the list, past the ten status rows, loads the next page; no row
        // view is passed to the click.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(Host.until(() -> rows(home).size() == 11 && !loading()));
        assertEquals("post 1", rows(home).get(10));

        store.post(friend.uid, "fresh", "web", "");
        // The list is scrolled to the top first, because the pull starts from the top of the list.
        list.setSelection(0);
        Host.idle();
        pull(list);
        // After the refresh the newly posted status comes first, which pushes post 11 to index 1.
        assertTrue(Host.until(() -> rows(home).get(0).equals("fresh") && !loading()));
        assertEquals("post 11", rows(home).get(1));

        // Position 2 counts one header row, so it is the second status, post 11, and the detail
        // screen must show it together with its author.
        Intent detail = Host.starts(WBDetailActivity.class, () -> list.performItemClick(null, 2, 0));
        assertEquals(WBDetailActivity.class.getName(), detail.getComponent().getClassName());
        List<String> shown = Host.texts(Host.follow(detail).getWindow().getDecorView());
        assertTrue(shown.contains("homefriend"));
        assertTrue(shown.contains("post 11"));
    }

    // other follows me, mentions me, comments on my post and sends me a message. The message tab's
    // badge adds the mention, comment and message up to 3, the profile tab shows the one new fan,
    // and the home tab shows nothing.
    @Test
    public void tabsSwitchAndTheirBadgesShowTheUnreadCounts() throws Exception {
        Store.User me = Host.newUser("tipme");
        Store.User other = Host.newUser("tipother");
        Store store = Host.server.store();
        store.follow(other.uid, me.uid);
        store.post(other.uid, "hello @tipme", "web", "");
        store.comment(other.uid, store.post(me.uid, "mine", "web", "").id(), 0, "nice", "web");
        store.sendPm(other.uid, me.uid, "a message");

        ActivityGroup main = (ActivityGroup) Host.startAndLogin(me);
        // The counts arrive asynchronously after login, so the test waits for the first badge.
        assertTrue(Host.until(() -> "3".equals(badge(main, R.id.tab2_llt))));
        assertEquals("1", badge(main, R.id.tab3_llt));
        assertNull(badge(main, R.id.tab1_llt));

        Activity messages = tab(main, R.id.tab2_llt);
        assertEquals("MessageActivity", messages.getClass().getSimpleName());
        assertEquals("1", ((TextView) messages.findViewById(R.id.at_tip)).getText().toString());
        assertEquals("1", ((TextView) messages.findViewById(R.id.pl_tip)).getText().toString());
        assertEquals("1", ((TextView) messages.findViewById(R.id.sx_tip)).getText().toString());
        Activity profile = tab(main, R.id.tab3_llt);
        assertEquals("PersonalInfoActivity", profile.getClass().getSimpleName());
        assertEquals("+1", ((TextView) profile.findViewById(R.id.personal_tv_tipfans)).getText().toString());
        // Between tabs the back key is pressed and declined, checking that each tab keeps the main
        // screen open.
        backAndStay(main);
        assertEquals("GCActivity", tab(main, R.id.tab4_llt).getClass().getSimpleName());
        backAndStay(main);
        assertEquals("MoreActivity", tab(main, R.id.tab5_llt).getClass().getSimpleName());
        // Tapping the home slot last shows that a tab can be visited again.
        assertEquals("Index2Activity", tab(main, R.id.tab1_llt).getClass().getSimpleName());
    }

    // The composer opened from the home tab sends only while at least one service box is ticked.
    @Test
    public void thePostButtonOfTheHomeTabPostsText() throws Exception {
        Store.User me = Host.newUser("poster");
        ActivityGroup main = (ActivityGroup) Host.startAndLogin(me);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        Intent compose = Host.starts(NewWBActivity.class, home.findViewById(R.id.index_btn_fabiao)::performClick);
        assertEquals(NewWBActivity.class.getName(), compose.getComponent().getClassName());
        Activity wb = Host.follow(compose);
        ((EditText) wb.findViewById(R.id.newwb_edit_content)).setText("from the home tab");
        // with its only service box unticked, nothing is sent and the composer stays open
        ViewGroup boxes = wb.findViewById(R.id.newwb_gallery_content);
        // The first child of the service gallery is the only box, and tapping it unticks it.
        boxes.getChildAt(0).performClick();
        wb.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(() -> "请至少选择一个要发送的微博平台".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(wb.isFinishing());
        // Nothing reaches the server while no box is ticked.
        assertTrue(Host.server.store().statusesOf(me.uid).isEmpty());
        boxes.getChildAt(0).performClick();
        wb.findViewById(R.id.newwb_btn_send).performClick();
        // The composer finishes once the post has gone out, which is why the wait is on
        // isFinishing.
        assertTrue(Host.until(wb::isFinishing));
        assertEquals("from the home tab", Host.server.store().statusesOf(me.uid).get(0).message());
    }

    // A draft saved before More is opened must appear in the drafts list.
    @Test
    public void moreOpensHelpPagesAboutAndDrafts() throws Exception {
        Store.User me = Host.newUser("helpme");
        ActivityGroup main = (ActivityGroup) Host.startAndLogin(me);
        draft(main, me, "a saved draft");
        Activity more = tab(main, R.id.tab5_llt);

        Activity help = Host.follow(Host.starts(HelpACT.class, more.findViewById(R.id.more_llt_help)::performClick));
        Gallery pages = (Gallery) help.findViewById(R.id.helpGallery);
        // There are five help pages, and the first dot is lit on arrival.
        assertEquals(5, pages.getCount());
        assertEquals(0, litDot(help));
        // the dots follow the pages, also after the screen was in the back
        Host.backAndFront(help);
        for (int i = 0; i < 3; i++) {
            // Three swipes move three pages, so page 3 and dot 3 must agree.
            swipeLeft(pages);
        }
        assertEquals(3, pages.getSelectedItemPosition());
        assertEquals(3, litDot(help));

        Activity about = Host.follow(Host.starts(AboutACT.class, more.findViewById(R.id.more_llt_about)::performClick));
        // The about image is checked by the resource its background was created from.
        assertEquals(R.drawable.about, shadowOf(about.findViewById(R.id.about_img).getBackground()).getCreatedFromResId());

        Activity drafts = Host.follow(Host.starts(CGXActivity.class, more.findViewById(R.id.more_lltcaogao)::performClick));
        assertTrue(Host.until(() -> Host.texts(drafts.findViewById(R.id.cgx_listview)).contains("a saved draft")));
        // a long press on a draft asks to delete it and opens nothing
        ListView list = drafts.findViewById(R.id.cgx_listview);
        // Five pixels below the first row's top puts the touch inside that row.
        int y = list.getChildAt(0).getTop() + 5;
        // The queue is cleared so the final check can tell whether the long press started
        // anything.
        Host.clearStarted();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Holding for one second of looper time passes the long-press timeout before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
        Host.idle();
        assertEquals("确定删除草稿吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null here means the press opened no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Logging out must return to the same login screen with the saved login cleared, and the next
    // user must see neither the first user's posts nor the first user's drafts. Exiting from a tab
    // then closes everything.
    @Test
    public void logOutAndInAsAnotherUserThenExitFromATab() throws Exception {
        Store.User first = Host.newUser("firstuser");
        Store.User second = Host.newUser("seconduser");
        Host.server.store().post(first.uid, "first's post", "web", "");
        Host.server.store().post(second.uid, "second's post", "web", "");
        // The start of the login screen by the splash screen is captured and launched, so login is
        // the activity that must first stay open and later finish.
        Activity login = Host.follow(Host.starts(() -> Host.launch(SplashACT.class, null)));
        ActivityGroup main = (ActivityGroup) Host.login(login, first);
        draft(main, first, "first's draft");
        assertTrue(draftsShown(main).contains("first's draft"));

        tab(main, R.id.tab5_llt).findViewById(R.id.more_llt_outlogin).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
        // The saved login is gone after logging out.
        assertNull(LastLogin.getLastLogin(login));

        ActivityGroup main2 = (ActivityGroup) Host.login(login, second);
        Activity home = main2.getLocalActivityManager().getCurrentActivity();
        // Only second's own post appears, as a single row.
        assertTrue(Host.until(() -> rows(home).size() == 1 && !loading()));
        assertEquals("second's post", rows(home).get(0));
        assertFalse(draftsShown(main2).contains("first's draft"));

        back(main2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出微博吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Confirming the exit dialog finishes the tab, the main screen and the login screen, and
        // kills the process.
        assertTrue(main2.getLocalActivityManager().getCurrentActivity().isFinishing());
        assertTrue(main2.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ------------------------------------------------------------------ what the user sees and does

    /** Saves a draft of u's on the device, as the composer's "save to drafts" does. */
    static void draft(Activity a, Store.User u, String text) {
        // The draft carries the user's uid as text; the last test relies on drafts being shown per
        // user.
        CGX draft = new CGX();
        draft.setUuid(String.valueOf(u.uid));
        draft.setContent(text);
        CGX.addCG(a, draft);
    }

    /** Opens the drafts list from the More tab and returns its texts. */
    static List<String> draftsShown(ActivityGroup main) throws Exception {
        Activity drafts = Host.follow(Host.starts(CGXActivity.class, tab(main, R.id.tab5_llt).findViewById(R.id.more_lltcaogao)::performClick));
        ListView list = (ListView) drafts.findViewById(R.id.cgx_listview);
        // Once the adapter is set, the screen is finished so it doesn't stay open; the texts are
        // then read from the list view already obtained.
        assertTrue(Host.until(() -> list.getAdapter() != null));
        drafts.finish();
        return Host.texts(list);
    }

    /** The back key, pressed while window shows. */
    static void back(Activity window) {
        // Both a down and an up event are sent, as a real key press produces.
        window.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The back key on the tab shown asks before leaving, and "No" keeps the tab and the main screen open. */
    static void backAndStay(ActivityGroup main) {
        // Clearing Robolectric's dialog record makes getLatestAlertDialog return the dialog that
        // this back press opens, not an older one.
        ShadowAlertDialog.reset();
        back(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出微博吗？", shadowOf(ask).getMessage().toString());
        // The negative button is the choice to stay.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(main.getLocalActivityManager().getCurrentActivity().isFinishing());
        assertFalse(main.isFinishing());
    }

    /** Whether a "loading" dialog covers the screen. */
    static boolean loading() {
        // Only progress dialogs that are still showing count.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Taps the tab bar item in slot llt; returns the tab's activity. */
    static Activity tab(ActivityGroup main, int llt) {
        ((ViewGroup) main.findViewById(llt)).getChildAt(0).performClick();
        // Tapping the slot's first child switches the TabHost; idling lets the tab activity start
        // before it is read.
        Host.idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The badge of a tab bar item: its number, or null when hidden. */
    static String badge(Activity main, int llt) {
        TextView t = (TextView) main.findViewById(llt).findViewById(R.id.img_tip);
        // A badge that isn't visible reads as null; a visible one reads as its text.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** Which help dot is lit. */
    static int litDot(Activity help) {
        ViewGroup dots = (ViewGroup) help.findViewById(R.id.help_llt_yuandian);
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView img = (ImageView) ((ViewGroup) dots.getChildAt(i)).getChildAt(0);
            // The lit dot is the one whose image was created from point01; -1 means no dot is lit.
            if (shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.point01) {
                return i;
            }
        }
        return -1;
    }

    static ListView list(Activity home) {
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.vpScroll);
        // Null until the page that holds the list has been added to vpScroll.
        return pager.getChildCount() == 0 ? null : (ListView) pager.getChildAt(0);
    }

    /** The texts of the status rows the home list shows, in order. */
    static List<String> rows(Activity home) {
        List<String> out = new ArrayList<>();
        ListView l = list(home);
        if (l == null || l.getAdapter() == null) {
            return out;
        }
        // The adapter is unwrapped so header and footer rows aren't counted, which means it must
        // be a HeaderViewListAdapter.
        ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView t = (TextView) a.getView(i, null, l).findViewById(R.id.listitem_index_topiclist_title);
            // Rows that have no title view are left out.
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 5, makes 20 moves of 20 pixels each down to y 405 with 20 ms
        // of event time between them, and lifts 500 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 20; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 5 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 405, 0));
    }

    /** A finger swipes v to the left; then the frames of its settling run. */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // The swipe starts three quarters of the way across and halfway down.
        int y = v.getHeight() / 2, x = v.getWidth() * 3 / 4;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 30 pixels, 10 ms apart, then the finger lifts 180 pixels to the left
            // of where it started.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 180, y, 0));
        // the gallery animates by reposting itself at once: time has to move between frames
        for (int i = 0; i < 100; i++) {
            // 100 frames of 20 ms give the settling two seconds of simulated time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
