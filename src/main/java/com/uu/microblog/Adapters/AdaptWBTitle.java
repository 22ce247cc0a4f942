/*
 * Binds a list of SinaStatuses into status rows for a BlogListView, and adds one trailing "watch
 * more" row when more items can be loaded. Each status row gets a newly built WBTopicItemXML.
 * initWBWithStatus fills it with the author avatar, the status picture, an optional retweet block,
 * text, time, source and counts, and sets its click handlers. Pictures come from a local file when
 * one already exists. Otherwise an AsyncImageLoader fetches them, and its callbacks find their
 * target views in the list by tag strings built from the image url. The CrashApplication's current
 * weibo type decides how avatars are cached and how times are formatted.
 */
package com.uu.microblog.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.PersonalInfoActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.MidIMGDownAsyc;
import com.uu.microblog.utils.MidPicDialog;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.xmlCellModels.WBTopicItemXML;
import com.weibo.android.R;

import java.util.List;

import org.json.JSONException;

public class AdaptWBTitle extends BaseAdapter {
    Context context;
    /**
     * Set back to false each time a status row is built in getView.
     */
    boolean touchbottom;// 是否触到了底部
    /**
     * Root that every image callback searches with findViewWithTag, so a loaded image reaches only
     * rows still attached to this list.
     */
    BlogListView listView;
    /**
     * Loader shared by avatars and status pictures; retweet pictures use a separate loader created
     * for each row.
     */
    AsyncImageLoader ail;
    /**
     * Passed unchanged to each WBTopicItemXML built in getView.
     */
    boolean isatme;
    List<SinaStatuses> titles;
    /**
     * When true, getCount reports one extra row, which getView fills with the watchmore layout.
     */
    boolean isHasNext;
    CrashApplication mApp;

