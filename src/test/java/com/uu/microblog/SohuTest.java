/*
 * Drives the Sohu features of the app end to end under Robolectric, against a server started for
 * each test. Each test logs in a new UU user, binds a Sohu account through the authorisation
 * WebView and switches the home tab to Sohu. It then works the screens and checks both what the
 * lists show and what the server's store records. Data is seeded straight into the store, taps
 * make the app fetch it, and Host.until polls until the asynchronous loads land. The fields main,
 * app and sohu are set in that order by start and bindSohu, and homeList, binding and the store
 * checks need them set first.
 */
package com.uu.microblog;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.uu.microblog.Activities.AccountActivity;
import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.Index2Activity;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.WebViewActivitySh;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.utils.MyArrayList;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.WBMoreDialog;

import standin.Store;

/** The Sohu jobs, each from the start as a new user would do them. */
@RunWith(RobolectricTestRunner.class)
public class SohuTest {
    /**
     * Platform type for Sohu in this app; the same value is matched against the current timeline
     * type, the binding records and the join-bar buttons.
     */
    private static final int SH = 6;

    /**
     * Main screen returned by start(); tab() starts its tabs, and binding() passes it as the
     * Context for the binding lookup.
     */
    Activity main;
    /**
     * Application of main, from which the tests read the current platform, the last login, the
     * join bars and the square items.
     */
    CrashApplication app;
    /** The Sohu-side account bound. */
    Store.User sohu;

    /**
     * Runs before every test, so each test starts the server and registers the sound itself.
     */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // The refresh sound (Globle.soundplay) plays R.raw.load.
        String load = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.load;
        // Robolectric's shadow MediaPlayer needs media info registered for a data source before it
        // will play it; here the sound gets a 300 ms duration and no preparation delay, so
        // refreshes that play it go through.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(load), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void bindSwitchToAndUnbindASohuAccount() throws Exception {
        Store.User me = start("shbinder");
        Activity index = tab("tab1");
        Activity account = bindSohu(index);
        // The bound Sohu user's nick is "sohu" followed by its uid, so uid 42 would give "sohu42".
        assertEquals("sohu" + sohu.uid, sohu.nick);
        // The binding kept for the UU user must be authorised and must name the uid of the Sohu
        // user found in the store.
        UUBandding bd = binding(SH);
        assertTrue(bd.isShouquaned());
        assertEquals(String.valueOf(sohu.uid), bd.getBindinguid());

        // Switch to Sohu from the join bar of the home tab: the home timeline is Sohu's.
        store().post(sohu.uid, "第一条搜狐微博", "搜狐微博", "");
        // The home tab goes to the background and comes back so that its join bar reflects the new
        // binding before the Sohu button is clicked.
        Host.backAndFront(index);
        Host.clickJoin(index, SH);
        assertEquals(SH, app.getCURRECT_WBTYPE());
        // Switching platforms loads the list asynchronously, so the list is polled until the
        // seeded Sohu post appears.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("第一条搜狐微博")));

