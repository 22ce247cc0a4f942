/*
 * Hosts the five tab activities in a TabHost driven by custom bottom buttons, and keeps the unread
 * badges current. onCreate builds the tabs and buttons, registers both receivers and starts a
 * background tip fetch. newSearch fetches the counts for the current weibo type; searchSuccessful
 * stores them in the application, applies them to the message and personal-info badges, and
 * broadcasts so the tabs can refresh. The static flag lets other screens request a return to the
 * home tab on the next onResume.
 */
package com.uu.microblog.Activities;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.BroadcastAction;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.Tip;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.CheckSyncListerner;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.microblog.xmlCellModels.TBItem;

/**
 * 主界面：五个tab（首页、消息、我的信息、广场、更多），底部TBItem按钮切换。
 * 接收gotoFabu（发微博）和Tip（切换微博后重新取提醒）广播；取得提醒数后设置tab角标，
 * 并发出MessageTip、PMTIP广播。
 */
public class MainControllerActivity extends ActivityGroup implements SearchBGAsyncInterface {

    /**
     * ActivityStackControlUtil.backIndex置1，onResume时回到首页并清零。
     */
    public static int flag = 0;

    /**
     * Set up with the local activity manager, so each tab's content is an activity started inside
     * this group.
     */
    private TabHost myTabhost;
    CrashApplication mApp;
    /**
     * One button per tab, in the same order as the tabs added in initTabHost; an index means the
     * same tab in both.
     */
    TBItem[] tbis = new TBItem[5];

    FabuReceiver fabuRec;
    TipReceiver tipRec;

