/*
 * Publishes a page on the server, opens it in the play screen, and checks the WebView's URL, the
 * served page and the share handoff; the older play screen must load the same URL from the page id
 * alone.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrirex.R;

public class GatherPlayTest extends DesignBaseTest {

	/** Job 2: the page view loads the album's URL, which the stand-in serves; share hands its URL and designer on. */
	@Test
	public void pageShowsAndShares() {
		String token = server.addUser("13600000003", "pw");
		String id = publish(token, "海景房");
		// The play screen takes its title and share details from these extras and builds the page
		// URL from page_id.
		Intent in = new Intent("com.calrirex.task.subactivity").putExtra("page_id", id).putExtra("txtTxt", "海景房")
				.putExtra("bgImgUrl", "").putExtra("nickname", "李工").putExtra("company", "").putExtra("mobile", "139");
		GatherPlayActivity p = launch(GatherPlayActivity.class, in);
		assertEquals("海景房", ((TextView) p.findViewById(R.id.topTitle)).getText().toString());
		String url = shadowOf((WebView) ((LinearLayout) p.findViewById(R.id.wbMain1)).getChildAt(0)).getLastLoadedUrl();
		assertEquals("https://www.app-host.example/index.php?method=design/dpage/view&page_id=" + id, url);
		assertTrue(get(url).contains("海景房"));
		p.findViewById(R.id.topMore).performClick();
		// The share screen passes URL and title to the share sheet, joins the designer name and
		// phone as two labelled lines with a blank line between, then finishes.
		ShareSingleActivity s = launch(ShareSingleActivity.class, next(p));
		OnekeyShare o = OnekeyShare.getLastShown();
		assertEquals(url, o.get("url"));
		assertEquals("海景房", o.get("title"));
		assertEquals("设计师:李工\n\n电话:139", o.get("text"));
		assertTrue(s.isFinishing());
		GatherPlayOldActivity old = launch(GatherPlayOldActivity.class, new Intent().putExtra("page_id", id));
		assertEquals(url, shadowOf((WebView) ((LinearLayout) old.findViewById(R.id.wbMain1)).getChildAt(0)).getLastLoadedUrl());
	}
}
