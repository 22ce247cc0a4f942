/*
 * Drives the app under Robolectric through its QQ (Tencent) jobs, each test starting from a fresh
 * UU user. setUp starts the server and registers the refresh sound before every test. bindQq and
 * bound bind a QQ account by driving WebViewActivity through browse, which fetches each URL
 * without following redirects and hands every redirect to the activity's WebViewClient. Timelines
 * are read from their adapters' SinaStatuses items through statusTexts, and rows are tapped
 * through clickRow, which allows for the header row. start sets main and app for tab and binding,
 * and unread counters are read back from the store.
 */
package com.uu.microblog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.tencent.weibo.api.Info_API;
import com.uu.microblog.Activities.AccountActivity;
import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.WebViewActivity;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.WBMoreDialog;
import com.uu.microblog.utils.WBQQManager;

import standin.Store;

/** The QQ (Tencent) jobs, each from the start as a new user would do them. */
@RunWith(RobolectricTestRunner.class)
public class QqTest {
    /**
     * Platform code for QQ, compared with getCURRECT_WBTYPE, with the join buttons and with
     * getBingdingtype; 1 is passed to clickJoin for UU.
     */
    private static final int QQ = 4;

    Activity main;
    CrashApplication app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server is up before start and before any store call.
        Host.startServer();
        // The refresh sound (Globle.soundplay) plays R.raw.load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.load), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    // ---------------------------------------------------------------- 1. bind, switch, unbind

    @Test
    public void bindSwitchToAndUnbindAQqAccount() throws Exception {
        Store.User me = start("qqbinder");
        Activity index = tab("tab1");
        Activity account = bindQq(index);
        // The app keeps the QQ-side id as a string; the store must hold a user under it whose name
        // matches the one the app saved.
        Store.User qq = store().user(Long.parseLong(app.getQqid()));
        assertNotNull("no QQ-side account", qq);
        assertEquals(qq.name, app.getQQName());
        assertTrue(binding(QQ).isShouquaned());

        // Switch to QQ from the join bar of the home tab: the home timeline is QQ's.
        store().post(qq.uid, "第一条腾讯微博", "腾讯微博", "");
        Host.backAndFront(index);
        Host.clickJoin(index, QQ);
        assertEquals(QQ, app.getCURRECT_WBTYPE());
        // Searches all texts in the home tab's window, not just one list.
        assertTrue(Host.until(() -> Host.texts(index.getWindow().getDecorView()).contains("第一条腾讯微博")));

        // Back to UU, then unbind QQ in the account screen.
        Host.clickJoin(index, 1);
        Host.backAndFront(account);
        Host.joinBtn(app.getWeiboJoins(account), QQ).getLlt().performClick();
        Host.yes();
        assertNull(binding(QQ));
        assertNull(Host.joinBtn(app.getWeiboJoins(account), QQ));
        assertNotNull(Host.joinBtn(app.getWeiboNoJoins(account), QQ));
        assertEquals(me.uid, Long.parseLong(app.getLastLogin().getUser_id()));

        // Another QQ account bound: its timeline, not the unbound one's.
        bindQq(index);
        store().post(Long.parseLong(app.getQqid()), "另一个腾讯账号", "腾讯微博", "");
        Host.backAndFront(index);
        Host.clickJoin(index, QQ);
        assertTrue(Host.until(() -> Host.texts(index.getWindow().getDecorView()).contains("另一个腾讯账号")));
        assertFalse(Host.texts(index.getWindow().getDecorView()).contains("第一条腾讯微博"));
    }

    // ---------------------------------------------------------------- 2. home timeline, detail

