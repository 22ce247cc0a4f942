/*
 * Drives the app under Robolectric through its NetEase 163 jobs, end to end, as a new user would.
 * Each test calls start to log in a fresh UU user, then bind163 to bind a 163 account by driving
 * the authorisation WebView through browse and fetch, then switches the home tab's join bar to WY.
 * It then seeds statuses, comments, follows and messages straight into the server's store and
 * checks the app's lists, dialogs, toasts and the store. start sets main and app, which tab,
 * homeList and binding read, and bind163 sets wyid, the 163 account id used for all seeding, so
 * start must run before tab and bind163 before any use of wyid.
 */
package com.uu.microblog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.uu.microblog.Activities.AccountActivity;
import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.Index2Activity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.WebViewActivity163;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.utils.MyArrayList;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.WBMoreDialog;
import com.uu.microblog.xmlCellModels.GCItem;

import standin.Store;

/** The NetEase 163 jobs, each from the start as a new user would do them. */
@RunWith(RobolectricTestRunner.class)
public class NeteaseTest {
    /**
     * Platform code for 163, compared with getCURRECT_WBTYPE, with the join buttons and with a
     * binding's getBingdingtype; the tests pass 1 to clickJoin to go back to UU.
     */
    private static final int WY = 5;

    /**
     * The logged-in main screen set by start; tab starts the tab activities from it, and binding
     * passes it as the context.
     */
    Activity main;
    /**
     * The application object of main, which holds the current platform, the join lists, the last
     * login and the ids of bound accounts.
     */
    CrashApplication app;
    /** The 163-side account bound. */
    long wyid;

    @Test
    public void bindSwitchToAndUnbindA163Account() throws Exception {
        // Calls start directly rather than bound163 so that the UU user is kept for the last
        // check, that unbinding leaves the UU login in place.
        Store.User me = start("wybinder");
        Activity index = tab("tab1");
        Activity account = bind163(index);
        // The store must hold a 163-side user under the id the app reports after binding.
        assertNotNull(Host.server.store().user(wyid));
        assertTrue(binding(WY).isShouquaned());

        // Switch to 163 from the join bar of the home tab: the home timeline is 163's.
        store().post(wyid, "第一条网易微博", "网易微博", "");
        // Brings the home tab back to the front so that it rebuilds its join bar with the new
        // binding before the 163 button is clicked.
        Host.backAndFront(index);
        Host.clickJoin(index, WY);
        assertEquals(WY, app.getCURRECT_WBTYPE());
        // The timeline loads asynchronously, so the test polls until the status posted above
        // shows.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("第一条网易微博")));

        // Back to UU, then unbind 163 in the account screen.
        Host.clickJoin(index, 1);
        Host.backAndFront(account);
        // Tapping a joined button asks whether to unbind, and Host.yes confirms that dialog;
        // afterwards the 163 button must sit in the not-joined list instead.
        Host.joinBtn(app.getWeiboJoins(account), WY).getLlt().performClick();
        Host.yes();
        assertNull(binding(WY));
        assertNull(Host.joinBtn(app.getWeiboJoins(account), WY));
        assertNotNull(Host.joinBtn(app.getWeiboNoJoins(account), WY));
        assertEquals(String.valueOf(me.uid), app.getLastLogin().getUser_id());
    }

