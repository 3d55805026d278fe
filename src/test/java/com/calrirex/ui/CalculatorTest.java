/*
 * Robolectric tests of the material calculators reached from MainActivity's TAB2 tab, their result
 * screens, the saved-record list and the ad banner. calculate opens a calculator from a view on
 * the tab, fills the numbered fields in order and confirms; check runs a count calculator and then
 * the matching price calculator with the same fields plus a unit price. save stores a result as a
 * record, openList opens the record list, and page flattens one of its two pages into a single
 * string for comparison.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.calrirex.BackendTest;
import com.calrirex.R;
import com.calrirex.base.Page;

public class CalculatorTest extends BackendTest {
	/**
	 * The inputs in fill order: calculate writes fields[i] into FIELDS[i], so more than 12 values
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static final int[] FIELDS = {R.id.nameEt1, R.id.nameEt2, R.id.nameEt3, R.id.nameEt4, R.id.nameEt5, R.id.nameEt6,
			R.id.nameEt7, R.id.nameEt8, R.id.nameEt9, R.id.nameEt10, R.id.nameEt11, R.id.nameEt12};
	/**
	 * main and tab are set by openTab before each test; calc is the last calculator opened, which
	 * save needs to hand the result back.
	 */
	MainActivity main;
	View tab;
	Calculator calc;

	@Before
	public void openTab() {
		main = launch(MainActivity.class, new Intent().putExtra("page", Page.TAB2));
		tab = main.getSupportFragmentManager().findFragmentByTag("TAB2").getView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the tab's view, fills the fields and confirms: the result screen, or null if none opens. */
	CalculatorResult calculate(int view, String title, String... fields) {
		tab.findViewById(view).performClick();
		calc = launch(Calculator.class, started(main));
		assertEquals(title, text(calc, R.id.mTitle));
		for (int i = 0; i < fields.length; i++)
			((EditText) calc.findViewById(FIELDS[i])).setText(fields[i]);
		calc.findViewById(R.id.rightBtn).performClick();
		// A rejected input leaves the calculator open, so nothing is started and null is answered.
		Intent next = started(calc);
		return next == null ? null : launch(CalculatorResult.class, next);
	}

	/** The count screen from view num, and the price screen from view price with the fields and unit price. */
	void check(String material, String count, int num, int price, String unit, String money, String... fields) {
		CalculatorResult r = calculate(num, "计算" + material + "数量", fields);
		assertEquals("计算" + material + "数量", text(r, R.id.tv_title));
		assertTrue(text(r, R.id.tv1_rgt).contains(material));
		assertEquals(count, text(r, R.id.tv_result1));
		// The price screen takes the count fields followed by the unit price as its last field.
		String[] all = Arrays.copyOf(fields, fields.length + 1);
		all[fields.length] = unit;
		r = calculate(price, "计算" + material + "价格", all);
		assertEquals("计算" + material + "价格", text(r, R.id.tv_title));
		assertTrue(text(r, R.id.tv1_rgt).contains(material));
		assertEquals(count, text(r, R.id.tv_result1));
		assertEquals(money, text(r, R.id.tv_result2));
	}

	@Test
	public void floorTiles() {
		// 4, 5, 600, 600 gives 59 blocks, and the price screen gives 59 × 2 = 118.0元; the other
		// checks follow the same product rule, as in 88 × 10 = 880.0元.
		check("地砖", "59块", R.id.imgTile, R.id.imgArea, "2", "118.0元", "4", "5", "600", "600");
		// Three fields, or "." as the fourth, must not open a result screen.
		assertNull(calculate(R.id.imgTile, "计算地砖数量", "4", "5", "600"));
		assertNull(calculate(R.id.imgTile, "计算地砖数量", "4", "5", "600", "."));
	}

	@Test
	public void floorboards() {
		check("地板", "88块", R.id.imgWood, R.id.btnArea, "10", "880.0元", "3", "5", "600", "300");
	}

	@Test
	public void wallTiles() {
		check("墙砖", "211块", R.id.imgWall, R.id.wall2, "5", "1055.0元", "2.5", "4", "2", "1", "1", "2", "0", "0", "0", "300", "300");
		// The wall price calculator without its unit price, 11 values instead of 12, must not
		// produce a result.
		assertNull(calculate(R.id.wall2, "计算墙砖价格", "2.5", "4", "2", "1", "1", "2", "0", "0", "0", "300", "300"));
	}

	@Test
	public void wallpaper() {
		check("壁纸", "3卷", R.id.imgCeiling, R.id.ceiling2, "100", "300.0元", "3", "4", "1", "5");
	}

	@Test
	public void paint() {
		check("涂料", "3升", R.id.imgCai, R.id.btnBrands, "50", "150.0元", "2.5", "4", "2", "1", "1", "2", "0", "0", "0", "10");
	}

	@Test
	public void curtains() {
		check("窗帘", "8米", R.id.imgSanitary, R.id.sanitary2, "20", "160.0元", "2", "1.5", "1");
	}

	/** Saves the result screen as a record: it closes, and the calculator with it. */
	void save(CalculatorResult r) {
		// tv_title_mid saves the record, shows "记录已保存" and closes the result screen.
		r.findViewById(R.id.tv_title_mid).performClick();
		assertEquals("记录已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		// The two screens were launched separately, so the result code is handed to the calculator
		// by hand; the calculator must then finish as well.
		shadowOf(calc).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), null);
		assertTrue(calc.isFinishing());
	}

	CalculatorList openList() {
		tab.findViewById(R.id.back).performClick();
		CalculatorList l = launch(CalculatorList.class, started(main));
		// Idling the main looper lets the list's pages load their rows before they are read.
		ShadowLooper.idleMainLooper();
		return l;
	}

	/** Page index's rows (name, count, price) and, after "=", the footer's total. */
	static String page(CalculatorList l, int index) {
		// Page 1 is the TabCalculatorMoney fragment, and page 0 is the first fragment of any other
		// type.
		ListView list = (ListView) l.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof TabCalculatorMoney == (index == 1)).findFirst().get().getView().findViewById(R.id.listView);
		StringBuilder s = new StringBuilder();
		// The footer rows are left out of the loop; when present, the footer supplies the total
		// after "=".
		int rows = list.getCount() - list.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			Map<?, ?> m = (Map<?, ?>) list.getItemAtPosition(i);
			// Each row adds name, count and, on the money page, the price, then a space, as in
			// "窗帘8米160.0 ".
			s.append(m.get("name")).append(m.get("num")).append(m.containsKey("money") ? m.get("money") : "").append(" ");
		}
		if (list.getFooterViewsCount() > 0)
			s.append("=").append(((TextView) list.getAdapter().getView(rows, null, list).findViewById(R.id.money)).getText());
		// trim drops the trailing space, so an empty page without a footer answers "".
		return s.toString().trim();
	}

	@Test
	public void recordsAreListedWithTheTotalAndCleared() {
		save(calculate(R.id.imgWood, "计算地板数量", "3", "5", "600", "300"));
		save(calculate(R.id.imgArea, "计算地砖价格", "4", "5", "600", "600", "2"));
		save(calculate(R.id.sanitary2, "计算窗帘价格", "2", "1.5", "1", "20"));
		CalculatorList l = openList();
		assertEquals("地板88块", page(l, 0));
		// The two price records, 118.0 and 160.0, total 278.0, while the count record appears only
		// on page 0.
		assertEquals("地砖59块118.0 窗帘8米160.0 =278.0", page(l, 1));

		l.findViewById(R.id.tv_delete).performClick();
		// The negative button cancels: the list stays open, and a newly opened list still has the
		// records.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(l.isFinishing());
		assertEquals("地板88块", page(openList(), 0));
		l.findViewById(R.id.tv_delete).performClick();
		// The positive button clears all records and closes the list, so both pages of a new list
		// are empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(l.isFinishing());
		l = openList();
		assertEquals("", page(l, 0));
		assertEquals("", page(l, 1));
	}

	@Test
	public void longQuantityIsListedWhole() {
		CalculatorResult r = calculate(R.id.sanitary2, "计算窗帘价格", "10000000", "2", "1", "1");
		// An eight-digit quantity must appear in full, both on the result screen and on the list
		// page.
		assertEquals("46000000米", text(r, R.id.tv_result1));
		save(r);
		assertTrue(page(openList(), 1).startsWith("窗帘46000000米"));
	}

	@Test
	public void adBannerOpensTheAdPage() {
		View ad = tab.findViewById(R.id.ivAd);
		Intent[] started = new Intent[1];
		// The click is repeated inside the wait, because the banner starts nothing until its
		// target has arrived from the server.
		waitFor(() -> {
			ad.performClick();
			return (started[0] = started(main)) != null;
		});
		Intent i = started[0];
		assertEquals(adWebActivity.class.getName(), i.getComponent().getClassName());
		// The page's URL travels in the extra keyed "show/kv/getKv" and must end in "/ad/3"; the
		// opened page's title is "建材团购".
		assertTrue(i.getStringExtra("show/kv/getKv").endsWith("/ad/3"));
		adWebActivity w = launch(adWebActivity.class, i);
		assertEquals("建材团购", text(w, R.id.tvTitle));
	}
}
