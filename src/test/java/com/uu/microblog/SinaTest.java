/*
 * Drives the app end to end under Robolectric. Each test creates a fresh user, logs in through
 * Host, binds a Sina account on the accounts screen, seeds data straight into Host's server Store,
 * and then checks both what the screens show and what the Store holds. The static helpers at the
 * bottom are the shared steps: tab() launches a tab's activity from its TabHost spec, Host.starts
 * plus Host.follow launch the activity that a click starts, and Host.until is given a condition
 * for each asynchronous load and its result is asserted. The static field main holds the current
 * test's main screen, which badge() and the tab-opening steps read, so it must be set first by
 * bound() or by the test itself.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.uu.microblog.Activities.AccountActivity;
import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.Index2Activity;
import com.uu.microblog.Activities.MessageActivity;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.PLinksControllerActivity;
import com.uu.microblog.Activities.PersonalInfoActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.WBDetailActivity;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.cellViews.JoinBtn;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.MyArrayList;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.WBMoreDialog;
import com.weibo.net.Weibo;

import standin.Store;

/** The Sina service's jobs, each run from the start as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class SinaTest {
    /**
     * The service type the tests compare against JoinBtn.getType() and
     * CrashApplication.getCURRECT_WBTYPE().
     */
    static final int SINA = 2;

    /** The main screen of the test's user. */
    static Activity main;

    /**
     * The app's AsyncTasks (lists, avatar and picture downloads) run one after another on one executor that
     * every test in this JVM shares: a test starts when those started before it have run, and leaves none.
     */
    @Before
    @After
    public void drain() throws Exception {
        // The countDown task runs only after every task queued before it on the serial executor.
        // It waits up to 60 seconds, and the result of await is ignored, so a timeout lets the
        // test carry on rather than fail.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The tests reach its Store through Host.server.
        Host.startServer();
        // The refresh sound (Globle.soundplay) plays R.raw.load.
        String load = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.load;
        // Registers a 300 ms clip with no preparation delay for the sound's resource URI, so the
        // shadow MediaPlayer has media info for that source when the refresh sound plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(load), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void bindAndUnbindSina() throws Exception {
        // The nanoTime remainder adds up to five digits, so nicks from different tests on the same
        // server are unlikely to collide.
        main = Host.startAndLogin(Host.newUser("sinabinder" + System.nanoTime() % 100000));
        Index2Activity home = (Index2Activity) tab(main, "tab1");
        // Before binding, the home tab's join bar must not list Sina.
        assertFalse(joinBarTypes(home).contains(SINA));

        AccountActivity account = openAccounts(home);
        bindSina(account);
        CrashApplication app = (CrashApplication) account.getApplication();
        // getSinaid() holds the bound account's numeric uid as a string. A null user means binding
        // created no account on the server side.
        Store.User sina = Host.server.store().user(Long.parseLong(app.getSinaid()));
        assertNotNull("no Sina-side account", sina);
        assertTrue(joinBarTypes(back(account, home)).contains(SINA));

        account = openAccounts(home);
        // A bound service's button must sit in the bd_llt_bds container. Clicking it and
        // confirming unbinds it, which moves the button into bd_llt_nobds.
        View bound = joinBtn(app.getWeiboJoins(account), SINA).getLlt();
        assertEquals(account.findViewById(R.id.bd_llt_bds), bound.getParent());
        bound.performClick();
        confirm();
        assertEquals(account.findViewById(R.id.bd_llt_nobds), joinBtn(app.getWeiboNoJoins(account), SINA).getLlt().getParent());
        assertFalse(joinBarTypes(back(account, home)).contains(SINA));
    }

    @Test
    public void switchToSinaAndReadTheHomeTimeline() throws Exception {
        Index2Activity home = bound("sinareader");
        Store store = Host.server.store();
        Store.User friend = Host.newUser("sinafriend" + System.nanoTime() % 100000);
        store.follow(sinaUser(home).uid, friend.uid);
        // Twelve posts, so the first page of ten leaves two for the "more" step.
        for (int i = 1; i <= 12; i++) {
            store.post(friend.uid, "Sina post " + i, "新浪微博", "");
        }
        // Clearing the token checks that switching to Sina restores it from the stored binding.
        Weibo.getInstance().setAccessToken(null);

        switchTo(home, SINA);
        assertEquals(SINA, ((CrashApplication) home.getApplication()).getCURRECT_WBTYPE());
        assertNotNull("token not restored", Weibo.getInstance().getAccessToken());
        BlogListView list = page(home, SINA);
        // Newest first: post 12 is row 0, and row 9 is post 3, since 12 down to 3 is ten posts.
        Host.until(() -> rows(list).size() == 10);
        assertEquals(10, rows(list).size());
        assertTrue(row(list, 0).contains("Sina post 12"));
        assertEquals("Sina post 3", rows(list).get(9));

        // Position 11 lies past the ten status rows. The test taps it as the load-more row, after
        // which the last two posts are appended and row 11 becomes post 1.
        list.performItemClick(null, 11, 11);
        assertTrue("more", Host.until(() -> rows(list).size() == 12));
        assertEquals("Sina post 1", rows(list).get(11));

        store.post(friend.uid, "Sina post 13", "新浪微博", "");
        home.findViewById(R.id.index_btn_refrash).performClick();
        // A refresh replaces the list with the newest ten, so the size drops back from 12 to 10
        // with post 13 on top.
        assertTrue("refresh", Host.until(() -> rows(list).size() == 10 && rows(list).get(0).equals("Sina post 13")));
    }

    @Test
    public void composeCommentReplyForwardFavouriteAndDelete() throws Exception {
        Index2Activity home = bound("sinaposter");
        Store store = Host.server.store();
        Store.User me = sinaUser(home), friend = Host.newUser("sinapal" + System.nanoTime() % 100000);
        Store.User other = Host.newUser("sinaother" + System.nanoTime() % 100000);
        store.follow(me.uid, friend.uid);
        Store.Status theirs = store.post(friend.uid, "A friend's post", "新浪微博", "");
        Store.Comment nice = store.comment(other.uid, theirs.id(), 0, "nice", "新浪微博");
        switchTo(home, SINA);
        BlogListView list = page(home, SINA);
        assertTrue(Host.until(() -> rows(list).contains("A friend's post")));

        // compose: text, then text with a photo from the gallery
        Activity compose = compose(home, "Hello Sina");
        send(compose);
        // statusesOf(...).get(0) is taken as the newest status of that user.
        assertEquals("Hello Sina", store.statusesOf(me.uid).get(0).message());
        compose = compose(home, "With a photo");
        Host.pickFromGallery(compose, Host.picture("sina.png", 0xffcc3333));
        send(compose);
        Store.Status photo = store.statusesOf(me.uid).get(0);
        assertEquals("With a photo", photo.message());
        assertFalse(photo.picUrl().isEmpty());
        home.findViewById(R.id.index_btn_refrash).performClick();
        // Three rows: the friend's post plus the user's two new ones, the photo post on top.
        assertTrue(Host.until(() -> rows(list).size() == 3 && rows(list).get(0).equals("With a photo")));

        // the detail of the friend's post with its comment; comment on it, reply to the comment
        WBDetailActivity detail = detail(home, list, rows(list).indexOf("A friend's post"));
        ListView talks = (ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu);
        // The test reads adapter position 1 of the detail's talks list as the newest comment's
        // row.
        assertTrue(Host.until(() -> Host.texts(talks.getAdapter().getView(1, null, talks)).contains("nice")));
        // The same composer serves comments: Host.starts captures the NewWBActivity started by the
        // click, and Host.follow launches it.
        send(typeIn(Host.follow(Host.starts(NewWBActivity.class, detail.findViewById(R.id.llt_totalk)::performClick)), "My comment"));
        assertEquals("My comment", store.commentsOn(theirs.id()).get(0).message());
        View huifu = talks.getAdapter().getView(1, null, talks).findViewById(R.id.huifuinwb_llt_huifu);
        send(typeIn(Host.follow(Host.starts(NewWBActivity.class, huifu::performClick)), "My reply"));
        Store.Comment reply = store.commentsOn(theirs.id()).get(0);
        assertEquals("My reply", reply.message());
        // A reply is stored as a comment whose replyTo is the id of the comment it answers.
        assertEquals(nice.id(), reply.replyTo());
        detail.findViewById(R.id.llt_frash).performClick();
        assertTrue(Host.until(() -> Host.texts(talks.getAdapter().getView(1, null, talks)).contains("My reply")));
        assertTrue(Host.texts(talks.getAdapter().getView(1, null, talks)).contains("My reply"));

        // forward and favourite it
        send(typeIn(Host.follow(Host.starts(NewWBActivity.class, detail.findViewById(R.id.llt_farword)::performClick)), "Worth reading"));
        Store.Status fwd = store.statusesOf(me.uid).get(0);
        assertEquals("Worth reading", fwd.message());
        // A forward is stored as the user's own status whose repostOf is the original's id.
        assertEquals(theirs.id(), fwd.repostOf());
        detail.findViewById(R.id.llt_collect).performClick();
        // Favouriting completes asynchronously, so the toast text is polled for instead of read
        // once.
        assertTrue("收藏成功", Host.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(store.isFavourite(me.uid, theirs.id()));
        back(detail, home);

        // delete one's own status (the home tab rebuilds its pages when it comes back)
        BlogListView again = page(home, SINA);
        home.findViewById(R.id.index_btn_refrash).performClick();
        // Four rows: the friend's post, "Hello Sina", the photo post, and "Worth reading" on top.
        assertTrue(Host.until(() -> rows(again).size() == 4 && rows(again).get(0).equals("Worth reading")));
        detail = detail(home, again, rows(again).indexOf("Hello Sina"));
        detail.findViewById(R.id.llt_more).performClick();
        WBMoreDialog more = (WBMoreDialog) ShadowDialog.getLatestDialog();
        // The delete button is visible only because this status is the user's own. Deleting it
        // shows the toast and finishes the detail screen.
        assertEquals(View.VISIBLE, more.btn_delete.getVisibility());
        more.btn_delete.performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertFalse(store.statusesOf(me.uid).stream().anyMatch(x -> x.message().equals("Hello Sina")));
    }

    @Test
    public void messagesAtMeAndCommentsToMe() throws Exception {
        Index2Activity home = bound("sinamsg");
        Store store = Host.server.store();
        Store.User me = sinaUser(home), fan = Host.newUser("sinafan" + System.nanoTime() % 100000);
        Store.Status mine = store.post(me.uid, "My Sina status", "新浪微博", "");
        store.post(fan.uid, "Hello @" + me.nick + " there", "新浪微博", "");
        Store.Comment c = store.comment(fan.uid, mine.id(), 0, "Nice status", "新浪微博");
        switchTo(home, SINA);

        MessageActivity messages = (MessageActivity) tab(main, "tab2");
        BlogListView atme = (BlogListView) messages.findViewById(R.id.message_lv_atme);
        // The @me list holds only the status that mentions the user, drawn with the mentioning
        // user's nick.
        assertTrue("@me", Host.until(() -> rows(atme).equals(List.of("Hello @" + me.nick + " there"))));
        assertTrue(row(atme, 0).contains(fan.nick));

        messages.findViewById(R.id.message_btn_talk).performClick();
        BlogListView talk = (BlogListView) messages.findViewById(R.id.message_lv_talk);
        assertTrue("comments to me", Host.until(() -> rows(talk).equals(List.of("Nice status"))));
        // Tapping the first non-header row of the comments list opens an SXDialog, whose reply
        // button opens the composer as a reply to that comment.
        talk.performItemClick(null, talk.getHeaderViewsCount(), 0);
        SXDialog d = (SXDialog) ShadowDialog.getLatestDialog();
        send(typeIn(Host.follow(Host.starts(NewWBActivity.class, d.btn_replay::performClick)), "Thanks"));
        Store.Comment reply = store.commentsOn(mine.id()).get(0);
        assertEquals("Thanks", reply.message());
        assertEquals(c.id(), reply.replyTo());

        messages.findViewById(R.id.message_btn_sixin).performClick();
        // Private messages are not offered for Sina: the toast says so, and the comments tab stays
        // checked and visible.
        assertEquals("新浪暂不支持私信功能", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) messages.findViewById(R.id.message_btn_talk)).isChecked());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.msg_llt_talk).getVisibility());
    }

    @Test
    public void profileFollowAndTheUsersLists() throws Exception {
        Index2Activity home = bound("sinaprofile");
        Store store = Host.server.store();
        Store.User me = sinaUser(home), pal = Host.newUser("sinamate" + System.nanoTime() % 100000);
        Store.User fan = Host.newUser("sinafollower" + System.nanoTime() % 100000);
        store.follow(me.uid, pal.uid);
        store.follow(pal.uid, me.uid);
        store.follow(fan.uid, me.uid);
        Store.Status palPost = store.post(pal.uid, "#Sina talk# from my pal", "新浪微博", "");
        store.post(me.uid, "My own words", "新浪微博", "");
        store.favourite(me.uid, palPost.id());
        switchTo(home, SINA);

        // one's own profile
        Activity profile = tab(main, "tab3");
        assertTrue(Host.until(() -> text(profile, R.id.personal_tv_nicheng).equals(me.nick)));
        // Counts appear as "(n)": one following (pal), two fans (pal and fan), one status and one
        // favourite.
        assertEquals("(1)", text(profile, R.id.personal_tv_attention_num));
        assertEquals("(2)", text(profile, R.id.personal_tv_fans_num));
        assertEquals("(1)", text(profile, R.id.personal_tv_blog_num));
        assertEquals("(1)", text(profile, R.id.personal_tv_collection_num));
        assertTrue(shown(plinks(profile, R.id.personal_llt_fans, "tab4", pal.nick, fan.nick)).containsAll(List.of(pal.nick, fan.nick)));
        assertTrue(shown(plinks(profile, R.id.personal_llt_collection, "tab5", "#Sina talk# from my pal")).contains("#Sina talk# from my pal"));
        // Twenty more favourites, 21 in all. The pal's post is the oldest, so it can only appear
        // after the next page loads.
        for (int i = 1; i <= 20; i++) {
            store.favourite(me.uid, store.post(fan.uid, "Fan's words " + i, "新浪微博", "").id());
        }
        Activity favourites = plinks(profile, R.id.personal_llt_collection, "tab5", "Fan's words 20");
        ListView favouriteList = (ListView) favourites.findViewById(R.id.listview);
        // The last adapter position is tapped as the next-page row.
        favouriteList.performItemClick(null, favouriteList.getCount() - 1, 0);
        assertTrue("next page", Host.until(() -> shown(favourites).contains("#Sina talk# from my pal")));

        // followings, and from there the pal's profile: unfollow, follow again
        Activity followings = plinks(profile, R.id.personal_llt_attention, "tab3", pal.nick);
        ListView users = (ListView) followings.findViewById(R.id.listview);
        assertTrue(shown(followings).contains(pal.nick));
        Activity palProfile = Host.follow(Host.starts(PersonalInfoActivity.class, () -> users.performItemClick(null, users.getHeaderViewsCount(), 0)));
        assertTrue(Host.until(() -> text(palProfile, R.id.personal_tv_nicheng).equals(pal.nick)));
        // Pal and user follow each other, so the mutual button shows. Tapping it unfollows, which
        // brings up the plain follow button; tapping that follows again, and the mutual button
        // returns.
        assertEquals(View.VISIBLE, palProfile.findViewById(R.id.personal_btn_attentioneachother).getVisibility());
        palProfile.findViewById(R.id.personal_btn_attentioneachother).performClick();
        assertFalse(store.isFollowing(me.uid, pal.uid));
        assertEquals(View.VISIBLE, palProfile.findViewById(R.id.personal_btn_attention).getVisibility());
        palProfile.findViewById(R.id.personal_btn_attention).performClick();
        assertTrue(store.isFollowing(me.uid, pal.uid));
        assertEquals(View.VISIBLE, palProfile.findViewById(R.id.personal_btn_attentioneachother).getVisibility());

        // the pal's statuses and topics
        assertTrue(shown(plinks(palProfile, R.id.personal_llt_blog, "tab1", "#Sina talk# from my pal")).contains("#Sina talk# from my pal"));
        // The topics tab lists the topic as "Sina talk", without the # marks from the post.
        assertTrue(shown(plinks(palProfile, R.id.personal_llt_topic, "tab2", "Sina talk")).contains("Sina talk"));
    }

    @Test
    public void squareHotRepostsHotCommentsRandomLookAndWeeklyTopics() throws Exception {
        Index2Activity home = bound("sinasquare");
        Store store = Host.server.store();
        String tag = "SinaWeek" + System.nanoTime() % 100000;
        Store.User star = Host.newUser("sinastar" + System.nanoTime() % 100000);
        Store.Status hot = store.post(star.uid, "Everyone reposts this", "新浪微博", "");
        Store.Status talked = store.post(star.uid, "Everyone talks about this", "新浪微博", "");
        // Eight crowd users each repost one post and comment on another. The first three also post
        // under this run's weekly tag, and "Just now" is posted last, so it is the newest.
        for (int i = 0; i < 8; i++) {
            Store.User u = Host.newUser("sinacrowd" + i + System.nanoTime() % 100000);
            store.repost(u.uid, hot.id(), "转发微博", "新浪微博");
            store.comment(u.uid, talked.id(), 0, "So true " + i, "新浪微博");
            if (i < 3) {
                store.post(u.uid, "#" + tag + "# day " + i, "新浪微博", "");
            }
        }
        Store.Status last = store.post(star.uid, "Just now", "新浪微博", "");
        switchTo(home, SINA);

        Activity square = tab(main, "tab4");
        // The square's search view is hidden while Sina is the current service.
        assertEquals(View.GONE, square.findViewById(R.id.search).getVisibility());
        // Items are found by their text label, so the test depends on the labels, not on the slot
        // order.
        assertTrue(shown(squareItem(square, "热门转发", hot.message())).contains(hot.message()));
        assertTrue(shown(squareItem(square, "热门评论", talked.message())).contains(talked.message()));
        assertTrue(shown(squareItem(square, "随便看看", last.message())).contains(last.message()));
        assertTrue(shown(squareItem(square, "热门话题", tag)).contains(tag));
    }

    @Test
    public void unreadCountsReachTheBadges() throws Exception {
        Index2Activity home = bound("sinabadge");
        Store store = Host.server.store();
        Store.User me = sinaUser(home), fan = Host.newUser("sinanews" + System.nanoTime() % 100000);
        // Seeds one new fan, a status mentioning the user, a comment on the user's status, and a
        // comment mentioning the user on the fan's status.
        store.follow(fan.uid, me.uid);
        store.post(fan.uid, "Hi @" + me.nick, "新浪微博", "");
        store.comment(fan.uid, store.post(me.uid, "Mine", "新浪微博", "").id(), 0, "A comment", "新浪微博");
        store.comment(fan.uid, store.post(fan.uid, "His", "新浪微博", "").id(), 0, "Look @" + me.nick, "新浪微博");

        switchTo(home, SINA);
        // Message badge 3 is the sum of two mentions (at_tip "2") and one comment (pl_tip "1").
        // The profile badge counts the one new fan, shown there as "+1".
        assertTrue("message badge", Host.until(() -> badge(R.id.tab2_llt).equals("3")));
        assertEquals("1", badge(R.id.tab3_llt));
        Activity messages = tab(main, "tab2");
        assertEquals("2", text(messages, R.id.at_tip));
        assertEquals("1", text(messages, R.id.pl_tip));
        // The private-message tip stays hidden for Sina.
        assertEquals(View.GONE, messages.findViewById(R.id.sx_tip).getVisibility());
        Activity profile = tab(main, "tab3");
        assertEquals("+1", text(profile, R.id.personal_tv_tipfans));

        // reading the lists resets the counts
        BlogListView atme = (BlogListView) messages.findViewById(R.id.message_lv_atme);
        // The @me list holds one row, while the comments list holds two: the comment on the user's
        // status and the comment that mentions them.
        assertTrue(Host.until(() -> rows(atme).size() == 1));
        messages.findViewById(R.id.message_btn_talk).performClick();
        BlogListView talk = (BlogListView) messages.findViewById(R.id.message_lv_talk);
        assertTrue(Host.until(() -> rows(talk).size() == 2));
        plinks(profile, R.id.personal_llt_fans, "tab4", fan.nick);
        switchTo(home, SINA);
        // Badges are reset by reading the @me list, the comments list and the fans list, and are
        // checked after switching to Sina again.
        assertTrue("badges reset", Host.until(() -> badge(R.id.tab2_llt).isEmpty() && badge(R.id.tab3_llt).isEmpty()));
    }

    // ---------------------------------------------------------------- steps

    /** The number a tab of the main screen shows on its badge, "" when the badge is hidden. */
    static String badge(int tab) {
        // Each tab's layout carries its own img_tip view, found inside that tab's container.
        TextView tip = (TextView) main.findViewById(tab).findViewById(R.id.img_tip);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    /** Taps the square's item of that name; returns the screen it opens once its list shows expected. */
    static Activity squareItem(Activity square, String name, String expected) throws Exception {
        // The nine square slots are searched in turn; the first slot whose texts include the name
        // is tapped.
        int[] slots = {R.id.guangchang_llt0, R.id.guangchang_llt1, R.id.guangchang_llt2, R.id.guangchang_llt3, R.id.guangchang_llt4,
            R.id.guangchang_llt5, R.id.guangchang_llt6, R.id.guangchang_llt7, R.id.guangchang_llt8};
        for (int slot : slots) {
            View item = square.findViewById(slot);
            if (Host.texts(item).contains(name)) {
                Activity list = Host.follow(Host.tap(button(item)));
                assertTrue(name + " not loaded", Host.until(() -> shown(list).contains(expected)));
                return list;
            }
        }
        throw new AssertionError("no " + name + " in the square");
    }

    /**
     * Searches depth-first and returns the first Button found, the view itself included;
     * subclasses such as RadioButton match too. Returns null when the tree holds none.
     */
    static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Taps a list entry of a profile (followings, fans, ...) and returns that list's tab once it shows expected. */
    static Activity plinks(Activity profile, int entry, String tag, String... expected) throws Exception {
        // Opens PLinksControllerActivity from the profile entry, then launches the tab named by
        // tag within it, and waits until every expected text shows.
        Activity lists = Host.follow(Host.starts(PLinksControllerActivity.class, profile.findViewById(entry)::performClick));
        Activity list = tab(lists, tag);
        assertTrue(tag + " not loaded", Host.until(() -> shown(list).containsAll(List.of(expected))));
        return list;
    }

    /** The texts of a list screen's rows (R.id.listview), each row drawn by its adapter. */
    static List<String> shown(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        // With headers added, the ListView's adapter counts header positions too, so the loop
        // starts past them; any footer rows are included.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            out.addAll(Host.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home tab's "post" button opens the composer (through the main screen); types text in. */
    static Activity compose(Index2Activity home, String text) throws Exception {
        // Opens the composer from the home tab's post button, then fills in its text.
        return typeIn(Host.follow(Host.starts(NewWBActivity.class, home.findViewById(R.id.index_btn_fabiao)::performClick)), text);
    }

    static Activity typeIn(Activity compose, String text) {
        ((EditText) compose.findViewById(R.id.newwb_edit_content)).setText(text);
        return compose;
    }

    /** Presses "send" and waits for the composer to close. */
    static void send(Activity compose) throws Exception {
        compose.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue("not sent", Host.until(compose::isFinishing));
    }

    /** Taps the list's status row (0 = first status) and opens its detail screen. */
    static WBDetailActivity detail(Index2Activity home, ListView list, int row) throws Exception {
        // The row is offset by the header count to get the list position; the row itself is passed
        // as the item id.
        return (WBDetailActivity) Host.follow(Host.starts(WBDetailActivity.class, () -> list.performItemClick(null, row + list.getHeaderViewsCount(), row)));
    }

    /** A new user logs in and binds a Sina account; returns the home tab, back on top. */
    static Index2Activity bound(String nick) throws Exception {
        // Sets main, which badge() and the tab steps read later.
        main = Host.startAndLogin(Host.newUser(nick + System.nanoTime() % 100000));
        Index2Activity home = (Index2Activity) tab(main, "tab1");
        AccountActivity account = openAccounts(home);
        bindSina(account);
        // Returns to the home tab in front, so the join bar reflects the new binding.
        return back(account, home);
    }

    static Store.User sinaUser(Activity a) {
        // getSinaid() must hold a numeric string; Long.parseLong throws otherwise.
        return Host.server.store().user(Long.parseLong(((CrashApplication) a.getApplication()).getSinaid()));
    }

    /** Taps the service's button in the join bar. */
    static void switchTo(Index2Activity home, int type) {
        ListView bar = (ListView) home.findViewById(R.id.wblist_listview);
        ListAdapter a = bar.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((JoinBtn) a.getItem(i)).getType() == type) {
                // getView with a null convertView draws a new row, and the button's click handler
                // is taken from that row. Host.idle() lets the work posted by the click run before
                // the caller checks the result.
                a.getView(i, null, bar).findViewById(R.id.listitem_weibojoin_itembtn).performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no button for " + type + " in the join bar");
    }

    /** The home tab's list page of a service. */
    static BlogListView page(Index2Activity home, int type) {
        // listViews is private to Index2Activity and is read by reflection; its page for a service
        // is looked up with the service type.
        MyArrayList<BlogListView> pages = ReflectionHelpers.getField(home, "listViews");
        return pages.getObj(type);
    }

    /** The texts of the statuses a list shows (the list it was given to show). */
    static List<String> rows(BlogListView list) {
        // mList is the list the BlogListView was given. It is null before the first load, which
        // yields an empty result rather than an error.
        List<SinaStatuses> shown = ReflectionHelpers.getField(list, "mList");
        List<String> out = new ArrayList<>();
        for (int i = 0; shown != null && i < shown.size(); i++) {
            out.add(shown.get(i).text);
        }
        return out;
    }

    /** The texts the list's row for that status (0 = first) shows, drawn by its adapter. */
    static List<String> row(ListView list, int status) {
        return Host.texts(list.getAdapter().getView(status + list.getHeaderViewsCount(), null, list));
    }

    /** Starts the main screen's tab as its TabHost would (Robolectric's TabHost starts no tab activity). */
    static Activity tab(Activity main, String tag) throws Exception {
        // Robolectric's TabHost starts no tab activity, so the tab's content intent is taken from
        // the shadow spec and launched with Host.follow.
        ShadowTabHost host = Shadow.extract(main.findViewById(R.id.tabhost));
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
        return Host.follow(spec.getContentAsIntent());
    }

    /** The join bar's "+" opens the binding screen. */
    static AccountActivity openAccounts(Index2Activity home) throws Exception {
        // The join bar's add button starts AccountActivity, which is captured and launched.
        return (AccountActivity) Host.follow(Host.starts(AccountActivity.class, home.findViewById(R.id.wblist_btn_add)::performClick));
    }

    /** Taps Sina among the unbound services, confirms, and waits for the sign-in to complete. */
    static void bindSina(AccountActivity account) throws Exception {
        CrashApplication app = (CrashApplication) account.getApplication();
        JoinBtn sina = joinBtn(app.getWeiboNoJoins(account), SINA);
        // Sina must start among the unbound services. After the click and the confirmation, the
        // test waits until it appears among the bound ones.
        assertEquals(account.findViewById(R.id.bd_llt_nobds), sina.getLlt().getParent());
        sina.getLlt().performClick();
        confirm();
        assertTrue("Sina not bound", Host.until(() -> joinBtn(app.getWeiboJoins(account), SINA) != null));
    }

    /** Presses "Yes" on the dialog shown last. */
    static void confirm() {
        // Takes the most recent AlertDialog and presses its positive button, then runs pending
        // main-thread work so the choice takes effect.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Leaves a screen started over another: it finishes, and the one under it comes to the front again. */
    static <T extends Activity> T back(Activity top, T under) {
        // Finishing the top screen and bringing the lower one to the front via Host.backAndFront
        // lets it redo its on-return work, such as the home tab rebuilding its pages.
        top.finish();
        Host.backAndFront(under);
        return under;
    }

    /**
     * Returns null when the type is absent; bindSina's wait relies on that null.
     */
    static JoinBtn joinBtn(List<JoinBtn> list, int type) {
        for (JoinBtn b : list) {
            if (b.getType() == type) {
                return b;
            }
        }
        return null;
    }

    /** The service types the join bar lists. */
    static List<Integer> joinBarTypes(Index2Activity home) {
        // Each adapter item of the join bar is a JoinBtn whose getType() is the service type.
        ListAdapter a = ((ListView) home.findViewById(R.id.wblist_listview)).getAdapter();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((JoinBtn) a.getItem(i)).getType());
        }
        return out;
    }
}
