/*
 * Searches questions and answers by keyword and pages the results into a load-more list. A
 * search-key press resets to page 1 and calls postSearch; onLoadMore raises page and calls it
 * again with the stored keyword, so both paths share the page counter and keyword. postSearch
 * rolls the page back when a load cannot finish and turns load-more off once a page comes back
 * short. Tapping a row opens its details, and the adapter's handler messages open the answer form
 * for a row, or sign the user out when there is no token.
 */
package com.calrirex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.TabThreeQuestionAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Question;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 搜索问题界面
 */
public class SearchQuestionActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private EditText editText;
	private XListView listview;
	private TabThreeQuestionAdapter mAdapter;
	private Button btnCancel;
	/**
	 * Page size sent with every request and compared with the returned count to detect the last
	 * page.
	 */
	int count = 20;
	/**
	 * Page numbers start at 1; page 1 means a fresh search whose results replace the list.
	 */
	int page = 1;
	String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_question);
		editText = (EditText) findViewById(R.id.et_searchkey);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		listview = (XListView) findViewById(R.id.listview);
		listview.setEmptyView(findViewById(R.id.tv_question_empty));
		findViewById(R.id.fl_header).setVisibility(View.INVISIBLE);// 屏蔽标题栏
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mAdapter = new TabThreeQuestionAdapter(this, handler);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the keyboard's search action and a hardware Enter key-up; event may
				// be null, hence the null check before reading it.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())) {
					// Blank input sends nothing, but the keyboard is still hidden and the key is
					// consumed.
					if (!TextUtils.isEmpty(editText.getText())) {
						page = 1;
						keyword = editText.getText().toString().trim();
						// A previous short page may have turned load-more off; a new search turns
						// it back on.
						listview.setPullLoadEnable(true);						
						postSearch(new Bean(count + "", page + "", keyword, Action.SEARCH_QUESTION));
					}
					editText.clearFocus();
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is read at position - 1, so list positions count one row ahead of adapter
		// indices.
		Question obj = mAdapter.getItem(position - 1);
		Intent intent = new Intent(SearchQuestionActivity.this, QuestionDetailsActivity.class);
		intent.putExtra("clazz", MainActivity.class);
		intent.putExtra("page", Page.TAB3);
		intent.putExtra("obj", obj);
		startActivityForResult(intent, 208);
	}

	/**
	 * 根据搜索内容搜索问答
	 */
	private void postSearch(Bean bean) {
		if (!netCheck()) {
			// loadOver() is still called when offline so the footer stops showing its loading
			// state; a load-more is taken back and can be tried again.
			listview.loadOver();
			if (page > 1) {
				page--;
				listview.setPullLoadEnable(true);
			}
		} else {
			showLoading();
			Net.post(setParam("show/qna/search", getCTime(), getToken(), gson.toJson(bean)), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showMsgForServer();
					dismiss();
					listview.loadOver();
					if (page > 1) {
						page--;
						listview.setPullLoadEnable(true);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dismiss();
					listview.loadOver();
					try {
						System.out.println("" + Utils.byteToString(responseBody));
						Response obj = gson.fromJson(Utils.byteToString(responseBody), new TypeToken<Response>() {
						}.getType());
						if (obj.getRetcode().equals("0")) {
							// Only a first page clears old rows, so a new keyword replaces results
							// while later pages append.
							if (page == 1)
								mAdapter.clearData();
							mAdapter.addData(obj.getQuestionList());
							// The header hidden in onCreate appears after the first successful
							// search.
							findViewById(R.id.fl_header).setVisibility(View.VISIBLE);
							// Fewer rows than count means there is no further page: with count 20,
							// a reply of 13 rows turns load-more off, while exactly 20 leaves it
							// on and the next load may return none.
							if (count > obj.getQuestionList().size()) {
								listview.setPullLoadEnable(false);
							}
						} else {
							// A refused request rolls the page back just as a network failure
							// does.
							if (page > 1) {
								page--;
								listview.setPullLoadEnable(true);
							}
							if (requestCheck(obj.getRetcode())) {
								showMsg(obj.getMsg());
							} else if (requestLogOut(obj.getRetcode())) {
								logout();
							} else {
								showMsg(getString(R.string.homepart2_lost));
							}
						}
					} catch (Exception e) {
						showMsgForServer();
					}
				}
			});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Without a token the user is signed out instead of being sent to the answer form.
			if (TextUtils.isEmpty(getToken())) {
				logout();
			} else {
				// 我去回答
				Question question = mAdapter.getItem(msg.arg1);
				intent = new Intent(SearchQuestionActivity.this, AddQuestionActivity.class);
				intent.putExtra("clazz", MainActivity.class);
				intent.putExtra("page", Page.TAB3);
				intent.putExtra("action", Action.ANSWER_ADD);
				intent.putExtra("obj", question);
				startActivityForResult(intent, 200);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener, so any click closes the screen.
		finish();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request and taken back if the request fails, is refused
		// or finds no network, so the next load asks for the same page.
		page++;		
		postSearch(new Bean(count + "", page + "", keyword, Action.SEARCH_QUESTION));

	}
}
