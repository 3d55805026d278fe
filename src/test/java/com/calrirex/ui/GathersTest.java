/*
 * Tests the designer's own album list in GathersActivity against the test backend reached through
 * server. It covers the preview, share and delete row actions, reopening a published album for
 * editing, and paging with pull-to-refresh. Pages are created with publish(token, title) and
 * appear newest first; only the logged-in designer's pages are listed. pull() fetches the list's
 * private refresh listener by reflection, so the tests can trigger a reload or a load-more without
 * a touch gesture. Network loss and backend failure are simulated with offline()/online() and
 * failing().
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrirex.R;

public class GathersTest extends DesignBaseTest {

	/** Job 4: my albums list; preview, share, and delete after confirming. */
	@Test
	public void listPreviewShareDelete() throws Exception {
		String token = designer();
		publish(token, "旧作");
		String id = publish(token, "新作");
		// This page belongs to another user, so a count of 2 shows the list keeps only the
		// designer's own pages.
		publish(server.addUser("13600000004", "pw"), "别人的");
		GathersActivity g = launch(GathersActivity.class, new Intent());
		waitFor(() -> g.gs.size() == 2);
		// The page published last is at index 0.
		assertEquals("新作", g.gs.get(0).getPage_title());
		clickRow(g.adapter, 0, R.id.ll_preview);
		Intent i = next(g);
		// Preview starts this action with the row's page_id.
		assertEquals("com.calrirex.task.subactivity", i.getAction());
		assertEquals(id, i.getStringExtra("page_id"));
		clickRow(g.adapter, 0, R.id.ll_share);
		waitFor(() -> OnekeyShare.getLastShown() != null);
		// The share link is the page view address with this page_id at its end, and the share
		// title is the album's title.
		assertEquals("https://www.app-host.example/index.php?method=design/dpage/view&page_id=" + id, OnekeyShare.getLastShown().get("url"));
		assertEquals("新作", OnekeyShare.getLastShown().get("title"));
		clickRow(g.adapter, 0, R.id.ll_delete);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog, and both albums stay in the list.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals(2, g.gs.size());
		clickRow(g.adapter, 0, R.id.ll_delete);
		// The first dialog d stays the latest one until the second tap creates a new dialog, so
		// the wait is for a different object.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> g.gs.size() == 1);
		assertEquals("旧作", g.gs.get(0).getPage_title());
		// The backend now lists one page, which shows the delete reached it, not only the adapter.
		assertEquals(1, new JSONObject(server.call(token, "design/template/myPageList", "{}")).getJSONArray("pagesList").length());
	}

	/** Job 6: an album opened from my albums is edited and published again under its own page_id. */
	@Test
	@SuppressWarnings("unchecked")
	public void editKeepsPageId() throws Exception {
		String token = designer();
		String id = publish(token, "初稿");
		GathersActivity g = launch(GathersActivity.class, new Intent());
		waitFor(() -> g.gs.size() == 1);
		// Tapping the name starts the editor with the page_id and the saved TemplateConfigs, so
		// the edit starts from the published text.
		clickRow(g.adapter, 0, R.id.name);
		Intent i = next(g);
		assertEquals(id, i.getStringExtra("page_id"));
		ArrayList<HashMap<String, String>> tcs = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("TemplateConfigs");
		assertEquals("初稿", tcs.get(0).get("txtTxt"));
		EditGatherActivity e = launch(EditGatherActivity.class, i);
		editText(e, R.id.titleTxt, t -> ((EditText) t.findViewById(R.id.etcomment)).setText("定稿"));
		e.findViewById(R.id.iv_book).performClick();
		assertEquals(id, next(e).getStringExtra("page_id"));
		JSONObject p = pageInfo(token, id);
		assertEquals("定稿", p.getJSONArray("page_config").getJSONObject(0).getString("txtTxt"));
		// The page count is still 1, so publishing again updated the page instead of creating a
		// new one.
		assertEquals(1, new JSONObject(server.call(token, "design/template/myPageList", "{}")).getJSONArray("pagesList").length());
	}

	/** Pulls the list down (refresh) or up (more), as the user's gesture ends. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView l, boolean up) {
		PullToRefreshBase.OnRefreshListener2<ListView> r;
		try {
			// mOnRefreshListener2 is a private field of PullToRefreshBase. A reflection error is
			// rethrown as AssertionError, so the test fails with the cause attached.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			r = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(l);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Pulling up calls onPullUpToRefresh (load the next page); pulling down calls
		// onPullDownToRefresh (reload from page 1).
		if (up)
			r.onPullUpToRefresh(l);
		else
			r.onPullDownToRefresh(l);
	}

	/** Job 4: paging by 20; a pull-up offline or failed is taken back, a full refresh turns pull-up on again, a return reloads page 1. */
	@Test
	public void pagingKeepsItsPlace() throws Exception {
		String token = designer();
		// There are 21 pages, one more than a page of 20, so the second page holds exactly one
		// item.
		for (int i = 1; i <= 21; i++)
			publish(token, "作" + i);
		ActivityController<GathersActivity> c = Robolectric.buildActivity(GathersActivity.class, new Intent()).setup();
		GathersActivity g = c.get();
		PullToRefreshListView l = (PullToRefreshListView) g.findViewById(R.id.v0_listview_head_list);
		waitFor(() -> g.gs.size() == 20);
		// offline() returns the previous NetworkInfo, which online() needs to restore the
		// connection.
		NetworkInfo on = offline();
		pull(l, true);
		// The offline pull-up leaves the page counter at 1, and mHandler holds a pending message
		// with what 21.
		assertEquals(1, g.page);
		assertTrue(g.mHandler.hasMessages(21));
		online(on);
		// With backend calls failing, a pull-up must also roll page back to 1.
		failing(() -> {
			pull(l, true);
			waitFor(() -> g.page == 1);
		});
		// The successful pull-up appends the oldest item "作1" last. Pull-up is then switched off,
		// leaving only PULL_FROM_START.
		pull(l, true);
		waitFor(() -> g.gs.size() == 21);
		assertEquals("作1", g.gs.get(20).getPage_title());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, l.getMode());
		// Refreshing loads page 1 again (20 items) and turns the mode back to BOTH.
		pull(l, false);
		waitFor(() -> g.gs.size() == 20);
		assertEquals(PullToRefreshBase.Mode.BOTH, l.getMode());
		pull(l, true);
		waitFor(() -> g.gs.size() == 21);
		// Pausing and resuming reloads page 1, so the 21 loaded items drop back to 20 with the
		// newest first.
		c.pause().resume();
		waitFor(() -> g.gs.size() == 20);
		assertEquals("作21", g.gs.get(0).getPage_title());
	}
}
