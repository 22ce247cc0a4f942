/*
 * Keeps a static list of open activities that callers register with add and unregister with
 * remove, and uses it to unwind the back stack. backIndex and backLogin walk the list from the
 * newest entry down, finishing each activity until they reach a stopping type, while finishProgram
 * finishes every entry and then kills the process.
 */
package com.uu.microblog.Data;

import android.app.Activity;
import android.util.Log;

import com.uu.microblog.Activities.GCActivity;
import com.uu.microblog.Activities.Index2Activity;
import com.uu.microblog.Activities.MainControllerActivity;
import com.uu.microblog.Activities.MessageActivity;
import com.uu.microblog.Activities.MicroblogActivity;
import com.uu.microblog.Activities.MoreActivity;
import com.uu.microblog.Activities.PersonalInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityStackControlUtil {
	/**
	 * Ordered by registration, so the last element is the newest; the finish() calls in this class
	 * do not remove entries, which stay until remove is called for them.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void remove(Activity ac) {
		activityList.remove(ac);
		Log.d("all", "目前activity数目：" + activityList.size());
	}

	public static void add(Activity ac) {
		activityList.add(ac);
		Log.d("all", "目前activity数目：" + activityList.size());
	}

	// 返回主页面的index
	public static void backIndex() {
		MainControllerActivity.flag = 1;
		// The walk stops at the first main-screen type found from the top; a PersonalInfoActivity
		// counts as one only while PersonalInfoActivity.InMainControl is true, otherwise it is
		// finished like any other.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (!activityList.get(i).getClass()
					.equals(MainControllerActivity.class)
					&& !activityList.get(i).getClass()
							.equals(Index2Activity.class)
					&& !activityList.get(i).getClass()
							.equals(MessageActivity.class)
					&& !(activityList.get(i).getClass()
							.equals(PersonalInfoActivity.class) && PersonalInfoActivity.InMainControl)
					&& !activityList.get(i).getClass()
							.equals(MoreActivity.class)
					&& !activityList.get(i).getClass()
							.equals(GCActivity.class)) {
				activityList.get(i).finish();
			} else {
				break;
			}
		}
	}

	// 返回登录界面(注销机制)
	public static void backLogin() {
		// Finishes everything above the newest MicroblogActivity; if none is registered, every
		// entry is finished.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (!activityList.get(i).getClass()
					.equals(MicroblogActivity.class)) {
				activityList.get(i).finish();
			} else {
				break;
			}
		}
	}

	// 退出应用程序
	public static void finishProgram() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
