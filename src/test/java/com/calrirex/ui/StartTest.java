package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.calrirex.BackendTest;
import com.calrirex.base.AppApplication;

public class StartTest extends BackendTest {

	@Test
	public void firstStartLoadsListsAndOpensMain() {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity a = c.get();
		AppApplication app = (AppApplication) a.getApplication();
		waitFor(() -> app.mapCity != null && app.mapCity.size() > 0);
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
			next = started(a);
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
