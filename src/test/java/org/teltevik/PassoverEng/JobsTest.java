/*
 * Acceptance tests, one per user-facing job. Each test sets the network, the served files and the
 * saved movie, launches main and drives it by play, menu items, dialog buttons or key presses. It
 * then checks storage, the saved preferences, the toasts and the screens that were started.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** One test a job of the app, as ../shared/JOBS.md numbers them. */
public class JobsTest extends AppTestBase {

	/**
	 * The 380 top margin is expected under the screen size that these qualifiers fix.
	 */
	@Test
	@Config(qualifiers = "w600dp-h1024dp")
	public void job1StartPlacesPlayAndRecordsSavedMovie() throws Exception {
		// The test runs offline, so launch fetches nothing, and the 500 bytes of the saved copy
		// must still be recorded under size.
		network(-1);
		write(movie, bytes(500));
		main activity = launch();
		Button play = activity.findViewById(R.id.play_btn);
		assertEquals("Play", play.getText().toString());
		assertEquals(380, ((RelativeLayout.LayoutParams) play.getLayoutParams()).topMargin);
		assertTrue(dataDir.isDirectory());
		assertEquals(500, prefs().getInt("size", 0));
	}

	@Test
	public void job2OldDataIsDeletedOnConfirm() throws Exception {
		network(-1);
		// The old data folder holds nested content, and the confirm button must remove the folder
		// as a whole.
		File old = new File(Environment.getExternalStorageDirectory(), "data/org.example.passover");
		write(new File(old, "a/b/passover.mp4"), bytes(10));
		write(new File(old, "info.xml"), bytes(10));
		launch();
		AlertDialog notice = dialog();
		assertEquals(context.getString(R.string.notify_del), message(notice));
		click(notice, BUTTON_POSITIVE);
		assertFalse(old.exists());
	}

	@Test
	public void job3FileInfoIsSavedOnlineAndReadOffline() throws Exception {
		// There are three launches. Online, the info is saved as passover_eng.xml and parsed into
		// 2 items. Offline, the saved copy is read back, so item 0 still holds 201508120. Online
		// with the info gone from the server (a 404), the list still has 2 items.
		network(TYPE_WIFI);
		serve(INFO, info("201508120").getBytes());
		launch();
		assertEquals(info("201508120"), new String(Files.readAllBytes(new File(dataDir, "passover_eng.xml").toPath())));
		assertEquals(2, main.fileList.size());
		main.fileList = null;
		network(-1);
		launch();
		assertEquals("201508120", ((Map) main.fileList.get(0)).get("file_size"));
		main.fileList = null;
		network(TYPE_WIFI);
		new File(www.getRoot(), INFO).delete();
		launch();
		assertEquals(2, main.fileList.size());
	}