    @Test
    public void homeTimelineRefreshMoreAndDetailWithComments() throws Exception {
        Activity index = bound163("wyreader");
        Store.User friend = Host.newUser("wyfriend");
        store().follow(wyid, friend.uid);
        // Twelve statuses are more than the first page holds: the assertions below expect 12 to
        // show and 2 to be missing until more is loaded.
        for (int i = 1; i <= 12; i++) {
            store().post(friend.uid, "网易动态" + i, "网易微博", "");
        }
        switchTo163(index);
        ListView list = homeList(index);
        assertTrue(Host.until(() -> Host.rows(list).contains("网易动态12")));
        assertFalse(Host.rows(list).contains("网易动态2"));

        // More: the footer row loads the older ones.
        list.performItemClick(null, 11, 0);
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("网易动态1")));
        // Both 1 and 10 must show, so the older page is appended to the first page and does not
        // replace it.
        assertTrue(Host.rows(homeList(index)).contains("网易动态10"));

        // Refresh: the title bar's refresh button brings the new one.
        Store.Status newest = store().post(friend.uid, "网易动态13", "网易微博", "");
        // Two comments, from the friend and from the 163 account, so that the detail must list
        // both beneath the status.
        store().comment(friend.uid, newest.id(), 0, "沙发", "网易微博");
        store().comment(wyid, newest.id(), 0, "板凳", "网易微博");
        index.findViewById(R.id.index_btn_refrash).performClick();
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("网易动态13")));

        // Detail of the newest status with its comments.
        Activity detail = Host.follow(Host.starts(() -> homeList(index).performItemClick(null, 1, 0)));
        ListView comments = (ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu);
        // The comment list shows the status itself in its first row, so the status text is
        // expected next to the two comments.
        assertTrue(Host.until(() -> Host.rows(comments).containsAll(List.of("网易动态13", "沙发", "板凳"))));
    }

    @Test
    public void composeCommentForwardFavouriteAndDelete() throws Exception {
        Activity index = bound163("wywriter");
        Store.User friend = Host.newUser("wypal");
        store().follow(wyid, friend.uid);
        Store.Status theirs = store().post(friend.uid, "朋友的微博", "网易微博", "");
        switchTo163(index);

        // Compose: text, then a picture from the gallery (updateImage, then updateStatus).
        Activity compose = compose(index, "你好网易");
        // send clicks the send button, waits for the composer to finish and checks the success
        // toast.
        send(compose, "发送成功");
        // statusesOf lists newest first, so get(0) is what was just sent; the forward check
        // further down relies on the same order.
        assertEquals("你好网易", store().statusesOf(wyid).get(0).message());
        compose = compose(index, "看图");
        File photo = Host.picture("wy.png", 0xff33aa66);
        // Picking a gallery image makes the app upload the picture first and then post the status.
        Host.pickFromGallery(compose, photo);
        send(compose, "发送成功");
        Store.Status withPicture = store().statusesOf(wyid).get(0);
        // The posted message is the typed text, a space and the URL of the uploaded picture.
        assertTrue(withPicture.message().startsWith("看图 " + withPicture.picUrl()));
        // Reading the picture URL back must give the exact bytes of the picked file.
        try (InputStream in = new URL(withPicture.picUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        // The friend's status: comment on it, forward it, favourite it.
        index.findViewById(R.id.index_btn_refrash).performClick();
        // After the refresh both the own picture status and the friend's status must be in the
        // home list.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).containsAll(List.of("看图 " + withPicture.picUrl(), "朋友的微博"))));
        Activity detail = detail(index, "朋友的微博");
        // The comment button opens a composer; typed fills it and send checks the toast text
        // exactly as the app shows it, including the double space.
        send(typed(Host.follow(Host.tap(detail.findViewById(R.id.llt_totalk))), "说得好"), "评论  成功");
        assertEquals("说得好", store().commentsOn(theirs.id()).get(0).message());
        send(typed(Host.follow(Host.tap(detail.findViewById(R.id.llt_farword))), "转给大家"), "转发  成功");
        // The forward becomes the newest own status, and its repostOf points at the friend's
        // status.
        assertEquals(theirs.id(), store().statusesOf(wyid).get(0).repostOf());
        detail.findViewById(R.id.llt_collect).performClick();
        // The favourite request is asynchronous, so the test polls the store before it checks the
        // toast.
        assertTrue(Host.until(() -> store().isFavourite(wyid, theirs.id())));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // Delete one's own status from its detail's "more" dialog.
        detail = detail(index, "看图 " + withPicture.picUrl());
        // The more dialog shows its delete button for the account's own status.
        detail.findViewById(R.id.llt_more).performClick();
        WBMoreDialog more = (WBMoreDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.btn_delete.getVisibility());
        more.btn_delete.performClick();
        // Deleting finishes the detail screen at once, without a wait, and removes the status from
        // the store.
        assertTrue(detail.isFinishing());
        assertNull(store().status(withPicture.id()));
    }

    @Test
    public void mentionsCommentsAndPrivateMessages() throws Exception {
        Activity index = bound163("wymessages");
        Store.User friend = Host.newUser("wychat");
        // The friend mentions the 163 account by its nick, which the @me list must then show.
        String myNick = store().user(wyid).nick;
        store().follow(wyid, friend.uid);
        store().post(friend.uid, "@" + myNick + " 周末见", "网易微博", "");
        Store.Status mine = store().post(wyid, "我的网易", "网易微博", "");
        store().comment(friend.uid, mine.id(), 0, "写得好", "网易微博");
        store().sendPm(friend.uid, wyid, "私信你好");
        switchTo163(index);
        // The messages tab is started only after the switch, so its lists are loaded from 163.
        Activity messages = tab("tab2");

        // @me, then comments to me.
        ListView at = (ListView) messages.findViewById(R.id.message_lv_atme);
        assertTrue(Host.until(() -> Host.rows(at).contains("@" + myNick + " 周末见")));
        // The talk and private-message buttons switch lists inside the same messages activity;
        // each list is looked up after its button is clicked.
        messages.findViewById(R.id.message_btn_talk).performClick();
        ListView talk = (ListView) messages.findViewById(R.id.message_lv_talk);
        assertTrue(Host.until(() -> Host.rows(talk).contains("写得好")));

        // Private messages: the list, write one to a followed user, reply to the one received.
        messages.findViewById(R.id.message_btn_sixin).performClick();
        ListView sx = (ListView) messages.findViewById(R.id.message_lv_sx);
        assertTrue(Host.until(() -> Host.rows(sx).contains("私信你好")));
        // The write button opens the list of followed users, where the followed friend must
        // appear.
        Activity following = Host.follow(Host.tap(messages.findViewById(R.id.message_llt_writesx)));
        ListView people = (ListView) following.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(people).contains("wychat")));
        // Position 1 is the first person below the header; tapping it opens a composer for a
        // private message to that user.
        send(typed(Host.follow(Host.starts(() -> people.performItemClick(null, 1, 0))), "周末一起"), "发送私信成功");
        // Row 1 is the received message; clicking its view opens an SXDialog whose reply button
        // opens the composer.
        sx.getAdapter().getView(1, null, sx).performClick();
        send(typed(Host.follow(Host.tap(((SXDialog) ShadowDialog.getLatestDialog()).btn_replay)), "收到"), "发送私信成功");
        // The conversation is listed newest first; the friend's messages become "" so only the
        // order of the account's own two messages is checked, the reply after the new one.
        List<String> said = new ArrayList<>();
        for (Store.Pm m : store().conversation(wyid, friend.uid)) {
            said.add(m.from() == wyid ? m.message() : "");
        }
        assertEquals(List.of("收到", "周末一起", ""), said);
    }

    @Test
    public void profilesFollowingsFansStatusesAndFavourites() throws Exception {
        Activity index = bound163("wyprofile");
        Store.User idol = Host.newUser("wyidol"), fan = Host.newUser("wyfan");
        Store.Status said = store().post(idol.uid, "偶像说话", "网易微博", "");
        store().post(wyid, "推荐 @wyidol", "网易微博", "");
        store().follow(fan.uid, wyid);
        store().favourite(wyid, said.id());
        switchTo163(index);
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("推荐 @wyidol")));

        // By name: the @name in a status opens that profile; follow, and see the statuses.
        Activity detail = detail(index, "推荐 @wyidol");
        ListView huifu = (ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu);
        // Row 0 of the detail's comment list renders the status; find returns the TextView whose
        // text is exactly the status.
        TextView text = (TextView) find(huifu.getAdapter().getView(0, null, huifu), "推荐 @wyidol");
        // The first ClickableSpan on that text is the @name link; clicking it must start the
        // profile activity, which starts captures.
        Activity profile = Host.follow(Host.starts(() -> ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text)));
        assertTrue(Host.until(() -> "wyidol".equals(text(profile, R.id.personal_tv_nicheng))));
        profile.findViewById(R.id.personal_btn_attention).performClick();
        // Following is checked without a wait, so the follow request must finish within the click.
        assertTrue(store().isFollowing(wyid, idol.uid));
        assertEquals("成功关注 wyidol", ShadowToast.getTextOfLatestToast());
        // The statuses link opens the profile's lists screen; tab1 holds the user's statuses.
        assertTrue(shows(plinks(profile, R.id.personal_llt_blog, "tab1"), "偶像说话"));
        // The other user's profile is closed before the account's own profile tab is opened from
        // main.
        profile.finish();

        // By id: one's own profile tab, with its followings, fans and favourites.
        Activity mine = tab("tab3");
        assertTrue(Host.until(() -> store().user(wyid).nick.equals(text(mine, R.id.personal_tv_nicheng))));
        // One following, the idol followed above, and one fan; the counts are shown in
        // parentheses.
        assertEquals("(1)", text(mine, R.id.personal_tv_attention_num));
        assertEquals("(1)", text(mine, R.id.personal_tv_fans_num));
        assertTrue(shows(plinks(mine, R.id.personal_llt_fans, "tab4"), "wyfan"));
        assertTrue(shows(plinks(mine, R.id.personal_llt_collection, "tab5"), "偶像说话"));
        ListView followings = plinks(mine, R.id.personal_llt_attention, "tab3");
        assertTrue(shows(followings, "wyidol"));

        // A followed user's profile by id, from the followings: unfollow.
        Activity theirs = Host.follow(Host.starts(() -> followings.performItemClick(null, 1, 0)));
        assertTrue(Host.until(() -> "wyidol".equals(text(theirs, R.id.personal_tv_nicheng))));
        theirs.findViewById(R.id.personal_btn_attentiondel).performClick();
        assertFalse(store().isFollowing(wyid, idol.uid));
        assertEquals("成功取消对 wyidol 的关注", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void squareHotRandomTopicsNearbyAndSearches() throws Exception {
        Activity index = bound163("wysquare");
        Store.User poster = Host.newUser("wyposter"), near = Host.newUser("wynear"), far = Host.newUser("wyfar");
        Store.Status reposted = store().post(poster.uid, "#网易话题# 转发最多", "网易微博", "");
        Store.Status commented = store().post(poster.uid, "评论最多", "网易微博", "");
        store().repost(near.uid, reposted.id(), "转一下", "网易微博");
        store().comment(near.uid, commented.id(), 0, "评一下", "网易微博");
        // The near user is put a few ten-thousandths of a degree from the fix and the far one
        // several degrees away, so only the near one should be listed as nearby.
        double[] here = Host.freshPlace();
        store().setLocation(near.uid, here[0] + 0.0009, here[1] + 0.0009);
        store().setLocation(far.uid, here[0] + 9.63, here[1] - 3.76);
        switchTo163(index);
        Activity square = tab("tab4");

        ListView hotReposts = square(square, "热门转发");
        assertTrue(shows(hotReposts, "#网易话题# 转发最多"));
        // Hot reposts hold only the reposted status, and hot comments only the commented one.
        assertFalse(Host.rows(hotReposts).contains("评论最多"));
        ListView hotComments = square(square, "热门评论");
        assertTrue(shows(hotComments, "评论最多"));
        assertFalse(Host.rows(hotComments).contains("#网易话题# 转发最多"));
        ListView random = square(square, "随便看看");
        // The random look shows every latest status, the repost and both originals.
        assertTrue(shows(random, "转一下"));
        assertTrue(Host.rows(random).containsAll(List.of("评论最多", "#网易话题# 转发最多")));
        // The hot topics list shows the topic name without its # signs.
        assertTrue(shows(square(square, "热门话题"), "网易话题"));

        // Nearby people: before any fix the app says it has no location; once the device has a fix, the people near.
        square(square, "附近的人");
        assertTrue(Host.until(() -> "对不起，未能获得您的地理位置信息".equals(ShadowToast.getTextOfLatestToast())));
        Host.locate(here[0], here[1]);
        // Waits until the fix from Host.locate has reached the application's geo before the entry
        // is opened again.
        assertTrue(Host.until(() -> app.getGeo().coordinates != null));
        ListView people = square(square, "附近的人");
        assertTrue(shows(people, "wynear"));
        assertFalse(Host.rows(people).contains("wyfar"));

        // Search statuses, then users.
        ((EditText) square.findViewById(R.id.etSearch)).setText("转发最多");
        // A status search opens a screen whose list must hold the matching status and not the
        // other one.
        ListView found = (ListView) Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        assertTrue(shows(found, "#网易话题# 转发最多"));
        assertFalse(Host.rows(found).contains("评论最多"));
        ((EditText) square.findViewById(R.id.etSearch)).setText("wynear");
        ((RadioButton) square.findViewById(R.id.rbSosoPeople)).setChecked(true);
        ListView users = (ListView) Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        assertTrue(shows(users, "wynear"));
        assertFalse(Host.rows(users).contains("wyfar"));
    }

    // ---------------------------------------------------------------- the steps

    /** Starts the app as a new UU user and logs in; returns that user. */
    Store.User start(String nick) throws Exception {
        // Globle.soundplay plays R.raw.load: the host tells its MediaPlayer what that sound is.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.load), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each test starts with a new UU user, so no binding or status is left from earlier runs.
        Store.User u = Host.newUser(nick);
        main = Host.startAndLogin(u);
        // The cast relies on the manifest making CrashApplication the application class.
        app = (CrashApplication) main.getApplication();
        return u;
    }

    /** Taps the square's entry and returns the list of the screen it opens. */
    ListView square(Activity square, String name) throws Exception {
        // getGCItems_163 gives the square's entries for 163; the first entry whose name matches is
        // tapped, and the AssertionError names a missing entry.
        for (GCItem item : app.getGCItems_163(square)) {
            if (item.getName().equals(name)) {
                return (ListView) Host.follow(Host.tap(item.btn)).findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no square entry " + name);
    }

    /** Opens a profile's list (its PLinks tab); returns the list. */
    ListView plinks(Activity profile, int row, String tag) throws Exception {
        // Taps the row, follows the lists screen it starts, starts the tab with the given tag and
        // returns that tab's list.
        return (ListView) Host.tab(Host.follow(Host.tap(profile.findViewById(row))), tag).findViewById(R.id.listview);
    }

    /**
     * Reads a TextView's text as a String by id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text view under v showing text. */
    static View find(View v, String text) {
        // Depth-first, pre-order search that returns the first TextView whose text is exactly
        // text, or null when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the main screen's tab as its TabHost would (Robolectric's TabHost starts none); returns it. */
    Activity tab(String tag) throws Exception {
        return Host.tab(main, tag);
    }

    /** Starts the app as a new UU user, logs in and binds a 163 account; returns the home tab. */
    Activity bound163(String nick) throws Exception {
        // Same as the start of the bind test, but returns the home tab and drops the UU user.
        start(nick);
        Activity index = tab("tab1");
        bind163(index);
        return index;
    }

    /** Back on the home tab, picks 163 in its join bar. */
    void switchTo163(Activity index) throws Exception {
        // Brings the home tab back before clicking, so its join bar includes 163, then checks that
        // the current platform changed.
        Host.backAndFront(index);
        Host.clickJoin(index, WY);
        assertEquals(WY, app.getCURRECT_WBTYPE());
    }

    /** Opens the status of the home list that shows text (the list may have refreshed itself meanwhile). */
    Activity detail(Activity index, String text) throws Exception {
        // Waits until the text shows, then looks the list up again, since the home list may have
        // been replaced by a refresh.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains(text)));
        ListView list = homeList(index);
        // Starts at 1 to skip the header; the wait above ensures a row with the text exists.
        int row = 1;
        while (!Host.texts(list.getAdapter().getView(row, null, list)).contains(text)) {
            row++;
        }
        // Copied to a final local so the lambda passed to starts can use it.
        int at = row;
        return Host.follow(Host.starts(() -> list.performItemClick(null, at, 0)));
    }

    /** The home tab's write button opens the composer; types text into it. */
    Activity compose(Activity index, String text) throws Exception {
        // The write button opens the composer, which typed then fills.
        return typed(Host.follow(Host.tap(index.findViewById(R.id.index_btn_fabiao))), text);
    }

    static Activity typed(Activity compose, String text) {
        // Puts the cursor after the text, where typing would leave it.
        EditText field = (EditText) compose.findViewById(R.id.newwb_edit_content);
        field.setText(text);
        field.setSelection(text.length());
        return compose;
    }

    /** Sends what the composer holds and waits for it to close with the toast. */
    static void send(Activity compose, String toast) throws Exception {
        // Clicks send, waits for the composer to close and compares the latest toast with the
        // expected one exactly.
        compose.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(compose::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** From the join bar's add button: AccountActivity, bind 163 through its authorisation page. */
    Activity bind163(Activity index) throws Exception {
        // The join bar's add button must open AccountActivity.
        Activity account = Host.follow(Host.tap(index.findViewById(R.id.wblist_btn_add)));
        assertTrue(account instanceof AccountActivity);
        // Tapping 163 among the not-joined accounts asks for confirmation; Host.yes confirms it
        // and starts captures the WebViewActivity163 intent.
        Host.joinBtn(app.getWeiboNoJoins(account), WY).getLlt().performClick();
        Intent web = Host.starts(WebViewActivity163.class, Host::yes);
        assertEquals(WebViewActivity163.class.getName(), web.getComponent().getClassName());
        // browse walks the authorisation pages until the page activity finishes itself.
        Activity page = Host.follow(web);
        browse(page);
        assertTrue(page.isFinishing());
        // Brings the account screen back so that it reloads its join lists, then waits until 163
        // shows among the joined accounts.
        Host.backAndFront(account);
        assertTrue(Host.until(() -> Host.joinBtn(app.getWeiboJoins(account), WY) != null));
        // The app keeps the bound 163 id as a string; it is parsed once here for all store calls.
        wyid = Long.parseLong(app.getWyid());
        return account;
    }

    /**
     * Plays the browser for the authorisation WebView: loads its URL from the stand-in server and
     * follows the page's move on, telling the activity's WebViewClient of each finished page.
     */
    static void browse(Activity page) throws Exception {
        // The WebView's id comes from the com.weibo.android R class, not the app's.
        WebView web = (WebView) page.findViewById(com.weibo.android.R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        // Follows at most five pages and stops early when no next URL is found or when the
        // activity has finished.
        for (int i = 0; i < 5 && url != null && !page.isFinishing(); i++) {
            String html = fetch(url);
            // The client is told of each page before the page is parsed, so it can act on it and
            // finish the activity.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            // The next URL comes from a meta refresh tag; &amp; is unescaped because the URL sits
            // inside an HTML attribute.
            Matcher m = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(html);
            url = m.find() ? m.group(1).replace("&amp;", "&") : null;
        }
    }

    static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Fails with the URL as the message unless the response is 200, then decodes the body as
        // UTF-8.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Store store() {
        return Host.server.store();
    }

    /** The home tab's list of the current platform. */
    ListView homeList(Activity index) {
        try {
            // Reads Index2Activity's private listViews field by reflection and takes the ListView
            // for the current platform from the MyArrayList, indexed by platform code.
            java.lang.reflect.Field f = Index2Activity.class.getDeclaredField("listViews");
            f.setAccessible(true);
            return (ListView) ((MyArrayList<?>) f.get(index)).getObj(app.getCURRECT_WBTYPE());
        } catch (ReflectiveOperationException e) {
            // Wraps the checked reflection failure so that homeList can be used inside the lambdas
            // passed to Host.until.
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a row of the list shows text. */
    static boolean shows(ListView list, String text) throws InterruptedException {
        return Host.until(() -> Host.rows(list).contains(text));
    }

    UUBandding binding(int type) {
        // Scans the bindings of the last logged-in UU user and returns the one of the given type,
        // or null when there is none.
        for (UUBandding b : UUBandding.getBDSByUid(main, app.getLastLogin().getUser_id())) {
            if (b.getBingdingtype() == type) {
                return b;
            }
        }
        return null;
    }
}
