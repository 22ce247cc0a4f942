/*
 * The More tab: each row opens a screen or starts an action, matched by view identity in onClick.
 * Logout clears the saved login and the user fields in the application, then returns to the login
 * screen through the activity stack. The back key, which MainControllerActivity forwards to the
 * current tab, asks whether to leave the whole program.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.utils.ManageActivity;

/**
 * 更多：草稿箱、意见反馈、评分、帮助、关于、注销
 */
public class MoreActivity extends ManageActivity implements View.OnClickListener {

    View lltCaogao;
    View lltYijian;
    View lltPingfen;
    View lltHelp;
    View lltAbout;
    View lltOutlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmore);

        lltCaogao = findViewById(R.id.more_lltcaogao);
        lltYijian = findViewById(R.id.more_llt_yijian);
        lltPingfen = findViewById(R.id.more_llt_pingfen);
        lltHelp = findViewById(R.id.more_llt_help);
        lltAbout = findViewById(R.id.more_llt_about);
        lltOutlogin = findViewById(R.id.more_llt_outlogin);

        lltCaogao.setOnClickListener(this);
        lltYijian.setOnClickListener(this);
        lltPingfen.setOnClickListener(this);
        lltHelp.setOnClickListener(this);
        lltAbout.setOnClickListener(this);
        lltOutlogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference against the fields found in onCreate, so a new row needs
        // both a field and a branch.
        if (v == lltCaogao) {
            startActivity(new Intent(this, CGXActivity.class));
        } else if (v == lltYijian) {
            Intent intent = new Intent(this, NewWBActivity.class);
            // The composer opens in feedback mode with the topic text already filled in.
            intent.putExtra("type", Globle.WBSENT_YIJIAN);
            intent.putExtra("starttext", "#UU微博通意见反馈#");
            startActivity(intent);
        } else if (v == lltPingfen) {
            try {
                // The store link targets this app's own package; a device without a store app
                // throws ActivityNotFoundException, which is shown as a toast.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                showToast("没有找到电子市场");
            }
        } else if (v == lltHelp) {
            startActivity(new Intent(this, HelpACT.class));
        } else if (v == lltAbout) {
            startActivity(new Intent(this, AboutACT.class));
        } else if (v == lltOutlogin) {
            // 删除保存的登录信息，回到登录界面
            UUManager.loginout(this);
            // The application keeps the user's id and bound weibos; the next login may be another user.
            mApp.setUid(null);
            mApp.setWeiboJoins(null);
            mApp.setWeiboNoJoins(null);
            // Called last, after the application fields are cleared, because it closes the tab
            // screens.
            ActivityStackControlUtil.backLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
                    .setTitle("友情提示").setMessage("确定退出微博吗？")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // finishProgram closes every activity in the stack, the main screen
                            // included.
                            ActivityStackControlUtil.finishProgram();
                        }
                    }).setNegativeButton("No", null).create().show();
            // Returning true keeps the back press from also finishing this tab.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
