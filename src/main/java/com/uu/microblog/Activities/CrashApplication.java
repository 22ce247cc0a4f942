/*
 * Process-wide application state for an Android client. On creation it registers a crash handler,
 * writes a startup log file and starts location tracking, sending each new fix through report.
 * report stores the fix and posts it from a background thread. Everything else is built lazily on
 * the first getter call: joined and unjoined account buttons from the last-login user's bindings,
 * per-account item lists, the emoticon list, local IP addresses and bound account ids. The id
 * getters go through initAllSQ, which reads the joined-button list, so they depend on initwbJoins
 * having a bindings source.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.demo.MLocation;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.CGX;
import com.uu.microblog.Models.Emo;
import com.uu.microblog.Models.LastLogin;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.SinaModels.Geo;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Tip;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.JoinBtn;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.xmlCellModels.GCItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CrashApplication extends Application {

	/**
	 * Starts non-null; report writes its coordinates in longitude, latitude order.
	 */
	private Geo geo = new Geo();
	private int type;
	private int indexFlag = 0;
	private int StartType;
	/**
	 * Account type whose join button initwbJoins marks as checked; defaults to the UU type.
	 */
	private int CURRECT_WBTYPE = Globle.WEIBO_TYPE_UU;
	private List<Activity> actList;
	private Tip tip;
	private SinaUser tempUser;
	private LastLogin lastLogin;
	/**
	 * 我加入的微博
	 */
	private List<JoinBtn> weiboJoins;
	/**
	 * Null until initwbJoins builds it together with weiboJoins; both getters use null to mean
	 * "not built yet".
	 */
	private List<JoinBtn> weiboNoJoins;

	/**
	 * Cached from the last login the first time getUid runs and stays until setUid replaces it.
	 */
	private String uid;

	/**
	 * Semicolon-joined list of non-loopback addresses built by initIP.
	 */
	private String IP;
	private String QQName;

	private String qqid;
	private String wyid;
	private String sinaid;
	private String sohuid;

	/**
	 * All five item lists are null until initGlobleGC, which creates all of them at once.
	 */
	private List<GCItem> GCItems_sina;
	private List<GCItem> GCItems_qq;
	private List<GCItem> GCItems_163;
	private List<GCItem> GCItems_sohu;
	private List<GCItem> GCItems_uu;
	
	private List<Emo> emoList;
	
	/** 当前用户位置 */
    public Location location;

	/**
	 * The crash handler is registered first, then a startup log is written, then location tracking
	 * starts; getBestProvider may show a Toast when no provider is enabled.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("app is creat");
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 记录应用启动信息到文件
		saveCrashInfo2File();

		getBestProvider();
	}

    private LocationManager locationManager;
    
	// 获取最优Gps模式
	public void getBestProvider(){
		// 获取到LocationManager对象
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		{
			// 寻找最优发送数据的provider，可以理解为位置信息的提供者
			Criteria criteria = new Criteria();
			criteria.setCostAllowed(false);// 设置是否需要收费
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 服务商的精度

			// With enabledOnly set to true, only an enabled provider is returned, and null means
			// none matches the no-cost, coarse-accuracy criteria.
			String bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider == null) { // 地理位置信息服务未启用
				Toast.makeText(this, "地理位置信息服务未开启", Toast.LENGTH_SHORT).show();
			} else {
				// 只有当知道返回的位置信息的提供者，才可以获取更加精确的位置信息，即维度和经度

				// getLastKnownLocation 返回最后的位置
				Location location = locationManager.getLastKnownLocation(bestProvider);
				// 参数：provider、最长隔60000毫秒更新坐标、位置距离为1米时更新坐标
				locationManager.requestLocationUpdates(bestProvider, 60000, 1, new LocationListener() {
					// 状态改变的时候调用
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					// 服务开启的时候调用
					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					// 位置信息改变的时候调用
					@Override
					public void onLocationChanged(Location location) {
						// 获取维度信息和经度的信息
						double degree_latitude = location.getLatitude();
						// Every update from the platform listener goes through report, which drops
						// repeats of the current coordinates.
						double degree_longtitude = location.getLongitude();
						Log.i("TAG", "定位方式： " + bestProvider + "  维度：" + degree_latitude + "  经度：" + degree_longtitude);
						report(location);
					}
				});
				// The last known location may be null before any fix exists; report ignores null.
				report(location);
				// A second location source also feeds report, so fixes from both sources share the
				// same duplicate check.
				new MLocation(this, new com.baidu.mapapi.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						report(location);
					}
				});
			}
		}
	}
	/**
	 * Keeps only fixes that differ from the stored one, by exact equality of both latitude and
	 * longitude. For example, two fixes at (30.5, 114.3) report once. Each accepted fix starts a
	 * new thread.
	 */
	private void report(Location location){
		// 逻辑：同样坐标不刷新
		// 1.location是否为null 否 2.location和之前不一致否
		if (location == null|| (this.location!=null && this.location.getLatitude() == location.getLatitude() && this.location.getLongitude() == location.getLongitude())) {
			return;
		}
		this.location = location;
		// 保存geo
		this.geo.coordinates = new double[] { location.getLongitude(), location.getLatitude() };
		// 任务
		new Thread() {
			@Override
			public void run() {
				// Six decimal places, so 114.3 becomes "114.300000". The thread reads geo when it
				// runs, so a newer fix stored before then is the one sent. Latitude is passed
				// before longitude.
				DecimalFormat df =new DecimalFormat("0.000000");
				String longti=df.format(geo.coordinates[0]);
				String lat=df.format(geo.coordinates[1]);
				UUManager.reportGeo(CrashApplication.this, lat, longti);
			}
		}.start();
	}

	/**
	 * Writes a fixed startup message to /sdcard/creat/app_<millis>.log, for example app_1000.log,
	 * only when external storage is mounted. The name is returned even if nothing was written;
	 * null is returned on any exception.
	 */
	private String saveCrashInfo2File() {
		StringBuffer sb = new StringBuffer();
		sb.append("application is reOnCreate");
		try {
			long timestamp = System.currentTimeMillis();
			String fileName = "app_" + timestamp + ".log";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/creat/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
					fos.write(sb.toString().getBytes());
				}
			}
			return fileName;
		} catch (Exception e) {
			Log.e("o", "an error occured while writing file...", e);
		}
		return null;
	}

	/**
	 * Builds five buttons in the order UU, 163, QQ, Sohu, Sina. UU always goes first into
	 * weiboJoins without a binding, and this loop does not mark it checked. Each other button
	 * joins if any binding has its type, taking the first match. With QQ and Sina bindings, joins
	 * is [UU, QQ, Sina] and noJoins is [163, Sohu]. Both lists are replaced on each call.
	 */
	public void initwbJoins(Context context) {
		List<JoinBtn> allwb = new ArrayList<JoinBtn>();
		if (lastLogin == null) {
			lastLogin = LastLogin.getLastLogin(context);
		}
		Log.d("all", lastLogin.getUser_id());
		List<UUBandding> list = UUBandding.getBDSByUid(context, lastLogin.getUser_id());
		allwb.add(new JoinBtn(context, R.drawable.uu, Globle.WEIBO_TYPE_UU));
		allwb.add(new JoinBtn(context, R.drawable.index_logoindex_63, Globle.WEIBO_TYPE_163));
		allwb.add(new JoinBtn(context, R.drawable.index_qq, Globle.WEIBO_TYPE_QQ));
		allwb.add(new JoinBtn(context, R.drawable.index_souhu, Globle.WEIBO_TYPE_SOHU));
		allwb.add(new JoinBtn(context, R.drawable.index_sina, Globle.WEIBO_TYPE_SINA));

		weiboNoJoins = new ArrayList<JoinBtn>();
		weiboJoins = new ArrayList<JoinBtn>();
		// 添加uu功能
		weiboJoins.add(allwb.get(0));
		// 按绑定情况分为已加入和未加入的微博
		for (int j = 1; j < allwb.size(); j++) {
			boolean isin = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBingdingtype() == allwb.get(j).getType()) {
					// 一个微博的账号被某一个uid所绑定
					allwb.get(j).setUubd(list.get(i));
					if (allwb.get(j).getType() == CURRECT_WBTYPE) {
						allwb.get(j).ischeck = true;
					}
					weiboJoins.add(allwb.get(j));
					isin = true;
					break;
				}
			}
			if (!isin) {
				weiboNoJoins.add(allwb.get(j));
			}
		}
		System.out.println("joins is " + weiboJoins.size());
		System.out.println("nojoins is " + weiboNoJoins.size());
	}

	/**
	 * Reloads lastLogin on each call while uid is still null, which also overwrites the lastLogin
	 * field.
	 */
	public String getUid(Context context) {
		if (uid == null) {
			lastLogin = LastLogin.getLastLogin(context);
			uid = lastLogin.getUser_id();
		}
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Either getter builds both lists, since initwbJoins fills both.
	 */
	public List<JoinBtn> getWeiboJoins(Context context) {
		if (weiboJoins == null) {
			initwbJoins(context);
		}
		return weiboJoins;
	}

	public void setWeiboJoins(List<JoinBtn> weiboJoins) {
		this.weiboJoins = weiboJoins;
	}

	public List<JoinBtn> getWeiboNoJoins(Context context) {
		if (weiboNoJoins == null) {
			initwbJoins(context);
		}
		return weiboNoJoins;
	}

	public void setWeiboNoJoins(List<JoinBtn> weiboNoJoins) {
		this.weiboNoJoins = weiboNoJoins;
	}

	/**
	 * geo starts non-null, so this branch only runs after setGeo(null). A new empty geo is then
	 * filled through report, once a fix arrives.
	 */
	public Geo getGeo() {
		if (geo == null) {
			geo = new Geo();
			getBestProvider();
		}
		return geo;
	}

	public void setGeo(Geo geo) {
		this.geo = geo;
	}

	/**
	 * initAllSQ fills every bound id at once. While QQName stays empty, as when no QQ binding
	 * exists, each call runs initAllSQ again.
	 */
	public String getQQName() {
		if (TextUtil.isEmpty(QQName)) {
			initAllSQ();
		}
		return QQName;
	}

	public void setQQName(String qQName) {
		QQName = qQName;
	}

	/**
	 * Computed on demand. An empty result, when no non-loopback address exists, makes each later
	 * call scan again.
	 */
	public String getIP() {
		if (TextUtil.isEmpty(IP)) {
			initIP();
		}
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	/**
	 * Same lazy pattern as getQQName; 163, Sina and Sohu ids below behave alike.
	 */
	public String getQqid() {
		if (TextUtil.isEmpty(qqid)) {
			initAllSQ();
		}
		return qqid;
	}

	public void setQqid(String qqid) {
		this.qqid = qqid;
	}

	public String getWyid() {
		if (TextUtil.isEmpty(wyid)) {
			initAllSQ();
		}
		return wyid;
	}

	public void setWyid(String wyid) {
		this.wyid = wyid;
	}

	public String getSinaid() {
		if (TextUtil.isEmpty(sinaid)) {
			initAllSQ();
		}
		return sinaid;
	}

	public void setSinaid(String sinaid) {
		this.sinaid = sinaid;
	}

	public String getSohuid() {
		if (TextUtil.isEmpty(sohuid)) {
			initAllSQ();
		}
		return sohuid;
	}

	public void setSohuid(String sohuid) {
		this.sohuid = sohuid;
	}

	/**
	 * Any of the five item getters rebuilds all five lists when its own list is null.
	 */
	public List<GCItem> getGCItems_sina(Context conent) {
		if (GCItems_sina == null) {
			initGlobleGC(conent);
		}
		return GCItems_sina;
	}

	public void setGCItems_sina(List<GCItem> gCItems_sina) {
		GCItems_sina = gCItems_sina;
	}

	public List<GCItem> getGCItems_sohu(Context conent) {
		if (GCItems_sohu == null) {
			initGlobleGC(conent);
		}
		return GCItems_sohu;
	}

	public void setGCItems_sohu(List<GCItem> gCItems_sohu) {
		GCItems_sohu = gCItems_sohu;
	}

	public List<GCItem> getGCItems_163(Context conent) {
		if (GCItems_163 == null) {
			initGlobleGC(conent);
		}
		return GCItems_163;
	}

	public void setGCItems_163(List<GCItem> gCItems_163) {
		GCItems_163 = gCItems_163;
	}

	public List<GCItem> getGCItems_qq(Context conent) {
		if (GCItems_qq == null) {
			initGlobleGC(conent);
		}
		return GCItems_qq;
	}

	public void setGCItems_qq(List<GCItem> gCItems_qq) {
		GCItems_qq = gCItems_qq;
	}

	public List<GCItem> getGCItems_uu(Context conent) {
		if (GCItems_uu == null) {
			initGlobleGC(conent);
		}
		return GCItems_uu;
	}

	public void setGCItems_uu(List<GCItem> gCItems_uu) {
		GCItems_uu = gCItems_uu;
	}

	public List<Emo> getEmoList() {
		if (emoList == null) {
			initEmo();
		}
		return emoList;
	}

	public void setEmoList(List<Emo> emoList) {
		this.emoList = emoList;
	}

	/**
	 * Nothing here creates this list; it is null until setActList is called.
	 */
	public List<Activity> getActList() {
		return actList;
	}

	public void setActList(List<Activity> actList) {
		this.actList = actList;
	}

	private CGX cgx;

	public CGX getCgx() {
		return cgx;
	}

	public void setCgx(CGX cgx) {
		this.cgx = cgx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndexFlag() {
		return indexFlag;
	}

	public void setIndexFlag(int indexFlag) {
		this.indexFlag = indexFlag;
	}

	public int getStartType() {
		return StartType;
	}

	public void setStartType(int startType) {
		StartType = startType;
	}

	public Tip getTip() {
		return tip;
	}

	public void setTip(Tip tip) {
		this.tip = tip;
	}

	public int getCURRECT_WBTYPE() {
		return CURRECT_WBTYPE;
	}

	public void setCURRECT_WBTYPE(int cURRECT_WBTYPE) {
		CURRECT_WBTYPE = cURRECT_WBTYPE;
	}

	public SinaUser getTempUser() {
		return tempUser;
	}

	public void setTempUser(SinaUser tempUser) {
		this.tempUser = tempUser;
	}

	/**
	 * No lazy load: this stays null until initwbJoins or getUid loads the last login.
	 */
	public LastLogin getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(LastLogin lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * Item instances are shared between lists, so changing one item changes it in every list that
	 * holds it. Sizes: Sina 4, QQ 5, 163 5, Sohu 1, UU 7. Items are built with the application,
	 * not the passed context.
	 */
	public void initGlobleGC(Context conent) {
		GCItems_qq = new ArrayList<GCItem>();
		GCItems_163 = new ArrayList<GCItem>();
		GCItems_sina = new ArrayList<GCItem>();
		GCItems_sohu = new ArrayList<GCItem>();
		GCItems_uu = new ArrayList<GCItem>();
		GCItem zhuanfa = new GCItem(this, R.drawable.g1, "热门转发");
		GCItem pinglun = new GCItem(this, R.drawable.g2, "热门评论");
		GCItem kankan = new GCItem(this, R.drawable.g3, "随便看看");
		GCItem fujin = new GCItem(this, R.drawable.g4, "附近的人");
		GCItem huati = new GCItem(this, R.drawable.g5, "热门话题");
		GCItem renqi = new GCItem(this, R.drawable.g6, "人气草根");
		GCItem mingren = new GCItem(this, R.drawable.g7, "名人堂");
		GCItem uuzhuanjia = new GCItem(this, R.drawable.g6, "专家推荐");
		GCItem uuzhiming = new GCItem(this, R.drawable.g7, "知名企业");
		GCItem qunzhu = new GCItem(this, R.drawable.g6, "群组");

		GCItems_sina.add(zhuanfa);
		GCItems_sina.add(pinglun);
		GCItems_sina.add(huati);
		GCItems_sina.add(kankan);

		GCItems_qq.add(zhuanfa);
		GCItems_qq.add(huati);
		GCItems_qq.add(kankan);
		GCItems_qq.add(fujin);
		GCItems_qq.add(mingren);

		GCItems_163.add(zhuanfa);
		GCItems_163.add(pinglun);
		GCItems_163.add(huati);
		GCItems_163.add(kankan);
		GCItems_163.add(fujin);

		GCItems_sohu.add(kankan);

		GCItems_uu.add(zhuanfa);
		GCItems_uu.add(pinglun);
		GCItems_uu.add(huati);
		GCItems_uu.add(kankan);
		GCItems_uu.add(fujin);
		GCItems_uu.add(uuzhuanjia);
		GCItems_uu.add(uuzhiming);

	}
	
	/**
	 * Thirty bracketed text tags, in order, each paired with a drawable e1 to e30. Each call
	 * replaces emoList with a new list.
	 */
	public void initEmo(){
		List<Emo> list=new ArrayList<Emo>();
		list.add(new Emo("[吃惊]",R.drawable.e1));
		list.add(new Emo("[可爱]",R.drawable.e2));
		list.add(new Emo("[哈哈]",R.drawable.e3));
		list.add(new Emo("[嘻嘻]",R.drawable.e4));
		list.add(new Emo("[偷笑]",R.drawable.e5));
		list.add(new Emo("[怒]",R.drawable.e6));
		list.add(new Emo("[抓狂]",R.drawable.e7));
		list.add(new Emo("[生病]",R.drawable.e8));
		list.add(new Emo("[泪]",R.drawable.e9));
		list.add(new Emo("[哼]",R.drawable.e10));
		list.add(new Emo("[晕]",R.drawable.e11));
		list.add(new Emo("[汗]",R.drawable.e12));
		list.add(new Emo("[叹气]",R.drawable.e13));
		list.add(new Emo("[害羞]",R.drawable.e14));
		list.add(new Emo("[翻白眼]",R.drawable.e15));
		list.add(new Emo("[大笑]",R.drawable.e16));
		list.add(new Emo("[爱你]",R.drawable.e17));
		list.add(new Emo("[酷]",R.drawable.e18));
		list.add(new Emo("[骷髅]",R.drawable.e19));
		list.add(new Emo("[无奈]",R.drawable.e20));
		list.add(new Emo("[睡觉]",R.drawable.e21));
		list.add(new Emo("[吐舌头]",R.drawable.e22));
		list.add(new Emo("[口哨]",R.drawable.e23));
		list.add(new Emo("[疑问]",R.drawable.e24));
		list.add(new Emo("[禁言]",R.drawable.e25));
		list.add(new Emo("[伤心]",R.drawable.e26));
		list.add(new Emo("[面无表情]",R.drawable.e27));
		list.add(new Emo("[怒骂]",R.drawable.e28));
		list.add(new Emo("[鄙视]",R.drawable.e29));
		list.add(new Emo("[猪头]",R.drawable.e30));
		this.emoList=list;
	}

	/**
	 * Tries the GPS provider's last known fix first. If that is null, it falls back to the best
	 * enabled provider for fine accuracy, low power and allowed cost. If loc is still null, the
	 * coordinate access throws, the catch prints a message, and this.geo keeps its previous value.
	 */
	public void initGeo() {
		Geo geo = new Geo();
		String provier = LocationManager.GPS_PROVIDER;
		LocationManager mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = mLocMan.getLastKnownLocation(provier);
		if (loc == null) {
			Log.d("all", "location is null ,goon");
			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_LOW);
			provier = mLocMan.getBestProvider(c, true);
			if (provier != null) {
				loc = mLocMan.getLastKnownLocation(provier);
			}
		}
		try {
			geo.coordinates = new double[] { loc.getLongitude(), loc.getLatitude() };
			Log.d("all", "经纬度:" + loc.getLongitude() + "   " + loc.getLatitude());
			this.geo = geo;
		} catch (Exception e) {
			System.out.println("no geo");
		}
	}

	/**
	 * Starts at index 1 to skip the UU button, which initwbJoins adds without a binding. Every
	 * later joined button carries the binding that placed it there.
	 */
	void initAllSQ() {
		for (int i = 1; i < getWeiboJoins(this).size(); i++) {
			initAllShouquan(getWeiboJoins(this).get(i).getUubd());
		}
	}

	/**
	 * Routes a binding's account id to the field for its type; QQ also stores the binding's name,
	 * and other types are ignored.
	 */
	void initAllShouquan(UUBandding uubd) {
		String id = uubd.getBindinguid();
		switch (uubd.getBingdingtype()) {
		case Globle.WEIBO_TYPE_QQ:
			setQqid(id);
			setQQName(uubd.getBindingname());
			break;
		case Globle.WEIBO_TYPE_SINA:
			setSinaid(id);
			break;
		case Globle.WEIBO_TYPE_SOHU:
			setSohuid(id);
			break;
		case Globle.WEIBO_TYPE_163:
			setWyid(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects every non-loopback address of every interface, IPv4 and IPv6 alike, each with a
	 * leading semicolon, so two addresses a and b give ";a;b". After a SocketException, whatever
	 * was gathered so far is still stored.
	 */
	public void initIP() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = ipaddress + ";" + inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.d("all", "WifiPreference IpAddress" + ex.toString());
		}
		setIP(ipaddress);
		Log.d("all", "WifiPreference IpAddress:" + getIP());
	}

}
