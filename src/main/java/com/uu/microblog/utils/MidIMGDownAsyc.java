/*
 * Background task that downloads an image URL into the web-picture folder, under a file name
 * derived from the URL. Static helpers map a URL to that same path and check whether the file is
 * already on disk. The constructor sets the static PIC_ROOT, so the static helpers build correct
 * paths only after at least one instance has been created. Execute parameters are ignored; the URL
 * comes from the constructor.
 */
package com.uu.microblog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.Globle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MidIMGDownAsyc extends AsyncTask<String, Void, String> {

	Context context;

	// fileName和url对应上。
	String fileName;
	String url;

	CrashApplication mApp;

	// 保存路径
	public static String PIC_ROOT;

	public MidIMGDownAsyc(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
		mApp = (CrashApplication) context.getApplicationContext();
		fileName = fileNameWithUrl(url);

		// Static, and rewritten by every construction. Before the first instance it is null, and
		// string concatenation in pathWithUrl would then start the path with the text "null".
		PIC_ROOT = Globle.getWebPicPath();

	}

	/**
	 * 由url所转化出来的本地保存的fileName
	 * 
	 * @param url
	 * @return
	 */
	public static String fileNameWithUrl(String url) {
		String fileName = url;

		fileName = fileName.replace('/', '_').replace('.', '_').replace('&', '_')
				.replace('=', '_').replace('?', '_').replace(':', '_');
		fileName += ".jpg";
		return fileName;
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		HttpURLConnection conn = null;

		FileOutputStream fos = null;

		File file = null;

		String path;
		try {
			// The local url shadows the field; this.url is the address given to the constructor.
			URL url = new URL(this.url);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			input = conn.getInputStream();

			path = PIC_ROOT;
			File folder = new File(path);
			Log.d("Test", path);
			if (!folder.exists()) {
				Log.d("Test", path);
				System.out.println("file no exist,to creat");
				folder.mkdirs();
			}
			path += File.separator;
			path += fileName;
			// An existing file is truncated when FileOutputStream opens it, so a re-download
			// replaces the old content.
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);

			// A null bitmap from undecodable data throws in compress, which lands in the catch
			// block and returns "fail".
			Bitmap btp = BitmapFactory.decodeStream(input);
			// outStrem流
			btp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
			// a half-written or empty file would pass isFileExies as downloaded
			if (file != null)
				file.delete();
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
		return "ok";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result is:" + result);
		if ("ok".equals(result)) {
			System.out.println("成功下载图片");
		} else {

			System.out.println("未能成功下载");
		}
	}

	/**
	 * Rebuilds the exact path doInBackground writes: PIC_ROOT, a separator, then fileNameWithUrl.
	 */
	public static String pathWithUrl(String url) {
		String path = PIC_ROOT;
		path += File.separator;
		String fileName = fileNameWithUrl(url);
		path += fileName;

		return path;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isFileExies(String url) {
		// Checks only that a file exists at the derived path, not its size or content.
		String path = pathWithUrl(url);
		File file = new File(path);
		return file.exists();
	}

}
