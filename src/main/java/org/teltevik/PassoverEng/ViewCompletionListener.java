/*
 * Closes the view screen once its media finishes playing, with the fade and hold transition.
 */
package org.teltevik.PassoverEng;

import android.media.MediaPlayer;

class ViewCompletionListener implements MediaPlayer.OnCompletionListener {

	final view activity;
	
	ViewCompletionListener(view activity) {
		this.activity = activity;
	}
	
	public void onCompletion(MediaPlayer mp) {
		activity.finish();
		activity.overridePendingTransition(R.anim.fade, R.anim.hold);	
	}
}
