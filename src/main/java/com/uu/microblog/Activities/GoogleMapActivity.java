/*
 * Shows the users passed in the "users" intent extra as avatar markers on a Google map and moves
 * the map to the application's stored location. onCreate sets up the map and one shared popup,
 * then setCurrentLocation rebuilds all markers through updateView and animates the camera. Tapping
 * a marker runs clickIconPop, which fills the popup with that user's nickname, distance and
 * avatar, places it beside the marker and links it to PersonalInfoActivity. Any drag gesture hides
 * the popup. The update receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.uu.microblog.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.TextUtil;

import java.util.ArrayList;

public class GoogleMapActivity extends MapActivity {
	// 数据更新广播
	private BroadcastReceiver mReceiveBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the update action is acted on, and it only writes a log line.
			if (intent.getAction().equals(RECEIVEBROADCAST_UPDATE)) {
				Log.i("TAG", "数据更新");
			}
		}
	};

	// 接收广播用的一些String
	public static final String RECEIVEBROADCAST_UPDATE = "com.uu.microblog.data_update";

	private MapView mGmap;
	/**
	 * Read after onCreate for the stored location and the current weibo type, which decides avatar
	 * caching and extra intent data.
	 */
	public CrashApplication mApp;

	private MapController mController;
	private GeoPoint currentPoint;

	private ArrayList<SinaUser> users;
	/**
	 * Single popup reused for every marker; updateView replaces it, so clickIconPop receives the
	 * instance current when the marker was built.
	 */
	private View popView;

	// 浮动view的控件
	private ImageView ivIcon;
	private TextView tvNick;
	private TextView tvDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map);

		mGmap = (MapView) findViewById(R.id.gMap);
		
		mController = mGmap.getController();
		// 放大缩小控制
		mGmap.setBuiltInZoomControls(true);
		mApp = (CrashApplication) this.getApplication();

		mController.setZoom(16);
		// 构造浮动控件
		popView = getLayoutInflater().inflate(R.layout.map_popu_info, null);
		// Added with a null point, so it stays hidden until clickIconPop gives it a map position.
		mGmap.addView(popView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

		Intent intent = getIntent();

		users = intent.getParcelableArrayListExtra("users");

		// Markers are drawn only when the application already holds a location; with null the map
		// keeps just the hidden popup.
		setCurrentLocation(mApp.location);

		// 注册广播
		registerReceiver(mReceiveBroadcast, new IntentFilter(RECEIVEBROADCAST_UPDATE));

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiveBroadcast);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (popView != null) {
			// Hides the popup on any move event, so a drag or pan never leaves it pinned to a
			// stale screen spot; the event still reaches the map.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				popView.setVisibility(View.GONE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 点击圆形图标后弹出浮动view
	private void clickIconPop(View popView, GeoPoint gPoint, final SinaUser user) {
		popView.bringToFront();
		String nick = user.screen_name;
		int maxLen;
		// Width hint is the larger byte length, in the default charset, of nickname and distance
		// text, so multibyte characters count more than once.
		if (nick.getBytes().length > user.distance.getBytes().length) {
			maxLen = nick.getBytes().length;
		} else {
			maxLen = user.distance.getBytes().length;
		}

		tvNick.setText(nick);
		tvDistance.setText(user.distance);
		loadImage(this, user, ivIcon);

		MapView.LayoutParams popupParam = (MapView.LayoutParams) popView.getLayoutParams();

		Projection p = mGmap.getProjection();
		Point po = new Point();
		p.toPixels(gPoint, po);

		// Shifts the popup right of the marker in pixels, then converts back to a map point; e.g.
		// nick "abc" (3 bytes) and distance "1.2km" (5 bytes) give maxLen 5, so 40+25 = 65 px
		// right and 10 px down.
		popupParam.point = p.fromPixels(po.x + 40 + (maxLen * 5), po.y + 10);
		mGmap.updateViewLayout(popView, popupParam);

		
		
		popView.bringToFront();
		popView.setVisibility(View.VISIBLE);
		popView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoogleMapActivity.this, PersonalInfoActivity.class);
				intent.putExtra("uid", user.id);
				if (Globle.WEIBO_TYPE_QQ == mApp.getCURRECT_WBTYPE()) {
					intent.putExtra("qqname", user.name);
				}
				startActivity(intent);
			}
		});
		mGmap.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// 设置好友信息控件
	private void updateView() {
		// Clears both old markers and the old popup, so a repeated call does not stack duplicates.
		mGmap.removeAllViews();
		popView = getLayoutInflater().inflate(R.layout.map_popu_info, null);
		ivIcon = (ImageView) popView.findViewById(R.id.iv_icon);
		ivIcon.setBackgroundResource(R.drawable.default_face_small);

		tvNick = (TextView) popView.findViewById(R.id.tv_nickname);
		tvDistance = (TextView) popView.findViewById(R.id.tv_distance);

		mGmap.addView(popView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

		// 循环设置圆形图标
		for (final SinaUser user : users) {
			// Users without a two-part "lat,lng" geo string are skipped and get no marker.
			if (user.geo != null && user.geo.length() > 0) {
				String geos[] = user.geo.split(",");

				if (geos.length == 2) {
					Double.parseDouble(geos[0]);
					// 地图经纬度应该要乘以1000000
					int latitude = (int) (Double.parseDouble(geos[0]) * 1E6);
					int longitude = (int) (Double.parseDouble(geos[1]) * 1E6);

					final GeoPoint point = new GeoPoint(latitude, longitude);

					MapView.LayoutParams popupParam = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, point, 0);

					// MODE_MAP keeps each marker anchored to its coordinate while the map pans and
					// zooms.
					popupParam.mode = MapView.LayoutParams.MODE_MAP;
					View view = getLayoutInflater().inflate(R.layout.map_popview, null);
					final ImageView imgView = (ImageView) view.findViewById(R.id.friend_icon);

					loadImage(this, user, imgView);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.bringToFront();
							clickIconPop(popView, point, user);

						}
					});
					mGmap.addView(view, popupParam);
				}
			}
		}
	}

	// 加载图片
	public void loadImage(final Context context, SinaUser user, final ImageView imgView) {
		UserImage ui = UserImage.getImgByUid(context, user.id);
		final UserImage newui = new UserImage();
		newui.setUid(user.id);
		newui.setUrl(user.profile_image_url);
		// 如果相同，则用缓存区的
		if (ui != null && user.profile_image_url.equals(ui.getUrl()) && mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
			imgView.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
		} else {
			if (TextUtil.isEmpty(newui.getUrl())) {
				imgView.setBackgroundResource(Globle.HeadResource);
			} else {
				AsyncImageLoader ail = new AsyncImageLoader();
				final String imageUrl = newui.getUrl();
				Drawable cacheImage = ail.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					// 图片异步加载完成后回调
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imgView != null) {

							if (imageDrawable != null) {
								imgView.setBackgroundDrawable(imageDrawable);
							} else {
								imgView.setBackgroundResource(Globle.HeadResource);
							}
						}
					}
				});
				// A non-null return means the loader already had the image, so it is shown at
				// once; otherwise the callback sets it later.
				if (cacheImage != null) {
					imgView.setBackgroundDrawable(cacheImage);
				}
				// 异步缓存到数据库，再次使用时读。
				if (mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
					IMGDownAsyc itd = new IMGDownAsyc(context, newui);
					itd.execute();
				}

			}
		}
		// Tag records the background at this moment, which may still be the placeholder if the
		// download has not finished.
		imgView.setTag(imgView.getBackground());

	}

	// 地理位置转换成经纬坐标，需乘以一百万
	private GeoPoint location2GeoPoint(Location location) {
		GeoPoint locationPoint = null;
		// Null location yields a null point.
		if (location != null) {
			int currLatitude = (int) (location.getLatitude() * 1E6);
			int currLongitude = (int) (location.getLongitude() * 1E6);

			System.out.println("currLatitude:" + location.getLatitude());
			System.out.println("currLongitude:" + location.getLongitude());
			locationPoint = new GeoPoint(currLatitude, currLongitude);

		}
		return locationPoint;
	}

	// 刷新好友图标并移动到当前位置
	public void setCurrentLocation(Location location) {
		// 更新当前位置
		if (location != null) {

			updateView();
			GeoPoint geoPoint = location2GeoPoint(location);
			// 移动动画

			mController.animateTo(geoPoint);

		}

	}

}
