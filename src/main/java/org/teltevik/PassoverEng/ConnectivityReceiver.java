package org.teltevik.PassoverEng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On losing the connection, sets cancelled so DownloadTask's loops stop, dismisses the progress
 * dialog and closes the download screen.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	
	final download activity;
	
	ConnectivityReceiver(download activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) activity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When cm is null, connected keeps its previous value.
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
				activity.connected = true;
			} else {
				activity.connected = false;
			}
		}
		if (!activity.connected) {
			activity.cancelled = true;
			activity.progressDialog.dismiss();
			activity.finish();
			activity.overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}
}
