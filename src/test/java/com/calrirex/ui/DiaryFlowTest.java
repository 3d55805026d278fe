/*
 * Walks a diary through its life. An anonymous add is sent to login, and an empty form is refused
 * with a toast. A logged-in user then creates the diary, adds a text card and a photo, and syncs
 * twice. DbHelper reads the local copy to check the pid the first sync assigns, and server calls
 * check that there is one post with three cards. A second user then finds the diary in the TabOne
 * feed, opens the owner's home from the avatar and opens the details from the row.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Page;
import com.calrirex.db.Card;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;

/** A diary created, edited and synced by one user is what another user's feed, search and details show. */
public class DiaryFlowTest extends DiaryBaseTest {

	@Test
	public void createEditSyncThenOthersSeeIt() throws Exception {
		lists();
		AddDiaryActivity anon = launch(AddDiaryActivity.class, new Intent());
		// Without a login, the add screen starts LoginActivity instead of showing its form.
		assertEquals(LoginActivity.class.getName(), started(anon).getComponent().getClassName());
		String owner = login();
		AddDiaryActivity add = launch(AddDiaryActivity.class, new Intent());
		click(add, R.id.topBarRight);
		// No field has been filled, so the confirm button only shows the incomplete-information
		// toast.
		assertEquals(add.getString(R.string.please_complete_about_information), toast());
		add.finish();
		DiaryEditActivity edit = newDiary("FlowHome");
		DbHelper db = new DbHelper(edit);
		Diary d = db.getDiary("FlowHome", edit.getUserName());
		assertEquals("1", d.getStyle());
		// pid 0 marks a diary that has never been synced; style "1" comes from the first style
		// entry that newDiary picks.
		assertEquals(0, d.getPid());

		textCard(edit, "first day");
		photo(edit);
		ArrayList<Card> cards = db.getCards(d.getId());
		// One text card and one photo card are stored locally.
		assertEquals(2, cards.size());

		sync(edit);
		int pid = db.getDiary("FlowHome", edit.getUserName()).getPid();
		assertTrue(pid > 0);
		// a photo after the sync keeps the diary's pid, so the next sync updates the same diary
		photo(edit);
		assertEquals(pid, db.getDiary("FlowHome", edit.getUserName()).getPid());
		sync(edit);
		String mine = server.call(owner, "decorate/post/postList", "");
		// Splitting on the title gives one more piece than there are matches, so subtracting one
		// counts the posts titled FlowHome; two syncs must leave exactly one post.
		assertEquals(1, mine.split("\"title\":\"FlowHome\"").length - 1);
		// Three cards are expected: the text card, the first photo and the photo added after the
		// first sync.
		assertEquals(3, images(owner, pid).size());
		DiaryEditActivity again = launch(DiaryEditActivity.class, new Intent().putExtra("diary", db.getDiary("FlowHome", edit.getUserName())));
		// Reopening the stored diary waits until the editor's result line reads the empty total.
		waitFor(() -> "0 元 (0条)".equals(text(again.getWindow().getDecorView(), R.id.tv_list_result)));

		// The feed is read as a second user, not as the owner.
		login();
		AppApplication.isFirst = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment feed = child(main.getSupportFragmentManager().findFragmentByTag("TAB1"),
				f -> f.getArguments().getSerializable("page") == Page.DIARY_LIST);
		ListView lv = feed(main, Page.DIARY_LIST);
		// Waits both for the diary's row and for the vf view to become visible, since the visit
		// counter checked next lives inside vf.
		waitFor(() -> indexOf(lv, "FlowHome") >= 0 && feed.getView().findViewById(R.id.vf).getVisibility() == View.VISIBLE);
		assertTrue(text(feed.getView(), R.id.tv_counter).startsWith("今日访问量"));
		int row = indexOf(lv, "FlowHome");
		// only what the click starts counts
		while (started(main) != null)
			;
		// The avatar opens the owner's PersonalHomePageActivity, with the owner's uid as an int
		// extra.
		clickRow(lv.getAdapter(), lv, row, R.id.img_head);
		Intent home = started(main);
		assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(server.uidOf(owner), home.getIntExtra("id", 0));
		lv.performItemClick(null, row, 0);
		DiaryDetailsActivity det = follow(main, DiaryDetailsActivity.class);
		ListView dl = (ListView) det.findViewById(R.id.diarydetails_list);
		// A count of at least five rows is taken as the details having loaded the synced cards.
		waitFor(() -> dl.getAdapter().getCount() >= 5);
		assertEquals("FlowHome", text(det.getWindow().getDecorView(), R.id.diarydetails_title));
	}
}
