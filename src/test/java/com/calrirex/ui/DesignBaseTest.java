package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.calrirex.BackendTest;
import com.calrirex.R;

/** Shared steps of the design tests: a designer logged in through LoginActivity, albums, intents, pages. */
public abstract class DesignBaseTest extends BackendTest {
	/**
	 * Counter shared by every design test in the run. The n-th designer() logs in as "1370000" +
	 * (1000 + n), so 13700001001, 13700001002 and so on, and names never repeat.
	 */
	static int users;

	/** Registers a designer (actor 4) with a company on the stand-in and logs in as the app does; answers the token. */
	static String designer() {
		String name = "1370000" + (1000 + ++users), token = server.addUser(name, "pw");
		// setInfo runs before login, so the session the app opens already belongs to an actor "4"
		// user. That user has a company, and the tel is the same as the login name.
		server.call(token, "user/manager/setInfo", "{\"actor\":\"4\",\"nickname\":\"设计" + users + "\",\"auerbach\":{\"company\":\"好家\",\"tel\":\"" + name + "\"}}");
		login(name, "pw");
		return token;
	}

	/** The editor of a new album, opened with my albums' add button. */
	static EditGatherActivity newAlbum() {
		GathersActivity g = launch(GathersActivity.class, new Intent());
		g.findViewById(R.id.v0_head_right_img).performClick();
		return launch(EditGatherActivity.class, next(g));
	}

	/** Publishes a one-page album for the token's user on the stand-in; answers its page_id. */
	static String publish(String token, String title) {
		try {
			// A one-page album built from template_id "0" with empty bgImgUrl and page_music. A
			// reply with no page_id throws and fails the test.
			return new JSONObject(server.call(token, "design/template/templateFinished", "{\"result\":[{\"template_id\":\"0\",\"txtTxt\":\"" + title
					+ "\",\"txtColorIndex\":\"0\",\"houseTxt\":\"两居\",\"areaTxt\":\"80㎡\",\"houseColorIndex\":\"0\",\"bgImgUrl\":\"\"}],\"page_music\":\"\"}"))
					.getString("page_id");
		} catch (Exception e) {
			// Failures are rethrown as AssertionError so callers need no checked exceptions and
			// the cause still shows in the failure.
			throw new AssertionError(e);
		}
	}

	/** The album page fields the stand-in keeps, as getPageInfo answers them. */
	static JSONObject pageInfo(String token, String id) {
		try {
			return new JSONObject(server.call(token, "design/template/getPageInfo", "{\"page_id\":\"" + id + "\"}")).getJSONObject("info");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view with this id in the row the adapter makes for position. */
	static void clickRow(Adapter ad, int position, int id) {
		// The row is built fresh with no convertView. performClick returns false when the view has
		// no click listener, so a row that ignores the tap fails here.
		assertTrue(ad.getView(position, null, null).findViewById(id).performClick());
	}

	/** The page the stand-in serves at an app URL. */
	static String get(String url) {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	static byte[] fetch(String url) {
		try (InputStream in = new URL(url.replaceFirst("^https?://[^/]*", server.baseUrl())).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a text block of the editor's page, edits it in EditGatherTxtActivity and hands the result back. */
	static void editText(EditGatherActivity e, int id, Consumer<EditGatherTxtActivity> edit) {
		assertTrue(e.findViewById(id).performClick());
		Intent i = next(e);
		EditGatherTxtActivity t = launch(EditGatherTxtActivity.class, i);
		edit.accept(t);
		t.findViewById(R.id.iActionBarConfirm).performClick();
		// The result must arrive with the very intent that next() took, or the editor cannot match
		// it to its request.
		shadowOf(e).receiveResult(i, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		waitFor(() -> true);
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
