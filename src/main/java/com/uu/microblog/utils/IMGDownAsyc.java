/*
 * Background task that downloads a user's image from its URL, re-encodes it as a JPEG named after
 * the user's uid in the head-image folder, and records that local path on the UserImage.
 * doInBackground does the network and file work and returns "ok" or "fail". onPostExecute runs on
 * the UI thread and stores the UserImage through UserImage.addOrUpdateImage only on "ok". Execute
 * parameters are ignored; everything comes from the UserImage given to the constructor.
 */
package com.uu.microblog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IMGDownAsyc extends AsyncTask<String, Void, String> {
	Context context;
	UserImage userImage;
	CrashApplication mApp;

	public IMGDownAsyc(Context context, UserImage userImage) {
		super();
		this.context = context;
		this.userImage = userImage;
		// The cast requires the application class to be CrashApplication; otherwise construction
		// throws ClassCastException.
		mApp = (CrashApplication) context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		HttpURLConnection conn = null;

		FileOutputStream fos = null;

		File file = null;

		String path;
		try {
			URL url = new URL(userImage.getUrl());

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			input = conn.getInputStream();

			path = Globle.getHeadPath();
			File folder = new File(path);
			Log.d("Test", path);
			if (!folder.exists()) {
				Log.d("Test", path);
				System.out.println("file no exist,to creat");
				folder.mkdirs();
			}
			path += File.separator;
			// The name is the uid plus .jpg. For example, uid 123 gives the head path, a
			// separator, then 123.jpg. FileOutputStream truncates, so a later download for the
			// same uid overwrites the file.
			path += userImage.getUid() + ".jpg";
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The path is set before the image is written, so it stays on the object even if
			// decoding fails. Only onPostExecute decides whether the object is saved.
			userImage.setPath(path);

			fos = new FileOutputStream(file);

			// decodeStream returns null for undecodable data. The NullPointerException from
			// compress is then caught below and yields "fail".
			Bitmap btp = BitmapFactory.decodeStream(input);
			// outStrem流
			btp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		} finally {
			try {

				if (input != null)
					input.close();
				if (fos != null)
					fos.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when nothing in the try block threw.
		return "ok";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result is:" + result);
		if ("ok".equals(result)) {
			UserImage.addOrUpdateImage(context, userImage);
		} else {

			System.out.println("未能成功下载");
		}
	}

}
