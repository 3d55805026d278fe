// Stand-in for the ShareSDK one-click share screen: show keeps what would be shared and closes at once.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

public class OnekeyShare {

	private static OnekeyShare lastShown;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private IFuck iFuck;

	/** The last OnekeyShare shown, or null. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	/**
	 * A value set before, by its setter's name without "set" and lower-cased first ("title",
	 * "titleUrl", "text", "url", "siteUrl", "site", "imageUrl", "imagePath", "notificationIcon",
	 * "notificationTitle"), or "disableSSO".
	 */
	public Object get(String key) {
		return params.get(key);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setIFuck(IFuck iFuck) {
		this.iFuck = iFuck;
	}

	/**
	 * Opens no screen, unlike OnekeyShare, which shows the share menu; it only records itself and
	 * calls close.
	 */
	public void show(Context context) {
		lastShown = this;
		if (iFuck != null) {
			iFuck.close();
		}
	}

	/** Told when the share screen closes. */
	public interface IFuck {
		void close();
	}
}
