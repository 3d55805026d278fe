package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.DbHelper;

/** The start: LoadingActivity, as the manifest launches it, loads the option lists and opens MainActivity. */
public class StartTest extends BackendTest {

	/** Starts the launcher activity and runs it, past its 3 s splash delay, until it starts the next screen. */
	static Intent start() {
		// Steps the main looper by 4 s, past the 3 s delay, for at most 10 s of real time; null if
		// nothing was started by then.
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			next = started(a);
		}
		return next;
	}

	@Test
	public void firstStartLoadsTheListsThenOpensMain() throws Exception {
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		assertEquals("北京", app.mapCity.values().iterator().next());
		assertFalse(app.mapStyle.isEmpty());
		assertFalse(app.mapBudget.isEmpty());
		// the member roles and the jobs are kept apart, also when read back from the preferences
		app.setMapActor(null);
		app.setMapJob(null);
		// Both lists use the key "2" for different values, so a mix-up of the two fails here.
		assertEquals("家人", app.getMapActor().get("2"));
		assertEquals("装修公司", app.getMapJob().get("2"));
		assertEquals(10, new DbHelper(app).getConfigData().size());
	}

	@Test
	public void offlineStartWithSavedListsOpensMain() {
		// A first online start stores the lists, which the offline start after it goes on with.
		assertNotNull(start());
		offline();
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineFirstStartOffersRetry() {
		// Offline with nothing stored: no next screen, but a dialog with the matching message.
		offline();
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(started(a));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.request_data_faild_has_not_locl_data),
				shadowOf(dialog).getMessage().toString());
	}

	/** Back on the splash after the lists came in: the main screen does not open afterwards. */
	@Test
	public void backOnSplashOpensNothing() {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity a = c.get();
		// The hidden progress bar marks the lists as loaded; back is pressed while the splash
		// delay still runs.
		waitFor(() -> a.findViewById(R.id.activity_loading_progressBar).getVisibility() != View.VISIBLE);
		a.onBackPressed();
		c.pause().stop().destroy();
		// Running past the 3 s delay after destroy must still start nothing.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(started(a));
	}

	/** Turned with the design tab shown, MainActivity shows that one tab, and a tab tapped then replaces it. */
	@Test
	public void turnedMainShowsOneTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab5).performClick();
		waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("TABDESIGN") != null);
		// recreate() stands in for the turn; afterwards the design tab must be the only tab
		// attached.
		MainActivity m = c.recreate().get();
		waitFor(() -> true);
		assertFalse(m.getSupportFragmentManager().findFragmentByTag("TABDESIGN").isDetached());
		assertTrue(m.getSupportFragmentManager().findFragmentByTag("TAB1").isDetached());
		m.findViewById(R.id.tab1).performClick();
		waitFor(() -> true);
		assertTrue(m.getSupportFragmentManager().findFragmentByTag("TABDESIGN").isDetached());
		assertFalse(m.getSupportFragmentManager().findFragmentByTag("TAB1").isDetached());
	}
}
