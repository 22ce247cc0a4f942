package com.uu.microblog.SinaServices;

import android.content.Context;

import com.uu.microblog.Data.DBHelper;
import com.uu.microblog.SinaModels.SinaStatuses;

/*
 * 微博
 * 
 */

public class SinaStatusesService {

	public static final String TABLE_NAME = "Sina_UserInfoTable";
	private DBHelper dbHelper = null;

	public SinaStatusesService(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Static, so every instance shares it. getTempStatus creates an empty status on first use
	 * and never returns null.
	 */
	static SinaStatuses tmpStatus;

	public static SinaStatuses getTempStatus() {
		if (tmpStatus == null) {
			tmpStatus = new SinaStatuses();
		}
		return tmpStatus;
	}

	public static void setTempStatus(SinaStatuses status) {
		tmpStatus = status;
	}

	/*
	 * 添加微博（空实现）
	 * 
	 * @param status
	 */
	public void addStatus(SinaStatuses status) {
	}
}
