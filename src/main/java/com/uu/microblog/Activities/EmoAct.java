/*
 * Grid picker over the application's emoticon list. The adapter shows each entry's drawable, and a
 * tap returns that entry's name to the caller and closes the screen. The result is sent as the
 * result code ResultId, not RESULT_OK, so the caller must compare the result code against that
 * value.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.uu.microblog.Models.Emo;
import com.uu.microblog.utils.ManageActivity;

import java.util.List;

/**
 * 表情选择：点击一个表情，以ResultId返回其名称（extra "emo"）
 */
public class EmoAct extends ManageActivity {

    public static int ResultId = 3847561;

    GridView gridView;
    List<Emo> emoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emo);

        // The same list backs both the adapter and the click handler, so a given position means
        // the same entry in each.
        emoList = mApp.getEmoList();
        gridView = (GridView) findViewById(R.id.emogrid);
        gridView.setAdapter(new EmoAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("emo", emoList.get(position).name);
                setResult(ResultId, intent);
                finish();
            }
        });
    }

    class EmoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emoList.size();
        }

        @Override
        public Object getItem(int position) {
            return emoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img;
            // A recycled view is reused only when it is an ImageView, and only new views get the
            // scale type and padding.
            if (convertView instanceof ImageView) {
                img = (ImageView) convertView;
            } else {
                img = new ImageView(EmoAct.this);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Padding is 6 dp converted to pixels: at a density of 2.0 this gives 12 px,
                // truncated to int.
                int pad = (int) (6 * getResources().getDisplayMetrics().density);
                img.setPadding(pad, pad, pad, pad);
            }
            img.setImageResource(emoList.get(position).emoResouceId);
            return img;
        }
    }
}
