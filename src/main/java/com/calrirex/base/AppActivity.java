/*
 * Base activity that other screens extend to reach the shared AppApplication, a per-activity
 * DbHelper, Gson and preferences, mostly through thin delegating helpers. Network calls follow one
 * pattern: netCheck gates the request, showLoading runs before Net.post, and the handler parses a
 * Response whose retcode "0" means success before it calls dismiss. Login and profile-change
 * results are written to the local UserInfo row through db, then the activity either starts
 * MainActivity or returns a result code and finishes. Logout clears local tables and returns to
 * LoginActivity; share helpers wrap OnekeyShare and analytics hooks run in onResume and onPause.
 */
package com.calrirex.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.bean.Bean;
import com.calrirex.bean.ImgPath;
import com.calrirex.bean.ManagerInfo;
import com.calrirex.bean.Response;
import com.calrirex.db.Card;
import com.calrirex.db.DbHelper;
import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;
import com.calrirex.ui.GroupFragment;
import com.calrirex.ui.LoginActivity;
import com.calrirex.ui.MainActivity;
import com.calrirex.ui.ModficationPersonInfoActivity;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Subclasses rely on the fields set in onCreate, so none of the helpers may run before
 * super.onCreate.
 */
public class AppActivity extends FragmentActivity
{
	// view
	public Intent intent;
	// local
	public AppApplication app;
	/**
	 * Same SharedPreferences instance as the application's, so writes here are seen app-wide.
	 */
	public SharedPreferences sp;
	// util
	public Gson gson;
	public DbHelper db;
	/**
	 * timeFormat and dateFormat use the same yyyy-MM-dd pattern; dateFormat2 gives the Chinese
	 * long form, e.g. 2015年03月07日.
	 */
	public SimpleDateFormat dateFormat;
	public SimpleDateFormat timeFormat;
	public SimpleDateFormat dateFormat2;
	// data
	private UserInfo info;

