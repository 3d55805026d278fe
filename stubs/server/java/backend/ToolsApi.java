package backend;

import static backend.Store.arr;
import static backend.Store.list;
import static backend.Store.n;
import static backend.Store.need;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.put;
import static backend.Store.s;
import static backend.Store.take;

import backend.BackendServer.Api;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tally notes, a diary's shopping list, purchase places and item types. */
final class ToolsApi {
	private static final String[] NOTE = { "pid", "money", "typeId", "createTime", "description" },
			LISTING = { "title", "price", "num", "brand", "spec", "place_id", "type_id", "remark" };

	static void register(Map<String, Api> m) {
		m.put("decorate/note/create", c -> {
			need(c.q, "money", "金额");
			need(c.q, "typeId", "类型");
			JsonObject note = c.st.notes.add(take(obj("uid", c.uid(), "description", s(c.q, "desc")), c.q, NOTE));
			QnaApi.addPics(c, "nid", n(note, "nid"), list(c.q, "images"));
			return obj("nid", n(note, "nid"));
		});
		m.put("decorate/note/update", c -> {
			take(QnaApi.own(c, c.st.notes.need(n(c.q, "nid"), "记账")), c.q, NOTE);
			return obj();
		});
		m.put("decorate/note/addImage", c -> QnaApi.addPic(c, "nid", n(QnaApi.own(c, c.st.notes.need(n(c.q, "nid"), "记账")), "nid"), c.q));
		m.put("decorate/note/delImage", QnaApi::delPic);

		m.put("decorate/postlisting/create", c -> {
			int pid = n(DiaryApi.editable(c, n(c.q, "pid")), "pid");
			need(c.q, "title", "名称");
			need(c.q, "price", "单价");
			return obj("listing_id", n(c.st.listings.add(take(obj("pid", pid, "uid", c.uid()), c.q, LISTING)), "listing_id"));
		});
		m.put("decorate/postlisting/update", c -> {
			JsonObject l = c.st.listings.need(n(c.q, "listing_id"), "清单项");
			DiaryApi.editable(c, n(l, "pid"));
			need(c.q, "title", "名称");
			need(c.q, "price", "单价");
			take(l, c.q, LISTING);
			return obj();
		});
		m.put("decorate/postlisting/delete", c -> {
			JsonObject l = c.st.listings.need(n(c.q, "listing_id"), "清单项");
			DiaryApi.editable(c, n(l, "pid"));
			c.st.listings.rows.remove(n(l, "listing_id"));
			return obj();
		});
		m.put("decorate/postlisting/postlisting", c -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject l : page(c.st.listings.where(x -> n(x, "pid") == n(c.q, "pid")), c.q)) {
				JsonObject o = new JsonObject();
				l.entrySet().forEach(e -> put(o, e.getKey(), s(l, e.getKey())));
				put(o, "type1_name", "1".equals(s(l, "type_id")) ? "软装" : "硬装");
				out.add(o);
			}
			return obj("postListings", arr(out));
		});
		m.put("decorate/postlisting/count", c -> {
			BigDecimal sum = BigDecimal.ZERO;
			List<JsonObject> ls = c.st.listings.where(x -> n(x, "pid") == n(c.q, "pid"));
			for (JsonObject l : ls)
				sum = sum.add(number(s(l, "price")).multiply(s(l, "num").isEmpty() ? BigDecimal.ONE : number(s(l, "num"))));
			return obj("price", sum.stripTrailingZeros().toPlainString(), "count", Integer.toString(ls.size()));
		});
		m.put("decorate/postlisting/place", c -> obj("place", c.st.data.get("places").deepCopy()));
		m.put("decorate/postlisting/type", c -> obj("type", c.st.data.get("types").deepCopy()));
	}

	private static BigDecimal number(String v) {
		try {
			return new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
