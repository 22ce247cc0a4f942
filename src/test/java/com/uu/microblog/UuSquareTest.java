/*
 * Drives the app's square tab through Robolectric against a test server whose Store the tests seed
 * directly, then checks what each screen lists and which activity each tap starts. Both tests make
 * users with a per-run suffix, log a fresh user in, switch to the square tab and open its entries
 * by their labels through entry(). mine() then cuts each shown list down to this run's items, so
 * older data in the shared store does not upset the expected orders. The second test also places
 * users on the map, and it must call embeddable() before the map is opened, since the nearby
 * screen embeds the map activity.
 */
package com.uu.microblog;

import static com.uu.microblog.UuProfileTest.click;
import static com.uu.microblog.UuProfileTest.clickRow;
import static com.uu.microblog.UuProfileTest.shown;
import static com.uu.microblog.UuProfileTest.tab;
import static com.uu.microblog.UuProfileTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.uu.microblog.Activities.GC_Topic;
import com.uu.microblog.Activities.GC_users;
import com.uu.microblog.Activities.GC_weibo;
import com.uu.microblog.Activities.GoogleMapActivity;
import com.uu.microblog.Activities.NearbyActivity;
import com.uu.microblog.Activities.PersonalInfoActivity;
import com.uu.microblog.Activities.R;
import com.uu.microblog.Activities.TopicDetailActivity;
import com.uu.microblog.Activities.WBDetailActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;

import standin.Store;

/** The UU square jobs, each from the start as a new user would do it. */
@RunWith(RobolectricTestRunner.class)
public class UuSquareTest {

    @Test
    public void hotListsTopicsPeopleAndSearches() throws Exception {
        Store store = Host.startServer().store();
        // Microseconds mod 100000, so 0 to 99999: a nanoTime of 1234567890123 gives 1234567890 and
        // then 67890. The suffix keeps this run's nicks, tags and words apart from what earlier
        // runs left in the store.
        String u = String.valueOf(System.nanoTime() / 1000 % 100000);
        Store.User bob = Host.newUser("bob" + u), carol = Host.newUser("carol" + u), shop = Host.newUser("shop" + u);
        // Only bob is verified and only shop is an enterprise, which is why the expert and
        // enterprise lists below each hold exactly one of the three.
        store.setVerified(bob.uid, "photographer");
        store.setEnterprise(shop.uid, true);
        String walk = "Spring walk #spring" + u + "#", lunch = "Lunch #lunch" + u + "# at the zebra" + u + " cafe",
                again = "#spring" + u + "# again", open = "zebra" + u + " shop opens today";
        // walk gets two reposts and lunch none, so the hot-repost list holds walk alone. lunch
        // then gets three comments against walk's one, which orders the hot-comment list lunch
        // before walk.
        long s1 = store.post(bob.uid, walk, "web", "").id();
        store.repost(carol.uid, s1, "nice", "web");
        store.repost(shop.uid, s1, "lovely", "web");
        long s2 = store.post(carol.uid, lunch, "web", "").id();
        for (Store.User c : List.of(bob, shop, carol)) {
            store.comment(c.uid, s2, 0, "yum", "web");
        }
        store.comment(carol.uid, s1, 0, "where?", "web");
        // These two are posted last, so they lead the random list: the order expected there is the
        // reverse of the order of posting.
        store.post(carol.uid, again, "web", "");
        store.post(shop.uid, open, "web", "");
        Activity square = tab(Host.startAndLogin(Host.newUser("alice" + u + "x")), Globle.MAIN_TAB_PNear);

        Activity reposts = Host.follow(entry(square, "热门转发"));
        assertTrue(reposts instanceof GC_weibo);
        assertEquals(List.of(walk), mine(shown(reposts), walk, lunch, again, open));
        assertEquals(List.of(lunch, walk), mine(shown(Host.follow(entry(square, "热门评论"))), walk, lunch, again, open));
        Activity random = Host.follow(entry(square, "随便看看"));
        assertEquals(List.of(open, again, lunch, walk), mine(shown(random), walk, lunch, again, open));
        // Position 1 is the first shown row, the same offset of one that the topic row below adds
        // to its index.
        assertEquals(WBDetailActivity.class.getName(), clickRow(random.findViewById(R.id.listview), 1).getComponent().getClassName());

        Activity topics = Host.follow(entry(square, "热门话题"));
        assertTrue(topics instanceof GC_Topic);
        List<String> hot = shown(topics);
        // spring is tagged in two statuses (walk and again) and lunch in one, so spring ranks
        // first.
        assertEquals(List.of("spring" + u, "lunch" + u), mine(hot, "spring" + u, "lunch" + u));
        Intent detail = clickRow(topics.findViewById(R.id.listview), hot.indexOf("spring" + u) + 1);
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The topic page holds only the statuses with that tag, newest first.
        assertEquals(List.of(again, walk), shown(Host.follow(detail)));

        Activity famous = Host.follow(entry(square, "专家推荐"));
        assertTrue(famous instanceof GC_users);
        assertEquals(List.of(bob.nick), mine(shown(famous), bob.nick, carol.nick, shop.nick));
        assertEquals(List.of(shop.nick), mine(shown(Host.follow(entry(square, "知名企业"))), bob.nick, carol.nick, shop.nick));

        // Searching: an empty keyword first, then statuses and people.
        assertEquals(square.getString(R.string.keyword_notnull), toastAfter(() -> square.findViewById(R.id.btSearch).performClick()));
        ((TextView) square.findViewById(R.id.etSearch)).setText("zebra" + u);
        Intent search = click(square, R.id.btSearch);
        assertEquals("搜索微博", search.getStringExtra("title"));
        // Only open and lunch contain the keyword, and open, posted later, is listed first.
        assertEquals(List.of(open, lunch), shown(Host.follow(search)));
        ((TextView) square.findViewById(R.id.etSearch)).setText(u);
        ((RadioGroup) square.findViewById(R.id.rgRadioButton)).check(R.id.rbSosoPeople);
        // The bare suffix is in every nick this test made, alice's too; mine() keeps only the
        // three seeded users, in the order shown.
        Activity people = Host.follow(click(square, R.id.btSearch));
        assertTrue(people instanceof GC_users);
        assertEquals(List.of(bob.nick, carol.nick, shop.nick), mine(shown(people), bob.nick, carol.nick, shop.nick));
        // Coming back to the square leaves one watcher on the search box.
        Host.backAndFront(square);
        // A second watcher here would mean that the square adds one each time it comes back to the
        // front.
        assertEquals(1, shadowOf((TextView) square.findViewById(R.id.etSearch)).getWatchers().size());
    }

