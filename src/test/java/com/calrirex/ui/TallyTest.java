/*
 * Tests AddTallyActivity, which records an expense in a diary with optional photos. The tests
 * cover adding with photos, adding from a diary's edit page, photo adds and deletes in mixed
 * order, and editing an existing expense. setUp logs in a fresh user through LoginActivity and
 * creates one diary. Results are checked on the server: its notes and pics tables through rows,
 * and the photo bytes fetched from their stored URLs. Each photo is a small file whose bytes are a
 * marker text, so uploads can be matched back by content.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.Page;
import com.calrirex.bean.Tally;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TallyTest extends BackendTest {
	private String token;
	private int pid;

	/** Logs a new user in through LoginActivity and answers the token. */
	static String login() {
		// The phone number from nanoTime makes each login a new user, so no test sees another's
		// data.
		String phone = "u" + System.nanoTime();
		String token = server.addUser(phone, "pw123");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText(phone);
		((EditText) a.findViewById(R.id.et_pwd)).setText("pw123");
		a.findViewById(R.id.btn_login).performClick();
		// LoginActivity finishing shows that the login went through.
		waitFor(a::isFinishing);
		return token;
	}

	static JsonObject call(String token, String method, String reqdata) {
		JsonObject r = JsonParser.parseString(server.call(token, method, reqdata)).getAsJsonObject();
		// Every call must answer retcode "0"; the whole response becomes the failure message.
		assertEquals(r.toString(), "0", r.get("retcode").getAsString());
		return r;
	}

	/**
	 * The rows of a server table whose key field, read as a string, equals value, in the order the
	 * server lists them.
	 */
	static List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(server.rows(table)).getAsJsonArray())
			if (value.equals(e.getAsJsonObject().get(key).getAsString()))
				l.add(e.getAsJsonObject());
		return l;
	}

	@Before
	public void setUp() {
		token = login();
		pid = call(token, "decorate/post/create", "{\"title\":\"新家\"}").get("pid").getAsInt();
	}

	private AddTallyActivity open(Action action, Tally tally) {
		// action chooses add or update, and obj carries the expense being edited, or null for a
		// new one.
		Intent i = new Intent().putExtra("page", Page.TALLY_ADD).putExtra("action", action).putExtra("obj", tally);
		AddTallyActivity a = launch(AddTallyActivity.class, i);
		Spinner diaries = a.findViewById(R.id.tally_add_diary_ns);
		// Two entries mean the list has loaded: the placeholder at 0 and the setUp diary at 1.
		waitFor(() -> diaries.getCount() == 2);
		return a;
	}

	/** Picks a photo holding text through the album, as its result 211 comes back. */
	private static void addPhoto(Activity a, String text) throws Exception {
		GridView grid = a.findViewById(R.id.tally_add_img_camera_gv);
		// The first grid cell opens AlbumActivity; photos fill the cells after it.
		grid.performItemClick(null, 0, 0);
		Intent album = started(a);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// A uniquely named temporary file holds the marker text as UTF-8 bytes, so the stored copy
		// can be read back and compared.
		File f = File.createTempFile("tally", UUID.randomUUID() + ".jpg");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// The album's answer is faked: result code 211 with the file path in "obj".
		shadowOf(a).receiveResult(album, 211, new Intent().putExtra("obj", f.getPath()));
	}

	/** Long-presses the photo grid and taps the delete mark of the cell at position. */
	private static void deletePhoto(Activity a, int position) {
		GridView grid = a.findViewById(R.id.tally_add_img_camera_gv);
		// The long-click listener is called directly to show the delete marks, and the cell is
		// then rebuilt from the adapter to reach its image2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.image2).getVisibility());
		cell.findViewById(R.id.image2).performClick();
		waitFor(() -> true);
	}

	private static void submit(Activity a) {
		a.findViewById(R.id.right_tv).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Submits while every request is answered with the error code 500: the screen stays open. */
	private static void submitFailing(Activity a) {
		// While every request is answered with 500, the submit must toast requestNo and keep the
		// screen open. The callers then submit again and expect exactly the one stored result.
		answering("[{\"retcode\":\"500\",\"msg\":\"x\",\"id\":1}]", () -> {
			a.findViewById(R.id.right_tv).performClick();
			waitFor(() -> a.getString(R.string.requestNo).equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(a.isFinishing());
	}

	/** The texts of the stored photos of a note, in upload order. */
	private static List<String> photos(int nid) throws Exception {
		List<String> l = new ArrayList<>();
		// Photos come back in the order of their pics rows, which follows the upload order.
		for (JsonObject p : rows("pics", "nid", "" + nid))
			try (InputStream in = new URL(p.get("fullurl").getAsString()).openStream()) {
				l.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		return l;
	}

	@Test
	public void addsExpenseWithPhotosToChosenDiary() throws Exception {
		AddTallyActivity a = open(Action.TALLY_ADD, null);
		a.findViewById(R.id.right_tv).performClick();
		// An empty amount is refused with the addTallyActivityCheckAmount toast.
		assertEquals(a.getString(R.string.addTallyActivityCheckAmount), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edittext)).setText("120.5");
		GridView types = a.findViewById(R.id.tally_add_type_gv);
		// Type position 4 is stored as typeId "4".
		types.performItemClick(null, 4, 4);
		Spinner diaries = a.findViewById(R.id.tally_add_diary_ns);
		// Selecting position 1 picks the setUp diary.
		diaries.getOnItemSelectedListener().onItemSelected(diaries, null, 1, 1);
		((EditText) a.findViewById(R.id.tally_add_desc_et)).setText("瓷砖");
		addPhoto(a, "A");
		addPhoto(a, "B");
		submitFailing(a);
		submit(a);
		List<JsonObject> notes = rows("notes", "pid", "" + pid);
		assertEquals(1, notes.size());
		JsonObject n = notes.get(0);
		assertEquals("120.5", n.get("money").getAsString());
		assertEquals("4", n.get("typeId").getAsString());
		assertEquals("瓷砖", n.get("description").getAsString());
		assertEquals(List.of("A", "B"), photos(n.get("nid").getAsInt()));
	}

	@Test
	public void addsFromDiaryEditPageToItsDiary() {
		AddTallyActivity a = launch(AddTallyActivity.class,
				new Intent().putExtra("page", Page.DIARY_EDIT).putExtra("action", Action.TALLY_ADD).putExtra("id", pid));
		Spinner diaries = a.findViewById(R.id.tally_add_diary_ns);
		// The spinner reports its placeholder as selected on its first layout.
		diaries.getOnItemSelectedListener().onItemSelected(diaries, null, 0, 0);
		waitFor(() -> diaries.getCount() == 2);
		// Coming from the diary edit page, the screen selects that diary and locks the spinner.
		assertEquals(1, diaries.getSelectedItemPosition());
		assertFalse(diaries.isEnabled());
		((EditText) a.findViewById(R.id.edittext)).setText("30");
		((GridView) a.findViewById(R.id.tally_add_type_gv)).performItemClick(null, 0, 0);
		submit(a);
		assertEquals(1, rows("notes", "pid", "" + pid).size());
	}

	@Test
	public void photosAddAndDeleteInAnyOrder() throws Exception {
		AddTallyActivity a = open(Action.TALLY_ADD, null);
		((EditText) a.findViewById(R.id.edittext)).setText("8");
		((GridView) a.findViewById(R.id.tally_add_type_gv)).performItemClick(null, 0, 0);
		// A to D fill cells 1 to 4. Deleting A shifts B, C and D to cells 1 to 3, so C is then at
		// cell 2. After C goes, D moves into cell 2. E then joins B, giving three cells: the album
		// cell and two photos.
		for (String s : new String[] { "A", "B", "C", "D" })
			addPhoto(a, s);
		deletePhoto(a, 1); // A
		deletePhoto(a, 2); // C
		deletePhoto(a, 2); // D, the newest, in the last cell
		addPhoto(a, "E");
		assertEquals(3, ((GridView) a.findViewById(R.id.tally_add_img_camera_gv)).getAdapter().getCount());
		submit(a);
		JsonObject n = rows("notes", "money", "8").get(0);
		assertEquals(List.of("B", "E"), photos(n.get("nid").getAsInt()));
	}

	@Test
	public void editsExpenseAndItsPhotos() throws Exception {
		// Template for one image entry of the create request: its content, a one-based index and a
		// title.
		String hex = "{\"content\":\"%s\",\"index\":\"%d\",\"title\":\"t\"}";
		int nid = call(token, "decorate/note/create", "{\"money\":\"50\",\"pid\":" + pid + ",\"typeId\":\"2\",\"desc\":\"旧\","
				+ "\"createTime\":\"1700000000\",\"images\":[" + String.format(hex, "58", 1) + "," + String.format(hex, "59", 2) + "]}")
				.get("nid").getAsInt();
		JsonObject t = rows("notes", "nid", "" + nid).get(0);
		// The notes row carries no images, so its pics rows are attached under images before it is
		// turned into the Tally that the update screen takes.
		t.add("images", new Gson().toJsonTree(rows("pics", "nid", "" + nid)));
		AddTallyActivity a = open(Action.TALLY_UPDATE, new Gson().fromJson(t, Tally.class));
		assertEquals("50", ((EditText) a.findViewById(R.id.edittext)).getText().toString());
		// Opening for update fills in the amount and preselects the note's diary.
		assertEquals(1, ((Spinner) a.findViewById(R.id.tally_add_diary_ns)).getSelectedItemPosition());
		((EditText) a.findViewById(R.id.edittext)).setText("60");
		// Cell 1 holds the first server photo; the second stays, and C is added after it.
		deletePhoto(a, 1); // X from the server
		addPhoto(a, "C");
		submitFailing(a);
		submit(a);
		assertEquals("60", rows("notes", "nid", "" + nid).get(0).get("money").getAsString());
		// The update keeps the note in its original diary.
		assertEquals("" + pid, rows("notes", "nid", "" + nid).get(0).get("pid").getAsString());
		assertEquals(List.of("Y", "C"), photos(nid));
	}
}