	/**
	 * getApplication() must be an AppApplication or the cast throws; sp and gson are borrowed from
	 * it, while db is opened per activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (AppApplication) this.getApplication();
		sp = app.sp;
		gson = app.gson;
		System.out.println("AppActivity 0");

		db = new DbHelper(this);// 本地数据库
		timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
		System.out.println("AppActivity 1");

	}

	/**
	 * Asks the server for version data and hands a successful response to app.initVersionPop,
	 * which receives this activity.
	 */
	public void postVersionUpdate()
	{
		if (netCheck())
		{
			this.showLoading();
			RequestParams params = this.setParam("show/app/getVersion", this.getCTime(), this.getToken(), "");
			Net.post(params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error)
				{
					AppActivity.this.dismiss();
					AppActivity.this.showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result)
				{
					try
					{
						Response retcode = gson.fromJson(Utils.byteToString(result), new TypeToken<Response>()
						{
						}.getType());

						// Non-zero codes show the server message only when requestCheck accepts
						// the code; other codes are silent apart from the dismiss.
						if (retcode.getRetcode().equals("0"))
						{
							app.initVersionPop(retcode, AppActivity.this);
						}
						else if (AppActivity.this.requestCheck(retcode.getRetcode()))
						{
							showMsg(retcode.getMsg());
						}
					}
					catch (Exception e)
					{
						showMsgForServer();
					}
					// Runs after both success and caught parse errors, so the loading indicator
					// opened above is always closed on this path.
					AppActivity.this.dismiss();

				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Page name is the runtime class name, so each subclass is tracked as its own page.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	// 处理登录结果
	public void dealLoginData(Response retcode) throws Exception
	{
		UserInfo info = retcode.getUserInfo();
		// The login flag is stored before the user row is written, so it is already true if a
		// later step throws.
		sp.edit().putBoolean("isLogin", true).commit();
		// Every logged-in user is saved with id 1.
		info.setId(1);

		if (info != null && info.getAuerbach() != null)
		{
			// The nested manager object is flattened into the Auerbach* fields of UserInfo before
			// storage.
			ManagerInfo auerbach = info.getAuerbach();

			info.setAuerbachCity(auerbach.getCity());
			info.setAuerbachCompany(auerbach.getCompany());
			info.setAuerbachName(auerbach.getName());
			info.setAuerbachRemark(auerbach.getRemark());
			info.setAuerbachTel(auerbach.getTel());
		}

		db.update_userInfo(info);// 本地更新用户信息
		// Runs after the database write, so the application re-reads the freshly stored user.
		app.initUser();// 更新自身的用户信息

		// 如果用户头像存在，就要取下图片
		if (!TextUtils.isEmpty(info.getFullAvatar()))
		{
			this.downImg(info.getFullAvatar());
		}

		intent = new Intent(this, MainActivity.class);
		// The tab the login gate asked for (LoginActivity's "page" extra).
		intent.putExtra("page", getIntent().getSerializableExtra("page"));

		// CLEAR_TOP removes activities stacked above an existing MainActivity, and finish()
		// removes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();

	}

	/**
	 * Startup path without a server round trip: reloads the stored user into the app and refreshes
	 * the avatar file if a URL is known.
	 */
	public void initByLocalData() throws Exception
	{
		UserInfo info = db.getUserInfo();
		System.out.println(info == null ? "info=null" : info.getToken() == null ? "token=null" : info.getToken());

		app.initUser();
		// 如果用户头像存在，就要取下图片
		if (info != null && !TextUtils.isEmpty(info.getFullAvatar()))
		{
			this.downImg(info.getFullAvatar());
		}
	}

	// 发送用户的修改信息
	public void postModficationInfo(final Bean ui, final Action action)
	{
		// Sends the Bean as JSON in the r parameter; what happens on success is picked by action,
		// and any other action only shows the save message.
		if (this.netCheck())
		{
			this.showLoading();
			String ctime = this.getCTime();
			String token = this.getToken();
			String r = gson.toJson(ui);
			Net.post(this.setParam("user/manager/setInfo", ctime, token, r), new AsyncHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					AppActivity.this.dismiss();
					AppActivity.this.showMsgForServer();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result)
				{
					System.out.println("return:"+Utils.byteToString(result));
					try
					{
						Response retcode = gson.fromJson(Utils.byteToString(result), new TypeToken<Response>()
						{
						}.getType());
						if (retcode.getRetcode().equals("0"))
						{
							AppActivity.this.showMsg(AppActivity.this.getString(R.string.save_success));
							switch (action)
							{
								// Updates the nickname locally, then returns result code 201 with
								// the new name in the "obj" extra so the caller can refresh.
								case USER_MODFICATION_NAME://修改昵称
									UserInfo info = AppActivity.this.getUserInfo();
									info.setShowname(ui.getNickname());
									db.update_userInfo(info);
									intent = new Intent(AppActivity.this, ModficationPersonInfoActivity.class);
									intent.putExtra("obj", ui.getNickname());
									AppActivity.this.setResult(201, intent);// 用来通知个人资料的昵称，刷新界面
									AppActivity.this.finish();
									break;

								case USER_MODFICATION_PWD:
									AppActivity.this.toModficationPersonInfo();
									break;

								case USER_AUTHENTICATION_UPDATE:
								case USER_AUTHENTICATION:
									AppActivity.this.dealLocalAuthenticationData(ui, action);
									break;
							}
						}
						else if (AppActivity.this.requestCheck(retcode.getRetcode()))
						{
							showMsg(retcode.getMsg());
						}
						else if (AppActivity.this.requestLogOut(retcode.getRetcode()))
						{
							logout();
						}
						else
						{
							showMsg(getString(R.string.operate_fail));
						}
					}
					catch (Exception e)
					{
						showMsgForServer();
					}
					AppActivity.this.dismiss();
				}
			});
		}
	}

	/**
	 * Both authentication actions copy company, city, remark and tel; only the first-time
	 * USER_AUTHENTICATION also sets actor and name.
	 */
	private void dealLocalAuthenticationData(Bean bean, Action action) throws Exception
	{
		// 本地更新账号信息
		info = getUserInfo();
		Bean auerbach = bean.getAuerbach();
		info.setAuerbachCompany(auerbach.getCompany());
		info.setAuerbachCity(auerbach.getCity());
		info.setAuerbachRemark(auerbach.getRemark());
		info.setAuerbachTel(auerbach.getTel());
		if (action == Action.USER_AUTHENTICATION)
		{
			// actor arrives as a string: "2" becomes 2, while a non-numeric value throws
			// NumberFormatException to the caller.
			info.setActor(Integer.parseInt(bean.getActor()));
			info.setAuerbachName(auerbach.getName());
		}

		db.update_userInfo(info);
		toModficationPersonInfo();

	}

	private void toModficationPersonInfo()
	{
		intent = new Intent(AppActivity.this, ModficationPersonInfoActivity.class);
		// The caller only sees RESULT_OK; the intent carries no extras.
		AppActivity.this.setResult(Activity.RESULT_OK, intent);// 用来通知个人资料刷新界面
		AppActivity.this.finish();
	}

	/**
	 * Downloads an avatar and saves it under a name derived from the URL, recording that name as
	 * the current icon.
	 */
	public void downImg(final String url)
	{
		if (this.netCheck() && !TextUtils.isEmpty(url))
		{
			// get byte
			Net.get(url, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] result)
				{
					try
					{
						// The file name is the URL's hashCode as a decimal string, e.g. hashCode
						// -1234 gives "-1234", so the same URL always overwrites the same file.
						AppApplication.icon = "" + url.hashCode();
						sp.edit().putString("icon", AppApplication.icon).commit();
						AppApplication.initMyHeader();

						StringBuffer sb = new StringBuffer();
						sb.append(AppApplication.DEFAULT_USER_IMG_PATH).append(AppApplication.icon);
						String temp_png = sb.toString();
						// 定义文件路径
						String path = FileUtils.getFilePath(temp_png);

						File file = new File(path);
						// Creates any missing directories for the path before the image bytes are
						// written.
						if (!file.exists())
						{
							file.mkdirs();
						}

						// 保存图片
						file = new File(temp_png);
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(result);
						fos.flush();
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						showMsg(getString(R.string.local_data_error));
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					AppActivity.this.showMsgForServer();
				}

			});
		}
	}

	// 级别1的全部权限
	public boolean permissionLevel1(int userGroup)
	{
		// Each level helper calls app.permission with its fixed level and the flag true.
		return app.permission(this, userGroup, 1, true);
	}

	// 级别2的全部权限
	public boolean permissionLevel2(int userGroup)
	{
		return app.permission(this, userGroup, 2, true);
	}

	// 级别3的全部权限
	public boolean permissionLevel3(int userGroup)
	{
		return app.permission(this, userGroup, 3, true);
	}

	public void showShare(String title)
	{
		this.showShare(getString(R.string.share_url), title);
	}
	
	
	/**
	 * Same as the four-argument showShare except that imageurl is a local file path (setImagePath)
	 * rather than a remote URL.
	 */
	public void showShareLocal(String imageurl, String title, String content,String weburl)
	{
		System.out.println("picUrl:"+imageurl+"-title:"+title+"-content:"+content+"-weburl:"+weburl);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_notify, this.getString(R.string.app_name));
		// 标题
		oks.setTitle(title);
		// 标题的超链接
		oks.setTitleUrl(weburl);
		// 地址
		oks.setSiteUrl(weburl);
		// 分享的链接
		oks.setUrl(weburl);
		// 内容
		oks.setText(content);
		// 分享的本地图片路径
		oks.setImagePath(imageurl);
		oks.setSite(this.getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}
	
	public void showShare(String imageurl, String title, String content,String weburl)
	{

		System.out.println("picUrl:"+imageurl+"-title:"+title+"-content:"+content+"-weburl:"+weburl);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_notify, this.getString(R.string.app_name));
		// 标题
		oks.setTitle(title);
		// 标题的超链接
		oks.setTitleUrl(weburl);
		// 地址
		oks.setSiteUrl(weburl);
		// 分享的链接
		oks.setUrl(weburl);
		// 内容
		oks.setText(content);
		// 分享的图片的链接
		oks.setImageUrl(imageurl);
		oks.setSite(this.getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * The text is used as the title and the body is left empty; the image is passed as a URL.
	 */
	public void showShareNoImage(String imageurl, String shareUrl, String content)
	{
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_notify, this.getString(R.string.app_name));
		// 标题
		oks.setTitle(content);
		// 标题的超链接
		oks.setTitleUrl(shareUrl);
		// 地址
		oks.setSiteUrl(shareUrl);
		// 分享的链接
		oks.setUrl(shareUrl);
		// 内容
		oks.setText("");
		// 分享的图片的链接
		oks.setImageUrl(imageurl);
		oks.setSite(this.getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Shares with the application's local share image from getShareImgPath, using content as the
	 * title.
	 */
	public void showShare(String shareUrl, String content)
	{
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_notify, this.getString(R.string.app_name));
		// 标题
		oks.setTitle(content);
		// 标题的超链接
		oks.setTitleUrl(shareUrl);
		// 地址
		oks.setSiteUrl(shareUrl);
		// 分享的链接
		oks.setUrl(shareUrl);
		// 内容
		oks.setText("");
		// 分享的本地图片路径
		oks.setImagePath(getShareImgPath());
		oks.setSite(this.getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}

	public String getShareImgPath()
	{
		return app.getShareImgPath();
	}

	public void hideInputWindow(EditText txt)
	{
		app.hideInputWindow(txt);
	}

	// util
	public UserInfo getUserInfo()
	{
		// Re-reads the database on every call; if the read throws, the previously cached info is
		// kept.
		try
		{
			info = db.getUserInfo();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// A fresh unsaved UserInfo is returned instead of null, so callers can dereference the
		// result without checks.
		if (info == null)
		{
			info = new UserInfo();
		}
		return info;
	}

	public String getToken()
	{
		String token = this.getUserInfo().getToken();
		// Missing tokens become "", which is what gets sent when no user is logged in.
		if (token == null)
		{
			token = "";
		}
		return token;
	}

	public void setCursorInLast(EditText e, String content)
	{
		CharSequence text = e.getText();
		// 光标移动到末尾
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			// content.length() must not exceed the EditText's current text length, or the
			// selection call throws; non-Spannable text leaves the cursor unchanged.
			Selection.setSelection(spanText, content.length());
		}
	}

	public void toPersonalHomePage(Class clz, Page page, int uid)
	{
		app.toPersonalHomePage(this, clz, page, uid);
	}

	public int checkWifi()
	{
		return app.checkWifi(this);
	}

	public void showLoading()
	{
		app.showLoading(this);
	}

	public void showGroup()
	{
		// A new GroupFragment is built, initialised with this activity and shown under the tag
		// "group" on each call.
		GroupFragment g = new GroupFragment();
		g.init(this);
		g.show(this.getSupportFragmentManager(), "group");
	}

	public void imgSwitch(int position, ArrayList<ImgPath> imgPaths)
	{
		app.imgSwitch(this, position, imgPaths);
	}

	public void dismiss()
	{
		app.dismiss();
	}

	/**
	 * On a database error shows the local-data message and returns an empty list instead of
	 * failing.
	 */
	public ArrayList<Card> getCards(int diaryId)
	{
		ArrayList<Card> cards = null;
		try
		{
			cards = db.getCards(diaryId);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			showMsg(getString(R.string.local_data_error));
			cards = new ArrayList<Card>();
		}
		return cards;
	}
	
	public ArrayList<Card> getCardsHasIId(int diaryId)
	{
		ArrayList<Card> cards = null;
		try
		{
			cards = db.getCardsNoIID(diaryId);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			showMsg(getString(R.string.local_data_error));
			cards = new ArrayList<Card>();
		}
		return cards;
	}
	
	

	public String getUserName()
	{
		return this.getUserInfo().getUdid();
	}

	/**
	 * Looks up the diary by title for the current user's udid; returns null when the read fails.
	 */
	public Diary getDiary(String title)
	{
		Diary diary = null;
		try
		{
			diary = db.getDiary(title, this.getUserName());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			showMsg(getString(R.string.local_data_error));
		}
		return diary;
	}

	// app
	public void showMsg(String msg)
	{
		app.showMsg(this, msg);
	}

	public boolean netCheck()
	{
		return app.netCheck(this, true);
	}

	public RequestParams setParam(String method, String ctime, String token, String r)
	{
		// The four-argument form always passes "" as the fifth argument to app.setParam.
		return app.setParam(method, ctime, token, r, "");
	}

	public RequestParams setParam(String udid, String token, String r)
	{
		return app.setParam(udid, token, r);
	}

	public RequestParams setParam2(String method, String token, String reqData)
	{
		return app.setParam2(method, token, reqData);
	}

	public RequestParams setParamPrint(String udid, String token, String r)
	{
		return app.setParamPrint(udid, token, r);
	}

	public void showMsgForServer()
	{
		app.showMsgForServer(this);
	}

	public boolean isEmpty(String str)
	{
		return app.isEmpty(str);
	}

	public String getValueEditText(EditText e)
	{
		return app.getValueEditText(e);
	}

	public String getCTime()
	{
		return app.getCTime();
	}

	public boolean requestCheck(String str)
	{
		return app.requestCheck(str);
	}

	public boolean requestLogOut(String str)
	{
		return app.requestCheckLogOut(str);
	}

	/**
	 * Clears the stored user, the owner_mine gather rows, the cached question list and old
	 * diaries, then opens LoginActivity on a cleared stack.
	 */
	public void logout()
	{
		try
		{
			db.clearTable(UserInfo.class);
			db.del_gather_by_owner("owner_mine");
			db.del_question("qna/question/getQuestionList");
			db.del_diary_old(-1);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
