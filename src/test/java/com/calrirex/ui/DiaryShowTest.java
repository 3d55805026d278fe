/*
 * Checks how another user's diaries appear to a viewer: the feed tabs with their paging and
 * offline cache, the option search, a diary's details with like, collect, share and preview, the
 * comment thread, the topic pages and the ad banner. Each test seeds data through the inherited
 * server object, opens the screen under Robolectric, and waits on adapter counts or server replies
 * because loads finish asynchronously. Owners come from a static counter so every seeded owner is
 * a new account, and inner unwraps header-wrapped lists so positions match the data rows.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.calrirex.R;
import com.calrirex.adapter.AdListAdapter;
import com.calrirex.base.Page;
import com.calrirex.bean.Comment;
import com.calrirex.bean.Kvad;
import com.calrirex.bean.TopicNodes;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;

/** Other users' diaries: search, details with likes, collection, share and comments, topics, the ad banner. */
public class DiaryShowTest extends DiaryBaseTest {

	/**
	 * Shared by every test in the class and never reset, so each owner() call gets a number no
	 * earlier call used: the first call appends 1001, the second 1002.
	 */
	static int owners;

	static String owner() {
		return server.addUser("1370000" + (1000 + ++owners), "pw");
	}

	/**
	 * Lists with header views wrap their adapter in a HeaderViewListAdapter; this returns the data
	 * adapter, whose positions skip the headers. It throws ClassCastException on a list without
	 * that wrapper.
	 */
	static Adapter inner(ListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Opens a diary's details as the feed does. */
	static DiaryDetailsActivity details(int pid) {
		// Only the pid is set, as a feed item would pass it; the screen loads the rest.
		Diary d = new Diary();
		d.setPid(pid);
		DiaryDetailsActivity det = launch(DiaryDetailsActivity.class,
				new Intent().putExtra("clazz", MainActivity.class).putExtra("page", Page.TAB1).putExtra("diary", d));
		ListView dl = (ListView) det.findViewById(R.id.diarydetails_list);
		// Waits for two data rows, the count at which row 1 exists for the like and comment taps.
		waitFor(() -> inner(dl).getCount() >= 2);
		return det;
	}

	@Test
	public void feedPagesByFiveAndShowsCacheOffline() {
		lists();
		String o = owner();
		// Seven diaries, six open and one marked finished, so the first feed page of five cannot
		// hold them all.
		for (int i = 1; i <= 6; i++)
			seed(o, "Page" + i, "1");
		server.finishDiary(seed(o, "Finished", "1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView all = feed(main, Page.DIARY_LIST), done = feed(main, Page.WORKED);
		// The main list shows its first page of five; the finished tab shows only the finished
		// diary.
		waitFor(() -> diaries(all).size() == 5 && diaries(done).size() == 1);
		assertEquals("Finished", diaries(done).get(0).getTitle());
		moreFails(all);
		((com.calrirex.view.xlistview.XListView.IXListViewListener) child(
				main.getSupportFragmentManager().findFragmentByTag("TAB1"),
				f -> f.getArguments() != null && f.getArguments().getSerializable("page") == Page.DIARY_LIST)).onLoadMore();
		// Loading more adds the next page; equal size and distinct-title counts show no diary
		// repeated across pages.
		waitFor(() -> diaries(all).size() > 5);
		assertEquals(diaries(all).size(), diaries(all).stream().map(Diary::getTitle).distinct().count());
		ListView working = feed(main, Page.WORKING);
		// The in-progress tab lists the open diaries and leaves out the finished one.
		waitFor(() -> indexOf(working, "Page1") >= 0);
		assertEquals(-1, indexOf(working, "Finished"));

		// With no active network a new MainActivity fills the feed from what the first one cached;
		// idling the main looper runs its posted work before the counts are compared.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(diaries(all).size(), diaries(feed(offline, Page.DIARY_LIST)).size());
	}

	@Test
	public void searchByOptionLists() {
		lists();
		String o = owner();
		seed(o, "StyleTwo", "2");
		seed(o, "StyleOne", "1");
		DiaryScreeningActivity s = launch(DiaryScreeningActivity.class, new Intent());
		click(s, R.id.rlDiaryScreening2);
		DiaryScreeningInnerActivity in = follow(s, DiaryScreeningInnerActivity.class);
		ListView l = (ListView) in.findViewById(R.id.lvDiaryClassify);
		int i = 0;
		// Option rows are strings with the option's value before '#'; the loop finds the row for
		// value 2.
		while (!((String) l.getAdapter().getItem(i)).startsWith("2#"))
			i++;
		// Tapping the row marks it selected, shown by its check image turning visible.
		clickRow(l.getAdapter(), l, i, R.id.adapter_header_screeningdata_rlroot);
		assertEquals(View.VISIBLE, l.getAdapter().getView(i, null, l).findViewById(R.id.adapter_header_screeningdata_img).getVisibility());
		back(s, in);
		// Back on the filter screen the chosen option's label appears in the second field.
		assertEquals("中式", text(s.getWindow().getDecorView(), R.id.tvDiaryScreeningValue2));
		click(s, R.id.iActionBarConfirm);
		SearchDiaryListActivity r = follow(s, SearchDiaryListActivity.class);
		// The search screen receives the choice as STYLE "2", and only the diary seeded with that
		// style comes back.
		assertEquals("2", last.getStringExtra("STYLE"));
		ListView rl = (ListView) r.findViewById(R.id.list);
		waitFor(() -> indexOf(rl, "StyleTwo") >= 0);
		assertEquals(-1, indexOf(rl, "StyleOne"));
		rl.performItemClick(null, indexOf(rl, "StyleTwo"), 0);
		assertEquals("StyleTwo", ((Diary) started(r).getSerializableExtra("diary")).getTitle());
		// Twenty more matching diaries make 21 results: the first page holds 20 and one more load
		// brings the last, with no title repeated.
		for (int n = 1; n <= 20; n++)
			seed(o, "StyleTwo" + n, "2");
		SearchDiaryListActivity more = launch(SearchDiaryListActivity.class, parcel(last));
		ListView ml = (ListView) more.findViewById(R.id.list);
		waitFor(() -> diaries(ml).size() == 20);
		moreFails(ml);
		more.onLoadMore();
		waitFor(() -> diaries(ml).size() == 21);
		assertEquals(21, diaries(ml).stream().map(Diary::getTitle).distinct().count());
	}

	@Test
	public void detailsLikeCollectSharePreview() {
		lists();
		String o = owner();
		int pid = seed(o, "LikeHome", "1");
		card(o, pid, "{\"isText\":1,\"text\":\"walls done\"}");
		String me = login();
		DiaryDetailsActivity det = details(pid);
		ListView dl = (ListView) det.findViewById(R.id.diarydetails_list);
		assertEquals("LikeHome", text(det.getWindow().getDecorView(), R.id.diarydetails_title));
		assertEquals("0 元 (0条)", text(det.getWindow().getDecorView(), R.id.tv_list_result));
		// Position 0 of the wrapping adapter carries the owner's panel.
		assertEquals(android.view.View.VISIBLE, dl.getAdapter().getView(0, null, dl).findViewById(R.id.diarydetails_person_layout).getVisibility());

		// Liking card row 1 raises the server's like count to 1 and marks the adapter's card as
		// liked.
		clickRow(inner(dl), dl, 1, R.id.lin_data_item_favorite);
		waitFor(() -> images(o, pid).get(0).getAsJsonObject().get("like").getAsInt() == 1);
		waitFor(() -> ((com.calrirex.db.Card) inner(dl).getItem(1)).getIsLike() == 1);

		// The more menu's item 1 adds the diary to the collection, confirmed by the toast and the
		// server's collect list; item 0 opens the share sheet titled with the diary.
		click(det, R.id.diarydetails_more);
		menu(R.id.diarydetails_view_list, 1);
		waitFor(() -> det.getString(R.string.diary_add_collection).equals(toast()));
		assertTrue(server.call(me, "user/manager/getCollectList", "").contains("LikeHome"));
		click(det, R.id.diarydetails_more);
		menu(R.id.diarydetails_view_list, 0);
		assertTrue(((String) OnekeyShare.getLastShown().get("title")).contains("LikeHome"));

		// the list's header row opens no preview
		dl.performItemClick(null, 0, 0);
		assertNull(started(det));
		// Tapping list position 2 opens the preview on the second of its three pages.
		dl.performItemClick(null, 2, 0);
		DiaryDetailsPreviewActivity p = follow(det, DiaryDetailsPreviewActivity.class);
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) p.findViewById(R.id.activity_diary_details_preview_viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
	}

	@Test
	public void commentsAddReplyCancelDelete() throws Exception {
		lists();
		String o = owner();
		int pid = seed(o, "TalkHome", "1");
		// The first image the seed created is the target; reply_cid "0" posts the owner's comment
		// at top level.
		int iid = images(o, pid).get(0).getAsJsonObject().get("iid").getAsInt();
		server.call(o, "decorate/comment/create", "{\"iid\":" + iid + ",\"content\":\"owner says\",\"reply_cid\":\"0\"}");
		login();
		DiaryDetailsActivity det = details(pid);
		ListView dl = (ListView) det.findViewById(R.id.diarydetails_list);
		clickRow(inner(dl), dl, 1, R.id.lin_data_item_feedback);
		DiaryDetailsItemCommentActivity c = follow(det, DiaryDetailsItemCommentActivity.class);
		ListView cl = (ListView) c.findViewById(R.id.activity_diary_item_comment_myListView);
		// The owner's comment is the only row at first.
		waitFor(() -> cl.getAdapter().getCount() == 1);

		click(c, R.id.activity_diary_item_comment_btn_answer);
		// Cancel hides the reply window; Send with an empty box shows the empty-input toast
		// instead of posting.
		SelectPicPopupWindow w = (SelectPicPopupWindow) dialog();
		w.findViewById(R.id.btnCancel).performClick();
		assertFalse(w.isShowing());
		click(c, R.id.activity_diary_item_comment_btn_answer);
		((SelectPicPopupWindow) dialog()).findViewById(R.id.btnSend).performClick();
		assertEquals(c.getString(R.string.msg_null_add_question), toast());
		// Each send closes the window and adds one row: two rows after the first, three after the
		// second.
		for (String s : new String[] { "mine one", "mine two" }) {
			click(c, R.id.activity_diary_item_comment_btn_answer);
			SelectPicPopupWindow x = (SelectPicPopupWindow) dialog();
			x.getEtMsg().setText(s);
			x.findViewById(R.id.btnSend).performClick();
			waitFor(() -> !x.isShowing() && cl.getAdapter().getCount() == (s.equals("mine one") ? 2 : 3));
		}
		// Row 0 is the owner's comment, so its button replies: the hint names the owner's showname
		// and the new row 3 carries a reply name.
		clickRow(cl.getAdapter(), cl, 0, R.id.btn_answer);
		SelectPicPopupWindow r = (SelectPicPopupWindow) dialog();
		assertEquals("//回复 " + showname(o), r.getEtMsg().getHint().toString());
		r.getEtMsg().setText("a reply");
		r.findViewById(R.id.btnSend).performClick();
		waitFor(() -> cl.getAdapter().getCount() == 4);
		assertFalse(((Comment) cl.getAdapter().getItem(3)).getReply_showname().isEmpty());

		// Row 2 is the viewer's second comment; on an own comment the same button asks to delete,
		// and accepting removes it from the list and from the server.
		clickRow(cl.getAdapter(), cl, 2, R.id.btn_answer);
		positive(dialog());
		waitFor(() -> cl.getAdapter().getCount() == 3);
		String left = server.call(o, "show/decorate/getCommentList", "{\"iid\":" + iid + "}");
		assertFalse(left.contains("mine two"));
		assertTrue(left.contains("mine one"));

		// a picture attached in the reply box opens in the full-screen viewer
		click(c, R.id.activity_diary_item_comment_btn_answer);
		SelectPicPopupWindow p = (SelectPicPopupWindow) dialog();
		GridView g = (GridView) p.findViewById(R.id.gridView);
		// Grid item 0 starts AlbumActivity; handing back code 211 with the written file's path in
		// "obj" attaches it, and tapping grid item 1 then opens the viewer fragment.
		g.performItemClick(null, 0, 0);
		Intent album = started(c);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		String pic = "/sdcard/calrirex/comment_pic.png";
		Files.write(Paths.get(pic), png());
		shadowOf(c).receiveResult(album, 211, new Intent().putExtra("obj", pic));
		g.performItemClick(null, 1, 1);
		// Runs the pending fragment commit so the tag lookup can see it.
		c.getFragmentManager().executePendingTransactions();
		assertNotNull(c.getFragmentManager().findFragmentByTag("imgSwitch"));
	}

	/**
	 * Reads the user's showname from the userInfo object of the server's getInfo reply.
	 */
	static String showname(String token) {
		JsonObject u = com.google.gson.JsonParser.parseString(server.call(token, "show/user/getInfo",
				"{\"uid\":\"" + server.uidOf(token) + "\"}")).getAsJsonObject().getAsJsonObject("userInfo");
		return u.get("showname").getAsString();
	}

	@Test
	public void topicsPageAndDetailsCached() throws Exception {
		lists();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment tab1 = main.getSupportFragmentManager().findFragmentByTag("TAB1");
		// The topic list is a child of TAB1 found by its page argument; it holds two rows once
		// loaded.
		Fragment topics = child(tab1, f -> f.getArguments() != null && f.getArguments().getSerializable("page") == Page.SPECIAL_TOPIC);
		ListView lv = (ListView) topics.getView().findViewById(R.id.lv_diary);
		waitFor(() -> inner(lv).getCount() == 2);
		lv.performItemClick(null, 1, 0);
		TopicDetailsActivity t = follow(main, TopicDetailsActivity.class);
		DbHelper db = new DbHelper(t);
		// Opening a topic caches its data: two stages for topic 1 and two nodes from
		// getTopicNodes(1, 1).
		waitFor(() -> {
			try {
				return db.getTopicStages(1).size() == 2 && db.getTopicNodes(1, 1).size() == 2;
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("水电改造", text(t.getWindow().getDecorView(), R.id.tvTitle));

		// a reused row shows neither the earlier node's picture nor an earlier stage's description
		ListView tl = (ListView) t.findViewById(R.id.lvList);
		Adapter ta = inner(tl);
		// Seven rows in all once the topic's stages and nodes are listed.
		waitFor(() -> ta.getCount() == 7);
		View row = ta.getView(2, null, tl);
		ImageView img = (ImageView) row.findViewById(R.id.img1);
		// The progress bar hides once the row's picture has loaded, so the drawable captured next
		// is the loaded one.
		waitFor(() -> row.findViewById(R.id.bar).getVisibility() == View.GONE);
		Object pic = img.getDrawable();
		// Rebinding that row view to position 3 must replace the picture rather than keep the one
		// from position 2.
		ta.getView(3, row, tl);
		assertNotSame(pic, img.getDrawable());
		View stage = ta.getView(1, null, tl);
		((TopicNodes) ta.getItem(5)).setDescription("");
		ta.getView(5, stage, tl);
		assertEquals(View.GONE, stage.findViewById(R.id.tv1).getVisibility());
	}

	@Test
	public void adBannerOfViewFlowScreen() {
		TestViewFlowActivity a = Robolectric.buildActivity(TestViewFlowActivity.class).setup().get();
		com.calrirex.view.viewflowlists.ViewFlow vf = (com.calrirex.view.viewflowlists.ViewFlow) a.findViewById(R.id.viewflow);
		// The screen fills the banner on its own; the wait confirms pages exist before the empty
		// adapter replaces them.
		waitFor(() -> vf.getChildCount() > 0);
		// no ads to show: the banner shows no page
		vf.setAdapter(new AdListAdapter(a, new ArrayList<Kvad>(), null));
		assertEquals(0, vf.getChildCount());
	}
}