	@Test
	public void job4NewerAppVersionOpensStorePage() throws Exception {
		network(TYPE_WIFI);
		// 201508121 gives the prompt, while 201508120 gives none in RulesTest. The positive button
		// must open the store page for the manifest's package.
		serve(INFO, info("201508121").getBytes());
		main activity = launch();
		AlertDialog update = dialog();
		assertEquals(context.getString(R.string.msg_q_update_app), message(update));
		click(update, BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=org.teltevik.PassoverEng", store.getDataString());
	}

	@Test
	public void job5SavedMoviePlaysAndClosesAtEnd() throws Exception {
		// The saved copy has the same 800 bytes that playOn serves, so play goes straight to the
		// view screen without asking.
		write(movie, bytes(800));
		main activity = playOn(TYPE_WIFI);
		view screen = next(activity, view.class);
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoHolder));
		assertEquals(movie.getPath(), android.net.Uri.parse(video.getVideoURIString()).getPath());
		// Calling the completion listener by hand marks the end of playback, after which the
		// screen must finish.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void job6NoSavedMovieOffersChoiceOnlineAndToastOffline() throws Exception {
		// There is no saved copy. Online, play offers the three-way choice; once offline, the same
		// button gives the network error toast instead.
		main activity = playOn(TYPE_WIFI);
		AlertDialog choice = dialog();
		assertEquals("Download and play", choice.getButton(BUTTON_POSITIVE).getText());
		assertEquals("Real-time", choice.getButton(BUTTON_NEUTRAL).getText());
		assertEquals("Cancel", choice.getButton(BUTTON_NEGATIVE).getText());
		network(-1);
		play(activity);
		assertEquals(context.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job7DownloadAndPlayChecksSpaceThenAsks() throws Exception {
		// 40000 available blocks of ShadowStatFs.BLOCK_SIZE (4096) give 163,840,000 bytes, more
		// than the expected size, so the space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 40000, 40000, 40000);
		main activity = playOn(TYPE_MOBILE);
		click(dialog(), BUTTON_POSITIVE);
		AlertDialog ask = dialog();
		// On mobile the question includes the d_status_data text; job 12's Wi-Fi question has
		// none.
		assertEquals(context.getString(R.string.info_down_size) + Formatter.formatFileSize(activity, 114215185)
				+ context.getString(R.string.d_status_data) + context.getString(R.string.q_download), message(ask));
		click(ask, BUTTON_POSITIVE);
		assertEquals(download.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job8DownloadSavesMovieAndOpensView() throws Exception {
		// Because tasks run at once, the download is complete when next returns. All 5000 bytes
		// are saved, size is recorded, update is cleared, and the screen passes fileName on.
		network(TYPE_WIFI);
		byte[] data = bytes(5000);
		serve(MOVIE, data);
		main activity = launch();
		shadowOf(activity).clickMenuItem(2);
		click(dialog(), BUTTON_POSITIVE);
		download screen = next(activity, download.class);
		assertArrayEquals(data, Files.readAllBytes(movie.toPath()));
		assertEquals(5000, prefs().getInt("size", 0));
		assertFalse(prefs().getBoolean("update", true));
		assertTrue(screen.isFinishing());
		assertEquals("passover_eng.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("fileName"));
	}

	@Test
	public void job9RealTimeOnWifiStreamsUntilNetworkIsGone() throws Exception {
		// On Wi-Fi, Real-time opens the stream screen without asking. The loading dialog stays up
		// until the prepared callback, and a no-network broadcast finishes the screen.
		main activity = playOn(TYPE_WIFI);
		click(dialog(), BUTTON_NEUTRAL);
		stream screen = next(activity, stream.class);
		AlertDialog loading = dialog();
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoHolder));
		assertEquals("http://vodm.example/" + MOVIE, video.getVideoURIString());
		assertTrue(loading.isShowing());
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		broadcastNetwork(-1);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void job10UpdatedMovieIsDeletedAndDownloadedAgain() throws Exception {
		// 900 bytes served against 800 saved marks the movie updated. Confirming deletes the saved
		// copy and leads on to the download size question.
		network(TYPE_WIFI);
		serve(MOVIE, bytes(900));
		write(movie, bytes(800));
		main activity = launch();
		play(activity);
		AlertDialog updated = dialog();
		assertEquals(context.getString(R.string.bt_exist_play), updated.getButton(BUTTON_NEUTRAL).getText());
		click(updated, BUTTON_POSITIVE);
		assertFalse(movie.exists());
		assertTrue(message(dialog()).startsWith(context.getString(R.string.info_down_size)));
	}

	@Test
	public void job11MenuDeletesMovie() throws Exception {
		// Menu item 1 deletes the movie with a success toast; a second delete, with no file left,
		// gives err_file.
		network(-1);
		write(movie, bytes(10));
		main activity = launch();
		shadowOf(activity).clickMenuItem(1);
		click(dialog(), BUTTON_POSITIVE);
		assertFalse(movie.exists());
		assertEquals(context.getString(R.string.info_success), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(1);
		assertEquals(context.getString(R.string.err_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job12MenuDownloadAgainAsksOnline() throws Exception {
		network(TYPE_WIFI);
		main activity = launch();
		shadowOf(activity).clickMenuItem(2);
		AlertDialog ask = dialog();
		assertEquals(context.getString(R.string.bt_download), ask.getButton(BUTTON_POSITIVE).getText());
		assertEquals(context.getString(R.string.info_down_size) + Formatter.formatFileSize(activity, 112508832)
				+ context.getString(R.string.q_download), message(ask));
	}

	@Test
	public void job13BackTwiceWithinTwoSecondsExits() throws Exception {
		// The first Back shows info_exit. After 2100 ms the two-second window has passed, so the
		// next press only starts a new window and the activity keeps running; a third press inside
		// that window finishes it.
		network(-1);
		main activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(context.getString(R.string.info_exit), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
