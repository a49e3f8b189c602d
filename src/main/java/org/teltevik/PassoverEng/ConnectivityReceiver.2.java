package org.teltevik.PassoverEng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver {
	final stream streamActivity;
	
	ConnectivityReceiver(stream streamx){
		streamActivity = streamx;
	}
	public void onReceive(Context mContext, Intent intent) {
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
