/*
 * Shows SinaUsers in a grid, one cell per user, each with a text taken from the user's distance, a
 * gender icon and an avatar. Cells are recycled through a ViewHolder stored as the view tag, and
 * setInfos replaces the whole list and redraws. The avatar comes from a stored file when its url
 * matches avatar_big_url and the type is not UU. With no url it uses the default head resource;
 * otherwise an AsyncImageLoader fetches it, and the callback finds the icon by its url tag inside
 * that cell.
 */
package com.uu.microblog.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.TextUtil;
import com.weibo.android.R;

import java.util.List;

public class UserGridAdapter extends BaseAdapter {

    private List<SinaUser> users;

    private Context context;

    CrashApplication mApp;

    public UserGridAdapter(List<SinaUser> users, Context context) {
        super();
        this.users = users;
        this.context = context;
        mApp = (CrashApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public SinaUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the grid rebinds every cell.
     */
    public void setInfos(List<SinaUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use, griditemview is inflated and its three child views are cached in a
        // ViewHolder on the tag; recycled views reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditemview, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.gender = (ImageView) convertView.findViewById(R.id.gender);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SinaUser user = getItem(position);
        // An empty distance shows a fixed fallback string instead.
        holder.text.setText(TextUtil.isEmpty(user.distance) ? "\u03b4\u05aa" : user.distance);
        // Only "m" picks the mail drawable; any other value, null included, picks femail.
        holder.gender.setImageResource("m".equals(user.gender) ? R.drawable.mail
                : R.drawable.femail);
        // A final copy of the cell, so the image callback searches only within this cell.
        final View cell = convertView;
        // 加载头像

        UserImage ui = UserImage.getImgByUid(context, user.id);
        UserImage newui = new UserImage();
        newui.setUid(user.id);
        newui.setUrl(user.avatar_big_url);
        // A recycled cell drops the last user's picture and url tag, so neither it nor a late
        // callback for that url shows on this user.
        holder.icon.setImageDrawable(null);
        holder.icon.setTag(null);
        if (ui != null && ui.getUrl().equals(user.avatar_big_url)
                && mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
            holder.icon.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
        } else {
            if (TextUtil.isEmpty(newui.getUrl())) {
                holder.icon.setBackgroundResource(Globle.HeadResource);
            } else {
                AsyncImageLoader ail = new AsyncImageLoader();
                String imgurlString = newui.getUrl();
                holder.icon.setTag(imgurlString);
                Drawable cacheImage = ail.loadDrawable(imgurlString, new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        // If the cell was rebound to another user in the meantime, its icon tag
                        // differs, the lookup returns null and the late image is dropped.
                        ImageView imvByTag = (ImageView) cell.findViewWithTag(imageUrl);
                        if (imvByTag != null) {
                            if (imageDrawable != null) {
                                imvByTag.setImageDrawable(imageDrawable);
                            } else {
                                imvByTag.setImageResource(Globle.HeadResource);
                            }
                        }
                    }
                });
                // On a null return the icon stays empty until the callback sets the image or the
                // default head.
                if (cacheImage != null) {
                    holder.icon.setImageDrawable(cacheImage);
                }

                // IMGDownAsyc is started for newui, except when the type is UU.
                if (mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_UU) {
                    new IMGDownAsyc(context, newui).execute();
                }
            }

        }
        return convertView;
    }

    /**
     * Holds the cell's child views so recycled cells skip findViewById.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView text;
        private ImageView gender;
    }
}
