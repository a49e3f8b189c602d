package org.teltevik.PassoverEng;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

class DismissOnPreparedListener implements MediaPlayer.OnPreparedListener {
	final stream streamActivity;
	private final ProgressDialog progressDialog;
	
	DismissOnPreparedListener(stream streamx, ProgressDialog dialog) {
		streamActivity = streamx;
		progressDialog = dialog;
	}
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
	} 	
}
