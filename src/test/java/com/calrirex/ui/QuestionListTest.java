/*
 * Drives the question lists on MainActivity and the search screen against the test server. The
 * tests cover paging, refresh, the offline list, the login gate on the second list, and the reload
 * after returning from the details screen. Each test registers its own user and posts its own
 * questions through ask. It then reads the rendered row texts through rows, waiting with waitFor
 * because loading finishes asynchronously. The newest question is listed first, so every expected
 * order runs backwards from the posting order.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.calrirex.R;
import com.calrirex.bean.Question;

/** Lists and search, each on a stand-in of its own making (this class's questions only). */
public class QuestionListTest extends QuestionBaseTest {

	@Test
	public void listsPageByFiveRefreshCacheAndMineNeedsLogin() {
		String t = server.addUser("13600000001", "pw");
		for (int i = 1; i <= 6; i++)
			ask(t, "L" + i, 0);
		MainActivity m = main();
		QuestionFragment all = lists(m).get(0);
		// A page holds five rows, so of six questions only L6 to L2 show and L1 needs a load-more.
		waitFor(() -> rows(all).size() == 5);
		assertEquals(Arrays.asList("L6", "L5", "L4", "L3", "L2"), rows(all));
		moreFails(all.getView().findViewById(R.id.list));
		all.onLoadMore();
		waitFor(() -> rows(all).size() > 5);
		assertEquals("L1", rows(all).get(5));
		ask(t, "L7", 0);
		all.onRefresh();
		// A refresh drops the list back to a single page of five, now headed by the newly posted
		// L7.
		waitFor(() -> rows(all).size() == 5 && rows(all).get(0).equals("L7"));
		all.onLoadMore();
		waitFor(() -> rows(all).size() > 5);
		// These rows, two pages after the refresh, are what the offline start at the end must show
		// again.
		List<String> shown = rows(all);

		// Without a login the second list loads nothing, and switching the pager to it must open
		// LoginActivity.
		assertTrue(rows(lists(m).get(1)).isEmpty());
		ShadowLooper.idleMainLooper();
		((ViewPager) m.findViewById(R.id.vpThree)).setCurrentItem(1, false);
		assertEquals(LoginActivity.class.getName(), started(m).getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the new MainActivity has no
		// fresh data to show.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity off = main();
		waitFor(() -> rows(lists(off).get(0)).equals(shown));
	}

	@Test
	public void returningFromDetailsReloadsTheList() {
		String t = server.addUser("13600000002", "pw");
		ask(t, "R1", 0);
		MainActivity m = main();
		Intent open = tap(m, 0, "R1");
		QuestionDetailsActivity d = launch(QuestionDetailsActivity.class, open);
		ask(t, "R2", 0);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		// The finished details screen's result is handed to MainActivity with the intent that
		// opened it, which is what triggers the reload that brings in R2.
		shadowOf(m).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> rows(lists(m).get(0)).contains("R2") && rows(lists(m).get(0)).contains("R1"));
	}

	@Test
	public void searchPagesByTwentyAndOpensDetails() {
		String t = server.addUser("13600000003", "pw");
		for (int i = 1; i <= 21; i++)
			ask(t, "grout " + i, 0);
		// paint never matches, so the search result holds only the 21 grout questions.
		ask(t, "paint", 0);
		MainActivity m = main();
		m.findViewById(R.id.ivSearch).performClick();
		SearchQuestionActivity s = launch(SearchQuestionActivity.class, started(m));
		EditText key = s.findViewById(R.id.et_searchkey);
		// The key is upper case and the contents lower case, so the search must ignore case.
		key.setText("GROUT");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView v = s.findViewById(R.id.listview);
		// The first search page holds twenty rows, newest first.
		waitFor(() -> rows(v).size() == 20);
		assertEquals("grout 21", rows(v).get(0));
		moreFails(v);
		s.onLoadMore();
		waitFor(() -> rows(v).size() == 21);
		// Position 21 is expected to open grout 1, the last of the 21 rows, so here list positions
		// sit one past the row indices.
		v.performItemClick(null, 21, 0);
		Intent open = started(s);
		assertEquals(QuestionDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("grout 1", ((Question) open.getSerializableExtra("obj")).getContent());
	}
}
