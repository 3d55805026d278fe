package backend;

import static backend.Store.FORBIDDEN;
import static backend.Store.arr;
import static backend.Store.n;
import static backend.Store.need;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.put;
import static backend.Store.s;
import static backend.Store.take;
import static backend.Store.uid;

import backend.BackendServer.Api;
import backend.BackendServer.Call;
import backend.Store.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Diaries, their cards (pictures and texts), likes, comments, collections, search, topics and sync. */
final class DiaryApi {

	static void register(Map<String, Api> m) {
		m.put("show/decorate/postListByType", c -> {
			String type = s(c.q, "type");
			return obj("postList", diaries(c, shown(c.st, d -> !type.matches("[12]") || s(d, "status").equals(type))));
		});
		m.put("show/decorate/search", c -> obj("postList", diaries(c, shown(c.st, d -> {
			for (String k : new String[] { "apartment", "style", "acreage", "budget" })
				if (!s(c.q, k).matches("0?") && !s(c.q, k).equals(s(d, k)))
					return false;
			return true;
		}))));
		m.put("decorate/post/postList", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject mb : c.st.members.where(x -> n(x, "tuid") == c.uid() && n(x, "status") == 1))
				l.add(c.st.diaries.get(n(mb, "pid")));
			l.sort(Comparator.comparing((JsonObject d) -> s(d, "updateTime")).reversed());
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject d : page(l, c.q)) {
				JsonObject o = diaryJson(c.st, d, c.user, false), mb = c.st.members.first(x -> n(x, "pid") == n(d, "pid") && n(x, "tuid") == c.uid());
				take(o, mb, "mid", "fuid", "tuid", "groupId", "name", "remark");
				out.add(o);
			}
			return obj("postList", arr(out));
		});
		m.put("user/manager/getCollectList", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject col : c.st.collects.where(x -> uid(x) == c.uid())) {
				JsonObject d = c.st.diaries.get(n(col, "pid"));
				if (cover(c.st, n(d, "pid")) != null)
					l.add(0, diaryJson(c.st, d, c.user, false));
			}
			return obj("collectList", arr(l));
		});
		m.put("show/decorate/getPostInfo", c -> {
			JsonObject d = c.st.diaries.need(n(c.q, "pid"), "日记");
			if (c.user == null || c.st.members.first(x -> n(x, "pid") == n(d, "pid") && n(x, "tuid") == uid(c.user)) == null)
				d.addProperty("view", n(d, "view") + 1);
			return obj("postInfo", diaryJson(c.st, d, c.user, true), "stime", Long.toString(now()));
		});
		m.put("decorate/post/create", c -> {
			long t = now();
			JsonObject d = c.st.diaries.add(take(obj("uid", c.uid(), "title", need(c.q, "title", "标题"), "createTime", Long.toString(t),
					"updateTime", Long.toString(t), "status", 1, "view", 0, "changes", obj()), c.q, "style", "budget", "acreage", "apartment",
					"community"));
			c.st.members.add(obj("pid", n(d, "pid"), "fuid", c.uid(), "tuid", c.uid(), "groupId", 1,
					"name", c.st.label("show/decorate/getMemberActor", "actor", "1"), "remark", "", "status", 1));
			return obj("pid", n(d, "pid"), "stime", Long.toString(t));
		});
		m.put("decorate/post/delete", c -> {
			JsonObject d = c.st.diaries.need(n(c.q, "pid"), "日记");
			if (uid(d) != c.uid())
				throw new Fail(FORBIDDEN, "只有创建者可以删除日记");
			int pid = n(d, "pid");
			for (JsonObject card : c.st.cards.where(x -> n(x, "pid") == pid))
				removeCard(c.st, card);
			c.st.diaries.rows.remove(pid);
			c.st.members.removeIf(x -> n(x, "pid") == pid);
			c.st.collects.removeIf(x -> n(x, "pid") == pid);
			c.st.listings.removeIf(x -> n(x, "pid") == pid);
			return obj();
		});
		m.put("decorate/post/collect", c -> {
			JsonObject d = c.st.diaries.need(n(c.q, "pid"), "日记");
			JsonObject col = c.st.collects.first(x -> uid(x) == c.uid() && n(x, "pid") == n(d, "pid"));
			if (col != null) {
				c.st.collects.rows.remove(n(col, "id"));
				return obj("isCollect", 0);
			}
			c.st.collects.add(obj("uid", c.uid(), "pid", n(d, "pid"), "createTime", now()));
			c.st.notify(uid(d), c.me(), "collect", n(d, "pid"), n(d, "pid"), "收藏了你的日记「" + s(d, "title") + "」");
			return obj("isCollect", 1);
		});
		m.put("decorate/image/like", c -> {
			JsonObject card = c.st.cards.need(n(c.q, "iid"), "图片");
			JsonObject like = c.st.likes.first(x -> uid(x) == c.uid() && n(x, "iid") == n(card, "iid"));
			if (like != null)
				c.st.likes.rows.remove(n(like, "id"));
			else {
				c.st.likes.add(obj("uid", c.uid(), "iid", n(card, "iid")));
				c.st.notify(uid(card), c.me(), "like", n(card, "iid"), n(card, "pid"), "赞了你的日记");
			}
			return obj("isLike", like == null ? 1 : 0, "likeCount", Integer.toString(likes(c.st, n(card, "iid"))));
		});
		m.put("show/decorate/getCommentList", c -> {
			int iid = n(c.st.cards.need(n(c.q, "iid"), "图片"), "iid");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject cm : c.st.comments.where(x -> n(x, "iid") == iid)) {
				JsonObject o = cm.deepCopy(), u = c.st.users.get(uid(cm)), r = c.st.comments.get(n(cm, "reply_cid"));
				put(o, "showname", Store.showname(u));
				put(o, "avatar", s(u, "avatar"));
				put(o, "reply_showname", r == null ? "" : Store.showname(c.st.users.get(uid(r))));
				put(o, "reply_avatar", r == null ? "" : s(c.st.users.get(uid(r)), "avatar"));
				l.add(o);
			}
			return obj("commentList", arr(l));
		});
		m.put("decorate/comment/create", c -> {
			JsonObject card = c.st.cards.need(n(c.q, "iid"), "图片");
			JsonObject cm = c.st.comments.add(obj("iid", n(card, "iid"), "pid", n(card, "pid"), "uid", c.uid(),
					"content", need(c.q, "content", "评论"), "reply_cid", n(c.q, "reply_cid"), "createTime", Long.toString(now())));
			c.st.notify(uid(card), c.me(), "comment", n(card, "iid"), n(card, "pid"), "评论了你的日记：" + s(cm, "content"));
			return obj("cid", n(cm, "cid"));
		});
		m.put("decorate/comment/delete", c -> {
			JsonObject cm = c.st.comments.need(n(c.q, "cid"), "评论");
			JsonObject d = c.st.diaries.get(n(cm, "pid"));
			if (uid(cm) != c.uid() && uid(d) != c.uid())
				throw new Fail(FORBIDDEN, "只能删除自己的评论");
			c.st.comments.rows.remove(n(cm, "cid"));
			return obj();
		});
		m.put("decorate/image/create", c -> {
			JsonObject d = editable(c, n(c.q, "pid"));
			JsonObject card = c.st.cards.add(obj("pid", n(d, "pid"), "uid", c.uid(), "url", "", "fullurl", ""));
			setCard(c, d, card);
			return obj("iid", n(card, "iid"), "stime", Long.toString(now()));
		});
		m.put("decorate/image/update", c -> {
			JsonObject card = c.st.cards.need(n(c.q, "iid"), "图片");
			setCard(c, editable(c, n(card, "pid")), card);
			return obj("iid", n(card, "iid"), "stime", Long.toString(now()));
		});
		m.put("decorate/image/delete", c -> {
			JsonObject card = c.st.cards.need(n(c.q, "iid"), "图片");
			touch(editable(c, n(card, "pid")), c.uid());
			removeCard(c.st, card);
			return obj("stime", Long.toString(now()));
		});
		m.put("show/topic/getTopicList", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : c.st.data.getAsJsonArray("topics"))
				l.add(take(obj(), e.getAsJsonObject(), "tid", "title", "cover", "fullcover", "description", "createTime"));
			return obj("topicList", arr(page(l, c.q)));
		});
		m.put("show/topic/getTopicInfo", c -> {
			for (JsonElement e : c.st.data.getAsJsonArray("topics"))
				if (n(e.getAsJsonObject(), "tid") == n(c.q, "tid")) {
					JsonObject t = e.getAsJsonObject().deepCopy();
					for (JsonElement st : t.getAsJsonArray("stages")) {
						put(st.getAsJsonObject(), "tid", n(t, "tid"));
						for (JsonElement node : st.getAsJsonObject().getAsJsonArray("nodes")) {
							put(node.getAsJsonObject(), "tid", n(t, "tid"));
							put(node.getAsJsonObject(), "sid", n(st.getAsJsonObject(), "sid"));
						}
					}
					return obj("topicInfo", t);
				}
			throw new Fail(Store.MISSING, "话题不存在");
		});
	}

	/** The diary if the caller owns it or is one of its members. */
	static JsonObject editable(Call c, int pid) {
		JsonObject d = c.st.diaries.need(pid, "日记");
		if (c.st.members.first(x -> n(x, "pid") == pid && n(x, "tuid") == c.uid() && n(x, "status") == 1) == null)
			throw new Fail(FORBIDDEN, "你不是这本日记的成员");
		return d;
	}

	/** Records a change by uid; each user's view of updateTime leaves out their own changes. */
	static void touch(JsonObject d, int uid) {
		String t = Long.toString(now());
		d.addProperty("updateTime", t);
		d.getAsJsonObject("changes").addProperty(Integer.toString(uid), t);
	}

	private static void setCard(Call c, JsonObject d, JsonObject card) {
		take(card, c.q, "description", "text", "title");
		for (String k : new String[] { "index", "isText", "isCover" })
			if (c.q.has(k))
				card.addProperty(k, n(c.q, k));
		long t = (long) Double.parseDouble(s(c.q, "createTime").matches("[0-9.E]+") ? s(c.q, "createTime") : "0");
		card.addProperty("createTime", t > 0 ? t : n(card, "createTime") > 0 ? n(card, "createTime") : now());
		card.addProperty("updateTime", now());
		if (!s(c.q, "content").isEmpty()) {
			card.addProperty("fullurl", c.st.saveHex(s(c.q, "content")));
			card.addProperty("url", Store.path(s(card, "fullurl")));
		}
		if (n(card, "isCover") == 1)
			for (JsonObject o : c.st.cards.where(x -> n(x, "pid") == n(d, "pid") && x != card))
				o.addProperty("isCover", 0);
		touch(d, c.uid());
	}

	private static void removeCard(Store st, JsonObject card) {
		int iid = n(card, "iid");
		st.cards.rows.remove(iid);
		st.comments.removeIf(x -> n(x, "iid") == iid);
		st.likes.removeIf(x -> n(x, "iid") == iid);
	}

	static List<JsonObject> cards(Store st, int pid) {
		List<JsonObject> l = st.cards.where(x -> n(x, "pid") == pid);
		l.sort(Comparator.comparingLong((JsonObject x) -> Long.parseLong(s(x, "createTime"))).thenComparingInt(x -> n(x, "index")));
		return l;
	}

	/** The card marked as cover, else the first picture; null for a diary without pictures. */
	static JsonObject cover(Store st, int pid) {
		JsonObject first = null;
		for (JsonObject x : cards(st, pid))
			if (n(x, "isText") == 0 && !s(x, "fullurl").isEmpty()) {
				if (n(x, "isCover") == 1)
					return x;
				if (first == null)
					first = x;
			}
		return first;
	}

	/** Diaries for public lists: those with a picture to show, latest change first. */
	static List<JsonObject> shown(Store st, Predicate<JsonObject> p) {
		List<JsonObject> l = st.diaries.where(d -> p.test(d) && cover(st, n(d, "pid")) != null);
		l.sort(Comparator.comparing((JsonObject d) -> s(d, "updateTime")).reversed());
		return l;
	}

	private static com.google.gson.JsonArray diaries(Call c, List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject d : page(l, c.q))
			out.add(diaryJson(c.st, d, c.user, false));
		return arr(out);
	}

	private static int likes(Store st, int iid) {
		return st.likes.where(x -> n(x, "iid") == iid).size();
	}

	static JsonObject cardJson(Store st, JsonObject card, JsonObject viewer) {
		int iid = n(card, "iid");
		JsonObject o = card.deepCopy();
		put(o, "like", likes(st, iid));
		put(o, "isLike", viewer != null && st.likes.first(x -> n(x, "iid") == iid && uid(x) == uid(viewer)) != null ? 1 : 0);
		put(o, "comment", st.comments.where(x -> n(x, "iid") == iid).size());
		return o;
	}

	static JsonObject diaryJson(Store st, JsonObject d, JsonObject viewer, boolean images) {
		int pid = n(d, "pid");
		JsonObject o = d.deepCopy(), u = st.users.get(uid(d));
		String updated = s(d, "createTime");
		for (Map.Entry<String, JsonElement> e : o.remove("changes").getAsJsonObject().entrySet())
			if ((viewer == null || !e.getKey().equals(Integer.toString(uid(viewer)))) && e.getValue().getAsString().compareTo(updated) > 0)
				updated = e.getValue().getAsString();
		put(o, "updateTime", viewer == null ? s(d, "updateTime") : updated);
		put(o, "showname", Store.showname(u));
		put(o, "avatar", s(u, "avatar"));
		List<JsonObject> cs = cards(st, pid), out = new ArrayList<>();
		int like = 0, comment = 0, pictures = 0;
		for (JsonObject card : cs) {
			JsonObject j = cardJson(st, card, viewer);
			like += n(j, "like");
			comment += n(j, "comment");
			pictures += n(card, "isText") == 0 ? 1 : 0;
			out.add(j);
		}
		put(o, "like", like);
		put(o, "comment", comment);
		put(o, "image", pictures);
		put(o, "share", 0);
		put(o, "collect", st.collects.where(x -> n(x, "pid") == pid).size());
		put(o, "isCollect", viewer != null && st.collects.first(x -> n(x, "pid") == pid && uid(x) == uid(viewer)) != null ? 1 : 0);
		JsonObject cover = cover(st, pid);
		if (cover != null)
			o.add("cover", cardJson(st, cover, viewer));
		if (images)
			o.add("images", arr(out));
		return o;
	}
}
