// Stand-in for the ShareSDK resource helper: the share cache folder inside the app's own cache.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/** The folder's path ending in "/", created if missing; category names a sub-folder or is null. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "sharesdk");
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
