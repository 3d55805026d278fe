/*
 * Drives the album's text editor (EditGatherTxtActivity) through Robolectric and checks what it
 * writes back into the first template config of an album editor (EditGatherActivity), and what
 * that config holds once published. Each test builds on DesignBaseTest helpers: designer() gives
 * the token later used to read pages back, newAlbum() opens an editor, and editText() runs a
 * lambda against the text screen opened from the tapped view. House and area pickers list the maps
 * held by AppApplication, so those maps must be filled before a picker opens, either by running
 * LoadingActivity or by setting them directly.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.calrirex.R;
import com.calrirex.base.AppApplication;

public class GatherTextTest extends DesignBaseTest {

	/**
	 * Opens one style bar with its button, then clicks the row at position item of the gvBar grid
	 * through its layout_root view. That position comes back as a string index in the config, so
	 * pick(t, colour button, 3) ends as txtColorIndex "3".
	 */
	static void pick(EditGatherTxtActivity t, int button, int item) {
		t.findViewById(button).performClick();
		clickRow(((GridView) t.findViewById(R.id.gvBar)).getAdapter(), item, R.id.layout_root);
	}

	/** Job 7 and its rule: the title's text, colour, font and animation are merged into its page, which is published with them. */
	@Test
	public void titleEditsMergedIntoPage() throws Exception {
		// The token is kept so that the published page can be fetched at the end of the test.
		String token = designer();
		EditGatherActivity e = newAlbum();
		// The first two asserts check what the screen was opened with: the album's default title,
		// and a counter of four characters out of a title limit of ten.
		editText(e, R.id.titleTxt, t -> {
			assertEquals("我的新家", ((EditText) t.findViewById(R.id.etcomment)).getText().toString());
			assertEquals("4/10", ((TextView) t.findViewById(R.id.tvSetReturnType)).getText().toString());
			((EditText) t.findViewById(R.id.etcomment)).setText("阳光小屋");
			pick(t, R.id.btn_edit_tti_color, 3);
			pick(t, R.id.btn_edit_tti_font, 2);
			pick(t, R.id.btn_edit_tti_animation, 1);
		});
		// Edits are merged into this map rather than replacing it, so houseTxt keeps the value it
		// had before the title screen opened.
		HashMap<String, String> tc = e.tcs.get(0);
		assertEquals("阳光小屋", tc.get("txtTxt"));
		assertEquals("3", tc.get("txtColorIndex"));
		assertEquals("2", tc.get("txtFontIndex"));
		assertEquals("1", tc.get("txtAniIndex"));
		assertEquals("三居", tc.get("houseTxt"));
		assertEquals("阳光小屋", ((TextView) e.findViewById(R.id.titleTxt)).getText().toString());
		// Tapping iv_book publishes, and the intent it starts carries the page_id needed to read
		// the saved config back.
		e.findViewById(R.id.iv_book).performClick();
		JSONObject p = pageInfo(token, next(e).getStringExtra("page_id")).getJSONArray("page_config").getJSONObject(0);
		assertEquals("阳光小屋", p.getString("txtTxt"));
		assertEquals("3", p.getString("txtColorIndex"));
		// areaTxt was never touched here, so finding it in the published config shows that the
		// whole merged map was sent, not only the edited keys.
		assertEquals("90㎡", p.getString("areaTxt"));
	}

	/** Job 7: house type and area come from the pickers; the text limits are 10 for a title, 100 for long templates, else 20. */
	@Test
	public void housePickersAndLimits() {
		// LoadingActivity fills the apartment and acreage maps that the pickers read. Opening a
		// picker before the apartment map has entries would leave it with nothing to list.
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(() -> app.getMapApartment() != null && app.getMapApartment().size() > 0);
		designer();
		EditGatherActivity e = newAlbum();
		String[] shown = new String[2];
		editText(e, R.id.houseTxt, t -> {
			// When the screen is opened from houseTxt, the hour row stays hidden.
			assertFalse(shown(t.findViewById(R.id.llEditTtiHour)));
			int[] ids = { R.id.tvEditTtiTemplateType, R.id.tvEditTtiTemplateArea };
			// For each picker, the steps are: tap its label, wait for the dialog tagged "selector"
			// and for its view, submit the default choice, then wait until the dialog is gone
			// before reading what the label now shows.
			for (int k = 0; k < 2; k++) {
				t.findViewById(ids[k]).performClick();
				waitFor(() -> t.getSupportFragmentManager().findFragmentByTag("selector") != null);
				DialogFragment f = (DialogFragment) t.getSupportFragmentManager().findFragmentByTag("selector");
				waitFor(() -> f.getView() != null);
				f.getView().findViewById(R.id.selector_submit).performClick();
				waitFor(() -> t.getSupportFragmentManager().findFragmentByTag("selector") == null);
				shown[k] = ((TextView) t.findViewById(ids[k])).getText().toString();
			}
		});
		// Both shown labels must be values of the app maps, which ties each picker's list to its
		// map.
		assertTrue(app.getMapApartment().containsValue(shown[0]));
		assertTrue(app.getMapAcreage().containsValue(shown[1]));
		assertEquals(shown[0], e.tcs.get(0).get("houseTxt"));
		assertEquals(shown[1], e.tcs.get(0).get("areaTxt"));
		assertEquals("我的新家", e.tcs.get(0).get("txtTxt"));
		// Each case holds a template_id, the text key passed in empty, and the limit expected.
		// Template 0 with txtTxt limits to 10, template 5 with txt1Txt to 100, and template 6 to
		// 20.
		String[][] cases = { { "0", "txtTxt", "10" }, { "5", "txt1Txt", "100" }, { "6", "txt1Txt", "20" } };
		for (String[] c : cases) {
			EditGatherTxtActivity t = launch(EditGatherTxtActivity.class, new Intent().putExtra("template_id", c[0]).putExtra(c[1], "")
					.putExtra("index", "0"));
			EditText et = (EditText) t.findViewById(R.id.etcomment);
			// The toast is cleared first, so the assert below can only see a toast raised by this
			// overlong input.
			ShadowToast.reset();
			// This gives 120 copies of one character, which is more than any limit. For the "0"
			// case the field keeps 10, the counter reads "10/10", and a toast is shown.
			et.setText(new String(new char[120]).replace('\0', '字'));
			assertEquals(Integer.parseInt(c[2]), et.length());
			assertEquals(c[2] + "/" + c[2], ((TextView) t.findViewById(R.id.tvSetReturnType)).getText().toString());
			assertNotNull(ShadowToast.getTextOfLatestToast());
		}
	}

	/** Job 7: the house type picker, turned, comes back with its list and hands the choice back; an empty area list shows its message. */
	@Test
	public void pickerTurnedOrEmpty() {
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		// One house type and an empty area map are set straight on the application, so no loading
		// screen is needed.
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		types.put("2", "两居");
		app.setMapApartment(types);
		app.setMapAcreage(new LinkedHashMap<String, String>());
		ActivityController<EditGatherTxtActivity> c = Robolectric.buildActivity(EditGatherTxtActivity.class, new Intent()
				.putExtra("template_id", "0").putExtra("houseTxt", "").putExtra("areaTxt", "").putExtra("index", "0")).setup();
		c.get().findViewById(R.id.tvEditTtiTemplateType).performClick();
		waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("selector") != null);
		// The recreate happens while the selector is open, like a rotation. The dialog must come
		// back on the new activity with its one-entry list.
		EditGatherTxtActivity t = c.recreate().get();
		waitFor(() -> true);
		((DialogFragment) t.getSupportFragmentManager().findFragmentByTag("selector")).getView().findViewById(R.id.selector_submit).performClick();
		waitFor(() -> t.getSupportFragmentManager().findFragmentByTag("selector") == null);
		assertEquals("两居", ((TextView) t.findViewById(R.id.tvEditTtiTemplateType)).getText().toString());
		ShadowToast.reset();
		// With the acreage map empty, tapping the area label raises the selecter_empty_config
		// toast.
		t.findViewById(R.id.tvEditTtiTemplateArea).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(t.getString(R.string.selecter_empty_config), ShadowToast.getTextOfLatestToast());
	}
}
