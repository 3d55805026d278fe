/*
 * Drives the design feed tab of MainActivity with Robolectric against the test server. Albums are
 * seeded with publish, the tab is opened with feed, and the tests wait on the tab's dls list and
 * page counter while they click rows and the footer's load-more button. Each test seeds its own
 * user with twelve albums, so the first page holds ten and one load-more brings the remaining two.
 * offline(), online() and failing() from the base class set the network conditions for the steps
 * that follow them.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.calrirex.R;

public class DesignFeedTest extends DesignBaseTest {

	/**
	 * Builds a fresh MainActivity, taps tab5 and waits for the fragment tagged TABDESIGN, which is
	 * added after the click rather than at once; the cast assumes that tag holds a TabDesign.
	 */
	static TabDesign feed() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.tab5).performClick();
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("TABDESIGN") != null);
		return (TabDesign) m.getSupportFragmentManager().findFragmentByTag("TABDESIGN");
	}

	/** Job 1: ten a page, load-more, refresh, a cover opens the page, an avatar the designer; offline the cached first page. */
	@Test
	public void feedPagesOpensAndCaches() {
		// The album author is a plain user with no designer settings, so the feed's add button is
		// expected to stay hidden.
		String token = server.addUser("13600000001", "pw");
		for (int i = 1; i <= 12; i++)
			publish(token, "相册" + i);
		TabDesign t = feed();
		assertFalse(shown(t.ivAdd));
		// Twelve albums exist, but the first page stops at ten, with the newest, 相册12, at index 0.
		waitFor(() -> t.dls.size() == 10);
		assertEquals("相册12", t.dls.get(0).getPage_title());
		ListView list = (ListView) t.getView().findViewById(R.id.listView);
		// The list is wrapped in a HeaderViewListAdapter whose last row is the footer; that row's
		// first child is the load-more button clicked next.
		HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) h.getView(h.getCount() - 1, null, list)).getChildAt(0).performClick();
		// The second page adds the last two albums, giving 12 rows with the oldest, 相册1, at index
		// 11.
		waitFor(() -> t.dls.size() == 12);
		assertEquals("相册1", t.dls.get(11).getPage_title());
		// Row 1 holds 相册11, so its cover click must start the subactivity action carrying that
		// album's page_id and title.
		clickRow(t.adapter, 1, R.id.design_list_bg);
		Intent i = next(t.getActivity());
		assertEquals("com.calrirex.task.subactivity", i.getAction());
		assertEquals(t.dls.get(1).getPage_id(), i.getStringExtra("page_id"));
		assertEquals("相册11", i.getStringExtra("txtTxt"));
		clickRow(t.adapter, 0, R.id.design_list_person);
		i = next(t.getActivity());
		assertEquals(DesignerHomeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("" + server.uidOf(token), i.getStringExtra("uid"));
		// A refresh drops the second page and reloads only the first ten.
		t.onRefresh();
		waitFor(() -> t.dls.size() == 10);
		offline();
		// A new tab opened offline can only show what the earlier load cached: the same ten rows
		// with 相册12 first.
		TabDesign o = feed();
		assertEquals(10, o.dls.size());
		assertEquals("相册12", o.dls.get(0).getPage_title());
	}

	/** Job 1: a load-more offline or failed is taken back and can be tried again; offline, a refresh stops its spinner. */
	@Test
	public void moreRetriedAndRefreshStopsOffline() {
		String token = server.addUser("13600000002", "pw");
		for (int i = 1; i <= 12; i++)
			publish(token, "图" + i);
		TabDesign t = feed();
		waitFor(() -> t.dls.size() == 10);
		ListView list = (ListView) t.getView().findViewById(R.id.listView);
		HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
		// Builds the footer row anew on each run and clicks its load-more button.
		Runnable more = () -> ((ViewGroup) h.getView(h.getCount() - 1, null, list)).getChildAt(0).performClick();
		NetworkInfo on = offline();
		more.run();
		// Offline, the click must leave page at 1, so the second page can still be asked for
		// later.
		assertEquals(1, t.page);
		online(on);
		// Inside failing the request is sent but fails, and the test waits until page is taken
		// back to 1.
		failing(() -> {
			more.run();
			waitFor(() -> t.page == 1);
		});
		more.run();
		// The third try succeeds; with 图1 to 图12 listed newest first, index 10 is 图2.
		waitFor(() -> t.dls.size() > 10);
		assertEquals("图2", t.dls.get(10).getPage_title());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) t.getView().findViewById(R.id.swipeRefresh);
		offline();
		// The spinner is turned on by hand so that the assertion proves an offline onRefresh turns
		// it off.
		swipe.setRefreshing(true);
		t.onRefresh();
		assertFalse(swipe.isRefreshing());
	}
}
