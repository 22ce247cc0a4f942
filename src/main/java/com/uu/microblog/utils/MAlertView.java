/*
 * Holds two buttons, a title and a message; start does nothing.
 */
package com.uu.microblog.utils;

import android.widget.Button;

public class MAlertView{
	
	Button btn_ok,btn_cancel;
	String title;
	String message;
	
		
	public void start(){
		
	}
}
