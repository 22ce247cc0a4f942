/*
 * Shows a title-less pop-up whose four action buttons are looked up from the wbmore layout;
 * callers attach their own click handlers once the dialog has been created.
 */
package com.uu.microblog.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.weibo.android.R;

public class WBMoreDialog extends Dialog {
    /**
     * These stay null until onCreate has run, so listeners can only be set after show() has
     * created the dialog.
     */
    public Button btn_toOther, btn_toMail, btn_toMessage, btn_delete;
    Context context;

    public WBMoreDialog(Context context) {
        super(context);
        this.context = context;
        // Called in the constructor because a window feature must be requested before onCreate
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbmore);
        btn_toOther = (Button) findViewById(R.id.wbmore_fx_toother);
        btn_toMail = (Button) findViewById(R.id.wbmore_fx_email);
        btn_toMessage = (Button) findViewById(R.id.wbmore_fx_message);
        btn_delete = (Button) findViewById(R.id.wbmore_delete);
    }
}
