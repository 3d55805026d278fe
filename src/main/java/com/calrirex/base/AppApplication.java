/*
 * Holds process-wide state for the app. On start it installs a crash handler, opens the shared
 * preferences, and creates a Gson and a DbHelper; check() then works out screen-based sizes,
 * creates storage folders, configures the shared image loader and loads the stored user.
 * Activities and fragments call back into the instance for toasts, network checks, request
 * parameters, loading dialogs and lazily loaded lookup maps. Static fields carry paths, sizes and
 * display options for every caller, so anything reading them relies on check() having run first.
 */
package com.calrirex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.Gson;
import com.calrirex.bean.ImgPath;
import com.calrirex.bean.Response;
import com.calrirex.db.DbHelper;
import com.calrirex.db.UserInfo;
import com.calrirex.ui.ImgSwitchFragment;
import com.calrirex.ui.LoadingFragment;
import com.calrirex.ui.PersonalHomePageActivity;
import com.calrirex.util.CrashHandler;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class AppApplication extends Application {
	/**
	 * Read by AppFragment through app.sp, so every fragment shares this one preferences file.
	 */
	public SharedPreferences sp;
	public Gson gson;
	private UserInfo info;
	/**
	 * Every LoadingFragment opened by showLoading is recorded here so dismiss() can close all of
	 * them at once; entries stay in the list after they are dismissed.
	 */
	private ArrayList<DialogFragment> fragments = new ArrayList<DialogFragment>();
	private static int default_loading = R.drawable.img_loading;
	/**
	 * icon starts as "icon.jpg" and may be replaced by the "icon" preference in initUser;
	 * initMyHeader appends it to DEFAULT_USER_IMG_PATH to form IMG_MY_HEADER.
	 */
	public static String DEFAULT_CACHE, IMG_MY_HEADER, DEFAULT_ROOT, DEFAULT_MUSIC_PATH, DEFAULT_CAMERA_IMG_PATH, DEFAULT_USER_IMG_PATH, DEFAULT_SYSTEM_IMG_PATH, icon = "icon.jpg";
	/**
	 * These stay 0 until check() assigns them from the display metrics.
	 */
	public static int DEFAULT_SCREEN_HEIGHT, DEFAULT_SCREEN_WIDTH, DEFAULT_COVER_HEIGHT, DEFAULT_COVER_WIDTH, DEFAULT_DIARY_EDIT_ITEM_SIDE, DEFAULT_ALBUM_ITEM_SIDE;
	// file path
	private static String DEFAULT_CACHE_NAME, IMG_DIARY_EDIT_ITEM_PATH, IMG_DIARY_LIST_ITEM_PATH, IMG_DIARY_PREVIEW_PATH, IMG_DIARY_DETAILS_ITEM_PATH, IMG_ALBUM_ITEM_PATH,
			IMG_ALBUM_CHILD_ITEM_PATH;
	public static boolean isFirst = true;
	private static DisplayImageOptions options, optionsForMyHeader;
	private DbHelper db;
	// map
	public LinkedHashMap<String, String> mapAcreage, mapBudget, mapApartment, mapGroup, mapName, mapType, mapStyle, mapActor, mapJob, mapCity;

	@Override
	public void onCreate() {
		super.onCreate();
		// init
		CrashHandler catchHandler = CrashHandler.getInstance();
		// The crash handler is set up before any other setup step runs.
		catchHandler.init(getApplicationContext());
		sp = getSharedPreferences("calrirexSP", MODE_PRIVATE);
		gson = new Gson();
		db = new DbHelper(getApplicationContext());
		// check sdCard status
		try {
			// If check() throws part way through, only a toast is shown; statics assigned before
			// the failing step keep their values, and the rest stay null or 0.
			check();
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(getApplicationContext(), getString(R.string.error_sdCard));
		}
	}

	private void check() throws Exception {
		DEFAULT_SCREEN_HEIGHT = getScreenHeight(getApplicationContext());
		DEFAULT_SCREEN_WIDTH = getScreenWidth(getApplicationContext());
		// Worked example for a 1080x1920 screen: cover height 640, cover width 1050, diary edit
		// side 1080/3-40 = 320, album side 1080/3-30 = 330.
		DEFAULT_COVER_HEIGHT = DEFAULT_SCREEN_HEIGHT / 3;
		DEFAULT_COVER_WIDTH = DEFAULT_SCREEN_WIDTH - 30;
		DEFAULT_DIARY_EDIT_ITEM_SIDE = getScreenWidth(getApplicationContext()) / 3 - 40;
		DEFAULT_ALBUM_ITEM_SIDE = getScreenWidth(getApplicationContext()) / 3 - 30;
		DEFAULT_ROOT = getFilesDir() + "/";
		DEFAULT_CACHE_NAME = "Android/data/com.calrirex.ui/imgCache/";
		DEFAULT_CACHE = "sdcard/" + DEFAULT_CACHE_NAME;
		DEFAULT_CAMERA_IMG_PATH = "/sdcard/calrirex/";
		DEFAULT_MUSIC_PATH = "/sdcard/calrirex/music/";
		DEFAULT_USER_IMG_PATH = "/sdcard/calrirex/header/";
		File file = new File(DEFAULT_CAMERA_IMG_PATH);
		// mkdirs creates the missing parent folders too, which the next step relies on.
		if (!file.exists())
			file.mkdirs();
		file = new File(DEFAULT_MUSIC_PATH);
		if (!file.exists())
			file.mkdir();
		file = new File(DEFAULT_ROOT);
		if (!file.exists())
			file.mkdirs();
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), DEFAULT_CACHE_NAME);
		// One worker thread at lowered priority and LIFO order mean the most recently requested
		// image loads first. The weak memory cache lets bitmaps be reclaimed, and the disk cache
		// has no size limit. init must happen before any image is displayed through
		// getImageLoader().
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().memoryCache(new WeakMemoryCache())
				.diskCache(new UnlimitedDiscCache(cacheDir)).build();
		getImageLoader().init(config);
		DEFAULT_SYSTEM_IMG_PATH = "/sdcard/DCIM/Camera/";
		IMG_DIARY_EDIT_ITEM_PATH = DEFAULT_ROOT + "default_cover_loading.jpg";
		IMG_DIARY_LIST_ITEM_PATH = DEFAULT_ROOT + "default_thumbnail_loading.jpg";
		IMG_DIARY_PREVIEW_PATH = DEFAULT_ROOT + "default_edit_preview_loading.jpg";
		IMG_DIARY_DETAILS_ITEM_PATH = DEFAULT_ROOT + "default_details_loading.jpg";
		IMG_ALBUM_ITEM_PATH = DEFAULT_ROOT + "default_album_loading.jpg";
		IMG_ALBUM_CHILD_ITEM_PATH = DEFAULT_ROOT + "default_album_child_loading.jpg";
		// Runs last because it needs DEFAULT_USER_IMG_PATH and sp to be set.
		initUser();
	}

	/**
	 * 获取版本名称
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		// Stays "" if the package lookup fails, which makes initVersionPop skip the prompt.
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Does nothing without an update URL or a local version name. An exact string match only
	 * toasts; any other server version, older or newer, opens the dialog, and confirming opens the
	 * URL through an ACTION_VIEW intent.
	 */
	public void initVersionPop(final Response response, final Context context) {
		if (TextUtils.isEmpty(response.getUpdateUrl())) {
			return;
		}
		String version = getVersion();
		if (TextUtils.isEmpty(version)) {
			return;
		}
		if (version.equals(response.getVersion())) {
			showMsg(context, getString(R.string.isLastVersion));
		} else {
			new AlertDialog.Builder(context).setTitle(getString(R.string.hint)).setMessage(getString(R.string.hasNewUrl))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(response.getUpdateUrl());
							intent.setData(content_url);
							context.startActivity(intent);
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}
	}

	public boolean permission(Context context, int userGroup, int permission, boolean isShowMsg) {
		boolean denied = false;
		// Lower group numbers mean higher rights, and the result is true when access is denied:
		// with permission 3, userGroup 4 is denied and userGroup 3 is allowed.
		if (userGroup > permission) {
			if (isShowMsg) {
				showMsg(context, getString(R.string.permissionHint));
			}
			denied = true;
		}
		return denied;
	}

	public void toPersonalHomePage(Activity activity, Class<?> clazz, Page curPage, int uid) {
		Intent intent = new Intent(activity, PersonalHomePageActivity.class);
		// Both the Class and the Page enum value go in as Serializable extras; the result arrives
		// with request code 200.
		intent.putExtra("clazz", clazz);
		intent.putExtra("page", curPage);
		intent.putExtra("id", uid);
		activity.startActivityForResult(intent, 200);
	}

	public void hideInputWindow(EditText txt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
		// Also clears the field's text after hiding the keyboard.
		txt.setText(null);
	}

	public void initUser() {
		try {
			// A null row from the database is replaced by an empty UserInfo so that getUid below
			// has an object to read.
			info = this.db.getUserInfo();
			if (info == null)
				info = new UserInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String userName = Integer.toString(info.getUid());
		if (userName != null) {
			File file = new File(DEFAULT_USER_IMG_PATH);
			// Keeps the current icon name when the preference is absent.
			icon = sp.getString("icon", icon);
			initMyHeader();
			if (!file.exists())
				file.mkdirs();
		}
	}

	/**
	 * If the file at path does not exist, the default loading drawable is first rendered there at
	 * width x height; Drawable.createFromPath returns null when the file still cannot be decoded.
	 */
	private static Drawable getDrawable(Context context, String path, int width, int height) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				FileUtils.convertDefaultCover(context, default_loading, width, height, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Drawable.createFromPath(path);
	}

	private static DisplayImageOptions buildOptions(Drawable drawable) {
		// The same drawable is used for the loading, empty-URI and failure states.
		return getBaseOption().showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable).build();
	}

	private static DisplayImageOptions buildOptions(int id) {
		return getBaseOption().showImageOnLoading(id).showImageForEmptyUri(id).showImageOnFail(id).build();
	}

	private static DisplayImageOptions.Builder getBaseOption() {
		// Caches in memory and on disk, fades in over 200 ms and honours EXIF orientation; RGB_565
		// takes 2 bytes per pixel instead of 4.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(200)).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Tags 0–5 and 9 give default_426_others; tags 6, 8 and 61 give default_img; tag 7 gives the
	 * avatar placeholder; any other tag returns the static options field. Every call except tag 7
	 * builds a new options object.
	 */
	public static DisplayImageOptions getOptions(int tag, Context context) {
		DisplayImageOptions option = AppApplication.options;
		switch (tag) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
				option = buildOptions(R.drawable.default_426_others);
				break;
			case 6 :
				option = buildOptions(R.drawable.default_img);
				break;
			case 7 :
				// Clearing the field makes the header options rebuild on every call, so a replaced
				// avatar file is picked up.
				optionsForMyHeader = null;
				if (optionsForMyHeader == null)
					optionsForMyHeader = buildOptions(getDrawable(context, IMG_MY_HEADER, 100, 100));
				// IMG_MY_HEADER is refreshed only after the placeholder was built from its old
				// value, so a changed icon name takes effect on the next call.
				initMyHeader();
				option = optionsForMyHeader;
				break;
			case 8 :
				option = buildOptions(R.drawable.default_img);
				break;
			case 9 :
				option = buildOptions(R.drawable.default_426_others);
				break;
			case 61 :
				option = buildOptions(R.drawable.default_img);
				break;
			default :
				break;
		}
		return option;
	}

	public static void initMyHeader() {
		IMG_MY_HEADER = DEFAULT_USER_IMG_PATH + icon;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 7dp at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	public static long getBaseDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so month 1 is February; set(y, m, d) keeps the current
		// time of day. The result is in seconds, like getCTime.
		calendar.set(2030, 1, 1);
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * @return 1 without network, 2 on wifi, 3 on other networks
	 */
	public int checkWifi(Context context) {
		int res = 1;
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			// The toast is shown only when there is no usable network; the wifi and other-network
			// cases stay silent.
			showMsg(context, getString(R.string.neterrer));
		} else {
			boolean isWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			res = isWifi ? 2 : 3;
		}
		return res;
	}

	public void showLoading(Activity context) {
		LoadingFragment mLoading = new LoadingFragment();
		// Each call opens a new dialog tagged "loading"; dismiss() closes every one recorded so
		// far.
		fragments.add(mLoading);
		mLoading.show(context.getFragmentManager(), "loading");
	}

	public void imgSwitch(Activity context, int position, ArrayList<ImgPath> paths) {
		ImgSwitchFragment fragment = new ImgSwitchFragment();
		Bundle bundle = new Bundle();
		// The list travels as a Serializable argument, so ImgPath must be serializable as well.
		bundle.putSerializable("obj", paths);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		fragment.show(context.getFragmentManager(), "imgSwitch");
	}

	public void dismiss() {
		if (fragments != null)
			for (DialogFragment fragment : fragments) {
				if (fragment != null) {
					fragment.dismiss();
				}
			}
	}

	public String getShareImgPath() {
		String path = "";
		try {
			// The file is written once, from R.drawable.icon at JPEG quality 100; later calls
			// reuse the existing file. Any Throwable, including a failed cache-path lookup, makes
			// the method return "".
			path = cn.sharesdk.framework.utils.R.getCachePath(this, null) + "share_icon.jpg";
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			path = "";
		}
		return path;
	}

	private static ImageLoader loader;

	public static ImageLoader getImageLoader() {
		// Keeps the library singleton so that check() and all callers use the same initialized
		// loader.
		if (loader == null) {
			loader = ImageLoader.getInstance();
		}
		return loader;
	}

	public void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean netCheck(Context context, boolean isShowMsg) {
		boolean isHaveNet = false;
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// Checks only that a network is available, not what type it is; the message is optional,
		// unlike in checkWifi.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			if (isShowMsg)
				showMsg(context, context.getString(R.string.neterrer));
		} else {
			isHaveNet = true;
		}
		return isHaveNet;
	}

	public RequestParams setParam(String method, String ctime, String token, String reqData, String udid) {
		// Five-field form used for method calls; AppFragment passes "" as udid.
		RequestParams rp = new RequestParams();
		rp.put("method", method);
		rp.put("ctime", ctime);
		rp.put("token", token);
		rp.put("reqdata", reqData);
		rp.put("udid", udid);
		return rp;
	}

	/**
	 * Three-field form; setParamPrint returns exactly this.
	 */
	public RequestParams setParam(String udid, String token, String r) {
		RequestParams rp = new RequestParams();
		rp.put("udid", udid);
		rp.put("token", token);
		rp.put("r", r);
		return rp;
	}

	/**
	 * Same as the five-field form without ctime and udid.
	 */
	public RequestParams setParam2(String method, String token, String reqData) {
		RequestParams rp = new RequestParams();
		rp.put("method", method);
		rp.put("token", token);
		rp.put("reqdata", reqData);
		return rp;
	}

	public RequestParams setParamPrint(String udid, String token, String r) {
		return setParam(udid, token, r);
	}

	public void showMsgForServer(Context context) {
		// A null context is ignored rather than passed to Toast.
		if (context != null)
			showMsg(context, context.getString(R.string.internet_error));
	}

	public boolean isEmpty(String text) {
		// Whitespace-only text counts as empty.
		return text == null || text.trim().length() == 0;
	}

	public String getValueEditText(EditText e) {
		return e.getText().toString().trim();
	}

	public String getCTime() {
		// Seconds since the epoch as a decimal string.
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public boolean requestCheck(String str) {
		// True only for the listed status strings; a null str throws NullPointerException because
		// equals is called on it.
		return str.equals("1001") || str.equals("1002") || str.equals("1003") || str.equals("1004")
				|| str.equals("1005") || str.equals("1006") || str.equals("1007")
				|| str.equals("1008") || str.equals("2001") || str.equals("2002") || str.equals("9");
	}

	public boolean requestCheckLogOut(String str) {
		// AppFragment.requestLogOut delegates here.
		return str.equals("8");
	}

	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public LinkedHashMap<String, String> getMapAcreage() {
		// Each lookup map is loaded once through Utils.LoaderData with its key; if the loader
		// returns null, the next call tries again. The setter replaces the cached map.
		if (this.mapAcreage == null)
			setMapAcreage(Utils.LoaderData(this, "getAcreage"));
		return mapAcreage;
	}

	public void setMapAcreage(LinkedHashMap<String, String> mapAcreage) {
		this.mapAcreage = mapAcreage;
	}

	public LinkedHashMap<String, String> getMapBudget() {
		if (this.mapBudget == null)
			setMapBudget(Utils.LoaderData(this, "getBudget"));
		return mapBudget;
	}

	public void setMapBudget(LinkedHashMap<String, String> mapBudget) {
		this.mapBudget = mapBudget;
	}

	public LinkedHashMap<String, String> getMapApartment() {
		if (this.mapApartment == null)
			setMapApartment(Utils.LoaderData(this, "getApartment"));
		return mapApartment;
	}

	public void setMapApartment(LinkedHashMap<String, String> mapApartment) {
		this.mapApartment = mapApartment;
	}

	public void setMapGroup(LinkedHashMap<String, String> mapGroup) {
		this.mapGroup = mapGroup;
	}

	public LinkedHashMap<String, String> getMapName() {
		if (this.mapName == null)
			setMapName(Utils.LoaderData(this, "getName"));
		return mapName;
	}

	public void setMapName(LinkedHashMap<String, String> mapName) {
		this.mapName = mapName;
	}

	public LinkedHashMap<String, String> getMapType() {
		if (this.mapType == null)
			setMapType(Utils.LoaderData(this, "getType"));
		return mapType;
	}

	public void setMapType(LinkedHashMap<String, String> mapType) {
		this.mapType = mapType;
	}

	public LinkedHashMap<String, String> getMapStyle() {
		if (this.mapStyle == null)
			setMapStyle(Utils.LoaderData(this, "getStyle"));
		return mapStyle;
	}

	public void setMapStyle(LinkedHashMap<String, String> mapStyle) {
		this.mapStyle = mapStyle;
	}

	public LinkedHashMap<String, String> getMapActor() {
		if (this.mapActor == null)
			setMapActor(Utils.LoaderData(this, "getActor"));
		return mapActor;
	}

	public void setMapActor(LinkedHashMap<String, String> mapActor) {
		this.mapActor = mapActor;
	}

	public LinkedHashMap<String, String> getMapJob() {
		if (this.mapJob == null)
			setMapJob(Utils.LoaderData(this, "getJob"));
		return mapJob;
	}

	public void setMapJob(LinkedHashMap<String, String> mapJob) {
		this.mapJob = mapJob;
	}

	public LinkedHashMap<String, String> getMapCity() {
		if (this.mapCity == null)
			setMapCity(Utils.LoaderData(this, "getCity"));
		return mapCity;
	}

	public void setMapCity(LinkedHashMap<String, String> mapCity) {
		this.mapCity = mapCity;
	}

}
