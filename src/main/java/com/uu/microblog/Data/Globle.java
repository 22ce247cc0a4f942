/*
 * Holds app-wide constants and mutable static state (post-type and service codes, display strings,
 * image sizes, screen measurements, per-service page indexes and storage paths) together with
 * helpers that read them. Screen measurements are filled in through the setters and combined by
 * getVisibleHeight; the paging helpers pick the stored index for a service code; the time helpers
 * turn server timestamps into display text, with getMTime choosing the converter by service code.
 * Every field is static, so a value written anywhere is seen throughout the process.
 */
package com.uu.microblog.Data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.uu.microblog.utils.TextUtil;
import com.weibo.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import t4j.TBlogException;
import t4j.TBlogResponse;

/**
 * 全局变量
 */
public class Globle {

	// 微博发布
	public static final int WBSENT_NEWWB = 1;
	public static final int WBSENT_FARWORD = 2;
	public static final int WBSENT_TOPIC = 3;
	public static final int WBSENT_HUIFU = 4;
	public static final int WBSENT_ATIT = 5;
	public static final int WBSENT_SX = 6;
	public static final int WBSENT_YIJIAN = 7;
	public static final int WBSENT_CGX = 8;

	// 微博类型
	public static final int WEIBO_TYPE_UU = 1; //UU微博
	public static final int WEIBO_TYPE_SINA = 2;//新浪微博
	public static final int WEIBO_TYPE_QQ = 4;//腾讯微博
	public static final int WEIBO_TYPE_163 = 5;//网易微博
	public static final int WEIBO_TYPE_SOHU = 6;//搜狐微博
	/**
	 * Service codes are not in display order (RENREN is 3 while QQ is 4), so code switching on
	 * them must use the names.
	 */
	public static final int WEIBO_TYPE_RENREN = 3; //人人网当成微博处理
	public static final int WEIBO_TYPE_KAIXIN = 7;//开心网
	
	//微博名称
	public static final String WBNAME_UU = "UU微博";
	public static final String WBNAME_SINA = "新浪微博";
	public static final String WBNAME_QQ = "腾讯微博";
	public static final String WBNAME_163 = "网易微博";
	public static final String WBNAME_SOHU = "搜狐微博";
	public static final String WBNAME_RENREN = "人人网";
	public static final String WBNAME_KAIXIN = "开心网";
	
	//主页面tab序号
	public static final int MAIN_TAB_Index = 0;//首页
	public static final int MAIN_TAB_Message = 1;//消息
	public static final int MAIN_TAB_PInfo = 2;//我的信息
	public static final int MAIN_TAB_PNear = 3;//周边
	public static final int MAIN_TAB_More = 4;//更多
	
	public static final int FOOTER_HEIGHT = 82;

	public static String isBack = "this";
	public static String PROGRASS_TITLE = "请稍等";// TODO:将显示的内容封装起来
	public static String PROGRASS_CONTANT = "获取数据中...";
	public static String WBYSC = "该微博已删除";
	public static String DB_NAME = "UUDATABASE.sqlite3";
													
	/**
	 * Non-greedy, so "<a>x<b>" yields two matches, "<a>" and "<b>", rather than one spanning the
	 * whole string.
	 */
	public static String deljiankuohao = "<(.*?)>"; // 过滤尖括号部分
	// 图片
	public static int PhotoMaxSize = 500000;// 全局定义的图片大小为0.5MB
	public static int CROP_WB_IMG_X = 320;
	public static int CROP_WB_IMG_Y = 320;
	public static int CROP_WB_HEAD_X = 100;
	public static int CROP_WB_HEAD_Y = 100;
	
	public static String MINI="mini";
	
	public static String TBTIP="tbtip";
	public static String PATHTIP="PATHTIP";

	// 暂时使用
	public static String username = "11111111111";
	public static String password = "1";

	public static boolean isWeiBoListShow = true;

	/**
	 * Zero until setScreenHeight runs; getVisibleHeight reads it.
	 */
	public static int ScreenHeight;

	// 微博多微博定义
	public static final int NEWWB_CONTENTS_CNUMS = 140;
	public static final int PERSON_NICK_CNUMS = 12;
	public static String HEADURL = "http://tp1.sinaimg.cn/1000000000/50/0/1";
	public static int HeadResource = R.drawable.moren;

	public static int TabHeight;
	public static int StatusBarHeight;
	public static int TitleBarHeight;

