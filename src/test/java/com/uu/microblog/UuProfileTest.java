/*
 * Runs profile, following, browsing and draft flows of the UU client under Robolectric; each test
 * starts its own server through Host, seeds the store, then logs in. Tabs are started by tag
 * through Host.tab rather than by tapping. Row taps go through Host.tapRow and return the started
 * intent, which Host.follow launches. Results are checked on screen, in toasts and in the store.
 * items reads list adapters by item type, skipping header and "more" rows, and shown waits until a
 * list has loaded.
 */
package com.uu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import com.uu.microblog.Activities.ChangeTextActivity;
import com.uu.microblog.Activities.GC_users;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.PLinksControllerActivity;
import com.uu.microblog.Activities.PerEditActivity;
import com.uu.microblog.Activities.PersonalInfoActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.TopicDetailActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Topic;

import standin.Store;

/** The UU profile jobs, each from the start as a new user would do it. */
@RunWith(RobolectricTestRunner.class)
public class UuProfileTest {

    @Test
    public void ownProfileIsEditedAndAnotherUserIsFollowedAndUnfollowed() throws Exception {
        Store store = Host.startServer().store();
        Store.User bob = Host.newUser(unique("bob"));
        store.post(bob.uid, "first post", "web", "");
        store.post(bob.uid, "second post", "web", "");
        Store.User alice = Host.newUser(unique("alice"));
        // Bob follows alice, giving her one fan, while she follows nobody yet.
        store.follow(bob.uid, alice.uid);
        Activity main = Host.startAndLogin(alice);

        // My own profile: my data, and edit it.
        Activity me = tab(main, Globle.MAIN_TAB_PInfo);
        // Profile data arrive asynchronously; the nick appearing shows they loaded.
        assertTrue(Host.until(() -> alice.nick.equals(text(me, R.id.personal_tv_nicheng))));
        assertEquals(alice.email, text(me, R.id.personal_tv_email));
        assertEquals("(1)", text(me, R.id.personal_tv_fans_num));
        // On one's own profile the follow button is gone.
        assertEquals(View.GONE, me.findViewById(R.id.personal_btn_attention).getVisibility());
        Intent started = click(me, R.id.personal_btn_editor);
        assertEquals(PerEditActivity.class.getName(), started.getComponent().getClassName());
        Activity edit = Host.follow(started);
        // Each editor row shows its current value in a child TextView.
        assertEquals(alice.nick, field(edit, R.id.peredit_rlt_setnickname));
        // A nickname over 12 characters is cut to 12 and not taken until saved again.
        Activity nick = Host.follow(click(edit, R.id.peredit_rlt_setnickname));
        ((TextView) nick.findViewById(R.id.change_et)).setText("Alice in Shanghai");
        // "Alice in Shanghai" has 17 characters: the first save trims the field to 12 and toasts,
        // and the screen stays open.
        assertEquals("昵称不超过12个字符", toastAfter(() -> nick.findViewById(R.id.change_btn_save).performClick()));
        assertFalse(nick.isFinishing());
        assertEquals("Alice in Sha", text(nick, R.id.change_et));
        // The second save, now 12 characters, is accepted and finishes the screen.
        nick.findViewById(R.id.change_btn_save).performClick();
        assertTrue(nick.isFinishing());
        // Host.backAndFront brings the editor back so its row shows the saved nick.
        Host.backAndFront(edit);
        assertEquals("Alice in Sha", field(edit, R.id.peredit_rlt_setnickname));
        change(edit, R.id.peredit_rlt_setname, "Alice Wang");
        change(edit, R.id.peredit_rlt_setadd, "Shanghai");
        change(edit, R.id.peredit_rlt_setbriefIntro, "I post pictures");
        // Saving sends the changes; the editor finishes once that succeeds.
        edit.findViewById(R.id.peredit_btn_save).performClick();
        assertTrue(Host.until(edit::isFinishing));
        // The server updates the same user object the test holds, so alice.name shows the new
        // name.
        assertEquals("Alice Wang", alice.name);
        Host.backAndFront(me);
        // Back on the profile the fields reload; the address is waited for, then the rest checked.
        assertTrue(Host.until(() -> "Shanghai".equals(text(me, R.id.personal_tv_address))));
        assertEquals("Alice in Sha", text(me, R.id.personal_tv_nicheng));
        assertEquals("Alice Wang", text(me, R.id.personal_tv_username));
        assertEquals("I post pictures", text(me, R.id.personal_tv_briefIntro));

        // Another user's profile, found through the square's people search.
        Activity square = tab(main, Globle.MAIN_TAB_PNear);
        ((TextView) square.findViewById(R.id.etSearch)).setText(bob.nick);
        ((RadioGroup) square.findViewById(R.id.rgRadioButton)).check(R.id.rbSosoPeople);
        // Searching with the people option checked opens GC_users.
        Activity people = Host.follow(click(square, R.id.btSearch));
        assertTrue(people instanceof GC_users);
        ListView list = people.findViewById(R.id.listview);
        assertTrue(Host.until(() -> items(list).contains(bob.nick)));
        // The header count is added to bob's item index to get his adapter position.
        Activity him = Host.follow(clickRow(list, list.getHeaderViewsCount() + items(list).indexOf(bob.nick)));
        assertTrue(him instanceof PersonalInfoActivity);
        assertTrue(Host.until(() -> bob.nick.equals(text(him, R.id.personal_tv_nicheng))));
        // The two posts seeded for bob.
        assertEquals("(2)", text(him, R.id.personal_tv_blog_num));
        assertEquals(View.GONE, him.findViewById(R.id.personal_btn_editor).getVisibility());
        assertEquals(View.VISIBLE, him.findViewById(R.id.personal_btn_attention).getVisibility());

        // Follow (he follows me already, so we follow each other), then unfollow.
        assertEquals("成功关注 " + bob.nick, toastAfter(() -> him.findViewById(R.id.personal_btn_attention).performClick()));
        assertTrue(store.isFollowing(alice.uid, bob.uid));
        assertEquals(View.VISIBLE, him.findViewById(R.id.personal_btn_attentioneachother).getVisibility());
        assertEquals(View.GONE, him.findViewById(R.id.personal_btn_attention).getVisibility());
        // Tapping the mutual button unfollows and brings the follow button back.
        assertEquals("成功取消对 " + bob.nick + " 的关注",
                toastAfter(() -> him.findViewById(R.id.personal_btn_attentioneachother).performClick()));
        assertFalse(store.isFollowing(alice.uid, bob.uid));
        assertEquals(View.VISIBLE, him.findViewById(R.id.personal_btn_attention).getVisibility());

        // @TA and a private message open the composer for him.
        Intent at = click(him, R.id.personal_llt_at);
        assertEquals(NewWBActivity.class.getName(), at.getComponent().getClassName());
        assertEquals("@" + bob.nick + " ", at.getStringExtra("starttext"));
        Intent pm = click(him, R.id.personal_llt_sixin);
        assertEquals(6, pm.getIntExtra("type", 0));
        assertEquals(String.valueOf(bob.uid), pm.getStringExtra("idstr"));
    }

