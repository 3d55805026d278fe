/*
 * Shows one of two diary lists, picked by the Page argument read in onCreateView. MINE_DIARY shows
 * the user's diaries under an ad footer and reloads on every resume or swipe. With a network it
 * sends a batch request, merges the reply into local rows in dealDiaryList and then redraws from
 * local rows in initLocalData. COLLECT shows collected diaries: post sends the request,
 * dealListData caches and shows the reply, and loadLocalData shows the cached rows when offline.
 * Each reply is a JSON array of Response objects routed by id, and mPage, page, the adapters and
 * mDiaryList are shared by all callbacks.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DiaryAdapter;
import com.calrirex.adapter.DiaryListAdapter;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Cover;
import com.calrirex.bean.Kvad;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Diary;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
 * Serves as the swipe-refresh listener, the item click listener and the load-more listener of its
 * list, and the swipe and load-more callbacks branch on mPage.
 */
public class DiaryMineAttentionFragment extends AppFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	/**
	 * Set to 0 by reset(); loadLocalData and dealListData treat any value of 0 or 1 as the first
	 * page and clear old data before filling.
	 */
	private int page = 0;
	
	private XListView mList;
	private Page mPage;
	private DiaryAdapter mAdapter;
	private DiaryListAdapter diaryListAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Only post() uses it, for COLLECT; the MINE_DIARY request in setRequest names its own path.
	 */
	private String method;
	/**
	 * Shared by onItemClick, handler and dealSync; each launch overwrites it before use.
	 */
	private Intent intent; 
	/**
	 * Filled by initLocalData; onItemClick indexes it with position - 1, so its order must match
	 * the rows shown.
	 */
	private List<Diary> mDiaryList;
	/**
	 * Inflated and attached only for MINE_DIARY; getAd detaches it when the server has no ad.
	 */
	View footView;
	/**
	 * Ad image inside footView, written by the getAd response handler.
	 */
	private ImageView ivAd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common_swipe_xlistview,
				null);
		mList = (XListView) v.findViewById(R.id.lv);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mList.setOnItemClickListener(this);
		mList.setPullRefreshEnable(false);// 关闭下拉刷新
		mList.setPullLoadEnable(true);// 开启加载更多
		mList.setXListViewListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The arguments must carry a Page under "page"; a null value makes the switch below throw
		// NullPointerException.
		mPage = (Page) getArguments().getSerializable("page");
		
		switch (mPage) {
		case MINE_DIARY:
			method = "show/decorate/postListByType";
			mAdapter = new DiaryAdapter(getActivity(), handler,
					app.getMapApartment(), app.getMapAcreage(),
					app.getMapBudget(), app.getMapStyle());
			// The ad view is attached as a footer, so the removal in getAd must use
			// removeFooterView.
			footView=inflater.inflate(R.layout.dialog_add, null);
			ivAd=(ImageView) footView.findViewById(R.id.iv_layout_select);
			// The reply is handled in a callback, which runs after this method has added the
			// footer, so the footer is attached before it can be removed.
			getAd(footView,"3");
			mList.addFooterView(footView);
			mList.setAdapter(mAdapter);
			break;
		case COLLECT:
			method = "user/manager/getCollectList";
			diaryListAdapter = new DiaryListAdapter(getActivity(), handler);
			mList.setAdapter(diaryListAdapter);
			break;

		default:
			break;
		}
		// For MINE_DIARY this only resets, because post() sends nothing for that page; its data is
		// loaded in onResume.
		resetPage();
		return v;
	}

	
	@Override
	public void resetPage() {
		reset();
		post();
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Adds the page name to the class name, so each Page variant is tracked apart; onPause
		// ends the same name.
		MobclickAgent.onPageStart(getClass().getName() + getPageName(mPage));
		switch (mPage) {
		case MINE_DIARY:
			try {
				// MINE_DIARY reloads on every resume, so changes made in the screens it opens show
				// up on return.
				initData();
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.read_data_fail));
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a one-item batch with id 1 and no token; with no network nothing is sent and the
	 * footer stays empty.
	 */
	public void getAd(final View baseView,final String typeStr){
		if (netCheck()) {
			
			ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
			Bean bean=new Bean(typeStr);
			MultiBean<Bean> multiBean = new MultiBean<Bean>("show/kv/getKv",
					bean, getCTime(), 1);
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
							System.out.println(""+Utils.byteToString(responseBody));
							try {
								@SuppressWarnings("unchecked")
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								for (final Response obj : objs) {
									// Retcode "0" marks success; any other code falls to the error
									// branch below.
									if (obj.getRetcode().equals("0")) {
										switch (obj.getId()) {
										case 1:
											// An empty ad list removes the footer; otherwise only
											// the first ad is shown.
											if(obj.getKvListInfo().size()>0){
												LinearLayout.LayoutParams linearParams =(android.widget.LinearLayout.LayoutParams) ivAd.getLayoutParams();
												// Multiplies before dividing so integer math keeps
												// precision: a cover height of 300 gives 600 / 3 =
												// 200, and 301 gives 602 / 3 = 200.
												linearParams.height=AppApplication.DEFAULT_COVER_HEIGHT*2/3;
												ivAd.setLayoutParams(linearParams);
												final Kvad topic=obj.getKvListInfo().get(0);
													DisplayImageOptions options = AppApplication.getOptions(9,getActivity());
													AppApplication.getImageLoader().displayImage(topic.getImage(), ivAd,options);
													ivAd.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View arg0) {
															Intent intent = new Intent(getActivity(),adWebActivity.class);
															intent.putExtra("show/kv/getKv", topic.getLink());
															intent.putExtra("name",topic.getName());
															intent.putExtra("img",topic.getImage());
															startActivity(intent);
														}
													});
										}else{
											// the ad view was added as a footer
											mList.removeFooterView(footView);
										}
										break;

									default:
										break;
									}
								} else {
									// requestCheck codes show the server message, requestLogOut
									// codes log the user out, and all other codes show a generic
									// failure.
									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									
									} else if(requestLogOut(obj.getRetcode())){
										
										logout();
									
									}else {
										showMsg(getString(R.string.request_fail));
									}
								}
							}
						} catch (Exception e) {
									showMsgForServer();
								}
				
						}
					});
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName() + getPageName(mPage));
	}

	/**
	 * 初始化数据
	 * 
	 * @throws Exception
	 */
	private void initData() throws Exception {
		if (netCheck()) {
			setRequest();
		} else {
			initLocalData();
		}
	}

	/**
	 * 设置请求
	 */
	private void setRequest() {
		// The batch carries a single request with id 2 and an empty body, and postRequest sends id
		// 2 replies to dealDiaryList.
		String ctime = getCTime();
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		MultiBean<String> multiBean2 = new MultiBean<String>("decorate/post/postList", "",
				ctime, 2);
		multiBeans.add(multiBean2);
		postRequest(multiBeans);
	}

	/**
	 * 网络请求
	 * 
	 * @param multiBeans
	 */
	private void postRequest(ArrayList<MultiBean> multiBeans) {
		// Offline, load-more stops and cached rows are shown; loadLocalData acts only for COLLECT.
		if (!netCheck()) {
			// 加载本地数据
			mList.loadOver();
			loadLocalData();
		} else {
			// 开始刷新动画
			mSwipeRefreshLayout.setRefreshing(true);
			Net.post(setParam("", getToken(), gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							System.out.println("onFailure 218");
							mSwipeRefreshLayout.setRefreshing(false);
							showMsgForServer();
							mList.loadOver();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("onSuccess onSuccess  225");
							// Stopped before parsing, so load-more ends even when the reply cannot
							// be parsed.
							mList.loadOver();
							try {
								System.out.println(Utils.byteToString(responseBody));
								@SuppressWarnings("unchecked")
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								for (Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										switch (obj.getId()) {
										// Id 1 is ignored, id 2 is the diary list, and any other
										// id goes to dealListData; the COLLECT request from post()
										// uses id 20, so it takes the default branch.
										case 1:
											break;
										case 2:
											 mList.setPullLoadEnable(false);// 是否可以上拉刷新
											
											dealDiaryList(obj);
											break;
										default:
											mList.setPullLoadEnable(false);// 是否可以上拉刷新
											dealListData(obj);
											break;
										}
									} else {
										if (requestCheck(obj.getRetcode())) {
											showMsg(obj.getMsg());
										} else if(requestLogOut(obj.getRetcode())){
											logout();
											// This break leaves the for loop, not the switch, so
											// replies after a logout are not processed.
											break;
										}else {
											showMsg(getString(R.string.request_fail));
										}
									}
								}
								// Reached only when parsing and the whole loop finish without an
								// exception.
								sp.edit().putBoolean("isLogin", false).commit();
							} catch (Exception e) {
								showMsgForServer();
							}
							// Runs on both the normal and the exception path, so the spinner
							// always stops after a reply.
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});

		}
	}
	
	/**
	 * 跟网络返回的数据进行对比,更新本地数据库
	 * @param response
	 * @throws Exception
	 */
	private void dealDiaryList(Response response) throws Exception{
		// A null list skips the merge, but the list is still redrawn from local rows at the end,
		// so a failed merge still shows the cached data.
		ArrayList<Diary> diarys = response.getPostList();
		int result;
		if (diarys != null) {
			List<Diary> localdiarys = db.getAllLocalDiary(-1);
			Diary diary;
			int index;
			String oldUrl,newUrl;
			for (Diary obj : diarys) {
				// Matching uses Diary.equals; a matched diary keeps its local id and cover fields
				// and is marked with the current user name.
				index = localdiarys.indexOf(obj);
				if (index >= 0) {
					diary = localdiarys.get(index);
					obj.setCoverpath(diary.getCoverpath());
					obj.setCoverCreateTime(diary.getCoverCreateTime());
					obj.setUsername(getUserName());
					obj.setId(diary.getId());
					Calendar calendar = Calendar.getInstance();
					// createTime is in seconds: "120" becomes 120000 ms. A non-numeric value
					// throws, and postRequest catches it.
					calendar.setTimeInMillis(Long.parseLong(obj.getCreateTime())*1000);
					obj.setDate(calendar.getTime());
					
					if(obj.getCover()!=null) {
						newUrl = obj.getCover().getFullurl();
					}else {
						newUrl = null;
					}
				
					oldUrl = diary.getFullUrl();
					
					// Only a non-null cover URL that differs from the stored one starts a new
					// download; a missing cover keeps the stored one.
					if(newUrl != null && !newUrl.equals(oldUrl)) {
						
						diary.setCoverBuild(4);
						diary.setCoverpath(obj.getCover().getFullurl());
						diary.setFullUrl(obj.getCover().getFullurl());
						
						obj.setFullUrl(obj.getCover().getFullurl());
						obj.setCoverpath("");
						obj.setFullUrl(obj.getCover().getFullurl());
						obj.setCoverBuild(4);
						// downImg reads the cover path, which was just set to the new URL.
						downImg(diary);
					}
					
					if(obj.getCover()!=null){
						obj.setFullUrl(obj.getCover().getFullurl());
					}
					
					// A server copy newer than the local one is marked state 3 and needing sync;
					// otherwise the local state is kept, and sync is needed unless that state is
					// 2.
					if (obj.getUpdateTime().compareTo(diary.getUpdateTime()) > 0) {
						//更新时间大于本地数据的更新时间
						diary.setSyncState(3);
						obj.setSyncState(3);
						obj.setNeedSync(true);
					} else {
						obj.setSyncState(diary.getSyncState());
						obj.setNeedSync(diary.getSyncState()==2?false:true);
					}
					
					// The server copy replaces the local row; owner -1 matches the -1 used by
					// getAllLocalDiary and getDiary.
					diary = obj;
					diary.setOwner(-1);
					db.update_diarys(diary);
				} else {
					// A diary with no local match is stored with state 0 and needing sync.
					diary = obj;
					diary.setSyncState(0);
					diary.setNeedSync(true);
					diary.setUsername(getUserName());
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(obj.getCreateTime())*1000);
					diary.setDate(calendar.getTime());
					diary.setOwner(-1);
					//如果网络返回封面，则以返回的封面为主
					if(obj.getCover() != null && !TextUtils.isEmpty(obj.getCover().getFullurl())) {
						diary.setCoverBuild(4);
						diary.setCoverpath(obj.getCover().getFullurl());
						diary.setFullUrl(obj.getCover().getFullurl());
						db.update_diarys(diary);
						downImg(diary);
					}else {
						diary.setCoverBuild(3);
						db.update_diarys(diary);
					}
				}
				 // Removing matched rows leaves only the local diaries that the server no longer
				 // lists.
				 if (index >= 0) {
						localdiarys.remove(index);
				 }

			}
			// Those leftovers are deleted with del_diary, using their own id and user name.
			for (Diary d : localdiarys) {
				result = db.del_diary(d.getId(), d.getUsername());
				System.out.println(result);
			}
		}
		initLocalData();
	}
	
	/**
	 * 初始化，加载本地数据
	 * @throws Exception
	 */
	private void initLocalData() throws Exception{
		// Rows of other uids are moved after the user's own, keeping order: [A(me), B(other),
		// C(me)] becomes [A, C, B].
		List<Diary> others = new ArrayList<Diary>(); 
		int uid = getUserInfo().getUid();
		mDiaryList = db.getDiary(getUserName(), -1);
		for(Diary diary : mDiaryList) {
			if(diary.getUid() != uid) {
				others.add(diary);
			}
		}
		mDiaryList.removeAll(others);
		mDiaryList.addAll(others);
		mAdapter.addData(mDiaryList);
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 下载封面图片
	 * 
	 * @param diary
	 */
	private void downImg(final Diary diary) {
		if (netCheck()) {
			Net.get(diary.getCoverpath(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String path = new StringBuffer()
								.append(AppApplication.DEFAULT_USER_IMG_PATH)
								.append(diary.getTitle()).append("/")
								.append(FileUtils.getFileName(diary.getCoverpath()))
								.toString();
						File imageFile = new File(path);
						// Writes nothing when the canonical path leaves the base folder, as a
						// title containing "../" would make it.
						if (!isInsideFolder(new File(AppApplication.DEFAULT_USER_IMG_PATH), imageFile)) {
							return;
						}
						String name=FileUtils.getFilePath(path);
						File file= new File(name);
						if(!file.exists()){
							file.mkdirs();
						}
						// If the target path is a folder, nothing is written and the row is not
						// updated.
						if (!imageFile.isDirectory()) {
							FileOutputStream fos = new FileOutputStream(
									imageFile);
							BufferedOutputStream bos = new BufferedOutputStream(
									fos);
							bos.write(responseBody);
							bos.close();
							List<Diary> data = db.getDiaryForPid(
									diary.getPid(), getUserName());

							if (data != null && data.size() > 0) {

								Diary diary1 = data.get(0);
								diary1.setCoverpath(FileUtils.convertCover(path));
								db.update_diarys(diary1);
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						showMsg(getString(R.string.download_cover_fail));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					showMsgForServer();
				}
			});
		}
	}

	/**
	 * Adds a trailing separator before comparing, so "/img2/a.jpg" does not count as inside
	 * "/img".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 重置分页数据
	 */
	private void reset() {
		// Clears only the COLLECT adapter, because the MINE_DIARY adapter is refilled by
		// initLocalData.
		page = 0;
		if (diaryListAdapter != null) {
			diaryListAdapter.clear();
		}
		mList.stopLoadMore();
	}

	/**
	 * 构建请求包
	 */
	private void post() {

		// Only COLLECT builds a request, with id 20; other pages, including those sent here by
		// onLoadMore, send nothing.
		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		switch (mPage) {
		case COLLECT:
			multiBeans.add(new MultiBean(method, "", getCTime(), 20));
			postRequest(multiBeans);
			break;
		}
	}

	@Override
	public void onRefresh() {
		switch (mPage) {
		case MINE_DIARY:
			
			// A MINE_DIARY swipe runs the same network-or-local load as onResume.
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.read_data_fail));
			}
			
			break;
		case COLLECT:
			resetPage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Diary diary;
		switch (mPage) {
		case MINE_DIARY:
			// Position 0 belongs to the list's header row, so item n sits at position n + 1.
			diary = mDiaryList.get(position - 1);
			dealSync(diary);
			break;

		case COLLECT:
			intent = new Intent(getActivity(), DiaryDetailsActivity.class);
			intent.putExtra("clazz", MainActivity.class);
			intent.putExtra("page", Page.TAB1);
			intent.putExtra("diary", diaryListAdapter.getItem(position - 1));
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Adapters post here. For MINE_DIARY, arg2 is the item index and arg1 the action: 0 opens
	 * member management unless permissionLevel3 holds for its group, and 1 opens the sync screen.
	 * For COLLECT, what carries a uid, and any uid other than the user's own opens that person's
	 * home page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (mPage) {
			case MINE_DIARY:
				Diary diary = mAdapter.getItem(msg.arg2);
				switch (msg.arg1) {
				case 0:// 其他处理
					if (!permissionLevel3(diary.getGroupId())) {
						intent = new Intent(getActivity(), MemberManagerActivity.class);
						intent.putExtra("page", Page.TAB4);
						intent.putExtra("diary", diary);
						startActivity(intent);
					}
					break;
				case 1:
					intent = new Intent(getActivity(), SyncDiaryActivity.class);
					intent.putExtra("page", Page.TAB4);
					if (diary.getNeedSync()) {
						intent.putExtra("update", true);
					}
					intent.putExtra("diary", diary);
					intent.putExtra("state", diary.getSyncState());
					startActivity(intent);
					break;
				}
				
				break;
			case COLLECT:
				if (msg.what != getUserInfo().getUid()) {
					toPersonalHomePage(MainActivity.class, Page.TAB1, msg.what);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Diaries needing sync open the sync screen with their state; all others open the editor.
	 */
	private void dealSync(Diary diary) {
		if (diary.getNeedSync()) {
			intent = new Intent(getActivity(), SyncDiaryActivity.class);
			intent.putExtra("page", Page.TAB4);
			intent.putExtra("update", true);
			intent.putExtra("state", diary.getSyncState());
		} else {
			intent = new Intent(getActivity(), DiaryEditActivity.class);
		}
		intent.putExtra("diary", diary);
		startActivity(intent);
	}
	
	/**
	 * 加载本地数据..
	 * 
	 */
	private void loadLocalData() {
		switch (mPage) {
		case COLLECT:
			// Cached rows are loaded only for the first page; later pages are left as they are.
			if (page <= 1) {
				diaryListAdapter.clearData();
				//数据库的信息载入到内存中
				diaryListAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(),
						app.getMapBudget(), app.getMapStyle());
				try {
					diaryListAdapter.setData((ArrayList) db.getDiaryByOwner(1,
							"PAGE_COLLECT"));
				} catch (Exception e) {
					System.out.println("error:" + e.getLocalizedMessage());
				}
				mList.loadOver();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 接收到网络的数据 放入到diarylistadapter中
	 * @param obj
	 */
	private void dealListData(Response obj) {
		// On the first page the cached collect rows and covers are deleted before each new diary
		// is tagged "PAGE_COLLECT", owner 1, and stored.
		switch (mPage) {
		case COLLECT:
			diaryListAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(),
					app.getMapBudget(), app.getMapStyle());
			try {
				if (page <= 1) {
					db.del_diary_page(1, "PAGE_COLLECT");
					db.del_cover("PAGE_COLLECT");
					diaryListAdapter.clearData();
				}
				for (Diary d : obj.getCollectList()) {

					d.setPage("PAGE_COLLECT");
					d.setOwner(1);
					Cover cover = d.getCover();
					if (cover != null) {
						cover.setPage("PAGE_COLLECT");
						db.update_cover(cover);
					}
					db.update_diarys(d);
				}
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			// Shown even if caching threw partway, because the catch above does not leave early.
			diaryListAdapter.setData(obj.getCollectList());

			// Fewer than five items, e.g. 3, means no more pages, so load-more ends.
			if (obj.getCollectList().size() < 5) {
				mList.loadOver();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every listed page calls post(), but only COLLECT sends a request there.
	 */
	@Override
	public void onLoadMore() {
		switch (mPage) {
		case COLLECT:
		case WORKING:
		case WORKED:
		case DIARY_LIST:
		case SPECIAL_TOPIC:
			post();
			break;

		}
	}

}
