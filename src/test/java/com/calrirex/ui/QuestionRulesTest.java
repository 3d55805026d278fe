/*
 * Checks two rules of the question screens. First, the photos sent with a new question are exactly
 * the ones left showing after adds and deletes in mixed order. Second, server error codes either
 * toast the server's own message or, for a lapsed login, send the user to LoginActivity. The tests
 * drive AddQuestionActivity and QuestionDetailsActivity, then read the server back through
 * server.call and the helpers of QuestionBaseTest.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.Page;
import com.calrirex.db.DbHelper;

public class QuestionRulesTest extends QuestionBaseTest {

	@Test
	public void photosAddedAndDeletedInAnyOrderSendTheOnesShown() throws Exception {
		login();
		AddQuestionActivity a = launch(AddQuestionActivity.class, new Intent().putExtra("clazz", MainActivity.class)
				.putExtra("page", Page.TAB3).putExtra("action", Action.QUESTION_ADD));
		ViewGroup photos = a.findViewById(R.id.add_question_list);
		// Three photos go into cells 0, 1 and 2. Deleting cell 0 twice removes p[0], then p[1],
		// leaving p[2] in cell 0, so cell 1 then receives p[3] and the server must get p[2]
		// followed by p[3].
		String[] p = new String[4];
		for (int i = 0; i < 3; i++) {
			child(photos, i, R.id.image1).performClick();
			p[i] = pick(a);
		}
		for (int i = 0; i < 2; i++) {
			child(photos, 0, R.id.image2).performClick();
			// Each delete is let through the main looper before the next tap on cell 0 is made.
			ShadowLooper.idleMainLooper();
		}
		child(photos, 1, R.id.image1).performClick();
		p[3] = pick(a);
		((EditText) a.findViewById(R.id.add_question_con)).setText("Photo order?");
		// a submit without network, then again with it
		NetworkInfo net = offline();
		// The offline submit must leave the screen open, so the second, online submit is the one
		// that finishes it.
		a.findViewById(R.id.add_question_submit).performClick();
		online(net);
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(a::isFinishing);
		// The new question's id is found through the public search on its text, and its stored
		// images are then read by id.
		int qid = JsonParser.parseString(server.call(null, "show/qna/search", "{\"keyword\":\"Photo order?\"}")).getAsJsonObject()
				.getAsJsonArray("questionList").get(0).getAsJsonObject().get("qid").getAsInt();
		JsonArray imgs = info(qid).getAsJsonArray("images");
		assertEquals(2, imgs.size());
		assertEquals(p[2], mark(imgs.get(0)));
		assertEquals(p[3], mark(imgs.get(1)));
	}

	@Test
	public void retcodesShowTheServersMessageOrLogOut() throws Exception {
		String token = login();
		int qid = ask(token, "Gone soon", 0);
		QuestionDetailsActivity d = details(main(), "Gone soon");
		// Menu item 1 starts the editor for this question; its intent is kept and launched only
		// after the question is deleted on the server.
		menu(d, 1);
		Intent edit = started(d);
		server.call(token, "qna/question/delete", "{\"qid\":" + qid + "}");
		// The message the server gives for a deleted question is read from the server itself, so
		// it is not hard-coded in the test.
		String gone = JsonParser.parseString(server.call(null, "show/qna/getQuestionInfo", "{\"qid\":" + qid + "}"))
				.getAsJsonObject().get("msg").getAsString();

		AddQuestionActivity a = launch(AddQuestionActivity.class, edit);
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		ShadowToast.reset();
		// Resuming the details screen loads the same deleted question and must show the same
		// message while staying open.
		d.onResume();
		waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());

		// the login lapses on the server's side
		new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE userinfo SET TOKEN = 'lapsed'");
		// The stored token no longer matches the server's, so this submit must close the editor
		// and open LoginActivity.
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertNotEquals(300, shadowOf(a).getResultCode());
	}
}
