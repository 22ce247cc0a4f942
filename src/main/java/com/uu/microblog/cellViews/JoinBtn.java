/*
 * Holds one platform entry of the join bar. The constructor inflates the logo view once and
 * records the type code passed in. Callers attach a UUBandding later with setUubd and read it back
 * with getUubd.
 */
package com.uu.microblog.cellViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uu.microblog.Models.UUBandding;
import com.weibo.android.R;

/**
 * One microblog platform of the join bar: its logo (layout cell_joinbtn), its type code and,
 * once bound, its binding.
 */
public class JoinBtn {
	public boolean ischeck;
	public int drawableId;
	private int type;
	private UUBandding uubd;
	private LinearLayout llt;

	public JoinBtn(Context context, int drawableId, int type) {
		this.drawableId = drawableId;
		this.type = type;
		// Inflated with no parent, so the root LinearLayout comes back unattached and the caller
		// must add getLlt() to a container itself.
		llt = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cell_joinbtn, null);
		((ImageView) llt.findViewById(R.id.cellbd_img)).setBackgroundResource(drawableId);
	}

	public int getType() {
		return type;
	}

	public UUBandding getUubd() {
		return uubd;
	}

	public void setUubd(UUBandding uubd) {
		this.uubd = uubd;
	}

	public LinearLayout getLlt() {
		return llt;
	}
}
