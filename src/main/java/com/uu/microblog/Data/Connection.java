/*
 * Reports whether the device has a connected active network, and shows the NONET text as a toast
 * when it does not.
 */
package com.uu.microblog.Data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 *  检查手机网络状态
 */
public class Connection {
	public static String NONET = "当前网络连接不可用，请检查网络";
	public static boolean isNetWork (Context thiscontext)
	{
		 ConnectivityManager cManager=(ConnectivityManager) thiscontext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 NetworkInfo info=cManager.getActiveNetworkInfo(); 
		 // getActiveNetworkInfo returns null when no network is active, which takes the else
		 // branch along with a disconnected network.
		 if(info!=null&&info.isConnected()) //判断是否已连接  	     
		 { 
			 if(info.isRoaming())//判断是否在漫游 
			 { 
				 return true;
			 }
			 else
			 {
				 return true; 
			 }
		}
		else
		{
			Toast.makeText(thiscontext, NONET,2000).show();
			return false;
		}
	}

}
