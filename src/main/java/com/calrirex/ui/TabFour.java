package com.calrirex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.FragmentMixAdapter;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;
import com.calrirex.db.UserInfo;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.BadgeView;
import com.calrirex.view.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * Profile tab: a two-page pager of the user's content, a message badge and entry points to
 * collect, settings, messages and diary creation.
 */
public class TabFour extends AppFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {


	private LinearLayout mPart1, mPart2, mPart3, mPart4;

	private ImageView mMsg;
	private DisplayImageOptions options;

	private CircleImageView mAvatar;
	private Intent intent;
	private ImageLoader loader;
	private TextView mName;
	private ViewPager mViewPager;
	private FragmentMixAdapter mAdapter;
	ImageView ivInfoOrGathers;

	RadioGroup rgGroup;
	RadioButton rbDiary;
	RadioButton rbMain;
	private BadgeView mBadgeView;
	private boolean isLoginLast = false;
	private int page = 1;


	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private List<Diary> mDiaryList;
	TextView tvInfoOrGathers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab4, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.viewPage);

		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(7, getActivity());
		init(v);
		return v;
	}

	private void init(View v) {

		mPart1 = (LinearLayout) v.findViewById(R.id.part1);
		mPart2 = (LinearLayout) v.findViewById(R.id.part2);
		mPart3 = (LinearLayout) v.findViewById(R.id.part3);
		mPart4 = (LinearLayout) v.findViewById(R.id.part4);

		mMsg = (ImageView) v.findViewById(R.id.header_left);
		mAvatar = (CircleImageView) v.findViewById(R.id.avatar);

		mName = (TextView) v.findViewById(R.id.person_name);

		ivInfoOrGathers = (ImageView) v.findViewById(R.id.iv_info_or_getgather);
		tvInfoOrGathers = (TextView) v
				.findViewById(R.id.tv_info_or_getgather);

		rgGroup = (RadioGroup) v.findViewById(R.id.rg_group);
		rbDiary = (RadioButton) v.findViewById(R.id.rb_diary);
		rbMain = (RadioButton) v.findViewById(R.id.rb_main);
		rbDiary.setOnClickListener(this);
		rbMain.setOnClickListener(this);

		mBadgeView = new BadgeView(getActivity(), ivInfoOrGathers);
		mBadgeView.setTextColor(getResources().getColor(
					android.R.color.holo_red_dark));
		mBadgeView.setBadgeMargin(2);
		mBadgeView.setBadgeBackgroundColor(Color.WHITE);

		mAdapter = new FragmentMixAdapter(getChildFragmentManager(),
				getActivity(), Page.MINE);

		mViewPager.setAdapter(mAdapter);

		// 注册监听
		mPart1.setOnClickListener(this);
		mPart2.setOnClickListener(this);
		mPart3.setOnClickListener(this);
		mPart4.setOnClickListener(this);
		mAvatar.setOnClickListener(this);

		isLoginLast = sp.getBoolean("isLogin", false);
		
			loader.displayImage("file://" + AppApplication.IMG_MY_HEADER, mAvatar, options);
		
		
		mName.setText(getUserInfo().getShowname());
		getUserInfo().getActor();

		ivInfoOrGathers.setBackgroundResource(R.drawable.tabfour_collect_icon);
		tvInfoOrGathers.setText(getString(R.string.shoucang));
		ivInfoOrGathers.setVisibility(View.VISIBLE);
		tvInfoOrGathers.setVisibility(View.VISIBLE);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Moving the radio highlight keeps it in step with swipes as well as taps.
				mViewPager.setCurrentItem(index);
				switch (index) {
				case 0:
					rgGroup.setBackgroundResource(R.drawable.tabfour_top_left_icon);
					rbDiary.setChecked(true);
					rbMain.setChecked(false);
					break;
				case 1:
					rgGroup.setBackgroundResource(R.drawable.tabfour_top_right_icon);
					rbDiary.setChecked(false);
					rbMain.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		// Any local failure while loading is shown as a message instead of ending the fragment.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(getString(R.string.local_error));
		}

		getUserInfo().getActor();
		// The badge is shown only while it holds text.
		if (TextUtils.isEmpty(mBadgeView.getText())) {
			mBadgeView.hide();
		} else {
			mBadgeView.show();
		}

		ivInfoOrGathers.setBackgroundResource(R.drawable.tabfour_info_icon);
		tvInfoOrGathers.setText(getString(R.string.message));

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.part1:
			intent = new Intent(getActivity(), CollectActivity.class);
			intent.putExtra("page", Page.TAB4);
			startActivityForResult(intent, 200);
			break;

		case R.id.part2:
			intent = new Intent(getActivity(), SetActivity.class);
			intent.putExtra("page", Page.TAB4);
			startActivityForResult(intent, 200);
			break;
		case R.id.part3:
			getUserInfo().getActor();
			intent = new Intent(getActivity(), MessageActivity.class);
			intent.putExtra("page", Page.TAB4);
			startActivityForResult(intent, 200);
			break;
		case R.id.part4:
			intent = new Intent(getActivity(), AddDiaryActivity.class);
			startActivity(intent);
			break;
		case R.id.avatar:

			intent = new Intent(getActivity(), ModficationPersonInfoActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.rb_diary:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_main:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Diary diary = mDiaryList.get(position);

		dealSync(diary);

	}

	private void initData() throws Exception {
		if (netCheck()) {
			setRequest();
		} else {
			initLocalData();
		}
	}

	private void initLocalData() throws Exception {

	}

	@Override
	public void onRefresh() {

	}

	private void setRequest() {
		String ctime = getCTime();
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();

		// Request id 1 is matched in the response switch to update the message badge.
		MultiBean multiBean = new MultiBean("user/message/count", "", ctime, 1);

		multiBeans.add(multiBean);

		postRequest(multiBeans);

	}

	private void postRequest(final ArrayList<MultiBean> multiBeans) {
		if (!netCheck()) {
			return;
		}

		Net.post(setParam("", getToken(), gson.toJson(multiBeans)),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("onFailure 218");
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("onSuccess onSuccess  225");
						try {
							System.out.println(Utils
									.byteToString(responseBody));
							ArrayList<Response> objs = gson
									.fromJson(
											Utils.byteToString(responseBody),
											new TypeToken<ArrayList<Response>>() {
											}.getType());

							for (Response obj : objs) {
								// Retcode "0" means success. A logout code stops the loop, so
								// later entries are skipped.
								if (obj.getRetcode().equals("0")) {
									switch (obj.getId()) {
									case 1:
										if (obj.getMessage() > 0) {
											mBadgeView.setText(Integer
													.toString(obj.getMessage()));
											mBadgeView.show();
										} else {
											mBadgeView.setText("");
											mBadgeView.hide();
										}
										break;
									case 2:
										
										dealDiaryList(obj);
										break;
									default:
										break;
									}
								} else {

									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
										break;
									} else {
										showMsg(getString(R.string.operate_fail));
									}
								}
							}
							// The login flag is cleared after each successful parse.
							sp.edit().putBoolean("isLogin", false).commit();
						} catch (Exception e) {
							showMsgForServer();
						}

					}
				});

	}

	/**
	 * Reconciles the server diary list with local rows. Matched rows keep their local id and cover
	 * data, unmatched server rows are inserted with sync state 0, and any local row the server did
	 * not return is deleted afterwards. A null list skips both merge and deletion.
	 */
	private void dealDiaryList(Response response) throws Exception {
		ArrayList<Diary> diarys = response.getPostList();
		if (diarys != null) {
			List<Diary> localdiarys = db.getAllLocalDiary(-1);

			for (Diary obj : diarys) {
				Diary diary;
				// Matching relies on Diary.equals, since indexOf compares with it. Removing the
				// match at the end of each pass leaves only local rows absent from the server for
				// the delete loop.
				int index = localdiarys.indexOf(obj);
				if (index >= 0) {
					diary = localdiarys.get(index);
					obj.setCoverpath(diary.getCoverpath());
					obj.setCoverCreateTime(diary.getCoverCreateTime());
					obj.setUsername(getUserName());
					obj.setId(diary.getId());
					Calendar calendar = Calendar.getInstance();
					// createTime is in seconds, so it is scaled to milliseconds: "1400000000"
					// becomes 1400000000000 ms. A non-numeric value throws, and the caller reports
					// that as a server error.
					calendar.setTimeInMillis(Long.parseLong(obj
							.getCreateTime()) * 1000);					
					obj.setDate(calendar.getTime());
					
					
					String newUrl =null;
					if(obj.getCover()!=null)
					{
						newUrl=obj.getCover().getFullurl();
					}
					String oldUrl =diary.getFullUrl();
					// A changed cover URL marks the cover with build state 4 and downloads it
					// again. An unchanged or absent URL keeps the local file.
					if (newUrl != null && !newUrl.equals(oldUrl)) {
						diary.setCoverBuild(4);
						diary.setCoverpath(obj.getCover().getFullurl());
						diary.setFullUrl(obj.getCover().getFullurl());
						
						obj.setFullUrl(obj.getCover().getFullurl());
						obj.setCoverpath("");
						obj.setFullUrl(obj.getCover().getFullurl());
						obj.setCoverBuild(4);
						downImg(diary);
					}

					if(obj.getCover()!=null)
					{
						obj.setFullUrl(obj.getCover().getFullurl());
					}

					// A newer server update time forces sync state 3. Otherwise the local state is
					// kept, and only state 2 counts as needing no sync.
					if (obj.getUpdateTime()
							.compareTo(diary.getUpdateTime()) > 0) {
						diary.setSyncState(3);
						obj.setSyncState(3);
						obj.setNeedSync(true);
					}else{
						obj.setSyncState(diary.getSyncState());
						obj.setNeedSync(diary.getSyncState()!=2);
					}
					
					obj.setOwner(-1);
					// The server object, now carrying the local id, replaces the local row.
					diary = obj;
					db.update_diarys(diary);
				} else {
					diary = obj;
					diary.setSyncState(0);
					diary.setNeedSync(true);
					diary.setUsername(getUserName());
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(obj
							.getCreateTime()) * 1000);					
					diary.setDate(calendar.getTime());		
					diary.setOwner(-1);
					if (obj.getCover() != null && !TextUtils.isEmpty(obj.getCover().getFullurl())) {
						diary.setCoverBuild(4);
						diary.setCoverpath(obj.getCover().getFullurl());
						diary.setFullUrl(obj.getCover().getFullurl());
						db.update_diarys(diary);
						// 下载图片
						downImg(diary);
					} else {
						diary.setCoverBuild(3);
						db.update_diarys(diary);
					}
				}
				if (index >= 0) {
					// Removal happens after the merge so the matched index stays valid while the
					// entry is still read above.
					localdiarys.remove(index);
				}

			}
			for (Diary d : localdiarys) {
				int result = db.del_diary(d.getId(), d.getUsername());
				System.out.println(result);
			}

		}
		initLocalData();
	}

	/**
	 * Saves the cover under the image root, in a folder named after the diary title, then points
	 * the stored diary (found by pid) at the local file.
	 */
	private void downImg(final Diary diary) {
		if(!netCheck()){
			return;
		}
		Net.get(diary.getCoverpath(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String path = new StringBuffer().
							append(AppApplication.DEFAULT_USER_IMG_PATH).
							append(diary.getTitle())
							.append("/")
							.append(FileUtils.getFileName(diary
							.getCoverpath())).toString();

					String dir = FileUtils.getFilePath(path);

					File file1 = new File(path);
					// The title and file name come from server data, so a path that resolves
					// outside the image root is dropped before anything is written.
					if (!isInsideFolder(new File(AppApplication.DEFAULT_USER_IMG_PATH), file1)) {
						return;
					}
					 
					File file = new File(dir);
					if (!file.exists()) {
						file.mkdirs();
					}
					if (!file1.isDirectory()) {
						FileOutputStream fos = new FileOutputStream(file1);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos);
						bos.write(responseBody);
						bos.close();

						List<Diary> data = db.getDiaryForPid(diary.getPid(),getUserName());
						if (data != null && data.size() > 0) {
							Diary diary1 = data.get(0);
							diary1.setCoverpath(FileUtils.convertCover(path));
							db.update_diarys(diary1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					showMsg(getString(R.string.loadimg_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMsgForServer();
			}
		});

	}

	/**
	 * A trailing separator is appended before the prefix test so that a sibling such as "/img2"
	 * does not pass for base "/img".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Diaries that need syncing open the sync screen with their current state; all others open the
	 * editor.
	 */
	private void dealSync(Diary diary) {
		if (diary.getNeedSync()) {
			intent = new Intent(getActivity(), SyncDiaryActivity.class);
			intent.putExtra("page", Page.TAB4);
			intent.putExtra("update", true);
			// 设置同步的状态
			intent.putExtra("state", diary.getSyncState());
		} else {
			intent = new Intent(getActivity(), DiaryEditActivity.class);
		}
		intent.putExtra("diary", diary);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 201 from the profile editor means name or avatar changed, so both are
		// reloaded.
		switch (resultCode) {
		case 201:
			UserInfo info = getUserInfo();
			mName.setText(info.getShowname());
			loader.displayImage("file://" + AppApplication.IMG_MY_HEADER, mAvatar, options);
			break;
		default:
			break;
		}
	}

}
