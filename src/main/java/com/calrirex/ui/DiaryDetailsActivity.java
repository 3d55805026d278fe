/*
 * Shows one diary as a screen: a header with cover, avatar, title, a
 * style/budget/apartment/acreage summary, a member strip and a totals line, above a pinned-section
 * list of image cards grouped by day. The Page passed in the launching intent picks the data
 * source. DIARY_EDIT rebuilds everything from the local db by diary title and user name. TAB1,
 * PERSONAL_HOMEPAGE and MESSAGE send one batched request with three sub-requests, write the
 * answers back to db, and fall back to loadLocalData when offline. A popup menu offers share and a
 * collect toggle, and adapter rows call back through handler to open comments or toggle likes.
 */
package com.calrirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DiaryDetailPersonListAdapter;
import com.calrirex.adapter.DiaryDetailsAdapter;
import com.calrirex.adapter.MoreAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Cover;
import com.calrirex.bean.Member;
import com.calrirex.bean.MultiBean;
import com.calrirex.bean.Response;
import com.calrirex.db.Card;
import com.calrirex.db.Diary;
import com.calrirex.util.Utils;
import com.calrirex.view.HorizontalListView;
import com.calrirex.view.PinnedSectionListView;
import com.calrirex.view.RoundedImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.Header;