	/**
	 * 网易、搜狐、腾讯、新浪微博中每页index
	 */
	public static int index163Down=0;	// 网易微博上拉
	/**
	 * Starting values differ by service: index163up and indexsinadown start at 1, the other
	 * indexes at 0.
	 */
	public static int index163up=1;		// 网易微博下拉
	
	public static int indexshdown=0;	// 搜狐微博上拉
	public static int indexshup=0;		// 搜狐微博下拉
	
	public static int indexqqdown=0; 	// 腾讯微博上拉
	public static int indexqqup=0;   	// 腾讯微博下拉
	
	public static int indexsinadown=1;	// 新浪微博上拉
	public static int indexsinaup=0;	// 新浪微博下拉
	
	public static String FAILTOGETRESULT = "fail to get result";

	/**
	 * 屏幕宽度
	 */
	public static int ScreenWidth;

	/**
	 * 应用数据文件目录
	 */
	public static String DATAPATH = File.separator + "data"
			+ File.separator + "data" + File.separator
			+ "com.uu.microblog.Activities" + File.separator + "files";

	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	public static String photoTakePath = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "dcim"
			+ File.separator + "Camera";
	/**
	 * 图片保存位置
	 */
	public static String WBPicSavePath = "/sdcard/UU微博通";

	/**
	 * Returns the down index for the service only when friendMostId is a real id; null, "0", "-1",
	 * or a code with no case (UU, RENREN, KAIXIN) give 0. Example: ("12345", WEIBO_TYPE_SINA)
	 * returns indexsinadown, 1 by default.
	 */
	public static int getMoreIndex(String friendMostId, int CURRECT_WBTYPE) {
		int thisindex = 0;
		if (friendMostId != null && !"0".equals(friendMostId)
				&& !"-1".equals(friendMostId)) {

			switch (CURRECT_WBTYPE) {
			case Globle.WEIBO_TYPE_QQ:
				thisindex = indexqqdown;
				break;

			case Globle.WEIBO_TYPE_SINA:
				thisindex = indexsinadown;
				break;
				
			case Globle.WEIBO_TYPE_SOHU:
				thisindex=indexshdown;
				break;
				
			case Globle.WEIBO_TYPE_163:
				thisindex=index163Down;
				break;

			default:
				break;
			}

		}
		return thisindex;
	}

	/**
	 * Subtracts tab, status and title bar heights from the screen height, treating a negative
	 * title bar height as 0; e.g. 800 − 50 − 25 − 0 = 725 when TitleBarHeight is −1.
	 */
	public static int getVisibleHeight() {
		return ScreenHeight - TabHeight - StatusBarHeight
				- (TitleBarHeight < 0 ? 0 : TitleBarHeight);
	}

	/**
	 * Unlike getMoreIndex there is no id check: each of the four listed services returns its up
	 * index and any other code gives 0.
	 */
	public static int getXiaLaIndex(int CURRECT_WBTYPE) {
		int index=0;
		switch (CURRECT_WBTYPE) {
		case Globle.WEIBO_TYPE_QQ:
			index= indexqqup;
			break;

		case Globle.WEIBO_TYPE_SINA:
			index= indexsinaup;
			break;
			
		case Globle.WEIBO_TYPE_SOHU:
			index=indexshup;
			break;
			
		case Globle.WEIBO_TYPE_163:
			index=index163up;
			break;

		default:
			break;
		}
		
		Log.d("uu", "xia la index is " + index);
		return index;
	}

	public static int getTabHeight() {
		return TabHeight;
	}

	public static void setTabHeight(int tabHeight) {
		TabHeight = tabHeight;
	}

	public static int getScreenHeight() {
		return ScreenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}

	public static int getStatusBarHeight() {
		return StatusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		StatusBarHeight = statusBarHeight;
	}

	public static int getTitleBarHeight() {
		return TitleBarHeight;
	}

	public static void setTitleBarHeight(int titleBarHeight) {
		TitleBarHeight = titleBarHeight;
	}

