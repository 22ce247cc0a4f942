/*
 * Singleton that, once init is called, becomes the process-wide handler for uncaught exceptions.
 * It writes the stack trace to a log file on external storage, then passes the crash on to
 * whichever handler was installed before it.
 */
package com.uu.microblog.Activities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * The default uncaught-exception handler: writes the crash's stack trace to
 * /sdcard/creat/crash_<millis>.log, then hands the crash on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Calling init twice must not record this object as its own previous handler, or
		// uncaughtException would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The file is written before delegating because the previous handler may end the process.
		saveCrashInfo2File(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** Returns the file name, or null when writing failed. */
	String saveCrashInfo2File(Throwable ex) {
		StringWriter sw = new StringWriter();
		// printStackTrace into a StringWriter turns the whole trace, including its causes, into
		// one string for the file.
		ex.printStackTrace(new PrintWriter(sw));
		try {
			String fileName = "crash_" + System.currentTimeMillis() + ".log";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/creat/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sw.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
		}
		return null;
	}
}