    public AdaptWBTitle(Context context, List<SinaStatuses> titles, BlogListView listv,
            boolean isatme, boolean ishasnext) {
        super();
        this.context = context;
        this.titles = titles;
        this.touchbottom = false;
        listView = listv;
        ail = new AsyncImageLoader();
        this.isatme = isatme;
        isHasNext = ishasnext;
        // The application context must be a CrashApplication, because its current weibo type is
        // read on every bind.
        mApp = (CrashApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // Example: 20 statuses with more to load give 21 rows, and position 20 is the watch-more
        // row.
        if (isHasNext) {
            return titles.size() + 1;
        }
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Only positions below titles.size() map to a status.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused here, so every status row gets a new WBTopicItemXML and view.
        if (position < titles.size()) {
            WBTopicItemXML holder;
            holder = new WBTopicItemXML(context, isatme);
            SinaStatuses wb = titles.get(position);
            try {
                // A JSONException during binding is printed, and the partly filled row is still
                // returned.
                initWBWithStatus(context, wb, holder, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            touchbottom = false;
            return holder.view;
        } else {
            LinearLayout llt = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.watchmore, null);
            llt.setTag(llt);
            return llt;
        }
    }

    /**
     * 加载微博内容到对象中,传进去对象和信息
     * 
     * @param context
     *            上下文对象
     * @param wb
     *            微博数据状态对象
     * @param holder
     *            缓存定位对象
     */
    public void initWBWithStatus(final Context context, final SinaStatuses wb,
            WBTopicItemXML holder, final int position) throws JSONException {
        // 赋头像
        SinaUser user = wb.user;
        // A status with no user gets an empty SinaUser, so the field reads below, the default
        // avatar path and the avatar's click listener still work.
        if (user == null) {
            user = new SinaUser();
        }
        // The verified badge shows only when verified equals 1.
        holder.renzheng.setVisibility(user.verified == 1 ? View.VISIBLE : View.GONE);
        // ui is the stored avatar record for this uid; newui describes the avatar the status
        // currently points to.
        UserImage ui = UserImage.getImgByUid(context, user.id);
        UserImage newui = new UserImage();
        newui.setUid(user.id);
        newui.setUrl(user.profile_image_url);
        // The stored file is used only when its url still matches the current profile url and the
        // account type is not UU; otherwise the avatar falls back to the default image or is
        // loaded.
        if (ui != null && ui.getUrl().equals(user.profile_image_url)
                && mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
            holder.btn_imgSign.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
        } else {
            if (TextUtil.isEmpty(user.profile_image_url)) {
                holder.btn_imgSign.setBackgroundResource(Globle.HeadResource);
            } else {
                // 下载头像
                String imgurlString = newui.getUrl();
                // These tags tie the views to the url: for a url u, the image is tagged u, the
                // progress bar "upb" and the frame "ufl", and the callback looks each of them up
                // in listView.
                holder.btn_imgSign.setTag(imgurlString);
                holder.pbImgSign.setTag(imgurlString + "pb");
                holder.fl_imgsign.setTag(imgurlString + "fl");
                Drawable cacheImage = ail.loadDrawable(imgurlString,
                        new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Drawable imageDrawable,
                                    String imageUrl) {
                                ImageView imvByTag = (ImageView) listView
                                        .findViewWithTag(imageUrl);
                                FrameLayout flBT = (FrameLayout) listView
                                        .findViewWithTag(imageUrl + "fl");
                                ProgressBar pbBT = (ProgressBar) listView
                                        .findViewWithTag(imageUrl + "pb");
                                // A null lookup means no attached row still shows this url, so the
                                // result is dropped. When the image is found, the frame and
                                // progress bar are expected to carry the matching tags as well.
                                if (imvByTag != null) {
                                    flBT.setVisibility(View.VISIBLE);
                                    pbBT.setVisibility(View.GONE);
                                    if (imageDrawable != null) {
                                        imvByTag.setImageDrawable(imageDrawable);
                                    } else {
                                        imvByTag.setImageResource(Globle.HeadResource);
                                    }
                                }
                            }
                        });
                // A null return means the image is not ready yet, so the frame is hidden and the
                // progress bar shown until the callback swaps them.
                if (cacheImage == null) {
                    holder.fl_imgsign.setVisibility(View.GONE);
                    holder.pbImgSign.setVisibility(View.VISIBLE);
                } else {
                    holder.fl_imgsign.setVisibility(View.VISIBLE);
                    holder.btn_imgSign.setImageDrawable(cacheImage);
                    holder.pbImgSign.setVisibility(View.GONE);
                }

                // IMGDownAsyc is also started for newui, except when the type is UU.
                if (mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
                    new IMGDownAsyc(context, newui).execute();
                }
            }

        }

        // For the status picture, an existing local file for thumbnail_pic is used directly;
        // otherwise it is loaded like the avatar and MidIMGDownAsyc is started for it.
        if (wb.thumbnail_pic != null && !"".equals(wb.thumbnail_pic)) {
            // 中图片标示
            if (MidIMGDownAsyc.isFileExies(wb.thumbnail_pic)) {
                // 应用文件夹中存在
                holder.imgself.setBackgroundDrawable(Drawable.createFromPath(MidIMGDownAsyc
                        .pathWithUrl(wb.thumbnail_pic)));
            } else {
                // 取图片
                String imgurlString = wb.thumbnail_pic;
                holder.imgself.setTag(imgurlString);
                holder.pbImgSelf.setTag(imgurlString + "pb");
                Drawable cacheImage = ail.loadDrawable(imgurlString, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imvByTag = (ImageView) listView.findViewWithTag(imageUrl);
                        ProgressBar pbBT = (ProgressBar) listView.findViewWithTag(imageUrl
                                + "pb");

                        if (imvByTag != null) {
                            imvByTag.setImageDrawable(imageDrawable);
                            imvByTag.setVisibility(View.VISIBLE);
                            pbBT.setVisibility(View.GONE);
                        }
                    }
                });

                if (cacheImage == null) {
                    holder.imgself.setVisibility(View.GONE);
                    holder.pbImgSelf.setVisibility(View.VISIBLE);
                } else {
                    holder.imgself.setVisibility(View.VISIBLE);
                    holder.imgself.setImageDrawable(cacheImage);
                    holder.pbImgSelf.setVisibility(View.GONE);
                }

                new MidIMGDownAsyc(context, wb.thumbnail_pic).execute();

                System.out.println("应用网络图片");
            }

        } else {
            // With no thumbnail only the background is cleared; the image drawable is left as it
            // is.
            holder.imgself.setBackgroundDrawable(null);
        }
        // The retweet block shows only when the retweeted status and its user both exist;
        // otherwise its texts and picture are cleared and the block is hidden.
        if (wb.retweeted_status != null && wb.retweeted_status.user != null) {
            holder.tv_zhuanfausername.setText(wb.retweeted_status.user.screen_name + ": "); // 转发用户名
            String tString = wb.retweeted_status.text;// 转发内容
            // Null or empty retweet text falls back to Globle.WBYSC.
            if (tString == null || "".equals(tString)) {
                tString = Globle.WBYSC;
            }
            holder.tv_zhuanfaTitle.setText(tString);
            if (wb.retweeted_status.thumbnail_pic != null
                    && !"".equals(wb.retweeted_status.thumbnail_pic)) {
                // 中图片标示
                if (MidIMGDownAsyc.isFileExies(wb.retweeted_status.thumbnail_pic)) {
                    // 应用文件夹中存在
                    holder.img_zhuanfa.setBackgroundDrawable(Drawable
                            .createFromPath(MidIMGDownAsyc
                                    .pathWithUrl(wb.retweeted_status.thumbnail_pic)));
                } else {
                    // 取图片
                    AsyncImageLoader ail = new AsyncImageLoader();
                    String imgurlString = wb.retweeted_status.thumbnail_pic;
                    holder.img_zhuanfa.setTag(imgurlString);
                    holder.pbImg_zhuanfa.setTag(imgurlString + "pb");
                    Drawable cacheImage = ail.loadDrawable(imgurlString, new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            ImageView imvByTag = (ImageView) listView.findViewWithTag(imageUrl);
                            ProgressBar pbBT = (ProgressBar) listView.findViewWithTag(imageUrl
                                    + "pb");

                            if (imvByTag != null) {
                                imvByTag.setImageDrawable(imageDrawable);
                                imvByTag.setVisibility(View.VISIBLE);
                                pbBT.setVisibility(View.GONE);
                            }
                        }
                    });

                    if (cacheImage == null) {
                        holder.img_zhuanfa.setVisibility(View.GONE);
                        holder.pbImg_zhuanfa.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_zhuanfa.setVisibility(View.VISIBLE);
                        holder.img_zhuanfa.setImageDrawable(cacheImage);
                        holder.pbImg_zhuanfa.setVisibility(View.GONE);
                    }

                    new MidIMGDownAsyc(context, wb.retweeted_status.thumbnail_pic).execute();
                }
            } else {
                holder.img_zhuanfa.setBackgroundDrawable(null);
            }
            holder.zhufaContent.setVisibility(View.VISIBLE);
        } else {
            holder.tv_zhuanfausername.setText(null);
            holder.tv_zhuanfaTitle.setText(null);
            holder.img_zhuanfa.setBackgroundDrawable(null);
            holder.zhufaContent.setVisibility(View.GONE);
        }
        holder.tv_username.setText(user.screen_name);
        String time;
        // QQ timestamps go through Globle.changeTimeFrom1970; other types show created_at as
        // received.
        if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ) {
            time = Globle.changeTimeFrom1970(wb.created_at);
        } else {
            time = wb.created_at;
        }

        holder.tv_fabuTime.setText(time);
        String title = wb.text;
        // Only null main text falls back to Globle.WBYSC; an empty string is shown as it is.
        if (title == null) {
            title = Globle.WBYSC;
        }
        holder.tv_title.setText(title);
        holder.tv_from.setText(TextUtil.codejiaokuohao(wb.source));
        holder.tv_talkTimes.setText(wb.comments_count + "");
        holder.tv_usingTimes.setText(wb.reposts_count + "");
        // 设置监听器
        final SinaUser newuser = user;
        final String urlzhuanfa;
        final String bigurlzhuanfa;
        if (wb.retweeted_status != null) {
            urlzhuanfa = wb.retweeted_status.bmiddle_pic;
            bigurlzhuanfa = wb.retweeted_status.original_pic;
        } else {
            urlzhuanfa = null;
            bigurlzhuanfa = null;
        }
        holder.btn_imgSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PersonalInfoActivity.class);
                intent.putExtra("ifForUser", false);
                intent.putExtra("uid", newuser.id);
                // The row position is stored in a static field of PersonalInfoActivity before the
                // activity starts, and qqname is added only for QQ accounts.
                PersonalInfoActivity.titlePosition = position;
                if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ) {
                    intent.putExtra("qqname", newuser.name);
                }
                context.startActivity(intent);
            }
        });
        holder.imgself.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a dialog with the status's middle-size and original picture urls.
                new MidPicDialog(context, wb.bmiddle_pic, wb.original_pic).show();
            }
        });

        holder.img_zhuanfa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the retweet urls fixed at bind time, which are null for a status without a
                // retweet.
                new MidPicDialog(context, urlzhuanfa, bigurlzhuanfa).show();
            }
        });

    }
}
