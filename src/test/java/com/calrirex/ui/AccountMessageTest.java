/*
 * Tests for the message list, a user's home page, the followed-people list and a diary's member
 * manager. The data is set up directly on the server through call, which posts a method name and
 * JSON request data under a token and parses the answer, so the UI is used only for the step being
 * tested. diary, invite and members wrap the server methods that create a diary, invite a user
 * into it and list its members. picHex turns the bundled picture into hex text for image uploads,
 * and swipe plays a horizontal drag over a list row.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrirex.R;
import com.calrirex.base.Page;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Member;
import com.calrirex.bean.MessageBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;

/** Jobs 15-18: messages, a user's home page, followed people and diary members. */
public class AccountMessageTest extends AccountTestBase {

	/**
	 * Parses the server's answer as a JSON object; an answer that is not an object fails inside
	 * getAsJsonObject.
	 */
	static JsonObject call(String token, String method, String reqdata) {
		return JsonParser.parseString(server.call(token, method, reqdata)).getAsJsonObject();
	}

	/**
	 * Answers the "pid" of the new diary; the title is placed into the JSON as given.
	 */
	static int diary(String token, String title) {
		return call(token, "decorate/post/create", "{\"title\":\"" + title + "\"}").get("pid").getAsInt();
	}

	/**
	 * Invites user to (a token) into diary pid under group id group with the fixed member name
	 * "监理", answering the pending membership's "mid".
	 */
	static int invite(String owner, int pid, String to, int group) {
		return call(owner, "decorate/member/add", "{\"pid\":" + pid + ",\"tuid\":" + server.uidOf(to) + ",\"groupId\":" + group
				+ ",\"name\":\"监理\"}").get("mid").getAsInt();
	}

	/**
	 * Answers the raw JSON text so tests can look for a substring such as "\"mid\":7".
	 */
	static String members(String token, int pid) {
		return server.call(token, "show/decorate/getMemberList", "{\"pid\":" + pid + "}");
	}

	@Test
	public void messagesOpenTargetsAndAnswerJoinRequests() {
		String a = server.addUser("13600000001", "p"), me = server.addUser("13600000002", "p");
		// The six set-up steps below leave me exactly six messages: the answer, two invitations,
		// the follow, the collect and the like.
		int qid = call(me, "qna/question/create", "{\"content\":\"地砖怎么选\"}").get("qid").getAsInt();
		call(a, "qna/answer/create", "{\"qid\":" + qid + ",\"content\":\"选防滑的\",\"reply_aid\":\"0\"}");
		int p1 = diary(a, "一号"), p2 = diary(a, "二号");
		int m1 = invite(a, p1, me, 2), m2 = invite(a, p2, me, 2);
		call(a, "user/manager/follow", "{\"uid\":" + server.uidOf(me) + "}");
		int mine = diary(me, "我的家");
		int iid = call(me, "decorate/image/create", "{\"pid\":" + mine + ",\"index\":1,\"isText\":0,\"isCover\":1,\"title\":\"c\",\"content\":\""
				+ picHex() + "\"}").get("iid").getAsInt();
		call(a, "decorate/post/collect", "{\"pid\":" + mine + "}");
		call(a, "decorate/image/like", "{\"iid\":" + iid + "}");
		loginAs("13600000002", "p");
		MessageActivity m = launch(MessageActivity.class, new Intent().putExtra("page", Page.TAB4));
		ListView l = (ListView) m.findViewById(R.id.list);
		// Positions run newest first: 0 like, 1 collect, 2 follow, 3 the invitation to p2, 4 the
		// invitation to p1, 5 the answer.
		waitFor(() -> l.getAdapter().getCount() == 6);
		// like (pid) and collect (typeId) open the diary
		for (int i = 0; i < 2; i++) {
			// Both the like (carrying a pid) and the collect (carrying a typeId) must open me's
			// own diary, mine.
			l.performItemClick(null, i, i);
			Intent diary = next(m);
			assertEquals(DiaryDetailsActivity.class.getName(), diary.getComponent().getClassName());
			assertEquals(mine, diary.getIntExtra("id", 0));
		}
		assertEquals("follow", item(l, 2).getType());
		l.performItemClick(null, 2, 2);
		Intent home = next(m);
		assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(server.uidOf(a), home.getIntExtra("id", 0));
		// the invitations: agree to the newer, ignore the older
		l.getAdapter().getView(3, null, l).findViewById(R.id.text4).performClick();
		waitFor(() -> item(l, 3).getMember() == null);
		// Agreeing makes m2 appear in p2's member list on the server.
		assertTrue(members(a, p2).contains("\"mid\":" + m2));
		// text5 on row 4 ignores the older invitation, so m1 must not be in p1's member list.
		l.getAdapter().getView(4, null, l).findViewById(R.id.text5).performClick();
		waitFor(() -> item(l, 4).getMember() == null);
		assertFalse(members(a, p1).contains("\"mid\":" + m1));
		// After both invitations are answered, the server reports no unread messages for me.
		assertEquals(0, call(me, "user/message/count", "").get("message").getAsInt());
		// the answer opens the question from its id alone
		assertEquals("answer", item(l, 5).getType());
		l.performItemClick(null, 5, 5);
		// The answer's intent is launched by hand; the question screen must then load its text
		// from the server.
		QuestionDetailsActivity q = launch(QuestionDetailsActivity.class, next(m));
		waitFor(() -> "地砖怎么选".equals(text(q, R.id.tv_question_details_content)));
		// No nickname was set for me, so the asker's name shown is the mobile number followed by
		// "的提问".
		assertEquals("13600000002的提问", text(q, R.id.tv_title_a_name));
	}

