/*
 * End-to-end tests of questions and answers, driven through Robolectric. They cover asking with
 * photos, opening another user's question online and offline, inline replies with a photo, editing
 * the user's own question and answer, likes, sharing, deleting, and the text-only AnswerActivity.
 * Each test seeds data through ask() and server.call as other users, signs in with login(), and
 * drives screens with QuestionBaseTest helpers; info(qid) then checks what the backend stored.
 * Activities are launched one at a time, so a result is handed back by passing the result code and
 * intent to receiveResult on the caller.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.Page;
import com.calrirex.bean.Answer;
import com.calrirex.bean.Question;

public class QuestionFlowTest extends QuestionBaseTest {

	@Test
	public void askWithPhotosShowsInBothLists() throws Exception {
		login();
		MainActivity m = main();
		m.findViewById(R.id.ivAdd).performClick();
		Intent ask = started(m);
		assertEquals(Action.QUESTION_ADD, ask.getSerializableExtra("action"));
		AddQuestionActivity a = launch(AddQuestionActivity.class, ask);
		// The submit button stays hidden until the content field has text.
		assertEquals(View.GONE, a.findViewById(R.id.add_question_submit).getVisibility());
		((EditText) a.findViewById(R.id.add_question_con)).setText("Which tiles?");
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_question_submit).getVisibility());
		ViewGroup photos = a.findViewById(R.id.add_question_list);
		// child() lays out the photo grid so its cells exist. Tapping image1 opens the album, and
		// pick() answers it with a new file; the second photo goes through the second cell.
		child(photos, 0, R.id.image1).performClick();
		pick(a);
		child(photos, 1, R.id.image1).performClick();
		pick(a);
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(a::isFinishing);
		// Result code 300 is what a successful submit returns; it is passed to the main screen by
		// hand, which then refreshes its lists.
		assertEquals(300, shadowOf(a).getResultCode());
		shadowOf(m).receiveResult(ask, 300, shadowOf(a).getResultIntent());
		waitFor(() -> rows(lists(m).get(0)).contains("Which tiles?") && rows(lists(m).get(1)).contains("Which tiles?"));
		ListView mine = lists(m).get(1).getView().findViewById(R.id.list);
		// Position 1 holds the first question because the list has a header row at 0, the same
		// offset that tap() adds.
		assertEquals(2, ((Question) mine.getItemAtPosition(1)).getImages().size());
	}

	@Test
	public void detailsShowAnotherUsersAnswerAndWorkOffline() {
		// The question belongs to another user and has one picture, so the image strip shows
		// exactly one item.
		int qid = ask(server.addUser("13500000001", "pw"), "Paint or paper?", 1);
		login();
		MainActivity m = main();
		Intent open = tap(m, 0, "Paint or paper?");
		QuestionDetailsActivity d = launch(QuestionDetailsActivity.class, open);
		AdapterView<?> pics = d.findViewById(R.id.hlv_question_details);
		waitFor(() -> pics.getAdapter().getCount() == 1);
		pics.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Tapping a picture adds an image viewer fragment tagged imgSwitch.
		assertNotNull(d.getFragmentManager().findFragmentByTag("imgSwitch"));
		Intent[] ad = new Intent[1];
		// The footer click is repeated inside the wait until it starts an intent, because the
		// footer may not be able to start anything until its content has loaded.
		waitFor(() -> d.footView.findViewById(R.id.iv_footview).performClick() && (ad[0] = started(d)) != null);
		assertEquals(adWebActivity.class.getName(), ad[0].getComponent().getClassName());

		d.findViewById(R.id.ll_question_details_answer).performClick();
		Intent add = started(d);
		assertEquals(Action.ANSWER_ADD, add.getSerializableExtra("action"));
		AddQuestionActivity a = launch(AddQuestionActivity.class, add);
		((EditText) a.findViewById(R.id.add_question_con)).setText("Paper");
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(a::isFinishing);
		// Passing the add screen's result back to the details screen makes it show the new answer.
		shadowOf(d).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		ListView answers = d.findViewById(R.id.lv_question_details);
		waitFor(() -> rows(answers).contains("Paper"));
		assertEquals(1, info(qid).getAsJsonArray("answers").size());

		// Offline, a new details screen still shows the question and the answer that were loaded
		// while online.
		offline();
		QuestionDetailsActivity off = launch(QuestionDetailsActivity.class, open);
		ShadowLooper.idleMainLooper();
		assertEquals("Paint or paper?", text(off, R.id.tv_question_details_content));
		assertTrue(rows((ListView) off.findViewById(R.id.lv_question_details)).contains("Paper"));
	}

	@Test
	public void inlineRepliesWithPhotoToQuestionAndAnswer() throws Exception {
		String owner = server.addUser("13500000002", "pw");
		int qid = ask(owner, "Which grout?", 0);
		// An existing answer, "Grey", gives the test a row to reply to later.
		server.call(owner, "qna/answer/create", "{\"qid\":" + qid + ",\"createTime\":\"1\",\"content\":\"Grey\"}");
		login();
		QuestionDetailsActivity d = details(main(), "Which grout?");
		ListView answers = d.findViewById(R.id.lv_question_details);
		waitFor(() -> rows(answers).contains("Grey"));

		// This button opens a SelectPicPopupWindow held in d.menuWindow; Cancel must close it.
		d.findViewById(R.id.iv_question_details_answer).performClick();
		SelectPicPopupWindow w = d.menuWindow;
		w.findViewById(R.id.btnCancel).performClick();
		assertFalse(w.isShowing());

		d.findViewById(R.id.iv_question_details_answer).performClick();
		SelectPicPopupWindow w1 = d.menuWindow;
		w1.getEtMsg().setText("White");
		// tvPicNum opens the photo grid. Its first cell starts the album pick that pick() answers.
		w1.findViewById(R.id.tvPicNum).performClick();
		((AdapterView<?>) w1.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		String photo = pick(d);
		// The first send is tried without a network. After the connection is restored, the second
		// send goes through and closes the popup.
		NetworkInfo net = offline();
		w1.findViewById(R.id.btnSend).performClick();
		online(net);
		w1.findViewById(R.id.btnSend).performClick();
		waitFor(() -> !w1.isShowing() && rows(answers).contains("White"));

		// The reply button on the Grey row opens a new popup that replies to that answer, not to
		// the question.
		child(answers, rows(answers).indexOf("Grey"), R.id.item_question_details_btnhuida).performClick();
		ShadowLooper.idleMainLooper();
		SelectPicPopupWindow w2 = d.menuWindow;
		assertNotSame(w1, w2);
		w2.getEtMsg().setText("Agreed");
		w2.findViewById(R.id.btnSend).performClick();
		waitFor(() -> !w2.isShowing() && rows(answers).contains("Agreed"));

		JsonArray all = info(qid).getAsJsonArray("answers");
		assertEquals(3, all.size());
		JsonObject grey = all.get(0).getAsJsonObject(), white = all.get(1).getAsJsonObject(), agreed = all.get(2).getAsJsonObject();
		// reply_aid "0" marks a reply to the question itself, while Agreed's reply_aid equals
		// Grey's aid.
		assertEquals("0", white.get("reply_aid").getAsString());
		assertEquals(1, white.getAsJsonArray("images").size());
		// mark() reads the tail of the served image, which pick() filled with the temp file's
		// name. A match shows the uploaded bytes came from that file.
		assertEquals(photo, mark(white.getAsJsonArray("images").get(0)));
		assertEquals(grey.get("aid").getAsString(), agreed.get("reply_aid").getAsString());
	}

	@Test
	public void editOwnQuestionAndAnswerPhotos() throws Exception {
		String token = login();
		int qid = ask(token, "Tiles?", 2);
		server.call(token, "qna/answer/create", "{\"qid\":" + qid + ",\"createTime\":\"1\",\"content\":\"Mine\",\"images\":"
				+ "[{\"index\":\"1\",\"title\":\"t\",\"content\":\"89504e47\"}]}");
		QuestionDetailsActivity d = details(main(), "Tiles?");
		// Item 1 of the more menu is edit.
		menu(d, 1);
		Intent edit = started(d);
		assertEquals(Action.QUESTION_UPDATE, edit.getSerializableExtra("action"));
		AddQuestionActivity a = launch(AddQuestionActivity.class, edit);
		ViewGroup photos = a.findViewById(R.id.add_question_list);
		// The second image's iid is kept. Removing the first photo and adding a new one should
		// leave this iid at index 0, with two images in total.
		String kept = info(qid).getAsJsonArray("images").get(1).getAsJsonObject().get("iid").getAsString();
		// image2 on the first cell removes that photo.
		child(photos, 0, R.id.image2).performClick();
		ShadowLooper.idleMainLooper();
		child(photos, 1, R.id.image1).performClick();
		pick(a);
		((EditText) a.findViewById(R.id.add_question_con)).setText("Tiles? Floor ones");
		// Submitting offline first, then again online, checks that the edit still goes through on
		// retry.
		NetworkInfo net = offline();
		a.findViewById(R.id.add_question_submit).performClick();
		online(net);
		a.findViewById(R.id.add_question_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(300, shadowOf(a).getResultCode());
		JsonObject q = info(qid);
		assertEquals("Tiles? Floor ones", q.get("content").getAsString());
		assertEquals(2, q.getAsJsonArray("images").size());
		assertEquals(kept, q.getAsJsonArray("images").get(0).getAsJsonObject().get("iid").getAsString());

		ListView answers = d.findViewById(R.id.lv_question_details);
		waitFor(() -> rows(answers).contains("Mine"));
		// Tapping the user's own answer opens it for update.
		answers.performItemClick(null, 0, 0);
		Intent editAnswer = started(d);
		assertEquals(Action.ANSWER_UPDATE, editAnswer.getSerializableExtra("action"));
		AddQuestionActivity b = launch(AddQuestionActivity.class, editAnswer);
		// Removing the answer's only photo should leave its image list empty on the backend.
		child(b.findViewById(R.id.add_question_list), 0, R.id.image2).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) b.findViewById(R.id.add_question_con)).setText("Mine, no photo");
		b.findViewById(R.id.add_question_submit).performClick();
		waitFor(b::isFinishing);
		JsonObject answer = info(qid).getAsJsonArray("answers").get(0).getAsJsonObject();
		assertEquals("Mine, no photo", answer.get("content").getAsString());
		assertEquals(0, answer.getAsJsonArray("images").size());
	}

	@Test
	public void deleteLikeAndShare() {
		String owner = server.addUser("13500000003", "pw");
		int theirs = ask(owner, "Their question", 0);
		server.call(owner, "qna/answer/create", "{\"qid\":" + theirs + ",\"createTime\":\"1\",\"content\":\"Theirs\"}");
		String token = login();
		// The user's own answer on the other user's question is the row deleted later. mine is the
		// user's own question, deleted at the end.
		server.call(token, "qna/answer/create", "{\"qid\":" + theirs + ",\"createTime\":\"1\",\"content\":\"Ours\"}");
		int mine = ask(token, "My question", 0);
		MainActivity m = main();
		QuestionDetailsActivity d = details(m, "Their question");
		ListView answers = d.findViewById(R.id.lv_question_details);
		waitFor(() -> rows(answers).size() == 2);

		// Liking the first answer raises its like_count to "1".
		child(answers, 0, R.id.item_question_details_zhan).performClick();
		waitFor(() -> "1".equals(((Answer) answers.getItemAtPosition(0)).getLike_count()));

		// Item 0 of the menu shares the question under its content as title.
		menu(d, 0);
		assertEquals("Their question", OnekeyShare.getLastShown().get("title"));

		// On the row of the user's own answer, the same button asks to confirm a delete;
		// confirming leaves only "Theirs".
		child(answers, 1, R.id.item_question_details_btnhuida).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(answers).equals(Arrays.asList("Theirs")));
		assertEquals(1, info(theirs).getAsJsonArray("answers").size());

		QuestionDetailsActivity own = details(m, "My question");
		// Item 2 deletes the user's own question. After confirming, the screen finishes with
		// result 300, and the backend's info reply for that qid contains 1002.
		menu(own, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(own::isFinishing);
		assertEquals(300, shadowOf(own).getResultCode());
		assertTrue(server.call(null, "show/qna/getQuestionInfo", "{\"qid\":" + mine + "}").contains("1002"));
	}

	@Test
	public void answerActivityAnswersAndUpdatesTextOnly() {
		int qid = ask(server.addUser("13500000004", "pw"), "Text only?", 0);
		login();
		Intent open = tap(main(), 0, "Text only?");
		// The extras name the details class and page, and carry the question object taken from the
		// row tap's intent.
		Intent i = new Intent().putExtra("clazz", QuestionDetailsActivity.class).putExtra("page", Page.QUESTION_DETAILS)
				.putExtra("obj", open.getSerializableExtra("obj"));
		AnswerActivity a = launch(AnswerActivity.class, new Intent(i).putExtra("action", Action.ANSWER_ADD));
		((EditText) a.findViewById(R.id.answer_et)).setText("Yes");
		a.findViewById(R.id.top_ok).performClick();
		waitFor(a::isFinishing);
		// A fresh details screen loads the answers, and its first row is the answer updated below.
		ListView answers = launch(QuestionDetailsActivity.class, open).findViewById(R.id.lv_question_details);
		waitFor(() -> rows(answers).contains("Yes"));
		// obj2 holds the answer being edited, sent together with the ANSWER_UPDATE action.
		AnswerActivity b = launch(AnswerActivity.class, new Intent(i).putExtra("action", Action.ANSWER_UPDATE)
				.putExtra("obj2", (Answer) answers.getItemAtPosition(0)));
		((EditText) b.findViewById(R.id.answer_et)).setText("Yes, text only");
		b.findViewById(R.id.top_ok).performClick();
		waitFor(b::isFinishing);
		assertEquals("Yes, text only", info(qid).getAsJsonArray("answers").get(0).getAsJsonObject().get("content").getAsString());
	}
}