    @Test
    public void aUsersStatusesTopicsFollowingsAndFans() throws Exception {
        Store store = Host.startServer().store();
        Store.User bob = Host.newUser(unique("bob")), carol = Host.newUser(unique("carol")), erin = Host.newUser(unique("erin"));
        store.post(bob.uid, "Off to #travel# again", "web", "");
        store.post(carol.uid, "#travel# by train is best", "web", "");
        store.post(bob.uid, "#food# noodles tonight", "web", "");
        // Bob posts three statuses, two with topics; carol's travel post shares one of his topics.
        store.post(bob.uid, "A plain day", "web", "");
        Store.User alice = Host.newUser(unique("alice"));
        store.follow(alice.uid, bob.uid);
        store.follow(bob.uid, carol.uid);
        store.follow(erin.uid, bob.uid);
        Activity main = Host.startAndLogin(alice);
        // Loading "more" plays a sound, which needs its media info registered first.
        sound();

        // From my followings to bob's profile.
        Activity me = tab(main, Globle.MAIN_TAB_PInfo);
        // Alice follows only bob.
        assertTrue(Host.until(() -> "(1)".equals(text(me, R.id.personal_tv_attention_num))));
        Intent mine = click(me, R.id.personal_llt_attention);
        // The intent carries index 2, which the test opens as tag tab3.
        assertEquals(2, mine.getIntExtra("index", -1));
        Activity myFollowings = tab(Host.follow(mine), "tab3");
        assertEquals(List.of(bob.nick), shown(myFollowings));
        // Position 1 because row 0 of the list is a header.
        Activity bobs = Host.follow(clickRow(myFollowings.findViewById(R.id.listview), 1));
        assertTrue(Host.until(() -> bob.nick.equals(text(bobs, R.id.personal_tv_nicheng))));

        // His statuses, newest first; "more" finds no older ones.
        Intent pages = click(bobs, R.id.personal_llt_blog);
        assertEquals(PLinksControllerActivity.class.getName(), pages.getComponent().getClassName());
        Activity group = Host.follow(pages);
        // On another user's pages the fifth tab slot is hidden.
        assertEquals(View.GONE, group.findViewById(R.id.ptab5_llt).getVisibility());
        Activity statuses = tab(group, "tab1");
        assertEquals(List.of("A plain day", "#food# noodles tonight", "Off to #travel# again"), shown(statuses));
        ListView list = statuses.findViewById(R.id.listview);
        int rows = list.getAdapter().getCount();
        // Taps the last position, the "more" row; with nothing older the row goes away, leaving
        // one row fewer and the same three statuses.
        list.performItemClick(null, rows - 1, 0);
        assertTrue(Host.until(() -> list.getAdapter().getCount() == rows - 1));
        assertEquals(3, shown(statuses).size());

        // His topics, and one topic's statuses by everyone.
        Activity topics = tab(group, "tab2");
        // Only topics from bob's posts, food before travel.
        assertEquals(List.of("food", "travel"), shown(topics));
        // Position 2 is travel: header at 0, food at 1.
        Intent detail = clickRow(topics.findViewById(R.id.listview), 2);
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A topic's statuses include other users', carol's newer one first.
        assertEquals(List.of("#travel# by train is best", "Off to #travel# again"), shown(Host.follow(detail)));

        // Whom he follows, and who follows him.
        assertEquals(List.of(carol.nick), shown(tab(group, "tab3")));
        // Fans newest first: erin followed bob after alice did.
        assertEquals(List.of(erin.nick, alice.nick), shown(tab(group, "tab4")));
    }

