/*
 * Base activity for screens that host fragments. onCreate takes the shared preferences and Gson
 * instance from AppApplication and opens a DbHelper, so a subclass must call super.onCreate before
 * it uses sp, gson or db. onResume and onPause report the page to the MobclickAgent analytics as
 * matched start and end pairs. postVersionUpdate checks the network, posts the version request
 * through Net and, on return code "0", passes the parsed Response to initVersionPop.
 * initVersionPop shows an update dialog only when the server's version is newer than the installed
 * one.
 */
package com.calrirex.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;

import cn.sharesdk.onekeyshare.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrirex.bean.Response;
import com.calrirex.db.DbHelper;
import com.calrirex.db.UserInfo;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;

import org.apache.http.Header;

/**
 * 使用fragment的activity统一继承这个类
 * 
 */
public class AppFragmentActivity extends FragmentActivity {
	public Gson gson;
	private AppApplication app;
	public SharedPreferences sp;

	/**
	 * Overwritten on each getUserInfo call; it is not a lasting cache of the stored user.
	 */
	private UserInfo info;
	public DbHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppApplication) getApplication();
		sp = app.sp;
		gson = app.gson;
		db = new DbHelper(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	/**
	 * Reads the stored user from the database on every call and never returns null. If the query
	 * throws, the value from the previous call is kept; if there is none, an empty UserInfo is
	 * returned.
	 */
	public UserInfo getUserInfo() {

		try {
			info = db.getUserInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new UserInfo();
		}
		return info;
	}

	/**
	 * Returns "" instead of null, so the result can be passed straight into setParam.
	 */
	public String getToken() {
		String token = getUserInfo().getToken();
		if (token == null) {
			return "";
		}
		return token;
	}

	/**
	 * Returns the stored user's udid field.
	 */
	public String getUserName() {
		return getUserInfo().getUdid();
	}

	public void showMsg(String msg) {
		app.showMsg(this, msg);
	}

	/**
	 * 向服务器提交版本升级请求
	 */
	public void postVersionUpdate() {
		// netCheck already shows the no-network message itself, so nothing is sent and nothing
		// more is shown when it fails.
		if (netCheck()) {
			Net.post(
					setParam("show/app/getVersion", getCTime(), getToken(), ""),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								// Bad JSON and a non-numeric version part (thrown later by
								// parseInt in initVersionPop) both reach the catch below and end
								// in the server-error message.
								Response obj = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());
								if (obj.getRetcode().equals("0")) {
									initVersionPop(obj);
								} else {
									// For a non-zero code, the server's message is shown only when
									// the application's requestCheck accepts that code.
									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMsgForServer();
							}
						}
					});
		}
	}

	/**
	 * 初始化升级Pop窗口
	 */
	public void initVersionPop(final Response response) {
		String ver = app.getVersion();
		// No dialog is shown when either the installed version or the update URL is empty.
		if (!TextUtils.isEmpty(ver)
				&& !TextUtils.isEmpty(response.getUpdateUrl())) {
			// Compared part by part, so 1.10 is newer than 1.9.
			String[] mine = ver.split("\\."), last = response.getVersion().split("\\.");
			int diff = 0;
			// The loop stops at the first part that differs, and a missing part counts as 0. For
			// example, installed "1.2" against server "1.2.1" gives 0, 0, then 0-1 = -1, so the
			// dialog appears.
			for (int i = 0; diff == 0 && i < Math.max(mine.length, last.length); i++)
				diff = (i < mine.length ? Integer.parseInt(mine[i]) : 0) - (i < last.length ? Integer.parseInt(last[i]) : 0);
			// An equal or newer installed version returns here without a dialog.
			if (diff >= 0) {
				return;
			}
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.check_update))
					.setMessage(getString(R.string.check_update_msg))
					.setPositiveButton(getString(R.string.update),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									// Opens the update URL with ACTION_VIEW, leaving the download
									// to whatever app handles that link.
									intent.setData(Uri.parse(response
											.getUpdateUrl()));
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();

		}
	}

	/**
	 * 判断字符串是否为空串
	 */
	public boolean isEmpty(String value) {
		return app.isEmpty(value);
	}

	/**
	 * 获取EditText的值
	 */
	public String getValueEditText(EditText editText) {
		return app.getValueEditText(editText);
	}

	/**
	 * 网络判断，如果无网络，则提示
	 */
	public boolean netCheck() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo();
		boolean netAvailable;
		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// unavailable.
		if (info != null && info.isAvailable()) {
			netAvailable = true;
		} else {
			showMsg(getString(R.string.common_net_error_message));
			netAvailable = false;
		}
		return netAvailable;
	}

	public RequestParams setParam(String method, String time, String token, String request) {
		// Passes "" as the fifth argument of the application's setParam.
		return app.setParam(method, time, token, request, "");
	}

	public String getCTime() {
		return app.getCTime();

	}

	public void showMsgForServer() {
		showMsg(getString(R.string.common_server_error_message));
	}

	public boolean requestCheck(String replyCode) {
		return app.requestCheck(replyCode);
	}

}
