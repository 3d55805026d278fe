/*
 * Shows diary posts matching search filters passed in the intent, 20 per request, with paging by
 * pulling up to load more. The four filters and the current page are sent as one bean to the
 * search method. A load-more advances `page` first, and every path that adds nothing gives the
 * page back so the next pull asks again. Tapping a diary opens its details, and the adapter's
 * handler opens another user's home page.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrirex.R;
import com.calrirex.adapter.DiaryListAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppActivity;
import com.calrirex.base.Net;
import com.calrirex.base.Page;
import com.calrirex.bean.Bean;
import com.calrirex.bean.Response;
import com.calrirex.util.Utils;
import com.calrirex.view.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class SearchDiaryListActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView mTitle;
	private ImageView mBack;
	private Intent intent;
	private DiaryListAdapter mAdapter;
	private XListView mList;
	
	private int page = 1;
	/**
	 * Page size sent with each request, also used to tell when the last page has arrived.
	 */
	private int count = 20;
	
	/**
	 * These defaults are replaced in `onCreate` by the intent extras, which are null when an extra
	 * is absent.
	 */
	String houseType = "0";
	String style = "0";
	String budget = "0";
	String area = "0";
	
	/**
	 * The adapter sends a user id in `what`; the current user's own id is ignored, and any other
	 * id opens that person's home page.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != getUserInfo().getUid()) {
				toPersonalHomePage(MainActivity.class, Page.TAB1, msg.what);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = LayoutInflater.from(this).inflate(R.layout.activity_search_decorate, null);
		setContentView(v);
		
		mBack = (ImageView) v.findViewById(R.id.back);
		mTitle = (TextView) v.findViewById(R.id.title);	
		mList = (XListView) v.findViewById(R.id.list);
		mList.setEmptyView(v.findViewById(R.id.empty));
		
		
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.diary);
		
		mBack.setOnClickListener(this);
		
		mList.setOnItemClickListener(this);
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		
		mAdapter = new DiaryListAdapter(this,handler);
		
		// The adapter gets the app's lookup maps for apartment, acreage, budget and style so it
		// can show labels for the post values.
		mAdapter.setConfig(app.getMapApartment(), app.getMapAcreage(), app.getMapBudget(), app.getMapStyle());
		
		mList.setAdapter(mAdapter);
		
		// 搜索条件：户型、风格、预算、面积
		houseType = getIntent().getStringExtra("HOURSETYPE");
		style = getIntent().getStringExtra("STYLE");
		budget = getIntent().getStringExtra("BUDGET");
		area = getIntent().getStringExtra("AREA");
		
		resetPage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
	
	public void resetPage() {
		reset();
		post();
	}

	private void reset() {
		// Pages start at 1 here, so `page > 1` below is true only for load-more requests.
		page = 1;
		if (mAdapter != null ) {
			mAdapter.clear();
		}
	}
	
	private void post(){
		// The bean takes area before budget; count and page are sent as strings.
		postSearch(
			new Bean(houseType,style,area,budget,""+count, ""+page,Action.SEARCH_DIARY));
	}
	
	private void postSearch(Bean bean){
		
		// The loading dialog is shown before the network check, so the offline path has to dismiss
		// it itself.
		showLoading();
		if (!netCheck()) {
			dismiss();
			mList.loadOver();
			if (page > 1) {
				page--;
				mList.setPullLoadEnable(true);
			}
			return;
		}

		Net.post(setParam("show/decorate/search", getCTime(), getToken(), gson
				.toJson(bean)),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMsgForServer();
				dismiss();
				mList.loadOver();
				if (page > 1) {
					page--;
					mList.setPullLoadEnable(true);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
				dismiss();
				mList.loadOver();
				try {
					System.out.println(""+Utils.byteToString(responseBody));
					Response obj = gson.fromJson(
					Utils.byteToString(responseBody),
					new TypeToken<Response>() {
					}.getType());
					if (obj.getRetcode().equals("0")) {
						mAdapter.addData(obj.getPostList());
						// A page shorter than `count` means no more results, so load-more is
						// turned off; for example 12 results out of 20 end the list.
						if (count > obj.getPostList().size()) {
							mList.setPullLoadEnable(false);
						}
					}
					else {
						if (page > 1) {
							page--;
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
					showMsgForServer();
				}
			}
		});
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRefresh() {
		reset();
		post();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request and is taken back if the request fails, is refused
		// or finds no network, so the next load asks for the same page.
		page++;
		post();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(this, DiaryDetailsActivity.class);
		intent.putExtra("clazz", MainActivity.class);
		intent.putExtra("page", Page.TAB1);
		// Row positions are one past the adapter index, so row 1 is the first diary.
		intent.putExtra("diary", mAdapter.getItem(position-1));
		startActivityForResult(intent, 200);
	}

	@Override
	public void onClick(View view) {
		// Back is the only view given this listener, so any click here closes the screen.
		this.finish();
	}
}
