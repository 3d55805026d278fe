package com.calrirex.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import com.calrirex.BackendTest;
import com.calrirex.R;

/** Shared steps of the account tests: logging in through LoginActivity, toasts, the next intent. */
public abstract class AccountTestBase extends BackendTest {

	/** Takes uid 1, the local row id of the logged-in user, so no test's user has it. */
	@org.junit.BeforeClass
	public static void firstUser() {
		server.addUser("10000000000", "x");
	}

	/** Fills the login form of a, clicks login and answers the intent it starts. */
	static Intent login(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		// Answers null when the login only shows a toast.
		return click(a, R.id.btn_login);
	}

	/** Logs the user in through LoginActivity as the app does; answers the token. */
	static String loginAs(String name, String pwd) {
		// A failed login fails the test here rather than later.
		Intent main = login(launch(LoginActivity.class, new Intent()), name, pwd);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return token();
	}

	static String token() {
		try {
			// Null when no user is stored, since the read then throws, and also when the stored
			// token is null.
			return new com.calrirex.db.DbHelper(org.robolectric.RuntimeEnvironment.getApplication()).getUserInfo().getToken();
		} catch (Exception e) {
			return null;
		}
	}

	/** Clicks the view and waits for the intent it starts, or a toast. */
	static Intent click(Activity a, int id) {
		// Clears earlier toasts so an old one cannot end the wait at once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Intent[] next = new Intent[1];
		// Stops at the first intent or toast; when a toast comes first the answer is null.
		waitFor(() -> (next[0] = started(a)) != null || ShadowToast.getTextOfLatestToast() != null);
		return next[0];
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
