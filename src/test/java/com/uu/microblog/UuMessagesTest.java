/*
 * Covers the messages tab from login onward: mentions of the user, comments on the user's
 * statuses, and private messages. All data is put into the server's Store beforehand, and the
 * screens are reached through the main screen's second tab. Assertions poll with Host.until
 * because each list fills in after a server call. The row and text helpers come from UuPostTest.
 */
package com.uu.microblog;

import static com.uu.microblog.UuPostTest.clickRow;
import static com.uu.microblog.UuPostTest.rowTexts;
import static com.uu.microblog.UuPostTest.statuses;
import static com.uu.microblog.UuPostTest.tab;
import static com.uu.microblog.UuPostTest.text;
import static com.uu.microblog.UuPostTest.type;
import static com.uu.microblog.UuPostTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.WBDetailActivity;
import com.uu.microblog.utils.SXDialog;

import standin.Store;

/** The UU messages tab: @me, comments to me, private messages; from the start as a new user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealActivityGroup.class })
public class UuMessagesTest {
    // The tab screens are built with the TabHost, TabSpec and ActivityGroup classes that Host
    // supplies in place of the default shadows.
    @Test
    public void mentionsCommentsAndPrivateMessages() throws Exception {
        Store store = Host.startServer().store();
        Store.User bob = Host.newUser(unique("bob")), carol = Host.newUser(unique("carol")), me = Host.newUser(unique("alice"));
        // Following bob puts him in the friends list used at the end, when a new private message
        // is written.
        store.follow(me.uid, bob.uid);
        store.post(bob.uid, "@" + me.nick + " 你好", "UU微博通", "");
        // Carol's post without a mention must not appear in @me, which is why exactly two rows are
        // expected below.
        store.post(carol.uid, "路过", "UU微博通", "");
        store.post(carol.uid, "@" + me.nick + " 周末见", "UU微博通", "");
        Store.Status mine = store.post(me.uid, "新家装好了", "UU微博通", "");
        // Bob's comment is kept so that the reply further down can be checked against its id.
        Store.Comment nice = store.comment(bob.uid, mine.id(), 0, "不错", "UU微博通");
        store.comment(carol.uid, mine.id(), 0, "赞", "UU微博通");
        store.sendPm(bob.uid, me.uid, "在吗");
        store.sendPm(carol.uid, me.uid, "明天见");
        Activity main = Host.startAndLogin(me);
        Activity messages = tab(main, R.id.tab2_llt);

        // @me, newest first; a row opens the status
        ListView at = messages.findViewById(R.id.message_lv_atme);
        assertTrue(Host.until(() -> at.getAdapter() != null && statuses(at).size() == 2));
        // Newest first: carol's mention was posted after bob's, so it is row 0.
        assertEquals(List.of("@" + me.nick + " 周末见", "@" + me.nick + " 你好"), statuses(at));
        // Row 1 is bob's mention. The detail screen lists the status text in its first row.
        Activity detail = Host.follow(Host.starts(() -> clickRow(at, 1)));
        assertTrue(detail instanceof WBDetailActivity);
        assertTrue(Host.texts(((ListView) detail.findViewById(R.id.wbzhengwen_lv_huifu)).getAdapter().getView(0, null, null))
                .contains("@" + me.nick + " 你好"));

        // comments to me: reply to bob's, then view the status it is on
        messages.findViewById(R.id.message_btn_talk).performClick();
        ListView talk = messages.findViewById(R.id.message_lv_talk);
        // Carol commented after bob, so the newest-first list shows her comment first and bob's at
        // row 1.
        assertTrue(Host.until(() -> statuses(talk).equals(List.of("赞", "不错"))));
        clickRow(talk, 1);
        SXDialog dialog = (SXDialog) ShadowDialog.getLatestDialog();
        assertEquals("回复" + bob.nick, dialog.btn_replay.getText().toString());
        NewWBActivity reply = (NewWBActivity) Host.follow(Host.tap(dialog.btn_replay));
        assertEquals("回复  " + bob.nick, text(reply, R.id.newwb_tv_title));
        reply.findViewById(R.id.newwb_btn_send).performClick();
        // Sending with empty content is refused with a toast, and the editor stays open.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(reply.findViewById(R.id.newwb_edit_content), "谢谢");
        reply.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(reply::isFinishing));
        Store.Comment thanks = store.commentsOn(mine.id()).get(0);
        assertEquals("谢谢", thanks.message());
        // The new comment is first in commentsOn and carries bob's comment id as replyTo, so it
        // was sent as a reply to that comment and not as a plain comment.
        assertEquals(nice.id(), thanks.replyTo());
        clickRow(talk, 0);
        dialog = (SXDialog) ShadowDialog.getLatestDialog();
        assertEquals("查看原微博", dialog.btn_look.getText().toString());
        Activity original = Host.follow(Host.tap(dialog.btn_look));
        ListView onMine = original.findViewById(R.id.wbzhengwen_lv_huifu);
        assertTrue(Host.texts(onMine.getAdapter().getView(0, null, null)).contains("新家装好了"));
        // The original status screen shows the status, then its comments. At least four rows means
        // the status plus the three comments, including the new reply.
        assertTrue(Host.until(() -> onMine.getAdapter().getCount() >= 4 && rowTexts(onMine, 0, 1).contains("谢谢")));

        // private messages received, newest conversation first; reply to carol
        messages.findViewById(R.id.message_btn_sixin).performClick();
        ListView pms = messages.findViewById(R.id.message_lv_sx);
        assertTrue(Host.until(() -> Host.rows(pms).containsAll(List.of("明天见", "在吗"))));
        // The write-a-message entry is visible only on the private messages page.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.message_llt_writesx).getVisibility());
        assertTrue(rowTexts(pms, 0, 1).containsAll(List.of(carol.nick, "明天见")));
        assertTrue(rowTexts(pms, 1, 2).containsAll(List.of(bob.nick, "在吗")));
        pms.getAdapter().getView(1, null, pms).performClick();
        dialog = (SXDialog) ShadowDialog.getLatestDialog();
        assertEquals("回复" + carol.nick, dialog.btn_replay.getText().toString());
        NewWBActivity pm = (NewWBActivity) Host.follow(Host.tap(dialog.btn_replay));
        assertEquals("回复私信", text(pm, R.id.newwb_tv_title));
        type(pm.findViewById(R.id.newwb_edit_content), "好的，明天见");
        pm.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(pm::isFinishing));
        assertEquals("发送私信成功", ShadowToast.getTextOfLatestToast());
        // The conversation lists the newest message first, so the reply just sent is at index 0.
        assertEquals("好的，明天见", store.conversation(me.uid, carol.uid).get(0).message());

        // write to a followed user
        Activity friends = Host.follow(Host.tap(messages.findViewById(R.id.message_llt_writesx)));
        ListView list = friends.findViewById(R.id.listview);
        assertTrue(Host.until(() -> Host.rows(list).contains(bob.nick)));
        pm = (NewWBActivity) Host.follow(Host.starts(() -> clickRow(list, 0)));
        // Picking a friend starts the message editor and closes the friends list.
        assertTrue(friends.isFinishing());
        assertEquals("私  信", text(pm, R.id.newwb_tv_title));
        type(pm.findViewById(R.id.newwb_edit_content), "周末有空吗");
        pm.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(pm::isFinishing));
        List<Store.Pm> withBob = store.conversation(me.uid, bob.uid);
        // Newest first, the new message comes before bob's earlier one, and it is from the
        // logged-in user.
        assertEquals(List.of("周末有空吗", "在吗"), withBob.stream().map(Store.Pm::message).toList());
        assertEquals(me.uid, withBob.get(0).from());
    }
}