    @Test
    public void draftsAreSavedReopenedDeletedAndSent() throws Exception {
        Store store = Host.startServer().store();
        Store.User alice = Host.newUser(unique("alice"));
        Activity main = Host.startAndLogin(alice);
        Activity home = tab(main, Globle.MAIN_TAB_Index);
        // The unique nick keeps these texts apart from drafts written elsewhere.
        String tea = "Green #tea# at four " + alice.nick, walk = "Walk by the river " + alice.nick;

        // Cancelling a written post offers to save it; an empty one just closes.
        for (String draft : List.of(tea, walk)) {
            // Each pass writes a text, cancels, and accepts saving it, which toasts and closes the
            // composer.
            Activity compose = compose(main, home);
            ((TextView) compose.findViewById(R.id.newwb_edit_content)).setText(draft);
            compose.findViewById(R.id.newwb_btn_cancel).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否保存信息至草稿箱？", shadowOf(ask).getMessage().toString());
            assertEquals("已保存至草稿箱", toastAfter(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
            assertTrue(compose.isFinishing());
        }
        Activity empty = compose(main, home);
        // An empty composer closes on cancel without a dialog, so the latest dialog is still the
        // one from before.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        empty.findViewById(R.id.newwb_btn_cancel).performClick();
        assertTrue(empty.isFinishing());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        // The drafts list, from More.
        Activity drafts = Host.follow(click(tab(main, Globle.MAIN_TAB_More), R.id.more_lltcaogao));
        // The drafts show in save order, without a header.
        ListView list = drafts.findViewById(R.id.cgx_listview);
        assertTrue(Host.until(() -> drafts(list).equals(List.of(tea, walk))));

        // A long press deletes one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
        // Long-pressing position 1, the walk draft, asks for confirmation; accepting deletes it.
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除草稿吗？", shadowOf(delete).getMessage().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's follow-up before the list is polled.
        Host.idle();
        assertTrue(Host.until(() -> drafts(list).equals(List.of(tea))));

        // A tap reopens it; sending it posts it and takes it off the list.
        Activity reopened = Host.follow(clickRow(list, 0));
        // Position 0 reopens the tea draft in the composer with its text.
        assertEquals(tea, text(reopened, R.id.newwb_edit_content));
        reopened.findViewById(R.id.newwb_btn_send).performClick();
        assertTrue(Host.until(reopened::isFinishing));
        // Sending posts the draft text as alice's newest status.
        assertEquals(tea, store.statusesOf(alice.uid).get(0).message());
        Host.backAndFront(drafts);
        // Back in front, the sent draft has left the list.
        assertTrue(Host.until(() -> drafts(list).isEmpty()));
    }

    // ------------------------------------------------------------------ steps

    static String unique(String name) {
        // Example: a nanoTime of 123456789000 is 123456789 microseconds, and % 100000 leaves
        // 56789, so "bob56789".
        return name + (System.nanoTime() / 1000 % 100000);
    }

    /** The home tab's post button opens the composer (through the main screen). */
    static Activity compose(Activity main, Activity home) throws Exception {
        return Host.follow(Host.tap(home.findViewById(R.id.index_btn_fabiao)));
    }

    /** The drafts a drafts list shows. */
    static List<String> drafts(ListView list) {
        List<String> out = new ArrayList<>();
        // No header here: every adapter position is a draft, read from its cg_content text; a null
        // adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cg_content)).getText().toString());
        }
        return out;
    }

    /** Starts a tab of the main screen (index per Globle.MAIN_TAB_*) as its TabHost would. */
    static Activity tab(Activity main, int index) throws Exception {
        // Globle index 0 becomes tag "tab1", index 2 becomes "tab3".
        return tab(main, "tab" + (index + 1));
    }

    /** Starts the tab of a tab screen as its TabHost would. */
    static Activity tab(Activity group, String tag) throws Exception {
        return Host.tab(group, tag);
    }

    /** The items a list shows, as text (statuses, users, topics), once it shows some (not just its header and "more" rows). */
    static List<String> shown(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.listview);
        // The outcome of Host.until is not checked; after the wait the current items are returned
        // even if empty.
        Host.until(() -> !items(list).isEmpty());
        return items(list);
    }

