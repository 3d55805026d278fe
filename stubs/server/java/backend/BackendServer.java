package backend;

import static backend.Store.n;
import static backend.Store.obj;
import static backend.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on a loopback port that
 * answers what the app sends (../shared/SERVER.md) from in-memory state and a small data set.
 * POST .../index.php takes the single, batch ("r"), setParam2 and flat forms, url-encoded or
 * multipart; GET serves stored pictures, data-set files, the assets.example /api lists, album
 * pages and the few web pages the app links to. Methods live in the *Api classes by area.
 */
public final class BackendServer {

	/** One backend method: reads c.q (the request data) and answers the reply's fields. */
	interface Api {
		JsonObject run(Call c);
	}

	/** A method call: the request data and the user its token names (null without a valid token). */
	static final class Call {
		final Store st;
		final JsonObject q;
		final JsonObject user;

		Call(Store st, JsonObject q, JsonObject user) {
			this.st = st;
			this.q = q;
			this.user = user;
		}

		JsonObject me() {
			if (user == null)
				throw new Store.Fail("8", "登录已失效，请重新登录");
			return user;
		}

		int uid() {
			return Store.uid(me());
		}
	}

	private static final Map<String, Api> METHODS = new HashMap<>();
	/** Methods answered without a login besides show/*, user/login/*, user/register/* and index/*. */
	private static final Set<String> OPEN = Set.of("decorate/apply/index", "decorate/assistant/assistant", "decorate/postlisting/place",
			"decorate/postlisting/type", "decorate/postlisting/postlisting", "decorate/postlisting/count", "design/template/allPageList",
			"design/template/getUserInfo");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	static {
		AccountApi.register(METHODS);
		DiaryApi.register(METHODS);
		QnaApi.register(METHODS);
		ToolsApi.register(METHODS);
		DesignApi.register(METHODS);
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store st;

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		st = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts a fresh backend on a free loopback port. */
	public static BackendServer start() {
		try {
			BackendServer b = new BackendServer();
			b.http.start();
			return b;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "http://127.0.0.1:PORT" */
	public String baseUrl() {
		return st.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The SMS code last issued for this phone (no SMS can be sent here), or null. */
	public String smsCode(String phone) {
		synchronized (st) {
			return st.codes.get(phone);
		}
	}

	/** Creates an account as registering would and answers its token. */
	public String addUser(String username, String password) {
		synchronized (st) {
			return s(st.newUser(username, password, ""), "token");
		}
	}

	/** The uid of the user a token names, or 0. */
	public int uidOf(String token) {
		synchronized (st) {
			JsonObject u = st.byToken(token);
			return u == null ? 0 : Store.uid(u);
		}
	}

	/** Calls a method as the app would (reqdata as JSON text) and answers the reply, for a test's set-up. */
	public String call(String token, String method, String reqdata) {
		synchronized (st) {
			return call(method, parse(reqdata), st.byToken(token)).toString();
		}
	}

	/** Marks a diary finished (status 2): nothing in the app does, and the finished list shows them. */
	public void finishDiary(int pid) {
		synchronized (st) {
			st.diaries.need(pid, "日记").addProperty("status", 2);
		}
	}

	/** A table's stored rows as JSON text (Store field name, e.g. "notes", "pics"), for a test to check what the app sent. */
	public String rows(String table) {
		synchronized (st) {
			try {
				return Store.arr(((Store.Table) Store.class.getDeclaredField(table).get(st)).rows.values()).toString();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(table, e);
			}
		}
	}

	/** Sets the version show/app/getVersion answers. */
	public void setAppVersion(String version) {
		synchronized (st) {
			st.data.getAsJsonObject("version").addProperty("version", version);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = urlForm(ex.getRequestURI().getRawQuery());
			synchronized (st) {
				if ("POST".equals(ex.getRequestMethod()))
					send(ex, 200, "application/json; charset=utf-8", post(form(ex, body)).getBytes(StandardCharsets.UTF_8));
				else
					get(ex, path, query);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String post(Map<String, String> f) {
		JsonObject user = st.byToken(f.get("token"));
		if (f.containsKey("r")) {
			JsonArray out = new JsonArray();
			for (JsonElement e : JsonParser.parseString(f.get("r")).getAsJsonArray()) {
				JsonObject m = e.getAsJsonObject();
				JsonObject r = call(s(m, "method"), m.get("reqdata"), user);
				r.addProperty("id", n(m, "id"));
				out.add(r);
			}
			return out.toString();
		}
		JsonElement q = f.containsKey("reqdata") ? parse(f.get("reqdata")) : obj();
		if (!f.containsKey("reqdata"))
			f.forEach((k, v) -> q.getAsJsonObject().addProperty(k, v));
		return call(f.get("method"), q, user).toString();
	}

	private static JsonElement parse(String s) {
		try {
			return JsonParser.parseString(s);
		} catch (RuntimeException e) {
			return obj();
		}
	}

	private JsonObject call(String method, JsonElement reqdata, JsonObject user) {
		if (reqdata != null && reqdata.isJsonPrimitive())
			reqdata = parse(reqdata.getAsString());
		JsonObject q = reqdata != null && reqdata.isJsonObject() ? reqdata.getAsJsonObject() : obj();
		Api api = METHODS.get(method);
		try {
			if (api == null)
				throw new Store.Fail("1005", "未知接口：" + method);
			Call c = new Call(st, q, user);
			if (!OPEN.contains(method) && !method.matches("(show|user/login|user/register|index)/.*"))
				c.me();
			JsonObject r = obj("retcode", "0", "msg", "ok");
			api.run(c).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
			return r;
		} catch (Store.Fail e) {
			return obj("retcode", e.code, "msg", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return obj("retcode", "500", "msg", String.valueOf(e));
		}
	}

	private void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/files/") && st.files.containsKey(name)) {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", st.files.get(name));
		} else if (path.startsWith("/static/") && !name.isEmpty() && Store.resource(name) != null) {
			try (InputStream in = Store.resource(name)) {
				send(ex, 200, name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
						Store.read(in));
			}
		} else if (path.equals("/api/getCategorysList")) {
			json(ex, obj("status", "0", "message", "ok", "categorys", st.data.get("categorys")));
		} else if (path.equals("/api/getBrandList")) {
			JsonArray a = new JsonArray();
			for (JsonElement b : st.data.getAsJsonArray("brands"))
				if (s(b.getAsJsonObject(), "catid").equals(q.getOrDefault("catid", "")))
					a.add(b);
			json(ex, obj("status", "0", "message", "ok", "brands", a));
		} else if (path.endsWith("/index.php") && "design/dpage/view".equals(q.get("method"))) {
			html(ex, DesignApi.pageHtml(st, Store.num(q.get("page_id"))));
		} else if (path.endsWith("/index.php") && "decorate/member/join".equals(q.get("method"))) {
			html(ex, AccountApi.joinHtml(st, q.get("key")));
		} else if (path.startsWith("/ad/")) {
			JsonArray kv = st.data.getAsJsonArray("kv");
			int i = Store.num(name) - 1;
			JsonObject ad = i >= 0 && i < kv.size() ? kv.get(i).getAsJsonObject() : null;
			html(ex, ad == null ? null : page(s(ad, "name"), "<img src=\"" + esc(s(ad, "image")) + "\" width=\"100%\">"));
		} else if (path.equals("/about.html")) {
			html(ex, page("关于我们", "<p>装修日记：记录装修的每一天，分享经验，解答疑问。</p>"));
		} else if (path.equals("/zjch5/brand.html")) {
			StringBuilder b = new StringBuilder("<ul>");
			for (JsonElement e : st.data.getAsJsonArray("brands"))
				if (s(e.getAsJsonObject(), "catid").equals(q.getOrDefault("catid", "")))
					b.append("<li>").append(esc(s(e.getAsJsonObject(), "title"))).append("</li>");
			html(ex, page("品牌", b.append("</ul>").toString()));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String html) throws IOException {
		if (html == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	// ---- forms

	private static Map<String, String> form(HttpExchange ex, byte[] body) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (!type.startsWith("multipart/") || at < 0)
			return urlForm(new String(body, StandardCharsets.UTF_8));
		Map<String, String> f = new LinkedHashMap<>();
		String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			String v = part.substring(h + 4);
			if (v.endsWith("\r\n"))
				v = v.substring(0, v.length() - 2);
			f.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return f;
	}

	private static Map<String, String> urlForm(String s) {
		Map<String, String> f = new LinkedHashMap<>();
		if (s != null)
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return f;
	}
}
