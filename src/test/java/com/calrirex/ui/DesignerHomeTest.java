/*
 * Opens DesignerHomeActivity for a user seeded with a nickname, a company, a phone number and two
 * published works. It checks the profile fields, the intent a work click starts and the phone call
 * intent, and it relaunches offline to check that the cached profile and works are shown.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

public class DesignerHomeTest extends DesignBaseTest {

	/** Job 3: the designer's details and works; a work opens its page, the phone button calls; offline the cached copy. */
	@Test
	public void profileWorksCallAndCache() {
		String token = server.addUser("13600000002", "pw");
		server.call(token, "user/manager/setInfo", "{\"nickname\":\"王工\",\"auerbach\":{\"company\":\"美居\",\"tel\":\"01012345\"}}");
		publish(token, "作品一");
		String id = publish(token, "作品二");
		Intent in = new Intent().putExtra("uid", "" + server.uidOf(token));
		DesignerHomeActivity d = launch(DesignerHomeActivity.class, in);
		// Both works must be loaded before the grid is clicked.
		waitFor(() -> d.gs.size() == 2);
		assertEquals("王工", d.tvDesignName.getText().toString());
		assertEquals("美居", d.tvCompany.getText().toString());
		// Grid position 2 is expected to open 作品二, and the intent carries the designer's tel as
		// mobile.
		d.gvProduct.performItemClick(null, 2, 0);
		Intent i = next(d);
		assertEquals("com.calrirex.task.subactivity", i.getAction());
		assertEquals(id, i.getStringExtra("page_id"));
		assertEquals("作品二", i.getStringExtra("txtTxt"));
		assertEquals("01012345", i.getStringExtra("mobile"));
		// The phone button dials the stored tel directly, with ACTION_CALL and a tel: URI.
		d.ivPhone.performClick();
		i = next(d);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:01012345", i.getDataString());
		// Relaunched offline with the same uid, the screen can fill only from what the first
		// launch cached.
		offline();
		DesignerHomeActivity o = launch(DesignerHomeActivity.class, in);
		assertEquals("王工", o.tvDesignName.getText().toString());
		assertEquals(2, o.gs.size());
	}
}