	/**
	 * Null or empty url falls back to HEADURL; a bad url, an I/O error, or a runtime failure such
	 * as a drawable that is null or not a BitmapDrawable is printed and null is returned, so
	 * callers must handle null.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		if ("".equals(url) || url == null)
			url = HEADURL;
		Bitmap bitmap = null;
		try {
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			Drawable d = Drawable.createFromStream(i, "src");
			i.close();
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void soundplay(Context mContext) {
		// The player is released in its completion listener, so it lives until playback ends.
		final MediaPlayer mp = MediaPlayer.create(mContext, R.raw.load);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				mp.release();
			}
		});
		mp.start();
	}

	public static String getTime(String timeInit) {

		// Parses the string with the Date(String) constructor, turns it into epoch milliseconds
		// and hands off to fixTime.
		Date d = new Date(timeInit);
		timeInit = "" + d.getTime();
		return fixTime(timeInit);
	}

	public static String fixTime(String timeInit) {
		Log.i("TAG", "时间" + timeInit);
		String fixTime = "";
		// Null, empty or "0" give ""; a non-numeric string is caught below and also yields "".
		if (timeInit == null || "".equals(timeInit) || "0".equals(timeInit)) {
			return "";// 时间错误
		}

		try {

			long timestamp = Long.parseLong(timeInit);
			// A difference under a minute, including a future time whose difference is negative,
			// gives 刚刚; under 30 minutes gives whole minutes, e.g. 150000 ms gives 2分钟前.
			if ((System.currentTimeMillis() - timestamp) < (60 * 1000)) {
				fixTime = "刚刚";
			} else if ((System.currentTimeMillis() - timestamp) < (30 * 60 * 1000)) {
				fixTime = ((System.currentTimeMillis() - timestamp) / 1000 / 60)
						+ "分钟前";
			} else {
				Calendar now = Calendar.getInstance();
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(timestamp);
				Calendar yesterday = Calendar.getInstance();
				// Built by subtracting one calendar day, so the yesterday match still works across
				// month and year boundaries.
				yesterday.add(Calendar.DATE, -1);
				if (time.get(Calendar.YEAR) == now
						.get(Calendar.YEAR)
						&& time.get(Calendar.MONTH) == now
								.get(Calendar.MONTH)
						&& time.get(Calendar.DATE) == now
								.get(Calendar.DATE)) {// 同一天
					SimpleDateFormat df = new SimpleDateFormat("今天 HH:mm");
					fixTime = df.format(time.getTime());
				} else if (time.get(Calendar.YEAR) == yesterday
						.get(Calendar.YEAR)
						&& time.get(Calendar.MONTH) == yesterday
								.get(Calendar.MONTH)
						&& time.get(Calendar.DATE) == yesterday
								.get(Calendar.DATE)) {// 昨天
					SimpleDateFormat df = new SimpleDateFormat("昨天 HH:mm");
					fixTime = df.format(time.getTime());
				} else if (time.get(Calendar.YEAR) == now
						.get(Calendar.YEAR)) {// 同一年
					SimpleDateFormat df = new SimpleDateFormat("M-d HH:mm");
					fixTime = df.format(time.getTime());
				} else {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d HH:mm");
					fixTime = df.format(time.getTime());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fixTime;
	}

	public static String changTime(String SOURCE) {
		// Parses the "EEE MMM dd HH:mm:ss Z yyyy" form and reformats it as yyyy.MM.dd HH:mm; when
		// parsing fails, the input is returned unchanged.
		if (TextUtil.isEmpty(SOURCE))
			return "";
		String source = "";
		try {
			Date myDate = TBlogResponse.parseDate(SOURCE,
					"EEE MMM dd HH:mm:ss Z yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm",
					new Locale("CHINESE", "CHINA"));
			source = sdf2.format(myDate);
		} catch (TBlogException e) {
			e.printStackTrace();
			source = SOURCE;
		}
		return source;
	}

	public static String changeTimeFrom1970(String time) {
		try {
			// Input is epoch seconds, multiplied by 1000 for Date; e.g. "60" becomes one minute
			// after the epoch in the local zone, while non-numeric input is returned as given.
			Date myDate = new Date(Long.valueOf(time) * 1000);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			time = sdf2.format(myDate);
		} catch (Exception e) {
			return time;
		}
		return time;
	}

	public static String getMTime(String mtime, int CURRECT_WBTYPE) {
		// QQ and UU times are treated as epoch seconds and converted; every other service's string
		// passes through unchanged.
		if (CURRECT_WBTYPE == WEIBO_TYPE_QQ) {
			return changeTimeFrom1970(mtime);
		} else if (CURRECT_WBTYPE == WEIBO_TYPE_UU) {
			return changeTimeFrom1970(mtime);
		} else {
			return mtime;
		}
	}

	public static void showMessage(String logType, String msg) {
		Log.d(logType, msg);
	}

	public static String getHeadPath() {
		// Both picture paths derive from DATAPATH, so changing it moves head and web pictures
		// together.
		return DATAPATH + File.separator + "UU" + File.separator
				+ File.separator + "HeadPictures";
	}

	public static String getWebPicPath() {
		return DATAPATH + File.separator + "UU" + File.separator
				+ File.separator + "WebPictures";
	}

}
