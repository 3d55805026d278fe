package backend;

import static backend.Store.FORBIDDEN;
import static backend.Store.arr;
import static backend.Store.list;
import static backend.Store.n;
import static backend.Store.need;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.put;
import static backend.Store.s;
import static backend.Store.uid;

import backend.BackendServer.Api;
import backend.BackendServer.Call;
import backend.Store.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Questions, answers, their pictures and likes; the picture helpers serve the tally notes too. */
final class QnaApi {

	static void register(Map<String, Api> m) {
		m.put("show/qna/getQuestionList", c -> questions(c, c.st.questions.where(q -> true), 0));
		m.put("qna/question/getQuestionList", c -> questions(c, c.st.questions.where(q -> uid(q) == c.uid()
				|| c.st.answers.first(a -> n(a, "qid") == n(q, "qid") && uid(a) == c.uid()) != null), c.uid()));
		m.put("show/qna/search", c -> {
			String k = s(c.q, "keyword").trim().toLowerCase();
			return questions(c, c.st.questions.where(q -> s(q, "content").toLowerCase().contains(k)
					|| c.st.answers.first(a -> n(a, "qid") == n(q, "qid") && s(a, "content").toLowerCase().contains(k)) != null), 0);
		});
		m.put("show/qna/getQuestionInfo", c -> {
			JsonObject q = c.st.questions.need(n(c.q, "qid"), "问题"), o = questionJson(c.st, q);
			List<JsonObject> answers = new ArrayList<>();
			for (JsonObject a : c.st.answers.where(a -> n(a, "qid") == n(q, "qid")))
				answers.add(answerJson(c.st, a));
			o.add("answers", arr(answers));
			o.add("images", pics(c.st, "qid", n(q, "qid")));
			return obj("questionInfo", o);
		});
		m.put("show/qna/addLike", c -> {
			int aid = n(c.st.answers.need(n(c.q, "aid"), "回答"), "aid");
			if (c.st.answerLikes.first(x -> n(x, "aid") == aid && uid(x) == c.uid()) == null)
				c.st.answerLikes.add(obj("aid", aid, "uid", c.uid()));
			return obj("likeCount", Integer.toString(likes(c.st, aid)));
		});
		m.put("qna/question/create", c -> {
			JsonObject q = c.st.questions.add(obj("uid", c.uid(), "content", need(c.q, "content", "问题内容"), "createTime", now(), "status", 0));
			addPics(c, "qid", n(q, "qid"), list(c.q, "images"));
			return obj("qid", n(q, "qid"));
		});
		m.put("qna/question/update", c -> {
			own(c, c.st.questions.need(n(c.q, "qid"), "问题")).addProperty("content", need(c.q, "content", "问题内容"));
			return obj();
		});
		m.put("qna/question/delete", c -> {
			int qid = n(own(c, c.st.questions.need(n(c.q, "qid"), "问题")), "qid");
			for (JsonObject a : c.st.answers.where(a -> n(a, "qid") == qid))
				removeAnswer(c.st, a);
			c.st.pics.removeIf(p -> n(p, "qid") == qid);
			c.st.questions.rows.remove(qid);
			return obj();
		});
		m.put("qna/answer/create", c -> {
			JsonObject q = c.st.questions.need(n(c.q, "qid"), "问题"), r = c.st.answers.get(n(c.q, "reply_aid"));
			JsonObject a = c.st.answers.add(obj("qid", n(q, "qid"), "uid", c.uid(), "content", need(c.q, "content", "回答内容"),
					"createTime", now(), "reply_aid", r == null ? "0" : s(r, "aid"), "ruid", r == null ? 0 : uid(r)));
			addPics(c, "aid", n(a, "aid"), list(c.q, "images"));
			c.st.notify(uid(q), c.me(), "answer", n(q, "qid"), 0, "回答了你的问题：" + s(a, "content"));
			return obj("aid", n(a, "aid"));
		});
		m.put("qna/answer/update", c -> {
			own(c, c.st.answers.need(n(c.q, "aid"), "回答")).addProperty("content", need(c.q, "content", "回答内容"));
			return obj();
		});
		m.put("qna/answer/delete", c -> {
			JsonObject a = c.st.answers.need(n(c.q, "aid"), "回答");
			if (uid(a) != c.uid() && uid(c.st.questions.get(n(a, "qid"))) != c.uid())
				throw new Fail(FORBIDDEN, "只能删除自己的回答");
			removeAnswer(c.st, a);
			return obj();
		});
		m.put("qna/image/create", c -> addPic(c, "qid", n(own(c, c.st.questions.need(n(c.q, "qid"), "问题")), "qid"), c.q));
		m.put("qna/answer/addImage", c -> addPic(c, "aid", n(own(c, c.st.answers.need(n(c.q, "aid"), "回答")), "aid"), c.q));
		m.put("qna/image/delete", QnaApi::delPic);
		m.put("qna/answer/delImage", QnaApi::delPic);
	}

