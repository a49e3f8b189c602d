/*
 * Closes the stream screen's loading dialog as soon as the video player reports the media is
 * prepared.
 */
package org.teltevik.PassoverEng;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

class DismissOnPreparedListener implements MediaPlayer.OnPreparedListener {
	final stream streamActivity;
	private final ProgressDialog progressDialog;
	
	DismissOnPreparedListener(stream streamActivity, ProgressDialog dialog) {
		this.streamActivity = streamActivity;
		progressDialog = dialog;
	}
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
	} 	
}
