/*
 * Robolectric tests that drive the login, registration, password-reset, main-tab, update-check and
 * logout screens against the backend held in server. Each test creates its users on the server
 * first, moves the app along with launch, click, started and next, and waits out asynchronous work
 * with waitFor. It then checks the result both in the locally stored user row (token, user) and in
 * the server's own records (uidOf, smsCode). The static helpers text, user, save and assertVisible
 * at the end are also called by the other account tests through this class.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrirex.R;
import com.calrirex.base.Page;
import com.calrirex.db.UserInfo;

/** Jobs 2-7 and 10: logging in, registering, the main tabs, the update check and logging out. */
public class AccountLoginTest extends AccountTestBase {

	@Test
	public void passwordLoginKeepsUserAndOpensMain() {
		// addUser answers the token the server issued, and the next check demands that the app
		// stored exactly that token after logging in through the form.
		String t = server.addUser("13900000001", "pw1");
		loginAs("13900000001", "pw1");
		assertEquals(t, token());
		assertEquals("13900000001", user().getMobile());
	}

	@Test
	public void loginErrors() {
		server.addUser("13900000002", "pw2");
		LoginActivity a = launch(LoginActivity.class, new Intent());
		// click answers null when only a toast appears, so a null intent means the login was
		// refused and the screen stayed put.
		assertNull(login(a, "13900000002", "bad"));
		assertEquals("密码错误", toast());
		// An empty password is caught by the app itself and shows its user_null string, unlike the
		// wrong password above.
		assertNull(login(a, "13900000002", ""));
		assertEquals(a.getString(R.string.user_null), toast());
		// Neither failed attempt may leave a token in the local user row.
		assertNull(token());
	}

	@Test
	public void platformLoginMakesBackendUser() {
		String[] names = { QZone.NAME, SinaWeibo.NAME, Wechat.NAME };
		int[] buttons = { R.id.ll_qq, R.id.ll_sina, R.id.ll_wechat };
		// Index i pairs platform names[i] with its button buttons[i] for one round each.
		for (int i = 0; i < 3; i++) {
			// The nickname set here is what the stored user's showname must equal afterwards; the
			// avatar URL points at a picture on the test server.
			Platform.setAccount(names[i], new PlatformDb("id" + i, "小秦" + i, server.baseUrl() + "/static/pic.png", "m"), "成都");
			LoginActivity a = launch(LoginActivity.class, new Intent());
			Intent main = click(a, buttons[i]);
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// A uid above 0 shows that the stored token belongs to a real backend user, created or
			// found by the platform login.
			assertTrue(server.uidOf(token()) > 0);
			assertEquals("小秦" + i, user().getShowname());
		}
	}

	@Test
	public void registerWithSmsCode() {
		RegisterActivity r = launch(RegisterActivity.class, new Intent());
		// A seven-digit number is refused before any code is asked for, so clicking reset yields a
		// toast and no intent.
		text(r, R.id.name, "1380000");
		assertNull(click(r, R.id.reset));
		assertEquals(r.getString(R.string.wronghint_mobile), toast());
		text(r, R.id.name, "13800000009");
		click(r, R.id.reset);
		// Requesting a code for a valid number makes the server record it, and smsCode reads it
		// back.
		String code = server.smsCode("13800000009");
		assertNotNull(code);
		text(r, R.id.pwd, "newpw");
		// One extra digit makes the code wrong, so register must refuse with the "验证码错误" toast.
		text(r, R.id.code, code + "1");
		assertNull(click(r, R.id.register));
		assertEquals("验证码错误", toast());
		text(r, R.id.code, code);
		assertEquals(MainActivity.class.getName(), click(r, R.id.register).getComponent().getClassName());
		assertTrue(server.uidOf(token()) > 0);
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		server.addUser("13800000010", "old");
		// The "forgetPW" flag turns RegisterActivity into the reset form, and the same register
		// button submits the new password.
		RegisterActivity r = launch(RegisterActivity.class, new Intent().putExtra("flag", "forgetPW"));
		text(r, R.id.name, "13800000010");
		click(r, R.id.reset);
		text(r, R.id.pwd, "fresh");
		text(r, R.id.code, server.smsCode("13800000010"));
		assertNotNull(click(r, R.id.register));
		// loginAs only passes if the server now accepts "fresh", which shows the reset took
		// effect.
		loginAs("13800000010", "fresh");
	}

	@Test
	public void mineTabGateLogsInAndOpensMine() {
		server.addUser("13900000003", "pw3");
		MainActivity m = launch(MainActivity.class, new Intent());
		// tab3 opens without a login, while tab4 with nobody logged in starts LoginActivity
		// instead.
		m.findViewById(R.id.tab3).performClick();
		assertVisible(m, "TAB3");
		m.findViewById(R.id.tab4).performClick();
		Intent gate = started(m);
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		// The gate intent becomes the login screen's own intent, so the main intent it answers
		// carries page TAB4 back and reopens the Mine tab.
		Intent main = login(launch(LoginActivity.class, gate), "13900000003", "pw3");
		assertEquals(Page.TAB4, main.getSerializableExtra("page"));
		assertVisible(launch(MainActivity.class, main), "TAB4");
	}

	@Test
	public void updateCheck() {
		// A server version of "9.9" makes the start-up check offer an update; the dialog appears
		// asynchronously, hence the wait.
		server.setAppVersion("9.9");
		MainActivity m = launch(MainActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.check_update_msg), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(next(m).getData().toString().endsWith("/static/app.apk"));
		// With the server at "1.0", the settings row at position 2 (the version row) must answer
		// the isLastVersion toast.
		server.setAppVersion("1.0");
		SetActivity s = launch(SetActivity.class, new Intent());
		ListView l = (ListView) s.findViewById(R.id.set_list);
		l.performItemClick(null, 2, 2);
		waitFor(() -> s.getString(R.string.isLastVersion).equals(toast()));
	}

	@Test
	public void logoutFromSettingsAndOnUnknownToken() {
		server.addUser("13900000004", "pw4");
		loginAs("13900000004", "pw4");
		SetActivity s = launch(SetActivity.class, new Intent());
		// action_menu asks for confirmation, and only the positive button logs out.
		s.findViewById(R.id.action_menu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = next(s);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("from_exit", login.getStringExtra("flag"));
		assertNull(token());
		// a token the server does not know: the Mine tab's message count answers "8"
		save(new com.google.gson.Gson().fromJson("{\"id\":1,\"token\":\"stale\"}", UserInfo.class));
		// Opening directly on TAB4 makes the Mine tab load with the stale token; the app must then
		// send the user to LoginActivity and drop the token.
		MainActivity m = launch(MainActivity.class, new Intent().putExtra("page", Page.TAB4));
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
		assertNull(token());
	}

	static void text(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the stored user row; any exception becomes an AssertionError, whereas token() answers
	 * null in that case.
	 */
	static UserInfo user() {
		try {
			return new com.calrirex.db.DbHelper(org.robolectric.RuntimeEnvironment.getApplication()).getUserInfo();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes u through update_userInfo so a test can plant a chosen token; failures also end the
	 * test.
	 */
	static void save(UserInfo u) {
		try {
			new com.calrirex.db.DbHelper(org.robolectric.RuntimeEnvironment.getApplication()).update_userInfo(u);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the fragment with that tag ("TAB3", "TAB4") is added and visible, since tab
	 * switches commit asynchronously.
	 */
	static void assertVisible(MainActivity m, String tag) {
		waitFor(() -> {
			Fragment f = m.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible();
		});
	}
}
