/*
 * Drives the UU client end to end under Robolectric against a server that Host starts, whose store
 * each test seeds with users, follows, posts and comments before logging in. Each test taps real
 * views and follows the intents they fire through Host. It waits with Host.until for asynchronous
 * loads, then checks both the screens and the store. The helpers at the end hide the list layout:
 * row 0 of status and comment lists is a header, so data row i sits at adapter position i + 1, and
 * status lists end with a "more" row whose getItem throws.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.uu.microblog.Activities.BigImageActivity;
import com.uu.microblog.Activities.Index2Activity;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.WBMoreDialog;

import standin.Store;

/** The UU posting jobs (compose, detail and comments, reply, forward, favourite, delete), each from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class })
public class UuPostTest {
    // Reassigned by setUp before every test from the server Host starts.
    Store store;

    @Before
    public void setUp() throws Exception {
        store = Host.startServer().store();
    }

    @Test
    public void composeWithMentionTopicEmoticonAndPhotoShowsInHome() throws Exception {
        // Three fresh users; me follows bob and carol so both appear in the @ picker. The seeded
        // posts use fine twice and books once, before the new post uses fine a third time.
        Store.User bob = Host.newUser(unique("bob")), carol = Host.newUser(unique("carol")), me = Host.newUser(unique("alice"));
        String fine = unique("好天气"), books = unique("读书");
        store.follow(me.uid, carol.uid);
        store.follow(me.uid, bob.uid);
        store.post(carol.uid, "#" + books + "# 一本好书", "UU微博通", "");
        store.post(bob.uid, "#" + fine + "# 出去走走", "UU微博通", "");
        store.post(carol.uid, "#" + fine + "# 真的", "UU微博通", "");
        // A solid-colour picture file; its bytes are later compared with what the server serves at
        // the thumbnail URL.
        File photo = Host.picture("walk.png", 0xff3366cc);
        Activity main = Host.startAndLogin(me);
        Index2Activity home = (Index2Activity) tab(main, R.id.tab1_llt);

        // The post button on the home tab fires an intent for NewWBActivity; Host.tap returns that
        // intent and Host.follow launches it.
        NewWBActivity compose = (NewWBActivity) Host.follow(Host.tap(home.findViewById(R.id.index_btn_fabiao)));
        EditText text = compose.findViewById(R.id.newwb_edit_content);
        assertEquals("新微博", text(compose, R.id.newwb_tv_title));
        // "很长" is two characters, so 75 repetitions give 150 and the counter shows 140 - 150 =
        // -10; send then only toasts and the composer stays open.
        type(text, "很长".repeat(75));
        assertEquals("-10", text(compose, R.id.newwb_tv_zishu));
        compose.findViewById(R.id.newwb_btn_send).performClick();
        assertEquals("内容不能超过140个字", ShadowToast.getTextOfLatestToast());
        // type replaces the whole text, so the 2 characters leave 138.
        type(text, "散步");
        assertEquals("138", text(compose, R.id.newwb_tv_zishu));

        // @ a followed user
        Intent pick = Host.tap(compose.findViewById(R.id.newwb_btn_at));
        // The friend picker fills asynchronously; its rows list bob before carol, so tapping data
        // row 0 picks bob.
        Activity friends = Host.follow(pick);
        ListView list = friends.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(list).containsAll(List.of(bob.nick, carol.nick))));
        assertEquals(List.of(bob.nick, carol.nick), rowTexts(list, 0, 2, 0));
        clickRow(list, 0);
        // returnResult hands the picker's result back to the composer, which appends " @" and the
        // nick after the text.
        Host.returnResult(compose, pick, friends);
        assertEquals("散步 @" + bob.nick, text.getText().toString());

        // a topic: the hot topics, most used first
        type(text, text.getText() + " ");
        // The space typed first separates the mention from the topic; the topic picker lists hot
        // topics, with fine (used twice) expected before books (used once).
        pick = Host.tap(compose.findViewById(R.id.newwb_btn_topic));
        Activity topics = Host.follow(pick);
        ListView tlist = topics.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(tlist).containsAll(List.of(fine, books))));
        // Reads the first text of every data row; the adapter's last position is the "more" row,
        // hence count - 1.
        List<String> hot = rowTexts(tlist, 0, tlist.getAdapter().getCount() - 1, 0);
        assertTrue(hot.indexOf(fine) >= 0 && hot.indexOf(fine) < hot.indexOf(books));
        clickRow(tlist, hot.indexOf(fine));
        Host.returnResult(compose, pick, topics);
        String sent = "散步 @" + bob.nick + " #" + fine + "#";
        assertEquals(sent, text.getText().toString());

        // an emoticon
        pick = Host.tap(compose.findViewById(R.id.newwb_btn_face));
        Activity emo = Host.follow(pick);
        GridView grid = emo.findViewById(R.id.emogrid);
        // Item 2 of the emoticon grid appends the [哈哈] tag to the text.
        grid.performItemClick(null, 2, 2);
        Host.returnResult(compose, pick, emo);
        sent += "[哈哈]";
        assertEquals(sent, text.getText().toString());
        // The counter is 140 minus the full text length, with the emoticon tag counted as its four
        // characters.
        assertEquals(String.valueOf(140 - sent.length()), text(compose, R.id.newwb_tv_zishu));

        // a photo from the gallery
        Host.pickFromGallery(compose, photo);
        // Host.pickFromGallery delivers the photo as a gallery result, after which the preview
        // becomes visible.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.newwb_img_forsend).getVisibility());

        compose.findViewById(R.id.newwb_btn_send).performClick();
        // Sending is asynchronous; the composer finishes only after success.
        assertTrue(Host.until(compose::isFinishing));
        assertEquals("发送微博  成功", ShadowToast.getTextOfLatestToast());
        Store.Status posted = store.statusesOf(me.uid).get(0);
        assertEquals(sent, posted.message());
        // Only the picked user is stored as mentioned.
        assertEquals(List.of(bob.uid), List.copyOf(posted.mentions()));
        // The new status carries the topic, making three statuses with fine.
        assertEquals(3, store.statusesWithTopic(store.topic(fine).id()).size());

        // the home timeline shows it with its picture
        home.findViewById(R.id.index_btn_refrash).performClick();
        BlogListView timeline = find(home, BlogListView.class);
        // After refresh the home list holds four statuses: the three from followed users and the
        // new one.
        assertTrue(Host.until(() -> timeline.getAdapter() != null && statuses(timeline).size() == 4));
        // Adapter position 1 is the first data row after the pull-to-refresh header, so the newest
        // status.
        SinaStatuses top = (SinaStatuses) timeline.getAdapter().getItem(1);
        assertEquals(sent, top.text);
        assertTrue(Host.texts(timeline.getAdapter().getView(1, null, timeline)).contains(sent));
        // The server must hand back the uploaded bytes unchanged at the thumbnail URL.
        try (InputStream in = new URL(top.thumbnail_pic).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }
        // its thumbnail opens the middle picture, a touch on that the big one: the posted picture both times
        timeline.getAdapter().getView(1, null, timeline).findViewById(R.id.listitem_index_topiclist_imgself).performClick();
        ImageView middle = ShadowDialog.getLatestDialog().findViewById(R.id.mid_img_imgview);
        assertTrue(Host.until(() -> showsPhoto(middle)));
        // An ACTION_UP on the middle picture starts BigImageActivity; Host.starts captures that
        // start so Host.follow can launch it.
        Activity big = Host.follow(Host.starts(BigImageActivity.class,
                () -> middle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0))));
        assertTrue(Host.until(() -> showsPhoto(big.findViewById(R.id.mid_img_imgview))));
    }

    @Test
    public void statusDetailWithCommentsThenCommentAndReply() throws Exception {
        Store.User bob = Host.newUser(unique("bob")), carol = Host.newUser(unique("carol")), me = Host.newUser(unique("alice"));
        store.follow(me.uid, bob.uid);
        Store.Status hike = store.post(bob.uid, "周末去爬山", "UU微博通", "");
        // Twenty-one comments alternate authors: odd i by carol, even i by bob, so the newest,
        // 评论21, is carol's.
        for (int i = 1; i <= 21; i++) {
            store.comment(i % 2 == 0 ? bob.uid : carol.uid, hike.id(), 0, "评论" + i, "UU微博通");
        }
        Activity main = Host.startAndLogin(me);
        Activity home = tab(main, R.id.tab1_llt);
        BlogListView timeline = find(home, BlogListView.class);
        // The timeline holds only bob's status, since me follows only bob.
        assertTrue(Host.until(() -> statuses(timeline).equals(List.of("周末去爬山"))));

        // the detail shows the status and its newest 20 comments; "more" adds the last one
        Activity detail = Host.follow(Host.starts(() -> clickRow(timeline, 0)));
        ListView comments = detail.findViewById(R.id.wbzhengwen_lv_huifu);
        // 22 rows: the status header, the newest 20 comments and the "more" row.
        assertTrue(Host.until(() -> comments.getAdapter().getCount() == 22));
        assertTrue(Host.texts(comments.getAdapter().getView(0, null, comments)).contains("周末去爬山"));
        // Comments run newest first, so data row 0 is carol's 评论21 and data row 19 is 评论2.
        assertTrue(rowTexts(comments, 0, 1).containsAll(List.of(carol.nick, "评论21")));
        assertTrue(rowTexts(comments, 19, 20).contains("评论2"));
        // Data row 20 is the "more" row; loading puts 评论1 in that slot, and 22 now counts the
        // header plus all 21 comments.
        clickRow(comments, 20);
        assertTrue(Host.until(() -> comments.getAdapter().getCount() == 22 && rowTexts(comments, 20, 21).contains("评论1")));
        store.comment(carol.uid, hike.id(), 0, "山上风大", "UU微博通");
        // A refresh reloads the first page, so the new comment leads and the count is again 22.
        detail.findViewById(R.id.llt_frash).performClick();
        assertTrue(Host.until(() -> rowTexts(comments, 0, 1).contains("山上风大")));
        assertEquals(22, comments.getAdapter().getCount());

        // comment on the status, once without text, and also repost it
        NewWBActivity write = (NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_totalk)));
        assertEquals("评论微博", text(write, R.id.newwb_tv_title));
        assertEquals("同时转发到我的微博", text(write, R.id.newwb_tv_checkmessage));
        // An empty comment is refused with a toast and the screen stays open.
        write.findViewById(R.id.newwb_btn_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(write.findViewById(R.id.newwb_edit_content), "我也去");
        // The check row switches on the repost option named by the check message.
        write.findViewById(R.id.newwb_llt_check).performClick();
        write.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(write::isFinishing));
        assertEquals("评论  成功", ShadowToast.getTextOfLatestToast());
        Store.Comment mine = store.commentsOn(hike.id()).get(0);
        assertEquals(me.uid, mine.uid());
        assertEquals("我也去", mine.message());
        // replyTo 0 marks a comment on the status itself, as the seeded comments were made.
        assertEquals(0, mine.replyTo());
        // With the option on, sending also adds a status of mine whose repostOf is the hike.
        assertEquals(hike.id(), store.statusesOf(me.uid).get(0).repostOf());

        // reply to carol's comment
        detail.findViewById(R.id.llt_frash).performClick();
        assertTrue(Host.until(() -> rowTexts(comments, 0, 1).contains("我也去")));
        // Newest first: index 0 is my comment, index 1 carol's 山上风大, shown at data row 1, which is
        // adapter position 2.
        Store.Comment wind = store.commentsOn(hike.id()).get(1);
        assertTrue(rowTexts(comments, 1, 2).contains("山上风大"));
        NewWBActivity reply = (NewWBActivity) Host.follow(Host.tap(comments.getAdapter().getView(2, null, comments).findViewById(R.id.huifuinwb_llt_huifu)));
        assertEquals("回复  " + carol.nick, text(reply, R.id.newwb_tv_title));
        type(reply.findViewById(R.id.newwb_edit_content), "多穿点");
        reply.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(reply::isFinishing));
        Store.Comment answer = store.commentsOn(hike.id()).get(0);
        assertEquals("多穿点", answer.message());
        // The reply records the id of the comment it answers.
        assertEquals(wind.id(), answer.replyTo());
        // A reply makes no status: the earlier repost stays my only one.
        assertEquals(1, store.statusesOf(me.uid).size());
    }

    @Test
    public void forwardARepostAndItsOriginalAlsoCommenting() throws Exception {
        Store.User bob = Host.newUser(unique("bob")), carol = Host.newUser(unique("carol")), me = Host.newUser(unique("alice"));
        store.follow(me.uid, carol.uid);
        Store.Status plan = store.post(bob.uid, "明天植树", "UU微博通", "");
        // Carol reposts bob's plan; me follows only carol, so the timeline shows just the repost's
        // own text.
        Store.Status shared = store.repost(carol.uid, plan.id(), "好主意", "UU微博通");
        Activity main = Host.startAndLogin(me);
        Activity home = tab(main, R.id.tab1_llt);
        BlogListView timeline = find(home, BlogListView.class);
        assertTrue(Host.until(() -> statuses(timeline).equals(List.of("好主意"))));
        Activity detail = Host.follow(Host.starts(() -> clickRow(timeline, 0)));
        ListView comments = detail.findViewById(R.id.wbzhengwen_lv_huifu);
        View head = comments.getAdapter().getView(0, null, comments);
        // The header row shows the repost text and the quoted original as author prefix plus text.
        assertTrue(Host.texts(head).containsAll(List.of("好主意", bob.nick + ": ", "明天植树")));

        // the original, from the repost count in the quoted block: no text forwards as "转发微博"
        NewWBActivity forward = (NewWBActivity) Host.follow(Host.tap(head.findViewById(R.id.listitem_index_topiclist_llt_zhuanfa_zhuanfatimes)));
        assertEquals("转发微博", text(forward, R.id.newwb_tv_title));
        assertEquals("同时评论给" + bob.nick, text(forward, R.id.newwb_tv_checkmessage));
        // Empty forward text is allowed and stored as the default 转发微博.
        forward.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(forward::isFinishing));
        assertEquals("转发  成功", ShadowToast.getTextOfLatestToast());
        Store.Status first = store.statusesOf(me.uid).get(0);
        assertEquals("转发微博", first.message());
        assertEquals(plan.id(), first.repostOf());
        // The comment option stayed off, so the original got no comment.
        assertTrue(store.commentsOn(plan.id()).isEmpty());

        // carol's repost, from the forward button: its text comes first; too long once, then also commented
        forward = (NewWBActivity) Host.follow(Host.tap(detail.findViewById(R.id.llt_farword)));
        // Forwarding a repost pre-fills "//@" + carol's nick + ":" + her text with the cursor at
        // 0, so typed text lands in front of the chain.
        EditText text = forward.findViewById(R.id.newwb_edit_content);
        String chain = "//@" + carol.nick + ":好主意";
        assertEquals(chain, text.getText().toString());
        assertEquals(0, text.getSelectionStart());
        // 140 characters in front of the chain exceed the limit whatever the nick length.
        text.getText().insert(0, "同去".repeat(70));
        forward.findViewById(R.id.newwb_btn_send).performClick();
        assertEquals("内容不能超过140个字", ShadowToast.getTextOfLatestToast());
        // setText resets the field to the chain alone before the short prefix goes in front.
        text.setText(chain);
        text.getText().insert(0, "算我一个");
        forward.findViewById(R.id.newwb_llt_check).performClick();
        forward.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(forward::isFinishing));
        Store.Status second = store.statusesOf(me.uid).get(0);
        assertEquals("算我一个" + chain, second.message());
        assertEquals(shared.id(), second.repostOf());
        // rootOf reaches through carol's repost to bob's original.
        assertEquals(plan.id(), second.rootOf());
        // With the check on, the same text is also stored as a comment on carol's repost.
        assertEquals("算我一个" + chain, store.commentsOn(shared.id()).get(0).message());
        // Copies of plan: carol's repost and both of mine.
        assertEquals(3, store.copyCount(plan.id()));
    }

    @Test
    public void favouriteStatusesListThemAndDeleteOwnStatus() throws Exception {
        Store.User bob = Host.newUser(unique("bob")), me = Host.newUser(unique("alice"));
        store.follow(me.uid, bob.uid);
        store.post(bob.uid, "春天的花", "UU微博通", "");
        store.post(me.uid, "我的第一条", "UU微博通", "");
        store.post(bob.uid, "夏天的雨", "UU微博通", "");
        Activity main = Host.startAndLogin(me);
        Activity home = tab(main, R.id.tab1_llt);
        BlogListView timeline = find(home, BlogListView.class);
        // Newest first, my own post between bob's two.
        assertTrue(Host.until(() -> statuses(timeline).equals(List.of("夏天的雨", "我的第一条", "春天的花"))));

        // favourite bob's two statuses; the more menu offers no delete on them
        for (int row : new int[] { 2, 0 }) {
            // Rows 2 and 0 are bob's spring and summer posts; each detail collects its status, and
            // the more dialog hides delete because the status is not mine.
            Activity detail = Host.follow(Host.starts(() -> clickRow(timeline, row)));
            detail.findViewById(R.id.llt_collect).performClick();
            assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
            detail.findViewById(R.id.llt_more).performClick();
            assertEquals(View.GONE, ((WBMoreDialog) ShadowDialog.getLatestDialog()).btn_delete.getVisibility());
        }
        // Favourites come back with the summer post first.
        assertEquals(List.of("夏天的雨", "春天的花"), store.favouritesOf(me.uid).stream().map(Store.Status::message).toList());

        // my favourites, from my profile
        Activity profile = tab(main, R.id.tab3_llt);
        // The profile's collection counter reads (2) once loaded.
        assertTrue(Host.until(() -> "(2)".equals(text(profile, R.id.personal_tv_collection_num))));
        Activity pages = Host.follow(Host.tap(profile.findViewById(R.id.personal_llt_collection)));
        // The collections page shows its fifth tab slot, and its current child activity is the
        // favourites list.
        assertEquals(View.VISIBLE, pages.findViewById(R.id.ptab5_llt).getVisibility());
        Activity favourites = ((ActivityGroup) pages).getLocalActivityManager().getCurrentActivity();
        ListView flist = favourites.findViewById(R.id.listview);
        assertTrue(Host.until(() -> flist.getAdapter() != null && statuses(flist).equals(List.of("夏天的雨", "春天的花"))));
        // Data row 1, adapter position 2, is the spring post; its detail header shows it.
        Activity spring = Host.follow(Host.starts(() -> clickRow(flist, 1)));
        assertTrue(Host.texts(((ListView) spring.findViewById(R.id.wbzhengwen_lv_huifu)).getAdapter().getView(0, null, null)).contains("春天的花"));

        // delete my own status, back on the home tab
        home = tab(main, R.id.tab1_llt);
        BlogListView again = find(home, BlogListView.class);
        // Switching back yields a list view that must be looked up again and waited for.
        assertTrue(Host.until(() -> again.getAdapter() != null && statuses(again).size() == 3));
        assertEquals("我的第一条", statuses(again).get(1));
        Activity own = Host.follow(Host.starts(() -> clickRow(again, 1)));
        own.findViewById(R.id.llt_more).performClick();
        WBMoreDialog more = (WBMoreDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.btn_delete.getVisibility());
        // Deleting toasts, finishes the detail and leaves me with no statuses.
        more.btn_delete.performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(own.isFinishing());
        assertTrue(store.statusesOf(me.uid).isEmpty());
        // The refresh drops the deleted status from the timeline.
        home.findViewById(R.id.index_btn_refrash).performClick();
        assertTrue(Host.until(() -> statuses(again).equals(List.of("夏天的雨", "春天的花"))));
    }

    // ---------------------------------------------------------------- what a user sees and does

    /** Taps the tab bar item in slot llt of the main screen; returns the tab's activity. */
    static Activity tab(Activity main, int llt) {
        ((ViewGroup) main.findViewById(llt)).getChildAt(0).performClick();
        // Idling lets the tab switch run so the LocalActivityManager reports the new tab's
        // activity.
        Host.idle();
        return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
    }

    /** Whether v shows the posted photo (Host.picture's 40x30 picture). */
    static boolean showsPhoto(ImageView v) {
        // No drawable, or one that is not a BitmapDrawable, counts as not showing the photo.
        Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
        return b != null && b.getWidth() == 40 && b.getHeight() == 30;
    }

    // Counter appended by unique so two calls within the same millisecond still differ.
    private static int names;

    /** A nick, topic or text no other test uses (the stand-in server lives as long as the test JVM). */
    static String unique(String name) {
        // Example: with the clock's millis ending in 12345 and the counter at 0, unique("bob")
        // gives "bob123450".
        return name + (System.currentTimeMillis() % 100000) + (names++);
    }

    /** Types text into an empty field: the cursor ends behind it. */
    static void type(EditText field, String text) {
        field.setText(text);
        field.setSelection(text.length());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps data row i of a list whose row 0 is a header (pull-to-refresh, or the status in a detail). */
    static void clickRow(ListView list, int i) {
        // Data row i is adapter position i + 1; a freshly built row view is passed with i + 1 as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
    }

    /** The texts of data rows from..to-1 of a list whose row 0 is a header. */
    static List<String> rowTexts(ListView list, int from, int to) {
        List<String> out = new ArrayList<>();
        // Host.texts collects every text of a row, so one row may add several entries.
        for (int i = from; i < to; i++) {
            out.addAll(Host.texts(list.getAdapter().getView(i + 1, null, list)));
        }
        return out;
    }

    /** The texts of the statuses a status list shows (rows between the header and the "more" row). */
    static List<String> statuses(ListView list) {
        List<String> out = new ArrayList<>();
        // getCount includes the header, so count - 1 positions are tried; a getItem that throws
        // ends the loop at the "more" row.
        for (int i = 0; i < list.getCount() - 1; i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i + 1);
            } catch (IndexOutOfBoundsException e) {
                break; // the "more" row
            }
            out.add(((SinaStatuses) item).text);
        }
        return out;
    }

    /** The k-th text of data rows from..to-1. */
    static List<String> rowTexts(ListView list, int from, int to, int k) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            // k picks one text per row; k = 0 gives each row's first text, which is the nick in
            // the friend list.
            out.add(Host.texts(list.getAdapter().getView(i + 1, null, list)).get(k));
        }
        return out;
    }

    static <T extends View> T find(Activity a, Class<T> cls) {
        // Searches from the window's decor view so views outside the content layout are found too.
        return find(a.getWindow().getDecorView(), cls);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first with children in order; the first match wins and null means none exists.
        if (cls.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