public class DiaryDetailsActivity extends AppActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Launching page; decides the data source, whether the share button and avatar click are
	 * enabled, and whether the cover can be edited.
	 */
	private Page mPage;
	private ImageView mBack;
	private Intent intent;
	private TextView mTitle;
	private DisplayImageOptions options, optionsHeader;
	private ImageLoader loader;

	private PinnedSectionListView mList;
	private DiaryDetailsAdapter mAdapter;

	private View mHeader;
	private HorizontalListView mPersonList;

	private ImageView mHeaderBg;
	private RoundedImageView mIcon;
	private TextView mIconTitle, mDes;

	private ImageView mMore, mMenuButton;

	/**
	 * Current diary; replaced by the db or server copy during loading, so later reads such as the
	 * share text and header summary use the newest one.
	 */
	private Diary diary;
	private View more;
	private ListView mMoreList;
	private PopupWindow pop;
	private MoreAdapter mAdapterMore;
	/**
	 * Post id used as the key for every request and db lookup; for MESSAGE it comes from the "id"
	 * extra and defaults to 0.
	 */
	private int pid;
	/**
	 * Mirrors the collect state; it is set from the loaded diary, flipped after each successful
	 * collect request, and picks which menu string array is shown.
	 */
	private boolean collect = false;
	/**
	 * Activity that the back button returns to, taken from the launching intent.
	 */
	private Class clazz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diarydetails);
		init();
	}

	/**
	 * initIntentData must run before switchDeal, because switchDeal switches on mPage and the edit
	 * path reads the diary that initIntentData took from the intent.
	 */
	private void init() {
		this.mBack = (ImageView) findViewById(R.id.diarydetails_back);
		this.mTitle = (TextView) findViewById(R.id.diarydetails_title);
		this.mMore = (ImageView) findViewById(R.id.diarydetails_more);
		this.mMenuButton = (ImageView) findViewById(R.id.menu_button);
		this.mList = (PinnedSectionListView) findViewById(R.id.diarydetails_list);
		initIntentData();
		this.mList.setShadowVisible(false);
		this.mMenuButton.setOnClickListener(this);
		this.mBack.setVisibility(View.VISIBLE);
		this.mTitle.setVisibility(View.VISIBLE);
		// The share/more button is shown only outside edit mode, though its background is set in
		// every mode.
		if (mPage != Page.DIARY_EDIT) {
			this.mMore.setVisibility(View.VISIBLE);
		}
		this.mMore.setBackgroundResource(R.drawable.custom_btn_share);
		this.mBack.setOnClickListener(this);
		this.mMore.setOnClickListener(this);
		this.mList.setOnItemClickListener(this);
		options = AppApplication.getOptions(1, this);
		optionsHeader = AppApplication.getOptions(6, this);
		loader = AppApplication.getImageLoader();
		switchDeal();
	}

	/**
	 * Android calls this after onCreate, so data loading has already used the intent values; these
	 * restored values serve later actions such as back navigation and requests.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		clazz = (Class) savedInstanceState.getSerializable("clazz");
		mPage = (Page) savedInstanceState.getSerializable("page");
		diary = (Diary) savedInstanceState.getSerializable("diary");
		pid = savedInstanceState.getInt("id");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("clazz", clazz);
		outState.putSerializable("page", mPage);
		outState.putSerializable("diary", diary);
		outState.putInt("id", pid);
	}

	/**
	 * The intent must carry a "page" extra, since switching on a null enum throws a
	 * NullPointerException.
	 */
	private void initIntentData() {
		intent = getIntent();
		clazz = (Class) intent.getSerializableExtra("clazz");
		mPage = (Page) intent.getSerializableExtra("page");
		switch (mPage) {
		case TAB1:
		case PERSONAL_HOMEPAGE:
		case DIARY_EDIT:
			// These pages pass the whole Diary, so pid is read from it; MESSAGE passes only the
			// id.
			diary = (Diary) intent.getSerializableExtra("diary");
			pid = diary.getPid();
			break;
		case MESSAGE:
			pid = intent.getIntExtra("id", 0);
			break;
		default:
			break;
		}
		if (mPage != Page.DIARY_EDIT) {
		}
		// The header view is added before setAdapter, which older ListView versions require.
		initHeader();
		mAdapter = new DiaryDetailsAdapter(this, handler, mPage);
		mList.setAdapter(mAdapter);
	}

	private void switchDeal() {
		switch (mPage) {
		case TAB1:
		case PERSONAL_HOMEPAGE:
		case MESSAGE:
			postDiaryList();
			break;
		case DIARY_EDIT:
			try {
				// Edit mode reloads the diary by title and current user, counts its image cards
				// for the header and renders the cards from getCards; any SQLException only shows
				// a db error toast.
				diary = db.getDiary(diary.getTitle(), getUserName());
				mImgCards = db.getImageCard(diary.getId());
				initHeader("file://" + diary.getCoverpath(), diary.getTitle(),
						diary.getCoverCreateTime(), mImgCards.size(),
						AppApplication.IMG_MY_HEADER);
				cards = getCards(diary.getId());
				initData(cards);
			} catch (SQLException e) {
				e.printStackTrace();
				showMsg(getString(R.string.toast_msg_dberror));
			}
			break;
		default:
			break;
		}
	}

	LinearLayout rlAccount;
	TextView tvListResult;

	/**
	 * Inflates the header and keeps references to its views for both load paths to fill; the
	 * avatar opens the author's homepage everywhere except edit mode.
	 */
	private void initHeader() {
		mHeader = View.inflate(this, R.layout.item_diarydetails_header, null);
		mPersonList = (HorizontalListView) mHeader
				.findViewById(R.id.diarydetails_person_list);
		mHeaderBg = (ImageView) mHeader.findViewById(R.id.diarydetails_img);
		mIcon = (RoundedImageView) mHeader.findViewById(R.id.diarydetails_icon);
		mIconTitle = (TextView) mHeader
				.findViewById(R.id.diarydetails_icon_title);
		mDes = (TextView) mHeader.findViewById(R.id.diarydetails_des);
		tvListResult = (TextView) mHeader.findViewById(R.id.tv_list_result);
		rlAccount = (LinearLayout) mHeader.findViewById(R.id.rl_account);
		rlAccount.setOnClickListener(this);
		mList.addHeaderView(mHeader);
		if (mPage != Page.DIARY_EDIT) {
			mIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toPersonalHomePage(DiaryDetailsActivity.class,
							Page.DIARY_DETAILS, diary.getUid());
				}
			});
		}
	}

	/**
	 * Rebuilds the popup content that showMore displays, so the menu has content only after a load
	 * path has called this. Position 0 shares the cover and diary text, position 1 toggles
	 * collect, and any tap dismisses pop.
	 */
	private void initMore(String[] items) {
		more = View.inflate(this, R.layout.item_more, null);
		mMoreList = (ListView) more.findViewById(R.id.diarydetails_view_list);
		mAdapterMore = new MoreAdapter(this, items);
		mMoreList.setAdapter(mAdapterMore);
		mMoreList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					showShare(
							diary.getCover().getFullurl(),
							"创建者:" + diary.getShowname() + "\n" + diary.getTitle(),
							"",
							getString(R.string.wechat) + pid);
					break;
				case 1:
					postCollect();
					break;
				default:
					break;
				}
				pop.dismiss();
			}
		});
	}

	/**
	 * Sizes the cover to the app's default cover dimensions, then loads the cover and avatar with
	 * the same header options.
	 */
	private void initHeader(String path, String title, long createTime,
			int size, String avatar) {
		LayoutParams para = mHeaderBg.getLayoutParams();
		para.height = AppApplication.DEFAULT_COVER_HEIGHT;
		para.width = AppApplication.DEFAULT_SCREEN_WIDTH;
		mHeaderBg.setLayoutParams(para);
		loader.displayImage(path, mHeaderBg, optionsHeader);

		String s = avatar.startsWith("/") ? new StringBuffer().append("file://").append(avatar).toString(): avatar;
		loader.displayImage(s, mIcon, optionsHeader);
		
		mIconTitle.setText(title);
		mTitle.setText(title);
		StringBuilder sb = new StringBuilder();
		// The summary reads the field diary, not the parameters, so diary must be assigned before
		// this call; a value missing from a map appends "null" between the slashes.
		sb.append(app.getMapStyle().get(diary.getStyle()))
				.append("/")
				.append(app.getMapBudget().get(diary.getBudget()))
				.append("/")
				.append(app.getMapApartment().get(
						diary.getApartment()))
				.append("/")
				.append(app.getMapAcreage().get(diary.getAcreage()));

		mDes.setText(sb.toString());
	}

	/**
	 * Rebuilds the adapter from cards in the order given, tagging each card with a "DAYn date
	 * weekday" header and its section id.
	 */
	private void initData(ArrayList<Card> cards) {
		long firstDate = 0;
		boolean isFirst = true;
		long headerId = 0;
		int count = 0;
		String header = "";
		mAdapter.clear();
		for (Card card : cards) {
			// createTime is in seconds and is scaled to milliseconds for the date helpers.
			long date = card.getCreateTime() * 1000L;
			if (isFirst) {
				firstDate = date;
				isFirst = false;
			}
			// The day number counts from the first card: a card two days after the first gives
			// Utils.getDateDiffer 2, so its label is "DAY3".
			String day = new StringBuilder().append("DAY")
					.append(Utils.getDateDiffer(firstDate, date) + 1)
					.toString();
			StringBuilder sb = new StringBuilder();
			sb.append("DAY").append(Utils.getDateDiffer(firstDate, date) + 1)
					.append(" ").append(timeFormat.format(date)).append(" ")
					.append(Utils.getWeekOfDate(date));
			card.setHeader(sb.toString());
			// A new section header is inserted whenever the day changes
			if (!day.equals(header)) {
				Card headerObj = new Card();
				// IsText 2 marks this Card as a section header row rather than an image card.
				headerObj.setIsText(2);
				headerObj.setHeader(card.getHeader());
				mAdapter.addHeader(headerObj);
				header = day;
				headerId++;
				count++;
			}
			count++;
			card.setHeaderId(headerId);
			mAdapter.addData(card);
		}
	}

	/**
	 * Offline path that rebuilds the screen from what the online path stored: the member list, the
	 * diary by pid, and the cards that postDiaryList stored under the same flag 1 it uses in
	 * delCard. Any exception is only printed, which leaves the screen empty.
	 */
	public void loadLocalData() {
		try {
			ArrayList<Member> members = (ArrayList<Member>) db.get_members(pid);
			if (members.size() > 0) {
				mHeader.findViewById(R.id.diarydetails_person_layout)
						.setVisibility(View.VISIBLE);
				mPersonList.setAdapter(new DiaryDetailPersonListAdapter(this,
						handler, members));
				mPersonList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						toPersonalHomePage(DiaryDetailsActivity.class,
								Page.DIARY_DETAILS, members.get(position)
										.getTuid());
					}
				});
				for (Member m : members) {
					db.update_members(m);
				}
			} else {
				mHeader.findViewById(R.id.diarydetails_person_layout)
						.setVisibility(View.GONE);
			}
			diary = db.getDiaryByPid("" + pid);
			ArrayList<Card> covers = db.getCardsPid(pid, 1);
			Cover cover = diary.getCover();
			// The header and list are redrawn only when stored cards exist, but the menu is built
			// in either case.
			if (covers != null && covers.size() > 0) {
				initHeader(cover.getFullurl(), diary.getTitle(), covers.get(0)
						.getCreateTime(), covers.size(), diary.getAvatar());
				initData(covers);
			}
			if (diary.getIsCollect() == 1) {
				collect = true;
				initMore(getResources().getStringArray(R.array.diarydetails_view_items));
			} else {
				initMore(getResources().getStringArray(R.array.diarydetails_view_items_unconllect));
			}
		} catch (Exception e) {
			System.out.println("geterror:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Online, this sends member list, post info and totals as one request with ids 1, 2 and 3;
	 * each response is matched by getId, not by its place in the array.
	 */
	private void postDiaryList() {
		if (!netCheck()) {
			loadLocalData();
		} else {
			showLoading();
			ArrayList<MultiBean> multiBeans = new ArrayList<MultiBean>();
			Bean bean = new Bean(pid, Action.MEMBER_LIST);
			MultiBean<Bean> multiBean = new MultiBean<Bean>(
					"show/decorate/getMemberList", bean, getCTime(), 1);
			multiBeans.add(multiBean);
			Bean bean1 = new Bean(Integer.toString(pid), "",
					Action.DIARY_DETAILS);
			MultiBean<Bean> multiBean1 = new MultiBean<Bean>(
					"show/decorate/getPostInfo", bean1, getCTime(), 2);
			multiBeans.add(multiBean1);
			Bean bean2 = new Bean("" + pid, Action.POST_LIST_SUM);
			MultiBean<Bean> multiBean2 = new MultiBean<Bean>(
					"decorate/postlisting/count", bean2, getCTime(), 3);
			multiBeans.add(multiBean2);
			Net.post(setParam("", getToken(), gson.toJson(multiBeans)),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showMsgForServer();
							dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								ArrayList<Response> objs = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<ArrayList<Response>>() {
										}.getType());
								// Each response is handled on its own. A logout code stops the
								// loop and skips any responses after it, and any parse or handling
								// exception shows a server error.
								for (final Response obj : objs) {
									if (obj.getRetcode().equals("0")) {
										switch (obj.getId()) {
										case 1:
											// Stored members for this pid are deleted and replaced
											// by the server list, so loadLocalData later sees the
											// same set.
											db.del_members(pid);
											final ArrayList<Member> members = obj
													.getMemberList();
											if (members.size() > 0) {
												mHeader.findViewById(
														R.id.diarydetails_person_layout)
														.setVisibility(
																View.VISIBLE);
												mPersonList
														.setAdapter(new DiaryDetailPersonListAdapter(
																DiaryDetailsActivity.this,
																handler, members));
												mPersonList
														.setOnItemClickListener(new OnItemClickListener() {

															@Override
															public void onItemClick(
																	AdapterView<?> parent,
																	View view,
																	int position,
																	long id) {
																toPersonalHomePage(
																		DiaryDetailsActivity.class,
																		Page.DIARY_DETAILS,
																		members.get(
																				position)
																				.getTuid());
															}
														});
												for (Member m : members) {
													db.update_members(m);
												}
											} else {
												mHeader.findViewById(
														R.id.diarydetails_person_layout)
														.setVisibility(
																View.GONE);
											}
											break;
										case 2:
											diary = obj.getPostInfo();
											// pid is taken again from the server's diary. The old
											// cards under flag 1 are deleted, and each new card is
											// stored with owner 1 after rendering so the offline
											// path can rebuild this view.
											pid = diary.getPid();
											db.delCard(pid, 1);
											ArrayList<Card> covers = diary
													.getImages();
											Cover cover = obj.getPostInfo()
													.getCover();
											if (covers != null
													&& covers.size() > 0) {
												initHeader(
														cover.getFullurl(),
														obj.getPostInfo()
																.getTitle(),
														covers.get(0)
																.getCreateTime(),
														covers.size(),
														obj.getPostInfo()
																.getAvatar());
												initData(covers);
											}
											if (diary.getIsCollect() == 1) {
												collect = true;
												initMore(getResources()
														.getStringArray(
																R.array.diarydetails_view_items));
											} else {
												initMore(getResources()
														.getStringArray(
																R.array.diarydetails_view_items_unconllect));
											}
											for (Card c : covers) {
												c.setOwner(1);
												db.update_card(c);
											}
											break;
										case 3:
											// Shows the server's total price and entry count for
											// this post.
											tvListResult.setText(obj.getPrice()
													+ " 元 (" + obj.getCount()
													+ "条)");
											break;
										default:
											break;
										}
									} else if (requestCheck(obj.getRetcode())) {
										showMsg(obj.getMsg());
									} else if (requestLogOut(obj.getRetcode())) {
										logout();
										break;
									} else {
										showMsg(getString(R.string.error));
									}
								}
							} catch (Exception e) {
								showMsgForServer();
							}
							// The loading dialog closes after both a handled response and a caught
							// exception.
							dismiss();
						}
					});
		}
	}

	/**
	 * Nothing happens when offline. On success the request toggles the state, so collect is
	 * flipped locally and the menu is rebuilt with the matching labels.
	 */
	private void postCollect() {
		if (netCheck()) {
			showLoading();
			Net.post(setParam("decorate/post/collect", getCTime(), getToken(),
					gson.toJson(new Bean(Integer.toString(pid),
							Action.DIARY_COLLECT))),
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismiss();
							showMsgForServer();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								Response obj = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());
								if (obj.getRetcode().equals("0")) {
									collect = !collect;
									if (collect) {
										showMsg(getString(R.string.diary_add_collection));
										initMore(getResources()
												.getStringArray(
														R.array.diarydetails_view_items));
									} else {
										showMsg(getString(R.string.diary_remove_collection));
										initMore(getResources()
												.getStringArray(
														R.array.diarydetails_view_items_unconllect));
									}
								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.error));
								}
							} catch (Exception e) {
								showMsgForServer();
							}
							dismiss();
						}
					});
		}
	}

	/**
	 * Back returns the launching page to clazz with result code 99. The cover image opens
	 * SetCoverActivity only in edit mode. The account row opens the detailed list for this pid in
	 * read mode.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.diarydetails_img:
			if (mPage == Page.DIARY_EDIT) {
				intent = new Intent(this, SetCoverActivity.class);
				intent.putExtra("diary", diary);
				intent.putExtra("clazz", DiaryDetailsActivity.class);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.diarydetails_back:
			intent = new Intent(this, clazz);
			intent.putExtra("page", mPage);
			setResult(99, intent);
			finish();
			break;
		case R.id.diarydetails_more:
			showMore();
			break;
		case R.id.rl_account:
			intent = new Intent(this, DetailedListActivity.class);
			intent.putExtra("pid", "" + diary.getPid());
			intent.putExtra("action", "actionRead");
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Creates a new half-screen-width popup each time, anchored top-right at the list's top edge
	 * on screen.
	 */
	private void showMore() {
		int[] location = new int[2];
		mList.getLocationOnScreen(location);
		pop = new PopupWindow(more, AppApplication.getScreenWidth(this) / 2,
				LayoutParams.WRAP_CONTENT, true);
		if (pop.isShowing()) {
			pop.dismiss();
		}
		pop.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow closes on outside touches only when it
		// has one.
		pop.setBackgroundDrawable(new PaintDrawable());
		pop.showAtLocation(mList, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header view, which has no card to preview.
		if (position == 0) {
			return;
		}
		intent = new Intent(this, DiaryDetailsPreviewActivity.class);
		intent.putExtra("obj", (ArrayList) mAdapter.getData());
		// The list header view shifts positions by one
		intent.putExtra("position", position - 1);
		startActivityForResult(intent, 200);
	}

	/**
	 * Adapter rows post messages here with the row position in arg1: what 0 opens the comment
	 * screen for that card, what 1 toggles its like.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				intent = new Intent(DiaryDetailsActivity.this,
						DiaryDetailsItemCommentActivity.class);
				intent.putExtra("obj", mAdapter.getItem(msg.arg1));
				startActivityForResult(intent, 200);
				break;
			case 1:
				postLike(msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sends a like toggle for the card's image id when online; no loading dialog is shown.
	 */
	private void postLike(final int position) {
		if (netCheck()) {
			final Card card = mAdapter.getItem(position);
			Net.post(setParam("decorate/image/like", getCTime(), getToken(),
					gson.toJson(new Bean(Integer.toString(card.getIid()),
							Action.DIARY_LIKE))),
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
								Response obj = gson.fromJson(
										Utils.byteToString(responseBody),
										new TypeToken<Response>() {
										}.getType());
								if (obj.getRetcode().equals("0")) {
									// The flip uses isLike as captured when the request was sent:
									// a card with isLike 0 and 4 likes becomes isLike 1 with 5
									// likes, and the reverse goes back to 0 and 4.
									if (card.getIsLike() == 0) {
										mAdapter.getItem(position).setIsLike(1);
										mAdapter.getItem(position).setLike(
												mAdapter.getItem(position)
														.getLike() + 1);
									} else {
										mAdapter.getItem(position).setIsLike(0);
										mAdapter.getItem(position).setLike(
												mAdapter.getItem(position)
														.getLike() - 1);
									}
									mAdapter.notifyDataSetChanged();
								} else if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.error));
								}
							} catch (Exception e) {
								showMsgForServer();
							}
						}
					});
		}

	}

	/**
	 * Child screens return a card position with RESULT_OK. Adding 1 skips the list header, so a
	 * returned 3 selects row 4, and a missing extra selects the first row after the header.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			mList.setSelection(position + 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * These lists are filled only by the edit-mode path in switchDeal.
	 */
	private ArrayList<Card> cards, mImgCards;

}
