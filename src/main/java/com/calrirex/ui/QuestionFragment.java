/*
 * Shows a paged list of questions in one of two tabs and opens the details or answer screens from
 * it. The "position" argument picks the server list: tab 0 loads a public list and tab 1 loads a
 * list that needs a login token. A request runs through `post`, which advances the shared `page`
 * counter, and then through `postHelp`, which either asks the server or falls back to the local
 * cache when there is no network. Successful first pages replace the cached copy of that list, and
 * requests for later pages that fail or are refused give their page number back.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.TabThreeQuestionAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Question;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class QuestionFragment extends AppFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Intent intent;
	private TabThreeQuestionAdapter mAdapter;
	private XListView mList;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Number of the last page requested; 0 means nothing has been requested since the last reset.
	 */
	private int page = 0;
	/**
	 * Tab index read from the arguments; it selects the server method in `post` and gives each tab
	 * its own analytics page name.
	 */
	private int position;
	
	/**
	 * Receives messages from the adapter, with `arg1` holding the adapter index of a question; it
	 * opens the answer screen for that question, or the login screen when there is no token.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (TextUtils.isEmpty(getToken())) {
				toLogin();
				return;
			}
			
			Question question = mAdapter.getItem(msg.arg1);
			intent = new Intent(getActivity(), AddQuestionActivity.class);
			intent.putExtra("clazz", MainActivity.class);
			intent.putExtra("page", Page.TAB3);
			intent.putExtra("action", Action.ANSWER_ADD);
			intent.putExtra("obj", question);
			// Request code 200 is not handled in `onActivityResult` here, so coming back from this
			// screen does not reload the list.
			startActivityForResult(intent,200);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_question, null);
		mList = (XListView) v.findViewById(R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		mList.setOnItemClickListener(this);
		// Pull-to-refresh on the list itself is off because the surrounding swipe layout calls
		// `onRefresh`; only pulling up to load more is left on the list.
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);

		
		mAdapter = new TabThreeQuestionAdapter(getActivity(),handler);
		
		mList.setAdapter(mAdapter);
		
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(
			android.R.color.holo_blue_bright, android.R.color.holo_green_light,
			android.R.color.holo_orange_light, android.R.color.holo_red_light
		);
		Bundle args = getArguments();
		// The fragment needs arguments carrying "position"; without them `getArguments` gives no
		// bundle to read.
		position = args.getInt("position");
		// Runs on every view creation, so the list is cleared and page 1 is loaded again each time
		// the view is rebuilt.
		resetPage();
		return v;
	}

	@Override
	public void resetPage() {
		reset();
		post();
	}

	private void reset() {
		page = 0;
		// Clears the adapter before the new page 1 arrives, so results from an older request are
		// not kept above the fresh ones.
		mAdapter.clear();
		mList.stopLoadMore();
	}

	public void post() {
		// Every call asks for the next page. resetPage and onRefresh zero the counter first, so
		// their request is page 1; a load-more that loads nothing takes it back.
		page++;
		// A position other than 0 or 1 matches no case, so `page` advances but no request is sent.
		switch (position) {
			case 0:
				Log.e("QuestionFragment", "1:" + page);
				postHelp(page, "show/qna/getQuestionList");
				break;
	
			case 1:
				Log.e("QuestionFragment", "2:" + page);
				// Without a token the second tab sends nothing, and the page counter stays
				// advanced.
				if (TextUtils.isEmpty(getToken()))
					return;
				postHelp(page, "qna/question/getQuestionList");
				break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName() + position);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName() + position);
	}
	
	/**
	 * Offline fallback. It fills the list from the cached copy of the same list and only does so
	 * for page 1, because only the first page is cached as a whole. A later page loads nothing
	 * offline and is taken back, so loading more asks for it again.
	 */
	private void loadLocalData(int page,String method){
		if (page == 1) {
			mAdapter.clearData();
			try {
				ArrayList<Question> quest = (ArrayList<Question>)db.get_Questions(method);
				for (Question question : quest) {
					// Cached images are read only for questions whose image count is above zero;
					// the others keep whatever images they were stored with.
					if (question.getImage() > 0) {
						ArrayList<QuestionDetailsImg> qimgs = (ArrayList<QuestionDetailsImg>) db.get_questionImgs(question.getQid()+"", "");
						question.setImages(qimgs);
					}
				}
				mAdapter.addData(quest);

			} catch (Exception e) {
				System.out.println("error:" + e.getLocalizedMessage());
			}
			mList.loadOver();
			mList.stopLoadMore();
		} else {
			this.page--;
			mList.setPullLoadEnable(true);
		}
	}
	
	private void postHelp(final int page,final String method){
		// When offline, the spinner and load-more footer are stopped before the cache is read,
		// because no response will arrive to stop them.
		if (!netCheck()) {
			mSwipeRefreshLayout.setRefreshing(false);
			mList.loadOver();
			loadLocalData(page,method);
			return;
		}

		mSwipeRefreshLayout.setRefreshing(true);

		// The request body carries the count 5 and the page number; the same 5 is used below to
		// detect the last page.
		Net.post(
				setParam(method, getCTime(), getToken(), 
						 gson.toJson(new Bean(5,page,Action.USER_MSG_LIST))
						),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						mSwipeRefreshLayout.setRefreshing(false);
						mList.loadOver();
						// A failed load-more is taken back, so the retry asks for the same page.
						if (page > 1) {
							QuestionFragment.this.page--;
							mList.setPullLoadEnable(true);
						}
						showMsgForServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						mSwipeRefreshLayout.setRefreshing(false);
						mList.loadOver();
						try {
							Response obj = gson.fromJson(
									Utils.byteToString(responseBody),
									new TypeToken<Response>() {
									}.getType());
							// A retcode of "0" is the only case that adds rows; any other code
							// takes the page back and shows a message or logs out.
							if (obj.getRetcode().equals("0")) {
								if (page == 1) {
									// 如果为第一页 处理缓存
									db.del_question(method);
								}
								ArrayList<Question> questions = obj.getQuestionList();
								// Each question is tagged with its method so the cache keeps the
								// two tabs' lists apart, and its stored images are deleted before
								// being rewritten so images the server dropped do not linger.
								for (Question q : questions) {
									q.setMethod(method);
									db.update_question(q);
									db.del_QuestionDetailsImg(q.getQid() + "");
									for (QuestionDetailsImg qimg : q.getImages()) {
										db.update_QuestionDetailsImg(qimg);
									}

								}
								mAdapter.addData(questions);
								// Fewer rows than the 5 requested marks the end; for example a
								// page of 3 stops load-more, while a full page of 5 leaves it on.
								if (obj.getQuestionList().size() < 5) {
									mList.loadOver();
									mList.stopLoadMore();
								}
							} else {
								if (page > 1) {
									QuestionFragment.this.page--;
									mList.setPullLoadEnable(true);
								}
								if (requestCheck(obj.getRetcode())) {
									showMsg(obj.getMsg());
								} else if (requestLogOut(obj.getRetcode())) {
									logout();
								} else {
									showMsg(getString(R.string.connectServerException));
								}
							}
						} catch (Exception e) {
							// A parse or database error here shows the server message but does not
							// take the page back.
							showMsgForServer();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		reset();
		Log.e("QuestionFragment", "onRefresh");
		post();
	}

	@Override
	public void onRefreshPage() {
	}

	@Override
	public void onLoadMore() {
		Log.e("QuestionFragment", "onLoadMore");
		post();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Row positions from the list are one past the adapter index, so the first question is row
		// 1.
		Question question = mAdapter.getItem(position - 1);
		Intent intent = new Intent(getActivity(), QuestionDetailsActivity.class);
		intent.putExtra("clazz", MainActivity.class);
		intent.putExtra("page", Page.TAB3);
		intent.putExtra("obj", question);
		// Started through TabThree, to which support-v4 hands the result; it hands it on here.
		getParentFragment().startActivityForResult(intent,208);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 208) {
			// After returning from the details screen, the list is reloaded from page 1.
			resetPage();
		}
	}
	

	/**
	 * Reuses request code 200, which `onActivityResult` here ignores.
	 */
	private void toLogin() {
		intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("clazz", MainActivity.class);
		intent.putExtra("page", Page.TAB3);
		startActivityForResult(intent,200);
	}
}
