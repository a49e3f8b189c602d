package org.teltevik.PassoverEng;

import android.view.View;
import android.widget.Button;

class PlayButtonListener implements View.OnClickListener {
	final main activity;
	
	PlayButtonListener(main activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
    	((Button)v).setClickable(false);
    	activity.onPlayClicked();
    	((Button)v).setClickable(true);
    } 	
}
