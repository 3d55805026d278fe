/*
 * Runs a splash screen that fills the application's lookup maps for ten configuration lists and
 * then opens MainActivity. onCreate first loads any lists cached in the database, then sends all
 * ten list requests in one batched POST, plus a separate request for a splash ad. Each successful
 * list is stored by dealConfig in the application object, as a Base64 serialized map in
 * preferences, and as JSON in the database. After the batch succeeds, the move to the main screen
 * waits three seconds unless the ad was tapped. When offline, it moves on only if all preference
 * keys exist.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Kvad;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.ConfigData;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;

public class LoadingActivity extends AppActivity implements Animation.AnimationListener {

	/**
	 * Holds the last list serialized by dealConfig; it keeps its value between calls, and this
	 * text is what gets written to the database row.
	 */
	private String json;
	/**
	 * Set by the first toNext call, so later triggers (timer, ad return, animation end, offline
	 * path) do nothing.
	 */
	private boolean isClose = false;
	/**
	 * Database keys read from a resource array and indexed by response id minus one; they must be
	 * loaded in onCreate before any response reaches dealConfig.
	 */
	private String[] configs;
	private ImageView ivAd;
	private ProgressBar progressBar = null;
	/**
	 * Created on the main thread, so runNext runs there; the same handler is used to remove
	 * runNext when the ad is tapped and in onDestroy.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the ad screen moves on to the main screen whatever the result code; the
		// timer was already removed when the ad was tapped.
		if (requestCode == CODE_AD) {
			toNext();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		ShareSDK.initSDK(this);
		// Failures in initByLocalData are only printed, so the splash still starts.
		try {
			initByLocalData();
		} catch (Exception e) {
			System.out
					.println(e != null ? e.getLocalizedMessage() : "error");
		}

		this.configs = getResources().getStringArray(R.array.config_key);
		this.ivAd = (ImageView) findViewById(R.id.activity_loading_iv_ad);
		this.progressBar = (ProgressBar) findViewById(R.id.activity_loading_progressBar);
		
		TextView tv = (TextView)findViewById(R.id.activity_loading_tv_version);
		tv.setText("V"+Utils.GetVersion(this));
		// This listener only shows a message until getAd replaces it, either with the ad's own
		// listener or with an empty one.
		this.ivAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMsg(getString(R.string.near_implements));
			}
		});
		// Cached lists load first so the application maps hold data even if the network requests
		// below fail; then the progress bar shows and the config batch and the ad request go out
		// together.
		setConfigNotNet();
		showDialog();
		post();
		getAd("6");
	}

	/**
	 * Request code that ties the ad screen's result back to onActivityResult.
	 */
	private static int CODE_AD = 0x111;
	/**
	 * Set when the ad is tapped, so a config batch that finishes later does not schedule runNext
	 * while the ad screen is open.
	 */
	private boolean isJumpAd = false;

	/**
	 * Does nothing when offline; the batch holds a single request tagged id 1, so only case 1 in
	 * the response is handled.
	 */
	public void getAd(final String typeStr) {
		if (netCheck()) {
			ArrayList<MultiBean> multiBeans = new ArrayList<>();
			Bean bean = new Bean(typeStr);
			MultiBean<Bean> multiBean = new MultiBean<Bean>(
					"show/kv/getKv", bean, getCTime(), 1);
			multiBeans.add(multiBean);
			Net.post(setParam("", "", gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("" + Utils.byteToString(responseBody));
							try {
								ArrayList<Response> objs = gson
										.fromJson(
												Utils.byteToString(responseBody),
												new TypeToken<ArrayList<Response>>() {
												}.getType());
								for (Response obj : objs) {
									// A retcode of "0" means success; any other code either shows
									// the server message, logs out, or shows a generic failure.
									if (obj.getRetcode().equals("0")) {
										switch (obj.getId()) {
										case 1:
											// Only the first ad in the list is shown, scaled and
											// center-cropped to the default screen size.
											if (obj.getKvListInfo().size()>0) {
												
											final Kvad topic = obj
													.getKvListInfo().get(0);
											Picasso.with(LoadingActivity.this)
													.load(topic.getImage())
													.resize(AppApplication.DEFAULT_SCREEN_WIDTH,
															AppApplication.DEFAULT_SCREEN_HEIGHT)
													.centerCrop().into(ivAd);
											ivAd.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													isJumpAd = true;
													// Cancels the three-second timer if the config batch
													// already scheduled it, so the main screen opens
													// only after the ad screen returns.
													mHandler.removeCallbacks(runNext);
													Intent intent = new Intent(LoadingActivity.this, adWebActivity.class);
													intent.putExtra("show/kv/getKv",
															topic.getLink());
													intent.putExtra("name",
															topic.getName());
													intent.putExtra("img",
															topic.getImage());
													startActivityForResult(intent, CODE_AD);
												}
											});
											}else {
												// With no ad, an empty listener replaces the
												// placeholder, so taps on the image do nothing.
												ivAd.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														
													}
												});
											}
											break;
										}
									} else if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
									} else {
										showMsg(getString(R.string.request_faile));
									}
								}
							} catch (Exception e) {
								showMsgForServer();
							}
						}
					});
		}
	}

	public void showDialog() {
		this.progressBar.setVisibility(View.VISIBLE);
	}

	public void dismissDialog() {
		this.progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: the positive button shows the
	 * progress bar again and resends the whole batch, and the negative button closes the splash.
	 */
	public void showErrorDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						showDialog();
						post();
					}
				})
				.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Each request carries an id from 1 to 10, and dealConfig matches responses back by that id,
	 * so these ids must stay in step with its switch cases and with the order of the config_key
	 * array.
	 */
	private void post() {
		ArrayList<MultiBean> multiBeans = new ArrayList<>();
		multiBeans.add(new MultiBean("show/decorate/getPostAcreage", "",
				getCTime(), 1));
		multiBeans.add(new MultiBean("show/decorate/getNoteBudget", "",
				getCTime(), 2));
		multiBeans.add(new MultiBean("show/decorate/getPostApartment", "",
				getCTime(), 3));
		multiBeans.add(new MultiBean("show/decorate/getMemberGroup", "",
				getCTime(), 4));
		multiBeans.add(new MultiBean("show/decorate/getMemberName", "",
				getCTime(), 5));
		multiBeans.add(new MultiBean("show/decorate/getNoteType", "",
				getCTime(), 6));
		multiBeans.add(new MultiBean("show/decorate/getPostStyle", "",
				getCTime(), 7));
		multiBeans.add(new MultiBean("show/decorate/getMemberActor", "",
				getCTime(), 8));
		multiBeans.add(new MultiBean("show/user/getActor", "",
				getCTime(), 9));
		multiBeans.add(new MultiBean("show/user/getCity", "",
				getCTime(), 10));
		postRequest(multiBeans);
	}

	/**
	 * All ten keys must be present.
	 */
	private boolean checkLocalData() {
		return this.sp.contains("getType") && this.sp.contains("getAcreage")
				&& this.sp.contains("getActor") && this.sp.contains("getJob")
				&& this.sp.contains("getApartment")
				&& this.sp.contains("getBudget") && this.sp.contains("getCity")
				&& this.sp.contains("getGroup") && this.sp.contains("getName")
				&& this.sp.contains("getStyle");
	}

	/**
	 * When offline, the splash moves on only if cached preference data exists; when online, the
	 * whole batch is sent with a token.
	 */
	private void postRequest(ArrayList<MultiBean> multiBeans) {
		if (!netCheck()) {
			if (!checkLocalData()) {
				showErrorDialog(getString(R.string.request_data_faild_has_not_locl_data));
			} else {
				toNext();
			}
		} else {
			Net.post(setParam("0", getToken(), gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismissDialog();
							showErrorDialog(getString(R.string.request_data_faild));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								ArrayList<Response> objs = gson
										.fromJson(
												Utils.byteToString(responseBody),
												new TypeToken<ArrayList<Response>>() {
												}.getType());
								for (Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										dealConfig(obj);
									} else if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
										// Logging out stops processing here: the progress bar
										// stays visible and no timer is scheduled.
										return;
									} else {
										showMsg(getString(R.string.request_faile));
									}
								}
								// This point is reached even when some entries failed; those only
								// showed a message, so the app still moves on.
								dismissDialog();
								
								if (!isJumpAd) {
									// Gives the ad three seconds on screen before leaving; for
									// example, a success at t=0 opens MainActivity at t=3000 ms.
									mHandler.postDelayed(runNext, 3000);
								}
								
							} catch (Exception e) {
								System.out.println("error"
										+ e.getLocalizedMessage());
								dismissDialog();
								// Any parse or storage error, including one thrown by dealConfig,
								// leads to the error dialog with its retry option.
								showErrorDialog(getString(R.string.json_dealwith_error));
							}
						}
					});
		}
	}

	/**
	 * Kept as a field so removeCallbacks can find and cancel this exact instance.
	 */
	Runnable runNext = new Runnable() {

		@Override
		public void run() {
			toNext();
		}
	};

	/** A splash left with back must not open the main screen later: the pending runNext goes with it. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(runNext);
	}

	/**
	 * The first switch serializes the list for the given id into json; if that text is non-empty,
	 * the second switch stores it. For example, id 3 stores the apartment map in the application,
	 * under "getApartment" in preferences, and under configs[2] in the database.
	 */
	private void dealConfig(Response obj) throws Exception {
		switch (obj.getId()) {
		case 1:
			this.json = gson.toJson(obj.getAcreage());
			break;
		case 2:
			this.json = gson.toJson(obj.getBudget());
			break;
		case 3:
			this.json = gson.toJson(obj.getApartment());
			break;
		case 4:
			this.json = gson.toJson(obj.getGroup());
			break;
		case 5:
			this.json = gson.toJson(obj.getName());
			break;
		case 6:
			this.json = gson.toJson(obj.getType());
			break;
		case 7:
			this.json = gson.toJson(obj.getStyle());
			break;
		case 8:
			this.json = gson.toJson(obj.getActor());
			break;
		case 9:
			this.json = gson.toJson(obj.getActor());
			break;
		case 10:
			this.json = gson.toJson(obj.getCity());
			break;
		}
		if (!TextUtils.isEmpty(this.json)) {
			switch (obj.getId()) {
			case 1:
				this.app.setMapAcreage(obj.getAcreage());
				saveLoad("getAcreage", obj.getAcreage());
				break;
			case 2:
				this.app.setMapBudget(obj.getBudget());
				saveLoad("getBudget", obj.getBudget());
				break;
			case 3:
				this.app.setMapApartment(obj.getApartment());
				saveLoad("getApartment", obj.getApartment());
				break;
			case 4:
				this.app.setMapGroup(obj.getGroup());
				saveLoad("getGroup", obj.getGroup());
				break;
			case 5:
				this.app.setMapName(obj.getName());
				saveLoad("getName", obj.getName());
				break;
			case 6:
				this.app.setMapType(obj.getType());
				saveLoad("getType", obj.getType());
				break;
			case 7:
				this.app.setMapStyle(obj.getStyle());
				saveLoad("getStyle", obj.getStyle());
				break;
			case 8:
				this.app.setMapActor(obj.getActor());
				saveLoad("getActor", obj.getActor());
				break;
			case 9:
				// Ids 8 and 9 both read getActor(); the job list of id 9 is saved under its own key.
				this.app.setMapJob(obj.getActor());
				saveLoad("getJob", obj.getActor());
				break;
			case 10:
				this.app.setMapCity(obj.getCity());
				saveLoad("getCity", obj.getCity());
				break;
			}
			this.db.update_config(new ConfigData(this.configs[(obj.getId() - 1)],
					this.json));
		}
	}

	/**
	 * Writes the map with Java serialization, Base64-encodes the bytes and commits them under the
	 * given key synchronously; these are the keys checkLocalData looks for. Failures are only
	 * printed, which leaves the key absent.
	 */
	private void saveLoad(String key, LinkedHashMap<String, String> value) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(value);
			String objectString = new String(Base64.encode(
					byteArrayOutputStream.toByteArray() // 对要保存到sharedPreference中的对象进行base64转换
					, Base64.DEFAULT));
			objectOutputStream.close();
			this.app.sp.edit().putString(key, objectString).commit();
			System.out.println("SaveOK" + key);
		} catch (Exception e) {
			System.out.println("saveLoader exception");
		}
	}

	/**
	 * Each database row's key is compared with every resource key, and on a match its JSON is
	 * parsed back into a LinkedHashMap for the application; rows with other keys are ignored.
	 */
	private void setConfigNotNet() {
		List<ConfigData> configDatas = null;
		try {

			configDatas = db.getConfigData();
			if ((configDatas != null) && (configDatas.size() > 0)) {
				for (ConfigData data : configDatas) {
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key)))) {
						app.setMapAcreage(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key2)))) {
						this.app.setMapGroup(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.l_key_apartment)))) {
						this.app.setMapApartment(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key_islity_style)))) {
						this.app.setMapStyle(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key_budget)))) {
						this.app.setMapBudget(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key7)))) {
						this.app.setMapActor(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key4)))) {
						this.app.setMapName(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key5)))) {
						this.app.setMapType(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key8)))) {
						this.app.setMapJob(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
					if ((data != null)
							&& (data.getKey().equals(getString(R.string.key9)))) {
						this.app.setMapCity(this.gson
								.fromJson(
										data.getValue(),
										new TypeToken<LinkedHashMap<String, String>>() {
										}.getType()));
					}
				}
			}
		} catch (SQLException e) {
			// Only database errors are caught here; dismiss still runs through finally.
			e.printStackTrace();
		} finally {
			dismiss();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * The end of an animation is another path to the main screen; isClose stops a second start.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		toNext();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * The isClose check makes repeat calls harmless, since this can be reached from the timer, the
	 * ad result, the animation end and the offline path.
	 */
	private void toNext() {
		if (!this.isClose) {
			this.isClose = true;
			Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
