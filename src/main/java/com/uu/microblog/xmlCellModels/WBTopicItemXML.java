/*
 * Inflates the listitem_index_topiclist row layout once and keeps its child views in public
 * fields, so callers can fill a list row without repeated lookups. The constructor does all the
 * lookups and sets the starting visibility, and callers then set text, images and visibility on
 * the fields directly.
 */
package com.uu.microblog.xmlCellModels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.android.R;

public class WBTopicItemXML {
	
	public ImageView renzheng;
	public ImageView btn_imgSign;
	public  ImageView imgself;
	public TextView tv_from;
	public TextView tv_username;
	public TextView tv_fabuTime;
	public TextView tv_title;
	public TextView tv_zhuanfaTitle;
	public TextView tv_zhuanfausername;
	public ImageView img_zhuanfa;
	public LinearLayout llt_user_zhuanfa;
	public ImageView btn_imgSing_zhuanfa;
	public LinearLayout zhufaContent;
	public TextView tv_talkTimes;
	public TextView tv_usingTimes;
	
	public ProgressBar pbImgSign;
	
	public ProgressBar pbImgSelf;
	
	public ProgressBar pbImgSign_zhuanfa;
	
	public ProgressBar pbImg_zhuanfa;
	
	public FrameLayout fl_imgsign_zhuanfa;
	
	public FrameLayout fl_imgsign;
	public  TextView isinAtme;
	
	public LinearLayout view;
	
	public WBTopicItemXML(Context context , boolean _isInAtme) {
		// The layout is inflated with a null parent, so it gets no layout params from a container
		// until it is attached to one.
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listitem_index_topiclist , null); 
		
		btn_imgSign = (ImageView) view.findViewById(R.id.listitem_index_topiclist_imgsign);
		
		tv_username = (TextView) view.findViewById(R.id.listitem_index_topiclist_username);
		
		tv_fabuTime = (TextView) view.findViewById(R.id.listitem_index_topiclist_timeago);
		
		tv_title = (TextView) view.findViewById(R.id.listitem_index_topiclist_title);
		
		imgself = (ImageView) view.findViewById(R.id.listitem_index_topiclist_imgself);
		
		renzheng = (ImageView) view.findViewById(R.id.renzheng);
		
		zhufaContent = (LinearLayout) view.findViewById(R.id.listitem_index_topiclist_zhufacontent);
		
		// These three views are looked up only inside zhufaContent, so their ids must lie within
		// that container, or the field is null.
		tv_zhuanfaTitle = (TextView) zhufaContent.findViewById(R.id.listitem_index_topiclist_title_zhuanfa);
		
		tv_zhuanfausername = (TextView) zhufaContent.findViewById(R.id.listitem_index_topiclist_username_zhuanfa);
		
		img_zhuanfa = (ImageView) zhufaContent.findViewById(R.id.listitem_index_topiclist_img_zhuanfa);
		
		// The remaining views are looked up from the whole row, so they can sit anywhere in the
		// layout.
		tv_from = (TextView) view.findViewById(R.id.listitem_index_topiclist_tv_from);
		
		tv_talkTimes = (TextView) view.findViewById(R.id.listitem_index_topiclist_tv_talkTimes);
		
		tv_usingTimes = (TextView) view.findViewById(R.id.listitem_index_topiclist_tv_zhuanfaTimes);
		
		btn_imgSing_zhuanfa = (ImageView) view.findViewById(R.id.listitem_index_topiclist_imgsign_zhuanfa);
		
		llt_user_zhuanfa = (LinearLayout) view.findViewById(R.id.listitem_index_topiclist_llt_user_zhuanfa);
		
		pbImgSign = (ProgressBar) view.findViewById(R.id.listitem_index_topiclist_imgsign_progressbar);
		
		pbImgSelf = (ProgressBar) view.findViewById(R.id.listitem_index_topiclist_imgself_progressbar);
		
		pbImgSign_zhuanfa = (ProgressBar) view.findViewById(R.id.listitem_index_topiclist_imgsign_progressbar_zhuanfa);
		
		pbImg_zhuanfa = (ProgressBar) view.findViewById(R.id.listitem_index_topiclist_img_progressbar_zhuanfa);
		
		fl_imgsign_zhuanfa = (FrameLayout) view.findViewById(R.id.listitem_index_topiclist_imgsign_flt_zhuanfa);
		
		fl_imgsign = (FrameLayout) view.findViewById(R.id.listitem_index_topiclist_imgsign_flt);
		
		isinAtme = (TextView) view.findViewById(R.id.isinAtme);
		
		// isinAtme and btn_imgSing_zhuanfa start hidden, and callers make them visible for the
		// rows that need them.
		isinAtme.setVisibility(View.GONE);
		
		btn_imgSing_zhuanfa.setVisibility(View.GONE);
	}
}
