/*
 * Robolectric tests that start MainActivity, put empty song files into the Music folder of
 * external storage, and drive the Library tab, its row menu and the player dialog by clicks and
 * touches. They then check the shared MainActivity.mediaPlayer, notifications, downloads, audio
 * volume and toasts. Each file is registered with ShadowMediaPlayer as a 200000 ms track so the
 * shadow player can load and play it. Work posted to the main looper runs only when a helper idles
 * it, so every step that posts is followed by idle(). Work on other threads is awaited by polling
 * for a toast.
 */
package com.dorvivio.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvivio.musicapp.fragment.LibraryFragment;
import com.dorvivio.musicapp.model.Track;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The Library tab and the player dialog, driven through MainActivity's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPlayerTest {
	private MainActivity activity;
	/**
	 * The Music folder in external storage: songs are put here, and downloads are expected to land
	 * here too.
	 */
	private File folder;

	@Before
	public void setUp() {
		// As on a device, the public folders lie in external storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		folder = new File(Environment.getExternalStorageDirectory(), "Music");
		// As in a new process, no player is left from another test.
		MainActivity.mediaPlayer = null;
	}

	/**
	 * Makes an empty song file, sets its modified time in milliseconds (the library sorts by this,
	 * newest first) and registers its path with the shadow player.
	 */
	private File song(String name, long modified) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		new FileOutputStream(file).close();
		file.setLastModified(modified);
		addMedia(file.getPath());
		return file;
	}

	private static void addMedia(String source) {
		// MediaInfo(200000, 0) gives a 200000 ms track, shown as 3:20, with no preparing delay;
		// the shadow player refuses a source that was never registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(200000, 0));
	}

	private static void idle() {
		// Runs the tasks already due on the paused main looper; delayed ones wait for idleFor,
		// which the completion and volume tests use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView showLibrary() {
		// Selecting tab 1 pages to the library and makes it rescan the folder.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		// Finds the page-1 fragment by the tag the test expects the pager adapter to have given
		// it.
		return ((LibraryFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viban_vpPager + ":1")).songList;
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row from the adapter rather than reading laid-out children, so it works
		// without a layout pass.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.viban_tvSongName)).getText().toString();
	}

	private static Dialog tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		// The latest dialog is the player dialog that the tap opened.
		return ShadowDialog.getLatestDialog();
	}

	private static int drawn(Dialog dialog, int id) {
		// The resource id the background was created from tells which icon the button shows.
		return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static void idleUntilToast(String text) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, idling each round so that posts from other
		// threads reach the main thread; the assert then reports the last toast.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private Dialog playFromLibrary() throws IOException {
		song("song.mp3", 1000);
		activity = Robolectric.setupActivity(MainActivity.class);
		return tap(showLibrary(), 0);
	}

	private void menu(ListView list, int position, int item) {
		// A click on the row's right part opens the popup, and its listener is then called with
		// the item directly.
		list.getAdapter().getView(position, null, list).findViewById(R.id.viban_llRight).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		idle();
	}

	@Test
	public void libraryListsSongsNewestFirstAndRescansWhenShown() throws IOException {
		activity = Robolectric.setupActivity(MainActivity.class);
		// The folder already exists after start, and songs added afterwards still appear because
		// showing the tab rescans.
		assertTrue(folder.isDirectory());
		song("old.mp3", 1000000);
		song("notes.txt", 2000000);
		song("new.WAV", 3000000);
		ListView list = showLibrary();
		// notes.txt is left out and new.WAV is kept, so the extension check ignores case; the
		// newest modified time comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new.WAV", title(list, 0));
		assertEquals("old.mp3", title(list, 1));
	}

	@Test
	public void searchBarFiltersLibraryByTitle() throws IOException {
		song("Blue Sky.mp3", 1000000);
		song("Red Rain.mp3", 2000000);
		activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = showLibrary();
		EditText searchBar = (EditText) activity.findViewById(R.id.viban_etSearch);
		// sKY matches Blue Sky.mp3 whatever the case, and empty text brings every song back.
		searchBar.setText("sKY");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blue Sky.mp3", title(list, 0));
		searchBar.setText("");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void libraryTapPlaysPausesResumesAndCompletes() throws IOException {
		Dialog dialog = playFromLibrary();
		assertTrue(dialog.isShowing());
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		// 200000 ms is 200 s, that is 3 min 20 s.
		assertEquals("3:20", ((TextView) dialog.findViewById(R.id.viban_tvTrackDuration)).getText().toString());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Playing song.mp3", notification.tickerText.toString());
		assertEquals("Music Downloader", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Playing song.mp3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Play toggles: the first click pauses, cancels the notification and shows the play icon;
		// the second resumes and posts the notification again.
		click(dialog, R.id.viban_ibPlay);
		assertFalse(MainActivity.mediaPlayer.isPlaying());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(R.drawable.viban_play_button, drawn(dialog, R.id.viban_ibPlay));

		click(dialog, R.id.viban_ibPlay);
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(R.drawable.viban_pause_button, drawn(dialog, R.id.viban_ibPlay));

		// 201 s passes the end of the 200 s track, so completion turns the icon back to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
		assertEquals(R.drawable.viban_play_button, drawn(dialog, R.id.viban_ibPlay));
	}

	@Test
	public void releasingProgressBarSeeksToThatShare() throws IOException {
		Dialog dialog = playFromLibrary();
		SeekBar progress = (SeekBar) dialog.findViewById(R.id.viban_sbTrackProgress);
		// x lies a quarter of the way along the track between the paddings, so the seek goes to
		// 0.25 × 200000 = 50000 ms, shown as 0:50.
		float x = progress.getPaddingLeft() + 0.25f * (progress.getWidth() - progress.getPaddingLeft() - progress.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		progress.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
		assertEquals(50000, MainActivity.mediaPlayer.getCurrentPosition());
		assertEquals("0:50", ((TextView) dialog.findViewById(R.id.viban_tvTrackPosition)).getText().toString());
	}

	@Test
	public void volumeBarSetsMusicVolumeAndHidesAfterLift() throws IOException {
		Dialog dialog = playFromLibrary();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		View panel = dialog.findViewById(R.id.viban_rlVolume);
		click(dialog, R.id.viban_ibVolume);
		assertEquals(View.VISIBLE, panel.getVisibility());

		View bar = dialog.findViewById(R.id.viban_vsVolumeBar);
		long now = SystemClock.uptimeMillis();
		// On the upright bar, y 0 is the top and gives full volume; y at the bar's height is the
		// bottom and mutes, showing the pressed muted icon while touched.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, bar.getHeight(), 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.viban_volume_button_muted_pressed, drawn(dialog, R.id.viban_ibVolume));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, bar.getHeight(), 0));
		// After the lift the panel hides between 1.9 s and 2.1 s, and the icon drops its pressed
		// look.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.VISIBLE, panel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.viban_volume_muted_background, drawn(dialog, R.id.viban_ibVolume));

		// The volume button toggles the panel: open, then closed.
		click(dialog, R.id.viban_ibVolume);
		click(dialog, R.id.viban_ibVolume);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void closeReleasesPlayerAndClosesDialog() throws IOException {
		Dialog dialog = playFromLibrary();
		// Close must release and clear the shared player and dismiss the dialog.
		click(dialog, R.id.viban_btnClose);
		assertNull(MainActivity.mediaPlayer);
		assertFalse(dialog.isShowing());
		// No progress tick is left to run.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void secondSongReleasesFirstPlayer() throws IOException {
		song("first.mp3", 1000);
		song("second.mp3", 2000);
		activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = showLibrary();
		tap(list, 0);
		MediaPlayer first = MainActivity.mediaPlayer;
		tap(list, 1);
		// Opening the second song leaves the first player in END, the state after release, so only
		// one player plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(MainActivity.mediaPlayer.isPlaying());
	}

	@Test
	public void searchResultStreamsAndDownloads() throws Exception {
		// LU sends the search through JamendoSearchTask; the result's stream is registered before
		// the tap so the shadow player can load it.
		activity = SearchTest.start("LU");
		SearchTest.search(activity, "harbour lights");
		String stream = "http://storage-new.newjamendo.com/?trackid=1002&format=mp31&u=0";
		addMedia(stream);
		Dialog dialog = tap(SearchTest.searchList(activity), 0);
		assertEquals("Harbour Lights", ((TextView) dialog.findViewById(R.id.viban_tvDialogTitle)).getText().toString());
		// A search result opens the dialog without a player; playback waits for the play button.
		assertNull(MainActivity.mediaPlayer);
		click(dialog, R.id.viban_ibPlay);
		assertTrue(MainActivity.mediaPlayer.isPlaying());

		View download = dialog.findViewById(R.id.viban_btnDownload);
		assertEquals(View.VISIBLE, download.getVisibility());
		click(dialog, R.id.viban_btnDownload);
		// The test polls for the toast because the download request is made off the main thread.
		idleUntilToast("Downloading Harbour Lights");
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals(stream, shadowOf(request).getUri().toString());
		// The request keeps the stream URI and saves into the Music folder under the track name
		// plus .mp3.
		assertEquals(new File(folder, "Harbour Lights.mp3").getPath(), shadowOf(request).getDestination().getPath());
		assertFalse(download.isEnabled());
		assertEquals("Downloading Harbour Lights", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTrackDownloadFollowsRedirectOffTheUiThread() throws Exception {
		// The /track handler waits up to 5 s for clicked, which is counted down only after
		// performClick returns. If the click fetched the URL on the main thread, performClick
		// would block until that wait timed out, leaving uiFree false.
		final CountDownLatch clicked = new CountDownLatch(1);
		final boolean[] uiFree = new boolean[1];
		// Port 0 takes any free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/track")) {
				try {
					uiFree[0] = clicked.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				exchange.getResponseHeaders().add("Location", base + "/file.mp3");
				// Answers with a 302 to /file.mp3 and length -1, meaning no body; the download
				// must use the redirect's target.
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
		activity = Robolectric.setupActivity(MainActivity.class);
		Track track = new Track();
		track.setName("Offline Song");
		track.setStream(base + "/track");
		// The dialog is opened directly with a track marked offline, without a search.
		track.markOffline();
		new PlayDialog(activity, 0).playSong(track, 0, track.getName(), "", track.getStream(), true, false);
		View download = ShadowDialog.getLatestDialog().findViewById(R.id.viban_btnDownload);
		download.performClick();
		clicked.countDown();
		idleUntilToast("Downloading Offline Song");
		server.stop(0);
		assertTrue(uiFree[0]);
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(base + "/file.mp3", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertFalse(download.isEnabled());
	}

	@Test
	public void rowMenuSetsRingtone() throws IOException {
		File file = song("song.mp3", 1000);
		activity = Robolectric.setupActivity(MainActivity.class);
		// The row menu's ringtone item asks first; OK inserts a MediaStore row for the file
		// flagged as a ringtone, opens sound settings and shows a toast.
		menu(showLibrary(), 0, R.id.viban_mnuSetDefaultAsRingtone);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(file.getPath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(activity.getString(R.string.viban_ringtone_set), ShadowToast.getTextOfLatestToast());

		// An online source, or no source at all, is refused with its own toast.
		Utils.setAsRingtone(activity, "online", "", "http://example.com/a.mp3");
		assertEquals(activity.getString(R.string.viban_cannot_do_ms_online), ShadowToast.getTextOfLatestToast());
		Utils.setAsRingtone(activity, "none", "", "");
		assertEquals(activity.getString(R.string.viban_select_song_first), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuDeletesOnOkAndKeepsOnCancel() throws IOException {
		File kept = song("kept.mp3", 1000000);
		File gone = song("gone.mp3", 2000000);
		activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = showLibrary();
		// gone.mp3 is newer, so it is row 0; OK deletes the file and its row.
		menu(list, 0, R.id.viban_mnuDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(gone.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("kept.mp3", title(list, 0));

		// Cancel on kept.mp3 leaves both the file and the row in place.
		menu(list, 0, R.id.viban_mnuDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(kept.exists());
		assertEquals(1, list.getAdapter().getCount());
	}
}
