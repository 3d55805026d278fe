package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Diary;

/** Shared steps of the diary tests: option lists, login through LoginActivity, clicks and results. */
public abstract class DiaryBaseTest extends BackendTest {
	/**
	 * Counter for diary users: 13800001001 and on, a different series from the 1370000 designers.
	 */
	static int users;
	/** The intent follow() took last. */
	static Intent last;

	/** Loads the option lists as the app's first start does. */
	static AppApplication lists() {
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// Both the style and the city lists must be filled, since the add-diary selectors read
		// them.
		waitFor(() -> app.mapStyle != null && app.mapStyle.size() > 0 && app.mapCity != null && app.mapCity.size() > 0);
		return app;
	}

	/** Registers a user on the stand-in and logs in through LoginActivity; answers the token. */
	static String login() {
		String name = "1380000" + (1000 + ++users), token = server.addUser(name, "pw");
		login(name, "pw");
		return token;
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// Runs what the click posted, so its effects can be checked next.
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes a photo with DiaryEditActivity's camera button: the camera writes the picture where asked. */
	static void photo(DiaryEditActivity edit) throws Exception {
		// No camera app runs here.
		click(edit, R.id.action_photo);
		Intent cam = started(edit);
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the picture to EXTRA_OUTPUT itself. RESULT_OK then comes with null data,
		// as a camera that was given an output path answers.
		Files.write(Paths.get(out.getPath()), png());
		shadowOf(edit).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** Syncs from the editor's more menu, shares the diary and returns to the editor. */
	static void sync(DiaryEditActivity edit) {
		click(edit, R.id.top_more);
		// Row 1 of the more menu syncs. Row 0 sets the cover and row 2 deletes.
		menu(R.id.list, 1);
		SyncDiaryActivity s = follow(edit, SyncDiaryActivity.class);
		positive(dialog());
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.card_edit_cover_sync_state).equals(s.getString(R.string.diary_sync_ok)));
		click(s, R.id.card_edit_share_sync);
		Diary d = (Diary) s.getIntent().getSerializableExtra("diary");
		String text = (String) OnekeyShare.getLastShown().get("text");
		assertEquals("创建者:" + edit.getUserInfo().getShowname() + "\n" + d.getTitle(), text);
		// The share text uses the show name, which for these users starts with the login name.
		assertTrue(text.startsWith("创建者:1380000"));
		// The shared link ends with the server pid the sync gave.
		assertTrue(((String) OnekeyShare.getLastShown().get("url")).endsWith("" + d.getPid()));
		click(s, R.id.cardedit_top_back);
		back(edit, s);
	}

	/** Creates a diary through AddDiaryActivity with the first entry of each option list; answers its editor. */
	static DiaryEditActivity newDiary(String title) {
		// Old pictures in the folder would otherwise turn up as extra cards.
		fresh(title);
		AddDiaryActivity add = launch(AddDiaryActivity.class, new Intent());
		type(add, R.id.diary_title, title);
		type(add, R.id.diary_community, "Garden");
		for (int id : new int[] { R.id.diary_housetype, R.id.diary_style, R.id.diary_budget, R.id.diary_area })
			pick(add, id);
		// Saving opens the new diary's editor.
		click(add, R.id.topBarRight);
		return follow(add, DiaryEditActivity.class);
	}

	/** Removes the pictures an earlier run left in the diary's folder. */
	static void fresh(String title) {
		com.calrirex.util.FileUtils.deleteDir(new java.io.File(AppApplication.DEFAULT_USER_IMG_PATH + title));
	}

	/** Adds a text card through AddTextActivity, dated today. */
	static void textCard(DiaryEditActivity edit, String s) {
		click(edit, R.id.action_card);
		AddTextActivity t = follow(edit, AddTextActivity.class);
		type(t, R.id.edittext, s);
		click(t, R.id.right_tv);
		positive(dialog());
		back(edit, t);
	}

	/** Launches the activity the given one started next, checking its class. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// startActivity may be posted, so the looper runs before the started intent is taken.
		ShadowLooper.idleMainLooper();
		last = started(from);
		assertNotNull("nothing started", last);
		assertEquals(cls.getName(), last.getComponent().getClassName());
		// Launched from a parcel copy, so the child cannot change objects the parent still holds.
		return launch(cls, parcel(last));
	}

	/** A copy through a Parcel, as an intent crosses processes: extras are copies, not the sender's objects. */
	static Intent parcel(Intent i) {
		if (i == null)
			return null;
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The parcel must be rewound before it is read back, or createFromParcel starts at the
		// end.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Recycling hands the parcel back to the pool. The copy no longer needs it.
		p.recycle();
		return copy;
	}

