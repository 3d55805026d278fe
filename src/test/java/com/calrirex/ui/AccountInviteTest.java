package com.calrirex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrirex.R;
import com.calrirex.bean.Person;
import com.calrirex.db.Diary;
import com.calrirex.util.NetChangeReceiver;

/** Jobs 19-24 and 1: invitations, room measuring, assistants, sharing, the network receiver, the ad page. */
public class AccountInviteTest extends AccountTestBase {

	@Test
	public void inviteContactsBySmsAndWechat() throws Exception {
		// The phone's contacts.
		provide(ContactsContract.AUTHORITY, new Object[] { "王五", "13500000001", 0, 1 }, new Object[] { "Alice", "13500000002", 0, 2 },
				new Object[] { "李四", "13500000003", 0, 3 }, new Object[] { null, "13500000004", 0, 4 });
		server.addUser("13500000009", "p");
		String me = loginAs("13500000009", "p");
		Diary d = new Diary();
		d.setPid(AccountMessageTest.diary(me, "小家"));
		SearchMemberActivity a = launch(SearchMemberActivity.class, new Intent().putExtra("id", 0).putExtra("diary", d));
		ListView l = (ListView) a.findViewById(R.id.lvMemChat);
		assertEquals(4, l.getAdapter().getCount());
		assertEquals("#", ((Person) l.getAdapter().getItem(0)).getFirstAlphabet());
		assertEquals("Alice", ((Person) l.getAdapter().getItem(1)).getName());
		assertEquals("李四", ((Person) l.getAdapter().getItem(2)).getName());
		assertEquals("王五", ((Person) l.getAdapter().getItem(3)).getName());
		l.performItemClick(null, 1, 1);
		l.performItemClick(null, 3, 3);
		Intent sms = click(a, R.id.btnInvite);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13500000002;13500000001", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		String link = body.substring(body.indexOf("http"));
		assertTrue(get(link).contains("小家"));
		Object before = Platform.getLastShared();
		a.findViewById(R.id.btnShare).performClick();
		waitFor(() -> Platform.getLastShared() != before);
		assertEquals("Wechat", Platform.getLastSharedTo());
		assertTrue(get((String) Platform.getLastShared().get("url")).contains("家庭组"));
	}

	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void adPageShowsLinkAndShares() {
		ApplyMeasureRoomActiActivity a = launch(ApplyMeasureRoomActiActivity.class, new Intent());
		Intent[] ad = new Intent[1];
		waitFor(() -> {
			a.findViewById(R.id.ivMainActiAd).performClick();
			return (ad[0] = started(a)) != null;
		});
		adWebActivity w = launch(adWebActivity.class, ad[0]);
		assertEquals("免费量房", AccountMessageTest.text(w, R.id.tvTitle));
		WebView v = (WebView) ((android.view.ViewGroup) w.findViewById(R.id.llWebPage)).getChildAt(0);
		assertEquals(server.baseUrl() + "/ad/5", shadowOf(v).getLastLoadedUrl());
		w.findViewById(R.id.tvShow).performClick();
		assertEquals("免费量房", OnekeyShare.getLastShown().get("title"));
		assertEquals(server.baseUrl() + "/ad/5", OnekeyShare.getLastShown().get("url"));
	}

	@Test
	public void applyForMeasuringFromAssistantList() {
		AssistantListActiActivity l = launch(AssistantListActiActivity.class, new Intent());
		ListView list = (ListView) l.findViewById(R.id.fragment_home_news_recommend_lv);
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 2);
		rows.getView(1, null, list).performClick();
		Intent apply = next(l);
		assertEquals("2", apply.getStringExtra("assistid"));
		ApplyMeasureRoomActiActivity a = launch(ApplyMeasureRoomActiActivity.class, apply);
		AccountLoginTest.text(a, R.id.acti_amrl_name_edit, "赵六");
		AccountLoginTest.text(a, R.id.acti_amrl_phone_edit, "13500000010");
		assertNull(click(a, R.id.top_submit));
		assertEquals(a.getString(R.string.string075), toast());
		AccountLoginTest.text(a, R.id.acti_amrl_address_edit, "幸福路1号");
		a.findViewById(R.id.top_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.string121), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		JsonObject stored = JsonParser.parseString(server.rows("applies")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("赵六", stored.get("name").getAsString());
		assertEquals("2", stored.get("assistant_id").getAsString());
		shadowOf(l).receiveResult(apply, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertTrue(l.isFinishing());
	}

	@Test
	public void shareDesignersWorkAndClose() {
		ShareSingleActivity s = launch(ShareSingleActivity.class, new Intent().putExtra("url", "http://x/w/1").putExtra("content", "北欧小屋")
				.putExtra("pic", "http://x/p.png").putExtra("actor", "陈设计").putExtra("company", "好家装饰").putExtra("mobile", "139"));
		OnekeyShare o = OnekeyShare.getLastShown();
		assertEquals("北欧小屋", o.get("title"));
		assertEquals("http://x/w/1", o.get("url"));
		assertEquals("设计师:陈设计\n装修公司:好家装饰\n电话:139", o.get("text"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void netChangeReceiverRunsItsCheck() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).stream()
				.anyMatch(r -> r instanceof NetChangeReceiver));
		ShadowToast.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(toast());
	}
}
