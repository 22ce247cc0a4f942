/*
 * A startup screen that fades in the logo, clears cookies and the cached TBlog instance, and loads
 * geo and emoticon data. It then checks the server version on a background thread.
 * CheckVersionTask posts a message code to handler. The handler either offers an update or calls
 * splash, which waits about two seconds of unpaused time and then calls choose to open
 * MicroblogActivity. The update path downloads the package, installs it only if its package name
 * and signatures match this app, and otherwise falls back to splash. newSearch and
 * searchSuccessful append login results to a log file and count connections and timeouts.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UpdataInfo;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ManageActivity;
import com.weibo.net.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import t4j.TBlog;

public class SplashACT extends ManageActivity implements SearchBGAsyncInterface {
	public static final String TAG = "SplashACT";
	/**
	 * The number of unpaused milliseconds splash waits before calling choose.
	 */
	private long m_dwSplashTime = 2000;
	/**
	 * Set by onPause and onResume, so the splash timer stops counting while the screen is paused.
	 */
	private boolean m_bPaused = false;
	private boolean m_bSplashActive = true;
	private int over = 0;
	CrashApplication mApp;
	/* 从服务器取到的版本信息 */
	UpdataInfo info;
	Runnable updateTubiao;
	/** 更新apk */
	public static final int UPDATA_CLIENT = 20;
	/** 获取版本信息失败 */
	public static final int GET_UPDATAINFO_ERROR = 21;
	/** 下载失败 */
	protected static final int DOWN_ERROR = 22;
	/** 版本相同 */
	protected static final int NO_UPDATA_CLIENT = 23;
	/**
	 * The identifier passed to UUManager.checkVersion.
	 */
	private static String fileid = "Pass_Microblog_001";
	/** 用于程序log记录 */
	String fileName;
	String message;

	PackageManager packageManager;
	/** 当前版本 */
	String versionName;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.shanping);
		LinearLayout rl = (LinearLayout) findViewById(R.id.shanping_rl);
		// ALphaAnimation动画效果
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(3000); // 设置完成的动画持续的时间
		rl.setAnimation(aa); // 开始动画
		Utility.clearCookies(this);
		// 清除缓存的TBInstance
		TBlog.mTBInstance = null;
		packageManager = getPackageManager();
		mApp = (CrashApplication) getApplicationContext();
		mApp.initGeo();
		mApp.initEmo();
		try {
			versionName = this.getVersionName();
			// 启动一个检查新版本的线程
			new Thread(new CheckVersionTask()).start();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "获取版本异常",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否已经登录过
	 */
	void choose() {
		// A saved UU login sets the account type to UU and opens MicroblogActivity with lastlogin
		// true. Otherwise lastlogin is false. Both paths use request code 0.
		if (UUManager.isLogin(this)) {
			Log.d("uu", "继续上次登录账户");
			mApp.setCURRECT_WBTYPE(Globle.WEIBO_TYPE_UU);
			loginScucessful();
		} else {
			Log.d("uu", "新用户登录");
			Intent intent = new Intent(this, MicroblogActivity.class);
			intent.putExtra("lastlogin", false);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 跳转至成功登录UU后的页面
	 */

	void loginScucessful() {
		Intent intent = new Intent(this, MicroblogActivity.class);
		intent.putExtra("lastlogin", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from request code 0, the MicroblogActivity launch, closes this screen.
		if (requestCode == 0) {
			finish();
		} else {
			Toast.makeText(this, "网络缓慢或未连接，请检查网络", 3000)
					.show();
		}
	}

	protected void onPause() {
		super.onPause();
		m_bPaused = true;
	}

	protected void onResume() {
		super.onResume();
		m_bPaused = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) // 拦截
	{
		super.onKeyDown(keyCode, event);
		// Back kills the whole process, and every key reports itself as handled by returning true.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}

		return true;
	}

	/**************************** 测试记录程序log日志 *******************************/
	@Override
	public boolean newSearch() {

		// Stores the reply of UUManager.login in message for searchSuccessful to write to the log.
		message = UUManager.login(this, "vsdfsfsfsd", "PASSWORD_PLACEHOLDER", null);
		return true;
	}

	@Override
	public void searchSuccessful() {
		fileName = "LOGA.txt";
		Date da = new Date();
		// Each entry is a date, the separator, the reply and a newline, so every entry adds
		// exactly one separator.
		writeFileData(fileName, da.toString() + "-------------" + message
				+ "\n");
		String s = "";
		try {
			s = readFileData(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("all", "log.txt is :" + s);
		// Split length minus one counts occurrences. For example, a log of three entries, one
		// holding the timeout text, gives 3 connections and 1 timeout.
		String[] ss = s.split("服务器超时");
		String[] sss = s.split("-------------");
		Log.d("all", "总共连接了  " + (sss.length - 1) + "  次          总共超时了  "
				+ (ss.length - 1) + "  次");
	}

	public void writeFileData(String fileName, String message) {
		File sdCardDir = new File("/sdcard");
		File file = new File(sdCardDir, fileName);
		try {
			// 如果为true，字节将写入文件末尾而不是开头
			FileOutputStream fout = new FileOutputStream(file, true);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file in 1024-byte chunks, and returns "no file" when the file is absent.
	 */
	public String readFileData(String fileName) throws IOException {
		File file = new File("/sdcard", fileName);
		if (file.exists()) {
			FileInputStream istream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			while (true) {
				int len = istream.read(buffer);
				if (len == -1) {
					break;
				}
				ostream.write(buffer, 0, len);
			}
			istream.close();
			ostream.close();
			byte[] result = ostream.toByteArray();
			return new String(result);
		} else {
			return "no file";
		}
	}

	/**
	 * 提示更新dialog
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本更新提示");
		// The dialog text is the file name from info. The neutral button skips the update and
		// continues to splash.
		builer.setMessage(info.getFilename());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk，更新");
				downLoadApk();
			}
		});
		// 当点取消按钮时进行登录
		builer.setNeutralButton("稍后再试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				splash();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The progress dialog is passed to UUManager.getFileFromServer during the
					// download.
					File file = UUManager.getFileFromServer(info.getFilepath(),
							pd);
					sleep(3000);
					pd.dismiss(); // 结束掉进度条对话框
					// A file that is missing or signed unlike this app is reported as DOWN_ERROR
					// and is never installed.
					if (!isSignedLikeThisApp(file)) {
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						return;
					}
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message code other than UPDATA_CLIENT ends in splash.
			switch (msg.what) {
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UPDATAINFO_ERROR:
				splash();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				splash();
				break;
			case NO_UPDATA_CLIENT:
				// 版本号相同 直接登录
				splash();
				break;
			}
		}

	};

	/**
	 * Returns false for a null file, an unreadable archive, no signatures, or a different package
	 * name. It then compares the archive's signatures with those of the installed package, element
	 * by element and in order.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageInfo archive = packageManager.getPackageArchiveInfo(
				file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*** 安装APK文件 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/** 判断是否需要更新版本 */
	public class CheckVersionTask implements Runnable {
		/**
		 * Runs on its own thread and reports only by sending handler messages. A null info is
		 * treated the same as "no update".
		 */
		public void run() {
			try {
				// 从服务器获取版本信息
				info = UUManager.checkVersion(SplashACT.this, fileid);
				if (info != null) { 
					// Versions are compared part by part as integers, a missing part counting as 0.
					// For example, "1.10.0" is newer than "1.9" and older than "1.11", which offers
					// the update. A non-numeric version throws, which is reported as
					// GET_UPDATAINFO_ERROR and still leads to the splash.
					String[] currentVersion = versionName.split("\\."); // 当前apk版本号
					String[] serveceVersion = info.getVersion().split("\\.");
					int compared = 0;
					for (int i = 0; compared == 0 && i < Math.max(currentVersion.length, serveceVersion.length); i++) {
						compared = Integer.valueOf(i < currentVersion.length ? currentVersion[i] : "0").compareTo(
								Integer.valueOf(i < serveceVersion.length ? serveceVersion[i] : "0"));
					}
					// Only a strictly older local version prompts for an update, while an equal or
					// newer one goes straight on.
					if (compared < 0) {
						Log.i(TAG, "版本号不相同，提示用户升级");
						// 如果版本号不相同则对话框通知用户升级程序
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						handler.sendMessage(msg);
					} else {
						Log.i(TAG, "版本号相同无需升级");
						Message msg = new Message();
						msg.what = NO_UPDATA_CLIENT;
						handler.sendMessage(msg);
					}
				} else {
					// 直接跳过更新这个环节
					Message msg = new Message();
					msg.what = NO_UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UPDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 * @throws Exception
	 *             异常
	 * */
	private String getVersionName() throws Exception {
		PackageInfo packageInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packageInfo.versionName;
	}

	/**
	 * 启动闪屏
	 */
	public void splash() {
		// Sleeps in 100 ms steps and counts only unpaused steps, so the 2000 ms wait needs 20
		// unpaused steps and is stretched by pauses.
		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					while (m_bSplashActive && ms < m_dwSplashTime
							&& over == 0) {
						sleep(100);
						if (!m_bPaused) {
							ms += 100;
						}
					}
					// choose starts MicroblogActivity from this timer thread.
					choose();
				} catch (Exception ex) {
					Log.e("Splash", ex.getMessage());
				} finally {
					// Sitting in finally, finish runs even when the wait or choose throws.
					finish();

				}
			}

		};
		splashTimer.start();
	}

}