	static JsonObject own(Call c, JsonObject row) {
		if (uid(row) != c.uid())
			throw new Fail(FORBIDDEN, "只能修改自己的内容");
		return row;
	}

	private static JsonObject questions(Call c, List<JsonObject> l, int mine) {
		List<JsonObject> out = new ArrayList<>();
		for (int i = l.size() - 1; i >= 0; i--) {
			JsonObject o = questionJson(c.st, l.get(i)), a = null;
			for (JsonObject x : c.st.answers.where(x -> n(x, "qid") == n(o, "qid") && uid(x) == mine))
				a = x;
			put(o, "aid", a == null ? 0 : n(a, "aid"));
			o.add("images", pics(c.st, "qid", n(o, "qid")));
			out.add(o);
		}
		return obj("questionList", arr(page(out, c.q)));
	}

	private static void removeAnswer(Store st, JsonObject a) {
		int aid = n(a, "aid");
		st.answers.rows.remove(aid);
		st.pics.removeIf(p -> n(p, "aid") == aid);
		st.answerLikes.removeIf(x -> n(x, "aid") == aid);
	}

	private static int likes(Store st, int aid) {
		return st.answerLikes.where(x -> n(x, "aid") == aid).size();
	}

	private static JsonObject questionJson(Store st, JsonObject q) {
		int qid = n(q, "qid"), like = 0;
		List<JsonObject> answers = st.answers.where(a -> n(a, "qid") == qid);
		for (JsonObject a : answers)
			like += likes(st, n(a, "aid"));
		int images = st.pics.where(p -> n(p, "qid") == qid).size();
		JsonObject o = q.deepCopy(), u = st.users.get(uid(q));
		put(o, "showname", Store.showname(u));
		put(o, "avatar", s(u, "avatar"));
		put(o, "like_count", Integer.toString(like));
		put(o, "rnum", answers.size());
		put(o, "image", images);
		put(o, "hasImage", images > 0 ? 1 : 0);
		return o;
	}

	private static JsonObject answerJson(Store st, JsonObject a) {
		JsonObject o = a.deepCopy(), u = st.users.get(uid(a)), r = st.users.get(n(a, "ruid"));
		put(o, "showname", Store.showname(u));
		put(o, "avatar", s(u, "avatar"));
		put(o, "reply_showname", r == null ? "" : Store.showname(r));
		put(o, "rshowname", r == null ? "" : Store.showname(r));
		put(o, "ravatar", s(r, "avatar"));
		put(o, "like_count", Integer.toString(likes(st, n(a, "aid"))));
		o.add("images", pics(st, "aid", n(a, "aid")));
		return o;
	}

	// ---- pictures of questions ("qid"), answers ("aid") and notes ("nid")

	static com.google.gson.JsonArray pics(Store st, String kind, int id) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : st.pics.where(p -> n(p, kind) == id)) {
			JsonObject o = new JsonObject();
			p.entrySet().forEach(e -> put(o, e.getKey(), s(p, e.getKey())));
			l.add(o);
		}
		return arr(l);
	}

	static void addPics(Call c, String kind, int id, Iterable<JsonElement> imgs) {
		for (JsonElement e : imgs)
			addPic(c, kind, id, e.getAsJsonObject());
	}

	static JsonObject addPic(Call c, String kind, int id, JsonObject img) {
		String url = c.st.saveHex(need(img, "content", "图片"));
		JsonObject p = c.st.pics.add(obj(kind, id, "uid", c.uid(), "index", n(img, "index"), "title", s(img, "title"),
				"url", Store.path(url), "fullurl", url));
		return obj("iid", n(p, "iid"), "url", url);
	}

	/** Deletes a picture named by iid, or by its URL in content. */
	static JsonObject delPic(Call c) {
		String url = s(c.q, "content");
		JsonObject p = c.st.pics.get(n(c.q, "iid"));
		if (p == null)
			p = c.st.pics.first(x -> !url.isEmpty() && (s(x, "fullurl").equals(url) || s(x, "url").equals(Store.path(url))));
		if (p == null)
			throw new Fail(Store.MISSING, "图片不存在");
		own(c, p);
		c.st.pics.rows.remove(n(p, "iid"));
		return obj();
	}
}
