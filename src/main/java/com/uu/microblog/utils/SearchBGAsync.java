/*
 * AsyncTask wrapper that runs a delegate's newSearch on a worker thread and, when it returns true,
 * calls searchSuccessful on the UI thread. A progress dialog can optionally cover the run: it is
 * shown in onPreExecute and closed in onPostExecute. When newSearch returns false, a toast appears
 * only if Connection reports no network; otherwise nothing is shown.
 */
package com.uu.microblog.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.uu.microblog.Data.Connection;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.implement.SearchBGAsyncInterface;

public class SearchBGAsync extends AsyncTask<String, Void, Boolean> {

	Context context;
	SearchBGAsyncInterface delegate;

	public ProgressDialog progressDialog;
	public boolean isProcessing;
	boolean showProdialog;
	/**
	 * prodialog是否可取消,默认true
	 */
	boolean prodialogCanCanceable;

	public boolean isProdialogCanCanceable() {
		return prodialogCanCanceable;
	}

	public void setProdialogCanCanceable(boolean prodialogCanCanceable) {
		this.prodialogCanCanceable = prodialogCanCanceable;
	}

	public SearchBGAsync(Context context, SearchBGAsyncInterface delegate,
			boolean showProdialog) {
		super();
		this.context = context;
		this.delegate = delegate;
		this.showProdialog = showProdialog;
		// Cancelable by default. Cancelling the dialog only closes it; the task keeps running and
		// still calls the delegate.
		prodialogCanCanceable=true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProdialog) {
			showProgressDialog(context);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Runs on a worker thread, so newSearch must not touch views.
		return delegate.newSearch();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (showProdialog) {
			closeProgressDialog();
		}

		// The delegate's callback runs only on true. On false, the network check below decides
		// whether the user sees anything.
		if (result) {
			delegate.searchSuccessful();
			
			System.out.println("运行成功");
		} else if (!Connection.isNetWork(context)) {
			// 注意这里的context得是界面context
			Toast.makeText(context, "网络缓慢或未连接，请检查网络", 3000)
					.show();
		}

	}

	/**
	 * 显示编圈程
	 * 
	 * @param context
	 */
	public void showProgressDialog(Context context) {
		if (context != null) {
			// The dialog is created once and reused on later calls on the same task.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(context);
			}
			// Cancelability is read at show time, so setProdialogCanCanceable must be called
			// before execute to take effect.
			progressDialog.setCancelable(prodialogCanCanceable);
			progressDialog.setTitle(Globle.PROGRASS_TITLE);
			progressDialog.setMessage(Globle.PROGRASS_CONTANT);
			isProcessing = true;
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * 关闭圆圈进程
	 */
	public void closeProgressDialog() {
		// Does nothing if no dialog was ever created, for example with a null context.
		if (progressDialog != null) {
			// isProcessing is cleared also when the dialog was already dismissed (back key).
			isProcessing = false;
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

}
