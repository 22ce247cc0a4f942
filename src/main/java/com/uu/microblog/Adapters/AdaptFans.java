/*
 * Fills rows of a user list from SinaUser objects, reusing each row's views through a ViewHodler
 * kept in the view tag. The text line depends on the account type that CrashApplication reports.
 * When the context is a NearbyActivity under WEIBO_TYPE_UU, a gender, distance and login-time
 * panel replaces that line. The head picture comes from a stored UserImage when its url still
 * matches, or a default resource when the url is empty. Otherwise it comes from AsyncImageLoader,
 * whose callback finds the row's ImageView by its url tag.
 */
package com.uu.microblog.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.NearbyActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.TextUtil;
import com.weibo.android.R;

import java.util.List;

/**
 * 显示粉丝用的Adapter
 * 
 */
public class AdaptFans extends BaseAdapter {
	Context context;
	List<SinaUser> list;
	boolean showInfo;// 是否需要显示个人信息
	CrashApplication mApp;
	private boolean isNeary = false;// 是否要显示附近的人

	/**
	 * Replaces the list reference the adapter reads from and asks the view to redraw.
	 */
	public void setInfos(List<SinaUser> lists) {
		list = lists;
		this.notifyDataSetChanged();
	}

	public AdaptFans(Context context, List<SinaUser> list) {
		super();
		this.list = list;
		this.context = context;
		this.showInfo = true;
		// Rows switch to the nearby layout only when the adapter is built by a NearbyActivity.
		if (context instanceof NearbyActivity) {
			isNeary = true;
		}
		mApp = ((CrashApplication) context.getApplicationContext());
	}

	// info表示是否需要显示信息
	public AdaptFans(Context context, List<SinaUser> list, boolean info) {
		// The two-argument form always sets showInfo true. Here it is chosen, and it only matters
		// under WEIBO_TYPE_UU, where false leaves the text line empty.
		this.list = list;
		this.context = context;
		if (context instanceof NearbyActivity) {
			isNeary = true;
		}
		this.showInfo = info;
		mApp = ((CrashApplication) context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHodler holder;
		final View row;
		// A fresh row is inflated and its views looked up once; a recycled row gets them back from
		// its tag.
		if (v == null) {
			holder = new ViewHodler();
			v = LayoutInflater.from(context).inflate(
					R.layout.listitem_fans, null);
			holder.name = (TextView) v.findViewById(R.id.fans_tv_name);
			holder.head = (ImageView) v.findViewById(R.id.fans_headimg);
			holder.v = (ImageView) v.findViewById(R.id.renzheng);
			holder.blog = (TextView) v.findViewById(R.id.fans_tv_newblog);
			holder.llNeary = v.findViewById(R.id.llNeary);
			holder.gender = (TextView) v.findViewById(R.id.gender);
			holder.distanceAndDate = (TextView) v
					.findViewById(R.id.distanceAndDate);
			v.setTag(holder);
		} else {
			holder = (ViewHodler) v.getTag();
		}
		SinaUser user = list.get(position);
		holder.name.setText(user.screen_name);
		// Only a verified value of exactly 1 shows the badge.
		holder.v.setVisibility(user.verified == 1 ? View.VISIBLE : View.GONE);
		String s = "";
		// WEIBO_TYPE_UU uses verified_reason and WEIBO_TYPE_SINA uses description. WEIBO_TYPE_SOHU
		// uses the latest status text when there is one, and any other type leaves the line empty.
		if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {
			if (showInfo) {
				s = user.verified_reason;
			}
		} else if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SINA) {
			s = user.description;
		} else if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU) {
			if (user.status != null) {
				s = user.status.text;
			}
		}
		Log.i("TAG", isNeary + " :" + context);
		String url = user.profile_image_url;
		if (isNeary
				&& mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {// 是否是附近的人不需要显示blog内容
			holder.blog.setVisibility(View.GONE);
			holder.llNeary.setVisibility(View.VISIBLE);
			// Only exactly "m" counts as male; any other value, null included, gets the pink
			// colour and the other icon.
			holder.gender.setBackgroundResource("m".equals(user.gender) ? R.color.lightblue
					: R.color.pink);
			holder.gender.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(
							"m".equals(user.gender) ? R.drawable.mail
									: R.drawable.femail), null);
			// A null or blank logintime shows the distance alone; otherwise distance "300m" and
			// logintime "2h" read "300m | 2h".
			if (user.logintime == null || "".equals(user.logintime.trim())) {
				holder.distanceAndDate.setText(user.distance);
			} else {
				holder.distanceAndDate.setText(user.distance + " | "
						+ user.logintime);
			}
		} else {
			holder.llNeary.setVisibility(View.GONE);
			holder.blog.setVisibility(View.VISIBLE);
			holder.blog.setText(s);
		}
		// 设置头像显示
		UserImage ui = UserImage.getImgByUid(context, user.id);
		UserImage newui = new UserImage();
		newui.setUid(user.id);
		newui.setUrl(url);
		// A recycled row drops the last user's picture and url tag, so neither it nor a late
		// callback for that url shows on this user.
		holder.head.setImageDrawable(null);
		holder.head.setTag(null);
		// The stored picture is used only when its url equals the user's current one and the type
		// is not WEIBO_TYPE_UU, so a changed url forces a fresh load.
		if (ui != null && url.equals(ui.getUrl())
				&& mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
			holder.head.setBackgroundDrawable(Drawable.createFromPath(ui
					.getPath()));
		} else {
			// 图片为空时
			if (TextUtil.isEmpty(newui.getUrl())) {
				holder.head
						.setBackgroundResource(Globle.HeadResource);
			} else {
				// 查看是否在缓存中
				row = v;
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				holder.head.setTag(newui.getUrl());
				// A cached drawable returned here is set just below. Otherwise the callback
				// applies the result later, but only if the row still has this url as a tag. It
				// falls back to the default head when the drawable is null.
				Drawable cacheImage = imageLoader.loadDrawable(
						newui.getUrl(), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) row
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									} else {
										imageViewByTag.setImageResource(
												Globle.HeadResource);
									}
								}
							}
						});

				if (cacheImage != null) {
					holder.head.setImageDrawable(cacheImage);
				}
				// 直接下载处理
				if (mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
					// Types other than WEIBO_TYPE_UU also run IMGDownAsyc with the user's uid and
					// url alongside the loader.
					new IMGDownAsyc(context, newui).execute();
				}
			}
		}
		return v;
	}
	class ViewHodler {
		TextView name;
		ImageView head;
		ImageView v;
		TextView blog;
		View llNeary;
		TextView gender;
		TextView distanceAndDate;
	}
}