    @Test
    public void homeTimelineRefreshMoreAndDetailWithComments() throws Exception {
        start("qqreader");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        Store.User friend = qqFriend("qqfriend1");
        store().follow(qq.uid, friend.uid);
        // t0 is an hour ago and each post is a minute later, so 1 is the oldest and 12 the newest,
        // in a fixed order.
        long t0 = System.currentTimeMillis() - 3600_000;
        Store.Status twelfth = null;
        for (int i = 1; i <= 12; i++) {
            twelfth = store().postAt(friend.uid, "好友微博" + i, "腾讯微博", "", t0 + i * 60_000);
        }
        store().comment(friend.uid, twelfth.id(), 0, "原文评论一", "腾讯微博");
        store().comment(qq.uid, twelfth.id(), 0, "原文评论二", "腾讯微博");
        // The repost is made last, so it heads the timeline.
        Store.Status repost = store().repost(qq.uid, twelfth.id(), "转播一下", "腾讯微博");
        store().comment(friend.uid, repost.id(), 0, "转播的评论", "腾讯微博");

        // Switch to QQ: the first page (10), then more (the other 3).
        Host.clickJoin(index, QQ);
        // The list is looked up once and reused, so switching platforms and back must keep the
        // same QQ ListView.
        ListView home = homeList(index, QQ);
        // Thirteen statuses exist; the first page of ten is the repost and then 12 down to 4, so
        // index 9 is 4.
        assertTrue(Host.until(() -> statusTexts(home).size() == 10));
        assertEquals("转播一下", statusTexts(home).get(0));
        assertEquals("好友微博4", statusTexts(home).get(9));
        // UU's timeline and back to QQ's: more goes on from QQ's list
        Host.clickJoin(index, 1);
        // Waits until UU's load is done before switching back, so the two loads do not overlap.
        assertTrue(Host.until(() -> !MainScreenTest.loading()));
        Host.clickJoin(index, QQ);
        // Data row 10 is the footer after the ten statuses; it must load the last three into the
        // same QQ list.
        clickRow(home, 10);
        assertTrue(Host.until(() -> statusTexts(home).size() == 13));
        assertEquals(List.of("好友微博3", "好友微博2", "好友微博1"), statusTexts(home).subList(10, 13));

        // Refresh shows what was posted since.
        store().post(friend.uid, "刚发的一条", "腾讯微博", "");
        index.findViewById(R.id.index_btn_refrash).performClick();
        // The refresh must put the new status at the top.
        assertTrue(Host.until(() -> !statusTexts(home).isEmpty() && statusTexts(home).get(0).equals("刚发的一条")));

        // The repost's detail with its comments, then the original's through its comment count.
        Activity detail = Host.follow(Host.starts(() -> clickRow(home, 1)));
        ListView comments = (ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu);
        // The repost's detail lists only the comments made on the repost.
        assertTrue(Host.until(() -> Host.rows(comments).contains("转播的评论")));
        // Row 0 of the comment list renders the repost, including the status it reposts.
        View header = comments.getAdapter().getView(0, null, comments);
        assertTrue(Host.texts(header).contains("转播一下"));
        // Tapping the reposted status's comment count opens the original's detail, which lists
        // only the original's comments.
        Activity original = Host.follow(Host.tap(header.findViewById(R.id.listitem_index_topiclist_llt_zhuanfa_talktimes)));
        ListView comments2 = (ListView) original.findViewById(R.id.wbzhengwen_lv_huifu);
        assertTrue(Host.until(() -> Host.rows(comments2).containsAll(List.of("原文评论一", "原文评论二"))));
        assertFalse(Host.rows(comments2).contains("转播的评论"));
        assertTrue(Host.texts(comments2.getAdapter().getView(0, null, comments2)).contains("好友微博12"));
    }

    // ---------------------------------------------------------------- 3. compose, comment, forward, favourite, delete

