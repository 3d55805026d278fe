/*
 * Shows one of six server-backed lists, chosen by the Page passed under "page": the three diary
 * lists, topics, collected diaries or followed users. onCreateView picks the endpoint and adapter;
 * resetPage then runs reset and post, and postRequest sends the batch. A successful reply goes to
 * dealListData, which caches rows in the local database and fills the adapter; offline,
 * loadLocalData refills from that cache. The shared page counter is raised before each paged
 * request and taken back when a load-more fails. The DIARY_LIST variant also has an ad carousel
 * header and a visitor counter, loaded by postAd.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.AdListAdapter;
import com.calrirex.adapter.DiaryListAdapter;
import com.calrirex.adapter.FollowListAdapter;
import com.calrirex.adapter.TopicListAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppApplication;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Cover;
import com.calrirex.bean.FollowBean;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.bean.TopicListBean;
import com.calrirex.db.Diary;
import com.calrirex.util.Utils;
import com.calrirex.view.viewflowlists.CircleFlowIndicator;
import com.calrirex.view.viewflowlists.ViewFlow;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 日志展示列表
 */
public class DiaryListFragment extends AppFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private XListView mList;

	/**
	 * Endpoint path for this variant, set once in onCreateView and used by every post.
	 */
	private String method;
	/**
	 * Decides the endpoint, the adapter, the request fields and how clicks and refreshes are
	 * handled.
	 */
	private Page mPage;// 页面 ：首页，在建，竣工，收藏
	/**
	 * Only one of the three adapters is non-null: mAdapter for the diary and collect pages,
	 * mAdapterTopic for SPECIAL_TOPIC, mAdapterFollow for ATTENTION.
	 */
	private DiaryListAdapter mAdapter;
	private FollowListAdapter mAdapterFollow;
	private TopicListAdapter mAdapterTopic;
	/**
	 * Last requested page: 0 after reset, so the first post sends 1. COLLECT and ATTENTION never
	 * raise it, so it stays 0 for them.
	 */
	private int page = 0;
	/**
	 * Inflated only for DIARY_LIST; postAd reads it without a null check.
	 */
	View headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_diary_list, null);
		mList = (XListView) v.findViewById(R.id.lv_diary);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);

		mList.setOnItemClickListener(this);
		// The list's own pull-to-refresh is off; refresh comes from the SwipeRefreshLayout, and
		// the list keeps only the load-more footer that calls onLoadMore.
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// The caller must put a Page under "page"; a null mPage makes the switch throw
		// NullPointerException.
		mPage = (Page) getArguments().getSerializable("page");
		switch (mPage) {
		case DIARY_LIST:
			// The three diary pages share one endpoint; post tells them apart by the state it
			// sends: "3", "1" or "2".
			method = "show/decorate/postListByType";
			mAdapter = new DiaryListAdapter(getActivity(), handler);
			headerView = inflater.inflate(R.layout.view_ad, null);
			// The ad header is added before setAdapter and shifts every diary row down by one,
			// which onItemClick allows for.
			mList.addHeaderView(headerView);
			mList.setAdapter(mAdapter);
			postAd(v);
			break;
		case WORKING:
			method = "show/decorate/postListByType";
			mAdapter = new DiaryListAdapter(getActivity(), handler);
			mList.setAdapter(mAdapter);
			break;
		case WORKED:
			method = "show/decorate/postListByType";
			mAdapter = new DiaryListAdapter(getActivity(), handler);
			mList.setAdapter(mAdapter);
			break;
		case SPECIAL_TOPIC:
			method = "show/topic/getTopicList";
			mAdapterTopic = new TopicListAdapter(getActivity());
			mList.setAdapter(mAdapterTopic);
			break;
		case COLLECT:
			method = "user/manager/getCollectList";
			mAdapter = new DiaryListAdapter(getActivity(), handler);
			mList.setAdapter(mAdapter);
			break;
		case ATTENTION:
			method = "user/manager/getFollowList";
			mAdapterFollow = new FollowListAdapter(getActivity());
			mList.setAdapter(mAdapterFollow);
			break;
		default:
			break;
		}

		// Clears the adapters and requests page 1 as soon as the view is built.
		resetPage();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd build the same name from the class name and
		// getPageName(mPage), so each start matches its end.
		MobclickAgent.onPageStart(this.getClass().getName()
				+ getPageName(mPage));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()
				+ getPageName(mPage));
	}

	@Override
	public void resetPage() {
		reset();
		post();
	}

	/**
	 * Clears whichever adapter exists and sets page to 0, so the next post asks for page 1.
	 */
	private void reset() {
		page = 0;
		if (mAdapter != null)
			mAdapter.clear();
		if (mAdapterTopic != null)
			mAdapterTopic.clear();
		if (mAdapterFollow != null)
			mAdapterFollow.clear();
		mList.stopLoadMore();
	}

	/**
	 * The ad views and counter stay hidden until a successful reply turns them on. One batch holds
	 * request id 1 for the ads and, while AppApplication.isFirst is true, id 2 for the counter;
	 * each reply is matched to its request by getId. Offline, nothing is sent and the header stays
	 * hidden.
	 */
	private void postAd(View v) {
		headerView.findViewById(R.id.cpi).setVisibility(View.GONE);
		headerView.findViewById(R.id.vf).setVisibility(View.GONE);
		headerView.findViewById(R.id.rl_ad).setVisibility(View.GONE);
		v.findViewById(R.id.ll_counter).setVisibility(View.GONE);
		if (netCheck()) {
			ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
			Bean bean = new Bean();
			MultiBean<Bean> multiBean = new MultiBean<Bean>("show/kv/getKv",
					bean, getCTime(), 1);
			multiBeans.add(multiBean);

			if (AppApplication.isFirst) {
				Bean counterBean = new Bean();
				MultiBean<Bean> counterMultiBean = new MultiBean<Bean>(
						"index/count/index", counterBean, getCTime(), 2);
				multiBeans.add(counterMultiBean);
			}
			// Unlike postRequest, this sends empty strings where the list requests pass "0" and
			// the token.
			Net.post(setParam("", "", gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println(""
									+ Utils.byteToString(responseBody));
							try {
								ArrayList<Response> objs = gson
										.fromJson(
												Utils.byteToString(responseBody),
												new TypeToken<ArrayList<Response>>() {
												}.getType());

								// Each reply is handled on its own, so a failed counter reply
								// still lets the ads show. A retcode of "0" means success.
								for (Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										switch (obj.getId()) {
										case 1:
											headerView.findViewById(R.id.cpi)
													.setVisibility(
															View.VISIBLE);
											headerView.findViewById(R.id.vf)
													.setVisibility(
															View.VISIBLE);
											headerView.findViewById(
													R.id.rl_ad).setVisibility(
													View.VISIBLE);
											viewFlow = (ViewFlow) headerView
													.findViewById(R.id.vf);

											// The cast requires the ViewFlow to sit in a
											// FrameLayout. The height is two thirds of the default
											// cover height, e.g. 600 becomes 400.
											FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) viewFlow
													.getLayoutParams();
											linearParams.height = AppApplication.DEFAULT_COVER_HEIGHT * 2 / 3;
											viewFlow.setLayoutParams(linearParams);

											viewFlow.setAdapter(new AdListAdapter(getActivity(),
													obj.getKvListInfo(),
													handler));
											// The side buffer is set to the number of ads
											// returned.
											viewFlow.setmSideBuffer(obj
													.getKvListInfo().size());
											final CircleFlowIndicator indic = (CircleFlowIndicator) headerView
													.findViewById(R.id.cpi);
											// The indicator and carousel are linked both ways; the
											// carousel then auto-advances every 5000 ms from the
											// first ad.
											viewFlow.setFlowIndicator(indic);
											indic.postInvalidate();
											indic.setViewFlow(viewFlow);
											viewFlow.setTimeSpan(5000);
											viewFlow.setSelection(0);
											viewFlow.startAutoFlowTimer();
											headerView.setVisibility(View.VISIBLE);
											indic.requestLayout();
											break;
										case 2:
											v.findViewById(R.id.ll_counter)
													.setVisibility(View.VISIBLE);
											// Clearing the static flag stops later postAd calls
											// from asking for the counter again once a counter
											// reply has succeeded.
											AppApplication.isFirst = false;
											TextView tv = (TextView) v
													.findViewById(R.id.tv_counter);
											tv.setText("今日访问量："
													+ obj.getC() + "位");
											v.findViewById(R.id.ll_counter)
													.setVisibility(
															View.VISIBLE);
											// The close link hides the counter before the delayed
											// hide runs.
											v.findViewById(R.id.tv_counter_close)
													.setOnClickListener(
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View view) {
																	v.findViewById(
																			R.id.ll_counter)
																			.setVisibility(
																					View.GONE);
																}
															});
											// hide the visitor counter after 10 seconds
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													v.findViewById(
															R.id.ll_counter)
															.setVisibility(
																	View.GONE);
												}
											}, 10000);
											break;
										}
									} else {
										// Error codes: requestCheck ones show the server's
										// message, requestLogOut ones log the user out, and any
										// other code shows a generic parameter error.
										if (requestCheck(obj.getRetcode())) {
											showMsg(obj.getMsg());
										} else if (requestLogOut(obj
												.getRetcode())) {
											logout();
										} else {
											showMsg(getString(R.string.error_param));
										}
									}
								}
							} catch (Exception e) {
								// Any parse or cast failure in the reply shows the generic server
								// message.
								showMsgForServer();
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
	 * Set from the first successful ad reply; used only inside postAd.
	 */
	private ViewFlow viewFlow;

	/**
	 * Builds a one-request batch for the current variant. Paged lists raise page first, so the
	 * request carries the new number. Diaries and collections use request id 20; topics and
	 * follows use 21. COLLECT and ATTENTION send an empty string instead of a Bean and fetch their
	 * whole list at once.
	 */
	private void post() {

		ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
		MultiBean multiBean = null;
		switch (mPage) {
		case DIARY_LIST:
			page++;
			// The first Bean argument is 5, the same count dealListData compares against to end
			// paging.
			multiBean = new MultiBean(method, new Bean(5, page, "3"),
					getCTime(), 20);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		case WORKING:
			page++;
			multiBean = new MultiBean(method, new Bean(5, page, "1"),
					getCTime(), 20);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		case WORKED:
			page++;
			multiBean = new MultiBean(method, new Bean(5, page, "2"),
					getCTime(), 20);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		case SPECIAL_TOPIC:
			page++;
			multiBean = new MultiBean(method, new Bean(5, page,
					Action.TOPIC_LIST), getCTime(), 21);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		case COLLECT:
			multiBean = new MultiBean(method, "", getCTime(), 20);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		case ATTENTION:
			// Load-more is turned off because the follow list comes in one request.
			mList.setPullLoadEnable(false);
			multiBean = new MultiBean(method, "", getCTime(), 21);
			multiBeans.add(multiBean);
			postRequest(multiBeans);
			break;
		}
	}

	@Override
	public void onRefresh() {
		switch (mPage) {
		case DIARY_LIST:
		case WORKING:
		case WORKED:
		case SPECIAL_TOPIC:
			reset();
			post();
			break;
		case COLLECT:
		case ATTENTION:
			mSwipeRefreshLayout.setRefreshing(false);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (mPage) {
		case SPECIAL_TOPIC:
			intent = new Intent(getActivity(), TopicDetailsActivity.class);
			intent.putExtra("clazz", MainActivity.class);
			intent.putExtra("page", Page.TAB1);
			intent.putExtra("obj", mAdapterTopic.getItem(position - 1));
			startActivityForResult(intent, 200);
			break;

		case DIARY_LIST:
			// the ad header takes one extra row
			if (--position < 0)
				return;
		case WORKING:
		case WORKED:
		case COLLECT:
			intent = new Intent(getActivity(), DiaryDetailsActivity.class);
			intent.putExtra("clazz", MainActivity.class);
			intent.putExtra("page", Page.TAB1);
			intent.putExtra("diary", mAdapter.getItem(position - 1));
			startActivityForResult(intent, 200);
			break;
		case ATTENTION:
			toPersonalHomePage(CollectActivity.class, Page.COLLECT,
					mAdapterFollow.getItem(position - 1).getUid());
			break;
		}

	}

	private void postRequest(ArrayList<MultiBean> multiBeans) {
		// Offline, the spinner and paging are stopped and the page is filled from the local
		// database; a load-more, which the cache cannot serve, is taken back and can be tried again.
		if (!netCheck()) {
			mSwipeRefreshLayout.setRefreshing(false);
			mList.loadOver();
			loadLocalData();
			if (page > 1) {
				page--;
				mList.setPullLoadEnable(true);
			}
			return;
		}
		// The spinner shows for every online request, load-mores included.
		mSwipeRefreshLayout.setRefreshing(true);
		Net.post(setParam("0", getToken(), gson.toJson(multiBeans)),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mSwipeRefreshLayout.setRefreshing(false);
						mList.loadOver();
						// A failed load-more is taken back, so the retry asks for the same page.
						if (page > 1) {
							page--;
							mList.setPullLoadEnable(true);
						}
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String res = Utils.byteToString(responseBody);

							ArrayList<Response> objs = gson.fromJson(res,
									new TypeToken<ArrayList<Response>>() {
									}.getType());

							for (Response obj : objs) {
								if (obj.getRetcode().equals("0")) {
									// Each successful reply is passed to dealListData, which also
									// ends the footer's loading state.
									dealListData(obj);
								} else {
									// A failed reply also takes back the page number, the same way
									// onFailure does.
									if (page > 1) {
										page--;
										mList.setPullLoadEnable(true);
									}
									if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
										// After logout, the remaining replies in the batch are not
										// handled.
										break;
									} else {
										showMsg(getString(R.string.error_param));
									}
								}
							}
						} catch (Exception e) {
							showMsgForServer();
						}
						// Runs after every reply, including parse failures, so the spinner never
						// stays on after a response.
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	private void loadLocalData() {
		switch (mPage) {
		case DIARY_LIST:
		case WORKING:
		case WORKED:
			String state = getDiaryState(mPage);
			// Local data is only shown for the first page. A load-more offline (page above 1) loads
			// nothing, so the cached first page never gets appended again; postRequest takes it back.
			if (page != 1) {
				mList.loadOver();
				return;
			}
			page = 1;

			try {
				// Clears the list, applies the app's lookup maps and loads owner-1 diaries with
				// this page's state, the same tags dealListData stores.
				mAdapter.clearData();
				mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(), app.getMapBudget(), app.getMapStyle());
				mAdapter.addData((ArrayList<Diary>) db.getDiaryByState(1, state));
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
			mList.loadOver();
			break;
		// Topics follow the same rule: only page 1 is rebuilt from the cache.
		case SPECIAL_TOPIC:
			if (page != 1) {
				mList.loadOver();
				return;
			}
			page = 1;
			try {
				mAdapterTopic.clearData();
				mAdapterTopic.addData((ArrayList<TopicListBean>) db
						.getTopListBeans());
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
			mList.loadOver();
			break;
		case COLLECT:
			// COLLECT and ATTENTION never raise page, so this check always passes for them after
			// reset.
			if (page <= 1) {
				mAdapter.clearData();
				mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(), app.getMapBudget(), app.getMapStyle());
				try {
					mAdapter.setData((ArrayList<Diary>) db.getDiaryByOwner(
							1, "PAGE_COLLECT"));
				} catch (Exception e) {
					System.out.println("error:" + e.getLocalizedMessage());
				}
				mList.loadOver();
			}
			break;
		case ATTENTION:
			if (page <= 1) {
				mAdapterFollow.clearData();
				try {
					ArrayList<FollowBean> fbs = (ArrayList<FollowBean>) db
							.getFollowBeans();

					mAdapterFollow.setData(fbs);
				} catch (Exception e) {
					System.out.println("error:" + e.getLocalizedMessage());
				}
				mList.loadOver();
			}
			break;
		}
	}

	/**
	 * Maps a diary page to the state string that post sends and the cache stores: DIARY_LIST "3",
	 * WORKING "1", WORKED "2". Any other page gets "".
	 */
	public String getDiaryState(Page mPage) {
		String s = "";
		switch (mPage) {
		case DIARY_LIST:
			s = "3";
			break;
		case WORKING:
			s = "1";
			break;
		case WORKED:
			s = "2";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Stores a successful reply in the cache, then shows it. On the first page, cached rows for
	 * the variant are deleted first, so the cache holds only pages loaded since the last reset.
	 * Database errors are only printed; the adapter still gets the rows.
	 */
	private void dealListData(Response obj) {
		mList.loadOver();
		switch (mPage) {
		case DIARY_LIST:
		case WORKING:
		case WORKED:
			try {

				String state = getDiaryState(mPage);

				if (page == 1) {
					db.del_diary_page_by_state(1, state);
					db.del_cover_by_state(state);
					mAdapter.clearData();
				}
				for (Diary d : obj.getPostList()) {
					// Each diary and its cover are tagged with the state, and the diary with owner
					// 1, so loadLocalData can find them offline.
					d.setState(state);
					Cover cover = d.getCover();
					if (cover != null) {
						cover.setState(state);
						db.update_cover(cover);
					}
					d.setOwner(1);
					db.update_diarys(d);
				}
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(), app.getMapBudget(), app.getMapStyle());
			// Diary and topic pages are appended; collect and follow lists below use setData
			// instead.
			mAdapter.addData(obj.getPostList());

			// Fewer than five rows, e.g. 3, means the last page has arrived.
			if (obj.getPostList().size() < 5)
				mList.loadOver();
			break;
		case SPECIAL_TOPIC:
			try {
				if (page == 1) {
					db.del_topic_bean();
					mAdapterTopic.clearData();
				}
				for (TopicListBean d : obj.getTopicList()) {
					db.update_topicbean(d);
				}
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			mAdapterTopic.addData(obj.getTopicList());
			if (obj.getTopicList().size() < 5)
				mList.loadOver();
			break;
		case COLLECT:
			mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(), app.getMapBudget(), app.getMapStyle());
			try {
				// page stays 0 for COLLECT, so each reply replaces the cached collection tagged
				// "PAGE_COLLECT".
				if (page <= 1) {
					db.del_diary_page(1, "PAGE_COLLECT");
					db.del_cover("PAGE_COLLECT");
					mAdapter.clearData();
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
			mAdapter.setData(obj.getCollectList());
			if (obj.getCollectList().size() < 5)
				mList.loadOver();
			break;
		case ATTENTION:
			try {
				if (page <= 1) {
					// The whole follow table is cleared and rewritten from the reply.
					db.clearTable(FollowBean.class);
					mAdapterFollow.clearData();
				}
				for (FollowBean d : obj.getFollowList()) {
					db.update_Follow(d);
				}
			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			mAdapterFollow.setData(obj.getFollowList());
			if (obj.getFollowList().size() < 5)
				mList.loadOver();
			break;
		}
	}

	@Override
	public void onRefreshPage() {
	}

	@Override
	public void onLoadMore() {
		switch (mPage) {
		case DIARY_LIST:
		case WORKING:
		case WORKED:
		case SPECIAL_TOPIC:
			post();
			break;
		case COLLECT:
		case ATTENTION:
			break;
		}
	}

	/**
	 * Given to the diary and ad adapters. msg.what carries a user id, and its home page opens
	 * unless it equals the signed-in user's id.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != DiaryListFragment.this.getUserInfo().getUid()) {
				toPersonalHomePage(MainActivity.class, Page.TAB1, msg.what);
			}
		}
	};
	/**
	 * Reused by onItemClick for each details screen it starts.
	 */
	private Intent intent;

}
