/*
 * Help screen that pages through five help images in a gallery above a row of five indicator dots.
 * initXML builds the dots and the adapter and marks dot 0. While the activity is resumed, a
 * Runnable polls the gallery's visible range every 100 ms and highlights the matching dot. It is
 * posted in onResume and removed in onPause and onDestroy, so polling stops whenever the screen is
 * not in front.
 */
package com.uu.microblog.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uu.microblog.utils.GuiderGallery;
import com.uu.microblog.utils.TitleAct;

import java.util.ArrayList;
import java.util.List;

public class HelpACT extends TitleAct {

	GuiderGallery gall;
	// 指示图标
	List<ImageView> tubiaoList;
	int curImage;
	int noImage;
	Handler handler = new Handler();
	/**
	 * Reschedules itself every 100 ms until onPause or onDestroy removes it. onResume posts it.
	 */
	Runnable updateTubiao = new Runnable() {
		public void run() {
			// 动态选择要显示帮助图标的帮助图片的起始位置，确保显示（屏幕中间的帮助）
			System.out.println("resettubiao");
			int clickItem;
			// With three or more items visible, the middle one (first+1) is chosen; e.g. first 1,
			// last 3 gives 2, while first 3, last 4 gives 4 and first 0, last 1 gives 0.
			if (gall.getLastVisiblePosition() - gall.getFirstVisiblePosition() > 1) {
				clickItem = gall.getFirstVisiblePosition() + 1;
			} else {
				if (gall.getLastVisiblePosition() > 2) {
					clickItem = gall.getLastVisiblePosition();
				} else {
					clickItem = gall.getFirstVisiblePosition();
				}
			}
			resetTuBiao(clickItem);

			// Reposts itself, forming the 100 ms polling loop that only removeCallbacks ends.
			handler.postDelayed(updateTubiao, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initXML();
	}

	protected void onResume() {
		super.onResume();
		handler.post(updateTubiao);
	}

	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(updateTubiao);
	}

	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(updateTubiao);
	}

	void initXML() {
		gall = (GuiderGallery) findViewById(R.id.helpGallery);
		LinearLayout llt = (LinearLayout) findViewById(R.id.help_llt_yuandian);

		// 添加图标也可以修改
		curImage = R.drawable.point01;
		noImage = R.drawable.point;
		tubiaoList = new ArrayList<ImageView>();
		// Five dots, one per image in ImageAdapter; each sits in an 18×35 px centred cell.
		for (int i = 0; i < 5; i++) {
			ImageView img = new ImageView(this);
			LinearLayout lt = new LinearLayout(this);
			lt.setLayoutParams(new ViewGroup.LayoutParams(18, 35));
			lt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lt.addView(img);
			llt.addView(lt);
			tubiaoList.add(img);
		}
		gall.setAdapter(new ImageAdapter(this));
		gall.setSelection(0);
		resetTuBiao(0);
	}

	public class ImageAdapter extends BaseAdapter {
		private int[] imageArray = { R.drawable.h1, R.drawable.h2, R.drawable.h3, R.drawable.h4, R.drawable.h5, };

		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return imageArray.length;
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Builds a new ImageView on each call rather than reusing convertView, stretching the help
		 * image to fill the item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = new ImageView(context);
			int id = imageArray[position];
			view.setBackgroundResource(id);
			view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			return view;
		}

	}

	public void resetTuBiao(int cur) {
		// Exactly one dot gets the current drawable; a cur outside 0 to 4 leaves every dot
		// unselected.
		for (int i = 0; i < tubiaoList.size(); i++) {
			if (i == cur) {
				tubiaoList.get(i).setImageResource(curImage);
			} else {
				tubiaoList.get(i).setImageResource(noImage);
			}
		}
	}
}