    // 后台线程取得的提醒
    Tip newTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottomtab);
        mApp = (CrashApplication) getApplication();
        // 先加入栈，tab中的activity排在它后面，backLogin/finishProgram能关闭主界面
        ActivityStackControlUtil.add(this);

        initTabHost();
        initLLT();

        fabuRec = new FabuReceiver();
        registerReceiver(fabuRec, new IntentFilter(BroadcastAction.gotoFabu));
        tipRec = new TipReceiver();
        registerReceiver(tipRec, new IntentFilter(BroadcastAction.Tip));

        getTip();
    }

    void initTabHost() {
        myTabhost = (TabHost) findViewById(R.id.tabhost);
        // The TabHost must receive the LocalActivityManager before any tab with intent content is
        // added, or it cannot start those activities.
        myTabhost.setup(getLocalActivityManager());

        addTab("tab1", "首页", R.drawable.index_index_press,
                new Intent(this, Index2Activity.class));
        addTab("tab2", "消息", R.drawable.index_message_press,
                new Intent(this, MessageActivity.class));
        Intent pIntent = new Intent(this, PersonalInfoActivity.class);
        pIntent.putExtra("self", true);
        addTab("tab3", "我的信息", R.drawable.index_pmessage_press, pIntent);
        addTab("tab4", "广场", R.drawable.index_nearby_press,
                new Intent(this, GCActivity.class));
        addTab("tab5", "更多", R.drawable.index_mor_press,
                new Intent(this, MoreActivity.class));

        // The start tab and the initially checked button both come from Globle.MAIN_TAB_Index,
        // which keeps them in step.
        myTabhost.setCurrentTab(Globle.MAIN_TAB_Index);
    }

    void addTab(String tag, String name, int drawable, Intent intent) {
        myTabhost.addTab(myTabhost.newTabSpec(tag)
                .setIndicator(name, getResources().getDrawable(drawable))
                .setContent(intent));
    }

    void initLLT() {
        // The five arrays are parallel: entry i of each one describes button i and tab i.
        int[] lltIds = { R.id.tab1_llt, R.id.tab2_llt, R.id.tab3_llt,
                R.id.tab4_llt, R.id.tab5_llt };
        int[] checks = { R.drawable.index_index_press,
                R.drawable.index_message_press,
                R.drawable.index_pmessage_press, R.drawable.index_nearby_press,
                R.drawable.index_mor_press };
        int[] unchecks = { R.drawable.index_index, R.drawable.index_message,
                R.drawable.index_pmessage, R.drawable.index_nearby_normal,
                R.drawable.index_more };
        String[] names = { "首页", "消息", "我的信息", "广场", "更多" };

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        for (int i = 0; i < 5; i++) {
            // Copied into a final local so that each listener switches to its own tab.
            final int index = i;
            tbis[i] = new TBItem(this, checks[i], unchecks[i], names[i], 0,
                    i == Globle.MAIN_TAB_Index, new CheckSyncListerner() {
                        @Override
                        public void checkClick() {
                            allFalse();
                            Log.d("all", "main tab index is " + index);
                            myTabhost.setCurrentTab(index);
                        }
                    });
            LinearLayout llt = (LinearLayout) findViewById(lltIds[i]);
            // Each button's view fills the matching container from the layout.
            llt.addView(tbis[i].llt, lp);
        }
    }

    /**
     * 清除所有按钮的选中状态
     */
    void allFalse() {
        for (TBItem t : tbis) {
            t.ischecked = false;
            t.onclick();
        }
    }

    /**
     * 切换到指定tab，按钮状态一起改变
     */
    public void switchTab(int index) {
        allFalse();
        // After every button is cleared, only the target is set checked again.
        tbis[index].ischecked = true;
        tbis[index].onclick();
        myTabhost.setCurrentTab(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flag == 1) {
            // Reset before switching, so a later resume does not switch again.
            flag = 0;
            switchTab(Globle.MAIN_TAB_Index);
        }
    }

    /**
     * 返回键交给当前tab，由它询问是否退出（tab里没有获得焦点的view时也能收到）
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The tab's own handling decides what happens; MoreActivity, for instance, answers
            // with an exit dialog.
            return getCurrentActivity().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate and must be unregistered here, or they would
        // keep this activity alive after it is destroyed.
        unregisterReceiver(fabuRec);
        unregisterReceiver(tipRec);
        ActivityStackControlUtil.remove(this);
        super.onDestroy();
    }

    /**
     * 后台获取提醒数
     */
    void getTip() {
        new SearchBGAsync(this, this, false).execute();
    }

    @Override
    public boolean newSearch() {
        try {
            // The tip source depends on the weibo type chosen at login; an exception reports
            // failure instead of ending the background task.
            switch (mApp.getCURRECT_WBTYPE()) {
            case Globle.WEIBO_TYPE_UU:
                newTip = UUManager.getTip(this, UUManager.getTip(this));
                break;
            case Globle.WEIBO_TYPE_SINA:
                newTip = WBSinaManager.getTip(this, mApp.getSinaid());
                break;
            default:
                // 其他微博没有提醒接口
                newTip = null;
                break;
            }
            // Returns true even when newTip is null; searchSuccessful then treats that as zero
            // unread.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void searchSuccessful() {
        mApp.setTip(newTip);
        int msgNum = 0;
        int fansNum = 0;
        if (newTip != null) {
            // Mentions, comments and direct messages share the message badge, so 2 + 3 + 1 gives
            // 6; followers go to the personal-info badge.
            msgNum = newTip.getAtme() + newTip.getCmt() + newTip.getDm();
            fansNum = newTip.getFollower();
        }
        tbis[Globle.MAIN_TAB_Message].tipnum = msgNum;
        tbis[Globle.MAIN_TAB_Message].resetTip();
        tbis[Globle.MAIN_TAB_PInfo].tipnum = fansNum;
        tbis[Globle.MAIN_TAB_PInfo].resetTip();

        // mApp already holds the new tip when these broadcasts go out, so a receiver can read the
        // counts from there.
        sendBroadcast(new Intent(BroadcastAction.MessageTip));
        sendBroadcast(new Intent(BroadcastAction.PMTIP));
    }

    /**
     * 首页的发微博按钮
     */
    class FabuReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.gotoFabu.equals(intent.getAction())) {
                startActivity(new Intent(MainControllerActivity.this,
                        NewWBActivity.class));
            }
        }
    }

    /**
     * 切换了当前微博，重新获取提醒
     */
    class TipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.Tip.equals(intent.getAction())) {
                // Every matching broadcast starts a new fetch, and nothing cancels a fetch that is
                // already running.
                getTip();
            }
        }
    }
}