    @Test
    public void nearbyPeopleAsListGridAndMap() throws Exception {
        Store store = Host.startServer().store();
        String u = String.valueOf(System.nanoTime() / 1000 % 100000);
        Store.User bob = Host.newUser("bob" + u), carol = Host.newUser("carol" + u), dave = Host.newUser("dave" + u);
        double[] here = Host.freshPlace();
        // A degree of latitude is about 111 km. bob is about 0.2 km north and at most 1.1 km east;
        // carol is about 2.2 km north and at most 2.2 km west, so both are inside 10 km. dave,
        // 6.19 degrees north, is some 690 km off and must not be listed.
        store.setLocation(bob.uid, here[0] + 0.0020, here[1] + 0.0100);
        store.setLocation(carol.uid, here[0] + 0.0200, here[1] - 0.0200);
        store.setLocation(dave.uid, here[0] + 6.1900, here[1] + 18.7700);
        // Only bob gets a picture and carol has none, which the grid's cell-reuse check relies on.
        bob.avatarBig = store.putPicture("bob.png", null, java.nio.file.Files.readAllBytes(Host.picture("bob.png", 0xffff0000).toPath()));
        Store.User alice = Host.newUser("alice" + u);
        Activity square = tab(Host.startAndLogin(alice), Globle.MAIN_TAB_PNear);

        // No location yet: the screen says so.
        Intent open = entry(square, "附近的人");
        assertEquals(NearbyActivity.class.getName(), open.getComponent().getClassName());
        // The lambda cannot throw the checked exception of follow, so it is rethrown as an
        // AssertionError and the test still fails on it.
        assertEquals("对不起，未能获得您的地理位置信息", toastAfter(() -> {
            try {
                Host.follow(open).findViewById(R.id.btn_cancel).performClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));

        // With a fix (reported to the server), the people within 10 km, nearest first.
        Host.locate(here[0], here[1]);
        // The location fix reaches the server asynchronously, so the test waits until the store
        // records alice's latitude before it asks for the list.
        assertTrue(Host.until(() -> alice.lat != null));
        NearbyActivity nearby = (NearbyActivity) Host.follow(entry(square, "附近的人"));
        List<String> names = List.of(bob.nick, carol.nick, dave.nick);
        assertEquals(List.of(bob.nick, carol.nick), mine(shown(nearby), names.toArray(new String[0])));

        // As a grid: a cell opens that person's profile.
        nearby.findViewById(R.id.grid).performClick();
        GridView grid = nearby.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, nearby.findViewById(R.id.listview).getVisibility());
        // Cells follow the adapter's order, so carol's position is found by scanning the items by
        // name instead of being assumed.
        int cell = 0;
        while (!((SinaUser) grid.getAdapter().getItem(cell)).name.equals(carol.nick)) {
            cell++;
        }
        int carolsCell = cell;
        Intent profile = Host.starts(() -> grid.performItemClick(grid.getAdapter().getView(carolsCell, null, grid), carolsCell, carolsCell));
        assertEquals(String.valueOf(carol.uid), profile.getStringExtra("uid"));
        assertTrue(((TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.text)).getText().toString().endsWith(" km"));
        // A cell that showed bob's picture, reused for carol (none of her own), keeps none of bob's.
        int bobsCell = 0;
        while (!((SinaUser) grid.getAdapter().getItem(bobsCell)).name.equals(bob.nick)) {
            bobsCell++;
        }
        // A null convertView makes the adapter build a new cell. Its icon loads bob's picture
        // asynchronously, hence the wait before the cell is reused.
        View reused = grid.getAdapter().getView(bobsCell, null, grid);
        ImageView icon = reused.findViewById(R.id.icon);
        assertTrue(Host.until(() -> icon.getDrawable() != null));
        grid.getAdapter().getView(carolsCell, reused, grid);
        assertEquals(null, icon.getDrawable());

        // As a map: one pin per person; a pin shows who it is, and that opens the profile.
        embeddable();
        nearby.findViewById(R.id.btnMap).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.llMap).getVisibility());
        Activity map = nearby.getLocalActivityManager().getActivity("Map");
        assertTrue(map instanceof GoogleMapActivity);
        ViewGroup mapView = map.findViewById(R.id.gMap);
        List<View> pins = new ArrayList<>();
        // Pins are the map's children that hold a friend_icon view; the other children are left
        // out.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).findViewById(R.id.friend_icon) != null) {
                pins.add(mapView.getChildAt(i));
            }
        }
        assertEquals(2, pins.size());
        // Pins sit where the people are: carol is north-west of bob.
        mapView.requestLayout();
        Host.idle();
        // Pin 0 is taken to be bob and pin 1 carol. Carol is 0.018 degrees further north and 0.03
        // further west. In MapView a larger latitude gives a smaller y and a smaller longitude a
        // smaller x, so both her top and her left are smaller.
        assertTrue(pins.get(1).getTop() < pins.get(0).getTop() && pins.get(1).getLeft() < pins.get(0).getLeft());
        View popup = null;
        // The pins are clicked in turn until a visible popup names bob. All map children are
        // searched after each click.
        for (View pin : pins) {
            pin.performClick();
            for (int i = 0; i < mapView.getChildCount(); i++) {
                View c = mapView.getChildAt(i);
                if (c.findViewById(R.id.tv_nickname) != null && c.getVisibility() == View.VISIBLE
                        && bob.nick.equals(((TextView) c.findViewById(R.id.tv_nickname)).getText().toString())) {
                    popup = c;
                }
            }
            if (popup != null) {
                break;
            }
        }
        assertTrue("no pin shows " + bob.nick, popup != null);
        Intent his = Host.tap(popup);
        assertEquals(PersonalInfoActivity.class.getName(), his.getComponent().getClassName());
        Activity hisProfile = Host.follow(his);
        // The nick arrives from the server later, so the check polls for it.
        assertTrue(Host.until(() -> bob.nick.equals(((TextView) hisProfile.findViewById(R.id.personal_tv_nicheng)).getText().toString())));
    }

    // ------------------------------------------------------------------ steps

    /**
     * Lets an ActivityGroup embed an activity (LocalActivityManager.startActivity), as Android does: Robolectric's
     * ActivityThread has no system context, which launching an activity through it reads.
     */
    static void embeddable() {
        Object thread = RuntimeEnvironment.getActivityThread();
        Context system = RuntimeEnvironment.getApplication().getBaseContext();
        ReflectionHelpers.setField(thread, "mSystemContext", system);
        // The launch asks the package manager for the SDK sandbox's package, which Robolectric's does not answer: none.
        Object pm = system.getPackageManager();
        // The proxy forwards every other call to the package manager's original binder, so only
        // that one query changes.
        IPackageManager real = ReflectionHelpers.getField(pm, "mPM");
        ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
                (proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName") ? null : invoke(method, real, args)));
    }

    /**
     * Rethrowing the cause gives the proxy's caller the exception the binder itself threw, not the
     * reflection wrapper.
     */
    static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Taps the square's entry with that name; returns what it starts. */
    static Intent entry(Activity square, String name) throws Exception {
        // The nine entry slots are searched in order. A slot without a gcitem_name is skipped, and
        // the first label equal to name has its gcitem_btn tapped. If nothing matches, the test
        // fails with the name in the message.
        for (int slot : new int[] { R.id.guangchang_llt0, R.id.guangchang_llt1, R.id.guangchang_llt2, R.id.guangchang_llt3,
                R.id.guangchang_llt4, R.id.guangchang_llt5, R.id.guangchang_llt6, R.id.guangchang_llt7, R.id.guangchang_llt8 }) {
            ViewGroup item = square.findViewById(slot);
            View label = item.findViewById(R.id.gcitem_name);
            if (label != null && name.equals(((TextView) label).getText().toString())) {
                return Host.tap(item.findViewById(R.id.gcitem_btn));
            }
        }
        throw new AssertionError("no square entry " + name);
    }

    /** Those of the shown items that are among these (the store holds other tests' data too), in shown order. */
    static List<String> mine(List<String> shown, String... these) {
        // Filtering keeps the shown order. Items outside these, or an empty shown list, simply
        // drop out, and a duplicate shown item stays twice.
        return shown.stream().filter(List.of(these)::contains).toList();
    }
}
