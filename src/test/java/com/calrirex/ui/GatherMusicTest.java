/*
 * Exercises the album editor's music picker: the picker loads three tracks, a tapped track is
 * downloaded to a cache file named by its URL's hash code and played, and the choice flows back to
 * the editor and into the published page. The second test holds a download open on a local
 * HttpServer until the picker is destroyed, then checks no player was created. The picker's mus,
 * adapter, task and mediaPlayer fields are read directly to follow its state.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.calrirex.R;
import com.calrirex.base.AppApplication;

public class GatherMusicTest extends DesignBaseTest {

	/** Job 9: the music list, a track downloaded and played, the choice back in the editor and on the published page. */
	@Test
	public void musicPickedPlayedAndPublished() throws Exception {
		String token = designer();
		EditGatherActivity e = newAlbum();
		e.findViewById(R.id.iv_setting).performClick();
		Intent req = next(e);
		MusicListActivity m = launch(MusicListActivity.class, req);
		waitFor(() -> m.mus.size() == 3);
		assertEquals("静谧时光", m.mus.get(1).getTitle());
		String url = m.mus.get(1).getUrl();
		// The cache file is deleted first so the tap has to download the track; its bytes are
		// compared with the server's afterwards.
		File f = new File(AppApplication.DEFAULT_MUSIC_PATH + url.hashCode());
		f.delete();
		// Robolectric's media player needs info registered for a data source before it can prepare
		// it; this registers the cache path as a 1000 ms track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		clickRow(m.adapter, 1, R.id.rl_root);
		waitFor(() -> m.mediaPlayer != null && m.mediaPlayer.isPlaying());
		assertArrayEquals(fetch(url), Files.readAllBytes(f.toPath()));
		f.delete();
		m.findViewById(R.id.iv_back).performClick();
		// Leaving by the back arrow returns RESULT_OK with a music_url of "1" for this row, which
		// the editor stores as page_music when publishing.
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals("1", shadowOf(m).getResultIntent().getStringExtra("music_url"));
		shadowOf(e).receiveResult(req, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		e.findViewById(R.id.iv_book).performClick();
		String id = next(e).getStringExtra("page_id");
		assertEquals("1", pageInfo(token, id).getString("page_music"));
		// The published page's markup refers to the track file.
		assertTrue(get("http://x/index.php?method=design/dpage/view&page_id=" + id).contains("silent.wav"));
	}

	/** Job 9: a track still downloading when the list is left starts no player afterwards. */
	@Test
	public void leftWhileDownloadingPlaysNothing() throws Exception {
		designer();
		ActivityController<MusicListActivity> c = Robolectric.buildActivity(MusicListActivity.class, new Intent()).setup();
		MusicListActivity m = c.get();
		waitFor(() -> m.mus.size() == 3);
		CountDownLatch go = new CountDownLatch(1);
		// Port 0 takes any free port; the handler blocks on the latch, so the download cannot
		// finish until the activity is gone.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			x.sendResponseHeaders(200, 1);
			x.getResponseBody().write(0);
			x.close();
		});
		slow.start();
		// Track 1 is pointed at that server and its cache file removed so the tap must download.
		m.mus.get(1).setUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.wav");
		new File(AppApplication.DEFAULT_MUSIC_PATH + m.mus.get(1).getUrl().hashCode()).delete();
		clickRow(m.adapter, 1, R.id.rl_root);
		waitFor(() -> m.task != null);
		// The picker is destroyed while the task waits, then the latch releases the one-byte
		// reply; the task finishing with mediaPlayer still null shows no player started late.
		c.pause().stop().destroy();
		go.countDown();
		waitFor(() -> m.task.getStatus() == AsyncTask.Status.FINISHED);
		slow.stop(0);
		assertNull(m.mediaPlayer);
	}
}
