/*
 * Watches connectivity broadcasts for either the download screen or the stream screen. Which
 * screen it serves depends on the constructor used, and exactly one of the two activity fields is
 * non-null.
 */
package org.teltevik.PassoverEng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On losing the connection, sets cancelled so DownloadTask's loops stop, dismisses the progress
 * dialog and closes the download screen; for the stream screen, closes it once both mobile and
 * wifi are gone.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	
	final download activity;
	final stream streamActivity;
	
	ConnectivityReceiver(download activity) {
		super();
		this.activity = activity;
		streamActivity = null;
	}

	ConnectivityReceiver(stream streamActivity){
		activity = null;
		this.streamActivity = streamActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A non-null streamActivity goes to the stream check, so the download path below never
		// runs for it.
		if (streamActivity != null) {
			onStreamReceive(context, intent);
			return;
		}
		// The result is written to activity.connected. If the service is missing, the previous
		// value is kept and still decides whether the screen closes below.
		ConnectivityManager cm = (ConnectivityManager) activity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
				activity.connected = true;
			} else {
				activity.connected = false;
			}
		}
		// progressDialog is the one DownloadTask built in onPreExecute. Finishing the screen here
		// leads to download.onDestroy, which unregisters this receiver.
		if (!activity.connected) {
			activity.cancelled = true;
			activity.progressDialog.dismiss();
			activity.finish();
			activity.overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	/**
	 * This checks the mobile and wifi networks by type instead of the active network, so only
	 * those two types count as staying connected.
	 */
	void onStreamReceive(Context mContext, Intent intent) {
   	        ConnectivityManager cm =(ConnectivityManager)streamActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
   		boolean isMobile = mobileInfo != null && mobileInfo.isConnected();
   		boolean isWifi = wifiInfo != null && wifiInfo.isConnected();

   		if(!(isMobile || isWifi)) {
   			streamActivity.disconnected = true;
	   		streamActivity.finish();
	   		streamActivity.overridePendingTransition(R.anim.fade, R.anim.hold);
	   	}
	}
}
