/*
 * When playback ends, this closes the stream screen and applies the fade and hold animations to
 * the closing transition.
 */
package org.teltevik.PassoverEng;

import android.media.MediaPlayer;

class StreamCompletionListener implements MediaPlayer.OnCompletionListener {

	final stream activity;
	
	StreamCompletionListener(stream activity) {
		super();
		this.activity = activity;
	}
	
	public void onCompletion(MediaPlayer mp) {
		activity.finish();
		activity.overridePendingTransition(R.anim.fade, R.anim.hold);	
	}
}
