/*
 * The download screen reads fileName and fileUrl from the launching Intent, decides whether the
 * target file under external storage still needs downloading, and if so starts DownloadTask. Its
 * package-private fields are the shared state that DownloadTask, CancelDownloadListener and
 * ConnectivityReceiver read and write while the download runs.
 */
package org.teltevik.PassoverEng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class download extends Activity {

	SharedPreferences prefs;
	
	/**
	 * Created with this activity when the activity is constructed; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new ConnectivityReceiver(this);
	private static Toast toast = null;
	private String dataDir = "/data/exampleorg/passover/";
	
	URL url;
	HttpURLConnection connection;
	ProgressDialog progressDialog;

	String logTag = "download";
	String fileUrl;
	String fileName;
	File file;
	/**
	 * The size recorded by the last finished DownloadTask run, read from prefs "mov" under key
	 * "size", or 0 if nothing was stored.
	 */
	int savedSize;
	
	int percent;
	long rangeStart;
	long contentLength;
	Boolean downloadComplete = false;
	long totalSize = 0;
	boolean connected;
	boolean cancelled = false;
	
    /**
     * Reuses one static Toast slot, replacing the reference on each call, and centres the message
     * on screen.
     */
    public void showToast(String str) {
		toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();    	   
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent i = getIntent();
		fileName = i.getStringExtra("fileName");
		fileUrl = i.getStringExtra("fileUrl");
		
		// size of the last completed download
    	prefs = getSharedPreferences("mov", Context.MODE_PRIVATE);
    	savedSize = prefs.getInt("size", 0);
		
		// if destination file doesn't exist, create and start download.
		// if it does exist, skip the download when its size matches the saved size.
		file = new File(Environment.getExternalStorageDirectory() + dataDir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new DownloadTask(this).execute(100);
		} else {
			// Example: savedSize 10000 with a 10000-byte file skips the download, while a
			// 4000-byte file resumes from 4000. An empty file never matches, so savedSize 0 cannot
			// cause a skip.
			if (file.length() > 0 && file.length() == savedSize) {
				showToast(getResources().getString(R.string.err_exist));
				finish();
			} else {
				new DownloadTask(this).execute(100);
			}
		}
		
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
	}
}
