package backend;

import static backend.BackendServer.esc;
import static backend.Store.MISSING;
import static backend.Store.arr;
import static backend.Store.list;
import static backend.Store.n;
import static backend.Store.need;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.s;
import static backend.Store.uid;

import backend.BackendServer.Api;
import backend.BackendServer.Call;
import backend.Store.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Designers' album pages (published from templates), templates, music and the page view. */
final class DesignApi {

	static void register(Map<String, Api> m) {
		m.put("design/template/allPageList", c -> obj("pagesList", pages(c, x -> true)));
		m.put("design/template/myPageList", c -> obj("pagesList", pages(c, x -> uid(x) == c.uid())));
		m.put("design/template/getUserInfo", c -> {
			JsonObject u = c.st.users.need(n(c.q, "uid"), "设计师"), a = u.getAsJsonObject("auerbach");
			JsonObject d = obj("uid", s(u, "uid"), "nickname", Store.showname(u), "avatar", s(u, "avatar"),
					"mobile", s(a, "tel").isEmpty() ? s(u, "username") : s(a, "tel"), "company", s(a, "company"),
					"city", c.st.label("show/user/getCity", "city", s(a, "city")),
					"actor", c.st.label("show/user/getActor", "actor", s(u, "actor")));
			return obj("userInfo", d, "pagesList", pages(c, x -> uid(x) == uid(u)));
		});
		m.put("design/template/getTemplateInfo", c -> {
			return obj("config", template(c.st, s(c.q, "template_id")).get("config").deepCopy());
		});
		m.put("design/template/getAllTemplates", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : c.st.data.getAsJsonArray("templates"))
				if (!s(e.getAsJsonObject(), "template_id").equals("0"))
					l.add(Store.take(obj(), e.getAsJsonObject(), "template_id", "template_name", "template_image"));
			return obj("templates", arr(l));
		});
		m.put("design/template/getMusicList", c -> {
			return obj("music_config", c.st.data.get("music").deepCopy());
		});
		m.put("design/template/templateUploadImg", c -> {
			return obj("url", c.st.saveHex(need(c.q, "content", "图片")));
		});
		m.put("design/template/templateFinished", c -> {
			JsonArray result = list(c.q, "result");
			if (result.size() == 0 || !result.get(0).isJsonObject())
				throw new Fail(Store.BAD, "相册不能为空");
			JsonObject p = s(c.q, "page_id").isEmpty()
					? c.st.pages.add(obj("uid", c.uid(), "add_time", now(), "like_count", 0, "view_count", 0))
					: QnaApi.own(c, c.st.pages.need(n(c.q, "page_id"), "相册"));
			JsonObject first = result.get(0).getAsJsonObject();
			String desc = "";
			for (JsonElement e : result)
				if (desc.isEmpty() && e.isJsonObject())
					desc = s(e.getAsJsonObject(), "txt1Txt");
			p.add("page_config", result.deepCopy());
			p.addProperty("page_music", s(c.q, "page_music"));
			p.addProperty("page_title", s(first, "txtTxt").isEmpty() ? s(first, "txt1Txt") : s(first, "txtTxt"));
			p.addProperty("page_thumb", s(first, "bgImgUrl"));
			p.addProperty("page_house_mode", s(first, "houseTxt"));
			p.addProperty("page_house_area", s(first, "areaTxt"));
			p.addProperty("page_description", desc);
			return obj("page_id", s(p, "page_id"));
		});
		m.put("design/template/getPageInfo", c -> {
			JsonObject p = c.st.pages.need(n(c.q, "page_id"), "相册");
			return obj("info", obj("page_id", s(p, "page_id"), "page_music", s(p, "page_music"), "page_config", p.get("page_config").deepCopy()));
		});
		m.put("design/template/deleteMyPage", c -> {
			c.st.pages.rows.remove(n(QnaApi.own(c, c.st.pages.need(n(c.q, "page_id"), "相册")), "page_id"));
			return obj();
		});
	}

	private static JsonObject template(Store st, String id) {
		for (JsonElement e : st.data.getAsJsonArray("templates"))
			if (s(e.getAsJsonObject(), "template_id").equals(id))
				return e.getAsJsonObject();
		throw new Fail(MISSING, "模板不存在");
	}

	/** Album pages as the list screens read them (every field as text), newest first. */
	private static JsonArray pages(Call c, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : c.st.pages.where(p)) {
			JsonObject u = c.st.users.get(uid(x)), a = u.getAsJsonObject("auerbach"), o = new JsonObject();
			for (String k : new String[] { "page_id", "uid", "page_title", "page_thumb", "page_description", "add_time", "page_house_mode",
					"page_house_area", "page_music", "like_count", "view_count" })
				o.addProperty(k, s(x, k));
			o.addProperty("nickname", Store.showname(u));
			o.addProperty("avatar", s(u, "avatar"));
			o.addProperty("company", s(a, "company"));
			o.addProperty("mobile", s(a, "tel").isEmpty() ? s(u, "username") : s(a, "tel"));
			l.add(0, o);
		}
		return arr(page(l, c.q));
	}

	/** The published page: one section per album page, its background, texts and the music. */
	static String pageHtml(Store st, int id) {
		JsonObject p = st.pages.get(id);
		if (p == null)
			return null;
		p.addProperty("view_count", n(p, "view_count") + 1);
		StringBuilder b = new StringBuilder();
		for (JsonElement e : p.getAsJsonArray("page_config")) {
			JsonObject c = e.getAsJsonObject();
			b.append("<section style=\"background:url('").append(esc(s(c, "bgImgUrl"))).append("') center/cover;min-height:80vh\">");
			for (String k : new String[] { "txtTxt", "houseTxt", "areaTxt", "txt1Txt", "txt2Txt", "txt3Txt" })
				if (!s(c, k).isEmpty())
					b.append("<p>").append(esc(s(c, k))).append("</p>");
			b.append("</section>");
		}
		for (JsonElement e : st.data.getAsJsonArray("music"))
			if (s(e.getAsJsonObject(), "code").equals(s(p, "page_music")))
				b.append("<audio src=\"").append(esc(s(e.getAsJsonObject(), "music_url"))).append("\" autoplay loop></audio>");
		return BackendServer.page(s(p, "page_title"), b.toString());
	}
}
