/*
 * Streams the video from the fileUrl extra in a VideoView, keeping the screen on and showing a
 * loading dialog until the player is prepared. A connectivity receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls must stay paired. The playback position is saved
 * on pause and restored on resume, and Back finishes with a fade transition.
 */
package org.teltevik.PassoverEng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class stream extends Activity{
    /**
     * Milliseconds played at the last pause; 0 before the first pause, so the first resume seeks
     * to the start.
     */
    private int position;
    boolean disconnected = false;
    private VideoView videoView;
    private MediaController controller;
    private ProgressDialog dialog;
    private BroadcastReceiver receiver = new ConnectivityReceiver(stream.this);

    public void onBackPressed() {
    	finish();
    	overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        String fileURL = getIntent().getStringExtra("fileUrl");   
        setContentView(R.layout.screen);
        // Shown before playback starts, then dismissed by DismissOnPreparedListener or in
        // onDestroy, whichever comes first.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.d_loading));
        videoView = findViewById(R.id.videoHolder);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
       	Uri uri = Uri.parse(fileURL);
       	controller = new MediaController(this);   		    		    		    		     
        videoView.setVideoURI(uri);
        videoView.setMediaController(controller);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnPreparedListener(new DismissOnPreparedListener(stream.this, dialog));
        videoView.setOnCompletionListener(new StreamCompletionListener(stream.this));
    }
    
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        dialog.dismiss();
        // videoView is set to null after stopping; onPause and onResume use it without a check, so
        // they rely on running before onDestroy.
        if (videoView != null) {
        	videoView.clearFocus();
    		videoView.stopPlayback();
    		videoView = null;
    	}
    }
    
    public void onPause() {
	    super.onPause();     
	    position = videoView.getCurrentPosition();
    }
    
    public void onResume() {
	    super.onResume();
	    // onResume also runs right after onCreate, so the first pass seeks to 0 and calls start
	    // again.
	    videoView.seekTo(position);
	    videoView.start();
    }
}
