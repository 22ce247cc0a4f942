/*
 * Shows a static about screen: it inflates the about layout and sets the about drawable as the
 * background of its one image view, with no other behaviour.
 */
package com.uu.microblog.Activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.uu.microblog.utils.TitleAct;

public class AboutACT extends TitleAct {
	ImageView view;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		view = (ImageView) findViewById(R.id.about_img);
		view.setBackgroundResource(R.drawable.about);
	}


    @Override
    protected void onResume() {
        super.onResume();
    }
}