    static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header views; a getItem that throws marks the "more" row, which is
        // skipped while the loop goes on, and items of other types are left out.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException e) {
                continue; // the "more" row
            }
            // Statuses give their text, users their name, topics their hot_words.
            if (item instanceof SinaStatuses) {
                out.add(((SinaStatuses) item).text);
            } else if (item instanceof SinaUser) {
                out.add(((SinaUser) item).name);
            } else if (item instanceof Topic) {
                out.add(((Topic) item).hot_words);
            }
        }
        return out;
    }

    /** Globle.soundplay plays R.raw.load on "more": the host tells its MediaPlayer what that sound is. */
    static void sound() {
        // Registers a 300 ms duration and no preparation delay for the load sound's resource URI;
        // without it the shadow player rejects that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.load), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text shown in a row of the profile editor. */
    static String field(Activity edit, int row) {
        // Looks up the tv child inside the row view with the given id.
        return ((TextView) edit.findViewById(row).findViewById(R.id.tv)).getText().toString();
    }

    /** Changes one row of the profile editor through its text screen. */
    static void change(Activity edit, int row, String value) throws Exception {
        // Each row opens ChangeTextActivity; save finishes it, and Host.backAndFront brings the
        // editor back showing the value.
        Activity change = Host.follow(click(edit, row));
        assertTrue(change instanceof ChangeTextActivity);
        ((TextView) change.findViewById(R.id.change_et)).setText(value);
        change.findViewById(R.id.change_btn_save).performClick();
        assertTrue(change.isFinishing());
        Host.backAndFront(edit);
        assertEquals(value, field(edit, row));
    }

    static Intent click(Activity a, int id) throws Exception {
        return Host.tap(a.findViewById(id));
    }

    /** Taps a row of a list (position counts the list's header) and returns the activity it starts. */
    static Intent clickRow(ListView list, int position) throws Exception {
        return Host.tapRow(list, position);
    }

    static String toastAfter(Runnable action) throws Exception {
        // Counting shown toasts, rather than reading the latest text, tells a new toast from an
        // older one with the same text.
        int before = ShadowToast.shownToastCount();
        action.run();
        // Waits for the count to grow; the latest toast's text is returned either way.
        Host.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
