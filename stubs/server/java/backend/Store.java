package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * In-memory state of the backend stand-in: tables of JSON rows, tokens, issued SMS codes, uploaded
 * files and the reference data set (resources/backend/data.json), plus the JSON helpers the
 * method groups share.
 */
final class Store {

	/** A non-zero retcode with its message. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final String BAD = "1001", MISSING = "1002", FORBIDDEN = "1003";

	/** Rows keyed by a generated id stored under {@code key}, in insertion order. */
	static final class Table {
		final String key;
		final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
		int next = 1;

		Table(String key) {
			this.key = key;
		}

		JsonObject add(JsonObject row) {
			row.addProperty(key, next);
			rows.put(next++, row);
			return row;
		}

		JsonObject get(int id) {
			return rows.get(id);
		}

		JsonObject need(int id, String what) {
			JsonObject r = rows.get(id);
			if (r == null)
				throw new Fail(MISSING, what + "不存在");
			return r;
		}

		List<JsonObject> where(Predicate<JsonObject> p) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject r : rows.values())
				if (p.test(r))
					l.add(r);
			return l;
		}

		JsonObject first(Predicate<JsonObject> p) {
			for (JsonObject r : rows.values())
				if (p.test(r))
					return r;
			return null;
		}

		void removeIf(Predicate<JsonObject> p) {
			rows.values().removeIf(p);
		}
	}

	final Table users = new Table("uid"), diaries = new Table("pid"), cards = new Table("iid"), comments = new Table("cid"),
			likes = new Table("id"), collects = new Table("id"), follows = new Table("followId"), messages = new Table("msgid"),
			members = new Table("mid"), keys = new Table("id"), applies = new Table("id"), questions = new Table("qid"),
			answers = new Table("aid"), answerLikes = new Table("id"), pics = new Table("iid"), notes = new Table("nid"),
			listings = new Table("listing_id"), pages = new Table("page_id");
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final JsonObject data;
	final String base;
	final Map<String, Integer> visits = new HashMap<>();

	Store(String base) {
		this.base = base;
		try (InputStream in = resource("data.json")) {
			data = expand(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static InputStream resource(String name) {
		return Store.class.getResourceAsStream("/backend/" + name);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** Data-set strings starting with "@/" name a path on this server. */
	private JsonElement expand(JsonElement e) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
				m.setValue(expand(m.getValue()));
		else if (e.isJsonArray())
			for (int i = 0; i < e.getAsJsonArray().size(); i++)
				e.getAsJsonArray().set(i, expand(e.getAsJsonArray().get(i)));
		else if (e.isJsonPrimitive() && e.getAsString().startsWith("@/"))
			return new JsonPrimitive(base + e.getAsString().substring(1));
		return e;
	}

	// ---- JSON helpers

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull())
			return "";
		if (!e.isJsonPrimitive())
			return e.toString();
		JsonPrimitive p = e.getAsJsonPrimitive();
		return p.isNumber() ? p.getAsBigDecimal().stripTrailingZeros().toPlainString() : p.getAsString();
	}

	static int n(JsonObject o, String k) {
		return num(s(o, k));
	}

	static int num(String v) {
		try {
			return (int) Double.parseDouble(v);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		if (v instanceof JsonElement)
			o.add(k, (JsonElement) v);
		else if (v instanceof Number)
			o.addProperty(k, (Number) v);
		else if (v != null)
			o.addProperty(k, v.toString());
	}

	/** Copies the named fields of a request (as text) that are present into row. */
	static JsonObject take(JsonObject row, JsonObject q, String... ks) {
		for (String k : ks)
			if (q.has(k) && !q.get(k).isJsonNull())
				row.addProperty(k, s(q, k));
		return row;
	}

	static JsonArray list(JsonObject q, String k) {
		JsonElement e = q.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonArray arr(Collection<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	/** One page of list as the app pages: count per page (0 or absent: all) and page from 1. */
	static <T> List<T> page(List<T> list, JsonObject q) {
		int count = n(q, "count"), page = Math.max(1, n(q, "page"));
		if (count <= 0)
			return list;
		int from = Math.min(list.size(), (page - 1) * count);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String need(JsonObject q, String k, String label) {
		String v = s(q, k).trim();
		if (v.isEmpty())
			throw new Fail(BAD, label + "不能为空");
		return v;
	}

	// ---- users

	JsonObject newUser(String username, String password, String nickname) {
		JsonObject u = users.add(obj("username", username, "password", password, "nickname", nickname, "avatar", "", "actor", 0,
				"auerbach", obj("city", "", "company", "", "name", "", "remark", "", "tel", ""), "createTime", now()));
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, n(u, "uid"));
		u.addProperty("token", t);
		return u;
	}

	JsonObject byToken(String token) {
		Integer uid = token == null ? null : tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	static int uid(JsonObject row) {
		return n(row, "uid");
	}

	static String showname(JsonObject u) {
		return u == null ? "" : s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname");
	}

	String label(String list, String field, String key) {
		return s(data.getAsJsonObject("lists").getAsJsonObject(list).getAsJsonObject(field), key);
	}

	boolean follows(JsonObject viewer, int uid) {
		return viewer != null && follows.first(f -> uid(f) == uid(viewer) && n(f, "tuid") == uid) != null;
	}

	int unread(int uid) {
		return messages.where(m -> n(m, "tuid") == uid && n(m, "status") == 0).size();
	}

	/** UserInfo as the app reads it; the token and counters only for the user themself. */
	JsonObject userInfo(JsonObject u, JsonObject viewer) {
		int uid = uid(u);
		JsonObject a = u.getAsJsonObject("auerbach").deepCopy();
		put(a, "actor", n(u, "actor"));
		put(a, "uid", uid);
		JsonObject o = obj("uid", uid, "showname", showname(u), "nickname", s(u, "nickname"), "mobile", s(u, "username"),
				"udid", s(u, "username"), "avatar", s(u, "avatar"), "fullAvatar", s(u, "avatar"), "actor", n(u, "actor"), "city", s(a, "city"),
				"company", s(a, "company"), "tel", s(a, "tel"), "name", s(a, "name"), "remark", s(a, "remark"), "auerbach", a,
				"platform", s(u, "platform"), "sex", s(u, "sex"), "address", s(u, "address"),
				"isFollow", follows(viewer, uid) ? 1 : 0,
				"post", diaries.where(d -> uid(d) == uid).size(), "follow", follows.where(f -> uid(f) == uid).size(),
				"collect", collects.where(c -> uid(c) == uid).size(),
				"join", members.where(m -> n(m, "tuid") == uid && n(m, "groupId") != 1 && n(m, "status") == 1).size());
		if (viewer != null && uid(viewer) == uid) {
			put(o, "token", s(u, "token"));
			put(o, "message", unread(uid));
		}
		return o;
	}

	/** A message for user {@code to} about something {@code from} did, unless they are the same. */
	void notify(int to, JsonObject from, String type, int typeId, int pid, String content) {
		if (to != uid(from) && users.get(to) != null)
			messages.add(obj("tuid", to, "fuid", uid(from), "type", type, "typeId", typeId, "pid", pid, "content", content,
					"createTime", now(), "status", 0));
	}

	// ---- files

	/** Stores a picture sent as hex and answers its URL on this server. */
	String saveHex(String hex) {
		if (hex.length() < 2 || hex.length() % 2 != 0)
			throw new Fail(BAD, "图片数据不正确");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new Fail(BAD, "图片数据不正确");
			b[i] = (byte) (hi << 4 | lo);
		}
		String name = (files.size() + 1) + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(name, b);
		return base + "/files/" + name;
	}

	static String path(String url) {
		int i = url.indexOf("/files/");
		return i < 0 ? url : url.substring(i);
	}
}
