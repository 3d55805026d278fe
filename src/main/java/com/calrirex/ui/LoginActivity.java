/*
 * Signs a user in either with a name and password or with a social platform profile fetched
 * through ShareSDK, then posts the credentials to the server. A name login checks both fields and
 * posts at once. A platform login asks the chosen platform for the user's profile and copies it
 * into the shared fields platform, udid, nickname, avatar, sex and address, then posts them
 * through the handler. Both requests parse the reply as a Response, pass a retcode of "0" to
 * dealLoginData, and otherwise show the server message when requestCheck allows it.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

public class LoginActivity extends AppActivity implements OnClickListener,
		PlatformActionListener {

	private LinearLayout mSina;
	private LinearLayout mQQ;
	private LinearLayout mWechat;

	private TextView mTitle;
	private TextView mRegister;
	private TextView mForgetPwd;
	private TextView mLogin;

	private EditText mName;
	private EditText mPwd;

	/**
	 * Starts as the launching intent, then is overwritten by the intents built in onClick and
	 * onKeyDown.
	 */
	private Intent intent;
	private Class clazz;
	private Page page;

	/**
	 * Set before showUser because onComplete only gets a Platform; this name picks which mapper
	 * reads the result, since each platform uses different keys.
	 */
	private String mCurrentPlatform;

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper. Any
	 * message, whatever its what value, runs the platform post there. The mappers send one only
	 * after filling every profile field.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			postLoginForPlatform();
		}
	};

	/**
	 * Written by the set*ReturnData mappers and read by postLoginForPlatform; each platform login
	 * overwrites them all.
	 */
	private String platform;
	private String udid;
	private String nickname;
	private String avatar;
	private String sex;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mTitle = (TextView) findViewById(R.id.tv_title);
		mRegister = (TextView) findViewById(R.id.btn_register);
		mForgetPwd = (TextView) findViewById(R.id.tv_forget_password);
		mLogin = (TextView) findViewById(R.id.btn_login);

		mName = (EditText) findViewById(R.id.et_name);
		mPwd = (EditText) findViewById(R.id.et_pwd);

		mSina = (LinearLayout) findViewById(R.id.ll_sina);
		mQQ = (LinearLayout) findViewById(R.id.ll_qq);
		mWechat = (LinearLayout) findViewById(R.id.ll_wechat);

		mTitle.setVisibility(View.VISIBLE);
		mRegister.setVisibility(View.VISIBLE);

		mTitle.setText(R.string.login);
		mRegister.setText(R.string.resigister);

		intent = getIntent();
		// MainActivity.to fills these extras with its own class and the tab the user tried to
		// open.
		clazz = (Class) intent.getSerializableExtra("clazz");
		page = (Page) intent.getSerializableExtra("page");

		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mLogin.setOnClickListener(this);

		mSina.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mWechat.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onKeyDown would still see the first launch's "flag" when
		// the activity is reused.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialised on every resume and stopped once in onDestroy.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			intent = new Intent(this, RegisterActivity.class);
			// Register and forgot-password share request code 200; RegisterActivity tells them
			// apart by the "flag" extra "forgetPW".
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_forget_password:
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("flag", "forgetPW");
			startActivityForResult(intent, 200);
			break;
		case R.id.btn_login:
			loginForName();
			break;
		case R.id.ll_sina:
			loginForPlatform(SinaWeibo.NAME);
			break;
		case R.id.ll_qq:
			loginForPlatform(QZone.NAME);
			break;
		case R.id.ll_wechat:
			loginForPlatform(Wechat.NAME);
			break;
		}
	}

	// 第三方登录
	private void loginForPlatform(String name) {
		mCurrentPlatform = name;
		Platform platform = ShareSDK.getPlatform(this, name);
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// Requests the authorised user's own profile; the outcome arrives in onComplete, onError
		// or onCancel with ACTION_USER_INFOR.
		platform.showUser(null);
	}

	// 用户名登录
	private void loginForName() {
		// If either field is empty, the user_null message is shown and no request is sent.
		if (TextUtils.isEmpty(getValueEditText(mName))
				|| TextUtils.isEmpty(getValueEditText(mPwd))) {
			showMsg(getString(R.string.user_null));
			return;
		}

		postLoginForName();
	}

	private void postLoginForName() {
		// Returns before showLoading, so no loading indicator is shown when the network check
		// fails.
		if (!netCheck()) {
			return;
		}
		showLoading();

		Bean bean = new Bean(getValueEditText(mName), getValueEditText(mPwd),
				Action.LOGIN);

		// setParam wraps the route, the current time, the token and the Bean as JSON into the
		// request parameters.
		Net.post("https://www.decorapp.example/index.php?isMobile=1", setParam("user/login/checkPassword",
				getCTime(), getToken(), gson.toJson(bean)),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println("login=>" + Utils.byteToString(responseBody));

						// Any exception while parsing or handling the reply, including one from
						// dealLoginData, ends in the generic server message.
						try {
							Response ret = gson.fromJson(
									Utils.byteToString(responseBody),
									new TypeToken<Response>() {
									}.getType());

							if (ret.getRetcode().equals("0")) {
								dealLoginData(ret);
							} else {
								if (requestCheck(ret.getRetcode())) {
									showMsg(ret.getMsg());
								}
							}
						} catch (Exception e) {
							showMsgForServer();
						}
						// Runs after both the success and the exception path, so the loading
						// indicator from postLoginForName is closed either way.
						dismiss();
					}
				});
	}

	private void postLoginForPlatform() {
		if (!netCheck()) {
			return;
		}

		// Uses the seven-argument Bean with the profile fields the mapper just filled.
		String params = gson
				.toJson(new Bean(platform, udid, nickname, avatar, sex,
						address, Action.LOGIN_PLATFORM));

		Net.post("https://www.decorapp.example/index.php?isMobile=1",
				setParam("user/login/platform", getCTime(), getToken(), params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismiss();
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						try {
							Response ret = gson.fromJson(
									Utils.byteToString(responseBody),
									new TypeToken<Response>() {
									}.getType());
							if (ret.getRetcode().equals("0")) {
								dealLoginData(ret);
							} else {
								if (requestCheck(ret.getRetcode())) {
									showMsg(ret.getMsg());
								}
							}
						} catch (Exception e) {
							showMsgForServer();
						}
						// Closes the loading indicator that the platform mapper opened before
						// sending the handler message.
						dismiss();
					}
				});
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		// Only the user-info action is handled; the stored platform name chooses the mapper.
		if (action == Platform.ACTION_USER_INFOR) {
			if (mCurrentPlatform.equals(QZone.NAME)) {
				setQQReturnData(platform, result);
			} else if (mCurrentPlatform.equals(SinaWeibo.NAME)) {
				setSinaReturnData(result);
			} else if (mCurrentPlatform.equals(Wechat.NAME)) {
				setWechatReturnData(platform, result);
			}

		}
	}

	/**
	 * Takes id, name and gender from the platform's PlatformDb, but the avatar and city from the
	 * raw result. Gender maps "m" to "1", "w" to "2" and anything else, such as "n", to "0".
	 */
	private void setQQReturnData(Platform p, HashMap<String, Object> result) {

		showLoading();

		PlatformDb platformDb = p.getDb();
		platform = "qq";
		udid = platformDb.getUserId();
		nickname = platformDb.getUserName();
		avatar = result.get("figureurl_qq_2").toString();
		sex = platformDb.getUserGender();
		if (sex.equals("m")) {
			sex = "1";
		} else if (sex.equals("w")) {
			sex = "2";
		} else {
			sex = "0";
		}
		address = result.get("city").toString();

		handler.sendEmptyMessage(1);
	}

	private void setWechatReturnData(Platform p,
			HashMap<String, Object> result) {
		// Unlike the QQ mapper, a null gender also becomes "0", and the avatar comes from
		// PlatformDb rather than the result map.
		System.out.println("setWeiXingReturnData");
		showLoading();

		PlatformDb platformDb = p.getDb();
		platform = "weichat";
		udid = platformDb.getUserId();
		nickname = platformDb.getUserName();
		avatar = platformDb.getUserIcon();
		sex = platformDb.getUserGender();
		if (sex == null) {
			sex = "0";
		} else if (sex.equals("m")) {
			sex = "1";
		} else if (sex.equals("w")) {
			sex = "2";
		} else {
			sex = "0";
		}
		address = result.get("city").toString();
		handler.sendEmptyMessage(1);
	}

	/**
	 * Reads every field from the raw result map, with "avatar_hd" as the avatar and "location" as
	 * the address.
	 */
	private void setSinaReturnData(HashMap<String, Object> result) {
		showLoading();

		platform = "sina";
		udid = result.get("id").toString();
		nickname = result.get("name").toString();
		avatar = result.get("avatar_hd").toString();
		sex = result.get("gender").toString();
		if (sex.equals("m")) {
			sex = "1";
		} else if (sex.equals("w")) {
			sex = "2";
		} else {
			sex = "0";
		}
		address = result.get("location").toString();

		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Removing the account drops the stored authorisation, so the next attempt authorises
			// again.
			platform.removeAccount();
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			// A cancelled profile request is only logged; no loading indicator was shown yet, so
			// nothing needs closing.
			Log.e("ee", getString(R.string.login_canceled));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the "from_exit" flag, back reopens MainActivity with CLEAR_TOP and closes this
		// screen; any other back press uses the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String flag = getIntent().getStringExtra("flag");
			if (flag != null && flag.equals("from_exit")) {
				intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
