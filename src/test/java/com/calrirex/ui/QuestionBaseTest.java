package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.base.Page;
import com.calrirex.bean.Answer;
import com.calrirex.bean.Question;

/** Shared steps of the question tests: login, the question lists, picked photos. */
public abstract class QuestionBaseTest extends BackendTest {
	/**
	 * Static, so the count runs on across tests and every login gets a fresh name.
	 */
	static int users;

	/** Registers a user on the stand-in and logs in through LoginActivity; answers the token. */
	static String login() {
		// The first call makes 1000 + 1 = 1001, so the name is "1370000" followed by "1001".
		String name = "1370000" + (1000 + ++users), token = server.addUser(name, "pw");
		login(name, "pw");
		return token;
	}

	/** Asks a question on the stand-in as the user the token names, with n pictures; answers its qid. */
	static int ask(String token, String content, int n) {
		String imgs = "";
		for (int i = 1; i <= n; i++)
			imgs += (i > 1 ? "," : "") + "{\"index\":\"" + i + "\",\"title\":\"t\",\"content\":\"89504e47\"}";
		String r = server.call(token, "qna/question/create", "{\"createTime\":\"1\",\"content\":\"" + content + "\",\"images\":[" + imgs + "]}");
		return JsonParser.parseString(r).getAsJsonObject().get("qid").getAsInt();
	}

	/** The question as the stand-in holds it, with its answers and images. */
	static JsonObject info(int qid) {
		// Read with no token: question info needs no user.
		return JsonParser.parseString(server.call(null, "show/qna/getQuestionInfo", "{\"qid\":" + qid + "}")).getAsJsonObject()
				.getAsJsonObject("questionInfo");
	}

	/** Taps the row of the list showing this content; answers the intent it starts. */
	static Intent tap(MainActivity m, int list, String content) {
		QuestionFragment f = lists(m).get(list);
		SwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipe);
		// Wait for the refresh to end too, so the rows do not change under the tap.
		waitFor(() -> rows(f).contains(content) && !swipe.isRefreshing());
		ListView v = f.getView().findViewById(R.id.list);
		// The list carries one header at position 0, so content row k is tapped at k + 1.
		v.performItemClick(null, rows(f).indexOf(content) + 1, 0);
		return started(m);
	}

	/** The details of the question, as a row tap opens them, once loaded. */
	static QuestionDetailsActivity details(MainActivity m, String content) {
		QuestionDetailsActivity d = launch(QuestionDetailsActivity.class, tap(m, 0, content));
		waitFor(() -> text(d, R.id.tv_question_details_content).equals(content));
		return d;
	}

	/** Picks the item at this position of the details' more menu (share, edit, delete). */
	static void menu(QuestionDetailsActivity d, int position) {
		d.findViewById(R.id.iv_title_a_add).performClick();
		// The more menu is a popup window; the latest one the application shadow recorded is the
		// menu just opened.
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) more.findViewById(R.id.lv_more)).performItemClick(null, position, 0);
		// Run the chosen item's work before the caller checks its effect.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Main screen on the questions tab, once both lists are made. */
	static MainActivity main() {
		MainActivity m = launch(MainActivity.class, new Intent().putExtra("page", Page.TAB3));
		waitFor(() -> lists(m).size() == 2);
		return m;
	}

	static List<QuestionFragment> lists(MainActivity m) {
		List<QuestionFragment> l = new ArrayList<>();
		for (Fragment f : m.getSupportFragmentManager().findFragmentByTag("TAB3").getChildFragmentManager().getFragments())
			if (f instanceof QuestionFragment && f.getView() != null)
				l.add((QuestionFragment) f);
		// The fragment manager's order is not the tab order. Sorting by the "position" argument
		// keeps index 0 and 1 stable.
		l.sort((a, b) -> Integer.compare(a.getArguments().getInt("position"), b.getArguments().getInt("position")));
		return l;
	}

	/** The contents of the questions a list shows. */
	static List<String> rows(ListView v) {
		List<String> l = new ArrayList<>();
		ListAdapter a = v.getAdapter();
		// Unwrap so that index 0 is the first item, not the header.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Items are assumed to be either a Question or an Answer. Any other item fails with
			// ClassCastException.
			l.add(o instanceof Question ? ((Question) o).getContent() : ((Answer) o).getContent());
		}
		return l;
	}

	static List<String> rows(QuestionFragment f) {
		return rows((ListView) f.getView().findViewById(R.id.list));
	}

	/** Answers the picture pick the activity started with a new file; answers the mark the file ends with. */
	static String pick(Activity a) throws Exception {
		ShadowLooper.idleMainLooper();
		Intent album = started(a);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		File f = File.createTempFile("qna", ".png");
		f.deleteOnExit();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// The file is 8 fixed bytes followed by its own name. That name is the mark mark()
			// reads back from the uploaded copy.
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			o.write(f.getName().getBytes());
		}
		// The result is delivered against the intent that started the album pick, with the file
		// path under "obj".
		shadowOf(a).receiveResult(album, 211, new Intent().putExtra("obj", f.getPath()));
		return f.getName();
	}

	/** The mark at the end of the picture the stand-in serves for this image. */
	static String mark(JsonElement img) throws Exception {
		try (InputStream in = new URL(img.getAsJsonObject().get("fullurl").getAsString()).openStream()) {
			// ISO-8859-1 maps each byte to one char, so substring(8) skips exactly the 8 header
			// bytes written by pick().
			String s = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			return s.substring(8);
		}
	}

	/** The view with this id in the group's i-th child, after laying the group out. */
	static View child(ViewGroup g, int i, int id) {
		// Adapter-backed groups hold no child views until measured and laid out. Without this,
		// getChildAt would find nothing.
		g.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 1000, 1000);
		return g.getChildAt(i).findViewById(id);
	}
}
