/*
 * Full-screen viewer that downloads one picture from the "url" extra in the background and shows
 * it. A tap on the picture, the cancel button or the touch area finishes the screen. onCreate
 * starts SearchBGAsync with this activity as its callback, newSearch loads the bitmap into the
 * field, and searchSuccessful puts it on the view.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.SearchBGAsync;

/**
 * 大图：extra "url"，后台下载后显示，点击图片或取消按钮关闭
 */
public class BigImageActivity extends Activity implements SearchBGAsyncInterface {

    ImageView imgview;
    String url;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mid_img);

        url = getIntent().getStringExtra("url");
        imgview = (ImageView) findViewById(R.id.mid_img_imgview);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        imgview.setOnClickListener(close);
        // 布局中可能没有这两个控件
        View cancel = findViewById(R.id.mid_img_btn_cancel);
        if (cancel != null)
            cancel.setOnClickListener(close);
        View touch = findViewById(R.id.mid_img_touchreciver);
        if (touch != null)
            touch.setOnClickListener(close);

        // A missing or empty url ends the screen before any download starts.
        if (url == null || "".equals(url)) {
            Toast.makeText(this, "没有大图", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new SearchBGAsync(this, this, true).execute();
    }

    @Override
    public boolean newSearch() {
        // The bitmap is kept in a field so searchSuccessful can show it; the search counts as
        // successful only when the image is non-null.
        bitmap = Globle.loadImageFromUrl(url);
        return bitmap != null;
    }

    @Override
    public void searchSuccessful() {
        // The user may already have tapped to close while the download was running.
        if (!isFinishing())
            imgview.setImageBitmap(bitmap);
    }
}
