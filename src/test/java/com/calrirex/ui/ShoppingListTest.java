/*
 * Tests the shopping list of a decoration diary. It covers adding an item from DiaryEditActivity,
 * listing items grouped by type in DetailedListActivity with edit and delete, a read-only mode,
 * and the place and type pickers. setUp logs a fresh user in through TallyTest.login and creates
 * one diary on the server. Items are added straight through the server API with addItem and read
 * back with items, so each test checks both the screen and the stored rows.
 */
package com.calrirex.ui;

import static com.calrirex.ui.TallyTest.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.bean.ListType;
import com.calrirex.bean.Place;
import com.calrirex.db.Diary;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShoppingListTest extends BackendTest {
	/**
	 * Token of the user that setUp logged in; each server call in these tests uses it.
	 */
	private String token;
	/**
	 * Id of the diary that setUp created; every item in these tests belongs to it.
	 */
	private int pid;

	@Before
	public void setUp() {
		token = TallyTest.login();
		// call fails the test unless the server answers retcode 0, so a failed diary create stops
		// the test here.
		pid = call(token, "decorate/post/create", "{\"title\":\"新家\"}").get("pid").getAsInt();
	}

	private JsonArray items() {
		// The diary id is sent as a JSON string, although the create call returned it as a number.
		return call(token, "decorate/postlisting/postlisting", "{\"pid\":\"" + pid + "\"}").getAsJsonArray("postListings");
	}

	private void addItem(String title, String price, String type) {
		// num is always 1, so an item added here counts once at its price.
		call(token, "decorate/postlisting/create",
				"{\"pid\":\"" + pid + "\",\"title\":\"" + title + "\",\"price\":\"" + price + "\",\"num\":\"1\",\"type_id\":\"" + type + "\"}");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The Diary passed in carries only the id and title of the setUp diary; setup runs the
	 * activity through create, start and resume.
	 */
	private ActivityController<DiaryEditActivity> editor() {
		Diary d = new Diary();
		d.setPid(pid);
		d.setTitle("新家");
		return Robolectric.buildActivity(DiaryEditActivity.class, new Intent().putExtra("diary", d)).setup();
	}

	@Test
	public void diaryEditorAddsItemAndCountsIt() {
		ActivityController<DiaryEditActivity> c = editor();
		DiaryEditActivity edit = c.get();
		TextView total = edit.findViewById(R.id.tv_list_result);
		// An empty diary shows a zero total over zero items.
		waitFor(() -> total.getText().toString().equals("0 元 (0条)"));
		edit.findViewById(R.id.action_list).performClick();
		AddNewListActivity a = launch(AddNewListActivity.class, started(edit));
		a.findViewById(R.id.topBarRight).performClick();
		// Submitting the blank form must toast formisnotnull instead of saving.
		assertEquals(a.getString(R.string.formisnotnull), ShadowToast.getTextOfLatestToast());
		type(a, R.id.diary_title, "沙发");
		// The price goes into diary_community and the count into diary_budget, as the layout ids
		// stand: 3000 and 2.
		type(a, R.id.diary_community, "3000");
		type(a, R.id.diary_budget, "2");
		((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
		a.findViewById(R.id.topBarRight).performClick();
		waitFor(a::isFinishing);
		JsonObject item = items().get(0).getAsJsonObject();
		assertEquals("沙发", item.get("title").getAsString());
		assertEquals("2", item.get("type_id").getAsString());
		// Restarting the editor reloads its list, so the total becomes 3000 × 2 = 6000 for the one
		// item.
		c.pause().stop().restart().start().resume();
		waitFor(() -> total.getText().toString().equals("6000 元 (1条)"));
	}

	/** The row at position of the sticky list. */
	private static View row(Activity a, int position) {
		StickyListHeadersListView l = a.findViewById(R.id.listview);
		// A row is built fresh from the adapter with the wrapped list as parent, so it can be read
		// without any layout pass.
		return l.getAdapter().getView(position, null, l.getWrappedList());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listGroupsByTypeAndEditsAndDeletesRows() {
		addItem("瓷砖", "80", "2");
		addItem("窗帘", "300", "1");
		addItem("地板", "120", "2");
		DiaryEditActivity edit = editor().get();
		edit.findViewById(R.id.rl_account).performClick();
		DetailedListActivity list = launch(DetailedListActivity.class, started(edit));
		StickyListHeadersListView sticky = list.findViewById(R.id.listview);
		ListAdapter rows = sticky.getAdapter();
		waitFor(() -> rows.getCount() == 3);
		String[] titles = new String[3];
		long[] headers = new long[3];
		for (int k = 0; k < 3; k++) {
			titles[k] = text(row(list, k), R.id.item_detailed_list_title);
			headers[k] = sticky.getAdapter().getHeaderId(k);
		}
		// The items were added as 瓷砖 (type 2), 窗帘 (type 1) and 地板 (type 2). The list orders them
		// by type, putting 窗帘 under header 1, then the two type-2 items in the order they were
		// added.
		assertArrayEquals(new String[] { "窗帘", "瓷砖", "地板" }, titles);
		assertArrayEquals(new long[] { 1, 2, 2 }, headers);
		// The header for the type-2 rows shows the list_type_hard label.
		assertEquals(list.getString(R.string.list_type_hard),
				((TextView) sticky.getAdapter().getHeaderView(1, null, sticky)).getText().toString());

		// edit the second row (瓷砖): the editor comes filled, and the item stays in its diary
		row(list, 1).performClick();
		waitFor(() -> true);
		Intent editIntent = started(list);
		AddNewListActivity item = launch(AddNewListActivity.class, new Intent(editIntent));
		assertEquals("瓷砖", ((EditText) item.findViewById(R.id.diary_title)).getText().toString());
		assertTrue(((RadioButton) item.findViewById(R.id.rb2)).isChecked());
		// Only the price changes, to 95; the title and the checked type come prefilled from the
		// item.
		type(item, R.id.diary_community, "95");
		item.findViewById(R.id.topBarRight).performClick();
		waitFor(item::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
		// The edit result is passed back to the list with the intent that opened the editor, which
		// makes the list reload.
		shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		waitFor(() -> rows.getCount() == 3 && "瓷砖".equals(text(row(list, 1), R.id.item_detailed_list_title))
				&& text(row(list, 1), R.id.item_detailed_list_price).startsWith("¥95"));
		// The server still holds three items, so the edit updated 瓷砖 rather than adding a fourth.
		assertEquals(3, items().size());

		// delete the first row (窗帘) after confirming
		row(list, 0).findViewById(R.id.item_detailed_list_delete).performClick();
		// The delete mark asks for confirmation in a dialog first; nothing is removed until the
		// positive button is pressed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getCount() == 2);
		assertEquals(2, items().size());
		// With 窗帘 gone, 瓷砖 moves up to row 0.
		assertEquals("瓷砖", text(row(list, 0), R.id.item_detailed_list_title));
	}

	@Test
	public void readOnlyListOpensItemsReadOnly() {
		addItem("灯", "50", "1");
		DetailedListActivity list = launch(DetailedListActivity.class,
				new Intent().putExtra("pid", "" + pid).putExtra("action", "actionRead"));
		ListAdapter rows = ((StickyListHeadersListView) list.findViewById(R.id.listview)).getAdapter();
		waitFor(() -> rows.getCount() == 1);
		View row = row(list, 0);
		// A read-only row hides its delete mark, and the item it opens has a disabled title and a
		// hidden save button.
		assertEquals(View.GONE, row.findViewById(R.id.item_detailed_list_delete).getVisibility());
		row.performClick();
		waitFor(() -> true);
		AddNewListActivity a = launch(AddNewListActivity.class, started(list));
		assertFalse(a.findViewById(R.id.diary_title).isEnabled());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topBarRight).getVisibility());
	}

	/** The button with this text in the picker's rows. */
	private static Button button(Activity a, String text) {
		ListView l = a.findViewById(R.id.list);
		// Each row view comes fresh from the adapter, and its tree is searched for the text. The
		// first match is returned and cast to Button; an AssertionError naming the text fails the
		// test if no row has it.
		for (int g = 0; g < l.getAdapter().getCount(); g++) {
			TextView b = find(l.getAdapter().getView(g, null, l), text);
			if (b != null)
				return (Button) b;
		}
		throw new AssertionError(text);
	}

	/** The TextView showing text in this view tree, or null. */
	static TextView find(View v, String text) {
		// The search is depth first: the view itself is checked, then its children in order, and
		// the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			TextView t = find(((ViewGroup) v).getChildAt(k), text);
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void picksPlaceAndType() {
		// placeId 2 preselects 建材城, shown in the active colour while the other choices are not.
		BuyPlaceActivity place = launch(BuyPlaceActivity.class, new Intent().putExtra("placeId", "2"));
		waitFor(() -> ((ListView) place.findViewById(R.id.list)).getAdapter().getCount() == 2);
		int active = place.getResources().getColor(R.color.shop_active_font_color);
		assertEquals(active, button(place, "建材城").getCurrentTextColor());
		assertNotEquals(active, button(place, "家居卖场").getCurrentTextColor());
		button(place, "网上商城").performClick();
		waitFor(place::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
		// Tapping 网上商城 closes the picker with RESULT_OK and a PlaceItem whose id is 4.
		assertEquals("4", ((Place.PlaceItem) shadowOf(place).getResultIntent().getSerializableExtra("listPlace")).getId());

		// typeId 5 preselects 地板; tapping 灯具 returns a TypeItem with id 2.
		BuyTypeActivity type = launch(BuyTypeActivity.class, new Intent().putExtra("typeId", "5"));
		waitFor(() -> ((ListView) type.findViewById(R.id.list)).getAdapter().getCount() == 2);
		assertEquals(active, button(type, "地板").getCurrentTextColor());
		button(type, "灯具").performClick();
		waitFor(type::isFinishing);
		assertEquals("2", ((ListType.TypeItem) shadowOf(type).getResultIntent().getSerializableExtra("listType")).getId());
	}
}