        // Back to UU, then unbind Sohu in the account screen.
        Host.clickJoin(index, 1);
        // The account screen is brought forward again; Sohu now sits in the joined bar, and
        // tapping it asks to unbind, which Host.yes confirms.
        Host.backAndFront(account);
        Host.joinBtn(app.getWeiboJoins(account), SH).getLlt().performClick();
        Host.yes();
        // After unbinding, the binding record is gone and the button has moved to the not-joined
        // bar, while the UU login itself stays.
        assertNull(binding(SH));
        assertNull(Host.joinBtn(app.getWeiboJoins(account), SH));
        assertNotNull(Host.joinBtn(app.getWeiboNoJoins(account), SH));
        assertEquals(String.valueOf(me.uid), app.getLastLogin().getUser_id());
    }

    @Test
    public void homeTimelineRefreshMoreAndDetailWithCountsAndComments() throws Exception {
        Activity index = onSohu("shreader");
        Store.User friend = Host.newUser("shfriend");
        store().follow(sohu.uid, friend.uid);
        // Twelve statuses fill more than one page: the refresh shows 12 down to 3, which is ten
        // rows, and 2 and 1 wait for the next page.
        for (int i = 1; i <= 12; i++) {
            store().post(friend.uid, "搜狐动态" + i, "搜狐微博", "");
        }
        index.findViewById(R.id.index_btn_refrash).performClick();
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("搜狐动态12")));
        assertTrue(Host.rows(homeList(index)).contains("搜狐动态3"));
        assertFalse(Host.rows(homeList(index)).contains("搜狐动态2"));

        // More: the footer row loads the older ones.
        homeList(index).performItemClick(null, 11, 0);
        // The tap just above hits position 11: row 0 is a header, the ten statuses sit at 1 to 10,
        // so 11 is the footer that loads more.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("搜狐动态1")));
        // Loading more must append only older statuses; 3 was already on the first page and must
        // not be added a second time.
        assertEquals(1, java.util.Collections.frequency(Host.rows(homeList(index)), "搜狐动态3"));

        // Refresh: the title bar's refresh button brings the new one.
        Store.Status newest = store().post(friend.uid, "搜狐动态13", "搜狐微博", "");
        // Two comments and one repost on the newest status give the detail header's counts checked
        // at the end: comments "2", forwards "1".
        store().comment(friend.uid, newest.id(), 0, "沙发", "搜狐微博");
        store().comment(sohu.uid, newest.id(), 0, "板凳", "搜狐微博");
        store().repost(Host.newUser("shstranger").uid, newest.id(), "转一下", "搜狐微博");
        index.findViewById(R.id.index_btn_refrash).performClick();
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("搜狐动态13")));

        // Detail of the newest status with its counts and comments.
        Activity detail = Host.follow(Host.starts(() -> homeList(index).performItemClick(null, 1, 0)));
        ListView comments = (ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu);
        assertTrue(Host.until(() -> Host.rows(comments).containsAll(List.of("搜狐动态13", "沙发", "板凳"))));
        // Row 0 of the detail's comment list is the status itself, carrying its comment and
        // forward counts.
        View head = comments.getAdapter().getView(0, null, comments);
        assertEquals("2", ((TextView) head.findViewById(R.id.listitem_index_topiclist_tv_talkTimes)).getText().toString());
        assertEquals("1", ((TextView) head.findViewById(R.id.listitem_index_topiclist_tv_zhuanfaTimes)).getText().toString());
    }

    @Test
    public void composeCommentForwardFavouriteAndDelete() throws Exception {
        Activity index = onSohu("shposter");
        Store.User friend = Host.newUser("shposterfriend");
        store().follow(sohu.uid, friend.uid);
        Store.Status theirs = store().post(friend.uid, "朋友的搜狐微博", "搜狐微博", "");

        // Compose: text, then text with a photo from the gallery.
        NewWBActivity compose = compose(index);
        type(compose, "搜狐新鲜事");
        send(compose, "发送成功");
        // statusesOf lists newest first, so get(0) is the status just sent.
        assertEquals("搜狐新鲜事", store().statusesOf(sohu.uid).get(0).message());
        compose = compose(index);
        type(compose, "带图的搜狐微博");
        File photo = Host.picture("sh.png", 0xff66cc33);
        Host.pickFromGallery(compose, photo);
        send(compose, "发送成功");
        Store.Status withPic = store().statusesOf(sohu.uid).get(0);
        assertEquals("带图的搜狐微博", withPic.message());
        // The picture is fetched back from the URL the server stored and must match the picked
        // file byte for byte.
        try (InputStream in = new URL(withPic.picUrl()).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }

        // Comment on, forward and favourite a friend's status from its detail screen.
        index.findViewById(R.id.index_btn_refrash).performClick();
        // The friend's status was posted after the switch to Sohu, so the refresh just above is
        // what brings it into the home list for open().
        Activity detail = open(index, "朋友的搜狐微博");
        // The detail screen's comment button opens NewWBActivity for a comment on this status; the
        // forward button below does the same for a repost.
        NewWBActivity comment = (NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_totalk)));
        type(comment, "说得好");
        send(comment, "评论  成功");
        assertEquals("说得好", store().commentsOn(theirs.id()).get(0).message());
        NewWBActivity forward = (NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_farword)));
        type(forward, "转给大家");
        send(forward, "转发  成功");
        Store.Status repost = store().statusesOf(sohu.uid).get(0);
        assertEquals("转给大家", repost.message());
        assertEquals(theirs.id(), repost.repostOf());
        // Favouriting acts in place, with a toast and no new screen.
        detail.findViewById(R.id.llt_collect).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(store().isFavourite(sohu.uid, theirs.id()));

        // Delete one's own status: only there the more dialog offers it.
        detail.finish();
        // The refresh must land the repost before open() looks for one of the own statuses.
        index.findViewById(R.id.index_btn_refrash).performClick();
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains("转给大家")));
        Activity own = open(index, "搜狐新鲜事");
        own.findViewById(R.id.llt_more).performClick();
        // The more dialog shows its delete button here because the status belongs to the Sohu
        // user.
        WBMoreDialog more = (WBMoreDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.btn_delete.getVisibility());
        more.btn_delete.performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting "搜狐新鲜事" leaves the repost and the picture status, newest first.
        assertEquals(List.of("转给大家", "带图的搜狐微博"), store().statusesOf(sohu.uid).stream().map(Store.Status::message).toList());
    }

    @Test
    public void messagesAtMeCommentsAndPrivateMessages() throws Exception {
        onSohu("shmessages");
        Store.User friend = Host.newUser("shpen");
        store().follow(sohu.uid, friend.uid);
        Store.Status mine = store().post(sohu.uid, "我的搜狐微博", "搜狐微博", "");
        store().post(friend.uid, "@" + sohu.nick + " 早上好", "搜狐微博", "");
        store().post(friend.uid, "@" + sohu.nick + " 晚上好", "搜狐微博", "");
        Store.Comment theirs = store().comment(friend.uid, mine.id(), 0, "写得不错", "搜狐微博");
        // Twenty older private messages plus a newer one give the private-message list a further
        // page to load.
        for (int i = 1; i <= 20; i++) {
            store().sendPm(friend.uid, sohu.uid, "旧私信" + i);
        }
        store().sendPm(friend.uid, sohu.uid, "周末见面吗");
        // The messages tab is started only after seeding, so its first load already sees all the
        // data.
        Activity messages = tab("tab2");

        // @me, and more adds nothing older.
        ListView at = messages.findViewById(R.id.message_lv_atme);
        assertTrue(Host.until(() -> Host.rows(at).containsAll(List.of("@" + sohu.nick + " 早上好", "@" + sohu.nick + " 晚上好"))));
        // The last row is the footer; with nothing older to fetch, tapping it removes the footer,
        // so the count drops by one and no @ post is repeated.
        int before = at.getAdapter().getCount();
        at.performItemClick(null, before - 1, 0);
        assertTrue(Host.until(() -> at.getAdapter().getCount() == before - 1));
        assertEquals(1, java.util.Collections.frequency(Host.rows(at), "@" + sohu.nick + " 早上好"));

        // Comments to me: reply to one.
        messages.findViewById(R.id.message_btn_talk).performClick();
        ListView talk = messages.findViewById(R.id.message_lv_talk);
        // Tapping a comment row opens SXDialog, whose reply button opens NewWBActivity as a reply
        // to that comment.
        talk.performItemClick(null, row(talk, "写得不错"), 0);
        NewWBActivity reply = (NewWBActivity) Host.follow(Host.tap(((SXDialog) ShadowDialog.getLatestDialog()).btn_replay));
        type(reply, "谢谢");
        send(reply, "评论  成功");
        Store.Comment answer = store().commentsOn(mine.id()).get(0);
        assertEquals("谢谢", answer.message());
        // The reply is stored as a comment on the same status, with replyTo naming the friend's
        // comment.
        assertEquals(theirs.id(), answer.replyTo());

        // Private messages: the list, a reply, and a new one to someone followed.
        messages.findViewById(R.id.message_btn_sixin).performClick();
        ListView sx = messages.findViewById(R.id.message_lv_sx);
        // The newest message's position is taken before more are loaded; the later tap on it
        // relies on the older rows being appended below it.
        int pm = row(sx, "周末见面吗");
        // More: the footer row loads the older ones, once each.
        sx.performItemClick(null, sx.getAdapter().getCount() - 1, 0);
        // "旧私信1" is the oldest, so seeing it means the older page has loaded; "旧私信2" showing once
        // means no page was added twice.
        assertTrue(Host.until(() -> Host.rows(sx).contains("旧私信1")));
        assertEquals(1, java.util.Collections.frequency(Host.rows(sx), "旧私信2"));
        sx.getAdapter().getView(pm, null, sx).performClick();
        NewWBActivity answerPm = (NewWBActivity) Host.follow(Host.tap(((SXDialog) ShadowDialog.getLatestDialog()).btn_replay));
        type(answerPm, "好的");
        send(answerPm, "发送私信成功");
        // Writing a new message starts from a picker listing the users the Sohu account follows.
        Activity pickFriend = Host.follow(Host.tap(messages.findViewById(R.id.message_llt_writesx)));
        ListView friends = pickFriend.findViewById(R.id.listview);
        int friendRow = row(friends, friend.nick);
        NewWBActivity write = (NewWBActivity) Host.follow(Host.starts(() -> friends.performItemClick(null, friendRow, 0)));
        type(write, "带上相机");
        send(write, "发送私信成功");
        // conversation lists newest first; the three messages of this test lead it, ahead of the
        // twenty older ones.
        assertEquals(List.of("带上相机", "好的", "周末见面吗"),
                store().conversation(sohu.uid, friend.uid).stream().map(Store.Pm::message).toList().subList(0, 3));
    }

    @Test
    public void profilesFollowAndAUsersLists() throws Exception {
        Activity index = onSohu("shprofile");
        Store.User idol = Host.newUser("shidol"), fan = Host.newUser("shfan");
        // The nanoTime suffix makes the nick unlikely to match a user left in the store by another
        // run, so the @name lookup finds this user.
        Store.User named = Host.newUser("shnamed" + System.nanoTime() % 100000);
        store().follow(sohu.uid, idol.uid);
        store().follow(fan.uid, sohu.uid);
        Store.Status liked = store().post(idol.uid, "推荐 @" + named.nick + " 给大家", "搜狐微博", "");
        store().post(idol.uid, "偶像的第二条", "搜狐微博", "");
        store().favourite(sohu.uid, liked.id());

        // One's own profile, and from it followings, fans and favourites.
        Activity me = tab("tab3");
        assertTrue(Host.until(() -> sohu.nick.equals(text(me, R.id.personal_tv_nicheng))));
        // The counts are followings, statuses, fans and favourites: one idol followed, nothing
        // posted yet, one fan and one favourite.
        assertEquals(List.of("(1)", "(0)", "(1)", "(1)"), List.of(text(me, R.id.personal_tv_attention_num),
                text(me, R.id.personal_tv_blog_num), text(me, R.id.personal_tv_fans_num), text(me, R.id.personal_tv_collection_num)));
        // A second favourite is added after the profile has loaded, and the favourites list opened
        // next must show it too.
        store().favourite(sohu.uid, store().post(fan.uid, "粉丝的一条", "搜狐微博", "").id());
        Activity lists = Host.follow(Host.tap(me.findViewById(R.id.personal_llt_attention)));
        // Followings, fans and favourites are tabs of the same activity, started by tag the way
        // the main screen's tabs are.
        Activity followings = Host.tab(lists, "tab3");
        ListView follows = followings.findViewById(R.id.listview);
        row(follows, idol.nick);
        ListView fans = Host.tab(lists, "tab4").findViewById(R.id.listview);
        row(fans, fan.nick);
        ListView favourites = Host.tab(lists, "tab5").findViewById(R.id.listview);
        row(favourites, liked.message());
        row(favourites, "粉丝的一条");
        // the next page of favourites (there is none) repeats none
        favourites.performItemClick(null, favourites.getCount() - 1, 0);
        // The footer tap just above asks for a page that does not exist; once loading ends, no row
        // may be repeated.
        assertTrue(Host.until(() -> !MainScreenTest.loading()));
        assertEquals(1, Collections.frequency(Host.rows(favourites), liked.message()));

        // A profile by id (tapped in the followings): unfollow, follow again, and the user's statuses.
        int idolRow = row(follows, idol.nick);
        Activity them = Host.follow(Host.starts(() -> follows.performItemClick(null, idolRow, 0)));
        assertTrue(Host.until(() -> idol.nick.equals(text(them, R.id.personal_tv_nicheng))));
        // The idol posted twice, so the status count reads "(2)".
        assertEquals("(2)", text(them, R.id.personal_tv_blog_num));
        // Unfollow and follow act on the server at once and swap which of the two buttons is
        // visible.
        them.findViewById(R.id.personal_btn_attentiondel).performClick();
        assertFalse(store().isFollowing(sohu.uid, idol.uid));
        assertEquals(View.VISIBLE, them.findViewById(R.id.personal_btn_attention).getVisibility());
        them.findViewById(R.id.personal_btn_attention).performClick();
        assertTrue(store().isFollowing(sohu.uid, idol.uid));
        ListView statuses = Host.tab(Host.follow(Host.tap(them.findViewById(R.id.personal_llt_blog))), "tab1").findViewById(R.id.listview);
        row(statuses, "偶像的第二条");
        row(statuses, liked.message());

        // A profile by nick: tap the @name in a status's text.
        index.findViewById(R.id.index_btn_refrash).performClick();
        // The liked status names another user with @, so its text in the detail header carries
        // exactly one ClickableSpan, which opens that user's profile by nick.
        Activity detail = open(index, liked.message());
        ListView huifu = detail.findViewById(R.id.wbzhengwen_lv_huifu);
        TextView title = huifu.getAdapter().getView(0, null, huifu).findViewById(R.id.listitem_index_topiclist_title);
        ClickableSpan[] at = ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class);
        assertEquals(1, at.length);
        Activity byNick = Host.follow(Host.starts(() -> at[0].onClick(title)));
        assertTrue(Host.until(() -> named.nick.equals(text(byNick, R.id.personal_tv_nicheng))));
        // Back closes it without asking to leave the program.
        ShadowAlertDialog.reset();
        // Alerts were cleared just above, so any alert found after this back press would have come
        // from it.
        MainScreenTest.back(byNick);
        assertTrue(byNick.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void squareRandomLookSearchStatusesAndUsers() throws Exception {
        onSohu("shsquare");
        // A per-run word limits search hits to this test's posts and users: the poster's nick
        // lacks it, while the found and seeker nicks contain it.
        String word = "樱花" + System.nanoTime() % 100000;
        Store.User poster = Host.newUser("shpasser"), found = Host.newUser("shfind" + word), seeker = Host.newUser("shseek" + word);
        store().post(poster.uid, "广场上的搜狐微博", "搜狐微博", "");
        store().post(poster.uid, "去看" + word, "搜狐微博", "");
        store().post(found.uid, word + "开了", "搜狐微博", "");
        Activity square = tab("tab4");

        // Random look: Sohu's square offers it alone.
        assertEquals(List.of("随便看看"), app.getGCItems_sohu(square).stream().map(i -> i.getName()).toList());
        // getGCItems_sohu lists the square's entries for Sohu, and the random-look entry is
        // expected to be the only one.
        ListView look = Host.follow(Host.tap(app.getGCItems_sohu(square).get(0).btn)).findViewById(R.id.listview);
        row(look, "广场上的搜狐微博");
        row(look, word + "开了");

        // Search statuses, then users.
        ((EditText) square.findViewById(R.id.etSearch)).setText(word);
        ListView statuses = Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        row(statuses, "去看" + word);
        row(statuses, word + "开了");
        assertFalse(Host.rows(statuses).contains("广场上的搜狐微博"));
        ((RadioGroup) square.findViewById(R.id.rgRadioButton)).check(R.id.rbSosoPeople);
        // Checking rbSosoPeople turns the same search button into a user search.
        ListView users = Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        row(users, found.nick);
        row(users, seeker.nick);
        assertFalse(Host.rows(users).contains(poster.nick));
        // a refresh, then the next page (there is none): no one is listed twice
        MainScreenTest.pull(users);
        assertTrue(Host.until(() -> !MainScreenTest.loading()));
        // After the pull refresh, and again after the footer tap, the found user must appear
        // exactly once.
        assertEquals(1, Collections.frequency(Host.rows(users), found.nick));
        users.performItemClick(null, users.getCount() - 1, 0);
        assertTrue(Host.until(() -> !MainScreenTest.loading()));
        assertEquals(1, Collections.frequency(Host.rows(users), found.nick));
    }

    // ---------------------------------------------------------------- the steps

    /** A new user logs in, binds a Sohu account and switches the home tab to it; returns the home tab. */
    Activity onSohu(String nick) throws Exception {
        start(nick);
        Activity index = tab("tab1");
        bindSohu(index);
        // As in the bind test, the home tab goes to the background and returns so its join bar
        // shows the new Sohu button before it is clicked.
        Host.backAndFront(index);
        Host.clickJoin(index, SH);
        assertEquals(SH, app.getCURRECT_WBTYPE());
        return index;
    }

    /** Starts the app as a new UU user and logs in; returns that user. */
    Store.User start(String nick) throws Exception {
        Store.User u = Host.newUser(nick);
        // startAndLogin returns the main screen after login; its application is the app's
        // CrashApplication, which the tests read throughout.
        main = Host.startAndLogin(u);
        app = (CrashApplication) main.getApplication();
        return u;
    }

    /** Starts the main screen's tab as its TabHost would (Robolectric's TabHost starts none); returns it. */
    Activity tab(String tag) throws Exception {
        return Host.tab(main, tag);
    }

    /** From the join bar's add button: AccountActivity, bind Sohu through its authorisation page. */
    Activity bindSohu(Activity index) throws Exception {
        // The join bar's add button opens the account screen; tapping Sohu among the not-joined
        // platforms raises a prompt, and Host.yes answers it, which must start WebViewActivitySh.
        Activity account = Host.follow(Host.tap(index.findViewById(R.id.wblist_btn_add)));
        assertTrue(account instanceof AccountActivity);
        Host.joinBtn(app.getWeiboNoJoins(account), SH).getLlt().performClick();
        Intent web = Host.starts(WebViewActivitySh.class, Host::yes);
        assertEquals(WebViewActivitySh.class.getName(), web.getComponent().getClassName());
        Activity page = Host.follow(web);
        // browse drives the authorisation page until the page finishes itself.
        browse(page);
        assertTrue(page.isFinishing());
        Host.backAndFront(account);
        // Binding completes asynchronously, so the joined bar is polled until it holds the Sohu
        // button.
        assertTrue(Host.until(() -> Host.joinBtn(app.getWeiboJoins(account), SH) != null));
        // The Sohu uid the app saved is a decimal string and keys the bound user in the store.
        sohu = store().user(Long.parseLong(app.getSohuid()));
        assertNotNull(sohu);
        return account;
    }

    /**
     * Plays the browser for the authorisation WebView: loads its URL from the stand-in server and hands
     * each redirect to the activity's WebViewClient, as a page load would.
     */
    static void browse(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(com.weibo.android.R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        // At most five loads, so a redirect loop ends the walk instead of hanging; the walk also
        // stops once no URL is left or the page finishes.
        for (int i = 0; i < 5 && url != null && !page.isFinishing(); i++) {
            // onPageStarted comes first because the client may act on the URL and finish the page;
            // a URL that is not http cannot be fetched, so the walk ends there.
            client.onPageStarted(web, url, null);
            if (page.isFinishing() || !url.startsWith("http")) {
                return;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The connection does not follow redirects itself, so each hop is handed to the client
            // as a browser's navigation would be.
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String next = c.getHeaderField("Location");
            // Only the status and the Location header are needed, so the body is closed unread.
            c.getInputStream().close();
            // Any 3xx with a Location counts as a redirect, e.g. 302 / 100 is 3; if
            // shouldOverrideUrlLoading returns true the client has taken the URL and the walk
            // stops, otherwise the next URL is loaded.
            if (code / 100 == 3 && next != null) {
                if (client.shouldOverrideUrlLoading(web, next)) {
                    return;
                }
                url = next;
            } else {
                // Any other reply must be 200; it is reported as a finished page, and the walk
                // ends.
                assertEquals(url, 200, code);
                client.onPageFinished(web, url);
                url = null;
            }
        }
    }

    /**
     * The server's store, used both to seed data and to check what the app wrote.
     */
    static Store store() {
        return Host.server.store();
    }

    /** The home tab's list of the current platform. */
    ListView homeList(Activity index) {
        try {
            // listViews is private to Index2Activity and holds one list per platform, so getObj
            // with the current platform type picks the list on show.
            java.lang.reflect.Field f = Index2Activity.class.getDeclaredField("listViews");
            f.setAccessible(true);
            return (ListView) ((MyArrayList<?>) f.get(index)).getObj(app.getCURRECT_WBTYPE());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    UUBandding binding(int type) {
        // Bindings are looked up for the UU user of the last login; null is returned when none has
        // the given type.
        for (UUBandding b : UUBandding.getBDSByUid(main, app.getLastLogin().getUser_id())) {
            if (b.getBingdingtype() == type) {
                return b;
            }
        }
        return null;
    }

    /** The home tab's compose button: NewWBActivity for a new status. */
    NewWBActivity compose(Activity index) throws Exception {
        return (NewWBActivity) Host.follow(Host.tap(index.findViewById(R.id.index_btn_fabiao)));
    }

    static void type(Activity compose, String text) {
        EditText field = compose.findViewById(R.id.newwb_edit_content);
        field.setText(text);
        // The cursor is moved to the end, where typing would leave it.
        field.setSelection(text.length());
    }

    /** Sends and waits for the screen to close with the toast. */
    static void send(Activity compose, String toast) throws Exception {
        compose.findViewById(R.id.newwb_btn_send).performClick();
        // The screen finishes once the send has gone through, so the toast is read only after
        // that.
        assertTrue(Host.until(compose::isFinishing));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the home list to show the status and opens its detail screen. */
    Activity open(Activity index, String text) throws Exception {
        // The list is polled until the text shows; then, at the tap itself, rows are searched
        // again from 1, past the header row at 0.
        assertTrue(Host.until(() -> Host.rows(homeList(index)).contains(text)));
        ListView list = homeList(index);
        // The row is looked up at the tap: a refresh landing while starts() idles moves the rows.
        return Host.follow(Host.starts(() -> {
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                if (Host.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    list.performItemClick(null, i, 0);
                    return;
                }
            }
            throw new AssertionError("no row " + text);
        }));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a row of the list showing text; returns its position. */
    static int row(ListView list, String text) throws Exception {
        // A one-element array lets the lambda given to Host.until hand the position out; a null
        // adapter before the first load counts as not found yet, and the poll goes on.
        int[] at = {-1};
        assertTrue("no row " + text, Host.until(() -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (Host.texts(a.getView(i, null, list)).contains(text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return at[0];
    }
}
