package backend;

import static backend.Store.BAD;
import static backend.Store.FORBIDDEN;
import static backend.Store.arr;
import static backend.Store.n;
import static backend.Store.need;
import static backend.Store.now;
import static backend.Store.obj;
import static backend.Store.put;
import static backend.Store.s;
import static backend.Store.take;
import static backend.Store.uid;

import backend.BackendServer.Api;
import backend.Store.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Start-up lists, ads and version; accounts, profiles, follows, messages, diary members and invitations. */
final class AccountApi {
	private static final Random RANDOM = new Random();

	static void register(Map<String, Api> m) {
		// start
		for (String list : new String[] { "show/decorate/getPostAcreage", "show/decorate/getNoteBudget", "show/decorate/getPostApartment",
				"show/decorate/getMemberGroup", "show/decorate/getMemberName", "show/decorate/getNoteType", "show/decorate/getPostStyle",
				"show/decorate/getMemberActor", "show/user/getActor", "show/user/getCity" })
			m.put(list, c -> c.st.data.getAsJsonObject("lists").getAsJsonObject(list).deepCopy());
		m.put("show/kv/getKv", c -> {
			String type = s(c.q, "type").isEmpty() ? "1" : s(c.q, "type");
			List<JsonElement> ads = new ArrayList<>();
			for (JsonElement e : c.st.data.getAsJsonArray("kv"))
				if (s(e.getAsJsonObject(), "type").equals(type))
					ads.add(e);
			return obj("kvListInfo", arr(ads));
		});
		m.put("index/count/index", c -> obj("c", c.st.visits.merge(LocalDate.now().toString(), 1, Integer::sum)));
		m.put("show/app/getVersion", c -> c.st.data.getAsJsonObject("version").deepCopy());

		// account
		m.put("user/login/checkPassword", c -> {
			JsonObject u = c.st.users.first(x -> s(x, "username").equals(s(c.q, "username")));
			if (u == null)
				throw new Fail(BAD, "用户不存在");
			if (!s(u, "password").equals(s(c.q, "password")))
				throw new Fail(BAD, "密码错误");
			return obj("userInfo", c.st.userInfo(u, u));
		});
		m.put("user/login/platform", c -> {
			String name = need(c.q, "platform", "平台") + "_" + need(c.q, "udid", "账号");
			JsonObject u = c.st.users.first(x -> s(x, "username").equals(name));
			if (u == null)
				u = take(c.st.newUser(name, "", s(c.q, "nickname")), c.q, "platform", "avatar", "sex", "address");
			return obj("userInfo", c.st.userInfo(u, u));
		});
		m.put("user/register/getCode", c -> {
			String phone = s(c.q, "username");
			if (!phone.matches("1\\d{10}"))
				throw new Fail(BAD, "手机号码格式不正确");
			// In this stub the code is only stored, for checkCode and BackendServer.smsCode to
			// read. No SMS is sent to the phone as a real registration service would do.
			c.st.codes.put(phone, Integer.toString(1000 + RANDOM.nextInt(999000)));
			return obj();
		});
		m.put("user/register/checkCode", c -> {
			String phone = need(c.q, "username", "手机号"), pwd = need(c.q, "password", "密码");
			if (!s(c.q, "code").equals(c.st.codes.get(phone)))
				throw new Fail(BAD, "验证码错误");
			c.st.codes.remove(phone);
			JsonObject u = c.st.users.first(x -> s(x, "username").equals(phone));
			if (u == null)
				u = c.st.newUser(phone, pwd, "用户" + phone.substring(phone.length() - 4));
			u.addProperty("password", pwd);
			return obj("userInfo", c.st.userInfo(u, u));
		});
		m.put("user/manager/setInfo", c -> {
			JsonObject u = c.me();
			if (c.q.has("nickname"))
				u.addProperty("nickname", need(c.q, "nickname", "昵称"));
			if (c.q.has("password"))
				u.addProperty("password", need(c.q, "password", "密码"));
			if (c.q.has("actor"))
				u.addProperty("actor", n(c.q, "actor"));
			if (c.q.has("auerbach"))
				take(u.getAsJsonObject("auerbach"), c.q.getAsJsonObject("auerbach"), "city", "name", "tel", "company", "remark");
			return obj("userInfo", c.st.userInfo(u, u));
		});
		m.put("user/manager/setAvatar", c -> {
			String url = c.st.saveHex(need(c.q, "content", "头像"));
			c.me().addProperty("avatar", url);
			return obj("avatar", url, "fullAvatar", url);
		});
		m.put("show/user/getInfo", c -> {
			JsonObject u = c.st.users.need(n(c.q, "uid"), "用户"), info = c.st.userInfo(u, c.user);
			List<JsonObject> posts = new ArrayList<>();
			for (JsonObject d : DiaryApi.shown(c.st, x -> uid(x) == uid(u)))
				posts.add(DiaryApi.diaryJson(c.st, d, c.user, false));
			info.add("postList", arr(posts));
			return obj("userInfo", info);
		});
		m.put("user/manager/follow", c -> {
			int to = Store.uid(c.st.users.need(n(c.q, "uid"), "用户"));
			if (to == c.uid())
				throw new Fail(BAD, "不能关注自己");
			JsonObject f = c.st.follows.first(x -> uid(x) == c.uid() && n(x, "tuid") == to);
			if (f != null) {
				c.st.follows.rows.remove(n(f, "followId"));
				return obj("isFollow", 0);
			}
			c.st.follows.add(obj("uid", c.uid(), "tuid", to, "createTime", now()));
			c.st.notify(to, c.me(), "follow", c.uid(), 0, "关注了你");
			return obj("isFollow", 1);
		});
		m.put("user/manager/getFollowList", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : c.st.follows.where(x -> uid(x) == c.uid())) {
				JsonObject i = c.st.userInfo(c.st.users.get(n(f, "tuid")), c.user);
				l.add(obj("followId", n(f, "followId"), "fuid", c.uid(), "tuid", n(f, "tuid"), "uid", n(f, "tuid"),
						"showname", i.get("showname"), "nickname", i.get("nickname"), "avatar", i.get("avatar"), "actor", i.get("actor"),
						"post", i.get("post"), "follow", i.get("follow"), "collect", i.get("collect"), "join", i.get("join")));
			}
			return obj("followList", arr(l));
		});

		// messages
		m.put("user/message/messageList", c -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject msg : c.st.messages.where(x -> n(x, "tuid") == c.uid())) {
				JsonObject o = msg.deepCopy(), from = c.st.users.get(n(msg, "fuid"));
				o.add("fuser", obj("uid", uid(from), "avatar", s(from, "avatar"), "showname", Store.showname(from)));
				JsonObject mb = "invite".equals(s(msg, "type")) ? c.st.members.get(n(msg, "typeId")) : null;
				if (mb != null && n(mb, "status") == 0)
					o.add("member", mb.deepCopy());
				l.add(0, o);
				msg.addProperty("status", 1);
			}
			return obj("messageList", arr(l));
		});
		m.put("user/message/count", c -> obj("message", c.st.unread(c.uid())));
		m.put("user/message/read", c -> {
			JsonObject msg = c.st.messages.need(n(c.q, "msgid"), "消息");
			if (n(msg, "tuid") != c.uid())
				throw new Fail(FORBIDDEN, "无权操作");
			msg.addProperty("status", 1);
			return obj();
		});

		// members and invitations
		m.put("show/decorate/getMemberList", c -> {
			int pid = Store.n(c.st.diaries.need(n(c.q, "pid"), "日记"), "pid");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject mb : c.st.members.where(x -> n(x, "pid") == pid && n(x, "status") == 1))
				l.add(memberJson(c.st, mb));
			return obj("memberList", arr(l));
		});
		m.put("decorate/member/add", c -> {
			JsonObject d = DiaryApi.editable(c, n(c.q, "pid")), to = c.st.users.get(n(c.q, "tuid"));
			if (to == null)
				throw new Fail(BAD, "用户不存在");
			if (c.st.members.first(x -> n(x, "pid") == n(d, "pid") && n(x, "tuid") == uid(to)) != null)
				throw new Fail(BAD, "已是日记成员或已邀请");
			int group = Math.max(2, n(c.q, "groupId"));
			JsonObject mb = c.st.members.add(obj("pid", n(d, "pid"), "fuid", c.uid(), "tuid", uid(to), "groupId", group,
					"name", s(c.q, "name"), "remark", s(c.q, "remark"), "status", 0));
			c.st.notify(uid(to), c.me(), "invite", n(mb, "mid"), n(d, "pid"), "邀请你加入日记「" + s(d, "title") + "」");
			return obj("mid", n(mb, "mid"));
		});
		m.put("decorate/member/agree", c -> {
			JsonObject mb = c.st.members.need(n(c.q, "mid"), "邀请");
			if (n(mb, "tuid") != c.uid() && owner(c.st, mb) != c.uid())
				throw new Fail(FORBIDDEN, "无权操作");
			mb.addProperty("status", 1);
			return obj();
		});
		m.put("decorate/member/delMember", c -> {
			JsonObject mb = c.st.members.need(n(c.q, "mid"), "成员");
			if (n(mb, "groupId") == 1)
				throw new Fail(FORBIDDEN, "不能移除日记创建者");
			if (n(mb, "tuid") != c.uid() && owner(c.st, mb) != c.uid())
				throw new Fail(FORBIDDEN, "无权操作");
			c.st.members.rows.remove(n(mb, "mid"));
			return obj();
		});
		m.put("decorate/member/getKey", c -> {
			JsonObject d = DiaryApi.editable(c, n(c.q, "pid"));
			String key = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
			c.st.keys.add(obj("key", key, "pid", n(d, "pid"), "uid", c.uid(), "groupId", n(c.q, "groupId"), "name", s(c.q, "name"),
					"num", n(c.q, "num"), "createTime", now()));
			return obj("key", key, "fullUrl", c.st.base + "/index.php?method=decorate/member/join&key=" + key);
		});
		m.put("decorate/apply/index", c -> {
			c.st.applies.add(obj("uid", c.user == null ? 0 : uid(c.user), "name", need(c.q, "name", "姓名"),
					"phone", need(c.q, "phone", "电话"), "address", need(c.q, "address", "地址"), "assistant_id", s(c.q, "assistant_id"),
					"createTime", now()));
			return obj();
		});
		m.put("decorate/assistant/assistant", c -> obj("assistant", c.st.data.get("assistants").deepCopy()));
	}

	private static int owner(Store st, JsonObject member) {
		return uid(st.diaries.need(n(member, "pid"), "日记"));
	}

	static JsonObject memberJson(Store st, JsonObject mb) {
		JsonObject o = mb.deepCopy(), f = st.users.get(n(mb, "fuid")), t = st.users.get(n(mb, "tuid"));
		put(o, "fShowname", Store.showname(f));
		put(o, "fAvatar", s(f, "avatar"));
		put(o, "tShowname", Store.showname(t));
		put(o, "tAvatar", s(t, "avatar"));
		put(o, "tMobile", s(t, "username"));
		return o;
	}

	/** The page an invitation link opens. */
	static String joinHtml(Store st, String key) {
		JsonObject k = st.keys.first(x -> s(x, "key").equals(key));
		if (k == null)
			return null;
		JsonObject d = st.diaries.get(n(k, "pid"));
		return BackendServer.page("邀请", "<p>" + BackendServer.esc(Store.showname(st.users.get(uid(k)))) + " 邀请你以「"
				+ BackendServer.esc(s(k, "name")) + "」的身份加入装修日记「" + BackendServer.esc(d == null ? "已删除" : s(d, "title"))
				+ "」。</p><p>请在装修日记应用中登录后查看。</p>");
	}
}
