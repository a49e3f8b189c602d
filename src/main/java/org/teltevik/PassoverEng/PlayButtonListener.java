/*
 * Turns off clicks on the pressed view while onPlayClicked runs synchronously, then turns them
 * back on.
 */
package org.teltevik.PassoverEng;

import android.view.View;

class PlayButtonListener implements View.OnClickListener {
	final main activity;
	
	PlayButtonListener(main activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
    	v.setClickable(false);
    	activity.onPlayClicked();
    	v.setClickable(true);
    } 	
}
