/*
 * Start screen for a single video. It sizes the play button to the screen height, restores the
 * recorded movie size, and at start downloads or rereads an XML list whose file_no 0 row holds the
 * newest app version. A play click either runs an update check in the background or goes straight
 * to checkLocalFile, which chooses between playing the local file, offering a redownload, or
 * offering download or streaming. The small listener classes read and write the package-private
 * fields fileSize, networkType, movieFile, fileName, downloadResult and exitPending, so these must
 * be set before the dialogs that use them are shown.
 */
package org.teltevik.PassoverEng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class main extends Activity {
	private String logTag = "main";
	/**
	 * If this folder still exists at start, the delete notice is shown.
	 */
	private String oldDataDir = "/data/org.example.passover/"; // 以前版本資料目錄
	private String dataDir = "/data/exampleorg/passover/";         // 資料目錄
	private String infoFileName = "passover_eng.xml";       // XML 檔名
	private String infoUrl = "http://android1.example/Passover/Files/FileInfo_PassOver_Eng.xml";   // XML 網址
	/**
	 * Rows parsed from the info XML, each a HashMap read by keys such as file_no and file_size. It
	 * is static, so it outlives one activity instance, and each successful load replaces it rather
	 * than merging.
	 */
	public static ArrayList fileList;                       // 儲存 XML 內容
	private Handler handler;                                // 控制跳出程式 Handler物件
	private boolean connected;                              // 網路狀態 Flag
	/**
	 * Set by the first Back press and cleared two seconds later by ExitHandler; a second press
	 * while it is true finishes the activity.
	 */
	boolean exitPending = false;                            // 程式跳出 Flag
	private static Toast toast = null;                      // 輔助訊息物件
	
	File movieFile;									      // 影音檔案物件
	private SharedPreferences prefs;                        // 儲存資料庫物件
	
	String fileName = "passover_eng.mp4";            // 影音檔檔名
	String videoUrl = "http://vodm.example/passover/passover_eng/passover_eng.mp4";  // 影音檔網址
	/**
	 * Expected movie size in bytes, stored in the mov preferences under size. 0 means unknown, and
	 * the download paths then put in their own fixed byte counts.
	 */
	int fileSize = 0;                                       // 影音檔檔案大小
	private boolean updateAvailable;                        // 影音檔更新Flag
	/**
	 * Refreshed from DownloadHelper before each decision. 0 means no network, and 1 adds the
	 * d_status_data text to the download and stream prompts.
	 */
	int networkType = 0;                                    // 網路型態 0為無網路
	private String statusMessage;                           // 系統狀況訊息
	/**
	 * Set by DownloadMovieTask. While it stays 0, every play click with a network runs the check
	 * again; any other value sends clicks straight to checkLocalFile.
	 */
	int downloadResult = 0;                                 // 影音檔下載結果
	
	/**
	 * Compared with latestVersion from the XML; e.g. 201508120 against an XML value of 201509010
	 * triggers the update prompt.
	 */
	private int appVersion = 201508120;            // 程式版本號
	private int latestVersion = 0;                          // 程式最新版本號
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    // Only the existence of the old folder is checked here; what happens to it is left to the
	    // confirm button's listener.
	    File olddir=new File(Environment.getExternalStorageDirectory() + oldDataDir);
		if(olddir.exists()){
			/* 刪除舊資料 */
			new AlertDialog.Builder(main.this)
			.setTitle(getResources().getString(R.string.t_notice))
			.setMessage(getResources().getString(R.string.notify_del))
			.setPositiveButton(getResources().getString(R.string.bt_confirm), 
					 new DeleteFileListener(main.this, olddir))
			.show();
		}
	    
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
	    
		// Height in pixels selects the play button's top margin below.
		int height = display.getHeight();
	    
	    Log.v(logTag, "my height : " + height);  
	    
	    Button bt = findViewById(R.id.play_btn);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
		// Margin bands: 800 to 1023 px gets 270, exactly 1024 gets 380, 1025 to 2399 gets 500 plus
		// a fixed 205 by 205 size, 2400 and up gets 950, and anything under 800 gets 150; e.g. a
		// 1920 px display lands in the third band.
		if (height >= 800 && height < 1024) {
			params.setMargins(0, 270, 0, 0);
		} else if (height == 1024) {
			params.setMargins(0, 380, 0, 0);
		} else if (height > 1024 && height < 2400) {
			params.setMargins(0, 500, 0, 0);
			params.width=205;
			params.height=205;
		} else if (height >= 2400) {
			params.setMargins(0, 950, 0, 0);
		} else {
			params.setMargins(0, 150, 0, 0);
		}

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bt.setLayoutParams(params);
	    
	    bt.setOnClickListener(new PlayButtonListener(main.this));
	    
	    // The private mov preferences hold the movie size under size and the update flag under
	    // update, both reread in checkLocalFile.
	    prefs = getSharedPreferences("mov", Context.MODE_PRIVATE);
	    // 檢查目錄是否存在
	    File path=new File(Environment.getExternalStorageDirectory() + dataDir);
	    if(!path.exists())
	    	path.mkdirs();
	    // A stored size takes priority. Only when none is recorded is the length of an existing
	    // non-empty file adopted and saved, so checkLocalFile's length comparison then accepts
	    // that file.
	    fileSize = prefs.getInt("size", 0);
	    if (fileSize == 0) {
	    	movieFile = new File(Environment.getExternalStorageDirectory()  + dataDir, fileName );
	    	// 檢查影音檔是否存在
	    	if (movieFile.exists() && movieFile.length() > 0) {
	    		fileSize = (int) movieFile.length();
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putInt("size", fileSize);
	    		editor.commit();
	    	}
	    }
	    
	    // Must exist before any Back press, since onKeyDown posts to it.
	    handler = new ExitHandler(main.this);
		
	    // Runs last so the view, preferences and handler are ready before the info task calls
	    // back.
	    checkNetwork();
	}
	
	/*****************************************
	   檢查網路狀態
	   1.若有網路狀態則 Call downloadFileInfo() 更新訊息
	   2.若無網路狀態則 Call loadFileInfo() 使用舊資訊
	  *****************************************/
	private void checkNetwork() {
		// 檢查網路連線狀態
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        // If no ConnectivityManager is returned, connected keeps its default false and the offline
        // branch runs.
        if (connMgr != null) {
        	NetworkInfo info = connMgr.getActiveNetworkInfo();
            connected = info != null && info.isAvailable() && info.isConnected();
        }
        // Offline, the previously saved XML is parsed and no update prompt is shown; online, the
        // task downloads, parses and may prompt.
        if (!connected) {
        	// 無網路狀態，直接讀取現有資料
        	loadFileInfo();
        	loadAppVersion();
        } else {
        	//有網路狀態，開始下載 xml
        	fetchFileInfo();
    	}
	}
	
	/*****************************************
	   產生 AsyncTask (DownloadInfoTask)，送出
	   進度值100，並開始進行 downloadInfo
	   (進度值未被使用)
	  *****************************************/
	private void fetchFileInfo() {
		DownloadInfoTask task = new DownloadInfoTask(main.this);    // instantiate DownloadInfoTask
		task.execute(new Integer[]{100});    // set probable process value and execute DownloadInfoTask
	}
	
	/*****************************************
	   讀取 dataDir 內的 XML 檔案，並儲存在成員變數 fileList
	  *****************************************/
	final void loadFileInfo() {
	    // 從檔案中讀取 xml
		try {
			// Creates the shared parent and the data folder if they are missing; the mkdirs
			// results are not checked.
			File share=new File(Environment.getExternalStorageDirectory()  + "/data/exampleorg/");
			if(!share.exists())
		    	share.mkdirs();
	    	File path=new File(Environment.getExternalStorageDirectory()  + dataDir);
	    	if(!path.exists())
		    	path.mkdirs();
				
			String infoPath = Environment.getExternalStorageDirectory() + dataDir + infoFileName;   
			
			File infoFile = new File(infoPath);
			// With no saved XML, fileList keeps whatever it held before, possibly null.
			if (infoFile.exists()) {
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 不處理外部實體
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// setFeature throws for an unrecognised feature, which lands in the catch below
				// and skips parsing entirely.
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				FileListParser FhlsParser = new FileListParser();
				reader.setContentHandler(FhlsParser);
				// try-with-resources closes the stream even when parse throws.
				try (FileInputStream infoInput = new FileInputStream(infoPath)) {
					reader.parse(new InputSource(infoInput));
				}
				// The old list is cleared only after a successful parse, so anyone still holding
				// the old reference then sees it empty.
				if (fileList != null) {
					fileList.clear();
				}
				fileList = FhlsParser.fileList;
			}
		} catch (Exception ex) {
			// Any failure, such as a malformed file, is only logged; because the swap comes after
			// the parse, fileList keeps its previous contents.
			Log.v("IntroVideo", ex.toString());
		}    
	}    
	
	/*****************************************
	   取得程式最新版本號
	  *****************************************/
	final void loadAppVersion() {
		// Scans every row, and when several rows have file_no 0 the last one wins. file_size is
		// parsed for every row, so a missing key or non-numeric size throws; the empty catch then
		// stops the scan with latestVersion as set so far. E.g. rows (1, 500) and (0, 201509010)
		// give 201509010.
		try {
			if (fileList != null && fileList.size() > 0) {
				// 取出清單，並取出版本號 file_no=0 的資料
				// 版本號應在 file_size 欄位
				String fileNo;
				int size;
				HashMap item;
				for (int i = 0; i < fileList.size(); i++) {
					item = (HashMap)fileList.get(i);
					fileNo = item.get("file_no").toString().trim();
					size = Integer.parseInt(item.get("file_size").toString().trim());
					if (fileNo.equals("0")) {
						setLatestVersion(size);
					}
				}
			}
		} catch (Exception ex) {
		}
	}	
	
	/*****************************************
	   設定程式最新版本號
	  *****************************************/
	private void setLatestVersion(int size) {
		latestVersion = size;
	}	
	
	/*****************************************
	   有網路狀態時的更新 XML 
	   XML檔案內容為影音檔資訊，下載存於 dataDir 內
	   (讓AsyncTask使用)
	  *****************************************/
	final int downloadFileInfo() {
		// Returns 1 once the XML is written to the data folder and 0 on any exception; the caller
		// parses whatever file is on disk either way.
		try {
			// 寫入檔案
			File share=new File(Environment.getExternalStorageDirectory()  + "/data/exampleorg/");
			if(!share.exists())
		    	share.mkdirs();
		    File path=new File(Environment.getExternalStorageDirectory()  + dataDir);
		    if(!path.exists())
		    	path.mkdirs();
		    
	    	URL url = new URL(infoUrl);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	
	        // connect
	        urlConnection.connect();
	        
	        // 取得inputStream
	        InputStream inputStream = urlConnection.getInputStream();
	        // Opening the output truncates the previous XML before any new data arrives.
	        File infoFile = new File(Environment.getExternalStorageDirectory() + dataDir, infoFileName);
	        // 建立FileOutputStream物件,參數是儲存路徑
	        FileOutputStream fileOutput = new FileOutputStream(infoFile);
	
	        // 取得下載檔的資料大小
	        int totalSize = urlConnection.getContentLength();
	        int downloadedSize = 0;
	        // 設定buffer的值
	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;
	
	        // Reads up to 1024 bytes at a time, appending each chunk and adding its count; e.g. a
	        // 2500-byte body arrives as 1024, 1024 and 452, then read returns -1.
	        while ((bufferLength = inputStream.read(buffer)) != -1) {
	            if (downloadedSize == totalSize) {   // 判別是否下載完畢
	                break;
	            }
	            downloadedSize += bufferLength;
	            fileOutput.write(buffer, 0, bufferLength);
	        }
	        fileOutput.flush();
	        fileOutput.close();
	        inputStream.close();
	    	return 1;
    	} catch (Exception e) {
        	e.printStackTrace();
        	return 0;
    	}
	}	    
	
	/*****************************************
	   顯示更新 APK 的詢問介面
	  *****************************************/
	final void showUpdateDialog() {
		// 0 means no version row was read, so no prompt; otherwise the prompt appears only when
		// the XML number is strictly larger.
		if (latestVersion != 0) {
			if (appVersion < latestVersion) {
				new AlertDialog.Builder(main.this)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.msg_q_update_app))
				.setPositiveButton(getResources().getString(R.string.bt_yes), 
 					new UpdateAppListener(main.this))
				.setNegativeButton(getResources().getString(R.string.bt_no), 
					new UpdateCancelListener(main.this))
				.show();
			}
		}
	}
	
	/*****************************************
	   檢查影音檔案、網路狀態，以便進行後續的
	   『播放影片』或『詢問下載影片』畫面跳出
	  *****************************************/
	final void checkLocalFile() {
		try {
	    	// Size and update flag are reloaded from preferences on every call instead of trusting
	    	// the fields.
	    	prefs = getSharedPreferences("mov", Context.MODE_PRIVATE);
		    fileSize = prefs.getInt("size", 0);
		    updateAvailable = prefs.getBoolean("update", false);
		    movieFile = new File(Environment.getExternalStorageDirectory() + dataDir, fileName);
			// 影音檔不存在、大小為 0 或大小與記錄不符
		    if (!movieFile.exists() || movieFile.length() <= 0 || movieFile.length() != fileSize) {
		    	// With the update flag set, the stale file is removed before the user picks
		    	// download or streaming.
		    	if (updateAvailable) {
		    		// 若影音檔資訊有更新過，則刪除既有檔案
		    		movieFile.delete();
		    		Log.v(logTag, "UPDATE is TRUE. File Deleted!");
				}
				networkType = DownloadHelper.getNetworkType(main.this);
				// With a network the user chooses download, streaming or cancel; without one only
				// an error toast appears.
				if (networkType != 0) {                    
						new AlertDialog.Builder(main.this)
						.setTitle(getResources().getString(R.string.t_notice))
						.setMessage(getResources().getString(R.string.d_select))
						.setPositiveButton(getResources().getString(R.string.bt_downplay), 
								new CheckSpaceListener(main.this))
						.setNeutralButton(getResources().getString(R.string.bt_realtime), 
								new StreamListener(main.this))
						.setNegativeButton(getResources().getString(R.string.bt_cancel), 
								new IgnoreClickListener(main.this))
						.show();
				} else {
					showToast(getResources().getString(R.string.err_network));                        
				}
			} else {
				// A matching file plays directly unless the update flag is set and the network
				// type is positive, in which case the user can redownload or keep the file.
				networkType = DownloadHelper.getNetworkType(main.this);
				if (updateAvailable && networkType > 0) {
					// 若影音檔資訊有更新過，詢問是否立即下載
					statusMessage = getResources().getString(R.string.d_update)
										+ getResources().getString(R.string.q_download) 
										+ getResources().getString(R.string.info_delete);
					new AlertDialog.Builder(main.this)
							.setTitle(getResources().getString(R.string.t_notice))
							.setMessage(statusMessage)
							.setPositiveButton(getResources().getString(R.string.bt_download), 
									new DeleteAndDownloadListener(main.this))
							.setNeutralButton(getResources().getString(R.string.bt_exist_play), 
									new PlayExistingListener(main.this))
							.show();					
				} else {
					// 將檔名傳遞至 view 播放
					Intent intent = new Intent(main.this, view.class);
					intent.putExtra("fileName", fileName);
					startActivity(intent);
				}
			}
	    } catch (Exception ex) {
	        Log.v(logTag, ex.getMessage());
	    }
	}

	/*****************************************
	   執行下載影音檔的動作
	   呼叫 checkLocalFile() 
	  *****************************************/
	public void onPlayClicked() {
		// Refreshed here because the dialog listeners read networkType later.
		networkType = DownloadHelper.getNetworkType(main.this);
		// Only while downloadResult is 0 and a network exists does the background check run;
		// otherwise checkLocalFile runs at once on the GUI thread.
		if (networkType != 0 && downloadResult == 0) {
			// 有網路連線且尚未取得結果時，於背景執行 DownloadMovieTask
			DownloadMovieTask task = new DownloadMovieTask(main.this);    // instantiate DownloadMovieTask
			task.execute(new Integer[]{100});    // set probable process value and execute DownloadMovieTask
		} else {
			checkLocalFile();
		}
	}
	
	/*****************************************
	   顯示提供下載影片的詢問介面
	  *****************************************/
	public void showDownloadDialog(int netWorkType) {
		// The download screen gets the file name and URL as extras and starts only when the user
		// confirms.
		Intent intent = new Intent(main.this, download.class);
		intent.putExtra("fileName", fileName);
		intent.putExtra("fileUrl", videoUrl);
		// A zero size is replaced in the field itself by a fixed byte count, so the message never
		// shows 0 bytes.
		if (fileSize == 0) fileSize = 112508832;
		statusMessage = getResources().getString(R.string.info_down_size) 
														+ Formatter.formatFileSize(main.this, fileSize) ;
		// Type 1 inserts the d_status_data text before the question; every other type shows only
		// the size and the question.
		if (netWorkType == 1) {
			statusMessage += (getResources().getString(R.string.d_status_data) 
					+ getResources().getString(R.string.q_download));
		} else {
			statusMessage += getResources().getString(R.string.q_download);
		}
		new AlertDialog.Builder(main.this)
		.setTitle(getResources().getString(R.string.t_notice))
		.setMessage(statusMessage)
		.setPositiveButton(getResources().getString(R.string.bt_download), 
				new OpenIntentListener(main.this, intent))
		.setNegativeButton(getResources().getString(R.string.bt_cancel), 
					new DismissClickListener(main.this))
		.show();                         
	}

	/*****************************************
	   顯示吐司訊息
	  *****************************************/
	public void showToast(String msg){
		// Each call stores a new centred short toast in the shared static field; earlier toasts
		// are not cancelled.
		toast = Toast.makeText(main.this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/*****************************************
	   顯示線上播放影片的詢問介面
	  *****************************************/
	public void showStreamDialog(int netWorkType) {
		Intent intent = new Intent(main.this, stream.class);
		intent.putExtra("fileUrl", videoUrl);
		// Type 1 asks for confirmation with the d_status_data text before streaming; other types
		// start the stream screen at once.
		if (netWorkType == 1) {
			statusMessage = getResources().getString(R.string.d_status_data)
					+ getResources().getString(R.string.q_play);
			new AlertDialog.Builder(main.this)
			.setTitle(getResources().getString(R.string.t_notice))
			.setMessage(statusMessage)
			.setPositiveButton(getResources().getString(R.string.bt_ok), 
					new OpenIntentOnClickListener(main.this, intent))
			.setNegativeButton(getResources().getString(R.string.bt_cancel), 
					new CloseClickListener(main.this))
			.show();
		} else {
			startActivity(intent);
		}
	}

	/*****************************************
	   選單畫面產生事件
	  *****************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		//群組 ID , Item ID, 排列順序, 顯示名稱
	    menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.menu_del));
	    menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.menu_re));
	    return super.onCreateOptionsMenu(menu);
    }

	/*****************************************
	   選取選單項目事件，包含[刪除影片]及[重新下載]
	  *****************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		//透過 item.getItemId() 來取得選項訊息
		movieFile = new File(Environment.getExternalStorageDirectory() + dataDir, fileName);
		// movieFile is rebuilt just above the switch so item 1 checks the current path.
		switch(item.getItemId()){
		//刪除影片檔:判斷檔案是否存在
		case 1:
		    if (movieFile.exists()) {
    			new AlertDialog.Builder(this)
    			.setTitle(getResources().getString(R.string.t_notice))
    			.setMessage(getResources().getString(R.string.q_del))
    			.setPositiveButton(getResources().getString(R.string.bt_delete), 
    					new DeleteSuccessListener(main.this))
    			.setNegativeButton(getResources().getString(R.string.bt_cancel), 
  					new DeleteCancelListener(main.this))
    			.show();
		        } else {
		        	showToast(getResources().getString(R.string.err_file));	                        
		        }
			break;
		//影片重新下載:先判斷網路是否連接好不好
		case 2:
		        networkType = DownloadHelper.getNetworkType(main.this);
		        // Without a network the redownload item does nothing.
		        if (networkType != 0) {
		        	showDownloadDialog(networkType);
		        }  	
			break;
		}
		// Returns false for both items, so the selection is reported as not consumed.
		return false;    
	}
	
	/*****************************************
	   鍵盤產生事件，連續按兩次 Back 退出程式
	  *****************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press shows the exit hint, sets exitPending and schedules message 0 after
		// 2000 ms, then returns false without calling super. A second press inside that window
		// calls finish and still falls through to super.onKeyDown, as every other key does.
		if (event.getAction() == KeyEvent.ACTION_DOWN) { 
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: 
					if (!exitPending) {
						showToast(getResources().getString(R.string.info_exit));
						exitPending = true;
						handler.sendEmptyMessageDelayed(0, 2000);
						return false;
					} else {
						finish();
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
}
