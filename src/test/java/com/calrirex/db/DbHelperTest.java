package com.calrirex.db;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

	@Test
	public void diaryCardsComeBackInTimeOrderWithoutDeletedAndOthersCards() throws Exception {
		Diary diary = new Diary("新家", "1", "两室", "1", "现代", "1", "5万", "小区", "1", "80平", "me", 7);
		db.update_diarys(diary);
		int id = db.getDiary("新家", "me").getId();
		db.update_card(new Card(null, null, null, 300, "第三天", 1, id));
		db.update_card(new Card("/sdcard/a/photo.jpg", "/sdcard/a/photo.jpg", null, 100, null, 0, id));
		db.update_card(new Card(null, null, null, 200, "第二天", 1, id));
		Card deleted = new Card(null, null, null, 150, "删掉的", 1, id);
		deleted.setState(2);
		db.update_card_assign(deleted);
		Card others = new Card(null, null, null, 250, "别人的", 1, id);
		others.setOwner(1);
		db.update_card(others);
		db.update_card(new Card(null, null, null, 50, "另一本", 1, id + 1));

		ArrayList<Card> cards = db.getCards(id);
		assertEquals(3, cards.size());
		assertEquals(100, cards.get(0).getCreateTime());
		assertEquals("photo", cards.get(0).getTitle());
		assertEquals("第二天", cards.get(1).getText());
		assertEquals("第三天", cards.get(2).getText());
	}

	@Test
	public void configRowsAreReadBackByKeyAndReplaced() throws Exception {
		db.update_config(new ConfigData("getCity", "{\"1\":\"北京\"}"));
		db.update_config(new ConfigData("getStyle", "{\"1\":\"现代\"}"));
		db.update_config(new ConfigData("getCity", "{\"1\":\"上海\"}"));
		HashMap<String, String> byKey = new HashMap<String, String>();
		for (ConfigData data : db.getConfigData())
			byKey.put(data.getKey(), data.getValue());
		assertEquals(2, byKey.size());
		assertEquals("{\"1\":\"上海\"}", byKey.get("getCity"));
		assertEquals("{\"1\":\"现代\"}", byKey.get("getStyle"));
	}

	@Test
	public void aFailedWriteEndsItsTransaction() throws Exception {
		try {
			db.update_config(new ConfigData(null, "{}"));
			fail();
		} catch (SQLException e) {
			assertFalse(db.getWritableDatabase().inTransaction());
		}
	}

	@Test
	public void cardsAndDiariesNotYetOnTheServerAreEachTheirOwn() {
		Card a = new Card("/sdcard/a.b/photo", "/sdcard/a.b/photo", null, 100, null, 0, 1);
		Card b = new Card(null, null, null, 200, "第二天", 1, 1);
		assertEquals("photo", a.getTitle());
		assertEquals(a, a);
		assertNotEquals(a, b);
		assertNotEquals(a, "photo");
		b.setIid(5);
		Card server = new Card();
		server.setIid(5);
		assertEquals(server, b);
		assertEquals(server.hashCode(), b.hashCode());
		Diary d = new Diary("新家", "1", "两室", "1", "现代", "1", "5万", "小区", "1", "80平", "me", 7);
		Diary e = new Diary("旧家", "1", "两室", "1", "现代", "1", "5万", "小区", "1", "80平", "me", 7);
		assertEquals(d, d);
		assertNotEquals(d, e);
	}
}
