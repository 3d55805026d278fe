/*
 * Tests for the Mine tab header and badge, the settings list, the avatar upload, the nickname and
 * password forms, and the authentication form. Most tests log a user in through the login form,
 * work one screen, then compare the local user row (AccountLoginTest.user) with the server's
 * record, read through info. Data the screens expect the application to hold, such as the job and
 * city maps, is fetched from the server and set on AppApplication before the screen opens.
 */
package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Page;
import com.calrirex.bean.Response;

/** Jobs 8, 9 and 11-14: the Mine tab, settings, avatar, nickname, password and authentication. */
public class AccountProfileTest extends AccountTestBase {

	/**
	 * Answers the "userInfo" object from the server's profile of uid as seen by token.
	 */
	static JsonObject info(String token, int uid) {
		return JsonParser.parseString(server.call(token, "show/user/getInfo", "{\"uid\":" + uid + "}")).getAsJsonObject()
				.getAsJsonObject("userInfo");
	}

	@Test
	public void mineTabShowsNameAndUnreadBadge() {
		String other = server.addUser("13700000001", "p");
		String me = server.addUser("13700000002", "p");
		// Being followed once gives me one unread message, which the badge must show as "1".
		server.call(other, "user/manager/follow", "{\"uid\":" + server.uidOf(me) + "}");
		loginAs("13700000002", "p");
		MainActivity m = launch(MainActivity.class, new Intent().putExtra("page", Page.TAB4));
		View v = m.getSupportFragmentManager().findFragmentByTag("TAB4").getView();
		assertEquals("13700000002", ((TextView) v.findViewById(R.id.person_name)).getText().toString());
		View icon = v.findViewById(R.id.iv_info_or_getgather);
		// The wait ends when the icon's parent becomes a FrameLayout; the badge is then read as
		// that parent's child 1.
		waitFor(() -> icon.getParent() instanceof android.widget.FrameLayout);
		TextView badge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void settingsAboutAndCache() throws Exception {
		File cached = new File(AppApplication.DEFAULT_CACHE, "c.jpg");
		cached.getParentFile().mkdirs();
		// 2 × 1024 × 1024 zero bytes in the cache directory are what the cache row must show as
		// "2M".
		Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
		SetActivity s = launch(SetActivity.class, new Intent().putExtra("page", Page.TAB4));
		ListView l = (ListView) s.findViewById(R.id.set_list);
		assertEquals("2M", row(l, 1));
		// Clicking the cache row deletes the cached file and the row then reads "0M".
		l.performItemClick(null, 1, 1);
		assertFalse(cached.exists());
		assertEquals("0M", row(l, 1));
		assertEquals("V1.0", row(l, 2));
		// Row 0 opens AboutActivity, whose WebView must load the fixed about page.
		l.performItemClick(null, 0, 0);
		Intent about = started(s);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		WebView w = (WebView) launch(AboutActivity.class, about).findViewById(R.id.wView);
		assertEquals("https://www.homediary.example/about.html", shadowOf(w).getLastLoadedUrl());
	}

	static String row(ListView l, int i) {
		// Builds row i afresh through getView and reads its tv2 value text.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv2)).getText().toString();
	}

	@Test
	public void changeAvatarStoresItAndKeepsIcon() throws Exception {
		String t = server.addUser("13700000003", "p");
		loginAs("13700000003", "p");
		ModficationPersonInfoActivity a = launch(ModficationPersonInfoActivity.class, new Intent());
		ListView l = (ListView) a.findViewById(R.id.lv_result);
		// Row 0 is the avatar row; it opens AlbumActivity with "obj" set to true.
		l.getAdapter().getView(0, null, l).performClick();
		Intent album = next(a);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(album.getBooleanExtra("obj", false));
		File pic = File.createTempFile("crop", ".png");
		Files.copy(getClass().getResourceAsStream("/backend/pic.png"), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The picture's path is handed back under request code 211, as a cropped image would be,
		// which starts the upload.
		shadowOf(a).receiveResult(album, 211, new Intent().putExtra("obj", pic.getPath()));
		waitFor(() -> a.getString(R.string.save_success).equals(toast()));
		// A non-empty avatar field on the server shows the upload was stored.
		assertFalse(info(t, server.uidOf(t)).get("avatar").getAsString().isEmpty());
		// The local avatar file is named by the decimal hashCode of the path string, which may be
		// negative, such as "-1234567".
		String icon = "" + pic.getPath().hashCode();
		assertEquals(AppApplication.DEFAULT_USER_IMG_PATH + icon, ((com.calrirex.adapter.ModficationPersonInfoAdapter) l.getAdapter()).getItem(0).getValue());
		// the next start reads the avatar's name from the "icon" preference
		AppApplication.icon = "icon.jpg";
		((AppApplication) RuntimeEnvironment.getApplication()).initUser();
		// icon was set to a different name first, so this only passes if initUser replaced it with
		// the saved name.
		assertEquals(AppApplication.DEFAULT_USER_IMG_PATH + icon, AppApplication.IMG_MY_HEADER);
	}

	@Test
	public void changeNicknameAndPassword() {
		String t = server.addUser("13700000004", "p");
		loginAs("13700000004", "p");
		// The name form gets its action and the current name as "obj".
		ModficationInfoActivity a = launch(ModficationInfoActivity.class,
				new Intent().putExtra("action", Action.USER_MODFICATION_NAME).putExtra("obj", "13700000004"));
		AccountLoginTest.text(a, R.id.etInfo, "阿明");
		a.findViewById(R.id.tvSubmit).performClick();
		waitFor(a::isFinishing);
		// Submitting finishes the form with result code 201 and the new name; the local row and
		// the server must both hold it too.
		assertEquals(201, shadowOf(a).getResultCode());
		assertEquals("阿明", shadowOf(a).getResultIntent().getStringExtra("obj"));
		assertEquals("阿明", AccountLoginTest.user().getShowname());
		assertEquals("阿明", info(t, server.uidOf(t)).get("showname").getAsString());
		ModficationInfoActivity p = launch(ModficationInfoActivity.class,
				new Intent().putExtra("action", Action.USER_MODFICATION_PWD).putExtra("obj", ""));
		// The password form's submit view starts GONE; performClick below still fires its
		// listener.
		assertEquals(View.GONE, p.findViewById(R.id.tvSubmit).getVisibility());
		AccountLoginTest.text(p, R.id.etInfo, "p2");
		p.findViewById(R.id.tvSubmit).performClick();
		waitFor(p::isFinishing);
		// Logging in with "p2" passes only if the server stored the new password.
		loginAs("13700000004", "p2");
	}

	@Test
	public void authenticationSubmitsAndOthersSeeItReadOnly() {
		String t = server.addUser("13700000005", "p");
		loginAs("13700000005", "p");
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		// The actor and city lists need no token; the first key of each map is used as the chosen
		// job and city.
		Response lists = new com.google.gson.Gson().fromJson(server.call(null, "show/user/getActor", "{}"), Response.class);
		app.setMapJob(lists.getActor());
		app.setMapCity(new com.google.gson.Gson().fromJson(server.call(null, "show/user/getCity", "{}"), Response.class).getCity());
		String job = app.getMapJob().keySet().iterator().next(), city = app.getMapCity().keySet().iterator().next();
		AuthenticationActivity a = launch(AuthenticationActivity.class,
				new Intent().putExtra("page", Page.MODFICATION_PERSON_INFO).putExtra("clazz", ModficationPersonInfoActivity.class));
		AccountLoginTest.text(a, R.id.real_name_text, "王工");
		// onTransfer is called directly with the key and value that a selector pick would deliver.
		a.onTransfer(job, app.getMapJob().get(job), SelectorFragment.SelectorType.JOB);
		a.onTransfer(city, app.getMapCity().get(city), SelectorFragment.SelectorType.CITY);
		AccountLoginTest.text(a, R.id.pri_e_mail, "13700000005");
		// Without a company, submitting is refused with the string075 toast and no intent.
		assertNull(click(a, R.id.top_right_text));
		assertEquals(a.getString(R.string.string075), toast());
		AccountLoginTest.text(a, R.id.company_text, "好家装饰");
		a.findViewById(R.id.top_right_text).performClick();
		waitFor(a::isFinishing);
		// After a full submit, the local row holds the job key as its actor id and the company
		// name.
		assertEquals(Integer.parseInt(job), AccountLoginTest.user().getActor());
		assertEquals("好家装饰", AccountLoginTest.user().getAuerbachCompany());
		int uid = server.uidOf(t);
		server.addUser("13700000006", "p");
		loginAs("13700000006", "p");
		PersonalHomePageActivity h = launch(PersonalHomePageActivity.class,
				new Intent().putExtra("id", uid).putExtra("page", Page.MESSAGE).putExtra("clazz", MessageActivity.class));
		// A second user views the first one's home page, where title_tv_details appears once the
		// profile has loaded and opens the authentication form.
		waitFor(() -> h.findViewById(R.id.title_tv_details).getVisibility() == View.VISIBLE);
		h.findViewById(R.id.title_tv_details).performClick();
		AuthenticationActivity ro = launch(AuthenticationActivity.class, next(h));
		assertEquals("好家装饰", ((TextView) ro.findViewById(R.id.company_text)).getText().toString());
		// Opened this way the form is read-only: the company field is filled but disabled, and the
		// phone_number view shows the chosen city's name.
		assertFalse(ro.findViewById(R.id.company_text).isEnabled());
		assertEquals(app.getMapCity().get(city), ((TextView) ro.findViewById(R.id.phone_number)).getText().toString());
	}
}
