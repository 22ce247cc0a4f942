package com.uu.microblog.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uu.microblog.Activities.R;
import com.uu.microblog.Data.ActivityStackControlUtil;

/**
 * Base activity of the screens with a title bar. It keeps ManageActivity's stack registration
 * and field mApp. When the content holds the bar of cellview_top (btn_cancel, tv_title,
 * btn_index), an empty tv_title shows the "title" (or "name") extra, and a button the screen
 * left without a listener goes back (btn_cancel) or to the main tabs (btn_index).
 */
public class TitleAct extends ManageActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View tv = findViewById(R.id.tv_title);
        if (tv instanceof TextView && ((TextView) tv).length() == 0 && getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = getIntent().getStringExtra("name");
            }
            if (title != null) {
                ((TextView) tv).setText(title);
            }
        }
        View cancel = findViewById(R.id.btn_cancel);
        if (cancel != null && !cancel.hasOnClickListeners()) {
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        View index = findViewById(R.id.btn_index);
        if (index != null && !index.hasOnClickListeners()) {
            index.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityStackControlUtil.backIndex();
                }
            });
        }
    }

}