    @Test
    public void composeCommentForwardFavouriteAndDelete() throws Exception {
        start("qqwriter");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        Store.User friend = qqFriend("qqfriend3");
        store().follow(qq.uid, friend.uid);
        Store.Status theirs = store().post(friend.uid, "好友的微博", "腾讯微博", "");
        Host.clickJoin(index, QQ);
        ListView home = homeList(index, QQ);
        assertTrue(Host.until(() -> statusTexts(home).contains("好友的微博")));

        // A text status, then one with a photo from the gallery.
        send(compose(index), "第一条QQ微博");
        NewWBActivity compose = compose(index);
        File photo = Host.picture("qq.png", 0xff3366cc);
        Host.pickFromGallery(compose, photo);
        send(compose, "带图的QQ微博");
        // statusesOf lists newest first, so the photo status comes before the text one.
        assertEquals(List.of("带图的QQ微博", "第一条QQ微博"), store().statusesOf(qq.uid).stream().map(Store.Status::message).toList());
        index.findViewById(R.id.index_btn_refrash).performClick();
        // The home list then holds the two own statuses and the friend's, newest first.
        assertTrue(Host.until(() -> statusTexts(home).size() == 3 && statusTexts(home).get(0).equals("带图的QQ微博")));
        // Adapter position 1 is the first data row, the photo status; its thumbnail URL must give
        // back the picked file's bytes.
        SinaStatuses withPhoto = (SinaStatuses) home.getAdapter().getItem(1);
        try (InputStream in = new URL(withPhoto.thumbnail_pic).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        // The friend's status: comment on it, forward it, favourite it.
        Activity detail = Host.follow(Host.starts(() -> clickRowWith(home, "好友的微博")));
        send((NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_totalk))), "说得好");
        assertEquals("说得好", store().commentsOn(theirs.id()).get(0).message());
        send((NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_farword))), "转给大家");
        // The forward becomes the newest own status and points at the friend's status through
        // repostOf.
        Store.Status fwd = store().statusesOf(qq.uid).get(0);
        assertEquals("转给大家", fwd.message());
        assertEquals(theirs.id(), fwd.repostOf());
        detail.findViewById(R.id.llt_collect).performClick();
        assertTrue(Host.until(() -> store().isFavourite(qq.uid, theirs.id())));
        detail.findViewById(R.id.llt_more).performClick();
        // The more dialog hides delete for a status of someone else.
        assertEquals(View.GONE, ((WBMoreDialog) ShadowDialog.getLatestDialog()).btn_delete.getVisibility());

        // Delete one's own text status from its detail.
        Activity own = Host.follow(Host.starts(() -> clickRowWith(home, "第一条QQ微博")));
        assertTrue(Host.until(() -> Host.texts(own.getWindow().getDecorView()).contains("第一条QQ微博")));
        own.findViewById(R.id.llt_more).performClick();
        WBMoreDialog more = (WBMoreDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.btn_delete.getVisibility());
        more.btn_delete.performClick();
        // Unlike the 163 case, the detail is waited for, so the delete may finish asynchronously.
        assertTrue(Host.until(own::isFinishing));
        // Only the text status is gone; the forward and the photo status remain.
        assertEquals(List.of("转给大家", "带图的QQ微博"), store().statusesOf(qq.uid).stream().map(Store.Status::message).toList());
    }

    // ---------------------------------------------------------------- 4. messages

    @Test
    public void mentionsCommentsAndPrivateMessages() throws Exception {
        start("qqtalker");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        // Only other is followed, so only other appears among the people to write to, while friend
        // still writes to the account.
        Store.User friend = qqFriend("qqfriend4"), other = qqFriend("qqfriend4b");
        store().follow(qq.uid, other.uid);
        // The mention uses the account name, but the @me list is expected to show "@" and the
        // nick, which bound makes the same string.
        store().post(friend.uid, "@" + qq.name + " 看这里", "腾讯微博", "");
        Store.Status mine = store().post(qq.uid, "我的一条", "腾讯微博", "");
        store().comment(friend.uid, mine.id(), 0, "评论你的微博", "腾讯微博");
        store().sendPm(friend.uid, qq.uid, "你好，私信");

        // @me, then comments to me.
        Host.clickJoin(index, QQ);
        Activity msg = tab("tab2");
        ListView atme = (ListView) msg.findViewById(R.id.message_lv_atme);
        assertTrue(Host.until(() -> statusTexts(atme).equals(List.of("@" + qq.nick + " 看这里"))));
        msg.findViewById(R.id.message_btn_talk).performClick();
        ListView talk = (ListView) msg.findViewById(R.id.message_lv_talk);
        assertTrue(Host.until(() -> statusTexts(talk).equals(List.of("评论你的微博"))));
        // Each row of the comments list carries the commented status as retweeted_status.
        assertEquals("我的一条", ((SinaStatuses) talk.getAdapter().getItem(1)).retweeted_status.text);

        // Private messages: the list, a reply, and a new one to someone followed.
        msg.findViewById(R.id.message_btn_sixin).performClick();
        ListView sx = (ListView) msg.findViewById(R.id.message_lv_sx);
        assertTrue(Host.until(() -> Host.rows(sx).contains("你好，私信")));
        // Row 1 is the received message; its dialog's reply button opens a composer addressed to
        // the sender.
        sx.getAdapter().getView(1, null, sx).performClick();
        send((NewWBActivity) Host.follow(Host.tap(((SXDialog) ShadowDialog.getLatestDialog()).btn_replay)), "收到，谢谢");
        // The newest message of the conversation must be the reply, sent to the friend.
        assertEquals("收到，谢谢", store().conversation(qq.uid, friend.uid).get(0).message());
        assertEquals(friend.uid, store().conversation(qq.uid, friend.uid).get(0).to());

        Activity pick = Host.follow(Host.tap(msg.findViewById(R.id.message_llt_writesx)));
        ListView people = (ListView) pick.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(people).contains(other.nick)));
        // Data row 0 is the one followed user, other.
        send((NewWBActivity) Host.follow(Host.starts(() -> clickRow(people, 0))), "你好，新朋友");
        assertEquals("你好，新朋友", store().conversation(qq.uid, other.uid).get(0).message());
    }

    // ---------------------------------------------------------------- 5. profiles and their lists

    @Test
    public void profilesFollowListsTopicsAndFavourites() throws Exception {
        start("qqprofile");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        Store.User friend = qqFriend("qqfriend5"), fan = qqFriend("qqfan5");
        store().follow(qq.uid, friend.uid);
        store().follow(fan.uid, qq.uid);
        store().post(qq.uid, "#旅行# 出发了", "腾讯微博", "");
        store().favourite(qq.uid, store().post(friend.uid, "好友的好微博", "腾讯微博", "").id());
        Host.clickJoin(index, QQ);

        // One's own profile and its lists.
        Activity me = tab("tab3");
        assertTrue(Host.until(() -> text(me, R.id.personal_tv_nicheng).equals(qq.nick)));
        assertEquals("(1)", text(me, R.id.personal_tv_attention_num));
        assertEquals("(1)", text(me, R.id.personal_tv_fans_num));
        // One status, the topic post, one following and one fan, each count in parentheses.
        assertEquals("(1)", text(me, R.id.personal_tv_blog_num));
        // The topic link opens the lists screen; its tab2 lists saved topics by name, without #
        // signs.
        Activity lists = Host.follow(Host.tap(me.findViewById(R.id.personal_llt_topic)));
        Activity saved = Host.tab(lists, "tab2");
        ListView topics = (ListView) saved.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(topics).contains("旅行")));
        Activity topic = Host.follow(Host.starts(() -> clickRow(topics, 0)));
        ListView tweets = (ListView) topic.findViewById(R.id.listview);
        assertTrue(Host.until(() -> statusTexts(tweets).equals(List.of("#旅行# 出发了"))));
        ListView fans = (ListView) Host.tab(lists, "tab4").findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(fans).contains(fan.nick)));
        ListView favs = (ListView) Host.tab(lists, "tab5").findViewById(R.id.listview);
        assertTrue(Host.until(() -> statusTexts(favs).equals(List.of("好友的好微博"))));
        Activity following = Host.tab(lists, "tab3");
        ListView idols = (ListView) following.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(idols).contains(friend.nick)));

        // Another's profile from the following list: unfollow, follow again, their statuses.
        Activity them = Host.follow(Host.starts(() -> clickRow(idols, 0)));
        assertTrue(Host.until(() -> text(them, R.id.personal_tv_nicheng).equals(friend.nick)));
        assertEquals(View.VISIBLE, them.findViewById(R.id.personal_btn_attentiondel).getVisibility());
        them.findViewById(R.id.personal_btn_attentiondel).performClick();
        // Lets the unfollow request finish before the store is read; the follow button must then
        // show in its place.
        Host.idle();
        assertFalse(store().isFollowing(qq.uid, friend.uid));
        assertEquals(View.VISIBLE, them.findViewById(R.id.personal_btn_attention).getVisibility());
        them.findViewById(R.id.personal_btn_attention).performClick();
        Host.idle();
        assertTrue(store().isFollowing(qq.uid, friend.uid));
        // The statuses link opens another lists screen; its tab1 shows the friend's statuses,
        // which is only the favourited one.
        ListView theirs = (ListView) Host.tab(Host.follow(Host.tap(them.findViewById(R.id.personal_llt_blog))), "tab1").findViewById(R.id.listview);
        assertTrue(Host.until(() -> statusTexts(theirs).equals(List.of("好友的好微博"))));
    }

    // ---------------------------------------------------------------- 6. the square

    @Test
    public void squareHotTopicsRandomFamousNearbyAndSearch() throws Exception {
        start("qqsquare");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        Store.User star = qqFriend("qqstar6"), near = qqFriend("qqnear6"), far = qqFriend("qqfar6");
        // Verifying the star is what puts them in the famous list and not the near user.
        store().setVerified(star.uid, "名人");
        // near is placed a thousandth of a degree from the fix and far more than a degree away, so
        // only near counts as nearby.
        double[] here = Host.freshPlace();
        store().setLocation(near.uid, here[0] + 0.0010, here[1] + 0.0010);
        store().setLocation(far.uid, here[0] - 1.01, here[1] - 12.97);
        // The nanoTime suffix makes this run's statuses distinct in the shared hot list, which
        // also holds other tests' statuses.
        String hot = "热门" + System.nanoTime() % 100000 + "-";
        List<String> mine = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            // Inserting at 0 leaves mine in the order 16 down to 1, the order they are expected to
            // show in.
            mine.add(0, hot + i);
            Store.Status s = store().post(star.uid, hot + i, "腾讯微博", "");
            // Each status gets two reposts, which puts all sixteen among the hot reposts.
            store().repost(near.uid, s.id(), "转" + i, "腾讯微博");
            store().repost(far.uid, s.id(), "也转" + i, "腾讯微博");
        }
        store().post(star.uid, "#春天# 花开了", "腾讯微博", "");
        Host.clickJoin(index, QQ);
        Activity square = tab("tab4");

        // Hot reposts (other tests' statuses too): a page of 15, then the next page once (not twice).
        ListView hotList = (ListView) square(square, "热门转发").findViewById(R.id.listview);
        // The first page holds 15 statuses, so data row 15 is the footer that loads the next page.
        assertTrue(Host.until(() -> statusTexts(hotList).size() == 15));
        clickRow(hotList, 15);
        assertTrue(Host.until(() -> statusTexts(hotList).size() > 15));
        // Lets any second load run, so that a duplicate page would show up in the check below.
        Host.idle();
        // Keeping only this run's statuses, all sixteen must show in order, so the next page was
        // appended after the first.
        assertEquals(mine, statusTexts(hotList).stream().filter(mine::contains).toList());
        // No text may show twice, so the next page was added once only.
        assertEquals(statusTexts(hotList).size(), new HashSet<>(statusTexts(hotList)).size());

        // Hot topics, and a topic's timeline.
        Activity topics = square(square, "热门话题");
        ListView tl = (ListView) topics.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(tl).contains("春天")));
        ListView spring = (ListView) Host.follow(Host.starts(() -> clickRowWith(tl, "春天"))).findViewById(R.id.listview);
        assertTrue(Host.until(() -> statusTexts(spring).equals(List.of("#春天# 花开了"))));

        // Random look: everyone's latest.
        ListView random = (ListView) square(square, "随便看看").findViewById(R.id.listview);
        // The random look starts with the newest status of all, the spring topic post.
        assertTrue(Host.until(() -> !statusTexts(random).isEmpty() && statusTexts(random).get(0).equals("#春天# 花开了")));

        // Famous people: the verified.
        ListView famous = (ListView) square(square, "名人堂").findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(famous).contains(star.nick)));
        assertFalse(Host.rows(famous).contains(near.nick));

        // Nearby people, once the device has a fix.
        Host.locate(here[0], here[1]);
        // Waits until the fix has reached the application's geo before the nearby entry is opened.
        assertTrue(Host.until(() -> app.getGeo() != null && app.getGeo().coordinates != null));
        ListView people = (ListView) square(square, "附近的人").findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(people).contains(near.nick)));
        assertFalse(Host.rows(people).contains(far.nick));
        // Asking for nearby people also stores the account's own location.
        assertEquals(here[0], store().user(qq.uid).lat, 1e-6);
        // Pulling to refresh reloads the nearby list, and the near user must still show exactly
        // once.
        MainScreenTest.pull(people);
        assertTrue(Host.until(() -> !MainScreenTest.loading()));
        assertEquals(1, Collections.frequency(Host.rows(people), near.nick));

        // Search statuses, then people.
        ((EditText) square.findViewById(R.id.etSearch)).setText("花开");
        ListView found = (ListView) Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        assertTrue(Host.until(() -> statusTexts(found).contains("#春天# 花开了")));
        ((EditText) square.findViewById(R.id.etSearch)).setText("qqnear");
        ((RadioButton) square.findViewById(R.id.rbSosoPeople)).setChecked(true);
        ListView who = (ListView) Host.follow(Host.tap(square.findViewById(R.id.btSearch))).findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(who).contains(near.nick)));
        assertFalse(Host.rows(who).contains(far.nick));
    }

    // ---------------------------------------------------------------- 7. unread counters

    @Test
    public void unreadCountersAreResetAsEachListIsRead() throws Exception {
        start("qqunread");
        Activity index = tab("tab1");
        Store.User qq = bound(index);
        Store.User friend = qqFriend("qqfriend7"), fan = qqFriend("qqfan7");
        store().follow(qq.uid, friend.uid);
        store().follow(fan.uid, qq.uid);
        store().post(friend.uid, "新微博", "腾讯微博", "");
        store().post(friend.uid, "@" + qq.name + " 提到你", "腾讯微博", "");
        store().sendPm(friend.uid, qq.uid, "新私信");
        // Calls Tencent's Info_API with the app's OAuth to read the unread counts: two home
        // statuses, one mention, one private message and one fan.
        JSONObject counts = new JSONObject(new Info_API().update(WBQQManager.getOAuth(), "json", "0", "5")).getJSONObject("data");
        assertEquals(2, counts.getInt("home"));
        assertEquals(1, counts.getInt("mentions"));
        assertEquals(1, counts.getInt("private"));
        assertEquals(1, counts.getInt("fans"));
        // Every call is signed: with a wrong token secret the service refuses it.
        String token = WBQQManager.getOAuth().getOauth_token();
        try {
            // The same token with a wrong secret must be refused, and the exception message must
            // carry HTTP 401.
            new Info_API().update(WBQQManager.getOldOauth(token, "wrong", ""), "json", "0", "5");
            fail("a call with a wrong signature was answered");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("HTTP 401"));
        }

        Host.clickJoin(index, QQ);
        // Switching to QQ loads the home list, which resets the status counter, while the mention
        // counter stays until the messages tab is read.
        assertTrue(Host.until(() -> unread(qq, "status") == 0));
        assertEquals(1, unread(qq, "mention_status"));
        Activity msg = tab("tab2");
        ListView atme = (ListView) msg.findViewById(R.id.message_lv_atme);
        assertTrue(Host.until(() -> statusTexts(atme).size() == 1));
        assertEquals(0, unread(qq, "mention_status"));
        assertEquals(1, unread(qq, "dm"));
        msg.findViewById(R.id.message_btn_sixin).performClick();
        // Opening the private messages resets the dm counter; the follower counter stays until the
        // fans list is opened.
        assertTrue(Host.until(() -> unread(qq, "dm") == 0));
        assertEquals(1, unread(qq, "follower"));
        Activity me = tab("tab3");
        me.findViewById(R.id.personal_llt_fans).performClick();
        // Checked without a wait, so the reset must happen within the click.
        assertEquals(0, unread(qq, "follower"));
    }

    // ---------------------------------------------------------------- the steps

    /** Starts the app as a new UU user and logs in; returns that user. */
    Store.User start(String nick) throws Exception {
        // The application is taken from the logged-in main screen; tab and binding rely on it.
        Store.User u = Host.newUser(nick);
        main = Host.startAndLogin(u);
        app = (CrashApplication) main.getApplication();
        return u;
    }

    /** Starts the main screen's tab as its TabHost would (Robolectric's TabHost starts no tab activity); returns it. */
    Activity tab(String tag) throws Exception {
        return Host.tab(main, tag);
    }

    static Store store() {
        return Host.server.store();
    }

    /** Binds QQ from the home tab's join bar and comes back to the home tab; returns the QQ-side account. */
    Store.User bound(Activity index) throws Exception {
        // Finishes the account screen so the home tab is the one brought back to the front.
        Activity account = bindQq(index);
        account.finish();
        Host.backAndFront(index);
        return store().user(Long.parseLong(app.getQqid()));
    }

    /** Another QQ user (account name = nick). */
    static Store.User qqFriend(String nick) throws Exception {
        Store.User u = Host.newUser(nick);
        // Sets name to nick so that an @mention by name and a list showing nicks give the same
        // text.
        u.name = nick;
        return u;
    }

    /** The home tab's timeline page of a service. */
    @SuppressWarnings("unchecked")
    static ListView homeList(Activity index, int type) throws Exception {
        // Reads the private listViews field by reflection and picks that platform's ListView by
        // its code.
        java.lang.reflect.Field f = index.getClass().getDeclaredField("listViews");
        f.setAccessible(true);
        return ((com.uu.microblog.utils.MyArrayList<ListView>) f.get(index)).getObj(type);
    }

    /** The texts of the statuses a timeline list shows (row 0 is the pull-to-refresh header). */
    static List<String> statusTexts(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts at 1, past the header, and stops when the adapter is null; if an item is out of
        // range while a load is changing the adapter, the texts gathered so far are returned.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o;
            try {
                o = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            // Rows that are not SinaStatuses, such as the footer, are skipped.
            if (o instanceof SinaStatuses) {
                out.add(((SinaStatuses) o).text);
            }
        }
        return out;
    }

    /** Taps the data row that shows text. */
    static void clickRowWith(ListView list, String text) {
        // i is an adapter position, while clickRow takes a data index from 0, hence i - 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                clickRow(list, i - 1);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps data row i (from 0) of a list whose row 0 is a header. */
    static void clickRow(ListView list, int i) {
        // Passes the row's view with position and id i + 1, then lets the main looper run what the
        // click queued.
        list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
        Host.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int unread(Store.User u, String what) {
        // Reads one counter from the store's unread map for the user, by key.
        return store().unread(u.uid).get(what);
    }

    /** Taps an entry of the square by its name; returns the screen it opens. */
    static Activity square(Activity square, String name) throws Exception {
        // Looks through the square's nine entry slots and taps the button of the first slot whose
        // texts include the name.
        for (int id : new int[] {R.id.guangchang_llt0, R.id.guangchang_llt1, R.id.guangchang_llt2, R.id.guangchang_llt3,
                R.id.guangchang_llt4, R.id.guangchang_llt5, R.id.guangchang_llt6, R.id.guangchang_llt7, R.id.guangchang_llt8}) {
            View slot = square.findViewById(id);
            if (Host.texts(slot).contains(name)) {
                return Host.follow(Host.tap(slot.findViewById(R.id.gcitem_btn)));
            }
        }
        throw new AssertionError("no square entry " + name);
    }

    /** The home tab's "write" button: the main screen opens the composer. */
    NewWBActivity compose(Activity index) throws Exception {
        return (NewWBActivity) Host.follow(Host.tap(index.findViewById(R.id.index_btn_fabiao)));
    }

    /** Types text into a composer and sends it. */
    static void send(NewWBActivity compose, String text) throws Exception {
        ((EditText) compose.findViewById(R.id.newwb_edit_content)).setText(text);
        compose.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(compose::isFinishing));
    }

    /** From the join bar's add button: AccountActivity, bind QQ through its authorisation page. */
    Activity bindQq(Activity index) throws Exception {
        // The add button must open AccountActivity; tapping QQ among the not-joined accounts and
        // confirming must start WebViewActivity.
        Activity account = Host.follow(Host.tap(index.findViewById(R.id.wblist_btn_add)));
        assertTrue(account instanceof AccountActivity);
        Host.joinBtn(app.getWeiboNoJoins(account), QQ).getLlt().performClick();
        Intent web = Host.starts(WebViewActivity.class, Host::yes);
        assertNotNull("no authorisation page", web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Host.follow(web);
        browse(page);
        assertTrue(page.isFinishing());
        // Hands the page's result back to the account screen, after which QQ must show among the
        // joined accounts at once.
        Host.returnResult(account, web, page);
        assertNotNull(Host.joinBtn(app.getWeiboJoins(account), QQ));
        return account;
    }

    /**
     * Plays the browser for the authorisation WebView: loads its URL from the stand-in server and, as
     * a page load would, hands each redirect to the activity's WebViewClient.
     */
    static void browse(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        for (int i = 0; i < 5 && url != null && !page.isFinishing(); i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so each Location goes through the WebViewClient as it
            // would in a WebView.
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String next = c.getHeaderField("Location");
            // The body is read and dropped, both for redirects and for the final page.
            c.getInputStream().readAllBytes();
            // A 3xx with a Location is offered to shouldOverrideUrlLoading and loaded only if the
            // client does not take it; the next URL is the last one loaded, or null once the
            // activity has finished.
            if (code / 100 == 3 && next != null) {
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) {
                    web.loadUrl(next);
                }
                url = page.isFinishing() ? null : shadowOf(web).getLastLoadedUrl();
            } else {
                // Any other answer must be 200; the client is told the page has finished and the
                // walk ends.
                assertEquals(url, 200, code);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                url = null;
            }
        }
    }

    UUBandding binding(int type) {
        // Returns the last logged-in UU user's binding of the given type, or null when there is
        // none.
        for (UUBandding b : UUBandding.getBDSByUid(main, app.getLastLogin().getUser_id())) {
            if (b.getBingdingtype() == type) {
                return b;
            }
        }
        return null;
    }
}
