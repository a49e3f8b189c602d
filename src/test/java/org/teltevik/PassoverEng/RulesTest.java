/*
 * Checks below the jobs. They cover the file-info parser, the size comparison in DownloadHelper,
 * the update prompt, the refusals for lack of space or storage, and resumed, repeated and stopped
 * downloads. They also cover the mobile real-time path. Several tests open download directly with
 * the extras main would pass.
 */
package org.teltevik.PassoverEng;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.VideoView;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	/**
	 * Opens download without main, so dataDir is made here first.
	 */
	download startDownload() {
		dataDir.mkdirs();
		Intent intent = new Intent(context, download.class).putExtra("fileName", "passover_eng.mp4")
				.putExtra("fileUrl", "http://vodm.example/" + MOVIE);
		return Robolectric.buildActivity(download.class, intent).setup().get();
	}

	@Test
	public void parserKeepsEveryItemAndZeroForMissingFields() throws Exception {
		FileListParser parser = new FileListParser();
		// The XML has three items: a full one, one with file_no only and whitespace text, and one
		// with file_size only. Each item keeps its own map and a missing field reads 0, so item 1
		// gives 2 and 0 and item 2 gives file_no 0.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<files>"
				+ "<item><file_no>0</file_no><file_size>7</file_size></item>"
				+ "<item>\n<file_no>2</file_no>\n</item><item><file_size>5</file_size></item></files>")), parser);
		assertEquals(3, parser.fileList.size());
		assertEquals("7", ((Map) parser.fileList.get(0)).get("file_size"));
		assertEquals("2", ((Map) parser.fileList.get(1)).get("file_no"));
		assertEquals("0", ((Map) parser.fileList.get(1)).get("file_size"));
		assertEquals("0", ((Map) parser.fileList.get(2)).get("file_no"));
	}

	@Test
	public void checkUpdateComparesServerSizeWithSavedOne() throws Exception {
		// The server holds 900 bytes. A saved 800 returns 2 and sets update; a saved 900 returns 1
		// and clears update.
		serve(MOVIE, bytes(900));
		String url = "http://vodm.example/" + MOVIE;
		assertEquals(2, DownloadHelper.checkUpdate(context, url, 800));
		assertTrue(prefs().getBoolean("update", false));
		assertEquals(1, DownloadHelper.checkUpdate(context, url, 900));
		assertFalse(prefs().getBoolean("update", true));
		// With the proxy on port 1 the check cannot reach the server and returns 0; startServer
		// sets the port again for the next test.
		System.setProperty("http.proxyPort", "1");
		assertEquals(0, DownloadHelper.checkUpdate(context, url, 900));
	}

	@Test
	public void updatePromptOnlyForNewerVersionAndNoClosesIt() throws Exception {
		network(TYPE_WIFI);
		serve(INFO, info("201508120").getBytes());
		// 201508120 gives no dialog. 201508121 gives one, whose negative button closes it without
		// starting anything.
		launch();
		assertNull(dialog());
		serve(INFO, info("201508121").getBytes());
		main activity = launch();
		click(dialog(), BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadAndPlayRefusesWithoutSpaceOrStorage() throws Exception {
		// 100 blocks of 4096 bytes (409,600 bytes) are too few, so the toast names both the needed
		// and the free size. With storage removed, the same choice gives err_sd instead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		main activity = playOn(TYPE_WIFI);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.err_space) + context.getString(R.string.info_down_size)
				+ Formatter.formatFileSize(activity, 114215185) + context.getString(R.string.info_cur_space)
				+ Formatter.formatFileSize(activity, 100L * ShadowStatFs.BLOCK_SIZE), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		play(activity);
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.err_sd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadResumesFromSavedBytesWithRange() throws Exception {
		byte[] data = bytes(6000);
		serve(MOVIE, data);
		// 2500 of the 6000 bytes are already saved. The download must carry on from there, leaving
		// a file equal byte for byte to the served one with size 6000.
		write(movie, Arrays.copyOf(data, 2500));
		startDownload();
		assertArrayEquals(data, Files.readAllBytes(movie.toPath()));
		assertEquals(6000, prefs().getInt("size", 0));
	}

	@Test
	public void completeDownloadIsNotRepeated() throws Exception {
		write(movie, bytes(300));
		// The saved file and the recorded size agree at 300, so download reports err_exist,
		// finishes and starts nothing.
		prefs().edit().putInt("size", 300).commit();
		download screen = startDownload();
		assertEquals(context.getString(R.string.err_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void downloadStopsOnCancelAndOnNetworkLoss() throws Exception {
		network(TYPE_WIFI);
		serve(MOVIE, bytes(3000));
		List<Runnable> queued = new ArrayList<>();
		// Tasks are only collected, so both downloads stay pending while one is cancelled and the
		// other loses the network. Running the tasks afterwards must write nothing; movie.length()
		// is 0 whether the file is empty or absent.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		download cancelled = startDownload();
		click(cancelled.progressDialog, BUTTON_POSITIVE);
		assertTrue(cancelled.isFinishing());
		download lost = startDownload();
		broadcastNetwork(-1);
		assertTrue(lost.isFinishing());
		queued.forEach(Runnable::run);
		idle();
		assertEquals(0, movie.length());
		assertNull(shadowOf(lost).getNextStartedActivity());
	}

	@Test
	public void realTimeOnMobileAsksFirstAndStreamClosesAtEnd() throws Exception {
		// On mobile, Real-time asks first. A mobile broadcast leaves the stream open, completion
		// finishes it, and destroy must dismiss the loading dialog.
		main activity = playOn(TYPE_MOBILE);
		click(dialog(), BUTTON_NEUTRAL);
		AlertDialog ask = dialog();
		assertEquals(context.getString(R.string.d_status_data) + context.getString(R.string.q_play),
				message(ask));
		click(ask, BUTTON_POSITIVE);
		ActivityController<stream> controller = Robolectric.buildActivity(stream.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		stream screen = controller.get();
		AlertDialog loading = dialog();
		broadcastNetwork(TYPE_MOBILE);
		assertFalse(screen.isFinishing());
		shadowOf((VideoView) screen.findViewById(R.id.videoHolder)).getOnCompletionListener().onCompletion(null);
		assertTrue(screen.isFinishing());
		controller.destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void updatedMovieCanStillPlayTheSavedCopy() throws Exception {
		// 700 bytes saved against 800 served counts as updated; the neutral button plays the saved
		// copy and keeps it.
		write(movie, bytes(700));
		main activity = playOn(TYPE_WIFI);
		click(dialog(), BUTTON_NEUTRAL);
		assertTrue(movie.exists());
		assertEquals(view.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