	/**
	 * Each byte becomes two lowercase hex digits, and negative bytes wrap to 0x80–0xff: the bytes
	 * {0x89, 0x50} give "8950". A failed read of the resource ends the test.
	 */
	static String picHex() {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : AccountMessageTest.class.getResourceAsStream("/backend/pic.png").readAllBytes())
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Casts the adapter's item at position i to the message bean behind that row.
	 */
	static MessageBean item(ListView l, int i) {
		return (MessageBean) l.getAdapter().getItem(i);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homePageShowsUserAndFollows() {
		String u = server.addUser("13600000003", "p");
		// The nickname set here is the name the home page must show.
		call(u, "user/manager/setInfo", "{\"nickname\":\"老周\"}");
		int pid = diary(u, "老房翻新");
		call(u, "decorate/image/create", "{\"pid\":" + pid + ",\"index\":1,\"isText\":0,\"isCover\":1,\"title\":\"c\",\"content\":\""
				+ picHex() + "\"}");
		server.addUser("13600000004", "p");
		String me = loginAs("13600000004", "p");
		// The home page gets the user's uid as "id", plus a page and an activity class as extras.
		PersonalHomePageActivity h = launch(PersonalHomePageActivity.class,
				new Intent().putExtra("id", server.uidOf(u)).putExtra("page", Page.COLLECT).putExtra("clazz", CollectActivity.class));
		waitFor(() -> "老周".equals(text(h, R.id.personal_tv_name)));
		ListView l = (ListView) h.findViewById(R.id.diary_listview);
		// The single diary created above is the only entry, and it keeps its title.
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("老房翻新", ((Diary) l.getAdapter().getItem(0)).getTitle());
		// The follow view toggles: the first click follows and switches its label to
		// role_followed, and the second unfollows and switches back; the server's follow list is
		// checked after each.
		h.findViewById(R.id.personal_iv_follow).performClick();
		waitFor(() -> h.getString(R.string.role_followed).equals(text(h, R.id.personal_iv_follow)));
		assertTrue(server.call(me, "user/manager/getFollowList", "").contains("老周"));
		h.findViewById(R.id.personal_iv_follow).performClick();
		waitFor(() -> h.getString(R.string.role_follow).equals(text(h, R.id.personal_iv_follow)));
		assertFalse(server.call(me, "user/manager/getFollowList", "").contains("老周"));
	}

	@Test
	public void followedPeopleOpenTheirHomePage() {
		String u = server.addUser("13600000005", "p");
		server.addUser("13600000006", "p");
		String me = loginAs("13600000006", "p");
		call(me, "user/manager/follow", "{\"uid\":" + server.uidOf(u) + "}");
		CollectActivity c = launch(CollectActivity.class, new Intent().putExtra("page", Page.TAB4));
		ListView l = (ListView) c.findViewById(R.id.lv_diary);
		// Waits until the adapter holds more than its header and footer rows, that is, until at
		// least one followed user has loaded.
		waitFor(() -> l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		// Position 1 is the row that must open u's home page, with u's uid as "id".
		l.performItemClick(null, 1, 1);
		Intent home = next(c);
		assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(server.uidOf(u), home.getIntExtra("id", 0));
	}

	@Test
	public void diaryMembersListSwipeOffAndGroupPick() {
		String worker = server.addUser("13600000007", "p"), family = server.addUser("13600000008", "p");
		server.addUser("13600000009", "p");
		String me = loginAs("13600000009", "p");
		int pid = diary(me, "新家");
		// The worker goes into group 3 and the family member into group 2; both agree, so both are
		// full members.
		int mw = invite(me, pid, worker, 3);
		call(worker, "decorate/member/agree", "{\"mid\":" + mw + "}");
		call(family, "decorate/member/agree", "{\"mid\":" + invite(me, pid, family, 2) + "}");
		// A Diary with only pid and groupId 1 is handed over; group 1 is the one the owner search
		// below looks for.
		Diary d = new Diary();
		d.setPid(pid);
		d.setGroupId(1);
		MemberManagerActivity a = launch(MemberManagerActivity.class, new Intent().putExtra("diary", d).putExtra("page", Page.TAB4));
		ListView home = (ListView) a.findViewById(R.id.list), work = (ListView) a.findViewById(R.id.listB);
		// The work list holds row 0 (the one with tvAdd) plus the worker, and the home list holds
		// its row 0 plus the owner and the family member.
		waitFor(() -> work.getAdapter().getCount() == 2);
		assertEquals(3, home.getAdapter().getCount());
		// the worker's row reused for the owner keeps neither the role line nor the call button
		View row = work.getAdapter().getView(1, null, work);
		// Built for the worker, the row shows img2.
		assertEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
		// The search starts at 1, skipping row 0, and stops at the first member whose group id is
		// 1.
		int owner = 1;
		while (((Member) home.getAdapter().getItem(owner)).getGroupId() != 1)
			owner++;
		// Passing the worker's row as the view to reuse makes the adapter bind the owner into it,
		// so the next two checks prove it resets what it set for the worker.
		home.getAdapter().getView(owner, row, home);
		assertEquals(View.GONE, row.findViewById(R.id.img2).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		// Swiping the worker's row off asks for confirmation; after the positive button, the list
		// shrinks to one row and the server drops mw.
		swipe(work, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> work.getAdapter().getCount() == 1);
		assertFalse(members(me, pid).contains("\"mid\":" + mw));
		// a work group to invite into
		AppApplication app = (AppApplication) a.getApplication();
		// The group picker reads these application maps, so they are filled from the server's own
		// lists first.
		app.setMapActor(list("show/decorate/getMemberActor").getActor());
		app.setMapName(list("show/decorate/getMemberName").getName());
		// tvAdd on the work list's row 0 opens the dialog fragment tagged "group", which commits
		// asynchronously.
		work.getAdapter().getView(0, null, work).findViewById(R.id.tvAdd).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("group") != null);
		View g = a.getSupportFragmentManager().findFragmentByTag("group").getView();
		((ListView) g.findViewById(R.id.v0_dialog_group_list)).performItemClick(null, 0, 0);
		Intent search = next(a);
		assertEquals(SearchMemberActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("id", 0));
		// Picking row 0 of the group list sends the entries keyed "3" in both maps: the group id
		// parsed as an int and the actor name.
		assertEquals(Integer.parseInt(app.getMapName().get("3")), search.getIntExtra("groupId", 0));
		assertEquals(app.getMapActor().get("3"), search.getStringExtra("name"));
	}

	/**
	 * Calls method with no token and "{}" and maps the answer onto Response with Gson.
	 */
	static Response list(String method) {
		return new com.google.gson.Gson().fromJson(server.call(null, method, "{}"), Response.class);
	}

	/**
	 * getChildAt counts visible children, so position matches the adapter position only while the
	 * list is scrolled to the top.
	 */
	static void swipe(ListView l, int position) {
		waitFor(() -> l.getChildCount() > position);
		View row = l.getChildAt(position);
		// The drag starts 5 px from the left edge at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = 5;
		long t = SystemClock.uptimeMillis();
		// The events come down, move, move and up at 0, 10, 20 and 30 ms, ending at 80% of the
		// width; for a 480 px list, that is x = 389.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + l.getWidth() * 0.8f, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + l.getWidth() * 0.8f, y, 0));
	}
}