	/** Hands the finished child's result to the parent as the system would (the intent follow() took). */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The result intent is parcelled as well, so the parent gets copies of the extras too.
		shadowOf(parent).receiveResult(last, shadowOf(child).getResultCode(), parcel(shadowOf(child).getResultIntent()));
		ShadowLooper.idleMainLooper();
	}

	static void positive(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static Dialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps row i of the latest popup menu's list. */
	static void menu(int listId, int i) {
		ShadowLooper.idleMainLooper();
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		// The item is clicked with a real row view, and its id is the same as its position.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		ShadowLooper.idleMainLooper();
	}

	/** Builds row i of the adapter as its list shows it, and clicks the view id inside it. */
	static void clickRow(Adapter a, ViewGroup list, int i, int id) {
		// The list is passed as the parent, so the row is built with the list's layout params.
		assertTrue(a.getView(i, null, list).findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** The diary list of a TabOne page. */
	static ListView feed(MainActivity main, com.calrirex.base.Page page) {
		android.support.v4.app.Fragment tab1 = main.getSupportFragmentManager().findFragmentByTag("TAB1");
		// Picks the first child fragment whose "page" argument is this very object.
		return (ListView) child(tab1, f -> f.getArguments() != null && f.getArguments().getSerializable("page") == page).getView()
				.findViewById(R.id.lv_diary);
	}

	/** The diaries a list shows (header rows left out). */
	static List<Diary> diaries(AdapterView<?> l) {
		List<Diary> out = new ArrayList<>();
		Adapter a = l.getAdapter();
		// A list with no adapter gives an empty result.
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof Diary)
				out.add((Diary) a.getItem(i));
		return out;
	}

	static int indexOf(AdapterView<?> l, String title) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Diary && title.equals(((Diary) l.getAdapter().getItem(i)).getTitle()))
				return i;
		// -1 when no diary has this title.
		return -1;
	}

	/** Chooses the first entry of the SelectorFragment a tap on id opens. */
	static void pick(FragmentActivity a, int id) {
		click(a, id);
		// The selector is added by a fragment transaction. Running the pending ones lets it be
		// found right after the tap.
		a.getSupportFragmentManager().executePendingTransactions();
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("selector");
		// Confirming straight away, with nothing chosen, takes the first entry.
		assertTrue(f.getDialog().findViewById(R.id.selector_submit).performClick());
		ShadowLooper.idleMainLooper();
	}

	static Fragment child(Fragment parent, java.util.function.Predicate<Fragment> p) {
		for (Fragment f : parent.getChildFragmentManager().getFragments())
			if (f != null && p.test(f))
				return f;
		return null;
	}

	static byte[] png() {
		// A missing resource gives a null stream. That fails with NullPointerException, not with
		// the IOException below.
		try (InputStream in = DiaryBaseTest.class.getResourceAsStream("/backend/pic.png")) {
			return in.readAllBytes();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static int num(String json, String key) {
		// Takes the first digits after the key, quoted or not: "pid":"12" and "pid":12 both give
		// 12. A missing key fails with the whole reply as the message.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"?(\\d+)").matcher(json);
		assertTrue(json, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** A diary made on the stand-in by the token's user, with one picture (the cover); answers its pid. */
	static int seed(String token, String title, String style) {
		int pid = num(server.call(token, "decorate/post/create", "{\"title\":\"" + title + "\",\"style\":\"" + style
				+ "\",\"budget\":\"1\",\"acreage\":\"1\",\"apartment\":\"1\",\"community\":\"c\"}"), "pid");
		// The picture goes in as hex, and isCover 1 makes it the cover.
		card(token, pid, "{\"isText\":0,\"isCover\":1,\"description\":\"d\",\"content\":\"" + hex(png()) + "\"}");
		return pid;
	}

	/** The cards of a diary on the stand-in, as its details answer them. */
	static com.google.gson.JsonArray images(String token, int pid) {
		return com.google.gson.JsonParser.parseString(server.call(token, "show/decorate/getPostInfo", "{\"pid\":" + pid + "}"))
				.getAsJsonObject().getAsJsonObject("postInfo").getAsJsonArray("images");
	}

	static int card(String token, int pid, String json) {
		// Puts pid at the front of the given object: {"isText":0} with pid 7 becomes
		// {"pid":7,"isText":0}. json must therefore start with "{" and hold at least one field.
		return num(server.call(token, "decorate/image/create", "{\"pid\":" + pid + "," + json.substring(1)), "iid");
	}
}
