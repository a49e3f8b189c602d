/*
 * Shared set-up for the app's tests. Before each test a fresh temporary folder is served over HTTP
 * on a free port, storage is marked mounted and the static file list is cleared; after the test
 * the server stops. Tests place files with serve and write and set the network, then launch main
 * and drive it with play, click and next.
 */
package org.teltevik.PassoverEng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;


import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ContentServer;

/**
 * The app under Robolectric: the content server stand-in serves files that each test writes and
 * is reached through the proxy setting; AsyncTasks run in turn on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * These paths sit under the served folder. The server maps a request path straight to a file,
	 * so they must match the paths the app requests.
	 */
	static final String INFO = "Passover/Files/FileInfo_PassOver_Eng.xml";
	static final String MOVIE = "passover/passover_eng/passover_eng.mp4";

	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * movie is the saved copy; whether it exists and how large it is decide what play does.
	 */
	File dataDir = new File(Environment.getExternalStorageDirectory(), "data/exampleorg/passover");
	File movie = new File(dataDir, "passover_eng.mp4");

	@Before
	public void startServer() throws IOException {
		server = ContentServer.start(0, www.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// With this executor, downloads and info fetches finish inside execute, so they are done
		// before launch or a click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// fileList is static, so clearing it keeps one test's parsed list out of the next test.
		main.fileList = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Byte i is i*31 cut to 8 bits, so index 9 gives 279, stored as 23. Calls with equal sizes
	 * give equal arrays, which the array assertions rely on.
	 */
	static byte[] bytes(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) data[i] = (byte) (i * 31);
		return data;
	}

	/**
	 * Item 0's file_size carries the app version that start-up compares: 201508121 brings the
	 * update prompt and 201508120 does not.
	 */
	static String info(String appVersion) {
		return "<files><item><file_no>0</file_no><file_size>" + appVersion
				+ "</file_size></item><item><file_no>1</file_no><file_size>9</file_size></item></files>";
	}

	File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	File serve(String path, byte[] data) throws IOException {
		return write(new File(www.getRoot(), path), data);
	}

	/** ConnectivityManager.TYPE_WIFI or TYPE_MOBILE connected, or -1 for no network. */
	void network(int type) {
		// Only the kind equal to type is connected. TYPE_WIFI gives wifi connected, mobile
		// disconnected and wifi active; -1 gives no active network.
		NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, type);
		NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, type);
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(type == -1 ? null : type == ConnectivityManager.TYPE_WIFI ? wifi : mobile);
	}

	private static NetworkInfo networkInfo(int type, int connected) {
		boolean on = type == connected;
		return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, on, on);
	}

	/**
	 * Idles after the broadcast so that receivers have run before the caller asserts.
	 */
	void broadcastNetwork(int type) {
		network(type);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** main as the launcher starts it: the manifest's launcher intent, through its lifecycle. */
	main launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(main.class, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest dialog of this test, even one already dismissed, or null if none was
	 * shown.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * The served movie is 800 bytes, so a saved copy of 800 bytes plays at once and one of 700
	 * counts as updated.
	 */
	main playOn(int type) throws IOException {
		network(type);
		serve(MOVIE, bytes(800));
		main activity = launch();
		play(activity);
		return activity;
	}

	static void play(main activity) {
		activity.findViewById(R.id.play_btn).performClick();
		idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("mov", Context.MODE_PRIVATE);
	}

	/** The next screen, built from the intent that the given one started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue of started activities, so a second call gets the next
		// one, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
