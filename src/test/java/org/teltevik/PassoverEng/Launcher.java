/*
 * Manual entry point, run as a JUnit test. It serves the sample folder, starts whatever activity
 * the manifest's launch intent names, waits for background work and prints what is visible. Unlike
 * the tests, it leaves AsyncTask on its real thread pool, so it must wait for that pool before
 * idling the main looper.
 */
package org.teltevik.PassoverEng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

/**
 * The start, not a test: does a launcher's part in Robolectric, the app's host here. It serves
 * stubs/www through the content server stand-in and the proxy setting, starts the manifest's
 * launcher activity through its lifecycle, waits for its start-up work and prints the screen.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		HttpServer server = ContentServer.start(0, new File("stubs/www"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so a change of launcher activity needs no edit
		// here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Polls every 20 ms until the pool has no running or queued task; this cast needs the
		// default executor to be a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			Thread.sleep(20);
		}
		// This then runs what those tasks posted back to the main looper, such as their results.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen " + type.getSimpleName() + ", button: "
				+ ((Button) activity.findViewById(R.id.play_btn)).getText());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
			// An AlertDialog hides buttons that have no text, so only the buttons shown are
			// printed.
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
				if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
					System.out.println("  [" + dialog.getButton(which).getText() + "]");
				}
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		server.stop(0);
	}
}
