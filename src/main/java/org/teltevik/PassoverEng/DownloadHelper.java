/*
 * Static helpers for the download flow: they classify the current network, compare a remote file's
 * size with the size last saved, check external storage and delete a directory tree.
 * getNetworkType and checkUpdate keep their working values in shared static fields (connected,
 * url, connection), so each call overwrites what the previous call left there.
 */
package org.teltevik.PassoverEng;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

	private static URL url;
	private static HttpURLConnection connection;
	private static boolean connected;
	private static String logTag = "common";
	
	/**
	 * Returns 0 when no active network is connected. Otherwise it returns 2 if wifi reports
	 * available, 1 if mobile does, and 3 for anything else. Wifi is tested first, so a device
	 * where both report available gets 2.
	 */
	public static int getNetworkType(Context context) {
		int networkType = 0; // none
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
				connected = true;
			} else {
				connected = false;
			}
		}
		
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (connected) {
			if (wifiInfo != null && wifiInfo.isAvailable()) {
				networkType = 2; // wifi
			} else if (mobileInfo != null && mobileInfo.isAvailable()) {
				networkType = 1; // mobile
			} else {
				networkType = 3; // other
			}
		}
		return networkType;
	}
	
	/**
	 * Compares the server's Content-Length with savedSize and stores the result in the
	 * "update" flag of prefs "mov". Returns 0 on I/O error, 1 for no update, 2 for update.
	 */
	public static int checkUpdate(Context context, String fileUrl, int savedSize) {
		try {
			int verify = 0; // error 0, no update 1, update 2
			int serverSize = 0; // file size on the server

			url = new URL(fileUrl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			serverSize = connection.getContentLength();
			connection.disconnect();			
			// Example: savedSize 1000 and server 1200 gives 2 and sets update=true. Server 1000
			// gives 1 and sets update=false. Server 0 gives 1 and leaves the stored flag
			// untouched.
			if (serverSize != 0 && serverSize != savedSize) {
				verify = 2; // update
				SharedPreferences settings = context.getSharedPreferences("mov", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("update", true);
				editor.commit();
				Log.v(logTag, "PREF update set TRUE");
			} else {
				verify = 1; // no update
				if (serverSize != 0) { // size matches the saved one
					SharedPreferences settings = context.getSharedPreferences("mov", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("update", false);
					editor.commit();
				}
			}
			
			Log.v(logTag, "v: " + serverSize + " * p: " + savedSize);
			return verify;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * True only for the read-write mounted state; a read-only mount returns false.
	 */
	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Works depth-first: plain files are deleted in place, subdirectories are recursed into, then
	 * f itself is removed. The result reports only whether f is gone and ignores the nested
	 * results.
	 */
	public static boolean deleteRecursive(File f) {
		File[] fileList = f.listFiles();
		int l = fileList.length;
		if (l > 0) {
			for (int i = 0; i < l; i++) {
				if (fileList[i].isFile()) {
					fileList[i].delete();
				} else {
					deleteRecursive(fileList[i]); // recursive call			
				}
			}			
		}
		f.delete();
		Log.v(logTag, f + " is deleted.");
		return !f.exists();
	}
}
