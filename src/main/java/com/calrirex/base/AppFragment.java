/*
 * Base fragment that borrows the application's SharedPreferences and Gson in onCreate, opens its
 * own DbHelper, and forwards most helpers to AppApplication with the host activity as context.
 * User data is reread from the database on every getUserInfo call, and logout clears the user and
 * diary tables before returning to login.
 */
package com.calrirex.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;
import com.calrirex.ui.LoginActivity;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;

public class AppFragment extends Fragment {

	public AppApplication app;
	// data
	public DbHelper db;
	public Gson gson;
	public SharedPreferences sp;
	private UserInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields set here are read by the helpers below, which also need an attached activity
		// because they call getActivity().
		super.onCreate(savedInstanceState);
		app = (AppApplication) getActivity().getApplication();
		sp = app.sp;
		gson = app.gson;
		db = new DbHelper(getActivity());
	}

	public boolean permissionLevel3(int userGroup) {
		// Returns true when denied, using threshold 3, and always shows the toast.
		return app.permission(getActivity(), userGroup, 3, true);
	}

	public RequestParams setParam(String udid, String token, String r) {
		return app.setParam(udid, token, r);
	}

	public UserInfo getUserInfo() {
		// On SQLException the previously loaded info is kept, and an empty UserInfo replaces null,
		// so callers never get null.
		try {
			info = db.getUserInfo();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (info == null)
			info = new UserInfo();
		return info;
	}

	public String getToken() {
		String token = this.getUserInfo().getToken();
		// Returns "" instead of null so request parameters never carry a null token.
		if (token == null)
			token = "";
		return token;
	}

	/**
	 * Empty hook that subclasses can override.
	 */
	public void resetPage() {
	}

	public void toPersonalHomePage(Class<?> clazz, Page curPage, int uid) {
		this.app.toPersonalHomePage(this.getActivity(), clazz, curPage, uid);
	}

	public String getUserName() {
		// Returns the stored udid.
		return this.getUserInfo().getUdid();
	}

	public String getShowName() {
		return this.getUserInfo().getShowname();
	}

	public boolean netCheck() {
		return app.netCheck(getActivity(), true);
	}

	public RequestParams setParam(String method, String ctime, String token, String reqData) {
		// The udid parameter is always sent as "".
		return app.setParam(method, ctime, token, reqData, "");
	}

	public boolean requestCheck(String str) {
		return app.requestCheck(str);
	}

	public boolean requestLogOut(String str) {
		return app.requestCheckLogOut(str);
	}

	public void logout() {
		try {
			// Both tables are cleared before navigating; if clearing throws, the user stays on the
			// current screen. CLEAR_TOP removes the activities above an existing LoginActivity,
			// and the host activity is then finished.
			this.db.clearTable(UserInfo.class);
			this.db.clearTable(Diary.class);
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void showMsgForServer() {
		app.showMsgForServer(getActivity());
	}

	public String getCTime() {
		return app.getCTime();
	}

	public void showLoading() {
		app.showLoading(getActivity());
	}

	public void dismiss() {
		app.dismiss();
	}

	public void showMsg(String msg) {
		app.showMsg(getActivity(), msg);
	}

	public String getPageName(Page mPage) {
		String name = "";
		// MINE_DIARY yields "WORKING", the same as WORKING; Page values not listed yield "".
		switch (mPage) {
			case WORKING :
				name = "WORKING";
				break;
			case WORKED :
				name = "WORKED";
				break;
			case DIARY_LIST :
				name = "DIARY_LIST";
				break;
			case SPECIAL_TOPIC :
				name = "SPECIAL_TOPIC";
				break;
			case COLLECT :
				name = "COLLECT";
				break;
			case ATTENTION :
				name = "ATTENTION";
				break;
			case MINE_DIARY :
				name = "WORKING";
				break;
			default :
				break;
		}
		return name;
	}

}
