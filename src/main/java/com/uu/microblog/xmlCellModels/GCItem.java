/*
 * Builds one tile from the guangchangitem layout: a button showing the given drawable as its
 * background and a label with the name, both reachable through public view fields.
 */
package com.uu.microblog.xmlCellModels;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.android.R;

public class GCItem {
	
	String name;
	
	public String getName() {
		return name;
	}

	/**
	 * Keeps the stored name and the label text in step, since assigning name directly would not
	 * update the label.
	 */
	public void setName(String name) {
		this.name = name;
		tv_name.setText(name);
	}

	public LinearLayout view;
	
	public Button btn;
	
	public TextView tv_name;
	
	public GCItem(Context context , int image_ressource,String name) {
		this.name = name;
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.guangchangitem, null);
		
		btn = (Button) view.findViewById(R.id.gcitem_btn);
		
		tv_name = (TextView) view.findViewById(R.id.gcitem_name);
		
		btn.setBackgroundResource(image_ressource);
		
		tv_name.setText(name);
	}

}
