/*
 * Drives the diary editor, sync and preview screens under Robolectric and checks the outcome in
 * two places: the local rows read through DbHelper, and the server copies read back through
 * helpers inherited from DiaryBaseTest. The sync test edits, deletes, re-dates and adds cards,
 * asserts the state number each change leaves, then asserts that a sync keeps only live cards on
 * the server and resets every local state. The merge test opens the diary tab on a diary that
 * exists only on the server and waits for it to land locally with cover and date. The preview test
 * captions, re-dates and deletes image cards from the swipe preview.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.calrirex.R;
import com.calrirex.base.Page;
import com.calrirex.db.Card;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;

/** The rules the diary jobs rest on: card states in a sync, the merge of server and local diaries, card previews. */
public class DiaryRulesTest extends DiaryBaseTest {

	/**
	 * Returns the first card whose text equals the given text, or null when none does; comparing
	 * from the argument side means cards with null text are skipped rather than throwing.
	 */
	static Card byText(List<Card> cards, String text) {
		for (Card c : cards)
			if (text.equals(c.getText()))
				return c;
		return null;
	}

	/**
	 * Clicks the editor row at the card's index in getCards order, so the editor list must show
	 * cards in that same order; the index is -1 when no card has the text. Returns the text screen
	 * the click starts.
	 */
	static AddTextActivity openText(DiaryEditActivity edit, DbHelper db, Diary d, String text) throws Exception {
		edit.onItemClick(null, null, db.getCards(d.getId()).indexOf(byText(db.getCards(d.getId()), text)), 0);
		return follow(edit, AddTextActivity.class);
	}

	@Test
	public void syncSendsNewChangedAndDeletedCards() throws Exception {
		// Three text cards are created and synced first, so the later edits apply to cards the
		// server already holds.
		lists();
		String me = login();
		DiaryEditActivity edit = newDiary("RuleHome");
		for (String s : new String[] { "keep", "change me", "drop me" })
			textCard(edit, s);
		sync(edit);
		DbHelper db = new DbHelper(edit);
		Diary d = db.getDiary("RuleHome", edit.getUserName());
		int pid = d.getPid();
		// After the first sync the server holds one entry per card.
		assertEquals(3, images(me, pid).size());

		// Editing the text and leaving by the back arrow saves the change into the same card.
		AddTextActivity t = openText(edit, db, d, "change me");
		type(t, R.id.edittext, "changed");
		click(t, R.id.back_iv);
		back(edit, t);
		t = openText(edit, db, d, "drop me");
		// In the card's menu, item 0 deletes and item 1 sets the date, as the state and createTime
		// checks below show.
		click(t, R.id.right_img);
		menu(R.id.note_edit_card_lv, 0);
		back(edit, t);
		t = openText(edit, db, d, "keep");
		click(t, R.id.right_img);
		menu(R.id.note_edit_card_lv, 1);
		// The picked date replaces the card's creation time; the server returns it in seconds,
		// hence the multiply by 1000 further down.
		DatePickerDialog dp = (DatePickerDialog) dialog();
		dp.updateDate(2020, 0, 2);
		positive(dp);
		back(edit, t);
		// an update launched without a card leaves on back, saving nothing
		AddTextActivity none = launch(AddTextActivity.class, new Intent().putExtra("action", com.calrirex.base.Action.TEXT_UPDATE));
		type(none, R.id.edittext, "typed");
		click(none, R.id.back_iv);
		assertTrue(none.isFinishing());
		textCard(edit, "new one");
		// Before a sync each card carries its pending change: 3 for edited text, 2 for deleted, 1
		// for new. The deleted row is still returned by getCardsAll, which is why it can be
		// checked here.
		ArrayList<Card> all = db.getCardsAll(d.getId());
		assertEquals(3, byText(all, "changed").getState());
		assertEquals(2, byText(all, "drop me").getState());
		assertEquals(1, byText(all, "new one").getState());

		// The second sync sends all three kinds: the server keeps three entries, with the deleted
		// card gone and the edited and new ones present, and the date change on "keep" travels as
		// createTime.
		sync(edit);
		JsonArray net = images(me, pid);
		List<String> texts = new ArrayList<>();
		long keepTime = 0;
		for (JsonElement e : net) {
			texts.add(e.getAsJsonObject().get("text").getAsString());
			if (texts.get(texts.size() - 1).equals("keep"))
				keepTime = e.getAsJsonObject().get("createTime").getAsLong();
		}
		assertEquals(3, net.size());
		assertTrue(texts.containsAll(List.of("keep", "changed", "new one")));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(keepTime * 1000);
		assertEquals(2020, c.get(Calendar.YEAR));
		// Locally the deleted row is removed and every remaining card ends in state 4.
		all = db.getCardsAll(d.getId());
		assertEquals(3, all.size());
		for (Card x : all)
			assertEquals(4, x.getState());

		// a newer change by another member comes down after the user agrees to update
		String other = server.addUser("13600001001", "pw");
		// The other user joins through the server's add-and-agree calls, using the mid the add
		// call returns, then adds a card the local copy lacks.
		int mid = num(server.call(me, "decorate/member/add", "{\"pid\":" + pid + ",\"tuid\":" + server.uidOf(other) + ",\"groupId\":2}"), "mid");
		server.call(other, "decorate/member/agree", "{\"mid\":" + mid + "}");
		card(other, pid, "{\"isText\":1,\"text\":\"from member\"}");
		d = db.getDiary("RuleHome", edit.getUserName());
		// An update time of "1" makes the server's copy count as newer, so the sync screen offers
		// to update.
		d.setUpdateTime("1");
		db.update_diarys(d);
		click(edit, R.id.top_more);
		// Item 1 of the editor's top menu opens the sync screen.
		menu(R.id.list, 1);
		SyncDiaryActivity s = follow(edit, SyncDiaryActivity.class);
		android.app.Dialog mobile = dialog();
		positive(mobile);
		// The first dialog is the mobile-network prompt; waiting until a different dialog replaces
		// it keeps positive() from pressing the same dialog twice.
		waitFor(() -> dialog() != mobile);
		positive(dialog());
		waitFor(s::isFinishing);
		// A card pulled down from the server is stored as already synced.
		assertEquals(4, byText(db.getCardsAll(d.getId()), "from member").getState());
	}

