/*
 * Checks the template picker SelectTempletActivity in its two uses. Launched on its own, it starts
 * a new album in EditGatherActivity and finishes. Launched from the editor's add-page button, it
 * returns the chosen template as a result. The editor's tcs list then decides the pages that
 * iv_book publishes, which are read back from the server with pageInfo.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import com.calrirex.R;

public class DesignTemplateTest extends DesignBaseTest {

	/**
	 * The pull-to-refresh wrapper holds the real GridView, and item clicks must go to that inner
	 * view.
	 */
	static GridView grid(SelectTempletActivity s) {
		return ((PullToRefreshGridView) s.findViewById(R.id.select_templet_grid)).getRefreshableView();
	}

	/** Job 10: a template starts a new album, or is added as a page to the album being edited. */
	@Test
	@SuppressWarnings("unchecked")
	public void templateStartsAlbumOrAddsPage() throws Exception {
		String token = designer();
		SelectTempletActivity s = launch(SelectTempletActivity.class, new Intent());
		waitFor(() -> s.adapter.getCount() == 4);
		// Position 1 of the four templates carries template_id 2, passed in the TemplateConfigs
		// extra as a list of string maps.
		grid(s).performItemClick(null, 1, 0);
		Intent i = next(s);
		assertEquals(EditGatherActivity.class.getName(), i.getComponent().getClassName());
		ArrayList<HashMap<String, String>> tcs = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("TemplateConfigs");
		assertEquals("2", tcs.get(0).get("template_id"));
		assertTrue(s.isFinishing());
		EditGatherActivity e = launch(EditGatherActivity.class, i);
		e.findViewById(R.id.iv_add_page).performClick();
		Intent req = next(e);
		SelectTempletActivity add = launch(SelectTempletActivity.class, req);
		waitFor(() -> add.adapter.getCount() == 4);
		// Position 3 gives template_id 8, which is appended after the first page, so tcs grows to
		// two entries.
		grid(add).performItemClick(null, 3, 0);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Results are not passed between launched activities here, so the picker's result is
		// handed to the editor by hand, together with the request intent that started it.
		shadowOf(e).receiveResult(req, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(2, e.tcs.size());
		assertEquals("8", e.tcs.get(1).get("template_id"));
		e.findViewById(R.id.iv_book).performClick();
		JSONArray pages = pageInfo(token, next(e).getStringExtra("page_id")).getJSONArray("page_config");
		assertEquals(2, pages.length());
		// The published page keeps both templates in order, and the second one's first text is 书房.
		assertEquals("书房", pages.getJSONObject(1).getString("txt1Txt"));
	}
}
