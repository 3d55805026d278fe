/*
 * Follows one designer from the feed's add button, through the album editor, to the published
 * page, then checks that the album shows in the feed and in GathersActivity. designer() logs in a
 * user with actor 4 and company 好家, which the test expects to make ivAdd visible and to fill the
 * company extra.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.calrirex.R;

public class DesignFlowTest extends DesignBaseTest {

	/** Job 5: a designer makes an album from the feed's add button; it is in the feed, in their albums and at its URL. */
	@Test
	public void designerPublishesAlbum() {
		designer();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.tab5).performClick();
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("TABDESIGN") != null);
		TabDesign t = (TabDesign) m.getSupportFragmentManager().findFragmentByTag("TABDESIGN");
		assertTrue(shown(t.ivAdd));
		t.ivAdd.performClick();
		// The add button starts the editor from MainActivity, so next is read from m and not from
		// the fragment.
		EditGatherActivity e = launch(EditGatherActivity.class, next(m));
		// iv_book publishes the album under the editor's default title 我的新家 and starts the play
		// screen.
		e.findViewById(R.id.iv_book).performClick();
		Intent play = next(e);
		assertEquals("com.calrirex.task.subactivity", play.getAction());
		assertEquals("我的新家", play.getStringExtra("txtTxt"));
		assertEquals("好家", play.getStringExtra("company"));
		String id = play.getStringExtra("page_id");
		GatherPlayActivity p = launch(GatherPlayActivity.class, play);
		WebView w = (WebView) ((LinearLayout) p.findViewById(R.id.wbMain1)).getChildAt(0);
		String url = shadowOf(w).getLastLoadedUrl();
		// The play WebView loads the dpage view URL for the new page_id; get replaces the URL's
		// scheme and host with the server's base URL before fetching it.
		assertTrue(url.endsWith("method=design/dpage/view&page_id=" + id));
		assertTrue(get(url).contains("三居"));
		// The feed was loaded before publishing, so only a refresh brings in the new album as its
		// single row.
		t.onRefresh();
		waitFor(() -> t.dls.size() == 1);
		assertEquals(id, t.dls.get(0).getPage_id());
		GathersActivity g = launch(GathersActivity.class, new Intent());
		waitFor(() -> g.gs.size() == 1);
		assertEquals(id, g.gs.get(0).getPage_id());
		assertEquals("我的新家", g.gs.get(0).getPage_title());
	}
}
