/*
 * Shows one user's profile: avatar, display name, follow state, and the user's diary list. For
 * users with a nonzero actor value it also shows an authentication link and a call button. init
 * wires the views and reads the caller's extras, then postInfo either fetches the profile from the
 * server or, without network, rebuilds the screen from the local database. A successful fetch
 * rewrites the cached user row and diaries, so the offline path shows the last fetched state. The
 * follow flag is shared by both loads and postFollow.
 */
package com.calrirex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DiaryListAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Cover;
import com.calrirex.bean.ManagerInfo;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;
import com.calrirex.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 个人主页界面
 */
@SuppressLint("HandlerLeak")
public class PersonalHomePageActivity extends AppActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Whether the viewed user is followed; set true when a loaded profile has isFollow equal to 1,
	 * and inverted by each confirmed follow request.
	 */
	private boolean follow = false;

	private ImageView mBack;
	private TextView mTitle;
	private TextView mDetails;
	private ImageView mHeader;
	private TextView mName;
	private ListView mList;
	private DiaryListAdapter mAdapter;
	private Intent intent;
	/**
	 * Authentication details of the viewed user, set only when the profile's actor value is
	 * nonzero; the details click does nothing while it is null.
	 */
	private ManagerInfo mBean;
	private Page mPage;
	/**
	 * Activity to return to on back, from the caller's "clazz" extra; the "page" extra is passed
	 * back along with it.
	 */
	private Class clazz;
	private TextView mFollow;
	private ImageView mTel;
	private String tel;
	/**
	 * Id of the user whose page this is, from the "id" extra (0 when absent); used both as the
	 * database key, as a string, and as the request parameter.
	 */
	private int uid;
	/**
	 * Handed to DiaryListAdapter; handleMessage only calls the base method, so this Activity takes
	 * no action on messages sent to it.
	 */
	Handler handler = new Handler(){
	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.title_iv_back);
		mTitle = (TextView) findViewById(R.id.title_tv_title);
		mDetails = (TextView) findViewById(R.id.title_tv_details);
		mName = (TextView) findViewById(R.id.personal_tv_name);
		mHeader = (ImageView) findViewById(R.id.recommend_iv_header);
		mTel = (ImageView) findViewById(R.id.recommend_iv_tel);
		mFollow = (TextView) findViewById(R.id.personal_iv_follow);
		mList = (ListView) findViewById(R.id.diary_listview);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.title_personal);
		mDetails.setText(R.string.title_authentication);

		mFollow.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mDetails.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mList.setOnItemClickListener(this);

		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, this);
		// 设置从上一个页面传入的数值
		intent = getIntent();
		clazz = (Class) intent.getSerializableExtra("clazz");
		mPage = (Page) intent.getSerializableExtra("page");
		uid = intent.getIntExtra("id", 0);
		mAdapter = new DiaryListAdapter(this,handler );
		mList.setAdapter(mAdapter);
		// Runs last, after uid is read and the adapter is attached, because both load paths fill
		// that adapter with this user's diaries.
		postInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			// Sends the caller its own page value back with result code 0.
			intent = new Intent(PersonalHomePageActivity.this, clazz);
			intent.putExtra("page", mPage);
			setResult(0, intent);
			finish();
			break;
		case R.id.title_tv_details:// 认证
			if (mBean != null) {
				intent = new Intent(PersonalHomePageActivity.this,
						AuthenticationActivity.class);
				intent.putExtra("page", Page.PERSONAL_HOMEPAGE);
				intent.putExtra("obj", mBean);
				intent.putExtra("clazz", PersonalHomePageActivity.class);
				this.startActivityForResult(intent, 200);
			}
			break;
		case R.id.personal_iv_follow:
			postFollow();
			break;
		case R.id.recommend_iv_tel:
			// ACTION_CALL dials at once instead of opening the dialer, so a blank number is caught
			// first and only shows a message.
			if (tel.trim().equals("")) {
				showMsg(getString(R.string.role_no_tel));
				return;
			}
			System.out.println("tel:" + tel);
			intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Fills the screen from the cache: the user row keyed by uid and the diaries stored with owner
	 * 2, as written by postInfo. Any exception is printed and swallowed, leaving whatever the
	 * views already hold.
	 */
	public void loadLocalData() {
		try {
			UserInfo info = db.getUserInfo("" + uid);
			if (info != null) {
				loader.displayImage(info.getAvatar(), mHeader, options);
				mName.setText(info.getShowname());
				if (info.getIsFollow() == 1) {
					follow = true;
					mFollow.setText(getString(R.string.role_followed));
				}

				if (info.getActor() != 0) {
					mBean = info.getAuerbach();
					mBean.setActor(info.getActor());
					mDetails.setVisibility(View.VISIBLE);
					tel = mBean.getTel();
					if(tel.trim().length() > 0){
						mTel.setVisibility(View.VISIBLE);
					}else{
						mTel.setVisibility(View.GONE);
					}
				}
				mAdapter.clearData();
				mAdapter.addData((ArrayList<Diary>) db.getDiaryByUid(
						"" + uid, 2));
				mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(),
						app.getMapBudget(), app.getMapStyle());
			}
		} catch (Exception e) {
			System.out.println("Error:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Without network, falls back to loadLocalData; otherwise posts a USER_INFO request for uid,
	 * and the loading indicator is dismissed after a failure, a handled reply or a parse error.
	 */
	private void postInfo() {
		if (!netCheck()) {
			loadLocalData();
		} else {
			showLoading();
			Net.post(
					setParam("show/user/getInfo", getCTime(), getToken(),
							gson.toJson(new Bean(Integer.toString(uid),
									Action.USER_INFO))),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] header,
								byte[] response, Throwable arg3) {
							dismiss();
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								byte[] response) {
							Response obj;
							try {
								obj = gson.fromJson(
										Utils.byteToString(response),
										new TypeToken<Response>() {
										}.getType());
								if (obj.getRetcode().equals("0")) {
									UserInfo info = obj.getUserInfo();
									// 把数据加载到界面
									loader.displayImage(info.getAvatar(),
											mHeader, options);
									mName.setText(info.getShowname());
									if (info.getIsFollow() == 1) {
										follow = true;
										mFollow.setText(getString(R.string.role_followed));
									}

									// The cached row is looked up first, but the id then becomes
									// uid in every case, so the saved row is keyed by the viewed
									// user's id.
									UserInfo oldInfo = db
											.getUserInfo(""
													+ uid);
									if (oldInfo != null) {
										info.setId(oldInfo.getId());
									}
									info.setId(uid);
									db.update_userInfo(info);

									if (info.getActor() != 0) {
										mBean = info.getAuerbach();
										mBean.setActor(info.getActor());
										mDetails.setVisibility(View.VISIBLE);
										tel = mBean.getTel();
										if(tel.trim().length() > 0){
											mTel.setVisibility(View.VISIBLE);
										}else{
											mTel.setVisibility(View.GONE);
										}
									}
									// 保存用户对应的日记
									db.del_diary("" + uid,
											"2");
									db.del_cover(
											"" + uid,
											"PAGE_ATTENTION");
									Cover cover;
									for (Diary d : info.getPostList()) {
										d.setOwner(2);
										cover = d.getCover();
										d.setPage("PAGE_ATTENTION");
										if (cover != null) {
											db.update_cover(cover);
										}
										db.update_diarys(d);
									}
									// 显示用户对应的日记
									mAdapter.addData(info.getPostList());
									mAdapter.setConfig(app.getMapApartment(),
											app.getMapAcreage(),
											app.getMapBudget(),
											app.getMapStyle());
								} else {
									// requestCheck codes show the server's message, requestLogOut
									// codes log the user out, and any other code shows a generic
									// retry message.
									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
									} else {
										showMsg(getString(R.string.trie_again));
									}
								}
							} catch (Exception e) {
								// An unparseable reply lands here and shows the generic server
								// message.
								showMsgForServer();
							}
							dismiss();
						}

					});

		}
	}

	/**
	 * Posts a USER_FOLLOW request for uid; without network it does nothing. The same request is
	 * sent to follow or unfollow; on retcode "0" the local flag is inverted and the label switches
	 * between role_follow and role_followed.
	 */
	private void postFollow() {
		if (netCheck()) {
			showLoading();
			Net.post(
					setParam("user/manager/follow", getCTime(), getToken(),
							gson.toJson(new Bean(Integer.toString(uid),
									Action.USER_FOLLOW))),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] header,
								byte[] response, Throwable arg3) {
							dismiss();
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								byte[] response) {
							Response obj;
							try {
								obj = gson.fromJson(
										Utils.byteToString(response),
										new TypeToken<Response>() {
										}.getType());
								if (obj.getRetcode().equals("0")) {
									follow = !follow;
									if(follow){
										mFollow.setText(getString(R.string.role_followed));
									}else{
										mFollow.setText(getString(R.string.role_follow));
									}
								} else {
									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
									} else {
										showMsg(getString(R.string.trie_again));
									}
								}
							} catch (Exception e) {
								showMsgForServer();
							}
							dismiss();
						}

					});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped diary with this class and PERSONAL_HOMEPAGE as its return target, the
		// same kind of extras this screen receives.
		Intent intent = new Intent(this, DiaryDetailsActivity.class);
		intent.putExtra("clazz", PersonalHomePageActivity.class);
		intent.putExtra("page", Page.PERSONAL_HOMEPAGE);
		intent.putExtra("diary", mAdapter.getItem(position));
		startActivityForResult(intent, 200);
	}
}