	@Test
	public void mineMergesServerDiariesWithDateAndCover() throws Exception {
		// The diary is created only on the server, so the tab's load must create the local row and
		// download its cover file before the wait ends.
		lists();
		String me = login();
		fresh("ServerHome");
		seed(me, "ServerHome", "1");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("page", Page.TAB4)).setup();
		MainActivity main = mc.get();
		DbHelper db = new DbHelper(main);
		String user = main.getUserName();
		// DbHelper throws the checked SQLException, which a lambda passed to waitFor cannot throw,
		// so it is rethrown unchecked.
		waitFor(() -> {
			try {
				Diary x = db.getDiary("ServerHome", user);
				return x != null && x.getCoverpath() != null && new File(x.getCoverpath()).isFile();
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		});
		Diary local = db.getDiary("ServerHome", user);
		assertNotNull(local.getDate());
		// a second load merges the server copy into the local row, date included
		local.setDate(null);
		db.update_diarys(local);
		// Pausing and resuming the activity makes the tab load again.
		mc.pause().resume();
		waitFor(() -> {
			try {
				return db.getDiary("ServerHome", user).getDate() != null;
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		});
		// compared with the server (state 1), a diary with no cards here takes the server's cards
		SyncDiaryActivity c = launch(SyncDiaryActivity.class, new Intent().putExtra("page", Page.TAB4).putExtra("update", true)
				.putExtra("state", 1).putExtra("diary", db.getDiary("ServerHome", user)));
		// Accepting the prompt starts the sync; the cover status text switching to the success
		// string marks its end.
		positive(dialog());
		waitFor(() -> text(c.getWindow().getDecorView(), R.id.card_edit_cover_sync_state).equals(c.getString(R.string.diary_sync_ok)));
		// The server diary's single image card now exists locally.
		assertEquals(1, db.getImageCard(db.getDiary("ServerHome", user).getId()).size());
		Fragment tab4 = main.getSupportFragmentManager().findFragmentByTag("TAB4");
		// The diary list is a child fragment of TAB4, found by the page argument it was created
		// with.
		Fragment mine = child(tab4, f -> f.getArguments() != null && f.getArguments().getSerializable("page") == Page.MINE_DIARY);
		ListView lv = (ListView) mine.getView().findViewById(R.id.lv);
		// Row 1 is tapped only once the list has more than two entries, so the loaded diaries are
		// in the adapter.
		waitFor(() -> lv.getAdapter().getCount() > 2);
		lv.performItemClick(null, 1, 0);
		SyncDiaryActivity s = follow(main, SyncDiaryActivity.class);
		// Syncing the same diary again from the list still leaves one image card, so a repeat sync
		// does not duplicate cards, and its picture file is on disk.
		positive(dialog());
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.card_edit_cover_sync_state).equals(s.getString(R.string.diary_sync_ok)));
		ArrayList<Card> cards = db.getImageCard(db.getDiary("ServerHome", user).getId());
		assertEquals(1, cards.size());
		assertTrue(new File(cards.get(0).getFullurl()).isFile());
	}

	@Test
	public void previewDeletesTheChosenUnsyncedCard() throws Exception {
		lists();
		login();
		DiaryEditActivity edit = newDiary("PreviewHome");
		// Two photo cards give the pager two pages; tapping editor row 1 opens the preview on the
		// second one.
		photo(edit);
		photo(edit);
		DbHelper db = new DbHelper(edit);
		Diary d = db.getDiary("PreviewHome", edit.getUserName());
		ArrayList<Card> imgs = db.getImageCard(d.getId());
		edit.onItemClick(null, null, 1, 0);
		DiaryEditPreviewActivity p = follow(edit, DiaryEditPreviewActivity.class);
		ViewPager vp = (ViewPager) p.findViewById(R.id.activity_diary_edit_preview_viewpager);
		assertEquals(1, vp.getCurrentItem());
		// caption and date of the shown card
		for (Fragment f : p.getSupportFragmentManager().getFragments())
			if (f instanceof DiaryEditPreviewItemFragment && f.getArguments().getInt("position") == 1)
				assertTrue(f.getView().findViewById(R.id.frag_diary_preview_item_bottom).performClick());
		p.getSupportFragmentManager().executePendingTransactions();
		android.app.Dialog desc = ((DescFragment) p.getSupportFragmentManager().findFragmentByTag("desc")).getDialog();
		((android.widget.EditText) desc.findViewById(R.id.et_dialog_desc_content)).setText("tiles");
		desc.findViewById(R.id.btn_dialog_desc_ok).performClick();
		// Item 1 of the preview's more menu sets the shown card's date; item 0 deletes it after a
		// confirmation.
		click(p, R.id.option_right);
		menu(R.id.activity_movement_more_list, 1);
		DatePickerDialog dp = (DatePickerDialog) dialog();
		dp.updateDate(2021, 5, 1);
		positive(dp);
		// Re-read from the database by the id captured before editing, so the asserts see what was
		// stored.
		Card second = db.getCardsAll(d.getId()).stream().filter(c -> c.getId() == imgs.get(1).getId()).findFirst().get();
		assertEquals("tiles", second.getDescription());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(second.getCreateTime() * 1000);
		assertEquals(2021, cal.get(Calendar.YEAR));
		vp.setCurrentItem(1);
		click(p, R.id.option_right);
		menu(R.id.activity_movement_more_list, 0);
		positive(dialog());
		// After deleting page 1 only the first photo is left, in the pager and in the database.
		assertEquals(1, vp.getAdapter().getCount());
		Card left = (Card) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(0).getArguments().getSerializable("data");
		assertEquals(imgs.get(0).getId(), left.getId());
		assertEquals(1, db.getImageCard(d.getId()).size());

		// a member above level 3 deletes the last (unsynced) picture: the preview closes
		d.setGroupId(4);
		DiaryEditPreviewActivity m = launch(DiaryEditPreviewActivity.class, new Intent().putExtra("diary", d));
		click(m, R.id.option_right);
		menu(R.id.activity_movement_more_list, 0);
		positive(dialog());
		// With its only page deleted the preview finishes, and the diary has no image cards left.
		assertTrue(m.isFinishing());
		assertEquals(0, db.getImageCard(d.getId()).size());
	}
}
