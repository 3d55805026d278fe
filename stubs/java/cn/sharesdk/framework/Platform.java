// Stand-in for the ShareSDK sign-in and sharing service: a platform signing in the account set by setAccount.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final HashMap<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
	private static final HashMap<String, String> cities = new HashMap<String, String>();
	private static ShareParams lastShared;
	private static String lastSharedTo;

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	/** Sets the account that showUser signs in on the named platform; a null db removes it. */
	public static void setAccount(String name, PlatformDb db, String city) {
		if (db == null) {
			accounts.remove(name);
		} else {
			accounts.put(name, db);
			cities.put(name, city);
		}
	}

	public static ShareParams getLastShared() {
		return lastShared;
	}

	/** The name of the platform that shared last. */
	public static String getLastSharedTo() {
		return lastSharedTo;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored in this stub; in ShareSDK, true turns off sign-in through the platform's own app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/** Answers with the account's user data, or with an error when no account is set. */
	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		PlatformDb db = accounts.get(name);
		if (db == null) {
			listener.onError(this, ACTION_USER_INFOR, new Exception(name + ": sign-in refused"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, userInfo(db, cities.get(name)));
		}
	}

	private HashMap<String, Object> userInfo(PlatformDb db, String city) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (name.equals(SinaWeibo.NAME)) {
			map.put("id", db.getUserId());
			map.put("name", db.getUserName());
			map.put("avatar_hd", db.getUserIcon());
			map.put("gender", db.getUserGender());
			map.put("location", city);
		} else {
			if (name.equals(QZone.NAME)) {
				map.put("figureurl_qq_2", db.getUserIcon());
			}
			map.put("city", city);
		}
		return map;
	}

	public PlatformDb getDb() {
		PlatformDb db = accounts.get(name);
		return db == null ? new PlatformDb(null, null, null, null) : db;
	}

	public void removeAccount() {
		accounts.remove(name);
	}

	/**
	 * Reports onComplete at once on the calling thread, unlike ShareSDK, which reports later from
	 * a thread of its own.
	 */
	public void share(ShareParams sp) {
		lastShared = sp;
		lastSharedTo = name;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		/** A value set before, by its setter's name without "set" and lower-cased first: "shareType", "url", "text", "imageData". */
		public Object get(String key) {
			return params.get(key);
		}
	}
}
